/*
 * Keeps a service's description as named child elements of one "values" XML element, created on
 * first write, with typed accessors over string keys such as "wsdl", "endpoint", "online" and
 * "since". The WSDL-URL constructors store the URL, let ServiceInfoUtil derive endpoint and
 * signatures, then fill in name, description, online flag and start time. The metadata can be
 * written out as a URL-encoded query string and rebuilt from one. The WSDL and SOAP reference are
 * transient caches built on demand, and most metadata access is synchronized on the instance.
 */
package com.talrero.fabric.services;

import com.talrero.fabric.IFabricConstants;
import com.talrero.fabric.services.util.ServiceInfoUtil;

import electric.glue.IGLUELoggingConstants;
import electric.registry.RegistryException;
import electric.soap.references.ISOAPReference;
import electric.soap.references.SOAPReferenceFactories;
import electric.util.Context;
import electric.util.XURL;
import electric.util.http.HTTPUtil;
import electric.util.string.Strings;
import electric.util.time.TimeUtil;
import electric.wsdl.WSDL;
import electric.wsdl.WSDLException;
import electric.wsdl.loader.WSDLLoader;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.ParseException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class ServiceInfo implements IGLUELoggingConstants, IFabricConstants {
    /**
     * Stays null until the first add or set; until then every metadata getter returns null and
     * getMetadataAsString returns "".
     */
    private Element metadata;
    /**
     * Transient, so it is not carried through Java serialization; loadWSDL fetches it again from
     * the stored URL when needed.
     */
    private transient WSDL wsdl;
    /**
     * Built once from the endpoint by getSOAPReference; later setEndpoint calls do not replace it.
     */
    private transient ISOAPReference soapReference;


    /**
     * Left empty so callers such as ServiceManager can fill in only the keys a registry lookup
     * should match.
     */
    public ServiceInfo() {
    }

    public ServiceInfo(String wsdlURL) 
        throws ParseException, RegistryException, WSDLException, IOException {
        this(wsdlURL, new Context());
    }

    public ServiceInfo(String wsdlURL, Context context) 
        throws ParseException, RegistryException, WSDLException, IOException {
        setWSDLURL(wsdlURL);
        ServiceInfoUtil.initEndpoint(this, context);
        ServiceInfoUtil.initSignatures(this, context);
        // setWSDLURL has just cleared wsdl, so this read throws NullPointerException unless one of
        // the ServiceInfoUtil calls has assigned it.
        if (wsdl.getName() != null) setName(wsdl.getName());
        setDescription(getEndpoint());
        setOnline(true);
        setSince(TimeUtil.now());
    }

    
    /**
     * The new instance gets its own metadata element built from the source's, while the WSDL and
     * SOAP reference objects are shared.
     */
    public ServiceInfo(ServiceInfo info) {
        metadata = new Element(info.metadata);
        wsdl = info.wsdl;
        soapReference = info.soapReference;
    }


    /**
     * Normalizes the URL through XURL so stored URLs compare equal to those from other callers; a
     * malformed URL is stored as given. Clearing wsdl makes the next loadWSDL fetch from the new
     * URL.
     */
    public void setWSDLURL(String wsdlURL) {
        try {
            addMetadata("wsdl", new XURL(wsdlURL).toString());
        } catch (MalformedURLException e) {
            addMetadata("wsdl", wsdlURL);
        }
        wsdl = null;
    }

    
    public String getWSDLURL() {
        return getMetadata("wsdl");
    }


    public void setWSDL( WSDL wsdl ) {
        this.wsdl = wsdl;
    }


    public synchronized WSDL getWSDL() {
        return wsdl;
    }


    /**
     * Any load failure is swallowed and null returned; since wsdl stays null, the next call tries
     * again.
     */
    public synchronized WSDL loadWSDL() {
        if ( wsdl != null )
            return wsdl;

        try {
            wsdl = WSDLLoader.getWSDL( getWSDLURL() );
        }
        catch ( Exception e ) {
        }
            
        return wsdl;
    }


    public synchronized ISOAPReference getSOAPReference() {
        if ( soapReference != null )
            return soapReference;

        Context context = new Context();
        soapReference = SOAPReferenceFactories
            .newSOAPReference( XURL.valueOfOrNull( getEndpoint() ), null, context );
        return soapReference;
    }
    

    public void setEndpoint(String endpoint) {
        addMetadata("endpoint", endpoint);
    }

    
    public String getEndpoint() {
        return getMetadata("endpoint");
    }


    public XURL getHostAndPortXURL() {
        try {
            return new XURL(getEndpoint()).getHostAndPortXURL();
        } catch (Exception e) {
            return null;
        }
    }


    public void setOnline(boolean online) {
        addMetadata("online", online ? "true" : "false");
    }


    public boolean isOnline() {
        // A missing "online" key counts as online, because true is passed as the fallback.
        return Strings.getBoolean(getMetadata("online"), true);
    }


    public void setSince(long since) {
        addMetadata("since", Long.toString(since));
    }

    /**
     * Returns 0 when unset; a stored value that is not a number makes Long.parseLong throw
     * NumberFormatException.
     */
    public long getSince() {
        String val = getMetadata("since");
        if ( val == null ) return 0; 
        return Long.parseLong(val);
    }


    public String getDescription() {
        return getMetadata("description");
    }


    public void setDescription(String description) {
        addMetadata("description", description);
    }


    public String getInterfaceSignature() {
        return getMetadata("interfaceSignature");
    }

    
    public void setInterfaceSignature(String interfaceSignature) {
        addMetadata("interfaceSignature", interfaceSignature);
    }


    public String getMessageSignature() {
        return getMetadata("messageSignature");
    }


    public void setMessageSignature(String messageSignature) {
        addMetadata("messageSignature", messageSignature);
    }


    public String getServiceKey() {
        return getMetadata("serviceKey");
    }


    public void setServiceKey(String serviceKey) {
        addMetadata("serviceKey", serviceKey);
    }


    public String getName() {
        return getMetadata("name");
    }


    public void setName(String name) {
        addMetadata("name", name);
    }


    /**
     * Returns the live element itself, outside the lock, so changes by the caller alter this
     * object.
     */
    public Element getMetadata() {
        return metadata;
    }
    
    
    public synchronized String getMetadata(String key) {
        if (metadata == null) return null;
        return metadata.getString(key);
    }

    
    /**
     * Produces a query string that setMetadata(String) can parse back; for example name "Foo" and
     * online "true" give "name=Foo&online=true", and an element with empty text is written as a
     * bare key.
     */
    public synchronized String getMetadataAsString() {
        if (metadata == null) return "";
        StringBuffer buffer = new StringBuffer();
        Elements elements = metadata.getElements();
        while (elements.hasMoreElements()) {
            if (buffer.length() > 0) buffer.append("&");
            Element element = elements.next();
            buffer.append(URLEncoder.encode(element.getName(), StandardCharsets.UTF_8));
            if (element.hasText() && element.getText()
                .getString().length() > 0) {
                buffer.append("=" + URLEncoder.encode(element.getText().getString(), StandardCharsets.UTF_8));
            }
        }
        return buffer.toString();
    }
    
    
    public synchronized void setMetadata(String key, String value) {
        if (metadata == null) metadata = new Element("values");
        metadata.setString(key, value);
    }
    
    
    /**
     * Replaces rather than merges: a null or empty string drops all metadata, otherwise a fresh
     * "values" element holds only the parsed pairs.
     */
    public synchronized void setMetadata(String parameters) {
        if ( parameters == null || parameters.length() == 0 ) {
            metadata = null;
            return;
        }
        
        String[][] properties = HTTPUtil.getParametersAsArray(parameters);
        metadata = new Element("values");
        for (int i = 0; i < properties.length; i++) {
            metadata.setString(properties[i][0], properties[i][1]);
        }
    }
    
    
    public synchronized void addMetadata(String key, String value) {
        if (metadata == null) metadata = new Element("values");
        metadata.setString(key, value);
    }
    
    
    /**
     * Adds an element with no text, which getMetadataAsString writes as a bare name.
     */
    public synchronized void addMetadata(String key) {
        if (metadata == null) metadata = new Element("values");
        metadata.addElement(key);
    }
    
    
    /**
     * Takes the element by reference and accepts null, which resets the object to having no
     * metadata.
     */
    public synchronized void setMetadata(Element metadata) {
        this.metadata = metadata;
    }
    
    
    public synchronized void removeMetadata(String key) {
        if (metadata == null) return;
        metadata.removeElement(key);
    }
    
    
    public String toString() {
        return "ServiceInfo(" + metadata + ")";
    }
}
