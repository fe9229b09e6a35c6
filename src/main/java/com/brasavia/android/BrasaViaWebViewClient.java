/*
 * Intercepts WebView navigation. URLs starting with "local" go straight to BrasaVia.handleLocal,
 * and URLs starting with "http" are wrapped into a local xc_openBrowser command. Any other URL is
 * left for the WebView to load. Resource loads with a "local" prefix are also passed to
 * handleLocal, and load errors are ignored.
 */
package com.brasavia.android;

import android.content.Context;
import android.webkit.WebView;

import com.lorsavan.CustomWebViewClient;
import com.library.utilities.StringUtils;

public class BrasaViaWebViewClient extends CustomWebViewClient {

	public BrasaViaWebViewClient (Context context) {
		super(context);
	}

	@Override
    public boolean shouldOverrideUrlLoading (WebView view, String url) {

		try {

			if (url.startsWith("local")) {
				BrasaVia.getInstance().handleLocal(url);
				return true;
			} else if (url.startsWith("http")) {

				// if encoding fails, the decoded url is kept
				String decoded = url;
				try {
						// If decoding throws, decoded still holds the raw URL, and the catch sets
						// url to that raw value.
						decoded = StringUtils.decode(url);
						url = StringUtils.encode(decoded);
				} catch (Exception e) {
					url = decoded;
					e.printStackTrace();
				}

                // The whole URL becomes the url query value of the local openBrowser command.
                url = "local://xc_openBrowser?url="+url;

				BrasaVia.getInstance().handleLocal(url);

				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached for other schemes and after any caught exception; false lets the WebView load
		// the URL itself.
		return false;
	}

	@Override
	public void onLoadResource (WebView view, String url) {
		if (url == null) { return ; }

		if (url.startsWith("local")) {

			BrasaVia.getInstance().handleLocal(url);
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
								String failingUrl) {
	}
}
