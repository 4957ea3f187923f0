package electric.service.descriptor;

/**
 * sets up a service from the extensibility elements of its descriptor.
 */
public interface IInitializer
{
  public void create( ServiceDescriptor descriptor, ClassLoader classLoader ) throws Throwable;
}
