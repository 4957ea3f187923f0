package electric.util.wml;

/**
 * constants of the wml builder.
 */
public interface IWMLConstants
{
}
