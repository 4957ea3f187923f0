package electric.xml.io;

/**
 * a bean of properties for the type mapping tests.
 */
public class Address
{
	private String city;
	private long zip;
	private String note = "new";

	public String getCity()
	{
		return city;
	}

	public void setCity( String city )
	{
		this.city = city;
	}

	public long getZip()
	{
		return zip;
	}

	public void setZip( long zip )
	{
		this.zip = zip;
	}
}
