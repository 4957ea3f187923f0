/*
 * Checks how CompoundRegistry orders its member registries by priority. Publish stops at the first
 * member that accepts, bind stops at the first that returns a reference, and listeners hear which
 * member took the object. Each Single member logs its calls to the shared calls vector, so the
 * test can assert the exact order of visits.
 */
package electric.registry.compound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import electric.proxy.IReference;
import electric.registry.IRegistry;
import electric.registry.IRegistryListener;
import electric.util.Context;

import java.util.Vector;

import org.junit.Test;

public class CompoundRegistryTest
{
  /**
   * Shared by every Single, since each is an inner instance of the test.
   */
  private final Vector calls = new Vector();

  /**
   * binds the one path it publishes, and accepts a publish unless it is full.
   */
  private class Single implements IRegistry
  {
    private final String name;
    private final boolean full;
    private String path;

    Single( String name, boolean full )
    {
      this.name = name;
      this.full = full;
    }

    public IReference bind( String path, Class[] interfaces, Context context )
    {
      calls.add( "bind " + name );
      // The returned reference answers every method, toString included, with the member's name.
      return path.equals( this.path ) ? (IReference) java.lang.reflect.Proxy.newProxyInstance( getClass().getClassLoader(), new Class[]{ IReference.class }, ( proxy, method, args ) -> name ) : null;
    }

    public boolean publish( String path, Object object, Context context )
    {
      calls.add( "publish " + name );
      // A full member keeps no path, so its bind never finds anything.
      this.path = full ? null : path;
      return !full;
    }

    public boolean unpublish( String path )
    {
      return false;
    }
  }

  @Test
  public void bindTakesTheFirstHitAndPublishTheFirstAcceptorByPriority() throws Exception
  {
    CompoundRegistry compound = new CompoundRegistry();
    Single late = new Single( "late", false );
    compound.addRegistry( "late", late, 7 );
    compound.addRegistry( "full", new Single( "full", true ), 1 );
    compound.addRegistry( "middle", new Single( "middle", false ), 5 );
    Vector told = new Vector();
    compound.addListener( "log", new IRegistryListener()
      {
      public void published( IRegistry registry, String path, Object object, Context context )
        {
        told.add( path + " " + object + " in " + ((Single) registry).name );
        }

      public void unpublished( IRegistry registry, String path, Object object )
        {
        }
      } );

    // Priority 1 is asked first: full refuses, middle at 5 accepts, and late at 7 is never asked.
    // The backslash in the path reaches the listener as a slash.
    compound.publish( "a\\b", "x", new Context() );
    assertEquals( "[a/b x in middle]", told.toString() );
    assertEquals( "middle", compound.bind( "a/b", null, null ).toString() );
    // An unknown path visits all three members and gives null.
    assertNull( compound.bind( "c", null, null ) );
    assertEquals( "[publish full, publish middle, bind full, bind middle, bind full, bind middle, bind late]", calls.toString() );
    assertSame( late, compound.getRegistry( "late" ) );
  }
}
