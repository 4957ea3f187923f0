/*
 * Keeps description texts and their languages in the DESCRIPTION table under a string key that the
 * caller chooses, such as a contact ID in text form. insert first reads what is already stored
 * under the key through select and writes only descriptions not found there. It also ignores an
 * integrity-constraint violation from the insert itself. delete removes every row for a key and
 * passes the key as a bound parameter.
 */
package electric.uddi.server.storage.sql;

import electric.sql.SQLClient;
import electric.uddi.Description;
import electric.util.array.ArrayUtil;
import electric.util.string.Strings;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;

class DescriptionTable implements ISQLUDDIStorageConstants
{
  private SQLClient command;

  DescriptionTable( SQLClient command )
  {
    this.command = command;
  }

  // doubles single quotes so a value cannot end its SQL string literal
  private static String escape( String value )
  {
    return value == null ? null : value.replace( "'", "''" );
  }

  /**
   * Writes each description that is not already stored under the key; descriptions that are
   * skipped leave their slot in the statement array null.
   */
  void insert( Description[] descriptions, String key )
    throws SQLException
  {
    String[] statement = new String[descriptions.length];

    for ( int i = 0; i < descriptions.length; i++ )
    {
      // Each description costs one select for the key, and a match is decided by
      // Description.equals.
      if ( !descriptionExists( descriptions[i], key ) )
      {
       String description = Strings.replaceNull( descriptions[i].getText() );
       String language    = Strings.replaceNull( descriptions[i].getLanguage() );
       statement[i] = new StringBuffer().append( "INSERT into DESCRIPTION (" )
                                        .append( "DESCRIPTION_KEY" ).append( ", " )
                                        .append( "TEXT" ).append( ", " )
                                        .append( "LANGUAGE" )
                                        .append( ") VALUES (" )
                                        .append( "'" ).append( escape( key ) ).append( "'," )
                                        .append( "'" ).append( escape( description ) ).append( "'," )
                                        .append( "'" ).append( escape( language ) ).append( "'" )
                                        .append( ")" ).toString();

        try
        {
         command.insert( statement[i] );
        }
        catch ( SQLIntegrityConstraintViolationException sqle )
        {
          // the DESCRIPTION table holds one description per key, so a further one is skipped
        }
      }
    }
  }

  /**
   * Returns one Description per row stored under the key, in result order; no rows gives an empty
   * array.
   */
  Description[] select( String key )
    throws SQLException
  {
    Description[] descriptions = new Description[0];

    String statement = new StringBuffer().append( "SELECT " ).append( "TEXT" ).append( ", " ).append( "LANGUAGE" )
                                      .append( " from DESCRIPTION where " ).append( "DESCRIPTION_KEY" ).append( " = " )
                                      .append( "'" ).append( escape( key ) ).append( "'" ).toString();

    ResultSet results = command.select( statement );

    while( results.next() )
    {
      String text     = results.getString( 1 );
      String language = results.getString( 2 );

      descriptions = (Description[])ArrayUtil.addElement( descriptions, new Description( text, language ) );
    }

    return descriptions;
  }


  /**
   * Removes the descriptions stored under the key.
   */
  void delete( String key )
    throws SQLException
  {
    // The key is passed as a parameter alongside the statement instead of being placed in the SQL
    // text, so it is not escaped here.
    command.execute( new String[] { "DELETE from description where DESCRIPTION_KEY = ?" }, new Object[][] { { key } } );
  }

  /**
   * Reports whether an equal description is already stored under the key. A failed lookup counts
   * as no match, so insert still tries to write the row.
   */
  private boolean descriptionExists( Description descr, String key )
  {
    try 
    {
     Description[] descriptions = select( key );

     for ( int i = 0; i < descriptions.length; i++ )
       if ( descriptions[i].equals( descr ) )
         return true;
    }
    catch ( SQLException sqle )
    { }
    return false;
  }

}
