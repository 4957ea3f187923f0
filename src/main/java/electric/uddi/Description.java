/*
 * Holds a text with its language and compares by value: two descriptions are equal when both
 * fields match.
 */
package electric.uddi;

import java.util.Objects;

/**
 * a description in a language.
 */
public class Description
{
  private String text;
  private String language;

  public Description( String text, String language )
  {
    this.text = text;
    this.language = language;
  }

  public String getText() { return text; }
  public String getLanguage() { return language; }

  public boolean equals( Object object )
  {
    if ( !(object instanceof Description) )
      return false;

    Description other = (Description) object;
    // Objects.equals treats two nulls as equal, so a description with no language equals another
    // with the same text and no language.
    return Objects.equals( text, other.text ) && Objects.equals( language, other.language );
  }

  public int hashCode()
  {
    return Objects.hash( text, language );
  }
}
