package electric.proxy.chain;

import electric.proxy.IReference;
import electric.service.descriptor.IOperationDescriptor;
import electric.util.Context;
import electric.util.Value;
import electric.util.array.ArrayUtil;
import electric.wsdl.WSDL;

import java.lang.reflect.Method;

/**
 * references linked in the order they are added; a call goes to the first one, and each
 * chained reference is linked to the one added after it.
 */
public class ReferenceChain implements IReference
{
  private IReference[] references = new IReference[ 0 ];

  public void addReference( IReference reference )
  {
    if( references.length > 0 && references[ references.length - 1 ] instanceof IChainedReference )
      ((IChainedReference) references[ references.length - 1 ]).setNextReference( reference );

    references = (IReference[]) ArrayUtil.addElement( references, reference );
  }

  /**
   * @return the first reference that is an instance of type, or null
   */
  public IReference getReferenceOfType( Class type )
  {
    for( int i = 0; i < references.length; i++ )
      if( type.isInstance( references[ i ] ) )
        return references[ i ];

    return null;
  }

  public WSDL getWSDL()
  {
    return references[ 0 ].getWSDL();
  }

  public Value invoke( IOperationDescriptor operation, Object[] args, Context context ) throws Throwable
  {
    return references[ 0 ].invoke( operation, args, context );
  }

  public Value invoke( Method method, Object[] args, Context context ) throws Throwable
  {
    return references[ 0 ].invoke( method, args, context );
  }

  public Value invoke( String method, Object[] args, Class[] argTypes, Context context ) throws Throwable
  {
    return references[ 0 ].invoke( method, args, argTypes, context );
  }

  public Value invoke( String method, String[] args, Context context ) throws Throwable
  {
    return references[ 0 ].invoke( method, args, context );
  }
}
