package electric.application;

import electric.jaxrpc.handler.HandlerRepo;
import electric.xml.io.Mappings;

/**
 * a soap application: the default one, or one per servlet context that hosts one
 */
public class Application
{
	private String name;
	private Mappings mappings;
	private HandlerRepo handlerRepo;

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

	/**
	 * returns the mappings of the application, made on first use below the default mappings
	 */
	public synchronized Mappings getMappings()
	{
		if( mappings == null )
			mappings = new Mappings( Mappings.getDefault() );

		return mappings;
	}

	/**
	 * returns the JAX-RPC handler chains of the application, made on first use
	 */
	public synchronized HandlerRepo getHandlerRepo()
	{
		if( handlerRepo == null )
			handlerRepo = new HandlerRepo();

		return handlerRepo;
	}
}
