package electric.jsp;

import electric.glue.IGLUELoggingConstants;
import electric.servlet.HTTPContext;
import electric.util.classloader.ClassLoaders;
import electric.util.classpath.IClassPathSource;
import electric.util.log.Log;

import java.io.File;
import java.io.IOException;

import javax.servlet.GenericServlet;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * JSPServlet serves dynamic jsp pages.  The JSPServlet class dynamically loads
 * the jasper servlet provided by Tomcat.
 */
public class JSPServlet extends GenericServlet implements IGLUELoggingConstants 
{   
    
    /**
     * servlet context attribute that receives the jsp classpath
     */
    public static final String CLASSPATH_ATTRIBUTE = "org.apache.catalina.jsp_classpath";

    public static final String CLASSPATH_SOURCE_ATTRIBUTE = "electric.classpathsource";
    
    /**
     * class name of the jasper servlet
     */
    public static final String SERVLET_CLASS = "org.apache.jasper.servlet.JspServlet";

    private javax.servlet.Servlet 
        theServlet;

    private ServletConfig 
        config;
    
    /**
     * Services JSP requests
     *
     * @param request the servlet request
     * @param response the servlet response
     * @exception javax.servlet.ServletException thrown if there is a problem servicing the request
     * @exception java.io.IOException thrown if there is a io problem
     */
    @Override
    public void service( ServletRequest request, ServletResponse response ) 
        throws ServletException, IOException 
    {
        // Requests fail here when the jasper servlet could not be loaded during init.
        if ( theServlet == null ){
            String errorMsg = "unable to locate jasper JspServlet class. make sure jsp.jar, xerces.jar and JDK's tools.jar are available to the application";
            if (Log.isLogging(WARNING_EVENT)) {
                Log.log(WARNING_EVENT, errorMsg);
            }
            throw new ServletException( errorMsg );
        }

        // Jasper runs with the application's class loader as context loader; the old loader is
        // restored even if servicing throws.
        ClassLoader oldClassLoader = ClassLoaders.getContextClassLoader();
        ClassLoaders.setContextClassLoader( getClassLoader() );
        try {
            setClassPath();
            theServlet.service( request, response );
        } finally {
            ClassLoaders.setContextClassLoader( oldClassLoader );
        }
    }

    
    /**
     * Rebuilds the jsp classpath attribute on each request, so changes in the classpath source
     * take effect immediately.
     */
    private void setClassPath(){
        Object classpathSource = config.getServletContext().getAttribute( CLASSPATH_SOURCE_ATTRIBUTE );
        if ( classpathSource == null ){
            return;
        }
        String[] classPathValue = ((IClassPathSource)classpathSource).getClassPath();
        StringBuffer classPath = new StringBuffer();
            
        for( int i=0; i<classPathValue.length; i++ ){
            // Every entry, including the last, is followed by a separator: entries a and b give
            // "a" + sep + "b" + sep.
            classPath.append( classPathValue[i] + File.pathSeparator );
        }
            
        config.getServletContext().setAttribute( CLASSPATH_ATTRIBUTE, classPath.toString() );
    }
       
    /**
     * loads and initializes the jasper servlet
     */
    @Override
    public void init( ServletConfig config ) throws ServletException {  
	
        this.config = config;
        ClassLoader loader = getClassLoader();
       
        try { 
            // Load failures are swallowed; theServlet stays null and service reports the error on
            // each request.
            if ( theServlet == null ){
               theServlet = (Servlet)ClassLoaders.loadClass( SERVLET_CLASS, loader ).newInstance();
            }
        } catch ( Exception e ){
           // jsp page processing not possible
        }

        if ( theServlet != null ){
           theServlet.init( config );
        }
    }
    
    private ClassLoader getClassLoader(){
        // An HTTPContext supplies its own class loader; any other servlet context falls back to
        // this class's loader.
        if ( config.getServletContext() instanceof HTTPContext  ){
            return ((HTTPContext)config.getServletContext()).getClassLoader();
        } else {
            return getClass().getClassLoader();
        }
    }

    /**
     * destroys the jasper servlet
     */
    @Override
    public void destroy() {
	if ( theServlet != null ){
	    theServlet.destroy();
	}
	// Cleared so a later init loads a fresh jasper servlet.
	theServlet = null;
    }
}
