package electric.wsdl.personality.explicit;

import electric.wsdl.personality.IWSDLPersonality;

/**
 * Writes every part of a WSDL explicitly; the default personality.
 */
public class ExplicitWSDLPersonality
  implements IWSDLPersonality
{
}
