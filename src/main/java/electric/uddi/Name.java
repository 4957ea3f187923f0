/*
 * Holds an unchanging text with its language; unlike Description it keeps identity equality.
 */
package electric.uddi;

/**
 * a name in a language.
 */
public class Name
{
  private String text;
  private String language;

  public Name( String text, String language )
  {
    this.text = text;
    this.language = language;
  }

  public String getText() { return text; }
  public String getLanguage() { return language; }
}
