package electric.uddi;

/**
 * Marks the classes of the UDDI registry.
 */
public interface IUDDIConstants
{
}
