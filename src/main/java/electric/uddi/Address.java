/*
 * Holds the address lines fixed at construction, plus a use type and a sort code that stay null
 * until their setters are called.
 */
package electric.uddi;

/**
 * a postal address of a contact.
 */
public class Address
{
  private AddressLine[] addressLines;
  private String useType;
  private String sortCode;

  /**
   * Keeps the array reference exactly as it is passed.
   */
  public Address( AddressLine[] addressLines )
  {
    this.addressLines = addressLines;
  }

  public AddressLine[] getAddressLines() { return addressLines; }
  public String getUseType() { return useType; }
  public void setUseType( String useType ) { this.useType = useType; }
  public String getSortCode() { return sortCode; }
  public void setSortCode( String sortCode ) { this.sortCode = sortCode; }
}
