package electric.uddi;

/**
 * an identifier: a name and value in the scheme of a tModel.
 */
public class Identifier
{
  private String name;
  private String value;
  private String tModelKey;

  public Identifier( String name, String value, String tModelKey )
  {
    this.name = name;
    this.value = value;
    this.tModelKey = tModelKey;
  }

  public String getName() { return name; }
  public String getValue() { return value; }
  public String getTModelKey() { return tModelKey; }
}
