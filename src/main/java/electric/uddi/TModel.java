/*
 * Holds a tModel: its name, fixed at construction, its key, owner and operator data, a checked
 * flag, descriptions, an optional overview, and identifier and category arrays. The array fields
 * start empty and the overview starts null, so the overview is the only reference a reader must
 * null-check on a fresh object. Each setter replaces its field whole, null included.
 */
package electric.uddi;

/**
 * a tModel: a technical model that services refer to.
 */
public class TModel
{
  private String name;
  private String tModelKey;
  private String authorizedName;
  private String operator;
  private String userName;
  /**
   * Plain flag with no logic attached here; it is false until setChecked is called.
   */
  private boolean checked;
  private Description[] descriptions = new Description[0];
  /**
   * Unlike the list fields, it has no default object and stays null until setOverview is called.
   */
  private Overview overview;
  private Identifier[] identifiers = new Identifier[0];
  private Category[] categories = new Category[0];

  public TModel( String name )
  {
    this.name = name;
  }

  public String getName() { return name; }
  public String getTModelKey() { return tModelKey; }
  public void setTModelKey( String tModelKey ) { this.tModelKey = tModelKey; }
  public String getAuthorizedName() { return authorizedName; }
  public void setAuthorizedName( String authorizedName ) { this.authorizedName = authorizedName; }
  public String getOperator() { return operator; }
  public void setOperator( String operator ) { this.operator = operator; }
  public String getUserName() { return userName; }
  public void setUserName( String userName ) { this.userName = userName; }
  public boolean isChecked() { return checked; }
  public void setChecked( boolean checked ) { this.checked = checked; }
  public Description[] getDescriptions() { return descriptions; }
  public void setDescriptions( Description[] descriptions ) { this.descriptions = descriptions; }
  public Overview getOverview() { return overview; }
  public void setOverview( Overview overview ) { this.overview = overview; }
  public Identifier[] getIdentifiers() { return identifiers; }
  public void setIdentifiers( Identifier[] identifiers ) { this.identifiers = identifiers; }
  public Category[] getCategories() { return categories; }
  public void setCategories( Category[] categories ) { this.categories = categories; }
}
