package electric.soap.references.chain;

import electric.soap.references.ISOAPReference;

/**
 * base of the SOAP references that keep the next reference of their chain.
 */
public abstract class ChainedSOAPReference implements IChainedSOAPReference
{
  protected ISOAPReference nextReference;

  public void setNextReference( ISOAPReference nextReference )
  {
    this.nextReference = nextReference;
  }

  public ISOAPReference getNextReference()
  {
    return nextReference;
  }
}
