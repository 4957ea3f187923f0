package electric.jaxrpc.handler;

import javax.xml.namespace.QName;

/**
 * SOAPHeaderInfo holds a header name with its role and mustUnderstand flag.
 */
class SOAPHeaderInfo {

    QName
        header;

    String 
        role;
    
    boolean
        mustUnderstand;
    
    /**
     * Plain holder; values are stored as given, with no checks.
     */
    SOAPHeaderInfo( QName header, String role, boolean mustUnderstand ){
        this.header = header;
        this.role = role;
        this.mustUnderstand = mustUnderstand;
    }
}
