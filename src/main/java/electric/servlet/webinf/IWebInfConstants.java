package electric.servlet.webinf;

/**
 * marks users of the WEB-INF directory of a web application
 */
public interface IWebInfConstants
{
}
