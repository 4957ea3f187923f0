package electric.util.license;

/**
 * the installed licence. no licence is installed with this build: it is not a client licence,
 * and Enabler answers that the professional features stay off.
 */
public final class License
  {
  /**
   * @return true if the installed licence is a client licence, which allows no server
   */
  public static boolean isClientLicense()
    {
    return false;
    }
  }
