package electric.xml.io.mapping;

/**
 * constants of map file loading.
 */
public interface ILoaderConstants
{
	/** where map files are looked for when no path is configured */
	String DEFAULT_MAP_PATH = "maps";
}
