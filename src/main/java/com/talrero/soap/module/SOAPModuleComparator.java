package com.talrero.soap.module;

import java.util.Comparator;

/**
 * Sort SOAPModules by priority (ascending).
 * Lowest priority modules gets executed first.
 * See SOAP Specification 1.2, Abstract Model
 */

public class SOAPModuleComparator implements Comparator {

/**
 * Compares its two arguments for order.  Returns a negative integer, zero, or a positive integer as the first argument is less than, equal to, or greater than the second.
 * @param o1 the first object to be compared.
 * @param o2 the second object to be compared.
 * @return a negative integer, zero, or a positive integer as the first argument is less than, equal to, or greater than the second.
 * @throws ClassCastException if the arguments' types prevent them from being compared by this Comparator.
 */
public int compare(Object o1, Object o2) {
  // Null on either side is reported as smaller, even when both are null.
  if (o1 == null || o2 == null) { return -1; }
  if (o1 instanceof ISOAPModule == false || o2 instanceof ISOAPModule == false) { throw new ClassCastException("Internal Error"); } 
  ISOAPModule m1 = (ISOAPModule)o1;
  ISOAPModule m2 = (ISOAPModule)o2;
  // Example: priorities 10 and 9000 give -1, so the 10 module runs first.
  if (m1.getPriority() > m2.getPriority()) { return 1; }
  if (m1.getPriority() < m2.getPriority()) { return -1; }
  return 0;
}
}
