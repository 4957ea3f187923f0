package electric.xml.io;

/**
 * maps a java class to a qualified XML name, and names the type class that does the mapping
 * (null for a type described by a schema or built from the class).
 */
public class Mapping
{
	private String javaName;
	private String namespace;
	private String name;
	private String typeName;
	private boolean dominant;
	private String encodingStyle;

	public Mapping( String javaName, String namespace, String name, String typeName, boolean dominant, String encodingStyle )
	{
		this.javaName = javaName;
		this.namespace = namespace;
		this.name = name;
		this.typeName = typeName;
		this.dominant = dominant;
		this.encodingStyle = encodingStyle;
	}

	public String getJavaName()
	{
		return javaName;
	}

	public String getNamespace()
	{
		return namespace;
	}

	public String getName()
	{
		return name;
	}

	public String getTypeName()
	{
		return typeName;
	}

	/**
	 * a dominant mapping wins over others for the same java class.
	 */
	public boolean isDominant()
	{
		return dominant;
	}

	public String getEncodingStyle()
	{
		return encodingStyle;
	}
}
