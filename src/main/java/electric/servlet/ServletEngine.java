/*
 * Routes requests to HTTP contexts by path prefix and manages their startup and shutdown. Contexts
 * are kept in one array that is sorted by ContextComparator whenever a new path is added.
 * getContext returns the first matching context, so the sort order decides which of several
 * matching prefixes wins. Adding, replacing and removing are synchronized and start or shut down
 * the affected contexts; service looks a context up, lets it handle the request, then flushes the
 * response.
 */
package electric.servlet;

import electric.util.array.ArrayUtil;
import electric.util.sorting.BubbleSort;
import electric.webserver.WebServer;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public final class ServletEngine {
  private static final ContextComparator contextComparator = new ContextComparator();

  private WebServer webServer;
  private volatile HTTPContext[] contexts = new HTTPContext[0];

  public ServletEngine( WebServer webServer_ ) {
    setWebServer( webServer_ );
  }

  /**
   * return the parent web server
   * @return parent
   */
  public WebServer getWebServer() {
    return webServer;
  }

  /**
   * set the web server
   */
  public void setWebServer( WebServer webServer_ ) {
    webServer = webServer_;
  }

  public HTTPContext service( String path, ServletRequest request, ServletResponse response )
    throws ServletException, IOException {
    HTTPContext context = getContext( path );
    if ( context == null ) {
      // When no context matches, null is returned and the response is left untouched.
      return null;
    }

    context.service( path, request, response );
    // Flushing here commits the response even if the context wrote nothing.
    response.flushBuffer();

    return context;
  }

  public void addContext( String path, HTTPContext context ) throws ServletException {
    addContext( path, context, true );
  }

  /**
   * add the context at the given path, replacing and shutting down any context already there
   */
  public synchronized void addContext( String path, HTTPContext context, boolean start ) throws ServletException {
    context.setServletEngine( this );
    context.setPath( path );
    // The path is read back from the context, so comparisons use the value the context stored.
    path = context.getPath();

    for ( int i = 0; i < contexts.length; i++ ) {
      if ( contexts[i].getPath().equals( path ) ) {
        // A context already at this path is replaced in the same slot of a copied array, without
        // re-sorting, and shut down once the copy is in place.
        HTTPContext old = contexts[i];
        HTTPContext[] replaced = contexts.clone();
        replaced[i] = context;
        contexts = replaced;
        old.shutdown();
        if ( start ) {
          context.startup();
        }
        return;
      }
    }

    addContext( context );
    if ( start ) {
      context.startup();
    }
  }

  private void addContext( HTTPContext context ) {
    // Sorting after each new path keeps the first-match order of getContext set by the comparator.
    HTTPContext[] added = (HTTPContext[])ArrayUtil.addElement( contexts, context );
    BubbleSort.sort( added, contextComparator );
    contexts = added;
  }

  public synchronized HTTPContext removeContext( String path ) {
    while ( path.endsWith( "/" ) ) {
      path = path.substring( 0, path.length() - 1 );
    }
    HTTPContext context = getContext( path );
    if ( context == null || !context.getPath().equals( path.equals( "" ) ? "/" : path ) ) {
      return null;
    }

    removeContext( context );
    // The context leaves the array before shutdown, so later lookups no longer find it.
    context.shutdown();

    return context;
  }

  private void removeContext( HTTPContext context ) {
    contexts = (HTTPContext[])ArrayUtil.removeElement( contexts, context );
  }

  /**
   * return the context associated with the given path
   */
  public HTTPContext getContext( String path ) {
    // An empty path is looked up as the root "/".
    if ( path.equals( "" ) ) {
      path = "/";
    }

    for ( int i = 0; i < contexts.length; i++ ) {
      HTTPContext context = contexts[i];
      if ( path.startsWith( context.getPath() ) ) {
        int length = context.getPath().length();
        // A match must end at a segment boundary: "/app" matches "/app" and "/app/x" but not
        // "/application". A one-character context path such as "/" matches any path.
        if ( ( length == 1 ) || ( path.length() == length ) || path.charAt( length ) == '/' ) {
          return context;
        }
      }
    }

    return null;
  }

  /**
   * return all contexts
   * 
   * @return all contexts
   */
  public HTTPContext[] getAllContexts() {
    // Returns the engine's own array, not a copy.
    return contexts;
  }

  /**
   * notification that the servlet engine should shutdown. this gets sent to all associated contexts
   */
  public void shutdown() {
    // Shutdown leaves the contexts in the array.
    for ( int i = 0; i < contexts.length; i++ ) {
      contexts[i].shutdown();
    }
  }

}
