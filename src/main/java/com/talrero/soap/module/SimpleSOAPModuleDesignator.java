/*
 * A designator built from a type and an optional name, which it expands into match expressions
 * ordered from general to specific.
 */
package com.talrero.soap.module;

import java.util.ArrayList;
import java.util.List;

class SimpleSOAPModuleDesignator extends SOAPModuleDesignator {
  private String type;
  private String name;

  protected SimpleSOAPModuleDesignator(String partition,
                                       String type,
                                       String name)
  {
    super(partition);
    this.type = type;
    this.name = name;
  }

  /**
   * Leaves the partition to the superclass's no-argument constructor.
   */
  protected SimpleSOAPModuleDesignator(String type,
                                       String name)
  {
    this.type = type;
    this.name = name;
  }

  public String getType() {
    return type;
  }

  public String getName() {
    return name;
  }

  protected String[] createDesignators() {
    List list = new ArrayList();

    // For type "client" and name "orders" the result is "(type=client)" then
    // "(type=client)(name=orders)"; with a null name only the first is produced, and a null type
    // is appended as the text "null".
    StringBuffer buf = new StringBuffer();
    String str = "";
    synchronized (buf) {
      buf.append("(type=");
      buf.append(type);
      buf.append(')');
    }
    str = buf.toString();
    list.add(str);

    if (name != null) {
      buf = new StringBuffer();
      synchronized (buf) {
        buf.append(str);
        buf.append("(name=");
        buf.append(name);
        buf.append(')');
      }
      str = buf.toString();
      list.add(str);
    }

    String[] designators = new String[list.size()];
    list.toArray(designators);
    return designators;
  }
}
