/*
 * Screen for searching a newspaper archive. The user types a term, and pressing the search button
 * or Enter loads a search URL into an embedded web view. The base URL comes from the
 * "archiveSearchURL" preference, with a default whose path differs between phones and tablets. The
 * remaining overrides give the action bar its title layout, its logo text and colour, and back
 * buttons that close the screen.
 */
package com.telsavio.gridview.app;

import android.content.Context;
import android.graphics.ColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsavan.MainApplication;
import com.lorsavan.SharedFunctions;
import com.lorsavan.activity.BaseActivity;
import com.library.preferences.SPEnter2;
import com.library.utilities.StringUtils;

public class ArchiveSearchActivity extends BaseActivity {
	private static final String TAG = "ARCHIVE_SEARCH_ACTIVITY";
	private WebView searchWebView;
	private String searchUrl;
	private EditText searchContentsOuter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_archive_search);
		// Phones get an extra mobile path segment in the default. Any configured value must end
		// ready for a query term, because the encoded term is appended directly.
		searchUrl = SPEnter2.getString(this, "archiveSearchURL", "http://www.newspaper.example/" + (MainApplication.isTablet ? "" : "mobile") + "/search/?t=article&nsa=eedition&q=");
		searchWebView = (WebView)findViewById(R.id.wbv_archive_search);
		ImageButton btnSearch = (ImageButton)findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				openSearchContent();
			}
		});
		searchContentsOuter = (EditText)findViewById(R.id.edt_search_text);
		searchContentsOuter.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-down counts, so one press searches once. Returning true consumes Enter,
				// so the field never receives it.
				if((event.getAction() == KeyEvent.ACTION_DOWN) && ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER))){
					openSearchContent();
					return true;
				}
				return false;
			}
		});
		setupBaseActionBar(false);
	}
	private void openSearchContent(){
		String searchContents = searchContentsOuter.getText().toString();
		// Empty input shows a top-centred toast and loads nothing.
		if(StringUtils.isStringNullOrEmpty(searchContents)){
			Toast toast = Toast.makeText(ArchiveSearchActivity.this, R.string.msg_empty_search_archive_value, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, toast.getXOffset(),toast.getYOffset());
			toast.show();
		}else{
			InputMethodManager inputManager = 
			        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
			if(inputManager != null){
				inputManager.hideSoftInputFromWindow(
						searchContentsOuter.getWindowToken(), 
				        InputMethodManager.HIDE_NOT_ALWAYS);
			}
			searchWebView.clearFocus();
			// The term is URL-encoded, so "city hall" becomes "city%20hall", and fixed x and y
			// parameters follow it.
			searchWebView.loadUrl(searchUrl + Uri.encode(searchContents) + "&x=0&y=0");
		}
	}
	@Override
	public int getActionBarLayout() {
		// Picks one of two title layouts depending on SharedFunctions.is1_0.
		if(SharedFunctions.is1_0(this))
			return R.layout.actionbar_custom_view_title;
		else 
			return R.layout.actionbar_custom_view_title_new;
	}
	
	@Override
	public void configureLogo(View view, ColorFilter filter) {
		super.configureLogo(view, filter);
		TextView logo = (TextView)view.findViewById(R.id.logo);
		// An empty NavigationBarColor leaves the logo's default text colour. Otherwise the text
		// colour is derived from that bar colour.
		if(!"".equals(SPEnter2.getString(this, "NavigationBarColor")))
			logo.setTextColor(SharedFunctions.determineTextColor(SPEnter2.getString(this, "NavigationBarColor")));
		logo.setText(R.string.title_activity_archive_search);		
	}

	@Override
	public String getTag() {
		return TAG;
	}
	@Override
	public void configureBackButton(View view, ColorFilter filter) {
		super.configureBackButton(view, filter);
		// Both views are looked up on the whole activity and may be absent. Each one finishes the
		// screen when clicked, but only the button itself gets the tinted icon.
		ImageButton back = (ImageButton)findViewById(R.id.back_button);
		RelativeLayout backParent = (RelativeLayout)findViewById(R.id.back_button_container);
		if (back != null){
			super.setAndColorActionBarButton(back, filter, R.drawable.backsmall_transp);
			back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		if(backParent != null){
			backParent.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
	
}
