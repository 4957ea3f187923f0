package electric.util.path;

/**
 * path helpers.
 */
public final class PathUtil
{
	private PathUtil()
	{
	}

	/**
	 * turns backslashes into forward slashes.
	 */
	public static String normalizeSlashes( String path )
	{
		return path.replace( '\\', '/' );
	}
}
