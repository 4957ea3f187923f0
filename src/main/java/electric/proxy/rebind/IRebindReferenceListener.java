package electric.proxy.rebind;

/**
 * told when a rebind reference begins and ends binding.
 */
public interface IRebindReferenceListener
{
  void beginBind();

  void endBind();
}
