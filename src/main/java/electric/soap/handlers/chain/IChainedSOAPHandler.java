package electric.soap.handlers.chain;

import electric.soap.ISOAPHandler;

/**
 * a SOAP handler that passes messages on to a next handler.
 */
public interface IChainedSOAPHandler extends ISOAPHandler
{
  void setNextHandler( ISOAPHandler nextHandler );

  ISOAPHandler getNextHandler();
}
