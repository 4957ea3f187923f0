package com.talrero.module.bp.wsdl;

import com.talrero.module.bp.violations.IViolationHandler;
import com.talrero.module.bp.violations.Violation;

import electric.soap.wsdl.SOAPBinding;
import electric.soap.wsdl.SOAPOperation;
import electric.util.array.ArrayUtil;
import electric.util.reflect.IOperation;
import electric.wsdl.Binding;
import electric.wsdl.Message;
import electric.wsdl.Operation;
import electric.wsdl.Part;
import electric.wsdl.PortType;
import electric.wsdl.WSDL;
import electric.xml.dom.WriterUtils;
import electric.xml.io.Type;
import electric.xml.io.array.ArrayType;
import electric.xml.io.schema.SchemaException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * WSDL Validator class that checks a WSDL document for 
 * Basic Profile violations.
 *  
 * Once a violation is found, the violation is recorded in the 
 * Violations array.  When validation is complete, all the Violations
 * that were found during validation are passed into the 
 * IViolationHandler that was defined for the validation.
 */
public class WSDLValidator
{
  // Violations that were recorded during the WSDL validation.
  private Violation[] violations = new Violation[0];
  /**
   * Violations are cleared at the start of each validate() call, so the handler only receives
   * the current run's violations.
   */
  private IViolationHandler violationHandler;
  
  /**
   * The Violation Handler whose handleViolations() method is called
   * when the validation is complete.
   * 
   * @return
   */
  public IViolationHandler getViolationHandler()
  {
    return violationHandler;
  }

  /**
   * Set the ViolationHandler to call when the validation is complete.
   * @param violationHandler
   */
  public void setViolationHandler(IViolationHandler violationHandler)
  {
    this.violationHandler = violationHandler;
  }

  /**
   * Validate the specified WSDL against the Basic Profile rules.
   * @param wsdl
   */
  public void validate(WSDL wsdl)
  {
    // The order of these checks sets the order of the violations array. R2110 entries come first,
    // then R2304, then the per-binding rules in binding order.
    violations = new Violation[0];
    checkSoapEncArray(wsdl);
    checkOverloading(wsdl);
    checkBindings(wsdl);
    
    try
    {
      // The handler gets the WSDL as serialized document text, not the WSDL object.
      // violationHandler must be set before validate() or this throws a NullPointerException. If
      // serialization throws SchemaException, the handler is never called.
      violationHandler.handleViolations( this.violations, WriterUtils.toString(wsdl.getDocument(), 2, false) );
    }
    catch (SchemaException e)
    {
    }
  }
 

  /**
   * Review all the bindings on the WSDL to ensure that they do not contain
   * any Basic Profile violations.
   * 
   * @param wsdl
   */
  private void checkBindings(WSDL wsdl)
  {
    Enumeration wsdlBindings = wsdl.getBindings();
    while (wsdlBindings.hasMoreElements())
    {
      Binding binding = (Binding)wsdlBindings.nextElement();

      checkTransports(binding);
      
      checkNonSoapBindings(binding);

      checkOperations(binding);
    }
  }


  /**
   * Check the encoding and the document-literal parts of every operation of the binding.
   * @param binding
   */
  private void checkOperations(Binding binding)
  {
    IOperation[] operations = binding.getOperations();
    for (int index = 0; index < operations.length; index++)
    {
      // This WSDL validator checks instantiated Operations instead of the Operation
      // info directly included in the WSDL.
      if (operations[index] instanceof SOAPOperation)
      {
        checkEncoding( (SOAPOperation) operations[index] );
      }
      // checkEncoding runs first. checkDocLitParts returns early for encoded operations, so an
      // encoded operation yields R2706 but never R2210.
      checkDocLitParts( operations[index] );
    }
  }


  /**
   * R2702:  The HTTP transport is explicitly identified in all
   *         bindings.
   * @param binding
   */
  private void checkTransports(Binding binding)
  {
    // This compares exact classes, so a subclass of SOAPBinding is reported as R2401 here and
    // returns before the transport checks. checkNonSoapBindings uses instanceof instead.
    if( !binding.getClass().equals( SOAPBinding.class ) )
    {
      if (binding instanceof SOAPBinding)
      {
        addViolation( "R2401", "A wsdl:binding element in a DESCRIPTION MUST use WSDL SOAP Binding as defined in WSDL 1.1 Section 3." );
      }
      return;
    }
    
    SOAPBinding soapBinding = (SOAPBinding) binding;
    
    // A missing transport gives R2701 only. R2702 is checked only when a transport is present.
    if (soapBinding.getTransport() == null)
    {
      addViolation("R2701", " The wsdl:binding element in a DESCRIPTION MUST be constructed so that its soapbind:binding child element specifies the transport attribute.");
    }
    else
    {
      // This is an exact string match, so a trailing slash or different case gives R2702.
      if (!soapBinding.getTransport().equals("http://schemas.xmlsoap.org/soap/http"))
      {
        addViolation("R2702", "A wsdl:binding element in a DESCRIPTION MUST specify the HTTP transport protocol with SOAP binding. Specifically, the transport attribute of its soapbind:binding child MUST have the value \"http://schemas.xmlsoap.org/soap/http\".");
      }
    }
  }


  /**
   * R2401: a binding that is not a SOAPBinding violates the Profile.
   * @param binding
   */
  private void checkNonSoapBindings(Binding binding)
  {
    if (!(binding instanceof SOAPBinding))
    {
      addViolation("R2401", " A wsdl:binding element in a DESCRIPTION MUST use WSDL SOAP Binding as defined in WSDL 1.1 Section 3.");
    }
  }


  /**
   * Encoded operations violate the Profile, which requires literal use.
   * @param operation
   */
  private void checkEncoding(SOAPOperation operation)
  {
    // R2706
    if (operation.isEncoded())
    {
      addViolation("R2706", "A wsdl:binding in a DESCRIPTION MUST use the value of \"literal\" for the use attribute in all soapbind:body, soapbind:fault, soapbind:header and soapbind:headerfault elements.");
    }
  }



  /**
   * Review all Message definitions on the WSDL.
   * @param wsdl
   */
  private void checkMessages(WSDL wsdl)
  {
    // R2306
    Enumeration messages = wsdl.getMessages();
    while (messages.hasMoreElements())
    {
      Message message = (Message)messages.nextElement();
      Part[] parts = message.getParts();
      for( int index = 0; index < parts.length; index++ )
      {
        if (parts[index].getType() != null && 
            parts[index].getSchemaElement() != null )
        {
          addViolation( "R2306", " A wsdl:message in a DESCRIPTION MUST NOT specify both type and element attributes on the same wsdl:part." );
        }
      }
    }
  }

  /**
   * Check for operations that are overloaded.
   * @param wsdl
   */
  private void checkOverloading(WSDL wsdl)
  {
    Enumeration portTypes = wsdl.getPortTypes();
    while (portTypes.hasMoreElements())
    {
      PortType portType = (PortType)portTypes.nextElement();

      // R2304
      List operationNames = new ArrayList();
      Operation[] operations = portType.getOperations();
      for (int index = 0; index < operations.length; index++)
      {
        Operation operation = operations[index];

        String name = operation.getName();
        if (operationNames.contains( name ) )
        {
          addViolation("R2304", "A wsdl:portType in a DESCRIPTION MUST have operations with distinct values for their name attributes.");
        }
        else
        {
          operationNames.add( name );
        }
      }
    }
  }



  /**
   * R2110:  In a DESCRIPTION, declarations MUST NOT extend or restrict the soapenc:Array type.
   * @param wsdl
   */
  private void checkSoapEncArray(WSDL wsdl)
  {
    // - Declarations MUST NOT extend or restrict the soapenc:Array type
    Enumeration types = wsdl.getTypes();
    while (types.hasMoreElements())
    {
      Type type = (Type)types.nextElement();
      // Only types whose class is exactly ArrayType are inspected. Subclasses of ArrayType are
      // skipped.
      if (ArrayType.class.equals(type.getClass()))
      {
        ArrayType arrayType = (ArrayType)type;

        if (!arrayType.isStandard())
        {
          addViolation("R2110", " In a DESCRIPTION, declarations MUST NOT extend or restrict the soapenc:Array type.");
        }
      }
    }
  }

  
  /**
   * R2210:  If a document-literal binding in a DESCRIPTION does not specify the parts attribute on a soapbind:body element, the 
   *         corresponding abstract wsdl:message MUST define zero or one wsdl:parts.
   * @param bindingOperation
   */
  private void checkDocLitParts(IOperation bindingOperation)
  {
    if (!(bindingOperation instanceof SOAPOperation))
    {
      // If the binding is not a SOAP binding, then don't check it.
      return;
    }
    SOAPOperation operation = (SOAPOperation)bindingOperation;
    
    //  If the binding's encoding is "rpc" or we are encoded then ignore these requirements
    if (operation.isEncoded() || operation.isRPC())
    {
      // Only document-literal bindings are checked here.
      return;
    }
    
    // Input and output messages are checked separately, so one operation can add up to two R2210
    // entries. A message with 0 or 1 part passes; 2 or more fails.
    if (operation.getInput().getMessageDecl().getMessage().getPartCount() > 1)
    {
      addViolation("R2210", "If a document-literal binding in a DESCRIPTION does not specify the parts attribute on a soapbind:body element, the corresponding abstract wsdl:message MUST define zero or one wsdl:parts.");
    }
    if (operation.getOutput() != null && operation.getOutput().getMessageDecl().getMessage().getPartCount() > 1)
    {
      addViolation("R2210", "If a document-literal binding in a DESCRIPTION does not specify the parts attribute on a soapbind:body element, the corresponding abstract wsdl:message MUST define zero or one wsdl:parts.");
    }
  }


  /**
   * R2203:  An rpc-literal binding in a DESCRIPTION MUST refer, in its soapbind:body element(s), only to wsdl:part element(s) that have
   *         been defined using the type attribute.
   * @param bindingOperation
   */
  private void checkRpcLitParts(IOperation bindingOperation)
  {
    if (!(bindingOperation instanceof SOAPOperation))
    {
      // If the binding is not a SOAP binding, then don't check it.
      return;
    }
    SOAPOperation operation = (SOAPOperation)bindingOperation;

    //  Document-literal bindings are not checked here.
    if (!operation.isEncoded() && !operation.isRPC())
    {
      return;
    }
    
    Part[] parts = operation.getInput().getMessageDecl().getMessage().getParts();

    for (int index = 0; index < parts.length; index++)
    {
      Part part = parts[index];
      // This flags a part that has no type, and also a part that has an element even when it also
      // has a type. There is one violation per part, so three bad input parts give three R2203
      // entries.
      if (part.getType() == null ||
          part.getSchemaElement() != null)
      {
        addViolation("R2203", " An rpc-literal binding in a DESCRIPTION MUST refer, in its soapbind:body element(s), only to wsdl:part element(s) that have been defined using the type attribute.");
      }
    }
    
    parts = operation.getOutput().getMessageDecl().getMessage().getParts();
    for (int index = 0; index < parts.length; index++)
    {
      Part part = parts[index];
      if (part.getType() == null ||
          part.getSchemaElement() != null)
      {
        addViolation("R2203", " An rpc-literal binding in a DESCRIPTION MUST refer, in its soapbind:body element(s), only to wsdl:part element(s) that have been defined using the type attribute.");
      }
    }
  }


  /**
   * Add a violation to the list of Violations.
   * 
   * @param requirementId R# value that was broken
   * @param message Message indicating why the violation is a violation.
   */
  private void addViolation( String requirementId, String message )
  {
    // The field is reassigned on every call. Recording order is the order in which the checks run.
    violations = (Violation[])ArrayUtil.addElement( violations, new Violation( requirementId, message ) );
  }


  /**
   * Return the validation errors that were found.
   */
  public Violation[] getViolations()
  {
    // This returns the same array instance that validate() passes to the handler.
    return violations;
  }
}
