package electric.servlet;

import java.util.Comparator;

/**
 * orders contexts longer paths first, so the first prefix that matches is the longest
 */
final class ContextComparator implements Comparator {
  public int compare( Object object1, Object object2 ) {
    return ((HTTPContext)object2).getPath().length() - ((HTTPContext)object1).getPath().length();
  }
}
