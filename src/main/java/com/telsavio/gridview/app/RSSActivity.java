/*
 * Runs the main feed screen: it shows a splash layout, makes sure a local feed.db exists
 * (downloading it when missing), then builds a category drawer from MainApplication.indexItems and
 * fills an asymmetric grid or list with tiles read from that database. The layoutVariables array
 * is the shared request state: callers fill it through setLayoutVariables, then clear the adapter,
 * append getLayoutItems(layoutVariables) and notify. getLayoutItems also publishes its result into
 * MainApplication.itemRefEverything and itemRef2, which goToItem and openReadingActivity later
 * index by position. Drawer callbacks either re-query a category, show favorites or start another
 * activity, while tile clicks are routed by goToItemWithAction. The adapter, list view and drawer
 * manager are created only in launchTheListActivity, so list-related calls depend on it having run
 * first.
 */
package com.telsavio.gridview.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuView;
import com.lorsavan.LocationMgr;
import com.lorsavan.Log;
import com.lorsavan.LoginManager;
import com.lorsavan.MainApplication;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.activity.BaseMainActivity;
import com.lorsavan.activity.WebActivity;
import com.lanbetec.GalleryActivity;
import com.lanbetec.factory.GalleryFactory;
import com.lanbetec.model.GalleryItem;
import com.library.dialog.DialogButton;
import com.library.dialog.DialogUtils;
import com.library.listener.HandleFinishListener;
import com.library.listener.OnAlertButtonClickListener;
import com.library.listener.OnRssDbDownloadListener;
import com.library.listener.OnRssDbUpdateListener;
import com.library.preferences.SPEnter2;
import com.library.utilities.AppUtils;
import com.library.utilities.FileUtils;
import com.library.utilities.StringUtils;
import com.library.utilities.Utils;
import com.library.views.FontTextView;
import com.library.widget.AsymmetricGridView;
import com.brasavia.android.BrasaVia;
import com.telsavio.gridview.app.SwipeLib.SwipeRefreshLayoutBottom;
import com.telsavio.gridview.app.adapters.RSSActivityAdapter;
import com.telsavio.gridview.app.adapters.RSSActivityAdapter2_0;
import com.telsavio.gridview.app.adapters.RSSActivityAdapter2_2;
import com.telsavio.gridview.app.adapters.RSSActivityBaseAdapter;
import com.telsavio.gridview.app.callbacks.DrawerCallback;
import com.telsavio.gridview.app.callbacks.OnItemIconClickListener;
import com.telsavio.gridview.app.managers.DrawerManager;
import com.telsavio.gridview.app.model.ActionItem;
import com.telsavio.gridview.app.model.DrawerItem;
import com.telsavio.gridview.app.model.TileItem;
import com.telsavio.gridview.app.module.advertisement.BannerDispatcher;
import com.telsavio.gridview.app.module.baron.WeatherActivity;
import com.telsavio.gridview.app.module.database.Breaking;
import com.telsavio.gridview.app.module.database.DatabaseHandler;
import com.telsavio.gridview.app.module.database.Favorites;
import com.telsavio.gridview.app.module.database.PresentationObjectHelper;
import com.telsavio.gridview.app.module.database.PresentationObjectUtils;
import com.telsavio.gridview.app.module.externalservices.levedette.LeVedetteResultActivity;
import com.telsavio.gridview.app.module.verticals.FairHome;
import com.telsavio.gridview.app.module.verticals.VerticalsAuto;
import com.telsavio.gridview.app.module.verticals.VerticalsHome;
import com.telsavio.gridview.app.module.verticals.VerticalsJob;
import com.telsavio.gridview.app.task.AsyncRssDbDownload;
import com.telsavio.gridview.app.task.AsyncRssDbUpdate;
import com.telsavio.gridview.app.utils.MyHomeUtils;
import com.quadevia.paywall.TaMeteredPaywall;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RSSActivity extends BaseMainActivity implements AdapterView.OnItemClickListener, DrawerCallback, OnItemIconClickListener {

	/**
	 * Created only in launchTheListActivity, and only when index items exist; it stays null during
	 * the splash phase, which is why several callers check it before use.
	 */
	private DrawerManager mgrDrawer;

	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;

	/**
	 * The SPEnter2.SP_ENTER2 preferences file; read here for paywallEnabled, tutorialShown,
	 * LastSuccess and paywallAppId.
	 */
	public SharedPreferences prefs;

	private static final String TAG = "RSS_ACTIVITY";
	private static final long MIN_TIME_AFTER_NEW_UPDATE = 600000;

	CharSequence mTitle;
	/**
	 * Read from resources in onCreate; it picks the column counts in
	 * setupListViewRequestedColumnCount and is passed to the adapters and tile sizing helpers.
	 */
	private boolean isTablet;

	/**
	 * Replaced every time launchTheListActivity runs, with one of three adapter variants chosen by
	 * the template series; every refresh goes through clear, appendItems and notifyDataSetChanged
	 * on it.
	 */
	public RSSActivityBaseAdapter adapter;

	private SwipeRefreshLayoutBottom mSwipeRefreshLayout;
	private AsymmetricGridView listView;

	/**
	 * True while activity_splashscreen is the content view; onConfigurationChanged reads it so a
	 * rotation during startup only re-sets the splash instead of touching list views that do not
	 * exist yet.
	 */
	public static Boolean startupScreenActive;
	/**
	 * Every setLayoutVariables call writes this marker into slot 3; getLayoutItems refreshes the
	 * layout toggle icon when slot 3 holds it.
	 */
	private static final String TYPE_OLD = "TYPE_OLD";

	/**
	 * Request slots read by getLayoutItems: 0 is the format type ("", "Search", "MyHome" or
	 * "ListLayout"), 1 the search query, 2 the category param, 3 the TYPE_OLD marker and 4 the
	 * oldParam, where "openMyHome" makes the MyHome button row visible.
	 */
	String[] layoutVariables = new String[]{
			"",
			"",
			"",
			"",
            "",
            ""
	};

	private MaterialMenuView materialMenuView;
	
	/**
	 * True while the favorites list is shown. When a caller passes isComingBackFromFavoritesClick,
	 * setLayoutVariables then forces slot 2 to "Favorites", so a re-query after a rotation or
	 * resume stays on favorites.
	 */
	boolean comingFromFavorites = false;

	/**
	 * Set from the launching intent's "feedId" extra; openPushFeedAfterUpdate acts on it once and
	 * then resets it to "".
	 */
	public String pushFeedId = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		super.onActivityResult(requestCode, resultCode, i);

		// 9: tutorial, 10: My Home, 2: reading activity, 11: settings
		if (requestCode == 9) {
			setupPaywall();
		} else if (requestCode == 10) {
			if (resultCode == RESULT_OK) {
				// MyHome was saved, so the drawer click selects the item whose action marks
				// MyHome, which shows its tiles.
				mgrDrawer.performClick(MyHomeUtils.getIndexItemFromListByAction(mgrDrawer.getOriginalItems()));
			}	else if (resultCode == MyHomeActivity.RESULT_SELECT_EMPTY) {
                // Nothing is selected in MyHome, so the screen falls back to the home category.
                mgrDrawer.performClick(mgrDrawer.getItemFromStringTitle(MainApplication.homeCategory));
            } else if (resultCode == RESULT_CANCELED) {
                // On cancel, home is only recorded as the last clicked item and no tiles are
                // reloaded; pull-to-refresh, banners and the ad unit passed to the reader then use
                // home.
                mgrDrawer.setLastShowArticlesClickedItem(
                        mgrDrawer.getItemFromStringTitle(MainApplication.homeCategory));
            }
		} else if (requestCode == 2) {
			if (resultCode == RESULT_OK && i != null) {
				TileItem lastReadItem = null;
				try {
					// The returned item is only logged. The catch also covers a missing extra,
					// because toString on a null item would throw.
					lastReadItem = (TileItem) i
							.getSerializableExtra("lastReadItem");
					log(lastReadItem.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == 11) {
			if (resultCode == SettingsActivity.SETTINGS_LAYOUT_CHANGED) {
				// The list is rebuilt with the override just stored by settings, falling back to
				// the grid string when none is stored.
				startupPrefLoad(SPEnter2.getString(getBaseContext(), "startupLayoutOverride", getString(R.string.settings_layout_grid)));
			} else if (resultCode == SettingsActivity.SETTINGS_RELOAD_DB) {
                // Settings asked for a fresh database: a full download with no demo and no
                // callback.
                reloadDb(false, null);
            } else if (resultCode == SettingsActivity.SETTINGS_FONT_CHANGED) {
				// A font change only takes effect after a restart, so the dialog's single button
				// restarts the application.
				DialogUtils.simpleAlertOneButton(this, "",
						getString(R.string.msg_restart_to_see_the_change),
						new DialogButton(getString(R.string.btn_ok), new OnAlertButtonClickListener() {
							@Override
							public void onClickListener() {
								restartApplication();
							}
						}));
			}
		}

	}

	@SuppressLint({"NewApi", "InflateParams"})
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: globals and prefs first, then the default request for the home
		// category, the favorites database, the splash, then either the cached database or a
		// download. The paywall or tutorial and the action bar come last.
		super.onCreate(savedInstanceState);

		PSetup.getInstance().useDefault(true);
		LocationMgr.init(getApplicationContext());

		MainApplication.isRSSRunning = true;
		MainApplication.triggerCheckBrasavia = false;
		MainApplication.homeCategory = SharedFunctions.getHomeCategoryName(mContext);

		isTablet = getResources().getBoolean(R.bool.isTablet);
		// The extra may be absent, giving null; openPushFeedAfterUpdate checks for null or empty
		// before using it.
		pushFeedId = getIntent() != null ? getIntent().getStringExtra("feedId") : "";
		prefs = getSharedPreferences(SPEnter2.SP_ENTER2, Context.MODE_PRIVATE);

		// Only debug builds whose force_layout resource is something other than "none" override
		// the stored template style.
		if (AppUtils.isDebug() && !getResources().getString(R.string.force_layout).equals("none")) {
			SPEnter2.setString(this, "app_template_style", getResources().getString(R.string.force_layout));
		}

		// The initial request targets the home category with no search query and no MyHome flag.
		setLayoutVariables("", null, MainApplication.homeCategory, "", false);

        // Get the intent
        Intent intent = getIntent();
        // Verify the action and get the query
        String action = intent.getAction();
        if (Intent.ACTION_SEARCH.equals(action)) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            if (null != query) {
                try {
                    setLayoutVariables("", comingFromFavorites ? "" : query, "", "", true);
                    adapter.clear();
                    adapter.appendItems(getLayoutItems(layoutVariables));
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    log(" 1745 Dead " + e);
                }
            }
        }

		// Only the value "1" turns the paywall flag on; nothing here turns it off.
		if (("1").equals(prefs.getString("paywallEnabled", "0"))) {
			MainApplication.isPaywallEnabled = true;
		}

		try {
			// A failure is only printed and the activity carries on; favorites calls then depend
			// on whatever state Favorites is left in.
			Favorites.initialize(SharedFunctions.getFilesDirPath(mContext) + File.separator + "/rssreader_favorites.db");

		} catch (Exception exception) {
			exception.printStackTrace();
		}

		startupScreenActive = true;
		setContentView(R.layout.activity_splashscreen);
		File file = new File(SharedFunctions.getFilesDirPath(mContext) + "/feed.db");
		
		// A cached feed.db opens straight away, and launchTheListActivity(false) then schedules an
		// update check. With no file but a network connection the database is downloaded first.
		// With neither, a dialog whose only button finishes the activity is shown.
		if (Utils.isNetworkAvailable(getApplicationContext()) || file.exists()) {
			if (file.exists()) {
				launchTheListActivity(false);
			} else {
				reloadDb(true, null);
			}
		} else {
			DialogUtils.simpleAlertOneButton(this, "TD RSS Reader",
					"Unable to reach server, \nPlease check your connectivity.",
					new DialogButton("Exit", new OnAlertButtonClickListener() {
						@Override
						public void onClickListener() {
							finish();
						}
					}));
		}

		// The tutorial runs once. If it was already shown or there are no tutorial images, the
		// paywall is set up now; otherwise paywall setup waits for request code 9 in
		// onActivityResult.
		if (prefs.getBoolean("tutorialShown", false) || MainApplication.tutorialImages == null
				|| MainApplication.tutorialImages.size() <= 0) {
			setupPaywall();
		} else {
			startActivityForResult(new Intent(this, TutorialActivity.class), 9);
		}

        setupBaseActionBar(false);
	}

	private String getAdUnitIdJsonFromSelectedMenuItem() {
		// The ad JSON of the last drawer item the user opened, or "" before the drawer exists;
		// openReadingActivity passes it to the reader as adUnitId.
		return mgrDrawer == null || mgrDrawer.getLastShowArticlesClickedItem() == null
				? "" : mgrDrawer.getLastShowArticlesClickedItem().getAdJson();
	}

	private void hideMenuForDemo() {
		AppUtils.handleFunction(new HandleFinishListener() {
			@Override
			public void onFinish() {
				mDrawerLayout.closeDrawers();
			}
		}, 3000);
	}

	/**
	 * Downloads a fresh feed.db in the background. When it finishes, whatever
	 * successfullyDownloaded says, it rebuilds the whole list screen; true tells
	 * launchTheListActivity to skip its own update check. It then opens any pending push target,
	 * records the update time and finally runs the callback.
	 */
	public void reloadDb(final boolean triggerDemo, final com.lorsavan.listener.Callback callback) {
		new AsyncRssDbDownload(this, new OnRssDbDownloadListener() {
					@Override
					public void onDownloadFinished(boolean successfullyDownloaded, Object params) {
						launchTheListActivity(true);

						Log.log("START_UP", "application is ready at " + System.currentTimeMillis());
						openPushFeedAfterUpdate();

						if (triggerDemo) {
							displayMenuForDemo();
						}

						setLastUpdateTime();

						if (callback != null) {
							callback.onCall();
						}
					}
				}).execute();
	}

	@SuppressLint("NewApi")
	private void launchTheListActivity(boolean downloadedNewDb) {
		startupScreenActive = false;
		setContentView(R.layout.activity_rss);

		try {
			listView = (AsymmetricGridView) findViewById(R.id.listView);

            LayoutInflater mInflater = getLayoutInflater();

            // The banner header holds the forAdLayoutInflator container that updateBanner fills
            // with the top ad.
            ViewGroup headerContainer = (ViewGroup) mInflater.inflate(R.layout.rss_header_banner, listView, false);
            listView.addHeaderView(headerContainer, null, false);

            headerContainer = (ViewGroup) mInflater.inflate(R.layout.rss_header_category, listView, false);
            listView.addHeaderView(headerContainer, null, false);
		} catch (Exception e) {
            e.printStackTrace();
        }

		try {
			// The adapter is chosen by template series: 2.2 also registers this activity for icon
			// clicks (onItemIconClick), 2.0 and 2.1 share one adapter, and every other series uses
			// the base one.
			if (SharedFunctions.is2_2(mContext)) {
				adapter = new RSSActivityAdapter2_2(this, listView, new ArrayList<TileItem>(), isTablet,
						MainApplication.gridLayout);
				((RSSActivityAdapter2_2) adapter).setOnItemIconClickListener(this);

			} else if (SharedFunctions.is2_0(mContext) || SharedFunctions.is2_1(mContext)) {
				adapter = new RSSActivityAdapter2_0(this, listView,
						new ArrayList<TileItem>(), isTablet, MainApplication.gridLayout);
			} else {
				adapter = new RSSActivityAdapter(this, listView,
						new ArrayList<TileItem>(), isTablet, MainApplication.gridLayout);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		if (MainApplication.indexItems != null && MainApplication.indexItems.size() > 0) {
			mgrDrawer = new DrawerManager(this, mDrawerLayout, MainApplication.indexItems, this);
			
			// The default selection is the drawer entry titled with the home category; if none
			// matches, no menu item or banner is set here.
			DrawerItem defaultItem = mgrDrawer.getItemFromStringTitle(MainApplication.homeCategory);
            if (defaultItem != null) {
                adapter.setMenuItem(defaultItem);
                mgrDrawer.setLastShowArticlesClickedItem(defaultItem);
                updateBanner(defaultItem);
            }

			mSwipeRefreshLayout = (SwipeRefreshLayoutBottom) findViewById(R.id.swipe_container);
			if (mSwipeRefreshLayout != null) {
				mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                        android.R.color.holo_green_light, android.R.color.holo_orange_light,
                        android.R.color.holo_red_light);
				// Bottom loading is switched off and the direction set to "top", so only a pull
				// from the top triggers onRefresh.
				mSwipeRefreshLayout.disableBottomLoading();
				mSwipeRefreshLayout.setTopOrBottom("top");

				mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayoutBottom.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// A refresh re-requests the last opened category and runs an update check;
						// the spinner is stopped in that check's completion callback.
						if (mSwipeRefreshLayout.getTopOrBottom().equals("top") && mgrDrawer != null
                                && mgrDrawer.getLastShowArticlesClickedItem() != null) {
							setLayoutVariables("", null, mgrDrawer.getLastShowArticlesClickedItem().getParams(), "", false);
							checkIfUpdateAvailable(mgrDrawer.getLastShowArticlesClickedItem(), false, null);
						}
					}
				});
			}

			mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer,
					R.string.drawer_open, R.string.drawer_close) {
				public void onDrawerClosed(View view) {
					super.onDrawerClosed(view);
				}

				public void onDrawerOpened(View drawerView) {
					super.onDrawerOpened(drawerView);
				}

				@Override
				public void onDrawerSlide(View drawerView, float slideOffset) {
					// Animate the menu icon between burger and arrow while the drawer slides
					if (!SharedFunctions.is1_0(mContext) && materialMenuView != null) {
						materialMenuView
								.setTransformationOffset(
										MaterialMenuDrawable.AnimationState.BURGER_ARROW,
										mDrawerLayout.isDrawerOpen(GravityCompat.START) ? 2 - slideOffset
												: slideOffset);
					}
					
				}

				@Override
				public void onDrawerStateChanged(int newState) {
					// Once the drawer settles, sync the menu icon with the drawer state
					if (newState == DrawerLayout.STATE_IDLE
							&& !SharedFunctions.is1_0(mContext)) {
						if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
							materialMenuView
									.setIconState(MaterialMenuDrawable.IconState.ARROW);
						} else {
							materialMenuView
									.setIconState(MaterialMenuDrawable.IconState.BURGER);
						}
					}
				};
			};

			mDrawerLayout.addDrawerListener(mDrawerToggle);
			// Loads the stored grid or list preference and fills the adapter, then re-attaches the
			// adapter with fresh column counts.
			startupPrefLoad("");
			setupListView(true);

			// Only a cached database gets this check; after a fresh download it is skipped.
			if (!downloadedNewDb && mgrDrawer != null
                    && mgrDrawer.getLastShowArticlesClickedItem() != null) {
				checkIfUpdateAvailable(mgrDrawer.getLastShowArticlesClickedItem(), true, null);
			}
		} else {
			displayToast(R.string.error_generic_message);
			finish();
		}
	}

	private void updateBanner(DrawerItem drawerItem) {
		// Loads two banners from the drawer item's ad JSON, each with a default ad unit as
		// fallback. The top one goes into the list header, and only once the list exists; the
		// bottom one goes into adArticleBottom.
		if (listView != null) {
			BannerDispatcher.get().configure(this, drawerItem.getAdJson())
					.tag("rssActivity")
					.color(SharedFunctions.getAdsBackgroundColor(this))
					.screen("grid")
					.position("top")
					.fallbackPosition(SharedFunctions.isDefaultTopAdEnabled(this))
					.fallbackAdUnitId(SharedFunctions.getAdsDefaultAdUnitId(this))
					.into((ViewGroup) listView.findViewById(R.id.forAdLayoutInflator))
					.load();
		}

		BannerDispatcher.get().configure(this, drawerItem.getAdJson())
				.tag("rssActivity")
				.color(SharedFunctions.getAdsBackgroundColor(this))
				.screen("grid")
				.position("bottom")
				.fallbackPosition(SharedFunctions.isDefaultBottomAdEnabled(this))
				.fallbackAdUnitId(SharedFunctions.getAdsDefaultAdUnitId(this))
				.into((ViewGroup) findViewById(R.id.adArticleBottom))
				.load();
	}

	private void deleteAllByCatIds() {
		SQLiteDatabase db = null;

		try {
			db = SQLiteDatabase.openDatabase(
					SharedFunctions.getFilesDirPath(mContext) + "/feed.db", null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			db.execSQL("DELETE FROM article WHERE ar_feedId IN "
					+ StringUtils.joinStringArrayForInCondition(
					mgrDrawer.getAllArticleIdsAboutLiveCategories()));
			db.execSQL("DELETE FROM playlist WHERE pl_id IN "
					+ StringUtils.joinStringArrayForInCondition(
					mgrDrawer.getAllPlaylistIdsAboutLiveCategories()));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	private boolean checkIfLayoutIsChanged() {
		// Compares layoutStyle plus layoutSubStyle with the stored value and stores the new value,
		// so only the first call after a change returns true. On the very first run the default
		// equals the current value, which gives false.
		String layout = PSetup.getInstance().get("layoutStyle") + PSetup.getInstance().get("layoutSubStyle");
		String oldLayout = SPEnter2.getString(this, "stored_layout", layout);
		SPEnter2.setString(this, "stored_layout", layout);
		return !oldLayout.equals(layout);
	}

	/**
	 * Falls back to a full reloadDb when feed.db is missing or the layout changed. Otherwise it
	 * runs an incremental update: return code 1 also triggers a full reload, and any other code
	 * re-shows drawerItem's tiles. Codes of 2 or more also open a pending push target. On an
	 * exception the callback still runs, so a waiting caller is not left hanging.
	 */
	public void checkIfUpdateAvailable(final DrawerItem drawerItem,
                                       final boolean triggerDemo, final com.lorsavan.listener.Callback callback) {
		try {
			File file = new File(SharedFunctions.getFilesDirPath(mContext) + "/feed.db");
			if (!file.exists() || checkIfLayoutIsChanged()) {
				reloadDb(triggerDemo, callback);
				return;
			}

			new AsyncRssDbUpdate(new OnRssDbUpdateListener() {
				@Override
				public void onUpdateFinished(int returnCode, Object params) {
					// The spinner is stopped before branching, so it clears on every outcome,
					// including a full reload.
					if (mSwipeRefreshLayout != null) {
						mSwipeRefreshLayout.setRefreshing(false);
					}

					if (returnCode == 1) {
						reloadDb(false, callback);
					} else {
						setLastUpdateTime();

						// drawerItem can be null (onAppForegrounded passes null);
						// manageLayoutParamsList then does nothing, so the shown tiles are not
						// re-queried.
						manageLayoutParamsList(drawerItem);

						if (returnCode >= 2) {
							openPushFeedAfterUpdate();
						}

						if (triggerDemo) {
							displayMenuForDemo();
						}

						if (callback != null) {
							callback.onCall();
						}
					}
				}
			}, this).execute();

		} catch (Exception e) {
			e.printStackTrace();

			if (callback != null) {
				callback.onCall();
			}
		}
	}

	private void setLastUpdateTime() {
		// Stored as epoch milliseconds under rssLastUpdateTime.
		SPEnter2.setLong(getBaseContext(), "rssLastUpdateTime",
                System.currentTimeMillis());
	}

	private boolean isPassedALotOfTimeFromLastUpdate() {
		long now = System.currentTimeMillis();
		long lastUpdate = SPEnter2.getLong(getBaseContext(),
                "rssLastUpdateTime", now);
		if (StringUtils.isInt(PSetup.getInstance().get("timeLimitForRestart")))
			Integer.parseInt(PSetup.getInstance().get("timeLimitForRestart"));
		return true;
	}

	/**
	 * Shows the tiles for a drawer item in one of three ways. A MyHome item is shown with type
	 * MyHome and the "openMyHome" flag when MyHome values are set, and otherwise the MyHome picker
	 * opens. A Favorites entry, matched by params or name, shows favorites. Any other item shows
	 * its params category. A null item is ignored.
	 */
	public void manageLayoutParamsList(DrawerItem item) {
		if(item !=null) {
			if (MyHomeUtils.isIndexItemMyHomeItem(item)) {
				if (MyHomeUtils.areMyHomeValuesPopulated(this)) {
					adapter.clear();
					setLayoutVariables("MyHome", null, item.getParams(), "openMyHome", false);
					adapter.appendItems(getLayoutItems(layoutVariables));
					adapter.notifyDataSetChanged();
					MainApplication.currentCategory = item.getName();
					comingFromFavorites = false;
				} else {
					// Nothing is changed on screen here; the result comes back through request
					// code 10 in onActivityResult.
					openMyHomeActivity();
				}
			} else {
				adapter.clear();
				if (item.getParams().equals("Favorites") || item.getName().equals("Favorites")) {
					setLayoutVariables("", "", "Favorites", "", false);
					comingFromFavorites = true;
				} else {
					setLayoutVariables("", null, item.getParams(), item.getAction(), false);
					// Slot 2 is overwritten after the call, so a param of "home" in any letter
					// case becomes MainApplication.homeCategory, which getLayoutItems then treats
					// as the Default format.
					layoutVariables[2] = (item.getParams().equalsIgnoreCase(
							"Home")) ? MainApplication.homeCategory : item.getParams();
					comingFromFavorites = false;
				}

				adapter.appendItems(getLayoutItems(layoutVariables));
				adapter.notifyDataSetChanged();
				// currentCategory takes the drawer name, not the params; keyBack compares it with
				// homeCategory to decide whether back goes home.
				MainApplication.currentCategory = item.getName();
			}
		}
	}

	public void startupScreen() {
		setContentView(R.layout.activity_splashscreen);
	}

	private void setLayoutVariables(String type, String query, String param,
                                    String oldParam, boolean isComingBackFromFavoritesClick) {
		layoutVariables[0] = type;
		layoutVariables[1] = query;
		layoutVariables[2] = (isComingBackFromFavoritesClick && comingFromFavorites)
				? "Favorites" : param;
		layoutVariables[3] = TYPE_OLD;
		layoutVariables[4] = oldParam;
	}

	public void setupListViewOnConfigurationChange(Configuration newConfig) {
		// The adapter's orientation is updated and its cached ads dropped only when the
		// orientation actually changed.
		if (this.adapter.getOrientation() != newConfig.orientation) {
			this.adapter.setOrientation(newConfig.orientation);
			this.adapter.invalidateCachedAds();
		}

		setupListViewRequestedColumnCount(newConfig.orientation);
		// List mode and favorites are re-queried because their tiles are sized from the column
		// count; grid mode only gets new columns. A previous search is replayed with its last
		// query and category, and otherwise the list layout is requested with empty values.
		if (!MainApplication.gridLayout || comingFromFavorites) {
			setLayoutVariables(
					"Search".equals(MainApplication.lastSortMethodSearched)
							? "Search" : "ListLayout",
					"Search".equals(MainApplication.lastSortMethodSearched)
							? MainApplication.lastQuerySearched : "",
					"Search".equals(MainApplication.lastSortMethodSearched)
							? MainApplication.lastCategorySearched : "", "", true);
			adapter.clear();
			adapter.appendItems(getLayoutItems(layoutVariables));
			adapter.notifyDataSetChanged();
		}
		setupListView(true);
		setLayoutToggleDrawable();
	}

	public void setupListViewRequestedColumnCount(int orientation) {
        // Finds the list view if it is not set yet, then picks columns: phones get 2 in portrait
        // and 3 in landscape, tablets 3 and 4.
        if (listView == null) {
            listView = (AsymmetricGridView) findViewById(R.id.listView);
        }

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            listView.setRequestedColumnCount(isTablet ? 3 : 2);
        } else {
            listView.setRequestedColumnCount(isTablet ? 4 : 3);
        }
    }

	/**
	 * Applies spacing for the current mode, calls determineColumns, then re-attaches the adapter
	 * and click listener. Running determineColumns before setAdapter lets tile sizing read the new
	 * column count.
	 */
	public void setupListView(boolean updateColumnCount) {
		if (updateColumnCount) {
			setupListViewRequestedColumnCount(getResources().getConfiguration().orientation);
		}

		View adArticleBottom = findViewById(R.id.adArticleBottom);

		// The 2.2 list mode is edge to edge: no padding, dividers or spacing, and divider value 0
		// for the adapter.
		if (SharedFunctions.is2_2(this) && !MainApplication.gridLayout) {
			listView.setPaddingRelative(0, 0, 0, 0);

			listView.setDividerHeight(0);

			adapter.setShowDividerValue(0);

			listView.setRequestedVerticalSpacing(0);
			listView.setRequestedHorizontalSpacing(0);

			if (adArticleBottom != null) {
				adArticleBottom.setPaddingRelative(0, 0, 0, 0);
			}
		} else {
			// 5dp in pixels; at density 2.0 this is 10px. It pads the list, the bottom ad's sides
			// and the dividers.
			int padding = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
							.getDisplayMetrics());

			listView.setPaddingRelative(padding, padding, padding, padding);

			if (adArticleBottom != null)
				adArticleBottom.setPaddingRelative(padding, 0, padding, 0);

			listView.setDividerHeight(padding);
			listView.setRequestedVerticalSpacing(listView.getDefaultPadding());
			listView.setRequestedHorizontalSpacing(listView.getDefaultPadding());

			adapter.setShowDividerValue(2);
		}

		listView.determineColumns();

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setAllowReordering(true);
	}

	/**
	 * Turns the request slots into tiles. It resolves the format, builds the SQL, reads rows into
	 * tiles (or copies favorites), then publishes the global lists and toggles the empty-list
	 * view. Any database error is printed and leaves an empty or partial list.
	 */
	public List<TileItem> getLayoutItems(String[] layoutVariables) {
		SQLiteDatabase mCursor = null;
		List<TileItem> layoutItems = new ArrayList<TileItem>();

		String formatType = layoutVariables[0];
		String searchQuery = layoutVariables[1];
		// An empty slot 2 falls back to the current category.
		String param1 = layoutVariables[2].equals("") ? MainApplication.currentCategory
				: layoutVariables[2];
		String oldLayoutFlag = layoutVariables[3];
		String oldParam = layoutVariables[4];
		// The header views (category title and MyHome button) are updated before the query runs,
		// from the requested values.
		setupCurrentCategory();
		setupCategoryInflater(param1);
		setupBtnMyHome(oldParam);

		if (oldLayoutFlag.equals(TYPE_OLD)) {
			setLayoutToggleDrawable();
		}

		// Search and MyHome keep their type. Otherwise a non-empty param becomes Default when it
		// equals homeCategory and Refine when it does not, and this also replaces "ListLayout".
		// Only an empty format with an empty param becomes Refine here.
		if (!formatType.equals("Search") && !formatType.equals("MyHome")) {
			if (!param1.equals("")) {
				if (MainApplication.homeCategory.equals(param1)) {
					formatType = "Default";
				} else {
					formatType = "Refine";
				}
			}

			if (formatType.equals("")) {
				formatType = "Refine";
			}
		}

		// Recorded so that startupPrefLoad and setupListViewOnConfigurationChange can replay the
		// last search.
		MainApplication.lastCategorySearched = param1;
		MainApplication.lastSortMethodSearched = formatType;
		MainApplication.lastQuerySearched = searchQuery;

		try {
			mCursor = SQLiteDatabase.openDatabase(SharedFunctions.getFilesDirPath(mContext) + "/feed.db", null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);

			String cmdSQL = "";

			switch (formatType) {
			case "Default":
			case "MyHome":
				// Default and MyHome queries take no category, Refine passes the category param,
				// and Search passes only the query text.
				cmdSQL = DatabaseHandler.setupQuery(this, formatType, "mCursor", "", "", "ASC");
				break;
			case "Refine":
				cmdSQL = DatabaseHandler.setupQuery(this, formatType, "mCursor", param1, "", "ASC");
				break;
			case "Search":
				cmdSQL = DatabaseHandler.setupQuery(this, formatType, "mCursor", "", searchQuery, "");
				break;
			// Reuses the SQL built by startupPrefLoad, rewriting any offset to zero; for example
			// "OFFSET 40" becomes "OFFSET 0". The switch to Default only affects the MyHome check
			// further down.
			case "ListLayout":
				if (!MainApplication.gridLayout) {
					formatType = "Default";
				}
				MainApplication.queryString = MainApplication.queryString.replaceAll("OFFSET [0-9]+", "OFFSET 0");
				cmdSQL = MainApplication.queryString;
				break;

			default:
				break;
			}
			Cursor cursor = null;
			try {
				cursor = mCursor.rawQuery(cmdSQL, null);

				// setupListView(false) runs between the two cursor moves so that the column count
				// and box size are current before the tiles are sized; moveToFirst then rewinds to
				// the first row.
				cursor.moveToNext();
				setupListView(false);
				cursor.moveToFirst();

				// For Favorites the query result is not read. Stored favorites are copied and
				// stripped of category, category name and action, so a click on one falls through
				// to the reader, and each copy is sized by its index.
				if (!param1.equals("Favorites")) {
					layoutItems = PresentationObjectHelper.toTileItemFromDefaultCursor(
                            cursor, DatabaseHandler.loadMediaInfo(this),
                            DatabaseHandler.loadCategories(this), listView.getNumColumns(),
                            isTablet, MainApplication.gridLayout, listView.getBoxSize());

                    // MyHome ad tiles are repositioned using the drawer item that matches the
                    // category param.
                    if ("MyHome".equals(formatType)) {
                        DrawerItem item = MyHomeUtils.getIndexItemFromListByCategory(
                                mgrDrawer.getOriginalItems(), param1);
                        PresentationObjectUtils.correctAdvertisementPositionInMyHome(layoutItems, item);
                    }
                } else {
					comingFromFavorites = true;
					ArrayList<TileItem> items = Favorites.getFavorites();
					for (int i = 0; i < items.size(); i++) {
						TileItem item = items.get(i).copy();
						item.setCategory("");
						item.setCategoryName("");
						item.initializeAction("");
						PresentationObjectUtils.setTileItemSizing(listView.getNumColumns(), isTablet,
								MainApplication.gridLayout, listView.getBoxSize(), item, i);
						layoutItems.add(item);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != mCursor)
				mCursor.close();
		}

		// This runs even when the query failed, so the globals are replaced by an empty list
		// rather than left stale. itemRefEverything holds every tile and itemRef2 the tiles
		// without extras.
		PresentationObjectUtils.correctTileItemArrayListPosition(layoutItems);
		setupGlobalItemArrayLists(layoutItems,
                PresentationObjectUtils.getArrayWithoutExtras(layoutItems));

		manageEmptyListLayout(oldParam, layoutItems.size());

		return layoutItems;
	}

	/**
	 * Stores fresh ArrayList copies of both lists in MainApplication; the TileItem objects
	 * themselves are shared with the adapter.
	 */
	private void setupGlobalItemArrayLists(List<TileItem> layoutItems, List<TileItem> layoutItems2) {
		ArrayList<TileItem> items = new ArrayList<TileItem>(layoutItems);
		ArrayList<TileItem> items2 = new ArrayList<TileItem>(layoutItems2);
		MainApplication.itemRefEverything = items;
		MainApplication.itemRef2 = items2;
	}

	/**
	 * The MyHome row shows only for the "openMyHome" oldParam. The badge draws the number of
	 * selected categories as a red round TextDrawable, and only when that number is above zero.
	 */
	public void setupBtnMyHome(String oldParam) {
		ImageView btnMyHome = (ImageView) findViewById(R.id.btn_my_home);
		ImageView iconNumber = (ImageView) findViewById(R.id.imv_my_home_number_icon);
		RelativeLayout rlyMyHome = (RelativeLayout) findViewById(R.id.rly_my_home_btn);

		if (rlyMyHome != null) {
			if ("openMyHome".equals(oldParam)) {
				rlyMyHome.setVisibility(View.VISIBLE);
			} else {
				rlyMyHome.setVisibility(View.GONE);
			}
		}

		if (btnMyHome != null) {
			btnMyHome.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View view) {
					openMyHomeActivity();
				}
			});

			btnMyHome.setColorFilter(SharedFunctions.getSupportColor(mContext));
		}

		if (iconNumber != null) {
			int counter = MyHomeUtils.getMyHomeSelectedCategoriesCounter(getApplicationContext());
			if (counter > 0) {
				iconNumber.setImageDrawable(TextDrawable.builder().buildRound(String.valueOf(counter), Color.RED));
				iconNumber.setVisibility(View.VISIBLE);
			} else {
				iconNumber.setVisibility(View.GONE);
			}
		}

	}
	
	/**
	 * The category title shows only for second-series templates with a non-empty param that is
	 * either not the home category or matches a MyHome action item. Favorites uses the localized
	 * string, and the title takes the support color. Errors are printed and leave the title
	 * unchanged.
	 */
	public void setupCategoryInflater(String param1) {
		try {
			FontTextView txcCategoryTitle = (FontTextView) findViewById(R.id.txv_title);

			if (txcCategoryTitle != null) {
                if (SharedFunctions.isSecondSeries(mContext) &&
                        !StringUtils.isStringNullOrEmpty(param1) &&
							(!param1.equals(MainApplication.homeCategory) ||
									MyHomeUtils.getIndexItemFromListByAction(mgrDrawer.getOriginalItems(),
											param1) != null)) {
					txcCategoryTitle.setVisibility(View.VISIBLE);
					if (param1.equals("Favorites")) {
						txcCategoryTitle
							.setText(R.string.favorite_category);
					} else {
						txcCategoryTitle.setText(param1);	
					}

					txcCategoryTitle.setTextColor(SharedFunctions.getSupportColor(mContext));
				} else {
					txcCategoryTitle.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * REORDER_TO_FRONT brings an existing instance forward instead of stacking a new one; the
	 * argument decides whether closing it returns to this screen.
	 */
	private void goToItemElectronicPaper(boolean enableTutorial) {
		MainApplication.triggerCheckBrasavia = false;
		MainApplication.backToRssAfterClose = enableTutorial;
		Intent intent = new Intent(getApplicationContext(), BrasaVia.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	private void goToItemGallery(TileItem item) {
		// Nothing opens when the tile has no gallery string. Otherwise the string is parsed with
		// the tile's image, title and byline into a list passed as a serializable extra.
		if (item != null && !StringUtils.isStringNullOrEmpty(item.getGallery())) {
			List<GalleryItem> list = GalleryFactory
					.createRssGallery()
					.parse(item.getGallery(), item.getImage(), item.getTitle(),
							item.getByline())
					.gallery();
			Intent intent = new Intent(this, GalleryActivity.class);

			intent.putExtra("analyticsScreenBasePath",
					SharedFunctions.getBaseRssGalleryAnalyticsPath(
							item.getCategoryName(), item.getTitle()));
			intent.putExtra("gallery_item", (Serializable) list);

			startActivity(intent);
		}
	}

	private void goToItemActionBlock(TileItem item) {
		// Action Block tiles carry their target URL in the byline field.
		String url = item.getByline();
		Intent intent = new Intent(getApplicationContext(), WebActivity.class);
		intent.putExtra("URLTOLOAD", url);
		startActivity(intent);
	}

	/**
	 * The list is written to a file and only its path goes in the intent, which keeps the intent
	 * small. If serialization fails, nothing opens. Cached ads are dropped before leaving, and the
	 * result arrives as request code 2.
	 */
	private void openReadingActivity(TileItem item) {
		String path = SharedFunctions.getFilesDirPath(mContext) + "/itemRef2";

		if (FileUtils.serializeObject(MainApplication.itemRef2, path)) {
			invalidateCachedAds();
			Intent i2 = new Intent(mContext, ReadingActivity.class);
			i2.putExtra("adUnitId", getAdUnitIdJsonFromSelectedMenuItem());
			i2.putExtra("feedId", item.getFeed_id());
			i2.putExtra("categoryName", item.getCategoryName());

			i2.putExtra("itemsList", path);
			startActivityForResult(i2, 2);
		}

	}

	private void goToItemReadingActivity(int position) {
		// Offline with the paywall enabled, a device that never had a successful check
		// (LastSuccess of 0) gets a dialog whose OK ends the app through the paywall callback.
		// Otherwise the tile at that position in itemRefEverything opens in the reader.
		if (MainApplication.isPaywallEnabled
				&& !Utils.isNetworkAvailable(getApplicationContext())) {
			if (prefs.getLong("LastSuccess", 0) == 0) {
				AlertDialog.Builder alertbox = new AlertDialog.Builder(this);

				alertbox.setTitle("");
				alertbox.setMessage(getResources().getString(
						R.string.offline_paywall));
				alertbox.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								TaMeteredPaywall.getInstance().callbacks
										.ta_killAppFromPaywall();
								dialog.dismiss();
								dialog.cancel();
							}
						});
				alertbox.create().show();

			} else {
				openReadingActivity(MainApplication.itemRefEverything.get(position));
			}
		} else {
			openReadingActivity(MainApplication.itemRefEverything.get(position));
		}
	}

	private void goToItemWebView(String url) {
		Intent intent = new Intent(getApplicationContext(), WebActivity.class);
		intent.putExtra("URLTOLOAD", url);
		startActivity(intent);
	}

	private void goToItemPhotos(TileItem item) {

		String url;
		String htmlBody = item.getHtml_Body();
		String oldurl = item.getSource();

        // With no source, the body's anchor hrefs are scanned and the first one not ending in
        // ".com" is kept; earlier ".com" links are skipped. If none qualifies, the source value is
        // passed through as it is.
        if (oldurl == null || oldurl.equals("")) {
			Pattern regex = Pattern.compile("<a\\s+href=\"(.+?)\"",
					Pattern.MULTILINE);
			Matcher matcher = regex.matcher(htmlBody);
			while (matcher.find()) {
				log("Do Something with Photos mfind");
				if (matcher.group(1).endsWith(".com")) {
					log("Do Something with Photos BAD");

				} else {
					if (oldurl == null || oldurl.equals("")) {
						oldurl = matcher.group(1);
					} else {
						log("Do Something with Photos already set");
					}
				}
			}
		}

        url = oldurl;

        Intent intent = new Intent(getApplicationContext(), WebActivity.class);
		intent.putExtra("URLTOLOAD", url);
		startActivity(intent);
	}

	private void goToItemCategory(TileItem item) {
		// A tile titled with the localized favorites name passes an empty param; the true flag
		// then makes setLayoutVariables store "Favorites" in slot 2.
		comingFromFavorites = item.getTitle().equalsIgnoreCase(
                mContext.getString(R.string.favorite_category));

		setLayoutVariables("", null, comingFromFavorites ? "" : item.getTitle(),
                "", true);

		adapter.clear();
        adapter.appendItems(getLayoutItems(layoutVariables));
        adapter.notifyDataSetChanged();
    }

	/**
	 * Tries targets in a fixed order: e-paper, half-box category, category tile, JSON URL in
	 * priority, Action Block, Photos, then the action's e-paper, gallery, linked category and
	 * external URL. The reader is the last fallback and is skipped when position is -1, so an icon
	 * click that matches nothing does nothing.
	 */
	private void goToItemWithAction(TileItem item, int position, ActionItem action) {
        DrawerItem drawerItem = mgrDrawer.getItemFromStringTitle(item.getTitle());
        // A tile without a category gets -1, which matches neither special code.
        int catNum = item.hasCategory() ? Integer.parseInt(item.getCategory()) : -1;
        String catName = item.hasCategoryName() ? item.getCategoryName() : "";
        String priority = item.hasPriority() ? item.getPriority() : "";
        // A half-box tile is one whose priority contains "1x0.5"; it acts like a drawer click on
        // the entry with the same title, but only when such an entry exists.
        boolean shouldGoToHalfBoxCategory = (item.hasPriority() && item.getPriority().contains("1x0.5"));

        // 9999: electronic paper, 8888: category tile
        if (catNum == 9999) {
        	goToItemElectronicPaper(true);
        } else if (drawerItem != null && shouldGoToHalfBoxCategory) {
			goToItemCategoryFromHalfBox(drawerItem);

        } else if (catNum == 8888) {
            goToItemCategory(item);
        } else if (priority.contains("http")) {
			// A priority containing "http" is parsed as JSON and its "url" value opened; a default
			// protocol is added when missing. Bad JSON is only printed.
			JSONObject obj;
			try {
				obj = new JSONObject(item.getPriority());
				goToItemWebView(StringUtils.addProtocolDefault(obj
						.getString("url")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (catName.equals("Action Block")) {
			goToItemActionBlock(item);
		} else if (catName.equals("Photos")) {
			goToItemPhotos(item);

        } else if (item.actionHasActionOpenEedition(action)) {
            goToItemElectronicPaper(true);

        } else if (item.actionHasActionOpenGallery(action)) {
            goToItemGallery(item);

        } else if (item.actionHasActionLinkToCategory(action)) {
            goToItemCategoryFromHalfBox(mgrDrawer.getItemFromStringTitle(item.getActionCategory()));

        } else if (item.actionHasActionLoadExternalUrl(action)) {
            goToItemWebView(item.getActionUrl());

		} else if (position != -1) {
			goToItemReadingActivity(position);
		}
	}

	/**
	 * Positions at or past the end of itemRefEverything are ignored, as is a null list.
	 */
	private void goToItem(int position) {
		TileItem i = null;
		if (MainApplication.itemRefEverything != null && MainApplication.itemRefEverything.size() > position) {
			i = MainApplication.itemRefEverything.get(position);
		}

		if (i != null) {
			goToItemWithAction(i, position, i.getActionObj());
		}
	}

	/**
	 * Flips grid and list, stores the choice as the override read by startupPrefLoad and
	 * onActivityResult, reloads the tiles and updates the toggle icon.
	 */
	public void layoutClicked() {

		MainApplication.gridLayout = !MainApplication.gridLayout;

		SPEnter2.setString(getBaseContext(), "startupLayoutOverride", (MainApplication.gridLayout ? getString(R.string.settings_layout_grid)
				: getString(R.string.settings_layout_list)));

		startupPrefLoad((MainApplication.gridLayout ? getString(R.string.settings_layout_grid)
				: getString(R.string.settings_layout_list)));
		setLayoutToggleDrawable();

	}

	/**
	 * Closes the drawer and starts the system search; the query comes back through onNewIntent and
	 * handleIntent.
	 */
	public void searchClicked() {
		log("1002 Click on Search Button");
		MainApplication.search = true;
        try {
            mDrawerLayout.closeDrawers();
        } catch (Exception e) {
            e.printStackTrace();
        }
        onSearchRequested();
	}

    public void setupCurrentCategory() {
		// "current" is a placeholder value, replaced here by the home category name.
		if (MainApplication.currentCategory.equals("current")) {
			MainApplication.currentCategory = MainApplication.homeCategory;
		}
    }

	public void startupPrefLoad(String startupLayoutOveride) {
		// An empty argument reads the stored override, and if that is also empty, the
		// startupLayout preference (grid by default).
		if (StringUtils.isStringNullOrEmpty(startupLayoutOveride)) {
			startupLayoutOveride = SPEnter2.getString(this, "startupLayoutOverride",
                    "");
			String pref = SPEnter2.getString(this, "startupLayout",
                    getString(R.string.settings_layout_grid));

			startupLayoutOveride = ("".equals(startupLayoutOveride))
					? pref : startupLayoutOveride;
		}

		// This re-attaches the list before gridLayout is updated below; getLayoutItems calls
		// setupListView again once the mode is set.
		setupListView(true);

		// Only the exact grid string gives grid mode; any other value, including the list string,
		// gives list mode.
		MainApplication.gridLayout = (startupLayoutOveride.equals(
                getString(R.string.settings_layout_grid)));
		String type = "Search".equals(MainApplication.lastSortMethodSearched)
				? "Search" : "";
		String param = "Search".equals(MainApplication.lastSortMethodSearched)
				? MainApplication.lastCategorySearched : "";
		String oldParam = "";
		setupCurrentCategory();

		// A current category that matches a MyHome action item is shown as MyHome with the
		// "openMyHome" flag; otherwise list mode requests ListLayout. A previous search keeps its
		// category and query.
		DrawerItem item = MyHomeUtils.getIndexItemFromListByAction(mgrDrawer.getOriginalItems(),
                MainApplication.currentCategory);
		if (item != null) {
			type = "MyHome";
			param = item.getParams();
			oldParam = "openMyHome";
        } else if (!MainApplication.gridLayout) {
            type = "ListLayout";
        }

		try {
			setLayoutVariables(type, "Search"
					.equals(MainApplication.lastSortMethodSearched)
					? MainApplication.lastQuerySearched : "", param, oldParam,
					true);

			if (!MainApplication.gridLayout) {
				// List mode reads the home category's playlist rows, joined with article and
				// category and ordered by pl_id. The ListLayout case of getLayoutItems runs this
				// string.
				MainApplication.queryString = "SELECT * from playlist,article,category where ar_id=pl_arId and "
						+ "pl_priority not like '%{%p%}%' and "
						+ "pl_priority not like '%{%p%}%' and "
						+ "pl_catListId=ca_id and ca_label = \""
						+ MainApplication.homeCategory + "\" and ar_catId != pl_arId ORDER BY pl_id ASC;";
			}
			adapter.setGridMode(MainApplication.gridLayout);
			adapter.clear();
			adapter.appendItems(getLayoutItems(layoutVariables));
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			// Any failure while loading falls back to an update check for the last opened
			// category, which can lead to a full reload.
			if (mgrDrawer != null && mgrDrawer.getLastShowArticlesClickedItem() != null) {
				checkIfUpdateAvailable(mgrDrawer.getLastShowArticlesClickedItem(), false, null);
			}
		}
	}

	private void goToHome() {
		mgrDrawer.goToHomeCategory();
	}

	/**
	 * Needs a last clicked drawer item. It sends that item's params as the title plus the category
	 * list, and the result arrives as request code 10.
	 */
	private void openMyHomeActivity() {
		Intent intent = new Intent(this, MyHomeActivity.class);
		intent.putExtra("extraTitle", mgrDrawer.getLastShowArticlesClickedItem().getParams());
		intent.putExtra("drawerItems", (Serializable) mgrDrawer.getDrawerItemInDbCategoryTable(
                mgrDrawer.getOriginalItems(), 0));
		startActivityForResult(intent, 10);
	}

	private void manageEmptyListLayout(String oldParam, int listSize) {
		// The empty view is hidden when there are tiles. When the list is empty and MyHome is
		// requested but not configured, the view says so and its icon opens the picker. Any other
		// empty list gets the generic text with the click listener removed.
		if (listSize > 0) {
			findViewById(R.id.rly_empty_list).setVisibility(View.GONE);
		} else {
			findViewById(R.id.rly_empty_list).setVisibility(View.VISIBLE);

			ImageView imageView = (ImageView) findViewById(R.id.imv_no_results_image);
			TextView titleTextView = (TextView) findViewById(R.id.txv_no_results_title);
			TextView myContentTextView = (TextView) findViewById(R.id.txv_no_results_description);
			if ("openMyHome".equals(oldParam) && !MyHomeUtils.areMyHomeValuesPopulated(this)) {
				titleTextView.setText(getString(R.string.msg_no_results_found_my_home));
				DrawerItem item = MyHomeUtils.getIndexItemFromListByAction(mgrDrawer.getOriginalItems());
				myContentTextView.setText(String.format(getString(R.string.msg_no_results_found_description_my_home),
						item != null ? item.getParams() : "My Home"));
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_tune_black_24dp));
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						openMyHomeActivity();
					}
				});
			} else {
				titleTextView.setText(getString(R.string.msg_no_results_found_default));
				myContentTextView.setText(getString(R.string.msg_no_results_found_description_default));
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_rss_feed_black_24dp));
				imageView.setOnClickListener(null);
			}
		}
	}

	private void goToItemCategoryFromHalfBox(DrawerItem drawerItem) {
		mgrDrawer.performClick(drawerItem);
	}

	@Override
	public String getTag() {
		return TAG;
	}

	/**
	 * The icon shows the mode a tap switches to, so grid mode shows the list icon. The 1.0 series
	 * uses plain drawables. Others use a LightingColorFilter that multiplies by black and adds the
	 * support color, turning the icon solid in that color.
	 */
	private void setLayoutToggleDrawable() {
		ImageButton layoutToggle = (ImageButton) findViewById(R.id.change_layout_toggle);

		if (layoutToggle != null) {
			if (SharedFunctions.is1_0(mContext)) {
			
				if (MainApplication.gridLayout) {
					layoutToggle.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_toggle_list));
				} else {
					layoutToggle.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_toggle_grid_old));
				}
			} else {
				ColorFilter lighting = new LightingColorFilter(
						Color.BLACK, SharedFunctions.getSupportColor(mContext));
				if (MainApplication.gridLayout) {
					setAndColorActionBarButton(layoutToggle, lighting,
							R.drawable.ic_toggle_list_new);
				} else {
					setAndColorActionBarButton(layoutToggle, lighting,
							R.drawable.ic_toggle_grid_new);
				}
			}
		}

	}

	@Override
	protected String getAppSide() {
		return "rss";
	}

    private void invalidateCachedAds() {
        if (adapter != null) {
            adapter.invalidateCachedAds();
        }
    }

	public void openPushFeedAfterUpdate() {
		// Handles a pending push target once. An RSS feed id looks up the article, selects the
		// drawer category whose name matches its category, shows that list, marks the article as
		// breaking and opens it in the reader. A URL opens in WebActivity, and an "openUrl:"
		// prefix selects the drawer item titled by the rest of the string. The id is then cleared.
		if (!StringUtils.isStringNullOrEmpty(pushFeedId)) {
			if (SharedFunctions.isRssFeedId(pushFeedId)) {
				TileItem tempItem = new DatabaseHandler(this)
						.getArticleFromFeedId(pushFeedId);
				if (tempItem != null) {
					for (int i = 0; i < mgrDrawer.getOriginalItems().size(); i++) {
						if (((DrawerItem) mgrDrawer.getOriginalItems().get(i)).getName()
								.equalsIgnoreCase(tempItem.getCategoryName())) {
							mgrDrawer.performClick((DrawerItem) mgrDrawer.getOriginalItems().get(i));
							// the reader takes the shown list, so the category is shown now, not after its update
							manageLayoutParamsList((DrawerItem) mgrDrawer.getOriginalItems().get(i));

							break;
						}
					}

					Breaking.putBreaking(tempItem);
					openReadingActivity(tempItem);
				}

			} else if (StringUtils.isUrl(pushFeedId)) {

				Intent i2 = new Intent(mContext, WebActivity.class);
				i2.putExtra("hideSharedButton", ("1").equals(
						SPEnter2.getString(this, "enableShareButtonOnPushNotificationURLs")));
				i2.putExtra("URLTOLOAD",
						StringUtils.decode(StringUtils.addProtocolDefault(pushFeedId)));

				startActivity(i2);
			} else if (pushFeedId.contains("openUrl:")) {
				DrawerItem item = mgrDrawer.getItemFromStringTitle(pushFeedId.replace("openUrl:", ""));
				mgrDrawer.performClick(item);
			}

			pushFeedId = "";
		}

	}

	@Override
	public void loginStateChanged(TaMeteredPaywall instance) {
		// The drawer entry with the openPaywallAccount action is relabeled on every call. The
		// drawer is fully redrawn on the UI thread only when the state differs from the stored
		// isLoggedIn, which is then updated.
		boolean isUserLoggedIn = instance.ta_isUserLoggedId(instance.getApp_id());

		if (mgrDrawer != null) {
			if (isUserLoggedIn) {
				mgrDrawer.updateIndexItemText(
						instance.getLoggedInText(),
						"openPaywallAccount");
			} else {
				mgrDrawer.updateIndexItemText(
						instance.getLoggedOutText(),
						"openPaywallAccount");
			}

			if (isUserLoggedIn != SPEnter2.getBoolean(this, "isLoggedIn")) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mgrDrawer.updateDrawer();
					}
				});
			}
		}

		SPEnter2.setBoolean(this, "isLoggedIn", isUserLoggedIn);
	}

	@Override
	public void onOpenFavoritesClickListener(DrawerItem item) {
		manageLayoutParamsList(item);
		setLayoutToggleDrawable();
		updateBanner(item);
	}

	@Override
	public void onOpenShowArticlesClickListener(DrawerItem item) {
		// A non-populated item goes through an update check, which shows its tiles when it
		// completes. A populated item is shown at once and, with a fullscreen layout, opens its
		// first ordinary tile.
		adapter.setMenuItem(item);

		if (!item.isPopulateFeed()) {
			checkIfUpdateAvailable(item, false, null);
			MainApplication.currentCategory = item.getName();
		} else {
			manageLayoutParamsList(item);

			if (item.isShouldUseFullscreenLayout()) {
				// open the first tile that is not a category, e-paper or 9998 tile
				for (int x = 0; x < MainApplication.itemRefEverything.size(); x++) {
					if (!MainApplication.itemRefEverything.get(x).getCategory().equals("8888")
							&& !MainApplication.itemRefEverything.get(x).getCategory().equals("9999")
							&& !MainApplication.itemRefEverything.get(x).getCategory().equals("9998")) {
						goToItem(x);
						break;
					}
				}
			}

			setLayoutToggleDrawable();
			updateBanner(item);
		}
	}

	@Override
	public void onOpenArchiveSearchClickListener(DrawerItem item) {
		startActivity(new Intent(mContext, ArchiveSearchActivity.class));
	}

	@Override
	public void onOpenUploadImageClickListener(DrawerItem item) {
		startActivity(new Intent(mContext, SmugMugActivity.class));
	}

	@Override
	public void onOpenEpaperClickListener(DrawerItem item) {
		goToItemElectronicPaper(true);
	}

	@Override
	public void onOpenInAppPurchasePageClickListener(DrawerItem item) {
		TaMeteredPaywall.getInstance().ta_initPaywall(
				SPEnter2.getString(getBaseContext(), "paywallAppId"), null);
		HashMap<String, String> customView = new HashMap<String, String>();
		customView.put("app_id", prefs.getString("paywallAppId", ""));
		TaMeteredPaywall.getInstance().ta_intentPaywallPopup(0, customView);
	}

	@Override
	public void onOpenPaywallAccountClickListener(DrawerItem item) {
		if (Utils.isNetworkAvailable(getApplicationContext())) {
			try {
				TaMeteredPaywall.getInstance().ta_account(
						SPEnter2.getString(getBaseContext(), "paywallAppId"));
			} catch (NullPointerException e) {
				log(e.getMessage());
			}
		} else {
			displayToast(getString(R.string.error_internet_connection));
		}
	}

	/**
	 * "##extid##" in the item's URL is replaced with the paywall user's external id when one
	 * exists. AppUtils decides between an external app and WebActivity, and errors are printed.
	 */
	@Override
	public void onOpenURLClickListener(DrawerItem item) {
		String url = item.getParams();
		if (TaMeteredPaywall.getInstance() != null
				&& !StringUtils.isStringNullOrEmpty(TaMeteredPaywall.getInstance()
				.ta_getUserExtId(TaMeteredPaywall.getInstance().getApp_id()))) {
			url = url.replace(
					"##extid##",
					TaMeteredPaywall.getInstance().ta_getUserExtId(
							TaMeteredPaywall.getInstance().getApp_id()));
		}
		try {

			if (AppUtils.openUrlInExternalBrowser(url)) {
				AppUtils.openExternalUrlInNativeApp(this, url);
			} else {
				Intent i = new Intent(mContext, WebActivity.class);
				i.putExtra("hideSharedButton", item.isEnableShareButton());
				i.putExtra("URLTOLOAD", url);

				startActivity(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onOpenLeVedetteClickListener(DrawerItem item) {
		Intent intent = new Intent(mContext, LeVedetteResultActivity.class);
		intent.putExtra("indexItemExtra", item.getExtras());
		startActivity(intent);
	}

	@Override
	public void onOpenRealEstateClickListener(DrawerItem item) {
		Intent intent = new Intent(mContext, VerticalsHome.class);
		intent.putExtra("indexItemExtra", item.getExtras());
		startActivity(intent);
	}

	@Override
	public void onOpenAutoSearchClickListener(DrawerItem item) {
		Intent intent = new Intent(mContext, VerticalsAuto.class);
		intent.putExtra("indexItemExtra", item.getExtras());
		startActivity(intent);
	}

	@Override
	public void onOpenMonsterClickListener(DrawerItem item) {
		Intent intent = new Intent(mContext, VerticalsJob.class);
		intent.putExtra("indexItemExtra", item.getExtras());
		startActivity(intent);
	}

	@Override
	public void onOpenFairClickListener(DrawerItem item) {
		startActivity(new Intent(mContext, FairHome.class));
	}

	@Override
	public void onOpenWeatherClickListener(DrawerItem item) {
		startActivity(new Intent(mContext, WeatherActivity.class));
	}

	@Override
	public void onOpenSettingsClickListener(DrawerItem item) {
		Intent intent = new Intent(mContext, SettingsActivity.class);
		// The e-paper title is passed for display; the result comes back as request code 11.
		intent.putExtra("epaperTitle", mgrDrawer.getEpaperItemTitle());
		startActivityForResult(intent, 11);
	}

	@Override
	public void onDrawerItemClickListener(DrawerItem item) {
		mDrawerLayout.closeDrawers();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	  super.onConfigurationChanged(newConfig);
	  
	  if (mDrawerToggle != null) {
          mDrawerToggle.onConfigurationChanged(newConfig);
      }


		log("MainActivityDebug onConfigurationChanged");

		if (startupScreenActive) {
			startupScreen();
		} else {
			setupListViewOnConfigurationChange(newConfig);
		}

	}

	@Override
	protected boolean keyBack() {
		if (!MainApplication.currentCategory.equals(MainApplication.homeCategory)) {
			goToHome();
			return true;
		}

		return false;
	}

	@Override
	protected void onCloseActions() {

	}

	@Override
	public void setTitle(CharSequence title) {
		// The title is kept even when there is no action bar yet.
		mTitle = title;
		if (mTitle != null && getSupportActionBar() != null) {
			getSupportActionBar().setTitle(mTitle);
		}
	}

	@Override
	public int getActionBarLayout() {
		return (SharedFunctions.is1_0(this)
                ? R.layout.actionbar_custom_view_home : R.layout.actionbar_custom_view_home_new);
	}

	@Override
	public void configureIndexButton(View actionBarView, ColorFilter lighting) {
		super.configureIndexButton(actionBarView, lighting);
		if (actionBarView != null) {
			if (SharedFunctions.is1_0(this)) {
				ImageButton menuButton = (ImageButton) findViewById(R.id.menu);
				if (menuButton != null) {
					menuButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(final View view) {
							if (mDrawerLayout != null) {
								if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
									mDrawerLayout.closeDrawers();
								} else {
									mDrawerLayout.openDrawer(GravityCompat.START);
								}
							}
						}
					});
				}
			} else {
				materialMenuView = (MaterialMenuView) findViewById(R.id.menu);
				if (materialMenuView != null) {
					materialMenuView.setColor(SharedFunctions.getSupportColor(mContext));
					materialMenuView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View view) {
							if (mDrawerLayout != null) {
								if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
									materialMenuView.setIconState(MaterialMenuDrawable.IconState.ARROW);
								} else {
									materialMenuView.setIconState(MaterialMenuDrawable.IconState.BURGER);
								}
								if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
									mDrawerLayout.closeDrawers();
								} else {
									mDrawerLayout.openDrawer(GravityCompat.START);
								}
							}
						}
					});
				}
			}
		}
	}

	@Override
	public void configureHomeButton(View actionBarView,
			ColorFilter lighting) {
		// The home button is shown only when HasHomeIcon is "1", and then it is tinted and returns
		// to the home category. Otherwise its container is made INVISIBLE, so it still takes up
		// space.
		super.configureHomeButton(actionBarView, lighting);
		if (actionBarView != null) {
			RelativeLayout containerLayout = (RelativeLayout) actionBarView
					.findViewById(R.id.home_button_container);

			if (containerLayout != null) {
				if (("1").equals(SPEnter2.getString(this, "HasHomeIcon"))) {
					ImageButton homeButton = (ImageButton) actionBarView.findViewById(R.id.home_button);

					if (homeButton != null) {
						setAndColorActionBarButton(homeButton, lighting, R.drawable.home);
						homeButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(final View view) {
								goToHome();
							}
						});
					}
				} else {
					containerLayout.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
	@Override
	public void configureLayoutToggleButton(View actionBarView,
			ColorFilter lighting) {
        // The icon and its container both run layoutClicked, so a tap anywhere in the container
        // area toggles the layout.
        super.configureLayoutToggleButton(actionBarView, lighting);
		if (actionBarView != null) {
			ImageButton layoutToggle = (ImageButton) actionBarView
					.findViewById(R.id.change_layout_toggle);
			if (layoutToggle != null) {
				setLayoutToggleDrawable();

				layoutToggle.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						layoutClicked();

					}
				});
			}

			RelativeLayout layoutContainer = (RelativeLayout) actionBarView
					.findViewById(R.id.change_layout_toggle_container);
			if (layoutContainer != null) {
				layoutContainer.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						layoutClicked();

					}
				});
			}
		}

	}

	@Override
	public void configureSearchButton(View actionBarView, ColorFilter lighting) {
		// The search icon and its container both start the search.
		super.configureSearchButton(actionBarView, lighting);
		if (actionBarView != null) {
			ImageButton searchButton = (ImageButton) actionBarView.findViewById(R.id.search_button);
			if (searchButton != null) {
				setAndColorActionBarButton(searchButton, lighting, R.drawable.search_large);

				searchButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						searchClicked();

					}
				});
			}

			RelativeLayout layoutContainer = (RelativeLayout) actionBarView
					.findViewById(R.id.search_button_container);
			if (layoutContainer != null) {
				layoutContainer.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						searchClicked();
					}
				});
			}
		}
	}

	@Override
	public void onNewIntent(Intent newIntent) {
		// setIntent makes later getIntent calls see the new intent before the search in it is
		// handled.
		super.onNewIntent(newIntent);
		setIntent(newIntent);
        handleIntent(newIntent);
	}

	@Override
	public void onAppForegrounded() {
		log("onAppForegrounded");
		invalidateCachedAds();

		if (isPassedALotOfTimeFromLastUpdate()) {
			checkIfUpdateAvailable(null, false, new com.lorsavan.listener.Callback() {
				@Override
				public void onCall() {
				}
			});
		}

        initPaywallAfterResume();
	}

	@Override
	public void onResume() {
		super.onResume();
        invalidateCachedAds();

        if (mgrDrawer != null && mgrDrawer.getLastShowArticlesClickedItem() != null) {
            updateBanner(mgrDrawer.getLastShowArticlesClickedItem());
        }

		PSetup.getInstance().useDefault(true);
		MainApplication.isRSSRunning = true;

		if (comingFromFavorites) {
			startupPrefLoad(
					getString(MainApplication.gridLayout ?
							R.string.settings_layout_grid :
							R.string.settings_layout_list));
		}

		if (MainApplication.positionOfClickedItem != -1
				&& LoginManager.mustLoginToViewArticle(getApplicationContext())
				&& LoginManager.isUserLoggedIn(getBaseContext())) {
			goToItem(MainApplication.positionOfClickedItem);
			MainApplication.positionOfClickedItem = -1;
		}

		if (isStartedUp() || !isOnResumeAfterAnotherActivityIsClosed()) {
			if (!LoginManager.rememberMeIsValid(this, null,
					PSetup.getInstance().get("timeLimitNotRememberLoginOnRestart"))) {
				MainApplication.executeLogout = true;
			}
		}
	}

	@Override
	public void onPause() {
		// Both flags are set before the base class pauses.
		MainApplication.isRSSRunning = true;
		MainApplication.shouldSetTriggerFlag = true;
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// The activity is removed from the paywall's observers so it gets no login callbacks after
		// it is destroyed.
		MainApplication.isRSSRunning = false;
		if (TaMeteredPaywall.getInstance() != null) {
			TaMeteredPaywall.getInstance().deleteObserver(this);
		}
		super.onDestroy();
	}

    @Override
    public void onItemIconClick(TileItem item, ActionItem action) {
        // -1 marks an icon click, so goToItemWithAction never falls back to the reader for it.
        goToItemWithAction(item, -1, action);
    }

    private void handleIntent(Intent intent) {
        // Search type ignores the param in its SQL, but the search_hint text in slot 2 is still
        // shown as the category title and recorded as the last category.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);

            try {
                setLayoutVariables("Search", query, getString(R.string.search_hint), "", false);
                adapter.clear();
                adapter.appendItems(getLayoutItems(layoutVariables));
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Articles that need a login are held: the position is saved globally and the login
		// activity opens with return flags set, then onResume replays the click after login.
		if (LoginManager.isUserLoggedIn(getApplicationContext()) ||
				!LoginManager.mustLoginToViewArticle(getApplicationContext())) {
			goToItem(position);
		} else {
			MainApplication.positionOfClickedItem = position;
			MainApplication.triggerCheckBrasavia = false;
			Intent intent = new Intent(mContext, BrasaVia.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			MainApplication.backToRssAfterClose = true;
			MainApplication.backToRssAfterLogin = true;
			startActivity(intent);
		}
	}

    @Override
    protected boolean isStartupModeActivity() {
        return "rssreader".equals(MainApplication.startUpMode);
    }

    @Override
    protected void openStartupActivity() {
        goToItemElectronicPaper(false);
    }

	private void displayMenuForDemo() {
	}
}
