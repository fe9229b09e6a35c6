/*
 * Asks a server for articles newer than the newest one in the local feed.db and merges the reply
 * into that database. task reads the newest date, builds the update URL from the
 * "baseRssUpdateUrl" setting, the category ids, the db path and that date, then fetches the body
 * with Jsoup. insertJsonIntoDb returns "reloadAll", an article count, "" on failure, or the raw
 * response when it is not JSON. onPostExecute maps that string to a result code and a toast, then
 * passes both to the listener. Cancellation reports code 0 with a null result.
 */
package com.telsavio.gridview.app.task;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.library.listener.OnRssDbUpdateListener;
import com.library.preferences.SPEnter2;
import com.library.utilities.StringUtils;
import com.library.utilities.Utils;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.database.DatabaseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

public class AsyncRssDbUpdate extends AsyncBaseTask<OnRssDbUpdateListener> {
	private static final String TAG = "DB_UPDATE";
	private static final String CATEGORY_SEPARATOR = ",";

	/**
	 * A null or empty array means all categories. The ids scope the request URL, the newest-entry
	 * query and the playlist delete.
	 */
	private String categoryIds[];

	/**
	 * The codes are 1, 2 and 3. Code 0 is used for a failed refresh and for cancellation.
	 */
	public static final int RESULT_RELOAD_ALL = 1;
	public static final int RESULT_NO_NEW_ARTICLES = RESULT_RELOAD_ALL + 1;
	public static final int RESULT_NEW_ARTICLES = RESULT_NO_NEW_ARTICLES + 1;

	public AsyncRssDbUpdate(OnRssDbUpdateListener listener, Activity activity, String... catIds) {
		super(activity, listener, true);
        this.categoryIds = catIds;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String task() {
		// Stays "" when there is no network, no "baseRssUpdateUrl" or an invalid URL. Parsing ""
		// as JSON then fails, so the result is "" and afterUpdateFinish returns 0 with a
		// connection-error toast.
		String responseOutput = "";

        Activity context = getActivity();
		if (Utils.isNetworkAvailable(context)) {
			String newestEntry = getNewestEntry();
			try {
                String dbPath = SPEnter2.getString(context, "DbPath", null);
				if (PSetup.getInstance().has("baseRssUpdateUrl")) {
					String url = StringUtils.addProtocolDefault(PSetup.getInstance().get("baseRssUpdateUrl"));
					if (categoryIds != null && categoryIds.length > 0) {
						// For example, ids {"3","5"} append "&catIds=3,5".
						url += "&catIds=" + org.apache.commons.lang.StringUtils.join(categoryIds, CATEGORY_SEPARATOR);
					}
					// Placeholders are replaced before dbPath and newestEntry are appended, so
					// those two values are never replaced.
					url = SharedFunctions.replaceUrlPlaceHolder(url, context);
					url += "&dbPath=" + dbPath + "&newestEntry="
							+ newestEntry;
					
					log(url);
					if (!StringUtils.isStringNullOrEmpty(url) && StringUtils.isUrl(url))
						responseOutput = Jsoup.connect(url).timeout(getTimeout()).ignoreContentType(true).execute().body();
				}
			} catch (Exception e) {
				setError(true);
				e.printStackTrace();
			}
		}
		return insertJsonIntoDb(responseOutput);
	}

	@Override
	protected void onCancelled(String result) {
		super.onCancelled(result);
		callListener(0, null);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		int resultCode = afterUpdateFinish(result);
		callListener(resultCode, result);
	}

	private void callListener(int resultCode, String result) {
		if (getListener() != null)
			getListener().onUpdateFinished(resultCode, result);
	}

	private boolean doesArticleUpdateDateExist() {
		return DatabaseHandler.checkIfColumnExist(getBasePath() + "/feed.db", "article", "ar_updatedate");
	}

	private String getNewestEntryQuery() {
		StringBuilder query = new StringBuilder();

		query.append("SELECT ");

		// With an update-date column, an empty or null update date falls back to the insert date.
		// The alias keeps the result column named ar_insertdate, so getNewestEntry reads one name,
		// and SQLite's ORDER BY sorts by the aliased value.
		if (doesArticleUpdateDateExist()) {
			query.append("COALESCE( NULLIF( ar_updatedate,'' ), ar_insertdate )");
		} else query.append("ar_insertdate");

		query.append(" as ar_insertdate ");

		query.append("FROM article LEFT JOIN playlist ON ar_id = pl_arId ");
		query.append("WHERE ");

		// The ids are written straight into the SQL: {"3","5"} gives "pl_catListId IN ( 3,5 )".
		if (categoryIds != null && categoryIds.length > 0) {
			query.append(" pl_catListId IN ( ");
			for (int i = 0; i < categoryIds.length; i++) {
				query.append(categoryIds[i]);
				if (i < categoryIds.length - 1) query.append(CATEGORY_SEPARATOR);
			}
			query.append(" ) ");
		} else query.append(" ar_catId !=7777 ");

		// LIMIT 1 returns at most one row, so the loop leaves result as that row's date, or ""
		// when the query finds nothing.
		query.append(" ORDER BY ar_insertdate DESC LIMIT 1");

		return query.toString();
	}

	private String getNewestEntry() {
		SQLiteDatabase db = null;
		try {
			// If the file cannot be opened, db stays null and the server is sent an empty
			// newestEntry.
			db = SQLiteDatabase.openDatabase(getBasePath() + "/feed.db",
					null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (SQLiteCantOpenDatabaseException e) {
			// database file cannot be opened
		}
		String result = "";
		if (db != null) {
			Cursor cursor = null;
			try {

                String query = getNewestEntryQuery();
                cursor = db.rawQuery(query, null);
				while (cursor.moveToNext()) {
					if (cursor.getColumnIndex("ar_insertdate") != -1) {
						result = cursor.getString(cursor.getColumnIndex("ar_insertdate"));
					}
				}
			} catch (Exception e) {
				log(e.getMessage());
			} finally {
				if (cursor != null) {
					cursor.close();
				}

				db.close();
			}
		}
		return result;
	}

	private String insertJsonIntoDb(String json) {
		String result;
		try {
			JSONObject response = new JSONObject(json);
			// "reloadAll" equal to "1" returns at once and writes nothing to the database.
			if (response.has("reloadAll") && "1".equals(response.getString("reloadAll"))) {
				result = "reloadAll";
			} else {
				// getJSONArray throws if either key is missing, and the outer catch then returns
				// the raw response.
				JSONArray newArticles = response.getJSONArray("newArticles");
				JSONArray playlist = response.getJSONArray("playlists");

				// The reported count may come from the server's newArticlesCount rather than from
				// the number of rows inserted.
				int newArticlesCount = response.has("newArticlesCount") ? response.getInt("newArticlesCount") : newArticles
						.length();
				result = "" + newArticlesCount;

				SQLiteDatabase db = SQLiteDatabase.openDatabase(getBasePath() + "/feed.db", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

				if (newArticles.length() != 0) {
					try {
						// All article inserts share one transaction. An exception rolls them all
						// back and makes the result "", while db.insert reports a rejected row by
						// returning -1 without aborting.
						db.beginTransaction();

						for (int i = 0; i < newArticles.length(); i++) {
							JSONObject jsonObj = (JSONObject) newArticles
									.get(i);
							ContentValues values = new ContentValues();
							setValue(jsonObj, "ar_id", values);
							setValue(jsonObj, "ar_catId", values);
							setValue(jsonObj, "ar_priority", values);
							setValue(jsonObj, "ar_title", values);
							setValue(jsonObj, "ar_subtitle", values);
							setValue(jsonObj, "ar_summary", values);
							setValue(jsonObj, "ar_byline", values);
							setValue(jsonObj, "ar_source", values);
							setValue(jsonObj, "ar_htmlbody", values);
							setValue(jsonObj, "ar_thumb", values);
							setValue(jsonObj, "ar_image", values);
							setValue(jsonObj, "ar_articledate", values);
							setValue(jsonObj, "ar_insertdate", values);
							setValue(jsonObj, "ar_updatedate", values);
							setValue(jsonObj, "ar_read", values);
							setValue(jsonObj, "ar_gallery", values);
							setValue(jsonObj, "ar_action", values);
							setValue(jsonObj, "ar_feedId", values);
							setValue(jsonObj, "ar_mdId", values);
							db.insert("article", null, values);
						}
						db.setTransactionSuccessful();
					} catch (Exception e) {
						e.printStackTrace();
						setError(true);
						result = "";
					} finally {
						db.endTransaction();
					}
				}

				if (playlist.length() != 0) {

					// Without ids the whole playlist table is cleared. With ids only rows of those
					// categories are cleared. The delete runs before the insert transaction and
					// outside it.
					StringBuilder deletePlaylistQuery = new StringBuilder();

					deletePlaylistQuery.append("DELETE ");
					deletePlaylistQuery.append("FROM playlist ");
					if (categoryIds != null && categoryIds.length > 0) {
						deletePlaylistQuery.append("WHERE pl_catListId IN ( " )
								.append(org.apache.commons.lang.StringUtils.join(categoryIds, CATEGORY_SEPARATOR))
								.append(" )");
					}
					deletePlaylistQuery.append(";");

					db.execSQL(deletePlaylistQuery.toString());
					try {
						db.beginTransaction();
						for (int i = 0; i < playlist.length(); i++) {
							JSONObject jsonObj = (JSONObject) playlist.get(i);
							ContentValues values = new ContentValues();
							setValue(jsonObj, "pl_arId", values);
							setValue(jsonObj, "pl_catListId", values);
							setValue(jsonObj, "pl_insertdate", values);
							setValue(jsonObj, "pl_priority", values);
							db.insert("playlist", null, values);
						}
						db.setTransactionSuccessful();
					} catch (Exception e) {
						e.printStackTrace();
						setError(true);
						result = "";
					} finally {
						db.endTransaction();
					}
				}

				db.close();
			}
		} catch (Exception e) {
			setError(true);
			// the raw response is passed on, e.g. a plain-text server message
			result = json;
		}
		return result;
	}

	/**
	 * A key is put only when present and non-empty, so absent or empty fields leave the column to
	 * its table default. Every value is stored as a string.
	 */
	private void setValue(JSONObject jsonObj, String key, ContentValues values) {
		if (jsonObj.has(key)) {
			try {
				if (!StringUtils.isStringNullOrEmpty(jsonObj.getString(key)))
					values.put(key, jsonObj.getString(key));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * "reloadAll" gives 1. "No new articles" (raw server text) gives 2. An empty string gives 0. A
	 * positive integer such as "5" gives 3 with the toast "5 …". "0" or any other text gives 2
	 * with the toast "0 …".
	 */
	private int afterUpdateFinish(String newItemCount) {

		int continueRefresh = RESULT_NO_NEW_ARTICLES;
		int newItemCountInt = 0;
		boolean reloadAll = "reloadAll".equals(newItemCount);

		if (StringUtils.isInt(newItemCount) && !reloadAll) newItemCountInt = Integer.valueOf(newItemCount);

		Context context = getActivity();
		if ("No new articles".equals(newItemCount)) {
			Toast.makeText(context, R.string.msg_no_new_articles, Toast.LENGTH_SHORT).show();
			continueRefresh = RESULT_NO_NEW_ARTICLES;

		} else if (StringUtils.isStringNullOrEmpty(newItemCount)) {
			Toast.makeText(context, R.string.error_internet_connection_cannot_refresh, Toast.LENGTH_SHORT).show();
			continueRefresh = 0;
		} else {
			if (reloadAll) continueRefresh = RESULT_RELOAD_ALL;
			else if (newItemCountInt != 0) {
				continueRefresh = RESULT_NEW_ARTICLES;
                Toast.makeText(context, newItemCountInt + " " + context
                        .getString(R.string.msg_new_articles), Toast.LENGTH_SHORT).show();
            } else Toast.makeText(context, "0" + " " + context
                    .getString(R.string.msg_new_articles), Toast.LENGTH_SHORT).show();

		}

		return continueRefresh;
	}

	@Override
	protected String getTag() {
		return TAG;
	}
}
