/*
 * Keeps a process-wide, ordered list of reference factories and uses it to wrap a service's own
 * reference in a chain. To build a service's reference, every registered factory is asked for a
 * new reference in list order, and the service's own reference is appended last. Lookups by type
 * then search that chain.
 */
package electric.service.reference;

import electric.proxy.IReference;
import electric.proxy.chain.ReferenceChain;
import electric.service.IService;
import electric.util.array.ArrayUtil;

/**
 * a factory to generate references to services
 */
public class ReferenceFactories
{

	/**
	 * Shared by all callers. Each add, insert or remove assigns the array returned by ArrayUtil
	 * back to this field.
	 */
	private static IReferenceFactory [] factories = new IReferenceFactory[0];

	/**
	 * add a new reference factory to the end of the list
	 */
	public static void addFactory( IReferenceFactory factory )
	{
		factories = (IReferenceFactory[])ArrayUtil.addElement( factories, factory );
	}

	/**
	 * insert a references factory into the list at the specified position
	 */
	public static void insertFactoryAt( IReferenceFactory factory, int at )
	{
		factories = (IReferenceFactory[])ArrayUtil.insertElementAt( factories, factory, at );
	}

	/**
	 * remove the given factory
	 */
	public static void removeFactory( IReferenceFactory factory )
	{
		factories = (IReferenceFactory[])ArrayUtil.removeElement( factories, factory );
	}

	/**
	 * remove a factory by its class
	 */
	public static void removeFactory( Class type )
	{
		for( int i=0; i<factories.length; i++ )
		{
			// isAssignableFrom also matches subclasses and implementers of the given type. Only
			// the first match in list order is removed, so with two factories of the same class
			// one call removes just the first.
			if ( type.isAssignableFrom( factories[i].getClass()) )
			{
				removeFactory( factories[i] );
				return;
			}
		}
	}

	/**
	 * return all the references as a chain
	 */
	public static IReference getReferenceChain( IService service, IReference reference )
	{
		// With no factories the given reference is returned unwrapped, so callers get no chain at
		// all.
		if ( factories.length == 0 )
		{
			return reference;
		}

		ReferenceChain chain = new ReferenceChain();
		for( int i=0; i<factories.length; i++ )
		{
			chain.addReference( factories[i].newReference( service ) );
		}
		// The passed reference is added after all factory references, so it always ends the chain.
		chain.addReference( reference );
		return chain;
	}

	/**
	 * return the first reference of the given type
	 */
	public static IReference getReferenceOfType( IService service, Class type )
	{
		IReference reference = service.getReference();
		// Only a chained reference can be searched. When no factories were registered, the
		// reference is not a chain and null is returned.
		if ( reference instanceof ReferenceChain )
		{
			return ((ReferenceChain)reference).getReferenceOfType( type );
		}
		return null;
	}

}
