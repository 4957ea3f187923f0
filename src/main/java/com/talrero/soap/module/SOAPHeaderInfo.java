package com.talrero.soap.module;

import javax.xml.namespace.QName;

/**
 * Information about a SOAP header required for MUST_UNDERSTAND support
 *
 */
class SOAPHeaderInfo {

  QName header;
  String role;
  /**
   * Whether the header is marked for MUST_UNDERSTAND support.
   */
  boolean mustUnderstand;

  SOAPHeaderInfo(QName header, String role, boolean mustUnderstand) {

    this.header = header;
    this.role = role;
    this.mustUnderstand = mustUnderstand;

  }

}
