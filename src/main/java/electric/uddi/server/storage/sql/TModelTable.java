/*
 * Maps UDDI tModels, and the tModelInstances attached to bindings, onto SQL rows through one
 * SQLClient shared with four helper tables for descriptions, overviews, identifiers and
 * categories. Each write builds a literal SQL string with quotes doubled by escape, runs it, then
 * hands the child arrays to the helper tables keyed by the tModel key. Reads reverse this: the
 * main row is fetched first and, only if it exists, the child rows are gathered from the helpers
 * and set on a fresh object. Instance data reuses the same helper tables under the tModel key plus
 * a suffix.
 */
package electric.uddi.server.storage.sql;

import electric.sql.SQLClient;
import electric.sql.mapping.ITable;
import electric.uddi.Category;
import electric.uddi.Description;
import electric.uddi.Identifier;
import electric.uddi.Overview;
import electric.uddi.TModel;
import electric.uddi.TModelInstance;
import electric.util.array.ArrayUtil;
import electric.util.string.Strings;

import java.sql.ResultSet;
import java.sql.SQLException;

public class 
  TModelTable
implements ITable, ISQLUDDIStorageConstants
{
  // a binding's tModelInstance keeps its descriptions, and its instance details with their
  // overview, under the tModel key with these endings, apart from the tModel's own
  private static final String INSTANCE = "#d";
  private static final String INSTANCE_DETAILS = "#i";

  /**
   * The single client for this table; the same instance is handed to every helper table, so all
   * statements go through one connection string.
   */
  private SQLClient sqlClient;
  private DescriptionTable descriptionTable;
  private OverviewTable overviewTable;
  private IdentifierTable identifierTable;
  private CategoryTable categoryTable;
  
  public  
    TModelTable( String connectionString ) 
  {   
    // Builds a client from the connection string and delegates, so both constructors end up in
    // initTables.
    this( new SQLClient( connectionString ) );
  }  
 
  public 	 
    TModelTable( SQLClient sqlClient ) 
  {   
    // Must be assigned before initTables runs, because every helper table is built from this
    // field.
    this.sqlClient = sqlClient; 
    
    initTables();
  }
  
  private void
    initTables()
  {  
    descriptionTable = new DescriptionTable( sqlClient );
    overviewTable = new OverviewTable( sqlClient );
    identifierTable = new IdentifierTable( sqlClient );
    categoryTable = new CategoryTable( sqlClient );
  }

  /**
   * Doubles single quotes so a value can sit inside a quoted SQL literal.
   */
  private static String
    escape( String value )
  {
    // Example: O'Neil becomes O''Neil, which SQL reads back as O'Neil. Null stays null, and
    // StringBuffer.append then writes the four letters null into the statement.
    return value == null ? null : value.replace( "'", "''" );
  }

  public void 
    insert( Object object )
  throws SQLException 
  { 
    // The argument must be a TModel, or the cast throws ClassCastException before anything is
    // written.
    TModel tModel = (TModel)object;
    
    String tModelKey = tModel.getTModelKey();
    String name = Strings.replaceNull(tModel.getName());
    String authName = Strings.replaceNull(tModel.getAuthorizedName());
    String operator = Strings.replaceNull(tModel.getOperator());
    String userName = Strings.replaceNull(tModel.getUserName());    
    // Appended as the text true or false inside quotes, so the CHECKED column holds a string that
    // select turns back into a boolean.
    boolean checked = tModel.isChecked();
    
    Description[] descriptions = tModel.getDescriptions();
    Overview overview = tModel.getOverview();
    Identifier[] identifiers = tModel.getIdentifiers();
    Category[] categories = tModel.getCategories();
      
    //
    // insert tModel
    //
 
    String statementString = 
      new StringBuffer().append("INSERT into TMODELS")
	.append(" (TMODEL_KEY, NAME, AUTHORIZED_NAME, SITE_OPERATOR, CHECKED, USER_NAME) ").append("VALUES ('")
	.append(escape(tModelKey)).append("','")
        .append(escape(name)).append("','")
        .append(escape(authName)).append("','")
        .append(escape(operator)).append("','")
        .append(checked).append("','")
        .append(escape(userName)).append("')").toString();
        
    // The main row goes in first; the child rows written next carry only the tModel key to link
    // them to it.
    sqlClient.insert( statementString );
    
    //
    // insert description vector
    //
    
    descriptionTable.insert( descriptions, tModelKey );
    
    //
    // insert overview
    //
    
    overviewTable.insert( overview, tModelKey );
       

    //
    // insert identifier vector, with tModelKey as identifierKey identifierKeyType tModelTypeKey
    //

    identifierTable.insert( identifiers, tModelKey, tModelKey );
    
    
    //
    // insert category vector
    //
    
    categoryTable.insert( categories, tModelKey, tModelKey );
  }
  
  /**
   * For each instance writes one TMODEL_INSTANCE row, then its descriptions under key plus #d and
   * its instance descriptions and overview under key plus #i. Example: key K yields rows under K#d
   * and K#i. Each statement runs as soon as it is built; an empty array writes nothing.
   */
  void insert( TModelInstance[] tModelInstances, String bindingKey )
  throws SQLException
  { 
    String[] sqlStatements = new String[tModelInstances.length];
    
    for(int i=0; i < tModelInstances.length; i++)
    {
      TModelInstance tModelInstance = tModelInstances[i];
      
      String tModelKey = tModelInstance.getTModelKey();
      Description[] descriptions = tModelInstance.getDescriptions();
      Description[] instanceDescriptions = tModelInstance.getInstanceDescriptions();
      Overview instanceOverview = tModelInstance.getInstanceOverview();
      String instanceParms = Strings.replaceNull(tModelInstance.getInstanceParms());
      
      //
      // insert tModelInstance 
      //

      sqlStatements[i] = new StringBuffer().append("INSERT into TMODEL_INSTANCE")
                                                .append(" (TMODEL_KEY, BINDING_KEY, PARAMS) ").append("VALUES ('")
                                                .append(escape(tModelKey)).append("','")
                                                .append(escape(bindingKey)).append("','")
                                                .append(escape(instanceParms)).append("')").toString();
      // Run at once, so a failure part way leaves the earlier instances already stored.
      sqlClient.insert( sqlStatements[i] );
    
      //
      // insert description vector
      //

      descriptionTable.insert( descriptions, tModelKey + INSTANCE );  
      
      //
      // insert instance description vector
      //
      
      descriptionTable.insert( instanceDescriptions, tModelKey + INSTANCE_DETAILS );
      
      //
      // insert overview
      //
      
      overviewTable.insert( instanceOverview, tModelKey + INSTANCE_DETAILS );
    }	
  }
  
  /**
   * The argument must be the tModel key as a String; returns null when no tModels row has that
   * key.
   */
  public Object 
    select( Object object ) 
  throws SQLException 
  {    
    String tModelKey = (String)object;
    TModel tModel = null;

    //
    // select tModel
    //
    
    String statementString = new StringBuffer().append("SELECT NAME, AUTHORIZED_NAME, ")
	.append("SITE_OPERATOR, CHECKED, USER_NAME from tmodels")
	.append(" where TMODEL_KEY = '")
        .append(escape(tModelKey)).append("'").toString();
        
    ResultSet resultSet = sqlClient.select( statementString );
    
    // Only the first matching row is read; child tables are queried only when it exists.
    if(resultSet.next())
    { 
      String name = resultSet.getString(1);
      int i = 2;
      String authName = resultSet.getString(i++);
      String operator = resultSet.getString(i); i++;
      // Boolean parsing gives true only for the text true in any letter case; null or any other
      // text gives false.
      boolean checked = (new Boolean(resultSet.getString(i++))).booleanValue();
      String userName = resultSet.getString(i);
      
      //
      // select description vector
      //
      
      Description[] descriptions = descriptionTable.select( tModelKey );

      //
      // select overview
      //

      Overview overview = overviewTable.select( tModelKey );
     
      //
      // select category vector
      //
      
      Category[] categories = categoryTable.select( tModelKey );
      
      //
      // select identifier vector
      //
      
      Identifier[] identifiers = identifierTable.select( tModelKey );
      
      //
      // fill in tModel
      //

      tModel = new TModel( name );
      tModel.setUserName(userName);
      tModel.setTModelKey( tModelKey );
      tModel.setAuthorizedName( authName );
      tModel.setOperator( operator );
      tModel.setChecked( checked );       
      
      tModel.setOverview( overview );

      tModel.setDescriptions( descriptions );
      
      tModel.setIdentifiers( identifiers );
      
      tModel.setCategories( categories );
      
    }
      
    return tModel;
  }
  
  /**
   * Rebuilds every instance stored for a binding, each with its descriptions and overview read
   * back from the #d and #i keys that the instance insert used.
   */
  TModelInstance[] 
    selectTModels( String bindingKey )
  throws SQLException 
  { 
    // Starts empty so the method returns an empty array, never null, when the binding has no rows.
    TModelInstance[] tModelInstances = new TModelInstance[0];
    String tModelKey = null;
    
    //
    // select tModelInstances
    //
    
    String statementString = new StringBuffer().append("SELECT TMODEL_KEY, PARAMS ")
	.append("from TMODEL_INSTANCE").append(" where BINDING_KEY = '")
        .append(escape(bindingKey)).append("'").toString();
    
    ResultSet resultSet = sqlClient.select( statementString );
    
    //
    // loop through tModelInstance values
    //

    while(resultSet.next())
    {   
      tModelKey = resultSet.getString(1);
      int i = 2;
      // Parameters come from column 2; the tModel key of this row drives the three suffixed
      // lookups below.
      String instanceParms = resultSet.getString(i); i++;
      
      //
      // select description vector
      //

      Description[] descriptions = descriptionTable.select( tModelKey + INSTANCE );
         
      //
      //select instance description vector
      //
      
      Description[] instanceDescriptions = descriptionTable.select( tModelKey + INSTANCE_DETAILS );
      
      //
      // select overview
      //

      Overview instanceOverview = overviewTable.select( tModelKey + INSTANCE_DETAILS );
      
      //
      // fill in the tModelInstance
      //
     
      TModelInstance tModelInstance = new TModelInstance( tModelKey );
      
      tModelInstance.setInstanceParms( instanceParms );
      
      tModelInstance.setDescriptions( descriptions );
      
      tModelInstance.setInstanceDescriptions( instanceDescriptions );
      
      tModelInstance.setInstanceOverview( instanceOverview );
      
      //
      // add current tModelInstance to vector
      //
      
      tModelInstances = (TModelInstance[])ArrayUtil.addElement( tModelInstances, tModelInstance );
    }
    return tModelInstances;
  }
  
  /**
   * Removes the tModel row and its description, overview, identifier and category rows in one
   * execute call, all matched on the plain tModel key.
   */
  public void 
    delete( Object object )
  throws SQLException 
  { 
    String tModelKey = (String)object;
    
    String[] sqlStatements = new String[]{
      new StringBuffer().append("DELETE from tmodels")
        .append(" where TMODEL_KEY = '").append(escape(tModelKey)).append("'").toString(),
      new StringBuffer().append("DELETE from description")
        .append(" where DESCRIPTION_KEY = '").append(escape(tModelKey)).append("'").toString(),
      new StringBuffer().append("DELETE from overview")
        .append(" where TMODEL_KEY = '").append(escape(tModelKey)).append("'").toString(),
      new StringBuffer().append("DELETE from identifier")
        .append(" where IDENTIFIER_KEY = '").append(escape(tModelKey)).append("'").toString(),
      new StringBuffer().append("DELETE from category")
        .append(" where CATEGORY_KEY = '").append(escape(tModelKey)).append("'").toString(),
    };
    
    sqlClient.execute( sqlStatements );
    // Also drops descriptions kept under the key with OverviewTable.DESCRIPTIONS appended, which
    // the plain-key delete above does not match.
    descriptionTable.delete( tModelKey + OverviewTable.DESCRIPTIONS );
  }

  /**
   * For each instance removes TMODEL_INSTANCE rows matched by tModel key alone, the #d
   * descriptions and the #i overview.
   */
  void 
    delete( TModelInstance[] tModelInstances )
  throws SQLException 
  {
    for(int i=0; i < tModelInstances.length; i++)
    {
      String tModelKey = tModelInstances[i].getTModelKey();

      String[] sqlStatements = new String[]{
        new StringBuffer().append("DELETE from tmodel_instance")
          .append(" where TMODEL_KEY = '").append(escape(tModelKey)).append("'").toString(),
        new StringBuffer().append("DELETE from description")
          .append(" where DESCRIPTION_KEY = '").append(escape(tModelKey + INSTANCE)).append("'").toString(),
        new StringBuffer().append("DELETE from overview") 
          .append(" where TMODEL_KEY = '").append(escape(tModelKey + INSTANCE_DETAILS)).append("'").toString()
      };

      sqlClient.execute( sqlStatements );
      // The #i descriptions and the overview's own descriptions under #i plus
      // OverviewTable.DESCRIPTIONS go through the helper table instead.
      descriptionTable.delete( tModelKey + INSTANCE_DETAILS );
      descriptionTable.delete( tModelKey + INSTANCE_DETAILS + OverviewTable.DESCRIPTIONS );
    }
  }

  
  /**
   * Reads every stored key and deletes each tModel with its child rows; TMODEL_INSTANCE rows are
   * not touched by delete(Object).
   */
  public void 
    clear() 
  throws SQLException 
  {    
    ResultSet resultSet = sqlClient.select( "SELECT TMODEL_KEY from tmodels" );
    
    while(resultSet.next())
      delete( resultSet.getString(1) );
  }
 
}//end of TModelTable
