/*
 * Combines several named registries into one IRegistry, kept in ascending priority order so that
 * lower numbers are consulted first. bind asks each registry in turn and returns the first
 * non-null reference. publish and unpublish stop at the first registry that accepts the call and
 * then notify every named listener with that registry. Changes to the registry list are
 * synchronized and reassign the entries array, while listeners live in a Hashtable keyed by name.
 */
package electric.registry.compound;

import electric.proxy.IReference;
import electric.registry.IRegistry;
import electric.registry.IRegistryListener;
import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.util.Context;
import electric.util.array.ArrayUtil;

import java.util.Enumeration;
import java.util.Hashtable;

public class CompoundRegistry implements IRegistry {

    /**
     * default priority assigned to a {@link #addRegistry(String, IRegistry) registry}
     */
    private static final int DEFAULT_PRIORITY = 5;


    /**
     * registered registry entries maintained in priority order
     */
    private Entry entries [] = new Entry[ 0 ];


    /**
     * maps registry listener name to listener
     */
    private final Hashtable nameToListener = new Hashtable();


    /**
     * adds a registry, this is equivalent to
     * <pre>
     *  addRegistry( name, registry, DEFAULT_PRIORITY );
     * </pre>
     *@param name identifies registry among others
     *@param registry to add
     */
    public synchronized void addRegistry( String name, IRegistry registry ) {
        addRegistry( name, registry, DEFAULT_PRIORITY );
    }


    /**
     * adds a registry to use as part of receiving a bind call. Bind calls to all of the registries are
     * conducted in priority order.
     *@param name identifies registry among others
     *@param registry to add
     *@param priority to assign to the registry
     */
    public synchronized void addRegistry( String name, IRegistry registry, float priority ) {
        Entry entry = new Entry( name, priority, registry );

        // The new entry goes before the first entry with a strictly greater priority, so equal
        // priorities keep insertion order. With priorities 1, 5, 5, adding 3 inserts at index 1,
        // while adding another 5 finds no greater priority and is appended after both fives.
        for ( int i=0; i<entries.length; i++ )
            if ( priority < entries[ i ].priority ) {
                entries = (Entry[])ArrayUtil.insertElementAt( entries, entry, i );
                return;
            }

        entries = (Entry[])ArrayUtil.addElement( entries, entry );
    }


    /**
     *@param name identifying registry to get. A previously registered name, may be arbitrary.
     */
    public synchronized IRegistry getRegistry( String name ) {
        // Names are not checked for uniqueness when added, so only the first entry with a matching
        // name is found.
        for ( int i=0; i<entries.length; i++ )
            if ( entries[ i ].name.equals( name ) )
                return entries[ i ].registry;

        return null;
    }


    /**
     * removed the given registry with the given name.
     *@param name identifying which registry to remove. A previously registered name, may be arbitrary.
     *@return registry removed or null
     */
    public synchronized IRegistry removeRegistry( String name ) {
        for ( int i=0; i<entries.length; i++ ) {
            // Only the first entry with this name is removed; later entries with the same name
            // remain.
            if ( entries[ i ].name.equals( name ) ) {
                IRegistry registry = entries[ i ].registry;
                entries = (Entry [])ArrayUtil.removeElementAt( entries, i );
                return registry;
            }
        }

        return null;
    }


    /**
     * adds a listener under the given name, replacing any listener previously added with that name.
     *@param name identifies the registery listener
     *@param listener to add
     *@return the listener previously associated with the name or null if none
     */
    public IRegistryListener addListener( String name, IRegistryListener listener ) {
        // Hashtable.put replaces any listener already stored under this name and throws on a null
        // name or listener.
        return (IRegistryListener)nameToListener.put( name, listener );
    }


    /**
     *@return the listener previously added with the specified name. returns null if not found
     */
    public IRegistryListener getListener( String name ) {
        return (IRegistryListener)nameToListener.get( name );
    }


    /**
     * removes the specified registry listener
     *@param name identifies which listener to remove
     *@returns the IRegistryListener previously associated with the name or null of none found
     */
    public IRegistryListener removeListener( String name ) {
        return (IRegistryListener)nameToListener.remove( name );
    }


    /**
     * binds using the registries in priority order, returning the first reference found.
     *@param  path name to bind to
     *@param interfaces service interfaces
     *@param  context context with the details of how the bind should occur
     *@return IReference to the service, or null if no registry could bind
     *@throws RegistryException throw exception if an error occurs
     */
    public IReference bind( String path, Class interfaces [], Context context ) throws RegistryException {
        // An exception from any registry stops the search and propagates; with no registries, or
        // none that can bind, the result is null.
        Entry entries [] = this.entries;
        for ( int i=0; i<entries.length; i++ ) {
            IReference reference = entries[ i ].registry.bind( path, interfaces, context );

            if ( reference != null )
                return reference;
        }

        return null;
    }


    /**
     * publishes the target in each of the registries. if a single one succeeds, the publish is considered
     * as a succcess. this is because registries may fail and this strategy is an attempt to replicate and
     * ensure the location service is always available. Even upon the failure of a registry, a backup registry
     * may succeed and return references appropriately.
     *@param  path name to publish under
     *@param  target object to advertise
     *@param  context context with the details of how the publish should occur
     *@throws RegistryException throw exception if an error occurs
     *@return true if one of the registries succeed
     */
    public boolean publish( String path, Object target, Context context ) throws RegistryException {
        // Backslashes become forward slashes before any registry sees the path, so "a\b" is
        // published as "a/b".
        path = path.replace( '\\', '/' );
        Entry entries [] = this.entries;

        for ( int i=0; i<entries.length; i++ ) {
            IRegistry registry = entries[ i ].registry;

            // Publishing stops at the first registry that accepts, so lower-priority registries
            // never receive this target.
            if ( registry.publish( path, target, context ) ) {
                // Every listener is told which registry accepted the publish, regardless of the
                // order in which listeners were added.
                for ( Enumeration keys = nameToListener.elements(); keys.hasMoreElements(); )
                    ( (IRegistryListener)keys.nextElement() ).published( registry, path, target, context );

                return true;
            }
        }

        return false;
    }


    /**
     * unpublishes the object at the given path. This method will unpublish from the first registry that
     * accepts the unpublish call.
     *@param path to unpublish from
     *@return true if the object is unpublished, otherwise false is returned
     */
    public boolean unpublish( String path ) throws RegistryException {
        // The target is looked up before unpublishing so that listeners can still be given the
        // object after it is removed.
        path = path.replace( '\\', '/' );
        Entry entries [] = this.entries;
        Object target = Registry.get( path );

        for ( int i=0; i<entries.length; i++ ) {
            IRegistry registry = entries[ i ].registry;

            // Only the first registry that accepts the unpublish is used, and the remaining
            // registries are not asked.
            if ( registry.unpublish( path ) ) {
                for ( Enumeration keys = nameToListener.elements(); keys.hasMoreElements(); )
                    ( (IRegistryListener)keys.nextElement() ).unpublished( registry, path, target );

                return true;
            }
        }

        return false;
    }
}
