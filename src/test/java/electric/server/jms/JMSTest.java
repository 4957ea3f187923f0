/*
 * Checks the JMS entry points. Without a licence, startup and the session pool's main both refuse
 * with one message, while a malformed namespace is refused with a message of its own. Shutdown
 * stops the adapter, and the session pool keeps at most a fixed number of idle sessions.
 */
package electric.server.jms;

import static org.junit.Assert.*;

import electric.server.jms.activemq.ActiveMQAdapter;
import electric.util.Context;

import java.net.MalformedURLException;

import javax.jms.QueueConnection;
import javax.jms.QueueSession;

import org.junit.Test;

public class JMSTest
{
  /**
   * Message that the licence check throws from both refused entry points.
   */
  static final String DISABLED = "JMS feature is disabled. Contact Example Vendor Sales to obtain Glue Professional license.";

  @Test
  public void serverStartReportsTheDisabledFeature()
    throws Exception
  {
    JMS.enable();
    // enable doesn't turn the feature on here, so the startup below still fails.
    assertFalse( JMS.isEnabled() );
    try
    {
      JMS.startup( "jms:///application2" );
      fail();
    }
    catch( IllegalStateException exception )
    {
      assertEquals( DISABLED, exception.getMessage() );
    }
  }

  @Test
  public void sessionPoolMainReportsTheDisabledFeature()
    throws Exception
  {
    try
    {
      QueueSessionPool.main( new String[ 0 ] );
      fail();
    }
    catch( IllegalStateException exception )
    {
      assertEquals( DISABLED, exception.getMessage() );
    }
  }

  @Test
  public void namespaceOtherThanJmsIsRefused()
    throws Exception
  {
    String[][] cases = { { "http://localhost/app", "invalid protocol namespace protocol. the namespace must start with jms:///" },
      { "jms://localhost/app", "invalid namespace format. namespace must start with jms:///" } };
    for( int i = 0; i < cases.length; i++ )
      try
      {
        JMS.startup( cases[ i ][ 0 ] );
        fail();
      }
      catch( MalformedURLException exception )
      {
        assertEquals( cases[ i ][ 1 ], exception.getMessage() );
      }
  }

  @Test
  public void shutdownWithoutAConnectionShutsTheAdapterDown()
    throws Exception
  {
    IJMSAdapter adapter = JMS.getAdapter();
    adapter.startup( new Context() );
    JMS.shutdown();
    assertFalse( adapter.isStarted() );
  }

  @Test
  public void poolHandsOutReturnsReusesAndClosesSessions()
    throws Exception
  {
    IJMSAdapter adapter = JMS.getAdapter();
    // The default adapter is the ActiveMQ one.
    assertTrue( adapter instanceof ActiveMQAdapter );
    adapter.startup( new Context() );
    QueueConnection connection = adapter.getQueueConnectionFactory( "GlueQueueConnectionFactory/application2", false ).createQueueConnection();
    // With these arguments the pool starts with 2 idle sessions and keeps at most 1 idle session.
    QueueSessionPool pool = new QueueSessionPool( connection, 1, 2 );
    assertEquals( 2, pool.getNumIdle() );
    QueueSession a = pool.getSession();
    QueueSession b = pool.getSession();
    pool.getSession(); // made when none is idle
    // Three sessions are handed out while none has come back, so all three count as active.
    assertEquals( 3, pool.getNumActive() );
    pool.returnSession( a );
    pool.returnSession( b ); // closed: the pool holds one idle session at most
    assertEquals( 1, pool.getNumIdle() );
    // The idle session handed out next is a, the one that was returned first.
    assertSame( a, pool.getSession() );
    assertClosed( b );
    pool.returnSession( a );
    pool.close();
    assertClosed( a );
    connection.close();
  }

  /**
   * Using a closed session throws javax.jms.IllegalStateException; any other exception fails the
   * test with its text.
   */
  private static void assertClosed( QueueSession session )
  {
    try
    {
      session.createBytesMessage();
      fail();
    }
    catch( javax.jms.IllegalStateException expected )
    {
    }
    catch( Exception exception )
    {
      fail( exception.toString() );
    }
  }
}
