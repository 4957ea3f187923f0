/*
 * Keeps filter configurations by name, plus an ordered list of mappings that tie a filter to a
 * servlet name or a URL pattern, and builds the filter chain for one request. A config must be
 * registered with addFilterConfig before addFilterMapping can name it; a mapping to an unknown
 * name is dropped without notice. mapPathToFilters collects servlet-name matches first and URL
 * matches second, each in registration order, and passes them to ServletFilterChain; it returns
 * null when nothing matches.
 */
package electric.servlet.filters;

import electric.servlet.Config;

import java.util.Hashtable;
import java.util.Vector;

public class FilterMapper {
	private Vector filterMappingList = new Vector();
	private Hashtable filterConfigMap = new Hashtable();

	/**
	 * The first config registered under a name wins; a later one with the same name, or one with a
	 * null name, is ignored.
	 */
	public void addFilterConfig( ServletFilterConfig config ) {
		String name = config.getFilterName();

		if ( name == null )
			return;
		if ( getFilterConfig( name ) != null )
			return;

		filterConfigMap.put( name, config );
	}

	public void addFilterMapping( String filterName, String servletName, String urlPattern ) {
		ServletFilterConfig filterConfig = getFilterConfig( filterName );

		if ( filterConfig == null )
			return;

		ServletFilterMapping filterMapping = new ServletFilterMapping( filterConfig, servletName, urlPattern );

		filterMappingList.addElement( filterMapping );
	}

	public ServletFilterConfig getFilterConfig( String filterName ) {
		return (ServletFilterConfig) filterConfigMap.get( filterName );
	}

	public ServletFilterChain mapPathToFilters( Config servletConfig, String path ) {
		// With no mappings at all, this returns null before building any list.
		if ( filterMappingList.size() == 0 )
			return null;

		Vector filters = new Vector();

		findServletNameMatches( servletConfig, filters );
		findURLMatches( path, filters );

		if ( filters.size() == 0 )
			return null;

		return new ServletFilterChain( servletConfig, filters );
	}

	private void findServletNameMatches( Config servletConfig, Vector filters ) {
		ServletFilterMapping map;
		for ( int i = 0; i < filterMappingList.size(); i++ ) {
			map = (ServletFilterMapping) filterMappingList.elementAt( i );

			if ( map.servletName != null ) {
				if ( map.servletName.equals( servletConfig.getServletName() ) )
					filters.addElement( map );
			}
		}
	}

	private void findURLMatches( String path, Vector filters ) {
		ServletFilterMapping map;
		for ( int i = 0; i < filterMappingList.size(); i++ ) {
			map = (ServletFilterMapping) filterMappingList.elementAt( i );

			if ( map.urlPattern != null ) {
				if ( map.urlPattern.equals( path ) )
					filters.addElement( map );
				else if ( matchPathPrefix( map, path ) )
					filters.addElement( map );
				else if ( matchExtension( map, path ) )
					filters.addElement( map );
				else if ( map.urlPattern.equals( "/" ) )
					filters.addElement( map ); // default map
			}
		}
	}

	private static boolean matchPathPrefix( ServletFilterMapping map, String path ) {
		if ( !map.urlPattern.endsWith( "/*" ) )
			return false;

		// try each directory prefix of the path, longest first
		for ( int slash = path.lastIndexOf( '/' ); slash != -1; slash = path.lastIndexOf( '/', slash - 1 ) ) {
			String pathPrefix = path.substring(0,slash+1) + "*";

			if ( map.urlPattern.equals( pathPrefix ) )
				return true;
		}

		return false;
	}

	/**
	 * For "/a/b.html" this compares the pattern with "*.html"; a path with no dot never matches.
	 */
	private static boolean matchExtension( ServletFilterMapping map, String path ) {
		// the extension is whatever follows the last '.'
		int dot = path.lastIndexOf( '.' );

		if ( dot >= 0 ) {
			String extension = "*." + path.substring(dot+1);

			if ( map.urlPattern.equals( extension ) )
				return true;
		}

		return false;
	}
}
