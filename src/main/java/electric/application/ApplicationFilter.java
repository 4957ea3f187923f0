package electric.application;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/***
 *
 * An HTTP filter that maps the HTTP request to a non-default soap application and handles
 * the request within the appropriate application context. The filter may be deployed as follows
 * 
 * &lt;filter&gt;
 *     &lt;filter-name&gt;Application Filter&lt;/filter-name&gt;
 *     &lt;display-name&gt;Application Filter&lt;/display-name&gt;
 *     &lt;filter-class&gt;electric.application.ApplicationFilter&lt;/filter-class&gt;
 * &lt;/filter&gt;
 *
 *  &lt;filter-mapping&gt;
 *      &lt;filter-name&gt;Application Filter&lt;/filter-name&gt;
 *      &lt;url-pattern&gt;/&lt;/url-pattern&gt;
 *   &lt;/filter-mapping&gt;
 *
 *   and web.xml shoould be modified to add support for a non-default application
 *  
 *  &lt;context-param&gt;
 *     &lt;param-name&gt;PriceServiceApp&lt;/param-name&gt;
 *     &lt;param-value&gt;PriceService&lt;/param-value&gt;
 *  &lt;/context-param&gt;
 *  
 *  This shows how to add support for the PriceService application such that the application
 *  is mapped to a URL like http://host/PriceService
 *  
 *  In this case as long as no ServletPath is used in
 *  defining a GlueServicesServlet, all requests made to the PriceService
 *  URL will inherit the name of the application, i.e. PriceService.
 *
 *** 	       	
 */

public class ApplicationFilter implements Filter
  {
    /**
     * Kept from init so that doFilter can reach the servlet context.
     */
    FilterConfig filterConfig;

    public void init(FilterConfig filterConfig) throws ServletException {
      this.filterConfig = filterConfig;

      // The application is made current before start(), since start() is reached through
      // getCurrentApplication.
      Applications.setCurrentApplication( filterConfig.getServletContext() );
      Applications.getCurrentApplication().start();

      // This runs only if start() returned without throwing.
      Applications.setHosted(true);
      }
 
      /**
       * set application and step to the next Filter
       */

    public void doFilter(ServletRequest  servletRequest,
                         ServletResponse servletResponse,
                         FilterChain     filterChain) 
                           throws IOException, 
                                  ServletException 
      {
      try 
        {
        // The application is set again for each request. It is unset in finally, so it is cleared
        // even when a later filter or the servlet throws.
        Applications.setCurrentApplication( filterConfig.getServletContext() );
        filterChain.doFilter( servletRequest, servletResponse );
        }
      finally
        {
        Applications.unsetCurrentApplication();
        }
      }


    public void destroy()
      {}

  }
