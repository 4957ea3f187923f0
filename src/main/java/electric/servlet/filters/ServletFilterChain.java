package electric.servlet.filters;

import electric.servlet.Config;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * passes a request through the mapped filters in order, then to the servlet.
 * a filter that cannot be created fails the request with a ServletException.
 */
public final class ServletFilterChain implements FilterChain {
	private Config servletConfig;
	private Vector filters;
	private int next;

	public ServletFilterChain( Config servletConfig, Vector filters ) {
		this.servletConfig = servletConfig;
		this.filters = filters;
	}

	public void doFilter( ServletRequest request, ServletResponse response ) throws IOException, ServletException {
		while ( next < filters.size() ) {
			Filter filter = ((ServletFilterMapping) filters.elementAt( next++ )).filterConfig.getFilter();

			if ( filter != null ) {
				filter.doFilter( request, response, this );
				return;
			}
		}

		servletConfig.getServlet().service( request, response );
	}
}
