package electric.util.dictionary.persistent.sql;

import electric.sql.mapping.ObjectMapper;
import electric.util.WrappedException;
import electric.util.dictionary.IDictionary;

import java.sql.SQLException;

/**
 * A dictionary kept in the table of an ObjectMapper. A value replaces the one stored
 * under its key by deleting the old rows first. With delete false, remove() keeps the
 * rows: a storage without the delete model deletes nothing stored.
 */
public class SQLDictionary implements IDictionary
{
  private String name;
  private ObjectMapper mapper;
  private boolean delete;

  /**
   * @param name the name of the mapper's table
   * @param mapper the mapper
   * @param delete whether remove() deletes the rows
   * @throws SQLException if the table isn't in the database
   */
  public SQLDictionary( String name, ObjectMapper mapper, boolean delete )
    throws SQLException
  {
    this.name = name;
    this.mapper = mapper;
    this.delete = delete;
    mapper.getTable( name );
    mapper.isEmpty( name );
  }

  public Object get( Object key )
  {
    try
    {
      return mapper.select( key, name );
    }
    catch ( SQLException exception )
    {
      throw new WrappedException( exception );
    }
  }

  /**
   * Deletes the rows stored under the key, then inserts the value; when the insert
   * fails the rows it made are deleted again.
   */
  public void put( Object key, Object value )
  {
    try
    {
      mapper.delete( key, name );
      try
      {
        mapper.insert( value, name );
      }
      catch ( SQLException exception )
      {
        mapper.delete( key, name );
        throw exception;
      }
    }
    catch ( SQLException exception )
    {
      throw new WrappedException( exception );
    }
  }

  public void remove( Object key )
  {
    if ( !delete )
    {
      return;
    }

    try
    {
      mapper.delete( key, name );
    }
    catch ( SQLException exception )
    {
      throw new WrappedException( exception );
    }
  }
}
