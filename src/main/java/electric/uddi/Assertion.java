/*
 * Holds the two business keys and the keyed reference fixed at construction. The assertion key and
 * the three user names have setters and stay null until they are set.
 */
package electric.uddi;

/**
 * a publisher assertion: a relation from one business to another.
 */
public class Assertion
{
  private String fromKey;
  private String toKey;
  /**
   * Fixed by the constructor; no setter replaces it.
   */
  private Category keyedReference;
  /**
   * Null until setAssertionKey is called, because the constructor does not assign it.
   */
  private String assertionKey;
  private String fromUserName;
  private String toUserName;
  /**
   * Separate from fromUserName and toUserName; each of the three is set on its own.
   */
  private String userName;

  public Assertion( String fromKey, String toKey, Category keyedReference )
  {
    this.fromKey = fromKey;
    this.toKey = toKey;
    this.keyedReference = keyedReference;
  }

  public String getFromKey() { return fromKey; }
  public String getToKey() { return toKey; }
  public Category getKeyedReference() { return keyedReference; }
  public String getAssertionKey() { return assertionKey; }
  public void setAssertionKey( String assertionKey ) { this.assertionKey = assertionKey; }
  public String getFromUserName() { return fromUserName; }
  public void setFromUserName( String fromUserName ) { this.fromUserName = fromUserName; }
  public String getToUserName() { return toUserName; }
  public void setToUserName( String toUserName ) { this.toUserName = toUserName; }
  public String getUserName() { return userName; }
  public void setUserName( String userName ) { this.userName = userName; }
}
