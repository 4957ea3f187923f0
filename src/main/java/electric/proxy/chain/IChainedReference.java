package electric.proxy.chain;

import electric.proxy.IReference;

/**
 * a reference that passes calls on to a next reference.
 */
public interface IChainedReference extends IReference
{
  void setNextReference( IReference reference );

  IReference getNextReference();
}
