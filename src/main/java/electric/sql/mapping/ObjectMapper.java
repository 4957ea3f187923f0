package electric.sql.mapping;

import electric.sql.ResultInfo;
import electric.sql.SQLClient;
import electric.util.log.ILoggingConstants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The ObjectMapper is responsible for persisting objects to the SQL database.
 */
public class ObjectMapper implements ILoggingConstants
{
    private Hashtable nameToTable;
    private SQLClient command;
    private String primaryKeySuffix = "_key";

    /**
     * Constructs a new ObjectMapper to perform persistence operations on
     * the given database using the provided table mappings.
     *
     * @param databaseName the name of the electric.sql.ConnectionPool to use
     * @param nameToTable <code>hashtable</code> of tables names to <code>ITable</code>
     *
     * @see electric.sql.SQLClient
     */
    public ObjectMapper(String databaseName, Hashtable nameToTable)
    {
        this.nameToTable = nameToTable;
        // The pool must already be registered under databaseName, or construction fails with
        // IllegalArgumentException.
        command = new SQLClient(databaseName);
    }
    
    /**
     * Reconstructs a java object based on the provided primary key.
     *
     * @param key primary key of the database entry
     * @param table name of the database table containing the data
     */
    public Object select(Object key, String table)
        throws SQLException
    {
        return getTable(table).select(key);
    }
    
    /**
     *  Persist a java object.
     */
    public void insert(Object object, String table)
        throws SQLException
    {
        getTable(table).insert(object);
    }
    
    /**
     * Deletes a database entry based on the provided primary key.
     *
     * @param key primary key of the database entry
     * @param table name of the database table containing the entry to delete
     */
    public void delete(Object key, String table)
        throws SQLException
    {
        getTable(table).delete(key);
    }
    
    /**
     * Deletes all entries in the given <code>table</code>.
     *
     * @param table name of the table to clear
     */
    public void clearTable(String table)
        throws SQLException
    {
        getTable(table).clear();
    }
    
    /**
     * Returns the table with the given <code>tablename</code>.
     *
     * @param tablename the name of the database table
     *
     * @see electric.sql.mapping.ITable
     */
    public ITable getTable(String tablename)
    {
        ITable table = (ITable) nameToTable.get(tablename);
        
        // Unknown table names fail here, so select, insert, delete and clearTable throw instead of
        // acting on null.
        if (table == null) {
            throw new RuntimeException(tablename + " not found");
        }
        
        return table;
    }
    
    /**
     * Returns an <code>Enumeration</code> of primary keys in the given <code>table</code>
     *
     * @param table name of the database table from which to fetch primary keys
     */ 
    public Enumeration getKeys(String table)
        throws SQLException
    {
        // The key column is the table name plus the suffix. For example, table "orders" with the
        // default suffix gives column "orders_key".
        String query = "SELECT " + table + primaryKeySuffix + " from " + table;
        Vector keys = new Vector();
        ResultInfo result = command.select(query);
        try {
            ResultSet rs = result.getResultSet();
            
            while (rs.next())
            {
                // Each key is kept whole; rows with a NULL key are skipped.
                String key = rs.getString(1);
                if (key != null) {
                    keys.addElement(key);
                }
            }
        } finally {
            result.close();
        }
        
        // The Vector serves as an Enumeration of String keys.
        return keys.elements();
    }

    /**
     * Determines if a <code>table</code> is empty.
     *
     * @param table name of database table to check
     */ 
    public boolean isEmpty(String table)
        throws SQLException
    {
        int count = 0;
        String query = "SELECT count(*) from " + table;
        ResultInfo result = command.select(query);
        try {
            ResultSet rs = result.getResultSet();
            
            // If the query returns no row, count stays 0 and the table is reported empty.
            if (rs.next()) {
                count = rs.getInt(1);
            }
        } finally {
            result.close();
        }
        
        return (count == 0);
    }

    /**
     * Set the name of the suffix which designates primary keys in the database.
     */ 
    public void setPrimaryKeySuffix(String suffix)
    {
        // Only getKeys uses the suffix; the table mappings are not affected.
        primaryKeySuffix = suffix;
    }
}
