package electric.util.holder;

/**
 * marks a holder of an in-out parameter.
 */
public interface IInOut
{
}
