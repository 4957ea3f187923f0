/*
 * Writes and reads identifier rows (name, value and tModel key) in the identifier table, building
 * each SQL statement as text and sending it through the shared SQLClient. Every string value
 * passes through quote before it is placed between single quotes. Many rows can share one
 * identifier key, which is how a list of identifiers is stored and read back.
 */
package electric.uddi.server.storage.sql;

import electric.sql.SQLClient;
import electric.uddi.Identifier;
import electric.util.array.ArrayUtil;
import electric.util.string.Strings;

import java.sql.ResultSet;
import java.sql.SQLException;

class IdentifierTable implements ISQLUDDIStorageConstants 
{
   private SQLClient sqlClient;

   IdentifierTable( SQLClient sqlClient )
   {
      this.sqlClient = sqlClient;
   }
   
   /**
    * Builds one INSERT of the form VALUES ('key','name','value','tModelKey'), with each field
    * first passed through Strings.replaceNull and then quote.
    */
   void insertIdentifier( Identifier identifier, String identifierKey ) throws SQLException
   {
      String name = Strings.replaceNull( identifier.getName() );
      String value = Strings.replaceNull( identifier.getValue() );
      String tModelKey = Strings.replaceNull( identifier.getTModelKey() );
      
      String sql = new StringBuffer( INSERT_IDENTIFIER ).append( quote( identifierKey ) ).append( SEPARATOR ).append( quote( name ) )
                .append( SEPARATOR ).append( quote( value ) ).append( SEPARATOR ).append( quote( tModelKey ) ).append( CLOSE_PAREN ).toString();
                
      sqlClient.insert( sql );
   }

   /**
    * Doubles every single quote so the text stays one SQL string literal; for example, it's
    * becomes it''s. Text that is null or has no quote is returned as the same object, and the 8
    * extra characters are only starting capacity.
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
   
   /**
    * Issues one INSERT per array element, all under the same identifierKey, so an empty array
    * inserts nothing.
    */
   void insert( Identifier[] identifiers, String identifierKey, String ownerKey ) throws SQLException
   {
      String sqlArray[] = new String[ identifiers.length ];

      for ( int i=0; i < identifiers.length; i++ )
      {
         String name = Strings.replaceNull( identifiers[i].getName() );
         String value = Strings.replaceNull( identifiers[i].getValue() );
         String tModelKey = Strings.replaceNull( identifiers[i].getTModelKey() );
         
         sqlArray[i] = new StringBuffer( INSERT_IDENTIFIER ).append( quote( identifierKey ) ).append( SEPARATOR ).append( quote( name ) )
                .append( SEPARATOR ).append( quote( value ) ).append( SEPARATOR ).append( quote( tModelKey ) ).append( CLOSE_PAREN ).toString();
      
         sqlClient.insert( sqlArray[i] );
      }
   }
   
   /**
    * Returns an Identifier built from the first matching row only, read by column name from the
    * SELECT *, or null when no row has this key.
    */
   Identifier selectIdentifier( String identifierKey ) throws SQLException
   {
      String sql = new StringBuffer( SELECT_STAR_IDENTIFIER ).append( quote( identifierKey ) ).append( SINGLE_QUOTE ).toString();
      ResultSet rs = sqlClient.select( sql );
            
      if ( rs.next() )
      {  
         String nameCol = rs.getString( NAME );
         String valueCol = rs.getString( VALUE );
         String tModelKeyCol = rs.getString( TMODEL_KEY );
         
         return new Identifier( nameCol, valueCol, tModelKeyCol );
      }
      
      return null; 
   }


   /**
    * Collects every row with this key in result order; with no rows it returns the empty array it
    * started with, never null.
    */
   Identifier[] select( String identifierKey ) throws SQLException
   {
      Identifier[] identifierArray = new Identifier[ 0 ];

      String sql = new StringBuffer( SELECT_STAR_IDENTIFIER ).append( quote( identifierKey ) ).append( SINGLE_QUOTE ).toString();
      ResultSet rs = sqlClient.select( sql );
            
      while ( rs.next() )
      {  
         String nameCol = rs.getString( NAME );
         String valueCol = rs.getString( VALUE );
         String tModelKeyCol = rs.getString( TMODEL_KEY );
         
         identifierArray = ( Identifier[] )ArrayUtil.addElement( identifierArray, new Identifier( nameCol, valueCol, tModelKeyCol ) );
      }
      
      return identifierArray; 
   }

}
