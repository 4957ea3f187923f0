package electric.uddi;

/**
 * a category: a name and value in the taxonomy of a tModel.
 */
public class Category
{
  private String name;
  private String value;
  private String tModelKey;

  public Category( String name, String value, String tModelKey )
  {
    this.name = name;
    this.value = value;
    this.tModelKey = tModelKey;
  }

  public String getName() { return name; }
  public String getValue() { return value; }
  public String getTModelKey() { return tModelKey; }
}
