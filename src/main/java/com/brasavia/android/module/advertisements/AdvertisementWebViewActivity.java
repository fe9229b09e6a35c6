package com.brasavia.android.module.advertisements;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.webkit.WebView;

import com.lorsavan.CustomWebViewClient;
import com.lorsavan.SharedFunctions;
import com.lorsavan.activity.BaseActivity;
import com.library.listener.HandleFinishListener;
import com.library.utilities.AppUtils;
import com.library.utilities.StringUtils;
import com.telsavio.gridview.app.R;

public class AdvertisementWebViewActivity extends BaseActivity {

		private static final String TAG = "ADS_WEB_ACTIVITY";
		private static final int DEFAULT_RESULT = 1000;

		/**
		 * Both timers are created in initAfterLoaded only after the first page load, so either may
		 * still be null when closeActivity runs.
		 */
		private CountDownTimer closeButtonTimer;
		private CountDownTimer autoCloseTimer;
		/**
		 * Cleared after the first onPageFinished so the background script and the timers run once
		 * per activity.
		 */
		private boolean firstLoadAd = true;

		@SuppressLint("SetJavaScriptEnabled")
		@Override
		protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.activity_webview_generic);

				// ad url to location
				String url = getIntent().getStringExtra("URLTOLOAD");
				String bgColor = getIntent().getStringExtra("bgColor");

				// Close if no URL found
				if (StringUtils.isStringNullOrEmpty(url)) {
						// An empty URL closes the activity before any view setup.
						closeActivity(DEFAULT_RESULT);
						return;
				}
				url = StringUtils.addProtocolDefault(url);

				WebView webView = findViewById(R.id.webView);
				webView.loadUrl(url);
				webView.getSettings().setJavaScriptEnabled(true);

				webView.setWebViewClient(new CustomWebViewClient(this) {
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
								if (url.contains("local://ad_loaded")) {
										// do nothing
										return true;
								} else if (url.contains("local://closeInterstitial")) {
										closeActivity(DEFAULT_RESULT);
										return true;
								} else {
										Intent i = new Intent(Intent.ACTION_VIEW);
										i.setData(Uri.parse(url));
										try {
												startActivity(i);
										} catch (ActivityNotFoundException e) {
												// no app can handle this link; stay on the ad
										}
										return true;
								}
						}

						@Override
						public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
								// Any load error closes the ad at once, possibly before the timers
								// exist.
								closeActivity(DEFAULT_RESULT);
						}

						@Override
						public void onPageFinished(WebView view, String url) {
								// set the background color only on first load
								if(firstLoadAd) {
										// bgColor is placed as-is in a script literal: "#000"
										// gives document.body.style.background = '#000', and no
										// color yields an empty function.
										String bgColorJS = !StringUtils.isStringNullOrEmpty(bgColor) ? "document.body.style.background = '" + bgColor + "';" : "";
										String js = "( function(){" + bgColorJS + "})()";

										SharedFunctions.executeJS(view, js);
										firstLoadAd = false;
										// Timers start only on the first page finish.
										initAfterLoaded();
								}
						}
				});

				View btnClose = findViewById(R.id.btnClose);
				btnClose.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
								closeActivity(DEFAULT_RESULT);
						}
				});
		}

		/**
		 * Back is ignored, so the user leaves only through the close button, the close link, a
		 * load error or the auto-close timer.
		 */
		@Override
		public void onBackPressed() {
			// do nothing
		}

		protected void initAfterLoaded(){
				String autoCloseTimeString = getIntent().getStringExtra("autoCloseAfterXSeconds");
				String showCloseButtonString = getIntent().getStringExtra("showCloseAfterXSeconds");

				// close automatically
				int closeTime = StringUtils.isInt(autoCloseTimeString) ? Integer.parseInt(autoCloseTimeString) : 0;
				if (!StringUtils.isStringNullOrEmpty(autoCloseTimeString) && closeTime > 0 ) {
						autoCloseTimer = AppUtils.handleFunction(new HandleFinishListener() {
								@Override
								public void onFinish() {
										closeActivity(DEFAULT_RESULT);
								}
						}, closeTime * 1000);
				}

				// allow close after n seconds
				int showCloseTime = StringUtils.isInt(showCloseButtonString) ? Integer.parseInt(showCloseButtonString) : 0;
				if (!StringUtils.isStringNullOrEmpty(showCloseButtonString) && showCloseTime > 0) {
						// hide the button, then display it after the given seconds
						findViewById(R.id.btnClose).setVisibility(View.GONE);
						closeButtonTimer = AppUtils.handleFunction(new HandleFinishListener() {
								@Override
								public void onFinish() {
										findViewById(R.id.btnClose).setVisibility(View.VISIBLE);
								}
						}, showCloseTime * 1000);
				} else {
						// no button close time, no wait
						findViewById(R.id.btnClose).setVisibility(View.VISIBLE);
				}
		}

		/**
		 * Cancels both timers first so neither fires on a finished activity, then passes the code
		 * to BaseActivity.setResultCode.
		 */
		public void closeActivity(int resultCode){
				if(closeButtonTimer != null){
						closeButtonTimer.cancel();
				}

				if(autoCloseTimer != null){
						autoCloseTimer.cancel();
				}

				// set result code
				setResultCode(resultCode);
				finish();
		}

		@Override
		public String getTag() {
				return TAG;
		}
}
