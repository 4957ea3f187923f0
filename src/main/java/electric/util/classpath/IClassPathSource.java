package electric.util.classpath;

/**
 * supplies a class path
 */
public interface IClassPathSource
{
	String[] getClassPath();
}
