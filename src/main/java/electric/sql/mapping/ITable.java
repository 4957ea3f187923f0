package electric.sql.mapping;

import java.sql.SQLException;

/**
 * Maps objects of one kind to rows of the database, by primary key.
 */
public interface ITable
{
    /**
     * Stores the object.
     */
    void insert(Object object)
        throws SQLException;

    /**
     * Returns the object stored under the key, or null.
     */
    Object select(Object key)
        throws SQLException;

    /**
     * Deletes the object stored under the key.
     */
    void delete(Object key)
        throws SQLException;

    /**
     * Deletes every object of the table.
     */
    void clear()
        throws SQLException;
}
