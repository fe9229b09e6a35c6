package com.brasavia.android;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import com.android.volley.VolleyError;
import com.lorsavan.MainApplication;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.activity.BaseMainActivity;
import com.library.listener.OnDownloadFinishListener;
import com.library.preferences.SPEnter2;
import com.library.preferences.SPOptionPage;
import com.library.task.VolleyCallback;
import com.library.task.VolleyInstance;
import com.library.utilities.AppUtils;
import com.library.utilities.StringUtils;
import com.brasavia.android.module.analytics.GoogleAnalyticsModel;
import com.brasavia.android.module.articlemode.OnArticleModeCallback;
import com.brasavia.android.module.articlemode.OnIndexCallback;
import com.brasavia.android.module.searchmode.OnSearchCallback;
import com.brasavia.android.module.thumbnailmode.OnThumbnailListener;
import com.brasavia.android.util.WebUtil;
import com.brasavia.android.views.PageView;
import com.brasavia.android.views.TwoDScrollView;
import com.telsavio.gridview.app.R;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BrasaVia extends BaseMainActivity implements View.OnTouchListener, OnThumbnailListener, OnArticleModeCallback, OnIndexCallback, OnSearchCallback{

	public Map<String, String> map;

	boolean comingFromShowPointer = false;
	public int pageShowed = 0;

	public static Context mContext2;

	public static WebView wbvJavascriptCore;

	public RelativeLayout midResView;

	ArrayList<String> pageNumbersString;

	public String UA = null;
	public String UAQuadevia = null;
	String remp = null;
	String adobeAnalyticsRSID = null;
	String adobeAnalyticsPropsList = null;
	String webAppUrl;

	boolean comingFromBackSectionButton = false;
	boolean comingFromForwardSectionButton = false;

	public boolean hideBackButtons = false;

	String version = "";
	public String[] pages = new String[0];
	public int pageDisplayed;

	public static float screenDensity;


	public TwoDScrollView myScrollView;

	public float actualScale = (float) 1;
	float minimumScale = (float) 0.6;
	float maximumScale = 15;

	public int pageWidth = 40;
	public int slotWidth = pageWidth;
	public int pageHeight = 60;

	public boolean firstIndexOpened;
	public boolean comingFromButtonClick;
	public boolean articleCurrentlyOpen;
	public boolean fitMode;

	public int pageViewed = -1;
	public int numberPagesToShow = 1;

	public boolean isScaling = false;
	public HashMap<String, Integer> translateId = new HashMap<String, Integer>();
	public String applicationId;

	private String optionPageTabToOpen;
	Boolean disableScrollButtons;


	public void pageShowed(int pW) {
		log("pageShowed " + pW);
		if (pages.length == 0) return;
		float pageWidthScaled = slotWidth * actualScale;

		// This maps a pixel offset in the strip to a page index. With slotWidth 40 and scale 2
		// each page is 80 px, so pW 250 gives page 3.
		int pNum = (int) (pW / pageWidthScaled);

		HashMap<String, String> Imap = new HashMap<String, String>();

		if (pageNumbersString != null && pageNumbersString.size() > pNum && pNum != -1) {
			String pageTextString = pageNumbersString.get(pNum);
			Imap.put("pageTextLeft", StringUtils.replaceZeroInPageString(pageTextString));
			Imap.put("pageNumberLeft", String.valueOf(pNum));
		}

		// A right-hand page is reported only in landscape, outside fit mode, and while neither an
		// article nor the first index is open.
		if (pageNumbersString != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !fitMode) {
			if (pageNumbersString.size() > pNum+1 && !articleCurrentlyOpen && !firstIndexOpened) {
				String pageTextString = pageNumbersString.get(pNum+1);
				Imap.put("pageTextRight", StringUtils.replaceZeroInPageString(pageTextString));
				Imap.put("pageNumberRight", String.valueOf(pNum+1));

			}
		}

		Imap.put("displayedPage", String.valueOf(pageDisplayed));

		SharedFunctions.sendAdvertisementMessage(18, Imap);
		SharedFunctions.sendAdvertisementMessage(16, Imap);


		if (pages.length > pageDisplayed) {
			updatePageInfoNew(pageDisplayed);

			// reset comingFromScrollButton var to be sure
			comingFromButtonClick = false;
		}

		if (pages.length > pNum) {

			int page2 = 0;
			// In two-page mode page2 is the following page. Otherwise both arguments name the same
			// page, clamped to the last one.
			if (numberPagesToShow != 1 && pages.length > pNum + 1) {
				page2 = pNum + 1;
			} else {
				if (pNum >= pages.length) {
					pNum = (pages.length - 1);
				}
				page2 = pNum;
			}

			if (pNum >= 0 && pNum < pages.length) {
				executeJavascript("xc_pageShow(" + this.pages[pNum]
						+ "," + this.pages[page2] + ",false);");
			}

		}

	}

	public boolean zoomToScale(float fromRespectScale, final float scale,
							   float zoomCenterX, float zoomCenterY) {
		log("zoomToScale fromScale = " + fromRespectScale + " toScale = " + scale + " x = " +zoomCenterX + " y = " +zoomCenterY);

		isScaling = true;

		float fromScale = fromRespectScale;

		// Replacing an equal starting scale keeps delta2 away from 1, since 1 - delta2 is a
		// divisor below.
		if (scale == fromScale) {
			fromScale = (float) 1.2;
		}


		final float scrollXPre2 = (float) myScrollView.getScrollX() / fromScale;
		final float scrollYPre2 = (float) myScrollView.getScrollY() / fromScale;

		final float xToBeScrolled2 = zoomCenterX - scrollXPre2;
		final float yToBeScrolled2 = zoomCenterY - scrollYPre2;
		final float delta2 = (fromScale / scale);

		// Trying to freeze to minimum or maximum scale available
		boolean freeze = false;
		// A scale outside minimumScale..maximumScale sends no resize message at all, although
		// isScaling has already been set.
		if (scale < minimumScale || scale > maximumScale) {
			freeze = true;
		}

		if (!freeze) {

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("newScale", (float)scale);

			// scale / scale is 1, so scaleFactor is (1 - delta2) / (1 - delta2), which is 1. The
			// scroll target then reduces to zoomCenter * scale: a center x of 100 at scale 2 gives
			// scrollX 200.
			float scaleFactor = ((scale / scale) - delta2) / (1 - delta2);

			map.put("scrollX", (scrollXPre2 + scaleFactor * xToBeScrolled2) * scale);
			map.put("scrollY", (scrollYPre2 + scaleFactor * yToBeScrolled2) * scale);
			sendMainThreadMessage(2, map);

		}
		if (fromScale == scale) {
			myScrollView.scroll((int)(zoomCenterX * scale), (int)(zoomCenterY * scale));
		}

		sendMainThreadMessageDelayed(3, 1000, null);

		sendMainThreadMessageDelayed(3, 5000, null);

		return true;
	}

	public void performZoomToScale(HashMap<String, Float> mMap) {
		log("performZoomToScale");
	    // mMap must hold "newScale", "scrollX" and "scrollY". A missing key fails when the Float
	    // is unboxed.
	    float finalScale = mMap.get("newScale");
		// The content width covers every page slot at the new scale, for example 10 pages * 40 *
		// 1.5 = 600 px.
		int width = (int) (pages.length * slotWidth * finalScale);
		int height = (int) (this.pageHeight * finalScale);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);


		midResView.setLayoutParams(params);

		// The index starts at getChildCount(), one past the last child. getChildAt returns null
		// there, and the instanceof check skips it.
		for (int i2 = midResView.getChildCount(); i2 >= 0; i2--) {
			View v = midResView.getChildAt(i2);
			if (v instanceof PageView) {
				PageView pageViewTmp = (PageView) v;
				if (pageViewTmp != null) {
					pageViewTmp.setScale(finalScale);
				}
			}
		}

		int xToBeScrolled = mMap.get("scrollX").intValue();
		int yToBeScrolled = mMap.get("scrollY").intValue();


		float diff = 0;

		// The pointer offset applies to one zoom only and is cleared here. It shifts the view 200
		// dp up and left.
		if (comingFromShowPointer) {
			comingFromShowPointer = false;
			diff = 200 * screenDensity;
		}
		myScrollView.scroll((int) (xToBeScrolled - diff), (int) (yToBeScrolled - diff));

	}

	// SCROLL

	public void scrollBackPageButtonClicked(View v) {
		log("scrollBackPageButtonClicked");
		if (disableScrollButtons)
			return;
		comingFromButtonClick = true;

		// Half a slot is added before dividing so that the index rounds to the nearest page. At
		// scale 1, with slotWidth 40 and scroll 70, (70 + 20) / 40 = 2.
		int pNum = (int) (((myScrollView.getAbsScrollX()
				+ (slotWidth / 2)) / actualScale) / (slotWidth));
		pNum = pNum - this.numberPagesToShow;

		// In two-page mode an even index is moved back by one, so spreads start on odd indexes.
		if (pNum >= -1 && this.numberPagesToShow == 2) {
			if (pNum % 2 == 0) {
				pNum--;
			}
		}
		int scrollAmount = (int) (pNum * slotWidth * actualScale);
		int scrollTarget = scrollAmount;
		// The scroll target never goes below 1. pageShowed still receives the unclamped amount.
		if (scrollAmount <= 0) {
			scrollTarget = 1;
		}

		myScrollView.mScroller.abortAnimation();
		myScrollView.smoothScrollTo(scrollTarget, 0);

		this.pageDisplayed = this.getActualPageId(scrollTarget);

		showSlotsAt(pNum);

		pageShowed(scrollAmount + (myScrollView.getWidth() / 2));

		sendMainThreadMessageDelayed(1, 500, null);
	}

	public void scrollForwardPageButtonClicked(View v) {
		log("scrollForwardPageButtonClicked");
		if (disableScrollButtons)
			return;
		comingFromButtonClick = true;

		int pNum = (int) (((myScrollView.getAbsScrollX()
				+ (slotWidth / 2)) / actualScale) / (slotWidth));
		pNum += this.numberPagesToShow;
		if (pNum >= 1)
			hideBackButtons = false;
		if (pNum >= 0 && this.numberPagesToShow == 2) {
			if (pNum % 2 == 0) {
				pNum--;
			}
		}

		int scrollAmount = (int) (pNum * slotWidth * actualScale);
		// This is the largest start offset that still fits the visible pages. With a width of 800,
		// slot 40, two pages and scale 1 it is 720, so the target is capped at 719.
		int maxAllowedScrollAmount = this.midResView.getWidth()
				- (int) (slotWidth
				* this.numberPagesToShow
				* actualScale);
		int scrollTarget = scrollAmount;
		if (scrollAmount >= maxAllowedScrollAmount) {
			scrollTarget = maxAllowedScrollAmount - 1;
		}

		this.pageDisplayed = this.getActualPageId(scrollTarget);

		myScrollView.smoothScrollTo(scrollTarget, 0);
		showSlotsAt(pNum);

		pageShowed(scrollAmount + (myScrollView.getWidth() / 2));

		sendMainThreadMessageDelayed(1, 500, null);

		// OPEN SPECIAL SECTIONS OPTION PAGE
		if (pNum == pages.length) {
			openSpecialSectionsOptionPage();
		}

	}

	public void scrollBackSectionButtonClicked(View v) {
		log("scrollBackSectionButtonClicked");

		if (disableScrollButtons)
			return;

		try {

			if (pages.length == 0) {
				return;
			}
			comingFromBackSectionButton = true;
			// pageViewed is clamped into 0..pages.length-1 before it is used as an index.
			if (pageViewed < 0) {
				pageViewed = 0;
			}
			if (pageViewed >= pages.length) {
				pageViewed = (pages.length - 1);
			}
			executeJavascript("xc_scrollBackSection(" + pages[pageViewed]
					+ ");");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void scrollForwardSectionButtonClicked(View v) {
		log("scrollForwardSectionButtonClicked");
		if (disableScrollButtons)
			return;
		try {
			comingFromButtonClick = true;
			if (pages.length == 0) {
				return;
			}
			comingFromForwardSectionButton = true;
			if (pageViewed >= pages.length) {
				pageViewed = (pages.length - 1);
			}

			// A negative pageViewed falls back to the first page.
			if (pageViewed >= 0) {
				executeJavascript("xc_scrollForwardSection("
						+ pages[pageViewed] + ");");
			} else {
				executeJavascript("xc_scrollForwardSection(" + pages[0] + ");");
			}

			// OPEN SPECIAL SECTIONS OPTION PAGE
			if (pageViewed == pages.length -1) {
				openSpecialSectionsOptionPage();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void handleHighlight(String url) {
		log("handleHighlight " + url);
		url = url.substring(url.indexOf("?") + 1);
		HashMap<String, String> params = StringUtils.getParams(url);
		int pageId = -1;
		try {
			if (params.get("pageId") != null
					&& params.containsKey("pageId") && translateId != null) {
				pageId = translateId.get(params.get("pageId"));
			}
		} catch (Exception e) {
		}
		for (int i = midResView.getChildCount(); i >= 0; i--) {
			PageView pageViewTmp = (PageView) midResView.getChildAt(i);
			if (pageViewTmp != null) {
				if (pageViewTmp.pageId == pageId) {
					pageViewTmp.handleHighlight(params);
				} else {
					pageViewTmp.deleteHighlight();
				}
			}
		}
		confirmJavascriptChannel(params.get("lun"));
	}

	public void openSelect(String url) {
		log("openSelect " + url);
		url = url.substring(url.indexOf("?") + 1);
		HashMap<String, String> params = StringUtils.getParams(url);
		confirmJavascriptChannel(params.get("lun"));
	}

	public void openBrowser(String url) {
		log("openBrowser " + url);
		HashMap<String, String> params = StringUtils.getParams(url.substring(url.indexOf("?") + 1));

		try {
			String copyrighturl = "";
			if (params.get("copyrighturl") != null) {
				copyrighturl = StringUtils.decode(params.get("copyrighturl"));
			}

			String movingPR = params.get("moving");
			// A link reported while moving is ignored entirely, and no link is opened.
			if (movingPR != null && movingPR.equals("1")) {
				return;
			} else if (copyrighturl.equals("")
					&& !url.startsWith("http://reddit.com")
					&& !url.startsWith("http://www.facebook.com")
					&& !url.startsWith("https://twitter.com")) {
				String articleUrl = "";
				String date = "";
				String label = "";
				String articleId = "";
				String edition = "";

				if (params.get("url") != null) {
					articleUrl = StringUtils.decode(params.get("url"));
				}
				date = params.get("date");
				label = params.get("label");
				articleId = params.get("article");
				edition = params.get("edition");

				if (UA != null && articleUrl != null && !articleUrl.equals("")
						&& date != null
						&& !date.equals("") && label != null && !label.equals("") &&
						articleId != null && !articleId.equals("") &&
						edition != null && !edition.equals("")
						) {
					try {

						String analyticsPage = "/" + MainApplication.gaBreakout
								+ "/clickThroughs/" + articleUrl.replaceAll("/", "|")
								+ "/" + date
								+ "/" + edition
								+ "/" + label
								+ "/" + articleId
								+ "/" + "article";

						log("AnalyticsService " + analyticsPage);

						if (PSetup.getInstance().has("rempAccount")) {
							SharedFunctions.sendRempAccountAddressMessage(PSetup.getInstance().get("rempAccount").concat("?r=").concat(StringUtils.encode(articleId)), mContext);
						}

						SharedFunctions.sendAnalyticsScreen(analyticsPage,
								new GoogleAnalyticsModel().setValue("type", "read").setValue("apptype", "ePaper").setValue("date", date).setValue("paper", edition).setValue("pagenumber", label).setValue("articleid", articleId).setValue("url", StringUtils.decode(articleUrl).toLowerCase().replaceAll(" ", "_")).setValue("devicetype", MainApplication.isTablet ? "tablet" : "smartphone")
						);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		} catch (Exception e) {
			// Any failure above returns before openLink, so no link is opened.
			return;
		}

		url = params.get("copyrighturl");
		if (url != null) {
			url = StringUtils.decode(url);
		} else {
			url = "";
		}

		openLink(url);

	}

	public void getLatestIssue() {
		log("getLatestIssue");
		executeJavascript("DB_checkLocalIssues(" + 7 + ")");
	}

	public void confirmLoadLatest() {
		log("confirmLoadLatest");
		OptionPage currentOptionPage = (OptionPage) Registry.getInstance().get("com.brasavia.android.OptionPage");
		if (currentOptionPage != null) {
			currentOptionPage.loadUrlFromBrasaVia("confirmLoadLast");
		}
	}

	public void readDefaultParams() {
		if (getIntent() != null)
			optionPageTabToOpen = getIntent().getStringExtra("optionPageTab");
		try {
			if (PSetup.getInstance().has("subPath")) {
				version = (String) PSetup.getInstance().get("subPath");
			} else {
				version = "";
			}

			String ipadFrameWidth = (String) PSetup.getInstance().get("ipadFrameWidth");
			UA = (String) PSetup.getInstance().get("googleAnalyticsAccount");
            UAQuadevia = PSetup.getInstance().get("googleAnalyticsAccountQuadevia");
			remp = (String) PSetup.getInstance().get("rempAccount");


			adobeAnalyticsRSID = (String) PSetup.getInstance().get("adobeAnalyticsRSID");
			adobeAnalyticsPropsList = (String) PSetup.getInstance().get("adobeAnalyticsPropsList");


			// A missing frame size leaves the dimension at 0. A non-numeric value throws, and the
			// rest of this block is skipped, so slotWidth keeps its previous value.
			pageWidth = 0;
			if (ipadFrameWidth != null) {
				pageWidth = Integer.parseInt(ipadFrameWidth);
			}

			String ipadFrameHeight = (String) PSetup.getInstance().get("ipadFrameHeight");
			pageHeight = 0;
			if (ipadFrameHeight != null) {
				pageHeight = Integer.parseInt(ipadFrameHeight);
			}
			// slotWidth is copied only after both sizes parse. Page positions use slotWidth, not
			// pageWidth.
			slotWidth = pageWidth;


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void refreshLayoutForPSetup(String pSetup, String defaultAndroidMobileiOSUrl, final OnDownloadFinishListener listener) {

		// An empty pSetup falls back to the app's built-in resource value.
		if (StringUtils.isStringNullOrEmpty(pSetup)) {
			pSetup = getString(R.string.pSetup);
		}

		String isAndroid = AppUtils.getAppVersionName();

		String url = StringUtils.isStringNullOrEmpty(defaultAndroidMobileiOSUrl) ? SharedFunctions.getServerNameWithDefaultProtocol(getBaseContext()) : defaultAndroidMobileiOSUrl;
		url = StringUtils.addProtocolDefault(url);

		String ret = url + "/default_android.php?pSetup=" + pSetup
				+ "&action=message" + "&version="
				+ ApplicationUpdate.getJavascriptVersion(webAppUrl)
				+ "&layoutversion=" + "&isAndroid=" + isAndroid + "&hash="
				+ "&email=" + "&notify_edition_published=" + "&MACHINEID="
				+ AppUtils.getMachineId(getBaseContext()) + "&packageId=" + applicationId
				+ getStoredPrefedi();

		log("refreshLayoutForPSetup "+ret);

		// The built URL is stored before the request is made, whether or not the request succeeds.
		SPEnter2.setString(this, "defaultAndroidUrl", ret);

		url = StringUtils.addProtocolDefault(ret);

		VolleyInstance.getInstance().stringRequest(url, new VolleyCallback() {
			@Override
			public void onStringResponse(String value) {
				super.onStringResponse(value);
				listener.onDownloadFinished(true, value);
			}

			@Override
			public void onFailed(VolleyError volleyError) {
				super.onFailed(volleyError);
				// On failure the listener still fires, with false and an empty string.
				listener.onDownloadFinished(false, "");
			}
		});
	}



	public String getStoredPrefedi() {
		Boolean useFavoriteEdition = PSetup.getInstance().get("useFavoriteEdition").equals("1");

		String fave = SPOptionPage.getString(this, "favoriteEdition");

		String pref = SPOptionPage.getString(this, PSetup.getInstance().get("udbDatabase")+"_prefEdi");


		String ret = "";
		if (!pref.isEmpty())
			ret = "&prefEdi="+StringUtils.encode(pref);

		if (useFavoriteEdition && !fave.isEmpty()) {

			try {
				// The favorite is stored "|"-separated, and only its first field is sent: "A|B"
				// gives "&favEdi=A".
				String[] splittedFave = fave.split("\\|");
				ret += "&favEdi="+StringUtils.encode(splittedFave[0]);
			} catch (Exception e){
				e.printStackTrace();
			}

		}

		// This returns "" when neither a preferred nor a favorite edition is set.
		return ret;
	}

	public void loadUrl(String url) {
		wbvJavascriptCore.loadUrl(url);
	}

	public void showOfflineMessage(){

		executeJavascript("showOfflineMessage();");

	}

	public void clearPageViewsOnLowMemory(int pageId) {
		log("clearPageViewsOnLowMemory " + pageId);
		try {
			// free every page view except the one currently shown
			for (int i = midResView.getChildCount(); i >= 0; i--) {
				View v = midResView.getChildAt(i);
				if (v instanceof PageView) {
					PageView pageViewTmp = (PageView) v;
					if (pageViewTmp.pageId != pageId) {
						pageViewTmp.clearOnLowMemory();
					}
				}
			}
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public static void changeNetwork(int edition) {
		// This is static, so it relies on mContext2 having been assigned.
		SharedFunctions.setSelectedNetwork(mContext2, edition);
		executeJavascript("xc_refresh_settings_variables(" + edition
				+ ")");
	}

	public String downloadZippedImages(String urlStringGiven,
									   String destinationZipName) {
		log("downloadZippedImages");
		try {
			urlStringGiven = StringUtils.decode(urlStringGiven);
			destinationZipName = StringUtils.decode(destinationZipName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = urlStringGiven;
		String zipName = destinationZipName;

		String folder = SharedFunctions.getFilesDirPath(this);
		// The first character of the zip name is dropped and "archive.zip" is appended, so "/abc"
		// becomes "<filesDir>/abcarchive.zip". An empty name throws here.
		String destinationZipFile = folder + File.separator
				+ zipName.substring(1) + "archive.zip";

		try {
			// The download only runs when the resolved destination stays under the files folder.
			// The path is returned either way, even when nothing was written.
			if (isInsideFolder(new File(folder), new File(destinationZipFile))) {
				WebUtil.saveUrl(destinationZipFile, url, new File(
						SharedFunctions.getFilesDirPath(this)));
			} else {
				log("downloadZippedImages invalid destination " + destinationZipFile);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return destinationZipFile;
	}

	/**
	 * Both paths are resolved to canonical form first, so ".." segments and symlinks are followed
	 * before comparing. The separator is appended so that a sibling folder sharing the prefix does
	 * not count as inside: "/a/files2/x" does not start with "/a/files/".
	 */
	private static boolean isInsideFolder(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.startsWith(prefix);
	}


}
