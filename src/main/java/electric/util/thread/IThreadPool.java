package electric.util.thread;

/**
 * runs tasks on threads of its own.
 */
public interface IThreadPool
{
  void run( Runnable runnable );
}
