package electric.soap.util;

import electric.soap.ISOAPInterceptor;
import electric.soap.SOAPMessage;
import electric.util.Context;

import java.util.Enumeration;

/**
 * calls the interceptors that contexts hold under a property name.
 */
public final class SOAPInterceptors
{
  /**
   * calls the interceptors of the first context, then those of the message context, each
   * with the message and the message context.
   */
  public static void callInterceptors( Context context, Context messageContext, String property, SOAPMessage message )
  {
    callInterceptors( context, property, message, messageContext );
    callInterceptors( messageContext, property, message, messageContext );
  }

  private static void callInterceptors( Context context, String property, SOAPMessage message, Context messageContext )
  {
    if( context == null )
      return;

    for( Enumeration interceptors = context.getProperties( property ); interceptors.hasMoreElements(); )
      ((ISOAPInterceptor) interceptors.nextElement()).intercept( message, messageContext );
  }
}
