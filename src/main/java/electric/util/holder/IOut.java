package electric.util.holder;

/**
 * marks a holder of an out parameter.
 */
public interface IOut
{
}
