/*
 * Rate service for the JMS tests: equal currencies give 1, usd to eur gives 0.5, and any other
 * pair throws.
 */
package electric.server.jms;

import electric.util.async.Async;

public class Exchange implements IExchange
{
  public double getRate( String from, String to )
  {
    if( from.equals( to ) )
      return 1;
    if( from.equals( "usd" ) && to.equals( "eur" ) )
      return 0.5;
    throw new IllegalArgumentException( "no rate from " + from + " to " + to );
  }

  /** served only with the handle of the asynchronous call */
  public double getRate( String from, String to, Async result )
  {
    return result == null ? -1 : getRate( from, to );
  }
}
