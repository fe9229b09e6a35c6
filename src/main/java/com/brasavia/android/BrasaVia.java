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

@SuppressWarnings("deprecation")
public class BrasaVia extends BaseMainActivity implements View.OnTouchListener, OnThumbnailListener, OnArticleModeCallback, OnIndexCallback, OnSearchCallback {
	private static final String TAG = "NEWS_MEMORY";
	private static BrasaVia instance;
	AQuery aq;
	public RelativeLayout midResView;

	boolean didSplashShow = false;
	boolean comingFromShowPointer = false;

	boolean trackNetMetrix = true;
	boolean trackAnalyticsScroll = true;

	public GoogleAnalyticsTracker tracker;
	public GoogleAnalyticsTracker trackerQuadevia;

	boolean TTSInitializedCorrectly = false;
	public static boolean useMBitmapCorrection = false;
	public static TextToSpeech textToSpeech;
	public int pageShowed = 0;
	public String statusOfPopup = "gone";
	public String whichButtonClicked = "gone";
	public String UA = null;
	public String UAQuadevia = null;
	String remp = null;
	String adobeAnalyticsRSID = null;
	String adobeAnalyticsPropsList = null;
	Boolean comScoreEnabled = false;
	public boolean forceHighResLoad = false;
	public int holdCounter = 2000;

	boolean comingFromBackSectionButton = false;
	boolean comingFromForwardSectionButton = false;
	public boolean hideBackButtons = false;
	boolean searchPopupIsShowing = false;

	static int numOfPagesInDb = -1;
	public static String dbToLoadFrom = "";

	public static String issueDbPath = "";
	public static boolean hasPageTextPDF = false;

	// javascript interface globals
	private JavascriptDatabases database;

	public static String userAgent;
	public static Context mContext2;

	public ProgressBarViewController myAppProgressBarViewController;

	public static WebView wbvJavascriptCore;
	public static boolean javascriptExecDead = false;
	public static boolean currentlyDownload = false;

	public String[] pages = new String[0];
	public boolean[] doubleTrucks = new boolean[0];

	static String lastLoadedUrlForSearch = "";

	public float actualScale = 1.0f;
	float minimumScale = 0.6f;
	float maximumScale = 15.0f;

	public int pageWidth = 40;
	/**
	 * slotWidth copies pageWidth's value at construction, so later changes to pageWidth do not
	 * reach it.
	 */
	public int slotWidth = pageWidth;
	public int pageHeight = 60;
	public int pageViewed = -1;
	public int numberPagesToShow = 1;
	public float zoomForHR = 1.4f;

	public boolean isScaling = false;
	public boolean pagingEnabled = true;
	public boolean fitPage = false; // is fit mode enabled

	public boolean indexLoaded = false;
	public boolean appStarted = false;

	public boolean online = true;
	static final int NETWORK_UNKNOWN = -1;
	static final int NETWORK_3G = 1;
	public int network = NETWORK_UNKNOWN;

	public HashMap<String, Integer> translateId = new HashMap<String, Integer>();

	public static boolean didJustFinishPinching = false;
	boolean twoFingerTap = false;

	public static boolean isUserCurrentlyTouchingTheScreen = false;

	public RelativeLayout myStartupViewController = null;

	/**
	 * Two queues are kept in myTaskQueue, apart from the high-resolution queue and the background
	 * queue.
	 */
	public TaskQueue[] myTaskQueue = new TaskQueue[] { new TaskQueue(), new TaskQueue() };
	public TaskQueue hrQueue = new TaskQueue();
	public TaskQueue backgroundQueue = new TaskQueue();

	public static float screenDensity;

	/**
	 * Only three PageView slots exist, and page ids map onto them by modulo.
	 */
	static final int SLOT_NUMBER = 3;
	BitmapFactory.Options myBitmapOptions;

	private float startX;
	private float startY;

	int x_focus = 0;
	int y_focus = 0;

	public int screenHeight = 0;
	public int screenWidth = 0;
	float border;

	public TwoDScrollView myScrollView;

	public ImageView indexImage;
	public ImageView fitImage;
	public ImageView browseImage;
	public ImageView searchImage;
	public ImageView thumbnailImage;
	public ImageView calendarImage;
	public ImageView imgSpecialSections;
	public ImageView upImage;

	public ImageView prevImage;
	public ImageView nextImage;
	public FontTextView pageNumberTextViewLeft;
	public FontTextView pageNumberTextViewRight;
	public RelativeLayout downloadButtonLayout;
	public RelativeLayout editionProgressContainer;
	public ProgressBar editionProgressBar;
	public ImageView loadingImageView;
	public FontTextView loadingText;
	public FontTextView loadingTextViewPercent;
	ScaleGestureDetector myScaleGestureDetector;
	GestureDetector myGestureDetector;
	private LinearLayout llyBottomSheet;
	private ScrollView scvBottomSheet;
	private int footerBackgroundColor;
	private int footerTextColor;

	ArrayList<String> pageNumbersString;
	ArrayList<String> pageIds;

	static SparseArray<String> pagesSectionName;
	static SparseIntArray pageNumbers;

	Boolean disableScrollButtons = false;
	public Boolean atOtherSide = false;
	private Boolean disableSplash = false;
	public Boolean killFromOptionPage = true;
	Boolean iabEnabled = false;
	String iabPublicKey = "";
	public Boolean wegenerMediaApp = false;
	public boolean haltJSConfirm = false;
	public HighlightColor highlightColor = null;
	public boolean startingActivity = false;
	public LinkedList<String> zippedImagesDownloadQueue = null;
	public LinkedList<String> multiZippedImagesDownloadQueue = null;

	public boolean shareDialogOpen = false;
	public ArrayList<DownloadFileTask> multizipTasks = new ArrayList<DownloadFileTask>();

	public String skuInformation = "";
	public String pageToScrollTo = "";
	public String issueFromSetIssuePath = "";
	public String editionFromSetIssuePath = "";
	public boolean openIndexAfterSplash = false;
	public String indexURLToLoad = "";
	public boolean shouldUseDefaultCalendarIcon = true;
	public int pageDisplayed = 0;
	public boolean comingFromUpIndexButton = false;
	public boolean justDoubleTapped = false;
	public boolean firstIndexOpened = false;
	public boolean comingFromButtonClick = false;
	public String lastDisplayedLoadingText = "";
	public boolean openIndexAfterLoading = false;
	public boolean resizeFragments = false;
	public boolean currentlySpeaking = false;

	public int mCurrentPositionInArticleArray = 0;
	public int mCurrentAdapterInArticleMode = -1;

	String jsonButtonsBar = "";
	String jsonButtonsMoreMenu = "";
	public boolean currentlyFullScreen = false;
	public boolean articleCurrentlyOpen = false;
	public boolean fitMode = true;
	public boolean fragmentsOpen = false;

	int buttonHighlightColor = 0;
	int defaultButtonHighlightColor = 0;
	boolean enableHighlighting = false;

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

	boolean customFitButton = false;
	String customFitButtonOn = "";
	String customFitButtonOff = "";

	public boolean currentlyDownloadingPagesDb = false;
	public boolean isScrolling = false;
	boolean zoomedFromUser = false;
	private int loadImgPointer = 0;

	public DownloadFileTask downloadFile;
	public ProgressDialog _progressDialog = null;
	public boolean offline = false;

	static ImageButton scrollBackSectionButton;
	ImageButton scrollBackPageButton;
	ImageButton scrollForwardPageButton;
	ImageButton scrollForwardSectionButton;

	public boolean clearArticleViewPager = false;
	public boolean offlineArticleMessageShowed = false;
	public CurrentState currentState = CurrentState.BROWSE;

	public boolean justRotatedScreenResizeBug = false;
	static View searchPopupLayout;
	public String currentIssuePath;
	RelativeLayout myLayout;
	LinearLayout buttonBarContainer;
	RelativeLayout grayContainer;
	public boolean dismissAlreadyScheduled = false;
	private String optionPageTabToOpen;
	public SqlHandler sqlHandler;
	public DatabaseHandler mDatabaseHandler;
	public Map<String, String> map;
	EditionItem offlineMenuClickedItem;
	ProgressBar pgrLandingPage;
	WebViewScrollHandler myWebViewScrollHandler;
	public WebView wbvLandingPage;
	public boolean containsSpecialSections;
	Intent optionPageIntent;
	String serverName, webAppUrl;

	public enum CurrentState {
		NONE(5),
		THUMB(4),
		SEARCH(3),
		ARTICLE(2),
		BROWSE(1);

		private final int state;

		private CurrentState(int state) {
			this.state = state;
		}
	}

	final MainViewThreadHandler mainViewThreadHandler = new MainViewThreadHandler(this);

	public boolean twoFingerTap(int x, int y) {
		log("twoFingerTap x = " + x + " y = " + y);
		// The slot index is the scrolled offset plus the tap's x, divided by one scaled slot
		// width; in right-to-left layout the tap's x is mirrored within the visible slots first.
		// With slotWidth 40, scale 2, scroll 200 and x 50 this gives (200 + 50) / 80 = 3.
		int pageClickedId = (int) ((myScrollView.getAbsScrollX() + (isRTL() ? ((slotWidth * actualScale * numberPagesToShow) - x) : x)) / (slotWidth * actualScale));
		String pageClickedIdString = "";
		// posX and posY are converted back to unscaled page coordinates: x 50 at scale 2 gives 50
		// % 80 / 2 = 25.
		int posX = (int) (x % (slotWidth * actualScale) / actualScale);
		int posY = (int) ((myScrollView.getScrollY() + y) / actualScale);

		// Taps past the last page or left of the first do nothing, but the event still counts as
		// handled.
		if (pages.length > pageClickedId && pageClickedId >= 0) {
			// a spacer belongs to a double truck, so the page spans two slots
			int slotsWide = 2;
			// A "-1" entry in pages marks a spacer slot, and the real page id sits in the slot to
			// its left.
			if (pages[pageClickedId].equals("-1")) {
				// spacer is to the left of the page clicked so decrement by 1
				pageClickedId--;
				// and increment the posX by the slot width length
				posX += slotWidth;
			} else if (!doubleTrucks[pageClickedId]) {
				slotsWide = 1;
			}

			int width = slotWidth * slotsWide;
			int height = pageHeight;

			// PageView ids are the page id modulo SLOT_NUMBER, so only the three slot views exist
			// and pages reuse them. When the view is found, its measured size replaces the
			// slot-based estimate.
			PageView page = (PageView) this.findViewById(pageClickedId % SLOT_NUMBER);

			if (page != null) {
				width = page.pageWidth;
				height = page.pageHeight;
			}

			pageClickedIdString = pages[pageClickedId];
			String JSFunctionCall = "xc_twoFingerClickedXY(";

			// The page id is passed to the script unquoted, so entries in pages must be valid
			// script literals.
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
	String version = "";
	String alertTitle = "";
	String confirmTitle = "";
	String confirmCallback = "";

	/**
	 * Walks all PageView children and switches each to full page when actualScale reaches
	 * zoomForHR (1.4), or back when it drops below. Pages that are already full page are asked to
	 * load high resolution again.
	 */
	public void checkFullPage() {
		log("checkFullPageDebug");
		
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
		
		// Message 0 is posted 500 ms later, after every full-page switch made in this pass.
		sendMainThreadMessageDelayed(0, 500, null);
	}

	/**
	 * The content width covers every page slot at the new scale: 10 pages of slot width 40 at
	 * scale 1.5 give 600 x 90 with pageHeight 60.
	 */
	public void setScale(float myScale) {
		log("setScale " + myScale);

		setMidResBorder();
		midResView.setLayoutParams(new FrameLayout.LayoutParams((int) (pages.length * slotWidth * myScale), (int) (pageHeight * myScale)));

		for (int i = (midResView.getChildCount() - 1); i >= 0; i--) {
			PageView pageView = (PageView) midResView.getChildAt(i);
			if (pageView != null) {
				pageView.setScale(myScale);
			}
		}

		// Paging stays on only within 0.1 of minimumScale: scale 0.65 keeps it (0.6 > 0.55), and
		// scale 0.7 turns it off (0.6 > 0.6 is false).
		pagingEnabled = (minimumScale > (myScale - 0.1)) ? true : false;

		executeJavascript("xc_zoomed(" + actualScale + "," + minimumScale + ",false,false)");

		checkFullPage();
	}

	/**
	 * Shows the page that lands under the fling target and records the centre of the view as the
	 * shown position. Message 1 follows once the fling time has passed.
	 */
	public void fling(int scrollToX, long time) {
		int pageId = getActualPageId(scrollToX);
		showSlotsAt(pageDisplayed = pageId);
		pageShowed(scrollToX + (myScrollView.getWidth() / 2));
		sendMainThreadMessageDelayed(1, (int) time, null);
	}

    /**
     * Adds a quarter of the view width in two-page mode, otherwise half, and picks the slot under
     * that point. With width 800 in two-page mode, a slot of 400 and scrollToX 1000, this gives
     * (1000 + 200) / 400 = 3.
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

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Both detectors see every event before the checks below. Returning false at the end
		// leaves the event to the scroll view too.
		myScaleGestureDetector.onTouchEvent(event);
		myGestureDetector.onTouchEvent(event);

		int action = event.getAction();
		int masked = event.getActionMasked();
		log("onTouch getAction = " + action + " | getActionMasked() = " + masked + " | int action = " + (action & masked));

		// ANDing with the masked action removes the pointer-index bits, so POINTER_DOWN and
		// POINTER_UP match for any finger.
		action = (action & masked);
		// Once a long hold sets forceHighResLoad, the next event takes the else branch like a
		// release. That redraws the slots and clears the flag while the finger stays down.
		if (action != MotionEvent.ACTION_UP && forceHighResLoad == false) {
			if (action == MotionEvent.ACTION_MOVE) {
				float totalDisplacementX = Math.abs(startX - event.getX());
				float totalDisplacementY = Math.abs(startY - event.getY());
				float totalDisplacement = Math.max(totalDisplacementX, totalDisplacementY);

				// Movement of more than 10 px on either axis counts as scrolling, and the flag is
				// cleared only in the release branch.
				if (totalDisplacement > 10) {
					isScrolling = true;
				}

				long currentTime = event.getEventTime();
				long startTime = event.getDownTime();
				long timeHeldInMilliseconds = currentTime - startTime;

				// Each hold trigger pushes the threshold 500 ms further, so a long hold keeps
				// firing every half second after the first 2 s. ACTION_UP resets it to 2000.
				if (timeHeldInMilliseconds > holdCounter) {
					holdCounter += 500;
					forceHighResLoad = true;
				}
			} else if (action == MotionEvent.ACTION_DOWN) {
				startX = event.getX();
				startY = event.getY();
				isUserCurrentlyTouchingTheScreen = true;
			} else if (action == MotionEvent.ACTION_POINTER_DOWN) {
				if (event.getPointerCount() == 2) {
					float x0 = event.getX(0);
					float x1 = event.getX(1);
					float y0 = event.getY(0);
					float y1 = event.getY(1);
					float xdiff = Math.abs(x1 - x0);
					float ydiff = Math.abs(y1 - y0);

					// Two fingers count as a tap only when they land within 200 density-scaled px
					// of each other.
					float maximumDistance = 200 * screenDensity;

					// now if both fingers are close together, then start
					// the two finger touch event
					if ((float) Math.sqrt((xdiff * xdiff) + (ydiff * ydiff)) < maximumDistance) {
						// get the x and y right at the middle so we can do the twoFingerTap
						float high_x = (x1 > x0) ? x1 : x0;
						float high_y = (y1 > y0) ? y1 : y0;
						// The larger coordinate minus half the gap gives the midpoint: x0 100 and
						// x1 300 give 300 - 100 = 200.
						x_focus = (int) (high_x - (xdiff * 0.5));
						y_focus = (int) (high_y - (ydiff * 0.5));

						twoFingerTap = true;
					}
				}

			} else if (action == MotionEvent.ACTION_POINTER_UP) {
				// The tap fires when a second pointer lifts, and only if it started close
				// together.
				if (twoFingerTap) {
					twoFingerTap(x_focus, y_focus);
					twoFingerTap = false;
				}
			}
		} else {
			if (action == MotionEvent.ACTION_UP) {
				isUserCurrentlyTouchingTheScreen = false;
			}

			int x = (int) event.getX(0);
			// This release position ignores right-to-left mirroring, unlike twoFingerTap.
			int pageClickedId = (int) ((myScrollView.getAbsScrollX() + x) / (slotWidth * actualScale));

			if (isScrolling == false && pages.length > pageClickedId && justDoubleTapped) {
				justDoubleTapped = false;
			}

			isScrolling = false;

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
     * Messages come from the shared pool, and mainViewThreadHandler handles them on its own
     * looper.
     */
    public void sendMainThreadMessageDelayed(int what, int delay, Object obj) {
        Message m = Message.obtain();
        m.what = what;
        m.obj = obj;
        mainViewThreadHandler.sendMessageDelayed(m, delay);
    }

    public void sendMainThreadMessage(int what, Object obj) {
        Message m = Message.obtain();
        m.what = what;
        m.obj = obj;
        mainViewThreadHandler.sendMessage(m);
    }

    /**
     * The visibility follows the hideBackButtons flag alone, so this method and showBackButtons
     * have the same effect.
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

    public void showBackButtons() {
        if (!hideBackButtons) {
            scrollBackSectionButton.setVisibility(View.VISIBLE);
            scrollBackPageButton.setVisibility(View.VISIBLE);
        } else {
            scrollBackSectionButton.setVisibility(View.INVISIBLE);
            scrollBackPageButton.setVisibility(View.INVISIBLE);
        }
    }

    public void showSlotsAt(int pageId) {
        log("showSlotAt " + pageId);
        // Full-page checks and analytics run only when the page changes. The button and slot
        // updates below run on every call.
        if (pageViewed != pageId) {
            pageViewed = pageId;
            checkFullPage();
            // page tracking for the configured analytics services
            if (UA == null || UA.equals("") || UAQuadevia == null || UAQuadevia.equals("")) {
                UA = PSetup.getInstance().get("googleAnalyticsAccount");
                UAQuadevia = PSetup.getInstance().get("googleAnalyticsAccountQuadevia");
            }
            if (UA != null || remp != null || comScoreEnabled) {
                if (pageId >= 0 && pageId < pages.length) {
                    // Analytics sending is queued on backgroundQueue and kept off the calling
                    // thread.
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

        // Draws the page before, the page itself and the page after, clamped to the array. Page 0
        // draws 0 to 2, and page 5 of 6 draws 4 and 5.
        int pageToStart = pageId - 1;
        if (pageToStart < 0) {
            pageToStart = 0;
        }

        int pagesToLoad = SLOT_NUMBER;

        pagesToLoad += pageToStart;

        if (pages != null) {
            if (pagesToLoad >= pages.length) {
                pagesToLoad = pages.length;
            }
        }

        // No pages are drawn during a pinch. The release path calls this again to draw them.
        if (isScaling == false) {
            for (int i = pageToStart; i < pagesToLoad; i++) {
                drawPage(i);
            }
        }
    }

}
