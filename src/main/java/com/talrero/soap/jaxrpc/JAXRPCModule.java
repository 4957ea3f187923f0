package com.talrero.soap.jaxrpc;

import com.talrero.soap.context.MessageExchangeContext;
import com.talrero.soap.module.SOAPModule;
import com.talrero.soap.module.SOAPModuleInfo;

import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.Handler;
import javax.xml.rpc.handler.HandlerInfo;

/**
 * Wraps JAX-RPC Handler as a SOAPModule.
 */

public class JAXRPCModule extends SOAPModule {

  private Handler handler;

  /**
   * Instantiate the SOAPModule (handler) and call its init function
   */
  public void init(SOAPModuleInfo moduleInfo) {

    // Runs first so name, priority and roles are set even if the handler fails below.
    super.init(moduleInfo);

    try {
      // The module class must be a JAX-RPC Handler with a public no-argument constructor.
      this.handler = (Handler)moduleInfo.getSOAPModuleClass().newInstance();
      HandlerInfo handlerInfo = new HandlerInfo(moduleInfo.getSOAPModuleClass(), moduleInfo.getProperties(), moduleInfo.getUnderstandHeaders());
      this.handler.init(handlerInfo);
    }
    catch (Exception ex) {
      String msg = "Unable to instantiate handler: " + moduleInfo.getSOAPModuleClass();
      // Any creation or init failure, including a failed cast, surfaces as an unchecked
      // JAXRPCException.
      throw new JAXRPCException(msg, ex);
    }

    // set headers required for MUST_UNDERSTAND support
    setUnderstandHeaders(handler.getHeaders());

  }

  /**
   * Destroys this instance, make it available for GC
   */
  public void destroy() { this.handler.destroy(); }

  /**
   * Process message context as a request
   * @param context
   */
  public boolean handleRequest(MessageExchangeContext context) {
    // The context is passed straight to the handler, so it must be usable as a JAX-RPC
    // MessageContext.
    return this.handler.handleRequest(context);
  }

  /**
   * Process message context as a response
   * @param context
   */
  public boolean handleResponse(MessageExchangeContext context) {
    return this.handler.handleResponse(context);
  }

  /**
   * Process message context as a fault
   * @param context
   */
  public boolean handleFault(MessageExchangeContext context) {
    return this.handler.handleFault(context);
  }

}
