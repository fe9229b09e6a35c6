/*
 * Fetches a URL with an HTTP GET and parses the whole body as a JSONObject. The result comes back
 * either directly to the caller or on a new background thread through a
 * TaMeteredPaywallHttpRequestListener. Both paths share one private fetch routine and one HTTP
 * context held by the instance.
 */
package com.quadevia.paywall;

import com.lorsavan.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONObject;

class TaMeteredPaywallHttpRequest {
	/**
	 * One context is reused for every request this instance makes, including concurrent ones
	 * started by the asynchronous method.
	 */
	private BasicHttpContext httpContext = new BasicHttpContext();
	
	JSONObject getJSONSynchronouslyFromUrl(String url){
		return getJSONFromUrl(url);
	}
	
	/**
	 * The listener is called on the new worker thread, not on the caller's thread, so UI work
	 * inside it must be posted back. It receives null when the fetch or parse failed.
	 */
	void getJSONAsynchronouslyFromUrl(final String url, final TaMeteredPaywallHttpRequestListener listener){
		Thread thread = new Thread() {
			@Override
			public void run() {
				Log.log("RSS_PAYWALL_HTTP", "url -> " + url);
				JSONObject jsonObject = getJSONFromUrl(url);
				listener.onHttpRequest(jsonObject);
			}
		};
		
		thread.start();
	}
	
	/**
	 * Any exception, such as a network failure or a body that is not a JSON object, is printed and
	 * yields null. readLine drops line breaks, so the JSON is parsed from the lines joined
	 * together.
	 */
	private JSONObject getJSONFromUrl(String url) {
		
		JSONObject jObj = null;
		String json = "";

		// Defining the HTTP client
		HttpClient client = new DefaultHttpClient();

		// Making HTTP request
		try {
			// Defining the HTTP request
			HttpGet httpGet = new HttpGet(url);
			
			// Getting the HTTP response
			HttpResponse httpResponse = client.execute(httpGet, httpContext);
			
			// Getting the HTTP entity
			HttpEntity httpEntity = httpResponse.getEntity();
			
			// My response in an InputStream
			InputStream is = httpEntity.getContent();

			StringBuilder sb = new StringBuilder();
			try {
				// InputStream converted to a readable string
				BufferedReader reader = new BufferedReader(new InputStreamReader(is), 16384);
				String line = "";
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
			} finally {
				is.close();
			}
			httpResponse.getEntity().consumeContent();
			json = sb.toString();
			jObj = new JSONObject(json);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each call builds its own client, so its connection manager is shut down every time,
			// on success or failure.
			client.getConnectionManager().shutdown();
		}

		// return JSON String
		return jObj;

	}
}
