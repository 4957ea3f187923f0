package electric.application;

/**
 * a soap application: the default one, or one per servlet context that hosts one
 */
public class Application
{
	private String name;

	public Application( String name )
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * starts the application; there is nothing yet for it to load
	 */
	public void start()
	{
	}
}
