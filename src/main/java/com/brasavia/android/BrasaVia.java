package com.brasavia.android;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import com.androidquery.AQuery;
import com.lorsavan.PSetup;
import com.lorsavan.activity.BaseMainActivity;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.library.views.FontTextView;
import com.brasavia.android.database.JavascriptDatabases;
import com.brasavia.android.database.SqlHandler;
import com.brasavia.android.model.EditionItem;
import com.brasavia.android.module.articlemode.OnArticleModeCallback;
import com.brasavia.android.module.articlemode.OnIndexCallback;
import com.brasavia.android.module.database.DatabaseHandler;
import com.brasavia.android.module.searchmode.OnSearchCallback;
import com.brasavia.android.module.thumbnailmode.OnThumbnailListener;
import com.brasavia.android.task.DownloadFileTask;
import com.brasavia.android.util.TaskQueue;
import com.brasavia.android.views.PageView;
import com.brasavia.android.views.TwoDScrollView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import android.os.Build;
import com.adobe.mobile.Analytics;
import com.lorsavan.MainApplication;
import com.lorsavan.SharedFunctions;
import com.library.utilities.StringUtils;
import com.brasavia.android.module.analytics.GoogleAnalyticsModel;
import com.brasavia.android.module.object.Editorial;
import com.brasavia.android.util.BrasaViaUtil;
import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.StrictMode;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.Button;
import com.lorsavan.CustomWebViewClient;
import com.lorsavan.Log;
import com.lorsavan.listener.CallbackResult;
import com.library.preferences.SPEnter2;
import com.library.utilities.AppUtils;
import com.telsavio.gridview.app.R;
import java.io.File;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import com.library.listener.OnDownloadFinishListener;
import com.library.utilities.Utils;
import com.brasavia.android.module.articlemode.ArticleMode;
import com.brasavia.android.module.object.Advertisements;
import java.nio.charset.StandardCharsets;
import android.net.Uri;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;
import com.lorsavan.activity.SplashActivity;
import com.brasavia.android.module.Share;
import com.brasavia.android.task.LoadZippedFullPageThread;
import com.brasavia.android.util.HelperFileUtil;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.support.v4.app.Fragment;
import com.library.dialog.DialogButton;
import com.library.dialog.DialogUtils;
import com.library.listener.OnAlertButtonClickListener;
import com.library.preferences.SPUserSettings;
import com.library.utilities.FileUtils;
import com.brasavia.android.module.articlemode.Index;
import com.brasavia.android.module.optionpagemode.OptionPageOfflineNativeFragment;
import com.brasavia.android.module.searchmode.SearchModeOffline;
import com.brasavia.android.module.thumbnailmode.ThumbnailMode;
import org.json.JSONArray;
import com.lorsavan.UtilsLang;
import com.brasavia.android.callback.AddFirstPagesToDatabase;
import com.brasavia.android.callback.ConfirmToJavascriptCallback;
import com.brasavia.android.callback.TaValidationErrorCallback;
import com.brasavia.android.database.ConfirmJsAfterDbIntegrity;
import com.brasavia.android.iab.googleplay.IabHelper;
import com.brasavia.android.iab.googleplay.IabResult;
import com.brasavia.android.model.DownloadFileParams;
import com.brasavia.android.module.object.JsonKeys;
import com.brasavia.android.task.PurgeTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.commons.lang.math.NumberUtils;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.comscore.analytics.comScore;
import com.library.preferences.SPOptionPage;
import com.library.utilities.PdfUtils;
import com.brasavia.android.util.BitmapUtil;
import com.brasavia.android.util.WebUtil;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.Arrays;
import com.android.volley.VolleyError;
import com.library.task.VolleyCallback;
import com.library.task.VolleyInstance;
import android.database.DatabaseUtils;
import com.brasavia.android.callback.AddPagesToDatabase;
import java.util.Iterator;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.library.views.AutofitTextView;
import com.brasavia.android.module.browsemode.BrowseMode;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import com.androidquery.callback.BitmapAjaxCallback;
import com.bumptech.glide.Glide;
import com.google.gson.JsonElement;
import com.brasavia.android.callback.JsonDownloadImageCallback;
import com.brasavia.android.model.BottomSheetItem;
import java.util.List;
import org.apache.commons.lang.StringEscapeUtils;
import android.view.Menu;
import android.view.inputmethod.InputMethodManager;
import com.lorsavan.LoginManager;
import com.library.preferences.SPMainValues;
import com.telsavio.gridview.app.RSSActivity;
import android.os.Handler;
import com.library.utilities.DateUtils;
import java.lang.ref.WeakReference;

/**
 * The activity is also the callback target for the thumbnail, article, index and search fragments.
 * The static instance field is set in onCreate, so getInstance returns the most recently created
 * activity, and static helpers such as executeJavascript reach the activity through it.
 */
@SuppressWarnings("deprecation")
@SuppressLint("NewApi")
public class BrasaVia extends BaseMainActivity implements View.OnTouchListener, OnThumbnailListener, OnArticleModeCallback, OnIndexCallback, OnSearchCallback {
	/**
	 * getTag returns the same literal, so log output from this activity and from the base class
	 * share one tag.
	 */
	private static final String TAG = "NEWS_MEMORY";
	/**
	 * Assigned only in onCreate and never cleared in this class, so after a recreation it points
	 * at the newest activity. Callers that run before onCreate see null.
	 */
	private static BrasaVia instance;
	/** AndroidQuery object */
	AQuery aq;
    /**
     * RelativeLayout of the central view containing the fullRes HD pages
     */
	public RelativeLayout midResView;

	/**
	 * True while the landing page WebView is shown. setIssuePath then defers opening the index
	 * until xc_closeLandingPage arrives, and that handler starts the stored optionPageIntent once
	 * and clears this flag.
	 */
	boolean didSplashShow = false;
	/**
	 * Read once by performZoomToScale, which then moves the scroll target 200 dp up and to the
	 * left and clears the flag.
	 */
	boolean comingFromShowPointer = false;

	/**
	 * Both flags suppress one scroll report. scrollToPage clears them when the scroll comes back
	 * from article mode (afterArticleMode=1). The next scroll branch in sendPathToGoogleAnalytics
	 * skips its report and sets the flag back to true, so only that one report is lost.
	 */
	boolean trackNetMetrix = true;
	/**
	 * On tablets the scroll report is sent even while this flag is false, and the flag is only
	 * re-armed on the phone path.
	 */
	boolean trackAnalyticsScroll = true;

	/**
	 * Started in onCreate only when the account id in UA was read. onDestroy stops it, catching
	 * any RuntimeException.
	 */
	public GoogleAnalyticsTracker tracker;
	/**
	 * Receives page views in sendPathToGoogleAnalytics whenever UAQuadevia is set, including
	 * scroll reports that the other services skipped.
	 */
	public GoogleAnalyticsTracker trackerQuadevia;

	/**
	 * Set by the TextToSpeech init callback when the status is anything other than ERROR.
	 */
	boolean TTSInitializedCorrectly = false;
	public static boolean useMBitmapCorrection = false;
	/**
	 * Shared engine created by initTTS. handleLocal recreates it when it is null before speaking,
	 * and onDestroy stops it, shuts it down and sets it to null.
	 */
	public static TextToSpeech textToSpeech;
	/**
	 * Compared against in showSlotsAt, where a value of 0 or below hides the back buttons, and in
	 * the xc_scrollToPage branch, where a request for this same page is only confirmed.
	 */
	public int pageShowed = 0;
	/**
	 * Size state of the search popup: "gone", "expanded" or "minimized". The dismiss listener
	 * reads it to decide whether to reopen the popup large or shrink it.
	 */
	public String statusOfPopup = "gone";
	/**
	 * Last action taken on the search popup: "neither" when it opens, "dismiss" from the close
	 * button, "minimize" from the minimize button. Only "dismiss" closes the popup for good.
	 */
	public String whichButtonClicked = "gone";
	/**
	 * Analytics account id from PSetup googleAnalyticsAccount. Several methods reload both ids
	 * whenever either one is null or empty before they report, so a late PSetup load is still
	 * picked up.
	 */
	public String UA = null;
	public String UAQuadevia = null;
	/**
	 * rempAccount from PSetup. When it is not null, read, zoom and scroll reports are also sent to
	 * the core's xc_statistics function, and message 36 sends the startup report.
	 */
	String remp = null;
	/**
	 * When adobeAnalyticsRSID is set, article reads are also tracked through Analytics.trackAction
	 * with context variables.
	 */
	String adobeAnalyticsRSID = null;
	String adobeAnalyticsPropsList = null;
	/** Defines if app should send data to comScore services */
	Boolean comScoreEnabled = false;
	/**
	 * Set in onTouch once a touch has been held longer than holdCounter ms. While it is set, the
	 * next events take the release branch, which redraws the slots around the touched page and
	 * schedules checkFullPage; that branch also clears the flag.
	 */
	public boolean forceHighResLoad = false;
	/**
	 * Hold threshold in ms, measured from ACTION_DOWN. Each time it is crossed it grows by 500, so
	 * one long hold forces high resolution at 2000, 2500, 3000 ms and so on. ACTION_UP resets it
	 * to 2000.
	 */
	public int holdCounter = 2000;

	/**
	 * Set by scrollBackSectionButtonClicked and scrollForwardSectionButtonClicked.
	 */
	boolean comingFromBackSectionButton = false;
	boolean comingFromForwardSectionButton = false;
	/**
	 * When true, the back page and back section buttons stay invisible in showSlotsAt and in both
	 * button helpers. scrollForwardPageButtonClicked clears it once the target page is 1 or later.
	 */
	public boolean hideBackButtons = false;
	/**
	 * Prevents a second popup from opening. The close button's dismissal clears it; rotation sets
	 * it again so that message 34 can reopen the popup.
	 */
	boolean searchPopupIsShowing = false;

	/**
	 * Row count of the pages table read by getPageNumbersInDb. It is -1 until that runs and -2
	 * when the count query returns no row.
	 */
	static int numOfPagesInDb = -1;
	/**
	 * Path of the pages database last requested by downloadDatabase. getPageNumbersInDb prefers it
	 * over issueDbPath and rewrites a ".zip" ending to ".db" in place.
	 */
	public static String dbToLoadFrom = "";

	/**
	 * Files directory plus the db_filename column of the first row of the databases table in
	 * database.db.
	 */
	public static String issueDbPath = "";
	public static boolean hasPageTextPDF = false;

	// javascript interface globals
	private JavascriptDatabases database;

	/**
	 * Default user agent of the core WebView, read in onCreate before any override set by
	 * setCoreUserAgent.
	 */
	public static String userAgent;
	/**
	 * Static context used where no instance is at hand: by changeNetwork and by handler message 9.
	 */
	public static Context mContext2;

	/**
	 * Shared with the JavaScript core under the name IssueProgressBar. onConfigurationChanged
	 * shows the bar again after a rotation if it was visible, and going offline hides it.
	 */
	public ProgressBarViewController myAppProgressBarViewController;

	/** WebView running the javascript core */
	public static WebView wbvJavascriptCore;
	public static boolean javascriptExecDead = false;
	/**
	 * True while an edition download is running. Handler message 4 sets it on tablets and
	 * handleDownloadButton sets it when a show request is refused. While it is set, parseImages
	 * skips the download button's icon and addButtonToParent restores the spinner and the last
	 * progress text.
	 */
	public static boolean currentlyDownload = false;

	/**
	 * One entry per horizontal slot, holding the page id as a string. A double truck takes two
	 * slots, the second holding the placeholder "-1". Built by handlePageInit and emptied by
	 * clearSharedVariables; many methods return early when it is empty.
	 */
	public String[] pages = new String[0];
	/**
	 * Parallel to pages. True only at the first slot of a double truck; its placeholder slot and
	 * single pages are false.
	 */
	public boolean[] doubleTrucks = new boolean[0];

	/**
	 * Last URL shown in the search popup. Once it is set, opening the popup again loads it instead
	 * of the URL passed in, and message 34 reopens the popup with it after a rotation.
	 */
	static String lastLoadedUrlForSearch = "";

	/** Actual scale factor */
	public float actualScale = 1.0f;
	/**
	 * Set to the fit scale by fitPages and handleWindowResize. Any scale within 0.1 above it
	 * counts as unzoomed, which enables paging.
	 */
	float minimumScale = 0.6f;
	/**
	 * Upper limit for setZoom; zoomToScale refuses to apply any scale above it.
	 */
	float maximumScale = 15.0f;

	/**
	 * Unscaled page width. handlePageInit sets it to 80% of the core's frameWidth, so 1000 gives
	 * 800. readDefaultParams sets it from ipadFrameWidth without that reduction.
	 */
	public int pageWidth = 40;
	/**
	 * Width of one slot. It is set equal to pageWidth everywhere in this class. Slot i starts at i
	 * * slotWidth * actualScale pixels in the scroller.
	 */
	public int slotWidth = pageWidth;
	/**
	 * Unscaled page height, set the same way as pageWidth from frameHeight or ipadFrameHeight.
	 */
	public int pageHeight = 60;
	/**
	 * Slot index last passed to showSlotsAt. It starts at -1 so that the first call always counts
	 * as a new page and sends analytics.
	 */
	public int pageViewed = -1;
	/**
	 * 1 or 2 pages per view, taken from getNumberPageToShow. In two-page mode, scrolling snaps to
	 * odd slots.
	 */
	public int numberPagesToShow = 1;
	/**
	 * Scale at which slot views switch to high-resolution images. It is only ever raised: by
	 * getScaleToFit, by handleWindowResize, and by xc_resetZoomForHR.
	 */
	public float zoomForHR = 1.4f;

	/**
	 * True while a zoom is in progress (set in zoomToScale, cleared at the end of setZoom).
	 * showSlotsAt skips drawPage while it is true.
	 */
	public boolean isScaling = false;
	/**
	 * True while the scale is close to the minimum. setZoom uses it to snap zoom targets to a
	 * spread.
	 */
	public boolean pagingEnabled = true;
	public boolean fitPage = false; // is fit mode enabled

	/** Defines whether or not a newspaper index has been loaded already. **/
	public boolean indexLoaded = false;
	/** Defines whether or not startApplication has completed. **/
	public boolean appStarted = false;

	/** Defines if app is connected */
	public boolean online = true;
	/**
	 * Default for network until initApplication reads it.
	 */
	static final int NETWORK_UNKNOWN = -1;
	/**
	 * The value initApplication stores in network when it starts without a connection.
	 */
	static final int NETWORK_3G = 1;
	/** Defines connection type */
	public int network = NETWORK_UNKNOWN;

	/**
	 * Maps a page id string to its slot index. All "-1" placeholders share one key, so that key
	 * maps to the last placeholder's slot. Unknown ids return null and throw when unboxed to int.
	 */
	public HashMap<String, Integer> translateId = new HashMap<String, Integer>();

	public static boolean didJustFinishPinching = false;
	/**
	 * Armed by a second pointer landing within 200 dp of the first. The next ACTION_POINTER_UP
	 * sends a tap at (x_focus, y_focus) and disarms it.
	 */
	boolean twoFingerTap = false;

	/**
	 * True between ACTION_DOWN and ACTION_UP as seen by onTouch.
	 */
	public static boolean isUserCurrentlyTouchingTheScreen = false;

	/** Startup view shown while the index is loading */
	public RelativeLayout myStartupViewController = null;

	public TaskQueue[] myTaskQueue = new TaskQueue[] { new TaskQueue(), new TaskQueue() };
	public TaskQueue hrQueue = new TaskQueue();
	/**
	 * Queue for analytics reports and full-page zip loads, so these never run on the UI thread.
	 */
	public TaskQueue backgroundQueue = new TaskQueue();

	/**
	 * Display density from onCreate. onTouch scales the 200 dp two-finger distance by it, and
	 * performZoomToScale scales its 200 dp offset by it.
	 */
	public static float screenDensity;

	/**
	 * Number of PageView slots kept alive. A page is drawn into the view whose id is its slot
	 * index modulo 3, so slots 0, 3 and 6 share one view. Several methods use the literal 3 for
	 * the same purpose.
	 */
	static final int SLOT_NUMBER = 3;
	/** Options used to decode page bitmaps */
	BitmapFactory.Options myBitmapOptions;

	/**
	 * ACTION_DOWN position. A move of more than 10 px on either axis from here marks the gesture
	 * as a scroll.
	 */
	private float startX;
	private float startY;

	/**
	 * Midpoint between the two fingers of a pending two-finger tap, in view coordinates.
	 */
	int x_focus = 0;
	int y_focus = 0;

	/** Total height of root/parent view */
	public int screenHeight = 0;
	/** Total width of root/parent view */
	public int screenWidth = 0;
	/**
	 * Horizontal space left beside the pages at the current scale: viewport width minus pageWidth
	 * * actualScale * numberPagesToShow, and 0 when that is negative or fitPage is on. setZoom
	 * adds half of it, converted to page units, to the zoom target.
	 */
	float border;

	/**
	 * Two-axis scroller holding midResView. onCreate routes all of its touches through onTouch.
	 */
	public TwoDScrollView myScrollView;

	/**
	 * The icons in this group are kept by parseFunction so that state changes can tint or swap
	 * them. Each stays null if the loaded button bar has no button with that function.
	 */
	public ImageView indexImage;
	public ImageView fitImage;
	public ImageView browseImage;
	public ImageView searchImage;
	public ImageView thumbnailImage;
	public ImageView calendarImage;
	/** Special sections button. */
	public ImageView imgSpecialSections;
	public ImageView upImage;

	/**
	 * Article arrows of the footer. grayIndexIcons dims them and replaces their click handling
	 * with nothing.
	 */
	public ImageView prevImage;
	public ImageView nextImage;
	/**
	 * Page labels above the pages. setPageLabelVisibility controls them and respects the
	 * hidePageLabel setting.
	 */
	public FontTextView pageNumberTextViewLeft;
	public FontTextView pageNumberTextViewRight;
	/**
	 * Cell of the download button, set by addButtonToParent. Its visibility depends on
	 * connectivity, database status and download progress.
	 */
	public RelativeLayout downloadButtonLayout;
	/**
	 * Progress container shown by displayViewWithProgress and hidden by changeVisibility, which
	 * finds it by its tag.
	 */
	public RelativeLayout editionProgressContainer;
	public ProgressBar editionProgressBar;
	/**
	 * Icon of the download button. During a download it shows the waitwhite.gif spinner.
	 */
	public ImageView loadingImageView;
	/**
	 * Startup loading message, set by initApplication and hidden by hideStartupView.
	 */
	public FontTextView loadingText;
	/**
	 * xml indexed button icons
	 */
	public FontTextView loadingTextViewPercent;
	/**
	 * Both detectors are fed from onTouch before the activity's own touch logic runs.
	 */
	ScaleGestureDetector myScaleGestureDetector;
	GestureDetector myGestureDetector;
	/**
	 * Views of the More bottom sheet, looked up the first time the sheet is displayed.
	 */
	private LinearLayout llyBottomSheet;
	private ScrollView scvBottomSheet;
	/**
	 * Footer colours parsed from the button bar JSON, defaulting to black and white, and reused
	 * for the bottom sheet rows.
	 */
	private int footerBackgroundColor;
	private int footerTextColor;

	/**
	 * Page labels from handlePageInit. They have no placeholders, so index i is the label of the
	 * i-th page id in pageIds.
	 */
	ArrayList<String> pageNumbersString;
	/**
	 * Page ids parallel to pageNumbersString. handlePageInit uses it to turn a label held in
	 * pageToScrollTo into a page id.
	 */
	ArrayList<String> pageIds;

	/**
	 * Filled by getPageNumbersInDb from the pages table and keyed by pageId: the section name, and
	 * the numeric page label when the label is numeric.
	 */
	static SparseArray<String> pagesSectionName;
	static SparseIntArray pageNumbers;

	/** Disables page navigation scroll buttons.*/
	Boolean disableScrollButtons = false;
	public Boolean atOtherSide = false;
	/** Disables hiding of the startup view when the index is loaded.*/
	private Boolean disableSplash = false;
	/**
	 * Read by the OptionPage flow. Cleared when login or the option page is opened from a button
	 * or while issues are stored; handler message 9 sets it before opening the subscribe page.
	 */
	public Boolean killFromOptionPage = true;
	/** Defines whether in-app billing is enabled */
	Boolean iabEnabled = false;
	/** Public key used for in-app billing */
	String iabPublicKey = "";
	/** Defines whether the pSetup marks this as a Wegener media app */
	public Boolean wegenerMediaApp = false;
	/**
	 * Set by downloadDatabase. While it is true, confirmJavascriptChannel and confirmAjaxChannel
	 * send nothing to the core.
	 */
	public boolean haltJSConfirm = false;
	/** Highlight color read from pSetup */
	public HighlightColor highlightColor = null;
	/**
	 * Set by the startActivity override and cleared in onUserLeaveHint.
	 */
	public boolean startingActivity = false;
	public LinkedList<String> zippedImagesDownloadQueue = null;
	public LinkedList<String> multiZippedImagesDownloadQueue = null;

	public boolean shareDialogOpen = false;
	/**
	 * Download tasks started by checkIfMultiZipDownloadQueueIsEmpty. resetQueue cancels and clears
	 * them.
	 */
	public ArrayList<DownloadFileTask> multizipTasks = new ArrayList<DownloadFileTask>();

	/**
	 * Result slot that checkSku returns. It is reset to "" on each call and filled either directly
	 * or from the billing setup callback.
	 */
	public String skuInformation = "";
	/**
	 * Page requested by a special section link. setIssuePath or handlePageInit pass it to the core
	 * as pageToScrollToFromSetNewspaper and clear it. A numeric value is used as a page id; any
	 * other value is matched against the page labels.
	 */
	public String pageToScrollTo = "";
	public String issueFromSetIssuePath = "";
	public String editionFromSetIssuePath = "";
	/**
	 * Index opening deferred by setIssuePath while the landing page is up; xc_closeLandingPage
	 * runs it with indexURLToLoad.
	 */
	public boolean openIndexAfterSplash = false;
	public String indexURLToLoad = "";
	/**
	 * Cleared by parseIcon when a local icon is set for openOptionPageEditions, so setIssuePath
	 * then stops replacing that icon with the calendar icon.
	 */
	public boolean shouldUseDefaultCalendarIcon = true;
	/**
	 * Left slot of the visible spread as computed by getActualPageId. pageShowed uses it to
	 * refresh the page labels.
	 */
	public int pageDisplayed = 0;
	/**
	 * Set when the alternative index button opens the second index level.
	 */
	public boolean comingFromUpIndexButton = false;
	/**
	 * Cleared by onTouch on a release that did not scroll over an existing slot.
	 */
	public boolean justDoubleTapped = false;
	/**
	 * true if in index
	 */
	public boolean firstIndexOpened = false;
	/**
	 * Set by the page scroll buttons and cleared by pageShowed once the labels are refreshed.
	 */
	public boolean comingFromButtonClick = false;
	/**
	 * last loading text shown on the download button
	 */
	public String lastDisplayedLoadingText = "";
	/**
	 * Set when an index request without an issue arrives on a landscape tablet, so the index can
	 * open later.
	 */
	public boolean openIndexAfterLoading = false;
	/** Defines if fragments should be resized. */
	public boolean resizeFragments = false;
	/**
	 * True from the final speak call of speakTextBody until stopText runs.
	 */
	public boolean currentlySpeaking = false;

	/**
	 * Position and adapter of the article currently shown
	 */
	public int mCurrentPositionInArticleArray = 0;
	/**
	 * Selects the list read by getCurrentEditorial: 0 search items, 1 editorials, 2 editorials
	 * with ads, 3 with graphics, 4 without page layouts, 5 all editorials. Any other value,
	 * including the initial -1, gives null.
	 */
	public int mCurrentAdapterInArticleMode = -1;

	/**
	 * Last button bar JSON read by retrieveJsonButtons. An unknown bar code returns this previous
	 * value.
	 */
	String jsonButtonsBar = "";
	/**
	 * More menu JSON, read once on the first openMore and cached for the rest of the activity's
	 * life.
	 */
	String jsonButtonsMoreMenu = "";
	/**
	 * Cleared by onArticleClose.
	 */
	public boolean currentlyFullScreen = false;
	/**
	 * True while an article is open. getNumberPageToShow and the button bar choice depend on it.
	 */
	public boolean articleCurrentlyOpen = false;
	public boolean fitMode = true;
	/**
	 * True while resizeFragments has the article pane open.
	 */
	public boolean fragmentsOpen = false;

	/**
	 * Highlight tints parsed from the bar JSON only while they are still 0, so the first bar
	 * parsed fixes them. changeButtonIcon tints only when both are non-zero and highlighting is
	 * enabled.
	 */
	int buttonHighlightColor = 0;
	int defaultButtonHighlightColor = 0;
	boolean enableHighlighting = false;

	/**
	 * These custom button fields are set by parseIcon when a local icon with a non-empty off
	 * variant exists. Without highlighting, changeButtonIcon then swaps between the on and off
	 * images instead of tinting.
	 */
	boolean customBrowseButton = false;
	String customBrowseButtonOn = "";
	String customBrowseButtonOff = "";
	String customBrowseButtonSpecial = "";
	boolean customThumbsButton = false;
	String customThumbsButtonOn = "";
	String customThumbsButtonOff = "";
	boolean customIndexButton = false;
	String customIndexButtonOn = "";
	String customIndexButtonOff = "";

	/**
	 * Custom on/off icons for the fit button, used by changeFitModeButtonState instead of the
	 * built-in drawables.
	 */
	boolean customFitButton = false;
	String customFitButtonOn = "";
	String customFitButtonOff = "";

	/**
	 * True from the start of a pages database download until the page-adding callback finishes.
	 */
	public boolean currentlyDownloadingPagesDb = false;
	/**
	 * Set in onTouch once a move exceeds 10 px and reset on release.
	 */
	public boolean isScrolling = false;
	boolean zoomedFromUser = false;
	/**
	 * Index of the image queue that receives the next load, alternating 0, 1, 0, 1.
	 */
	private int loadImgPointer = 0;

	/**
	 * Running pages database download; resetQueue cancels it.
	 */
	public DownloadFileTask downloadFile;
	/**
	 * Shared loading dialog used by showLoading and hideLoading, and hidden once startApplication
	 * finishes.
	 */
	public ProgressDialog _progressDialog = null;
	/** Defines whether the app runs offline */
	public boolean offline = false;

	/**
	 * Static because the section buttons are shared with static code. setMidResBorder looks up all
	 * four scroll buttons again on every call.
	 */
	static ImageButton scrollBackSectionButton;
	ImageButton scrollBackPageButton;
	ImageButton scrollForwardPageButton;
	ImageButton scrollForwardSectionButton;

	/**
	 * Set by clearSharedVariables. openArticle then builds a fresh ArticleMode instead of reusing
	 * the one on screen.
	 */
	public boolean clearArticleViewPager = false;
	public boolean offlineArticleMessageShowed = false;
    /**
     * This is used to know in which top tab the user is in right now :
     * <ul>
     * <li><b>THUMB for Thumbnail</b></li>
     * <li><b>SEARCH for Search</b></li>
     * <li><b>BROWSE for Browse</b></li>
     * <li><b>ARTICLE for Article</b></li>
     * <li><b>NONE for none of the above</b></li>
     * </ul>
     */
    /**
     * <pre>
     * Keeping track of which views are hidden or visible
     * 1 = Browse, 2 = Article, 3 = Search, 4 = Thumb, 5 = None
     * </pre>
     */
	public CurrentState currentState = CurrentState.BROWSE;

    /**
     * 	Set after a rotation; the browse windows are resized once when browsing again
     */
	public boolean justRotatedScreenResizeBug = false;
	/**
	 * Root returned by inflating the popup layout. onConfigurationChanged finds the close button
	 * through it.
	 */
	static View searchPopupLayout;
	/**
	 * Absolute folder of the open issue with a trailing separator, set by setIssuePath.
	 * unzipHighResImages and handleExtra build file paths from it.
	 */
	public String currentIssuePath;
	RelativeLayout myLayout;
	/**
	 * Footer bar that parseImages empties and refills. addButtonToParent sets its orientation:
	 * vertical in landscape, horizontal in portrait.
	 */
	LinearLayout buttonBarContainer;
	/**
	 * Gray overlay over the pages during a database download. Its touch listener consumes every
	 * touch.
	 */
	RelativeLayout grayContainer;
    /**
     * Whether a pending dismissal should still be carried out
     */
	public boolean dismissAlreadyScheduled = false;
	/** Instance of selected Tab of the option page */
	private String optionPageTabToOpen;
	/**
	 * Runs SQL requests coming from the core and from the favorites helpers.
	 */
	public SqlHandler sqlHandler;
	/** Database handler, used to check for a custom index */
	public DatabaseHandler mDatabaseHandler;
	/**
	 * Not read in this class.
	 */
	public Map<String, String> map;
	/**
	 * Issue chosen in the offline dialog. It starts at the current issue and changes on each tap
	 * of the list.
	 */
	EditionItem offlineMenuClickedItem;
	ProgressBar pgrLandingPage;
	/** Scroll handler of the web view */
	WebViewScrollHandler myWebViewScrollHandler;
	/**
	 * Landing page view. The xc_closeLandingPage branch slides it up and hides it.
	 */
	public WebView wbvLandingPage;
	/** Defines if the current issue has special sections. */
	public boolean containsSpecialSections;
	/** Intent last used to open the Option Page. */
	Intent optionPageIntent;
	/** The name of the server, used to build the option page url */
	/** Base path where ipad.php is read from */
	String serverName, webAppUrl;

	 /**
     * States
     */
	public enum CurrentState {
		/**
		 * Each state carries a number: 5 none, 4 thumb, 3 search, 2 article, 1 browse.
		 */
		NONE(5),
		THUMB(4),
		SEARCH(3),
		ARTICLE(2),
		BROWSE(1);

		/**
		 * The numeric code given in the constructor.
		 */
		private final int state;

		private CurrentState(int state) {
			this.state = state;
		}
	}

	/**
	 * Created while the activity is constructed on the UI thread, so the handler processes its
	 * messages on that thread; it holds the activity only weakly.
	 */
	final MainViewThreadHandler mainViewThreadHandler = new MainViewThreadHandler(this);

	/**
	 * Turns a two-finger tap at screen point (x, y) into a page and page-relative coordinates and
	 * sends them to xc_twoFingerClickedXY. The slot is (scrollX + x) / (slotWidth * actualScale);
	 * in right-to-left layouts x is mirrored within the visible pages. Example with scrollX 0,
	 * slotWidth 800, scale 0.5 and x 500: slot (0 + 500) / 400 = 1, posX = (500 % 400) / 0.5 =
	 * 200. The method returns true whether or not a page was hit.
	 */
	public boolean twoFingerTap(int x, int y) {
		log("twoFingerTap x = " + x + " y = " + y);
		int pageClickedId = (int) ((myScrollView.getAbsScrollX() + (isRTL() ? ((slotWidth * actualScale * numberPagesToShow) - x) : x)) / (slotWidth * actualScale));
		String pageClickedIdString = "";
		int posX = (int) (x % (slotWidth * actualScale) / actualScale);
		// posY is the unscaled vertical position, adding the vertical scroll before dividing by
		// the scale.
		int posY = (int) ((myScrollView.getScrollY() + y) / actualScale);

		// Taps outside the slot range send nothing.
		if (pages.length > pageClickedId && pageClickedId >= 0) {
			// a spacer belongs to a double truck, so the page spans two slots
			int slotsWide = 2;
			if (pages[pageClickedId].equals("-1")) {
				// spacer is to the left of the page clicked so decrement by 1
				pageClickedId--;
				// and increment the posX by the slot width length
				posX += slotWidth;
			} else if (!doubleTrucks[pageClickedId]) {
				// A single page spans one slot; double trucks and their placeholders span two.
				slotsWide = 1;
			}

			// Fallback size when no slot view exists for this index; a slot view's own page size
			// takes precedence.
			int width = slotWidth * slotsWide;
			int height = pageHeight;

			// Slot views are found by id, the slot index modulo SLOT_NUMBER.
			PageView page = (PageView) this.findViewById(pageClickedId % SLOT_NUMBER);

			if (page != null) {
				width = page.pageWidth;
				height = page.pageHeight;
			}

			pageClickedIdString = pages[pageClickedId];
			// The call looks like xc_twoFingerClickedXY(12,200,340,800,1200): page id, x, y, width
			// and height in page units.
			String JSFunctionCall = "xc_twoFingerClickedXY(";

			JSFunctionCall += pageClickedIdString + ",";

			JSFunctionCall += posX;
			JSFunctionCall += ",";
			JSFunctionCall += posY;
			JSFunctionCall += ",";
			JSFunctionCall += width;
			JSFunctionCall += ",";
			JSFunctionCall += height;
			JSFunctionCall += ")";

			executeJavascript(JSFunctionCall);
		}
		return true;
	}

	final float resize = 0.8f;
	public String applicationId = "";
	/** Current Version of Application */
	String version = "";
	String alertTitle = "";
	String confirmTitle = "";
	String confirmCallback = "";

	/**
	 * Switches each slot view between mid and high resolution. At or above zoomForHR, views that
	 * are not yet full page are switched on and full ones reload their HR image; below it, full
	 * views are switched off. The method then posts handler message 1 after 500 ms, and message 1
	 * calls it again, so it keeps repeating every half second after the first call.
	 */
	public void checkFullPage() {
		log("checkFullPageDebug");
		
		// Runs from the last child backwards, checking the type before casting.
		for (int i = (midResView.getChildCount() - 1); i >= 0; i--) {
			if (midResView.getChildAt(i) instanceof PageView) {
				PageView pageView = (PageView) midResView.getChildAt(i);
				if (pageView != null) {
					if (actualScale >= zoomForHR) {
						if (pageView.isFullPage == false) {
							pageView.setFullPage(true);
						} else {
							// already FullPage, but load HR again
							pageView.handleFullPage(null);
						}
					} else {
						if (pageView.isFullPage) {
							// zoomed enough to not justify the use of HR
							pageView.setFullPage(false);
						}
					}
				}
			}
		}
		
		// Message 1 brings control back to this method.
		sendMainThreadMessageDelayed(0, 500, null);
	}

	/**
	 * Applies a scale to the scene. midResView is resized to pages.length * slotWidth by
	 * pageHeight, both scaled; every child is rescaled (each must be a PageView because of the
	 * cast); paging is decided and xc_zoomed informs the core using actualScale rather than the
	 * argument. Example: 10 slots of 800 at scale 0.5 give a 4000 px wide scene.
	 */
	public void setScale(float myScale) {
		log("setScale " + myScale);

		// The border and buttons are laid out first, from the actualScale that callers set before
		// calling.
		setMidResBorder();
		midResView.setLayoutParams(new FrameLayout.LayoutParams((int) (pages.length * slotWidth * myScale), (int) (pageHeight * myScale)));

		for (int i = (midResView.getChildCount() - 1); i >= 0; i--) {
			PageView pageView = (PageView) midResView.getChildAt(i);
			if (pageView != null) {
				pageView.setScale(myScale);
			}
		}

		// Paging stays on while the scale is less than 0.1 above the minimum: with a minimum of
		// 0.6, 0.65 still pages and 0.75 does not.
		pagingEnabled = (minimumScale > (myScale - 0.1)) ? true : false;

		executeJavascript("xc_zoomed(" + actualScale + "," + minimumScale + ",false,false)");

		// The resolution check runs after the resize, so views compare the new scale with
		// zoomForHR.
		checkFullPage();
	}

	/**
	 * Called when a fling ends at scrollToX. It draws the slots around the page near the middle,
	 * records it in pageDisplayed, refreshes labels and reports from the view centre, and
	 * schedules checkFullPage once the fling time has passed.
	 */
	public void fling(int scrollToX, long time) {
		int pageId = getActualPageId(scrollToX);
		showSlotsAt(pageDisplayed = pageId);
		pageShowed(scrollToX + (myScrollView.getWidth() / 2));
		sendMainThreadMessageDelayed(1, (int) time, null);
	}

    /**
     * Returns the slot under a point a quarter of the view width (two-page mode) or half of it
     * (one-page mode) past scrollToX. Example: a 1200 px view, one page, 600 px per slot:
     * scrollToX 1000 gives (1000 + 600) / 600 = 2.
     */
    private int getActualPageId(int scrollToX) {
        int fly = 0;
        if (numberPagesToShow == 2) {
            fly = myScrollView.getWidth() / 4;
        } else {
            fly = myScrollView.getWidth() / 2;
        }
        return (int) ((scrollToX + fly) / (slotWidth * actualScale));
    }

	/**
	 * Touch handler of the page scroller. It feeds both gesture detectors, then tracks scrolls,
	 * long holds and two-finger taps. It returns false, so the scroller still receives and handles
	 * the event itself.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		myScaleGestureDetector.onTouchEvent(event);
		myGestureDetector.onTouchEvent(event);

		int action = event.getAction();
		int masked = event.getActionMasked();
		log("onTouch getAction = " + action + " | getActionMasked() = " + masked + " | int action = " + (action & masked));

		// The AND of the raw action with the masked action equals the masked action, so pointer
		// events compare equal to ACTION_POINTER_DOWN and ACTION_POINTER_UP whatever the pointer
		// index.
		action = (action & masked);
		if (action != MotionEvent.ACTION_UP && forceHighResLoad == false) {
			if (action == MotionEvent.ACTION_MOVE) {
				float totalDisplacementX = Math.abs(startX - event.getX());
				float totalDisplacementY = Math.abs(startY - event.getY());
				float totalDisplacement = Math.max(totalDisplacementX, totalDisplacementY);

				// Movement above 10 px on either axis counts as scrolling, so the release does not
				// clear the double-tap flag.
				if (totalDisplacement > 10) {
					isScrolling = true;
				}

				long currentTime = event.getEventTime();
				long startTime = event.getDownTime();
				long timeHeldInMilliseconds = currentTime - startTime;

				// Hold time is measured from ACTION_DOWN. Crossing the threshold forces high
				// resolution and raises the threshold by 500 ms for the next trigger.
				if (timeHeldInMilliseconds > holdCounter) {
					holdCounter += 500;
					forceHighResLoad = true;
				}
			} else if (action == MotionEvent.ACTION_DOWN) {
				startX = event.getX();
				startY = event.getY();
				isUserCurrentlyTouchingTheScreen = true;
			} else if (action == MotionEvent.ACTION_POINTER_DOWN) {
				// Only a second finger is considered; a third pointer does not arm a tap.
				if (event.getPointerCount() == 2) {
					float x0 = event.getX(0);
					float x1 = event.getX(1);
					float y0 = event.getY(0);
					float y1 = event.getY(1);
					float xdiff = Math.abs(x1 - x0);
					float ydiff = Math.abs(y1 - y0);

					// Fingers closer than 200 dp, e.g. 400 px at density 2, count as a two-finger
					// tap; wider spreads are left to pinch zoom.
					float maximumDistance = 200 * screenDensity;

					// now if both fingers are close together, then start
					// the two finger touch event
					if ((float) Math.sqrt((xdiff * xdiff) + (ydiff * ydiff)) < maximumDistance) {
						// get the x and y right at the middle so we can do the twoFingerTap
						float high_x = (x1 > x0) ? x1 : x0;
						float high_y = (y1 > y0) ? y1 : y0;
						// The larger coordinate minus half the difference is the midpoint, e.g. x0
						// 100 and x1 300 give 200.
						x_focus = (int) (high_x - (xdiff * 0.5));
						y_focus = (int) (high_y - (ydiff * 0.5));

						twoFingerTap = true;
					}
				}

			} else if (action == MotionEvent.ACTION_POINTER_UP) {
				// The tap fires when either finger lifts, and the flag is cleared so it fires only
				// once.
				if (twoFingerTap) {
					twoFingerTap(x_focus, y_focus);
					twoFingerTap = false;
				}
			}
		} else {
			// Reached on release and on any event while forceHighResLoad is set.
			if (action == MotionEvent.ACTION_UP) {
				isUserCurrentlyTouchingTheScreen = false;
			}

			int x = (int) event.getX(0);
			// Slot under the first pointer, without scaling x. It becomes the centre of the slots
			// drawn below.
			int pageClickedId = (int) ((myScrollView.getAbsScrollX() + x) / (slotWidth * actualScale));

			// A release that did not scroll, over an existing slot, clears the double-tap flag.
			if (isScrolling == false && pages.length > pageClickedId && justDoubleTapped) {
				justDoubleTapped = false;
			}

			isScrolling = false;

			// High resolution is rechecked half a second after the touch settles.
			sendMainThreadMessageDelayed(1, 500, null);
			showSlotsAt(pageClickedId);
			forceHighResLoad = false;
			if (action == MotionEvent.ACTION_UP) {
				holdCounter = 2000;
			}
		}
		return false;
	}

    /**
     * Posts a message to MainViewThreadHandler, whose switch on the code chooses the action; obj
     * carries data such as the zoom map for code 2. Callers on any thread can use it to get work
     * onto the UI thread.
     */
    public void sendMainThreadMessageDelayed(int what, int delay, Object obj) {
        Message m = Message.obtain();
        m.what = what;
        m.obj = obj;
        mainViewThreadHandler.sendMessageDelayed(m, delay);
    }

    /**
     * Immediate variant of sendMainThreadMessageDelayed, e.g. used for the low-memory clear (code
     * 8) and the zoom apply (code 2).
     */
    public void sendMainThreadMessage(int what, Object obj) {
        Message m = Message.obtain();
        m.what = what;
        m.obj = obj;
        mainViewThreadHandler.sendMessage(m);
    }

    /**
     * Applies the flag rather than always hiding: invisible while hideBackButtons is true, visible
     * otherwise.
     */
    public void hideBackButtons() {
        if (hideBackButtons) {
            scrollBackSectionButton.setVisibility(View.INVISIBLE);
            scrollBackPageButton.setVisibility(View.INVISIBLE);
        } else {
            scrollBackSectionButton.setVisibility(View.VISIBLE);
            scrollBackPageButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same effect as hideBackButtons(); both follow the hideBackButtons flag.
     */
    public void showBackButtons() {
        if (!hideBackButtons) {
            scrollBackSectionButton.setVisibility(View.VISIBLE);
            scrollBackPageButton.setVisibility(View.VISIBLE);
        } else {
            scrollBackSectionButton.setVisibility(View.INVISIBLE);
            scrollBackPageButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Redraws around a slot index. On a new slot it rechecks resolution and queues an analytics
     * report. It then hides the forward arrows on the last slot (unless special sections exist,
     * since moving past the end opens them) and the back arrows on the first. Finally, unless
     * scaling, it draws up to three slots starting one before pageId: pageId 5 of 20 draws 4, 5,
     * 6; pageId 0 draws 0, 1, 2; pageId 19 draws 18, 19.
     */
    public void showSlotsAt(int pageId) {
        log("showSlotAt " + pageId);
        if (pageViewed != pageId) {
            pageViewed = pageId;
            checkFullPage();
            // page tracking for the configured analytics services
            if (UA == null || UA.equals("") || UAQuadevia == null || UAQuadevia.equals("")) {
                UA = PSetup.getInstance().get("googleAnalyticsAccount");
                UAQuadevia = PSetup.getInstance().get("googleAnalyticsAccountQuadevia");
            }
            // A report is queued when any service is configured and the slot exists. The thread
            // object is handed to backgroundQueue as a task rather than started here.
            if (UA != null || remp != null || comScoreEnabled) {
                if (pageId >= 0 && pageId < pages.length) {
                    Thread t = new Thread() {
                        public void run() {
                            sendPathToGoogleAnalytics(pageId);
                        }
                    };

                    backgroundQueue.addTask(t);
                }
            }
        }

        // last slot
        if ((pageViewed + 1 >= pages.length) && (containsSpecialSections == false)) {
            scrollForwardPageButton.setVisibility(View.INVISIBLE);
            scrollForwardSectionButton.setVisibility(View.INVISIBLE);
        } else {
            scrollForwardPageButton.setVisibility(View.VISIBLE);
            scrollForwardSectionButton.setVisibility(View.VISIBLE);
        }
        // first slot
        if ((pageShowed <= 0) || hideBackButtons) {
            scrollBackSectionButton.setVisibility(View.INVISIBLE);
            scrollBackPageButton.setVisibility(View.INVISIBLE);
        } else {
            scrollBackSectionButton.setVisibility(View.VISIBLE);
            scrollBackPageButton.setVisibility(View.VISIBLE);
        }

        // Start one slot early so the page to the left is ready for a back scroll.
        int pageToStart = pageId - 1;
        if (pageToStart < 0) {
            pageToStart = 0;
        }

        // Three slots from the start, capped at the page count.
        int pagesToLoad = SLOT_NUMBER;

        pagesToLoad += pageToStart;

        if (pages != null) {
            if (pagesToLoad >= pages.length) {
                pagesToLoad = pages.length;
            }
        }

        if (isScaling == false) {
            for (int i = pageToStart; i < pagesToLoad; i++) {
                drawPage(i);
            }
        }
    }

	/**
	 * Sets the page numbers shown in the 2 elements on top of the page (left and right)
	 * 
	 * @param index
	 *            The left page to be displayed
	 */
	public void updatePageInfoNew(int index)
	{
		String leftPageNumber = "";
		
		try
		{
			log("updatePageInfoNew pageId = " + index);

			// A placeholder slot shows the number after the left page of its double truck:
			// shownPage (or page) of the previous slot's editorial, plus one.
			if (pages[index].equals("-1"))
			{
				int leftPage = Integer.parseInt(pages[index - 1]);
				// Editorials are keyed "0," plus the page id, e.g. "0,12".
				String key = "0," + leftPage;
				Editorial editorial = MainApplication.editorialsHash.get(key);

				// Example: shown page "7" gives "8". A non-numeric value throws, and the catch
				// below clears the left label.
				String tmp = "" + (Integer.parseInt(editorial.getShownPage() != null && !editorial.getShownPage().equals("") ? editorial.getShownPage() : editorial.getPage()) + 1);
				tmp = SharedFunctions.normalizePage(tmp);
				
				pageNumberTextViewLeft.setText(tmp);
			}
			else
			{
				int leftPage = Integer.parseInt(pages[index]);
				String key = "0," + leftPage;
				Editorial editorial = MainApplication.editorialsHash.get(key);

				if (editorial != null)
				{
					if (!StringUtils.isStringNullOrEmpty(editorial.getShownPage()))
					{
						leftPageNumber = SharedFunctions.normalizePage(editorial.getShownPage());
						pageNumberTextViewLeft.setText(leftPageNumber);
					}
					else
					{
						leftPageNumber = SharedFunctions.normalizePage(editorial.getPage());
						pageNumberTextViewLeft.setText(leftPageNumber);
					}
				}
			}
		}
		catch (Exception e)
		{
			pageNumberTextViewLeft.setText("");
			e.printStackTrace();
		}
		// The right label is computed separately, so a failure on the left does not block it.
		try
		{
			int rightPage = Integer.parseInt(pages[index]) + 1;

			// For a double truck, the right label is the left label plus one, e.g. "14" gives
			// "15". If the left label was not set here, the right label keeps its old text.
			if (doubleTrucks[index])
			{
				if (!leftPageNumber.equals(""))
				{
					try
					{
						String tmp = "" + (Integer.parseInt(leftPageNumber) + 1);
						tmp = SharedFunctions.normalizePage(tmp);
						pageNumberTextViewRight.setText(tmp);
					}
					catch (Exception e)
					{
						pageNumberTextViewRight.setText("");
					}
				}
			}
			else
			{
				// Otherwise the editorial for page id plus one is looked up, e.g. "0,13" after
				// page 12. Nothing changes when it is missing.
				String rightKey = "0," + rightPage;
				Editorial rightEditorial = MainApplication.editorialsHash.get(rightKey);
				if (rightEditorial != null)
				{
					String rightPageNumber;
					if (!StringUtils.isStringNullOrEmpty(rightEditorial.getShownPage()))
					{
						rightPageNumber = SharedFunctions.normalizePage(rightEditorial.getShownPage());
						pageNumberTextViewRight.setText(rightPageNumber);
					}
					else
					{
						rightPageNumber = SharedFunctions.normalizePage(rightEditorial.getPage());
						pageNumberTextViewRight.setText(rightPageNumber);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			pageNumberTextViewRight.setText("");
		}
	}

	/**
	 * Queues a background task that reports the navigation described by the given URL to the analytics services.
	 */
	public void sendPathToGoogleAnalytics(final String newArticleUrl)
	{
		// Builds the report on backgroundQueue. Three kinds exist: an article read (article and
		// title present), a page zoom (fromZoom present) and a page scroll. Each sends to the
		// analytics screen helper when UA is set, to the second tracker when UAQuadevia is set,
		// and to xc_statistics when remp is set. All exceptions are printed and dropped.
		Thread sendPathToGoogleAnalyticsThread = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					// Checking UserAgent
					if(!StringUtils.isStringNullOrEmpty(PSetup.getInstance().get("rempAccount")))
					{
						// With a rempAccount configured, tablets use the iPad agent when it is
						// set; otherwise the iPhone agent is used if set. The change runs on the
						// UI thread through setCoreUserAgent.
						if(MainApplication.isTablet && !StringUtils.isStringNullOrEmpty(PSetup.getInstance().get("rempAccountUserAgentIPad")))
						{
							setCoreUserAgent(PSetup.getInstance().get("rempAccountUserAgentIPad"));
						}
						else if(!StringUtils.isStringNullOrEmpty(PSetup.getInstance().get("rempAccountUserAgentIPhone")))
						{
							setCoreUserAgent(PSetup.getInstance().get("rempAccountUserAgentIPhone"));
						}
					}
					
					HashMap<String, String> parameters;
					
					// Parameters of the local URL; null parameters skip every report.
					parameters = BrasaViaUtil.fetchParams(newArticleUrl);
					String decodedPageUrl = "";
					
					if (parameters != null)
					{
						String label = parameters.get("label");
						String date = parameters.get("date");
						String paperCode = parameters.get("edition");
						String module = parameters.get("mode");

						// Article navigation
						if (parameters.get("article") != null && parameters.containsKey("title"))
						{
							String articleTitle = parameters.get("title").trim();
							// A leading or trailing encoded space is cut, e.g. "%20Title%20"
							// becomes "Title".
							if (articleTitle.startsWith("%20"))
							{
								articleTitle = articleTitle.substring(3);
							}
							if (articleTitle.endsWith("%20"))
							{
								articleTitle = articleTitle.substring(0, articleTitle.length() - 3);
							}
							String articleId = parameters.get("article");

							if (UA != null)
							{
								// Path shape /gaBreakout/date/edition/read/label/articleId, with
								// ":title" appended when there is a title.
								String pageUrl = "/" + MainApplication.gaBreakout + "/" + date + "/" + paperCode + "/read/" + label + "/" + articleId;

								if (!articleTitle.equals(""))
								{
									try
									{
										// decodedPageUrl keeps the readable title for the Adobe c3
										// variable; pageUrl keeps the title as received before
										// encoding.
										decodedPageUrl = pageUrl + ":" + StringUtils.decode(articleTitle);
										pageUrl = pageUrl + ":" + articleTitle;
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
								}

								// The path is encoded, the module is appended after encoding, and
								// any "?" is removed.
								pageUrl = StringUtils.encode(pageUrl);
								if (module != null && !module.equals(""))
								{
									pageUrl = pageUrl + "/" + module;
								}

								pageUrl = pageUrl.replace("?", "");

								// REMP statistics
								final String currentRempAccount = PSetup.getInstance().get("rempAccount");
								final String currentArticleId = articleId;
								if (!StringUtils.isStringNullOrEmpty(PSetup.getInstance().get("rempAccount")))
								{
									// The rempAccount URL gets "?r=" plus the encoded article id
									// and is sent through SharedFunctions.
									String rempAccountUrl = currentRempAccount.concat("?r=").concat(StringUtils.encode(currentArticleId));
									SharedFunctions.sendRempAccountAddressMessage(rempAccountUrl, mContext);
								}

								// Context for the analytics screen hit. The url value is the
								// decoded title in lower case with spaces turned into underscores,
								// e.g. "My Title" gives "my_title".
								GoogleAnalyticsModel hash = new GoogleAnalyticsModel()
										.setValue("type", "read")
										.setValue("apptype", "ePaper")
										.setValue("date", date)
										.setValue("paper", paperCode)
										.setValue("label", label)
										.setValue("article", articleId)
										.setValue("url", StringUtils.decode(articleTitle).toLowerCase().replaceAll(" ", "_"))
										.setValue("devicetype", MainApplication.isTablet ? "tablet" : "smartphone");

								// Analytics receives the decoded path, while the Quadevia tracker
								// below receives the encoded one.
								SharedFunctions.sendAnalyticsScreen(StringUtils.decode(pageUrl), hash);

								if (UAQuadevia != null)
								{
									trackerQuadevia.trackPageView(pageUrl);
								}
							}

							// With remp set, the core also records the read through xc_statistics.
							if (remp != null)
							{
								executeJavascript("xc_statistics('read','" + date + "','" + paperCode + "','" + label
										+ "','" + articleId + "');");
							}
							
							if (adobeAnalyticsRSID != null)
							{
								try
								{
									// Adobe analytics
									HashMap<String, Object> variables = new HashMap<String, Object>();
									// Adobe context variables carry the device model, readable
									// path, breakout, date, paper names, the action "read" and the
									// label.
									variables.put("c1", StringUtils.decode(Build.MODEL));
									variables.put("c3", StringUtils.decode(decodedPageUrl));
									variables.put("c7", StringUtils.decode(MainApplication.gaBreakout));
									variables.put("c9", StringUtils.decode(date));
									variables.put("c10", SharedFunctions.getPaperName());
									variables.put("c13", StringUtils.decode(PSetup.getInstance().get("paper")));
									variables.put("c16", StringUtils.decode("read"));
									variables.put("c17", StringUtils.decode(label));

									Analytics.trackAction("Read", variables);
								}
								catch(Exception e)
								{
									e.printStackTrace();
								}
							}
						}
						else if (parameters.get("fromZoom") != null)
						{
							// navigation Page Zoom
							if (UA != null)
							{
								// Zoom path: /gaBreakout/date/edition/read/label/zoom.
								String pageUrl = "/" + MainApplication.gaBreakout + "/" + date + "/" + paperCode + "/read/" + label
										+ "/zoom";

								log("AnalyticsService " + pageUrl);

								// REMP statistics
								try
								{
									if (!StringUtils.isStringNullOrEmpty(PSetup.getInstance().get("rempAccount")))
									{
										String currentRempAccount = PSetup.getInstance().get("rempAccount");
										// Zoom reports send an empty article id to rempAccount.
										String rempAccountUrl = currentRempAccount.concat("?r=").concat(StringUtils.encode(""));
										SharedFunctions.sendRempAccountAddressMessage(rempAccountUrl, mContext);
									}
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
								
								GoogleAnalyticsModel hash = new GoogleAnalyticsModel()
										.setValue("type", "read")
										.setValue("apptype", "ePaper")
										.setValue("date", date)
										.setValue("paper", paperCode)
										.setValue("articletitle", "")
										.setValue("label", label)
										.setValue("article", "")
										.setValue("devicetype", MainApplication.isTablet ? "tablet" : "smartphone");

								SharedFunctions.sendAnalyticsScreen(pageUrl, hash);

								if (UAQuadevia != null)
								{
									trackerQuadevia.trackPageView(pageUrl);
								}
							}

							if (remp != null)
							{
								executeJavascript("xc_statistics('zoom','" + date + "','" + paperCode + "','" + label + "','');");
							}
						}
						else
						{
							// navigation Page Scroll
							if (UA != null)
							{
								// Scroll path: /gaBreakout/date/edition/scrolled/label.
								String pageUrl = "/" + MainApplication.gaBreakout + "/" + date + "/" + paperCode + "/scrolled/" + label;

								// Section of the first editorial whose page equals the label, or
								// "".
								String section = getSection(label);

								// On phones, a scroll report is skipped once after scrollToPage
								// from article mode, and the skip re-arms the flag; tablets report
								// regardless.
								if (trackAnalyticsScroll || MainApplication.isTablet)
								{
									// GA statistics
									log("AnalyticsService " + pageUrl);

									// REMP statistics
									if (!StringUtils.isStringNullOrEmpty(PSetup.getInstance().get("rempAccount")))
									{
										try
										{
											String currentRempAccount = PSetup.getInstance().get("rempAccount");
											String currentArticleId = "";
											String rempAccountUrl = currentRempAccount.concat("?r=").concat(StringUtils.encode(currentArticleId));
											SharedFunctions.sendRempAccountAddressMessage(rempAccountUrl, mContext);
										}
										catch (Exception e)
										{
											e.printStackTrace();
										}
									}

									GoogleAnalyticsModel hash = new GoogleAnalyticsModel()
											.setValue("type", "scrolled")
											.setValue("apptype", "ePaper")
											.setValue("date", date)
											.setValue("paper", paperCode)
											.setValue("section", section)
											.setValue("articletitle", "")
											.setValue("label", label)
											.setValue("devicetype", MainApplication.isTablet ? "tablet" : "smartphone");

									SharedFunctions.sendAnalyticsScreen(pageUrl, hash);
								}
								else
								{
									trackAnalyticsScroll = true;
								}

								// The second tracker receives the page view even when the scroll
								// report was skipped.
								if (UAQuadevia != null)
								{
									trackerQuadevia.trackPageView(pageUrl);
								}
							}

							if (remp != null)
							{
								// The netmetrix statistics call is skipped once in the same way
								// and re-armed.
								if (trackNetMetrix)
								{
									executeJavascript("xc_statistics('scrolled','" + date + "','" + paperCode + "','" + label + "','');");
								}
								else
								{
									trackNetMetrix = true;
								}
							}
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};
		// The whole report runs as a backgroundQueue task instead of a separately started thread.
		backgroundQueue.addTask(sendPathToGoogleAnalyticsThread);
	}
	
	/** Sets the user agent of the javascript core on the UI thread. */
	private void setCoreUserAgent(final String agent) {
		// Called from a background task, so the setting is posted to the UI thread; WebView
		// methods must run on the thread that created the view.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (wbvJavascriptCore != null)
					wbvJavascriptCore.getSettings().setUserAgentString(agent);
			}
		});
	}

	/**
	 * Returns the section of the first editorial whose page equals the given label, or an empty string.
	 */
	private String getSection(String label)
	{
		String section = "";
		// Any exception, e.g. allEditorials still null, yields the empty section.
		try
		{
			for (Editorial ed : MainApplication.allEditorials)
			{
				if (label.equals(ed.getPage()))
				{
					section = ed.getSection();
					break;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return section;
	}

	/**
	 * Asks the javascript core to send the analytics path of the given page, telling it whether the page is zoomed.
	 */
	private void sendPathToGoogleAnalytics(final int pageId)
	{
		log("sendPathToGoogleAnalytics pageId = " + pageId);

		if (UA == null || UA.equals("") || UAQuadevia == null || UAQuadevia.equals(""))
		{
			UA = PSetup.getInstance().get("googleAnalyticsAccount");
			UAQuadevia = PSetup.getInstance().get("googleAnalyticsAccountQuadevia");
		}

		try
		{
			String zoomFactor = "false";
			if (pages.length == 0)
				return;
			
			// A negative slot index is clamped to 0.
			int validPageId = pageId;
			if (validPageId < 0)
				validPageId = 0;
			if (validPageId > pages.length)
				validPageId = pages.length - 1;
			
			// The page counts as zoomed when actualScale differs from minimumScale by 0.2 or more,
			// e.g. 0.85 against 0.6.
			if (Math.abs(actualScale - minimumScale) >= 0.2)
				zoomFactor = "true";

			// The core receives the page id at that slot and the zoom flag as a JavaScript
			// boolean.
			if (validPageId >= 0 && validPageId < pages.length)
				executeJavascript("xc_sendPathToGoogleAnalytics('" + pages[validPageId] + "'," + zoomFactor + ");");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


    private class SplashPageWebViewClient extends CustomWebViewClient
    {
        public SplashPageWebViewClient(Context context) {
            super(context);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            try {

                // Returning true stops the WebView from loading the local URL. Any other
                // navigation loads normally and hides the spinner.
                if (url.startsWith("local")) {
                    BrasaVia.getInstance().handleLocal(url);
                    return true;
                } else {

                    pgrLandingPage.setVisibility(View.GONE);

                }
            } catch (Exception e){
                e.printStackTrace();
            }

            return false;

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            try {
                // Only the original URL finishing hides the spinner, so frames and resources of
                // that page do not hide it early.
                if (view.getOriginalUrl().equals(url)){
                    pgrLandingPage.setVisibility(View.GONE);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // Resource loads with a local URL are dispatched as well as navigations, so the page
            // can signal without leaving.
            if (url != null && url.startsWith("local")) {
                BrasaVia.getInstance().handleLocal(url);
            }
        }
    }


    /**
     * Builds the screen. Order matters: the instance and task queues exist before anything can
     * call back, views are bound before initApplication uses them, and the analytics trackers
     * start only after initApplication has read the account ids.
     */
    @SuppressLint("AddJavascriptInterface")
    @Override
    public void onCreate (Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The shared PSetup is switched to useDefault(false); onResume does the same on every
        // return.
        PSetup ApplicationSetup = PSetup.getInstance();
        ApplicationSetup.useDefault(false);


        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            // The offline flag is read from the intent only when an action bar exists.
            if (getIntent().hasExtra("offline")){
                offline = getIntent().getBooleanExtra("offline", false);
            }

            actionBar.hide();
        }

        // Published early so callbacks created below can reach the activity through getInstance.
        instance = this;

        // Lets code on the UI thread read files and databases without StrictMode penalties;
        // handleLocal sets the same policy.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // The last page and article ids are forgotten so that closing an article does not align to
        // a stale one.
        SharedFunctions.removeLastPageId(mContext);
        SharedFunctions.removeLastArticleId(mContext);
        initTTS();

        aq = new AQuery(this);
        mContext2 = this;

        _progressDialog = new ProgressDialog(mContext);
        // All task queues start before any local URL can queue work on them.
        for (TaskQueue queue : myTaskQueue)
            queue.start();
        hrQueue.start();
        backgroundQueue.start();
        zippedImagesDownloadQueue = new LinkedList<String>();
        multiZippedImagesDownloadQueue = new LinkedList<String>();

        // Fresh maps for getPageNumbersInDb, which recreates them anyway.
        pagesSectionName = new SparseArray<String>();
        pageNumbers = new SparseIntArray();

        applicationId = AppUtils.getApplicationId();

        // Reads page numbers and the current pages database before the layout exists.
        // downloadButtonLayout is still null here, so that visibility step is skipped.
        pagesDbFunctions();

        // Initialize javascript databases
        database = new JavascriptDatabases(new File(SharedFunctions.getFilesDirPath(this)
                .concat(File.separator)));

        // Initialize SqlHandler module
        sqlHandler = new SqlHandler(database);

        // On debuggable builds, store the current build time when it changed
        String lastBuildTime = SharedFunctions.getLastBuildTime(mContext);

        // Only debuggable builds store the build time string, and only when it has changed.
        boolean isDebuggable = ( 0 != ( getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) );
        if (!lastBuildTime.equals(getString(R.string.last_build_time)) && isDebuggable) {
            try {
                String buildTime = getString(R.string.last_build_time);
                SharedFunctions.setLastBuildTime(mContext, buildTime);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        SharedFunctions.removeLastSearch(mContext);

        // screen metrics
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Screen size in pixels, used for popup sizing, PSetup width and height, and rotation
        // resizes.
        screenDensity = displayMetrics.density;
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

            /* bitmap handlers */
        myBitmapOptions = new BitmapFactory.Options();
        // No scaling or dithering and 32-bit colour, so decoded sizes match the files' pixel
        // sizes.
        myBitmapOptions.inScaled = false;
        myBitmapOptions.inDither = false;
        myBitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;


        // Use a 32-bit RGBA window format
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.format = PixelFormat.RGBA_8888;
        getWindow().setAttributes(lp);

        setContentView(R.layout.main);

        serverName = SharedFunctions.getServerNameWithDefaultProtocol(getBaseContext());

        // The core WebView must exist in the layout: later calls in onCreate use it without a null
        // check.
        wbvJavascriptCore = (WebView)findViewById(R.id.webview);
        if (wbvJavascriptCore != null) {
            wbvJavascriptCore.invalidate();
        }
        myWebViewScrollHandler = new WebViewScrollHandler();
        if (wbvJavascriptCore != null) {
            // The scroll handler is exposed to JavaScript as WebViewScrollHandler;
            // startApplication enables it.
            wbvJavascriptCore.addJavascriptInterface(myWebViewScrollHandler, "WebViewScrollHandler");
        }

        pgrLandingPage = (ProgressBar)findViewById(R.id.pgr_landing_page);

        wbvLandingPage = (WebView)findViewById(R.id.wbv_landing_page);

        // The landing page shows when a URL is stored and either the version flag says "yes" (the
        // flag is reset and showing re-armed) or showLandingPageAnymore is anything other than
        // "no".
        boolean isShowLandingPage = false;
        if (!SPEnter2.getString(mContext, "landingPageURL", "").equals("")) {
            // Show the landing page after a version increase, or unless it was turned off
            if ("yes".equals(SPEnter2.getString(mContext, "landingPageVersionIncreased", "no"))) {
                SPEnter2.setString(mContext, "landingPageVersionIncreased", "no");
                SPEnter2.setString(mContext, "showLandingPageAnymore", "yes");
                isShowLandingPage = true;
            } else {
                if ("no".equals(SPEnter2.getString(mContext, "showLandingPageAnymore"))) {
                    isShowLandingPage = false;
                } else {
                    isShowLandingPage = true;
                }
            }

        }

        if (isShowLandingPage) {

            wbvLandingPage.setWebViewClient(new SplashPageWebViewClient(this));

            wbvLandingPage.setWebChromeClient(new BrasaViaWebChromeClient());

            // Enable cache and javascript
            WebSettings wbSettings = wbvLandingPage.getSettings();
            wbSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
            wbSettings.setJavaScriptEnabled(true);
            wbSettings.setJavaScriptCanOpenWindowsAutomatically(true);

            wbSettings.setDatabaseEnabled(true);
            wbSettings.setDomStorageEnabled(true);
            wbSettings.setAllowFileAccess(true);

            wbSettings.setAppCacheEnabled(true);
            wbSettings.setCacheMode(WebSettings.LOAD_DEFAULT);


            // Hide scroll bars
            wbvLandingPage.setVerticalScrollBarEnabled(false);
            wbvLandingPage.setHorizontalScrollBarEnabled(false);


            String landingUrl = SPEnter2.getString(mContext, "landingPageURL", "");
            if (!"".equals(landingUrl)) {
                // didSplashShow makes setIssuePath defer the index until xc_closeLandingPage.
                didSplashShow = true;
                wbvLandingPage.setVisibility(View.VISIBLE);
                log("landing page -> show url = " + landingUrl);
                wbvLandingPage.loadUrl(landingUrl);
                pgrLandingPage.setVisibility(View.VISIBLE);

            }
        }

        // A one-time no-splash flag hides the startup view for this launch and sets disableSplash,
        // so later hide and show calls return at once.
        if (SharedFunctions.getNoSplashScreen(mContext)) {
            SharedFunctions.setNoSplashScreen(mContext, false);
            disableSplash = true;
            myStartupViewController = (RelativeLayout) findViewById(R.id.startup_view_controller);
            if (myStartupViewController != null) {
                myStartupViewController.setVisibility(View.GONE);
            }
        }
        else {
            myStartupViewController = (RelativeLayout) findViewById(R.id.startup_view_controller);
            myStartupViewController.setBackgroundColor(Color.BLACK);
            myStartupViewController.setVisibility(View.VISIBLE);
        }

        midResView = (RelativeLayout) findViewById(R.id.scene_container);

        // The issue progress bar uses the app's drawable and is exposed to the core as
        // IssueProgressBar.
        myAppProgressBarViewController = new ProgressBarViewController((ProgressBar) findViewById(R.id.app_progress_bar),
                ContextCompat.getDrawable(mContext, R.drawable.progress_bar));
        wbvJavascriptCore.addJavascriptInterface(myAppProgressBarViewController, "IssueProgressBar");


        myScaleGestureDetector = new ScaleGestureDetector(this, new BrasaViaScaleListener());
        // A left swipe on the last slot while unzoomed opens the special sections page when the
        // issue has any.
        myGestureDetector = new GestureDetector(this, new BrasaViaTouchListener() {
            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();

                if (pages != null
                        && pages.length - 1 == pageViewed
                        && containsSpecialSections
                        && actualScale <= minimumScale) {
                    openSpecialSectionsOptionPage();
                }
            }
        });

        // Enable cache and javascript
        WebSettings wbSettings = wbvJavascriptCore.getSettings();

        // Core settings: JavaScript, DOM storage and web databases, all required by the bundle.
        wbSettings.setJavaScriptEnabled(true);
        wbSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        wbSettings.setAllowFileAccess(true);
        wbSettings.setDomStorageEnabled(true);

        wbSettings.setDatabaseEnabled(true);
        // Web databases and the app cache live in private app directories named database and
        // cache.
        wbSettings.setDatabasePath(getApplicationContext()
                .getDir("database", Context.MODE_PRIVATE)
                .getPath());
        wbSettings.setAppCachePath(getApplicationContext()
                .getDir("cache", Context.MODE_PRIVATE)
                .getPath());

        wbSettings.setAppCacheEnabled(true);
        wbSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Lets pages loaded from a file URL, such as ipadstart.html, make requests to any origin.
        wbSettings.setAllowUniversalAccessFromFileURLs(true);
        wbSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        wbSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        wbSettings.setUseWideViewPort(true);

        // Hide scroll bars
        wbvJavascriptCore.setVerticalScrollBarEnabled(false);
        wbvJavascriptCore.setHorizontalScrollBarEnabled(false);

        // Default agent kept before sendPathToGoogleAnalytics can replace it.
        userAgent = wbSettings.getUserAgentString();


        myScrollView = (TwoDScrollView) findViewById(R.id.scene_scroller);
        if (myScrollView != null) {
            // Every touch on the page scroller goes through this activity's onTouch.
            myScrollView.setOnTouchListener(this);
        }


        // Folder where the JavaScript bundle is expected; ipad.php in it marks a downloaded
        // bundle.
        webAppUrl = SharedFunctions.getFilesDirPath(this) + File.separator + "exec/" ;

        scrollForwardPageButton = (ImageButton) findViewById(R.id.scroll_forward_page_button);
        if (scrollForwardPageButton != null) {
            // Arrows start transparent and invisible; setMidResBorder and showSlotsAt show them
            // later.
            scrollForwardPageButton.setAlpha(0);
            scrollForwardPageButton.setVisibility(View.INVISIBLE);
        }

        scrollBackPageButton = (ImageButton) findViewById(R.id.scroll_back_page_button);
        if (scrollBackPageButton != null) {
            scrollBackPageButton.setAlpha(0);
            scrollBackPageButton.setVisibility(View.INVISIBLE);
        }

        scrollForwardSectionButton = (ImageButton) findViewById(R.id.scroll_forward_section_button);
        if (scrollForwardSectionButton != null) {
            scrollForwardSectionButton.setAlpha(0);
            scrollForwardSectionButton.setVisibility(View.INVISIBLE);
        }

        RelativeLayout rssBackButtonContainer = (RelativeLayout) findViewById(R.id.rssBackButtonContainer);
        if(rssBackButtonContainer != null) {
            rssBackButtonContainer.setVisibility(View.INVISIBLE);
        }

        scrollBackSectionButton = (ImageButton) findViewById(R.id.scroll_back_section_button);
        if (scrollBackSectionButton != null) {
            scrollBackSectionButton.setAlpha(0);
            scrollBackSectionButton.setVisibility(View.INVISIBLE);
        }

        wbvJavascriptCore.setWebChromeClient(new BrasaViaWebChromeClient());
        wbvJavascriptCore.setWebViewClient(new BrasaViaWebViewClient(this));

        // initVariables binds loadingText and the footer container, which initApplication and the
        // button bar use, so it runs first.
        initVariables();
        initApplication();

        // The trackers start only if initApplication's readDefaultParams found the account ids.
        tracker = null;
        if (UA != null) {
            tracker = GoogleAnalyticsTracker.getInstance();
            tracker.start(UA, 10, this);
        }

        if (UAQuadevia != null) {
            trackerQuadevia = GoogleAnalyticsTracker.getInstance();
            trackerQuadevia.start(UAQuadevia, 10, this);
        }

        // Back button for returning from a special section, shown when the stored flag says one is
        // open.
        if (SPEnter2.getBoolean(getApplicationContext(), "isInSpecialSection")) {
            RelativeLayout specialSectionsBackButtonContainer = (RelativeLayout) findViewById(R.id.specialSectionBackButtonContainer);
            if(specialSectionsBackButtonContainer != null) {
                specialSectionsBackButtonContainer.setVisibility(View.VISIBLE);
            }
        }

        // Top and bottom advertisement slots are filled from MainApplication.allAdvertisements by
        // type name.
        checkForAdvertisement(
                new String[] { "top_of_page", "mobile_top_of_page" },
                (LinearLayout) findViewById(R.id.top_advertisement_container));
        checkForAdvertisement(
                new String[] { "bottom" },
                (LinearLayout) findViewById(R.id.footer_advertisement_container));

        // The debug button is visible only while log file writing is enabled; a click sends the
        // log and toasts the result.
        Button btnSendDebugInfo = (Button) findViewById(R.id.btn_send_debug_info);
        btnSendDebugInfo.setVisibility(Log.isLogFileEnabled() ? View.VISIBLE : View.INVISIBLE);
        btnSendDebugInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.getInstance().sendLogFile(new CallbackResult() {
                    @Override
                    public void onResult(boolean result) {
                        displayToast(result ? "Sent" : "Error, retry later!");
                    }
                });
            }
        });
    }


    /**
     * Creates the shared TextToSpeech engine. On a successful init it sets TTSInitializedCorrectly
     * and installs a progress listener. Exceptions while creating the engine are printed and leave
     * textToSpeech unchanged.
     */
    public void initTTS() {
        try {
            textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {

                @Override
                public void onInit(int status) {

                    if (status != TextToSpeech.ERROR) {
                        TTSInitializedCorrectly = true;
                        if (textToSpeech != null) {
                            textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                                @Override public void onStart(String utteranceId) {}
                                @Override public void onError(String utteranceId) {}

                                /** Called when an utterance has been synthesized to a file or speaker. */
                                @Override
                                public void onDone(String utteranceId) {
                                    // When any utterance finishes, speech stops and the core's
                                    // speech button is switched off.
                                    stopText();
                                    executeJavascript("art_turnTextToSpeechButtonOff();");
                                }
                            });
                        }
                    }
                }


            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //This method opens a popup window, webview showing the website and the url entered by the user.
    public void openSearchPopup(final String Url){
        // Ignored while a popup is already showing, so repeated requests do not stack popups.
        if (searchPopupIsShowing != true){
            whichButtonClicked = "neither";
            statusOfPopup = "expanded";
            if( searchImage != null && enableHighlighting){
                searchImage.setColorFilter(buttonHighlightColor);
            }
            int height = 0;
            int width = 0;
            final DisplayMetrics metrics = getResources().getDisplayMetrics();
            screenDensity = metrics.density;
            screenHeight = metrics.heightPixels;
            screenWidth = metrics.widthPixels;
            final PopupWindow mPopup;
            int completeViewPopUpWidth;
            int completeViewPopUpHeight;

                // Portrait: scroller width plus both side margins, half the screen high.
                // Landscape: the same width if the scroller is narrower than half the screen,
                // otherwise half its width plus one margin, and full height. Example, landscape:
                // screen 2000, scroller 1800 at left 100 gives 900 + 100 = 1000 px.
                if (BrasaViaUtil.isPortrait()) {
                    completeViewPopUpWidth = myScrollView.getMeasuredWidth() + myScrollView.getLeft() * 2;
                    completeViewPopUpHeight = screenHeight / 2;
                } else {
                    if (myScrollView.getMeasuredWidth() < screenWidth/2) {
                        completeViewPopUpWidth = myScrollView.getMeasuredWidth() + myScrollView.getLeft() * 2;
                    } else {
                        completeViewPopUpWidth = myScrollView.getMeasuredWidth()/2 + myScrollView.getLeft();
                    }
                    completeViewPopUpHeight = screenHeight;
                }
                height = completeViewPopUpHeight;
                width = completeViewPopUpWidth;

            // Inflate the popup_webview layout
            final LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);

            mPopup = new PopupWindow(BrasaVia.getInstance());

            //inflate the view and assign it to a variable
            searchPopupLayout = layoutInflater.inflate(R.layout.popup_webview, (ViewGroup) findViewById(android.R.id.content));

            //Find the WebView
            final WebView webView = (WebView) searchPopupLayout.findViewById(R.id.popupwebview);

            // Settings for the webview
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setDatabaseEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setAppCacheEnabled(true);
            webView.setVerticalScrollBarEnabled(true);
            webView.setHorizontalScrollBarEnabled(false);
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            final ProgressBar progressBar = (ProgressBar) searchPopupLayout.findViewById(R.id.progBar);
            webView.setWebViewClient(new CustomWebViewClient(this) {

                //This method is for handling the page transitions and loading
                public boolean shouldOverrideUrlLoading(WebView view, String webUrl) {
                    //If the url was a local url
                    if (webUrl.startsWith("local")) {
                        //Return local results, only for pages of the app's own server
                        String pageUrl = view.getUrl();
                        if (pageUrl != null && pageUrl.startsWith(serverName + "/")) {
                            BrasaVia.getInstance().handleLocal(webUrl);
                        }
                    } else {
                        //Load the new URL in the webview and return
                        progressBar.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.INVISIBLE);
                        view.loadUrl(webUrl);
                        lastLoadedUrlForSearch = webUrl;
                    }
                    return true;
                }
                public void onPageFinished(WebView view, String url) {
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
            });

            if (!Url.contains("http://") && !Url.contains("https://")) {
                String newUrl = "http://" + Url;
                if(lastLoadedUrlForSearch.equals("")) {
                    //Load url into webview
                    webView.loadUrl(StringUtils.decode(newUrl));
                    lastLoadedUrlForSearch = StringUtils.decode(newUrl);
                } else{
                    webView.loadUrl(lastLoadedUrlForSearch);
                }

            } else  {
                if(lastLoadedUrlForSearch.equals("")) {
                    //Load url into webview
                    webView.loadUrl(StringUtils.decode(Url));
                    lastLoadedUrlForSearch = StringUtils.decode(Url);
                }  else{
                    webView.loadUrl(lastLoadedUrlForSearch);
                }
            }
            ImageView closeButton = (ImageView) searchPopupLayout.findViewById(R.id.closebutton);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close button marks the dismissal final and restores the default tint of
                    // the search icon.
                    whichButtonClicked = "dismiss";
                    statusOfPopup = "gone";
                    mPopup.dismiss();
                    if( searchImage != null && enableHighlighting){
                        searchImage.setColorFilter(defaultButtonHighlightColor);
                    }
                }
            });
            final ImageView minimize = (ImageView) searchPopupLayout.findViewById(R.id.minimize);

            minimize.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The minimize button only dismisses; the dismiss listener then re-shows the
                    // popup in the other size.
                    whichButtonClicked = "minimize";
                    mPopup.dismiss();
                }
            });
            mPopup.setContentView(searchPopupLayout);
            int height2 = height;
            int width2 = width;
            mPopup.setWidth(width2);
            mPopup.setHeight(height2);
            mPopup.setBackgroundDrawable(new ShapeDrawable());
            mPopup.setOutsideTouchable(false);
            mPopup.setFocusable(true);
            mPopup.setTouchable(true);

            mPopup.showAtLocation(searchPopupLayout, Gravity.NO_GRAVITY,0,0);

            // Each dismissal toggles the popup. After "dismiss" it closes for good. From gone or
            // minimized it reloads the last URL and reopens at full size. From expanded it shows a
            // gray page in a 200 px square at the top right in portrait or bottom left in
            // landscape.
            mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    if(whichButtonClicked.equals("dismiss")){
                        searchPopupIsShowing = false;
                        mPopup.dismiss();
                    }  else if(statusOfPopup.equals("gone") || statusOfPopup.equals("minimized")){
                        webView.loadUrl(lastLoadedUrlForSearch);
                        minimize.setImageDrawable(getResources().getDrawable(R.drawable.closethumbs));
                        statusOfPopup = "expanded";
                        mPopup.setFocusable(true);
                        if(BrasaViaUtil.isPortrait()) {
                            mPopup.setWidth(myScrollView.getMeasuredWidth() + myScrollView.getLeft() * 2);
                            mPopup.setHeight(screenHeight / 2);
                        } else{
                            if (myScrollView.getMeasuredWidth() < screenWidth/2) {
                                mPopup.setWidth(myScrollView.getMeasuredWidth() + myScrollView.getLeft() * 2);
                            } else{
                                mPopup.setWidth(myScrollView.getMeasuredWidth()/2 + myScrollView.getLeft());
                            }

                            mPopup.setHeight(screenHeight);
                        }
                        mPopup.showAtLocation(searchPopupLayout, Gravity.NO_GRAVITY, 0, 0);

                       } else {
                        //Load a blank gray page while the popup is minimized
                        String html = "<HTML><body style='color: #636363; background-color: #636363'></body></HTML>";
                        // The gray page is passed base64-encoded, so the "#" in its colours is not
                        // read as a URL fragment.
                        String encodedHtml = Base64.encodeToString(html.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
                        webView.loadData(encodedHtml, "text/html; charset=utf-8", "base64");
                        statusOfPopup = "minimized";
                        minimize.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.closethumbs_up));
                        mPopup.setFocusable(false);
                        mPopup.setWidth(200);
                        mPopup.setHeight(200);

                        //Check if the app is currently in portrait
                        if (BrasaViaUtil.isPortrait()) {
                            mPopup.showAtLocation(searchPopupLayout, Gravity.NO_GRAVITY, myScrollView.getMeasuredWidth() + myScrollView.getLeft() * 2 - 200, 0);
                        } else {
                            mPopup.showAtLocation(searchPopupLayout, Gravity.NO_GRAVITY, 0, screenHeight - 200);
                        }
                    }
                }
            });
            // Set after setup so the close and dismiss handlers can clear it.
            searchPopupIsShowing = true;
        }
    }

    /**
     * Returns the last created activity, or null before onCreate.
     */
    public static BrasaVia getInstance() {
        return instance;
    }

    /**
     * This method refreshes the layout for the splash page pSetup and machine
     */

    public void loadPaper(OnDownloadFinishListener onFinished) {
        try {
            // Fetches settings for the splash page's pSetup and machine; onFinished receives the
            // raw response or "".
            refreshLayoutForPSetup(MainApplication.splashPagePsetup, MainApplication.splashPageMachine, onFinished);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets everything tied to the open issue before another newspaper loads: closes the panes
     * and any text article, forces a fresh article pager, drops slot views and empties the shared
     * editorial lists. resizeFragments is set to true first, because the close call does nothing
     * otherwise.
     */
    public void clearSharedVariables() {
        resizeFragments =  true;
        resizeFragments("close", false);
        //Closing any open article
        executeJavascript("art_closeTextArticle()");
        //clearing the article view pager adapter so the new pages will load when openning the article
        clearArticleViewPager = true;
        pages = new String[0];
        if (midResView != null) {
            midResView.removeAllViews();
        }
        MainApplication.editorialsHash = new HashMap<>();
        MainApplication.allEditorials = new ArrayList<>();
        MainApplication.allEditorialsWithoutPageLayouts = new ArrayList<>();
        MainApplication.editorialsAndGraphic = new ArrayList<>();
        MainApplication.editorialsAndAds = new ArrayList<>();
        MainApplication.editorials = new ArrayList<>();
        MainApplication.allIndexItems = new ArrayList<>();
        MainApplication.mCurrentIssuePagesDbPath = "";
        resetAnalitycsVisited();
    }

    /**
     * Sends analytics message code 8 with an empty value; failures are printed.
     */
    private void resetAnalitycsVisited() {
        try {
            SharedFunctions.sendAnalyticsMessage(8,"",null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method refreshes the layout for the 'pSetup' and 'machine' loaded from the param 'url'.
     * When the refresh finishes, the newspaper is set in the javascript and the article channel
     * is confirmed with the 'lun' param.
     * @param Url: local url passed from the special section selection in the javascript.
     * @return true if the state was set correctly. and false if there was a problem.
     */
    public boolean setNewspaperFromSpecialSection(String Url) {
        log("setNewspaperFromSpecialSection");

        //Fetch all of the parameters from the url sent and store in variables
        HashMap<String, String> params = BrasaViaUtil.fetchParams(Url);
        final String pSetup = params.get("pSetup");

        // The requested pSetup is stored under xpSetup before anything loads.
        SPEnter2.setString (getApplicationContext(),"xpSetup",pSetup);

        String pageToLoadFromSpecialSection = params.get("pageToLoad");
        // The strings "null" and "undefined" from JavaScript count as no page.
        if(pageToLoadFromSpecialSection != null){
            if(!pageToLoadFromSpecialSection.equals("") && !pageToLoadFromSpecialSection.equals("null") && !pageToLoadFromSpecialSection.equals("undefined")){
                pageToScrollTo = pageToLoadFromSpecialSection;
            }
        }
        final String machine = params.get("machine");
        final String edition = params.get("edition");
        final String issue = params.get("issue");

        // Old issue state is cleared before the settings request, so nothing of it remains when
        // the new paper opens.
        clearSharedVariables();
        try {
            refreshLayoutForPSetup(pSetup, machine, new OnDownloadFinishListener() {
                @Override
                public void onDownloadFinished(boolean isSuccess, Object response) {
                    // The response is parsed as URL parameters into PSetup. An empty PSetup is
                    // treated as failure: nothing more runs and the channel is not confirmed.
                    PSetup.getInstance().puts(StringUtils.getParamsNoDecode((String)response));
                    if (!PSetup.getInstance().isEmpty()) {
                        String paper = PSetup.getInstance().get("xpaper");
                        String mPaperName= SharedFunctions.getPaperName();
                        // Every value is escaped before being placed inside single quotes in the
                        // call.
                        String js = "xc_setNewspaperAndRead('"+escapeJsString(pSetup)+"','"+escapeJsString(machine)+"','"+escapeJsString(issue)+"','"+escapeJsString(edition)+"','"+escapeJsString(mPaperName)+"','"+escapeJsString(paper)+"');";
                        resizeFragments =  true;
                        resizeFragments("close", false);
                        browseButtonFunction();
                        executeJavascript(js);
                        confirmJavascriptChannel(params.get("lun"));
                        BrasaVia.getInstance().hideShowBackButtonFromSpecilaSection();
                    }
                }
            });
            // true only means the request was sent; the result arrives in the callback.
            return true;
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Escapes a value for a JavaScript string literal in either quote style: backslash, both
     * quotes, CR, LF and the two Unicode line separators get backslash escapes, and "<" becomes
     * \x3C. A null value becomes the text "null". Example: a'b becomes a\'b.
     */
    private static String escapeJsString(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                case '<': sb.append("\\x3C"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**************************************************************************
     ************************ UPDATING START **********************************
     **************************************************************************/

    /**
     *  If the Internet is not available, the app is started from the downloaded bundle ('ipad.php' present),
     *  or the user is alerted that the bundle is not downloaded.
     *  If the Internet is available, the predefined params are read and the bundle is downloaded
     *  when missing, otherwise an update check is started.
     */
    private void initApplication() {
        //Check if the Internet is available
        online = Utils.isNetworkAvailable(getApplicationContext());
        // Offline: the core shows an alert and network is set to 1, the NETWORK_3G value.
        if(!online){
            //If there is not any Internet access, then show the offline alert messages to the user
            executeJavascript("alert('" + getString(R.string.offline) + "');");
            network = 1;

            //If the app is started and the index is loaded, we set global js var online to 0 (false)
            if (appStarted && indexLoaded) {
                // Already running: only the core's online flag changes.
                executeJavascript("online = 0;");
            }
            else {
                //'ipad.php' must be present in the bundle if the bundle is downloaded
                if (new File(webAppUrl+"ipad.php").exists()){
                    // A bundle is present, so the app starts offline from it.
                    readDefaultParams();
                    startApplication();
                }
                else{
                    //In this case we have not any Internet connection and the bundle was not downloaded
                    executeJavascript("alert('"+getString(R.string.offline_download)+"');");
                }
            }

        }
        else{
            //Get the last used network
            network = SharedFunctions.getSelectedNetwork(getBaseContext());
            //Otherwise, we start with reading the predefined params
            readDefaultParams();

            //Check is the 'ipad.php' is present? If not, then the Bundle must be downloaded
            if (!new File(webAppUrl + "ipad.php").exists()) {
                // version falls back to subPath when readDefaultParams left it empty.
                if (StringUtils.isStringNullOrEmpty(version)) {
                    version = PSetup.getInstance().get("subPath");
                }
                try {
                    loadingText.setText(getString(R.string.msg_download_and_initialize));


                }catch(Exception e){
                    e.printStackTrace();
                }
                // No bundle yet: ApplicationUpdate downloads it; startApplication is not called
                // from here.
                ApplicationUpdate.downloadJavascript(BrasaVia.this);
            }
            else{

                // Bundle present: an update check runs instead.
                loadingText.setText(getString(R.string.msg_loading_message));

                //Check for update
                ApplicationUpdate.checkAndroidUpdate(BrasaVia.this);

            }
        }

        // let's set up the article fragment size
        resizeFragments("close", false);
        // The close above acts only if resizeFragments was already true; the flag is cleared
        // afterwards.
        resizeFragments =  false;
    }

    /**
     * Method to handle screen change from portrait to landscape & vice versa
     * @param newConfig - the new screen orientation
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // Handles rotation without recreating the activity. After the next layout it reports the
        // new size to the core (message 35 after 500 ms), rebuilds the button bar and fragment
        // layout, and two seconds later reopens a search popup that was closed for the rotation
        // (message 34).
        super.onConfigurationChanged(newConfig);

        // The startup view is used only to observe the next layout pass.
        final View contentView = findViewById(R.id.startup_view_controller);

        //if the content view is not null
        if (contentView != null) {
            //Add a global layout listener
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Runs once: the listener removes itself on the first layout after the
                    // rotation, when sizes are final.
                    Rect r = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    sendMainThreadMessageDelayed(35, 500, null);
                    //Layout has happened here.  Get rid of listener
                    View view = findViewById(R.id.startup_view_controller);

                    if (view != null) {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    //if the progress bar is visible when the screen is rotated, we need to show the bar again
                    if (myAppProgressBarViewController != null && myAppProgressBarViewController.myProgressBarView.getVisibility() == View.VISIBLE) {
                        myAppProgressBarViewController.showBar();
                    }
                    //Now we actually change the action bar state
                    setupJsonButtons(articleCurrentlyOpen, firstIndexOpened, false);
                    // Phones resize the core's views once on the next return to browse mode.
                    justRotatedScreenResizeBug = true;
                    setLayoutByOrientation(newConfig);
                }
            });
        }
        //Close the search popup on rotation but keep it flagged as showing
        if (searchPopupIsShowing == true) {
            ImageView closeButton = (ImageView) searchPopupLayout.findViewById(R.id.closebutton);
            if (closeButton != null) {
                closeButton.performClick();
            }
            searchPopupIsShowing = true;
        }
        // Message 34 reopens the popup with lastLoadedUrlForSearch if the flag is still set.
        sendMainThreadMessageDelayed(34, 2000, null);
    }

    /**
     * Method to handle the article, index & thumbnail modes when the screen rotation changes
     * @param newConfig
     */
    private void setLayoutByOrientation(final Configuration newConfig) {
        // With no article or index open, a landscape tablet that is not a lite edition opens the
        // last issue's index beside the pages and leaves fit mode; otherwise any text article
        // closes and browse mode returns. With an article or index open, the panes are reopened.
        // resizeFragments is set to true first so these calls take effect.
        resizeFragments =  true;
        //Checks if any article is currently open
        if (articleCurrentlyOpen == false  && firstIndexOpened == false) {
            //If it's a tablet and the device orientation is in Landscape
            if (MainApplication.isTablet && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && !isLiteEdition()) {

                // The index is opened for the last saved issue.
                String issue = SharedFunctions.getLastIssue(mContext);
                String sUrl = "local://openIndex?issue=" + issue;

                //Open Index
                openIndex(sUrl);
                currentState = CurrentState.ARTICLE;
                fitMode = false;
                changeFitModeButtonState();
                changeFitModeButtonState();
                resizeFragments =  true;
                resizeFragments("open", false);
            } else {
                //Close any article that may an open
                executeJavascript("art_closeTextArticle();");
                //Set the current state to Browse mode
                currentState = CurrentState.BROWSE;
                //Update the button icons
                changeButtonIcon();
                resizeFragments("close", false);
            }
        } else {
            resizeFragments("open", false);
        }
        getInstance().changeFitModeButtonState();
    }


    /**
     * Returns "graphic" when the current article page has a graphic WebView (tag position +
     * "graphic") with a measured height above 0, otherwise "text". Any failure, such as no
     * ArticleMode in the pane, gives "text".
     */
    public String determineShareType() {
        String shareType;

        shareType = "text";
        try {
            ArticleMode articleMode = (ArticleMode) getSupportFragmentManager().findFragmentById(R.id.articleFragment);
            WebView mWebView = (WebView) articleMode.mViewPager.findViewWithTag(articleMode.mCurrentPosition + "graphic");
            if (mWebView.getMeasuredHeight() > 0) {
                shareType = "graphic";
            }
        } catch (Exception ignored) {
        }
        return shareType;
    }

    /**
     * Sets up the advertisement view to show the Advertisement that was passed in.
     * @param advertisement : Advertisement object to setup the content view with.
     * @return true if the advertisement was loaded or there is no view to load it in,
     * false if there is nothing to load or an error occurred.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public boolean setupAdvertisement(Advertisements advertisement, LinearLayout adView ) {
        // Advertisement sizes come from the database in dp and are converted to pixels below.
        log("setupAdvertisement");
        //Setup the local variables to hold the new height to width
        int adHeight;
        int adWidth;

        // Non-integer sizes become 0.
        boolean success = false;
        //Check the validity of the height to be set from the DB and either set it or set to 0
        if (!StringUtils.isInt(advertisement.getHeight())) {
            adHeight = 0;
        } else {
            adHeight = Integer.parseInt(advertisement.getHeight());

        }
        //Check the validity of the width to be set from the DB and either set it or set to 0
        if (!StringUtils.isInt(advertisement.getWidth())) {
            adWidth = 0;
        } else {
            adWidth = Integer.parseInt(advertisement.getWidth());
        }
        if (adView != null) {
            try {
                //Show the Advertisement view
                adView.setVisibility(View.VISIBLE);
                //Create a instance of a webview to show the ad's html
                final WebView mWebView = new WebView(BrasaVia.this);
                //Add the webview to the ad container
                adView.addView(mWebView);
                //Get the linear layout params to hold height & width
                LinearLayout.LayoutParams linear = (LinearLayout.LayoutParams) mWebView.getLayoutParams();

                //set the width & height of the linear layout to be the parsed width & height from the DB in pixels
                linear.width = (int) (adWidth * getResources().getDisplayMetrics().density);
                // Example: 320 x 50 at density 2 gives 640 x 100 px.
                linear.height = (int) (adHeight * getResources().getDisplayMetrics().density);

                //set the layout params of the webview
                mWebView.setLayoutParams(linear);
                //Check which type of ad it is and load it accordingly
                boolean loaded;
                //Webview base address
                String baseUrl = "http://www.google.com";
                // Inline HTML wins over a URL. With neither, loaded stays false and the caller
                // hides the ad container.
                if (!StringUtils.isStringNullOrEmpty(advertisement.getAdHTML())) {
                    mWebView.loadDataWithBaseURL(baseUrl, advertisement.getAdHTML(), "text/html", "utf-8", null);
                    loaded = true;
                } else if (!StringUtils.isStringNullOrEmpty(advertisement.getAd_url())) {
                    //load ad from url using settings
                    mWebView.loadUrl(advertisement.getAd_url());
                    mWebView.getSettings().setLoadWithOverviewMode(true);
                    mWebView.getSettings().setUseWideViewPort(true);
                    loaded = true;
                } else {
                    loaded = false;
                }
                //Always do this, no matter what type of ad
                mWebView.getSettings().setAppCacheEnabled(true);
                mWebView.getSettings().setUseWideViewPort(true);
                mWebView.getSettings().setDomStorageEnabled(true);
                mWebView.getSettings().setJavaScriptEnabled(true);
                mWebView.setHorizontalScrollBarEnabled(false);
                mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                mWebView.setVerticalScrollBarEnabled(false);
                // Links in the ad open through openLink instead of navigating the ad view, and
                // body margins are removed after each load.
                mWebView.setWebViewClient(new CustomWebViewClient(this){
                    /*Handle page transactions through the advertisements
                     */

                    @Override
                    public void onPageFinished(WebView webView, String webUrl){
                        SharedFunctions.executeJS(webView,"document.body.style.margin = 0;");
                    }
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                        openLink(url);
                        return true;
                    }
                });

                // Returning true for move events consumes drags, so the ad cannot scroll; other
                // events still reach the WebView.
                mWebView.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        //Consume drag events so the ad does not scroll
                        return event.getAction() == MotionEvent.ACTION_MOVE;
                    }
                });
                success = loaded;

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            //there is no ad view to set up
            return true;
        }
        return success;
    }

    /*********************************************************************
     *	The hideAdvertisement method when called will set
     *	the visibility of the advertisement view to GONE.
     */
    public void hideAdvertisement(LinearLayout adView) {
        // GONE removes the container from layout, so the pages take its space.
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
    }

    public void handleLocal(final String url) {
        // The handlers below read files and databases on the calling thread, which is often the UI
        // thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Parameters are parsed once; lun is the core's message id, passed back when the action is
        // done.
        HashMap<String, String> params = StringUtils.fetchParams(url);
        log("handleLocal " + url);
        // SQL requests: the handler's result is itself JavaScript and runs as it is.
        if (url.startsWith("local://xc_sqlLite")) {
            try {
                executeJavascript(sqlHandler.execute(url));
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("local://xc_closeLandingPage")) {
            // Slides the landing page up by its own height over 500 ms and hides it when the
            // animation ends.
            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -wbvLandingPage.getHeight());
            animation.setDuration(500);// set animation duration
            animation.setFillAfter(false);
            wbvLandingPage.startAnimation(animation);// set animation listener
            animation.setAnimationListener(new TranslateAnimation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    log("landing page -> hide");
                    wbvLandingPage.setVisibility(View.GONE);
                }
            });

            // Index opening deferred by setIssuePath while the landing page was up.
            if (openIndexAfterSplash) {
                openIndexAfterSplash = false;
                openIndex(indexURLToLoad);
                resizeFragments = true;
                resizeFragments("open", false);
            }

            // Closing the landing page ends the one-time showing that a version increase re-armed.
            if (SPEnter2.getString(mContext, "showLandingPageAnymore", "")
                    .equals("yes")) {
                SPEnter2.setString(mContext, "showLandingPageAnymore", "no");
            }
            confirmJavascriptChannel(params.get("lun"));
            // The option page intent stored while the landing page was up is started now.
            if (didSplashShow) {
                didSplashShow = false;
                if (optionPageIntent != null) startActivity(optionPageIntent);
            }
        } else if (url
                .startsWith("local://xc_initPage_setExternalNewspaper")) {
            // Handled by OptionPage's dispatcher against the core WebView.
            OptionPage.HandleLocalUrl.dispatch(wbvJavascriptCore, url);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_initPage_setNewspaperAndRead")) {
            OptionPage.HandleLocalUrl.dispatch(wbvJavascriptCore, url);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://setNewspaperFromSpecialSection")) {
            setNewspaperFromSpecialSection(url);
        } else if (url.startsWith("local://toastXandY")) {
            Toast.makeText(BrasaVia.getInstance(),
                    "x: " + params.get("x") + "& y: " + params.get("y"),
                    Toast.LENGTH_LONG).show();
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://stopDownloading")) {
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://art_getEditorials")) {
            mDatabaseHandler.getEditorials();
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_doNotShowLandingPageAnymore")) {
            // Any value other than "true" re-enables the landing page.
            if (params.get("doNotShow").equals("true")) {
                SPEnter2.setString(mContext, "showLandingPageAnymore",
                        "no");
            } else {
                SPEnter2.setString(mContext, "showLandingPageAnymore",
                        "yes");
            }
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://storeOffset")) {
            // Stores a page offset per "edition:issue" key, e.g. "main:42" gets 3. Unparsable
            // values store 0 under the raw names.
            String edition;
            String issue;
            int pageOffset;

            try {
                edition = StringUtils.decode(params.get("edition"));
                issue = StringUtils.decode(params.get("issue"));
                pageOffset = Integer.parseInt(params.get("offset"));
            } catch (Exception e) {
                edition = params.get("edition");
                issue = params.get("issue");
                pageOffset = 0;
            }

            String id = edition + ":" + issue;

            SPEnter2.setInteger(mContext, id, pageOffset);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_setDefaultDb")) {
            database.setDefaultDb(params.get("db"));
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://saveLastIssueAndEdition")) {
            // Remembers the issue, reloads page database info, then checks the server for special
            // sections and the database for a custom index.
            try {
                String issue = StringUtils.decode(params.get("issue"));
                String edition = StringUtils.decode(params.get("edition"));
                issueFromSetIssuePath = issue;
                editionFromSetIssuePath = edition;
                SharedFunctions.setLastIssue(mContext, issue);
                SharedFunctions.setLastEdition(mContext, edition);
                pagesDbFunctions();
            } catch (Exception e) {
                e.printStackTrace();
            }
            containsSpecialSection();
            try {
                containsCustomIndex();
            } catch (Exception e) {
                e.printStackTrace();
            }

            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://unzipHighResImages")) {

            // the archives of a folder are only extracted while its flag is still set
            boolean isZipImagesQty = SPEnter2.getBoolean(mContext,
                    getInstance().currentIssuePath + params.get("filename"),
                    true);


            // The folder may hold a text archive, a graphics archive, or both.
            File zipTextFile = new File(getInstance().currentIssuePath
                    + params.get("filename") + "/archive.ziptext");


            File zipGraphicsFile = new File(getInstance().currentIssuePath
                    + params.get("filename") + "/archive.zipgraph");

            // The folder must resolve inside currentIssuePath, so a filename containing ../ that
            // leaves the issue folder is not extracted.
            boolean insideIssueFolder = isWithinFolder(getInstance().currentIssuePath,
                    new File(getInstance().currentIssuePath + params.get("filename")));

            if (insideIssueFolder && zipTextFile.exists() && isZipImagesQty) {


                // The flag is cleared before unzipping, so a later request does not extract again
                // even if this extraction fails.
                SPEnter2.setBoolean(mContext,
                        getInstance().currentIssuePath + params.get("filename"),
                        false);

                HelperFileUtil
                        .unzip(getInstance().currentIssuePath
                                        + params.get("filename") + "/archive.ziptext",
                                new File(getInstance().currentIssuePath
                                        + params.get("filename")));

            }
            if (insideIssueFolder && zipGraphicsFile.exists() && isZipImagesQty) {


                SPEnter2.setBoolean(mContext,
                        getInstance().currentIssuePath + params.get("filename"),
                        false);

                HelperFileUtil
                        .unzip(getInstance().currentIssuePath
                                        + params.get("filename") + "/archive.zipgraph",
                                new File(getInstance().currentIssuePath
                                        + params.get("filename")));
            }

            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://showArticle")) {
            // Marks article mode, then resolves the page id and re-enters handleLocal with an
            // openArticle URL.
            articleCurrentlyOpen = true;
            currentState = CurrentState.ARTICLE;
            changeButtonIcon();
            queryDatabaseForPageNumber(url);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://toggleFitState")) {
            // On landscape tablets fit mode shows one page, so the right label is hidden; leaving
            // fit mode shows it again.
            if (params.containsKey("onOrOff")) {
                if (params.get("onOrOff").equals("on")) {
                    fitMode = true;
                    if (MainApplication.isTablet && !BrasaViaUtil.isPortrait()) {
                        setPageLabelVisibility(pageNumberTextViewRight, View.INVISIBLE);
                    }
                } else {
                    fitMode = false;
                    if (MainApplication.isTablet && !BrasaViaUtil.isPortrait()) {
                        setPageLabelVisibility(pageNumberTextViewRight, View.VISIBLE);
                    }
                }
                changeFitModeButtonState();

            }
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://displayDownloadButton")) {
            // Visibility still depends on network and database status inside handleDownloadButton.
            handleDownloadButton(true);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://hideDownloadButton")) {
            handleDownloadButton(false);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url
                .startsWith("local://xc_execJavascriptInMainApplication")) {
            // Runs the decoded js parameter in the core; this branch sends no confirmation.
            String js = params.get("js");
            executeJavascript(js != null ? StringUtils.decode(js) : null);
        } else if (url.startsWith("local://executeSqlQuery")) {
            localexecuteSqlQuery(url);
        } else if (url.startsWith("local://xc_checkIfShouldLoadPaper")) {
            // When coming from the splash page with both values set, that paper is loaded before
            // init continues; otherwise the core continues its own init.
            if (MainApplication.comingFromSplashPage && !StringUtils.isStringNullOrEmpty(MainApplication.splashPageMachine)
                    && !StringUtils.isStringNullOrEmpty(MainApplication.splashPagePsetup)) {
                loadPaper(new OnDownloadFinishListener() {
                    @Override
                    public void onDownloadFinished(boolean success,
                                                   Object data) {
                        HashMap<String, String> paramss = StringUtils
                                .getParams((String) data);

                        String paper = paramss.get("xpaper");
                        String paperFiles = paramss.get("paperName");
                        // Builds xc_setNewspaperAndRead with the splash pSetup and machine, the
                        // text 'null' for issue and edition, then paperName and xpaper.
                        paper = "xc_setNewspaperAndRead('" + MainApplication.splashPagePsetup + "','" +
                                MainApplication.splashPageMachine + "','null','null','" +
                                paperFiles + "','" + paper + "')";

                        SharedFunctions.executeJS(
                                BrasaVia.wbvJavascriptCore, paper);
                        confirmJavascriptChannel(params.get("lun"));
                    }
                });
            } else {
                executeJavascript("continue_st_init();");
                confirmJavascriptChannel(params.get("lun"));
            }
        } else if (url.startsWith("local://showPage")) {
            // showPage scrolls only and sends no confirmation.
            showPage(url);
        } else if (url.startsWith("local://hideStartupView")) {
            hideStartupView();
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://closeArticleFragment")) {
            closingArticleMode();
            resizeFragments = true;
            resizeFragments("close", false);
            resizeFragments = false;
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://getFromKey")) {
            // Only the query string is passed on.
            getFromKey(url.substring(url.indexOf("?") + 1));

        } else if (url.startsWith("local://displayToast")) {
            String message = params.get("message");
            // Only %20 is decoded; other escapes stay as sent.
            message = message.replace("%20", " ");
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_startTextToSpeech")) {
            String pageId = params.get("pageId");
            String artId = params.get("artId");
            String paper = params.get("paper");
            String issue = params.get("issue");
            String rate = params.get("rate");
            String title = params.get("title");
            String subtitle = params.get("subtitle");

            // The engine is recreated if onDestroy or a failed init left it null.
            if (textToSpeech == null) {
                initTTS();
            }

            if (textToSpeech != null) {
                startTextToSpeech(pageId, artId, paper, issue, rate, title,
                        subtitle);
            }
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_stopTextToSpeech")) {
            if (textToSpeech != null && textToSpeech.isSpeaking()) {
                stopText();
            }
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xcj_loadImage")) {
            // Loading runs on an image queue. If the page's view is on screen, the task goes to
            // the front of its queue.
            Thread img = new Thread() {
                public void run() {
                    handleLoadImage(url);
                }
            };

            int pageId = getPageIdFromUrl(url);
            PageView current = getPageView(pageId);

            // Round robin over myTaskQueue: 0, 1, 0, 1.
            loadImgPointer = (loadImgPointer + 1) % myTaskQueue.length;
            if (current != null
                    && current
                    .getLocalVisibleRect(new Rect())) {
                myTaskQueue[loadImgPointer].addTaskFirst(img);
            } else {
                myTaskQueue[loadImgPointer].addTask(img);
            }
        } else if (url.startsWith("local://getResultsFromFavorites")) {
            getResultsFromFavorites();
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xcj_loadZippedImages")) {
            // Queued, then drained at once; each entry starts its own extraction thread.
            zippedImagesDownloadQueue.addLast(url);
            checkIfZippedImagesDownloadQueueIsEmpty();
        } else if (url.startsWith("local://xcj_loadMultiZippedImages")) {
            multiZippedImagesDownloadQueue.addLast(url);
            checkIfMultiZipDownloadQueueIsEmpty();
        } else if (url.startsWith("local://xcj_loadFullPage")) {
            // Full-page zip loads run on backgroundQueue; this branch sends no confirmation
            // itself.
            backgroundQueue.addTask(new LoadZippedFullPageThread(url));
        } else if (url.startsWith("local://xc_resetZoomForHR?")) {
            // Either parameter spelling is accepted, and the threshold only rises.
            String ZOOM_FOR_HR = params.get("zoomForHR") != null ? params.get("zoomForHR") : params.get("ZOOM_FOR_HR");
            if (ZOOM_FOR_HR != null && Float.parseFloat(ZOOM_FOR_HR) > zoomForHR) {
                zoomForHR = Float.parseFloat(ZOOM_FOR_HR);
            }
        } else if (url.startsWith("local://pageloader_window")) {
            handleWindowResize(url);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://openArticle")) {


            // not available in the lite edition
            if (!getInstance().isLiteEdition()) {
                // Lite editions skip opening but still confirm below.
                resizeFragments = true;
                log("local://openArticle url = " + url);
                String pageId = params.get("pageId");
                String articleId = params.get("articleId");
                // The string "null" for either id means no article. A failure while opening
                // reverts to browse mode.
                if (!pageId.equals("null") && !articleId.equals("null")) {
                    try {
                        articleCurrentlyOpen = true;
                        currentState = CurrentState.ARTICLE;
                        changeButtonIcon();
                        openArticle(url, false);
                        resizeFragments(
                                "open",
                                SPEnter2.getBoolean(mContext,
                                        "openInFullScreen", false));
                        setupJsonButtons(true, false, false);
                    } catch (Exception e) {
                        articleCurrentlyOpen = false;
                        currentState = CurrentState.BROWSE;
                        changeButtonIcon();
                    }
                }
            }
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://openIndex")) {


            // not available in the lite edition
            if (!getInstance().isLiteEdition()) {
                try {
                    String issue = params.get("issue");
                    String lastSavedIssue = SharedFunctions
                            .getLastIssue(mContext);
                    // A real issue opens the index at once. With "null" on a landscape tablet it
                    // is only flagged to open after loading.
                    if (!issue.equals("null")) {
                        openIndex(url);
                        resizeFragments = true;
                        resizeFragments("open", false);
                    } else if ((!lastSavedIssue.equals("") || issue.equals("null"))
                            && MainApplication.isTablet && !BrasaViaUtil.isPortrait()) {
                        openIndexAfterLoading = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fitMode = false;
                changeFitModeButtonState();
            }

            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_getImage_draw")) {
            handleImageDraw(url);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://pageloader_init")) {
            handlePageInit(url);
        } else if (url.startsWith("local://xcj_loadFullpage")) {
            handleFullPage(url);

        } else if (url.startsWith("local://xc_scrollToPage")) {
            try {
                // A request for pageShowed, or with either value -1, is only confirmed. A
                // non-numeric pageId still goes to scrollToPage, which confirms on its own.
                int currentPage = Integer.parseInt(params.get("pageId"));
                if (currentPage == pageShowed || pageShowed == -1 || currentPage == -1) {
                    confirmJavascriptChannel(params.get("lun"));
                } else {
                    scrollToPage(url);
                }
            } catch (Exception e) {
                scrollToPage(url);
            }

        } else if (url.startsWith("local://xc_setZoom")) {
            setZoom(url);
        } else if (url.startsWith("local://xc_highlight")) {
            handleHighlight(url);
        } else if (url.startsWith("local://openSelect")) {
            openSelect(url);
        } else if (url.startsWith("local://xc_openBrowser")) {
            openBrowser(url);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_confirmLatest")) {
            getLatestIssue();
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_confirmLoadLatest")) {
            confirmLoadLatest();
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_WithContent")
                || url.startsWith("local://openEmail")
                || url.startsWith("local://xc_writeEmail")) {

            (new Share(this, getCurrentEditorial(), determineShareType())).share(4);

            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_indexLoaded")) {

            // Pushes the splash page context into the core as globals before the index loads.
            SharedFunctions.executeJS(wbvJavascriptCore,
                    "comingFromSplashPage = " + MainApplication.comingFromSplashPage + ";");

            SharedFunctions.executeJS(wbvJavascriptCore,
                    "splashPagePsetup =  '" + MainApplication.splashPagePsetup + "';");

            SharedFunctions.executeJS(wbvJavascriptCore,
                    "splashPageMachine =  '" + MainApplication.splashPageMachine + "';");

            // A login done through the paywall is replayed into the core once: the active pSetup
            // is stored for the store, login flags are set and checkPage runs.
            if (MainApplication.loggedInThroughPaywall) {
                MainApplication.loggedInThroughPaywall = false;
                SharedFunctions.executeJS(wbvJavascriptCore, "xc_localStorageX_setItem('openStore', '"
                        + PSetup.getInstance().active() + "');");
                SharedFunctions.executeJS(wbvJavascriptCore, "xc_localStorageX_setItem('store_"
                        + PSetup.getInstance().active() + "', '"
                        + StringUtils.encode(PSetup.getInstance().toString()) + "');");
                SharedFunctions.executeJS(wbvJavascriptCore, "paywallLogin = '1';");
                SharedFunctions.executeJS(wbvJavascriptCore, "firstTimeValidation = '1';");
                SharedFunctions.executeJS(wbvJavascriptCore, "checkPage('','');");
            }

            // loadIndex hides the startup view and starts the login checks.
            loadIndex();
            confirmJavascriptChannel(params.get("lun"));

        } else if (url.startsWith("local://xc_deleteAllIssues")) {
            deleteAllIssues();
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_showAdv")) {
            intentShowAd(url);
        } else if (url.startsWith("local://xc_deleteIssue") || url.startsWith("local://deleteIssue")) {
            deleteIssue(url);
        } else if (url.startsWith("local://xc_openLogin")) {
            // Confirmed before anything else, because this branch opens another activity.
            confirmJavascriptChannel(params.get("lun"));
            String loginQuery = url.substring(url.indexOf("?") + 1);
            try {
                // killFromOptionPage is cleared when login came from a button or issues are stored
                // locally.
                if (loginQuery.contains("fromButton=1")) {
                    killFromOptionPage = false;
                } else if (getStoredIssues().size() > 0) {
                    killFromOptionPage = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Offline, the stored-issues dialog replaces the login page.
            if (!Utils.isNetworkAvailable(getApplicationContext())) {
                showOfflineMenu();
            } else {

                try {
                    // Startup statistics are sent a second later through message 36 when
                    // requested.
                    if (params.containsKey("trackStartOfNetmetrix")) {
                        if (params.get("trackStartOfNetmetrix").equals("1")) {
                            getInstance().sendMainThreadMessageDelayed(36, 1000, null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                intentOptionPage(loginQuery);
            }
        } else if (url.startsWith("local://xc_openOptionPage")) {
            confirmJavascriptChannel(params.get("lun"));
            killFromOptionPage = false;
            intentOptionPage(params.get("url"));
        } else if (url.startsWith("local://xc_openSearch")) {

            openSearchPopup(params.get("url"));
            confirmJavascriptChannel(params.get("lun"));

        } else if (url.startsWith("local://xc_openStore")) {
            String decodedUrl = StringUtils.decode(url);
            String version = "&isAndroid=" + AppUtils.getAppVersionName();
            if (MainApplication.isTablet)
                intentOptionPage(decodedUrl.split("\\?")[1] + "?" + decodedUrl.split("\\?")[2] + "&isTablet=1&isPhone=0" + version);
            else
                intentOptionPage(decodedUrl.split("\\?")[1] + "?" + decodedUrl.split("\\?")[2] + "&isPhone=1&isTablet=0" + version);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_fetchNewspaperData")) {

            // The raw settings response is stored in the core's local storage under store_ plus
            // the active pSetup.
            refreshLayoutForPSetup(params.get("pSetup"),
                    params.get("machine"), new OnDownloadFinishListener() {
                        @Override
                        public void onDownloadFinished(boolean success,
                                                       Object data) {
                            executeJavascript("xc_localStorageX_setItem('store_"
                                    + PSetup.getInstance().active() + "', '"
                                    + StringUtils.encode((String) data) + "');");
                            confirmJavascriptChannel(params.get("lun"));
                        }
                    });

        } else if (url.startsWith("local://xcj_loadDatabase")) {
            // downloadDatabase confirms through its callbacks or with an error.
            downloadDatabase(params);
        } else if (url.startsWith("local://xc_showExtra")) {

            handleExtra(url);
        } else if (url.startsWith("local://update_application")) {
            // The startup view is posted to its own message queue before the bundle download
            // starts.
            myStartupViewController.post(new Runnable() {
                @Override
                public void run() {
                    showStartupView();
                }
            });
            log("UPDATE DEBUG 6");
            ApplicationUpdate.downloadJavascript(this);

        } else if (url.startsWith("local://xc_setIssuePath")) {
            setIssuePath(url);
        } else if (url.startsWith("local://xc_playVideo")) {
            playVideo(params);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_sendPathToGoogleAnalytics")) {
            // Reloads the account ids when either is missing, then reports only if some service is
            // configured.
            if (UA == null || UA.equals("") || UAQuadevia == null
                    || UAQuadevia.equals("")) {
                UA = PSetup.getInstance().get("googleAnalyticsAccount");
                UAQuadevia = PSetup.getInstance().get(
                        "googleAnalyticsAccountQuadevia");
            }
            if (UA != null || remp != null || comScoreEnabled) {
                sendPathToGoogleAnalytics(url);
            }
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_closeApp")) {
            // Ends the whole process, not just the activity.
            System.exit(0);
        } else if (url.startsWith("local://savedIssueResults")) {
            // The result goes to the registered OptionPage, if any; no confirmation is sent here.
            OptionPage optionPage = (OptionPage) Registry.getInstance().get(
                    OptionPage.class.getName());
            if (optionPage != null) {
                optionPage.loadUrlFromBrasaVia(url);
            }
        } else if (url.startsWith("local://alert")) {
            localAlert(url);
        } else if (url.startsWith("local://confirm")) {
            localConfirm(url);
        } else if (url.startsWith("local://xc_printContent")) {
            // html and title are cut straight from the raw URL: html runs up to "&title", the
            // title up to "&lun=". The decoded HTML goes to a temporary file that
            // PrintDialogActivity opens; an empty title becomes the current time.
            String html = url.split("html=")[1].split("&title")[0];
            String title = StringUtils.decode(url.split("&title=")[1].split("&lun=")[0]);
            File file = null;
            try {
                file = File.createTempFile("tempPrintFile", ".html");
                BufferedWriter wr = new BufferedWriter(new FileWriter(file));
                wr.write(StringUtils.decode(html));
                wr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            Intent printIntent = new Intent(this, PrintDialogActivity.class);
            printIntent.setDataAndType(Uri.fromFile(file), "text/html");
            if (!title.equals("")) {
                printIntent.putExtra("title", title);
            } else {
                printIntent.putExtra("title", new Date().toString());
            }
            startActivity(printIntent);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://nativeLocalConfirm")) {
            nativeLocalConfirm(url);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_trackComScore")) {
            confirmJavascriptChannel(params.get("lun"));
        } else if(url.startsWith("local://showOfflineMenu")) {
            showOfflineMenu();
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://showLoading")){
            showLoading();
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://hideLoading")){
            hideLoading();
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://shareDialogOpened")) {
            shareDialogOpen = true;
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://shareDialogClosed")) {
            shareDialogOpen = false;
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://hideMidResView")) {
            handleMidResView(View.GONE);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://showMidResView")) {
            handleMidResView(View.VISIBLE);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_heartbeat")) {
            // the javascript channel is alive
            javascriptExecDead = false;
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://closeBrasaVia")) {

            // With the RSS screen running, message 29 finishes the instance; otherwise the splash
            // activity starts. In both cases this activity finishes.
            MainApplication.comingFromBrasaVia = true;
            if (MainApplication.isRSSRunning) {
                (BrasaVia.getInstance()).sendMainThreadMessage(29, null);
                finish();
            } else {
                Intent i = new Intent(mContext, SplashActivity.class);
                startActivity(i);
                finish();
            }

        } else {
            // Unknown requests are still confirmed so the core's queue does not stall.
            confirmJavascriptChannel(params.get("lun"));
        }

    }

    /**
     * Canonical containment check: true when the target equals the base or lies below it. A null
     * base resolves as the empty path, and I/O errors give false. Example: base /x/files and
     * target /x/files/a/../b resolve to /x/files/b, which passes.
     */
    private static boolean isWithinFolder(String basePath, File target) {
        try {
            String base = new File(basePath == null ? "" : basePath).getCanonicalPath();
            String path = target.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.equals(base) || path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * Formats the first eight characters of the last path segment as XXXX-XX-XX, e.g. segment
     * "ABCDEFGH" gives "ABCD-EF-GH".
     */
    public String getIssueDateFromPath(String path) {
        log("getIssueDateFromPath " + path);

        String[] arr = path.split("/");
        String date = arr[arr.length - 1];

        try {
            // Segments shorter than eight characters are returned unchanged.
            date = date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
        } catch (Exception e) {
            // names too short to hold a date are returned unchanged
        }
        return date;
    }

    /**
     * Turns a showArticle request into an openArticle request. pageid -1 means the page id is
     * looked up from the filename in the pages database. The core leaves page mode first, then
     * handleLocal reruns with the new URL.
     */
    public void queryDatabaseForPageNumber(String path) {
        log("queryDatabaseForPageNumber " + path);

        String params = path.substring(path.indexOf("?") + 1);
        HashMap<String, String> parameters = StringUtils.getParams(params);

        String filename = parameters.get("filename");
        String xmlId = parameters.get("xmlid");
        String pageId;
        String articleId;

        // Example: pageid=-1&xmlid=7&filename=f gives openArticle?articleId=7&pageId=<id of f>.
        if (parameters.get("pageid").equals("-1")) {

            pageId = String.valueOf(mDatabaseHandler.getPageIdFromFilePath(filename));
            articleId = xmlId;

        } else {
            articleId = xmlId;
            pageId = parameters.get("pageid");
        }

        path = "local://openArticle?articleId=" + articleId + "&pageId=" + pageId;

        // Leaves graphic mode and any zoom in the core before the article opens.
        executeJavascript("pl_enableWebViewScroll();" + "xc_gMode = 0;" + "pl_exitVm();" + "xc_zoomS();" + "xc_noopMsg();");

        BrasaVia.getInstance().handleLocal(path);
    }

    /**
     * Opens or moves to an article. An existing ArticleMode in the article pane is told to go
     * there. Any other fragment, no fragment, or a pending clearArticleViewPager gets a new
     * ArticleMode with page, xml and fromSearch arguments. Missing or "null" ids return without
     * change; non-numeric ids throw NumberFormatException to the caller.
     */
    public void openArticle(String path, boolean fromSearch) {
        log("openArticle fromSearch " + fromSearch + " url = " + path);
        String params = path.substring(path.indexOf("?") + 1);

        HashMap<String, String> parameters = StringUtils.getParams(params);

        // Each id must be present and not the string "null".
        if (!parameters.containsKey("pageId") || !parameters.containsKey("articleId") || parameters.get("pageId").equals("null") || parameters.get("articleId").equals("null")) {

            return;
        }

        int idOfPage = Integer.parseInt(parameters.get("pageId"));
        int articleNumber = Integer.parseInt(parameters.get("articleId"));

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.articleFragment);
        if (fragment != null && !(fragment instanceof Index) && !(fragment instanceof ThumbnailMode) && !(fragment instanceof OptionPageOfflineNativeFragment) && !(fragment instanceof SearchModeOffline) && !clearArticleViewPager) {
            // A non-empty lastSearch marks the article as opened from search results.
            if (parameters.containsKey("lastSearch") && !parameters.get("lastSearch").equals("null") && !parameters.get("lastSearch").equals("")) {
                ArticleMode.fromSearch = true;
                ArticleMode.showResult = true;
            }

            ((ArticleMode) fragment).goToArticle(idOfPage, articleNumber, fromSearch);
        } else {
            fragment = new ArticleMode();
            Bundle bundle = new Bundle();
            bundle.putInt("page", idOfPage);
            bundle.putInt("xml", articleNumber);
            bundle.putBoolean("fromSearch", fromSearch);

            if (parameters.containsKey("lastSearch") && !parameters.get("lastSearch").equals("null") && !parameters.get("lastSearch").equals("")) {
                bundle.putBoolean("showSearchResult", true);
            }
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, fragment).commit();

        }
    }

    /**
     * Opens the index for an issue. On phones it first switches to the index bar and dims the
     * article arrows. A missing or "null" issue returns after the core has left page mode. An
     * Index already in the pane reloads for the issue; otherwise a new one is created with issue,
     * section and special-section URL.
     */
    public void openIndex(String path) {
        log("openIndex " + path);
        if (!MainApplication.isTablet) {
            setupJsonButtons(false, true, false);
            grayIndexIcons();
        }

        // The core leaves page mode and rechecks its mode even when the issue turns out to be
        // missing.
        executeJavascript("pl_exitVm();" + "xc_justRotated=true;" + "xc_checkGmode();" + "xc_gMode = 0;");

        String params = path.substring(path.indexOf("?") + 1);

        HashMap<String, String> parameters = StringUtils.getParams(params);

        // Nothing opens without an issue.
        if (!parameters.containsKey("issue") || parameters.get("issue").equals("null")) {

            return;
        }

        String date = parameters.get("issue");

        String openSecondIndexInstead = parameters.get("openSecondIndexInstead");
        String sectionToOpen = parameters.get("sectionToOpen");

        if (openSecondIndexInstead == null) {
            openSecondIndexInstead = "0";
        }

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.articleFragment);
        if (fragment != null && !(fragment instanceof ArticleMode) && !(fragment instanceof ThumbnailMode) && !(fragment instanceof OptionPageOfflineNativeFragment) && !(fragment instanceof SearchModeOffline)) {
            String beforeOrAfterSection = "0";
            // specialBeforeIndex "1" selects showSections=0, any other value 1.
            if (PSetup.getInstance().get("specialBeforeIndex").equals("1")) {
                beforeOrAfterSection = "0";
            } else {
                beforeOrAfterSection = "1";
            }
            String specialSectionUrl = getIndexSpecialUrl(beforeOrAfterSection);
            Index index = (Index) fragment;
            index.updateSpecialSectionUrl(specialSectionUrl);
            index.loadFirstIndex(date);

        } else {
            fragment = new Index();
            Bundle bundle = new Bundle();
            bundle.putString("issue", date);
            bundle.putString("openSecondIndexInstead", openSecondIndexInstead);
            bundle.putString("sectionToOpen", sectionToOpen);
            String beforeOrAfterSection = "0";

            if (PSetup.getInstance().get("specialBeforeIndex").equals("1")) {
                beforeOrAfterSection = "0";
            } else {
                beforeOrAfterSection = "1";
            }
            String specialSectionUrl = getIndexSpecialUrl(beforeOrAfterSection);
            bundle.putString("specialSectionUrl", specialSectionUrl);
            fragment.setArguments(bundle);

            // commit throws IllegalStateException once the activity state has been saved; the
            // error is logged and the index is not shown.
            try {
                getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, fragment).commit();

            } catch (IllegalStateException e) {
                log(e.getMessage());
            }

        }
    }

    /**
     * Counts double-truck starts in slots before pageNumber. Example: flags [F, T, F, F, T] and
     * page 4 give 1.
     */
    private int getNumberOfDoubleTruckBeforeCurrentPage(int pageNumber) {
        int numberOfDoubleTruck = 0;
        if (doubleTrucks != null && doubleTrucks.length > 0) {
            for (int i = 0; i < pageNumber; i++) {
                if (i < doubleTrucks.length) {
                    if (doubleTrucks[i]) {
                        numberOfDoubleTruck++;
                    }
                }
            }
        }
        return numberOfDoubleTruck;
    }

    /**
     * Replaces the article pane with ThumbnailMode centred on pageNum, passing how many double
     * trucks precede it and the special-section URL, then opens the pane in full-screen layout.
     */
    private void openThumbnail(int pageNum) {
        log("openThumbnail " + pageNum);

        Fragment fragment = new ThumbnailMode();

        Bundle bundle = new Bundle();
        bundle.putInt("currentPage", pageNum);
        bundle.putInt("numberOfDoubleTruckBeforePage", getNumberOfDoubleTruckBeforeCurrentPage(pageNum));

        String url = getIndexSpecialUrl("0");

        bundle.putString("specialSectionUrl", url);
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, fragment).commit();

        currentState = CurrentState.THUMB;
        resizeFragments = true;
        changeButtonIcon();
        resizeFragments("open", true);
    }

    /**
     * Offline shows a dialog instead of asking the core for the help page.
     */
    private void openHelp() {
        log("openHelp");
        if (!online) {
            tabUnavailableOffline();
        } else {
            MainApplication.backToRssAfterClose = false;
            executeJavascript("optionPageAction('help');");
        }
    }

    /**
     * Dims the article arrows and replaces their click handlers with empty ones. Parsing a new bar
     * creates new views with working handlers.
     */
    public void grayIndexIcons() {
        if (prevImage != null) {
            prevImage.setColorFilter(Color.parseColor("#333333"));
            prevImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
        }

        if (nextImage != null) {
            nextImage.setColorFilter(Color.parseColor("#333333"));
            nextImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    /**
     * One-button alert telling the user the tab needs a connection; OK only closes it.
     */
    private void tabUnavailableOffline() {
        DialogButton btnOk;

        btnOk = new DialogButton(getString(R.string.btn_ok), new OnAlertButtonClickListener() {

            @Override
            public void onClickListener() {

            }
        });

        DialogUtils.simpleAlertOneButton(this, null, getString(R.string.msg_opt_tab_is_unvailable_offline), btnOk);
    }

    /**
     * The native offline settings page replaces the article pane.
     */
    private void openOptionPageOfflineNative() {

        getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, OptionPageOfflineNativeFragment.newInstance()).commit();
    }

    /**
     * Enters search state. On tablets with no previous search it also opens the last issue's index
     * in the article pane, then puts SearchModeOffline into the newspaper pane.
     */
    private void openSearchPageOffline() {
        log("openSearchPageOffline");

        currentState = CurrentState.SEARCH;

        String lastIssueInArchive = SharedFunctions.getLastIssue(mContext);

        String lastSearch = SharedFunctions.getLastSearch(mContext);

        if (lastSearch.equals("") && !lastIssueInArchive.equals("") && MainApplication.isTablet && !isLiteEdition()) {
            resizeFragments = true;
            String url = "local://openIndex?issue=" + lastIssueInArchive;
            openIndex(url);
        }

        Fragment fragment = new SearchModeOffline();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction().replace(R.id.newspaperFragment, fragment).commit();
    }

    /**
     * Reads all favorites rows as JSON and pushes them to the option page's WebView through
     * xcj_getPublicationStoredResults. If the query fails, res is null and the text 'null' is
     * sent.
     */
    public JSONArray getResultsFromFavorites() {
        log("getResultsFromFavorites");

        String url = null;
        JSONArray res = null;
        try {
            url = "local://xc_getFavorites?query=" + StringUtils.encode("SELECT * FROM favorites;") + "&databaseName=database.db";
            res = getInstance().sqlHandler.executeReturningRows(url);
        } catch (Exception e) {

            e.printStackTrace();
        }

        // The OptionPage must be registered under its class name for this lookup.
        WebView webView = ((OptionPage) Registry.getInstance().get("com.brasavia.android.OptionPage")).webView;
        SharedFunctions.executeJS(webView, "xcj_getPublicationStoredResults('" + res + "');");

        return res;

    }

    /**
     * Deletes the favorites row for a pSetup and refreshes the option page list. The id is placed
     * inside a double-quoted SQL literal with embedded quotes doubled, e.g. a"b becomes a""b.
     */
    public String deleteResultFromFavorite(String pSetupId) {
        log("deleteResultFromFavorite " + pSetupId);

        String url;
        String res = null;
        try {
            // double quotes are doubled so the id stays inside the quoted value
            String quotedId = String.valueOf(pSetupId).replace("\"", "\"\"");
            // The statement travels URL-encoded in a local URL, the same form the core uses for
            // SQL.
            url = "local://xc_getFavorites?query=" + StringUtils.encode("DELETE FROM favorites where pSetup= \"" + quotedId + "\";") + "&databaseName=database.db";
            res = getInstance().sqlHandler.execute(url);
        } catch (Exception e) {

            e.printStackTrace();
        }

        getResultsFromFavorites();
        return res;
    }

    /**
     * Looks up a stored user setting and passes it with its key to the index frame's
     * xcj_getFromKey.
     */
    private void getFromKey(final String url) {

        HashMap<String, String> parameters = StringUtils.getParams(url);

        String key = parameters.get("key");
        if (key != null) {

            try {
                String saved = SPUserSettings.getString(this, key);
                log("getFromKey key = " + key + " value = " + saved);
                executeJavascript("document.getElementById('indexFrame').contentWindow.xcj_getFromKey('" + saved + "','" + key + "');");
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * pageid is 1-based here: pageid=5 scrolls to slot 4.
     */
    private void showPage(String url) {
        log("showPage");
        String params = url.substring(url.indexOf("?") + 1);

        HashMap<String, String> parameters = StringUtils.getParams(params);

        int page = Integer.parseInt(parameters.get("pageid")) - 1;
        scrollToPageId(page);
    }

    /**
     * The handler's JavaScript reply is split on single quotes and the piece at index 3 is passed
     * to xcj_loadTodoItems. Example: f('a','b') splits into f(, a, ",", b, ) and gives b.
     */
    private void localexecuteSqlQuery(final String url) {
        String response = BrasaVia.getInstance().sqlHandler.execute(url);
        String res = response.split("'")[3];

        executeJavascript("document.getElementById('indexFrame').contentWindow.xcj_loadTodoItems(" + res + ");");
    }

    /**
     * Runs alert(message) in the core with the message inserted as sent, so it must already be a
     * JavaScript expression such as a quoted string. The title is kept with single quotes removed.
     */
    private void localAlert(String url) {

        try {
            String paramsString = url.substring(url.indexOf("?") + 1);

            HashMap<String, String> parameters = StringUtils.getParams(paramsString);

            String message = parameters.get("message");
            String title = parameters.get("title");

            if (title == null) {
                title = "";
            }

            if (message == null) {
                message = "";
            }

            String js = "alert(" + message + ");";

            alertTitle = title.replaceAll("'", "");

            SharedFunctions.executeJS(wbvJavascriptCore, js);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Native dialog showing the decoded message. OK does nothing; the cancel button, labelled with
     * the decoded cancelLabel, asks the core to show the offline tip again.
     */
    private void nativeLocalConfirm(String url) {

        try {
            String paramsString = url.substring(url.indexOf("?") + 1);

            HashMap<String, String> parameters = StringUtils.getParams(paramsString);

            String message = parameters.get("message");
            String title = parameters.get("title");
            String cancelLabel = parameters.get("cancelLabel");

            if (message == null) {
                message = "";
            }

            if (title == null) {
                title = "";
            }

            if (cancelLabel == null) {
                cancelLabel = "";
            }

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(title).setMessage(StringUtils.decode(message));
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                }
            });

            alertDialog.setNegativeButton(StringUtils.decode(cancelLabel), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    SharedFunctions.executeJS(BrasaVia.wbvJavascriptCore, "xc_showUserTipOfflineModeAgain();");
                }
            }).show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs confirm(message) in the core like localAlert, keeping the title (single quotes removed)
     * and the callback name in fields.
     */
    private void localConfirm(String url) {

        try {
            String paramsString = url.substring(url.indexOf("?") + 1);

            HashMap<String, String> parameters = StringUtils.getParams(paramsString);

            String message = parameters.get("message");
            String title = parameters.get("title");
            String callback = parameters.get("callback");

            if (title == null) {
                title = "";
            }

            if (callback == null) {
                callback = "";
            }

            if (message == null) {
                message = "";
            }

            String js = "confirm(" + message + ");";

            confirmTitle = title.replaceAll("'", "");
            confirmCallback = callback;

            SharedFunctions.executeJS(wbvJavascriptCore, js);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Folder of a stored issue: files/newsmemvol/pSetup/issue.
     */
    private String getIssuesDirectory(String pSetup, String issue) {
        return SharedFunctions.getFilesDirPath(this).concat(File.separator).concat("newsmemvol").concat(File.separator).concat(pSetup).concat(File.separator).concat(issue);
    }

    /**
     * Opens read-only the database file found under the issue folder; null if it cannot be opened.
     */
    private SQLiteDatabase getIssuesDatabase(String pSetup, String issue) {
        File directory = new File(getIssuesDirectory(pSetup, issue));
        String path = FileUtils.traverseDirectoryAndReturnDatabaseFile(directory);
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException sqLiteException) {
            // a missing or unreadable database yields null
        }
        return database;
    }

    /**
     * Returns the html column of the article row matching pageId and xmlId, or "" when there is no
     * database, no row, or any error. Both values are bound as query parameters.
     */
    private String getArticleContent(String pSetup, String issue, String pageId, String xmlId) {
        String content = "";
        // try-with-resources accepts a null database and skips close for it; cursor and database
        // close in reverse order.
        try (SQLiteDatabase database = getIssuesDatabase(pSetup, issue)) {
            if (database != null) {
                String query = "SELECT * FROM articles WHERE pageId = ? AND xmlId = ? LIMIT 1;";

                try (Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(pageId), String.valueOf(xmlId)})) {
                    while (cursor.moveToNext()) {
                        content = cursor.getString(cursor.getColumnIndex("html"));
                    }
                }
            }
        } catch (Exception e) {
            // any failure returns the content read so far
        }

        return content;
    }

    /**
     * Stops only while speaking, then speaks an empty string with QUEUE_FLUSH, which drops
     * anything still queued.
     */
    public void stopText() {
        if (textToSpeech != null && textToSpeech.isSpeaking()) {
            textToSpeech.stop();
            currentlySpeaking = false;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");
            textToSpeech.speak("", TextToSpeech.QUEUE_FLUSH, null);

        }
    }

	/**
	 * Reads an article's HTML aloud. Optional .uptitle and .maintitle elements are spoken first,
	 * each followed by a pause from PSetup (default 800 and 600 ms) and removed from the body
	 * text. The body follows in chunks of 3000 characters, and the core's speech button is
	 * switched on.
	 */
	public void speakTextBody(String speechRate, String htmlText) {
		log("speakTextBody");
		if (htmlText == null) {
			return;
		}
		Document doc = Jsoup.parse(htmlText);
		String text = doc.body().text();
		HashMap<String, String> m = new HashMap<String, String>();
		final String myUtteranceId = "id";
		StringBuilder sb = new StringBuilder();
		textToSpeech.setLanguage(UtilsLang.getLanguage(this));
		try {
			// The speech rate is the given value times 5, e.g. "0.2" gives 1.0; an unparsable
			// value uses 1.0.
			float f = Float.parseFloat(speechRate) * 5;
			textToSpeech.setSpeechRate(f);
		} catch (Exception e) {
			textToSpeech.setSpeechRate(1.0f);
		}
		Element upTitle = doc.select(".uptitle").first();
		if (upTitle != null) {
			String upTitletext = upTitle.text();
			sb.append(upTitletext);
			m.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, myUtteranceId);
			// Queue mode 0 (QUEUE_FLUSH) replaces anything still speaking; every later part uses 1
			// (QUEUE_ADD) so it plays in order.
			textToSpeech.speak(sb.toString(), 0, null);
			sb.delete(0, sb.length());
			int silenceTime = 800;
			String time = PSetup.getInstance().get("pauseAfterUpTitle");
			if (time != null) {
				try {
					silenceTime = Integer.parseInt(time);
				} catch (Exception e) {
				}
			}
			// pauseAfterUpTitle in ms, when numeric.
			textToSpeech.playSilence(silenceTime, 1, null);
			text = text.replace(upTitletext, "");
		}
		Element mainTitle = doc.select(".maintitle").first();
		if (mainTitle != null) {
			String mainTitletext = mainTitle.text();
			sb.append(mainTitletext);
			m.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, myUtteranceId);
			textToSpeech.speak(sb.toString(), 1, null);
			sb.delete(0, sb.length());
			int silenceTime = 600;
			String time = PSetup.getInstance().get("pauseAfterMainTitle");
			if (time != null) {
				try {
					silenceTime = Integer.parseInt(time);
				} catch (Exception e) {
				}
			}
			textToSpeech.playSilence(silenceTime, 1, null);
			text = text.replace(mainTitletext, "");
		}

		// speak the body in chunks of 3000 characters
		for (int i = 0; i < text.length(); i++) {
			// Example: 7000 characters are spoken as 3000, 3000 and 1000.
			if (i % 3000 == 0 && i != 0) {
				m.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, myUtteranceId);
				textToSpeech.speak(sb.toString(), 1, null);
				sb.delete(0, sb.length());
			}
			sb.append(text.charAt(i));
		}
		m.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, myUtteranceId);
		currentlySpeaking = true;
		textToSpeech.speak(sb.toString(), 1, null);
		executeJavascript("art_turnTextToSpeechButtonOn();");
	}

	/**
	 * Speaks an article from the issue database. The parameters map as l = page id, publicAP = xml
	 * id, auth = pSetup, date = issue. Titles are URL-decoded; the up title and then the main
	 * title are spoken, each followed by one second of silence, but the main title only when an up
	 * title exists. Returns without speaking if no HTML is stored.
	 */
	public void startTextToSpeech(String l, String publicAP, String auth,
			String date, String speechRate, String upTitle, String mainTitle) {
		String string = getArticleContent(auth, date, l, publicAP);
		// No stored article, nothing to read.
		if (string.equals("")) {
			return;
		}
		Document doc = Jsoup.parse(string);
		textToSpeech.setLanguage(UtilsLang.getLanguage(this));
		try {
			float f = Float.parseFloat(speechRate) * 5;
			textToSpeech.setSpeechRate(f);
		} catch (Exception e) {
			textToSpeech.setSpeechRate(1.0f);
		}
		// remove html tags
		String text = doc.body().text();
		String upTitlePlainText = "", mainTitlePlainText = "";
		try {
			upTitlePlainText = StringUtils.decode(upTitle.trim());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			mainTitlePlainText = StringUtils.decode(mainTitle.trim());
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		StringBuilder sb = new StringBuilder();

		HashMap<String, String> m = new HashMap<String, String>();
		final String myUtteranceId = "id";

		// The string "null" counts as absent, as does an empty title.
		if (!"null".equals(upTitlePlainText) && !"".equals(upTitlePlainText)) {
			text = text.replace(upTitlePlainText, "");
			textToSpeech.speak(upTitlePlainText, 1, m);
			textToSpeech.playSilence(1000, 1, m);
			if (!"null".equals(mainTitlePlainText)
					&& !"".equals(mainTitlePlainText)) {
				text = text.replace(mainTitlePlainText, "");
				textToSpeech.speak(mainTitlePlainText, 1, m);
				textToSpeech.playSilence(1000, 1, m);
			}
		}

		// speak the body in chunks of 3000 characters
		for (int i = 0; i < text.length(); i++) {
			if (i % 3000 == 0 && i != 0) {
				m.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, myUtteranceId);
				textToSpeech.speak(sb.toString(), 1, m);
				sb.delete(0, sb.length());
			}
			sb.append(text.charAt(i));
		}
		m.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, myUtteranceId);
		textToSpeech.speak(sb.toString(), 1, m);
		executeJavascript("art_turnTextToSpeechButtonOn();");
	}

	/**
	 * Resets article and index flags to browse mode and rebuilds the browse bar and icons.
	 */
	public void closingArticleMode() {
		log("closingArticleMode");
		firstIndexOpened = false;
		articleCurrentlyOpen = false;
		currentState = CurrentState.BROWSE;
		setupJsonButtons(false, false, false);
		changeFitModeButtonState();
		changeButtonIcon();
	}

	/**
	 * Indeterminate dialog with the loading message.
	 */
	public void showLoading() {
		_progressDialog.setIndeterminate(true);
		_progressDialog.setMessage(getString(R.string.msg_loading_message));
		_progressDialog.show();
	}

	/**
	 * Hides the dialog and keeps it for the next show.
	 */
	public void hideLoading() {
		_progressDialog.hide();
	}

	/**
	 * Returns the first digits after the lower-case "pageid=", or 0 when absent. Example: a URL
	 * containing &pageid=42&x=1 gives 42.
	 */
	private static int getPageIdFromUrl(String url) {
		Pattern pattern;
		Matcher matcher;
		pattern = Pattern.compile("pageid=([0-9]+)");
		matcher = pattern.matcher(url);
		if (matcher.find()) {
			return Integer.parseInt(matcher.group(1));
		} else {
			return 0;
		}
	}

	private void playVideo(HashMap<String, String> map) {
		String url = map.get("video");
		Intent intentVideo = null;
		try {
			url = StringUtils.decode(url);
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = "http://" + url;
			}
			intentVideo = new Intent(android.content.Intent.ACTION_VIEW);
			intentVideo.setDataAndType(Uri.parse(url), "video/mp4");
			startActivity(intentVideo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets currentIssuePath from the path parameter, relative to the files folder; path a/b/c
	 * gives files/a/b/c/ and issue c, the third segment. On landscape tablets with
	 * enableVmodeAndFitOrientation "1" the index opens now or after the landing page; otherwise
	 * the page count is recomputed. A pending numeric pageToScrollTo is passed to the core, and
	 * the channel is confirmed.
	 */
	private void setIssuePath(String url) {
		HashMap<String, String> map = BrasaViaUtil.fetchParams(url);
		String path = map.get("path");
		currentIssuePath = SharedFunctions.getFilesDirPath(this)
				+ File.separator + path + File.separator;
		log("setIssuePath " + currentIssuePath);
		String issue = "";
		try {
			// A path with fewer than three segments leaves issue empty, and the index step below
			// is skipped.
			issue = path.split("/")[2];
			if (shouldUseDefaultCalendarIcon) {
				JsonKeys.setupCalendarIcon(calendarImage,
						getApplicationContext());
			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			if (MainApplication.isTablet && !BrasaViaUtil.isPortrait()) {
				if (!issue.equals("")) {

					// "1" opens the index next to the pages; any other value only recomputes how
					// many pages fit.
					if ("1".equals(PSetup.getInstance().get(
							"enableVmodeAndFitOrientation"))) {
						if (didSplashShow) {
							indexURLToLoad = "local://openIndex?issue=" + issue;
							openIndexAfterSplash = true;
						} else {
							openIndex("local://openIndex?issue=" + issue);
							resizeFragments = true;
							resizeFragments("open", false);
						}
					} else {
						numberPagesToShow = getNumberPageToShow();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Non-numeric values stay pending for handlePageInit, which matches them against
			// labels.
			if (!pageToScrollTo.equals("") && NumberUtils.isNumber(pageToScrollTo)) {
				executeJavascript("pageToScrollToFromSetNewspaper = "
						+ Integer.parseInt(pageToScrollTo) + ";");
				pageToScrollTo = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		String lun = map.get("lun");
		confirmJavascriptChannel(lun);
	}

	/**
	 * Shrinks the startup view to 0 x 0 instead of changing its visibility, hides the bar and
	 * loading text, and sets disableSplash so showStartupView cannot bring it back.
	 */
	public void hideStartupView() {
		if (disableSplash) {
			return;
		}
		// Setting the size to 0 frees the space on the next layout; loadIndex requests that
		// layout.
		ViewGroup.LayoutParams layoutParams = myStartupViewController
				.getLayoutParams();
		layoutParams.height = 0;
		layoutParams.width = 0;
		myStartupViewController.invalidate();
		myAppProgressBarViewController.hideBar();
		loadingText.setVisibility(View.INVISIBLE);
		disableSplash = true;
	}

	/**
	 * Has no effect once hideStartupView has run, because disableSplash is then true.
	 */
	void showStartupView() {
		if (disableSplash) {
			return;
		}
		ViewGroup.LayoutParams params = myStartupViewController
				.getLayoutParams();
		params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		myStartupViewController.invalidate();
	}

	/**
	 * Drops pending work on every queue and cancels the running database download and the multizip
	 * downloads, so a new download starts from a clean state.
	 */
	private void resetQueue() {
		backgroundQueue.dumpAllTasksAndRestart();
		hrQueue.dumpAllTasksAndRestart();
		for (TaskQueue q : myTaskQueue) {
			q.dumpAllTasksAndRestart();
		}
		if (downloadFile != null) {
			downloadFile.cancel(true);
		}
		for (DownloadFileTask f : multizipTasks) {
			if (f != null)
				f.cancel(true);
		}
		multizipTasks.clear();
	}

	/**
	 * Shows the gray overlay, which consumes touches, and the progress bar at 0, and keeps the
	 * screen on until the download callback clears the flag.
	 */
	private void displayViewWithProgress() {
		grayContainer.setVisibility(View.VISIBLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setPageLabelVisibility(pageNumberTextViewLeft, View.GONE);
		editionProgressContainer.setVisibility(View.VISIBLE);
		editionProgressBar.setProgress(0);
	}

	/**
	 * Downloads an issue's pages database. It stops pending work, checks that every local path
	 * stays inside the files folder, purges the issue folder, then runs DownloadFileTask, whose
	 * callbacks confirm the channel after an integrity check and add the first pages. Any failure
	 * calls confirmJavascriptChannel with error true.
	 */
	public void downloadDatabase(final HashMap<String, String> map) {
		log("downloadDatabase");
		haltJSConfirm = true;
		resetQueue();
		// A ".zip" localUrl is flagged so the task unpacks it.
		boolean zipped = map.get("localUrl").endsWith(".zip");
		// adtype of the decoded toLoad URL is kept in MainApplication.toLoad.
		MainApplication.toLoad = BrasaViaUtil.fetchParams(
				StringUtils.decode(map.get("toLoad"))).get("adtype");
		try {
			String toLoadUrl = map.get("toLoad");
			String filesDir = SharedFunctions.getFilesDirPath(this);
			String dbPath = filesDir
					+ File.separator
					+ StringUtils.decode(map.get("localUrl").replace("./", "/"));
			// The download target is the path with "_pages" turned into "_pagesZip", e.g.
			// x_pages.zip becomes x_pagesZip.zip.
			final String local = dbPath.replace("_pages", "_pagesZip");
			// Either path resolving outside the files folder throws, and the catch reports the
			// error to the core.
			if (!isInsideFolder(filesDir, dbPath)
					|| !isInsideFolder(filesDir, local)) {
				throw new IOException("localUrl outside files directory");
			}
			dbToLoadFrom = dbPath;
			String folder = "";
			// folder is localUrl's parent without a leading "./"; it names the folder that
			// PurgeTask clears.
			try {
				folder = new File(map.get("localUrl")).getParent()
						.replaceFirst("\\.\\/", "");
			} catch (Exception e) {
			}
			if (!isInsideFolder(filesDir, filesDir + File.separator + folder)) {
				throw new IOException("localUrl outside files directory");
			}
			String lastIssue = SharedFunctions.getLastIssue(mContext);
			// With billing configured and an issue known, a found subscription receipt adds a
			// uAVCC hash parameter and builds the recurrence URL.
			if (!iabPublicKey.equals("") && !lastIssue.equals("")) {
				String receipt = checkReceipt();

				if (!receipt.equals("")) {
					toLoadUrl += "&uAVCC=" + StringUtils.generateHash("acmepress");
					checkRecurrenceOfSubscription(receipt);
				}
			}
			final DownloadFileParams params = new DownloadFileParams(toLoadUrl,
					local, (zipped ? "1" : "0"));
			displayViewWithProgress();
			currentlyDownloadingPagesDb = true;

			// PurgeTask clears the folder first and closes any issue database it deletes, so
			// SqlHandler keeps no open handle to it. The download starts only in onFinish.
			new PurgeTask(this.getApplicationContext(), folder, new PurgeTask.PurgeCallback() {
				@Override
				public void onDeleteIssueDatabase(String path) {
					try {
						// Closes the SqlHandler connection for a database file before it is
						// deleted.
						sqlHandler._databases.close(path);
					} catch (Exception e) {
						log(e.getMessage());
					}
				}

				@Override
				public void onFinish() {
					downloadFile = new DownloadFileTask();
					downloadFile.registerCallback(new ConfirmJsAfterDbIntegrity(
							local, new ConfirmToJavascriptCallback(map
									.get("lun"))));
					// After the pages are added, the overlay is hidden and the left label shown
					// again.
					downloadFile.registerCallback(new AddFirstPagesToDatabase(
							local, new com.brasavia.android.callback.Callback() {
								@Override
								public void execute(Boolean result) {
									log("downloadDatabase -> finished");
									changeVisibility();
									setPageLabelVisibility(pageNumberTextViewLeft,
											View.VISIBLE);
									// Message 39 removes the overlay again after 15 s, scheduled
									// only once until it runs.
									if (!dismissAlreadyScheduled) {
										sendMainThreadMessageDelayed(
												39,
												15000, null);
									}
									dismissAlreadyScheduled = true;
									try {
										DatabaseHandler dbh = new DatabaseHandler(
												MainApplication.mCurrentIssuePagesDbPath);
										dbh.getEditorials();
										containsCustomIndex();
									} catch (Exception e) {
										e.printStackTrace();
									}
									BrasaVia.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
									BrasaVia.this.currentlyDownloadingPagesDb = false;
								}
							}));
					// Errors go to the validation error callback instead of the confirmation
					// callbacks.
					downloadFile.registerErrorCallback(new TaValidationErrorCallback());
					downloadFile.execute(params);
				}
			}).execute();
		} catch (Exception e) {
			// Reports the failure so the core's queue continues.
			confirmJavascriptChannel(map.get("lun"), true);
		}
	}

	/**
	 * Canonical check that path equals base or lies below it. It throws IOException when a path
	 * cannot be resolved, and downloadDatabase turns that into an error confirmation.
	 */
	private static boolean isInsideFolder(String base, String path)
			throws IOException {
		String basePath = new File(base).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		return target.equals(basePath) || target.startsWith(prefix);
	}

	/**
	 * Builds recurPaymentsUrl?pSetup=...&productJson=<encoded purchase JSON> with a default
	 * protocol; returns "" when the setting is missing or on error. It only builds and returns the
	 * URL.
	 */
	public String checkRecurrenceOfSubscription(String skuJson) {
		String returnValue = "";
		try {
			if (!StringUtils.isStringNullOrEmpty(PSetup.getInstance().get(
					"recurPaymentsUrl"))) {
				String url = StringUtils.decode(PSetup.getInstance().get(
						"recurPaymentsUrl"))
						+ "?";
				url = url + "pSetup="
						+ SharedFunctions.getBuildPSetup(BrasaVia.this);
				url = url + "&productJson=" + StringUtils.encode(skuJson);
				url = StringUtils.addProtocolDefault(url);
				returnValue = url;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;

	}

	/**
	 * Walks the comma-separated allSkus and returns the purchase JSON of the first SKU that has
	 * one, or "".
	 */
	public String checkReceipt() {
		String returnValue = "";
		if (!StringUtils.isStringNullOrEmpty(PSetup.getInstance().get(
				"allSkus"))) {
			String allSkus = PSetup.getInstance().get("allSkus");
			try {
				allSkus = StringUtils.decode(allSkus);
				String skus[] = allSkus.split(",");
				for (String sku : skus) {
					String temp = checkSku(sku);
					if (!temp.equals("")) {
						returnValue = temp;
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return returnValue;

	}

	/**
	 * With no billing helper yet, it creates one and starts setup; the SKU is then checked in the
	 * setup callback, so this call returns whatever skuInformation holds when startSetup returns.
	 * With a helper already present it checks synchronously.
	 */
	public String checkSku(final String sku) {
		skuInformation = "";
		try {
			if (MainApplication.iabGooglePlayHelper == null) {
				MainApplication.iabGooglePlayHelper = new IabHelper(mContext,
						iabPublicKey);
				MainApplication.iabGooglePlayHelper
						.startSetup(new IabHelper.OnIabSetupFinishedListener() {
							public void onIabSetupFinished(IabResult result) {
								if (result.isSuccess()) {
									skuInformation = checkSkuAfterSetup(sku);
								}
							}
						});
			} else {
				skuInformation = checkSkuAfterSetup(sku);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return skuInformation;
	}

	/**
	 * Asks the billing service for subscription purchases and returns the JSON of the purchase
	 * whose productId equals sku. It needs a zero response code and all three lists in the bundle.
	 */
	public String checkSkuAfterSetup(String sku) {
		log("checkSkuAfterSetup " + sku);
		String skuInformation = "";
		try {
			Bundle purchases = MainApplication.iabGooglePlayHelper.mService
					.getPurchases(3, getPackageName(), "subs", null);
			int response = IabHelper.getResponseCodeFromBundle(purchases);
			// Any other response code leaves the result "".
			if (response == 0) {
				if (purchases.containsKey("INAPP_PURCHASE_ITEM_LIST")
						&& purchases.containsKey("INAPP_PURCHASE_DATA_LIST")
						&& purchases.containsKey("INAPP_DATA_SIGNATURE_LIST")) {

					ArrayList<String> purchaseDataList = purchases
							.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					if (purchaseDataList != null) {
						for (int i = 0; i < purchaseDataList.size(); ++i) {
							String purchaseData = purchaseDataList.get(i);
							JSONObject object = new JSONObject(purchaseData);
							String productId = object.getString("productId");
							if (productId.equals(sku)) {
								skuInformation = object.toString();
								break;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return skuInformation;
	}

	/**
	 * Refreshes page numbers, creates the database handler and points it at the current issue's
	 * pages database, loads editorials, and shows the download button unless the database status
	 * is 5 or 13. Errors are printed and leave the earlier state.
	 */
	public void pagesDbFunctions() {
		log("pagesDbFunctions");
		try {
			getPageNumbersInDb();
			mDatabaseHandler = new DatabaseHandler("");
			String issue = SharedFunctions.getLastIssue(mContext);
			String edition = SharedFunctions.getLastEdition(mContext);
			String dbpath = mDatabaseHandler.getCurrentPagesDb(this, issue,
					edition, false);
			// An empty first lookup is retried with the last argument set to true.
			if (dbpath.equals("")) {
				dbpath = mDatabaseHandler.getCurrentPagesDb(this, issue,
						edition, true);
			}
			MainApplication.mCurrentIssuePagesDbPath = dbpath;
			log("pages db -> "
					+ MainApplication.mCurrentIssuePagesDbPath);

			mDatabaseHandler.setPath(MainApplication.mCurrentIssuePagesDbPath);
			mDatabaseHandler.getEditorials();
			int dbStatus = mDatabaseHandler.getCurrentDatabaseStatus(this,
					SharedFunctions.getLastIssue(this),
					SharedFunctions.getLastEdition(this));
			// The download button is not hidden here; other code hides it.
			if (dbStatus != 5 && dbStatus != 13) {
				if (downloadButtonLayout != null)
					downloadButtonLayout.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes extra links to the slot view for pageid when that view currently shows the page.
	 * Unknown ids throw inside the try and only skip the step; the channel is confirmed in every
	 * case.
	 */
	private void handleExtra(String url) {
		HashMap<String, String> map = StringUtils.getParams(url.substring(
				url.indexOf("?") + 1, url.length()));
		try {
			String pageId = map.get("pageid");
			String extralinks = map.get("extralinks");
			String label = map.get("label");
			String date = map.get("date");
			String edition = map.get("edition");
			if (pageId != null && extralinks != null) {
				// translateId gives the slot index; an unknown id throws on unboxing.
				int id = translateId.get(pageId);
				if (id < pages.length) {
					PageView v = (PageView) midResView.findViewById(id % 3);
					// A recycled slot showing another page is left alone.
					if (v != null && v.pageId == id) {
						v.handleExtra(extralinks, currentIssuePath, label,
								date, edition);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String lun = map.get("lun");
		confirmJavascriptChannel(lun);
	}

	/**
	 * Runs when the core reports its index loaded: hides the startup view and scene, sends the
	 * core its size and orientation, runs the login checks and starts the hybrid folder update.
	 */
	private void loadIndex(){
		indexLoaded = true;
		if(!disableSplash){
			hideStartupView();
			myStartupViewController.requestLayout();
			
			hideMidResView();
		}
		wbvJavascriptCore.invalidate();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Size and orientation are those of the core WebView; the orientation value is quoted as a
		// string.
		this.executeJavascript("xc_configurationChanged(" + wbvJavascriptCore.getMeasuredWidth() + ", " + wbvJavascriptCore.getMeasuredHeight() + ", \"" + BrasaViaUtil.getOrientation() + "\");");

		executeJavascriptAfterJsLoaded();

		wbvJavascriptCore.requestLayout();
		hybridUpdated();
		
	}
	/** Hides the scene layout included in the index, if present */
	private void hideMidResView() {
		// A missing scene layout is simply skipped.
		try {
			RelativeLayout scene=(RelativeLayout)findViewById(R.id.scene_layout);
			if (scene!=null) {
				scene.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Checks whether the last issue has a custom index
	 */
	public void containsCustomIndex() {
		String issue = SharedFunctions.getLastIssue(this);
		mDatabaseHandler.checkIfCustomIndex(this,issue);
	}
	/**
	 * Asks the index-special page for the saved issue and edition. A 200 reply containing the
	 * special section marker shows the button and stores containSupplements; otherwise the flag is
	 * cleared and the button hidden, unless a special section is open.
	 */
	public void containsSpecialSection() {
		final String edition = editionFromSetIssuePath;
		final String issue = issueFromSetIssuePath;

		if (!edition.equals("") && !issue.equals("")) {
			MainApplication.sizeThumbnail = 0;
			String specialSections = getIndexSpecialUrl("0");
			aq.ajax(specialSections, String.class, new AjaxCallback<String>() {
				public void callback(String url, String indexPage, AjaxStatus status) {
					// Only the marker text in the reply counts; other successful replies count as
					// no special sections.
					if(status.getCode() == 200 && indexPage.contains("<!-- Special Section -->")) {
						containsSpecialSections = true;
						if (imgSpecialSections != null && imgSpecialSections.getParent() != null)
							((View)imgSpecialSections.getParent()).setVisibility(View.VISIBLE);
						SPEnter2.setBoolean(getApplicationContext(), "containSupplements", true);
					} else {
						containsSpecialSections = false;
						SPEnter2.setBoolean(getApplicationContext(), "containSupplements", false);
						if (!SPEnter2.getBoolean(getApplicationContext(), "isInSpecialSection")){
							if (imgSpecialSections != null && imgSpecialSections.getParent() != null)
								((View)imgSpecialSections.getParent()).setVisibility(View.INVISIBLE);
						}
					} 
				};
			});
		}
	}
	
	/**
	 * Shows the back-to-edition button while the stored special-section flag is true, and removes
	 * it from layout otherwise.
	 */
	public void hideShowBackButtonFromSpecilaSection(){
		RelativeLayout backButtonContainer = (RelativeLayout)findViewById(R.id.specialSectionBackButtonContainer);
		if (backButtonContainer != null) { 
			boolean isInSpecialSection = SPEnter2.getBoolean(this.getApplicationContext(), "isInSpecialSection");
			backButtonContainer.setVisibility(isInSpecialSection ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Asks the core to reopen the parent edition; errors are logged in the JavaScript console.
	 */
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
			// A requested tab replaces the PHP page name once, e.g. x/home.php?a=1 becomes
			// x/tab?a=1.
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

			// limit carries the maximum number of stored editions.
			url += "&limit="+SharedFunctions.getMaxNumberOfEditionToStore(this);
			if(!"".equals(SPOptionPage.getString(this,"connectivity")))
				url += "&connectivity="+SPOptionPage.getString(this, "connectivity");
			// A stored TOKEN replaces TOKEN=null, or is appended when the URL has no TOKEN.
			if (SPEnter2.contains(getApplicationContext(), "TOKEN")) {
				if (url.contains("TOKEN=null")) {
					url = url.replace("TOKEN=null", "TOKEN="+SPEnter2.getString(getApplicationContext(), "TOKEN"));
				} else {
					if (!url.contains("TOKEN")) {
						url += "&TOKEN="+SPEnter2.getString(getApplicationContext(), "TOKEN");
					}
				}
			}
			// The version label is the text after "develop.android." in version, e.g.
			// "develop.android.5.2" gives "Ver. 5.2 (An ...)".
			url += "&ver=" + StringUtils.encode("Ver. " + version.substring(version.indexOf("develop.android.") + 16) + " (An " + AppUtils.getAppVersion() + " - " + AppUtils.getAppVersionName() + ")");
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
			// storePage is true when the URL contains the custom store URL.
			i.putExtra("storePage",(!storeUrl.isEmpty() && url.contains(storeUrl)));
			log("OptionPageLink = "+url);
			SharedFunctions.setLastOptionPageUrl(this.mContext, StringUtils.removeProtocol(url));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Kept so xc_closeLandingPage can start it again after the landing page; request code 20.
		optionPageIntent = i;
		startActivityForResult(i, 20);
	}

	
	/** Opens the splash advertisement activity with the tap and image urls taken from the given url */
	protected boolean intentShowAd(String url) {
		// urlTap and urlImage are passed unchanged to SplashAdvActivity.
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

	/**
	 * Offline launches collapse the fragment panes after creation, and an adv image configured in
	 * PSetup is shown as a splash activity.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if(offline){
			resizeFragments = true;
			resizeFragments("close",false);
		}
		displayAdvPageFromPSetup();

	}

	/**
	 * Skipped on devices that AppUtils.isKindle reports; the setup result is ignored.
	 */
	private void iabSetup() {
		if(!AppUtils.isKindle()){
			MainApplication.iabGooglePlayHelper = new IabHelper(BrasaVia.this, iabPublicKey);
        	MainApplication.iabGooglePlayHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
        		public void onIabSetupFinished(IabResult result) {
            }
        });
    }
	}

	/**
	 * True only for an empty pages array, i.e. before handlePageInit or after
	 * clearSharedVariables.
	 */
	public boolean isNewspaperNotLoaded() {
		return (getInstance().pages != null && getInstance().pages.length == 0);
	}

	/**
	 * Lite editions disable article and index opening in several handlers.
	 */
	public boolean isLiteEdition() {
		return "1".equals(PSetup.getInstance().get("brasaviaLite"));
	}

	/**
	 * rssIsEnable "3" selects the hybrid button bars.
	 */
	public boolean isHybridEnabled() {
		return "3".equals(PSetup.getInstance().get("rssIsEnable"));
	}

	/**
	 * Starts the hybrid folder update check.
	 */
	public void hybridUpdated() {
		ApplicationUpdate.checkHybridFolderUpdate(this);
	}

	/**
	 * Fills ipad.php with the pSetup values, writes it as ipadstart.html and loads it into the javascript core.
	 */
	public void startApplication() {
		// Fills ipad.php with PSetup values, writes it as ipadstart.html and loads that into the
		// core on the UI thread. It also sets up comScore, billing and the highlight colour from
		// PSetup.
		log("startApplication");
		String jsPage = "";
		// mips is a fixed 1000 written to PSetup.
		Float mips = 1000f;
		int orientation = BrasaViaUtil.getOrientation();

		try {
			jsPage = HelperFileUtil.readFile(webAppUrl+"ipad.php");
			myWebViewScrollHandler.enableWebViewScroll();
			// comScore is enabled only when all three keys exist.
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
			// Any value whose digits are exactly "1" counts.
			if (isWegenerMediaApp!=null && isWegenerMediaApp.replaceAll("[^0-9]", "").equals("1")){
				wegenerMediaApp = true;
			}
			
			
		} catch (Exception ex1) {
			// On failure the defaults are read again, and ipad.php is read again if it was not
			// read yet.
			readDefaultParams();
			if(jsPage.equals(""))
				jsPage = HelperFileUtil.readFile(webAppUrl+"ipad.php");
		}
		
		try {
			// Runtime values are written URL-encoded, so the substitution below decodes them like
			// server values.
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
				// The first "var key = " in ipad.php gets the value followed by "; //", which
				// turns the old default into a comment: "var online = 0;" becomes "var online = 1;
				// //0;". Only the first occurrence is replaced, and the key is used as regex text.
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
				
		// Any value other than "1" disables the page scroll buttons.
		if (!"1".equals(PSetup.getInstance().get("pagesNavigationButtons")))
			disableScrollButtons = true;

		if(PSetup.getInstance().has("highlight")){
			// highlight is r,g,b,a, with commas possibly sent as %2C. HighlightColor takes alpha
			// first, so "255,0,0,128" gives (128, 255, 0, 0). Non-digits are stripped, and bad
			// input falls back to the default colour.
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
			// The filled page is written as ipadstart.html in the files folder.
			HelperFileUtil.writeFile(new ByteArrayInputStream(jsPage.getBytes()), new FileOutputStream(SharedFunctions.getFilesDirPath(this)+"/ipadstart.html"));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		//***************************** FINISHES GENERATING *******************************//
		wbvJavascriptCore.post(new Runnable() {
			public void run() {
				loadUrl("file://"+SharedFunctions.getFilesDirPath(mContext)+"/ipadstart.html");
				// The paywall check runs after the load is requested; xc_indexLoaded later replays
				// a paywall login.
				MainApplication.loggedInThroughPaywall = checkPaywallLogin();

			}
		});
		
		// appStarted lets initApplication treat a later offline start as already running.
		appStarted = true;
		
		try {
			getInstance()._progressDialog.hide();
		} catch (Exception e) {
			e.printStackTrace();
		}
		getInstance().sendMainThreadMessageDelayed(37, 5000, null);
		setupJsonButtons(articleCurrentlyOpen,firstIndexOpened,false);
	}
	
	/**
	 * Assigns every PSetup value as a global in the running core. Values are inserted unquoted, so
	 * text values are evaluated as JavaScript expressions.
	 */
	private void replaceJavascriptVariable() {
		for (Map.Entry entry : PSetup.getInstance().gets().entrySet()){
			final String key = (String) entry.getKey();
			final String value = (String) entry.getValue();		
			if (wbvJavascriptCore != null) {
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

	/**
	 * Deletes newsmemvol/newspaper/issue only when it resolves below newsmemvol; the channel is
	 * confirmed either way.
	 */
	public void deleteIssue(String url) {
		HashMap<String, String> params = StringUtils.fetchParams(url);
		String issue = params.get("issue");
		String newspaper = params.get("newspaper");
		String volumesPath = SharedFunctions.getFilesDirPath(BrasaVia.this)+File.separator+"newsmemvol";
		String issuePath = volumesPath+File.separator+newspaper+File.separator+issue;
		// Missing parameters give a path with "null" segments, which still resolves below
		// newsmemvol.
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
			// Unlike the String variant, the base itself does not count as inside, because a
			// separator is appended to it.
			return target.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Removes every stored issue, the local database.db and the cookies.
	 */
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
		// Runs on an image queue, off the UI thread.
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
		// validPath drops one leading character of localUrl, while the download and decode paths
		// drop two.
		String validPath = filesDirPath+File.separator+localUrl.substring(1);
		String fileFolder = validPath.substring(0,validPath.lastIndexOf("/")+1);
		String filePath;
		Bitmap bitmap = null;

		// needsDownload is true when the file is already there (LT: a text image or pagetext.pdf
		// in the folder; LG and LL: the file itself). So, going by the code, false means the
		// download below runs.
		boolean needsDownload = (imageType.equals("LT") && (BrasaViaUtil.pagetextPdfAlreadyExists(fileFolder) || new File(filesDirPath+File.separator+localUrl.substring(1)).exists()))
							 ||	((imageType.equals("LG") || imageType.equals("LL")) && new File(filesDirPath+File.separator+localUrl.substring(1)).exists());


		if(!needsDownload){
			/******************* IMAGE IS MISSING, IT NEEDS TO BE DOWNLOADED ********************/
			log("handleLoadImage -> try to download file "+localUrl.substring(2));
			String downloadPath = filesDirPath+File.separator+localUrl.substring(2);
			// The download is refused when its target resolves outside the files folder. Either
			// failure sets error, which reaches the core as 1.
			if(!isInsideFolder(new File(filesDirPath), new File(downloadPath))
					|| !WebUtil.saveImage(toLoad, downloadPath, new File(SharedFunctions.getFilesDirPath(BrasaVia.this)))) 
				error = true;
		}

		filePath = filesDirPath+File.separator+localUrl.substring(2);
		// A missing text.gif is rendered from pagetext.pdf into text.png instead. Above scale 9
		// the zoomFactor setting enlarges the render.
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
					// On OutOfMemoryError, message 8 with -1 clears every slot view (none shows
					// page -1) and the render is tried once more.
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
		// Only the size is needed, so the bitmap is recycled at once.
		if(bitmap != null){
			sizeX = bitmap.getWidth();
			sizeY = bitmap.getHeight();
			bitmap.recycle();
			System.gc();
		}
		
		// The reply carries the local path as base64image plus the pixel size, e.g.
		// {"base64image":"./p/1.jpg","sizeX":800,"sizeY":1200}. A failed decode reports 0 x 0.
		String translatedString = String.format(Locale.US, "{\"base64image\":\"%s\",\"sizeX\":%s,\"sizeY\":%s}", localUrl,sizeX,sizeY);
		String function = String.format(Locale.US, "xcj_loadImage_loaded('%s','%s','%s','%s',%s,'%s','%s','%s',%d,'%s',1000);", lun,toLoad,localUrl,loc,pageId,imageType,issue,filename,error ? 1 : 0,translatedString);
		this.executeJavascript(function);
	}		



	/**
	 * Runs a script in the core. It is posted to the WebView's UI thread; if posting fails (post
	 * returns false), it runs on the calling thread instead. Before the core WebView exists
	 * nothing happens. The method is synchronized on the class.
	 */
	public static synchronized void executeJavascript(final String script) {
		if(wbvJavascriptCore != null) {
			boolean executed = wbvJavascriptCore.post(new Runnable() {
				public void run() {
					SharedFunctions.executeJS(BrasaVia.wbvJavascriptCore, script);
				}
			});
			// post returns false when the message could not be queued.
			if(!executed)
				SharedFunctions.executeJS(wbvJavascriptCore, script);
		}
	}

    /**
     * Portrait: 2 only on tablets with an article or index open, otherwise 1. Landscape: 1 with an
     * article, an index or fit mode, otherwise 2.
     */
    public int getNumberPageToShow() {
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (isPortrait) {
            return (!MainApplication.isTablet || (!articleCurrentlyOpen && !firstIndexOpened)) ? 1 : 2;
        } else {
            return (articleCurrentlyOpen || firstIndexOpened || fitMode) ? 1 : 2;
        }
    }

    /**
     * Function that is called when the window is resized. This function receives
     * the coordinates where we need to place the view and recalculates all the
     * variables.
     *
     * @param locationString
     */
    public void handleWindowResize(String locationString) {

        log("handleWindowResize " + locationString);

        // coordinates "x,y" is the scene's top-left corner within the layout, applied as margins
        // below.
        HashMap<String, String> params = BrasaViaUtil.fetchParams(locationString);
        float previousScale = actualScale;
        fitPage = false;
        if (params.get("fitPage") != null) {
            fitPage = params.get("fitPage").matches("1");
        }
        String coordinates = params.get("coordinates");
        // A missing coordinates parameter throws, and the resize is abandoned.
        int x = Integer.parseInt(coordinates.split(",")[0]);
        int y = Integer.parseInt(coordinates.split(",")[1]);

        numberPagesToShow = getNumberPageToShow();
        if (params.get("zoomForHR") != null) {
            if (Float.parseFloat(params.get("zoomForHR")) > zoomForHR) {
                zoomForHR = Float.parseFloat(params.get("zoomForHR"));
            }
        }

        // Slot width is reset to the page width before refitting.
        this.slotWidth = this.pageWidth;

        this.border = 0;
        // A usable fit scale replaces actualScale and becomes the new minimum.
        float fitScale = getScaleToFit();
        if (fitScale > 0 && fitScale < this.maximumScale) {
            this.actualScale = fitScale;
        }
        this.minimumScale = this.actualScale;
        setScale(this.actualScale);

        try {
            RelativeLayout sceneLayout = (RelativeLayout) findViewById(R.id.scene_layout);
            if (sceneLayout != null) {
                sceneLayout.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams sceneLayoutParams = (RelativeLayout.LayoutParams) sceneLayout.getLayoutParams();
                sceneLayoutParams.leftMargin = x;
                sceneLayoutParams.setMarginStart(x);
                sceneLayoutParams.topMargin = y;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Here we tell JS the message was processed

        String lun = params.get("lun");
        confirmJavascriptChannel(lun);
        // The scroll position is rescaled by new over old scale so the same content stays in view,
        // e.g. scrollX 1000 going from 0.5 to 0.75 gives 1500.
        int pageToScroll = (int) (myScrollView.getAbsScrollX() * (this.actualScale / previousScale));
        int newScrollY = (int) (myScrollView.getScrollY() * (this.actualScale / previousScale));
        myScrollView.scroll(pageToScroll, newScrollY);
        // First slot at the new scroll position; three slots from it are drawn.
        int index = (int) (pageToScroll / (this.slotWidth * this.actualScale));
        if (this.pages != null && this.pages.length > 0) {
            // draw 3 pages starting from the current one
            for (int i = 0; i < 3; i++) {
                drawPage(i + index);
            }
        }
        checkFullPage();

        // The core learns the new scale and minimum, with true as the third argument.
        executeJavascript("xc_zoomed(" + this.actualScale + "," + this.minimumScale + ",true," + false + ")");
    }

    /**
     * The scene uses the core WebView's size as its viewport.
     */
    private int getMidResWidth() {
        return wbvJavascriptCore.getWidth();
    }

    private int getMidResHeight() {
        return wbvJavascriptCore.getHeight();
    }

    /**
     * Function that adjust the margins of the midres. We rearrange the padding.
     */
    public synchronized void setMidResBorder() {
        // Lays out the scroller and arrows for the current scale: narrowed and centred when
        // unzoomed, full width when zoomed in.
        log("setMidResBorder");

        // Example: viewport 1200, page 800 at scale 0.6, two pages: 1200 - 960 = 240 px border,
        // 120 px on each side.
        this.border = getMidResWidth() - (this.pageWidth * this.actualScale * numberPagesToShow);
        if (this.border < 0 || fitPage) {
            this.border = 0;
        }

        RelativeLayout.LayoutParams tvParam = (RelativeLayout.LayoutParams) myScrollView
                .getLayoutParams();

        // The buttons are looked up again on each call.
        scrollForwardPageButton = (ImageButton) findViewById(R.id.scroll_forward_page_button);
        scrollBackPageButton = (ImageButton) findViewById(R.id.scroll_back_page_button);
        scrollForwardSectionButton = (ImageButton) findViewById(R.id.scroll_forward_section_button);
        scrollBackSectionButton = (ImageButton) findViewById(R.id.scroll_back_section_button);

        RelativeLayout.LayoutParams prevImageButtonPageParam = (RelativeLayout.LayoutParams) scrollForwardPageButton
                .getLayoutParams();
        RelativeLayout.LayoutParams prevImageButtonSectionParam = (RelativeLayout.LayoutParams) scrollForwardSectionButton
                .getLayoutParams();
        RelativeLayout.LayoutParams nextImageButtonParam = (RelativeLayout.LayoutParams) scrollBackPageButton
                .getLayoutParams();

        // Within 0.3 of the minimum scale the scroller is narrowed by the border and centred, and
        // the arrows get image alpha 180 of 255 and become clickable. Zoomed further in, the
        // scroller fills the viewport and the arrows and labels are hidden.
        if ((getMidResWidth() > 0 && getMidResHeight() > 0)
                && this.actualScale <= this.minimumScale + 0.3) {
            int pad = (int) (this.border / 2);
            tvParam.width = getMidResWidth() - (int) this.border;
            tvParam.height = getMidResHeight();
            tvParam.leftMargin = pad;
            tvParam.setMarginStart(pad);
            tvParam.setMarginEnd(0);
            if (this.disableScrollButtons == false) {
                // ImageView.setAlpha(int) takes image alpha from 0 to 255.
                scrollForwardPageButton.setAlpha(180);
                scrollForwardPageButton.setClickable(true);
                scrollBackPageButton.setAlpha(180);
                scrollBackPageButton.setClickable(true);
                scrollForwardSectionButton.setAlpha(180);
                scrollForwardSectionButton.setClickable(true);
                scrollBackSectionButton.setAlpha(180);
                scrollBackSectionButton.setClickable(true);
                drawFlippingArrows(prevImageButtonPageParam,
                        prevImageButtonSectionParam, nextImageButtonParam);
            }
        } else {
            if (this.disableScrollButtons == false) {
                drawFlippingArrows(prevImageButtonPageParam,
                        prevImageButtonSectionParam, nextImageButtonParam);
            }
            // Zoomed in, the scroller fills the viewport and the border is recomputed for later
            // zoom targets.
            tvParam.width = getMidResWidth();
            tvParam.height = getMidResHeight();

            this.border = getMidResWidth() - (this.pageWidth * this.actualScale * numberPagesToShow);
            myScrollView.scrollTo(myScrollView.getAbsScrollX(),
                    myScrollView.getScrollY());

            tvParam.leftMargin = 0;
            tvParam.setMarginStart(0);
            tvParam.setMarginEnd(0);
            // this means you are locked while zoomed. pages can't be browsed with
            // toggles
            setPageLabelVisibility(pageNumberTextViewLeft, View.INVISIBLE);
            setPageLabelVisibility(pageNumberTextViewRight, View.INVISIBLE);
            if (this.disableScrollButtons == false) {
                scrollForwardPageButton.setAlpha(0);
                scrollForwardPageButton.setClickable(false);
                scrollBackPageButton.setAlpha(0);
                scrollBackPageButton.setClickable(false);
                scrollForwardSectionButton.setAlpha(0);
                scrollForwardSectionButton.setClickable(false);
                scrollBackSectionButton.setAlpha(0);
                scrollBackSectionButton.setClickable(false);
            }
        }
        myScrollView.invalidate();
        midResView.invalidate();
    }

    /**
     * Places the forward page arrow vertically centred at the right edge, the forward section
     * arrow at the right edge, and the back page arrow at the forward arrow's height. Example:
     * viewport 1200 x 800 and a 100 x 100 button give top margin 350 and left margin 1100.
     */
    private void drawFlippingArrows(RelativeLayout.LayoutParams prevImageButtonPageParam,
            RelativeLayout.LayoutParams prevImageButtonSectionParam,
            RelativeLayout.LayoutParams nextImageButtonParam) {
        if (this.disableScrollButtons) {
            return;
        }

        // Centred vertically: (height - button height) / 2.
        prevImageButtonPageParam.topMargin = (getMidResHeight() - prevImageButtonPageParam.height) / 2;
        prevImageButtonPageParam.leftMargin = getMidResWidth() - prevImageButtonPageParam.width;
        prevImageButtonPageParam.setMarginStart(prevImageButtonPageParam.leftMargin);
        prevImageButtonSectionParam.leftMargin = getMidResWidth() - prevImageButtonSectionParam.width;
        prevImageButtonSectionParam.setMarginStart(prevImageButtonSectionParam.leftMargin);
        nextImageButtonParam.topMargin = (getMidResHeight() - prevImageButtonPageParam.height) / 2;
    }

    /**
     * Function that recreates each view based on the pageIndex.
     *
     * @param pageToDraw page number to draw.
     */
    public void drawPage(int pageToDraw) {

        // Out-of-range pages are ignored; a NullPointerException, e.g. with no scene yet, is
        // printed.
        try {
            if (pageToDraw < this.pages.length) {
                // Slot view id is the page index modulo 3. A missing view is created; a view
                // showing another page is retargeted after its highlight is removed.
                PageView view = (PageView) midResView.findViewById(pageToDraw % 3);
                if (view == null) {
                    view = new PageView(this);
                    view.setPageId(pageToDraw);
                    view.setId(pageToDraw % 3);
                    midResView.addView(view);
                } else {
                    if (view.pageId != pageToDraw) {
                        view.deleteHighlight();
                        // otherwise it would draw the highlighted area in another place
                        view.setPageId(pageToDraw);
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Function that passes the image to draw to the page view it belongs to.
     *
     * @param input string with the info to show
     */
    public void handleImageDraw(String input) {

        // Runs from the xc_getImage_draw branch, which confirms afterwards.
        log("handleImageDraw " + input);
        HashMap<String, String> params = StringUtils.getParams(input.substring(input.indexOf("?") + 1));
        int pageId = 0;
        try {
            if (this.translateId != null && params.get("pageId") != null) {
                // Unknown page ids end the method early; handleLocal still confirms.
                pageId = translateId.get(params.get("pageId"));
            }
        } catch (Exception e) {
            return;
        }

        PageView pageView = (PageView) midResView.findViewById(pageId % 3);
        // Safety check
        if (pageView != null && pageView.pageId == pageId) {
            // Only the view still showing that page draws, so late images for a recycled slot are
            // dropped.
            pageView.drawImage(params);
        }
    }

    /**
     * Function used to initiate the pageIds array and confirm to the javascript
     * file that we start the division of the newspaper.
     *
     * @param data
     */
    public void handlePageInit(String data) {
        // Builds the slot layout from the core's page list, refits the scale, confirms, empties
        // the scene, draws the first two slots and applies the orientation layout.
        log("handlePageInit " + data);
        HashMap<String, String> params = StringUtils.getParams(data.substring(data.indexOf("?") + 1));
        // slotPageIds receives the "-1" placeholders below. pageIds keeps the original ids, so its
        // indexes stay aligned with pageNumbersString.
        ArrayList<String> slotPageIds = new ArrayList<>(Arrays.asList(params.get("pageIds").split(",")));
        // Labels and ids come as comma-separated lists of equal length.
        pageNumbersString = new ArrayList<>(Arrays.asList(params.get("pageNumbers").split(",")));
        pageIds = new ArrayList<>(Arrays.asList(params.get("pageIds").split(",")));

        try {
            // If a page to scroll to is pending, we pass it to JS and clear it.
            if (!pageToScrollTo.equals("")) {
                if (!NumberUtils.isNumber(pageToScrollTo)) {
                    int index = -1;
                    for (int i = 0; i < pageNumbersString.size(); i++) {
                        if (pageNumbersString.get(i).equals(pageToScrollTo)) {
                            index = i;
                            executeJavascript("pageToScrollToFromSetNewspaper = "
                                    + Integer.parseInt(pageIds.get(index)) + ";");
                            pageToScrollTo = "";
                            break;
                        }
                    }
                } else {
                    executeJavascript("pageToScrollToFromSetNewspaper = "
                            + Integer.parseInt(pageToScrollTo) + ";");
                    pageToScrollTo = "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Frame sizes are scaled to 80%, e.g. 1000 x 1500 gives 800 x 1200.
        this.pageWidth = (int) (Integer.parseInt(params.get("frameWidth")) * 0.8f);
        this.slotWidth = this.pageWidth;
        this.pageHeight = (int) (Integer.parseInt(params.get("frameHeight")) * 0.8f);

        // Flags of the double trucks: "1" starts a double truck.
        // Each double truck takes two slots, so after it we add a "0" flag
        // and a "-1" placeholder page.
        ArrayList<String> doubleTruckFlags = new ArrayList<>(Arrays.asList(params.get("doubleTruck").split(",")));
        // Example: flags 0,1,0 and ids 10,11,13 become flags 0,1,0,0 and slots 10,11,-1,13; the
        // i++ skips the inserted flag.
        for (int i = 0; i < doubleTruckFlags.size(); i++) {
            if (doubleTruckFlags.get(i).compareTo("1") == 0) {
                doubleTruckFlags.add(i + 1, "0");
                slotPageIds.add(i + 1, "-1");
                i++;
            }
        }

        // doubleTrucks gets one entry per slot, aligned with pages.
        this.doubleTrucks = new boolean[doubleTruckFlags.size()];
        for (int i = 0; i < doubleTruckFlags.size(); i++) {
            this.doubleTrucks[i] = doubleTruckFlags.get(i).compareTo("1") == 0;
        }

        this.pages = new String[slotPageIds.size()];
        for (int i = 0; i < this.pages.length; i++) {
            this.pages[i] = slotPageIds.get(i);
        }

        // A new map replaces the old one, so ids from an earlier issue no longer resolve.
        this.translateId = new HashMap<>();
        for (int i = 0; i < this.pages.length; i++) {
            this.translateId.put(this.pages[i], i);
        }

        // The scene width covers all slots at the current scale.
        if (this.pages != null && this.pages.length > 0) {
            midResView.setLayoutParams(
                    new FrameLayout.LayoutParams(
                            (int) (this.pages.length * this.slotWidth * this.actualScale),
                            (int) (this.pageHeight * this.actualScale)));
        }
        // The scale is fitted before confirming, so the core's next messages already see the new
        // geometry.
        fitPages();
        String lun = params.get("lun");
        confirmJavascriptChannel(lun);
        // Old slot views are dropped and the scroll moves to (1, 1), not 0.
        midResView.removeAllViews();
        myScrollView.scrollTo(1, 1);
        drawPage(0);
        drawPage(1);
        // Opens or closes the panes for the current orientation.
        setLayoutByOrientation(getResources().getConfiguration());
    }

    /**
     * Sets actualScale and minimumScale to the fit scale when it is usable, then applies it and
     * lays out the border.
     */
    private void fitPages() {
        float fitScale = getScaleToFit();
        if (fitScale > 0 && fitScale < this.maximumScale) {
            this.actualScale = fitScale;
        }
        this.minimumScale = this.actualScale;
        setScale(this.actualScale);
        setMidResBorder();
    }

    /**
     * Passes full-page parameters, all URL-decoded and with machine overridden by machineForHR, to
     * the slot view showing that page, then confirms. An unknown pageId makes translateId.get
     * return null, which throws when unboxed.
     */
    public void handleFullPage(String input) {
        log("handleFullPage " + input);
        HashMap<String, String> params = BrasaViaUtil.fetchParams(input);
        int pageId = this.translateId.get(params.get("pageId"));

        // machineForHR, when configured, replaces the machine used for high-resolution loads.
        if (PSetup.getInstance().has("machineForHR")) {
            params.put("machine", PSetup.getInstance().get("machineForHR"));
        }

        // Replacing values while iterating keySet does not change the map's structure, so the
        // iteration continues.
        for (String key : params.keySet()) {
            params.put(key, StringUtils.decode(params.get(key)));
        }

        PageView pageView = (PageView) midResView.findViewById(pageId % 3);
        if (pageView != null && pageView.pageId == pageId) {
            pageView.handleFullPage(params);
        }

        String lun = params.get("lun");
        confirmJavascriptChannel(lun);
    }

    /**
     * Tells the core that message lun is done. lun is inserted unquoted, and a null becomes the
     * text null.
     */
    public void confirmJavascriptChannel(String lun) {
        confirmJavascriptChannel(lun, false);
    }

    /**
     * Nothing is sent while haltJSConfirm is set.
     */
    public void confirmJavascriptChannel(String lun, boolean error) {
        if (!haltJSConfirm) {
            executeJavascript(String.format(Locale.US,
                    "xc_msg_process_finished(%s,%b);",
                    lun, error));
        }
    }

    /**
     * Ajax counterpart of the channel confirmation, used by the zip loaders.
     */
    public void confirmAjaxChannel(String ajaxid, boolean error) {
        if (!haltJSConfirm) {
            executeJavascript(String.format(Locale.US,
                    "xc_ajax_process_finished(%s,%b);",
                    ajaxid, error));
        }
    }

    /**
     * Refits first, then scrolls to pageId's slot. Requests from article mode (afterArticleMode=1)
     * suppress the next scroll report. Unknown ids only confirm.
     */
    public void scrollToPage(String input) {
        fitPages();
        HashMap<String, String> params = StringUtils.getParams(input.substring(input.indexOf("?") + 1));
        String pageId = params.get("pageId");
        if (this.translateId != null && pageId != null && this.translateId.containsKey(pageId)) {
            int page = this.translateId.get(pageId);
            // if scrollToPage is coming from article mode
            try {
                // A failure while reading the flag re-enables both reports.
                if (params.get("afterArticleMode") != null) {
                    if (params.get("afterArticleMode").equals("1")) {
                        trackNetMetrix = false;
                        trackAnalyticsScroll = false;
                    }
                }
            } catch (Exception e) {
                trackNetMetrix = true;
                trackAnalyticsScroll = true;
            }

            scrollToPageId(page);
        }
        String lun = params.get("lun");
        confirmJavascriptChannel(lun);
    }

    /**
     * Scrolls so that a slot is the first one shown, then draws, reports and updates the arrows.
     */
    public void scrollToPageId(int pageToScroll) {
        log("scrollToPageId " + pageToScroll);
        if (this.pages.length > 0) {
            // In two-page mode, even slots above 0 move to the odd slot before, e.g. 4 becomes 3.
            if (pageToScroll > 0 && numberPagesToShow == 2 && (pageToScroll % 2) == 0) {
                pageToScroll--;
            }

            // A target of 0 becomes 1.
            int destinationPixel = (int) (slotWidth * pageToScroll * this.actualScale);
            myScrollView.scrollTo(destinationPixel <= 0 ? 1 : destinationPixel, 0);

            int paddingSlots;
            if (numberPagesToShow == 2) {
                paddingSlots = slotWidth / 4;
            } else {
                paddingSlots = slotWidth / 2;
            }

            // pageDisplayed comes from the scroll the scroller actually accepted, which may be
            // clamped.
            int left = (int) (((myScrollView.getAbsScrollX() + paddingSlots) / this.actualScale) / slotWidth);
            pageDisplayed = getActualPageId((int) (left * slotWidth * this.actualScale));

            showSlotsAt(pageToScroll);
            checkFullPage();
            pageShowed(destinationPixel + (myScrollView.getWidth() / 2));
        }

        // The back arrows hide on slot 0; the forward arrows hide on the last slot unless special
        // sections follow.
        if (this.disableScrollButtons == false) {
            if (pageToScroll == 0) {
                scrollBackPageButton.setVisibility(View.INVISIBLE);
                scrollBackSectionButton.setVisibility(View.INVISIBLE);
            } else if (scrollBackPageButton.getVisibility() == View.INVISIBLE) {
                scrollBackPageButton.setVisibility(View.VISIBLE);
                scrollBackSectionButton.setVisibility(View.VISIBLE);
            }

            if (this.disableScrollButtons == false) {
                if (pageToScroll == this.pages.length - 1 && !containsSpecialSections) {
                    scrollForwardPageButton.setVisibility(View.INVISIBLE);
                    scrollForwardSectionButton.setVisibility(View.INVISIBLE);
                } else if (scrollForwardPageButton.getVisibility() == View.INVISIBLE) {
                    scrollForwardPageButton.setVisibility(View.VISIBLE);
                    scrollForwardSectionButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Scale that fits the pages into the viewport.
     */
    public float getScaleToFit() {
        log("getScaleToFit");
        if (fitPage) {
            // Fit-width: viewport width over page width times pages shown.
            return getMidResWidth() / ((float) pageWidth * numberPagesToShow);
        } else {
            // Otherwise the smaller of the width and height fits. Example: 1200 x 800 viewport,
            // 800 x 1200 page, one page: min(1.5, 0.67) = 0.67. A result above zoomForHR raises
            // zoomForHR to it.
            float scale = Math.min((getMidResWidth() / ((float) pageWidth * numberPagesToShow)),
                    (float) getMidResHeight() / pageHeight);
            if (scale > zoomForHR) {
                zoomForHR = scale;
            }
            return scale;
        }
    }

    /**
     * Function that sets the actual scale of the image. If this function is
     * called, it will always be scale change event. That means that we also
     * scroll to the x and y that was pass to function.
     */
    public void setZoom(String data) {
        // Zooms to a box or an explicit scale sent by the core and scrolls the target into view.
        log("setZoom " + data);
        isScaling = true;
        HashMap<String, String> params = StringUtils.getParams(data.substring(data.indexOf("?") + 1));
        float oldScale = this.actualScale;
        int pageId;
        float x, y, width, height, scale;
        float nx;

        // A request with only lun resets to the minimum scale.
        if (params.size() > 1) {
            pagingEnabled = false;
            pageId = this.translateId.get(params.get("pageId"));
            x = Float.parseFloat(params.get("x"));
            y = Float.parseFloat(params.get("y"));
            if (params.get("w") != null) {
                width = Float.parseFloat(params.get("w"));
                height = Float.parseFloat(params.get("h"));

                // A w/h box zooms so it fits the viewport. Example: viewport 1200 x 800, box 300 x
                // 400 gives min(4, 2) = 2.
                scale = Math.min(getMidResWidth() / width, getMidResHeight() / height);

                if (scale >= this.minimumScale && scale < this.maximumScale) {
                    this.actualScale = scale;
                    // Scales between 2.5 and 3 get 0.3 extra; a box scale below the minimum leaves
                    // actualScale unchanged.
                    if (scale > 2.5f && scale < 3) {
                        this.actualScale = scale + (float) 0.3;
                    }
                } else if (scale >= this.maximumScale) {
                    this.actualScale = this.maximumScale;
                }
            } else {
                width = 0;
                height = 0;
                // An explicit scale is clamped to [minimum, maximum].
                scale = Float.parseFloat(params.get("scale"));
                if (scale > this.minimumScale && scale < this.maximumScale) {
                    this.actualScale = scale;
                } else if (scale >= this.maximumScale) {
                    this.actualScale = this.maximumScale;
                } else {
                    this.actualScale = this.minimumScale;
                }

            }

            // Paging is re-enabled near the minimum before the target is computed.
            if (this.minimumScale > (this.actualScale - 0.1)) {
                pagingEnabled = true;
            }
            // Above the high-resolution threshold, the tapped box is stored on the page view.
            if (this.actualScale > zoomForHR) {
                PageView pageView = getPageView(pageId);
                if (pageView != null) {
                    pageView.clickedArea = new Rect((int) x, (int) y, (int) (width + x),
                            (int) (height + y));
                }
            }
            // Target x in page units: the slot offset plus x.
            nx = x + (this.slotWidth * pageId);
            if (pagingEnabled) {
                // When paging in two-page mode, a user request snaps to the left page of the
                // spread.
                if (pageId > 0 && numberPagesToShow == 2 && params.get("programmatically") == null) {
                    if ((pageId % 2) == 0) {
                        pageId -= 1;
                    }
                    nx = pageId * this.slotWidth;
                }
            }
            // Half the side border in page units, e.g. a border of 240 at scale 2 adds 60.
            int border = 0;
            if (this.border > 0) {
                border = (int) (this.border / 2 / this.actualScale);
            }
            zoomToScale(oldScale, this.actualScale, nx + border, y);
        } else {
            this.actualScale = this.minimumScale;
        }

        // Programmatic zooms neither confirm nor report xc_zoomed.
        if (!(params.get("programmatically") != null)) {
            String lun = params.get("lun");
            confirmJavascriptChannel(lun);

            String str = "xc_zoomed(" + this.actualScale + "," + this.minimumScale + "," + zoomedFromUser + "," + false + ")";
            zoomedFromUser = false;
            executeJavascript(str);
        }

        isScaling = false;

        // Paging is decided again from the final scale.
        if (this.minimumScale > (this.actualScale - 0.1)) {
            pagingEnabled = true;
        } else {
            pagingEnabled = false;
        }

        setMidResBorder();
    }

    /**
     * Linear search of the scene for the child that shows page; returns null when there is none.
     */
    public PageView getPageView(int page) {
        log("getPageView " + page);
        // The first index probed is one past the end, where getChildAt gives null.
        for (int n = BrasaVia.this.midResView.getChildCount(); n >= 0; n--) {
            if (BrasaVia.this.midResView.getChildAt(n) instanceof PageView) {
                PageView pageView = (PageView) BrasaVia.this.midResView.getChildAt(n);
                if (pageView != null && pageView.pageId == page) {
                    return pageView;
                }
            }
        }

        return null;
    }


	/**
	 * Reports the page at pixel pW, usually the view centre. The labels for slot pNum, and for
	 * pNum + 1 in landscape browse without fit mode, go to advertisement messages 18 and 16. The
	 * page labels are refreshed for pageDisplayed, and the core receives xc_pageShow with one or
	 * two page ids.
	 */
	public void pageShowed(int pW) {
		log("pageShowed " + pW);
		if (pages.length == 0) return;
		float pageWidthScaled = slotWidth * actualScale;

		// Example: 600 px per slot and pW 1500 give pNum 2.
		int pNum = (int) (pW / pageWidthScaled);

		HashMap<String, String> Imap = new HashMap<String, String>();

		if (pageNumbersString != null && pageNumbersString.size() > pNum && pNum != -1) {
			String pageTextString = pageNumbersString.get(pNum);
			Imap.put("pageTextLeft", StringUtils.replaceZeroInPageString(pageTextString));
			Imap.put("pageNumberLeft", String.valueOf(pNum));
		}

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
		if (scale < minimumScale || scale > maximumScale) {
			freeze = true;
		}

		if (!freeze) {

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("newScale", (float)scale);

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
	    float finalScale = mMap.get("newScale");
		int width = (int) (pages.length * slotWidth * finalScale);
		int height = (int) (this.pageHeight * finalScale);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);


		midResView.setLayoutParams(params);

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

		int pNum = (int) (((myScrollView.getAbsScrollX()
				+ (slotWidth / 2)) / actualScale) / (slotWidth));
		pNum = pNum - this.numberPagesToShow;

		if (pNum >= -1 && this.numberPagesToShow == 2) {
			if (pNum % 2 == 0) {
				pNum--;
			}
		}
		int scrollAmount = (int) (pNum * slotWidth * actualScale);
		int scrollTarget = scrollAmount;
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
			return;
		}

		url = params.get("copyrighturl") != null ? params.get("copyrighturl") : params.get("url");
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
				version = PSetup.getInstance().get("subPath");
			} else {
				version = "";
			}

			String ipadFrameWidth = PSetup.getInstance().get("ipadFrameWidth");
			UA = PSetup.getInstance().get("googleAnalyticsAccount");
            UAQuadevia = PSetup.getInstance().get("googleAnalyticsAccountQuadevia");
			remp = PSetup.getInstance().get("rempAccount");


			adobeAnalyticsRSID = PSetup.getInstance().get("adobeAnalyticsRSID");
			adobeAnalyticsPropsList = PSetup.getInstance().get("adobeAnalyticsPropsList");


			pageWidth = 0;
			if (ipadFrameWidth != null) {
				pageWidth = Integer.parseInt(ipadFrameWidth);
			}

			String ipadFrameHeight = PSetup.getInstance().get("ipadFrameHeight");
			pageHeight = 0;
			if (ipadFrameHeight != null) {
				pageHeight = Integer.parseInt(ipadFrameHeight);
			}
			slotWidth = pageWidth;


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void refreshLayoutForPSetup(String pSetup, String defaultAndroidMobileiOSUrl, final OnDownloadFinishListener listener) {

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
				String[] splittedFave = fave.split("\\|");
				ret += "&favEdi="+StringUtils.encode(splittedFave[0]);
			} catch (Exception e){
				e.printStackTrace();
			}

		}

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
		String destinationZipFile = folder + File.separator
				+ zipName.substring(1) + "archive.zip";

		try {
			if (isInsideFolderOrThrow(new File(folder), new File(destinationZipFile))) {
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

	private static boolean isInsideFolderOrThrow(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.startsWith(prefix);
	}

    public void checkIfZippedImagesDownloadQueueIsEmpty() {
        log("checkIfZippedImagesDownloadQueueIsEmpty");


        while (!zippedImagesDownloadQueue.isEmpty()) {
            final HashMap<String, String> params = StringUtils.fetchParams(zippedImagesDownloadQueue.removeFirst());
            Thread extractZippedImagesThread = new Thread() {
                @Override
                public void run() {
                    downloadZippedImages(params.get("toLoad"), params.get("localUrl"));
                    extractZippedImages(params.get("localUrl"), params.get("pageId"), params.get("lun"));
                }

                // Unpacks the page archive and registers every recognised image with the JavaScript side
                void extractZippedImages(String localUrl, String pageId, String lun) {
                    String filesDirPath = SharedFunctions.getFilesDirPath(mContext);
                    ArrayList<String> fileNames = BrasaViaUtil.getFileListAndExtractAll(filesDirPath + File.separator + localUrl + "archive.zip",
                            filesDirPath + File.separator, filesDirPath);
                    if (fileNames != null) {
                        Iterator<String> fIterator = fileNames.iterator();

                        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
                        bmpFactoryOptions.inJustDecodeBounds = true;
                        int width, height;

                        while (fIterator.hasNext()) {
                            String fname = fIterator.next();
                            String type = "";
                            width = 100;
                            height = 100;
                            if (!fname.endsWith("pagetext.pdf")) {
                                BitmapFactory.decodeFile(filesDirPath + File.separator + localUrl + fname, bmpFactoryOptions);
                                width = bmpFactoryOptions.outWidth;
                                height = bmpFactoryOptions.outHeight;
                            }

                            if (fname.endsWith("pagetext.pdf") || fname.endsWith("text.gif")) {
                                type = "LT";
                            } else if (fname.endsWith("graph.jpg")) {
                                type = "LG";
                            } else if (fname.endsWith("low.jpg")) {
                                type = "LL";
                            }

                            if (type.compareTo("") != 0) {
                                String image = "." + localUrl + fname;

                                String query;
                                query = String.format("INSERT INTO images (pageId, type, base64image, sizeX, sizeY) VALUES (%s, %s, %s, '%s', '%s')",
                                        DatabaseUtils.sqlEscapeString(String.valueOf(pageId)),
                                        DatabaseUtils.sqlEscapeString(type),
                                        DatabaseUtils.sqlEscapeString(image),
                                        width, height);

                                // Only the last image carries the channel id, so the JavaScript side confirms once
                                executeJavascript(String.format(Locale.US, "xc_insertImage(\"%s\", '%s');",
                                        escapeJavascriptString(query),
                                        escapeJavascriptString(!fIterator.hasNext() ? lun : "")));
                            }
                        }
                    } else {
                        confirmJavascriptChannel(lun, true);
                        confirmAjaxChannel(lun, true);
                    }
                    log("checkIfZippedImagesDownloadQueueIsEmpty finish");
                }
            };
            extractZippedImagesThread.setName("ExtractZippedImagesThread");
            extractZippedImagesThread.start();
        }
    }

    public void checkIfMultiZipDownloadQueueIsEmpty() {


        while (!multiZippedImagesDownloadQueue.isEmpty()) {
            final HashMap<String, String> params = StringUtils.fetchParams(multiZippedImagesDownloadQueue.removeFirst());

            String toLoad = params.get("toLoad");
            String baseLocalUrl = params.get("baseLocalUrl");
            String filenamesPlusPageId = params.get("filenamesPlusPageId");

            toLoad = StringUtils.decode(toLoad);
            String zipSaveIn = SharedFunctions.getFilesDirPath(getApplicationContext()).concat(baseLocalUrl).concat(Math.random() + "-multizipDownload.zip");
            String unzipTo = SharedFunctions.getFilesDirPath(getApplicationContext()).concat(baseLocalUrl);
            String filesDirBase = SharedFunctions.getFilesDirPath(getApplicationContext());
            if (!isWithinFolder(filesDirBase, new File(unzipTo)) || !isWithinFolder(filesDirBase, new File(zipSaveIn))) {
                confirmJavascriptChannel(params.get("lun"), true);
                confirmAjaxChannel(params.get("lun"), true);
                continue;
            }


            DownloadFileParams downloadFileParams = new DownloadFileParams(toLoad, zipSaveIn, "1");
            DownloadFileTask downloadPNTask = new DownloadFileTask();
            downloadPNTask.registerCallback(new AddPagesToDatabase(filenamesPlusPageId, unzipTo, new com.brasavia.android.callback.Callback() {
                @Override
                public void execute(Boolean success) {
                    confirmJavascriptChannel(params.get("lun"), true);
                    confirmAjaxChannel(params.get("lun"), true);
                }
            }));

            try {
                downloadPNTask.execute(downloadFileParams);
            } catch (IllegalStateException e) {

                e.printStackTrace();
            }

            multizipTasks.add(downloadPNTask);

        }
    }

    private static String escapeJavascriptString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append("\\\""); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public static void getPageNumbersInDb() {
        try {
            pagesSectionName = new SparseArray<>();
            pageNumbers = new SparseIntArray();

            String filesDir = SharedFunctions.getFilesDirPath(getInstance()) + File.separator;
            String databaseFileName = filesDir + "database.db";

            try (SQLiteDatabase database = SQLiteDatabase.openDatabase(databaseFileName, null, SQLiteDatabase.OPEN_READONLY)) {
                try (Cursor cursor = database.rawQuery("SELECT * FROM databases", null)) {
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            issueDbPath = filesDir + cursor.getString(cursor.getColumnIndex("db_filename"));
                            String dbPath;
                            if (!BrasaVia.dbToLoadFrom.equals("")) {
                                if (dbToLoadFrom.endsWith(".zip")) {
                                    dbToLoadFrom = dbToLoadFrom.replace(".zip", ".db");
                                }
                                dbPath = dbToLoadFrom;
                            } else {
                                dbPath = issueDbPath;
                            }
                            try (SQLiteDatabase secondDatabase = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY)) {
                                try (Cursor pagesCursor = secondDatabase.rawQuery("SELECT COUNT (*) FROM pages;", null)) {
                                    if (pagesCursor.moveToFirst())
                                        numOfPagesInDb = pagesCursor.getInt(0);
                                    else
                                        numOfPagesInDb = -2;
                                }

                                try (Cursor pagesCursor = secondDatabase.rawQuery("select section, pageId, page from pages;", null)) {
                                    pagesCursor.moveToFirst();
                                    do {
                                        pagesSectionName.put(pagesCursor.getInt(1), pagesCursor.getString(0));
                                        if (StringUtils.isInt(pagesCursor.getString(2))) {
                                            pageNumbers.put(pagesCursor.getInt(1), Integer.parseInt(pagesCursor.getString(2)));
                                        }
                                    } while (pagesCursor.moveToNext());
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Failures while reading the databases are ignored; whatever was loaded so far is kept
        }
    }

    public void chooseHybrid(View view) {
        executeJavascript("chooseHybrid();");
    }

    public void initVariables() {
        log("initVariables");

        buttonBarContainer = findViewById(R.id.buttonBarContainer);
        pageNumberTextViewLeft = findViewById(R.id.pageLabelLeft);
        pageNumberTextViewRight = findViewById(R.id.pageLabelRight);
        loadingText = findViewById(R.id.loadingText);

        editionProgressContainer = findViewById(R.id.edition_progress_bar_container);
        if (editionProgressContainer != null) {
            editionProgressContainer.setTag("editionProgressTag");
        }

        editionProgressBar = findViewById(R.id.edition_progress_bar);

        grayContainer = findViewById(R.id.grayContainer);
        if (grayContainer != null) grayContainer.setTag("grayContainerTag");
        // Swallow all touches while the gray overlay is shown
        grayContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        myLayout = findViewById(R.id.mainContainer);
    }

    public void changeVisibility() {
        myLayout = findViewById(R.id.mainContainer);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (myLayout != null) {
                    View rl = myLayout.findViewWithTag("grayContainerTag");
                    if (rl != null) {
                        rl.setVisibility(View.GONE);
                        rl.invalidate();
                    }
                    View rel = myLayout.findViewWithTag("editionProgressTag");
                    if (rel != null) {
                        rel.setVisibility(View.GONE);
                        rel.invalidate();
                    }
                }
            }
        });
    }

    public void removeViewsFromNewspaperFragment() {
        log("removeViewsFromNewspaperFragment");
        Fragment fr = new BrowseMode();
        Bundle b = new Bundle();
        fr.setArguments(b);
        getSupportFragmentManager().beginTransaction().replace(R.id.newspaperFragment, fr).commit();

    }


    public void resizeFragments(String openOrClose, boolean fromLayoutChange) {
        log("resizeFragments " + "openOrClose = " + openOrClose + " fullScreen =  " + fromLayoutChange);


        if (resizeFragments) {

            LinearLayout fragmentContainer = findViewById(R.id.fragmentContainer);
            if (fragmentContainer != null) {
                fragmentContainer.setOrientation(BrasaViaUtil.isPortrait() ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            }

            int width = 0, height = 0;
            if (BrasaViaUtil.isPortrait()) {
                width = LinearLayout.LayoutParams.MATCH_PARENT;
                height = 0;
            }
            if (!BrasaViaUtil.isPortrait()) {
                height = LinearLayout.LayoutParams.MATCH_PARENT;
                width = 0;
            }

            LinearLayout.LayoutParams fileSelectFragmentParameters = new LinearLayout.LayoutParams(  // setup fragments hidden
                    width, height
            );
            LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(
                    width, height
            );
            LinearLayout.LayoutParams newspaperParams = new LinearLayout.LayoutParams(
                    width, height
            );
            switch (openOrClose) {
                case "open":
                    fragmentsOpen = true;
                    relativeParams.weight = 7.0f;

                    if (!fromLayoutChange && MainApplication.isTablet) {
                        setPageLabelVisibility(pageNumberTextViewLeft, View.VISIBLE);
                        setPageLabelVisibility(pageNumberTextViewRight, BrasaViaUtil.isPortrait() ? View.VISIBLE : View.INVISIBLE);
                        fileSelectFragmentParameters.weight = 44.0f;
                    } else {
                        setPageLabelVisibility(pageNumberTextViewLeft, View.INVISIBLE);
                        setPageLabelVisibility(pageNumberTextViewRight, View.INVISIBLE);
                        fileSelectFragmentParameters.weight = 93.0f;
                    }
                    break;
                case "openArticleFromSearch":
                    fragmentsOpen = true;
                    setPageLabelVisibility(pageNumberTextViewLeft, View.INVISIBLE);
                    setPageLabelVisibility(pageNumberTextViewRight, View.INVISIBLE);
                    relativeParams.weight = 7.0f;
                    if (!fromLayoutChange && MainApplication.isTablet) {
                        fileSelectFragmentParameters.weight = 44.0f;
                    } else {
                        fileSelectFragmentParameters.weight = 93.0f;
                    }
                    break;
                case "openSearch":
                    fragmentsOpen = true;
                    setPageLabelVisibility(pageNumberTextViewLeft, View.INVISIBLE);
                    if (BrasaViaUtil.isPortrait())
                        setPageLabelVisibility(pageNumberTextViewRight, View.INVISIBLE);

                    fileSelectFragmentParameters.weight = 0.0f;
                    relativeParams.weight = 7.0f;
                    break;
                case "hideButtons":
                    fileSelectFragmentParameters.weight = 0.0f;
                    relativeParams.weight = 0.0f;
                    break;
                case "close":
                default:
                    try {
                        setPageLabelVisibility(pageNumberTextViewLeft, View.VISIBLE);
                        if (BrasaViaUtil.isPortrait())
                            setPageLabelVisibility(pageNumberTextViewRight, View.INVISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    fragmentsOpen = false;
                    fileSelectFragmentParameters.weight = 0.0f;
                    relativeParams.weight = 7.0f;
                    break;
            }
            newspaperParams.weight = 100.0f - fileSelectFragmentParameters.weight - relativeParams.weight;
            FrameLayout newspaperFragment = findViewById(R.id.newspaperFragmentContainer);
            if (newspaperFragment != null) {
                newspaperFragment.setLayoutParams(newspaperParams);
            }
            FrameLayout fileSelectFragment = findViewById(R.id.articleFragment);
            if (fileSelectFragment != null) {
                fileSelectFragment.setLayoutParams(fileSelectFragmentParameters);
            }
            FrameLayout tabletFragment = findViewById(R.id.buttonFragment);
            if (tabletFragment != null) {
                tabletFragment.setLayoutParams(relativeParams);
            }
        }
    }

    public void parseButtons(int jsonNumber) {
        log("parseButtons");
        // Article, index and search phone bars use the article section of the JSON
        boolean isArticleBar = jsonNumber == 4 || jsonNumber == 5 || jsonNumber == 6;
        parseImages(retrieveJsonButtons(jsonNumber), isArticleBar);
        changeButtonIcon();
    }

    private String retrieveJsonButtons(int jsonNumber) {
        log("retrieveJsonButtons " + String.valueOf(jsonNumber));
        switch (jsonNumber) {
            case 0:

                jsonButtonsBar = getButtonBarContentFromFile("buttonBarTabletHybrid.json");
                break;
            case 1:

                jsonButtonsBar = getButtonBarContentFromFile("buttonBarTabletLite.json");
                break;
            case 2:

                jsonButtonsBar = getButtonBarContentFromFile("buttonBarTabletTen.json");
                break;
            case 3:

                jsonButtonsBar = getButtonBarContentFromFile("buttonBarTabletSeven.json");
                break;
            case 4:

                jsonButtonsBar = getButtonBarContentFromFile("buttonBarArticlePhone.json");
                break;
            case 5:

                jsonButtonsBar = getButtonBarContentFromFile("buttonBarIndexPhone.json");
                break;
            case 6:

                jsonButtonsBar = getButtonBarContentFromFile("buttonBarSearchPhone.json");
                break;
            case 7:

                jsonButtonsBar = getButtonBarContentFromFile("buttonBarPhoneHybrid.json");
                break;
            case 8:

                jsonButtonsBar = getButtonBarContentFromFile("buttonBarPhoneLite.json");
                break;
            case 9:

                jsonButtonsBar = getButtonBarContentFromFile("buttonBarBrowsePhone.json");
                break;
            default:
                break;
        }
        return jsonButtonsBar;
    }

    private String getButtonBarContentFromFile(String fileName) {
        log("getButtonBarContentFromFile " + fileName);
        String fileContent = "";
        String filesDirPath = SharedFunctions.getFilesDirPath(this);
        String hybridFilePath = filesDirPath + "/exec/hybrid/" + fileName;
        String layoutFilePath = filesDirPath + "/exec/layout/" + fileName;

        if (new File(hybridFilePath).exists()) {
            fileContent = FileUtils.readFile(hybridFilePath);
        } else if (new File(layoutFilePath).exists()) {
            fileContent = FileUtils.readFile(layoutFilePath);
        }
        return fileContent;
    }

    /**
     * Builds the footer buttons from the given button bar JSON.
     */
    public void parseImages(String jsonFile, boolean isPhone) {
        log("parseImages " + jsonFile);
        if (!jsonFile.equals("")) {
            buttonBarContainer.removeAllViews();
            JsonObject object = new JsonParser().parse(jsonFile).getAsJsonObject();
            JsonObject top;
            if (isPhone) {
                top = object.getAsJsonObject("buttonBarPhoneArticle");
            } else {
                top = object.getAsJsonObject("buttonBarPhoneBrowse");
            }
            try {
                parseHighlightColor(top);
            } catch (Exception e) {
                e.printStackTrace();
            }
            JsonArray array = top.getAsJsonArray("buttons");


            try {
                footerBackgroundColor = Color.parseColor(top.getAsJsonPrimitive("backgroundColor").getAsString());
                buttonBarContainer.setBackgroundColor(footerBackgroundColor);
            } catch (Exception e) {
                footerBackgroundColor = Color.parseColor("#000000");
            }
            try {
                footerTextColor = Color.parseColor(top.getAsJsonPrimitive("textColor").getAsString());
            } catch (Exception e) {
                footerTextColor = Color.parseColor("#FFFFFF");
            }

            for (int i = 0; i < array.size(); i++) {

                ImageView icon = new ImageView(this);

                if (!array.get(i).getAsJsonObject().get("function").getAsString().equals("downloadEdition") ||
                        (array.get(i).getAsJsonObject().get("function").getAsString().equals("downloadEdition") && !currentlyDownload)) {
                    parseIcon(icon, array.get(i).getAsJsonObject());
                }

                addButtonToParent(this, icon, array.get(i).getAsJsonObject(), array.size(), i + 1, MainApplication.isTablet, footerTextColor);

                parseFunction(icon, array.get(i).getAsJsonObject()
                        .get("function").getAsString());

                if (array.get(i).getAsJsonObject()
                        .get("function").getAsString().equals("openSpecialSections") &&
                        !containsSpecialSections && !SPEnter2.getBoolean(getApplicationContext(), "containSupplements") &&
                        !SPEnter2.getBoolean(getApplicationContext(), "isInSpecialSection")) {
                    View parent = (View) icon.getParent();
                    parent.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    public void parseHighlightColor(JsonObject top) {
        log("parseHighlightColor " + top);
        JsonPrimitive primitiveB = top.getAsJsonPrimitive("buttonHighlightColor");
        JsonPrimitive primitiveD = top.getAsJsonPrimitive("defaultButtonHighlightColor");
        JsonPrimitive primitiveE = top.getAsJsonPrimitive("enableHighlighting");

        if (buttonHighlightColor == 0) {
            try {
                buttonHighlightColor = Color.parseColor(primitiveB.getAsString());
            } catch (Exception e) {
                buttonHighlightColor = Color.parseColor("#FFFFFF");
            }
        }
        if (defaultButtonHighlightColor == 0) {
            try {
                defaultButtonHighlightColor = Color.parseColor(primitiveD.getAsString());
            } catch (Exception e) {
                defaultButtonHighlightColor = Color.parseColor("#FFFFFF");
            }
        }
        try {
            enableHighlighting = Boolean.parseBoolean(primitiveE.getAsString());
        } catch (Exception e) {
            enableHighlighting = false;
        }
    }

    /**
     * This method changes the fit button graphic to match the fit mode.
     */
    public void changeFitModeButtonState() {
        log("changeFitModeButtonState");
        if (fitImage != null) {
            if (fitMode) {
                if (customFitButton) {
                    JsonKeys.parseIcon(getApplicationContext(), fitImage, customFitButtonOn);
                } else {
                    fitImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.new_fit_on));
                }


            } else {
                if (customFitButton) {
                    JsonKeys.parseIcon(getApplicationContext(), fitImage, customFitButtonOff);
                } else {
                    fitImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.new_fit));
                }

            }
        }
    }

    public void changeButtonIcon() {
        log("changeButtonIcon");
        if (buttonHighlightColor != 0 && defaultButtonHighlightColor != 0 && enableHighlighting) {
            if (indexImage != null && buttonHighlightColor != 0 && defaultButtonHighlightColor != 0) {
                indexImage.setColorFilter(defaultButtonHighlightColor);
            }
            if (browseImage != null && buttonHighlightColor != 0 && defaultButtonHighlightColor != 0) {
                browseImage.setColorFilter(defaultButtonHighlightColor);
            }
            if (thumbnailImage != null && buttonHighlightColor != 0 && defaultButtonHighlightColor != 0) {
                thumbnailImage.setColorFilter(defaultButtonHighlightColor);
            }
            if (currentState == CurrentState.ARTICLE) {
                if (indexImage != null && buttonHighlightColor != 0 && defaultButtonHighlightColor != 0) {
                    indexImage.setColorFilter(buttonHighlightColor);
                }

            } else if (currentState == CurrentState.BROWSE) {

                if (browseImage != null && buttonHighlightColor != 0 && defaultButtonHighlightColor != 0) {
                    browseImage.setColorFilter(buttonHighlightColor);

                }

            } else if (currentState == CurrentState.THUMB) {
                if (thumbnailImage != null && buttonHighlightColor != 0 && defaultButtonHighlightColor != 0) {
                    thumbnailImage.setColorFilter(buttonHighlightColor);
                }

            }
        }
        if (!enableHighlighting) {

            if (customBrowseButton && (browseImage != null)) {
                JsonKeys.parseIcon(getApplicationContext(), browseImage, customBrowseButtonOff);
            }
            if (customThumbsButton && (thumbnailImage != null)) {
                JsonKeys.parseIcon(getApplicationContext(), thumbnailImage, customThumbsButtonOff);
            }
            if (customIndexButton && (indexImage != null)) {
                JsonKeys.parseIcon(getApplicationContext(), indexImage, customIndexButtonOff);
            }

            if (currentState == CurrentState.ARTICLE && customIndexButton) {
                if (indexImage != null) {
                    JsonKeys.parseIcon(getApplicationContext(), indexImage, customIndexButtonOn);
                }
            } else if (currentState == CurrentState.BROWSE && customBrowseButton) {
                if (browseImage != null) {
                    JsonKeys.parseIcon(getApplicationContext(), browseImage, customBrowseButtonOn);
                }
            } else if (currentState == CurrentState.THUMB && customThumbsButton) {
                if (thumbnailImage != null) {
                    JsonKeys.parseIcon(getApplicationContext(), thumbnailImage, customThumbsButtonOn);
                }
            }
        }

    }

    private void setupButton(AutofitTextView tv, int i, String text, int color, boolean keepReference, RelativeLayout rlInner, RelativeLayout.LayoutParams params) {
        log("setupButton");
        tv.setSingleLine(true);
        tv.setMaxLines(1);
        tv.setId(i + 1);
        if (!MainApplication.isTablet) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            tv.setText(text);
            tv.setTextColor(color);
            if (keepReference) {
                loadingTextViewPercent = tv;
            }
        }
        rlInner.addView(tv, params);
    }
	
	/**
	 * Try to see if we can do translation, else return what it was
	 */
	public String getTextFromTranslator(String text, String function) {
        String returnText = "";
        returnText = JsonKeys.returnTranslatorBasedOffFunction(function, mContext);
        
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
							Glide.with(this).asGif().load("file:///android_asset/waitwhite.gif").into(loadingImageView);
						}catch(IllegalArgumentException iae){
							log(iae.getMessage());
						}
					}
				}
			} else {
				if(buttonJson.get("forceText").getAsString().equals("1")) {
					finalButtonTextFromJson = buttonJson.get("text").getAsString();
				} else {
					if(!"".equals(customButtonLabel)) {
						finalButtonTextFromJson = StringUtils.decode(customButtonLabel);
					}else {
						finalButtonTextFromJson = getTextFromTranslator(buttonJson.get("text").getAsString(),buttonJson.get("function").getAsString());
					}
				}
				
				if("0".equals(PSetup.getInstance().get("rssIsEnable"))&&buttonJson.get("function").getAsString().equals("openLiveNews")) {
					finalButtonTextFromJson = "";
				}
			}
			isDownloadButton = buttonJson.get("function").getAsString().equals("downloadEdition");
		}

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
		popoverLayoutParam.addRule(RelativeLayout.ABOVE, addId + 1);
		popoverLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL, LayoutParams.MATCH_PARENT);
        
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		textParams.addRule(RelativeLayout.CENTER_HORIZONTAL, LayoutParams.MATCH_PARENT);
		textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, LayoutParams.MATCH_PARENT);

		if (buttonJson.get("function").getAsString().equals("downloadEdition")) {
			loadingImageView = iconViewFullWidth;
			downloadButtonLayout = relativeLayout;
			// Hide the download button for connectivity mode 2 or database status 5 / 13
			if(mDatabaseHandler != null){
				int status = mDatabaseHandler.getCurrentDatabaseStatus(this, SharedFunctions.getLastIssue(this), SharedFunctions.getLastEdition(this));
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
		float buttonPercent = (float) 1.0/((float)index);
		params.weight = buttonPercent;
		int i = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0F, context.getResources().getDisplayMetrics());
		relativeLayout.setPaddingRelative(i, i, i, i);
		iconViewFullWidth.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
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
		String iconUrl = iconOn.getAsString();
		if (iconUrl.contains("http")) {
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
				try {
					imageView.setImageBitmap(BitmapFactory.decodeFile(iconFile.getAbsolutePath()));
					if (function.getAsString().equals("openOptionPageEditions")) {
						shouldUseDefaultCalendarIcon = false;
					}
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
		case "openOptionPageSS":
		case "openSpecialSections":
			imgSpecialSections = buttonImage;
			break;
		default:
			break;
		}
		buttonImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parseAndCallFunction(function);
			}
		});
	}
	
	
	public Editorial getCurrentEditorial(){
		Editorial editorial = null;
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
		if(containsSpecialSections || !SPEnter2.getBoolean(getApplicationContext(), "isInSpecialSection")) {
			executeJavascript( "try{ openSpecialSectionsPage(); } catch( err ){ console.log(err); }" );
		}
	}

	public void browseButtonFunction(){
		log("browseButtonFunction");
		try {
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
		if (justRotatedScreenResizeBug) {
			justRotatedScreenResizeBug = false;
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				sendMainThreadMessageDelayed(38, 500, null);
			} else {
				// landscape specific
				FrameLayout buttonFragment = (FrameLayout) findViewById(R.id.buttonFragment);
				if (buttonFragment != null) {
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
					return false;
				}
			});

		}
		if (itemList == null || scvBottomSheet == null || llyBottomSheet == null) {
			return;
		}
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

    private void getMoreMenuIdFunction(JSONArray jArrayMenuItems, int menuItem) {
        try {
            for (int i = 0; i < jArrayMenuItems.length(); i++) {
                JSONObject jObj = jArrayMenuItems.getJSONObject(i);
                if (menuItem == jObj.getInt("id")) {
                    parseAndCallFunction(jObj.getString("function"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void parseAndCallFunction(String function) {
        String functionType = function;
        log("parseAndCallFunction = " + functionType);
        if (function.startsWith("openLink"))
            functionType = "openLink";
        if (function.startsWith("openAktuell"))
            functionType = "openAktuell";

        switch (functionType) {
            case "openIndex":
                try {
                    currentState = CurrentState.ARTICLE;
                    changeButtonIcon();

                    String lastIssue = SharedFunctions.getLastIssue(mContext);
                    if (!lastIssue.equals("")) {
                        resizeFragments = true;
                        openIndex("local://openIndex?issue=" + lastIssue);
                        resizeFragments("open", false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "openIndexAlt":
                try {
                    if (firstIndexOpened)
                        executeJavascript("optionPageAction('home');");
                    else {
                        currentState = CurrentState.ARTICLE;
                        changeButtonIcon();

                        comingFromUpIndexButton = true;

                        String lastIssue = SharedFunctions.getLastIssue(mContext);
                        if (!lastIssue.equals("")) {
                            String sectionToOpen = getCurrentArticleSection();
                            resizeFragments = true;
                            openIndex("local://openIndex?issue=" + lastIssue + "&openSecondIndexInstead=1&sectionToOpen=" + sectionToOpen);
                            resizeFragments("open", false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "openThumbnail":
                openThumbnail(pageViewed);
                break;
            case "openBrowse":
                browseButtonFunction();
                break;
            case "openOptionPageContact":
                executeJavascript("optionPageAction('contact');");
                break;
            case "openLiveNews":
                openRss();
                break;
            case "openMore":
                if (jsonButtonsMoreMenu.equals(""))
                    if (MainApplication.isTablet)
                        jsonButtonsMoreMenu = getButtonBarContentFromFile("moreMenuTablet.json");
                    else
                        jsonButtonsMoreMenu = getButtonBarContentFromFile("moreMenuPhone.json");

                parseAndDisplaySheet(jsonButtonsMoreMenu);
                break;
            case "fitPageToggle":
                executeJavascript("xc_fitPageWidthToggle();");
                break;
            case "openOptionPageEditions":
                MainApplication.backToRssAfterClose = false;
                executeJavascript("optionPageAction('home');");
                break;
            case "openOptionPageSettings":
                if (!online) {
                    resizeFragments = true;
                    resizeFragments("open", true);
                    openOptionPageOfflineNative();
                } else {
                    MainApplication.backToRssAfterClose = false;
                    executeJavascript("optionPageAction('conn');");
                }
                break;
            case "openSearch":
                resizeFragments = true;
                resizeFragments("openSearch", false);

                if (isLiteEdition())
                    resizeFragments("openSearch", true);
                else
                    resizeFragments("openSearch", false);

                openSearchPageOffline();

                break;
            case "openOptionPageHelp":
                openHelp();
                break;
            case "previousArticle":
                changeArticle(-1);
                break;
            case "nextArticle":
                changeArticle(1);
                break;
            case "shareAlt":
                new Share(this, getCurrentEditorial(), determineShareType()).share(0);
                break;
            case "downloadEdition":
                executeJavascript("openOfflineDialog();");
                break;
            case "openSpecialSections":
                openSpecialSectionsOptionPage();
                break;
            case "openStore":
                String storeURL = SPEnter2.getString(getBaseContext(), "customStoreURl");

                if (!storeURL.isEmpty())
                    intentOptionPage(storeURL + "?pSetup=" + PSetup.getInstance().active());
                break;
            case "openAktuell":
                try {
                    String[] split = function.split("openAktuell:", 2);
                    String url = split[split.length - 1];

                    killFromOptionPage = false;
                    intentOptionPage(url + "?pSetup=" + PSetup.getInstance().active());
                } catch (Exception e) {
                }
                break;
            case "openLink":
                try {
                    String[] split = function.split("openLink:", 2);
                    String url = split[split.length - 1];

                    openLink(url);
                } catch (Exception e) {
                }
                break;
        }
    }

    private void openLink(String url) {
        url = StringUtils.addProtocolDefault(url);

        if (!StringUtils.isStringNullOrEmpty(url)) {
            try {
                if ("1".equals(PSetup.getInstance().get("openLinksInAppBrowser"))) {
                    Intent intent = new Intent(getApplicationContext(), InAppBrowser.class);
                    intent.putExtra("URLTOLOAD", url);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public String getIndexSpecialUrl(String sectionsParam) {
        boolean currentlyInSpecialSection = SPEnter2.getBoolean(getApplicationContext(), "isInSpecialSection");
        String main_issue = "";
        String main_edition = "";
        try {
            main_issue = sqlHandler.getValueFromKeyFromLocalStorageDB("last_main_issue");
            main_edition = sqlHandler.getValueFromKeyFromLocalStorageDB("last_main_edition");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String edition = SharedFunctions.getLastEdition(mContext);
        String issue = SharedFunctions.getLastIssue(mContext);
        if (currentlyInSpecialSection) {
            if(!StringUtils.isStringNullOrEmpty(main_edition))
                edition = main_edition;

            if(!StringUtils.isStringNullOrEmpty(main_issue))
                issue = main_issue;
        }

        String url = "".concat(SharedFunctions.getServerNameWithDefaultProtocol(getBaseContext()))
                .concat("/" + version).concat("/ajax-request.php")
                .concat("?action=indexspecial")
                .concat("&issue=" + issue)
                .concat("&edition=" + edition)
                .concat("&TAUID=" + SPEnter2.getString(mContext, "TAUID", "-1"))
                .concat("&TOKEN=" + SPEnter2.getString(mContext, "TOKEN", "-1"))
                .concat("&MACHINEID=" + AppUtils.getMachineId(mContext))
                .concat("&receipt=null")
                .concat("&showSections=" + sectionsParam)
                .concat("&remote=1")
                .concat("&packageId=" + applicationId)
                .concat("&useDB=1");

        if (currentlyInSpecialSection) {
            url = url.concat("&editionfromcalling=" + SPEnter2.getString(getApplicationContext(), "editionfromcalling"));
        }

        url = url.concat("&pSetup=" + PSetup.getInstance().active());

        // the session token is masked in the log
        log("getIndexSpecialUrl " + url.replaceAll("&TOKEN=[^&]*", "&TOKEN=***"));

        return url;
    }

    public void checkForAdvertisement(String[] mAdvertisementName, LinearLayout bottomAdvertisementLayout) {
        ArrayList<Advertisements> allAdvertisements = MainApplication.allAdvertisements;
        if (allAdvertisements == null || allAdvertisements.size() <= 0) {
            return;
        }
        for (Advertisements item : allAdvertisements) {
            if (item != null && Arrays.asList(mAdvertisementName).contains(item.getType())) {
                boolean hasResults = setupAdvertisement(item, bottomAdvertisementLayout);
                if (!hasResults)
                    hideAdvertisement(bottomAdvertisementLayout);
                break;
            }
        }
    }

    public void displayAdvPageFromPSetup() {
        if (PSetup.getInstance().has("adv")) {
            String advImage = PSetup.getInstance().get("adv");
            String advUrl = PSetup.getInstance().get("advUrl");

            int advDuration = 5000;
            try {
                if (PSetup.getInstance().has("advduration")) {
                    advDuration = Integer.parseInt(PSetup.getInstance().get("advduration"));
                }
            } catch (Exception e) {
            }

            Intent i = new Intent(this, SplashAdvActivity.class);
            i.putExtra("DURATION", advDuration * 1000);
            i.putExtra("URLTOLOAD", advUrl);
            i.putExtra("IMAGETOLOAD", advImage);
            startActivity(i);
        }
    }

    private void handleDownloadButton(boolean show) {
        String databasePath = SharedFunctions.getFilesDirPath(this) + File.separator + "database.db";
        DatabaseHandler databaseHandler = new DatabaseHandler("");
        databaseHandler.setPath(databasePath);
        int currentDatabaseStatus = databaseHandler.getCurrentDatabaseStatus(this, SharedFunctions.getLastIssue(this), SharedFunctions.getLastEdition(this));
        int selectedNetwork = SharedFunctions.getSelectedNetwork(this);
        // the button stays hidden for network 2 and database states 5 and 13
        boolean visible = show && selectedNetwork != 2 && currentDatabaseStatus != 5 && currentDatabaseStatus != 13;

        log("Download Button: show = " + show + " | visible = " + visible + " | currentlyDownload = " + (show && !visible));
        currentlyDownload = show && !visible;
        if (visible) {
            if (downloadButtonLayout != null)
                downloadButtonLayout.setVisibility(View.VISIBLE);

            if (loadingImageView != null) {
                loadingImageView.setVisibility(View.VISIBLE);
                loadingImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_action_download_nam));
                loadingImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BrasaVia.executeJavascript("openOfflineDialog();");
                    }
                });
            }

            if (loadingTextViewPercent != null) {
                loadingTextViewPercent.setVisibility(View.VISIBLE);
                loadingTextViewPercent.setText(getString(R.string.btn_offline));
            }
        } else {
            lastDisplayedLoadingText = "";
            if (downloadButtonLayout != null)
                downloadButtonLayout.setVisibility(View.INVISIBLE);

            if (BrasaVia.currentlyDownload == false) {
                if (loadingImageView != null)
                    loadingImageView.setVisibility(View.INVISIBLE);
                if (loadingTextViewPercent != null)
                    loadingTextViewPercent.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setupJsonButtons(boolean hasOfflineBar, boolean hasSearchBar, boolean hasNewsBar) {
        int screenSizePath = 0;
        if (!MainApplication.isTablet) {
            if (hasOfflineBar) {
                screenSizePath = 4;
            } else if (hasSearchBar) {
                screenSizePath = 5;
            } else if (hasNewsBar) {
                screenSizePath = 6;
            } else {
                if (isHybridEnabled()) {
                    screenSizePath = 7;
                } else {
                    if (!isLiteEdition()) {
                        screenSizePath = 9;
                    } else {
                        screenSizePath = 8;
                    }
                }
            }
        } else {
            if (isHybridEnabled()) {
                screenSizePath = 0;
            } else {
                if (isLiteEdition())
                    screenSizePath = 1;
                else {
                    if (MainApplication.isTenInchesTablet) {
                        screenSizePath = 2;
                    } else {
                        screenSizePath = 3;
                    }
                }
            }
        }
        parseButtons(screenSizePath);
    }

    private void handleMidResView(int visBool) {
        midResView.setVisibility(visBool);
        scrollForwardSectionButton.setVisibility(visBool);
        scrollForwardPageButton.setVisibility(visBool);
        scrollBackPageButton.setVisibility(visBool);
        scrollBackSectionButton.setVisibility(visBool);
    }

    @Override
    protected boolean isStartupModeActivity() {
        return "brasavia".equals(MainApplication.startUpMode);
    }

    @Override
    protected void openStartupActivity() {
        Intent intent = new Intent(this, RSSActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCloseActions() {
        BrasaVia.executeJavascript("cp_flush();");

        if (wbvJavascriptCore != null)
            wbvJavascriptCore.clearCache(true);
    }

    @Override
    public boolean keyBack() {
        boolean executed = false;
        if (shareDialogOpen) {
            if (wbvJavascriptCore != null)
                SharedFunctions.executeJS(wbvJavascriptCore, "closeShareWin();");
            shareDialogOpen = false;
            executed = true;
        } else if (isBottomSheetVisible()) {
            hideBottomSheet();
            executed = true;
        } else if (currentState == CurrentState.ARTICLE) {
            executed = true;
            if (articleCurrentlyOpen)
                onArticleClose();
            else
                onIndexClose();
        } else if (currentState == CurrentState.THUMB) {
            executed = true;
            browseButtonFunction();
        } else if (currentState == CurrentState.SEARCH) {
            executed = true;
            onSearchClose();
        }
        return executed;
    }

    @Override
    public void onPause() {
        comScore.onExitForeground();
        if (MainApplication.shouldSetTriggerFlag)
            MainApplication.triggerCheckBrasavia = true;
        try {
            stopText();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        PSetup.getInstance().useDefault(false);
        System.gc();

        if (indexLoaded)
            executeJavascriptAfterJsLoaded();
    }

    @Override
    public void onAppForegrounded() {
        log("onAppForegrounded");
        comScore.onEnterForeground();

        refreshLayoutForPSetup(PSetup.getInstance() != null ? PSetup.getInstance().active() : null, SPMainValues.getString(this, "mainServer", ""), new OnDownloadFinishListener() {
            @Override
            public void onDownloadFinished(boolean value, Object result) {
                String response = (String) result;
                if (!StringUtils.isStringNullOrEmpty(response)) {
                    PSetup.getInstance().puts(StringUtils.fetchParams(response));
                    BrasaVia.this.replaceJavascriptVariable();
                }
                if (BrasaVia.wbvJavascriptCore != null)
                    SharedFunctions.executeJS(BrasaVia.wbvJavascriptCore, "xc_applicationRestarted(" + PSetup.getInstance().get("lastIssue") + ")");
            }
        });
    }

    public void executeJavascriptAfterJsLoaded() {
        if (MainApplication.executeLogout) {
            logoutAndOpenOptionPage();
        } else if ((!isStartedUp() && isOnResumeAfterAnotherActivityIsClosed()) || LoginManager.rememberMeIsValid(this, BrasaVia.wbvJavascriptCore, PSetup.getInstance().get("timeLimitNotRememberLoginOnRestart"))) {
            LoginManager.checkLogin(getApplicationContext(), BrasaVia.wbvJavascriptCore, MainApplication.triggerCheckBrasavia, new CallbackResult() {
                @Override
                public void onResult(boolean succeeded) {
                    if (!succeeded)
                        logoutAndOpenOptionPage();
                }
            });
        } else {
            logoutAndOpenOptionPage();
        }
    }

    private void logoutAndOpenOptionPage() {
        MainApplication.executeLogout = false;
        BrasaVia.executeJavascript("lgn_logout();");
        BrasaVia.executeJavascript("optionPageAction('login');");
    }

    @Override
    protected void onDestroy() {
        try {
            if (tracker != null)
                tracker.stop();
        } catch (RuntimeException e) {
            log(e.getMessage());
        }

        try {
            if (trackerQuadevia != null)
                trackerQuadevia.stop();
        } catch (RuntimeException e) {
            log(e.getMessage());
        }

        try {
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (MainApplication.iabGooglePlayHelper != null) {
            try {
                MainApplication.iabGooglePlayHelper.dispose();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        SPEnter2.remove(mContext, "languageCurrentlySelected");
        super.onDestroy();
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (startingActivity) {
            startingActivity = false;
        }
    }

    @Override
    public void startActivity(Intent intent) {
        startingActivity = true;
        super.startActivity(intent);
    }

    @Override
    public void onNetworkChangeListener(boolean isConnected) {
        super.onNetworkChangeListener(isConnected);
        online = isConnected;

        if (myAppProgressBarViewController != null) {
            if (!isConnected) {
                myAppProgressBarViewController.hideBar();
            }
        }

        executeJavascript("online = " + (isConnected ? "1" : "0") + ";");
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        BrasaVia.executeJavascript("optionPageAction('conn')");
        return true;
    }

    @Override
    public void onSearchClose() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    View view = BrasaVia.getInstance().getCurrentFocus();

                    InputMethodManager imm = (InputMethodManager) BrasaVia.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (view != null && imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                sendMainThreadMessageDelayed(40, 500, null);
            }
        });
    }

    @Override
    public void onArticleClose() {
        int pageId = SharedFunctions.getLastPageId(mContext);
        int articleId = SharedFunctions.getLastArticleId(mContext);
        SharedFunctions.removeLastPageId(mContext);
        SharedFunctions.removeLastArticleId(mContext);

        currentState = CurrentState.BROWSE;
        articleCurrentlyOpen = false;
        currentlyFullScreen = false;

        executeJavascript("lastHighlightedArticle = 0;lastHighlightedPage = 0;art_closeTextArticle();xc_alignPageToArticle(" + pageId + ", " + articleId + ", false);");
        closingArticleMode();
        changeButtonIcon();
        resizeFragments = true;
        resizeFragments("close", false);

        if (!MainApplication.isTablet)
            checkIfRotationHappenedAndResizeWindows();

        if(!MainApplication.isTablet && BrasaVia.getInstance().getSupportFragmentManager().findFragmentById(R.id.newspaperFragment) != null && BrasaVia.getInstance().getSupportFragmentManager().findFragmentById(R.id.newspaperFragment).getClass().toString().contains("SearchModeOffline"))
            removeViewsFromNewspaperFragment();
    }

    @Override
    public void onIndexClose() {
        firstIndexOpened = false;
        resizeFragments = true;
        resizeFragments("close", false);
        resizeFragments = false;
        executeJavascript("art_closeTextArticle()");
        currentState = CurrentState.BROWSE;
        setupJsonButtons(false, false, false);
        changeButtonIcon();

        if (!fitMode) {
            fitMode = true;
            executeJavascript("xc_fitPage=1;xc_fitPageWidthToggle();");
        } else {
            fitMode = false;
            executeJavascript("xc_fitPage=0;xc_fitPageWidthToggle();");
        }

        if (!MainApplication.isTablet) {
            checkIfRotationHappenedAndResizeWindows();
        }
    }

    @Override
    public void onThumbnailPageClick(int pgid) {
        resizeFragments = true;
        if (firstIndexOpened) {
            currentState = CurrentState.ARTICLE;
            changeButtonIcon();
            resizeFragments("open", false);
            String redirectstring = SharedFunctions.getLastIssue(mContext) + "&openSecondIndexInstead=1&sectionToOpen=" + MainApplication.editorialsHash.get("0," + pgid).getSection();
            openIndex("local://openIndex?issue=" + redirectstring);
        } else {
            // When article fragment is open and user clicks on any page from gallery fragment
            if (articleCurrentlyOpen) {
                firstIndexOpened = false;
                articleCurrentlyOpen = false;
                currentState = CurrentState.BROWSE;
                changeButtonIcon();
                executeJavascript("graphicModeAction();lastHighlightedArticle = 0;lastHighlightedPage = 0;");
                resizeFragments("close", false);
            } else {
                currentState = CurrentState.BROWSE;
                changeButtonIcon();
                resizeFragments("close", false);
            }
        }
        executeJavascript("xcj_scrollToPageS(" + pgid + ");");
    }

    @Override
    public void onThumbnailHandleLocal(String src) {
        handleLocal(src);
    }

    public void clearHighlight() {
        if (midResView != null) {
            for (int childIndex = midResView.getChildCount(); childIndex >= 0; childIndex--) {
                PageView pageView = (PageView) midResView.getChildAt(childIndex);
                if (pageView != null) {
                    pageView.deleteHighlight();
                }
            }
        }
    }

    private static class MainViewThreadHandler extends Handler {
        private final WeakReference<BrasaVia> mActivity;

        MainViewThreadHandler(BrasaVia activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BrasaVia activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case 1:
                        activity.checkFullPage();
                        break;

                    case 2:
                        try {
                            activity.performZoomToScale((HashMap<String, Float>) msg.obj);
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                        break;

                    case 3:
                        activity.showSlotsAt(activity.getActualPageId(activity.myScrollView.getAbsScrollX()));
                        activity.checkFullPage();
                        activity.setMidResBorder();
                        break;

                    case 4:
                        // Ajoute/modifie la view du téléchargement d'un numéro
                        if (!msg.obj.equals("") && !msg.obj.equals("100%") && !msg.obj.equals("0%") && !msg.obj.equals("hideBar")) {
                            if (MainApplication.isTablet) {
                                if (activity.downloadButtonLayout != null) {
                                    activity.downloadButtonLayout.setVisibility(View.VISIBLE);
                                }
                                if (activity.loadingImageView != null) {
                                    activity.loadingImageView.setVisibility(View.VISIBLE);
                                    currentlyDownload = true;
                                    if (activity.isActivityRunning()) {
                                        Glide.with(activity).asGif().load("file:///android_asset/waitwhite.gif").into(activity.loadingImageView);
                                    }
                                }
                                if (activity.loadingTextViewPercent != null) {
                                    activity.loadingTextViewPercent.setVisibility(View.VISIBLE);
                                    activity.lastDisplayedLoadingText = msg.obj + "";
                                    activity.loadingTextViewPercent.setText(activity.lastDisplayedLoadingText);
                                }
                            }
                            executeJavascript("$('#OfflineActionDownloadText').html('" + msg.obj + "');");
                        }
                        break;

                    case 8:
                        activity.clearPageViewsOnLowMemory(Integer.valueOf(msg.obj.toString()));
                        break;

                    case 9:
                        String paperName = SharedFunctions.getLastOptionPageUrl(mContext2);
                        String[] url = paperName.split("/");
                        String buildUrl = "";
                        for (int i = 0; i < url.length; i++) {
                            if (url[i].contains(".php")) {
                                // Replace the page with ipad_subscribe.php, keeping the query parameters of lastOptionPageUrl
                                String uu = "ipad_subscribe.php";
                                uu = uu + url[i].substring(url[i].indexOf("?"));
                                url[i] = uu;
                            }
                            buildUrl = buildUrl.concat(url[i]);
                            if (i < url.length - 1) {
                                buildUrl = buildUrl.concat("/");
                            }
                        }
                        activity.killFromOptionPage = true;
                        activity.intentOptionPage(buildUrl);
                        break;

                    case 10:
                        javascriptExecDead = true;
                        executeJavascript("xc_send_heartbeat()");
                        break;

                    case 11:
                        try {
                            ProgressDialog pDialog = new ProgressDialog(activity.mContext);
                            pDialog.setIndeterminate(true);
                            pDialog.setMessage(activity.getString(R.string.msg_loading_message));
                            pDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case 28:
                        // Here we importing all params adding in open article from search results.
                        HashMap<String, String> paramsHash;
                        paramsHash = StringUtils.getParams((String) msg.obj);
                        String gPageid = paramsHash.get("pageid");
                        String gIssue = paramsHash.get("issue");
                        String gXmlid = paramsHash.get("xmlid");
                        String gSearch = paramsHash.get("search");
                        String gFilename = paramsHash.get("filename");

                        int pgId = Integer.parseInt(gPageid);
                        long xmlId = Long.parseLong(gXmlid);
                        executeJavascript("xc_showArticleFromSearch('" + escapeJsStringOrEmpty(gIssue) + "'," + pgId + ",'" + escapeJsStringOrEmpty(gFilename) + "'," + xmlId + ",'" + escapeJsStringOrEmpty(gSearch) + "');");
                        break;

                    case 29:
                        BrasaVia.getInstance().finish();
                        break;

                    case 30:
                        break;

                    case 34:
                        if (activity.searchPopupIsShowing) {
                            activity.searchPopupIsShowing = false;
                            activity.openSearchPopup(lastLoadedUrlForSearch);
                        }
                        break;

                    case 35:
                        int orientation = BrasaViaUtil.getOrientation();
                        int width = wbvJavascriptCore.getMeasuredWidth();
                        int height = wbvJavascriptCore.getMeasuredHeight();
                        executeJavascript("xc_configurationChanged(" + width + ", " + height + ", \"" + orientation + "\");");
                        break;

                    case 36:
                        if (activity.remp != null) {
                            executeJavascript("xc_statisticsStartup('startup','" + DateUtils.formatDateByPattern("yyyyMMdd") + "');");
                        }
                        break;

                    case 38:
                        String strtemp = "computeViews1(" + activity.screenWidth + "," + activity.getMidResHeight() + ");";
                        executeJavascript(strtemp + "pl_showMode(eval('views.iphone_notext_portrait'));");
                        break;

                    case 39:
                        if (activity.dismissAlreadyScheduled) {
                            activity.dismissAlreadyScheduled = false;
                            try {
                                activity.changeVisibility();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;

                    case 40:
                        if (!BrasaViaUtil.isPortrait() && MainApplication.isTablet) {
                            activity.setPageLabelVisibility(activity.pageNumberTextViewLeft, View.VISIBLE);
                        }
                        activity.browseButtonFunction();
                        activity.removeViewsFromNewspaperFragment();
                        if (!activity.fitMode) {
                            activity.fitMode = true;
                            executeJavascript("xc_fitPage=1;xc_fitPageWidthToggle();");
                        } else {
                            activity.fitMode = false;
                            executeJavascript("xc_fitPage=0;xc_fitPageWidthToggle();");
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }

    public List<EditionItem> getStoredIssues() {
        return mDatabaseHandler.getStoredIssues(this, PSetup.getInstance().getPaperNamesFromStoredPsetup());
    }

    public void showOfflineMenu() {
        AlertDialog.Builder builder = getAlertDialogStoredIssuesExist();
        if (builder != null && isActivityRunning()) {
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    private CharSequence[] getFormattedIssuesFromStoredIssuesList(List<EditionItem> issuesList) {
        List<CharSequence> formattedDates = new ArrayList<>();
        for (EditionItem issue : issuesList) {
            formattedDates.add(issue.getFormattedDate(this));
        }
        return formattedDates.toArray(new CharSequence[0]);
    }

    private int getIndexOfCurrentStoredIssue(List<EditionItem> issuesList) {
        String currentIssue = SharedFunctions.getLastIssue(this);
        String currentEdition = SharedFunctions.getLastEdition(this);
        int selection = 0;

        for (int i = 0; i < issuesList.size(); i++) {
            if (issuesList.get(i).getDbEdition().equals(currentEdition) && issuesList.get(i).getDbIssue().equals(currentIssue)) {
                selection = i;
                break;
            }
        }
        return selection;
    }

    private AlertDialog.Builder getAlertDialogStoredIssuesExist() {
        final List<EditionItem> storedIssues = getStoredIssues();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (storedIssues.size() > 0) {

            int selection = getIndexOfCurrentStoredIssue(storedIssues);

            offlineMenuClickedItem = storedIssues.get(selection);
            builder.setCancelable(true);
            builder.setTitle(getString(R.string.prompt_offline_issues));
            builder.setSingleChoiceItems(getFormattedIssuesFromStoredIssuesList(storedIssues), selection, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    offlineMenuClickedItem = storedIssues.get(which);
                }
            });

            builder.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PSetup.getInstance().change(offlineMenuClickedItem.getpSetup());
                    executeJavascript("xc_setNewspaperAndRead('" + offlineMenuClickedItem.getpSetup()
                            + "','" + PSetup.getInstance().get("siteDomain")
                            + "','" + offlineMenuClickedItem.getDbIssue()
                            + "','" + offlineMenuClickedItem.getDbEdition() + "'"
                            + ",'" + offlineMenuClickedItem.getXpaper() + "','" + offlineMenuClickedItem.getXpaper() + "');" +
                            "art_closeTextArticle();");
                }
            });

            builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Do nothing
                }
            });
        } else {
            builder.setMessage(getString(R.string.offline_no_issues));
            builder.setPositiveButton(getString(R.string.btn_exit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BrasaVia.this.finish();
                }
            });
        }
        return builder;
    }

    public boolean openRss() {
        try {
            if ("3".equals(PSetup.getInstance().get("rssIsEnable"))) {
                Intent intent = new Intent(BrasaVia.getInstance(), RSSActivity.class);
                MainApplication.triggerCheck = false;
                MainApplication.shouldSetTriggerFlag = false;
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    protected String getAppSide() {
        return "epaper";
    }

    @Override
    public String getTag() {
        return "NEWS_MEMORY";
    }

    private void setPageLabelVisibility(View pageNumberTextViewLeft, int visibleMode) {
        if (pageNumberTextViewLeft != null) {
            if (PSetup.getInstance().get("hidePageLabel").equals("1")) {
                pageNumberTextViewLeft.setVisibility(View.INVISIBLE);
            } else {
                pageNumberTextViewLeft.setVisibility(visibleMode);
            }
        }
    }

    private static String escapeJsStringOrEmpty(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&'
                    || c < 0x20 || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
