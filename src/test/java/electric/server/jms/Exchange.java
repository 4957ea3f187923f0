package electric.server.jms;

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
}
