/*
 * Round-trips a User through ObjectMapper over the users table. Constructing SQLUDDIStorage
 * registers the uddi pool that UserTable and the mapper read through, and the mapper finds the
 * table by the key it was stored under in the Hashtable. removePool frees the pool name after the
 * test.
 */
package electric.sql.mapping;

import static org.junit.Assert.*;

import electric.sql.ConnectionPoolManager;
import electric.uddi.admin.User;
import electric.uddi.server.storage.sql.SQLUDDIStorage;
import electric.uddi.server.storage.sql.UserTable;

import java.util.Enumeration;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Test;

public class ObjectMapperTest
{
  @After
  public void removePool()
  {
    ConnectionPoolManager.removePool( "uddi" );
  }

  @Test
  public void storesLoadsFindsAndDeletes()
    throws Exception
  {
    new SQLUDDIStorage( "jdbc:hsqldb:mem:mapper", "SA", "", "org.hsqldb.jdbc.JDBCDriver", 2, true );
    Hashtable tables = new Hashtable();
    tables.put( "users", new UserTable( "uddi" ) );
    ObjectMapper mapper = new ObjectMapper( "uddi", tables );
    assertTrue( mapper.isEmpty( "users" ) );

    // The apostrophe in the key checks that keys reach SQL without breaking the statement, both
    // for insert and for the later select and delete.
    User user = new User( "o'neil", "secret" );
    user.setPublish( true );
    user.setMaxTModels( 7 );
    mapper.insert( user, "users" );

    User loaded = (User) mapper.select( "o'neil", "users" );
    assertEquals( "secret", loaded.getPassword() );
    assertTrue( loaded.getPublish() );
    // Admin was never set, so it must load as false while the publish flag and the tModel limit
    // keep the values set before insert.
    assertFalse( loaded.getAdmin() );
    assertEquals( 7, loaded.getMaxTModels() );
    Enumeration keys = mapper.getKeys( "users" );
    assertEquals( "o'neil", keys.nextElement() );
    assertFalse( keys.hasMoreElements() );

    mapper.delete( "o'neil", "users" );
    assertNull( mapper.select( "o'neil", "users" ) );
    assertTrue( mapper.isEmpty( "users" ) );
    try
    {
      // A table name missing from the Hashtable raises a RuntimeException instead of returning
      // null.
      mapper.select( "x", "nothing" );
      fail();
    }
    catch ( RuntimeException expected )
    {
    }
  }
}
