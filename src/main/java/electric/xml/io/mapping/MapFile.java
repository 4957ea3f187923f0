package electric.xml.io.mapping;

import org.w3c.dom.Document;

/**
 * a map file read from a path.
 */
public class MapFile
{
	public String path;
	public Document document;

	public MapFile( String path, Document document )
	{
		this.path = path;
		this.document = document;
	}
}
