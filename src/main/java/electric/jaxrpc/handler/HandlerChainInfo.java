/*
 * Names where handler chain configuration is looked up: a server chain by its configured name, or
 * a client chain by WSDL location and port. It builds a list of lookup keys ordered from general
 * to specific. The last and most specific key is the one reported by getHandlerChainDesignator and
 * toString. The partition, "default" unless one is given, picks the registry in which HandlerRepo
 * resolves these keys.
 */
package electric.jaxrpc.handler;

import javax.xml.namespace.QName;

public class HandlerChainInfo{

    private String partition = "default";
    private String name;
    private String wsdlURI;
    private QName portName;
    private String handlerChainDesignator;
    private String[] handlerChainDesignators;

    public HandlerChainInfo( String partition, String wsdlURI, QName portName )
    {
        if( partition != null )
        {
            this.partition = partition;
        }

        this.wsdlURI = wsdlURI;
        this.portName = portName;
        // Example: wsdlURI "u" and port {urn:x}P give "client", "client[wsdlURI=u]" and
        // "client[wsdlURI=u][namespaceName=urn:x][localName=P]".
        this.handlerChainDesignators = createHandlerChainDesignators( null, wsdlURI, portName );
        this.handlerChainDesignator =
                this.handlerChainDesignators[ handlerChainDesignators.length - 1 ];
    }

    public HandlerChainInfo( String wsdlURI, QName portName )
    {
        this( null, wsdlURI, portName );
    }

    public HandlerChainInfo( String name )
    {
        // A named chain is server-side, with the single key "server[handler-chain-name=name]", and
        // the partition stays "default".
        this.name = name;
        this.handlerChainDesignators = createHandlerChainDesignators( name, null, null );
        this.handlerChainDesignator =
                this.handlerChainDesignators[ handlerChainDesignators.length - 1 ];
    }

    public String getPartition()
    {
        return partition;
    }

    public String getWSDLURI()
    {
        return wsdlURI;
    }

    public QName getPortName()
    {
        return portName;
    }

    public String getName()
    {
        return name;
    }

    public String getHandlerChainDesignator()
    {
        return handlerChainDesignator;
    }

    public String toString()
    {
        return handlerChainDesignator;
    }

    String[] getHandlerChainDesignators()
    {
        return handlerChainDesignators;
    }

    private static String createHandlerChainDesignator( String name, String wsdlURI, QName portName )
    {
        StringBuffer buf = new StringBuffer();
        synchronized( buf )
        {
            if( name != null )
            {
                buf.append( "server[handler-chain-name=" );
                buf.append( name );
                buf.append( ']' );
            }
            else
            {
                // Without a name, each non-null part adds one bracketed segment after "client", so
                // with neither part the key is just "client".
                buf.append( "client" );
                if( wsdlURI != null )
                {
                    buf.append( "[wsdlURI=" );
                    buf.append( wsdlURI );
                    buf.append( ']' );
                }

                if( portName != null )
                {
                    buf.append( "[namespaceName=" );
                    buf.append( portName.getNamespaceURI() );
                    buf.append( "][localName=" );
                    buf.append( portName.getLocalPart() );
                    buf.append( ']' );
                }
            }
        }

        return buf.toString();
    }

    private static String[] createHandlerChainDesignators( String name, String wsdlURI,
            QName portName )
    {
        // A name, or neither a WSDL URI nor a port, yields a single key; when a name is given, any
        // WSDL URI or port passed with it is ignored.
        if( name != null || ( portName==null && wsdlURI==null ) )
        {
            return new String[]
            {
                createHandlerChainDesignator( name, wsdlURI, portName )
            };
        }

        String[] handlerChainDesignators = null;

        if( portName != null )
        {
            // With a port but no WSDL URI, the second key is plain "client", the same as the
            // first.
            handlerChainDesignators = new String[]
            {
                createHandlerChainDesignator( null, null, null ),
                createHandlerChainDesignator( null, wsdlURI, null ),
                createHandlerChainDesignator( name, wsdlURI, portName )
            };
        }
        else if( wsdlURI != null )
        {
            // With a WSDL URI but no port, the list is the general "client" key followed by the
            // WSDL-specific one.
            handlerChainDesignators = new String[]
            {
                createHandlerChainDesignator( null, null, null ),
                createHandlerChainDesignator( name, wsdlURI, portName ),
            };
        }

        return handlerChainDesignators;
    }
}
