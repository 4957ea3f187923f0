/*
 * Describes one operation argument or return value: its Java class, XML name and namespace,
 * documentation, direction, occurrence count and schema type. initialize resolves the schema Type
 * from a Namespaces, by typeQName when one is set and otherwise by the Java class, with holder
 * classes unwrapped first. setType keeps typeQName in step with the chosen Type.
 */
package electric.service.descriptor;

import electric.holder.Holders;
import electric.util.log.Log;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import javax.xml.namespace.QName;

public class ArgDetails 
{

  private String argumentClassName;
  private Class   argumentClass;
  private String namespace;
  private String name;
  private String documentation;
  /**
   * Holds one of IN, OUT, INOUT or RETURN; the unset default 0 means IN.
   */
  private int direction;
  /**
   * Defaults to one occurrence.
   */
  private int maxOccurs =1;
  private QName typeQName;
  private Type type;

  public static final int IN = 0;
  public static final int OUT = 1;
  public static final int INOUT = 2;
  public static final int RETURN = 3;

  public String getName()
    { return name; }

  public void setName(String name)
    { this.name = name; }
  
  public String getNamespace()
    { return namespace; }

  public void setNamespace(String namespace)
    { this.namespace = namespace; }

  public String getDocumentation()
    { return documentation; }

  public void setDocumentation(String documentation)
    { this.documentation = documentation; }
  
  public QName getTypeQName()
    { return typeQName; }

  public void setTypeQName(QName typeQName)
    { this.typeQName = typeQName; }

  public Type getType()
    { return type; }

  public void setType( Type type )
  {
    this.type = type;
    // The QName is rebuilt from the Type's namespace and name so the two fields agree; a null type
    // throws NullPointerException.
    typeQName = new QName( type.getNamespace(), type.getName() );
  }

  public String getArgumentClassName()
    { return argumentClassName; }

  public void setArgumentClassName(String argumentClassName)
    { this.argumentClassName = argumentClassName; }

  public Class getArgumentClass()
    { return argumentClass; }

  public void setArgumentClass(Class argumentClass)
  {
  	this.argumentClass = argumentClass;
    // The name is derived from the class, whereas setArgumentClassName alone leaves argumentClass
    // unset.
    this.argumentClassName = argumentClass.getName();
  }

  public int getDirection()
    { return direction; }

  public void setDirection(int direction)
    { this.direction = direction; }

  public int getMaxOccurs()
    { return maxOccurs; }

  public void setMaxOccurs(int maxOccurs)
    { this.maxOccurs = maxOccurs; }


	/**
	 * initialize this ArgDetails object using the given namespaces
	 * to resolve the types.  If the typeQName is not null, that value
	 * is used to resolve the type.  Otherwise, the java class value
	 * is used.  If no match is found, then a schema type is not assigned.
	 */
  public void initialize(Namespaces namespaces)
	{
		QName qname = getTypeQName();

		try
		{
			Type type;

			if (qname != null)
    		type = namespaces.getTypeWithQName(qname.getNamespaceURI()+":"+qname.getLocalPart());
			else
				type = classToType(getArgumentClass(), namespaces);

			// When nothing matches, the previous type and typeQName are left unchanged.
			if (type != null)
				setType(type);
  	}
		catch (SchemaException e)
		{
  		Log.logException(e);
  		// Checked lookup failures are logged and rethrown unchecked with only their message; the
  		// original exception is not attached.
  		throw new RuntimeException(e.getMessage());
		}
		catch (NoSuchFieldException e)
		{
  		Log.logException(e);
  		throw new RuntimeException(e.getMessage());
		}
	}

  private Type classToType(Class javaClass, Namespaces namespaces) throws SchemaException, NoSuchFieldException
  {
		Type returnType = null;

		// A void return has no schema type, so null is returned.
		if (javaClass != void.class)
		{
			if (Holders.isHolder(javaClass))
				javaClass = Holders.getField(javaClass).getType();

			returnType = namespaces.getTypeWithJavaClass(javaClass);
		}

		return returnType;
	}
}
