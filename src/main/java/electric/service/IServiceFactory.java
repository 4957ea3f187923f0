package electric.service;

/**
 * turns an object into a service.
 */
public interface IServiceFactory
{
  IService newService( Object object ) throws Exception;
}
