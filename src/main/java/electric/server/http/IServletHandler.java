package electric.server.http;

import electric.server.IServer;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * one kind of request a servlet server answers, such as SOAP or WSDL
 */
public interface IServletHandler
{
	/**
	 * called once, before the first request
	 */
	void init( IServer server );

	/**
	 * @return true if the handler took the request
	 */
	boolean service( IServer server, HttpServletRequest request, HttpServletResponse response ) throws IOException;
}
