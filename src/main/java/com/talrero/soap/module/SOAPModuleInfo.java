/*
 * Describes one SOAP module: its implementing class, priority, roles and understood header names,
 * on top of the name, required flag and properties of a feature. The JAX-RPC flag is computed from
 * the class when the full constructor runs. The shorter constructors and create all pass through
 * that constructor, so their flag is computed the same way, whereas the no-argument constructor
 * leaves every field unset. create adapts a JAX-RPC HandlerInfo into a required, unnamed module
 * with no roles.
 */
package com.talrero.soap.module;

import com.talrero.soap.feature.SOAPFeatureInfo;

import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.HandlerInfo;

/**
 * Configuration of a single SOAPModule.
 */
public class SOAPModuleInfo extends SOAPFeatureInfo implements Cloneable  {
    
    private Class soapModuleClass;
    /**
     * Carried for callers and compared nowhere in this class.
     */
    private double priority;
    private String[] roles;
    private QName[] understandHeaders;
    /**
     * Decides whether pooling instantiates the shared JAX-RPC module class instead of
     * soapModuleClass.
     */
    private boolean isJAXRPC;
    
    /**
     * Leaves the class, roles and headers null, the priority 0 and the JAX-RPC flag false.
     */
    public SOAPModuleInfo() {}
        
    public SOAPModuleInfo(String name, Class soapModuleClass, double priority, boolean required, Map properties, String[] roles, QName[] understandHeaders) {
        super(name,required,properties);
        this.soapModuleClass = soapModuleClass;
        this.priority = priority;
        this.roles = roles;
        this.understandHeaders = understandHeaders;
        this.isJAXRPC = SOAPModuleUtil.isJAXRPC(soapModuleClass);
    }
    
     /**
      * Properties, roles and understood headers are all left null.
      */
     public SOAPModuleInfo(String name, Class soapModuleClass, double priority, boolean required) {
        this(name,soapModuleClass,priority, required, null, null, null);
    }   

    /**
     * Same as the four-argument form, with required set to false.
     */
    public SOAPModuleInfo(String name, Class soapModuleClass, double priority) {
        this(name,soapModuleClass,priority, false, null, null, null);
    }   
    
    
    /*
     * Returns the soapModuleClass.
     * @return Class
     */
    public Class getSOAPModuleClass() {
        return soapModuleClass;
    }

    /*
     * Returns the priority.
     * @return double
     */
    public double getPriority() {
        return priority;
    }

    
    /**
     * Returns the roles.
     * @return String[]
     */
    public String[] getRoles() {
        return roles;
    }

    /**
     * Returns the understandHeaders.
     * @return QName[]
     */
    public QName[] getUnderstandHeaders() {
        return understandHeaders;
    }
    
    public boolean isJAXRPC() {
        return isJAXRPC;
    }

    
    
    /*
     * Clones this featureInfo.  The cloned feature will have
     * the same name, required status, and properties.
     * @return Object
     */
    public synchronized Object clone() throws CloneNotSupportedException {
        // A CloneNotSupportedException is turned into InternalError, so callers never receive the
        // declared checked exception from here.
        try {
            SOAPModuleInfo info = (SOAPModuleInfo) super.clone();
            return info;        
        } catch (CloneNotSupportedException ex) {
            throw new InternalError();
        }
    }

   
    /**
     * The handler config becomes the properties and the handler's headers become the understood
     * headers.
     */
    public static SOAPModuleInfo create(HandlerInfo handlerInfo, double priority) {
          return new SOAPModuleInfo(null, 
                                     handlerInfo.getHandlerClass(),
                                     priority, 
                                     true,
                                     handlerInfo.getHandlerConfig(),
                                     null,
                                     handlerInfo.getHeaders()
                                    );
    }
    
    
}
