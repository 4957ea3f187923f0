/*
 * Covers Context as a property store: typed reads with defaults, names that hold several values,
 * copies, fallback through added contexts and the application-wide context, and listener
 * notifications. The static Context.getProperty form is shown falling back from a context to the
 * application context when the name is missing locally.
 */
package electric.util;

import static org.junit.Assert.*;

import electric.util.context.IContextListener;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.junit.Test;

public class ContextTest
{
  @Test
  public void readsPropertiesWithDefaultsAndTypes()
  {
    Context context = new Context();
    context.setProperty( "port", "8004" );
    context.setProperty( "keep", "TRUE" );
    context.setProperty( "name", "x" );
    assertEquals( 8004, context.getIntProperty( "port", 1 ) );
    // A value that doesn't parse as an integer yields the default instead of throwing.
    assertEquals( 1, context.getIntProperty( "name", 1 ) );
    // Boolean parsing ignores case, so "TRUE" reads as true.
    assertTrue( context.getBooleanProperty( "keep", false ) );
    assertTrue( context.getBooleanProperty( "missing", true ) );
    assertEquals( "d", context.getStringProperty( "missing", "d" ) );
    // addProperty keeps the earlier value, so the name now holds x then y, in the order they were
    // added.
    context.addProperty( "name", "y" );
    Enumeration values = context.getProperties( "name" );
    assertEquals( "x", values.nextElement() );
    assertEquals( "y", values.nextElement() );
    // Removing one named value returns it and leaves x; removeProperty with only the name then
    // clears what remains.
    assertEquals( "y", context.removeProperty( "name", "y" ) );
    context.removeProperty( "name" );
    assertNull( context.getProperty( "name" ) );
  }

  @Test
  public void nestedContextsCopyAndFallBack()
  {
    Context outer = new Context();
    outer.setProperty( "a", "1" );
    // The copy has its own value list, so adding to it leaves the original with one value.
    Context copy = new Context( outer );
    copy.addProperty( "a", "2" );
    assertEquals( 1, count( outer.getProperties( "a" ) ) );
    Context inner = new Context();
    inner.addContext( outer );
    assertEquals( "1", inner.getProperty( "a" ) );
    // The application context is static and shared, so the test removes its entry at the end to
    // avoid leaking into other tests.
    Context.application().setProperty( "ContextTest", "app" );
    assertEquals( "app", Context.getProperty( inner, "ContextTest" ) );
    assertEquals( "d", Context.getProperty( inner, "none", "d" ) );
    Context.application().removeProperty( "ContextTest" );
  }

  @Test
  public void listenersAreToldOfChanges()
  {
    final List events = new ArrayList();
    IContextListener listener = new IContextListener()
    {
      public void addProperty( String name, Object value, Context context )
      {
        events.add( "+" + name + "=" + value );
      }

      public void removeProperty( String name, Object value, Context context )
      {
        events.add( "-" + name + "=" + value );
      }
    };
    Context context = new Context();
    context.addListener( listener );
    // Registering the same listener twice makes it fire twice per change, as the two +a events
    // show; each removeListener drops one registration.
    context.addListener( listener );
    context.setProperty( "a", "1" );
    context.removeListener( listener );
    // One registration remains, so the removal is reported once; after the second removeListener,
    // setting b is not reported at all.
    context.removeProperties( "a" );
    context.removeListener( listener );
    context.setProperty( "b", "2" );
    assertEquals( "[+a=1, +a=1, -a=1]", events.toString() );
  }

  private static int count( Enumeration enumeration )
  {
    int count = 0;
    // Advances the enumeration in the loop update, so the enumeration is used up by counting.
    for ( ; enumeration.hasMoreElements(); enumeration.nextElement() )
    {
      count++;
    }
    return count;
  }
}
