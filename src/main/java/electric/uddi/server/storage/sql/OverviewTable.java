/*
 * Saves a tModel's overview as an overview row holding its URL and tModel key, and stores its
 * descriptions through a DescriptionTable built on the same SQLClient. The descriptions are filed
 * under the tModel key with DESCRIPTIONS appended. Insert and select must use the same suffix for
 * the descriptions to be found.
 */
package electric.uddi.server.storage.sql;

import electric.sql.SQLClient;
import electric.uddi.Description;
import electric.uddi.Overview;
import electric.util.string.Strings;

import java.sql.ResultSet;
import java.sql.SQLException;

class OverviewTable implements ISQLUDDIStorageConstants 
{
   // an overview's descriptions are keyed by the key it is stored under, with this ending
   static final String DESCRIPTIONS = "#o";

   private SQLClient database;
   private DescriptionTable descriptionTable;
   
   OverviewTable( SQLClient database )
   {
      this.database = database;
      this.descriptionTable = new DescriptionTable( database ) ;
   }
   
   void insert( Overview overview, String tModelKey ) throws SQLException
   {
      // A null overview writes nothing at all, neither an overview row nor descriptions.
      if( overview == null )
         return;
      
      String tModelKey2 = Strings.replaceNull( tModelKey );
      
      Description[] descriptionArray = overview.getDescriptions();
      
      String overviewURL = Strings.replaceNull( overview.getOverviewURL() );
      
      String overviewSql = new StringBuffer( INSERT_OVERVIEW ).append( quote( overviewURL ) ).append( SEPARATOR ).append( quote( tModelKey2 ) )
                                                                                .append( CLOSE_PAREN ).toString();
        
      // The overview row goes in first, then the descriptions under the suffixed key; for tModel
      // key K they are stored under K#o.
      database.insert( overviewSql );
      
      descriptionTable.insert( descriptionArray, tModelKey2 + DESCRIPTIONS );
   }
   
   
   /**
    * Uses only the first overview row for the key and looks up descriptions only when that row
    * exists; with no row it returns null.
    */
   Overview select( String tModelKey ) throws SQLException
   {
      String sql = new StringBuffer( SELECT_OVERVIEW ).append( quote( tModelKey ) ).append( SINGLE_QUOTE ).toString() ;
      ResultSet rs = database.select( sql );
      
      if ( rs.next() )
      {
         Overview overview = new Overview();

         String overviewURLCol = rs.getString( 1 );
         overview.setOverviewURL( overviewURLCol );
         
         Description[] descriptions = descriptionTable.select( tModelKey + DESCRIPTIONS );
         overview.setDescriptions( descriptions );

         return overview;
      }
      
      return null;
   }

   /**
    * Same quote doubling as the other table classes: it's becomes it''s, and null or quote-free
    * text is returned unchanged.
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
