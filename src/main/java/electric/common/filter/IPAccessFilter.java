/*
 * Passes a request down the filter chain only if its remote host is not denied by the
 * IPAccessFilterList stored in the context under ACCESS_FILTER_LIST. If no list is stored, every
 * request passes. The host is read from the connection's socket, not from any request header. A
 * denied request gets status 401 and the chain is not called.
 */
package electric.common.filter;

import electric.net.socket.SocketChannel;
import electric.servlet.InboundHTTPRequest;
import electric.servlet.OutboundHTTPResponse;

import java.io.IOException;
import java.net.InetAddress;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * A Filter that rejects requests from hosts denied by the context's IPAccessFilterList.
 */

public class IPAccessFilter implements Filter {
    public static final String ACCESS_FILTER_LIST = "ip_access_filter_list";

    public void init( FilterConfig config ) throws ServletException {
    }
    

    public void doFilter( ServletRequest request, ServletResponse response, FilterChain chain ) throws IOException, ServletException {
        
      // The instanceof tests already fail on null, so a null request or response is rejected by
      // them before the later null checks are reached.
      if ( !( request instanceof InboundHTTPRequest ) || !( response instanceof OutboundHTTPResponse ) || chain == null ||  request == null || response == null ){
        throw new ServletException("invalid filter arguments");
      }
      
      InboundHTTPRequest inboundRequest = (InboundHTTPRequest)request;
      OutboundHTTPResponse outboundResponse = (OutboundHTTPResponse)response;
        
      IPAccessFilterList list = (IPAccessFilterList)inboundRequest.getContext().getAttribute( ACCESS_FILTER_LIST );

        if( list != null ){
            // The cast assumes the request's channel is a SocketChannel and throws
            // ClassCastException for any other channel type.
            InetAddress host = ((SocketChannel)inboundRequest.getChannel()).getSocket().getInetAddress();
            if( list.isAccessDenied( host ) ){
                // Only the status is set here and no body is written, so the response the client
                // sees comes from whatever happens after the filter returns.
                outboundResponse.setStatus( 401, "access denied" );
            }
            else{
                chain.doFilter( request, response );
            }
        }
        else{
            chain.doFilter( request, response );
        }
    }
    

    public void destroy() {
    }   
    
}
