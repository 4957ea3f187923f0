package electric.util.dictionary;

/**
 * A store of values by key.
 */
public interface IDictionary
{
  /**
   * Returns the value stored under the key, or null.
   */
  Object get( Object key );

  /**
   * Stores the value under the key, replacing any value stored there.
   */
  void put( Object key, Object value );

  /**
   * Removes the value stored under the key.
   */
  void remove( Object key );
}
