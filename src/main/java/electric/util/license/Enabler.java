package electric.util.license;

/**
 * answers whether the professional features may be switched on. only a professional
 * licence enables them, and none is installed.
 */
public final class Enabler
  {
  /**
   * @return true if the professional features may be switched on
   */
  public static boolean enable()
    {
    return false;
    }
  }
