package electric.net.channel;

/**
 * marks users of the channel states: 0 busy, 1 new, 2 idle between messages
 */
public interface IChannelStates
{
}
