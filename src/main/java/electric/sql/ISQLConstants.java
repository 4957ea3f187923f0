package electric.sql;

/**
 * Marks the classes of the SQL helpers.
 */
public interface ISQLConstants
{
}
