/*
 * Reads a JSON file bundled in the app's assets on a background thread and passes the text to the
 * listener on the main thread. doInBackground does the reading, and onPostExecute reports success
 * as "the text is non-empty" together with the text itself.
 */
package com.telsavio.gridview.app.module.externalservices.base.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.library.listener.OnDownloadFinishListener;
import com.library.utilities.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class JsonDownloadTask extends AsyncTask<String, Void, String>{
	
	private OnDownloadFinishListener listener;
	private String urlToCall;
	private Context context;
	
	public JsonDownloadTask(Context context, OnDownloadFinishListener listener, String urlToCall){
		this.listener = listener;
		this.urlToCall = urlToCall;
		this.context = context;
	}

	@Override
	protected String doInBackground(String... params) {
		return getStubJson();
	}
	
	@Override
	protected void onPostExecute(String json) {
		super.onPostExecute(json);
		if(listener != null)
			listener.onDownloadFinished(!StringUtils.isStringNullOrEmpty(json), json);
	}
	
	private String getStubJson() {
		String json = "";
		  
		try {
			InputStream is = context.getAssets().open("leVedetteConfig.json");
		    
			ByteArrayOutputStream out = new ByteArrayOutputStream();

		    byte[] buffer = new byte[8192];

		    int n;
		    // Copies in 8 KB chunks until read returns -1 at the end of the stream.
		    while ((n = is.read(buffer)) != -1) {
		        out.write(buffer, 0, n);
		    }

		    is.close();

		    // Decoding the whole byte array at once keeps multi-byte UTF-8 characters that
		    // straddle a chunk boundary intact.
		    json = new String(out.toByteArray(), "UTF-8");

		} catch (IOException ex) {
		    ex.printStackTrace();
		    return "";
		}
		return json;
	}

}
