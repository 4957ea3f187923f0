package electric.util.dictionary.transactional;

import electric.util.dictionary.IDictionary;

/**
 * Runs the changes of a dictionary one at a time, each whole or not at all: when a put
 * or remove fails, the value stored before it is put back and the failure is thrown.
 */
public class TransactionalDictionary implements IDictionary
{
  private IDictionary dictionary;

  public TransactionalDictionary( IDictionary dictionary )
  {
    this.dictionary = dictionary;
  }

  public synchronized Object get( Object key )
  {
    return dictionary.get( key );
  }

  public synchronized void put( Object key, Object value )
  {
    Object old = dictionary.get( key );

    try
    {
      dictionary.put( key, value );
    }
    catch ( RuntimeException exception )
    {
      restore( key, old );
      throw exception;
    }
  }

  public synchronized void remove( Object key )
  {
    Object old = dictionary.get( key );

    try
    {
      dictionary.remove( key );
    }
    catch ( RuntimeException exception )
    {
      restore( key, old );
      throw exception;
    }
  }

  private void restore( Object key, Object old )
  {
    if ( old != null )
    {
      try
      {
        dictionary.put( key, old );
      }
      catch ( RuntimeException exception )
      {
        // the failure thrown is the first one
      }
    }
  }
}
