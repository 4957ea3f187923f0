/*
 * Runs each task on a pooled thread and is also the executor's thread factory, naming threads
 * pool-1, pool-2 and so on.
 */
package electric.util.thread;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A pool that grows with demand; an idle thread ends after a few seconds.
 */
public final class ThreadPool implements IThreadPool, ThreadFactory
{
  private static final IThreadPool shared = new ThreadPool();

  private final AtomicInteger count = new AtomicInteger();
  /**
   * SynchronousQueue holds no tasks, so each one goes straight to an idle thread or a new one;
   * core size 0 lets every idle thread end.
   */
  private final ThreadPoolExecutor executor = new ThreadPoolExecutor( 0, Integer.MAX_VALUE, 5, TimeUnit.SECONDS, new SynchronousQueue(), this );

  public static IThreadPool getShared()
  {
    return shared;
  }

  public void run( Runnable runnable )
  {
    executor.execute( runnable );
  }

  public Thread newThread( Runnable runnable )
  {
    return new Thread( runnable, "pool-" + count.incrementAndGet() );
  }
}
