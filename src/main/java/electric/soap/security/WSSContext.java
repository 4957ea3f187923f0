package electric.soap.security;

/**
 * the WS-Security settings of an endpoint: what incoming messages must prove (in) and what
 * is added to outgoing ones (out).
 */
public class WSSContext
{
  public final WSSInbound in = new WSSInbound();
  public final WSSOutbound out = new WSSOutbound();
}
