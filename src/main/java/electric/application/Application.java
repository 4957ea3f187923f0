package electric.application;

import com.talrero.soap.module.ISOAPModuleInventory;
import com.talrero.soap.module.SOAPModuleInventory;
import com.talrero.soap.module.SOAPModuleRepo;

import electric.jaxrpc.handler.HandlerRepo;
import electric.xml.io.Mappings;

/**
 * a soap application: the default one, or one per servlet context that hosts one
 */
public class Application
{
	private String name;
	private Mappings mappings;
	private SOAPModuleRepo soapModuleRepo;
	private ISOAPModuleInventory clientSOAPModuleInventory;
	private ISOAPModuleInventory serverSOAPModuleInventory;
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
	 * makes the application's soap module repository and its client and server inventories, once
	 */
	public synchronized void init()
	{
		if( soapModuleRepo != null )
			return;

		soapModuleRepo = new SOAPModuleRepo();
		clientSOAPModuleInventory = new SOAPModuleInventory();
		serverSOAPModuleInventory = new SOAPModuleInventory();
	}

	public SOAPModuleRepo getSOAPModuleRepo()
	{
		init();
		return soapModuleRepo;
	}

	public ISOAPModuleInventory getClientSOAPModuleInventory()
	{
		init();
		return clientSOAPModuleInventory;
	}

	public ISOAPModuleInventory getServerSOAPModuleInventory()
	{
		init();
		return serverSOAPModuleInventory;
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
