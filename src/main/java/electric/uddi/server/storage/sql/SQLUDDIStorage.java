/*
 * Stores UDDI data in a SQL database. A constructor either reuses an existing named connection
 * pool or registers a new one under the name "uddi". It then calls initialize, which probes the
 * schema and creates the tables and seeds three sequence rows when the probe fails. initialize
 * next builds per-entity table objects and hands them to one ObjectMapper. newDictionary wraps a
 * SQLDictionary over that shared mapper, so initialize must complete before any dictionary is
 * requested. The delete flag given at construction reaches every dictionary built here.
 */
package electric.uddi.server.storage.sql;

import electric.sql.ConnectionPool;
import electric.sql.ConnectionPoolManager;
import electric.sql.SQLClient;
import electric.sql.mapping.ObjectMapper;
import electric.uddi.IUDDIConstants;
import electric.uddi.server.IUDDIStorage;
import electric.uddi.server.UDDIDictionary;
import electric.uddi.util.UDDIUtil;
import electric.util.WrappedException;
import electric.util.dictionary.persistent.sql.SQLDictionary;
import electric.util.dictionary.transactional.TransactionalDictionary;
import electric.util.log.ILoggingConstants;
import electric.util.log.Log;

import java.sql.SQLException;
import java.util.Hashtable;

public class SQLUDDIStorage implements IUDDIStorage, ILoggingConstants, IUDDIConstants
{
	/**
	 * Name of the connection pool; the schema probe, the table objects and the ObjectMapper all
	 * open SQLClients by this name, so a pool must already be registered under it.
	 */
	private String databaseName;
	/**
	 * Single mapper shared by every dictionary returned from newDictionary; it stays null until
	 * initialize has run.
	 */
	private ObjectMapper mapper;
	/**
	 * Stored by initialize and passed unchanged to each SQLDictionary created in newDictionary.
	 */
	private boolean delete;

    /**
     Creates a new instance of this IUDDIStorage. 
     databaseName is the name of the ElectricSQL connection pool to use.
     delete is passed on to the dictionaries created by this storage.
    */
	public SQLUDDIStorage( String databaseName, boolean delete ) throws Exception
	{
		this.databaseName = databaseName;
		initialize( delete );
	}
	
    /**
     Creates a new instance of this IUDDIStorage using the given database properties.
    */
	public SQLUDDIStorage( String url, String user, String password, String driver, int maxConnections, boolean delete ) throws Exception
	{
		// The pool is registered under this fixed name before initialize, because the schema check
		// and the table constructors look the pool up by databaseName.
		databaseName = "uddi";
		ConnectionPool connectionPool = new ConnectionPool( driver, url, user, password, maxConnections );
		ConnectionPoolManager.addPool( databaseName, connectionPool );
		
		initialize( delete );
	}
	
	/**
	 * The schema check runs first so a fresh database has its tables before any mapping object is
	 * built; if creation throws, the exception leaves the constructor and no mapper is set.
	 */
	private void initialize( boolean delete ) throws Exception
	{
		checkForDatabaseSchema();
		
		// The keys are the lookup names given to the ObjectMapper, each pointing at the table
		// object that reads and writes that entity.
		Hashtable tables = new Hashtable();		
		tables.put( "users", new UserTable( databaseName ) );
		tables.put( "businesses", new BusinessTable( databaseName ) );
		tables.put( "services", new ServiceTable( databaseName ) );
		tables.put( "bindings", new BindingTable( databaseName ) );
		tables.put( "tModels", new TModelTable( databaseName ) );
		tables.put( "assertions", new AssertionTable( databaseName ) );
		tables.put( "subscriptions", new SubscriptionTable( databaseName ) );
		
		mapper = new ObjectMapper( databaseName, tables );
		// delete is assigned only after the mapper exists, so a storage that failed to initialize
		// never exposes a delete setting.
		this.delete = delete;
	}
	
	// creates the tables if the BUSINESSES table can't be queried
	private void checkForDatabaseSchema() throws Exception
	{
		// Any SQLException from the probe, not only a missing table, leads to createDatabase; an
		// exception thrown there propagates out of the constructor.
		SQLClient sqlClient = new SQLClient( databaseName );
		String selectStatement = "select * from BUSINESSES";
		try
		{
			// The returned rows are not read; only whether the query succeeds matters.
			sqlClient.select( selectStatement );
		}
		catch ( SQLException exception )
		{
			createDatabase( sqlClient );
		}
	}
	
	/**
       @returns true if this storage is using a delete model
     */
	public boolean isDelete()
	{
		return delete;
	}
	 
    /**
     * Always answers false, whatever class is passed.
     */
    public boolean doesDictionaryExist( Class theClass )
	{
		return false;
	}

    /**
     Creates the UDDIDictionary for this IUDDIStorage.
     theClass is the interface class that this dictionary is used for storage of.
     create is not used.
    */
	public UDDIDictionary newDictionary( Class theClass,  boolean create )
	{
		// Each call builds a fresh SQLDictionary keyed by UDDIUtil.getName over the shared mapper,
		// so two calls for one class return distinct dictionary objects backed by the same tables.
		// The create argument is ignored. A SQLException is rethrown as WrappedException, which
		// this method does not declare and so is unchecked.
		try
		{
			String key = UDDIUtil.getName( theClass );
			SQLDictionary dictionary = new SQLDictionary( key, mapper, delete );
			TransactionalDictionary trans = new TransactionalDictionary( dictionary );
			return new UDDIDictionary( trans );
		}
		catch ( SQLException exception )
		{
			throw new WrappedException( exception );
		}
	}

	private void createDatabase( SQLClient sqlClient ) throws Exception
	{
		// A start message and a completion message bracket the table creation, so a log showing
		// only the first means creation failed partway.
		if ( Log.isLogging( ILoggingConstants.SQL_EVENT ) )
		{
			Log.log( ILoggingConstants.SQL_EVENT, "creating uddi database tables" );
		}
		
		// Statements are listed in execution order. The three INSERTs at the end seed
		// ADDRESS_SEQUENCE, CONTACT_SEQUENCE and USER_SEQUENCE with value 0 and status 'next', so
		// they must follow the CREATE TABLE statements for those tables. The tables whose names
		// end in _KEYS pair a USERID with an entity key through a composite primary key, so the
		// same key can be listed once for each user.
		String executeStatement[] = {	"CREATE TABLE ACCESS_POINT (" +
										 "ADDRESS\t\tVARCHAR(150) NOT NULL," +
										 "URL_TYPE\t\tVARCHAR(10)," +
										 "BINDING_KEY\t\tVARCHAR(50)," +
										 "CONSTRAINT ACCESSPT_PRIMARY_KEY PRIMARY KEY (ADDRESS))",
									 
										 "CREATE TABLE ADDRESS (" +
										 "ADDRESSID\t\tINTEGER NOT NULL," +
										 "CONTACTID\t\tINTEGER NOT NULL," +
										 "USE_TYPE\t\tVARCHAR(20)," +
										 "SORT_CODE\t\tVARCHAR(15)," +
										 "CONSTRAINT ADDRESS_PRIMARY_KEY PRIMARY KEY (ADDRESSID) )",
									 
										 "CREATE TABLE ADDRESS_LINES (" +
										 "ADDRESSID\t\tINTEGER NOT NULL," +
										 "LINE\t\t\tVARCHAR(50) NOT NULL," +
										 "CONSTRAINT LINE_PRIMARY_KEY PRIMARY KEY ( ADDRESSID, LINE ) )",
									 
										 "CREATE TABLE ADDRESS_SEQUENCE (" +
										 	"ADDRESS_SEQ\t\tINTEGER NOT NULL," +
										 	"STATUS\t\tVARCHAR(10) )",
									 
										 "CREATE TABLE ASSERTIONS (" +
										 "ASSERTION_KEY\t\tVARCHAR(150) NOT NULL," + 
										 "FROM_KEY\t\t\tVARCHAR(50)," +
										 "TO_KEY\t\t\tVARCHAR(50)," +
										 "FROM_USERNAME\t\tVARCHAR(50)," +
										 "TO_USERNAME\t\t\tVARCHAR(50)," +
										 "USER_NAME\t\t\tVARCHAR(50)," +
										 "CONSTRAINT ASSERTION_PRIMARY_KEY PRIMARY KEY ( ASSERTION_KEY ))",
									 
										 "CREATE TABLE ASSERTION_KEYS (" +
										 "USERID\t\tINTEGER NOT NULL," + 
										 "ASSERTION_KEY\t\tVARCHAR(250) NOT NULL," + 
										 "CONSTRAINT ASSERTION_KEYS_PRIMARY_KEY PRIMARY KEY (USERID, ASSERTION_KEY))",
									 									 
										 "CREATE TABLE BINDINGS (" +
										 "BINDING_KEY         \tVARCHAR(50) NOT NULL," +
										 "SERVICE_KEY         \tVARCHAR(50)," +
										 "HOSTING_REDIRECTOR  \tVARCHAR(50)," +
										 "USER_NAME\t      \tVARCHAR(50)," +
										 "CONSTRAINT BINDING_PRIMARY_KEY PRIMARY KEY (BINDING_KEY))",
									
										 "CREATE TABLE BINDING_KEYS (" +
										 "USERID\t\tINTEGER NOT NULL," + 
										 "BINDING_KEY\t\tVARCHAR(250) NOT NULL," + 
										 "CONSTRAINT BINDING_KEYS_PRIMARY_KEY PRIMARY KEY (USERID, BINDING_KEY))",
									 
										 "CREATE TABLE BUSINESSES (" +
										 "BUSINESS_KEY        \tVARCHAR(50) NOT NULL," +
										 "AUTHORIZED_NAME     \tVARCHAR(50)," +
										 "SITE_OPERATOR      \tVARCHAR(50)," +
										 "TIME\t\t     \tTIMESTAMP," +
										 "USER_NAME\t\tVARCHAR(50)," +
										 "CONSTRAINT BUSINESS_PRIMARY_KEY PRIMARY KEY (BUSINESS_KEY) )",
									 
										 "CREATE TABLE BUSINESS_KEYS (" +
										 "USERID\t\tINTEGER NOT NULL," + 
										 "BUSINESS_KEY\tVARCHAR(250) NOT NULL," + 
										 "CONSTRAINT BUSINESS_KEYS_PRIMARY_KEY PRIMARY KEY (USERID, BUSINESS_KEY))",
									 									 
										 "CREATE TABLE CATEGORY  (" +
										 "CATEGORY_KEY\t\tVARCHAR(150) NOT NULL," +
										 "NAME            \tVARCHAR(50) NOT NULL," +
										 "VALUE           \tVARCHAR(250)," +
										 "TMODEL_KEY         \tVARCHAR(50)," +
										 "CONSTRAINT CATEGORY_PRIMARY_KEY PRIMARY KEY ( CATEGORY_KEY, NAME, VALUE ))",
										 
										 "CREATE TABLE CONTACT (" +
										 "CONTACTID\t      INTEGER NOT NULL," +
										 "NAME                VARCHAR(30)," +
										 "BUSINESS_KEY        VARCHAR(50)," +
										 "USE_TYPE            VARCHAR(20)," +
										 "CONSTRAINT CONTACT_PRIMARY_KEY PRIMARY KEY (CONTACTID) )",
									 
										 "CREATE TABLE CONTACT_SEQUENCE (" +
										 	"CONTACT_SEQ\t\tINTEGER NOT NULL," +
										 	"STATUS\t\tVARCHAR(10) )",
									 									 	
										 "CREATE TABLE DESCRIPTION  (" +
										 "DESCRIPTION_KEY\tVARCHAR(50) NOT NULL," +
										 "TEXT            \tVARCHAR(255) NOT NULL," +
										 "LANGUAGE\t\tVARCHAR(20)," +
										 "CONSTRAINT DESCRIPTION_PRIMARY_KEY PRIMARY KEY ( DESCRIPTION_KEY ) )",
									
										 "CREATE TABLE DISCOVERY_URL (" +
										 "URL                 VARCHAR(250)," +
										 "USE_TYPE            VARCHAR(20)," +
										 "BUSINESS_KEY        VARCHAR(50)," +
										 "CONSTRAINT DISCOVERY_URLS_PRIMARY_KEY PRIMARY KEY (URL) )",
									 
										 "CREATE TABLE EMAIL (" +
										 "ADDRESS\t\tVARCHAR(50) NOT NULL," +
										 "USE_TYPE\t\tVARCHAR(20)," +
										 "CONTACTID\t\tINTEGER NOT NULL )",
									 									 
										 "CREATE TABLE IDENTIFIER (" +
										 "IDENTIFIER_KEY\t\tVARCHAR(250) NOT NULL," +
										 "NAME\t\t\tVARCHAR(50) NOT NULL," +
										 "VALUE\t\t\tVARCHAR(200) NOT NULL," +
										 "TMODEL_KEY\t\tVARCHAR(50) )",
									 
										 "CREATE TABLE NAME (" +
										 "BUSINESS_KEY\t\tVARCHAR(50)," +
										 "TEXT\t\t\tVARCHAR(250)," +
										 "LANGUAGE\t\tVARCHAR(20) )", 
									 
										 "CREATE TABLE OVERVIEW (" +
										 "OVERVIEW_URL\t     VARCHAR(255)," +
										 "TMODEL_KEY          VARCHAR(255) NOT NULL )",

										 "CREATE TABLE PHONE (" +
										 "PHONE_NUMBER\t\tVARCHAR(20) NOT NULL," +
										 "USE_TYPE\t\tVARCHAR(20)," +
										 "CONTACTID\t\tINTEGER NOT NULL)",
									 
										 "CREATE TABLE SERVICES (" +
										 "SERVICE_KEY         \tVARCHAR(50) NOT NULL," +
										 "BUSINESS_KEY        \tVARCHAR(50)," +
										 "NAME\t             \tVARCHAR(40)," +
										 "USER_NAME\t\tVARCHAR(50)," +
										 "CONSTRAINT SERVICE_PRIMARY_KEY PRIMARY KEY (SERVICE_KEY) )",
									 
										 "CREATE TABLE SERVICE_KEYS (" +
										 "USERID\t\tINTEGER NOT NULL," + 
										 "SERVICE_KEY\t\tVARCHAR(250) NOT NULL," + 
										 "CONSTRAINT SERVICE_KEYS_PRIMARY_KEY PRIMARY KEY (USERID, SERVICE_KEY))",
									 
										 "CREATE TABLE SUBSCRIPTIONS (" +
										 "SUBSCRIPTION_KEY    VARCHAR(50) NOT NULL," +
										 "BRIEF\t\t     VARCHAR(5)," +
										 "MAX_ENTITIES\t     INTEGER," +
										 "BINDING_KEY         VARCHAR(50)," +
										 "CONSTRAINT SUBSCRIPTION_PRIMARY_KEY PRIMARY KEY (SUBSCRIPTION_KEY) )",

										 "CREATE TABLE TMODELS  (" +
										 "TMODEL_KEY          \tVARCHAR(255) NOT NULL," +
										 "NAME                \tVARCHAR(128)," +
										 "AUTHORIZED_NAME     \tVARCHAR(64)," +
										 "SITE_OPERATOR\t     \tVARCHAR(48)," +
										 "CHECKED\t     \tVARCHAR(5)," +
										 "USER_NAME\t\tVARCHAR(50)," +
										 " CONSTRAINT TMODEL_PRIMARY_KEY PRIMARY KEY (TMODEL_KEY))",
									 
										 "CREATE TABLE TMODEL_KEYS (" +
										 "USERID\t\tINTEGER NOT NULL," + 
										 "TMODEL_KEY\t\tVARCHAR(250) NOT NULL," + 
										 "CONSTRAINT TMODEL_KEYS_PRIMARY_KEY PRIMARY KEY (USERID, TMODEL_KEY))",
									 
										 "CREATE TABLE TMODEL_INSTANCE (" +
										 "TMODEL_KEY\t\tVARCHAR(50) NOT NULL," +
										 "BINDING_KEY\t\tVARCHAR(50)," +
										 "PARAMS\t\tVARCHAR(50)," +
										 "CONSTRAINT TMODEL_INST_PRIMARY_KEY PRIMARY KEY (TMODEL_KEY))",
									 
										 "CREATE TABLE USERS (" +
										 "USERID\t     \tINTEGER NOT NULL," +
										 "USERS_KEY\t\tVARCHAR(30)," +
										 "NAME               \tVARCHAR(30)," +
										 "PASSWORD\t     \tVARCHAR(15)," +
										 "PUBLISH\t     \tVARCHAR(15)," +
										 "ADMIN\t\t     \tVARCHAR(15)," +
										 "MAX_BUSINESSES\tINTEGER," +
										 "MAX_SERVICES\t     \tINTEGER," +
										 "MAX_BINDINGS\t     \tINTEGER," +
										 "MAX_TMODELS\t     \tINTEGER," +
										 "MAX_ASSERTIONS\tINTEGER," +
										 "MAX_MESSAGE_SIZE    \tINTEGER," +
										 "CONSTRAINT USER_PRIMARY_KEY PRIMARY KEY (USERID))",
									 
								     	 "CREATE TABLE USER_SEQUENCE (" +
									 	"USER_SEQ\t\tINTEGER NOT NULL," +
									 	"STATUS\t\t\tVARCHAR(10));",
									 	
									 "INSERT INTO ADDRESS_SEQUENCE ( ADDRESS_SEQ, STATUS ) VALUES ( 0, 'next' )",
									 "INSERT INTO CONTACT_SEQUENCE ( CONTACT_SEQ, STATUS ) VALUES ( 0, 'next' )",
									 "INSERT INTO USER_SEQUENCE ( USER_SEQ, STATUS ) VALUES ( 0, 'next' )"
									 };
		
		// The whole array goes to the client in one call; a failure here propagates through
		// checkForDatabaseSchema and out of the constructor, and the completion message is not
		// logged.
		sqlClient.execute( executeStatement );
		
		if ( Log.isLogging( ILoggingConstants.SQL_EVENT ) )
		{
			Log.log( ILoggingConstants.SQL_EVENT, "completed creating uddi database tables" );
		}
	}
}
