/*
 * Single process-wide SQLite store for favorites, which hold item JSON keyed by type and item id,
 * and saved searches, which hold URL parameter strings keyed by type. init must be called with a
 * file path before getInstance returns anything but null. It opens or creates the file and creates
 * whichever of the two tables is missing. Every public method first calls favoritesDbAvailable,
 * which reopens the connection through init when it is closed. On an unavailable database or an
 * exception, the methods return false, "" or an empty list instead of throwing.
 */
package com.telsavio.gridview.app.module.externalservices.base.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.library.utilities.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DBHandler {
	
	/**
	 * Stays null until init succeeds at least once.
	 */
	private static DBHandler instance;
	
	//TABLES
	private static final String TABLE_FAVORITES = "favorites";
	private static final String TABLE_SEARCHES = "searches";
	
	// Columns
	private static final String COL_ID_TYPE = "id_type";
	private static final String COL_ID_ITEM = "id_item";
	private static final String COL_URL_PARAMS = "url_params";
	private static final String COL_JSON = "json";
	
    private SQLiteDatabase favoritesDb = null;
    private String favoritesDbPath;
    
    private DBHandler(){ }
    
    public static DBHandler getInstance(){
    	return instance;
    }
    
    /**
     * A repeated call keeps the same instance but points it at the given path and opens a new
     * connection.
     */
    public static void init(String dbPath) throws Exception {
    	
    	if (StringUtils.isStringNullOrEmpty(dbPath)) {
			throw new Exception("Invalid path passed to Favorites.initialize()");
		}
    	
    	if (instance == null) 
    		instance = new DBHandler();
    	
    	instance.favoritesDbPath = dbPath;
    	instance.favoritesDb = SQLiteDatabase.openOrCreateDatabase(instance.favoritesDbPath, null);

		boolean favoritesExists = false;
		boolean searchExists = false;
		// Table names from sqlite_master decide which CREATE TABLE statements run, so calling init
		// on an existing file does not fail on tables that are already there.
		Cursor c = instance.favoritesDb.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
		
		if (c.moveToFirst()) {
			while ( !c.isAfterLast() ) {
				if(c.getString(0) != null){
					switch (c.getString(0)) {
						case TABLE_FAVORITES:
							favoritesExists = true;
							break;
							
						case TABLE_SEARCHES:
							searchExists = true;
							break;
					}
					
				}
				
				c.moveToNext();
			}
			
			c.close();
		}
		
		if (!favoritesExists) {
			// CRIA TABLE FAVORITES
			instance.favoritesDb.execSQL("CREATE TABLE "+TABLE_FAVORITES+"(p_id INTEGER PRIMARY KEY AUTOINCREMENT, "+COL_ID_TYPE+" TEXT, "+COL_ID_ITEM+" TEXT, "+COL_JSON+" TEXT, UNIQUE( "+COL_ID_TYPE+","+COL_ID_ITEM+"));");
		}
		
		if (!searchExists) {
			// CRIA TABLE SEARCHES
			instance.favoritesDb.execSQL("CREATE TABLE "+TABLE_SEARCHES+" (p_id INTEGER PRIMARY KEY AUTOINCREMENT, "+COL_ID_TYPE+" TEXT, "+COL_URL_PARAMS+" TEXT, UNIQUE( "+COL_ID_TYPE+","+COL_URL_PARAMS+"));");
		}
    }

    public void close(){
    	if(this.favoritesDb != null)
    		this.favoritesDb.close();
    }

	/**
	 * init always works on the static instance, which is this object when it was obtained through
	 * getInstance. The result reflects the connection state after the reopen attempt, and init
	 * errors are only printed.
	 */
	private boolean favoritesDbAvailable()
	{
		if (this.favoritesDb != null && this.favoritesDb.isOpen()) {
			return true;
		}

		try {
			if (!StringUtils.isStringNullOrEmpty(this.favoritesDbPath))
				init(this.favoritesDbPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return (this.favoritesDb != null && this.favoritesDb.isOpen());
	}

	public boolean putSearch(String idType, String urlSearchParams)
	{
		if (!favoritesDbAvailable()) {
			return false;
		}
		
			try {
				ContentValues contentValues = new ContentValues();
				contentValues.put(COL_ID_TYPE, idType);
				contentValues.put(COL_URL_PARAMS, urlSearchParams);

				// The insert result is not examined, so true comes back also when the
				// UNIQUE(id_type, url_params) constraint keeps a duplicate out.
				favoritesDb.insert(TABLE_SEARCHES, null, contentValues);
				return true;

			} catch(Exception ex) {
				ex.printStackTrace();
				return false;
			}
	}
	
	public void putFavorite(String idType, String idEvent, String json)
	{
		if (!favoritesDbAvailable()) {
			return;
		}
		
			try {
				ContentValues contentValues = new ContentValues();
				contentValues.put(COL_ID_TYPE, idType);
				contentValues.put(COL_ID_ITEM, idEvent);
				contentValues.put(COL_JSON, json);

				favoritesDb.insert(TABLE_FAVORITES, null, contentValues);

			} catch(Exception ex) {
				ex.printStackTrace();
			}
	}
	
	public boolean favorited(String idType, String idItem)
	{
		if (!favoritesDbAvailable()) {
			return false;
		}

			try {
				// Bound parameters carry both values, and any matching row gives true. Exceptions
				// are swallowed, which also yields false.
				Cursor c = favoritesDb.rawQuery("SELECT * FROM "+TABLE_FAVORITES+" WHERE "+COL_ID_TYPE+" = ? AND "+COL_ID_ITEM+" = ?;", new String[] {idType, idItem});
				if (c.moveToFirst()) {
					c.close();
					return true;
				}
				c.close();
					
			} catch (Exception ex) {
			}

		return false;
	}
	
	public String favoritesList(String idType)
	{
		if (!favoritesDbAvailable()) {
			return "";
		}
		
			try {

				StringBuilder json = new StringBuilder();

				Cursor c = favoritesDb.rawQuery("SELECT * FROM "+TABLE_FAVORITES+" WHERE "+COL_ID_TYPE+" = ?;", new String[] {idType});
				// On an empty result, moveToFirst leaves the cursor after the last row, so the
				// loop is skipped.
				c.moveToFirst();
				
				while ( !c.isAfterLast() ) {
					int dataIndex = c.getColumnIndex(COL_JSON);
					
					if (dataIndex > -1) {
						json.append( c.getString(dataIndex) );
						// Commas go between entries but not after the last row, so rows {"a":1}
						// and {"b":2} give [{"a":1},{"b":2}].
						if (!c.isLast()) {
							json.append(",");
						}
					}
					
					c.moveToNext();
				}

				c.close();

				// Wrapping only non-empty text means a type with no favorites yields "" rather
				// than "[]".
				if(!StringUtils.isStringNullOrEmpty(json.toString())){
					return "["+json.toString()+"]";
				}

			} catch(Exception ex) {
				ex.printStackTrace();
			}

		return "";
	}
	
	public boolean areSomeFavoritesStored(String idType)
	{
		if (!favoritesDbAvailable()) {
			return false;
		}

			try {
				Cursor c = this.favoritesDb.rawQuery("SELECT * FROM "+TABLE_FAVORITES+" WHERE "+COL_ID_TYPE+" = ?;", new String[] {idType});
				boolean found = c.getCount()>0;
				c.close();
				return found;
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		return false;
	}

	public boolean searched(String idType, String searchParam)
	{
		if (!favoritesDbAvailable()) {
			return false;
		}

			try {
				Cursor c = this.favoritesDb.rawQuery("SELECT * FROM "+TABLE_SEARCHES+" WHERE "+COL_ID_TYPE+" = ? AND "+COL_URL_PARAMS+" = ?;", new String[] {idType, searchParam});
				if (c.moveToFirst()) {
					c.close();
					return true;
				}
				
				c.close();

			} catch (Exception ex) {
				// nothing.
			}

		return false;
	}


	public boolean deleteFavorite(String idType, String idItem)
	{
		if (!favoritesDbAvailable()) {
			return false;
		}

			try {
				String[] where = new String[] {idType, idItem};
				// The number of deleted rows is ignored, so true is returned even when nothing
				// matched.
				favoritesDb.delete(TABLE_FAVORITES, COL_ID_TYPE+"=? AND "+COL_ID_ITEM+"=?", where);

				return true;


			} catch(Exception ex) {
			}

		return false;
	}
	
	public boolean deleteSearch(String idType, String searchParam)
	{
		if (!favoritesDbAvailable()) {
			return false;
		}

			try {
				String[] where = new String[] {idType, searchParam};
				// As with deleteFavorite, true only means the delete call did not throw.
				favoritesDb.delete(TABLE_SEARCHES, COL_ID_TYPE+"=? AND "+COL_URL_PARAMS+"=?", where);

				return true;


			} catch(Exception ex) {
			}

		return false;
	}


	public List<String> searchesList(String idType)
	{
		if (!favoritesDbAvailable()) {
			return new ArrayList<>();
		}

			try {

				Cursor c = favoritesDb.rawQuery("SELECT * FROM "+TABLE_SEARCHES+" WHERE "+COL_ID_TYPE+" = ?;", new String[] {idType});
				c.moveToFirst();

				// The capacity is sized to the row count, and rows are added in the order the
				// cursor returns them.
				List<String> urlsParams = new ArrayList<>(c.getCount());
				while ( !c.isAfterLast() ) {
					int dataIndex = c.getColumnIndex(COL_URL_PARAMS);
					if (dataIndex > -1) {
						urlsParams.add(c.getString(dataIndex));
					}
					c.moveToNext();
				}

				c.close();

				return urlsParams;

			} catch(Exception ex) {
				ex.printStackTrace();
			}

		return new ArrayList<>();
	}

	public boolean areSomeSearchesStored(String idType)
	{
		if (!favoritesDbAvailable()) {
			return false;
		}

			try {
				Cursor c = this.favoritesDb.rawQuery("SELECT * FROM "+TABLE_SEARCHES+" WHERE "+COL_ID_TYPE+" = ?;", new String[] {idType});
				// The row count is taken without stepping through the rows, and any count above
				// zero gives true.
				boolean found = c.getCount()>0;
				c.close();
				return found;

			} catch (Exception ex) {
				ex.printStackTrace();
			}

		return false;
	}

}
