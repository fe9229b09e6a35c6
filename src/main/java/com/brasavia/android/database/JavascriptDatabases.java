/*
 * Runs SQL from JavaScript against SQLite files kept in one directory. Each named database is
 * opened on first use and its handle is cached by name, and a null name means the default
 * database. executeQuery chooses rawQuery or execSQL from the statement's leading keyword. It
 * wraps the cursor, the last insert id and any SQLException in an SqlResultSet. Names must resolve
 * to paths inside the base directory, and close drops the cached handle so the next call reopens
 * the file.
 */
package com.brasavia.android.database;

import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JavascriptDatabases {
    /**
     * Base directory for every database file. The constructor creates it if it is absent.
     */
    private File mDbsBaseDir;
    private String mDefaultDb = "localstorage.db";
    /**
     * Open handles keyed by database name. An entry stays cached until close removes it.
     */
    private HashMap<String, SQLiteDatabase> mDbs = new HashMap<String, SQLiteDatabase>();

    public JavascriptDatabases(File databasesDir) {
        mDbsBaseDir = databasesDir;
        // just in case its not already created
        if(!mDbsBaseDir.exists()) mDbsBaseDir.mkdirs();
    }

    /**
     * Sets the default db name
     */
    public JavascriptDatabases setDefaultDb(String defaultDbName) {
        // A null argument keeps the current default instead of clearing it.
        mDefaultDb = (defaultDbName == null) ? getDefaultDb() : defaultDbName;
        return this;
    }

    /**
     * Returns the default db name
     */
    public String getDefaultDb() {
        return mDefaultDb;
    }

    /**
     * Gets the DB from the name requested
     **/
    private SQLiteDatabase getDatabase(String dbName) {
        if (dbName == null) dbName = getDefaultDb();

        if (!mDbs.containsKey(dbName)) {
            // Opens with CREATE_IF_NECESSARY, so an unknown name creates a new empty file rather
            // than failing.
            mDbs.put(dbName, SQLiteDatabase.openDatabase(getAbsoluteDbPath(dbName), null, SQLiteDatabase.CREATE_IF_NECESSARY));
        }
        return mDbs.get(dbName);
    }


    /**
     * Gets the DB absolute path
     **/
    private String getAbsoluteDbPath(String dbName) {
        // Returns the non-canonical path. The canonical forms are used only for the containment
        // check below.
        String absolutePathDbName = mDbsBaseDir.getAbsolutePath() + "/" + dbName;
        try {
            String basePath = mDbsBaseDir.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            // Names that resolve outside the base directory, e.g. "../other.db", raise an
            // SQLException. The appended separator stops a sibling such as "databases2" from
            // matching "databases".
            if (!new File(absolutePathDbName).getCanonicalPath().startsWith(basePath)) {
                throw new SQLException("Invalid database name: " + dbName);
            }
        } catch (IOException e) {
            throw new SQLException("Invalid database name: " + dbName, e);
        }
        return absolutePathDbName;
    }


    /**
     * Executes the js query, then returns
     */
    public SqlResultSet executeQuery(String dbName, String sql, String[] params) {
        SQLiteCursor cursor = null;
        SqlResultSet result = null;
        try {
            // Anything not starting with "CREATE" or "DROP" goes through rawQuery, including
            // INSERT and UPDATE. The test is case-sensitive, so "create table" also takes this
            // path.
            if (true == this.isRawQuery(sql)) {
                SQLiteDatabase db = getDatabase(dbName);
                if (db.isOpen()) {
                    cursor = (SQLiteCursor) db.rawQuery(sql, params);
                    result = new SqlResultSet(cursor, 1);
                    result.setLastInsertedId(this.getLastInsertedId(dbName));
                } else {
                    // A handle found closed is removed under the same resolved name, so
                    // getDatabase reopens the file.
                    mDbs.remove(dbName == null ? getDefaultDb() : dbName);
                    db = getDatabase(dbName);
                    cursor = (SQLiteCursor) db.rawQuery(sql, params);
                    result = new SqlResultSet(cursor, 1);
                    result.setLastInsertedId(this.getLastInsertedId(dbName));
                }
            } else {
                SQLiteDatabase db = getDatabase(dbName);
                db.execSQL(sql);
                // execSQL yields no cursor, so the result wraps a null cursor with an affected-row
                // count of 1.
                result = new SqlResultSet(cursor, 1);
                result.setLastInsertedId(this.getLastInsertedId(dbName));
            }
        } catch (SQLException sqlException) {
            if (result != null) {
                result.closeSqliteCursor();
            }
            if (cursor != null) {
                cursor.close();
            }
            result = new SqlResultSet(cursor, null);
            result.setException(sqlException);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static boolean isRawQuery(String sql) {
        return !sql.startsWith("CREATE") && !sql.startsWith("DROP");
    }

    /**
     * Closes the specified database
     */
    public void close(String dbName) {
        if (dbName == null) dbName = getDefaultDb();
        // For a name not yet cached, getDatabase opens it first so that it can be closed.
        getDatabase(dbName).close();
        mDbs.remove(dbName);
    }

    /**
     * closes all open databases
     */
    public void closeAll() {
        // iterate over a copy, since close() removes entries from mDbs
        Iterator<String> dbIt = new ArrayList<String>(mDbs.keySet()).iterator();
        String dbName;

        while (dbIt.hasNext()) {
            dbName = dbIt.next();
            close(dbName);
        }
    }

    public void closeAllSafely() {
        Iterator<Map.Entry<String, SQLiteDatabase>> dbIt = mDbs.entrySet().iterator();

        while (dbIt.hasNext()){
            Map.Entry<String, SQLiteDatabase> item = dbIt.next();
            if("two".equals(item.getKey())){
                dbIt.remove();
            }
        }
    }

    public File getDbDir() {
        return mDbsBaseDir;
    }

    public boolean tableExistsOn(String tableName, String dbName) {
        boolean result = false;
        String sql = "SELECT name FROM sqlite_master WHERE type='table' AND name=?;";
        // The table name is bound as a parameter. The method returns true when at least one
        // matching sqlite_master row exists.
        SQLiteCursor cursor = (SQLiteCursor) getDatabase(dbName).rawQuery(sql, new String[]{String.valueOf(tableName)});
        result = cursor.moveToFirst();
        cursor.close();
        return result;
    }

    /**
     * Returns SQLite's last_insert_rowid for the connection behind that name. It returns 0 when
     * the query throws, finds no row or gives a negative value.
     */
    public int getLastInsertedId(String dbName) {
        int lastInsertedId = 0;
        SQLiteCursor cursor = null;
        try {
            cursor = (SQLiteCursor) getDatabase(dbName).rawQuery("SELECT last_insert_rowid()", null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor != null) {
            lastInsertedId = (cursor.moveToFirst()) ? cursor.getInt(0) : 0;
            if (lastInsertedId < 0) {
                lastInsertedId = 0;
            }
            cursor.close();
        }
        return lastInsertedId;
    }


}
