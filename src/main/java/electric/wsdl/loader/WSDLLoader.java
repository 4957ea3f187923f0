package electric.wsdl.loader;

import electric.util.Context;
import electric.util.resourceloader.ResourceLoaders;
import electric.wsdl.WSDL;
import electric.wsdl.WSDLException;
import electric.wsdl.parser.WSDLParser;
import electric.xml.dom.DomUtils;

import java.io.IOException;
import java.util.Hashtable;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Loads WSDLs by url or file path, and keeps each by its location.
 */
public final class WSDLLoader
{
  private static final Hashtable cache = new Hashtable();

  private WSDLLoader()
  {}

  public static void addToCache( String url, WSDL wsdl )
  {
    cache.put( url, wsdl );
  }

  /**
   * returns the WSDL at the location, loading and keeping it the first time
   */
  public static WSDL getWSDL( String url )
    throws IOException, SAXException, ParserConfigurationException, WSDLException
  {
    WSDL wsdl = (WSDL) cache.get( url );

    if ( wsdl == null )
    {
      Context context = new Context();
      wsdl = WSDLParser.newWSDL( url, DomUtils.parse( ResourceLoaders.loadResource( url, context ) ), context );
      addToCache( url, wsdl );
    }

    return wsdl;
  }
}
