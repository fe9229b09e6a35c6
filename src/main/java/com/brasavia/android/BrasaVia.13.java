package com.brasavia.android;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.bumptech.glide.Glide;
import com.lorsavan.MainApplication;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.activity.BaseMainActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.library.preferences.SPEnter2;
import com.library.utilities.StringUtils;
import com.library.views.AutofitTextView;
import com.library.views.FontTextView;
import com.brasavia.android.callback.JsonDownloadImageCallback;
import com.brasavia.android.model.BottomSheetItem;
import com.brasavia.android.module.articlemode.ArticleMode;
import com.brasavia.android.module.articlemode.OnArticleModeCallback;
import com.brasavia.android.module.articlemode.OnIndexCallback;
import com.brasavia.android.module.database.DatabaseHandler;
import com.brasavia.android.module.object.Editorial;
import com.brasavia.android.module.object.JsonKeys;
import com.brasavia.android.module.searchmode.OnSearchCallback;
import com.brasavia.android.module.thumbnailmode.OnThumbnailListener;
import com.brasavia.android.util.BrasaViaUtil;
import com.telsavio.gridview.app.R;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class BrasaVia extends BaseMainActivity implements View.OnTouchListener, OnThumbnailListener, OnArticleModeCallback, OnIndexCallback, OnSearchCallback {

	/**
	 * Static, so it is shared by every instance of this activity.
	 */
	public static boolean currentlyDownload = false;
	
	
	LinearLayout buttonBarContainer;
	/**
	 * xml indexed button icons
	 */
	public FontTextView loadingTextViewPercent;
	public ImageView loadingImageView, calendarImage, indexImage, upImage, browseImage, thumbnailImage, prevImage, nextImage, imgSpecialSections,fitImage,searchImage;
	AQuery aq;

	public RelativeLayout downloadButtonLayout;

	/**
	 * true if in index
	 */
	public boolean firstIndexOpened;
	/**
	 * last loading text shown on the download button
	 */
	public String lastDisplayedLoadingText;
	public int screenHeight = 0, screenWidth = 0;
	
	
	/**
	 * Position and adapter of the article currently shown
	 */
	public int mCurrentPositionInArticleArray, mCurrentAdapterInArticleMode;
	public boolean articleCurrentlyOpen;
	
	private LinearLayout llyBottomSheet;
	private ScrollView scvBottomSheet;
	private int footerBackgroundColor;
	private int footerTextColor;
	  
    public boolean containsSpecialSections,shouldUseDefaultCalendarIcon;
    
    /**
     * 	Set after a rotation; the browse windows are resized once when browsing again
     */
    public boolean justRotatedScreenResizeBug;
	
    public DatabaseHandler mDatabaseHandler;
	 /**
     * States
     */
	public enum CurrentState {
		NONE(5), THUMB(4), SEARCH(3), ARTICLE(2), BROWSE(1); 
		private final int state;
		
		CurrentState(int state) {
	        this.state = state;
	    }
	}
	
	public CurrentState currentState;
	
	
	boolean customBrowseButton;
	String customBrowseButtonOn;
	String customBrowseButtonOff;
	
	boolean customThumbsButton;
	String customThumbsButtonOn;
	String customThumbsButtonOff;
	
	boolean customIndexButton;
	String customIndexButtonOn;
	String customIndexButtonOff;
	
	boolean customFitButton;
	String customFitButtonOn;
	String customFitButtonOff;
	String customBrowseButtonSpecial;
	
	/**
	 * Try to see if we can do translation, else return what it was
	 */
	public String getTextFromTranslator(String text, String function) {
        String returnText = "";
        returnText = JsonKeys.returnTranslatorBasedOffFunction(function, mContext);
        
        // An empty translation falls back to the given text, HTML-unescaped and then decoded.
        if("".equals(returnText)) {
        	String unescapedString = StringEscapeUtils.unescapeHtml(text);
            returnText =  StringUtils.decode(unescapedString);
        }
        return returnText;
    }
	
	
	public void addButtonToParent(Context context, ImageView iconViewFullWidth, JsonObject buttonJson, int index, int addId, boolean isPopOver, int fontSize) {
		log("addButtonToParent " + addId);
		String finalButtonTextFromJson = "";
		iconViewFullWidth.setId(addId);
		iconViewFullWidth.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iconViewFullWidth.setPaddingRelative(10, 10, 10, 10);
		RelativeLayout relativeLayout = new RelativeLayout(context);

        
		boolean isDownloadButton = false;
		if(isPopOver){
			String customButtonLabel = JsonKeys.checkCustomLabel(buttonJson.get("function").getAsString());
			// This reduces to "this is the download button and a download is running". Only then
			// is the progress overlay restored, and the button is left with no label.
			if (buttonJson.get("function").getAsString().equals("downloadEdition") && (!buttonJson.get("function").getAsString().equals("downloadEdition") || currentlyDownload)) {
				if (!"".equals(lastDisplayedLoadingText)) {
					if(downloadButtonLayout != null){
						downloadButtonLayout.setVisibility(View.VISIBLE);
					}
					if (loadingTextViewPercent != null) {
						loadingTextViewPercent.setVisibility(View.VISIBLE);
						loadingTextViewPercent.setText(lastDisplayedLoadingText);
					}
					if(loadingImageView != null){
						loadingImageView.setVisibility(View.VISIBLE);
						try{
							// Glide throws IllegalArgumentException when loading for a destroyed
							// activity; here that is only logged.
							Glide.with(this).asGif().load("file:///android_asset/waitwhite.gif").into(loadingImageView);
						}catch(IllegalArgumentException iae){
							log(iae.getMessage());
						}
					}
				}
			} else {
				// Popover buttons outside the download branch need "forceText" and "text"; every
				// button needs "function".
				if(buttonJson.get("forceText").getAsString().equals("1")) {
					finalButtonTextFromJson = buttonJson.get("text").getAsString();
				} else {
					if(!"".equals(customButtonLabel)) {
						finalButtonTextFromJson = StringUtils.decode(customButtonLabel);
					}else {
						finalButtonTextFromJson = getTextFromTranslator(buttonJson.get("text").getAsString(),buttonJson.get("function").getAsString());
					}
				}
				
				// The live news button loses its label when rssIsEnable is "0".
				if("0".equals(PSetup.getInstance().get("rssIsEnable"))&&buttonJson.get("function").getAsString().equals("openLiveNews")) {
					finalButtonTextFromJson = "";
				}
			}
			isDownloadButton = buttonJson.get("function").getAsString().equals("downloadEdition");
		}

		// In landscape the bar stacks vertically, so the width fills the bar and the height (0)
		// comes from the weight; portrait is the reverse. "orientation" holds the width and "size"
		// the height.
		int orientation, size;
		if (getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			buttonBarContainer.setOrientation(LinearLayout.VERTICAL);
			orientation = LayoutParams.MATCH_PARENT;
			size = 0;
		} else {
			buttonBarContainer.setOrientation(LinearLayout.HORIZONTAL);
			orientation = 0;
			size = LayoutParams.MATCH_PARENT;
		}
		
		RelativeLayout.LayoutParams popoverLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Anchors the icon above the sibling view with id addId + 1.
		popoverLayoutParam.addRule(RelativeLayout.ABOVE, addId + 1);
		popoverLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL, LayoutParams.MATCH_PARENT);
        
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		textParams.addRule(RelativeLayout.CENTER_HORIZONTAL, LayoutParams.MATCH_PARENT);
		textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, LayoutParams.MATCH_PARENT);

		// The download button's icon and container are kept in fields so progress can be shown on
		// them later.
		if (buttonJson.get("function").getAsString().equals("downloadEdition")) {
			loadingImageView = iconViewFullWidth;
			downloadButtonLayout = relativeLayout;
			// Hide the download button for connectivity mode 2 or database status 5 / 13
			if(mDatabaseHandler != null){
				int status = mDatabaseHandler.getCurrentDatabaseStatus(this, SharedFunctions.getLastIssue(this), SharedFunctions.getLastEdition(this));
				// && binds tighter than ||, so this reads (connectivity is an int equal to 2) or
				// status 5 or status 13. Integer.valueOf is reached only after isInt passes.
				if(StringUtils.isInt(PSetup.getInstance().get("defaultConnectivity")) && Integer.valueOf(PSetup.getInstance().get("defaultConnectivity")) == 2 || status == 5 || status ==13) {
					downloadButtonLayout.setVisibility(View.INVISIBLE);
				}
			}
		}
		relativeLayout.addView(iconViewFullWidth, popoverLayoutParam);

		final AutofitTextView textViewFullWidth = new AutofitTextView(context);
		final String finalButtonTextFromJsonFinal = finalButtonTextFromJson;
		setupButton(textViewFullWidth, addId, finalButtonTextFromJson, fontSize, isDownloadButton, relativeLayout, textParams);
		if(buttonJson.get("function").getAsString().equals("downloadEdition")){
			String pathSting = (SharedFunctions.getFilesDirPath(this) + File.separator + "database.db");
			new DatabaseHandler("").setPath(pathSting);
		}
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(orientation, size);
		// Weight is 1/index, e.g. index 4 gives 0.25 per button, and equal weights split the bar
		// evenly. An index of 0 gives an infinite float weight, not an exception.
		float buttonPercent = (float) 1.0/((float)index);
		params.weight = buttonPercent;
		// 2 dp converted to pixels, e.g. 6 px at density 3.0.
		int i = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0F, context.getResources().getDisplayMetrics());
		relativeLayout.setPaddingRelative(i, i, i, i);
		iconViewFullWidth.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// The long-press toast shows the label, which is empty for the download button
				// while a download runs.
				Toast.makeText(context, finalButtonTextFromJsonFinal, Toast.LENGTH_SHORT).show();
				return true;
			}
		});
		buttonBarContainer.addView(relativeLayout, params);
	}
	
	/**
	 * Loads the button icon from a url or a local file and remembers custom on/off icons
	 */
	public void parseIcon(ImageView imageView, JsonObject buttonJson) {
		log("parseIcon");
		JsonElement iconOn = buttonJson.get("iconUrlOn");
		if (iconOn == null) {
			if (BrasaViaUtil.isPortrait()) {
				iconOn = buttonJson.get("iconUrlOnPortrait");
			} else {
				iconOn = buttonJson.get("iconUrlOnLandscape");
			}
		}
		JsonElement iconOff = buttonJson.get("iconUrlOff");
		if (iconOff == null) {
			if (BrasaViaUtil.isPortrait()) {
				iconOff = buttonJson.get("iconUrlOffPortrait");
			} else {
				iconOff = buttonJson.get("iconUrlOffLandscape");
			}
		}
		JsonElement iconSpecial = BrasaViaUtil.isPortrait() ? buttonJson.get("iconUrlPortraitSpecial") : buttonJson.get("iconUrlLandscapeSpecial");
		JsonElement function = buttonJson.get("function");
		// Throws NullPointerException if the button has neither "iconUrlOn"/"iconUrlOff" nor the
		// orientation-specific key.
		String iconUrl = iconOn.getAsString();
		if (iconUrl.contains("http")) {
			// Cached in memory and on file, not downsampled (width 0), with no fallback resource;
			// a failed load hands a null bitmap to the callback.
			aq.id(imageView).image(iconUrl, true, true, 0, 0, new BitmapAjaxCallback() {
				@Override
				public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
					iv.setImageBitmap(bm);
				}
			});
		} else if (iconUrl.contains("local:")) {
			String fileName = iconUrl.replace("local:", "");
			File iconFile = new File(SharedFunctions.getFilesDirPath(this) + "/exec/hybrid/buttons/ipad/" + fileName);
			if (iconFile.exists()) {
				// The catch also covers the custom-icon bookkeeping below, so any exception there
				// (e.g. a missing special icon) replaces the decoded bitmap with the default
				// drawable.
				try {
					imageView.setImageBitmap(BitmapFactory.decodeFile(iconFile.getAbsolutePath()));
					if (function.getAsString().equals("openOptionPageEditions")) {
						shouldUseDefaultCalendarIcon = false;
					}
					// Custom on/off icons are recorded only for local icons whose off icon is
					// non-empty.
					if (function.getAsString().equals("openBrowse") && !iconOff.getAsString().equals("")) {
						customBrowseButton = true;
						customBrowseButtonOff = iconOff.getAsString();
						customBrowseButtonOn = iconOn.getAsString();
						customBrowseButtonSpecial = iconSpecial.getAsString();
					}
					if (function.getAsString().equals("openThumbnail") && !iconOff.getAsString().equals("")) {
						customThumbsButton = true;
						customThumbsButtonOff = iconOff.getAsString();
						customThumbsButtonOn = iconOn.getAsString();
					}
					if (function.getAsString().equals("openIndex") && !iconOff.getAsString().equals("")) {
						customIndexButton = true;
						customIndexButtonOff = iconOff.getAsString();
						customIndexButtonOn = iconOn.getAsString();
					}
					if (function.getAsString().equals("fitPageToggle") && !iconOff.getAsString().equals("")) {
						customFitButton = true;
						customFitButtonOff = iconOff.getAsString();
						customFitButtonOn = iconOn.getAsString();
					}
				} catch (Exception e) {
					imageView.setImageDrawable(JsonKeys.setCorrectDrawableForLocalFunction(getApplicationContext(), function.getAsString()));
				}
			} else {
				imageView.setImageDrawable(JsonKeys.setCorrectDrawableForLocalFunction(getApplicationContext(), function.getAsString()));
			}
		} else {
			imageView.setImageDrawable(JsonKeys.setCorrectDrawableForLocalFunction(getApplicationContext(), function.getAsString()));
		}
	}
	
	/**
	 * Keeps a reference to the button image for its function and binds the click to it
	 */
	public void parseFunction(ImageView buttonImage, final String function) {
		log("parseFunction " + function);
		switch (function) {
		case "openIndex":
			indexImage = buttonImage;
			break;
		case "openIndexAlt":
			upImage = buttonImage;
			break;
		case "openThumbnail":
			thumbnailImage = buttonImage;
			break;
		case "openBrowse":
			browseImage = buttonImage;
			break;
		case "fitPageToggle":
			fitImage = buttonImage;
			break;
		case "openOptionPageEditions":
			calendarImage = buttonImage;
			break;
		case "openSearch":
			searchImage = buttonImage;
			break;
		case "previousArticle":
			prevImage = buttonImage;
			break;
		case "nextArticle":
			nextImage = buttonImage;
			break;
		// Both functions share imgSpecialSections; the button parsed later wins.
		case "openOptionPageSS":
		case "openSpecialSections":
			imgSpecialSections = buttonImage;
			break;
		default:
			break;
		}
		// Every function gets the click handler, including ones not kept in a field.
		buttonImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parseAndCallFunction(function);
			}
		});
	}
	
	
	public Editorial getCurrentEditorial(){
		Editorial editorial = null;
		// 0 search results, 1 editorials, 2 with ads, 3 with graphics, 4 without page layouts, 5
		// all; any other value returns null.
		switch (mCurrentAdapterInArticleMode) {
		case 0:
			editorial = MainApplication.searchItems.get(mCurrentPositionInArticleArray);
			break;
		case 1:
			editorial = MainApplication.editorials.get(mCurrentPositionInArticleArray);
			break;
		case 2:
			editorial = MainApplication.editorialsAndAds.get(mCurrentPositionInArticleArray);
			break;
		case 3:
			editorial = MainApplication.editorialsAndGraphic.get(mCurrentPositionInArticleArray);
			break;
		case 4:
			editorial = MainApplication.allEditorialsWithoutPageLayouts.get(mCurrentPositionInArticleArray);
			break;
		case 5:
			editorial = MainApplication.allEditorials.get(mCurrentPositionInArticleArray);
			break;
		}
		
		return editorial;
	}
	
	public String getCurrentArticleSection() {
		String section = "";
		// Any failure, such as no article fragment or no current editorial, yields "".
		try {
			android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
			Fragment frag = fragmentManager.findFragmentById(R.id.articleFragment);
			if (frag instanceof ArticleMode) {
				ArticleMode articleMode = (ArticleMode) frag;
				section = articleMode.mCurrentEditorial.getSection();
			}
		}catch(Exception e){
			
		}
		return section;
	}

	public void changeArticle(int position) {
		android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment frag = fragmentManager.findFragmentById(R.id.articleFragment);
		// Only the sign counts: positive moves one page forward, zero or negative one back.
		// Nothing happens unless the article fragment is an ArticleMode.
		if(position > 0){
			if (frag instanceof ArticleMode) {
				ArticleMode articleMode = (ArticleMode) frag;
				articleMode.mViewPager.setCurrentItem(articleMode.mViewPager.getCurrentItem() + 1);
			}
		}else{
			if (frag instanceof ArticleMode) {
				ArticleMode articleMode = (ArticleMode) frag;
				articleMode.mViewPager.setCurrentItem(articleMode.mViewPager.getCurrentItem() - 1);
			}

		}
	}
	
	public void openSpecialSectionsOptionPage(){
		// Opens the page when special sections exist or when not already inside one.
		if(containsSpecialSections || !SPEnter2.getBoolean(getApplicationContext(), "isInSpecialSection")) {
			// The try/catch in the script sends an error from the page function to the console
			// instead of throwing in the page.
			executeJavascript( "try{ openSpecialSectionsPage(); } catch( err ){ console.log(err); }" );
		}
	}

	public void browseButtonFunction(){
		log("browseButtonFunction");
		try {
			// Matched by class name. Any exception, e.g. no newspaper fragment, is ignored so
			// browsing still proceeds.
			if (getSupportFragmentManager().findFragmentById(R.id.newspaperFragment).getClass().toString().contains("SearchModeOffline")) {
				getInstance().removeViewsFromNewspaperFragment();
			}
		} catch (Exception e) {
			
		}
		
		if (firstIndexOpened) {
			onIndexClose();
		} else {
			onArticleClose();
		}
	}
	
	public void browseButtonFunctionWithNoAlignToArticle() {
		try {
			// Forgets the last article and page so browse does not realign to them.
			SharedFunctions.removeLastArticleId(mContext);
			SharedFunctions.removeLastPageId(mContext);
			if (getSupportFragmentManager().findFragmentById(R.id.newspaperFragment).getClass().toString().contains("SearchModeOffline")) {
				getInstance().removeViewsFromNewspaperFragment();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(!MainApplication.isTablet){
			getInstance().checkIfRotationHappenedAndResizeWindows();
		}
		firstIndexOpened = false;
		articleCurrentlyOpen = false;
		currentState = CurrentState.BROWSE;
		changeButtonIcon();
		executeJavascript("graphicModeAction();");
	}

	public void checkIfRotationHappenedAndResizeWindows() {
		// Cleared first so the resize runs once per rotation, even when the landscape branch finds
		// no button fragment.
		if (justRotatedScreenResizeBug) {
			justRotatedScreenResizeBug = false;
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				// The portrait resize is posted as main-thread message 38 after 500 ms.
				sendMainThreadMessageDelayed(38, 500, null);
			} else {
				// landscape specific
				FrameLayout buttonFragment = (FrameLayout) findViewById(R.id.buttonFragment);
				if (buttonFragment != null) {
					// The page width passed is screenHeight minus the button bar width, e.g. 1920
					// - 120 gives 1800.
					String resizeWindows = "computeViews1(" + (screenHeight - buttonFragment.getWidth()) + "," + screenWidth + ");";
					resizeWindows += "pl_showMode(eval('views.iphone_notext_landscape'));";
					executeJavascript(resizeWindows);
				}
			}
		}
	}

	public void parseAndDisplaySheet(final String incrementedData) {
		try {
			JSONObject json = new JSONObject(incrementedData);
			// A missing key here or in any button throws JSONException, and the whole sheet is
			// replaced by the toast below.
			JSONArray jsonArray = json.getJSONObject("moreMenu").getJSONArray("buttons");
			final List<BottomSheetItem> lines = new ArrayList<>();

			for (int i = 0; i < jsonArray.length(); i++) {
				final JSONObject button = jsonArray.getJSONObject(i);
				String function = button.getString("function");
				if (!this.containsSpecialSections && function.equals("openSpecialSections")) {
					// hide special sections from the user if there are none
					continue;
				}

				final int id = button.getInt("id");

				if (button.has("iconUrlOn")) {
					// From here "function" holds the decoded icon url used to fetch the drawable;
					// the label and the click still use the button's own "function" value.
					function = button.getString("iconUrlOn");
					function = StringEscapeUtils.unescapeHtml(function);
					function = StringUtils.decode(function);
				}
				final String customButtonLabel = JsonKeys.checkCustomLabel(button.getString("function"));
				String tempText;
				if (button.has("forceText") && button.getString("forceText").equals("1")) {
					tempText = button.getString("text");
					tempText = StringEscapeUtils.unescapeHtml(tempText);
					tempText = StringUtils.decode(tempText);
				} else {
					if (!"".equals(customButtonLabel)) {
						tempText = StringUtils.decode(customButtonLabel);
					} else {
						tempText = getTextFromTranslator(button.getString("text"), button.getString("function"));
					}

				}
				
				final String textToUse = tempText;
				JsonKeys.getDrawableIcon(getApplicationContext(), function, new JsonDownloadImageCallback() {

					@Override
					public void callback(final Drawable d) {
						lines.add(new BottomSheetItem(d, textToUse, new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								hideBottomSheet();
								getMoreMenuIdFunction(jsonArray, id);
							}
						}));
					}
				},false);
			}
			// displayBottomSheet builds its rows from the list once, so only items whose icon
			// callback has already run by this point appear.
			displayBottomSheet(lines);
		} catch (Exception e) {
			log("sheetDebug in exception with e = " + e.getMessage());
			Toast.makeText(getInstance(), "Something went wrong", Toast.LENGTH_SHORT).show();
		}
	}

	private boolean isBottomSheetVisible() {
		return (scvBottomSheet != null && scvBottomSheet.getVisibility() == View.VISIBLE);
	}

	public void displayBottomSheet(List<BottomSheetItem> itemList) {
		if (llyBottomSheet == null) {
			llyBottomSheet = (LinearLayout) findViewById(R.id.rly_bottom_sheet);
		}
		if (scvBottomSheet == null) {
			scvBottomSheet = (ScrollView) findViewById(R.id.scv_bottom_sheet);
			scvBottomSheet.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideBottomSheet();
					// Returning false leaves the touch unconsumed after hiding the sheet.
					return false;
				}
			});

		}
		if (itemList == null || scvBottomSheet == null || llyBottomSheet == null) {
			return;
		}
		// Clears rows from an earlier display so they do not stack.
		llyBottomSheet.removeAllViews();
		try{
			llyBottomSheet.setBackgroundColor(footerBackgroundColor);
		}catch(Exception e){
			llyBottomSheet.setBackgroundColor(getResources().getColor(R.color.black));
		}

		for (final BottomSheetItem line : itemList) {
			View itemLayout = LayoutInflater.from(this).inflate(R.layout.epaper_bottom_sheet_line, null);
			itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideBottomSheet();
					if (line.getOnClick() != null) {
						line.getOnClick().onClick(v);
					}
				}
			});

			ImageView icon = (ImageView) itemLayout.findViewById(R.id.imv_epaper_bottom_sheet_line_icon);
			FontTextView text = (FontTextView) itemLayout.findViewById(R.id.imv_epaper_bottom_sheet_line_text);
			try{
				text.setTextColor(footerTextColor);
			}catch(Exception e){
				text.setTextColor(getResources().getColor(R.color.white));
			}

			if (line.getD() != null) {
				icon.setImageDrawable(line.getD());
			} else {
				// INVISIBLE keeps the icon's space so the labels stay aligned.
				icon.setVisibility(View.INVISIBLE);
			}
			text.setText(line.getText());
			llyBottomSheet.addView(itemLayout);
		}
		scvBottomSheet.setVisibility(View.VISIBLE);
		llyBottomSheet.setVisibility(View.VISIBLE);
		Animation bottomSheetIn = AnimationUtils.loadAnimation(BrasaVia.this, R.anim.slide_up);
		llyBottomSheet.startAnimation(bottomSheetIn);
	}
	
	private void hideBottomSheet() {
		if (isBottomSheetVisible()) {
			// Only the inner layout is hidden now; the scroll view stays visible, and
			// isBottomSheetVisible stays true, until the slide-down ends.
			llyBottomSheet.setVisibility(View.GONE);
			Animation bottomSheetOut = AnimationUtils.loadAnimation(BrasaVia.this, R.anim.slide_down);
			bottomSheetOut.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					llyBottomSheet.removeAllViews();
					scvBottomSheet.setVisibility(View.GONE);
				}
			});
			llyBottomSheet.startAnimation(bottomSheetOut);
		}

	}
}
