/*
 * Collects the string keys used to put and read Intent extras, plus some fixed values that travel
 * with them, such as vertical types, search modes and share types. Every field is a public static
 * final String literal, so javac inlines its value into each class that reads it, and after a
 * change every module using it must be rebuilt or old and new code will look up different keys.
 * Bundle keys match as exact, case-sensitive strings, so a literal typed by hand elsewhere instead
 * of the field can silently miss.
 */
package com.library.constant;

public class IntentExtraString {

	//Privacy setup consent
	public static final String PSETUP = "pSetup";
	
	/**
	 * A key with no prefix, separate from IMAGE_TO_LOAD and EXTRA_IMAGES_LIST, which store their
	 * own strings and so name other extras.
	 */
	public static final String IMAGE = "image";
	
	public static final String HIDDEN = "hidden";
	
	//Summary
	public static final String SUMMARY = "summary";

	// Extra title and subtitle
	public static final String TITLE = "title";
	public static final String SUBTITLE = "subtitle";

	// URLTOLOAD
	public static final String URL_TO_LOAD = "URLTOLOAD";
	/**
	 * URL_TO_LOAD and URL are two separate extras, URLTOLOAD and url, so a value put under one is
	 * not found under the other.
	 */
	public static final String URL = "url";

	// image to load
	public static final String IMAGE_TO_LOAD = "IMAGETOLOAD";

	//return to rss
	public static final String RETURN_TO_RSS = "returnToRSS";	
	
	public static final String LANGUAGE = "language";

	//OpenFairDetail for vertical fair
	public static final String OPEN_FAIR_DETAIL = "openFairDetail";

	//Source / Machine
	public static final String SOURCE = "source";
	public static final String MACHINE = "machine";

	//Vertical type
	public static final String VERTICAL_TYPE = "verticalType";
	/**
	 * Fair through leVedette hold type names rather than key names, and comparing them with
	 * received text is case-sensitive, so Fair and fair differ.
	 */
	public static final String VERTICAL_TYPE_FAIR = "Fair";
	public static final String VERTICAL_TYPE_AUTO = "Auto";
	public static final String VERTICAL_TYPE_JOB = "Job";
	public static final String VERTICAL_TYPE_HOME = "Home";
	public static final String VERTICAL_TYPE_LE_VEDETTE = "leVedette";

	//Options page tab
	public static final String OPTION_PAGE_TAB = "optionPageTab";

	// Vertical search url
	public static final String VERTICAL_SEARCH_URL = "verticalSearchUrl";

	// Drawer Items
	public static final String EXTRA_DRAWER_ITEMS = "drawerItems";

	// Package to go to when the app closes
	public static final String PACKAGE_TO_GO_ON_APP_CLOSE = "packageToGoOnAppClose";

	// Page number and text
	public static final String EXTRA_DISPLAYED_PAGE = "displayedPage";
	public static final String EXTRA_PAGE_TEXT_LEFT = "pageTextLeft";
	public static final String EXTRA_PAGE_TEXT_RIGHT = "pageTextRight";
	public static final String EXTRA_PAGE_NUMBER_LEFT = "pageNumberLeft";
	public static final String EXTRA_PAGE_NUMBER_RIGHT = "pageNumberRight";

	// Indicate if current activity is started from another app
	public static final String IS_STARTED_FROM_ANOTHER_APP = "isStartedFromAnotherApp";

	// Set background color of activity
	public static final String BACKGROUND_COLOR = "bgColor";

	//Adunit id
	public static final String AD_UNIT_ID = "adUnitId";

	public static final String INIT_PAYWALL_ON_DEATH = "initPaywallOnDeath";

	public static final String ACTIVITY_IN_POPUP = "activityInPopup";

	// Command
	public static final String COMMAND = "Command";
	public static final String EXIT = "EXIT";

	/**
	 * The stored string does not follow the EXTRA_ prefix of the field name: EXTRA_LAYOUT_TYPE is
	 * layoutType while EXTRA_TITLE is extraTitle.
	 */
	public static final String EXTRA_LAYOUT_TYPE = "layoutType";
	public static final String EXTRA_STORE_PAGE = "storePage";
	public static final String EXTRA_DISABLE_PRESTITIAL = "disablePrestitial";
	public static final String EXTRA_COM_SCORE_ENABLED = "comScoreEnabled";
	public static final String EXTRA_IAB_ENABLED = "iabEnabled";
	public static final String EXTRA_LOCAL_STORAGE = "localStorage";
	/**
	 * This is extraTitle, not TITLE's title, so both can sit in one Intent without one overwriting
	 * the other.
	 */
	public static final String EXTRA_TITLE = "extraTitle";
	public static final String EXTRA_IMAGES_LIST = "extraImagesList";
	public static final String EXTRA_CONFIG_JSON = "extraConfigJson";
	//Filter params for vertical search
	public static final String EXTRA_FILTER_PARAMS = "extraFilterParams";
	/**
	 * Distinct from EXTRA_FILTER_PARAMS, so an Intent can carry both sets of filter params side by
	 * side.
	 */
	public static final String VERTICAL_FILTER_PARAMS = "verticalFilterParams";
	public static final String EXTRA_BUNDLE = "extraBundle";
	// Allow close if not logged in
	public static final String ALLOW_CLOSE_WITHOUT_LOGIN = "allowCloseWithoutLogin";
	public static final String ENABLE_SHARE_BUTTON = "hideSharedButton";
	//Search Mode
	public static final String SEARCH_MODE = "searchMode";
	/**
	 * Search mode values, each a different string so that one equality check picks out a single
	 * mode.
	 */
	public static final String SEARCH_MODE_NORMAL = "searchModeNormal";
	public static final String SEARCH_MODE_FAVORITES = "searchModeFavorites";
	public static final String SEARCH_MODE_SAVED = "searchModeSaved";
	public static final String EXTRA_SELECTED_CATEGORIES = "selectedCategories";
	public static final String EXTRA_SEARCH_SELECTED = "searchSelected";
	public static final String EXTRA_IS_FAVORITE_MODE = "isFavoriteMode";
	//Selected item and related data
	public static final String ITEM_SELECTED = "selectedItem";
	public static final String ITEM_FEED_ID = "feedId";
	public static final String ITEM_CAT_ID = "catId";
	public static final String ITEM_CAT_LABEL = "catLabel";
	/**
	 * Capitalised CurrentPosition, so a lookup with currentPosition finds nothing, because keys
	 * are case-sensitive.
	 */
	public static final String ITEM_CURRENT_POSITION = "CurrentPosition";
	public static final String INDEX_ITEM_EXTRA = "indexItemExtra";
	public static final String FILE_PATH_ITEMS_LIST = "itemsList";
	public static final String LAST_READ_ITEM = "lastReadItem";
	public static final String ARTICLE_ID = "articleID";
	public static final String ITEM_NUMBER_OF_ARTICLE_VIEWED = "nArticleViewed";
	public static final String CATEGORY_NAME = "categoryName";
	//In-app billing
	public static final String EXTRA_IAB_PUBLIC_KEY = "iabPublicKey";
	public static final String DURATION = "DURATION";

	public static final String SHOW_CLOSE_AFTER_X_SECONDS = "showCloseAfterXSeconds";
	public static final String AUTO_CLOSE_AFTER_X_SECONDS = "autoCloseAfterXSeconds";

	public static final String NO_PAYWALL = "NoPaywall";

	public static final String WAIT_AD_LOAD = "waitAdLoad";

	/**
	 * The stored key text is killPopup, so the reader must use this field rather than a literal
	 * built from its name.
	 */
	public static final String KILL_PAYWALL = "killPopup";

	public static final String OFFLINE_PAGE_TO_LOAD = "offlinePageToLoad";
	public static final String OBJECT_TYPE = "objectType";
	public static final String OBJECT_JSON = "objectJSON";
	
	//Share type
	public static final String SHARE_TYPE_MESSENGER = "Messenger";
	/**
	 * Share type values, each distinct and capitalised, so equality checks against them must match
	 * case exactly.
	 */
	public static final String SHARE_TYPE_EMAIL = "Email";
	public static final String SHARE_TYPE_FACEBOOK = "Facebook";
	public static final String SHARE_TYPE_TWITTER = "Twitter";
	public static final String SHARE_TYPE_DEFAULT = "Default";

	public static final String STARTUP_MODE_RSSREADER = "rssreader";
	public static final String STARTUP_MODE_BRASAVIA = "brasavia";

	/**
	 * EXTRA_EPAPER_TITLE is epaperTitle, a key apart from both title and extraTitle.
	 */
	public static final String EXTRA_APPLICATION_ID = "applicationId";
	public static final String EXTRA_EPAPER_TITLE = "epaperTitle";
}
