package electric.sql;

import java.util.Hashtable;

/**
 * A manager for connection pools.  Connection pools are
 * registered with an arbitrary name.
 */
public class ConnectionPoolManager {

  // **************************************************************************
  // Private Variables
  // **************************************************************************

  private static Hashtable nameToConnectionPool = new Hashtable();

  // **************************************************************************
  // Constructor
  // **************************************************************************

  private ConnectionPoolManager(){}

  // **************************************************************************
  // Public Interface
  // **************************************************************************

  /**
   * Registers a connection pool with the manager under an arbitrary name.
   * @param name the arbitrary name used to identify the connection pool.
   * @param pool the connection pool
   */
  public static void addPool( String name, ConnectionPool pool ){
    // Names are unique. A second registration under the same name fails rather than replacing the
    // pool, so the old pool must be removed before its name is reused.
    if ( nameToConnectionPool.containsKey( name ) ){
      throw new IllegalArgumentException( "Pool already registered with name: " + name );
    }
    nameToConnectionPool.put( name, pool );
  }

  /**
   * Returns the connection pool registered under the specified name.
   * Name is an arbitrary name used to identify the registered connection pool.
   * @param name the arbitrary name used to identify the connection pool.
   * @return the registered connection pool associated with the specified name
   */
  public static ConnectionPool getPool( String name ) {
    // An unknown name fails here instead of returning null, so callers such as SQLClient never get
    // a null pool.
    if ( !nameToConnectionPool.containsKey( name ) ){
      throw new IllegalArgumentException( "Pool not registered with name: " + name );
    }
    return (ConnectionPool)nameToConnectionPool.get( name );
  }

  /**
   * Removes the pool associated with the specified name.
   * @param name name of the connection pool to be removed
   * @return the removed connection pool.
   */
  public static ConnectionPool removePool( String name ) {
    // Returns null when no pool is registered under the name.
    return (ConnectionPool)nameToConnectionPool.remove( name );
  }
}
