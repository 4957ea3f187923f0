/*
 * Runs a server-side chain of SOAP modules around the next handler for each request. The chain is
 * built from the service's module group plus any group or registry on the target operation's
 * descriptor. A message is faulted with MustUnderstand when a mandatory header aimed at the
 * chain's roles is not understood. Otherwise each module's handleRequest runs in order, then the
 * next handler, then handleResponse or handleFault in reverse order. One MessageExchangeContext
 * carries the request, the response, the roles and the direction across all these calls, and
 * getDescription reports the service chain alongside the chains of each operation.
 */
package com.talrero.soap.module;

import com.talrero.soap.context.MessageExchangeContext;

import electric.glue.IGLUEContextConstants;
import electric.jaxm.SOAPMessageHelper;
import electric.service.IService;
import electric.service.descriptor.IOperationDescriptor;
import electric.soap.ISOAPConstants;
import electric.soap.ISOAPHandler;
import electric.soap.SOAPException;
import electric.soap.SOAPMessage;
import electric.soap.handlers.chain.ChainedSOAPHandler;
import electric.soap.local.handlers.service.IOperationLookup;
import electric.soap.local.handlers.service.OperationLookupFactories;
import electric.soap.wsdl.SOAPOperation;
import electric.util.Context;
import electric.xml.dom.Elements;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.soap.SOAPFaultException;

import org.w3c.dom.Element;

/**
 * Server-side SOAP handler that runs the configured SOAP module chain around the next handler.
 */
public class SOAPModuleHandler 
    extends ChainedSOAPHandler
    implements ISOAPHandler, ISOAPConstants, IGLUEContextConstants, ISOAPModules {
    /**
     * Its context supplies the module group name and the module registry, and its WSDL and context
     * built the operation lookup.
     */
    private IService service;
    private IOperationLookup operationLookup;
    /**
     * Server-side designator with no group, used whenever the service context names no
     * soapModuleGroup.
     */
    private static SOAPModuleDesignator DEFAULT = SOAPModuleDesignator.create("server", null);
    
    /**
     * The operation lookup is built once here from the service WSDL and context, and every later
     * handle call reuses it.
     */
    SOAPModuleHandler(ISOAPHandler nextHandler, IService service) {
        super(nextHandler);
        this.service = service;
        operationLookup = OperationLookupFactories.getOperationLookup(service.getWSDL(),service.getContext());
    }
    

    public SOAPMessage handle(SOAPMessage request, Context messageContext) throws RemoteException, SecurityException {
        SOAPOperation targetOperation = getTargetOperation(request);
        SOAPModuleChain soapModuleChain = getSOAPModuleChain(targetOperation,request);
        // With no modules configured the request bypasses all header checks and module calls.
        if (soapModuleChain == null || soapModuleChain.size() < 1) {
          return getNextHandler().handle(request, messageContext);
        }
        
        // Check for SOAP Headers that must be understood and can't be processed
        // If request has SOAP Headers
        //   For each SOAP Header in request
        //     If SOAP Module Configuration doesn't understand this header entry block
        //       Return fault
        String[] roles = soapModuleChain.getRoles();
        Elements headerElements = request.getHeaderElements();
        // The array is sized from size() before iterating, so it relies on next() returning
        // exactly that many header elements.
        SOAPHeaderInfo[] soapHeaderInfos = new SOAPHeaderInfo[headerElements.size()];
        int i = 0;
        while (headerElements.hasMoreElements()) {
          soapHeaderInfos[i] = createSOAPHeaderInfo(headerElements.next(),request.getSoapVersion());
          i++;
        }
        // Only mandatory headers aimed at no role or at one of the chain's roles are checked
        // below.
        SOAPHeaderInfo[] mustUnderstandHeaders = getMustUnderstandHeaders(soapHeaderInfos, roles);
        
        SOAPMessage response = null;
        SOAPException exception = null;
        
        // The first mandatory header the chain cannot understand ends the request with a
        // MustUnderstand fault, and no module runs; the fault actor is the header's role, or the
        // version's "next" role when the header named none.
        for (int headerIndex = 0; headerIndex < mustUnderstandHeaders.length; headerIndex++) {
          if (!soapModuleChain.canUnderstand(mustUnderstandHeaders[headerIndex].header)) {
            exception = new SOAPException("One or more mandatory SOAP header blocks not understood", "MustUnderstand", 
                                          mustUnderstandHeaders[headerIndex].role!=null?mustUnderstandHeaders[headerIndex].role:getNextRole(request.getSoapVersion()), "");
            response = new SOAPMessage(request.getSoapVersion());
            response.setException(exception);
            return response;
          }
        }
        
        ISOAPModule[] soapModules = soapModuleChain.getModules();
        
        boolean success = false;
        int moduleIndex = 0;
        // A new context per request holds the request wrapped as a JAXM message, the chain's roles
        // and the service's internal context under "internalContext".
        MessageExchangeContext mepContext = new MessageExchangeContext(service, targetOperation);
        mepContext.setRequest(SOAPMessageHelper.create(request));
        mepContext.setRoles(soapModuleChain.getRoles());
        mepContext.setProperty("internalContext", service.getContext());
        try {
          ////////////////////////
          // HANDLE THE REQUEST //
          ////////////////////////
            for (moduleIndex = 0; moduleIndex < soapModules.length; moduleIndex++) { // INBOUND PROCESSING PHASE
                // A false result stops inbound processing and leaves moduleIndex on the stopping
                // module, so outbound processing starts at that module; for 3 modules where module
                // 1 returns false, handleRequest runs on 0 and 1, and the reply is then handled by
                // 1 and then 0.
                success = soapModules[moduleIndex].handleRequest(mepContext);
                if (!success) {
                    break;
                }
            }
            // If inbound processing stopped early, the next handler is skipped and the reply is the
            // one the stopping module left in the context (a JAX-RPC handler leaves it as the message).
            if (success) { // MessageExchangeContext -> SOAPMessage -> Next Handler -> SOAPMessage -> MessageExchangeContext
                // The request is taken back out of the context, so whatever the modules changed is
                // what the next handler receives.
                response = getNextHandler().handle(SOAPMessageHelper.getImplementation(mepContext.getRequest()),messageContext);
              // A null reply from the next handler is returned as is, with no outbound module
              // calls.
              if (response == null)
                return null;
              
                mepContext.setResponse(SOAPMessageHelper.create(response));
            } else {
                // When the stopping module set no response, the possibly altered request itself
                // becomes the reply.
                if (mepContext.getResponse() == null)
                    mepContext.setResponse(mepContext.getRequest());
                response = SOAPMessageHelper.getImplementation(mepContext.getResponse());
            }
            // Modules are switched to the outbound direction before any reply handling runs.
            mepContext.setOutbound();
            // After a full inbound pass moduleIndex equals the array length, so it is stepped back
            // to the last module before walking in reverse.
            if (moduleIndex==soapModules.length) {
                moduleIndex--;
            }
            ///////////////////////
            // HANDLE THE REPLY  //
            ///////////////////////
            if (response.isException()) { // OUTBOUND PROCESSING PHASE (ERROR)
                for (; moduleIndex > -1; moduleIndex--) {
                    success = soapModules[moduleIndex].handleFault(mepContext);
                    if (!success) {
                        break;
                    }
                }

            } else { // OUTBOUND PROCESSING PHASE (SUCCESS)
                for (; moduleIndex > -1; moduleIndex--) {
                    success = soapModules[moduleIndex].handleResponse(mepContext);
                    if (!success) {
                        break;
                    }
                }
            }
        } catch (SOAPModuleException sme) {
            // A module or JAX-RPC error from any phase replaces everything with a fresh Server
            // fault, and no further module runs, including outbound ones.
            exception = new SOAPException("The message could not be processed for reasons attributable to the processing of the message rather than to the contents of the message itself", "Server", null, "");
            response = new SOAPMessage(request.getSoapVersion());
            response.setException(exception);
            return response;
        } catch (JAXRPCException jre) {
            exception = new SOAPException("The message could not be processed for reasons attributable to the processing of the message rather than to the contents of the message itself", "Server", null, "");
            response = new SOAPMessage(request.getSoapVersion());
            response.setException(exception);
            return response;
        } catch (SOAPFaultException sfe) {
          // A SOAPFaultException becomes a fault carrying its string, the local part of its code
          // and its actor, then handleFault runs from the current module back to the first; any
          // exception there counts as false and ends the walk.
          mepContext.setOutbound();
          exception = new SOAPException(sfe.getFaultString(), sfe.getFaultCode().getLocalPart(), sfe.getFaultActor(), "");
          response = new SOAPMessage(request.getSoapVersion());
          response.setException(exception);
          mepContext.setResponse(SOAPMessageHelper.create(response));
          if (moduleIndex == soapModules.length) {
            moduleIndex--;
          }
          if (moduleIndex > -1) {
            for (; moduleIndex > -1; moduleIndex--) {
              try {
                success = soapModules[moduleIndex].handleFault(mepContext);
              } catch (Exception e) {
                success = false;
              }
              if (!success) {
                break;
              }
            }
          }
        }
        // The reply is read from the context, so a module may replace the response the next
        // handler produced.
        return SOAPMessageHelper.getImplementation(mepContext.getResponse());
    }
    
    /**
     * Any lookup failure yields null, which makes the chain service-level only.
     */
    private SOAPOperation getTargetOperation(SOAPMessage request) {
        try {
            return operationLookup.getOperation(request);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Get a Chain of SOAPModules with two sources of configuration:
     * a) getSOAPModuleChain() returns the service-level SOAPModuleChain
     * b) the operation descriptor of the target operation
     */
    private SOAPModuleChain getSOAPModuleChain(SOAPOperation targetOperation,SOAPMessage request) {
        // Operation modules are appended after the service-level modules, so they run later
        // inbound and earlier outbound; without an operation chain, the service chain is returned
        // as is.
        SOAPModuleChain soapModuleChain = getSOAPModuleChain();
        IOperationDescriptor operationDescriptor = null;
        if (targetOperation == null) {
            return soapModuleChain;
        }
        operationDescriptor = targetOperation.getOperationDescriptor();
        if (operationDescriptor == null) {
            return soapModuleChain;
        }
        SOAPModuleChain operationSOAPModuleChain = getSOAPModuleChain(operationDescriptor);
        if (operationSOAPModuleChain == null) {
            return soapModuleChain;
        }
        if (soapModuleChain == null) {
            return operationSOAPModuleChain;
        }
        soapModuleChain.add(operationSOAPModuleChain.getModules());
        return soapModuleChain;
    }

    private SOAPModuleChain getSOAPModuleChain() {
        // The group name comes from the service context property "soapModuleGroup".
        String soapModuleGroup = (String)service.getContext().getProperty("soapModuleGroup");
        SOAPModuleChain soapModuleChain = null;
        
        if (soapModuleGroup != null) {
            soapModuleChain = SOAPModuleRepo.current().getSOAPModuleChain(SOAPModuleDesignator.create("server",soapModuleGroup));
        } else {
            soapModuleChain = SOAPModuleRepo.current().getSOAPModuleChain(DEFAULT);
        }

        // Modules from the service context property "serverSOAPModuleRegistry" are added to the
        // chain taken from the repository.
        return SOAPModuleUtil.augmentModuleChain(soapModuleChain,service.getContext(),"serverSOAPModuleRegistry");
    }
    
    /**
     * Builds the operation's own chain from its group, looked up strictly, and then from its
     * registry; the result is null when it has neither a group nor registry entries.
     */
    private SOAPModuleChain getSOAPModuleChain(IOperationDescriptor operationDescriptor) {
        if (operationDescriptor == null) {
            return null;
        }
        String soapModuleGroup = operationDescriptor.getSOAPModuleGroup();
        SOAPModuleChain soapModuleChain = null;
        
        if (soapModuleGroup != null) {
            soapModuleChain = SOAPModuleRepo.current().getSOAPModuleChainStrict(SOAPModuleDesignator.create("server",soapModuleGroup));
        } 
        
        ISOAPModuleRegistry soapModuleRegistry = operationDescriptor.getSOAPModuleRegistry();
        // The registry is cast both to List and to SOAPModuleRegistry, so it must be a
        // SOAPModuleRegistry that is also a List.
        if (((List)soapModuleRegistry).size() > 0) {
            if (soapModuleChain == null) {
                soapModuleChain = new SOAPModuleChain();
            }
            soapModuleChain.add(((SOAPModuleRegistry)soapModuleRegistry).getSOAPModuleImpls());
        }
        return soapModuleChain;
    }

    /**
     * Any version other than the SOAP 1.1 envelope namespace is read with SOAP 1.2 attributes; DOM
     * getAttributeNS returns an empty string for a missing attribute, so a missing role becomes
     * null, and mustUnderstand holds only for "true" or "1".
     */
    private SOAPHeaderInfo createSOAPHeaderInfo(Element soapHeader,String soapVersion) {
      QName header = new QName(soapHeader.getNamespaceURI(),soapHeader.getLocalName());
      String role = null;
      String strMustUnderstand = null;
      boolean mustUnderstand = false;

      if (soapVersion.equals("http://schemas.xmlsoap.org/soap/envelope/"))  {
        role = soapHeader.getAttributeNS("http://schemas.xmlsoap.org/soap/envelope/","actor");
        strMustUnderstand = soapHeader.getAttributeNS("http://schemas.xmlsoap.org/soap/envelope/","mustUnderstand");
      } else {
        role = soapHeader.getAttributeNS("http://www.w3.org/2003/05/soap-envelope","role");
        strMustUnderstand = soapHeader.getAttributeNS("http://www.w3.org/2003/05/soap-envelope","mustUnderstand");
      }
      mustUnderstand = (strMustUnderstand!=null && (strMustUnderstand.equals("true") || strMustUnderstand.equals("1")))?true:false;
      return new SOAPHeaderInfo(header,role.length()==0?null:role,mustUnderstand);
    }
    
    /**
     * Supplies the fault actor for a failing header that named no role.
     */
    private String getNextRole(String soapVersion) {
      if  (soapVersion.equals("http://schemas.xmlsoap.org/soap/envelope/"))
        return "http://schemas.xmlsoap.org/soap/actor/next";
      else
        return "http://www.w3.org/2003/05/soap-envelope/role/next";
    }
    
    /**
     * With roles {"A"}, a mandatory header with role "B" is skipped, one with role "A" or no role
     * is kept, and a header without mustUnderstand is always skipped; the HashSet drops equal
     * entries and does not keep message order.
     */
    private SOAPHeaderInfo[] getMustUnderstandHeaders(SOAPHeaderInfo[] soapHeaderInfos, String[] roles) {
      HashSet headers = new HashSet();
      for (int i=0;i<soapHeaderInfos.length;i++) {
        if (soapHeaderInfos[i].mustUnderstand) {
          if (soapHeaderInfos[i].role != null) {
            for (int j=0;j<roles.length;j++) {
              if (soapHeaderInfos[i].role.equals(roles[j])) {
                headers.add(soapHeaderInfos[i]);
                break;
              }
            }
          } else {
            headers.add(soapHeaderInfos[i]);
          }
        }
      }
      SOAPHeaderInfo[] mustUnderstandHeaders = new SOAPHeaderInfo[headers.size()];
      headers.toArray(mustUnderstandHeaders);
      return mustUnderstandHeaders;
    }

    /**
     * Get the description of the module chain plus the soap modules defined for each method of
     * this service.
     *
     * @return The ISOAPModuleDescription of this service.
     */
    public ISOAPModuleDescription getDescription() {
			// Each "method" property of the service context is taken as an operation descriptor;
			// operations with no chain are left out, and a later descriptor with the same name
			// replaces an earlier one.
			SOAPModuleChain soapModuleChain = getSOAPModuleChain();
			Map operations = new HashMap();
			Enumeration operationDescriptors = service.getContext().getProperties("method");
			IOperationDescriptor operationDescriptor = null;
			SOAPModuleChain operationModuleChain = null;
			while(operationDescriptors.hasMoreElements()) {
				operationDescriptor = (IOperationDescriptor)operationDescriptors.nextElement();
				operationModuleChain = getSOAPModuleChain(operationDescriptor);
				if(operationModuleChain != null) {
					operations.put(operationDescriptor.getName(),operationModuleChain.getModules());
				}
			}

			return new SOAPModuleDescription(soapModuleChain.getModules(),operations);
		}
}
