package electric.util.thread;

import electric.util.log.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs tasks later, once or again and again, on one daemon thread.
 */
public final class Tasks
{
  private static final Tasks shared = new Tasks();

  private final Timer timer = new Timer( "tasks", true );

  public static Tasks getShared()
  {
    return shared;
  }

  /**
   * Runs the task after <code>delay</code> ms, then every <code>period</code> ms if period
   * is positive: at a fixed rate if <code>fixedRate</code>, else <code>period</code> ms after
   * each run ends. An exception of a run is logged under the task's name.
   */
  public void runAfter( final Runnable runnable, long delay, final String name, long period, boolean fixedRate )
  {
    TimerTask task = new TimerTask()
    {
      public void run()
      {
        try
        {
          runnable.run();
        }
        catch ( Throwable throwable )
        {
          Log.logException( name, throwable );
        }
      }
    };
    if ( period <= 0 )
    {
      timer.schedule( task, delay );
    }
    else if ( fixedRate )
    {
      timer.scheduleAtFixedRate( task, delay, period );
    }
    else
    {
      timer.schedule( task, delay, period );
    }
  }
}
