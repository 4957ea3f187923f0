/*
 * Exercises SQLClient against in-memory HSQLDB databases reached through a connection pool
 * registered with ConnectionPoolManager under one shared name, and exercises ConnectionPool's
 * blocking check-out directly. Each test that calls client registers the pool under that name, and
 * removePool drops it after every test so the next test can register it again. Statements run as
 * single strings, as statement lists with one parameter row per statement, and as selects whose
 * ResultInfo the only helper drains and closes.
 */
package electric.sql;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.After;
import org.junit.Test;

public class SQLClientTest
{
  static final String DRIVER = "org.hsqldb.jdbc.JDBCDriver";

  /**
   * Runs after each test, including failed ones, so the shared pool name is free again for the
   * next addPool.
   */
  @After
  public void removePool()
  {
    ConnectionPoolManager.removePool( "sqltest" );
  }

  private SQLClient client( String db )
    throws Exception
  {
    // Each test passes its own database name, so tables created in one test never appear in
    // another; the last argument is the pool's size limit, which the blocking test shows with a
    // limit of one.
    ConnectionPoolManager.addPool( "sqltest", new ConnectionPool( DRIVER, "jdbc:hsqldb:mem:" + db, "SA", "", 2 ) );
    return new SQLClient( "sqltest" );
  }

  /**
   * Returns the first column of the single row, or null when there is no row, fails the test if a
   * second row exists, and closes the result before returning.
   */
  private static String only( ResultInfo result )
    throws SQLException
  {
    ResultSet rows = result.getResultSet();
    String value = rows.next() ? rows.getString( 1 ) : null;
    assertFalse( rows.next() );
    result.close();
    return value;
  }

  @Test
  public void runsStatementsOnANamedPool()
    throws Exception
  {
    SQLClient client = client( "crud" );
    client.execute( "CREATE TABLE ITEMS (ID INTEGER PRIMARY KEY, NAME VARCHAR(20))" );
    client.insert( "INSERT INTO ITEMS VALUES (1, 'one')" );
    // The apostrophe travels as a bound parameter, so it needs no escaping; the parameter row at
    // index 0 belongs to the statement at index 0.
    client.execute( new String[] { "INSERT INTO ITEMS VALUES (?, ?)" }, new Object[][] { { Integer.valueOf( 2 ), "it's" } } );
    assertEquals( "one", only( client.select( "SELECT NAME FROM ITEMS WHERE ID = 1" ) ) );
    assertEquals( "it's", only( client.select( "SELECT NAME FROM ITEMS WHERE ID = ?", new Object[] { Integer.valueOf( 2 ) } ) ) );
    client.update( "UPDATE ITEMS SET NAME = 'uno' WHERE ID = 1" );
    assertEquals( "uno", only( client.select( "SELECT NAME FROM ITEMS WHERE ID = 1" ) ) );
    client.delete( "DELETE FROM ITEMS WHERE ID = 1" );
    // COUNT(*) reads back as the string "1" through getString, because only row 2 is left after
    // the delete.
    assertEquals( "1", only( client.select( "SELECT COUNT(*) FROM ITEMS" ) ) );
    try
    {
      // An unknown column must raise SQLException rather than return a result.
      client.select( "SELECT NOTHING FROM ITEMS" );
      fail();
    }
    catch ( SQLException expected )
    {
    }
  }

  @Test
  public void aFailedListIsRolledBack()
    throws Exception
  {
    SQLClient client = client( "rollback" );
    client.execute( "CREATE TABLE ITEMS (ID INTEGER PRIMARY KEY)" );
    try
    {
      // The second insert repeats primary key 1, so the list fails; the final count of zero shows
      // the first insert was undone as well.
      client.execute( new String[] { "INSERT INTO ITEMS VALUES (1)", "INSERT INTO ITEMS VALUES (1)" } );
      fail();
    }
    catch ( SQLException expected )
    {
    }
    try
    {
      // Here the second statement names a table that doesn't exist, so the list fails after its
      // first insert has already run.
      client.execute( new String[] { "INSERT INTO ITEMS VALUES (?)", "INSERT INTO MISSING VALUES (?)" }, new Object[][] { { "2" }, { "2" } } );
      fail();
    }
    catch ( SQLException expected )
    {
    }
    // Zero rows proves each failed list was rolled back as a whole, not just from the failing
    // statement on.
    assertEquals( "0", only( client.select( "SELECT COUNT(*) FROM ITEMS" ) ) );
  }

  @Test
  public void aFullPoolWaitsForACheckIn()
    throws Exception
  {
    // With room for only one connection, the second check-out has nothing to hand out until the
    // first is returned.
    final ConnectionPool pool = new ConnectionPool( DRIVER, "jdbc:hsqldb:mem:wait", "SA", "", 1 );
    final Connection first = pool.checkOutConnection();
    final Connection[] second = new Connection[1];
    Thread thread = new Thread()
    {
      public void run()
      {
        try
        {
          second[0] = pool.checkOutConnection();
        }
        catch ( SQLException exception )
        {
        }
      }
    };
    thread.start();
    // After 300 ms the thread must still be blocked inside checkOutConnection rather than having
    // returned or failed.
    thread.join( 300 );
    assertTrue( thread.isAlive() );
    pool.checkInConnection( first );
    // Checking the first connection back in wakes the waiting thread, which must receive that very
    // same Connection object.
    thread.join( 5000 );
    assertSame( first, second[0] );
  }
}
