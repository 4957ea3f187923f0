package com.talrero.soap.module;

import java.util.Map;

/**
 * This is a holder class for a group of SOAPModules.
 */
public class SOAPModuleInfoGroup {
    private String name;
    private String[] modules;
    private Map properties;
    
    public SOAPModuleInfoGroup(String name, String[] modules, Map properties) {
        this.name = name;
        this.modules = modules;
        this.properties = properties;
    }
    
    /**
     * Returns the name (key).
     * @return String
     */
    public String getName() {
        return name;
    }
    
    /**
     * Returns the modules.
     * @return String[]
     */
    public String[] getSOAPModules() {
        return modules;
    }
    
    /**
     * Returns the properties.
     * @return Map
     */
    public Map getProperties() {
        return properties;
    }

}
