/*
 * Checks the SQLite file that sits beside a downloaded zip with SQLite's integrity check and
 * reports the outcome to a JavaScript-facing callback. The database path is derived from the zip
 * path, and the database and cursor are closed by try-with-resources. The callback always receives
 * a Boolean, which is false on any failure.
 */
package com.brasavia.android.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorsavan.Log;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.callback.Callback;
import com.brasavia.android.callback.ConfirmToJavascriptCallback;

public class ConfirmJsAfterDbIntegrity implements Callback {
    private static final String TAG = "JS_AFTER_DB_INTEGRITY";
    private String localFile;
    private ConfirmToJavascriptCallback confirmToJavascriptCallback;

    public ConfirmJsAfterDbIntegrity(String localFile, ConfirmToJavascriptCallback confirmToJavascriptCallback) {
        this.localFile = localFile;
        this.confirmToJavascriptCallback = confirmToJavascriptCallback;
    }

    @Override
    public void execute(Boolean param) {
        Boolean result = false;
        try {
            String dbFileName;
            // Names containing "_pagesZip" map "Zip.zip" to ".db", e.g. "a_pagesZip.zip" becomes
            // "a_pages.db". Other names swap ".zip" for ".db", e.g. "issue.zip" becomes
            // "issue.db". String.replace changes every occurrence.
            if (localFile.contains("_pagesZip")) {
                dbFileName = localFile.replace("Zip.zip", ".db");
            } else {
                dbFileName = localFile.replace(".zip", ".db");
            }

            // Open the db
            try(SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFileName, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS)) {
                try(Cursor c = db.rawQuery("pragma integrity_check", null))
                {
                    // Only a first row reading exactly "ok" counts as a pass. An empty cursor
                    // leaves the result false.
                    if (c.moveToFirst()) {
                        result = c.getString(0).equals("ok");
                    }
                    BrasaVia.getPageNumbersInDb();
                }
            }
        } catch (Exception e) {
            Log.log(TAG, "4 page db error " + e);
            e.printStackTrace();
        }
        // This call sits outside the try, so JavaScript gets an answer even when opening or
        // querying throws.
        confirmToJavascriptCallback.execute(result);
    }
}
