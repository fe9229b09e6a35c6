/*
 * Shows one URL in an in-app WebView and sends every navigation through loadUrl, which either
 * loads the URL in the WebView, hands it to another activity or app, or starts a paywall login.
 * onCreate sets up the WebView and its user agent, installs a client whose
 * shouldOverrideUrlLoading calls loadUrl, then passes the "URLTOLOAD" extra to loadUrl. The static
 * MainApplication.triggerCheck flag is false while this screen exists and is set back to true in
 * onDestroy. The loggedIn scheme URL sets MainApplication.refreshWebview and closes the screen.
 * The share and back buttons are wired through hooks inherited from BaseActivity.
 */
package com.lorsavan.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorsavan.CustomWebViewClient;
import com.lorsavan.MainApplication;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.library.listener.HandleFinishListener;
import com.library.model.UserAgentChanger;
import com.library.preferences.SPEnter2;
import com.library.utilities.AppUtils;
import com.library.utilities.StringUtils;
import com.library.utilities.Utils;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.verticals.FairHome;
import com.telsavio.gridview.app.module.verticals.VerticalsDetail;
import com.quadevia.paywall.TaMeteredPaywall;

import java.util.HashMap;
import java.util.Map;

public class WebActivity extends BaseActivity {

	private static final String TAG = "WEB_ACTIVITY";

	/**
	 * Every load in loadUrl goes to this WebView, and share, onBackPressed and loginStateChanged
	 * read its current URL and history.
	 */
	WebView lazyWebview;
	ProgressBar pgrWebViewLoading;
	/**
	 * Set from the "hideSharedButton" extra; true makes configureShareButton attach share
	 * handlers, and false, the default when the extra is absent, hides the share container.
	 */
	boolean enableSharedButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		MainApplication.triggerCheck = false;
		lazyWebview = (WebView) findViewById(R.id.lazyWebView);
		pgrWebViewLoading = (ProgressBar) findViewById(R.id.pgr_webview_loading);

		String urlToLoad = getIntent().getStringExtra("URLTOLOAD");
		enableSharedButton = getIntent().getBooleanExtra("hideSharedButton",false);
		lazyWebview.getSettings().setDisplayZoomControls(false);
		// Pinch zoom stays on, while setDisplayZoomControls(false) hides the on-screen zoom
		// buttons.
		lazyWebview.getSettings().setBuiltInZoomControls(true);
		lazyWebview.getSettings().setJavaScriptEnabled(true);
		lazyWebview.getSettings().setDomStorageEnabled(true);
		lazyWebview.getSettings().setAppCacheEnabled(true);
		// Wide viewport together with overview mode lays pages out at their own viewport width and
		// opens them zoomed out to fit the screen.
		lazyWebview.getSettings().setUseWideViewPort(true);
		lazyWebview.getSettings().setLoadWithOverviewMode(true);

		// Only the exact setup value "1" turns the user-agent change on; any other value, or null,
		// leaves it off.
		boolean changeUserAgentForOAuth = "1".equals(PSetup.getInstance().get("changeUserAgentForOAuth"));
		String customStringToAppendToUserAgentForOAuth = PSetup.getInstance().get("customStringToAppendToUserAgentForOAuth");
		// UserAgentChanger gets the WebView's default agent, the flag and the string to append;
		// its result is then given " TA_RSS_app/" plus the app version name, so "<agent>" becomes
		// "<agent> TA_RSS_app/<version>".
		String originalUserAgent = new UserAgentChanger(lazyWebview.getSettings().getUserAgentString(), changeUserAgentForOAuth, customStringToAppendToUserAgentForOAuth, "").getUserAgent();
		originalUserAgent = originalUserAgent + " TA_RSS_app/" + AppUtils.getAppVersionName();
		lazyWebview.getSettings().setUserAgentString(originalUserAgent);

		// Finishes the activity when the page asks the WebView to close its window.
		lazyWebview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onCloseWindow(WebView window) {
				super.onCloseWindow(window);
				finish();
			}
		});

		lazyWebview.setWebViewClient(new CustomWebViewClient(this) {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (pgrWebViewLoading != null) {
					pgrWebViewLoading.setVisibility(View.VISIBLE);
					// The listener passed to AppUtils.handleFunction with this 30 * 1000 timeout
					// hides the bar again, separately from onPageFinished.
					int timeout = 30 * 1000;
					AppUtils.handleFunction(new HandleFinishListener() {
						@Override
						public void onFinish() {
							if (pgrWebViewLoading != null) {
								pgrWebViewLoading.setVisibility(View.GONE);
							}
						}
					}, timeout);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (pgrWebViewLoading != null) {
					pgrWebViewLoading.setVisibility(View.GONE);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The WebView loads the URL itself only when this returns false; loadUrl returns
				// true just for the paywall login URL and for a native-intent launch that
				// succeeds.
				return WebActivity.this.loadUrl(url);
			}
		});

		// The start URL goes through the same routing as in-page links, so a document, mailto or
		// app-scheme start URL is handed off; the return value is ignored here.
		loadUrl(urlToLoad);
		setupBaseActionBar(false);
	}


	/** @param url the url to be loaded
	 * @return true if the url was handled outside the webview, false otherwise
	 */
	private boolean loadUrl(final String url) {
		final String url_ = url;
		String email = "";
		if(url_.endsWith(".pdf") || url_.endsWith(".doc")){
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_));
			try {
				// The document goes to whatever app can view it; if none exists the exception is
				// ignored, and the activity finishes either way.
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// no app available to open this document
			}
			finish();
		} else if(url_.startsWith("mailto:")){
			// replaceFirst removes only the scheme prefix, and all the remaining text becomes the
			// single EXTRA_EMAIL recipient.
			email = url_.replaceFirst("mailto:","");
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
			startActivity(Intent.createChooser(intent, "Send Email"));
			finish();
		} else if(url_.equals("quadevia://loggedIn")){
			// Sets the shared refresh flag and closes this screen without loading the URL.
			MainApplication.refreshWebview = true;
			finish();
		}  else if(url_.startsWith("local://xc_quadeviaPaywallLogIn")){
			// Login needs a network connection and an existing TaMeteredPaywall instance, and it
			// uses the stored "paywallAppId"; returning true keeps the WebView from loading this
			// local URL.
			if(Utils.isNetworkAvailable(getApplicationContext())){
				if(TaMeteredPaywall.getInstance()!= null) {
					TaMeteredPaywall.getInstance().ta_account(SPEnter2.getString(getBaseContext(),"paywallAppId") );
				}
			} else {
				Toast.makeText(getBaseContext(), getString(R.string.error_internet_connection), Toast.LENGTH_SHORT).show();
			}
			return true;
		}  else if(url_.contains("openFair")) {
			// Any URL that contains "openFair" opens a native screen; "openFairDetail" is tested
			// first because it also contains "openFair".
			if(url_.contains("openFairDetail")){
				Intent intent = new Intent(this, VerticalsDetail.class);
				Uri uri = Uri.parse(url_);
				// The "id" query parameter, which is null when absent, is passed on as the
				// "openFairDetail" extra together with objectType "Basic".
				String paramater = uri.getQueryParameter("id");
				intent.putExtra ("openFairDetail",paramater);
				intent.putExtra("objectType","Basic");
				startActivity(intent);
				finish();

			} else {
				startActivity(new Intent(this, FairHome.class));
				finish();
			}

		} else {
			// urls configured to be opened outside the in-app browser
			if (AppUtils.openUrlInExternalBrowser(url_)) {
				// A failure while opening the URL externally is only logged, and the method then
				// returns false.
				try {
					AppUtils.openExternalUrlInNativeApp(WebActivity.this, url_);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if (StringUtils.containsNativeProtocol(url_) || url_.contains("tiu_mobile_upload=1")) { // check for native url
				try {
					final Intent intent = new Intent(android.content.Intent.ACTION_VIEW).setData(Uri.parse(url_));
					startActivity(intent);
					return true;
				} catch (Exception e) {
					return false;
				}
			} else {
				try {
					if (lazyWebview != null && !StringUtils.isStringNullOrEmpty(url_)) {
						// URLs containing "doubleclick" are loaded with an explicit Referer
						// header; all others use the default headers.
						if (url_.contains("doubleclick")) {
							Map<String, String> headers = new HashMap<String, String>();
							headers.put("Referer", "referer.sample.example");
							lazyWebview.loadUrl(url_, headers);
						} else {
							lazyWebview.loadUrl(url_);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// If the first attempt throws, the URL is loaded once more without extra
					// headers.
					lazyWebview.loadUrl(url_);
				}
			}
		}
		// Each branch that reaches this point reports false, including the ones that already
		// finished the activity or started another app.
		return false;
	}

	public void share() {
		// Shares the WebView's current URL, which follows navigation inside the page, not the
		// start URL.
		if (lazyWebview != null) share(lazyWebview.getUrl());
	}

	@Override
	public void onBackPressed() {
		// Back steps through the WebView history first and finishes only when there is no page
		// left to go back to.
		if (lazyWebview != null && lazyWebview.canGoBack()) {
			lazyWebview.goBack();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Restores the flag that onCreate cleared.
		MainApplication.triggerCheck = true;
	}

	@Override
	public void loginStateChanged(final TaMeteredPaywall paywall) {
		// WebView methods must run on the UI thread, so the reload is posted there whichever
		// thread this callback arrives on.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (lazyWebview != null) {
					// When logged in, "##extid##" in the current URL is replaced with the user's
					// external id and the page reloads. When logged out, the first "userid="
					// followed by letters and digits is rewritten, so "?userid=ab12" becomes
					// "?userId=##extid##".
					if (paywall.ta_isUserLoggedId(paywall.getApp_id())) {
						lazyWebview.loadUrl(lazyWebview.getUrl().replace(
										"##extid##",paywall.ta_getUserExtId(paywall.getApp_id())));
					} else {
						lazyWebview.loadUrl(lazyWebview.getUrl().replaceFirst("userid=[a-zA-Z0-9]*", "userId=##extid##"));
					}
				}

			}
		});
	}

	@Override
	public int getActionBarLayout() {
		// SharedFunctions.is1_0 chooses between the two web action-bar layouts.
		return SharedFunctions.is1_0(this)? R.layout.actionbar_custom_view_web :R.layout.actionbar_custom_view_web_new;
	}

	@Override public void configureShareButton(View shareButton, ColorFilter colorFilter) {
		super.configureShareButton(shareButton, colorFilter);
		// The container and the image button get the same share handler, so a tap on either area
		// shares.
		final RelativeLayout share_button_container =(RelativeLayout) findViewById(R.id.share_button_container);
		if (enableSharedButton) {
			if (share_button_container != null) {
				share_button_container.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						share();
					}
				});
			}
			ImageButton button = (ImageButton) findViewById(R.id.share_button);
			if (button != null) {
				setAndColorActionBarButton(button, colorFilter, R.drawable.ic_share_black_48dp);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						share();
					}
				});
			}
		} else {
			share_button_container.setVisibility(View.INVISIBLE);
		}
	}

	@Override public void configureBackButton(View backButton, ColorFilter colorFilter) {
		super.configureBackButton(backButton, colorFilter);
		// The back button and its container call finish directly, so unlike the system back key
		// they skip the WebView history.
		final ImageButton back_button = (ImageButton) findViewById(R.id.back_button);
		RelativeLayout back_button_container =(RelativeLayout) findViewById(R.id.back_button_container);
		if (back_button != null) {
			setAndColorActionBarButton(back_button, colorFilter, R.drawable.backsmall_transp); 
			back_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					backButtonPressed();
				}
			});
		}
		if (back_button_container != null) {
		    back_button_container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					backButtonPressed();
				}
			});
		}
	}
	
	private void backButtonPressed() {
		finish();
	}

	@Override
	public String getTag() {
		// The base activity reads this tag.
		return TAG;
	}
}
