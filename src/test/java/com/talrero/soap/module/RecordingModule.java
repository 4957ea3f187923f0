package com.talrero.soap.module;

import com.talrero.soap.context.MessageExchangeContext;

import java.util.List;
import java.util.Vector;

import javax.xml.namespace.QName;

/**
 * a module of the tests: records each call under its "tag" property and understands the
 * header named by its "understand" property.
 */
public class RecordingModule extends SOAPModule
{
  static final List seen = new Vector();

  public void init( SOAPModuleInfo info )
  {
    super.init( info );

    if( getProperty( "understand" ) != null )
      setUnderstandHeaders( new QName[]{ QName.valueOf( (String) getProperty( "understand" ) ) } );
  }

  public void destroy()
  {
  }

  public boolean handleRequest( MessageExchangeContext context )
  {
    return seen.add( getProperty( "tag" ) + ":request" );
  }

  public boolean handleResponse( MessageExchangeContext context )
  {
    return seen.add( getProperty( "tag" ) + ":response" );
  }

  public boolean handleFault( MessageExchangeContext context )
  {
    return seen.add( getProperty( "tag" ) + ":fault" );
  }
}
