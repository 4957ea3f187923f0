/*
 * Mutable holder for per-operation binding settings: the binding QName, operation and message
 * names, SOAP action, input and output namespaces, and whether the operation is wrapped. Setters
 * store values as given with no validation.
 */
package electric.service.descriptor;

import javax.xml.namespace.QName;

public class BindingInfo
{
  /**
   * Fields have package access, so classes in this package can read and write them without the
   * accessors.
   */
  QName bindingQName;
  String operationName;
  String soapAction;
  String messageName;
  
  String inputNamespace;
  String outputNamespace;

  /**
   * False until setWrapped is called.
   */
  boolean wrapped;

  public BindingInfo()
  { }

  public QName getBindingQName()
  {
    return bindingQName;
  }

  public void setBindingQName(QName bindingQName)
  {
    this.bindingQName = bindingQName;
  }

  public String getOperationName()
  {
    return operationName;
  }
    
  public void setOperationName(String val)
  {
    operationName = val;
  }

  public String getSoapAction()
  {
    return soapAction;
  }

  public void setSoapAction(String soapAction)
  {
    this.soapAction = soapAction;
  }
    
  public boolean isWrapped()
  {
    return wrapped;
  }
    
  public void setWrapped(boolean wrapped)
  {
    this.wrapped = wrapped;
  }

  public String getMessageName()
  {
    return messageName;
  }

  public void setMessageName(String messageName)
  {
    this.messageName = messageName;
  }

  public String getInputNamespace()
  {
    return inputNamespace;
  }

  public void setInputNamespace(String inputNamespace)
  {
    this.inputNamespace = inputNamespace;
  }

  public String getOutputNamespace()
  {
    return outputNamespace;
  }

  public void setOutputNamespace(String outputNamespace)
  {
    this.outputNamespace = outputNamespace;
  }
}
