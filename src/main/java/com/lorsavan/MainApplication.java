/*
 * Holds process-wide state in public static fields shared by activities and helpers, such as feed
 * items, editorials, search and layout flags, fonts, and login flow flags read by LoginManager.
 * onCreate stores the instance for getInstance and registers this object with the process
 * lifecycle, so onAppForegrounded broadcasts an action each time the app comes to the foreground.
 * It then starts Volley. setupServices is called separately to start and bind the advertisement
 * and analytics services, whose Messengers become usable only after each binding connects.
 * onTerminate binds and then unbinds those same connections.
 */
package com.lorsavan;

import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.location.Location;
import android.os.IBinder;
import android.os.Messenger;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.library.task.VolleyInstance;
import com.library.utilities.AppUtils;
import com.brasavia.android.iab.googleplay.IabHelper;
import com.brasavia.android.module.advertisements.AdvertisementService;
import com.brasavia.android.module.analytics.AnalyticsService;
import com.brasavia.android.module.object.Advertisements;
import com.brasavia.android.module.object.Editorial;
import com.brasavia.android.module.object.IndexItem;
import com.brasavia.android.module.object.Page;
import com.telsavio.gridview.app.ReadingActivity;
import com.telsavio.gridview.app.model.DrawerItem;
import com.telsavio.gridview.app.model.TileItem;
import com.telsavio.gridview.app.module.verticals.objects.VerticalListing;
import com.telsavio.gridview.app.module.verticals.objects.VerticalQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Custom class that manages application instance by generating the class variables.
 */
public class MainApplication extends MultiDexApplication implements LifecycleObserver{

    private static MainApplication mInstance;
    public static final String TAG = "SHARED.VARIABLES";
    public static Location currentLocation;
    public static double currentLatitude;
    public static double currentLongitude;

    public static float screenDensity;
    public static ReadingActivity readingActivity;
    public static int readingActivityInstantiateCount;

    /** Variable that define the type of site that will be load at startup */
    public static String activeAppSide;

    /** Variable that defines the category value actually shown */
    public static String currentCategory = "current";

    /** Variable that defines the home category value */
    public static String homeCategory = "home";

    public static String splashPageMachine = "";
    public static String splashPagePsetup = "";
    public static String startUpMode = "";

    /* Variable that managed flow between RSS or WEBVIEW APP */
    public static boolean comingFromBrasaVia = false;
    public static boolean comingFromSplashPage = false;
    //variabile che serve per capire se backbutton è stato clicckato nell'articolo
    public static int positionOfClickedItem = -1;
    public static boolean refreshWebview = false;
    //variabile per capire se RSS è in uso
    public static boolean isRSSRunning = false;

    /**
     * Read by LoginManager.checkLogin: when true and no user id is stored for protected content,
     * checkLogin reports false without calling the server.
     */
    public static boolean backToRssAfterLogin = false;
    public static boolean backToRssAfterClose = false;
    public static boolean executeLogout = false;
    public static boolean loggedInThroughPaywall = false;

    /**  Array of RSS Tile Item */
    public static ArrayList<TileItem> itemRef2 = new ArrayList<>() ;
    public static ArrayList<TileItem> itemRefEverything = new ArrayList<>() ;
    /**
     * Unlike the two lists above, these lists and the maps below start as null until assigned, so
     * readers must check before use.
     */
    public static ArrayList<IndexItem> allIndexItems;
    public static ArrayList<Editorial> allEditorials;
    public static ArrayList<Editorial> allEditorialsWithoutPageLayouts;
    public static ArrayList<Page> allPages;
    public static ArrayList<Advertisements> allAdvertisements;
    public static String gaBreakout;

    /**  Cotains File directory where are saved all downloaded data */
    public static String baseFileDir;
    /** Contains origin where downloads files are coming from */
    public static String deliveryServer;

    public static HashMap<String, Editorial> editorialsHash;
    public static HashMap<String, String> favoriteProperties;

    public static ArrayList<Editorial> editorialsAndAds;
    public static ArrayList<Editorial> editorialsAndGraphic;

    public static ArrayList<Editorial> editorials;
    public static ArrayList<Editorial> searchItems;

    public static Typeface regular;
    public static Typeface medium;
    public static Typeface bold;

    public static String queryString;
    public static String lastQuerySearched;
    public static String lastCategorySearched;
    public static String lastSortMethodSearched;

    public static int size;
    public static int sizeThumbnail;

    public static String toLoad;
    public static boolean gridLayout;
    public static boolean isAuto;
    public static boolean isTablet;
    public static boolean isJob;
    public static boolean isHome;
    public static boolean isLoadingMoreItems;
    public static boolean search;
    public static boolean isFavoriteSearch;
    public static boolean downloadFileTask;
    public static boolean isTenInchesTablet;

    public static int mWhichArrayToUse;

    public static String customIndexHTML = "";
    public static List<DrawerItem> indexItems = new ArrayList<>();

    public static boolean triggerCheck = true;
    public static boolean triggerCheckBrasavia = true;

    public static boolean shouldSetTriggerFlag = true;

    /** Path of the pages database of the current issue */
    public static String mCurrentIssuePagesDbPath;

    public static ArrayList<VerticalListing> mCurrentVerticalListings;
    public static VerticalQuery currentVerticalQuery;

    public static ArrayList<String> tutorialImages = new ArrayList<>();

    public static double diag_inches;

    public static final int LOCATION_REQUEST = 1340;
    public static final String[] LOCATION_PERMISSIONS = {
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"
    };

    public static final int EXTERNAL_STORAGE_REQUEST = 1440;
    public static final String[] EXTERNAL_STORAGE_PERMISSIONS = {
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };
    public static boolean isPaywallEnabled;

    public static IabHelper iabGooglePlayHelper;
    /**
     * Created in setupServices and passed again to bindService and unbindService in onTerminate.
     */
    public static ServiceConnection mServiceConnection;
    /**
     * Null until the advertisement service connects and again after it disconnects, so senders
     * must check it before use.
     */
    public static Messenger mAdvertisementMessenger;

    public static ServiceConnection mAnalyticsServiceConnection;
    /**
     * Follows the same connect and disconnect cycle as mAdvertisementMessenger, for the analytics
     * service.
     */
    public static Messenger mAnalyticsMessenger;

    public static String externalId = "";

    @Override
    public void onTerminate() {
        super.onTerminate();
        // bindService returns true only if the binding was made, and unbindService is called only
        // in that case, with the connection object created in setupServices.
        if( getApplicationContext().bindService(new Intent(getApplicationContext(), AdvertisementService.class), mServiceConnection, Context.BIND_AUTO_CREATE) ) {
            getApplicationContext().unbindService(mServiceConnection);
        }
        if( getApplicationContext().bindService(new Intent(getApplicationContext(), AnalyticsService.class), mAnalyticsServiceConnection, Context.BIND_AUTO_CREATE) ) {
            getApplicationContext().unbindService(mAnalyticsServiceConnection);
        }
    }

    @Override
    public void onCreate() {
        // Runs before super.onCreate so that classes in secondary dex files can be loaded during
        // the rest of startup.
        MultiDex.install(this); // Install multidex
        super.onCreate();
        // Assigned before the lifecycle observer and Volley are set up, so code they trigger can
        // already use getInstance.
        mInstance = this;
         /* Application Lifecycle Manager */
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // In debug builds the default handler is replaced by one that only prints the stack trace,
        // and the previous default handler is not called.
        if (AppUtils.isDebug()) {
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    e.printStackTrace();
                }
            });
        }

        VolleyInstance.start(this);
    }

    /**
     * ProcessLifecycleOwner dispatches ON_RESUME when the first activity resumes after the app was
     * in the background, not on every activity change.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void onAppForegrounded() {
        Intent i = new Intent();
        i.setAction("com.rssgridview.app.APP_FOREGROUNDED");
        // Sends a broadcast with no extras, so any receiver registered for this action is
        // notified.
        sendBroadcast(i);
    }

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized MainApplication getInstance() {
        return mInstance;
    }

    /**
     * Starting each service before binding keeps it running after the binding is released. Binding
     * is asynchronous, so the Messenger fields stay null until onServiceConnected runs.
     */
    public static void setupServices(Application application) {

        /* ADVERTISEMENT SERVICE */
        try {
            Intent i = new Intent(application, AdvertisementService.class);
            application.startService(i);
            mServiceConnection =  new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    mAdvertisementMessenger = new Messenger(service);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    mAdvertisementMessenger = null;
                }
            };
            application.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException | IllegalStateException e) {
            e.printStackTrace();
        }
        /* ANALYTICS SERVICE */
        try {
            Intent intent = new Intent(application, AnalyticsService.class);
            application.startService(intent);
            mAnalyticsServiceConnection =  new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    mAnalyticsMessenger = new Messenger(service);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    mAnalyticsMessenger = null;
                }
            };
            application.bindService(intent, mAnalyticsServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException | IllegalStateException e) {
            e.printStackTrace();
        }

        // Runs whether or not either service was started.
        AppUtils.enabledCookies();
    }
}
