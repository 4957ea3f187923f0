package electric.wsdl;

import electric.glue.IGLUEContextConstants;
import electric.glue.IGLUELoggingConstants;
import electric.holder.Holders;
import electric.service.descriptor.ArgDetails;
import electric.service.descriptor.IOperationDescriptor;
import electric.soap.ISOAPConstants;
import electric.util.Context;
import electric.util.XURL;
import electric.util.array.ArrayUtil;
import electric.util.classloader.ClassLoaders;
import electric.util.log.Log;
import electric.util.named.IQNamed;
import electric.util.product.Product;
import electric.wsdl.personality.IWSDLPersonality;
import electric.wsdl.personality.explicit.ExplicitWSDLPersonality;
import electric.xml.dom.DomUtils;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.model.IModel;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * WSDL represents a Web Services Definition Language web service interface. It holds the types, messages, port
 * types, bindings and services of a WSDL document in its namespaces and can write them out as a DOM document.
 */
public final class WSDL implements IWSDLConstants, IGLUELoggingConstants, IGLUEContextConstants, ISOAPConstants {
  // ******************************************************************************
  // Static declarations
  // ******************************************************************************

  /**
   * array of protocols to use
   */
  private static String[] protocols = new String[0];

  static {
    // Every WSDL instance relies on the product being started, so startup runs once when the class
    // is first loaded, before any instance exists.
    Product.startup ();
  }

  /**
   * the path for this wsdl
   */
  private String path;

  /**
   * the name of the service
   */
  private String name;

  /**
   * the service's target namespace
   */
  private String targetNamespace;

  /**
   * the list of namespaces
   */
  private Namespaces namespaces;

  /**
   * the wsdl document
   */
  private Document document;

  /**
   * Message tModel used in uddi
   */
  private String messageTModel;

  /**
   * Interface tModel used in uddi
   */
  private String interfaceTModel;

  /**
   * default encoding style
   */
  private String encodingStyle;

  /**
   * The current wsdl personality
   */
  private IWSDLPersonality personality = new ExplicitWSDLPersonality ();

  /**
   * Get the current wsdl personality for this WSDL
   * @return the current wsdl personality for this WSDL
   */
  public IWSDLPersonality getPersonality ()
  {
    return personality;
  }

  /**
   * Set the wsdl personality for this WSDL
   * @param personality the new wsdl personality for this WSDL
   */
  public void setPersonality (IWSDLPersonality personality)
  {
    this.personality = personality;
  }

  /**
   * Set the default encoding style for this WSDL
   * @param encodingStyle the new default encoding style for this WSDL
   */
  public void setEncodingStyle (String encodingStyle)
  {
    this.encodingStyle = encodingStyle;
  }

  /**
   * Get the default encoding style for this WSDL
   * @return default encoding style String for this WSDL
   */
  public String getEncodingStyle ()
  {
    return encodingStyle;
  }

  /**
   * Use the specified array of protocol strings when adding port types
   * @param protocols array of protocol strings
   */
  public static void setProtocols (String[] protocols)
  {
    WSDL.protocols = protocols;
  }

  /**
   * add a protocol to the array of protocols, unless already present
   *
   * @param protocol the protocol string
   */
  public static void addProtocol (String protocol)
  {
    if (!ArrayUtil.contains (protocol, protocols))
    {
      // The array is replaced rather than grown in place, so callers that already hold the old
      // array from getProtocols keep seeing the earlier set.
      protocols = (String[]) ArrayUtil.addElement (protocols, protocol);
    }
  }

  /**
   * Get the array of protocols
   *
   * @return the array of protocols
   */
  public static String[] getProtocols ()
  {
    return protocols;
  }

  /**
   * add a new portType definition to this WSDL document
   *
   * @param portTypeName The name of the portType
   * @param methods An array of all IOperationDescriptor instances representing the operation available on the
   *        PortType
   * @param service The backend service implementation
   * @param endpoints the endpoints of the ports
   * @param context the context
   * @throws WSDLException If there was a problem during the creation of this wsdl document
   * @throws SchemaException If an unknow schema element was detected.
   */
  public void addPortType (String portTypeName, IOperationDescriptor[] methods, Service service, XURL[] endpoints, Context context)
    throws WSDLException, SchemaException
  {
    // Referenced types are registered in the namespaces before any factory writes ports, so the
    // messages and bindings a factory builds can resolve them.
    addDependencies(methods, context);

    // get protocols
    String[] protocols = getProtocols ();

    // for each protocol, create portType, binding and port
    for (int j = 0; j < protocols.length; j++)
    {
      // One factory runs per registered protocol, and each adds its own portType, binding and
      // port. If the protocol list is empty, only the dependencies are added and no ports are
      // created.
      IWSDLFactory factory = WSDLFactories.getFactory (protocols[j]);

      factory.addPorts (this, service, portTypeName, methods, endpoints, context);
    }
  }
  
  /**
   * add dependencies for these methods by traversing through the 
   * methods and context in order to find referenced types. Add all
   * types in the closure of the method arguments and return types
   * @param methods the methods for the portType
   * @param context the context
   * @throws SchemaException
   */
  private void addDependencies(IOperationDescriptor[] methods, Context context) throws SchemaException
  {
    // One visited set is shared by the method pass and the context pass, so a type reached from
    // both is expanded only once.
    Hashtable closure = new Hashtable();
    
    addDependenciesForMethods(closure, methods);
    
    addDependenciesForContext(closure, context);
  }
  
  /**
   * add all types in the closure of the method arguments and return types
   * @param closure the current collection of visited types
   * @param methods the methods for the portType
   * @throws SchemaException
   */
  private void addDependenciesForMethods(Hashtable closure, IOperationDescriptor[] methods) throws SchemaException
  {
    // for each method
    for (int i=0; i < methods.length; i++)
    {
      // add return type dependencies
      ArgDetails retArgDetails = methods[i].getReturnDetails(namespaces);
      
      // void might have a null return argument details object
      if ((retArgDetails != null) && (retArgDetails.getType() != null)) addDependencies(closure, retArgDetails.getType());
    
      // add arguments dependencies
      ArgDetails[] argDetails = methods[i].getArgDetails(namespaces);

      // An operation with no argument details is skipped rather than treated as an error.
      if (argDetails != null)
      {
        // Each argument type is passed without a null check, unlike the return type above, so an
        // argument detail with a null type reaches the closure walk unchecked.
        for (int j=0; j < argDetails.length; j++) addDependencies(closure, argDetails[j].getType());
      }
    }
  }

  /**
   * add all types supplied as xmlInclude parameters in the context
   * @param closure the current collection of visited types
   * @param context the context
   * @throws SchemaException
   */
  private void addDependenciesForContext(Hashtable closure, Context context) throws SchemaException
  {
    // Every "xmlInclude" property names a Java class whose type is added even when no method
    // signature refers to it.
    Enumeration en = context.getProperties("xmlInclude");
    
    while (en.hasMoreElements())
    {
      try
      {
        String className = (String)en.nextElement();
        // A class that cannot be loaded is only logged, and the remaining includes are still
        // processed.
        Class javaClass = ClassLoaders.loadClass(className);
        
        addDependencies(closure, getTypeForJavaClass(javaClass));
      }
      catch (ClassNotFoundException exception)
      {
        if (Log.isLogging(EXCEPTION_EVENT)) Log.log(EXCEPTION_EVENT, "unable to find java class", exception);
      }
    }
  }
  
  /**
   * add all types in the closure of this type. The closure is determined
   * by finding all types which this type is dependent.
   * @param closure the current collection of visited types
   * @param type the type
   * @throws SchemaException
   */
  void addDependencies(Hashtable closure, Type type)
    throws SchemaException
  {
    // encountered already - exit
    if (closure.get(type) != null) return;

    // addDependencied for dependency resolution
    closure.put(type, type);
    
    // get first level of dependencies for this type
    Vector dependencies = new Vector();
    
    // This collects only the direct dependencies of the type. The recursion below walks the rest,
    // and marking the type before recursing stops cycles such as a type that refers to itself.
    type.addDependencies(dependencies);
    
    // recursively resolve dependencies for this type
    for (Enumeration en=dependencies.elements(); en.hasMoreElements();)
    {
      addDependencies(closure, (Type)en.nextElement());
    }
  }
  
  /**
   * Get the Type with the specified java class; for holder classes the type of the held field is used
   * @param javaClass Class to find
   * @return Type equivelent to this java class
   */
  public Type getTypeForJavaClass (Class javaClass) throws SchemaException
  {
    // For a holder class the type of the held field is looked up. If the field cannot be read, the
    // failure is logged and the holder class itself is looked up instead.
    if (Holders.isHolder (javaClass))
    {
      try
      {
        javaClass = Holders.getField (javaClass).getType ();
      }
      catch (Exception exception)
      {
        if (Log.isLogging (EXCEPTION_EVENT))
        {
          Log.log (EXCEPTION_EVENT, exception);
        }
      }
    }

    return namespaces.getTypeWithJavaClass (javaClass);
  }

  /**
   * Get the Type with the specified qname in default namespace
   * @param qname String name of Type to find
   * @return the Type with this qname
   */
  public Type getType (String qname) throws SchemaException
  {
    // A name with a prefix is resolved through its prefix. A bare name is looked up in the
    // namespace with the empty URI, not in the target namespace.
    if (qname.indexOf (':') != -1)
    {
      return namespaces.getTypeWithQName (qname);
    }
    // default namespace
    else
    {
      return namespaces.getTypeWithQName ("", qname);
    }
  }

  /**
   * Get the component with the specified qname and target type
   * @param qname name of component to find
   * @param type the target type
   * @return the component with this qname
   */
  public IQNamed getNamed (String qname, Class type) throws SchemaException
  {
    // qualified with prefix
    if (qname.indexOf (':') != -1)
    {
      return namespaces.getItem (qname, type);
    }
    // qualified against target namespace
    else
    {
      // Unlike getType and getElement, a bare name here is resolved against the target namespace.
      return namespaces.getItem (targetNamespace, qname, type);
    }
  }

  /**
   * Get the schema element with the specified qname in default namespace
   * @param qname String name of schema element to find
   * @return the schema element with this qname
   */
  public SchemaElement getElement (String qname) throws SchemaException
  {
    if (qname.indexOf (':') != -1)
    {
      return (SchemaElement) namespaces.getItem (qname, SchemaElement.class);
    }
    // default namespace
    else
    {
      // A bare element name is looked up in the namespace with the empty URI, the same way getType
      // does it.
      return (SchemaElement) namespaces.getItem ("", qname, SchemaElement.class);
    }
  }

  /**
   * Set the path for this WSDL
   * @param path the path for this WSDL
   */
  public void setPath (String path)
  {
    this.path = path;
  }

  /**
   * Get the path for this WSDL
   * @return the path for this WSDL
   */
  public String getPath ()
  {
    return path;
  }

  /**
   * set the list of namespaces for this wsdl
   * @param namespaces Namespaces instance to use
   */
  public void setNamespaces (Namespaces namespaces)
  {
    this.namespaces = namespaces;
  }

  /**
   * get the list of namespaces for this wsdl
   * @return the namespaces for this WSDL
   */
  public Namespaces getNamespaces ()
  {
    return namespaces;
  }

  /**
   * set the name of this service
   * @param name the service name
   */
  public void setName (String name)
  {
    this.name = name;
  }

  /**
   * get the name for this service
   * @return the name for this service
   */
  public String getName ()
  {
    return name;
  }

  /**
   * set the target namespace for this WSDL
   * @param targetNamespace the targetNamespace name for this WSDL
   */
  public void setTargetNamespace (String targetNamespace)
  {
    this.targetNamespace = targetNamespace;
  }

  /**
   * get the target namespace for this WSDL
   * @return the targetNamespace for this WSDL
   */
  public String getTargetNamespace ()
  {
    return targetNamespace;
  }

  /**
   * get the target namespace for a service with the specified name and context. look in the context for the
   * "targetNamespace" property and if existing use it. otherwise use prefix defined in the application properties
   * @param name the name of the service
   * @param context the property context
   * @return the targetNamespace for this WSDL
   */
  public static String getTargetNamespace (String name, Context context)
  {
    // look for "targetNamespace" in the context
    String targetNamespace = (String) Context.getProperty (context, "targetNamespace");

    // An explicit context value takes priority over the application-wide prefix.
    if (targetNamespace != null)
    {
      return targetNamespace;
    }

    // use default prefix
    String prefix = Context.application ().getStringProperty ("targetNamespacePrefix");

    // For example, the prefix "urn:" with the name "Calc" gives "urn:Calc/".
    return prefix + name + "/";
  }

  /**
   * Get the endpoints located in the WSDL document.
   *
   * @return array containing endpoint urls
   */
  public XURL[] getEndpoints ()
  {
    XURL[] endpoints = new XURL[0];

    Enumeration services = getServices ();

    while (services.hasMoreElements ())
    {
      Service service = (Service) services.nextElement ();
      Port[] ports = service.getPorts ();

      for (int i = 0; i < ports.length; i++)
      {
        // Each port adds one entry, so an endpoint shared by several ports appears more than once
        // in the result.
        endpoints = (XURL[]) ArrayUtil.addElement (endpoints, ports[i].getEndpoint ());
      }
    }

    return endpoints;
  }

  /**
   * Get the endpoints of the ports of the specified class located in the WSDL document.
   *
   * @param portType the port class
   * @return array containing endpoint urls
   */
  public XURL[] getEndpoints (Class portType)
  {
    XURL[] endpoints = new XURL[0];

    Enumeration services = getServices ();

    while (services.hasMoreElements ())
    {
      Service service = (Service) services.nextElement ();
      Port[] ports = service.getPorts (portType);

      for (int i = 0; i < ports.length; i++)
      {
        endpoints = (XURL[]) ArrayUtil.addElement (endpoints, ports[i].getEndpoint ());
      }
    }

    return endpoints;
  }

  /**
   * add the component to this wsdl
   * @param qnamed the component to add
   */
  public void add (IQNamed qnamed)
  {
    namespaces.addItem (qnamed);
  }

  /**
   * Get all messages in this document
   * @return an enumeration of Messages in document
   */
  public Enumeration getMessages ()
  {
    return namespaces.getItems (Message.class);
  }

  /**
   * Get the message with the specified qname
   * @param qname qname name of this message
   * @return the message with this qname
   */
  public Message getMessage (String qname) throws SchemaException
  {
    return (Message) getNamed (qname, Message.class);
  }

  /**
   * Get all PortTypes in this document
   * @return an enumeration of PortTypes in document
   */
  public Enumeration getPortTypes ()
  {
    return namespaces.getItems (PortType.class);
  }

  /**
   * Get the Port Type with the specified qname
   * @param qname qname name of this port type
   * @return the port type with this qname
   */
  public PortType getPortType (String qname) throws SchemaException
  {
    return (PortType) getNamed (qname, PortType.class);
  }

  /**
   * Get all bindings in this document
   * @return an enumeration of Bindings in document
   */
  public Enumeration getBindings ()
  {
    return namespaces.getItems (Binding.class);
  }

  /**
   * Get the binding with the specified qname
   * @param qname qname name of this binding
   * @return the binding with this qname
   */
  public Binding getBinding (String qname) throws SchemaException
  {
    return (Binding) getNamed (qname, Binding.class);
  }

  /**
   * Get the bindings with the specified class
   * @param type the java class to find bindings
   * @return the bindings with this java class
   */
  public Binding[] getBindings (Class type)
  {
    Binding[] bindings = new Binding[0];

    Enumeration en = namespaces.getItems (type);

    while (en.hasMoreElements ())
    {
      // Every item of the given class is collected, and the cast to Binding[] expects the class to
      // be a Binding type.
      bindings = (Binding[]) ArrayUtil.addElement (bindings, en.nextElement ());
    }

    return bindings;
  }

  /**
   * Get the ports with the specified class
   * @param type the java class to find ports
   * @return the ports with this java class
   */
  public Port[] getPorts (Class type)
  {
    Port[] ports = new Port[0];

    Enumeration services = getServices ();

    while (services.hasMoreElements ())
    {
      Service service = (Service) services.nextElement ();

      // get all ports on this service
      Port[] array = service.getPorts ();

      // for each port
      for (int i = 0; i < array.length; i++)
      {
        // add to list if correct type
        if (type.isInstance (array[i]))
        {
          ports = (Port[]) ArrayUtil.addElement (ports, array[i]);
        }
      }
    }

    return ports;
  }

  /**
   * Get all services in this document
   * @return an enumeration of Services in document
   */
  public Enumeration getServices ()
  {
    return namespaces.getItems (Service.class);
  }

  /**
   * Get the service with the specified qname
   * @param qname qname name of this service
   * @return the service with this qname
   */
  public Service getService (String qname) throws SchemaException
  {
    return (Service) getNamed (qname, Service.class);
  }

  /**
   * Get the messageTModel for this wsdl
   * @return the messageTModel uddi that uniquely identifies this
   */
  public String getMessageTModel ()
  {
    return messageTModel;
  }

  /**
   * Set the tModel for this wsdl
   * @param tModel the messageTModel uddi that uniquely identifies this
   */
  public void setMessageTModel (String tModel)
  {
    messageTModel = tModel;
  }

  /**
   * Get the interfaceTModel for this wsdl
   * @return the interfaceTModel uddi that uniquely identifies this
   */
  public String getInterfaceTModel ()
  {
    return interfaceTModel;
  }

  /**
   * Set the interfaceTModel for this wsdl
   * @param tModel the interfaceTModel uddi that uniquely identifies this
   */
  public void setInterfaceTModel (String tModel)
  {
    interfaceTModel = tModel;
  }

  /**
   * Get the operations POJO for the specified bindingClass
   * @param bindingClass java class of binding interested in getting Operations for
   * @return the Operations POJO
   */
  public Operations getOperationsForBindingClass (Class bindingClass)
  {
    Operations operations = new Operations (this);

    Binding[] bindings = getBindings (bindingClass);

    for (int i = 0; i < bindings.length; i++)
    {
      operations.addOperations (bindings[i].getOperations ());
    }

    return operations;
  }

  /**
   * Get all types in this WSDL
   * @return all types
   */
  public Enumeration getTypes ()
  {
    return namespaces.getItems (Type.class);
  }

  /**
   * Get all types for bindings of the specified class
   * @param bindingClass - the class of the binding to get types for
   * @return all types for bindings of specified class
   */
  public Enumeration getTypesForBindings (Class bindingClass) throws SchemaException
  {
    return getTypesForBindings (bindingClass, true);
  }

  /**
   * Get all user defined types (not standard) for this specified binding class.
   * @param bindingClass the binding class to get types for
   * @param includeNonReferencedTypes includes types which are not referenced in bindings
   * @return the types used in bindings specified
   */
  public Enumeration getTypesForBindings (Class bindingClass, boolean includeNonReferencedTypes) throws SchemaException
  {
    // set containing all types in all bindings of specified type
    Hashtable in = new Hashtable ();

    // set containing all types in all bindings of a different type
    Hashtable out = new Hashtable ();

    Enumeration bindings = getBindings ();

    while (bindings.hasMoreElements ())
    {
      Binding binding = (Binding) bindings.nextElement ();

      Enumeration types = binding.getTypes ();

      while (types.hasMoreElements ())
      {
        Type type = (Type) types.nextElement ();

        // exclude all standard types
        if (type.isStandard ())
        {
          continue;
        }

        // The same type can land in both sets when bindings of different classes share it, and it
        // is still returned through "in".
        if (bindingClass.isInstance (binding))
        {
          in.put (type, Boolean.TRUE);
        }
        else
        {
          out.put (type, Boolean.TRUE);
        }
      }
    }

    // if necessary, add types which are not contained in any bindings at all
    if (includeNonReferencedTypes)
    {
      Enumeration types = getTypes ();

      while (types.hasMoreElements ())
      {
        Type type = (Type) types.nextElement ();

        if (type.isStandard ())
        {
          continue;
        }

        // Only types used by no binding at all are added. A type used solely by bindings of
        // another class stays out of the result.
        if ((in.get (type) == null) && (out.get (type) == null))
        {
          in.put (type, Boolean.TRUE);
        }
      }
    }

    // return all types found in bindings of the specified class, plus non-referenced types if requested
    return in.keys ();
  }

  /**
   * Set the current DOM for this wsdl
   * @param document the DOM
   */
  public void setDocument (Document document)
  {
    this.document = document;
  }

  /**
   * Get the WSDL document for this wsdl, building it on first use
   * @return a XML representation of this WSDL
   */
  public synchronized Document getDocument () throws SchemaException
  {
    // The document is built once and cached. Later changes to the namespaces do not show up unless
    // setDocument(null) clears the cache.
    if (document != null)
    {
      return document;
    }

    // create new document and populate namespace
    document = DomUtils.newDocument ();

    // set namespaces
    DomUtils.addPotentialNamespacePrefix (document, "tns", targetNamespace);
    // These prefixes are offered to the document in advance, so the sections written below can use
    // them.
    DomUtils.addPotentialNamespacePrefix (document, "soap", "http://schemas.xmlsoap.org/wsdl/soap/");
    DomUtils.addPotentialNamespacePrefix (document, "soap12", "http://schemas.xmlsoap.org/wsdl/soap12/");
    DomUtils.addPotentialNamespacePrefix (document, "http", "http://schemas.xmlsoap.org/wsdl/http/");
    DomUtils.addPotentialNamespacePrefix (document, "mime", "http://schemas.xmlsoap.org/wsdl/mime/");
    DomUtils.addPotentialNamespacePrefix (document, "xsd", SchemaProperties.getDefaultSchema ());
    DomUtils.addPotentialNamespacePrefix (document, "soapenc", "http://schemas.xmlsoap.org/soap/encoding/");
    DomUtils.addPotentialNamespacePrefix (document, "wsdl", "http://schemas.xmlsoap.org/wsdl/");
    DomUtils.addPotentialNamespacePrefix (document, "tme", SchemaProperties.getTmeNamespace ());

    // add generated by information
    document.appendChild (document.createComment ("generated by " + Product.getShortDescription () + " on " + new Date ()));

    // create matching Element
    Element definitions = DomUtils.setRoot (document, "wsdl", //$NON-NLS-1$
        "definitions", "http://schemas.xmlsoap.org/wsdl/"); //$NON-NLS-1$ //$NON-NLS-2$

    // add attributes
    DomUtils.setAttribute (definitions, "name", name); //$NON-NLS-1$
    // The sections are written in the order types, messages, portTypes, bindings, services, which
    // matches the element order of a WSDL definitions element.
    DomUtils.setAttribute (definitions, "targetNamespace", targetNamespace); //$NON-NLS-1$

    // create types element
    Element typesElement = DomUtils.addElement (definitions, "wsdl", "types"); //$NON-NLS-1$ //$NON-NLS-2$

    // write out the schema of each type
    Enumeration types = namespaces.getItems (Type.class);

    while (types.hasMoreElements ())
    {
      Type type = (Type) types.nextElement ();

      // ignore all standard and anonymous types
      if (type.isStandard () || type.isAnonymous () || ((type instanceof IModel) && (type.getName () == null))) continue;

      // add schema to "types" element
      type.appendSchema (typesElement, false);
    }

    // write out all schema elements
    Enumeration elements = namespaces.getItems (SchemaElement.class);

    // Global schema elements are written into the same types element, after the types.
    while (elements.hasMoreElements ())
    {
      ((SchemaElement) elements.nextElement ()).appendSchema (typesElement, false);
    }

    // remove types element if empty
    if (!typesElement.hasChildNodes ())
    {
      // A WSDL with no user types and no elements gets no empty types element.
      typesElement.getParentNode ().removeChild (typesElement);
    }

    // create messages in wsdl document
    Enumeration messages = getMessages ();

    while (messages.hasMoreElements ())
    {
      ((Message) messages.nextElement ()).writeWSDL (definitions);
    }

    // create portTypes in wsdl document
    Enumeration portTypes = getPortTypes ();

    while (portTypes.hasMoreElements ())
    {
      ((PortType) portTypes.nextElement ()).writeWSDL (definitions);
    }

    // create Bindings in wsdl document
    Enumeration bindings = getBindings ();

    while (bindings.hasMoreElements ())
    {
      ((Binding) bindings.nextElement ()).writeWSDL (definitions);
    }

    // create Services in wsdl document
    Enumeration services = getServices ();

    while (services.hasMoreElements ())
    {
      ((Service) services.nextElement ()).writeWSDL (definitions);
    }

    return document;
  }
  
  
  /**
  * Get the identity of this wsdl object.
  * @return the hash code
  */
  public int hashCode()
  {
    // calculate a unique identifier
    StringBuffer objIdentifier = new StringBuffer(512);
    
    // When path is null, the text "null" is appended, so a missing path does not throw an
    // exception here.
    objIdentifier.append(this.path);
    
    if (this.name != null) objIdentifier.append(this.name);

    // This appends name, not targetNamespace, so the target namespace never affects the hash.
    // Equal objects still hash alike as long as that stays true.
    if (this.targetNamespace != null) objIdentifier.append(this.name);
            
    return objIdentifier.toString().toUpperCase(Locale.ENGLISH).toLowerCase(Locale.ENGLISH).hashCode();
  }
  
  /**
  * Compare this wsdl descriptor object to that passed and indicate whether or
  * not they describe the same webservice.  
  * @param anObject The object to compare.
  * @return true if specified object describes this webservice - otherwise
  * false.
  */
  public boolean equals(Object anObject)  
  {
    if (this == anObject) return true;

    if (anObject != null && anObject instanceof WSDL)
    {
      WSDL otherWSDL = (WSDL)anObject;

      // All three comparisons ignore case, and hashCode folds case to match. A null path is equal
      // only to another null path.
      boolean con1 = this.path == null ? otherWSDL.path == null : this.path.equalsIgnoreCase(otherWSDL.path);
      
      boolean con2 = false;
      
      boolean con3 = false;
      
      if (this.name == null)
      {
        con2 = otherWSDL.name == null ? true : false;
      }
      else
      {
        con2 = this.name.equalsIgnoreCase(otherWSDL.name);
      }
      
      if (this.targetNamespace == null)
      {
        con3 = otherWSDL.targetNamespace == null ? true : false;
      }
      else
      {
        con3 = this.targetNamespace.equalsIgnoreCase(otherWSDL.targetNamespace);        
      }
            
      // The non-short-circuit & gives the same result as && here because all three values have
      // already been computed.
      return con1 & con2 & con3;
    }
    else
    {
      return false;
    }
  }
}
