/*
 * Stores and reads the discovery URLs of a business in the discovery_url table, keyed by business
 * key. insert writes one row per URL, and select adds each stored URL to the Business object
 * passed in. Both wrap any SQLException in a WrappedException. Because insert declares no checked
 * exception, that wrapper reaches callers unchecked.
 */
package electric.uddi.server.storage.sql;

import electric.sql.SQLClient;
import electric.uddi.Business;
import electric.uddi.DiscoveryURL;
import electric.util.WrappedException;
import electric.util.string.Strings;

import java.sql.ResultSet;
import java.sql.SQLException;

class DiscoveryURLTable implements ISQLUDDIStorageConstants
{
  private SQLClient sqlClient;

  DiscoveryURLTable( SQLClient sqlClient )
  {
    this.sqlClient = sqlClient;
  }

  // doubles single quotes so a value cannot end its SQL string literal
  private static String escape( String value )
  {
    return value == null ? null : value.replace( "'", "''" );
  }

  /**
   * Writes the URLs in array order and stops at the first statement that fails, rethrowing its
   * SQLException wrapped. An empty array sends nothing.
   */
  void insert( DiscoveryURL[] discoveryURLS, String businessKey ) 
  {
    String[] statement = new String[discoveryURLS.length];

    try
    {
     for ( int i = 0; i < discoveryURLS.length; i++ )
     {
       String url     = Strings.replaceNull( discoveryURLS[i].getURL() );
       String useType = Strings.replaceNull( discoveryURLS[i].getUseType() );
 
       statement[i] = new StringBuffer().append( "INSERT into discovery_url (" ).append( "URL" ).append( ", " )
                                        .append( "USE_TYPE" ).append( ", " )
                                        .append( "BUSINESS_KEY" ).append( ") VALUES (" )
                                        .append( "'" ).append( escape( url ) ).append( "'," )
                                        .append( "'" ).append( escape( useType ) ).append( "'," )
                                        .append( "'" ).append( escape( businessKey ) ).append( "'" )
                                        .append( ")" ).toString();
       
       sqlClient.insert( statement[i] );
     }
    }
    catch ( SQLException sqle )
    { throw new WrappedException( sqle ); }  
  }

  /**
   * Reads the columns by name because SELECT * fixes no column positions in the statement. The
   * business passed in is changed in place and returned. If no rows match, it comes back
   * unchanged.
   */
  Business select( Business business, String businessKey ) throws WrappedException
  {
    String statement = new StringBuffer().append( "SELECT * from discovery_url where " )
                                         .append( "BUSINESS_KEY" ).append( " = " )
                                         .append( "'" ).append( escape( businessKey ) ).append( "'" ).toString();
    try 
    {
     ResultSet results = sqlClient.select( statement );
  
     while ( results.next() )
     {
       String url      = results.getString( "URL" );
       String useType  = results.getString( "USE_TYPE" );
       
       DiscoveryURL discoveryURL = new DiscoveryURL( url, useType );       
       business.addDiscoveryURL( discoveryURL );
     }
    
     return business;
    }
    catch ( SQLException sqle ) 
    { throw new WrappedException( sqle ); }
    
  }

}
