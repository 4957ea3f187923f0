package electric.soap.references;

import electric.soap.references.chain.IChainedSOAPReference;
import electric.util.Context;
import electric.util.XURL;
import electric.util.array.ArrayUtil;
import electric.wsdl.WSDL;

import java.util.Vector;

/**
 * named reference factories ordered by priority, lower first. a chain of references to an
 * endpoint is built by asking the factories in order until one completes it with a transport.
 */
public final class SOAPReferenceFactories
{
  private static Entry[] entries = new Entry[ 0 ];

  /**
   * adds the factory before the first one of a greater priority.
   */
  public static synchronized void addFactory( String name, ISOAPReferenceFactory factory, float priority )
  {
    Entry entry = new Entry( name, priority, factory );

    for( int i = 0; i < entries.length; i++ )
      if( priority < entries[ i ].priority )
      {
        entries = (Entry[]) ArrayUtil.insertElementAt( entries, entry, i );
        return;
      }

    entries = (Entry[]) ArrayUtil.addElement( entries, entry );
  }

  /**
   * @return the first reference of a chain to the endpoint, or null if no factory has a
   * transport for it
   */
  public static ISOAPReference newSOAPReference( XURL endpoint, WSDL wsdl, Context proxyContext )
  {
    Entry[] entries = SOAPReferenceFactories.entries;
    Vector chain = new Vector();

    for( int i = 0; i < entries.length; i++ )
      if( entries[ i ].factory.newSOAPReference( chain, endpoint, wsdl, proxyContext ) )
      {
        for( int j = 0; j < chain.size() - 1; j++ )
          ((IChainedSOAPReference) chain.elementAt( j )).setNextReference( (ISOAPReference) chain.elementAt( j + 1 ) );

        return (ISOAPReference) chain.firstElement();
      }

    return null;
  }
}
