/*
 * Persists favorited tiles in a separate SQLite file through static state shared by every caller:
 * the database path and one open connection. initialize must first be called with a non-empty
 * path. After that, every operation goes through favoritesDbAvailable, which reopens the
 * connection from the stored path if it was closed. Tiles are written column by column from
 * TileItem getters, looked up and deleted by feed id, and read back sorted by last update. Most
 * failures are swallowed and reported as 0, false, null or no change.
 */
package com.telsavio.gridview.app.module.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorsavan.Log;
import com.telsavio.gridview.app.model.TileItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Favorites
 *
 * This class provides utilities needed for persistent Favorites
 *
 *
 */
public class Favorites {
    // These are our saved values
    private static String favoritesDbPath = "";
    /**
     * One connection shared by all instances and static methods. The empty-string path above means
     * no initialize call has succeeded yet.
     */
    private static SQLiteDatabase favoritesDb;

    /**
     * Instances hold no state; only close touches the static connection.
     */
    public Favorites () {}

    /**
     * Closing leaves the path set, so the next static call reopens the database through
     * favoritesDbAvailable.
     */
    public void close() {
        if (favoritesDb != null)
            favoritesDb.close();
    }

    public static void initialize(String path) throws Exception {
        Log.log("D","FavoritesDebug initialize reached with database path "+path);

        // A null or empty path throws before any state changes, so an earlier path and connection
        // stay in place.
        if (path == null || path.equals("")) {
            throw new Exception ("Invalid path passed to Favorites.initialize()");
        } else {
            favoritesDbPath = path;
        }

        // Creates the file if it is absent, so a first run yields an empty database without the
        // table.
        favoritesDb = SQLiteDatabase.openOrCreateDatabase(path, null);
        Cursor tables = favoritesDb.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        Boolean favoritesFound = false;
        if (tables.moveToFirst())
        {
            // The loop stops at the first table named favorites.
            while ( !tables.isAfterLast() && !favoritesFound)
            {
                if (tables.getString(0) != null && tables.getString(0).equals("favorites")) {
                    favoritesFound = true;
                }

                tables.moveToNext();
            }
        }
        tables.close();

        if (favoritesFound == false) {
            Log.log("D", "FavoritesDebug initialize favorites table not found, creating");
            // ar_id is a local autoincrement key unrelated to the feed database's article id.
            // ar_catId stores the category text from TileItem, not a numeric id.
            favoritesDb.execSQL("CREATE TABLE favorites ( ar_id INTEGER PRIMARY KEY AUTOINCREMENT, ar_catId TEXT, ar_priority TEXT, ar_title TEXT, ar_subtitle TEXT, ar_summary TEXT, ar_byline TEXT, ar_source TEXT, ar_htmlbody TEXT, ar_thumb TEXT, ar_image TEXT, ar_articledate TEXT, ar_feedId TEXT )");
        } else {
            Log.log("D", "FavoritesDebug initialize favorites table was found!");
        }


        Log.log("D","FavoritesDebug initialize returning");
    }

    public static int getFavoritesCount() {
        try {
            if (favoritesDbAvailable() == false)
                return 0;

            // Counts rows by running the full query, whose ordering has no effect on the count.
            // Any exception yields 0, and so does an unavailable database.
            Cursor cursor = favoritesDb.rawQuery("SELECT * FROM favorites ORDER BY ar_priority DESC", null);

            if (cursor.moveToFirst()) {
                int count = cursor.getCount();
                cursor.close();
                return count;
            } else {
                cursor.close();
                return 0;
            }
        } catch (Exception e)
        {
            return 0;
        }
    }
    /**
     * Returns null, not an empty list, when the database is unavailable, the table is empty, or
     * the query fails before the first row. Otherwise it returns a list sorted by last update,
     * newest first.
     */
    public static ArrayList<TileItem> getFavorites() throws Exception {
        Log.log("D","FavoritesDebug getFavorites reached");

        ArrayList<TileItem> ret = null;

        // If the database is available
        if (favoritesDbAvailable())
        {
            try
            {
                Cursor cursor = favoritesDb.rawQuery("SELECT * FROM favorites ORDER BY ar_priority DESC", null);

                if (cursor.moveToFirst()) {
                    ret = new ArrayList<TileItem>();

                    // collect all the column indices for speed
                    HashMap<String,String> indices = new HashMap<String,String>();
                    // Indices are stored as strings, with "-1" marking a column that
                    // getColumnIndex did not find. Such fields get the empty string instead of a
                    // cursor read.
                    indices.put("category", Integer.toString(cursor.getColumnIndex("ar_catId")));
                    indices.put("priority", Integer.toString(cursor.getColumnIndex("ar_priority")));
                    indices.put("title", Integer.toString(cursor.getColumnIndex("ar_title")));
                    indices.put("subtitle", Integer.toString(cursor.getColumnIndex("ar_subtitle")));
                    indices.put("summary", Integer.toString(cursor.getColumnIndex("ar_summary")));
                    indices.put("byline", Integer.toString(cursor.getColumnIndex("ar_byline")));
                    indices.put("source", Integer.toString(cursor.getColumnIndex("ar_source")));
                    indices.put("htmlbody", Integer.toString(cursor.getColumnIndex("ar_htmlbody")));
                    indices.put("thumbnail", Integer.toString(cursor.getColumnIndex("ar_thumb")));
                    indices.put("image", Integer.toString(cursor.getColumnIndex("ar_image")));
                    indices.put("lastupdate", Integer.toString(cursor.getColumnIndex("ar_articledate")));
                    indices.put("feedId", Integer.toString(cursor.getColumnIndex("ar_feedId")));

                    do {
                        TileItem item = new TileItem();
                        item.setCategory(indices.get("category").equals("-1") ? "" : cursor.getString(Integer.parseInt(indices.get("category"))));
                        item.setPriority(indices.get("priority").equals("-1") ? "" : cursor.getString(Integer.parseInt(indices.get("priority"))));
                        item.setTitle(indices.get("title").equals("-1") ? "" : cursor.getString(Integer.parseInt(indices.get("title"))));
                        item.setSubtitle(indices.get("subtitle").equals("-1") ? "" : cursor.getString(Integer.parseInt(indices.get("subtitle"))));
                        item.setSummary(indices.get("summary").equals("-1") ? "" : cursor.getString(Integer.parseInt(indices.get("summary"))));
                        item.setByline(indices.get("byline").equals("-1") ? "" : cursor.getString(Integer.parseInt(indices.get("byline"))));
                        item.setSource(indices.get("source").equals("-1") ? "" : cursor.getString(Integer.parseInt(indices.get("source"))));
                        item.setHtml_Body(indices.get("htmlbody").equals("-1") ? "" : cursor.getString(Integer.parseInt(indices.get("htmlbody"))));
                        item.setThumbnail(indices.get("thumbnail").equals("-1") ? "" : cursor.getString(Integer.parseInt(indices.get("thumbnail"))));
                        item.setImage(indices.get("image").equals("-1") ? "" : cursor.getString(Integer.parseInt(indices.get("image"))));
                        item.setLast_update(indices.get("lastupdate").equals("-1") ? "" : cursor.getString(Integer.parseInt(indices.get("lastupdate"))));
                        item.setFeed_id(indices.get("feedId").equals("-1") ? "" : cursor.getString(Integer.parseInt(indices.get("feedId"))));
                        ret.add(item);
                    } while (cursor.moveToNext());
                }

                // An exception inside the loop skips this close and leaves ret holding the items
                // added so far, which are then sorted and returned.
                cursor.close();
            }
            catch (Exception e)
            {
                // Query failures are ignored; whatever was collected is returned
            }
        }

        if (ret == null) {
            Log.log("D", "FavoritesDebug getFavorites returning null results");
        } else {
            // Compares last-update strings as text, so newest-first holds only when the stored
            // format sorts as text: year-month-day order does, day-month-year does not.
            // Collections.sort is stable, so equal dates keep the priority order from the query.
            Collections.sort(ret, new Comparator<TileItem>() {
                @Override
                public int compare(TileItem item1, TileItem item2)
                {
                    return item2.getLast_update().compareTo(item1.getLast_update());
                }
            });

            Log.log("D", "FavoritesDebug returning results with length " + ret.size());
        }
        return ret;
    }

    /**
     * Inserts a new row on every call without checking for an existing feed id, so saving the same
     * tile twice stores two rows. A null item or an unavailable database does nothing.
     */
    public static void putFavorite(TileItem item) {
        Log.log("D", "FavoritesDebug putFavorite reached");

        if (item != null && favoritesDbAvailable()) {
            try {
                ContentValues infoToAdd = new ContentValues();
                infoToAdd.put("ar_catId", item.getCategory());
                infoToAdd.put("ar_priority", item.getPriority());
                infoToAdd.put("ar_title", item.getTitle() );
                infoToAdd.put("ar_subtitle", item.getSubtitle());
                infoToAdd.put("ar_summary", item.getSummary());
                infoToAdd.put("ar_byline", item.getByline());
                infoToAdd.put("ar_source", item.getSource());
                infoToAdd.put("ar_htmlbody", item.getHtml_Body() );
                infoToAdd.put("ar_thumb", item.getThumbnail());
                infoToAdd.put("ar_image", item.getImage());
                // The tile's last update goes into ar_articledate, the column that getFavorites
                // reads back and sorts on.
                infoToAdd.put("ar_articledate", item.getLast_update());
                infoToAdd.put("ar_feedId", item.getFeed_id());
                // insert reports failure through its return value, which is ignored here; only
                // thrown exceptions reach the catch.
                favoritesDb.insert("favorites", null, infoToAdd);
            } catch (Exception e) {
                Log.log("D", "FavoritesDebug exception in putFavorite when building sql statement, returning");
                e.printStackTrace();
            }
        }
    }

    /**
     * True when at least one row has the item's feed id. False for a null item, an unavailable
     * database or a query error.
     */
    public static boolean favorited(TileItem item) {

        Log.log("D", "FavoritesDebug favorited reached");

        if (item == null || !favoritesDbAvailable()) {
            Log.log("D", "FavoritesDebug favorited database not available, returning false");
        } else {
            Log.log("D", "FavoritesDebug favorited db is available, querying");
            try {
                String sql =
                        "SELECT * from favorites" +
                        " WHERE ar_feedId = ?;";

                // String.valueOf turns a null feed id into the text null, which is then matched
                // literally.
                Cursor cursor = favoritesDb.rawQuery(sql, new String[]{String.valueOf(item.getFeed_id())});

                if (cursor.moveToFirst()) {
                    Log.log("D", "FavoritesDebug favorited found the entry in db, returning true");
                    cursor.close();
                    return true;
                }

                cursor.close();
            } catch (Exception e)
            {
                return false;
            }

            Log.log("D", "FavoritesDebug favorited did not find the entry in db, returning false");
            return false;
        }

        return false;
    }

    public static void deleteFavorite(TileItem item) {
        Log.log("D", "FavoritesDebug deleteFavorite reached");

        String sql = "";

        if (item == null || !favoritesDbAvailable()) {
            Log.log("D", "FavoritesDebug deleteFavorite returning without deleting, either the favorite is null or the db is not available");
        } else {
            Log.log("D", "FavoritesDebug deleteFavorite executing delete query");
            // Removes every row with this feed id, which also clears duplicates stored by
            // putFavorite.
            sql = "DELETE from favorites" +
                            " WHERE ar_feedId = ?;";
            try
            {
            favoritesDb.execSQL(sql, new Object[]{String.valueOf(item.getFeed_id())});
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Empties the table but keeps it; an exception returns early without the final log line.
     */
    public static void deleteAllFavorites() {
        Log.log("D","FavoritesDebug deleteAllFavorites reached");

        if (favoritesDbAvailable()) {
            try {
                Log.log("D", "FavoritesDebug deleteAllFavorites deleting everything");
                favoritesDb.execSQL("DELETE from favorites;");
            } catch (Exception e) {
                return;
            }
        }

        Log.log("D", "FavoritesDebug deleteAllFavorites returning");
    }

    /**
     * Every operation calls this before touching favoritesDb, so a closed connection is reopened
     * automatically if initialize once stored a non-empty path. Before any successful initialize
     * the path is empty, so no reopen is tried and the result is false.
     */
    private static boolean favoritesDbAvailable() {
        Log.log("D", "FavoritesDebug favoritesDbAvailable reached");

        if (favoritesDb != null && favoritesDb.isOpen()) {
            Log.log("D", "FavoritesDebug favoritesDbAvailable returning true 1");
            return true;
        } else if (favoritesDbPath != null && !favoritesDbPath.equals("")) {
            try {
                // Reruns the full setup, table check included, so a missing favorites table is
                // created again on reopen.
                initialize(favoritesDbPath);
            } catch (Exception e) {
                Log.log("D", "FavoritesDebug favoritesDbAvailable returning false 1");
                return false;
            }

            if (favoritesDb != null && favoritesDb.isOpen()) {
                Log.log("D", "FavoritesDebug favoritesDbAvailable returning true 2");
                return true;
            }
        }

        Log.log("D", "FavoritesDebug favoritesDbAvailable returning false 2");
        return false;
    }
}
