/*
 * Maps a Business to a BUSINESSES row plus child rows in the name, description, discovery-url,
 * contact, identifier, category and service tables, all keyed by the business key and written
 * through one shared SQLClient. insert writes the business row first and then each child list.
 * select returns null when the business row is missing; otherwise it rebuilds every list and
 * reloads each service in full. delete removes services and contacts through their tables, then
 * runs a batch of DELETEs that ends with the business row. clear deletes business by business.
 */
package electric.uddi.server.storage.sql;

import electric.sql.ResultInfo;
import electric.sql.SQLClient;
import electric.sql.mapping.ITable;
import electric.uddi.Business;
import electric.uddi.Service;

import java.sql.SQLException;
import java.util.Vector;

/**
 * Stores business entities with their names, descriptions, discovery urls, contacts,
 * identifiers, categories and services. The bindings of the services are stored by
 * the BindingTable; reading or deleting a business reads or deletes them too.
 */
public class BusinessTable implements ITable, ISQLUDDIStorageConstants
{
	private SQLClient sqlClient;
	private NameTable nameTable;
	private DescriptionTable descriptionTable;
	private DiscoveryURLTable discoveryURLTable;
	private ContactTable contactTable;
	private IdentifierTable identifierTable;
	private CategoryTable categoryTable;
	private ServiceTable serviceTable;

	public BusinessTable( String databaseName )
	{
		sqlClient = new SQLClient( databaseName );
		nameTable = new NameTable( sqlClient );
		descriptionTable = new DescriptionTable( sqlClient );
		discoveryURLTable = new DiscoveryURLTable( sqlClient );
		contactTable = new ContactTable( sqlClient );
		identifierTable = new IdentifierTable( sqlClient );
		categoryTable = new CategoryTable( sqlClient );
		serviceTable = new ServiceTable( sqlClient );
	}

	public void insert( Object object ) throws SQLException
	{
		Business business = (Business)object;
		String businessKey = business.getBusinessKey();

		sqlClient.execute( new String[] { "INSERT into businesses (BUSINESS_KEY, AUTHORIZED_NAME, SITE_OPERATOR, USER_NAME) VALUES (?, ?, ?, ?)" },
		 new Object[][] { { businessKey, business.getAuthorizedName(), business.getOperator(), business.getUserName() } } );
		nameTable.insert( business.getNames(), businessKey );
		descriptionTable.insert( business.getDescriptions(), businessKey );
		discoveryURLTable.insert( business.getDiscoveryURLs(), businessKey );
		contactTable.insert( business.getContacts(), businessKey );
		identifierTable.insert( business.getIdentifiers(), businessKey, businessKey );
		// A null default tModel key leaves each category with the tModel key it already carries.
		categoryTable.insert( business.getCategories(), businessKey, null );
		// Services are written last, after every other child list of the business.
		serviceTable.insert( business.getServices(), businessKey );
	}

	public Object select( Object object ) throws SQLException
	{
		String businessKey = (String)object;
		Business business = null;
		ResultInfo resultSet = sqlClient.select( "SELECT AUTHORIZED_NAME, SITE_OPERATOR, USER_NAME from businesses where BUSINESS_KEY = ?",
		 new Object[] { businessKey } );

		try
		{
			if ( resultSet.next() )
			{
				business = new Business();
				business.setBusinessKey( businessKey );
				business.setAuthorizedName( resultSet.getString( 1 ) );
				business.setOperator( resultSet.getString( 2 ) );
				business.setUserName( resultSet.getString( 3 ) );
			}
		}
		finally
		{
			resultSet.close();
		}

		if ( business == null )
		{
			return null;
		}

		business.setNames( nameTable.select( businessKey ) );
		business.setDescriptions( descriptionTable.select( businessKey ) );
		// Discovery URLs are loaded onto the business object itself rather than returned as an
		// array like the other lists.
		discoveryURLTable.select( business, businessKey );
		business.setContacts( contactTable.select( businessKey ) );
		business.setIdentifiers( identifierTable.select( businessKey ) );
		business.setCategories( categoryTable.select( businessKey ) );
		// Goes through selectServices so each service carries its descriptions, categories and
		// bindings, not just its key.
		business.setServices( selectServices( businessKey ) );
		return business;
	}

	// the services of the business with their descriptions, categories and bindings
	private Service[] selectServices( String businessKey ) throws SQLException
	{
		Service services[] = serviceTable.selectServices( businessKey );

		for ( int i=0; i<services.length; i++ )
		{
			// Replaces each entry from the key-level lookup with a full select of that service
			// key.
			services[i] = (Service)serviceTable.select( services[i].getServiceKey() );
		}

		return services;
	}

	public void delete( Object object ) throws SQLException
	{
		String businessKey = (String)object;
		Object key[] = { businessKey };

		// Services are read in full first so ServiceTable can delete them, with their bindings,
		// before the business rows go.
		serviceTable.delete( selectServices( businessKey ) );
		contactTable.delete( businessKey );
		// Names and discovery URLs are matched on BUSINESS_KEY; descriptions, identifiers and
		// categories are matched on their own key columns, which hold the business key. The
		// BUSINESSES row goes last.
		sqlClient.execute( new String[] { "DELETE from name where BUSINESS_KEY = ?", "DELETE from discovery_url where BUSINESS_KEY = ?",
		 "DELETE from description where DESCRIPTION_KEY = ?", "DELETE from identifier where IDENTIFIER_KEY = ?",
		 "DELETE from category where CATEGORY_KEY = ?", "DELETE from businesses where BUSINESS_KEY = ?" }, new Object[][] { key, key, key, key, key, key } );
	}

	public void clear() throws SQLException
	{
		Vector keys = BindingTable.selectKeys( sqlClient, "SELECT BUSINESS_KEY from businesses", new Object[0] );

		for ( int i=0; i<keys.size(); i++ )
		{
			// Deletes one business at a time so its services, bindings and contacts are removed
			// with it.
			delete( keys.elementAt( i ) );
		}
	}
}
