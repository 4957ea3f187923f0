/*
 * Stores a business's names in the name table as rows of business key, text and language, and
 * reads them back as a Name array. Text is quoted the same way as in the other table classes.
 */
package electric.uddi.server.storage.sql;

import electric.sql.SQLClient;
import electric.uddi.Name;
import electric.util.array.ArrayUtil;
import electric.util.string.Strings;

import java.sql.ResultSet;
import java.sql.SQLException;

class NameTable implements ISQLUDDIStorageConstants
{
   private SQLClient sqlClient;
   
   NameTable( SQLClient sqlClient )
   {
      this.sqlClient = sqlClient;
   }

   /**
    * Inserts one row per Name, all sharing businessKey; each field goes through
    * Strings.replaceNull and then quote.
    */
   void insert( Name[] names, String businessKey ) throws SQLException
   {
      String[] nameSql = new String[ names.length ];
      for( int i=0; i < names.length; i++ )
      {
         String text = Strings.replaceNull( names[i].getText() ) ;
         String language = Strings.replaceNull( names[i].getLanguage() ) ;

         nameSql[ i ] = new StringBuffer( INSERT_NAME ).append( quote( businessKey ) ).append( SEPARATOR ).append( quote( text ) ).append( SEPARATOR )
             .append( quote( language ) ).append( CLOSE_PAREN ).toString();

         sqlClient.insert( nameSql[ i ] );
      }
   }
   
   /**
    * Returns every name stored for the business, or an empty array when there are none.
    */
   Name[] select( String businessKey ) throws SQLException
   {
      Name[] nameArray = new Name[ 0 ];
      
      String sql = new StringBuffer( SELECT_NAME ).append( quote( businessKey ) ).append( SINGLE_QUOTE ).toString();
      ResultSet rs = sqlClient.select( sql );
                        
      while ( rs.next() )
      {
         // Columns are read by position, 1 and 2, which relies on SELECT_NAME listing TEXT before
         // LANGUAGE.
         String textCol = rs.getString( 1 );
         String langCol = rs.getString( 2 );
         
         nameArray = ( Name[] ) ArrayUtil.addElement( nameArray, new Name( textCol, langCol ) ); 
      }
      
      return nameArray;
   }

   /**
    * Doubles single quotes, as in IdentifierTable; null or quote-free text comes back unchanged.
    */
   private static String quote( String text )
   {
      if ( text == null || text.indexOf( '\'' ) < 0 )
         return text;

      StringBuffer buffer = new StringBuffer( text.length() + 8 );
      for ( int i = 0; i < text.length(); i++ )
      {
         char c = text.charAt( i );
         if ( c == '\'' )
            buffer.append( '\'' );
         buffer.append( c );
      }

      return buffer.toString();
   }
   

}
