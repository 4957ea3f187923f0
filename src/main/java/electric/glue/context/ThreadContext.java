/*
 * static shorthand for Context.thread(): each method forwards its arguments to the method of the
 * same name on that context and adds nothing of its own, so callers need no Context reference.
 */
package electric.glue.context;

import electric.util.Context;

/**
 * the properties of the calling thread's context.
 */
public final class ThreadContext
{
  public static void setProperty( String name, Object value )
  {
    Context.thread().setProperty( name, value );
  }

  public static void addProperty( String name, Object value )
  {
    Context.thread().addProperty( name, value );
  }

  public static Object getProperty( String name )
  {
    return Context.thread().getProperty( name );
  }

  public static void removeProperty( String name )
  {
    Context.thread().removeProperty( name );
  }

  public static void removeProperties( String name )
  {
    Context.thread().removeProperties( name );
  }
}
