/*
 * Keeps breaking-news TileItems in a local SQLite table, so the app can tell whether an item's
 * feed id is already stored and whether it is still unread. All state is static. initialize must
 * succeed once to record the path and open the database, and after that breakingDbAvailable
 * reopens it from that path whenever the handle is closed. putBreaking inserts rows, broken and
 * brokenRead query by feed id, and getBreakingCount counts rows. Each of these turns an
 * unavailable database or an exception into a no-op, 0 or false.
 */
package com.telsavio.gridview.app.module.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorsavan.Log;
import com.telsavio.gridview.app.model.TileItem;

public class Breaking {
    /**
     * Shared handle, null until initialize runs. close() leaves it closed but non-null, which
     * breakingDbAvailable detects through isOpen.
     */
    private static SQLiteDatabase breakingDb;
    /**
     * Kept after the first call so that a closed handle can be reopened without the caller passing
     * the path again.
     */
    private static String breakingDbPath;

    public static void initialize(String path) throws Exception {

        Log.log("D", "FBreakingDebug initialize reached with database path " + path);
        // The check runs before any field is written, so a bad path leaves the earlier path and
        // handle as they were.
        if (path == null || path.equals("")) {
            throw new Exception("Invalid path passed to breaking.initialize()");
        }
        breakingDbPath = path;
        // Creates the file if it is missing, so at most the table needs creating below.
        breakingDb = SQLiteDatabase.openOrCreateDatabase(breakingDbPath, null);
        // Scans every table name rather than querying for the one name. found stays false on an
        // empty database.
        Cursor cursor = breakingDb.rawQuery(
                "SELECT name FROM sqlite_master WHERE type='table'", null);
        Boolean found = false;
        if (cursor.moveToFirst()) {
            while (cursor.isAfterLast() == false) {
                if (cursor.getString(0) != null
                        && cursor.getString(0).equals("breaking")) {
                    found = true;
                    break;
                }
                cursor.moveToNext();
            }
        }
        cursor.close();

        // if no breaking table, create it
        if (found == false) {
            Log.log("D", "BreakingDebug initialize breaking table not found, creating");
            // Every column except the autoincrement id is TEXT, so the priority, date and read
            // flag are stored as text.
            String sql = "CREATE TABLE breaking ( ar_id INTEGER PRIMARY KEY AUTOINCREMENT, ar_catId TEXT, ar_priority TEXT, ar_title TEXT, ar_subtitle TEXT, ar_summary TEXT, ar_byline TEXT, ar_source TEXT, ar_htmlbody TEXT, ar_thumb TEXT, ar_image TEXT, ar_articledate TEXT, ar_read TEXT, ar_feedId TEXT )";
            breakingDb.execSQL(sql);
        } else {
            Log.log("D", "BreakingDebug initialize breaking table was found!");
        }
        Log.log("D", "BreakingDebug initialize returning");
    } // initialize

    /**
     * Although this is an instance method, it closes the static handle shared by every caller. The
     * next static call reopens it from the stored path.
     */
    public void close() {
        if (breakingDb != null)
            breakingDb.close();

    } // close

    /**
     * Reads every row just to get the count. An empty table makes moveToFirst fail and returns 0,
     * as do an unavailable database and any exception.
     */
    public static int getBreakingCount() {
        try {
            if (!breakingDbAvailable())
                return 0;
            Cursor cursor = breakingDb.rawQuery(
                    "SELECT * FROM breaking ORDER BY ar_priority DESC", null);

            if (cursor.moveToFirst()) {
                int count = cursor.getCount();
                cursor.close();
                return count;
            }

            cursor.close();
            return 0;
        } catch (Exception e) {
            return 0;
        }
    } // getBreakingCount

    /* save breaking item to database */
    public static void putBreaking(TileItem a) {
        Log.log("D", "BreakingDebug putBreaking reached");
        if (a != null)
            Log.log("D", "BreakingDebug putBreaking reached 0.1");
        if (!breakingDbAvailable())
            Log.log("D", "BreakingDebug putBreaking reached 0.2");
        // The table is not checked for an existing feed id first, so inserting the same item twice
        // stores two rows.
        if (a != null && breakingDbAvailable()) {
            Log.log("D", "BreakingDebug putBreaking reached 2");
            try {

                ContentValues values = new ContentValues();
                values.put("ar_catId", a.getCategory());
                values.put("ar_priority", a.getPriority());
                values.put("ar_title", a.getTitle());
                values.put("ar_subtitle", a.getSubtitle());
                values.put("ar_summary", a.getSummary());
                values.put("ar_byline", a.getByline());
                values.put("ar_source", a.getSource());
                values.put("ar_htmlbody", a.getHtml_Body());
                values.put("ar_thumb", a.getThumbnail());
                values.put("ar_image", a.getImage());
                values.put("ar_articledate", a.getLast_update());
                values.put("ar_feedId", a.getFeed_id());
                // Each row starts as "0", which brokenRead counts as unread. No method in this
                // class sets it to "1".
                values.put("ar_read", "0");
                breakingDb.insert("breaking", null, values);
                Log.log("D",
                        "BreakingDebug putBreaking reached 3 " + a.getTitle()
                                + " id = " + a.getFeed_id());
            } catch (Exception e) {
                Log.log("D",
                        "BreakingDebug exception in putBreaking when building sql statement, returning");
                e.printStackTrace();
                return;
            }
        }

    } // putBreaking

    /**
     * True when at least one row has this feed id, read or not. The id is bound as a string to
     * match the TEXT column.
     */
    public static boolean broken(TileItem a) {
        Log.log("D", "BreakingDebug broken reached");
        if (a != null && breakingDbAvailable()) {
            Log.log("D",
                    "BreakingDebug broken db is available, querying title = "
                            + a.getTitle() + " id = " + a.getFeed_id());
            String sql = null;
            try {
                sql = "SELECT * from breaking WHERE " + "ar_feedId = ?;";

                Cursor cursor = breakingDb.rawQuery(sql, new String[] { String.valueOf(a.getFeed_id()) });

                if (cursor.moveToFirst()) {
                    Log.log("D",
                            "BreakingDebug broken found the entry in db, returning true");
                    cursor.close();
                    return true;
                }

                cursor.close();
                Log.log("D",
                        "BreakingDebug broken did not find the entry in db, returning false");
                return false;
            } catch (Exception e) {
                return false;
            }
        } else {
            Log.log("D",
                    "BreakingDebug broken database not available, returning false");
            return false;
        }
    }
    public static boolean brokenRead(TileItem a) {
        Log.log("D", "BreakingDebug brokenRead broken reached");
        if (a != null && breakingDbAvailable()) {
            Log.log("D",
                    "BreakingDebug brokenRead broken db is available, querying title = "
                            + a.getTitle() + " id = " + a.getFeed_id());
            String sql = null;
            try {
                // Same lookup as broken, but only rows whose ar_read is not "1" count. A NULL
                // ar_read would also be excluded because comparing NULL yields NULL, but
                // putBreaking always writes "0".
                sql = "SELECT * from breaking WHERE " + "ar_feedId = ?" +" and ar_read!=\"1\";";

                Cursor cursor = breakingDb.rawQuery(sql, new String[] { String.valueOf(a.getFeed_id()) });

                if (cursor.moveToFirst()) {
                    Log.log("D",
                            "BreakingDebug brokenRead broken found the entry in db, returning true");
                    cursor.close();
                    return true;
                }

                cursor.close();
                Log.log("D",
                        "BreakingDebug brokenRead broken did not find the entry in db, returning false");
                return false;
            } catch (Exception e) {
                return false;
            }
        } else {
            Log.log("D",
                    "BreakingDebug brokenRead broken database not available, returning false");
            return false;
        }
    }




    /**
     * Has three outcomes. An open handle returns true at once. Otherwise, if a path was stored,
     * initialize reopens the file and recreates the table if needed. Before any initialize has
     * run, the path is null and the result is false, so every caller does nothing.
     */
    private static boolean breakingDbAvailable() {
        Log.log("D", "BreakingDebug breakingDbAvailable reached");
        if (breakingDb != null && breakingDb.isOpen()) {
            Log.log("D", "BreakingDebug breakingDbAvailable returning true 1");
            return true;
        }

        if (breakingDbPath != null && !breakingDbPath.equals("")) {
            try {
                initialize(breakingDbPath);
            } catch (Exception e) {
                Log.log("D",
                        "BreakingDebug breakingDbAvailable returning false 1");
                return false;
            }
            if (breakingDb != null && breakingDb.isOpen()) {
                Log.log("D",
                        "BreakingDebug breakingDbAvailable returning true 2");
                return true;
            }
        }

        Log.log("D", "BreakingDebug breakingDbAvailable returning false 2");
        return false;
    }
} // Breaking
