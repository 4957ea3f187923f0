/*
 * Holds SOAPModuleInfo entries in order and lazily creates one module instance per entry, caching
 * it in a pool keyed by the info. getSOAPModuleImpls returns the pooled modules in list order, and
 * copy clones every info into a new list with its own empty pool. Pooled modules are destroyed
 * when the list is finalized.
 */
package com.talrero.soap.module;

import electric.util.exception.CausedRuntimeException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A list of SOAPModuleInfos that pools the SOAPModule instances created from them.
 */
public class SOAPModuleInfoList extends Vector {
    /**
     * Belongs to this list alone, so copies and other lists build their own module instances.
     */
    private Hashtable soapModulePool = new Hashtable();
            
    public SOAPModuleInfoList() {}
    
    SOAPModuleInfoList(List list) {
        this.addAll(list);
    }
    
    /**
     * Later calls return the same instances, because each one is served from the pool.
     */
    ISOAPModule[] getSOAPModuleImpls() {
        ISOAPModule[] soapModules = new ISOAPModule[this.size()];
        Iterator iterator = iterator();
        SOAPModuleInfo soapModuleInfo = null;
        int i = 0;
        while (iterator.hasNext()) {
            soapModuleInfo = (SOAPModuleInfo) iterator.next();
            soapModules[i++] = getSOAPModuleFromPool(soapModuleInfo);
        }
        return soapModules;
    }
    
    /**
     * Synchronized so that concurrent callers cannot create two instances for one info; a module
     * is pooled only after init succeeds, so a failed creation is retried on the next call.
     */
    private synchronized ISOAPModule getSOAPModuleFromPool(SOAPModuleInfo soapModuleInfo) {
        ISOAPModule soapModule = (ISOAPModule)soapModulePool.get(soapModuleInfo);
        if (soapModule==null) {
            try {
                // JAX-RPC entries all use the shared JAX_RPC_MODULE class, with the entry's own
                // class reaching it only through init.
                if (soapModuleInfo.isJAXRPC())
                    soapModule = (ISOAPModule) ISOAPModuleConstants.JAX_RPC_MODULE.newInstance();
                else
                    soapModule = (ISOAPModule) soapModuleInfo.getSOAPModuleClass().newInstance();
                soapModule.init(soapModuleInfo);
                soapModulePool.put(soapModuleInfo,soapModule);
            } catch (Exception ex) {
                throw new CausedRuntimeException("Unable to instantiate SOAPModule: " + soapModuleInfo.getSOAPModuleClass(), ex);
            }
        }
        return soapModule;
    }
    
    /**
     * The clones go into a fresh list whose pool starts empty.
     */
    public SOAPModuleInfoList copy() {
        Iterator iterator = this.iterator();
        SOAPModuleInfo source = null;
        SOAPModuleInfo copy = null;
        List list = new ArrayList();
        while (iterator.hasNext()) {
            source = (SOAPModuleInfo)iterator.next();
            try {
                copy = (SOAPModuleInfo) source.clone();
            } catch (CloneNotSupportedException ex) {
                throw new InternalError();
            }
            list.add(copy);
        }
        SOAPModuleInfoList soapModuleInfoList = new SOAPModuleInfoList(list);
        return soapModuleInfoList;
    }
    
    /**
     * Calls destroy on every pooled module when the list is garbage collected.
     */
    protected void finalize() {
        Enumeration soapModules = soapModulePool.elements();
        while (soapModules.hasMoreElements()) {
            ((ISOAPModule) soapModules.nextElement()).destroy(); 
        }
    }
}
