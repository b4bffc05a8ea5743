/*
 * Presents a driver's java.sql.ResultSet under the same interface and ties to it the lifetime of
 * the Statement that produced it. Nearly every method passes its arguments unchanged to the
 * wrapped set and returns the driver's value or lets the driver's SQLException through, so cursor
 * position, column reads, pending row updates and warnings all live in that one driver object.
 * Only close adds behavior: it closes the wrapped set and then the stored statement. Both
 * references are assigned in the constructor and no method here changes them, so a wrapper built
 * with a null result set throws NullPointerException from every method except close.
 */
package com.solvarel.base;

import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Wrapper around a JDBC result set that also closes the statement it came from.
 *
 */
public class ESResultSet implements ResultSet
{
    /**
     * The driver's result set that every call is forwarded to; it is package-private, so other
     * classes in this package can read or replace it directly.
     */
    ResultSet jdbcResultSet_;
    /**
     * Statement that close shuts together with the set; getStatement does not return this field
     * but asks the driver set instead.
     */
    Statement statement_;
    
    /**
     * The cursor starts before the first row, so callers must call this and get true before any
     * getter reads a column; false means the rows are used up.
     */
    public boolean next() throws SQLException
    {
        return jdbcResultSet_.next();
    }
    
    /**
     * Closes the set before the statement and skips either one that is null. If the set's close
     * throws, the exception leaves this method at once and the statement close is not reached.
     * JDBC specifies that closing an already closed set or statement has no effect, and that
     * closing a statement also closes its current result set.
     */
    public void close() throws SQLException
    {
        if (jdbcResultSet_ != null) jdbcResultSet_.close();
        if (statement_ != null) statement_.close();
    }
    
    public boolean wasNull() throws SQLException
    {
        // Answers for the column most recently read through any getter of this wrapper, because
        // each getter forwards to the same driver object that tracks this flag; for example, after
        // getInt returns 0 it tells whether that 0 was SQL NULL.
        return  jdbcResultSet_.wasNull();
    }
    
    public String getString(int index) throws SQLException
    {
        // Column indexes are 1-based as in JDBC, so for a three-column row the valid values are 1
        // to 3; 0 or 4 makes the driver throw SQLException.
        return jdbcResultSet_.getString(index);
    }
    
    public boolean getBoolean(int columnIndex) throws java.sql.SQLException
    {
        // SQL NULL comes back as false, so only wasNull tells it apart from a stored false.
        return jdbcResultSet_.getBoolean(columnIndex);
    }
    
    public byte getByte(int columnIndex) throws java.sql.SQLException
    {
        // Returns 0 for SQL NULL; whether an out-of-range value is rejected or converted is
        // decided by the driver.
        return jdbcResultSet_.getByte(columnIndex);
    }
    
    public short getShort(int columnIndex) throws java.sql.SQLException
    {
        return jdbcResultSet_.getShort(columnIndex);
    }
    
    public int getInt(int columnIndex) throws java.sql.SQLException
    {
        // Like the other primitive numeric getters here, returns 0 for SQL NULL, so a 0 needs
        // wasNull to be read correctly.
        return jdbcResultSet_.getInt(columnIndex);
    }
    
    public long getLong(int columnIndex) throws java.sql.SQLException
    {
        return jdbcResultSet_.getLong(columnIndex);
    }
    
    public float getFloat(int columnIndex) throws java.sql.SQLException
    {
        // Returns 0.0f for SQL NULL; any precision lost converting a wider database number happens
        // inside the driver.
        return jdbcResultSet_.getFloat(columnIndex);
    }
    
    public double getDouble(int columnIndex) throws java.sql.SQLException
    {
        return jdbcResultSet_.getDouble(columnIndex);
    }
    
    /**
     * @deprecated
     */
    public java.math.BigDecimal getBigDecimal(int columnIndex, int scale) throws java.sql.SQLException
    {
        // Deprecated form forwarded as it stands; scale is the number of digits after the decimal
        // point in the returned value.
        return jdbcResultSet_.getBigDecimal(columnIndex, scale);
    }
    
    public byte[] getBytes(int columnIndex) throws java.sql.SQLException
    {
        // Returns null for SQL NULL, so no array length check replaces a null check here.
        return jdbcResultSet_.getBytes(columnIndex);
    }
    
    public java.sql.Date getDate(int columnIndex) throws java.sql.SQLException
    {
        // Without a Calendar the driver builds the value in the JVM's default time zone; use the
        // Calendar overloads further down to pick another zone.
        return jdbcResultSet_.getDate(columnIndex);
    }
    
    public java.sql.Time getTime(int columnIndex) throws java.sql.SQLException
    {
        return jdbcResultSet_.getTime(columnIndex);
    }
    
    public java.sql.Timestamp getTimestamp(int columnIndex) throws java.sql.SQLException
    {
        // Same default time zone rule as getDate; the Calendar overload takes an explicit zone.
        return jdbcResultSet_.getTimestamp(columnIndex);
    }
    
    public java.io.InputStream getAsciiStream(int columnIndex) throws java.sql.SQLException
    {
        // JDBC requires a returned stream to be read fully before any other column is read, since
        // the next getter or next call closes it.
        return jdbcResultSet_.getAsciiStream(columnIndex);
    }
    
    /**
     * @deprecated
     */
    public java.io.InputStream getUnicodeStream(int columnIndex) throws java.sql.SQLException
    {
        // Deprecated method forwarded unchanged, so whether it is supported at all is left to the
        // driver.
        return jdbcResultSet_.getUnicodeStream(columnIndex);
    }
    
    public java.io.InputStream getBinaryStream(int columnIndex) throws java.sql.SQLException
    {
        // Same read-before-next-getter rule as getAsciiStream applies to this byte stream.
        return jdbcResultSet_.getBinaryStream(columnIndex);
    }
    
    public String getString(String columnName) throws java.sql.SQLException
    {
        // Label-based getters let the driver resolve the name; JDBC makes labels case-insensitive
        // and, when two columns share a label, uses the first match.
        return jdbcResultSet_.getString(columnName);
    }
    
    public boolean getBoolean(String columnName) throws java.sql.SQLException
    {
        // SQL NULL gives false here as in the index form.
        return jdbcResultSet_.getBoolean(columnName);
    }
    
    public byte getByte(String columnName) throws java.sql.SQLException
    {
        return jdbcResultSet_.getByte(columnName);
    }
    
    public short getShort(String columnName) throws java.sql.SQLException
    {
        return jdbcResultSet_.getShort(columnName);
    }
    
    public int getInt(String columnName) throws java.sql.SQLException
    {
        // Returns 0 for SQL NULL; each call resolves the label again, so loops reading many rows
        // can call findColumn once and use the index form.
        return jdbcResultSet_.getInt(columnName);
    }
    
    public long getLong(String columnName) throws java.sql.SQLException
    {
        return jdbcResultSet_.getLong(columnName);
    }
    
    public float getFloat(String columnName) throws java.sql.SQLException
    {
        return jdbcResultSet_.getFloat(columnName);
    }
    
    public double getDouble(String columnName) throws java.sql.SQLException
    {
        return jdbcResultSet_.getDouble(columnName);
    }
    
    /**
     * @deprecated
     */
    public java.math.BigDecimal getBigDecimal(String columnName, int scale) throws java.sql.SQLException
    {
        // Deprecated label form, forwarded with its scale exactly like the index form.
        return jdbcResultSet_.getBigDecimal(columnName, scale);
    }
    
    public byte[] getBytes(String columnName) throws java.sql.SQLException
    {
        return jdbcResultSet_.getBytes(columnName);
    }
    
    public java.sql.Date getDate(String columnName) throws java.sql.SQLException
    {
        // Default time zone rule as in the index form applies.
        return jdbcResultSet_.getDate(columnName);
    }
    
    public java.sql.Time getTime(String columnName) throws java.sql.SQLException
    {
        return jdbcResultSet_.getTime(columnName);
    }
    
    public java.sql.Timestamp getTimestamp(String columnName) throws java.sql.SQLException
    {
        return jdbcResultSet_.getTimestamp(columnName);
    }
    
    public java.io.InputStream getAsciiStream(String columnName) throws java.sql.SQLException
    {
        // Stream must be consumed before the next column read, as with the index form.
        return jdbcResultSet_.getAsciiStream(columnName);
    }
    
    /**
     * @deprecated
     */
    public java.io.InputStream getUnicodeStream(String columnName) throws java.sql.SQLException
    {
        return jdbcResultSet_.getUnicodeStream(columnName);
    }
    
    public java.io.InputStream getBinaryStream(String columnName) throws java.sql.SQLException
    {
        return jdbcResultSet_.getBinaryStream(columnName);
    }
    
    public java.sql.SQLWarning getWarnings() throws java.sql.SQLException
    {
        // Returns only warnings reported on this result set; warnings on the statement or
        // connection are kept on those objects.
        return jdbcResultSet_.getWarnings();
    }
    
    public void clearWarnings() throws java.sql.SQLException
    {
        // After this, getWarnings returns null until the driver records a new warning.
        jdbcResultSet_.clearWarnings();
    }
    
    public String getCursorName() throws java.sql.SQLException
    {
        // Name of the underlying SQL cursor, used by positioned UPDATE or DELETE statements.
        return jdbcResultSet_.getCursorName();
    }
    
    public java.sql.ResultSetMetaData getMetaData() throws java.sql.SQLException
    {
        // Column count and types come from the driver; getColumnCount is the upper bound for the
        // 1-based indexes used by the getters here.
        return jdbcResultSet_.getMetaData();
    }
    
    public Object getObject(int columnIndex) throws java.sql.SQLException
    {
        // The Java type of the result follows the driver's default SQL-to-Java mapping.
        return jdbcResultSet_.getObject(columnIndex);
    }
    
    public Object getObject(String columnName) throws java.sql.SQLException
    {
        return jdbcResultSet_.getObject(columnName);
    }
    
    public int findColumn(String columnName) throws java.sql.SQLException
    {
        // Maps a label to its 1-based index using the same first-match rule as the label getters;
        // an unknown label throws SQLException.
        return jdbcResultSet_.findColumn(columnName);
    }
    
    public boolean absolute(int row) throws java.sql.SQLException
    {
        // Positive row numbers count from the start and negative ones from the end, so
        // absolute(-1) is the last row; on a forward-only set the driver throws SQLException.
        return jdbcResultSet_.absolute(row);
    }
    
    public void afterLast() throws java.sql.SQLException
    {
        // Moving after the last row needs a scrollable set; reads fail until the cursor is moved
        // onto a row.
        jdbcResultSet_.afterLast();
    }
    
    public void beforeFirst() throws java.sql.SQLException
    {
        // Rewinds a scrollable set so the next call to next lands on the first row.
        jdbcResultSet_.beforeFirst();
    }
    
    public void cancelRowUpdates() throws java.sql.SQLException
    {
        // Discards update calls made on the current row; it must come before updateRow, after
        // which the changes are already written.
        jdbcResultSet_.cancelRowUpdates();
    }
    
    public void deleteRow() throws java.sql.SQLException
    {
        // Deletes the current row from both this set and the database, and cannot be called while
        // on the insert row.
        jdbcResultSet_.deleteRow();
    }
    
    public boolean first() throws java.sql.SQLException
    {
        // Returns false when the set has no rows.
        return jdbcResultSet_.first();
    }
    
    public Array getArray(int columnIndex) throws java.sql.SQLException
    {
        // The returned Array stays valid for the transaction it was read in, as JDBC defines.
        return jdbcResultSet_.getArray(columnIndex);
    }
    
    public Array getArray(String columnName) throws java.sql.SQLException
    {
        return jdbcResultSet_.getArray(columnName);
    }
    
    public java.math.BigDecimal getBigDecimal(String columnName) throws java.sql.SQLException
    {
        // Unlike the deprecated scaled form, keeps the full scale the driver holds for the column.
        return jdbcResultSet_.getBigDecimal(columnName);
    }
    
    public java.math.BigDecimal getBigDecimal(int columnIndex) throws java.sql.SQLException
    {
        return jdbcResultSet_.getBigDecimal(columnIndex);
    }
    
    public Blob getBlob(int columnIndex) throws java.sql.SQLException
    {
        // Blob and Clob objects are locators into the database, so their content is read through
        // them later rather than copied here.
        return jdbcResultSet_.getBlob(columnIndex);
    }
    
    public Blob getBlob(String columnName) throws java.sql.SQLException
    {
        return jdbcResultSet_.getBlob(columnName);
    }
    
    public Clob getClob(int columnIndex) throws java.sql.SQLException
    {
        return jdbcResultSet_.getClob(columnIndex);
    }
    
    public Clob getClob(String columnName) throws java.sql.SQLException
    {
        return jdbcResultSet_.getClob(columnName);
    }
    
    public java.io.Reader getCharacterStream(int columnIndex) throws java.sql.SQLException
    {
        // Reader version of getAsciiStream with the same rule that it must be read before the next
        // column.
        return jdbcResultSet_.getCharacterStream(columnIndex);
    }
    
    public java.io.Reader getCharacterStream(String columnName) throws java.sql.SQLException
    {
        return jdbcResultSet_.getCharacterStream(columnName);
    }
    
    public int getConcurrency() throws java.sql.SQLException
    {
        // Only CONCUR_UPDATABLE sets accept the update, insertRow, deleteRow and updateRow calls;
        // on a read-only set those calls throw SQLException.
        return jdbcResultSet_.getConcurrency();
    }
    
    public java.sql.Date getDate(int columnIndex, java.util.Calendar cal) throws java.sql.SQLException
    {
        // The Calendar's time zone is used by the driver to build the date, for example when the
        // database stores values without a zone.
        return jdbcResultSet_.getDate(columnIndex, cal);
    }
    
    public java.sql.Date getDate(String columnName, java.util.Calendar cal) throws java.sql.SQLException
    {
        return jdbcResultSet_.getDate(columnName, cal);
    }
    
    public int getFetchDirection() throws java.sql.SQLException
    {
        // Fetch direction and fetch size are hints to the driver and do not change which rows are
        // returned.
        return jdbcResultSet_.getFetchDirection();
    }
    
    public int getFetchSize() throws java.sql.SQLException
    {
        return jdbcResultSet_.getFetchSize();
    }
    
    public Object getObject(int columnIndex, java.util.Map map) throws java.sql.SQLException
    {
        // The supplied type map is used in place of the connection's map to turn user-defined SQL
        // types into Java classes.
        return jdbcResultSet_.getObject(columnIndex, map);
    }
    
    public Object getObject(String columnName, java.util.Map map) throws java.sql.SQLException
    {
        return jdbcResultSet_.getObject(columnName, map);
    }
    
    public Ref getRef(int columnIndex) throws java.sql.SQLException
    {
        // Ref values point to SQL structured values stored in the database.
        return jdbcResultSet_.getRef(columnIndex);
    }
    
    public Ref getRef(String columnName) throws java.sql.SQLException
    {
        return jdbcResultSet_.getRef(columnName);
    }
    
    public int getRow() throws java.sql.SQLException
    {
        // Current row number, 1-based; the driver returns 0 when the cursor is not on a row.
        return jdbcResultSet_.getRow();
    }
    
    public Statement getStatement() throws java.sql.SQLException
    {
        // Asks the driver set rather than returning statement_, so the answer is whatever
        // Statement the driver records for the set.
        return jdbcResultSet_.getStatement();
    }
    
    public java.sql.Time getTime(int columnIndex, java.util.Calendar cal) throws java.sql.SQLException
    {
        // The Calendar supplies the time zone, as in getDate with Calendar.
        return jdbcResultSet_.getTime(columnIndex, cal);
    }
    
    public java.sql.Time getTime(String columnName, java.util.Calendar cal) throws java.sql.SQLException
    {
        return jdbcResultSet_.getTime(columnName, cal);
    }
    
    public java.sql.Timestamp getTimestamp(int columnIndex, java.util.Calendar cal) throws java.sql.SQLException
    {
        // The Calendar supplies the time zone used to build the timestamp.
        return jdbcResultSet_.getTimestamp(columnIndex, cal);
    }
    
    public java.sql.Timestamp getTimestamp(String columnName, java.util.Calendar cal) throws java.sql.SQLException
    {
        return jdbcResultSet_.getTimestamp(columnName, cal);
    }
    
    public int getType() throws java.sql.SQLException
    {
        // Tells whether the set is forward-only or scrollable, which decides whether absolute,
        // relative, previous, first and last can be used.
        return jdbcResultSet_.getType();
    }
    
    public void insertRow() throws java.sql.SQLException
    {
        // Must be called while on the insert row reached through moveToInsertRow, after the update
        // calls that fill its columns.
        jdbcResultSet_.insertRow();
    }
    
    public boolean isAfterLast() throws java.sql.SQLException
    {
        // Position checks below are answered by the driver from its own cursor state.
        return jdbcResultSet_.isAfterLast();
    }
    
    public boolean isBeforeFirst() throws java.sql.SQLException
    {
        return jdbcResultSet_.isBeforeFirst();
    }
    
    public boolean isLast() throws java.sql.SQLException
    {
        return jdbcResultSet_.isLast();
    }
    
    public boolean isFirst() throws java.sql.SQLException
    {
        return jdbcResultSet_.isFirst();
    }
    
    public boolean last() throws java.sql.SQLException
    {
        // Returns false when the set has no rows; needs a scrollable set.
        return jdbcResultSet_.last();
    }
    
    public void moveToCurrentRow() throws java.sql.SQLException
    {
        // Leaves the insert row and returns to the row that was current before moveToInsertRow.
        jdbcResultSet_.moveToCurrentRow();
    }
    
    public void moveToInsertRow() throws java.sql.SQLException
    {
        // Moves to a staging row whose columns are filled by the update methods and written by
        // insertRow.
        jdbcResultSet_.moveToInsertRow();
    }
    
    public boolean previous() throws java.sql.SQLException
    {
        // Needs a scrollable set; returns false once the cursor moves before the first row.
        return jdbcResultSet_.previous();
    }
    
    public void refreshRow() throws java.sql.SQLException
    {
        // Reloads the current row from the database and drops update calls not yet written by
        // updateRow.
        jdbcResultSet_.refreshRow();
    }
    
    public boolean relative(int rows) throws java.sql.SQLException
    {
        // Moves by an offset from the current row, so relative(-1) acts like previous and
        // relative(0) leaves the cursor where it is.
        return jdbcResultSet_.relative(rows);
    }
    
    public boolean rowDeleted() throws java.sql.SQLException
    {
        // Whether deletions are seen is driver dependent; DatabaseMetaData reports it for each
        // result set type.
        return jdbcResultSet_.rowDeleted();
    }
    
    public boolean rowInserted() throws java.sql.SQLException
    {
        return jdbcResultSet_.rowInserted();
    }
    
    public boolean rowUpdated() throws java.sql.SQLException
    {
        return jdbcResultSet_.rowUpdated();
    }
    
    public void setFetchDirection(int direction) throws java.sql.SQLException
    {
        // Takes a FETCH_ constant from ResultSet; the driver may reject a direction its set does
        // not support.
        jdbcResultSet_.setFetchDirection(direction);
    }
    
    public void setFetchSize(int rows) throws java.sql.SQLException
    {
        // Hint for how many rows the driver reads per round trip; 0 leaves the choice to the
        // driver.
        jdbcResultSet_.setFetchSize(rows);
    }
    
    public void updateAsciiStream(int columnIndex, java.io.InputStream x, int length) throws java.sql.SQLException
    {
        // Update calls change only the current row or insert row in memory; nothing reaches the
        // database until updateRow or insertRow. Length is the number of bytes to read from the
        // stream.
        jdbcResultSet_.updateAsciiStream(columnIndex, x, length);
    }
    
    public void updateAsciiStream(String columnName, java.io.InputStream x, int length) throws java.sql.SQLException
    {
        jdbcResultSet_.updateAsciiStream(columnName, x, length);
    }
    
    public void updateBigDecimal(int columnIndex, java.math.BigDecimal x) throws java.sql.SQLException
    {
        // Value is held as pending until updateRow, like the other update calls.
        jdbcResultSet_.updateBigDecimal(columnIndex, x);
    }
    
    public void updateBigDecimal(String columnName, java.math.BigDecimal x) throws java.sql.SQLException
    {
        jdbcResultSet_.updateBigDecimal(columnName, x);
    }
    
    public void updateBinaryStream(int columnIndex, java.io.InputStream x, int length) throws java.sql.SQLException
    {
        // Length is the number of bytes the driver reads from the stream.
        jdbcResultSet_.updateBinaryStream(columnIndex, x, length);
    }
    
    public void updateBinaryStream(String columnName, java.io.InputStream x, int length) throws java.sql.SQLException
    {
        jdbcResultSet_.updateBinaryStream(columnName, x, length);
    }
    
    public void updateBoolean(int columnIndex, boolean x) throws java.sql.SQLException
    {
        jdbcResultSet_.updateBoolean(columnIndex, x);
    }
    
    public void updateBoolean(String columnName, boolean x) throws java.sql.SQLException
    {
        jdbcResultSet_.updateBoolean(columnName, x);
    }
    
    public void updateByte(int columnIndex, byte x) throws java.sql.SQLException
    {
        jdbcResultSet_.updateByte(columnIndex, x);
    }
    
    public void updateByte(String columnName, byte x) throws java.sql.SQLException
    {
        jdbcResultSet_.updateByte(columnName, x);
    }
    
    public void updateBytes(int columnIndex, byte[] x) throws java.sql.SQLException
    {
        jdbcResultSet_.updateBytes(columnIndex, x);
    }
    
    public void updateBytes(String columnName, byte[] x) throws java.sql.SQLException
    {
        jdbcResultSet_.updateBytes(columnName, x);
    }
    
    public void updateCharacterStream(int columnIndex, java.io.Reader x, int length) throws java.sql.SQLException
    {
        // Length counts characters here, not bytes.
        jdbcResultSet_.updateCharacterStream(columnIndex, x, length);
    }
    
    public void updateCharacterStream(String columnName, java.io.Reader x, int length) throws java.sql.SQLException
    {
        jdbcResultSet_.updateCharacterStream(columnName, x, length);
    }
    
    public void updateDate(int columnIndex, java.sql.Date x) throws java.sql.SQLException
    {
        jdbcResultSet_.updateDate(columnIndex, x);
    }
    
    public void updateDate(String columnName, java.sql.Date x) throws java.sql.SQLException
    {
        jdbcResultSet_.updateDate(columnName, x);
    }
    
    public void updateDouble(int columnIndex, double x) throws java.sql.SQLException
    {
        jdbcResultSet_.updateDouble(columnIndex, x);
    }
    
    public void updateDouble(String columnName, double x) throws java.sql.SQLException
    {
        jdbcResultSet_.updateDouble(columnName, x);
    }
    
    public void updateFloat(int columnIndex, float x) throws java.sql.SQLException
    {
        jdbcResultSet_.updateFloat(columnIndex, x);
    }
    
    public void updateFloat(String columnName, float x) throws java.sql.SQLException
    {
        jdbcResultSet_.updateFloat(columnName, x);
    }
    
    public void updateInt(int columnIndex, int x) throws java.sql.SQLException
    {
        jdbcResultSet_.updateInt(columnIndex, x);
    }
    
    public void updateInt(String columnName, int x) throws java.sql.SQLException
    {
        jdbcResultSet_.updateInt(columnName, x);
    }
    
    public void updateLong(int columnIndex, long x) throws java.sql.SQLException
    {
        jdbcResultSet_.updateLong(columnIndex, x);
    }
    
    public void updateLong(String columnName, long x) throws java.sql.SQLException
    {
        jdbcResultSet_.updateLong(columnName, x);
    }
    
    public void updateNull(int columnIndex) throws java.sql.SQLException
    {
        // Sets the column to SQL NULL in the pending row.
        jdbcResultSet_.updateNull(columnIndex);
    }
    
    public void updateNull(String columnName) throws java.sql.SQLException
    {
        jdbcResultSet_.updateNull(columnName);
    }
    
    public void updateObject(int columnIndex, Object x) throws java.sql.SQLException
    {
        // Driver picks the SQL type from the Java type of the value.
        jdbcResultSet_.updateObject(columnIndex, x);
    }
    
    public void updateObject(int columnIndex, Object x, int scale) throws java.sql.SQLException
    {
        // For DECIMAL or NUMERIC values the third argument is the number of digits after the
        // decimal point; for stream or Reader values JDBC treats it as the length.
        jdbcResultSet_.updateObject(columnIndex, x, scale);
    }
    
    public void updateObject(String columnName, Object x) throws java.sql.SQLException
    {
        jdbcResultSet_.updateObject(columnName, x);
    }
    
    public void updateObject(String columnName, Object x, int scale) throws java.sql.SQLException
    {
        jdbcResultSet_.updateObject(columnName, x, scale);
    }
    
    public void updateRow() throws java.sql.SQLException
    {
        // Writes all pending column updates of the current row to the database; it cannot be used
        // while on the insert row.
        jdbcResultSet_.updateRow();
    }
    
    public void updateShort(int columnIndex, short x) throws java.sql.SQLException
    {
        jdbcResultSet_.updateShort(columnIndex, x);
    }
    
    public void updateShort(String columnName, short x) throws java.sql.SQLException
    {
        jdbcResultSet_.updateShort(columnName, x);
    }
    
    public void updateString(int columnIndex, String x) throws java.sql.SQLException
    {
        jdbcResultSet_.updateString(columnIndex, x);
    }
    
    public void updateString(String columnName, String x) throws java.sql.SQLException
    {
        jdbcResultSet_.updateString(columnName, x);
    }
    
    public void updateTime(int columnIndex, java.sql.Time x) throws java.sql.SQLException
    {
        jdbcResultSet_.updateTime(columnIndex, x);
    }
    
    public void updateTime(String columnName, java.sql.Time x) throws java.sql.SQLException
    {
        jdbcResultSet_.updateTime(columnName, x);
    }
    
    public void updateTimestamp(int columnIndex, java.sql.Timestamp x) throws java.sql.SQLException
    {
        jdbcResultSet_.updateTimestamp(columnIndex, x);
    }
    
    public void updateTimestamp(String columnName, java.sql.Timestamp x) throws java.sql.SQLException
    {
        jdbcResultSet_.updateTimestamp(columnName, x);
    }
    
    public int getHoldability() throws java.sql.SQLException
    {
        // Tells whether the set stays open or is closed when the transaction commits.
        return jdbcResultSet_.getHoldability();
    }
    
    public java.io.Reader getNCharacterStream(int columnIndex) throws java.sql.SQLException
    {
        // National character variants read NCHAR, NVARCHAR and NCLOB columns through the driver in
        // the same way.
        return jdbcResultSet_.getNCharacterStream(columnIndex);
    }
    
    public java.io.Reader getNCharacterStream(String columnName) throws java.sql.SQLException
    {
        return jdbcResultSet_.getNCharacterStream(columnName);
    }
    
    public java.sql.NClob getNClob(int columnIndex) throws java.sql.SQLException
    {
        return jdbcResultSet_.getNClob(columnIndex);
    }
    
    public java.sql.NClob getNClob(String columnName) throws java.sql.SQLException
    {
        return jdbcResultSet_.getNClob(columnName);
    }
    
    public String getNString(String columnName) throws java.sql.SQLException
    {
        return jdbcResultSet_.getNString(columnName);
    }
    
    public String getNString(int columnIndex) throws java.sql.SQLException
    {
        return jdbcResultSet_.getNString(columnIndex);
    }
    
    public <T> T getObject(String columnName, Class<T> type) throws java.sql.SQLException
    {
        // Driver converts the column to the requested class and throws SQLException when it does
        // not support that conversion.
        return jdbcResultSet_.getObject(columnName, type);
    }
    
    public <T> T getObject(int columnIndex, Class<T> type) throws java.sql.SQLException
    {
        return jdbcResultSet_.getObject(columnIndex, type);
    }
    
    public java.sql.RowId getRowId(String columnName) throws java.sql.SQLException
    {
        // RowId identifies a database row in a driver-specific form.
        return jdbcResultSet_.getRowId(columnName);
    }
    
    public java.sql.RowId getRowId(int columnIndex) throws java.sql.SQLException
    {
        return jdbcResultSet_.getRowId(columnIndex);
    }
    
    public java.sql.SQLXML getSQLXML(String columnName) throws java.sql.SQLException
    {
        // SQLXML values are read through the returned object, not as a String.
        return jdbcResultSet_.getSQLXML(columnName);
    }
    
    public java.sql.SQLXML getSQLXML(int columnIndex) throws java.sql.SQLException
    {
        return jdbcResultSet_.getSQLXML(columnIndex);
    }
    
    public java.net.URL getURL(int columnIndex) throws java.sql.SQLException
    {
        // The driver throws SQLException when the stored text is not a well-formed URL.
        return jdbcResultSet_.getURL(columnIndex);
    }
    
    public java.net.URL getURL(String columnName) throws java.sql.SQLException
    {
        return jdbcResultSet_.getURL(columnName);
    }
    
    public boolean isClosed() throws java.sql.SQLException
    {
        // Reports only on the driver set; statement_ may be open or closed regardless.
        return jdbcResultSet_.isClosed();
    }
    
    public boolean isWrapperFor(Class<?> iface) throws java.sql.SQLException
    {
        // The answer comes from the driver set, so it describes what the driver object wraps and
        // not this wrapper.
        return jdbcResultSet_.isWrapperFor(iface);
    }
    
    public <T> T unwrap(Class<T> iface) throws java.sql.SQLException
    {
        // For ResultSet.class the driver returns its own set, so closing that unwrapped object
        // leaves statement_ open.
        return jdbcResultSet_.unwrap(iface);
    }
    
    public void updateArray(int columnIndex, java.sql.Array x) throws java.sql.SQLException
    {
        // Array value is held pending until updateRow or insertRow, like the other update calls.
        jdbcResultSet_.updateArray(columnIndex, x);
    }
    
    public void updateArray(String columnName, java.sql.Array x) throws java.sql.SQLException
    {
        jdbcResultSet_.updateArray(columnName, x);
    }
    
    public void updateAsciiStream(String columnName, java.io.InputStream x, long length) throws java.sql.SQLException
    {
        // The long length is passed through unchanged, with no narrowing to int.
        jdbcResultSet_.updateAsciiStream(columnName, x, length);
    }
    
    public void updateAsciiStream(int columnIndex, java.io.InputStream x, long length) throws java.sql.SQLException
    {
        jdbcResultSet_.updateAsciiStream(columnIndex, x, length);
    }
    
    public void updateAsciiStream(int columnIndex, java.io.InputStream x) throws java.sql.SQLException
    {
        // With no length given, the driver reads the stream until it ends.
        jdbcResultSet_.updateAsciiStream(columnIndex, x);
    }
    
    public void updateAsciiStream(String columnName, java.io.InputStream x) throws java.sql.SQLException
    {
        jdbcResultSet_.updateAsciiStream(columnName, x);
    }
    
    public void updateBinaryStream(int columnIndex, java.io.InputStream x, long length) throws java.sql.SQLException
    {
        jdbcResultSet_.updateBinaryStream(columnIndex, x, length);
    }
    
    public void updateBinaryStream(String columnName, java.io.InputStream x) throws java.sql.SQLException
    {
        jdbcResultSet_.updateBinaryStream(columnName, x);
    }
    
    public void updateBinaryStream(String columnName, java.io.InputStream x, long length) throws java.sql.SQLException
    {
        jdbcResultSet_.updateBinaryStream(columnName, x, length);
    }
    
    public void updateBinaryStream(int columnIndex, java.io.InputStream x) throws java.sql.SQLException
    {
        jdbcResultSet_.updateBinaryStream(columnIndex, x);
    }
    
    public void updateBlob(String columnName, java.io.InputStream x, long length) throws java.sql.SQLException
    {
        // The driver reads length bytes from the stream into the BLOB column.
        jdbcResultSet_.updateBlob(columnName, x, length);
    }
    
    public void updateBlob(String columnName, java.io.InputStream x) throws java.sql.SQLException
    {
        jdbcResultSet_.updateBlob(columnName, x);
    }
    
    public void updateBlob(int columnIndex, java.io.InputStream x) throws java.sql.SQLException
    {
        jdbcResultSet_.updateBlob(columnIndex, x);
    }
    
    public void updateBlob(int columnIndex, java.io.InputStream x, long length) throws java.sql.SQLException
    {
        jdbcResultSet_.updateBlob(columnIndex, x, length);
    }
    
    public void updateBlob(String columnName, java.sql.Blob x) throws java.sql.SQLException
    {
        // Stores an existing Blob object in the column.
        jdbcResultSet_.updateBlob(columnName, x);
    }
    
    public void updateBlob(int columnIndex, java.sql.Blob x) throws java.sql.SQLException
    {
        jdbcResultSet_.updateBlob(columnIndex, x);
    }
    
    public void updateCharacterStream(int columnIndex, java.io.Reader x, long length) throws java.sql.SQLException
    {
        // Long character count is passed unchanged to the driver.
        jdbcResultSet_.updateCharacterStream(columnIndex, x, length);
    }
    
    public void updateCharacterStream(String columnName, java.io.Reader x, long length) throws java.sql.SQLException
    {
        jdbcResultSet_.updateCharacterStream(columnName, x, length);
    }
    
    public void updateCharacterStream(String columnName, java.io.Reader x) throws java.sql.SQLException
    {
        jdbcResultSet_.updateCharacterStream(columnName, x);
    }
    
    public void updateCharacterStream(int columnIndex, java.io.Reader x) throws java.sql.SQLException
    {
        jdbcResultSet_.updateCharacterStream(columnIndex, x);
    }
    
    public void updateClob(String columnName, java.sql.Clob x) throws java.sql.SQLException
    {
        // Stores an existing Clob object in the column.
        jdbcResultSet_.updateClob(columnName, x);
    }
    
    public void updateClob(int columnIndex, java.sql.Clob x) throws java.sql.SQLException
    {
        jdbcResultSet_.updateClob(columnIndex, x);
    }
    
    public void updateClob(int columnIndex, java.io.Reader x, long length) throws java.sql.SQLException
    {
        jdbcResultSet_.updateClob(columnIndex, x, length);
    }
    
    public void updateClob(int columnIndex, java.io.Reader x) throws java.sql.SQLException
    {
        jdbcResultSet_.updateClob(columnIndex, x);
    }
    
    public void updateClob(String columnName, java.io.Reader x) throws java.sql.SQLException
    {
        jdbcResultSet_.updateClob(columnName, x);
    }
    
    public void updateClob(String columnName, java.io.Reader x, long length) throws java.sql.SQLException
    {
        jdbcResultSet_.updateClob(columnName, x, length);
    }
    
    public void updateNCharacterStream(int columnIndex, java.io.Reader x) throws java.sql.SQLException
    {
        // National character stream read until its end because no length is given.
        jdbcResultSet_.updateNCharacterStream(columnIndex, x);
    }
    
    public void updateNCharacterStream(String columnName, java.io.Reader x) throws java.sql.SQLException
    {
        jdbcResultSet_.updateNCharacterStream(columnName, x);
    }
    
    public void updateNCharacterStream(String columnName, java.io.Reader x, long length) throws java.sql.SQLException
    {
        jdbcResultSet_.updateNCharacterStream(columnName, x, length);
    }
    
    public void updateNCharacterStream(int columnIndex, java.io.Reader x, long length) throws java.sql.SQLException
    {
        jdbcResultSet_.updateNCharacterStream(columnIndex, x, length);
    }
    
    public void updateNClob(String columnName, java.io.Reader x) throws java.sql.SQLException
    {
        // The driver fills the NCLOB from the Reader until it ends.
        jdbcResultSet_.updateNClob(columnName, x);
    }
    
    public void updateNClob(int columnIndex, java.io.Reader x) throws java.sql.SQLException
    {
        jdbcResultSet_.updateNClob(columnIndex, x);
    }
    
    public void updateNClob(int columnIndex, java.sql.NClob x) throws java.sql.SQLException
    {
        jdbcResultSet_.updateNClob(columnIndex, x);
    }
    
    public void updateNClob(String columnName, java.io.Reader x, long length) throws java.sql.SQLException
    {
        jdbcResultSet_.updateNClob(columnName, x, length);
    }
    
    public void updateNClob(String columnName, java.sql.NClob x) throws java.sql.SQLException
    {
        jdbcResultSet_.updateNClob(columnName, x);
    }
    
    public void updateNClob(int columnIndex, java.io.Reader x, long length) throws java.sql.SQLException
    {
        jdbcResultSet_.updateNClob(columnIndex, x, length);
    }
    
    public void updateNString(String columnName, String x) throws java.sql.SQLException
    {
        // Value goes to an NCHAR, NVARCHAR or LONGNVARCHAR column.
        jdbcResultSet_.updateNString(columnName, x);
    }
    
    public void updateNString(int columnIndex, String x) throws java.sql.SQLException
    {
        jdbcResultSet_.updateNString(columnIndex, x);
    }
    
    public void updateRef(int columnIndex, java.sql.Ref x) throws java.sql.SQLException
    {
        // Ref value held pending like the other update calls.
        jdbcResultSet_.updateRef(columnIndex, x);
    }
    
    public void updateRef(String columnName, java.sql.Ref x) throws java.sql.SQLException
    {
        jdbcResultSet_.updateRef(columnName, x);
    }
    
    public void updateRowId(int columnIndex, java.sql.RowId x) throws java.sql.SQLException
    {
        // RowId value held pending like the other update calls.
        jdbcResultSet_.updateRowId(columnIndex, x);
    }
    
    public void updateRowId(String columnName, java.sql.RowId x) throws java.sql.SQLException
    {
        jdbcResultSet_.updateRowId(columnName, x);
    }
    
    public void updateSQLXML(String columnName, java.sql.SQLXML x) throws java.sql.SQLException
    {
        // SQLXML value is written to the column when the row is written.
        jdbcResultSet_.updateSQLXML(columnName, x);
    }
    
    public void updateSQLXML(int columnIndex, java.sql.SQLXML x) throws java.sql.SQLException
    {
        jdbcResultSet_.updateSQLXML(columnIndex, x);
    }
    
    /**
     * Takes the statement first and the result set second and stores both without null checks;
     * close then shuts both.
     */
    public ESResultSet(Statement statement, ResultSet resultSet)
    {
        statement_ = statement;
        jdbcResultSet_ = resultSet;
    }
}
