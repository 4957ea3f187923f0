package electric.util.time;

/**
 * time helpers.
 */
public final class TimeUtil
{
  private TimeUtil()
  {}

  /**
   * returns the current time in milliseconds
   */
  public static long now()
  {
    return System.currentTimeMillis();
  }
}
