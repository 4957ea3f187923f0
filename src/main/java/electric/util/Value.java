package electric.util;

/**
 * holds a value, with the declared type where one is known.
 */
public class Value
{
  public static final Value NULL = new Value();

  public Object object;
  public Class type;

  public Value()
  {}

  public Value( Object object )
  {
    this.object = object;
  }

  public Value( Object object, Class type )
  {
    this.object = object;
    this.type = type;
  }

  public Object getObject()
  {
    return object;
  }

  public void setObject( Object object )
  {
    this.object = object;
  }
}
