/*
 * Pairs one ResultSet with the Statement that produced it. Both are fixed by the constructor. Each
 * ResultSet method except close() passes its arguments unchanged to the wrapped set and returns
 * that set's answer, so reads, cursor moves and row changes all act on that single set. The stored
 * statement is touched only by close(). Deprecation warnings are silenced for the whole class
 * because the interface obliges it to forward deprecated methods such as getUnicodeStream and the
 * scaled getBigDecimal.
 */
package electric.sql;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Calendar;
import java.util.Map;

/**
 * The result of a select: a ResultSet that hands every call on to the set it wraps,
 * and keeps the statement so that close() closes both.
 */
@SuppressWarnings( "deprecation" )
public final class ResultInfo implements ResultSet
{
  /**
   * The set that every forwarded call reaches; it is assigned only in the constructor.
   */
  private ResultSet resultSet;
  /**
   * Read only by close(); getStatement() asks the wrapped set instead of returning this field.
   */
  private Statement statement;

  /**
   * Neither argument is checked. A null resultSet makes each forwarded call throw
   * NullPointerException, and a null statement makes close() throw one after the set is closed.
   */
  public ResultInfo( ResultSet resultSet, Statement statement )
  {
    this.resultSet = resultSet;
    this.statement = statement;
  }

  /**
   * Hands out the wrapped set itself, so closing that set directly skips the statement.close()
   * that this class's close() performs.
   */
  public ResultSet getResultSet()
  {
    return resultSet;
  }

  /**
   * Closes the result set and its statement.
   */
  public void close()
    throws SQLException
  {
    // The finally block closes the statement even when closing the set throws. If both throw, the
    // exception from statement.close() is the one that propagates.
    try
    {
      resultSet.close();
    }
    finally
    {
      statement.close();
    }
  }

  /**
   * A positive row counts from the first row and a negative one from the last, so absolute(1) is
   * the first row and absolute(-1) the last; the wrapped set's scroll type decides whether the
   * move is allowed.
   */
  public boolean absolute( int a0 ) throws SQLException { return resultSet.absolute( a0 ); }
  /**
   * afterLast, beforeFirst, first and last all move the wrapped cursor; on a forward-only set the
   * driver answers with SQLException.
   */
  public void afterLast() throws SQLException { resultSet.afterLast(); }
  public void beforeFirst() throws SQLException { resultSet.beforeFirst(); }
  /**
   * Discards changes made by the update methods to the current row, as long as updateRow() has not
   * yet sent them.
   */
  public void cancelRowUpdates() throws SQLException { resultSet.cancelRowUpdates(); }
  /**
   * Clears the wrapped set's warning chain, the same chain that getWarnings() returns.
   */
  public void clearWarnings() throws SQLException { resultSet.clearWarnings(); }
  /**
   * Removes the current row from the wrapped set and from its underlying table.
   */
  public void deleteRow() throws SQLException { resultSet.deleteRow(); }
  /**
   * Turns a column label into the 1-based index that the int overloads take, so the first column
   * of the select gives 1.
   */
  public int findColumn( String a0 ) throws SQLException { return resultSet.findColumn( a0 ); }
  public boolean first() throws SQLException { return resultSet.first(); }
  /**
   * Each getter comes in two forms, by label and by 1-based index, and both reach the wrapped set
   * unchanged; type conversion and null handling are left to the driver.
   */
  public Array getArray( String a0 ) throws SQLException { return resultSet.getArray( a0 ); }
  public Array getArray( int a0 ) throws SQLException { return resultSet.getArray( a0 ); }
  public InputStream getAsciiStream( String a0 ) throws SQLException { return resultSet.getAsciiStream( a0 ); }
  public InputStream getAsciiStream( int a0 ) throws SQLException { return resultSet.getAsciiStream( a0 ); }
  /**
   * The scaled getBigDecimal forms are deprecated in ResultSet; the class-level annotation keeps
   * their forwarding from raising warnings.
   */
  public BigDecimal getBigDecimal( String a0, int a1 ) throws SQLException { return resultSet.getBigDecimal( a0, a1 ); }
  public BigDecimal getBigDecimal( String a0 ) throws SQLException { return resultSet.getBigDecimal( a0 ); }
  public BigDecimal getBigDecimal( int a0, int a1 ) throws SQLException { return resultSet.getBigDecimal( a0, a1 ); }
  public BigDecimal getBigDecimal( int a0 ) throws SQLException { return resultSet.getBigDecimal( a0 ); }
  /**
   * Stream getters return a stream over a column of the current row, which should be read before
   * the cursor moves or another column is fetched.
   */
  public InputStream getBinaryStream( String a0 ) throws SQLException { return resultSet.getBinaryStream( a0 ); }
  public InputStream getBinaryStream( int a0 ) throws SQLException { return resultSet.getBinaryStream( a0 ); }
  public Blob getBlob( String a0 ) throws SQLException { return resultSet.getBlob( a0 ); }
  public Blob getBlob( int a0 ) throws SQLException { return resultSet.getBlob( a0 ); }
  public boolean getBoolean( String a0 ) throws SQLException { return resultSet.getBoolean( a0 ); }
  public boolean getBoolean( int a0 ) throws SQLException { return resultSet.getBoolean( a0 ); }
  public byte getByte( String a0 ) throws SQLException { return resultSet.getByte( a0 ); }
  public byte getByte( int a0 ) throws SQLException { return resultSet.getByte( a0 ); }
  public byte[] getBytes( String a0 ) throws SQLException { return resultSet.getBytes( a0 ); }
  public byte[] getBytes( int a0 ) throws SQLException { return resultSet.getBytes( a0 ); }
  public Reader getCharacterStream( String a0 ) throws SQLException { return resultSet.getCharacterStream( a0 ); }
  public Reader getCharacterStream( int a0 ) throws SQLException { return resultSet.getCharacterStream( a0 ); }
  public Clob getClob( String a0 ) throws SQLException { return resultSet.getClob( a0 ); }
  public Clob getClob( int a0 ) throws SQLException { return resultSet.getClob( a0 ); }
  /**
   * getConcurrency and getType report how the wrapped set was created; nothing in this class
   * changes either.
   */
  public int getConcurrency() throws SQLException { return resultSet.getConcurrency(); }
  public String getCursorName() throws SQLException { return resultSet.getCursorName(); }
  /**
   * Date here is java.sql.Date, because only java.sql.* brings a Date into scope. The Calendar
   * forms let the driver build the value in that calendar's time zone.
   */
  public Date getDate( String a0, Calendar a1 ) throws SQLException { return resultSet.getDate( a0, a1 ); }
  public Date getDate( String a0 ) throws SQLException { return resultSet.getDate( a0 ); }
  public Date getDate( int a0, Calendar a1 ) throws SQLException { return resultSet.getDate( a0, a1 ); }
  public Date getDate( int a0 ) throws SQLException { return resultSet.getDate( a0 ); }
  public double getDouble( String a0 ) throws SQLException { return resultSet.getDouble( a0 ); }
  public double getDouble( int a0 ) throws SQLException { return resultSet.getDouble( a0 ); }
  /**
   * Fetch direction and fetch size are hints, read from and written to the wrapped set.
   */
  public int getFetchDirection() throws SQLException { return resultSet.getFetchDirection(); }
  public int getFetchSize() throws SQLException { return resultSet.getFetchSize(); }
  public float getFloat( String a0 ) throws SQLException { return resultSet.getFloat( a0 ); }
  public float getFloat( int a0 ) throws SQLException { return resultSet.getFloat( a0 ); }
  /**
   * Reports the wrapped set's holdability, which decides whether its rows remain readable after a
   * commit on the connection.
   */
  public int getHoldability() throws SQLException { return resultSet.getHoldability(); }
  public int getInt( String a0 ) throws SQLException { return resultSet.getInt( a0 ); }
  public int getInt( int a0 ) throws SQLException { return resultSet.getInt( a0 ); }
  public long getLong( String a0 ) throws SQLException { return resultSet.getLong( a0 ); }
  public long getLong( int a0 ) throws SQLException { return resultSet.getLong( a0 ); }
  /**
   * Metadata comes from the wrapped set, so its column count and labels match the indexes and
   * labels the getters accept.
   */
  public ResultSetMetaData getMetaData() throws SQLException { return resultSet.getMetaData(); }
  /**
   * The N forms read national character columns, by label or by index like the other getters.
   */
  public Reader getNCharacterStream( String a0 ) throws SQLException { return resultSet.getNCharacterStream( a0 ); }
  public Reader getNCharacterStream( int a0 ) throws SQLException { return resultSet.getNCharacterStream( a0 ); }
  public NClob getNClob( String a0 ) throws SQLException { return resultSet.getNClob( a0 ); }
  public NClob getNClob( int a0 ) throws SQLException { return resultSet.getNClob( a0 ); }
  public String getNString( String a0 ) throws SQLException { return resultSet.getNString( a0 ); }
  public String getNString( int a0 ) throws SQLException { return resultSet.getNString( a0 ); }
  /**
   * The Class forms ask the driver to convert the column to the given type, as in getObject(1,
   * Long.class); the Map forms use the map to choose classes for user-defined types.
   */
  public <T> T getObject( String a0, Class<T> a1 ) throws SQLException { return resultSet.getObject( a0, a1 ); }
  public Object getObject( String a0, Map<String, Class<?>> a1 ) throws SQLException { return resultSet.getObject( a0, a1 ); }
  public Object getObject( String a0 ) throws SQLException { return resultSet.getObject( a0 ); }
  public <T> T getObject( int a0, Class<T> a1 ) throws SQLException { return resultSet.getObject( a0, a1 ); }
  public Object getObject( int a0, Map<String, Class<?>> a1 ) throws SQLException { return resultSet.getObject( a0, a1 ); }
  public Object getObject( int a0 ) throws SQLException { return resultSet.getObject( a0 ); }
  public Ref getRef( String a0 ) throws SQLException { return resultSet.getRef( a0 ); }
  public Ref getRef( int a0 ) throws SQLException { return resultSet.getRef( a0 ); }
  /**
   * Gives the current row number: 1 on the first row, and 0 when there is no current row.
   */
  public int getRow() throws SQLException { return resultSet.getRow(); }
  public RowId getRowId( String a0 ) throws SQLException { return resultSet.getRowId( a0 ); }
  public RowId getRowId( int a0 ) throws SQLException { return resultSet.getRowId( a0 ); }
  public SQLXML getSQLXML( String a0 ) throws SQLException { return resultSet.getSQLXML( a0 ); }
  public SQLXML getSQLXML( int a0 ) throws SQLException { return resultSet.getSQLXML( a0 ); }
  public short getShort( String a0 ) throws SQLException { return resultSet.getShort( a0 ); }
  public short getShort( int a0 ) throws SQLException { return resultSet.getShort( a0 ); }
  /**
   * Returns whichever statement the wrapped set reports, not the statement field. The two are not
   * compared here, and close() acts on the field.
   */
  public Statement getStatement() throws SQLException { return resultSet.getStatement(); }
  public String getString( String a0 ) throws SQLException { return resultSet.getString( a0 ); }
  public String getString( int a0 ) throws SQLException { return resultSet.getString( a0 ); }
  public Time getTime( String a0, Calendar a1 ) throws SQLException { return resultSet.getTime( a0, a1 ); }
  public Time getTime( String a0 ) throws SQLException { return resultSet.getTime( a0 ); }
  public Time getTime( int a0, Calendar a1 ) throws SQLException { return resultSet.getTime( a0, a1 ); }
  public Time getTime( int a0 ) throws SQLException { return resultSet.getTime( a0 ); }
  public Timestamp getTimestamp( String a0, Calendar a1 ) throws SQLException { return resultSet.getTimestamp( a0, a1 ); }
  public Timestamp getTimestamp( String a0 ) throws SQLException { return resultSet.getTimestamp( a0 ); }
  public Timestamp getTimestamp( int a0, Calendar a1 ) throws SQLException { return resultSet.getTimestamp( a0, a1 ); }
  public Timestamp getTimestamp( int a0 ) throws SQLException { return resultSet.getTimestamp( a0 ); }
  public int getType() throws SQLException { return resultSet.getType(); }
  public URL getURL( String a0 ) throws SQLException { return resultSet.getURL( a0 ); }
  public URL getURL( int a0 ) throws SQLException { return resultSet.getURL( a0 ); }
  /**
   * Deprecated in ResultSet, like the scaled getBigDecimal forms, and forwarded in the same way.
   */
  public InputStream getUnicodeStream( String a0 ) throws SQLException { return resultSet.getUnicodeStream( a0 ); }
  public InputStream getUnicodeStream( int a0 ) throws SQLException { return resultSet.getUnicodeStream( a0 ); }
  /**
   * Returns the warnings the wrapped set has gathered; clearWarnings() resets the same chain.
   */
  public SQLWarning getWarnings() throws SQLException { return resultSet.getWarnings(); }
  /**
   * Writes the insert row built after moveToInsertRow(); moveToCurrentRow() then puts the cursor
   * back where it was before.
   */
  public void insertRow() throws SQLException { resultSet.insertRow(); }
  public boolean isAfterLast() throws SQLException { return resultSet.isAfterLast(); }
  public boolean isBeforeFirst() throws SQLException { return resultSet.isBeforeFirst(); }
  /**
   * Becomes true once close() has run, because close() closes the wrapped set first; it says
   * nothing about the statement.
   */
  public boolean isClosed() throws SQLException { return resultSet.isClosed(); }
  public boolean isFirst() throws SQLException { return resultSet.isFirst(); }
  public boolean isLast() throws SQLException { return resultSet.isLast(); }
  /**
   * Both wrapper methods pass straight through, so they answer for the wrapped set and its driver
   * classes; the ResultInfo class itself is not among the classes checked.
   */
  public boolean isWrapperFor( Class<?> a0 ) throws SQLException { return resultSet.isWrapperFor( a0 ); }
  public boolean last() throws SQLException { return resultSet.last(); }
  public void moveToCurrentRow() throws SQLException { resultSet.moveToCurrentRow(); }
  public void moveToInsertRow() throws SQLException { resultSet.moveToInsertRow(); }
  /**
   * Advances the wrapped cursor. False means it has moved past the last row, and on an empty
   * result the first call already returns false.
   */
  public boolean next() throws SQLException { return resultSet.next(); }
  public boolean previous() throws SQLException { return resultSet.previous(); }
  /**
   * Reloads the current row from the database, replacing values read from it earlier.
   */
  public void refreshRow() throws SQLException { resultSet.refreshRow(); }
  /**
   * Moves by an offset from the current row: relative(2) from row 3 lands on row 5, and
   * relative(0) leaves the cursor where it is.
   */
  public boolean relative( int a0 ) throws SQLException { return resultSet.relative( a0 ); }
  /**
   * rowDeleted, rowInserted and rowUpdated report what the wrapped set detected for the current
   * row.
   */
  public boolean rowDeleted() throws SQLException { return resultSet.rowDeleted(); }
  public boolean rowInserted() throws SQLException { return resultSet.rowInserted(); }
  public boolean rowUpdated() throws SQLException { return resultSet.rowUpdated(); }
  public void setFetchDirection( int a0 ) throws SQLException { resultSet.setFetchDirection( a0 ); }
  public void setFetchSize( int a0 ) throws SQLException { resultSet.setFetchSize( a0 ); }
  public <T> T unwrap( Class<T> a0 ) throws SQLException { return resultSet.unwrap( a0 ); }
  /**
   * Update methods change the current row or the insert row inside the wrapped set; the database
   * sees the change only through updateRow() or insertRow().
   */
  public void updateArray( String a0, Array a1 ) throws SQLException { resultSet.updateArray( a0, a1 ); }
  public void updateArray( int a0, Array a1 ) throws SQLException { resultSet.updateArray( a0, a1 ); }
  /**
   * The int-length, long-length and no-length forms are separate ResultSet overloads, and each one
   * is forwarded as it stands.
   */
  public void updateAsciiStream( String a0, InputStream a1, int a2 ) throws SQLException { resultSet.updateAsciiStream( a0, a1, a2 ); }
  public void updateAsciiStream( String a0, InputStream a1, long a2 ) throws SQLException { resultSet.updateAsciiStream( a0, a1, a2 ); }
  public void updateAsciiStream( String a0, InputStream a1 ) throws SQLException { resultSet.updateAsciiStream( a0, a1 ); }
  public void updateAsciiStream( int a0, InputStream a1, int a2 ) throws SQLException { resultSet.updateAsciiStream( a0, a1, a2 ); }
  public void updateAsciiStream( int a0, InputStream a1, long a2 ) throws SQLException { resultSet.updateAsciiStream( a0, a1, a2 ); }
  public void updateAsciiStream( int a0, InputStream a1 ) throws SQLException { resultSet.updateAsciiStream( a0, a1 ); }
  public void updateBigDecimal( String a0, BigDecimal a1 ) throws SQLException { resultSet.updateBigDecimal( a0, a1 ); }
  public void updateBigDecimal( int a0, BigDecimal a1 ) throws SQLException { resultSet.updateBigDecimal( a0, a1 ); }
  public void updateBinaryStream( String a0, InputStream a1, int a2 ) throws SQLException { resultSet.updateBinaryStream( a0, a1, a2 ); }
  public void updateBinaryStream( String a0, InputStream a1, long a2 ) throws SQLException { resultSet.updateBinaryStream( a0, a1, a2 ); }
  public void updateBinaryStream( String a0, InputStream a1 ) throws SQLException { resultSet.updateBinaryStream( a0, a1 ); }
  public void updateBinaryStream( int a0, InputStream a1, int a2 ) throws SQLException { resultSet.updateBinaryStream( a0, a1, a2 ); }
  public void updateBinaryStream( int a0, InputStream a1, long a2 ) throws SQLException { resultSet.updateBinaryStream( a0, a1, a2 ); }
  public void updateBinaryStream( int a0, InputStream a1 ) throws SQLException { resultSet.updateBinaryStream( a0, a1 ); }
  /**
   * The InputStream and Reader forms of updateBlob, updateClob and updateNClob read the column
   * content from the stream; in the length forms, the length gives how many bytes or characters to
   * read.
   */
  public void updateBlob( String a0, InputStream a1, long a2 ) throws SQLException { resultSet.updateBlob( a0, a1, a2 ); }
  public void updateBlob( String a0, InputStream a1 ) throws SQLException { resultSet.updateBlob( a0, a1 ); }
  public void updateBlob( String a0, Blob a1 ) throws SQLException { resultSet.updateBlob( a0, a1 ); }
  public void updateBlob( int a0, InputStream a1, long a2 ) throws SQLException { resultSet.updateBlob( a0, a1, a2 ); }
  public void updateBlob( int a0, InputStream a1 ) throws SQLException { resultSet.updateBlob( a0, a1 ); }
  public void updateBlob( int a0, Blob a1 ) throws SQLException { resultSet.updateBlob( a0, a1 ); }
  public void updateBoolean( String a0, boolean a1 ) throws SQLException { resultSet.updateBoolean( a0, a1 ); }
  public void updateBoolean( int a0, boolean a1 ) throws SQLException { resultSet.updateBoolean( a0, a1 ); }
  public void updateByte( String a0, byte a1 ) throws SQLException { resultSet.updateByte( a0, a1 ); }
  public void updateByte( int a0, byte a1 ) throws SQLException { resultSet.updateByte( a0, a1 ); }
  public void updateBytes( String a0, byte[] a1 ) throws SQLException { resultSet.updateBytes( a0, a1 ); }
  public void updateBytes( int a0, byte[] a1 ) throws SQLException { resultSet.updateBytes( a0, a1 ); }
  public void updateCharacterStream( String a0, Reader a1, int a2 ) throws SQLException { resultSet.updateCharacterStream( a0, a1, a2 ); }
  public void updateCharacterStream( String a0, Reader a1, long a2 ) throws SQLException { resultSet.updateCharacterStream( a0, a1, a2 ); }
  public void updateCharacterStream( String a0, Reader a1 ) throws SQLException { resultSet.updateCharacterStream( a0, a1 ); }
  public void updateCharacterStream( int a0, Reader a1, int a2 ) throws SQLException { resultSet.updateCharacterStream( a0, a1, a2 ); }
  public void updateCharacterStream( int a0, Reader a1, long a2 ) throws SQLException { resultSet.updateCharacterStream( a0, a1, a2 ); }
  public void updateCharacterStream( int a0, Reader a1 ) throws SQLException { resultSet.updateCharacterStream( a0, a1 ); }
  public void updateClob( String a0, Reader a1, long a2 ) throws SQLException { resultSet.updateClob( a0, a1, a2 ); }
  public void updateClob( String a0, Reader a1 ) throws SQLException { resultSet.updateClob( a0, a1 ); }
  public void updateClob( String a0, Clob a1 ) throws SQLException { resultSet.updateClob( a0, a1 ); }
  public void updateClob( int a0, Reader a1, long a2 ) throws SQLException { resultSet.updateClob( a0, a1, a2 ); }
  public void updateClob( int a0, Reader a1 ) throws SQLException { resultSet.updateClob( a0, a1 ); }
  public void updateClob( int a0, Clob a1 ) throws SQLException { resultSet.updateClob( a0, a1 ); }
  /**
   * Takes java.sql.Date as well, matching getDate.
   */
  public void updateDate( String a0, Date a1 ) throws SQLException { resultSet.updateDate( a0, a1 ); }
  public void updateDate( int a0, Date a1 ) throws SQLException { resultSet.updateDate( a0, a1 ); }
  public void updateDouble( String a0, double a1 ) throws SQLException { resultSet.updateDouble( a0, a1 ); }
  public void updateDouble( int a0, double a1 ) throws SQLException { resultSet.updateDouble( a0, a1 ); }
  public void updateFloat( String a0, float a1 ) throws SQLException { resultSet.updateFloat( a0, a1 ); }
  public void updateFloat( int a0, float a1 ) throws SQLException { resultSet.updateFloat( a0, a1 ); }
  public void updateInt( String a0, int a1 ) throws SQLException { resultSet.updateInt( a0, a1 ); }
  public void updateInt( int a0, int a1 ) throws SQLException { resultSet.updateInt( a0, a1 ); }
  public void updateLong( String a0, long a1 ) throws SQLException { resultSet.updateLong( a0, a1 ); }
  public void updateLong( int a0, long a1 ) throws SQLException { resultSet.updateLong( a0, a1 ); }
  public void updateNCharacterStream( String a0, Reader a1, long a2 ) throws SQLException { resultSet.updateNCharacterStream( a0, a1, a2 ); }
  public void updateNCharacterStream( String a0, Reader a1 ) throws SQLException { resultSet.updateNCharacterStream( a0, a1 ); }
  public void updateNCharacterStream( int a0, Reader a1, long a2 ) throws SQLException { resultSet.updateNCharacterStream( a0, a1, a2 ); }
  public void updateNCharacterStream( int a0, Reader a1 ) throws SQLException { resultSet.updateNCharacterStream( a0, a1 ); }
  public void updateNClob( String a0, Reader a1, long a2 ) throws SQLException { resultSet.updateNClob( a0, a1, a2 ); }
  public void updateNClob( String a0, Reader a1 ) throws SQLException { resultSet.updateNClob( a0, a1 ); }
  public void updateNClob( String a0, NClob a1 ) throws SQLException { resultSet.updateNClob( a0, a1 ); }
  public void updateNClob( int a0, Reader a1, long a2 ) throws SQLException { resultSet.updateNClob( a0, a1, a2 ); }
  public void updateNClob( int a0, Reader a1 ) throws SQLException { resultSet.updateNClob( a0, a1 ); }
  public void updateNClob( int a0, NClob a1 ) throws SQLException { resultSet.updateNClob( a0, a1 ); }
  public void updateNString( String a0, String a1 ) throws SQLException { resultSet.updateNString( a0, a1 ); }
  public void updateNString( int a0, String a1 ) throws SQLException { resultSet.updateNString( a0, a1 ); }
  /**
   * Sets the column to SQL NULL in the current row or the insert row.
   */
  public void updateNull( String a0 ) throws SQLException { resultSet.updateNull( a0 ); }
  public void updateNull( int a0 ) throws SQLException { resultSet.updateNull( a0 ); }
  /**
   * The int third argument is the scale or length that the driver applies to numeric or stream
   * values.
   */
  public void updateObject( String a0, Object a1, int a2 ) throws SQLException { resultSet.updateObject( a0, a1, a2 ); }
  public void updateObject( String a0, Object a1 ) throws SQLException { resultSet.updateObject( a0, a1 ); }
  public void updateObject( int a0, Object a1, int a2 ) throws SQLException { resultSet.updateObject( a0, a1, a2 ); }
  public void updateObject( int a0, Object a1 ) throws SQLException { resultSet.updateObject( a0, a1 ); }
  public void updateRef( String a0, Ref a1 ) throws SQLException { resultSet.updateRef( a0, a1 ); }
  public void updateRef( int a0, Ref a1 ) throws SQLException { resultSet.updateRef( a0, a1 ); }
  /**
   * Sends the current row's pending changes to the database; calling cancelRowUpdates() first
   * discards them instead.
   */
  public void updateRow() throws SQLException { resultSet.updateRow(); }
  public void updateRowId( String a0, RowId a1 ) throws SQLException { resultSet.updateRowId( a0, a1 ); }
  public void updateRowId( int a0, RowId a1 ) throws SQLException { resultSet.updateRowId( a0, a1 ); }
  public void updateSQLXML( String a0, SQLXML a1 ) throws SQLException { resultSet.updateSQLXML( a0, a1 ); }
  public void updateSQLXML( int a0, SQLXML a1 ) throws SQLException { resultSet.updateSQLXML( a0, a1 ); }
  public void updateShort( String a0, short a1 ) throws SQLException { resultSet.updateShort( a0, a1 ); }
  public void updateShort( int a0, short a1 ) throws SQLException { resultSet.updateShort( a0, a1 ); }
  public void updateString( String a0, String a1 ) throws SQLException { resultSet.updateString( a0, a1 ); }
  public void updateString( int a0, String a1 ) throws SQLException { resultSet.updateString( a0, a1 ); }
  public void updateTime( String a0, Time a1 ) throws SQLException { resultSet.updateTime( a0, a1 ); }
  public void updateTime( int a0, Time a1 ) throws SQLException { resultSet.updateTime( a0, a1 ); }
  public void updateTimestamp( String a0, Timestamp a1 ) throws SQLException { resultSet.updateTimestamp( a0, a1 ); }
  public void updateTimestamp( int a0, Timestamp a1 ) throws SQLException { resultSet.updateTimestamp( a0, a1 ); }
  /**
   * Tells whether the last column read was SQL NULL. Because every getter here reads the same
   * wrapped set, this refers to the most recent getter called through this wrapper or on that set
   * directly.
   */
  public boolean wasNull() throws SQLException { return resultSet.wasNull(); }
}
