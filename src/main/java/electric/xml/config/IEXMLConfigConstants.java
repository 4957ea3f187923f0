package electric.xml.config;

/**
 * the configuration properties of the xml layers.
 */
public interface IEXMLConfigConstants
{
	/** the context property that names the user map files */
	String MAPPINGS_PROPERTY = "electric.mappings";
}
