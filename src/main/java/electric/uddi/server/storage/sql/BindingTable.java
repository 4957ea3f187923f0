/*
 * Maps a Binding to a BINDINGS row, an optional ACCESS_POINT row, description rows and
 * tModel-instance rows, all keyed by the binding key. Both constructors share one SQLClient with a
 * DescriptionTable and a TModelTable. select reads the binding row first and returns null when it
 * is missing; otherwise it fills in the access point, descriptions and tModel instances. delete
 * removes the tModel instances before the binding, access point and description rows. selectKeys
 * is the key scan that AssertionTable and BusinessTable also call.
 */
package electric.uddi.server.storage.sql;

import electric.sql.ResultInfo;
import electric.sql.SQLClient;
import electric.sql.mapping.ITable;
import electric.uddi.Binding;

import java.sql.SQLException;
import java.util.Vector;

/**
 * Stores binding templates with their access point, descriptions and tModel instances.
 */
public class BindingTable implements ITable, ISQLUDDIStorageConstants
{
	private SQLClient sqlClient;
	private DescriptionTable descriptionTable;
	private TModelTable tModelTable;

	public BindingTable( String databaseName )
	{
		this( new SQLClient( databaseName ) );
	}

	/**
	 * Takes an existing client so the binding rows share it with the caller's other tables.
	 */
	public BindingTable( SQLClient sqlClient )
	{
		this.sqlClient = sqlClient;
		descriptionTable = new DescriptionTable( sqlClient );
		tModelTable = new TModelTable( sqlClient );
	}

	public void insert( Object object ) throws SQLException
	{
		Binding binding = (Binding)object;
		String bindingKey = binding.getBindingKey();
		String insertStatements[] = { "INSERT into bindings (BINDING_KEY, SERVICE_KEY, HOSTING_REDIRECTOR, USER_NAME) VALUES (?, ?, ?, ?)",
		 "INSERT into access_point (ADDRESS, URL_TYPE, BINDING_KEY) VALUES (?, ?, ?)" };
		Object values[][] = { { bindingKey, binding.getServiceKey(), binding.getHostingRedirector(), binding.getUserName() },
		 { binding.getAccessPoint(), binding.getURLType(), bindingKey } };

		// a binding without an access point has no ACCESS_POINT row
		if ( binding.getAccessPoint() == null )
		{
			insertStatements = new String[] { insertStatements[0] };
		}

		sqlClient.execute( insertStatements, values );
		// Descriptions are stored under the binding key, the same key that delete later matches
		// against DESCRIPTION_KEY.
		descriptionTable.insert( binding.getDescriptions(), bindingKey );
		tModelTable.insert( binding.getTModelInstances(), bindingKey );
	}

	public Object select( Object object ) throws SQLException
	{
		String bindingKey = (String)object;
		Object key[] = { bindingKey };
		Binding binding = null;
		ResultInfo resultSet = sqlClient.select( "SELECT SERVICE_KEY, HOSTING_REDIRECTOR, USER_NAME from bindings where BINDING_KEY = ?", key );

		try
		{
			if ( resultSet.next() )
			{
				binding = new Binding();
				binding.setBindingKey( bindingKey );
				binding.setServiceKey( resultSet.getString( 1 ) );
				binding.setHostingRedirector( resultSet.getString( 2 ) );
				binding.setUserName( resultSet.getString( 3 ) );
			}
		}
		finally
		{
			resultSet.close();
		}

		// Returns before the access-point, description and tModel lookups when no binding row
		// exists, so a missing key costs one query and yields null.
		if ( binding == null )
		{
			return null;
		}

		resultSet = sqlClient.select( "SELECT ADDRESS, URL_TYPE from access_point where BINDING_KEY = ?", key );

		try
		{
			// Reads at most one access-point row. A binding stored without one keeps a null access
			// point and URL type.
			if ( resultSet.next() )
			{
				binding.setAccessPoint( resultSet.getString( 1 ) );
				binding.setURLType( resultSet.getString( 2 ) );
			}
		}
		finally
		{
			resultSet.close();
		}
		binding.setDescriptions( descriptionTable.select( bindingKey ) );
		binding.setTModelInstances( tModelTable.selectTModels( bindingKey ) );
		return binding;
	}

	Binding[] selectBindings( String serviceKey ) throws SQLException
	{
		// Finds the keys by owning service, then loads each binding in full through select. That
		// costs one query per binding plus its child lookups.
		Vector keys = selectKeys( sqlClient, "SELECT BINDING_KEY from bindings where SERVICE_KEY = ?", new Object[] { serviceKey } );
		Binding bindings[] = new Binding[ keys.size() ];

		for ( int i=0; i<bindings.length; i++ )
		{
			bindings[i] = (Binding)select( keys.elementAt( i ) );
		}

		return bindings;
	}

	// the first column of each row, for the tables of this package
	static Vector selectKeys( SQLClient sqlClient, String statement, Object values[] ) throws SQLException
	{
		Vector keys = new Vector();
		ResultInfo resultSet = sqlClient.select( statement, values );

		try
		{
			// Collects the first column of each row as a string; a query with no rows gives an
			// empty Vector.
			while ( resultSet.next() )
			{
				keys.addElement( resultSet.getString( 1 ) );
			}
		}
		finally
		{
			// Closed in finally so the result set is released even when reading a row throws.
			resultSet.close();
		}
		return keys;
	}

	public void delete( Object object ) throws SQLException
	{
		String bindingKey = (String)object;
		Object key[] = { bindingKey };

		// Reads the tModel instances under this binding key and deletes them before the binding's
		// own rows.
		tModelTable.delete( tModelTable.selectTModels( bindingKey ) );
		sqlClient.execute( new String[] { "DELETE from bindings where BINDING_KEY = ?", "DELETE from access_point where BINDING_KEY = ?",
		 "DELETE from description where DESCRIPTION_KEY = ?" }, new Object[][] { key, key, key } );
	}

	void delete( Binding bindings[] ) throws SQLException
	{
		for ( int i=0; i<bindings.length; i++ )
		{
			delete( bindings[i].getBindingKey() );
		}
	}

	public void clear() throws SQLException
	{
		Vector keys = selectKeys( sqlClient, "SELECT BINDING_KEY from bindings", new Object[0] );

		for ( int i=0; i<keys.size(); i++ )
		{
			// Deletes key by key so each binding's tModel instances, access point and descriptions
			// are removed too.
			delete( keys.elementAt( i ) );
		}
	}
}
