package electric.servlet.filters;

/**
 * maps a filter to a servlet name or to a url pattern
 */
public final class ServletFilterMapping {
	ServletFilterConfig filterConfig;
	String servletName;
	String urlPattern;

	public ServletFilterMapping( ServletFilterConfig filterConfig, String servletName, String urlPattern ) {
		this.filterConfig = filterConfig;
		this.servletName = servletName;
		this.urlPattern = urlPattern;
	}
}
