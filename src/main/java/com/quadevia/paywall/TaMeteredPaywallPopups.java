/*
 * Activity that shows a metered paywall page in a WebView, using the "url",
 * "allowCloseWithoutLogin" and "hidden" intent extras. When the page navigates to or loads a
 * "local…" URL, the activity treats it as a command and handlePaywallLocal sends it on to the
 * TaMeteredPaywall singleton. After each page load, injected JavaScript reports the body height
 * back through the "MyApp" interface to resize(), which sizes the WebView. Each page start arms a
 * 30-second timer that finishes the activity unless onPageFinished cancels it first. A new intent
 * reuses the activity: it stops the current load and timer, then loads the new url.
 */
package com.quadevia.paywall;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.lorsavan.CustomWebViewClient;
import com.lorsavan.Log;
import com.lorsavan.MainApplication;
import com.lorsavan.SharedFunctions;
import com.lorsavan.activity.BaseActivity;
import com.library.listener.HandleFinishListener;
import com.library.utilities.AppUtils;
import com.library.utilities.StringUtils;
import com.brasavia.android.BrasaVia;
import com.telsavio.gridview.app.R;

import java.util.HashMap;

public class TaMeteredPaywallPopups extends BaseActivity {
	private static final String TAG = "TA_PAYWALL_POPUPS";
	
	private WebView myWebView;
	private ProgressDialog myProgressDialog;

	/**
	 * Set from "allowCloseWithoutLogin". When true, closing only finishes this popup, touches pass
	 * to windows behind it, the background is transparent and the progress dialog can be
	 * cancelled.
	 */
	private boolean enableCloseButton;
	/**
	 * When true, the popup stays invisible even after the page finishes, so it can run commands
	 * without being seen.
	 */
	private boolean hidden;
	private String url;

	/**
	 * Set again on every page start and cancelled when the page finishes or a new intent arrives.
	 */
	private CountDownTimer timeoutTimer;

	// true when the loaded url is a paywall popup; raises the minimum popup height
	private boolean lockedPopups = false;

	// ------------------------------------------------------------------//
	// Life cycle methods
	// ------------------------------------------------------------------//
	// When the activity starts
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ta_paywall);

		// The fields must be read from the intent first, because popupSetup and loadUrl depend on
		// them, and webviewSetup must assign myWebView before loadUrl uses it.
		initFromIntent(getIntent());
		popupSetup(true);
		webviewSetup();
		loadUrl(url);
	}

	@Override
	public void onBackPressed()
	{
		// Back behaves exactly like the close button, so without close permission it also triggers
		// ta_killAppFromPaywall.
		paywallCloseButtonClicked(null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses any progress dialog still showing so it does not outlive the activity.
		hideProgressDialog();

		// if TaMeteredPaywall still exists, notify that the paywall was closed
        if ( TaMeteredPaywall.getInstance() != null ) {
            TaMeteredPaywall.getInstance().callbacks.ta_onClosePaywall();
        }
	}

	// When the Activity starts again from the background
	@Override
	public void onNewIntent(Intent intent){
		// The old load and its pending timeout are stopped first, so the old page's timer cannot
		// finish the activity while it shows the new url.
		myWebView.stopLoading();

		stopTimeout();
		initFromIntent(intent);


		// With false, views that are already visible stay visible unless the new intent sets
		// hidden.
		popupSetup(false);
		loadUrl(url);


	}

	private void initFromIntent(Intent intent){
		// This may be null, in which case loadUrl simply finishes the activity.
		url = intent.getStringExtra( "url" );
		enableCloseButton = intent.getBooleanExtra("allowCloseWithoutLogin", false);

		hidden = intent.getBooleanExtra("hidden", false);
	}

	public void paywallCloseAreaClicked(View view){
		// A tap on the area around the popup is ignored when closing without login is not allowed.
		if ( enableCloseButton ) {
			finish();
		}
	}

	public void paywallCloseButtonClicked( View view ){
		// Closing only the popup when allowed, otherwise the reading activity too.
		if( enableCloseButton ){
			finish();
		}
		else{
			ta_closeReadingActivityAndPaywall();
		}
	}

	private void setBackground(){
		RelativeLayout paywallRelativeLayout = (RelativeLayout) findViewById( R.id.ta_paywall );
		if ( paywallRelativeLayout != null ){
			// The colour string is parsed as red,green,blue,alpha, with alpha scaled by 255. For
			// example "0,0,0,0.5" gives alpha (int)127.5 = 127 on black. Any failure falls back to
			// light gray, such as a missing fourth value, an unparsable number or a null
			// singleton.
			if ( enableCloseButton == false) {
				try{
					// WARNING:
					// this string holds comma separated values "red,green,blue,alpha":
					// "255,255,255,1"       per example
					// "43, 46, 81, 0.55"    per example
					// If the string can't be parsed (e.g. without alpha) a light gray is used.
					String paywallBackgroundParams[] = TaMeteredPaywall.getInstance().paywallBackgroundColor.split( "," );
					paywallRelativeLayout.setBackgroundColor( Color.argb( (int) (255 * Float.valueOf( paywallBackgroundParams[3] )),
							Integer.parseInt( paywallBackgroundParams[0] ),
							Integer.parseInt( paywallBackgroundParams[1] ),
							Integer.parseInt( paywallBackgroundParams[2] )));
					paywallRelativeLayout.setAlpha(1);
				}
				catch( Exception e ){
					paywallRelativeLayout.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getBaseContext(), R.color.lt_gray));
				}

			}
			else {
				paywallRelativeLayout.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getBaseContext(), R.color.transparent) );
			}
		}
	}

	private void handlePaywallLocal(String url){
		// The query after "?" is parsed for every command. If there is no "?", indexOf returns -1
		// and the whole URL is passed.
		HashMap<String, String> localParams = TaMeteredPaywallUtils.fetchParams(url.substring( url.indexOf( "?" ) + 1 ));

		// Prefixes are tested in order with startsWith, so the first branch that matches wins.
		if ( url.startsWith("local://user_login") ) {
			TaMeteredPaywall.getInstance().ta_userLoggedIn( localParams );
			finish();
		}
		else if ( url.startsWith("local://user_give_up") ) {
			finish();
			TaMeteredPaywall.getInstance().ta_userGiveUp();
		}
		else if ( url.startsWith("local://user_logout") ) {
			// The popup finishes only when the logout reports back through the listener.
			TaMeteredPaywall.getInstance().ta_autoLogout(localParams, new TaMeteredPaywallActionListener() {
				@Override
				public void onAction() {
					finish();
				}
			});
		}
		else if ( url.startsWith("local://user_remember") ) {
			TaMeteredPaywall.getInstance().ta_rememberUser(localParams);
		}
		else if ( url.startsWith("local://user_getInfo") ) {
			String appId = localParams.get("app_id");
			if ( !StringUtils.isStringNullOrEmpty(appId) && TaMeteredPaywall.getInstance() != null) {
				// The returned string is run as JavaScript inside the page, which hands the login
				// info back to the paywall HTML.
				String nfo = TaMeteredPaywall.getInstance().ta_getLoginInfo(appId);

				if (!StringUtils.isStringNullOrEmpty(nfo)) {
					SharedFunctions.executeJS(myWebView, nfo);
				}
			}
		}
		else if ( url.startsWith("local://session_expired") ) {
			TaMeteredPaywall.getInstance().ta_sessionExpired( localParams );
		}
		else if( url.startsWith("local://login_connection_error") ){
			finish();
		}
		else if ( url.startsWith("local://closeButton") ) {
			paywallCloseButtonClicked(null);
		}
		else if(url.startsWith("local://openLoginPage")){
			// Open the login page
			MainApplication.backToRssAfterLogin = true;
			MainApplication.backToRssAfterClose = true;
			MainApplication.executeLogout = true;

			Intent intent = new Intent(getApplicationContext(), BrasaVia.class);
			intent.putExtra("optionPageTab", "ipad_login.php");
			startActivity(intent);
		}
		else if(url.startsWith("local://openInAppPurchaseLinkClicked")) {
			MainApplication.backToRssAfterLogin = true;
			MainApplication.backToRssAfterClose = true;

			Intent intent = new Intent(getApplicationContext(), BrasaVia.class);
			intent.putExtra("optionPageTab", "ipad_login.php");
			startActivity(intent);
		}
		else
		if( AppUtils.openUrlInExternalBrowser(url) ){
			try{
				AppUtils.openExternalUrlInNativeApp(this, url);
			}catch( Exception e ){
				e.printStackTrace();
			}
		}
	}

	private void popupSetup(boolean firstTime){
		// Putting the popup invisible for all events
		if ( hidden || firstTime ){
			// On first setup the popup is always hidden until onPageFinished decides what to show.
			// On later setups it is hidden only when hidden is set.
			findViewById( R.id.ta_paywall ).setVisibility(View.INVISIBLE);
			findViewById( R.id.ta_paywall_webview ).setVisibility(View.INVISIBLE);
			findViewById( R.id.ta_paywall_close_button ).setVisibility(View.INVISIBLE);
		}

		// Setting the window flags for cancelation, visibility, etc.
		Window window = getWindow();
		// A closable popup lets touches reach the windows behind it and does not dim them. A
		// mandatory popup is modal and dims the screen.
		if ( enableCloseButton ) {
			window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		else{
			window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}

		setBackground();
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled", "ClickableViewAccessibility" })
	private void webviewSetup(){
		myWebView = (WebView) findViewById( R.id.ta_paywall_webview );
		myWebView.setBackgroundColor(android.graphics.Color.TRANSPARENT);  //0
		myWebView.invalidate();

		// Requesting focus on touch so that inputs can get the keyboard
		myWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent touchevent) {
				switch (touchevent.getAction()) {
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_DOWN:
						if (!v.hasFocus()) {
							v.requestFocus();
						}
						break;
				}

				return false;
			}
		});

		// Setting the rest of the options
		myWebView.setWebViewClient( new TaPaywallPopupWebViewClient(this) );
		myWebView.setVerticalScrollBarEnabled(false);
		myWebView.setHorizontalScrollBarEnabled(false);
		// Exposes this activity to page scripts as "MyApp", so resize() can be called from
		// JavaScript.
		myWebView.addJavascriptInterface(this, "MyApp");
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheEnabled(true);
	}

	@SuppressWarnings("unused")
	@JavascriptInterface
	public void resize(float height) {
		// Fixing the minimum height of the popup
		final float finalHeight;

		// If it has to be locked we fix it at 300
		if( lockedPopups && height < 300 ){
			finalHeight = 300;
		}
		else if( height < 200 ){
			finalHeight = 200;
		}
		else
			finalHeight = height;

		// Resizing the webview
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Width is fixed at 285 and both dimensions are scaled by display density. At
				// density 2 with a height of 300, that gives 570 by 600 pixels, centred in the
				// parent.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(285 * getResources().getDisplayMetrics().density),
						(int)(finalHeight * getResources().getDisplayMetrics().density));
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				myWebView.setLayoutParams(params);
			}
		});
	}

	private void loadUrl(String url){
		// This is computed before the null check, so a null url leaves lockedPopups false.
		lockedPopups = url != null && url.contains("popup=paywall");

		if ( StringUtils.isStringNullOrEmpty(url) ){
			finish();
			return;
		}

		displayProgressDialog();
		Log.log(TAG, "load url => " + url);
		myWebView.loadUrl( url );
	}

	// ------------------------------------------------------------------//
	// Paywall methods
	// ------------------------------------------------------------------//
	// Close pop-ups and back to reading activity.
	private void ta_closeReadingActivityAndPaywall(){
        // Tells the app to shut down the reading side before the popup finishes.
        TaMeteredPaywall.getInstance().callbacks.ta_killAppFromPaywall();
        finish();
	}

	// ------------------------------------------------------------------//
	// Progress dialog management
	// ------------------------------------------------------------------//  
	private void displayProgressDialog(){
		// One dialog is created lazily and reused across loads.
		if(myProgressDialog == null){
			myProgressDialog = new ProgressDialog(this);
			myProgressDialog.setMessage( getString( R.string.msg_loading_message ) );
		}

		// Check if the paywall should be cancelable or not
		if( enableCloseButton == false ){
			myProgressDialog.setCancelable(false);
			myProgressDialog.setCanceledOnTouchOutside(false);
		}
		else{
			// The cancel listener finishes the popup, so cancelling the loading dialog closes the
			// paywall.
			myProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
		}

		// A dialog already showing is dismissed first so that show() starts it fresh.
		if (myProgressDialog.isShowing()){
			myProgressDialog.dismiss();
		}

		myProgressDialog.show();
	}

	private void hideProgressDialog(){
		if( myProgressDialog != null ){
			myProgressDialog.dismiss();
		}
	}

	// ------------------------------------------------------------------//
	// Nested classes
	// ------------------------------------------------------------------//
	private class TaPaywallPopupWebViewClient extends CustomWebViewClient {

		TaPaywallPopupWebViewClient (Context context){
			super(context);
		}
		
		// When the HTML tries to load a URL in the WebView
		@Override
      	public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try{
				// Open external links in the native app
				if( AppUtils.openUrlInExternalBrowser(url) ){
					try{
						AppUtils.openExternalUrlInNativeApp(TaMeteredPaywallPopups.this, url);
					}
					catch( Exception e ){
						e.printStackTrace();
					}
				}

				// Check for local loads
				if(url.startsWith("local")){
					handlePaywallLocal(url);
					return true;
				}
			}catch( Exception e ){
				e.printStackTrace();
			}

			// Otherwise we load the page in the WebView
        	view.loadUrl(url);
			return false;
      	}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl );
			// Any load error closes the popup.
			finish();
		}

		// When the page starts to load
		@Override
		public void onPageStarted( WebView view, String url, Bitmap favicon ){
			// Every page start, including each step of a navigation, arms the 30-second close
			// timer.
			startTimeout();
		}
		

		// Intercepting local resources as paywall commands
		@Override
		public  void onLoadResource(WebView view, String url) {
			// Resources requested with a local scheme are handled as commands, just like
			// navigations.
			if(url != null && url.startsWith("local")){
				handlePaywallLocal(url);
			}
			else {
				super.onLoadResource(view, url);
			}
		}

		// When the page is loaded
		@Override
		public void onPageFinished( WebView view, String url ) {
			// Measures the rendered body height in the page and passes it to resize() through the
			// MyApp interface.
			view.loadUrl("javascript:MyApp.resize(" +
						"document.getElementsByTagName( 'body' )[ 0 ].getBoundingClientRect().height" +
						")");
			super.onPageFinished(view, url);

			// Only at this point does a non-hidden popup become visible, and the close button
			// shows only when closing is allowed.
			if( hidden ){
				findViewById( R.id.ta_paywall_webview ).setVisibility(View.INVISIBLE);
				findViewById( R.id.ta_paywall ).setVisibility(View.INVISIBLE);
			}
			else{
				findViewById( R.id.ta_paywall ).setVisibility(View.VISIBLE);
				findViewById( R.id.ta_paywall_webview ).setVisibility(View.VISIBLE);

				if( enableCloseButton ){
					findViewById( R.id.ta_paywall_close_button ).setVisibility(View.VISIBLE);
                }
				else{
					findViewById( R.id.ta_paywall_close_button ).setVisibility(View.INVISIBLE);
				}
			}

			hideProgressDialog();
			stopTimeout();
		}
	}

	private void startTimeout(){
		// Keeps the returned timer so stopTimeout can cancel it. If it is not cancelled, the
		// activity finishes after 30000 ms.
		timeoutTimer = TaMeteredPaywallUtils.handleFunction(new HandleFinishListener() {
			@Override
			public void onFinish() {
				// Close the activity after 30 seconds
				TaMeteredPaywallPopups.this.finish();
			}
		}, 30000);
	}

	private void stopTimeout(){
		// The timer is null until the first page start.
		if( timeoutTimer != null ){
			timeoutTimer.cancel();
		}
	}

	@Override
	public String getTag(){
		return TAG;
	}
}
