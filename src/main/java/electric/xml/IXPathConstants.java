package electric.xml;

/**
 * constants of the xpath factories.
 */
public interface IXPathConstants
{
}
