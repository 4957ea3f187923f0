package electric.sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Stack;

/**
 * A pool of at most a given number of connections to one database. A connection is
 * opened when none is idle and the pool is below its size; otherwise checkOutConnection()
 * waits until one is checked in. Connections don't commit by themselves, and each
 * transaction ends when its connection is checked in.
 */
public final class ConnectionPool
{
  private String url;
  private String username;
  private String password;
  private int maxConnections;
  private int openConnections;
  private Stack idle = new Stack();

  /**
   * Creates a connection pool.
   * @param driverClassName the driver class, loaded here
   * @param url the database url
   * @param username username for database
   * @param password password for database
   * @param maxConnections the maximum number of open connections
   * @throws Exception if the driver can't be loaded
   */
  public ConnectionPool( String driverClassName, String url, String username, String password, int maxConnections )
    throws Exception
  {
    Class.forName( driverClassName );
    this.url = url;
    this.username = username;
    this.password = password;
    this.maxConnections = maxConnections;
  }

  /**
   * Returns an idle connection, or a new one, waiting while the pool is at its size.
   * @throws SQLException if a connection can't be opened
   */
  public synchronized Connection checkOutConnection()
    throws SQLException
  {
    while ( true )
    {
      while ( !idle.isEmpty() )
      {
        Connection connection = (Connection) idle.pop();
        if ( !connection.isClosed() )
        {
          return connection;
        }
        openConnections--;
      }

      if ( openConnections < maxConnections )
      {
        Connection connection = DriverManager.getConnection( url, username, password );
        try
        {
          connection.setAutoCommit( false );
          // a select's rows stay readable after its connection is checked in
          connection.setHoldability( ResultSet.HOLD_CURSORS_OVER_COMMIT );
        }
        catch ( SQLException exception )
        {
          try
          {
            connection.close();
          }
          catch ( SQLException ignore )
          {
          }
          throw exception;
        }
        openConnections++;
        return connection;
      }

      try
      {
        wait();
      }
      catch ( InterruptedException exception )
      {
        Thread.currentThread().interrupt();
        throw new SQLException( "interrupted waiting for a connection to " + url );
      }
    }
  }

  /**
   * Takes back a connection, ending its transaction so that it holds no locks while idle.
   * @param connection the connection from checkOutConnection()
   */
  public synchronized void checkInConnection( Connection connection )
  {
    try
    {
      if ( !connection.isClosed() )
      {
        connection.commit();
        idle.push( connection );
      }
    }
    catch ( SQLException exception )
    {
      try
      {
        connection.close();
      }
      catch ( SQLException ignore )
      {
      }
      connectionClosed();
    }

    notifyAll();
  }

  /**
   * Notes that a checked out connection was lost.
   */
  public synchronized void connectionClosed()
  {
    openConnections--;
    notifyAll();
  }
}
