/*
 * Runs a bound service that takes ad requests as Messenger messages and decides whether a
 * prestitial, an interstitial between pages or an ad over a page should appear. On the first
 * message the handler scans MainApplication.allAdvertisements, building native interstitials and
 * in-story flags. After that, each message either updates shared static state (the active screen,
 * the prestitial switch) or runs one manage method. A manage method finds candidate ads, filters
 * them by orientation and active screen, applies the count, section, page and time rules stored in
 * SPAdvertisement, and schedules display through AppUtils.handleFunction. Display tries a native
 * interstitial first, then falls back to AdvertisementWebViewActivity, which turns prestitials off
 * until MSG_ENABLE_PRESTITIAL arrives.
 */
package com.brasavia.android.module.advertisements;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.Nullable;

import com.lorsavan.Log;
import com.lorsavan.MainApplication;
import com.library.listener.HandleFinishListener;
import com.library.preferences.SPAdvertisement;
import com.library.utilities.AppUtils;
import com.library.utilities.StringUtils;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.module.object.Advertisements;
import com.brasavia.android.module.popup.PopupOverView;
import com.brasavia.android.views.PageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AdvertisementService extends Service {
	private static final String TAG = "ADS_SERVICE";

	public static final int		MSG_SET_ACTIVE_ACTIVITY = 0;
	public static final int		MSG_DISABLE_PRESTITIAL = 1;
	public static final int		MSG_ENABLE_PRESTITIAL = 2;
	
	public static final int		MSG_SHOW_INTERSTITIAL = 16;
	public static final int		MSG_SHOW_PRESTITIAL = 17;
	public static final int		MSG_SHOW_AD_OVER_PAGE = 18;

	private Messenger 	mMessenger;
	/**
	 * Screen name set by MSG_SET_ACTIVE_ACTIVITY; canShowAdInCurrentActivity accepts only "rss" or
	 * "epaper", so while this is empty no ad passes any show path.
	 */
	static String 		activeActivity = "";
	/**
	 * Cleared by MSG_DISABLE_PRESTITIAL and by every web page ad shown, and set again only by
	 * MSG_ENABLE_PRESTITIAL; MSG_SHOW_PRESTITIAL is ignored while it is false.
	 */
	private static boolean isPrestitialEnabled = true;

	/**
	 * Set from setUpAdsAndRules on the first message; since that method returns true on every
	 * path, the ad scan is not repeated on later messages unless this is reset elsewhere.
	 */
	public static boolean adsSetUp = false;
	/**
	 * Native interstitials built during setup, keyed by ad name; a later ad with the same name
	 * replaces the earlier one.
	 */
	static Map<String, AdvertisementNativeInterstitial> nativeInterstitial = new HashMap<>();
	
	/**
	 * Created lazily by showAdOverPage and keyed by the page label the ad covers, so each label
	 * gets one popup that later requests reuse.
	 */
	public static HashMap<String, PopupOverView> popupAds;

	// flag ads
	public static boolean instory_top;
	/**
	 * Like instory_top, set to true during setup when an ad of the matching type exists; the shown
	 * code never sets these back to false.
	 */
	public static boolean instory_middle;
	public static boolean instory_bottom;

	//region ---------------- Service Methods ------------------- 
	@Override
	public void onCreate() {
			// The Messenger wraps the handler so every message a bound client sends is run by
			// handleMessage on the main thread, where onCreate runs.
			mMessenger = new Messenger(new IncomingMessageHandler(this));
	}

	@Override
	@Nullable
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	/**
	 * Holds the service through a WeakReference so queued messages do not keep a destroyed service
	 * reachable.
	 */
	private static class IncomingMessageHandler extends Handler {

		private final WeakReference<AdvertisementService> mService;

		IncomingMessageHandler(AdvertisementService service) {
			mService = new WeakReference<AdvertisementService>(service);
		}

		@Override
		public void handleMessage(Message msg) {

		// May be null once the service is gone; setup copes with a null context, but the manage
		// methods read its resources.
		Context context = mService.get();

		if(!adsSetUp){
			Log.log(TAG,"setup completed");
			adsSetUp = setUpAdsAndRules(context);
		}

		// With no ads loaded every message is dropped here, including MSG_SET_ACTIVE_ACTIVITY and
		// the prestitial switches, so that state keeps its old value.
		if(!adsSetUp || MainApplication.allAdvertisements == null
				|| MainApplication.allAdvertisements.size() <= 0){
			return;
		}
			
			// handle message
			switch (msg.what) {
				// set active activity
				case MSG_SET_ACTIVE_ACTIVITY:	
					// Read from the "UpdatedValue" string of the message data; it governs every
					// later show request until the next update.
					activeActivity = msg.getData().getString("UpdatedValue");
					Log.log(TAG, "set active activity " + activeActivity);
					break;
	
				case MSG_DISABLE_PRESTITIAL:	
					Log.log(TAG, "disable prestitial");
					isPrestitialEnabled = false;
					break;
					
				case MSG_ENABLE_PRESTITIAL:	
					Log.log(TAG, "enable prestitial");
					isPrestitialEnabled = true;
				break;
					
				case MSG_SHOW_PRESTITIAL:	
					// The flag is checked before managePrestitial, so a disabled prestitial leaves
					// the prestitial time stamp and the counters untouched.
					if(isPrestitialEnabled){					
						Log.log(TAG, "show prestitial");
						managePrestitial(context);
					}
				break;

				case MSG_SHOW_INTERSTITIAL:
					Log.log(TAG, "show interstitial");
					// The message data must carry the page labels, because the section and page
					// rules read "pageTextLeft" from it.
					manageInterstitial(context, msg.getData());
				break;

				case MSG_SHOW_AD_OVER_PAGE:
					Log.log(TAG, "show ad over page");
					manageAdOverPage(context, msg.getData());
				break;

				// default
				default:
					super.handleMessage(msg);
					break;
			}
		}
	}
	//endregion

	//region ---------------- Ad Manager ------------------ 
	private static boolean setUpAdsAndRules(Context context) {
			// if no ads fount
			if(MainApplication.allAdvertisements == null){
					// With no list there is nothing to scan; returning true marks setup done
					// without resetting the counters.
					return true;
			}

			boolean setupSuccess = true;
			// A failing ad is logged and skipped, and the loop goes on with the next ad.
			for (int i = 0; i < MainApplication.allAdvertisements.size(); i++) {
					try {
							// A null type or a failing getter throws here or in the switch below;
							// the catch logs it and the loop moves to the next index.
							Advertisements ad = MainApplication.allAdvertisements.get(i);

							// get the correct type of ad to create/start
							switch(ad.getType()){
									case "instory_top":
											instory_top = true;
											break;
									case "instory_middle":
											instory_middle = true;
											break;
									case "instory_bottom":
											instory_bottom = true;
											break;
									case("between_pages"):
											// Only ads with an ad unit id get a native
											// interstitial, and none is built without a context;
											// showNativeAd still reports success for such an ad.
											if(!StringUtils.isStringNullOrEmpty(ad.getAdUnitId()) && context != null){
													nativeInterstitial.put(ad.getName(), new AdvertisementNativeInterstitial(context, ad));
											}
									break;
							}
					} catch (Exception e) {
							Log.log(TAG, "Skipping advertisement " + i + " during setup. Message = " + e.getMessage());
					}
			}

			// reset counter
			resetArticleAndPageCounter(context);

			// setupSuccess is never changed, so setup reports success even when every ad was
			// skipped.
			return setupSuccess;
	}

	private static void resetArticleAndPageCounter(Context context){
			// reset counter
			if(context != null) {
					// Zeroing "nArticleShown" restarts the count used by showAfterNArticles; this
					// runs at setup and whenever a prestitial is approved.
					SPAdvertisement.setInteger(context, "nArticleShown", 0);
					SPAdvertisement.setInteger(context, "nPageShowed", 0);
			}
	}
	//endregion

	//region ---------------- Manage Ads ------------------ 
	private static void manageInterstitial(Context context, Bundle extras) {
			// Candidates are every between-pages ad that is neither a prestitial nor shown over a
			// page, in list order; the first that passes both checks is shown.
			ArrayList<Advertisements> interstitialAdvertisements = findInterstitial();
			// Default interstitial without Ad over page
			Advertisements advertisements = null;
			// Every ad checks the same article count, so it is counted once per message.
			int nArticleBefore = -1;
			int nArticleAfter = -1;
			for (Advertisements ad : interstitialAdvertisements) {
					if(isDeviceOkForAds(ad, context)){
							if(nArticleBefore < 0){
									nArticleBefore = SPAdvertisement.getInteger(context, "nArticleShown");
									nArticleAfter = nArticleBefore;
							}
							// Each candidate starts from the same stored count, because
							// showAfterNArticles writes its own increment back. Example: stored 2,
							// ads needing 5 and 4 articles: the first writes 3, the count is reset
							// to 2, the second writes 3 again, so one message advances the count
							// by one, not two.
							SPAdvertisement.setInteger(context, "nArticleShown", nArticleBefore);
							if(canDisplayInterstitial(ad, context, extras)){
									advertisements = ad;
									break;
							}
							// Keeps the highest count a rejected candidate left behind; a
							// candidate that reached its article count but failed the time check
							// writes nothing, so its value stays nArticleBefore.
							nArticleAfter = Math.max(nArticleAfter, SPAdvertisement.getInteger(context, "nArticleShown"));
					}
			}
			// The highest count is saved only when no ad was chosen; a chosen ad leaves whatever
			// its own check stored, which is 0 when the article rule fired.
			if(advertisements == null && nArticleAfter >= 0){
					SPAdvertisement.setInteger(context, "nArticleShown", nArticleAfter);
			}

			if(advertisements != null) {
					final Advertisements finalAds = advertisements;
					final Context finalContext = context;
					// Display runs through AppUtils.handleFunction with no delay; the native ad is
					// tried first and the web page only when showNativeAd returns false.
					AppUtils.handleFunction(new HandleFinishListener() {
							@Override
							public void onFinish() {
									boolean shownNative = showNativeAd(finalAds);
									if (!shownNative) {
											showWebPageAd(finalAds, finalContext);
									}
							}
					}, 0);
			}
	}

	private static void managePrestitial(Context context) {
			// Only the first prestitial in list order is considered; a null result fails
			// isDeviceOkForAds.
			Advertisements ad = findPrestitial();
			// canDisplayPrestitial stores the current time and zeroes the counters as soon as it
			// passes, before the ad is actually shown after the wait.
			if(isDeviceOkForAds(ad, context) && canDisplayPrestitial(ad, context)){
					final Advertisements finalAds = ad;
					final Context finalContext = context;
					// time_to_show_first is in seconds: "5" gives a 5000 millisecond wait, and a
					// non-integer value gives no wait.
					final int timeToWaitBeforePrestitial = StringUtils.isInt(ad.getTime_to_show_first()) ? Integer.parseInt(ad.getTime_to_show_first()) * 1000 : 0;

					AppUtils.handleFunction(new HandleFinishListener() {
							@Override
							public void onFinish() {
									// The active screen is checked again inside showNativeAd and
									// showWebPageAd, so switching screens during the wait stops
									// the display.
									boolean shownNative = showNativeAd(finalAds);
									if (!shownNative) {
											showWebPageAd(finalAds, finalContext);
									}
							}
					}, timeToWaitBeforePrestitial);
			}
	}

	private static void manageAdOverPage(Context context, Bundle bundle) {
			// Found only while the active screen is "epaper"; the first between-pages ad marked to
			// show over a page is used.
			Advertisements ad = findAdOverPage();
			// Unlike the other ad types no time rule applies here; the ad shows only when its
			// target label equals the left or right label in the message data.
			if(isDeviceOkForAds(ad, context) && canDisplayAdOverPage(ad, bundle)){
					final Advertisements finalAds = ad;
					final Context finalContext = context;
					final Bundle intentExtras = bundle;
					AppUtils.handleFunction(new HandleFinishListener() {
							@Override
							public void onFinish() {
									showAdOverPage(finalAds, finalContext, intentExtras);
							}
					}, 0);
			}
	}

	private static boolean isDeviceOkForAds(Advertisements ad, Context context){
			// context must be non-null here, because the orientation is read before ad is checked
			// for null.
			int orientation = context.getResources().getConfiguration().orientation;
			boolean landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;

				// Each orientation and device pair has its own flag, and the ad passes only when
				// the flag for the current pair is exactly "1"; a phone in portrait, for example,
				// reads getIs_device_phonePortrait_Android.
				return ad != null &&
								(
										(landscape && MainApplication.isTablet && "1".equals(ad.getIs_device_tabletLandscape_Android()))
								||
										(landscape && !MainApplication.isTablet && "1".equals(ad.getIs_device_phoneLandscape_Android()))
								||
										(!landscape && MainApplication.isTablet && "1".equals(ad.getIs_device_tabletPortrait_Android()))
								||
										(!landscape && !MainApplication.isTablet && "1".equals(ad.getIs_device_phonePortrait_Android()))
										);
	}

	private static boolean canDisplayPrestitial(Advertisements ad, Context context){
			// Prestitials share the key "lastTimePrestitialWasShown" with a ten-minute default,
			// which time_to_show_after_first, in seconds, overrides.
			if(ad != null && canShowAdInCurrentActivity(ad) && hasEnoughTimePassedToDisplayAdvertisement(context, "lastTimePrestitialWasShown", getPrestitialDefaultWaitTime(), ad.getTime_to_show_after_first())){
					// An approved prestitial also restarts the article count used by
					// interstitials.
					resetArticleAndPageCounter(context);
					return true;
			}
			return false;
	}

	private static boolean canDisplayAdOverPage(Advertisements ad, Bundle bundle){
			return ad != null && canShowAdInCurrentActivity(ad)
					&& pageNumberFromCorrectPageLabel(bundle, ad.getShowOverPage()) > -1;
	}

	private static boolean hasEnoughTimePassedToDisplayAdvertisement(Context context, String key, long defaultTimeToWaitMillis, String time_to_show_after){
			// Reading and writing the same key makes this a consuming check: a true result stamps
			// now, so an immediate second call with that key returns false unless the wait is zero
			// or negative.
			long lastShown = SPAdvertisement.getLong(context, key);
			long now = new Date().getTime();
			// default to the time passed in for this particular type
			long timeToShowAfterMillis = defaultTimeToWaitMillis;

			// if we have a custom time, override the default time
			if(!StringUtils.isStringNullOrEmpty(time_to_show_after)){
					// try to use custom time, if can't parse, use default
					try {
							// Custom waits are in seconds: "30" gives 30000 ms. A value that does
							// not parse keeps the default.
							timeToShowAfterMillis = Long.parseLong(time_to_show_after) * 1000;
					}catch (Exception ex){
							Log.log(TAG, "Caught exception parsing long - use default time. Message = " + ex.getMessage());
					}
			}

			// default
			boolean canDisplay = false;

			// if enough time has passed, store now as the last shown time
			if(lastShown+timeToShowAfterMillis <= now){
					// With the RSS default of -1 and no custom wait, any stored time no later than
					// now passes.
					canDisplay = true;
					SPAdvertisement.setLong(context, key, now);
			}
			return canDisplay;
	}

	private static boolean canDisplayInterstitial(Advertisements ad, Context context, Bundle bundle){
			// Rules are tried in order: article count, then section, then page, and the first that
			// passes selects the ad. The article rule uses one time key for every interstitial ad.
			if(ad != null && canShowAdInCurrentActivity(ad)){
					// if show after n article show ad
					if(showAfterNArticles(context, "lastTimeRssInterstitialWasShown", ad.getShow_after_x_articles(),  ad.getTime_to_show_after_first()) ){
							Log.log(TAG, "ShowAfterNArticles = true. Display " + ad.getName());
							return true;
					}
					else{
							// check page and section ad settings
							String currentPageLabel = bundle.getString("pageTextLeft");

							// The section and page rules need the BrasaVia instance and the left
							// page label.
							if(BrasaVia.getInstance() != null && currentPageLabel != null){
									// Section and page rules share one time key per ad name, so
									// after either fires, that ad waits out the two-minute default
									// for both rules.
									String adKey = "lastTimeBrasaViaInterstitialWasShown" + "_" + ad.getName();

									// if show after n section show ad
									if(showAfterSection(context, adKey, currentPageLabel, ad.getShow_after_section()) ){
											Log.log(TAG, "ShowAfterSection = true. Display " + ad.getName());
											return true;
									}
									// if show after n page show ad
									else if(showAfterPage(context, adKey, currentPageLabel, ad.getShow_after_page())){
											Log.log(TAG, "ShowAfterPage = true. Display " + ad.getName());
											return true;
									}
							}
					}
			}

			return false;
	}

	private static boolean showAfterNArticles(Context context, String nArticleKey, String show_after_x_articles, String time_to_show_after){
			int articleToShowAfter = 0;

			// A missing or non-numeric setting turns the rule off and leaves the stored count
			// unchanged.
			try{
					articleToShowAfter = Integer.parseInt(show_after_x_articles);
			}catch (Exception ex){
					return false;
			}

			int nArticleShown = SPAdvertisement.getInteger(context, "nArticleShown");

			// Example with a threshold of 3 and a stored 1: the count becomes 2 and is stored; on
			// the next call it reaches 3, and if the wait has passed the count resets to 0 and the
			// ad is chosen.
			nArticleShown += 1;
			if (nArticleShown >= articleToShowAfter) {
					// When the threshold is reached but the wait has not passed, the stored count
					// is left as it was, so the next article tries again.
					if (hasEnoughTimePassedToDisplayAdvertisement(context, nArticleKey, getRssInterstitialDefaultWaitTime(), time_to_show_after)) {
							SPAdvertisement.setInteger(context, "nArticleShown", 0);
							return true;
					}
			} else {
					SPAdvertisement.setInteger(context, "nArticleShown", nArticleShown);
			}
			return false;
	}

	private static boolean showAfterSection(Context context, String nArticleKey, String currentPageLabel, String show_after_section){

			// The rule fires on the first page of the following section. A setting of "A" gives
			// "B", so it matches the label "B1". No setting or no label turns the rule off.
			if (StringUtils.isStringNullOrEmpty(show_after_section) || currentPageLabel.isEmpty()) return false;
			String nextSection = String.valueOf((char)(show_after_section.charAt(0) + 1));
			// currentNumber is everything after the first character, so "B10" does not match "1".
			String currentNumber = currentPageLabel.substring(1);

			if(nextSection.equals(currentPageLabel.substring(0,1))
					&& (currentNumber).equals("1") ){
					// An empty custom wait means the two-minute default always applies.
					if(hasEnoughTimePassedToDisplayAdvertisement(context, nArticleKey, getBrasaViaInterstitialDefaultWaitTime(), "")){
							return true;
					}
			}
			return false;
	}

	private static boolean showAfterPage(Context context, String nArticleKey, String currentPageLabel, String show_after_page) {

			// page to show interstitial after
			int pageToShowAfter = 0;
			try {
					// The setting is a section letter followed by a page number, such as "A3"; a
					// null, one-character or non-numeric setting throws here and turns the rule
					// off.
					pageToShowAfter = Integer.parseInt(show_after_page.substring(1));
			} catch (Exception ex) {
					return false;
			}

			// An unlabelled page matches no configured page.
			if (currentPageLabel.isEmpty()) return false;
			// The rule fires on the page after the configured one: "A3" matches the label "A4".
			// Numbers are compared as text, so a label "A04" does not match.
			String currentNumber = currentPageLabel.substring(1);

			// currently on the section and page set
			if(show_after_page.substring(0, 1).equals(currentPageLabel.substring(0, 1))
					&& (currentNumber).equals(String.valueOf(pageToShowAfter + 1)) ){
					if(hasEnoughTimePassedToDisplayAdvertisement(context, nArticleKey, getBrasaViaInterstitialDefaultWaitTime(), "")){
							return true;
					}
			}

			return false;
	}

	private static boolean showNativeAd(Advertisements ad){
			// Any ad with an ad unit id counts as shown natively, even when no native interstitial
			// exists under its name, and showWebPageAd is then not called.
			if(ad != null && canShowAdInCurrentActivity(ad) && !StringUtils.isStringNullOrEmpty(ad.getAdUnitId())){
					if(nativeInterstitial.get(ad.getName()) != null){
							nativeInterstitial.get(ad.getName()).showAdvertisement();
					}
					return true;
			}else{
					return false;
			}
	}

	private static void showAdOverPage(Advertisements ad, Context context, Bundle bundle){
			if(ad != null && canShowAdInCurrentActivity(ad)){
					Intent intent = new Intent();
					// The intent carries the same extras as the web page ad but names no target;
					// it is handed to PopupOverView together with the page view.
					intent.putExtra("autoCloseAfterXSeconds", ad.getRemove_after_x_seconds());
					intent.putExtra("URLTOLOAD", ad.getAd_url());
					intent.putExtra("showCloseAfterXSeconds", ad.getShow_button_after_x_seconds());
					intent.putExtra("bgColor", ad.getBgcolor());
					intent.putExtra("waitAdLoad", ad.getShouldWaitForLocal());

					if(BrasaVia.getInstance() != null){
							// Get View ad is over
							int pageNumber = pageNumberFromCorrectPageLabel(bundle, ad.getShowOverPage());
				// if couldn't determine has displayed page then default to displayed page just to catch all bases
			if(pageNumber == -1
					&& StringUtils.isInt(bundle.getString("displayedPage", "0"))){
					pageNumber = Integer.valueOf(bundle.getString("displayedPage", "0"));
			}
							PageView pageView = BrasaVia.getInstance().getPageView(pageNumber);

							if(popupAds == null){
									popupAds = new HashMap<String, PopupOverView>();
							}

							// A popup is built only the first time a label is seen; later requests
							// reuse it with the intent and page view it was built with.
							if(!popupAds.containsKey(ad.getShowOverPage())){
									popupAds.put(ad.getShowOverPage(), new PopupOverView(context, intent, pageView));
							}

							popupAds.get(ad.getShowOverPage()).scheduleShowAd();
					}
			}
	}

	/**
	 * Get the page number of the left or right page whose label matches the given one
	 * @param bundle page labels and numbers
	 * @param ad page label to look for
	 * @return the page number, or -1 if no page matches
	 */
	private static int pageNumberFromCorrectPageLabel(Bundle bundle, String ad){

			// The left label is checked first, so when both sides match, the left page number
			// wins. The matching side's number must be an integer string, as Integer.parseInt
			// throws otherwise.
			if(!StringUtils.isStringNullOrEmpty(bundle.getString("pageTextLeft")) && bundle.getString("pageTextLeft").equals(ad)){
					return Integer.parseInt(bundle.getString("pageNumberLeft"));
			}else if(!StringUtils.isStringNullOrEmpty(bundle.getString("pageTextRight")) && bundle.getString("pageTextRight").equals(ad)){
					return Integer.parseInt(bundle.getString("pageNumberRight"));
			}

			return -1;
	}

	private static void showWebPageAd(Advertisements ad, Context context){
			if(ad != null && canShowAdInCurrentActivity(ad)){
					Intent intent = new Intent(context, AdvertisementWebViewActivity.class);
					// The context is the service, not an Activity, so starting an activity from it
					// needs FLAG_ACTIVITY_NEW_TASK.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("autoCloseAfterXSeconds", ad.getRemove_after_x_seconds());
					intent.putExtra("URLTOLOAD", ad.getAd_url());
					intent.putExtra("showCloseAfterXSeconds", ad.getShow_button_after_x_seconds());
					intent.putExtra("bgColor", ad.getBgcolor());
					intent.putExtra("waitAdLoad", ad.getShouldWaitForLocal());
					// Once the activity starts, prestitials stay off until a client sends
					// MSG_ENABLE_PRESTITIAL; this happens after interstitials too.
					context.startActivity(intent);

					// disable the prestitial
					isPrestitialEnabled = false;
			}
	}
	//endregion

	//region ---------------- Advertisement finder ------------------ 
	private static boolean canShowAdInCurrentActivity(Advertisements ad){
		// The ad must be flagged for the screen set by the last MSG_SET_ACTIVE_ACTIVITY; each show
		// path checks this when deciding and again when displaying.
		return (activeActivity.equals("rss") && ad.is_rss)
							|| (activeActivity.equals("epaper") && ad.is_brasavia);
	}

	private static Advertisements findPrestitial(){
			if(MainApplication.allAdvertisements != null) {
					// Prestitial without Ad over page
					for (Advertisements ad : MainApplication.allAdvertisements) {
							// Returns the first match in list order, so any later prestitial is
							// never used.
							if (ad.getType().equals("between_pages")
											&& ad.isPrestitial()
											&& !ad.isAdShowOverPage()) {
									return ad;
							}
					}
			}
		return null;
	}

	private static ArrayList<Advertisements> findInterstitial(){

			ArrayList<Advertisements> interstitialAdvertisements = new ArrayList<>();
			if(MainApplication.allAdvertisements != null) {
					// Default interstitial without Ad over page
					for (Advertisements ad : MainApplication.allAdvertisements) {
							if (ad.getType().equals("between_pages")
											&& !ad.isPrestitial()
											&& !ad.isAdShowOverPage()) {
									interstitialAdvertisements.add(ad);
							}
					}
			}
			return interstitialAdvertisements;
	}

	private static Advertisements findAdOverPage(){
			if(MainApplication.allAdvertisements != null && "epaper".equals(activeActivity)) {
					// Interstitial shown over a page
					for (Advertisements ad : MainApplication.allAdvertisements) {
							if (ad.getType().equals("between_pages")
											&& ad.isAdShowOverPage()) {
									return ad;
							}
					}
			}
			return null;
	}

		// region --------------- Instory --------------
		public static Advertisements getInstoryAdTop(){
			return getInstoryAdByType("instory_top");
		}

		public static Advertisements getInstoryAdMiddle(){
			return getInstoryAdByType("instory_middle");
		}

		public static Advertisements getInstoryAdBottom(){
			return getInstoryAdByType("instory_bottom");
		}

		public static Advertisements getInstoryAdByType(String type){
			// Returns the first ad of the given type in list order, or null when the list is
			// missing or has none.
			if(MainApplication.allAdvertisements != null) {
					for (Advertisements ad : MainApplication.allAdvertisements) {
							if (ad.getType().equals(type)) {
									return ad;
							}
					}
			}
			return null;
		}
	//endregion

	//region ---------------- time interval default wait ------------------ 
	private static long getBrasaViaInterstitialDefaultWaitTime(){
			return 2 * 60 * 1000; // 2 minutes
	}

	private static long getRssInterstitialDefaultWaitTime(){
			// A negative default means the RSS article rule waits for no time unless the ad sets
			// time_to_show_after_first.
			return -1;
	}

	private static long getPrestitialDefaultWaitTime(){
			return 10 * 60 * 1000; // 10 minutes
	}
	//endregion
}
