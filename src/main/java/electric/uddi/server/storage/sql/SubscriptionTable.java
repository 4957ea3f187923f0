/*
 * Maps a Subscription to one SUBSCRIPTIONS row by its key, through its own SQLClient. insert
 * stores brief as the text of the boolean and the limit as an Integer. select reverses both
 * conversions and returns null when the row is missing.
 */
package electric.uddi.server.storage.sql;

import electric.sql.ResultInfo;
import electric.sql.SQLClient;
import electric.sql.mapping.ITable;
import electric.uddi.Subscription;

import java.sql.SQLException;

/**
 * Stores subscriptions; brief is kept as 'true' or 'false'.
 */
public class SubscriptionTable implements ITable, ISQLUDDIStorageConstants
{
	private SQLClient sqlClient;

	public SubscriptionTable( String databaseName )
	{
		sqlClient = new SQLClient( databaseName );
	}

	public void insert( Object object ) throws SQLException
	{
		Subscription subscription = (Subscription)object;

		sqlClient.execute( new String[] { "INSERT into subscriptions (SUBSCRIPTION_KEY, BRIEF, MAX_ENTITIES, BINDING_KEY) VALUES (?, ?, ?, ?)" },
		 new Object[][] { { subscription.getSubscriptionKey(), String.valueOf( subscription.isBrief() ), Integer.valueOf( subscription.getMaxEntities() ),
		 subscription.getBindingKey() } } );
	}

	public Object select( Object object ) throws SQLException
	{
		Subscription subscription = null;
		ResultInfo resultSet = sqlClient.select( "SELECT BRIEF, MAX_ENTITIES, BINDING_KEY from subscriptions where SUBSCRIPTION_KEY = ?", new Object[] { object } );

		try
		{
			if ( resultSet.next() )
			{
				subscription = new Subscription();
				subscription.setSubscriptionKey( (String)object );
				// Boolean.valueOf yields true only for "true", ignoring case; any other text, or
				// null, reads as false.
				subscription.setBrief( Boolean.valueOf( resultSet.getString( 1 ) ).booleanValue() );
				subscription.setMaxEntities( resultSet.getInt( 2 ) );
				subscription.setBindingKey( resultSet.getString( 3 ) );
			}
		}
		finally
		{
			resultSet.close();
		}
		return subscription;
	}

	public void delete( Object object ) throws SQLException
	{
		sqlClient.execute( new String[] { "DELETE from subscriptions where SUBSCRIPTION_KEY = ?" }, new Object[][] { { object } } );
	}

	public void clear() throws SQLException
	{
		// Removes every row in one statement with an empty value row. Unlike the other tables
		// here, there are no child rows to delete key by key.
		sqlClient.execute( new String[] { "DELETE from subscriptions" }, new Object[][] { {} } );
	}
}
