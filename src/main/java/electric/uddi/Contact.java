/*
 * Holds one contact person of a business, with a use type and lists of descriptions, phones,
 * emails and addresses. The person name is fixed at construction. Descriptions are replaced whole
 * by a setter. Phones, emails and addresses only grow through the add methods, each of which
 * reassigns its field to the array ArrayUtil.addElement returns.
 */
package electric.uddi;

import electric.util.array.ArrayUtil;

/**
 * a contact of a business.
 */
public class Contact
{
  private String personName;
  private String useType;
  private Description[] descriptions = new Description[0];
  private Phone[] phones = new Phone[0];
  private Email[] emails = new Email[0];
  private Address[] addresses = new Address[0];

  public Contact( String personName )
  {
    this.personName = personName;
  }

  public String getPersonName() { return personName; }
  public String getUseType() { return useType; }
  public void setUseType( String useType ) { this.useType = useType; }
  public Description[] getDescriptions() { return descriptions; }
  public void setDescriptions( Description[] descriptions ) { this.descriptions = descriptions; }
  public Phone[] getPhones() { return phones; }
  public void addPhone( Phone phone ) { phones = (Phone[]) ArrayUtil.addElement( phones, phone ); }
  public Email[] getEmails() { return emails; }
  public void addEmail( Email email ) { emails = (Email[]) ArrayUtil.addElement( emails, email ); }
  public Address[] getAddresses() { return addresses; }
  public void addAddress( Address address ) { addresses = (Address[]) ArrayUtil.addElement( addresses, address ); }
}
