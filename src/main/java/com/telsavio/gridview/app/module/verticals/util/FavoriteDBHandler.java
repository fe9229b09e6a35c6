/*
 * Keeps one SQLite database, held in two static fields, that stores favorite listings, saved and
 * recent searches for each vertical, and cached JSON for each numeric category. initialize opens
 * or creates the file at a given path and creates whichever of the seven tables sqlite_master does
 * not list. Every public method goes through favoritesDbAvailable, which reopens the database from
 * the remembered path when the handle is null or closed. Listing methods pick a favorites table
 * and search methods a searches table through SharedFunctions.getTableString, passing true and
 * false respectively. Adding or deleting a favorite rebuilds MainApplication.favoriteProperties
 * through updateFavorites, and putSearch records MainApplication.isFavoriteSearch.
 */
package com.telsavio.gridview.app.module.verticals.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.lorsavan.Log;
import com.lorsavan.MainApplication;
import com.lorsavan.SharedFunctions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsavio.gridview.app.module.verticals.objects.SearchObject;
import com.telsavio.gridview.app.module.verticals.objects.VerticalListing;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members except close are static, so every caller shares the one database handle. initialize
 * must have succeeded in storing a path at least once before favoritesDbAvailable can reopen
 * anything; until then every public method finds no database and takes its empty or false branch.
 */
public class FavoriteDBHandler {

	/**
	 * The shared handle is null until initialize opens it. It is never set back to null here, so
	 * after close it stays non-null but closed, and favoritesDbAvailable reopens it.
	 */
	private static SQLiteDatabase favoritesDb;
	/**
	 * Path from the last initialize call that passed the null and empty check. It is stored before
	 * the open is attempted, so it is kept even when that open throws, and favoritesDbAvailable
	 * retries it later.
	 */
	private static String favoritesDbPath;

	// Helper methods for setting up tables within the Database
	private static void setupTables() {
		// Reads the names of the existing tables from sqlite_master and creates only the missing
		// ones, so calling initialize again on an existing file keeps its rows. The CREATE
		// statements lack IF NOT EXISTS and would throw for a table that is already there, so this
		// check must run first.
		try {
			if (favoritesDb != null) {

				Cursor cursor = favoritesDb
						.rawQuery(
								"SELECT name FROM sqlite_master WHERE type='table'",
								null);
				boolean jsonTableFound = false;
				boolean autoSearchesTableFound = false;
				boolean jobSearchesTableFound = false;
				boolean homeSearchesTableFound = false;
				boolean autoFavoritesTableFound = false;
				boolean jobFavoritesTableFound = false;
				boolean homeFavoritesTableFound = false;
				// A NULL name is skipped, and names other than the seven expected ones fall to the
				// default branch and change nothing.
				while (cursor.moveToNext()) {

					if (cursor.getString(0) != null) {
						switch (cursor.getString(0)) {
						case "savedjson":
							jsonTableFound = true;
							break;
						case "auto_searches":
							autoSearchesTableFound = true;
							break;
						case "job_searches":
							jobSearchesTableFound = true;
							break;
						case "home_searches":
							homeSearchesTableFound = true;
							break;
						case "auto_favorites":
							autoFavoritesTableFound = true;
							break;
						case "job_favorites":
							jobFavoritesTableFound = true;
							break;
						case "home_favorites":
							homeFavoritesTableFound = true;
						default:
							break;
						}
					}
				}
				cursor.close();

				// Each table is checked on its own, so a file that holds only some tables gets the
				// rest. An exception from any CREATE skips the tables after it; the outer catch
				// only prints it, and initialize still returns normally.
				if (!jsonTableFound) {
					setupSavedJsonTable();
				}
				if (!autoSearchesTableFound) {
					setupAutoSearchesTable();
				}
				if (!jobSearchesTableFound) {
					setupJobSearchesTable();
				}
				if (!homeSearchesTableFound) {
					setupHomeSearchesTable();
				}
				if (!autoFavoritesTableFound) {
					setupAutoFavoritesTable();
				}
				if (!jobFavoritesTableFound) {
					setupJobFavoritesTable();
				}
				if (!homeFavoritesTableFound) {
					setupHomeFavoritesTable();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Holds one row per category. categoryID is the primary key, and putJSON relies on that key to
	 * overwrite an earlier row through replace.
	 */
	private static void setupSavedJsonTable() {
		favoritesDb
				.execSQL("CREATE TABLE savedjson ( categoryID INTEGER PRIMARY KEY, json TEXT );");
	}

	/**
	 * The three search tables share one layout. UNIQUE(saved, params) allows only one row per
	 * state and params value, even when searchString differs, so an insert that repeats both fails
	 * instead of adding a row. The date column has TEXT affinity, so the seconds value that
	 * putSearch writes is stored as text, and ORDER BY date compares strings.
	 */
	private static void setupAutoSearchesTable() {
		favoritesDb
				.execSQL("CREATE TABLE auto_searches( p_id INTEGER PRIMARY KEY AUTOINCREMENT, searchString TEXT, saved TEXT, params TEXT, rows TEXT, sort TEXT, start TEXT, date TEXT, UNIQUE(saved, params));");
	}

	/**
	 * Same layout and UNIQUE(saved, params) constraint as auto_searches; only the table name
	 * differs.
	 */
	private static void setupJobSearchesTable() {
		favoritesDb
				.execSQL("CREATE TABLE job_searches(p_id INTEGER PRIMARY KEY AUTOINCREMENT, searchString TEXT, saved TEXT, params TEXT, rows TEXT, sort TEXT, start TEXT, date TEXT, UNIQUE(saved, params));");
	}

	/**
	 * Same layout and UNIQUE(saved, params) constraint as auto_searches; only the table name
	 * differs.
	 */
	private static void setupHomeSearchesTable() {
		favoritesDb
				.execSQL("CREATE TABLE home_searches(p_id INTEGER PRIMARY KEY AUTOINCREMENT, searchString TEXT, saved TEXT, params TEXT, rows TEXT, sort TEXT, start TEXT, date TEXT, UNIQUE(saved, params));");
	}

	/**
	 * The three favorites tables share one layout and have no unique constraint, so adding the
	 * same listing twice stores two rows. mImage holds the listing's image list as a JSON array
	 * string.
	 */
	private static void setupAutoFavoritesTable() {
		favoritesDb
				.execSQL("CREATE TABLE auto_favorites(p_id INTEGER PRIMARY KEY AUTOINCREMENT, mId TEXT, mUrl TEXT, mLatitude TEXT, mLongitude TEXT, mDate TEXT, mTitle TEXT, mDescription TEXT, mTextTopLeft TEXT, mTextBottomLeft TEXT, mTextTopRight TEXT, mTextBottomRight TEXT, mObjectJSON TEXT, mType TEXT, mImage TEXT);");
	}

	/**
	 * Same layout as auto_favorites; only the table name differs.
	 */
	private static void setupJobFavoritesTable() {
		favoritesDb
				.execSQL("CREATE TABLE job_favorites(p_id INTEGER PRIMARY KEY AUTOINCREMENT, mId TEXT, mUrl TEXT, mLatitude TEXT, mLongitude TEXT, mDate TEXT, mTitle TEXT, mDescription TEXT, mTextTopLeft TEXT, mTextBottomLeft TEXT, mTextTopRight TEXT, mTextBottomRight TEXT, mObjectJSON TEXT, mType TEXT, mImage TEXT);");
	}

	/**
	 * Same layout as auto_favorites; only the table name differs.
	 */
	private static void setupHomeFavoritesTable() {
		favoritesDb
				.execSQL("CREATE TABLE home_favorites(p_id INTEGER PRIMARY KEY AUTOINCREMENT, mId TEXT, mUrl TEXT, mLatitude TEXT, mLongitude TEXT, mDate TEXT, mTitle TEXT, mDescription TEXT, mTextTopLeft TEXT, mTextBottomLeft TEXT, mTextTopRight TEXT, mTextBottomRight TEXT, mObjectJSON TEXT, mType TEXT, mImage TEXT);");
	}

	/**
	 * Rejects a null or empty path before touching either field, so a call that fails here keeps
	 * the previous path and handle. openOrCreateDatabase creates the file when it is absent and
	 * throws when it cannot be opened, and that exception reaches the caller. setupTables then
	 * adds any missing tables.
	 */
	public static void initialize(String texturePath) throws Exception {
		if (texturePath == null || texturePath.equals("")) {
			throw new Exception(
					"Invalid path passed to Favorites.initialize()");
		}

		favoritesDbPath = texturePath;
		FavoriteDBHandler.favoritesDb = SQLiteDatabase.openOrCreateDatabase(
				favoritesDbPath, null);
		setupTables();
	}

	/**
	 * Closes the shared static handle even though close is an instance method. The field is not
	 * cleared, so the next favoritesDbAvailable call sees isOpen false and reopens the database
	 * from favoritesDbPath.
	 */
	public void close() {
		if (favoritesDb != null) {
			favoritesDb.close();
		}
	}

	/**
	 * Returns true at once for an open handle. Otherwise, if a path was remembered, it reruns
	 * initialize, which also recreates any missing tables, and checks the handle again. It returns
	 * false when no path was ever stored or the reopen throws.
	 */
	private static boolean favoritesDbAvailable() {
		Log.log("D", "FavoritesDebug favoritesDbAvailable reached");
		if (favoritesDb != null && favoritesDb.isOpen()) {

			Log.log("D", "FavoritesDebug favoritesDbAvailable returning true 1");
			return true;
		} else if (favoritesDbPath != null && !favoritesDbPath.equals("")) {
			try {
				initialize(favoritesDbPath);

			} catch (Exception e) {

				Log.log("D",
						"FavoritesDebug favoritesDbAvailable returning false 1");
				return false;
			}
			if (favoritesDb != null && favoritesDb.isOpen()) {
				Log.log("D",
						"FavoritesDebug favoritesDbAvailable returning true 2");
				return true;
			}
		}
		Log.log("D",
				"FavoritesDebug favoritesDbAvailable returning false 2  = favoritesDbPath = "
						+ favoritesDbPath);
		return false;
	}

	/**
	 * Reads every row of the vertical's favorites table, newest mDate first, into VerticalListing
	 * objects. The result is an empty list when the database is unavailable or the table is empty,
	 * and null when the query or reading a row throws, so callers must handle both cases.
	 */
	public static ArrayList<VerticalListing> getFavorites(Context context,
			String currentVertical) throws Exception {

		Log.log("D", "FavoritesDebug getFavorites reached - currentVertical = "
				+ currentVertical);
		String table = SharedFunctions.getTableString(currentVertical, true);
		ArrayList<VerticalListing> list = new ArrayList<VerticalListing>();

		if (favoritesDbAvailable()) {
			Cursor c = null;
			try {

				Log.log("D", "FavoritesDebug getFavorites reached 2");

				// The table name is joined into the SQL text because SQLite cannot bind a table
				// name as a parameter; it comes from getTableString.
				c = favoritesDb.rawQuery("SELECT * FROM " + table
						+ " ORDER BY mDate DESC", null);

				HashMap<String, String> columns;

				// Column positions are looked up once, on the first row, and kept as strings, with
				// "-1" for a column the cursor lacks. Every later row reuses them, which is valid
				// because all rows of one cursor share the same columns.
				if (c.moveToFirst()) {

					Log.log("D", "FavoritesDebug getFavorites reached 3");

					columns = new HashMap<String, String>();

					columns.put("primary_id", Integer.toString(c
							.getColumnIndex("p_id")));
					columns.put("id", Integer
							.toString(c.getColumnIndex("mId")));
					columns.put("url", Integer.toString(c
							.getColumnIndex("mUrl")));
					columns.put("latitude", Integer.toString(c
							.getColumnIndex("mLatitude")));
					columns.put("longitude", Integer.toString(c
							.getColumnIndex("mLongitude")));
					columns.put("date", Integer.toString(c
							.getColumnIndex("mDate")));
					columns.put("title", Integer.toString(c
							.getColumnIndex("mTitle")));
					columns.put("description", Integer.toString(c
							.getColumnIndex("mDescription")));
					columns.put("textTopLeft", Integer.toString(c
							.getColumnIndex("mTextTopLeft")));
					columns.put("textBottomLeft", Integer.toString(c
							.getColumnIndex("mTextBottomLeft")));
					columns.put("textTopRight", Integer.toString(c
							.getColumnIndex("mTextTopRight")));
					columns.put("textBottomRight", Integer.toString(c
							.getColumnIndex("mTextBottomRight")));
					columns.put("objectJSON", Integer.toString(c
							.getColumnIndex("mObjectJSON")));
					columns.put("type", Integer
							.toString(c.getColumnIndex("mType")));
					columns.put("image", Integer.toString(c
							.getColumnIndex("mImage")));

					do {
						Log.log("D", "FavoritesDebug getFavorites reached 4");

						VerticalListing p = new VerticalListing();

						// A column the cursor lacks gives an empty string instead of a read at
						// index -1. For example, if mLatitude were missing, columns would hold
						// "-1" for latitude, and setmLatitude would receive "".
						p.setmId(columns.get("id").equals("-1") ? ""
								: c.getString(Integer
										.parseInt(columns.get("id"))));

						p.setmUrl(columns.get("url").equals("-1") ? ""
								: c.getString(Integer
										.parseInt(columns.get("url"))));
						p.setmLatitude(columns.get("latitude")
								.equals("-1") ? "" : c.getString(Integer
								.parseInt(columns.get("latitude"))));

						p.setmLongitude(columns.get("longitude")
								.equals("-1") ? "" : c.getString(Integer
								.parseInt(columns.get("longitude"))));
						p.setmDate(columns.get("date").equals("-1") ? ""
								: c.getString(Integer
										.parseInt(columns.get("date"))));
						p.setmTitle(columns.get("title").equals("-1") ? ""
								: c.getString(Integer
										.parseInt(columns.get("title"))));
						p.setmDescription(columns.get("description")
								.equals("-1") ? "" : c.getString(Integer
								.parseInt(columns.get("description"))));
						p.setmTextTopLeft(columns.get("textTopLeft")
								.equals("-1") ? "" : c.getString(Integer
								.parseInt(columns.get("textTopLeft"))));

						p.setmTextBottomLeft(columns
								.get("textBottomLeft")
								.equals("-1")
								? ""
								: c.getString(Integer.parseInt(columns
										.get("textBottomLeft"))));

						p.setmTextTopRight(columns.get("textTopRight")
								.equals("-1") ? "" : c.getString(Integer
								.parseInt(columns.get("textTopRight"))));

						p.setmTextBottomRight(columns
								.get("textBottomRight")
								.equals("-1")
								? ""
								: c.getString(Integer.parseInt(columns
										.get("textBottomRight"))));
						p.setmObjectJSON(columns.get("objectJSON")
								.equals("-1") ? "" : c.getString(Integer
								.parseInt(columns.get("objectJSON"))));
						p.setmType(columns.get("type").equals("-1") ? ""
								: c.getString(Integer
										.parseInt(columns.get("type"))));

						// mImage is parsed as a JSON array, and each element's toString is kept. A
						// value that fails to parse leaves this listing with an empty image list,
						// so one bad row does not lose the whole result.
						if (!columns.get("image").equals("-1")) {
							ArrayList<String> images;
							try {

								Log.log(
										"D",
										"FavoritesDebug image = "
												+ c.getString(Integer
														.parseInt(columns
																.get("image"))));
								JSONArray jArray = new JSONArray(c
										.getString(Integer
												.parseInt(columns
														.get("image"))));
								images = new ArrayList<String>();
								for (int i = 0; i < jArray.length(); i++) {
									images.add(jArray.get(i).toString());
								}
								p.setmImage(images);
							} catch (Exception e) {
								Log.log("D",
										"FavoritesDebug image error parsing "
												+ e);

								p.setmImage(new ArrayList<String>());
							}
						} else {
							p.setmImage(new ArrayList<String>());
						}

						list.add(p);
						Log.log("D",
								"FavoritesDebug getFavorites reached 5 results = "
										+ list.size());
					} while (c.moveToNext());
				}
			} catch (Exception e) {
				// Any failure discards the rows read so far and yields null, unlike an unavailable
				// database, which yields an empty list.
				Log.log("D", "FavoritesDebug setting results to null e = " + e);
				list = null;
			} finally {
				// The cursor is closed in finally, so it is released on both the normal and the
				// exception path.
				if (c != null) {
					c.close();
				}
			}
		}

		if (list == null) {
			Log.log("D", "FavoritesDebug getFavorites returning null results");
		} else {
			Log.log("D", "FavoritesDebug returning results with length "
					+ list.size());
		}
		return list;
	}

	/**
	 * Writes one row built from the listing's getters into the vertical's favorites table, with
	 * the image list serialised as a JSON array string, and then rebuilds
	 * MainApplication.favoriteProperties. A null object or an unavailable database leaves both the
	 * table and the map untouched.
	 */
	public static void putFavorite(VerticalListing object, Context context,
			String currentVertical) {
		Log.log("D", "FavoritesDebug putFavorite reached - currentVertical = "
				+ currentVertical);
		String table = SharedFunctions.getTableString(currentVertical, true);
		if (object != null) {
			if (favoritesDbAvailable()) {

				try {

					ContentValues c = new ContentValues();

					c.put("mId", object.getmId());
					c.put("mUrl", object.getmUrl());
					c.put("mLatitude", object.getmLatitude());
					c.put("mLongitude", object.getmLongitude());
					c.put("mDate", object.getmDate());
					c.put("mTitle", object.getmTitle());
					c.put("mDescription", object.getmDescription());
					c.put("mTextTopLeft", object.getmTextTopLeft());
					c.put("mTextBottomLeft", object.getmTextBottomLeft());
					c.put("mTextTopRight", object.getmTextTopRight());
					c.put("mTextBottomRight", object.getmTextBottomRight());
					c.put("mObjectJSON", object.getmObjectJSON());
					c.put("mType", object.getmType());

					// new JSONArray(collection) turns the image list into array text. For example,
					// a list of two URLs becomes a two-element JSON array, which getFavorites
					// parses back into a list of two strings.
					c.put("mImage", new JSONArray(object.getmImage())
							.toString());

					// SQLiteDatabase.insert reports a failed write by returning -1 rather than
					// throwing, and the returned row id is not used here.
					favoritesDb.insert(table, null, c);

				} catch (Exception e) {
					Log.log(
							"D",
							"FavoritesDebug exception in putFavorite when building sql statement, returning");
					e.printStackTrace();
				}

				// This runs after the try and catch, so the map in MainApplication is rebuilt from
				// the table whether or not the insert succeeded.
				MainApplication.favoriteProperties = updateFavorites(currentVertical);
			} else {
				return;
			}

		}
	}

	/**
	 * Returns true only when the object is non-null, the database is available and the query
	 * yields at least one row. A null object, an unavailable database or any exception gives
	 * false.
	 */
	public static boolean favorited(VerticalListing object) {
		Log.log("D", "FavoritesDebug favorited reached");
		if (object != null) {
			if (favoritesDbAvailable()) {
				Log.log("D", "FavoritesDebug favorited db is available, querying");
				try {
					Cursor c = favoritesDb
							.rawQuery(
									"",
									null);

					if (c.moveToFirst()) {

						Log.log(
								"D",
								"FavoritesDebug favorited found the entry in db, returning true");
						return true;
					} else {
						c.close();
					}

				} catch (Exception e) {
					return false;
				}

				Log.log(
						"D",
						"FavoritesDebug favorited did not find the entry in db, returning false");
				return false;

			} else {
				Log.log("D",
						"FavoritesDebug favorited database not available, returning false");
				return false;
			}

		} else {
			return false;
		}

	}

	/**
	 * Deletes every row whose mId equals the listing's id, with the id bound as a parameter.
	 * Because the favorites tables allow duplicates, all copies go together. favoriteProperties is
	 * then rebuilt, but an exception returns before the rebuild and leaves the map as it was.
	 */
	public static void deleteFavorite(VerticalListing object,
			String currentVertical) {
		Log.log("D", "FavoritesDebug deleteFavorite reached");
		String table = SharedFunctions.getTableString(currentVertical, true);
		if (object != null && favoritesDbAvailable()) {

			Log.log("D", "FavoritesDebug deleteFavorite executing delete query");

			try {
				String deleteFromFavorites = "DELETE FROM " + table
						+ " where mId=?;";

				favoritesDb.execSQL(deleteFromFavorites,
						new Object[] { object.getmId() });
			} catch (Exception e) {
				return;
			}
			MainApplication.favoriteProperties = updateFavorites(currentVertical);
		} else {
			Log.log("D",
					"FavoritesDebug deleteFavorite returning without deleting, either the favorite is null or the db is not available");
			return;
		}
	}

	/**
	 * Builds a map from each stored mId to the marker "Favorite", which callers can use as a set
	 * for membership checks. Duplicate mIds collapse into one key, so the map can be smaller than
	 * the row count. An unavailable database gives an empty map, and a failure partway gives the
	 * entries gathered so far.
	 */
	public static HashMap<String, String> updateFavorites(String vertical) {
		HashMap<String, String> favoritesList = new HashMap<String, String>();

		Log.log("D", "FavoritesDebug updateFavorites");
		String table = SharedFunctions.getTableString(vertical, true);

		if (favoritesDbAvailable()) {
			try {

				Cursor c = favoritesDb.rawQuery("select mId FROM " + table
						+ " ORDER BY mDate DESC", null);

				if (c.moveToFirst()) {
					do {
						// The index lookup repeats for every row; with mId as the only selected
						// column, it is found on every row.
						if (c.getColumnIndex("mId") != -1) {
							favoritesList.put(
									c.getString(c.getColumnIndex("mId")),
									"Favorite");
						}
					} while (c.moveToNext());
				}
				c.close();
				Log.log("D",
						"FavoritesDebug updateFavorites size of Favorites = "
								+ favoritesList.size());
			} catch (Exception e) {
				Log.log("D", "FavoritesDebug updateFavorites exception e = "
						+ e);
				return favoritesList;
			}

		}
		return favoritesList;
	}

	/**
	 * Stores whether the search is already saved in MainApplication.isFavoriteSearch before
	 * writing. A saved search is inserted when no saved row matches, a recent one when no saved or
	 * recent row matches; otherwise the matching row's date is refreshed.
	 */
	public static void putSearch(String text, String state, String params,
			String rows, String sort, String start, String currentVertical) {
		Log.log("D", "FavoritesDebug putSearch reached");
		String table = SharedFunctions.getTableString(currentVertical, false);
		if (favoritesDbAvailable()) {

			// isSearchFavorite and isSearchRecent each call favoritesDbAvailable again. Both match
			// on searchString only when text is non-empty, so an empty text matches any row in
			// that state with the same params.
			boolean isFavoriteSearch = isSearchFavorite(text, params,
					currentVertical);
			MainApplication.isFavoriteSearch = isFavoriteSearch;

			// For example, with state "Recent", an existing Recent row for the same text and
			// params, and no matching Saved row, the condition is false, so that row's date is
			// refreshed. With state "Saved" and no matching Saved row, a row is inserted even when
			// a Recent row exists, because the (saved, params) pair differs.
			if ((state.equals("Saved") || !isSearchRecent(text, params, currentVertical))
					&& !isFavoriteSearch) {

				try {

					ContentValues c = new ContentValues();
					Log.log("D", "FavoritesDebug putSearch queryString = "
							+ text);
					Log.log("D", "FavoritesDebug putSearch saved = " + state);
					Log.log("D",
							"FavoritesDebug putSearch date = "
									+ System.currentTimeMillis() / 1000L);
					Log.log("D", "FavoritesDebug putSearch params = " + params);

					c.put("searchString", text);
					c.put("saved", state);
					// Whole seconds since the epoch; the TEXT column stores the number as text.
					c.put("date", System.currentTimeMillis() / 1000L);
					c.put("params", params);
					c.put("rows", rows);
					c.put("sort", sort);
					c.put("start", start);

					favoritesDb.insert(table, null, c);

				} catch (Exception e) {
					Log.log(
							"D",
							"FavoritesDebug exception in putSearch when building sql statement, returning");
					e.printStackTrace();
				}
			} else {
				// The update matches every stored field except date. A row whose rows, sort or
				// start differ from the arguments is left untouched, and no row is added in that
				// case. The values are bound; only the table name is joined into the text. This
				// execSQL is outside any try, so an SQL error reaches the caller.
				String updateSearch = "Update " + table + " set"
						+ " date=? where saved=? and searchString=?"
						+ " and rows=? and sort=? and start=? and params=?;";
				Log.log("D", "FavoritesDebug putSearch reached updateQuery = "
						+ updateSearch);

				favoritesDb.execSQL(updateSearch, new Object[] {
						String.valueOf(System.currentTimeMillis() / 1000L),
						state, text, rows, sort, start, params });
			}
		}

	}

	/**
	 * Removes only Saved rows that match both text and params, so Recent rows stay. An empty text
	 * skips the delete entirely. text must not be null, because equals is called on it before the
	 * database is checked. A failing delete is logged and swallowed.
	 */
	public static void deleteSearch(String text, String params,
			String currentVertical) {
		Log.log("D", "FavoritesDebug deleteSearch reached");
		String table = SharedFunctions.getTableString(currentVertical, false);
		if (!text.equals("") && favoritesDbAvailable()) {

			Log.log("D", "FavoritesDebug deleteSearch executing delete query");

			try {
				String deleteFromFavorites = "DELETE FROM " + table
						+ " where searchString=? and saved='Saved' and params=?;";

				Log.log("D", "FavoritesDebug deleteSearch executing delete query delete = " + deleteFromFavorites);

				favoritesDb.execSQL(deleteFromFavorites, new Object[] {
						text, params });
			} catch (Exception e) {
				Log.log("D", "FavoritesDebug failure in DeleteSearch");
				return;
			}
		} else {
			Log.log("D",
					"FavoritesDebug deleteSearch returning without deleting, either the favorite is null or the db is not available");
			return;
		}
	}

	/**
	 * Returns the Saved rows of the vertical's searches table, one per params value and newest
	 * first, as SearchObjects. An unavailable database gives an empty list, and an error gives the
	 * entries read so far; this method never returns null.
	 */
	public static ArrayList<SearchObject> getSavedSearches(
			String currentVertical) throws Exception {

		Log.log("D", "FavoritesDebug getSavedSearches reached");
		ArrayList<SearchObject> list = new ArrayList<SearchObject>();

		if (favoritesDbAvailable()) {
			try {

				Log.log("D", "FavoritesDebug getSavedSearches reached 2");

				SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
				String[] sqlSelectArr = new String[] { "p_id", "searchString",
						"saved", "params", "date", "rows", "sort", "start" };

				String table = SharedFunctions.getTableString(currentVertical,
						false);
				String[] sqlWhere = new String[] { "Saved" };

				builder.setTables(table);

				builder.setDistinct(true);

				// Binds "Saved" to saved=? and groups by params. UNIQUE(saved, params) already
				// permits at most one Saved row per non-null params, so grouping mainly merges
				// rows whose params is NULL. For such a group, SQLite picks which row supplies the
				// other columns.
				Cursor c = builder.query(favoritesDb, sqlSelectArr, "saved=?",
						sqlWhere, "params", null, "date DESC");

				Log.log("D",
						"FavoritesDebug Saved cursor.getCount() = "
								+ c.getCount());

				Log.log("D", c.toString());

				HashMap<String, String> columns;

				if (c.moveToFirst()) {

					Log.log("D", "FavoritesDebug getSavedSearches reached 3");

					// Only three column positions are cached; rows, sort and start are looked up
					// again on every row below.
					columns = new HashMap<String, String>();

					columns.put("searchString", Integer.toString(c
							.getColumnIndex("searchString")));
					columns.put("saved", Integer.toString(c
							.getColumnIndex("saved")));
					columns.put("params", Integer.toString(c
							.getColumnIndex("params")));

					do {

						SearchObject sO = new SearchObject();

						Log.log("D", "FavoritesDebug getSavedSearches reached 4");

						String queryString = "";
						String method = "";
						String params = "";
						String rows = "";
						String sort = "";
						String start = "";

						if (!columns.get("searchString").equals("-1")) {
							queryString = c.getString(Integer
									.parseInt(columns.get("searchString")));
						}
						if (!columns.get("saved").equals("-1")) {
							method = c.getString(Integer
									.parseInt(columns.get("saved")));
						}
						if (!columns.get("params").equals("-1")) {
							params = c.getString(Integer
									.parseInt(columns
											.get("params")));
						}
						// A stored value of "-1" counts as unset and leaves the field empty. A
						// NULL value makes equals throw, which ends reading at the outer catch and
						// returns the rows gathered so far.
						if (!c.getString(c.getColumnIndex("rows")).equals("-1")) {
							rows = c.getString(c.getColumnIndex("rows"));
						}
						if (!c.getString(c.getColumnIndex("sort")).equals("-1")) {
							sort = c.getString(c.getColumnIndex("sort"));
						}
						if (!c.getString(c.getColumnIndex("start")).equals("-1")) {
							start = c.getString(c.getColumnIndex("start"));
						}

						// Empty strings leave the SearchObject field at its default instead of
						// setting it to "".
						if (!queryString.equals("")) {

							sO.setmSearchString(queryString);
						}
						if (!method.equals("")) {
							sO.setmSaved(method);
						}
						if (!params.equals("")) {
							Log.log("D",
									"FavoritesDebug getSavedSearches params = "
											+ params);

							Log.log(
									"D",
									"FavoritesDebug getSavedSearches queryString = "
											+ queryString);
							// The params are stored as a JSON object; text that is no JSON leaves
							// mParams unset, and the entry is still added to the list.
							try {
								JSONObject lTmpObj = new JSONObject(
										params);
								// Gson reads the JSON text back into a string-to-string map. For
								// example, {"sort":"price"} becomes a map with one key, sort,
								// whose value is price.
								Type type = new TypeToken<HashMap<String, String>>() {
								}.getType();
								Gson gson = new Gson();

								HashMap<String, String> finalTestMap = gson
										.fromJson(lTmpObj.toString(), type);
								Log.log(
										"D",
										"FavoritesDebug getSavedSearches params 2 = "
												+ lTmpObj.toString());
								Log.log(
										"D",
										"FavoritesDebug getSavedSearches params 2 = "
												+ finalTestMap
														.containsKey("sort"));
								sO.setmParams(finalTestMap);

							} catch (Exception e) {
								Log.log("D",
										"FavoritesDebug getSavedSearches params exception");
								e.printStackTrace();
							}
						}
						if (!rows.equals("")) {
							sO.setmRows(rows);
						}
						if (!sort.equals("")) {
							sO.setmSort(sort);
						}
						if (!start.equals("")) {
							sO.setmStart(start);
						}
						// Each grouped row is added, even when all of its fields stayed unset.
						list.add(sO);

						Log.log("D", "FavoritesDebug getSavedSearches reached 5"

								+ " results = " + list.size());
					} while (c.moveToNext());
				}
				c.close();
			} catch (Exception e) {
				Log.log(
						"D",
						"FavoritesDebug getSavedSearches setting results to null e = "
								+ e);
			}
		}
		return list;
	}

	/**
	 * Reads the same way as getSavedSearches, but for rows whose saved value is "Recent". It gives
	 * one row per params value, newest date first, and an empty or partial list on failure.
	 */
	public static ArrayList<SearchObject> getRecentSearches(
			String currentVertical) throws Exception {

		Log.log("D", "FavoritesDebug getRecentSearches reached");
		ArrayList<SearchObject> list = new ArrayList<SearchObject>();

		if (favoritesDbAvailable()) {
			try {

				Log.log("D", "FavoritesDebug getRecentSearches reached 2");

				SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
				String[] sqlSelectArr = new String[] { "p_id", "searchString",
						"saved", "params", "date", "rows", "sort", "start" };

				String table = SharedFunctions.getTableString(currentVertical,
						false);
				String[] sqlWhere = new String[] { "Recent" };

				builder.setTables(table);

				builder.setDistinct(true);

				// As with Saved rows, UNIQUE(saved, params) leaves at most one Recent row per
				// non-null params, so grouping mainly merges NULL params rows.
				Cursor c = builder.query(favoritesDb, sqlSelectArr, "saved=?",
						sqlWhere, "params", null, "date DESC");

				Log.log("D",
						"FavoritesDebug Recent cursor.getCount() = "
								+ c.getCount());

				HashMap<String, String> columns;

				if (c.moveToFirst()) {

					Log.log("D",
							"FavoritesDebug getRecentSearches reached 3");

					columns = new HashMap<String, String>();

					columns.put("searchString", Integer.toString(c
							.getColumnIndex("searchString")));
					columns.put("saved", Integer.toString(c
							.getColumnIndex("saved")));
					columns.put("params", Integer.toString(c
							.getColumnIndex("params")));

					do {

						SearchObject rO = new SearchObject();

						Log.log("D",
								"FavoritesDebug getRecentSearches reached 4");

						String queryS = "";
						String method = "";
						String params = "";
						String rows = "";
						String sort = "";
						String start = "";

						if (!columns.get("searchString").equals("-1")) {
							queryS = c.getString(Integer
									.parseInt(columns.get("searchString")));
						}
						if (!columns.get("saved").equals("-1")) {
							method = c.getString(Integer
									.parseInt(columns.get("saved")));
						}
						if (!columns.get("params").equals("-1")) {
							params = c.getString(Integer
									.parseInt(columns
											.get("params")));
						}
						if (!c.getString(c.getColumnIndex("rows")).equals("-1")) {
							rows = c.getString(c.getColumnIndex("rows"));
						}
						if (!c.getString(c.getColumnIndex("sort")).equals("-1")) {
							sort = c.getString(c.getColumnIndex("sort"));
						}
						if (!c.getString(c.getColumnIndex("start")).equals("-1")) {
							start = c.getString(c.getColumnIndex("start"));
						}
						if (!queryS.equals("")) {

							rO.setmSearchString(queryS);
						}
						if (!method.equals("")) {
							rO.setmSaved(method);
						}
						// Params that fail to parse leave mParams unset, and the entry is still
						// added.
						if (!params.equals("")) {
							Log.log("D",
									"FavoritesDebug getRecentSearches params = "
											+ params);

							try {
								JSONObject lTmpObj = new JSONObject(
										params);
								Type type = new TypeToken<HashMap<String, String>>() {
								}.getType();
								Gson gson = new Gson();

								HashMap<String, String> finalTestMap = gson
										.fromJson(lTmpObj.toString(), type);
								Log.log(
										"D",
										"FavoritesDebug getRecentSearches params 2 = "
												+ lTmpObj.toString());
								Log.log(
										"D",
										"FavoritesDebug getRecentSearches params 2 = "
												+ finalTestMap
														.containsKey("sort"));
								rO.setmParams(finalTestMap);

							} catch (Exception e) {
								Log.log("D",
										"FavoritesDebug getRecentSearches params exception");
								e.printStackTrace();
							}

						}
						if (!rows.equals("")) {
							rO.setmRows(rows);
						}
						if (!sort.equals("")) {
							rO.setmSort(sort);
						}
						if (!start.equals("")) {
							rO.setmStart(start);
						}
						list.add(rO);

						Log.log("D", "FavoritesDebug getRecentSearches reached 5"
								+ " results = " + list.size());
					} while (c.moveToNext());
				}
				c.close();
			} catch (Exception e) {
				Log.log(
						"D",
						"FavoritesDebug getRecentSearches setting results to null e = "
								+ e);
			}
		}

		return list;
	}

	/**
	 * Counts the Saved rows that have the given params, and also the given searchString when query
	 * is non-empty, and returns true when any exist. For example, query "" with params "{}"
	 * matches any Saved row whose params is "{}", whatever its text. An unavailable database or an
	 * error gives false.
	 */
	public static boolean isSearchFavorite(String query, String searchOptions,
			String currentVertical) {
		boolean toReturn = false;
		Cursor c;
		String table = SharedFunctions.getTableString(currentVertical, false);
		if (favoritesDbAvailable()) {
			try {
				// query must not be null. equals would throw inside the try, the catch would log
				// it, and the result would stay false.
				if (!query.equals("")) {
					// The logged statement is built only for the log. The executed statement binds
					// query and params as parameters.
					Log.log(
							"D",
							"FavoritesDebug isSearchSaved query = SELECT * FROM "
									+ table
									+ " where saved=\"Saved\" and searchString=\""
									+ query + "\" and params=\""
									+ searchOptions + "\";");
					c = favoritesDb
							.rawQuery(
									"SELECT * FROM " + table
											+ " where saved='Saved' and searchString=? and params=?;",
									new String[] { query, searchOptions });
				} else {
					Log.log(
							"D",
							"FavoritesDebug isSearchSaved query = SELECT * FROM "
									+ table
									+ " where saved=\"Saved\" and params=\""
									+ searchOptions + "\";");
					c = favoritesDb
							.rawQuery(
									"SELECT * FROM " + table
											+ " where saved='Saved' and params=?;",
									new String[] { searchOptions });
				}

				// Only whether any row matched matters; the rows themselves are not read.
				if (c.getCount() > 0) {
					Log.log("D",
							"FavoritesDebug isSearchSaved to true c.getCount() = "
									+ c.getCount());
					toReturn = true;
				} else {
					Log.log("D",
							"FavoritesDebug isSearchSaved it isn't a favorite c.getCount() = "
									+ c.getCount());
				}
				c.close();
			} catch (Exception e) {
				Log.log("D",
						"FavoritesDebug isSearchSaved setting toReturn to null e = "
								+ e);
			}
		}
		return toReturn;
	}

	/**
	 * Mirrors isSearchFavorite for rows whose saved value is "Recent". putSearch uses it so that a
	 * repeated recent search refreshes the existing row instead of inserting a second one.
	 */
	private static boolean isSearchRecent(String query, String searchOptions,
			String currentVertical) {
		boolean toReturn = false;
		Cursor c;

		String table = SharedFunctions.getTableString(currentVertical, false);
		if (favoritesDbAvailable()) {
			try {
				if (!query.equals("")) {
					Log.log(
							"D",
							"FavoritesDebug isSearchRecent query = SELECT * FROM "
									+ table
									+ " where saved=\"Recent\" and searchString=\""
									+ query + "\" and params=\""
									+ searchOptions + "\";");
					c = favoritesDb
							.rawQuery(
									"SELECT * FROM " + table
											+ " where saved='Recent' and searchString=? and params=?;",
									new String[] { query, searchOptions });
				} else {
					Log.log(
							"D",
							"FavoritesDebug isSearchRecent query = SELECT * FROM "
									+ table
									+ " where saved=\"Recent\" and params=\""
									+ searchOptions + "\";");
					c = favoritesDb
							.rawQuery(
									"SELECT * FROM " + table
											+ " where saved='Recent' and params=?;",
									new String[] { searchOptions });
				}

				// Only whether any row matched matters; the rows themselves are not read.
				if (c.getCount() > 0) {
					Log.log("D",
							"FavoritesDebug isSearchRecent to true c.getCount()  = "
									+ c.getCount());
					toReturn = true;
				} else {
					Log.log("D",
							"FavoritesDebug isSearchRecent it isn't a favorite c.getCount() = "
									+ c.getCount());
				}
				c.close();
			} catch (Exception e) {
				Log.log("D",
						"FavoritesDebug isSearchRecent setting toReturn to null e = "
								+ e);
			}
		}
		return toReturn;
	}

	/**
	 * Returns every search row of the vertical without grouping. Rows are sorted by the saved text
	 * ascending, so "Recent" rows come before "Saved" ones, and newest first within each state.
	 */
	public static ArrayList<SearchObject> getAllSearches(
			String currentVertical) throws Exception {

		Log.log("D", "FavoritesDebug getSavedSearches reached"
				+ " - currentVertical = " + currentVertical);
		String table = SharedFunctions.getTableString(currentVertical, false);
		ArrayList<SearchObject> list = new ArrayList<SearchObject>();

		if (favoritesDbAvailable()) {
			try {

				Log.log("D", "FavoritesDebug getSavedSearches reached 2");

				// There is no state filter and no grouping, so a Saved row and a Recent row with
				// equal params both appear.
				Cursor c = favoritesDb.rawQuery("SELECT * FROM " + table
						+ " order by saved,date desc", null);

				HashMap<String, String> columns;

				if (c.moveToFirst()) {

					Log.log("D", "FavoritesDebug getSavedSearches reached 3");

					// Column positions are cached as in getSavedSearches. In the same way, a
					// stored "-1" in rows, sort or start counts as unset, and a NULL there ends
					// reading at the outer catch.
					columns = new HashMap<String, String>();

					columns.put("searchString", Integer.toString(c
							.getColumnIndex("searchString")));
					columns.put("saved", Integer.toString(c
							.getColumnIndex("saved")));
					columns.put("params", Integer.toString(c
							.getColumnIndex("params")));
					do {

						SearchObject sO = new SearchObject();

						Log.log("D", "FavoritesDebug getSavedSearches reached 4");

						String queryString = "";
						String method = "";
						String params = "";
						String rows = "";
						String sort = "";
						String start = "";

						if (!columns.get("searchString").equals("-1")) {
							queryString = c
									.getString(Integer
											.parseInt(columns
													.get("searchString")));
						}
						if (!columns.get("saved").equals("-1")) {
							method = c.getString(Integer
									.parseInt(columns.get("saved")));
						}
						if (!columns.get("params").equals("-1")) {
							params = c.getString(Integer
									.parseInt(columns.get("params")));
						}

						if (!c.getString(c.getColumnIndex("rows")).equals("-1")) {
							rows = c.getString(c.getColumnIndex("rows"));
						}
						if (!c.getString(c.getColumnIndex("sort")).equals("-1")) {
							sort = c.getString(c.getColumnIndex("sort"));
						}
						if (!c.getString(c.getColumnIndex("start")).equals("-1")) {
							start = c.getString(c.getColumnIndex("start"));
						}
						if (!queryString.equals("")) {

							sO.setmSearchString(queryString);
						}
						if (!method.equals("")) {
							sO.setmSaved(method);
						}
						if (!params.equals("")) {
							Log.log("D",
									"FavoritesDebug getSavedSearches params = "
											+ params);

							try {
								JSONObject lTmpObj = new JSONObject(
										params);
								Type type = new TypeToken<HashMap<String, String>>() {
								}.getType();
								Gson gson = new Gson();

								HashMap<String, String> finalTestMap = gson
										.fromJson(lTmpObj.toString(), type);
								Log.log(
										"D",
										"FavoritesDebug getSavedSearches params 2 = "
												+ lTmpObj.toString());
								Log.log(
										"D",
										"FavoritesDebug getSavedSearches params 2 = "
												+ finalTestMap
														.containsKey("sort"));
								sO.setmParams(finalTestMap);

							} catch (Exception e) {
								Log.log("D",
										"FavoritesDebug getSavedSearches params exception");
								e.printStackTrace();
							}

						}
						if (!rows.equals("")) {
							sO.setmRows(rows);
						}
						if (!sort.equals("")) {
							sO.setmSort(sort);
						}
						if (!start.equals("")) {
							sO.setmStart(start);
						}
						list.add(sO);

						Log.log("D", "FavoritesDebug getSavedSearches reached 5"
								+ " results = " + list.size());
					} while (c.moveToNext());
				}
				c.close();
			} catch (Exception e) {
				Log.log(
						"D",
						"FavoritesDebug getSavedSearches setting results to null e = "
								+ e);
			}
		}
		return list;
	}

	/**
	 * Stores the JSON text under an integer category and replaces any existing row with that
	 * categoryID. A category that is not a decimal integer makes parseInt throw, which is logged,
	 * and nothing is written. For example, putting category "12" twice leaves one row with key 12
	 * that holds the second JSON.
	 */
	public static void putJSON(String category, String JSON) {
		Log.log("D", "FavoritesDebug putJSON reached");
		if (favoritesDbAvailable()) {
			try {

				ContentValues c = new ContentValues();

				c.put("categoryID", Integer.parseInt(category));
				c.put("json", JSON);

				// replace runs INSERT OR REPLACE. Because categoryID is the primary key, the
				// earlier row for the key is deleted and the new row is written.
				favoritesDb.replace("savedjson", "categoryID", c);

			} catch (Exception e) {
				Log.log(
						"D",
						"FavoritesDebug putJSON exception in when building sql statement, returning e = "
								+ e);
				e.printStackTrace();
			}

		}

	}

	/**
	 * Returns the stored JSON for the category, or an empty string when the database is
	 * unavailable, no row exists or the query throws. The category is bound as text, but comparing
	 * it with the INTEGER column applies numeric affinity, so "12" matches key 12.
	 */
	public static String getJSON(String category) {
		Log.log("D", "FavoritesDebug getJSON reached");
		String toReturn = "";
		if (favoritesDbAvailable()) {

			Cursor c = null;
			try {

				c = favoritesDb.rawQuery(
						"SELECT * FROM savedjson where categoryID = ?",
						new String[] { category });

				if (c.moveToFirst()) {

					// The loop stops at the first row that has a json column. With categoryID as
					// the primary key, at most one row can match anyway.
					do {
						if (c.getColumnIndex("json") != -1) {
							toReturn = c.getString(c.getColumnIndex("json"));
							break;
						}

					} while (c.moveToNext());
				}
			} catch (Exception e) {
				return "";
			} finally {
				// Closing in finally covers both the return inside the catch and the normal path.
				if (c != null) {
					c.close();
				}
			}
		}

		return toReturn;
	}

}
