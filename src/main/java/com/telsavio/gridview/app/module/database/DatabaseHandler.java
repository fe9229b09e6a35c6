/*
 * Reads the feed database (feed.db in the app files directory) to build tile lists, look up an
 * article or category by feed id, and load media and category lookup maps. Instance query methods
 * share one connection in mDB, which openDB opens again at the start of each of them. The static
 * loaders open and close their own connection. setupQuery only assembles SQL text for the caller
 * to run, stores it in MainApplication.queryString and returns it. A second path, to
 * rssreader_favorites.db, has its own open and close pair.
 */
package com.telsavio.gridview.app.module.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.lorsavan.Log;
import com.lorsavan.MainApplication;
import com.lorsavan.SharedFunctions;
import com.telsavio.gridview.app.model.TileItem;
import com.telsavio.gridview.app.utils.MyHomeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * DatabaseHandler
 *
 * This class provides utilities needed for querying and cursor setup
 * - All are directly involved within the rssreader app database.
 *
 *
 */
public class DatabaseHandler {
    private static final String TAG = "DB_HANDLER";
    public static final String CURSOR           = "mCursor";
    public static final String CURSOR_CATEGORIES = "mCursorCategories";
    public static final String SORT_METHOD_DEFAULT = "Default";
    public static final String SORT_METHOD_MY_HOME = "MyHome";
    public static final String SORT_METHOD_REFINE = "Refine";
    public static final String SORT_METHOD_SEARCH = "Search";
    public static final String SORT_METHOD_LIST_LAYOUT = "ListLayout";
    /**
     * Connection used by the instance query methods; every openDB call assigns it anew.
     */
    SQLiteDatabase mDB;
    String mPathDB;

    public void setPathDB(String path) { mPathDB = path; }
    public String getPathDB() { return mPathDB; }

    Context mContext;
    SharedPreferences mPrefs;

    SQLiteDatabase mFavoritesDB;
    String mPathFavoritesDB;
    public void setPathFavoritesDB(String path) { mPathFavoritesDB = path; }
    public String getPathFavoritesDB() { return mPathFavoritesDB; }

    /**
     * Both database paths are fixed here from the app files directory, so setPathDB or
     * setPathFavoritesDB must be called before opening to point anywhere else.
     */
    public DatabaseHandler(Context context) {
        mContext = context;

        String filesDir = SharedFunctions.getFilesDirPath(mContext);
        this.setPathDB(filesDir.concat("/feed.db"));
        this.setPathFavoritesDB(filesDir.concat("/rssreader_favorites.db"));

        mPrefs = mContext.getSharedPreferences("enter2", Context.MODE_PRIVATE);
    }

    public boolean openDB() {
        // The flags carry no create bit, so the file must already exist; otherwise openDatabase
        // throws rather than returning false.
        mDB = SQLiteDatabase.openDatabase(this.getPathDB(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        return mDB.isOpen();
    }

    public void closeDB() {
        if (mDB != null && mDB.isOpen())
            mDB.close();
    }

    public boolean openFavoritesDB() {
        // Same rules as openDB, applied to the favorites file; this handle is separate from the
        // static one held by Favorites.
        mFavoritesDB = SQLiteDatabase.openDatabase(this.getPathFavoritesDB(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        return mFavoritesDB.isOpen();
    }

    public void closeFavoritesDB() {
        if (mFavoritesDB != null && mFavoritesDB.isOpen())
            mFavoritesDB.close();
    }

    public List<TileItem> getItemsByCategory(String cat) {
        // Rows whose article category is 9999 are kept whatever their label. All other rows need a
        // playlist category equal to cat or to cat with a leading tilde, and a priority that
        // either lacks the quoted token p or mentions show.
        String sql = "SELECT * FROM playlist AS p JOIN article AS a ON a.ar_id = p.pl_arId JOIN category AS c ON c.ca_id = p.pl_catListId " +
                " WHERE ( c.ca_label = ? OR c.ca_label = ? OR ar_catId = 9999 ) AND ( pl_priority NOT LIKE '%%\"p\"%%' OR pl_priority LIKE '%%show%%')  ORDER BY p.pl_id ASC;";
        Cursor cDB = null;
        if (this.openDB()) {
            // Binds both label forms, e.g. cat "News" becomes "News" and "~News".
            cDB = mDB.rawQuery(sql, new String[]{String.valueOf(cat), "~" + cat});
        }
        List<TileItem> lTileItem = new ArrayList<TileItem>();
        // If openDB returned false or nothing matched, an empty list comes back, never null.
        if (cDB != null && cDB.getCount() > 0) {
            // moveToNext from the start position before the first row lands on row 0, so the loop
            // then walks every row in pl_id order.
            cDB.moveToNext();
            while (cDB.isAfterLast() == false) {
                TileItem tileItem = PresentationObjectHelper.toTileItem(cDB);
                lTileItem.add(tileItem);
                cDB.moveToNext();
            }
        }

        return lTileItem;
    }

    public String getCategoryFromFeedId(String feedId) {
        // Only the first matching row is read, so an article linked to several categories yields
        // whichever row the database returns first.
        String sql = "SELECT ca_label AS category FROM article, category WHERE ar_catId = ca_id AND ar_feedId = ?";
        Cursor cDB = null;
        if (this.openDB()) {
            cDB = mDB.rawQuery(sql, new String[]{String.valueOf(feedId)});
        }
        if (cDB != null && cDB.getCount() > 0) {
            cDB.moveToNext();
            String cat = cDB.getString(cDB.getColumnIndex("category"));
            cDB.close();
            return cat;
        }

        // Fallback when the database is not open or no article has this feed id.
        return "Home";
    }

    public TileItem getArticleFromFeedId(String feedId) {
        String sql = "SELECT * FROM article, category WHERE ar_feedId = ? AND ar_catId = ca_id;";
        Cursor cursor;
        try {
            cursor = null;
            if (this.openDB()) {
                cursor = mDB.rawQuery(sql, new String[]{String.valueOf(feedId)});
            }
            // Builds a TileItem from the first row only; null means no match or a SQLite error
            // during the query.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToNext();
                TileItem item = PresentationObjectHelper.toTileItem(cursor);
                return item;
            }
        } catch (SQLiteException e) {
            Log.log(TAG, e.getMessage());
        }

        return null;
    }

    /**
     * Returns true only if tableName in the file at sqliteDbPath has a column named str; any
     * exception, such as a missing file or table, gives false.
     */
    public static boolean checkIfColumnExist(String sqliteDbPath, String tableName, String str) {
        Cursor cursor = null;
        boolean bool = false;
        try
        {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(sqliteDbPath, null, SQLiteDatabase.OPEN_READONLY);

            // LIMIT 0 fetches no rows, but the cursor still carries the column names that
            // getColumnIndex searches.
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);

            int columnIndex = cursor.getColumnIndex(str);
            if (columnIndex != -1)
                bool = true;
        } catch(Exception e) {
            // Any failure means the column is treated as missing
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return bool;
    }


    /**
     * Returns SQL text for the caller to run; nothing is executed here. An unknown mCursor or
     * sortMethod, and CURSOR_CATEGORIES, leave the result as the empty string. sortingOrder and
     * mCursor must be non-null, because equals and the string switch dereference them.
     */
    public static String setupQuery(Context context, String sortMethod, String mCursor, String category, String searchText, String sortingOrder) {
        Log.log(TAG, "setupQuery called with - sortMethod = " + sortMethod + ", mCursor = " + mCursor + ", category = " + category + ", searchQuery = " + searchText + ", orderByDirection = " + sortingOrder);
        String query = "";
        if (sortingOrder.equals(""))
            sortingOrder = "ASC";
        // Normalizes the direction so only ASC or DESC reaches the SQL: " desc " becomes "DESC",
        // while "up" or "" becomes "ASC".
        sortingOrder = sortingOrder.trim().equalsIgnoreCase("DESC") ? "DESC" : "ASC";

        switch (mCursor) {
            case CURSOR:
                switch (sortMethod) {
                    case DatabaseHandler.SORT_METHOD_REFINE:
                        // Matches the category label with or without a leading tilde and drops
                        // category 9999 articles, whereas getItemsByCategory always includes them.
                        query = "SELECT * FROM playlist AS p JOIN article AS a ON a.ar_id = p.pl_arId JOIN category AS c ON c.ca_id = p.pl_catListId WHERE " +
                                "( c.ca_label = \"" + escapeDoubleQuoted(category) + "\" OR c.ca_label = \"~" + escapeDoubleQuoted(category) + "\" )" + " AND a.ar_catId != 9999"
                                + " AND ( pl_priority NOT LIKE '%\"p\"%' OR pl_priority LIKE '%show%')  ORDER BY p.pl_id " + sortingOrder + ";";

                        break;
                    case DatabaseHandler.SORT_METHOD_DEFAULT:
                        // Uses MainApplication.homeCategory and ignores the category argument.
                        String where = "WHERE c.ca_label = \"" + escapeDoubleQuoted(MainApplication.homeCategory) + "\"";
                        query = "SELECT * FROM playlist AS p JOIN article AS a ON a.ar_id = p.pl_arId JOIN " +
                                "category AS c ON c.ca_id = p.pl_catListId " + where +
                                " ORDER BY p.pl_id " + sortingOrder + ";";

                        break;
                    case DatabaseHandler.SORT_METHOD_SEARCH:
                        // Escape single quotes so the search text stays inside the string literal
                        String safeSearchText = searchText == null ? null : searchText.replace("'", "''");
                        // Searches body and title. GROUP BY ar_title collapses articles that share
                        // a title into one row. A null searchText is concatenated as the text
                        // null.
                        query = "SELECT * FROM article AS a JOIN playlist AS p ON p.pl_arId = a.ar_id WHERE a.ar_htmlbody LIKE '%" + safeSearchText + "%' OR a.ar_title LIKE '%" + safeSearchText + "%' GROUP BY a.ar_title ORDER BY p.pl_id " + sortingOrder + ";";
                        break;

                    case DatabaseHandler.SORT_METHOD_MY_HOME:
                        // The returned text is inserted unchanged between the IN parentheses.
                        String inCondition = MyHomeUtils.getInConditionFromMyHomeValues(context);
                        // The first branch keeps one row per title for articles outside category
                        // 7777; the second keeps every row of category 7777 ungrouped. The
                        // computed Date column turns an empty ar_updatedate into NULL, so COALESCE
                        // falls back to ar_articledate. Ordering is always newest first and
                        // ignores sortingOrder.
                        query = "SELECT * FROM ( SELECT *, CASE ar_updatedate WHEN '' THEN NULL ELSE ar_updatedate END Date FROM playlist JOIN article ON playlist.pl_arId = article.ar_id JOIN category ON category.ca_id = playlist.pl_catListId WHERE ca_label IN ( " +
                                inCondition + " ) AND ( pl_priority NOT LIKE '%\"p\"%' OR pl_priority LIKE '%show%' ) AND ar_catId != '7777' GROUP BY ar_title UNION ALL " +
                                "SELECT *,CASE ar_updatedate WHEN '' THEN NULL ELSE ar_updatedate END Date FROM playlist JOIN article ON playlist.pl_arId = article.ar_id JOIN category ON category.ca_id = playlist.pl_catListId " +
                                "WHERE ca_label IN ( " + inCondition + " ) AND (pl_priority NOT LIKE '%\"p\"%' OR pl_priority LIKE '%show%') AND ar_catId =='7777' ) ORDER BY COALESCE ( Date,ar_articledate ) DESC;";

                        break;
                }
            case DatabaseHandler.CURSOR_CATEGORIES:
                // No query is built for categories
                break;
        }

        // Stored globally so other code can read the last built query, including an empty one.
        MainApplication.queryString = query;
        Log.log(TAG, "Query = " + query);
        return query;
    }

    private static String escapeDoubleQuoted(String value) {
        // Doubles each double quote so the value stays inside the double-quoted literal, e.g. a"b
        // becomes a""b; null stays null and is then concatenated as the text null.
        return value == null ? null : value.replace("\"", "\"\"");
    }

    /* These are rssreader feed-specific */
    /**
     * Loads the media id to media data map from feed.db
     */
    public static HashMap<String,String> loadMediaInfo(Context context) {
        // Later rows with a repeated md_id overwrite earlier entries.
        HashMap<String,String> mediaIds = new HashMap<String,String>();
        SQLiteDatabase db = null;
        Cursor dbCursor = null;
        try {
            String filesDir = SharedFunctions.getFilesDirPath(context);
            db = SQLiteDatabase.openDatabase(filesDir + "/feed.db", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            dbCursor = db.rawQuery("SELECT * from media;", null);
            if (dbCursor.moveToFirst()) {
                int colnumId = dbCursor.getColumnIndex("md_id");
                int colnumData = dbCursor.getColumnIndex("md_data");
                // If either column is absent the map stays empty rather than failing.
                if (colnumId != -1 && colnumData != -1) {
                    while (!dbCursor.isAfterLast()) {
                        String data = dbCursor.getString(colnumData);
                        String id = dbCursor.getString(colnumId);
                        mediaIds.put(id, data);
                        dbCursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            // Errors are only logged; the caller gets whatever entries were read before the
            // failure.
            Log.log(TAG, "load media info with e = " + e.getMessage());
        } finally {
            if (dbCursor != null)
                dbCursor.close();
            if (db != null)
                db.close();
        }

        return mediaIds;
    }

    public static HashMap<Integer,String> loadCategories(Context context) {
        // Maps ca_id to ca_label, and a repeated id keeps the last label. A failure leaves the map
        // empty or partly filled, never null.
        HashMap<Integer,String> mCategories = new HashMap<Integer,String>();
        SQLiteDatabase db = null;
        Cursor dbCursor = null;
        try {
            String filesDir = SharedFunctions.getFilesDirPath(context);
            db = SQLiteDatabase.openDatabase(filesDir + "/feed.db", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

            String sql = "SELECT ca_id, ca_label, ca_lastupdate FROM category;";
            dbCursor = db.rawQuery(sql, null);
            if (dbCursor.moveToFirst()) {
                // Takes exactly getCount steps from the first row. This matches a moveToNext loop,
                // and the column check inside repeats for each row.
                for (int i = 0; i < dbCursor.getCount(); i++) {
                    if (dbCursor.getColumnIndex("ca_label") > -1 && dbCursor.getColumnIndex("ca_id") > -1) {
                        String label = dbCursor.getString(dbCursor.getColumnIndex("ca_label"));
                        int id = dbCursor.getInt(dbCursor.getColumnIndex("ca_id"));
                        mCategories.put(id,label);
                    }
                    dbCursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.log(TAG, "load categories with e = " + e.getMessage());
        } finally {
            if (dbCursor != null)
                dbCursor.close();
            if (db != null)
                db.close();
        }

        return mCategories;
    }



}
