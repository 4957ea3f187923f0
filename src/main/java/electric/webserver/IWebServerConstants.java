package electric.webserver;

/**
 * marks the web server classes
 */
public interface IWebServerConstants
{
}
