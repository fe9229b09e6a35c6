/*
 * Holds the outcome of one JavaScript SQL call: the cursor if there is one, an affected-row count,
 * the last inserted row id and any SQLException. Getters turn the numbers into strings, and
 * closeSqliteCursor lets error handling release the cursor.
 */
package com.brasavia.android.database;

import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;

public class SqlResultSet {

    /**
     * Null means the count is unknown. The error path in JavascriptDatabases passes null.
     */
    private Integer _affectedRows = null;
    /**
     * Stays 0 until setLastInsertedId is called.
     */
    private Integer _lastInsertedId = 0;
    private SQLiteCursor _sqliteCursor;
    private SQLException _exception;

    public SqlResultSet(SQLiteCursor cursor, Integer rowsAffected) {
        this.setSqliteCursor(cursor);
        this.setAffectedRows(rowsAffected);
    }

    public void closeSqliteCursor() {
        if (_sqliteCursor != null) {
            _sqliteCursor.close();
        }
    }

    public SQLiteCursor getSqliteCursor() {
        return _sqliteCursor;
    }

    protected void setSqliteCursor(SQLiteCursor sqliteCursor) {
        _sqliteCursor = sqliteCursor;
    }

    public String getAffectedRows() {
        // A null count is rendered as the literal "(null)" instead of returning null.
        return (_affectedRows == null) ? "(null)" : _affectedRows.toString();
    }

    protected void setAffectedRows(Integer affectedRows) {
        _affectedRows = affectedRows;
    }

    public SQLException getException() {
        return _exception;
    }

    public SqlResultSet setException(SQLException exception) {
        _exception = exception;
        return this;
    }

    public String getLastInsertedId() {
        return _lastInsertedId.toString();
    }

    public SqlResultSet setLastInsertedId(Integer lastId) {
        _lastInsertedId = lastId;
        return this;
    }
}
