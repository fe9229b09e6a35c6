package com.brasavia.android.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;

import com.lorsavan.Log;
import com.lorsavan.SharedFunctions;
import com.library.utilities.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;

/**
 * Runs the SQL that the web app sends as local://xc_sqlLite…?query=&databaseName=[&params=]
 * [&callback=]&lun= (or local://xc_getFavorites…) on the JavascriptDatabases, and keeps the
 * native key/value copy of the web app's local storage in localstorage.db.
 */
public class SqlHandler {
    private static final String TAG = "SQL_HANDLER";
    private static final String LOCAL_STORAGE_DB = "localstorage.db";
    private static final String DEFAULT_CALLBACK = "xcj_sqlLiteResult";
    public JavascriptDatabases _databases;

    public SqlHandler(JavascriptDatabases databases) {
        _databases = databases;
    }

    /**
     * Returns the javascript answer callback('lun','rowsJson','insertId','rowsAffected','error');
     * the rows JSON carries no single quote, so it is the fourth '-separated token.
     */
    public String execute(String localUrl) {
        HashMap<String, String> params = getParams(localUrl);
        String dbName = params.get("databaseName");
        String callback = StringUtils.isStringNullOrEmpty(params.get("callback")) ? DEFAULT_CALLBACK : params.get("callback");
        JSONArray rows = new JSONArray();
        String error = "";
        String insertId = "0";
        String affected = "0";
        SqlResultSet result = _databases.executeQuery(dbName, params.get("query"), getBindArgs(params.get("params")));
        if (result == null || result.getException() != null) {
            error = result == null ? "error" : String.valueOf(result.getException().getMessage());
        } else {
            try {
                rows = readRows(result.getSqliteCursor());
            } catch (Exception e) {
                error = String.valueOf(e.getMessage());
            }
            result.closeSqliteCursor();
            insertId = String.valueOf(_databases.getLastInsertedId(dbName));
            affected = result.getAffectedRows();
        }
        return callback + "('" + jsString(params.get("lun")) + "','" + jsString(rows.toString().replace("'", "\\u0027"))
                + "','" + insertId + "','" + affected + "','" + jsString(error) + "');";
    }

    /**
     * Runs the query and returns its rows as JSON objects (empty for statements without rows).
     */
    public JSONArray executeReturningRows(String localUrl) {
        HashMap<String, String> params = getParams(localUrl);
        SqlResultSet result = _databases.executeQuery(params.get("databaseName"), params.get("query"), getBindArgs(params.get("params")));
        JSONArray rows = new JSONArray();
        if (result != null && result.getException() == null) {
            try {
                rows = readRows(result.getSqliteCursor());
            } catch (JSONException e) {
                Log.log(TAG, e.getMessage());
            }
            result.closeSqliteCursor();
        } else if (result != null) {
            Log.log(TAG, String.valueOf(result.getException().getMessage()));
        }
        return rows;
    }

    public void putValueIntoLocalStorageDB(String key, String value) {
        createLocalStorageTable();
        close(_databases.executeQuery(LOCAL_STORAGE_DB, "INSERT OR REPLACE INTO localstorage (key, value) VALUES (?, ?);", new String[]{key, value}));
    }

    public String getValueFromKeyFromLocalStorageDB(String key) {
        createLocalStorageTable();
        String value = "";
        SqlResultSet result = _databases.executeQuery(LOCAL_STORAGE_DB, "SELECT value FROM localstorage WHERE key = ?;", new String[]{key});
        if (result != null && result.getSqliteCursor() != null) {
            Cursor cursor = result.getSqliteCursor();
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                value = cursor.getString(0);
            }
        }
        close(result);
        return value;
    }

    /**
     * Deletes localstorage.db, so the stored setups are fetched again after an app update.
     */
    public static void clearLocalStorageAfterUpdate(Context context) {
        String path = SharedFunctions.getFilesDirPath(context) + LOCAL_STORAGE_DB;
        new File(path).delete();
        new File(path + "-journal").delete();
    }

    private void createLocalStorageTable() {
        close(_databases.executeQuery(LOCAL_STORAGE_DB, "CREATE TABLE IF NOT EXISTS localstorage (key TEXT PRIMARY KEY, value TEXT);", null));
    }

    // stepping the cursor is what runs a write statement sent through rawQuery
    private static void close(SqlResultSet result) {
        if (result != null && result.getSqliteCursor() != null) {
            result.getSqliteCursor().moveToFirst();
            result.closeSqliteCursor();
        }
    }

    private static JSONArray readRows(SQLiteCursor cursor) throws JSONException {
        JSONArray rows = new JSONArray();
        if (cursor == null) {
            return rows;
        }
        while (cursor.moveToNext()) {
            JSONObject row = new JSONObject();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                switch (cursor.getType(i)) {
                    case Cursor.FIELD_TYPE_NULL:
                        row.put(cursor.getColumnName(i), JSONObject.NULL);
                        break;
                    case Cursor.FIELD_TYPE_INTEGER:
                        row.put(cursor.getColumnName(i), cursor.getLong(i));
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        row.put(cursor.getColumnName(i), cursor.getDouble(i));
                        break;
                    default:
                        row.put(cursor.getColumnName(i), cursor.getString(i));
                }
            }
            rows.put(row);
        }
        return rows;
    }

    private static HashMap<String, String> getParams(String localUrl) {
        return StringUtils.getParams(localUrl.substring(localUrl.indexOf("?") + 1));
    }

    // bind arguments come as a JSON array
    private static String[] getBindArgs(String json) {
        if (StringUtils.isStringNullOrEmpty(json)) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(json);
            String[] args = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                args[i] = array.optString(i);
            }
            return args;
        } catch (JSONException e) {
            return null;
        }
    }

    private static String jsString(String value) {
        return value == null ? "" : value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "");
    }
}
