/*
 * Holds one email address of a contact, fixed at construction, with a use type that can be set
 * later.
 */
package electric.uddi;

/**
 * an email address of a contact.
 */
public class Email
{
  private String address;
  private String useType;

  public Email( String address )
  {
    this.address = address;
  }

  public String getAddress() { return address; }
  public String getUseType() { return useType; }
  public void setUseType( String useType ) { this.useType = useType; }
}
