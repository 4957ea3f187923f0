package electric.security;

/**
 * Guards access to an operation.
 */
public interface IGuard
{
}
