package electric.glue.pro.config;

import electric.console.ConsoleServlet;
import electric.util.product.IConfig;
import electric.xml.dom.DomUtils;

import org.w3c.dom.Element;

/**
 * configures the web console from the console element of the config document: redirectURL,
 * the base url (e.g. a secure one) that console requests are sent to, and registryPath, the
 * registry path whose services the console shows. switches the console on as far as the
 * licence allows.
 */
public class ConsoleConfig implements IConfig
{
	private static String redirectURL;
	private static String registryPath = "";

	public void config( Element config ) throws Throwable
	{
		ConsoleServlet.enable();
		Element console = DomUtils.getElement( config, "console" );

		if( console == null )
		{
			return;
		}

		redirectURL = DomUtils.getString( console, "redirectURL" );
		String path = DomUtils.getString( console, "registryPath" );
		registryPath = ( path == null ) ? "" : path;
	}

	/**
	 * @return the base url console requests are redirected to unless they start with it, or null
	 */
	public static String getRedirectURL()
	{
		return redirectURL;
	}

	/**
	 * @return the registry path whose services the console shows, "" for all
	 */
	public static String getRegistryPath()
	{
		return registryPath;
	}
}
