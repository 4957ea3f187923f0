package electric.sql;

import electric.util.log.ILoggingConstants;
import electric.util.log.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The SQLClient provides a simplified API for executing SQL operations.
 *
 */
public final class SQLClient implements ILoggingConstants, ISQLConstants
{
  // ************************************************************************
  // Private Variables
  // ************************************************************************

  private ConnectionPool pool;

  // ************************************************************************
  // Public Interface
  // ************************************************************************

  /**
   * Creates a SQLClient associated with a connection pool registered under
   * the specified database name.
   * @param databaseName the arbitrary name of the connection pool
   */
  public SQLClient( String databaseName )
  {
    // Throws IllegalArgumentException if no pool is registered under this name.
    this( ConnectionPoolManager.getPool( databaseName ) );
  }

  public SQLClient( String driverClassName, String url, String username, String password )
    throws Exception
  {
    // Uses a default maximum pool size of 10 connections.
    this( driverClassName, url, username, password, 10 );
  }
  
  /**
   * Creates a SQLClient with its own connection pool.
   * @param driverClassName the driver class
   * @param url the database url
   * @param username username for database
   * @param password password for database
   * @param poolSize the maximum size of the connection pool
   * @throws Exception if an error occurs
   */
  public SQLClient( String driverClassName, String url, String username, String password, int poolSize )
    throws Exception
  {
    this( new ConnectionPool( driverClassName, url, username, password, poolSize ) );
  }
  
  private SQLClient( ConnectionPool pool )
  {
    this.pool = pool;
  }

  /**
   * Executes the insert statement.
   * @param stmt the SQL statement to execute
   * @throws SQLException if an error occurs
   */
  public void insert( String stmt )
    throws SQLException
  {
    execute( stmt );
  }

  /**
   * Executes the update statement.
   * @param stmt the SQL statement to execute
   * @throws SQLException if an error occurs
   */
  public void update( String stmt )
    throws SQLException
  {
    execute( stmt );
  }

  /**
   * Executes the delete statement.
   * @param stmt the SQL statement to execute
   * @throws SQLException if an error occurs
   */
  public void delete( String stmt )
    throws SQLException
  {
    execute( stmt );
  }

  /**
   * Executes the select statement.
   * @param stmt the SQL statement to execute
   * @throws SQLException if an error occurs
   */
  public ResultInfo select( String stmt )
    throws SQLException
  {
    Connection connection = null;
    Statement statement = null;

    try
    {
      connection = pool.checkOutConnection();
      statement = connection.createStatement();
      // The ResultInfo keeps the open Statement, and callers close it once they have read the
      // rows. The connection goes back to the pool in the finally block either way.
      return new ResultInfo( statement.executeQuery( stmt ), statement );
    }
    catch ( SQLException e )
    {
      if ( Log.isLogging( EXCEPTION_EVENT ) )
      {
        Log.log( EXCEPTION_EVENT, "failure executing sql statement: " + stmt, e );
      }
      
      //
      // if connection is broken, keep track of pool state
      //
      if ( connection != null && connection.isClosed() )
      {
        // Tells the pool that this connection was lost before it is checked back in below.
        pool.connectionClosed();
      }

      closeFailed( statement );
      
      throw e;
    }
    finally
    {
      if ( connection != null )
      {
        pool.checkInConnection( connection );
      }
    }
  }

  /**
   * Executes the SQL statement.
   * @param stmt the SQL statement to execute
   * @throws SQLException if an error occurs
   */
  public void execute( String stmt )
    throws SQLException
  {
    execute( new String[] { stmt } );
  }

  /**
   * Executes the list of SQL statements. The list is run as a single transaction.
   * @param statements the SQL statements to execute
   * @throws SQLException if an error occurs
   */
  public void execute( String[] statements )
    throws SQLException
  {
    String statement;
    Connection connection = null;
    Statement command = null;

    // An empty list returns at once without taking a connection from the pool.
    if ( statements.length < 1 )
    {
      return;
    }

    // Holds the statement being run so the log names the one that failed. It is set before the try
    // so the log line has a value when the failure comes before the loop.
    statement = "";
    
    try
    {
      connection = pool.checkOutConnection();
      command = connection.createStatement();
      for ( int i = 0; i < statements.length; i++ )
      {
        statement = statements[i];
        command.execute( statement );
      }
      // There is one commit after the last statement, so the statements are applied together. Any
      // failure rolls back the whole list below.
      connection.commit();
    }
    catch ( SQLException e )
    {
      if ( Log.isLogging( EXCEPTION_EVENT ) )
      {
        Log.log( EXCEPTION_EVENT, "failure executing sql statement: " + statement, e );
      }
      
      //
      // if connection is broken, keep track of pool state
      //
      if ( connection != null && connection.isClosed() )
      {
        pool.connectionClosed();
      }
      
      if ( connection != null && !connection.isClosed() )
      {
        connection.rollback();
      }
      throw e;
    }
    finally
    {
      if ( command != null )
      {
        command.close();
      }
      if ( connection != null )
      {
        pool.checkInConnection( connection );
      }
    }
  }

  /**
   * Executes the select statement, setting the values as its parameters.
   * @param stmt the SQL statement with a ? for each value
   * @param values the values
   * @throws SQLException if an error occurs
   */
  public ResultInfo select( String stmt, Object[] values )
    throws SQLException
  {
    Connection connection = pool.checkOutConnection();

    PreparedStatement statement = null;

    try
    {
      statement = connection.prepareStatement( stmt );
      for ( int i = 0; i < values.length; i++ )
      {
        statement.setObject( i + 1, values[i] );
      }
      return new ResultInfo( statement.executeQuery(), statement );
    }
    catch ( SQLException e )
    {
      failed( stmt, connection, e );
      closeFailed( statement );
      throw e;
    }
    finally
    {
      pool.checkInConnection( connection );
    }
  }

  /**
   * Executes the statements as a single transaction, setting the values of each as its
   * parameters.
   * @param statements the SQL statements with a ? for each value
   * @param values the values of each statement
   * @throws SQLException if an error occurs
   */
  public void execute( String[] statements, Object[][] values )
    throws SQLException
  {
    Connection connection = pool.checkOutConnection();
    String statement = "";

    try
    {
      for ( int i = 0; i < statements.length; i++ )
      {
        statement = statements[i];
        PreparedStatement command = connection.prepareStatement( statement );
        try
        {
          for ( int j = 0; j < values[i].length; j++ )
          {
            command.setObject( j + 1, values[i][j] );
          }
          command.execute();
        }
        finally
        {
          command.close();
        }
      }
      connection.commit();
    }
    catch ( SQLException e )
    {
      failed( statement, connection, e );
      if ( !connection.isClosed() )
      {
        connection.rollback();
      }
      throw e;
    }
    finally
    {
      pool.checkInConnection( connection );
    }
  }

  /**
   * closes the statement of a failed select; a close error would hide the failure, so it is dropped
   */
  private static void closeFailed( Statement statement )
  {
    if ( statement != null )
    {
      try
      {
        statement.close();
      }
      catch ( SQLException ignored )
      {
      }
    }
  }

  private void failed( String stmt, Connection connection, SQLException e )
    throws SQLException
  {
    if ( Log.isLogging( EXCEPTION_EVENT ) )
    {
      Log.log( EXCEPTION_EVENT, "failure executing sql statement: " + stmt, e );
    }
    if ( connection.isClosed() )
    {
      pool.connectionClosed();
    }
  }
}
