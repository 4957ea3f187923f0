/*
 * Hands out integer IDs from a sequence table named after the given name plus _SEQUENCE, in which
 * one row has status 'next'. getID reads that row's value, marks it 'used' and inserts the value
 * plus one as the new 'next' row. ContactTable calls it with CONTACT and ADDRESS.
 */
package electric.uddi.server.storage.sql;

import electric.glue.IGLUELoggingConstants;
import electric.sql.SQLClient;
import electric.util.log.ILoggingConstants;
import electric.util.log.Log;

import java.sql.ResultSet;
import java.sql.SQLException;

public class IDTable implements IGLUELoggingConstants, ISQLUDDIStorageConstants
{
  private SQLClient sqlClient;

  IDTable( SQLClient sqlClient ) 
  {
    this.sqlClient = sqlClient;
  }

  /**
   * For example, ADDRESS queries ADDRESS_SEQ from ADDRESS_SEQUENCE. If the 'next' row holds 7, the
   * call returns 7 and leaves 8 as the next value. With no 'next' row, it returns 0 and writes
   * nothing.
   */
  public int getID( String tableName )
    throws SQLException
  {
    int id = 0;
    // The name is placed directly into both the column name and the table name, so it must match
    // an existing sequence table.
    String statement = new StringBuffer().append( "SELECT " )
                                         .append( tableName )
                                         .append( "_SEQ" ).append( " from " )
                                         .append( tableName ).append( "_SEQUENCE " )
                                         .append( "WHERE status = 'next'" ).toString();
    
    try
    {
     ResultSet next = sqlClient.select( statement );

     if ( next.next() )
     { 
       id = next.getInt( 1 );
      
       // The copy is incremented for the new row, so id still holds the value that is returned.
       int newID = id;
       String setUsed = new StringBuffer().append( "UPDATE " ).append( tableName ).append( "_SEQUENCE set STATUS = 'used' WHERE status = " )
                                          .append( "'next'" ).toString();    

       String insertNext = new StringBuffer().append( "INSERT INTO " )
                                             .append( tableName ).append( "_SEQUENCE" )
                                             .append( " ( ").append( tableName )
                                             .append( "_SEQ, STATUS ) " )
                                             .append( "VALUES ( " ).append( ++newID ).append( ", 'next' )" ).toString();

       // both statements run as one transaction, so a failure leaves the 'next' row in place
       sqlClient.execute( new String[] { setUsed, insertNext } );
      } 
    }
    catch ( SQLException sqle )
    { if ( Log.isLogging( ILoggingConstants.EXCEPTION_EVENT ) ) Log.log( ILoggingConstants.EXCEPTION_EVENT, sqle ); throw sqle; }
 
    // A failure is logged when exception events are being logged, then rethrown unchanged, so no
    // ID is returned.
    return id;
  }
}
