/*
 * Wraps an IDictionary so that UDDI entities of one kind are stored, fetched and removed by string
 * key. Each method passes straight through to the wrapped dictionary.
 */
package electric.uddi.server;

import electric.util.dictionary.IDictionary;

/**
 * The UDDI entities of one kind by key.
 */
public class UDDIDictionary
{
  private IDictionary dictionary;

  public UDDIDictionary( IDictionary dictionary )
  {
    this.dictionary = dictionary;
  }

  public Object get( String key )
  {
    return dictionary.get( key );
  }

  public void put( String key, Object entity )
  {
    dictionary.put( key, entity );
  }

  public void remove( String key )
  {
    dictionary.remove( key );
  }
}
