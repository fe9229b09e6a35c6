/*
 * Downloads a zipped database from the address stored under the "DbPath" preference and unpacks it
 * to feed.db, as a background task. task runs downloadDatabase and runs unzipDownloadedDatabase
 * only if the download succeeded. The zip is written through openFileOutput and later read and
 * deleted as getBasePath() + "/feed.zip". The "true" or "false" result string reaches the listener
 * in onPostExecute, and both steps report failure through setError.
 */
package com.telsavio.gridview.app.task;

import android.app.Activity;
import android.content.Context;

import com.library.listener.OnRssDbDownloadListener;
import com.library.preferences.SPEnter2;
import com.library.utilities.FileUtils;
import com.library.utilities.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncRssDbDownload extends AsyncBaseTask<OnRssDbDownloadListener> {

	private static final String TAG = "DB_DOWNLOAD";

	public AsyncRssDbDownload(Activity activity,
                              OnRssDbDownloadListener listener) {
		super(activity, listener, false);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String task() {

		boolean result = downloadDatabase();
		if (result) result = unzipDownloadedDatabase();

		return String.valueOf(result);
	}

	private boolean downloadDatabase() {

		Context context = getActivity();
		String url = StringUtils.addProtocolDefault(SPEnter2.getString(context, "DbPath"));
		log(url);

		URL web = null;
		HttpURLConnection connection = null;
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		boolean downloaded = false;
		boolean result = false;

		try {
			web = new URL(url);
			connection = (HttpURLConnection) web.openConnection();
            // 40 * 1000 ms gives 40 seconds for connecting and 40 seconds for each read.
            connection.setConnectTimeout(40 * 1000);
            connection.setReadTimeout(40 * 1000);
			connection.connect();

			inputStream = connection.getInputStream();

			// The old zip is deleted only once the server's input stream is open, and the old
			// database only after a complete download, so a failed transfer leaves it in place.
            if (FileUtils.deleteFile(getBasePath() + "/feed.zip")) {
                log("deleted zip file");
            }

            outputStream = context.openFileOutput("feed.zip",
                    Context.MODE_PRIVATE);

            byte data[] = new byte[4096];
            int count;
            while ((count = inputStream.read(data)) != -1) {
                if (isCancelled()) inputStream.close();
                outputStream.write(data, 0, count);
            }
            if (FileUtils.deleteFile(getBasePath() + "/feed.db")) {
                log("deleted db file");
            }
            downloaded = true;

		} catch (Exception e) {
			// Any exception (a malformed URL, a timeout, an HTTP error raised by getInputStream, a
			// write failure) leaves downloaded false, so the method returns false.
			setError(true);
		} finally {
			try {
				if (outputStream != null) outputStream.close();
				if (inputStream != null) inputStream.close();
				// only a complete download with cleanly closed streams counts as success
				result = downloaded;
			} catch (IOException ignored) {
			}

			if (connection != null) connection.disconnect();
		}

		return result;
	}

	private boolean unzipDownloadedDatabase() {

		// Starts true, so a missing feed.zip counts as success even though nothing is unpacked.
		boolean result = true;

		File zipFile = new File(getBasePath() + "/feed.zip");

		try {
			if (zipFile.exists()) {
				FileUtils.unZip(getActivity(), "feed.zip", "feed.db");
			}
		} catch (Exception e) {
			setError(true);
			result = false;
		} finally {
			// The zip is removed whether or not unpacking succeeded.
			FileUtils.deleteFile(zipFile.getPath());
		}

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Boolean.valueOf gives true only for "true" (ignoring case), so any other string reports
		// failure. The listener's second argument is always null.
		boolean res = Boolean.valueOf(result);

		if (getListener() != null)
			getListener().onDownloadFinished(res, null);
	}

	@Override
	protected String getTag() {
		return TAG;
	}
}
