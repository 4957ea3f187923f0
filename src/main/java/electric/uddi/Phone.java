/*
 * Holds one phone number of a contact, fixed at construction, with a use type that can be set
 * later.
 */
package electric.uddi;

/**
 * a phone number of a contact.
 */
public class Phone
{
  private String number;
  private String useType;

  public Phone( String number )
  {
    this.number = number;
  }

  public String getNumber() { return number; }
  public String getUseType() { return useType; }
  public void setUseType( String useType ) { this.useType = useType; }
}
