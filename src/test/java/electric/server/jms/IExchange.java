package electric.server.jms;

public interface IExchange
{
  double getRate( String from, String to );
}
