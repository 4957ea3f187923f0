package electric.xml.io.schema;

/**
 * the namespaces the type mapping writes and reads.
 */
public final class SchemaProperties
{
	private SchemaProperties()
	{
	}

	/**
	 * the XML schema namespace used when none is given.
	 */
	public static String getDefaultSchema()
	{
		return "http://www.w3.org/2001/XMLSchema";
	}

	/**
	 * the prefix of the namespaces derived from java packages.
	 */
	public static String getTmePackage()
	{
		return "urn:electric:package/";
	}

	/**
	 * the namespace of map files and schema annotations.
	 */
	public static String getTmeMap()
	{
		return "urn:electric:map";
	}

	/**
	 * the namespace of the framework's own types and headers.
	 */
	public static String getTmeNamespace()
	{
		return "urn:electric:tme";
	}
}
