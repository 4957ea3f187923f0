package electric.util.classloader;

/**
 * an object with its own class loader.
 */
public interface IHasClassLoader
{
  ClassLoader getClassLoader();
}
