package com.talrero.soap.module;

import electric.util.exception.CausedException;

/**
 * Any exception thrown by SOAPModule.  This is an implementation of electric.util.exception.CausedException
 * so that its callers can self-inspect its causedby.
 */

public class SOAPModuleException extends CausedException {

  /**
   * Message-only form, with no underlying cause.
   */
  public SOAPModuleException(String message) {
    super(message);
  }

  public SOAPModuleException(String message, Throwable throwable) {
    super(message, throwable);
  }

}
