/*
 * Stores administrative UDDI users in a users table, one row per name, through a SQLClient built
 * from a connection string. insert draws a numeric user ID from IDTable and writes the name,
 * password, publish and admin flags and six limits as one literal INSERT; select reads them back
 * into a User, or returns null when no row matches. delete clears the per-user key tables by that
 * numeric ID before removing the users row, and clear repeats delete for every stored name.
 */
package electric.uddi.server.storage.sql;

import electric.sql.SQLClient;
import electric.sql.mapping.ITable;
import electric.uddi.admin.User;

import java.sql.ResultSet;
import java.sql.SQLException;

public class 
  UserTable
implements ITable, ISQLUDDIStorageConstants
{ 
  private SQLClient sqlClient;
  
  public  
    UserTable( String connectionString ) 
  {   
    sqlClient = new SQLClient( connectionString );
  }

  /**
   * Doubles single quotes so a value can sit inside a quoted SQL literal.
   */
  private static String
    escape( String value )
  {
    // Example: O'Neil becomes O''Neil inside the quoted literal; null passes through and is
    // appended as the text null.
    return value == null ? null : value.replace( "'", "''" );
  }
  
  public void 
    insert( Object object )
  throws SQLException 
  {    
    User user = (User)object;
    
    String userName = user.getName();
    String password = user.getPassword();
    boolean publish = user.getPublish();
    boolean admin = user.getAdmin();
    int maxBusinesses = user.getMaxBusinesses();
    int maxServices = user.getMaxServices();
    int maxBindings = user.getMaxBindings();
    int maxTModels = user.getMaxTModels();
    int maxAssertions = user.getMaxAssertions();   
    int maxMessageSize = user.getMaxMessageSize(); 
    
    // Built on each insert over the same client; getID with USER supplies the numeric USERID that
    // the key tables use later.
    IDTable idTable = new IDTable( sqlClient ); 
    
    int userId = idTable.getID( "USER" );
    
    // The user name fills both USERS_KEY and NAME; the two flags are quoted true or false text
    // while the six limits are written as bare numbers.
    String statementString = new StringBuffer().append("INSERT into users")
	.append(" (USERID, USERS_KEY, NAME, PASSWORD, PUBLISH, ADMIN, MAX_BUSINESSES, MAX_SERVICES, ")
	.append("MAX_BINDINGS, MAX_TMODELS, MAX_ASSERTIONS, MAX_MESSAGE_SIZE) ").append("VALUES (")
	.append(userId).append(",'")
	.append(escape(userName)).append("','")
	.append(escape(userName)).append("','")
        .append(escape(password)).append("','")
        .append(publish).append("','")
        .append(admin).append("',")
        .append(maxBusinesses).append(",")
        .append(maxServices).append(",")
        .append(maxBindings).append(",")
        .append(maxTModels).append(",")
        .append(maxAssertions).append(",")
        .append(maxMessageSize).append(")").toString();
    
    sqlClient.insert( statementString );
  } 

  public Object 
    select( Object object ) 
  throws SQLException 
  {    
    String userName = (String)object;
    User user = null;
    
    String statementString = new StringBuffer().append("SELECT USERID, NAME, PASSWORD, PUBLISH, ADMIN, ")
	.append("MAX_BUSINESSES, MAX_SERVICES, MAX_BINDINGS, MAX_TMODELS, MAX_ASSERTIONS, ")
	.append("MAX_MESSAGE_SIZE from users")
	.append(" where NAME = '").append(escape(userName)).append("'").toString();
  
    ResultSet resultSet = sqlClient.select( statementString );
    
    // Only the first row with this name is used; the name itself comes from the argument, not the
    // result set.
    if(resultSet.next())
    {
      resultSet.getInt(1);
      // Reading starts at column 3, the password, and the counter steps one column per field
      // through to MAX_MESSAGE_SIZE.
      int i = 3;
      String password = resultSet.getString(i);i++;
      // Gives true only for the text true in any letter case; any other value, null included,
      // gives false.
      boolean publish = (new Boolean(resultSet.getString(i))).booleanValue();i++;
      boolean admin = (new Boolean(resultSet.getString(i))).booleanValue();i++;
      // Integer.parseInt throws NumberFormatException if a limit column is null or not numeric,
      // which aborts the whole select.
      int maxBusinesses = Integer.parseInt(resultSet.getString(i));i++;
      int maxServices = Integer.parseInt(resultSet.getString(i));i++;
      int maxBindings = Integer.parseInt(resultSet.getString(i));i++;
      int maxTModels = Integer.parseInt(resultSet.getString(i));i++;
      int maxAssertions = Integer.parseInt(resultSet.getString(i));i++;
      int maxMessageSize = Integer.parseInt(resultSet.getString(i));i++;

      user = new User( userName, password );
    
      user.setPublish( publish );
      
      user.setAdmin( admin );
      
      user.setMaxBusinesses( maxBusinesses );
      
      user.setMaxServices( maxServices );
      
      user.setMaxBindings( maxBindings );
      
      user.setMaxTModels( maxTModels );
      
      user.setMaxAssertions( maxAssertions );
      
      user.setMaxMessageSize( maxMessageSize );
    
    }
    
    return user;
  }
    
  public void
    delete( Object object )
  throws SQLException
  {
    String userName = (String)object;
    
    String statementString = new StringBuffer().append("SELECT USERID from users")
      .append(" where NAME = '").append(escape(userName)).append("'").toString();
  
    // Every users row with this name is visited, so each of its IDs has its key rows removed.
    ResultSet resultSet = sqlClient.select( statementString );
    
    // delete user keys from table
    while(resultSet.next())
    {
      int userId = resultSet.getInt(1);
      
      String[] sqlStatements = new String[]{
        new StringBuffer().append("DELETE from business_keys")
          .append(" where USERID = ").append(userId).toString(),
        new StringBuffer().append("DELETE from service_keys")
          .append(" where USERID = ").append(userId).toString(),
        new StringBuffer().append("DELETE from binding_keys")
          .append(" where USERID = ").append(userId).toString(),
        new StringBuffer().append("DELETE from tModel_keys")
          .append(" where USERID = ").append(userId).toString(),
        new StringBuffer().append("DELETE from assertion_keys")
          .append(" where USERID = ").append(userId).toString()
      };

      sqlClient.execute( sqlStatements );
    }
    
    // Runs after the key tables are cleared, because the USERID lookup above needs the users row
    // to still exist.
    String statementString1 = new StringBuffer().append("DELETE from users")
      .append(" where NAME = '").append(escape(userName)).append("'").toString();
      
    // remove entry from user table
    sqlClient.delete( statementString1 );
  } 
 
  public void 
    clear() 
  throws SQLException 
  {
    // Each name goes through delete, so every user's key-table rows are removed along with the
    // user row.
    ResultSet resultSet = sqlClient.select( "SELECT NAME from users" );
    
    while(resultSet.next())
    {
      delete( resultSet.getString(1) );
    }
  }
}//end of userTable
