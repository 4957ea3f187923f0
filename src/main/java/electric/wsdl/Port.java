package electric.wsdl;

import electric.util.XURL;

import org.w3c.dom.Element;

/**
 * A port of a service: a binding at an endpoint.
 */
public abstract class Port
{
  protected String name;
  protected Binding binding;
  protected XURL endpoint;

  public Port( String name, Binding binding, XURL endpoint )
  {
    this.name = name;
    this.binding = binding;
    this.endpoint = endpoint;
  }

  public String getName()
  {
    return name;
  }

  public Binding getBinding()
  {
    return binding;
  }

  public XURL getEndpoint()
  {
    return endpoint;
  }

  /**
   * writes the port element into the service element
   */
  public abstract void writeWSDL( Element service );
}
