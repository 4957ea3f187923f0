/*
 * Maps Service objects to the SERVICES table and hands descriptions, categories and bindings to
 * helper tables that share this instance's SQLClient. The public insert, select and delete take a
 * Service or a service key from the object mapper. The package-private array overloads handle all
 * the services of one business at once. select reads the service row first and returns null when
 * it is missing, and only then attaches descriptions, bindings and categories. Deletion removes
 * bindings, then the service and category rows, then descriptions, and clear repeats that for each
 * stored key.
 */
package electric.uddi.server.storage.sql;

import electric.sql.SQLClient;
import electric.sql.mapping.ITable;
import electric.uddi.Binding;
import electric.uddi.Category;
import electric.uddi.Description;
import electric.uddi.Service;
import electric.util.WrappedException;
import electric.util.array.ArrayUtil;
import electric.util.string.Strings;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ServiceTable implements ITable, ISQLUDDIStorageConstants
{
	/**
	 * Passed to each helper table in initTables, so all SQL for a service and its parts runs
	 * through this one client.
	 */
	private SQLClient sqlClient;
	private BindingTable bindingTable;
	private CategoryTable categoryTable;
	private DescriptionTable descriptionTable;

	public ServiceTable( String databaseName )
	{
		this( new SQLClient( databaseName ) );
	}

	public ServiceTable( SQLClient sqlClient )
	{
		this.sqlClient = sqlClient;
		initTables();
	}

    private void initTables()
	{
		descriptionTable = new DescriptionTable( sqlClient );
		bindingTable = new BindingTable( sqlClient );
		categoryTable = new CategoryTable( sqlClient );
    }

	// doubles single quotes so a value can't break out of its SQL string literal
	private static String escape( String value )
	{
		// Example: O'Brien becomes O''Brien. A null stays null, and StringBuffer.append then
		// writes the text "null" into the statement.
		return value == null ? null : value.replace( "'", "''" );
	}
    
	public void insert( Object object ) throws SQLException
	{
		Service service = (Service)object;

		String serviceKey = service.getServiceKey();
		// Optional fields go through replaceNull, but serviceKey does not, so it reaches the SQL
		// as returned by the Service.
		String businessKey = Strings.replaceNull( service.getBusinessKey() );
		String name = Strings.replaceNull( service.getName() );
		String userName = Strings.replaceNull( service.getUserName() );

		Description description[] = service.getDescriptions();
		Category category[] = service.getCategories();
		
        // The service row is written before descriptions and categories, which are keyed by the
        // same serviceKey.
        insert( serviceKey, businessKey, name, userName );

		descriptionTable.insert( description, serviceKey );
		
		categoryTable.insert( category, serviceKey, null );
	}

	private void insert( String serviceKey, String businessKey, String name, String userName ) throws SQLException
	{
		String insertStatement = new StringBuffer().append( "INSERT into services (SERVICE_KEY, BUSINESS_KEY, NAME, USER_NAME) VALUES ('" ).append(
		 escape( serviceKey ) ).append( "','" ).append( escape( businessKey ) ).append( "','" ).append( escape( name ) ).append( "','" ).append( escape( userName ) ).append( "')" ).toString();

		sqlClient.insert( insertStatement );
	}

	/**
	 * Unlike the single-object insert, this writes no USER_NAME and inserts no bindings. An empty
	 * array does nothing, and every row gets the same business key.
	 */
	void insert( Service services[], String businessKey ) throws SQLException
	{
		// make sure business key is handled
		String nbusinessKey = Strings.replaceNull( businessKey );

		// Each statement is also executed immediately inside the loop; the array only holds the
		// text.
		String serviceStatement[] = new String[ services.length ];

		for ( int i=0; i<services.length; i++ )
		{
			String serviceKey = services[i].getServiceKey();
			String name = Strings.replaceNull( services[i].getName() );

			Category category[] = services[i].getCategories();
			Description description[] = services[i].getDescriptions();

			serviceStatement[i] = new StringBuffer().append( "INSERT into services (SERVICE_KEY, BUSINESS_KEY, NAME) VALUES ('" ).append(
			 escape( serviceKey ) ).append( "','" ).append( escape( nbusinessKey ) ).append( "','" ).append( escape( name ) ).append( "')" ).toString();

			sqlClient.insert( serviceStatement[i] );

			descriptionTable.insert( description, serviceKey );

			categoryTable.insert( category, serviceKey, null );
		}
	}
	
	public Object select( Object object ) throws SQLException
	{	
		// The mapper passes the service key; any other argument type fails this cast with
		// ClassCastException.
		String serviceKey = (String)object;

		Service service = selectService( serviceKey );
		// Returning early skips the description, binding and category lookups for a key with no
		// row.
		if ( service == null ) return null;

		Description description[] = descriptionTable.select( serviceKey );
		Binding binding[] = bindingTable.selectBindings( serviceKey );

		Category category[] = categoryTable.select( serviceKey );

		service.setBindings( binding );
		service.setDescriptions( description );
		service.setCategories( category );

		return service;
	}

	private Service selectService( String serviceKey ) throws WrappedException
	{
		Service service = null;
		
		// Columns are read by position 1 to 3, in the order of this SELECT list.
		String selectStatement = new StringBuffer().append( "SELECT BUSINESS_KEY, NAME, USER_NAME  from services where SERVICE_KEY = '" ).append(
		 escape( serviceKey ) ).append( "'" ).toString();

		try
		{
			ResultSet resultSet = sqlClient.select( selectStatement );
			
			// SERVICE_KEY is the primary key, so at most one row can match.
			if ( resultSet.next() )
			{
				String businessKey = resultSet.getString( 1 );
				String name = resultSet.getString( 2 );
				String userName = resultSet.getString( 3 );

				service =  new Service( name );
				service.setServiceKey( serviceKey );
				service.setBusinessKey( businessKey );
				service.setUserName( userName );
			}
			return service;
		}
		catch ( SQLException exception )
		{
			throw new WrappedException( exception );
		}
	}

	/**
	 * Returns an empty array, not null, when the business has no services. The Service objects
	 * built here carry only key, name and business key, with no descriptions, categories, bindings
	 * or user name.
	 */
	Service[] selectServices( String businessKey ) throws WrappedException
	{
		Service services[] = new Service[0];

		String selectStatement = new StringBuffer().append( "SELECT * from services where BUSINESS_KEY = '" ).append(
		 escape( businessKey ) ).append( "'" ).toString();

		try
		{
			ResultSet resultSet = sqlClient.select( selectStatement );

			while ( resultSet.next() )
			{
				// Columns are read by name because SELECT * fixes no column order.
				String serviceKey = resultSet.getString( "SERVICE_KEY" );
				String name = resultSet.getString( "NAME" );

				Service service =  new Service( name );
				service.setServiceKey( serviceKey );
				service.setBusinessKey( businessKey );

				services = (Service[])ArrayUtil.addElement( services, service );
			}
			return services;
		}
		catch ( SQLException exception )
		{
			throw new WrappedException( exception );
		}
	}
	
	public void delete( Object object ) throws SQLException
	{
		String serviceKey = (String)object;

		// delete the service row and its categories
		String deleteStatement[] = { new StringBuffer().append( "DELETE from SERVICES where SERVICE_KEY = '" ).append(
		 escape( serviceKey ) ).append( "'" ).toString(), 
		 new StringBuffer().append( "DELETE from category where CATEGORY_KEY = '" ).append( escape( serviceKey ) ).append( "'" ).toString() }; 

		// Bindings are looked up from the database and deleted before the service row itself is
		// removed.
		Binding binding[] = bindingTable.selectBindings( serviceKey );

		bindingTable.delete( binding );

		sqlClient.execute( deleteStatement );
		descriptionTable.delete( serviceKey );
	}

	void delete( Service services[] ) throws SQLException
	{
		for ( int i=0; i<services.length; i++ )
		{
			String serviceKey = services[i].getServiceKey();

			// delete the service row and its categories
			String deleteStatement[] = { new StringBuffer().append( "DELETE from SERVICES where SERVICE_KEY = '" ).append( escape( serviceKey ) ).append( "'" ).toString(), 
			 new StringBuffer().append( "DELETE from category where CATEGORY_KEY = '" ).append( escape( serviceKey ) ).append( "'" ).toString() };
			
			// Bindings come from the passed objects rather than the database, so a Service whose
			// bindings were never set has none deleted here.
			Binding binding[] = services[i].getBindings();

			bindingTable.delete( binding );

			sqlClient.execute( deleteStatement );
			descriptionTable.delete( serviceKey );
		}
	}

	/**
	 * Each key goes through delete(Object), so the bindings, categories and descriptions of every
	 * service are removed as well; an empty table does nothing.
	 */
	public void clear() throws SQLException
	{
		ResultSet resultSet = sqlClient.select( "SELECT SERVICE_KEY from SERVICES" );
		while ( resultSet.next() )
		{
			delete( resultSet.getString( 1 ) );
		}	
	}
}
