package com.brasavia.android;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorsavan.MainApplication;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.activity.BaseMainActivity;
import com.comscore.analytics.comScore;
import com.library.preferences.SPEnter2;
import com.library.preferences.SPOptionPage;
import com.library.utilities.AppUtils;
import com.library.utilities.FileUtils;
import com.library.utilities.PdfUtils;
import com.library.utilities.StringUtils;
import com.brasavia.android.iab.googleplay.IabHelper;
import com.brasavia.android.iab.googleplay.IabResult;
import com.brasavia.android.module.articlemode.OnArticleModeCallback;
import com.brasavia.android.module.articlemode.OnIndexCallback;
import com.brasavia.android.module.database.DatabaseHandler;
import com.brasavia.android.module.searchmode.OnSearchCallback;
import com.brasavia.android.module.thumbnailmode.OnThumbnailListener;
import com.brasavia.android.util.BitmapUtil;
import com.brasavia.android.util.HelperFileUtil;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.util.WebUtil;
import com.telsavio.gridview.app.R;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BrasaVia extends BaseMainActivity implements View.OnTouchListener, OnThumbnailListener, OnArticleModeCallback, OnIndexCallback, OnSearchCallback{

	/** WebView running the javascript core */
	public static WebView wbvJavascriptCore;

	/** Current Version of Application */
	String version = "";
	/** AndroidQuery object */
	AQuery aq;

	/** Defines if app should send data to comScore services */
	Boolean comScoreEnabled = false;
	
	/** Actual scale factor */
	public float actualScale = 1.0f;
	/** The name of the server, used to build the option page url */
	String serverName;
	/** Base path where ipad.php is read from */
	String webAppUrl;

	/** Defines whether or not a newspaper index has been loaded already. **/
	public boolean indexLoaded = false;
	/** Defines whether or not startApplication has completed. **/
	public boolean appStarted = false;
	/** Options used to decode page bitmaps */
	BitmapFactory.Options myBitmapOptions;
	/** Database handler, used to check for a custom index */
	public DatabaseHandler mDatabaseHandler;

	/** Defines if app is connected */
	public boolean online = true;
	/** Defines connection type */
	public int network = -1;
	
	/** Scroll handler of the web view */
	WebViewScrollHandler myWebViewScrollHandler;

	public Map<String, String> map;
	/** Startup view shown while the index is loading */
	public RelativeLayout myStartupViewController = null;
	/** Total height of root/parent view */
	public int screenHeight = 0;
	/** Total width of root/parent view */
	public int screenWidth = 0;

	/** Disables page navigation scroll buttons.*/
	Boolean disableScrollButtons;
	
	/** Disables hiding of the startup view when the index is loaded.*/
	private Boolean disableSplash;
	
	/** Intent last used to open the Option Page. */
	Intent optionPageIntent;
	
	/** Instance of selected Tab of the option page */
	private String optionPageTabToOpen;
	
	/** Defines if fragments should be resized. */
	public boolean resizeFragments;
	public boolean firstIndexOpened;
	public boolean articleCurrentlyOpen;
	/** Defines whether in-app billing is enabled */
	Boolean iabEnabled;
	/** Public key used for in-app billing */
	String iabPublicKey;

	public String applicationId;

	/** Defines whether the pSetup marks this as a Wegener media app */
	public Boolean wegenerMediaApp;
	
	/** Highlight color read from pSetup */
	public HighlightColor highlightColor;

	/** Defines whether the app runs offline */
	public boolean offline;

	private void loadIndex(){
		// Set before the splash is hidden. With disableSplash the startup and scene views stay
		// visible.
		indexLoaded = true;
		if(!disableSplash){
			hideStartupView();
			myStartupViewController.requestLayout();
			
			hideMidResView();
		}
		wbvJavascriptCore.invalidate();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The script receives the core view's measured size and the orientation.
		this.executeJavascript("xc_configurationChanged(" + wbvJavascriptCore.getMeasuredWidth() + ", " + wbvJavascriptCore.getMeasuredHeight() + ", \"" + BrasaViaUtil.getOrientation() + "\");");

		executeJavascriptAfterJsLoaded();

		wbvJavascriptCore.requestLayout();
		hybridUpdated();
		
	}
	/** Hides the scene layout included in the index, if present */
	private void hideMidResView() {
		try {
			RelativeLayout scene=(RelativeLayout)findViewById(R.id.scene_layout);
			if (scene!=null) {
				scene.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Defines if the current issue has special sections. */
	public boolean containsSpecialSections;
	/** Special sections button. */
	public ImageView imgSpecialSections;
	
	/**
	 * Checks whether the last issue has a custom index
	 */
	public void containsCustomIndex() {
		String issue = SharedFunctions.getLastIssue(this);
		mDatabaseHandler.checkIfCustomIndex(this,issue);
	}
	public void containsSpecialSection() {
		final String edition = editionFromSetIssuePath;
		final String issue = issueFromSetIssuePath;

		if (!edition.equals("") && !issue.equals("")) {
			// The thumbnail size is reset before the request.
			MainApplication.sizeThumbnail = 0;
			String specialSections = getIndexSpecialUrl("0");
			aq.ajax(specialSections, String.class, new AjaxCallback<String>() {
				public void callback(String url, String indexPage, AjaxStatus status) {
					// The status code is tested first, so a null body on failure is never
					// searched. The marker comment in the index page is what identifies a special
					// section.
					if(status.getCode() == 200 && indexPage.contains("<!-- Special Section -->")) {
						containsSpecialSections = true;
						if (imgSpecialSections != null && imgSpecialSections.getParent() != null)
							((View)imgSpecialSections.getParent()).setVisibility(View.VISIBLE);
						SPEnter2.setBoolean(getApplicationContext(), "containSupplements", true);
					} else {
						containsSpecialSections = false;
						SPEnter2.setBoolean(getApplicationContext(), "containSupplements", false);
						// While inside a special section the button keeps its visibility, so the
						// way back stays available.
						if (!SPEnter2.getBoolean(getApplicationContext(), "isInSpecialSection")){
							if (imgSpecialSections != null && imgSpecialSections.getParent() != null)
								((View)imgSpecialSections.getParent()).setVisibility(View.INVISIBLE);
						}
					} 
				};
			});
		}
	}
	
	public void hideShowBackButtonFromSpecilaSection(){
		RelativeLayout backButtonContainer = (RelativeLayout)findViewById(R.id.specialSectionBackButtonContainer);
		if (backButtonContainer != null) { 
			boolean isInSpecialSection = SPEnter2.getBoolean(this.getApplicationContext(), "isInSpecialSection");
			backButtonContainer.setVisibility(isInSpecialSection ? View.VISIBLE : View.GONE);
		}
	}
	
	public void backToMainEditionFromSpecialSection(View v){
		String jsCall = "try{ hybrid_openParentEdition(); }catch(err){ console.log(err); }";
		executeJavascript(jsCall);
	}

	/** Opens the Option page for the given url */
	@SuppressWarnings("deprecation")
	protected void intentOptionPage(String url) {
		Intent i = new Intent(this, OptionPage.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		MainApplication.shouldSetTriggerFlag = false;
		if(!StringUtils.isStringNullOrEmpty(optionPageTabToOpen)){
			// Swaps the first "/name.php?" for the tab name. With tab "news",
			// ".../options.php?a=1" becomes ".../news?a=1". The tab is cleared so it applies to
			// one opening only.
			url = url.replaceFirst("\\/[a-zA-Z_a-zA-Z]*\\.php\\?", "/"+optionPageTabToOpen+"?");
			optionPageTabToOpen = "";
		}
		
		try{
			String urlWithProtocol = StringUtils.addProtocolDefault(url);
			// Urls not containing "brasavia" are treated as relative and prefixed with the
			// server name after decoding.
			if(!urlWithProtocol.contains("brasavia"))
				url = serverName + "/" + StringUtils.decode(url);
			else
				url = urlWithProtocol;

			url += "&limit="+SharedFunctions.getMaxNumberOfEditionToStore(this);
			if(!"".equals(SPOptionPage.getString(this,"connectivity")))
				url += "&connectivity="+SPOptionPage.getString(this, "connectivity");
			if (SPEnter2.contains(getApplicationContext(), "TOKEN")) {
				// A "TOKEN=null" placeholder is filled in. Otherwise the token is appended only
				// when no TOKEN parameter is present.
				if (url.contains("TOKEN=null")) {
					url = url.replace("TOKEN=null", "TOKEN="+SPEnter2.getString(getApplicationContext(), "TOKEN"));
				} else {
					if (!url.contains("TOKEN")) {
						url += "&TOKEN="+SPEnter2.getString(getApplicationContext(), "TOKEN");
					}
				}
			}
			// "develop.android." is 16 characters, so this keeps what follows the marker. Without
			// the marker the cut starts at index 15. A version shorter than that throws and is
			// caught below, leaving the url and the other extras unset.
			url += "&ver=" + StringUtils.encode("Ver. " + version.substring(version.indexOf("develop.android.") + 16) + " (An " + AppUtils.getAppVersion() + " - " + AppUtils.getAppVersionName() + ")");
			// These contains checks match any substring of the url, so an existing "issue"
			// anywhere suppresses the parameter.
			if(!url.contains("issue"))
				url += "&issue="+SharedFunctions.getLastIssue(this.mContext);
			url += "&readEdi="+StringUtils.encode(SharedFunctions.getLastEdition(this.mContext));
			if(!url.contains("network"))
				url += "&network=" + SharedFunctions.getSelectedNetwork(getBaseContext());
			if(!url.contains("isPhone"))
				url += "&isPhone=" + (MainApplication.isTablet ? "0" : "1");
			if(!url.contains("isAndroid"))
				url += "&isAndroid=" + 1;				
			i.putExtra("url", url);
			i.putExtra("comScoreEnabled", comScoreEnabled);
			i.putExtra("iabEnabled", iabEnabled);
			i.putExtra("iabPublicKey", iabPublicKey);
			i.putExtra("applicationId", applicationId);
			i.putExtra("localStorage", SharedFunctions.getFilesDirPath(this));
			
			String storeUrl = SPEnter2.getString(this, "customStoreURl");
			// True only when a custom store url is set and appears in the final url.
			i.putExtra("storePage",(!storeUrl.isEmpty() && url.contains(storeUrl)));
			log("OptionPageLink = "+url);
			SharedFunctions.setLastOptionPageUrl(this.mContext, StringUtils.removeProtocol(url));
		} catch (Exception e) {
			e.printStackTrace();
		}
		optionPageIntent = i;
		// Request code 20 identifies the Option Page result.
		startActivityForResult(i, 20);
	}

	
	/** Opens the splash advertisement activity with the tap and image urls taken from the given url */
	protected boolean intentShowAd(String url) {
		// Without "?" the index is 0 and the whole url is parsed as parameters.
		HashMap<String, String> params = StringUtils.getParams(url.substring(url.indexOf("?")+1));
		String urlToLoad = params.get("urlTap");
		String imageToLoad = params.get("urlImage");
		Intent intent = new Intent(this, SplashAdvActivity.class);
		intent.putExtra("URLTOLOAD", urlToLoad);
		intent.putExtra("IMAGETOLOAD", imageToLoad);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		return true;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// resizeFragments must be true before the call, so the offline layout starts closed.
		if(offline){
			resizeFragments = true;
			resizeFragments("close",false);
		}
		displayAdvPageFromPSetup();

	}

	private void iabSetup() {
		// In-app billing is not set up on Kindle devices. The setup result is ignored.
		if(!AppUtils.isKindle()){
			MainApplication.iabGooglePlayHelper = new IabHelper(BrasaVia.this, iabPublicKey);
        	MainApplication.iabGooglePlayHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
        		public void onIabSetupFinished(IabResult result) {
            }
        });
    }
	}

	public boolean isNewspaperNotLoaded() {
		// A null pages array returns false; only an existing, empty array counts as not loaded.
		return (getInstance().pages != null && getInstance().pages.length == 0);
	}

	public boolean isLiteEdition() {
		return "1".equals(PSetup.getInstance().get("brasaviaLite"));
	}

	public boolean isHybridEnabled() {
		return "3".equals(PSetup.getInstance().get("rssIsEnable"));
	}

	public void hybridUpdated() {
		ApplicationUpdate.checkHybridFolderUpdate(this);
	}

	/**
	 * Fills ipad.php with the pSetup values, writes it as ipadstart.html and loads it into the javascript core.
	 */
	public void startApplication() {
		log("startApplication");
		String jsPage = "";
		Float mips = 1000f;
		int orientation = BrasaViaUtil.getOrientation();

		try {
			jsPage = HelperFileUtil.readFile(webAppUrl+"ipad.php");
			myWebViewScrollHandler.enableWebViewScroll();
			// comScore is enabled only when all three keys exist. Newlines are stripped from the
			// app name.
			if (PSetup.getInstance().has("comScorePublisherSecret")
					&& PSetup.getInstance().has("comScoreID")
					&& PSetup.getInstance().has("comScoreAppName")) {

				comScoreEnabled = true;
				comScore.setAppContext(this.getApplicationContext());
				comScore.setAppName(PSetup.getInstance().get("comScoreAppName").replaceAll("\n", ""));
				comScore.setCustomerC2(PSetup.getInstance().get("comScoreID"));
				comScore.setPublisherSecret(PSetup.getInstance().get("comScorePublisherSecret"));
			}

			if ("1".equals(PSetup.getInstance().get("IABEnabled"))) {
				iabEnabled = true;
				iabPublicKey = PSetup.getInstance().get("IABAppId");
				iabSetup();
			}
			String isWegenerMediaApp = PSetup.getInstance().get("wegener");
			// Non-digits are stripped, so values like " 1\n" still count.
			if (isWegenerMediaApp!=null && isWegenerMediaApp.replaceAll("[^0-9]", "").equals("1")){
				wegenerMediaApp = true;
			}
			
			
		} catch (Exception ex1) {
			// If pSetup processing fails, defaults are read. ipad.php is read again only when the
			// first read left the page empty.
			readDefaultParams();
			if(jsPage.equals(""))
				jsPage = HelperFileUtil.readFile(webAppUrl+"ipad.php");
		}
		
		try {
			PSetup.getInstance().put("width", StringUtils.encode(String.valueOf(getWidth())));
			PSetup.getInstance().put("androidApplicationVersion", StringUtils.encode(String.valueOf(AppUtils.getAppVersion())));
			PSetup.getInstance().put("height", StringUtils.encode(String.valueOf(getHeight())));
			PSetup.getInstance().put("orientation", StringUtils.encode(String.valueOf(orientation)));
			PSetup.getInstance().put("androidServerName", StringUtils.encode(serverName+"/"+version+"/"));
			PSetup.getInstance().put("androidVersion", StringUtils.encode(String.valueOf(Build.VERSION.SDK_INT)));
			
			PSetup.getInstance().put("online", StringUtils.encode(String.valueOf((online ? 1 : 0))));
			PSetup.getInstance().put("network", StringUtils.encode(String.valueOf(network)));
			PSetup.getInstance().put("machineId", StringUtils.encode(AppUtils.getMachineId(this.getBaseContext())));
			PSetup.getInstance().put("mips", StringUtils.encode(String.valueOf(mips)));
			PSetup.getInstance().put("isAndroidTablet", StringUtils.encode(String.valueOf((MainApplication.isTablet ? 1 : 0))));
			PSetup.getInstance().put("screenDensity", StringUtils.encode(String.valueOf(getResources().getDisplayMetrics().densityDpi)));
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		// numeric values are written unquoted, all others as quoted strings
		for (Map.Entry entry : PSetup.getInstance().gets().entrySet()){
			final String key = (String) entry.getKey();
			final String value = (String) entry.getValue();
			try {
				// Each key is substituted once, at its first "var key = " in ipad.php; the rest of
				// that line becomes a comment. For example "var width = 0;" becomes "var width =
				// '1080'; //0;", while the listed numeric keys are written unquoted, as in "var
				// online = 1; //0;". Values are URL-encoded when stored and decoded here.
				jsPage = (key.equalsIgnoreCase("online")
						|| key.equalsIgnoreCase("network")
						|| key.equalsIgnoreCase("isAndroidTablet")
						|| key.equalsIgnoreCase("screenDensity")
						|| key.equalsIgnoreCase("screenSize")) 
						? jsPage.replaceFirst("var "+key+" = ","var "+key+" = "+ StringUtils.decode(value)+"; //") 
								: jsPage.replaceFirst("var "+key+" = ","var "+key+" = '"+ StringUtils.decode(value)+"'; //");
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
				
		if (!"1".equals(PSetup.getInstance().get("pagesNavigationButtons")))
			disableScrollButtons = true;

		if(PSetup.getInstance().has("highlight")){
			// Expects four comma-separated numbers ("%2C" decoded first). "255%2C0%2C0%2C128"
			// gives HighlightColor(128, 255, 0, 0), with the fourth value passed first. Non-digits
			// are stripped, and any parse error falls back to the default color.
			String[] highlightRgba = PSetup.getInstance().get("highlight").replaceAll("%2C", ",").split(",");
			try {
				highlightColor=new HighlightColor(
													Integer.parseInt(highlightRgba[3].replaceAll("[^0-9]","")),
													Integer.parseInt(highlightRgba[0].replaceAll("[^0-9]","")),
													Integer.parseInt(highlightRgba[1].replaceAll("[^0-9]","")),
													Integer.parseInt(highlightRgba[2].replaceAll("[^0-9]","")));
			} catch (Exception e1) {
				e1.printStackTrace();
				highlightColor = new HighlightColor();
			}
		}else{highlightColor = new HighlightColor();}
		
		//**************** GENERATES FILE STARTING FROM JAVASCRIPT QUERY **************//
		try {
			HelperFileUtil.writeFile(new ByteArrayInputStream(jsPage.getBytes()), new FileOutputStream(SharedFunctions.getFilesDirPath(this)+"/ipadstart.html"));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		//***************************** FINISHES GENERATING *******************************//
		wbvJavascriptCore.post(new Runnable() {
			public void run() {
				loadUrl("file://"+SharedFunctions.getFilesDirPath(mContext)+"/ipadstart.html");
				MainApplication.loggedInThroughPaywall = checkPaywallLogin();

			}
		});
		
		appStarted = true;
		
		try {
			getInstance()._progressDialog.hide();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Message 37 is scheduled 5000 ms after startup.
		getInstance().sendMainThreadMessageDelayed(37, 5000, null);
		setupJsonButtons(articleCurrentlyOpen,firstIndexOpened,false);
	}

	public ProgressDialog _progressDialog;
	public String editionFromSetIssuePath;
	public String issueFromSetIssuePath;
	
	private void replaceJavascriptVariable() {
		for (Map.Entry entry : PSetup.getInstance().gets().entrySet()){
			final String key = (String) entry.getKey();
			final String value = (String) entry.getValue();		
			if (wbvJavascriptCore != null) {
				// Values are assigned unquoted, so each must already be a valid javascript
				// expression. Nothing runs when the core view is null.
				SharedFunctions.executeJS(wbvJavascriptCore, key+" = "+ StringUtils.decode(value));
			}
        }
	}

	private int getHeight() {
		return screenHeight;
	}

	private int getWidth() {
		return screenWidth;
	}

	public void deleteIssue(String url) {
		HashMap<String, String> params = StringUtils.fetchParams(url);
		String issue = params.get("issue");
		String newspaper = params.get("newspaper");
		String volumesPath = SharedFunctions.getFilesDirPath(BrasaVia.this)+File.separator+"newsmemvol";
		String issuePath = volumesPath+File.separator+newspaper+File.separator+issue;
		// The folder is deleted only when it lies inside newsmemvol. The javascript channel is
		// confirmed either way.
		if (isInsideFolder(new File(volumesPath), new File(issuePath)))
			FileUtils.deleteFolder(issuePath);
		confirmJavascriptChannel(params.get("lun"));
	}

	/** Returns true if target lies below the base folder once both paths are resolved */
	private static boolean isInsideFolder(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			if (!basePath.endsWith(File.separator))
				basePath += File.separator;
			return target.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	public void deleteAllIssues() {
		String filesDirPath = SharedFunctions.getFilesDirPath(BrasaVia.this);
		FileUtils.deleteFolder(filesDirPath+File.separator+"newsmemvol");
		FileUtils.deleteFile(filesDirPath+File.separator+"database.db");
		AppUtils.clearCookies(getApplicationContext());
	}
	
	/**
	 * Makes sure the requested page image is stored locally and reports its size to the javascript core.
	 */
	@SuppressWarnings("deprecation")
	public void handleLoadImage(final String url) {
		log("handleLoadImage -> "+url);
		HashMap<String, String> params = StringUtils.fetchParams(url);
		String toLoad = StringUtils.decode(params.get("toLoad"));
		String localUrl = StringUtils.decode(params.get("localUrl"));
		String lun = params.get("lun");
		String loc = params.get("obj");
		String pageId = params.get("pageId");
		String imageType = params.get("imgtype");
		String issue = params.get("issue");
		String filename = params.get("filename");
		boolean error = false;
		String filesDirPath = SharedFunctions.getFilesDirPath(BrasaVia.this);
		String validPath = filesDirPath+File.separator+localUrl.substring(1);
		String fileFolder = validPath.substring(0,validPath.lastIndexOf("/")+1);
		String filePath;
		Bitmap bitmap = null;

		// True when the image is already on disk. For "LT" an existing pagetext PDF in the same
		// folder also counts. Only when this is false is a download attempted.
		boolean needsDownload = (imageType.equals("LT") && (BrasaViaUtil.pagetextPdfAlreadyExists(fileFolder) || new File(filesDirPath+File.separator+localUrl.substring(1)).exists()))
							 ||	((imageType.equals("LG") || imageType.equals("LL")) && new File(filesDirPath+File.separator+localUrl.substring(1)).exists());


		if(!needsDownload){
			/******************* IMAGE IS MISSING, IT NEEDS TO BE DOWNLOADED ********************/
			log("handleLoadImage -> try to download file "+localUrl.substring(2));
			String downloadPath = filesDirPath+File.separator+localUrl.substring(2);
			// The download target is checked against the files folder first, so a localUrl
			// resolving outside it is never written and is reported as an error.
			if(!isInsideFolder(new File(filesDirPath), new File(downloadPath))
					|| !WebUtil.saveImage(toLoad, downloadPath, new File(SharedFunctions.getFilesDirPath(BrasaVia.this)))) 
				error = true;
		}

		filePath = filesDirPath+File.separator+localUrl.substring(2);
		// When the text image is missing, a PNG is rendered from the page's pagetext.pdf instead.
		// Above a scale of 9 the pSetup "zoomFactor" replaces the factor of 1.
		if (filePath.endsWith("text.gif") && !(new File(filePath).exists())) {
			String filePathPNG = filePath.replace("text.gif", "text.png");
			String filePathPDF = filePath.replace("text.gif", "pagetext.pdf");
			PdfUtils.checkPdfOrientation(filePathPDF);
			if (new File(filePathPDF).exists()) {
				float scaleFactor = 1;
				if (actualScale > 9f)
					scaleFactor =  Float.parseFloat(PSetup.getInstance().get("zoomFactor"));

				int screenDensity = getResources().getDisplayMetrics().densityDpi;
				try {
					bitmap = BitmapUtil.extractPngFromPdf(Integer.parseInt(pageId), filePathPNG, filePathPDF, scaleFactor, screenDensity);
				} catch (OutOfMemoryError err) {
					err.printStackTrace();
					sendMainThreadMessage(8, -1);
					System.gc();
					try {
						bitmap = BitmapUtil.extractPngFromPdf(Integer.parseInt(pageId), filePathPNG, filePathPDF, scaleFactor, screenDensity);
					} catch (OutOfMemoryError retryErr) {
						retryErr.printStackTrace();
					}
				}
			}
		} else {
			bitmap = BitmapFactory.decodeFile(filePath,myBitmapOptions);
		}
		
		int sizeX = 0;
		int sizeY = 0;
		// The bitmap is decoded only to measure it, then recycled at once.
		if(bitmap != null){
			sizeX = bitmap.getWidth();
			sizeY = bitmap.getHeight();
			bitmap.recycle();
			System.gc();
		}
		
		// Locale.US keeps the numbers in ASCII digits inside the JSON and javascript text.
		String translatedString = String.format(Locale.US, "{\"base64image\":\"%s\",\"sizeX\":%s,\"sizeY\":%s}", localUrl,sizeX,sizeY);
		String function = String.format(Locale.US, "xcj_loadImage_loaded('%s','%s','%s','%s',%s,'%s','%s','%s',%d,'%s',1000);", lun,toLoad,localUrl,loc,pageId,imageType,issue,filename,error ? 1 : 0,translatedString);
		this.executeJavascript(function);
	}		



	public static synchronized void executeJavascript(final String script) {
		if(wbvJavascriptCore != null) {
			// View.post returns false when the runnable cannot be queued. The script then runs
			// directly on the calling thread.
			boolean executed = wbvJavascriptCore.post(new Runnable() {
				public void run() {
					SharedFunctions.executeJS(BrasaVia.wbvJavascriptCore, script);
				}
			});
			if(!executed)
				SharedFunctions.executeJS(wbvJavascriptCore, script);
		}
	}
		
	
}
