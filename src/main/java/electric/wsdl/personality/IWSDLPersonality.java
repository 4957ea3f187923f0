package electric.wsdl.personality;

/**
 * The style in which a WSDL is written.
 */
public interface IWSDLPersonality
{
}
