/*
 * Maps an Assertion to one ASSERTIONS row plus, when it has a keyed reference, one CATEGORY row
 * stored under the assertion key. insert writes the assertion row before the category. select
 * reads the row and then the categories under the same key, taking the first as the keyed
 * reference. delete removes rows from both tables by that key, and clear collects every key and
 * deletes each one. Both tables share one SQLClient built from the database name.
 */
package electric.uddi.server.storage.sql;

import electric.sql.ResultInfo;
import electric.sql.SQLClient;
import electric.sql.mapping.ITable;
import electric.uddi.Assertion;
import electric.uddi.Category;

import java.sql.SQLException;
import java.util.Vector;

/**
 * Stores publisher assertions; the keyed reference of an assertion is a category under
 * the assertion key.
 */
public class AssertionTable implements ITable, ISQLUDDIStorageConstants
{
	private SQLClient sqlClient;
	private CategoryTable categoryTable;

	public AssertionTable( String databaseName )
	{
		sqlClient = new SQLClient( databaseName );
		// Hands over this client so the category rows go to the same database as the assertion
		// rows.
		categoryTable = new CategoryTable( sqlClient );
	}

	public void insert( Object object ) throws SQLException
	{
		Assertion assertion = (Assertion)object;
		String assertionKey = assertion.getAssertionKey();

		sqlClient.execute( new String[] { "INSERT into assertions (ASSERTION_KEY, TO_KEY, FROM_KEY, TO_USERNAME, FROM_USERNAME, USER_NAME) VALUES (?, ?, ?, ?, ?, ?)" },
		 new Object[][] { { assertionKey, assertion.getToKey(), assertion.getFromKey(), assertion.getToUserName(), assertion.getFromUserName(), assertion.getUserName() } } );
		if ( assertion.getKeyedReference() != null )
		{
			// Passes a null default tModel key, so the stored category keeps only the tModel key
			// it carries.
			categoryTable.insert( new Category[] { assertion.getKeyedReference() }, assertionKey, null );
		}
	}

	public Object select( Object object ) throws SQLException
	{
		String assertionKey = (String)object;
		Assertion assertion = null;
		ResultInfo resultSet = sqlClient.select( "SELECT TO_KEY, FROM_KEY, TO_USERNAME, FROM_USERNAME, USER_NAME from assertions where ASSERTION_KEY = ?",
		 new Object[] { assertionKey } );

		try
		{
			if ( resultSet.next() )
			{
				Category keyedReferences[] = categoryTable.select( assertionKey );
				// Column 2 (FROM_KEY) goes to the constructor first and column 1 (TO_KEY) second.
				// When no category rows exist, the keyed reference is null.
				assertion = new Assertion( resultSet.getString( 2 ), resultSet.getString( 1 ), keyedReferences.length == 0 ? null : keyedReferences[0] );
				assertion.setAssertionKey( assertionKey );
				assertion.setToUserName( resultSet.getString( 3 ) );
				assertion.setFromUserName( resultSet.getString( 4 ) );
				assertion.setUserName( resultSet.getString( 5 ) );
			}
		}
		finally
		{
			resultSet.close();
		}
		return assertion;
	}

	public void delete( Object object ) throws SQLException
	{
		Object key[] = { object };
		sqlClient.execute( new String[] { "DELETE from assertions where ASSERTION_KEY = ?", "DELETE from category where CATEGORY_KEY = ?" }, new Object[][] { key, key } );
	}

	public void clear() throws SQLException
	{
		// Reuses BindingTable's key scan. Deleting key by key also removes each assertion's
		// CATEGORY rows, which a bare DELETE on ASSERTIONS would leave behind.
		Vector keys = BindingTable.selectKeys( sqlClient, "SELECT ASSERTION_KEY from ASSERTIONS", new Object[0] );

		for ( int i=0; i<keys.size(); i++ )
		{
			delete( keys.elementAt( i ) );
		}
	}
}
