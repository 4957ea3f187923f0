package electric.soap;

import electric.util.Context;

/**
 * sees a SOAP message as it passes.
 */
public interface ISOAPInterceptor
{
  void intercept( SOAPMessage message, Context context );
}
