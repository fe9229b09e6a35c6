/*
 * Static helpers for an Android app: opening links in other apps, a finish timer, WebView cookie
 * setup, restarting or killing the process, device and install checks, and push-capability checks.
 * Links flow through openExternalUrlInNativeApp, which strips an "xhttp" marker before
 * openNativeBrowserOrApp normalizes the link and fires an ACTION_VIEW intent. Push checks combine
 * a lookup of this app's own manifest entries through the package manager with device-string and
 * class-presence tests. Several answers come from the constants at the bottom, so isDebug and
 * isKindle follow those fixed strings rather than anything read at runtime.
 */
package com.library.utilities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.library.listener.HandleFinishListener;
import com.melvirex.adm.ADMMessageHandler;
import com.melvirex.fcm.FCMMessagingService;

import java.util.List;
import java.util.Random;
import java.util.UUID;

public class AppUtils {
    private static final String TAG = "APPLICATION_UTILS";

    public static void openNativeBrowserOrApp(Context context, String link)
            throws ActivityNotFoundException {
        // The link is normalized by StringUtils.addProtocolDefault before parsing. If no activity
        // handles the ACTION_VIEW intent, startActivity throws ActivityNotFoundException, which
        // reaches the caller as declared.
        link = StringUtils.addProtocolDefault(link);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        context.startActivity(intent);
    }

    public static boolean isDebug() {
        // Debug mode depends only on the fixed version name; with "2.9.07" this is false, so
        // enabledCookies leaves WebView content debugging off.
        return getAppVersionName().contains("beta");
    }

    public static boolean openUrlInExternalBrowser(String url) {
        // A URL is flagged for the external browser when the "xhttp" marker appears anywhere in
        // it, the same marker openExternalUrlInNativeApp removes.
        return url.contains("xhttp");
    }

    public static void openExternalUrlInNativeApp(Context context, String urlLevel)
            throws ActivityNotFoundException {
        if (urlLevel.startsWith("xhttp")) {
            urlLevel = urlLevel.replace("xhttp", "http");
        } else if (urlLevel.contains("xhttp")) {
            urlLevel = urlLevel.replaceFirst("xhttps?", "");
        }
        // The cleaned string is passed through StringUtils.decode before it is opened.
        openNativeBrowserOrApp(context, StringUtils.decode(urlLevel));
    }

    /**
     * Builds a MyCountDownTimer with the given duration and a tick interval of 1000, and returns
     * whatever startTimer returns. The listener runs on finish after the super call; any exception
     * it throws is printed and swallowed so it cannot escape the timer callback, and a null
     * listener makes finish do nothing extra.
     */
    public static MyCountDownTimer handleFunction(final HandleFinishListener listener, int duration) {
        return new MyCountDownTimer(duration, 1000) {
            @Override
            public void onFinish() {
                super.onFinish();
                try {
                    if (listener != null) listener.onFinish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.startTimer();
    }

    public static void clearCookies(Context context) {
        // API levels above 19 clear cookies directly. Older levels wrap the removal in a
        // CookieSyncManager start/stop, also drop session cookies, and force a sync so the cleared
        // state is written out.
        if (Build.VERSION.SDK_INT > 19) {
            android.webkit.CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
        } else {
            CookieSyncManager cookieSyncMgr = CookieSyncManager.createInstance(context);
            cookieSyncMgr.startSync();
            android.webkit.CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMgr.stopSync();
            cookieSyncMgr.sync();
        }
    }

    /**
     * Turns on first-party and file-scheme cookies for the whole process and ties WebView remote
     * debugging to isDebug. Any exception is ignored, so a failure partway leaves the earlier
     * settings applied.
     */
    public static void enabledCookies() {
        try {
            CookieManager.getInstance().setAcceptCookie(true);
            CookieManager.setAcceptFileSchemeCookies(true);
            WebView.setWebContentsDebuggingEnabled(isDebug());
        } catch (Exception ignored) {
        }
    }

    public static void enableThirdPartyCookies(WebView webview) {
        // Third-party cookie acceptance is set per WebView and exists only from API 21, so older
        // devices are left unchanged.
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webview, true);
        }
    }

    /**
     * Schedules a relaunch and then kills the process. The intent targets either cls in this app
     * or the splash activity built by getIntentToStartOtherApp; it is wrapped in an immutable
     * PendingIntent and set on an RTC alarm at time 1, a moment already past, so the alarm fires
     * as soon as the system can. mgr.set must run before System.exit or nothing would relaunch;
     * with a null AlarmManager the app just exits.
     */
    public static void restartApp(Context ctx, Class cls,
                                  boolean startFromOtherActivity, String pSetup, String machine, String language) {
        Intent i = startFromOtherActivity ? getIntentToStartOtherApp(pSetup, machine, language) :
                new Intent(ctx, cls);
        // The request code lands between 1000000 and 10999998 inclusive; a fresh code together
        // with FLAG_CANCEL_CURRENT keeps an earlier pending restart from being reused.
        int randomId = new Random().nextInt(9999999) + 1000000;
        PendingIntent mPendingIntent = PendingIntent.getActivity(ctx,
                randomId, i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager mgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        if (mgr != null) mgr.set(AlarmManager.RTC, 1, mPendingIntent);
        System.exit(0);
    }

    /**
     * Targets an explicit component, the package plus a fixed splash activity class, adds the
     * launcher category, and passes the three setup values plus a "1" flag as string extras.
     */
    private static Intent getIntentToStartOtherApp(String pSetup, String machine, String language) {
        String mPackage = "com.telsavio.gridview" + ".app";
        // The package name doubles as the intent action
        Intent mIntent = new Intent(mPackage);
        ComponentName serviceComponent = ComponentName.unflattenFromString(mPackage
                + "/com.lorsavan.activity.SplashActivity");
        mIntent.setComponent(serviceComponent);
        mIntent.putExtra("isStartedFromAnotherApp", "1");
        mIntent.putExtra("pSetup", pSetup);
        mIntent.putExtra("machine", machine);
        mIntent.putExtra("language", language);
        mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        return mIntent;
    }

    public static void hardCloseApp() {
        System.exit(0);
    }

    public static boolean isMarketAppInstalled(Context context) {
        boolean appInstalledOrNot;
        if (context != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=dummy"));
            //check if that callIntent is available or not
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
            appInstalledOrNot = list.size() > 0;
        } else {
            return false;
        }
        return appInstalledOrNot;
    }

    /**
     * Returns the navigation-bar height in pixels: getMetrics gives the usable height and
     * getRealMetrics the full panel, so 1920 real and 1794 usable give 126, and a non-positive
     * difference gives 0. The same metrics object is reused, so usableHeight must be read before
     * the second call overwrites it.
     */
    public static int getSoftButtonsBarHeight(Activity ctx) {
        DisplayMetrics metrics = new DisplayMetrics();
        ctx.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        ctx.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        return (realHeight > usableHeight) ? realHeight - usableHeight : 0;
    }

    /**
     * Returns the MD5, via StringUtils.md5, of the Settings.Secure ANDROID_ID. If that step
     * throws, the value assigned just before it is returned instead.
     */
    public static String getMachineId(Context ctx) {
        String machine = "";
        try {
            machine = UUID.randomUUID().toString();
            machine = StringUtils.md5(Settings.Secure.getString(ctx.getContentResolver(),
                    Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return machine;
    }

    /**
     * Headroom the VM can still grant is maxMemory minus the heap in use (totalMemory minus
     * freeMemory). With max 256 MB, total 100 MB and free 20 MB that is 176 MB, and the test is
     * strictly greater than byteNeeded.
     */
    public static boolean haveAvailableHeap(int byteNeeded) {
        Runtime runtime = Runtime.getRuntime();
        long availableHeapSize =
                runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory();
        return (availableHeapSize > byteNeeded);
    }

    /**
     * Installation is judged by whether getPackageInfo throws NameNotFoundException; other
     * exceptions are not caught here.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openMarketOnApp(Context context, String appPackageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Returns true at once when the fixed application id contains "amazon", which the current
     * constant does. Otherwise it decides from build strings: a manufacturer containing "Amazon",
     * a model containing both "Kindle" and "Fire", or a model starting with "KF".
     */
    public static boolean isKindle() {
        boolean isAmazonDistribution = getApplicationId().contains("amazon");
        if (isAmazonDistribution) return true;
        return Build.MANUFACTURER.contains("Amazon") || (Build.MODEL.contains("Kindle")
                && Build.MODEL.contains("Fire")) || Build.MODEL.startsWith("KF");
    }

    /**
     * Detects the ADM library by loading its class reflectively. Only ClassNotFoundException is
     * caught, and it means false.
     */
    private static boolean isADMAvailable() {
        Boolean admAvailable = false;
        try {
            Class.forName("com.amazon.device.messaging.ADM");
            admAvailable = true;
        } catch (ClassNotFoundException e) {
        }
        return admAvailable;
    }

    /**
     * A device counts as push-capable if either channel passes. FCM needs only its service
     * declared in this app's manifest, while ADM also needs the isKindle check and the library
     * class.
     */
    public static boolean isDeviceAbleToReceivePush(Context context) {
        return isDeviceAbleToReceiveFCM(context) || isDeviceAbleToReceiveADM(context);
    }

    public static boolean isDeviceAbleToReceiveFCM(Context context) {
        return validateServiceInManifest(context, FCMMessagingService.class);
    }

    public static boolean isDeviceAbleToReceiveADM(Context context) {
        return (isKindle() && isADMAvailable() &&
                validateReceiverInManifest(context, ADMMessageHandler.MessageAlertReceiver.class));
    }

    /**
     * Reads this app's own declared receivers and compares each name with the fully qualified
     * class name. Any exception, including iterating a null receivers array when none are
     * declared, yields false.
     */
    private static boolean validateReceiverInManifest(Context context, Class receiverClass) {
        PackageManager pManager = context.getPackageManager();
        String packageName = context.getPackageName();
        try {
            PackageInfo pInfo = pManager.getPackageInfo(packageName,
                    PackageManager.GET_RECEIVERS);
            ActivityInfo[] servicesList = pInfo.receivers;
            String className = receiverClass.getName();
            for (ActivityInfo serviceInfo : servicesList) {
                if (serviceInfo.name.equals(className)) {
                    return true;
                }
            }
            return false;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Same lookup as validateReceiverInManifest, but over declared services fetched with
     * GET_SERVICES; a null services list also ends in false through the catch.
     */
    private static boolean validateServiceInManifest(Context ctx, Class serviceClass) {
        PackageManager pManager = ctx.getPackageManager();
        String packageName = ctx.getPackageName();
        try {
            PackageInfo pInfo = pManager.getPackageInfo(packageName,
                    PackageManager.GET_SERVICES);
            ServiceInfo[] servicesList = pInfo.services;
            String className = serviceClass.getName();
            for (ServiceInfo serviceInfo : servicesList) {
                if (serviceInfo.name.equals(className)) {
                    return true;
                }
            }
            return false;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Build data is fixed in code rather than read from the package manager, so isDebug and
     * isKindle follow these constants.
     */
    public static int getAppVersion() {
        return 1615802867;
    }

    public static String getAppVersionName() {
        return "2.9.07";
    }

    public static String getApplicationId() {
        return "com.example.amazon.prod";
    }
}
