package electric.uddi;

/**
 * a line of an address.
 */
public class AddressLine
{
  private String text;

  public AddressLine( String text )
  {
    this.text = text;
  }

  public String getText() { return text; }
}
