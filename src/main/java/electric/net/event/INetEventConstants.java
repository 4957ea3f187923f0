package electric.net.event;

/**
 * marks the net event classes
 */
public interface INetEventConstants
{
}
