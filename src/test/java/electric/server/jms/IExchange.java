/*
 * Rate service interface, with a plain and an Async-taking overload.
 */
package electric.server.jms;

import electric.util.async.Async;

public interface IExchange
{
  double getRate( String from, String to );

  double getRate( String from, String to, Async result );
}
