/*
 * Starts each JMS adapter in turn and sends a three-byte message through a queue that the adapter
 * finds or makes. The message is received back on the same session, which shows that the adapter's
 * factory and queue work.
 */
package electric.server.jms;

import static org.junit.Assert.*;

import electric.server.jms.activemq.ActiveMQAdapter;
import electric.server.jms.tibco.TibcoAdapter;
import electric.util.Context;
import electric.util.jms.JMSUtil;

import javax.jms.BytesMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.Session;

import org.junit.After;
import org.junit.Test;

public class AdaptersTest
{
  @After
  public void closeNaming()
    throws Exception
  {
    // JMSUtil.cleanup runs after every test, whichever adapter the test used.
    JMSUtil.cleanup();
  }

  /** sends a message on the queue through a connection of the factory and receives it back */
  static void roundTrip( IJMSAdapter adapter, String factoryName, String queueName )
    throws Exception
  {
    // The connection is closed in finally, and under JMS closing a connection also closes the
    // session opened on it.
    QueueConnection connection = adapter.getQueueConnectionFactory( factoryName, true ).createQueueConnection();
    try
    {
      // Under JMS, a connection that hasn't been started delivers no messages to the receiver
      // below.
      connection.start();
      QueueSession session = connection.createQueueSession( false, Session.AUTO_ACKNOWLEDGE );
      Queue queue = adapter.getQueue( queueName, true );
      BytesMessage message = session.createBytesMessage();
      message.writeBytes( new byte[]{ 1, 2, 3 } );
      session.createSender( queue ).send( message );
      // Waits up to 5 seconds; if nothing arrived in that time, received is null.
      BytesMessage received = (BytesMessage) session.createReceiver( queue ).receive( 5000 );
      assertArrayEquals( new byte[]{ 1, 2, 3 }, JMSUtil.getMessageBytes( received ) );
    }
    finally
    {
      connection.close();
    }
  }

  @Test
  public void activeMQFindsItsFactoryAndQueueThroughJNDIProperties()
    throws Exception
  {
    ActiveMQAdapter adapter = new ActiveMQAdapter();
    Context context = new Context();
    adapter.startup( context );
    assertTrue( adapter.isStarted() );
    // startup leaves the naming properties in the context it was given.
    assertNotNull( context.getProperty( "jndiProperties" ) );
    roundTrip( adapter, "GlueQueueConnectionFactory/application2", "GlueQueue/application2" );
    // The slash in the lookup name becomes a dot in the queue's own name.
    assertEquals( "GlueQueue.application2", adapter.getQueue( "GlueQueue/application2", false ).getQueueName() );
    adapter.shutdown();
  }

  @Test
  public void tibcoCreatesAndBindsItsFactoryAndQueue()
    throws Exception
  {
    TibcoAdapter adapter = new TibcoAdapter();
    adapter.startup( new Context() );
    roundTrip( adapter, "GlueQueueConnectionFactory/tibco", "GlueQueue/tibco" );
    // made once: the second request finds the queue that exists
    assertEquals( "GlueQueue/tibco", adapter.getQueue( "GlueQueue/tibco", true ).getQueueName() );
    adapter.shutdown();
    assertFalse( adapter.isStarted() );
  }
}
