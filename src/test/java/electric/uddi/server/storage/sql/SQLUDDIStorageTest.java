/*
 * Checks that SQLUDDIStorage writes UDDI entities (users, businesses with their services and
 * bindings, tModels, assertions and subscriptions) to SQL tables and reads them back unchanged.
 * Each test builds a storage over its own in-memory HSQLDB database, gets one UDDIDictionary per
 * entity class from newDictionary, and puts, gets and removes by key. assertDeepEquals compares
 * what was written with what was read, field by field, and count queries tables directly through a
 * fresh SQLClient on the uddi pool to prove that removals leave no child rows. removePool drops
 * that pool after each test so the next storage can register it again.
 */
package electric.uddi.server.storage.sql;

import static org.junit.Assert.*;

import electric.sql.ConnectionPoolManager;
import electric.sql.ResultInfo;
import electric.sql.SQLClient;
import electric.uddi.*;
import electric.uddi.admin.User;
import electric.uddi.server.UDDIDictionary;
import electric.util.WrappedException;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Objects;

import org.junit.After;
import org.junit.Test;

public class SQLUDDIStorageTest
{
  @After
  public void removePool()
  {
    ConnectionPoolManager.removePool( "uddi" );
  }

  /**
   * The boolean decides whether remove really deletes rows: with false, a removed business still
   * reads back, as the keep test shows.
   */
  private static SQLUDDIStorage storage( String db, boolean delete )
    throws Exception
  {
    return new SQLUDDIStorage( "jdbc:hsqldb:mem:" + db, "SA", "", "org.hsqldb.jdbc.JDBCDriver", 3, delete );
  }

  // compares the fields of the uddi entities, deeply
  private static void assertDeepEquals( String path, Object expected, Object actual )
    throws Exception
  {
    // Nulls, arrays and objects from other packages end the recursion. Array class names start
    // with '[', so arrays always take this branch even when their elements are UDDI entities, and
    // are compared by length and then element by element with the index added to the path, so a
    // failure message names the chain of fields and indexes down to the differing value.
    if ( expected == null || actual == null || !expected.getClass().getName().startsWith( "electric.uddi." ) )
    {
      if ( expected != null && expected.getClass().isArray() )
      {
        assertEquals( path, Array.getLength( expected ), Array.getLength( actual ) );
        for ( int i = 0; i < Array.getLength( expected ); i++ )
          assertDeepEquals( path + "[" + i + "]", Array.get( expected, i ), Array.get( actual, i ) );
      }
      else
        assertTrue( path + ": " + expected + " != " + actual, Objects.equals( expected, actual ) );
      return;
    }
    // Both sides must be exactly the same class before their fields are compared, so a subclass on
    // either side fails here.
    assertEquals( path, expected.getClass(), actual.getClass() );
    // getDeclaredFields covers only fields declared by the class itself, so inherited fields are
    // not compared; setAccessible lets the private ones be read.
    for ( Field field : expected.getClass().getDeclaredFields() )
    {
      field.setAccessible( true );
      assertDeepEquals( path + "." + field.getName(), field.get( expected ), field.get( actual ) );
    }
  }

  private static int count( String sql )
    throws Exception
  {
    // Reads the first column of the first row; callers pass only COUNT(*) queries, which always
    // return exactly one row.
    ResultInfo result = new SQLClient( "uddi" ).select( sql );
    result.next();
    int count = result.getInt( 1 );
    result.close();
    return count;
  }

  /**
   * Builds a service under business b1 with two categories and one binding whose single
   * TModelInstance points at the given tModel key, so removals have nested rows in several tables
   * to clean up.
   */
  private static Service service( String key, String tModelKey )
  {
    Service service = new Service( "service " + key );
    service.setServiceKey( key );
    service.setBusinessKey( "b1" );
    service.setDescriptions( new Description[] { new Description( "does " + key, "en" ) } );
    service.setCategories( new Category[] { new Category( "a", "1", "uuid:naics" ), new Category( "b", "2", "uuid:unspsc" ) } );
    Binding binding = new Binding();
    binding.setBindingKey( key + "-binding" );
    binding.setServiceKey( key );
    binding.setAccessPoint( "http://localhost/" + key );
    binding.setURLType( "http" );
    binding.setUserName( "ann" );
    binding.setDescriptions( new Description[] { new Description( "endpoint", "en" ) } );
    TModelInstance instance = new TModelInstance( tModelKey );
    instance.setInstanceParms( "p" );
    binding.setTModelInstances( new TModelInstance[] { instance } );
    service.setBindings( new Binding[] { binding } );
    return service;
  }

  /**
   * Fills every nested collection at least once: two contacts that share one Email object, one
   * contact with two phones, a two-line address and descriptions, plus names, identifiers,
   * categories and two services, so each child table receives rows.
   */
  private static Business business()
  {
    Business business = new Business();
    business.setBusinessKey( "b1" );
    business.setAuthorizedName( "ann" );
    business.setOperator( "localhost" );
    business.setUserName( "ann" );
    business.setNames( new Name[] { new Name( "Ann's Shop", "en" ), new Name( "Laden", "de" ) } );
    business.setDescriptions( new Description[] { new Description( "sells", "en" ) } );
    business.addDiscoveryURL( new DiscoveryURL( "http://localhost/b1", "businessEntity" ) );
    Contact contact = new Contact( "Ann" );
    contact.setUseType( "technical" );
    for ( int i = 1; i <= 2; i++ )
    {
      Phone phone = new Phone( "555-" + i );
      phone.setUseType( "line " + i );
      contact.addPhone( phone );
    }
    Email email = new Email( "ann@localhost" );
    email.setUseType( "work" );
    contact.addEmail( email );
    Address address = new Address( new AddressLine[] { new AddressLine( "1 Main St" ), new AddressLine( "Town" ) } );
    address.setUseType( "office" );
    address.setSortCode( "s" );
    contact.addAddress( address );
    contact.setDescriptions( new Description[] { new Description( "engineer", "en" ) } );
    Contact other = new Contact( "Bob" );
    other.setUseType( "sales" );
    other.addEmail( email );
    business.setContacts( new Contact[] { contact, other } );
    business.setIdentifiers( new Identifier[] { new Identifier( "duns", "123", "uuid:duns" ) } );
    business.setCategories( new Category[] { new Category( "geo", "US", "uuid:iso3166" ) } );
    business.setServices( new Service[] { service( "s1", "uuid:t1" ), service( "s2", "uuid:t2" ) } );
    return business;
  }

  /**
   * Stores the business, then stores each service's first binding separately under its binding key
   * through the Binding dictionary.
   */
  private static void putBusiness( SQLUDDIStorage storage, Business business )
  {
    storage.newDictionary( Business.class, true ).put( business.getBusinessKey(), business );
    UDDIDictionary bindings = storage.newDictionary( Binding.class, true );
    for ( int i = 0; i < business.getServices().length; i++ )
    {
      Binding binding = business.getServices()[i].getBindings()[0];
      bindings.put( binding.getBindingKey(), binding );
    }
  }

  /**
   * Always uses the same tModel key; the name argument lets a test build a changed copy under that
   * key or an identical copy for comparison.
   */
  private static TModel tModel( String name )
  {
    TModel tModel = new TModel( name );
    tModel.setTModelKey( "uuid:tm" );
    tModel.setAuthorizedName( "ann" );
    tModel.setOperator( "localhost" );
    tModel.setUserName( "ann" );
    tModel.setDescriptions( new Description[] { new Description( "a wsdl interface", "en" ) } );
    Overview overview = new Overview();
    overview.setOverviewURL( "http://localhost/tm.wsdl" );
    overview.setDescriptions( new Description[] { new Description( "the wsdl", "en" ) } );
    tModel.setOverview( overview );
    tModel.setIdentifiers( new Identifier[] { new Identifier( "id", "1", "uuid:x" ), new Identifier( "id", "2", "uuid:y" ) } );
    tModel.setCategories( new Category[] { new Category( "types", "wsdlSpec", "uuid:types" ) } );
    return tModel;
  }

  @Test
  public void storesReadsUpdatesAndDeletesEntities()
    throws Exception
  {
    SQLUDDIStorage storage = storage( "entities", true );
    // A fresh store with delete enabled starts with no business rows.
    assertEquals( 0, count( "SELECT COUNT(*) FROM BUSINESSES" ) );

    UDDIDictionary users = storage.newDictionary( User.class, true );
    User user = new User( "ann", "pw" );
    user.setAdmin( true );
    user.setMaxBusinesses( 2 );
    users.put( "ann", user );
    Business business = business();
    putBusiness( storage, business );
    UDDIDictionary tModels = storage.newDictionary( TModel.class, true );
    tModels.put( "uuid:tm", tModel( "interface" ) );

    // Each entity read back must match the object written field by field, including nested arrays
    // and their order.
    assertDeepEquals( "user", user, users.get( "ann" ) );
    assertDeepEquals( "business", business, storage.newDictionary( Business.class, true ).get( "b1" ) );
    assertDeepEquals( "tModel", tModel( "interface" ), tModels.get( "uuid:tm" ) );

    // Putting under an existing key replaces the stored tModel; both the new name and the checked
    // flag must come back.
    TModel changed = tModel( "interface 2" );
    changed.setChecked( true );
    tModels.put( "uuid:tm", changed );
    assertDeepEquals( "tModel", changed, tModels.get( "uuid:tm" ) );

    // A second storage built from the pool name alone sees the same rows, so the data is read from
    // the database and not held by the first instance.
    SQLUDDIStorage second = new SQLUDDIStorage( "uddi", true );
    assertDeepEquals( "tModel", changed, second.newDictionary( TModel.class, true ).get( "uuid:tm" ) );
    assertDeepEquals( "user", user, second.newDictionary( User.class, true ).get( "ann" ) );

    // With delete enabled, removing the business also removes its services and bindings, and the
    // summed counts below check that every child table is empty.
    storage.newDictionary( Business.class, true ).remove( "b1" );
    assertNull( storage.newDictionary( Business.class, true ).get( "b1" ) );
    assertNull( storage.newDictionary( Service.class, true ).get( "s1" ) );
    assertNull( storage.newDictionary( Binding.class, true ).get( "s2-binding" ) );
    assertEquals( 0, count( "SELECT COUNT(*) FROM SERVICES" ) + count( "SELECT COUNT(*) FROM BINDINGS" ) + count( "SELECT COUNT(*) FROM ACCESS_POINT" )
      + count( "SELECT COUNT(*) FROM TMODEL_INSTANCE" ) + count( "SELECT COUNT(*) FROM CONTACT" ) + count( "SELECT COUNT(*) FROM PHONE" )
      + count( "SELECT COUNT(*) FROM EMAIL" ) + count( "SELECT COUNT(*) FROM ADDRESS" ) + count( "SELECT COUNT(*) FROM ADDRESS_LINES" )
      + count( "SELECT COUNT(*) FROM NAME" ) + count( "SELECT COUNT(*) FROM DISCOVERY_URL" ) );
    // The tModel is not part of the business, so it survives; the two DESCRIPTION rows left are
    // its own description and its overview's description.
    assertNotNull( tModels.get( "uuid:tm" ) );
    assertEquals( 2, count( "SELECT COUNT(*) FROM DESCRIPTION" ) );
  }

  @Test
  public void aBindingsTModelInstanceKeepsItsOwnDataApartFromTheTModels()
    throws Exception
  {
    SQLUDDIStorage storage = storage( "instances", true );
    UDDIDictionary tModels = storage.newDictionary( TModel.class, true );
    tModels.put( "uuid:tm", tModel( "interface" ) );
    // Both tModels share one overview URL but have different overview descriptions, and each must
    // read back its own.
    TModel other = tModel( "same overview url" );
    other.setTModelKey( "uuid:other" );
    other.getOverview().setDescriptions( new Description[] { new Description( "the other wsdl", "en" ) } );
    tModels.put( "uuid:other", other );
    Binding binding = service( "s1", "uuid:tm" ).getBindings()[0];
    TModelInstance instance = binding.getTModelInstances()[0];
    // The instance gets its own descriptions and overview, which must be stored apart from the
    // tModel it references.
    instance.setDescriptions( new Description[] { new Description( "uses it", "en" ) } );
    instance.setInstanceDescriptions( new Description[] { new Description( "details", "en" ) } );
    Overview overview = new Overview();
    overview.setOverviewURL( "http://localhost/s1.html" );
    overview.setDescriptions( new Description[] { new Description( "how to call it", "en" ) } );
    instance.setInstanceOverview( overview );
    UDDIDictionary bindings = storage.newDictionary( Binding.class, true );
    bindings.put( "s1-binding", binding );

    assertDeepEquals( "binding", binding, bindings.get( "s1-binding" ) );
    assertDeepEquals( "tModel", tModel( "interface" ), tModels.get( "uuid:tm" ) );
    assertDeepEquals( "other", other, tModels.get( "uuid:other" ) );
    // Removing the binding removes the instance data but must leave the referenced tModel exactly
    // as it was stored.
    bindings.remove( "s1-binding" );
    assertDeepEquals( "tModel", tModel( "interface" ), tModels.get( "uuid:tm" ) );
  }

  @Test
  public void withoutTheDeleteModelRemovedEntitiesStay()
    throws Exception
  {
    // With delete off, remove keeps the rows, so the business still reads back in full afterwards.
    SQLUDDIStorage storage = storage( "keep", false );
    assertFalse( storage.isDelete() );
    Business business = business();
    putBusiness( storage, business );
    storage.newDictionary( Business.class, true ).remove( "b1" );
    assertDeepEquals( "business", business, storage.newDictionary( Business.class, true ).get( "b1" ) );
  }

  @Test
  public void aFailedUpdateKeepsTheStoredEntity()
    throws Exception
  {
    UDDIDictionary tModels = storage( "failed", true ).newDictionary( TModel.class, true );
    tModels.put( "uuid:tm", tModel( "interface" ) );
    TModel bad = tModel( "interface" );
    // A 300-character identifier value, built by replacing every NUL of a zeroed char array with
    // 'x', is long enough to make the update fail with WrappedException.
    bad.setIdentifiers( new Identifier[] { new Identifier( "id", new String( new char[300] ).replace( '\0', 'x' ), "uuid:x" ) } );
    try
    {
      tModels.put( "uuid:tm", bad );
      fail();
    }
    catch ( WrappedException expected )
    {
    }
    // The failed replace must not have touched the stored tModel, so old rows are not lost when
    // writing the new ones fails.
    assertDeepEquals( "tModel", tModel( "interface" ), tModels.get( "uuid:tm" ) );
  }

  @Test
  public void assertionsAndSubscriptionsRoundTrip()
    throws Exception
  {
    SQLUDDIStorage storage = storage( "assertions", true );
    Assertion assertion = new Assertion( "b1", "b2", new Category( "parent-child", "parent-child", "uuid:relations" ) );
    assertion.setAssertionKey( "b1:b2" );
    assertion.setFromUserName( "ann" );
    assertion.setToUserName( "bob" );
    assertion.setUserName( "ann" );
    UDDIDictionary assertions = storage.newDictionary( Assertion.class, true );
    assertions.put( "b1:b2", assertion );
    assertDeepEquals( "assertion", assertion, assertions.get( "b1:b2" ) );

    Subscription subscription = new Subscription();
    subscription.setSubscriptionKey( "sub1" );
    subscription.setBrief( true );
    subscription.setMaxEntities( 10 );
    subscription.setBindingKey( "s1-binding" );
    UDDIDictionary subscriptions = storage.newDictionary( Subscription.class, true );
    subscriptions.put( "sub1", subscription );
    assertDeepEquals( "subscription", subscription, subscriptions.get( "sub1" ) );

    assertions.remove( "b1:b2" );
    subscriptions.remove( "sub1" );
    assertNull( assertions.get( "b1:b2" ) );
    assertNull( subscriptions.get( "sub1" ) );
    // The assertion's relationship category was the only category row in this database, so
    // removing the assertion must delete it too.
    assertEquals( 0, count( "SELECT COUNT(*) FROM CATEGORY" ) );
  }
}
