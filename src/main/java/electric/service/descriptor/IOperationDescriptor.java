/*
 * Contract for describing one service operation: its name, argument and return details obtained
 * with a Namespaces, declared exception types, documentation, guards and roles, a SOAP module
 * registry and group, binding info and an async flag.
 */
package electric.service.descriptor;

import com.talrero.soap.module.ISOAPModuleRegistry;

import electric.security.IGuard;
import electric.xml.io.Namespaces;

import org.w3c.dom.Element;

public interface IOperationDescriptor
{

  public String getName();

  public ArgDetails getReturnDetails(Namespaces namespaces);

  /**
   * Binds the descriptor to a target class; it throws when the method or a class it names cannot
   * be found.
   */
  public void initialize(Class targetClass) throws NoSuchMethodException, ClassNotFoundException;

  public ArgDetails[] getArgDetails(Namespaces namespaces);

  public Class[] getExceptionTypes();

  public void setExceptionTypes(Class[] exceptionTypes);

  public String getDocumentation();

  public void addGuard(IGuard guard);

  public IGuard[] getGuards();

  public void addRoles(Element subElement);

  public void writeMethod(Element parent);

  public ISOAPModuleRegistry getSOAPModuleRegistry();
  public String getSOAPModuleGroup();

  public BindingInfo getBindingInfo();

  public void setBindingInfo(BindingInfo bindingInfo);

  public boolean isAsync();
}
