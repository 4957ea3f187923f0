package electric.uddi.server;

/**
 * A storage of the UDDI entities, one dictionary for each kind.
 */
public interface IUDDIStorage
{
  /**
   * Returns true if removing an entity deletes it from the storage.
   */
  boolean isDelete();

  /**
   * Returns true if the storage already holds a dictionary for the class.
   */
  boolean doesDictionaryExist( Class theClass );

  /**
   * Returns the dictionary that stores the entities of the class.
   */
  UDDIDictionary newDictionary( Class theClass, boolean create );
}
