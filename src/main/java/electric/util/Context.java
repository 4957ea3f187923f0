package electric.util;

import electric.util.array.ArrayUtil;
import electric.util.context.IContextHolder;
import electric.util.context.IContextListener;
import electric.util.java.VMOptions;
import electric.util.string.Strings;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * The Context provides a simple interface for maintaining 
 * a mapping of context properties.
 *
 * Internally, the Context is implemented with a <code>Hashtable</code> 
 * that maps a property name onto a <code>Vector</code> of property values. 
 * A client using the Context can either get or add multiple properties
 * with a single name. For example:
 * 
 * <pre>
 *   context.addProperty( "from", "electric.ws.Context" );
 *   context.addProperty( "from", "electric.util.Context" );
 *
 *   Enumeration enumeration = context.getProperties( "from" );
 * </pre>
 *
 * The <code>Enumeration</code> will contain two <code>String</code> 
 * elements: "electric.ws.Context" and "electric.util.Context". 
 *
 * Clients also have the choice of having a single value associated 
 * with the provided property. To do so, simply use the Context in
 * the following manner:
 * 
 * <pre>
 *   context.setProperty( "from", "electric.ws.Context" );
 *   String from = context.getStringProperty( "from" );
 * </pre>
 * 
 * The properties of one Context can be copied into another with
 * <code>addContext</code>.
 */
public class Context
{
  private static final Enumeration NONE = new Vector().elements();
  private static final Context applicationContext = new Context();
  
  private static final ThreadLocal threadToContext = new ThreadLocal();
  
  /**
   * Entries stay until remove is called, so a registered holder stays reachable through this map.
   */
  private static final Hashtable objectToContext = new Hashtable();
  
  private Hashtable nameToVector;

  /**
   * Left out of serialization and not copied by the copy constructor.
   */
  private transient IContextListener[] listeners;

  /**
   * Construct an empty Context
   */
  public Context()
  {}

  /**
   * Construct a Context from another  Context
   */
  public Context( Context context )
  {
    synchronized ( context )
    {
      if ( context.nameToVector != null )
      {
        nameToVector = new Hashtable();
        Enumeration enumeration = context.nameToVector.keys();
        while ( enumeration.hasMoreElements() )
        {
          String name = (String)enumeration.nextElement();
          Vector values = (Vector)context.nameToVector.get( name );
          // Each Vector is cloned so later adds and removes on either context leave the other
          // alone. The values themselves are shared, and listeners are not copied.
          nameToVector.put( name, values.clone() );
        }
      }
    }
  }

  /**
   * Returns string representation of this Context
   */
  public String toString()
  {
    if ( nameToVector == null ) 
    {
      return "Context()";
    }

    return "Context( " + nameToVector + " )";
  }

  /**
   * A convenience method whereby a single name can be associated with only a 
   *  single value. 
   */
  public synchronized void setProperty( String name, Object value )
  {
    if ( nameToVector == null )
    {
      nameToVector = new Hashtable();
    }
    Vector vector = new Vector();
    vector.addElement( value );
    // Replaces any earlier values for the name. Listeners get addProperty for the new value only,
    // and no removeProperty for the replaced ones.
    nameToVector.put( name, vector );
    
    if ( listeners != null )
    {
      for ( int i=0; i<listeners.length; i++ )
      {
        listeners[i].addProperty( name, value, this );
      }
    }
  }

  /**
   * Adds a property with the property name and value.
   *
   *@param name property name
   *@param value property value
   */
  public synchronized void addProperty( String name, Object value )
  {
    if ( nameToVector == null )
    {
      nameToVector = new Hashtable();
    }
    Vector vector = (Vector)nameToVector.get( name );
    if ( vector == null )
    {
      nameToVector.put( name, vector = new Vector() );
    }
    vector.addElement( value );
    
    if ( listeners != null )
    {
      for ( int i=0; i<listeners.length; i++ )
      {
        listeners[i].addProperty( name, value, this );
      }
    }    
  }

  /**
   * Returns a single associated value for the given name. If multiple values exist
   *  for the same name then the first added is returned.
   *@param name property name
   *@return single associated value for the given name or <code>null</code> if none
   */
  public synchronized Object getProperty( String name )
  {
    if ( nameToVector == null )
    {
      return null;
    }
    Vector vector = (Vector)nameToVector.get( name );
    // firstElement is the earliest value still stored for the name.
    return vector==null ? null : vector.firstElement();
  }

  /**
   * Returns a single associated value for the given name If multiple values exist
   *  for the same name then the first added is returned.
   *@param name property name
   *@param defaultValue value to return if property does not exist
   *@return single associated value for the given name or <code>defaultValue</code> 
   * if not found
   */
  public synchronized Object getProperty( String name, Object defaultValue )
  {
    if ( nameToVector == null )
    {
      return defaultValue;
    }
    Vector vector = (Vector)nameToVector.get( name );
    return vector==null ? defaultValue : vector.firstElement();
  }

  /**
   * Returns all values associated with the given name as an <code>Enumeration</code> 
   *  of <code>Object</code>s.
   *@param name property name
   *@return the associated values for the given name
   */
  public synchronized Enumeration getProperties( String name )
  {
    if ( nameToVector == null )
    {
      return NONE;
    }
    Vector vector = (Vector)nameToVector.get( name );
    // NONE is one shared empty enumeration, so missing names allocate nothing.
    return vector==null ? NONE : vector.elements();
  }

  /**
   * Returns the single boolean value associated with the specified property name with the 
   * value being converted to a boolean using <code>Strings.getBoolean</code>
   *
   *@param name property name
   *@param defaultValue value to return if property does not exist
   *@return the associated value for the given name 
   */
  public boolean getBooleanProperty( String name, boolean defaultValue )
  {
    // The value must be a String or null; any other type throws ClassCastException here.
    return Strings.getBoolean( (String)getProperty( name ), defaultValue );
  }
  
  /**
   * Returns the single String value associated with the specified property name or <code>null</code>
   * if no value has been registered with the given name
   *
   *@param name property name
   *@return the associated value for the given name or <code>null</code> 
   */
  public String getStringProperty( String name )
  {
    return (String)getProperty( name );
  }

  /**
   * Returns the single String value associated with the specified property name or the 
   * specified <code>defaultValue</code> if no value has been registered with the given name
   *
   *@param name property name
   *@param defaultValue value to return if property does not exist
   *@return the associated value for the given name or <code>defaultValue</code> 
   * if not found
   */
  public String getStringProperty( String name, String defaultValue )
  {
    String value = getStringProperty( name );
    return value==null ? defaultValue : value;
  }
  
  /**
   * Returns the single value associated with the specified property name parsed as an
   * integer, or the specified <code>defaultValue</code> if no value has been registered
   * with the given name
   *
   *@param name property name
   *@param defaultValue value to return if property does not exist
   *@return the associated value for the given name or <code>defaultValue</code> 
   * if not found, or if not an integer.
   */
  public int getIntProperty( String name, int defaultValue )
  {
    try
    {
      // Any failure falls back to the default: no value (parseInt of null throws), a value that is
      // not a String, or text that is not a decimal integer.
      return Integer.parseInt( (String)getProperty( name ) );
    }
    catch ( Exception e )
    {
      return defaultValue;
    }
  }
  
  /**
   * @return an <code>Iterator</code> of property names; an empty iterator if none
   */
  public synchronized Iterator getPropertyNames()
  {
    return nameToVector==null ? new Vector().iterator() : nameToVector.keySet().iterator();
  }

  /**
   * Removes a single property value from context. If multiple values have been 
   *  added for the same name then only <code>value</code> is removed.
   *@param name property name
   *@param value the particular value to remove
   *@return removed value or <code>null</code> if no value removed
   */
  public synchronized Object removeProperty( String name, Object value )
  {
    if ( nameToVector == null )
    {
      return null;
    }
    Vector vector = (Vector)nameToVector.get( name );
    if ( vector == null ) 
    {
      return null;
    }
    // Vector.indexOf matches by equals, so the first equal value is removed, not necessarily the
    // same instance.
    int index = vector.indexOf( value );
    if ( index == -1 ) 
    {
      return null;
    }
    Object savedValue = vector.elementAt( index );
    vector.removeElementAt( index );
    // Drops the name once its last value goes, which keeps the rule that every stored Vector is
    // non-empty.
    if ( vector.isEmpty() )
    {
      nameToVector.remove( name );
    }
    
    if ( listeners != null )
    {
      for ( int i=0; i<listeners.length; i++ )
      {
        listeners[i].removeProperty( name, savedValue, this );
      }
    }
    
    return savedValue ;
  }

  /**
   * Removes the first value associated with the given name. If multiple values 
   * exist for the same name then the first added is removed. 
   *
   *@param name property name
   */
  public synchronized void removeProperty( String name )
  {
    if ( nameToVector == null )
    {
      return;
    }
    Vector vector = (Vector)nameToVector.get( name );
    if ( vector == null ) 
    {
      return;
    }
    
    // A name in the map always has a non-empty Vector, because emptied Vectors are removed below,
    // so element 0 exists here.
    Object removedValue = vector.elementAt( 0 );
    
    vector.removeElementAt( 0 );
    
    if ( vector.isEmpty() )
    {
      nameToVector.remove( name );
    }
    
    if ( listeners != null )
    {
      for ( int i=0; i<listeners.length; i++ )
      {
        listeners[i].removeProperty( name, removedValue, this );
      }
    }
  }
  
  /**
   * Removes all values associated with the given name. 
   *
   *@param name property name
   *@return enumeration of removed values
   */
  public synchronized Enumeration removeProperties( String name )
  {
    if ( nameToVector == null )
    {
      return NONE;
    }
    Vector vector = (Vector)nameToVector.remove( name );
    if ( vector == null ) 
    {
      return NONE;
    }
    
    // Each listener is told about every removed value, in the order the values were added.
    if ( listeners != null )
    {
      for ( int i=0; i<listeners.length; i++ )
      {
        for ( int j=0; j<vector.size(); j++ )
        {
          listeners[i].removeProperty( name, vector.elementAt( j ), this );
        }
      }
    }
    
    return vector.elements();
  } 

  /**
   * Adds all properties contained in <code>context</code>
   *@param context the context whose properties are added
   */ 
  public void addContext( Context context )
  {
    // Adding a context to itself would append to the same Vectors being enumerated, so the
    // enumeration would never end.
    if ( context == this )
    {
      return;
    }
    // The source is copied under its own lock first, and the copy is then added under this lock,
    // so the two locks are never held together. Each value goes through addProperty, so listeners
    // hear about every one.
    Context copy = new Context( context );
    synchronized ( this )
    {
      Iterator names = copy.getPropertyNames();
      while ( names.hasNext() )
      {
        String name = (String)names.next();
        Enumeration items = copy.getProperties( name );
        while ( items.hasMoreElements() )
        {
          addProperty( name, items.nextElement() );
        }
      }
    }
  }
  
  /**
   * Returns the Context associated with the calling thread.
   */
  public static Context thread()
  {
    Context context = (Context)threadToContext.get();
    if ( context == null )
    {
      // Each thread gets its own Context, created on first use. It stays until removeThreadContext
      // clears it.
      threadToContext.set( context = new Context() );
    }
    return context;
  }
  
  public static void removeThreadContext()
  {
    // After this, the next call to thread() on this thread creates a fresh, empty Context.
    threadToContext.set( null );
  }
  
  /**
   * Returns the global Context for this application.
   */
  public static Context application()
  {
    return applicationContext;
  }

  
  /**
   * Returns the Context associated with the specified <code>holder</code>. If no
   * Context is associated with the <code>holder</code>, one is created.
   * @param holder a context holder
   */
  public static Context of( Object holder )
  { 
    // The lookup and the insert run under one lock so concurrent callers for the same holder get
    // the same Context.
    synchronized ( objectToContext )
    {
      Context context = ( Context )objectToContext.get( holder );
      if ( context == null )
      {
        objectToContext.put( holder, context = new Context() );
      }
      
      return context;
    }
  }
  
  /**
   * Associates the specified <code>context</code> with the specified <code>holder</code>.
   * @param holder a context holder
   * @param context a context 
   */
  public static void set( Object holder, Context context )
  { 
    synchronized ( objectToContext )
    {
      objectToContext.put( holder, context );
    }
  }
  
  /**
   * Returns the Context associated with the specified <code>holder</code> 
   * or <code>null</code> if no context has been associated with 
   * <code>holder</code>.
   *
   * @param holder a context holder
   */
  public static Context get( Object holder )
  { 
    synchronized ( objectToContext )
    {
      return ( Context )objectToContext.get( holder );
    }
  }

  /**
   * Removes the Context associated with the specified <code>holder</code>
   * if any.
   * @param holder a context holder
   */
  public static Context remove( Object holder )
  { 
    synchronized ( objectToContext )
    {
      return ( Context )objectToContext.remove( holder );
    }
  }
  
  public static Context getContext( Object object )
  {
    if ( object instanceof IContextHolder )
    {
      return ( ( IContextHolder )object ).getContext();
    }
    

    return null;
  }
  
  public static void setContext( Object object, Context context )
  {
    if ( object instanceof IContextHolder )
    {
      ( ( IContextHolder )object ).setContext( context );
    }
    else
    {
      // Objects that cannot hold a context are rejected here, whereas getContext returns null for
      // them.
      throw new IllegalArgumentException( object+" is not an instance of IContextHolder" );
    }
  }
  
  public synchronized void addListener( IContextListener listener )
  {
    if ( listeners == null )
    {
      listeners = new IContextListener[]{ listener };
    }
    else
    {
      listeners = ( IContextListener[] )ArrayUtil.addElement( listeners, listener );
    }
  }
  
  public synchronized void removeListener( IContextListener listener )
  {
    if ( listeners == null )
    {
      return;
    }

    listeners = ( IContextListener[] )ArrayUtil.removeElement( listeners, listener );
    
    // An empty listener array is stored as null so the notify loops are skipped.
    if ( listeners.length == 0 )
    {
      listeners = null;
    }
  }
  
  /**
   * Returns system property or <code>null</code> if none. 
   * 
   * @param name of the system property
   * @return value of the system property or <code>null</code> if none
   */
  public static String getSystemProperty( String name )
  {
    return VMOptions.getSystemProperty( name );
  }
  
  
  /**
   * Returns system property or <code>defaultValue</code> if none. 
   * @param name of the system property
   * @param defaultValue value to be returned if no such property exists 
   * @return value of the system property or <code>defaultValue</code> if none
   */
  public static String getSystemProperty( String name, String defaultValue )
  {
    return VMOptions.getSystemProperty( name, defaultValue );
  }
  
  /**
   * Returns the value associated with <code>name</code> 
   * using the following search order:
   * 
   * <ol>
   * <li> context
   * <li> application
   * </ol>
   * 
   * @param context a <code>Context</code> to be queried for <code>name</code>
   * @param name the name of the property to retrieve
   * 
   * @return the value of the specified property or <code>null</code>
   */
  public static Object getProperty( Context context, String name )
  {
    // A null value in context falls through to the application context. The context argument
    // itself must not be null.
    Object value = context.getProperty( name );
    if ( value != null )
    {
      return value;
    }
    
    return applicationContext.getProperty( name );
  }
  
  /**
   * Returns the value associated with <code>name</code>
   * using the following search order:
   * 
   * <ol>
   * <li> context
   * <li> application
   * <li> defaultValue
   * </ol>
   * 
   * @param context a <code>Context</code> to be queried for <code>name</code>
   * @param name the name of the property to retrieve
   * @param defaultValue the value to return if no value can be found for <code>name</code>
   * 
   * @return the value of the specified property or <code>defaultValue</code>
   */
  public static Object getProperty( Context context, String name, Object defaultValue )
  {
    Object value = context.getProperty( name );
    if ( value != null )
    {
      return value;
    }
    
    value = applicationContext.getProperty( name );
    if ( value != null )
    {
      return value;
    }
    
    // Returned only when neither context has a non-null value.
    return defaultValue;
  }
}
