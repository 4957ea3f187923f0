package electric.soap.references.chain;

import electric.soap.references.ISOAPReference;

/**
 * a SOAP reference that passes requests on to a next reference.
 */
public interface IChainedSOAPReference extends ISOAPReference
{
  void setNextReference( ISOAPReference nextReference );

  ISOAPReference getNextReference();
}
