package electric.xml.config;

/**
 * the configuration constants of the xml layers.
 */
public interface IEXMLConfigConstants
{
}
