package electric.soap.wsdl.util;

import java.io.IOException;

import org.w3c.dom.Element;

/**
 * writes the detail of a fault.
 */
public interface DetailWriter
{
  /**
   * fills the empty detail element of a fault.
   */
  void write( Element detail ) throws IOException;
}
