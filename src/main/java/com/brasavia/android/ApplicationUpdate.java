/*
 * Drives the startup update chain for the BrasaVia activity. checkAndroidUpdate reads PSetup flags
 * and may offer an app update through a dialog, then falls through to checkJavascriptUpdate. That
 * method decides from stored preferences whether to download the web code, and otherwise calls
 * startApplication. Branches end in startApplication, an installer or store intent followed by
 * finish, or a download task. State is shared through PSetup values and SPEnter2/SPMainValues keys
 * such as lastJavascriptUpdateIncrement and javascriptDownloadStateInError.
 * checkHybridFolderUpdate separately compares a stored hybrid version to refresh JSON buttons, and
 * getJavascriptVersion reads the version string from the downloaded code.
 */
package com.brasavia.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lorsavan.Log;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.library.dialog.DialogButton;
import com.library.dialog.DialogUtils;
import com.library.listener.OnAlertButtonClickListener;
import com.library.listener.OnDownloadFinishListener;
import com.library.preferences.SPEnter2;
import com.library.preferences.SPMainValues;
import com.library.utilities.AppUtils;
import com.library.utilities.StringUtils;
import com.brasavia.android.task.DownloadApk;
import com.brasavia.android.task.DownloadJavascript;
import com.brasavia.android.task.DownloadJson;
import com.brasavia.android.util.HelperFileUtil;
import com.telsavio.gridview.app.R;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ApplicationUpdate {

	private static final String TAG = "APPLICATION_UPDATE";

	/**
	 * The context must be a BrasaVia, because every continuation casts it.
	 */
	static void checkAndroidUpdate(final Context context) {
		Log.log(TAG, "check android version update");
		// The Android update prompt appears only when toShowAndroid is exactly "1"; any other
		// value goes straight to the JavaScript check.
		if ("1".equals(PSetup.getInstance().get("toShowAndroid"))) {
			final String message = StringUtils.decode(PSetup.getInstance().get("androidMessage"));
			// A differentMessage containing "1" picks an informational one-button alert that only
			// continues to the JavaScript check; otherwise yes starts the app update and no
			// continues to the JavaScript check.
			if (PSetup.getInstance().get("differentMessage").contains("1")) {
				DialogUtils.simpleAlert(context, "", message, new OnAlertButtonClickListener() {
					@Override
					public void onClickListener() {
						checkJavascriptUpdate((BrasaVia) context);
					}
				});
			} else {
				DialogUtils.simpleAlertTwoButton(context, "", message, new DialogButton(context.getString(R.string.btn_yes), new OnAlertButtonClickListener() {
					@Override
					public void onClickListener() {
						updateAndroidApplication((BrasaVia) context);
					}
				}), new DialogButton(context.getString(R.string.btn_no), new OnAlertButtonClickListener() {
					@Override
					public void onClickListener() {
						checkJavascriptUpdate((BrasaVia) context);
					}
				}));
			}
		} else {
			checkJavascriptUpdate((BrasaVia) context);
		}
	}

	static void downloadJavascript(final BrasaVia activity) {
		Log.log(TAG, "update javascript folders");
		// With a null activity or an empty serverName or version, no task starts, so
		// startApplication is not reached from this method.
		if (activity != null && !StringUtils.isStringNullOrEmpty(activity.serverName) && !StringUtils.isStringNullOrEmpty(activity.version)) {
			DownloadJavascript download = new DownloadJavascript(activity.serverName, activity.version, new File(SharedFunctions.getFilesDirPath(activity)), activity.webAppUrl, activity.myAppProgressBarViewController, activity.myScrollView, new OnDownloadFinishListener() {
				@Override
				public void onDownloadFinished(boolean outcome, Object data) {
					// A failed install is reported through a JavaScript alert, but the preference
					// updates and startApplication below still run.
					if (!outcome) {
						BrasaVia.executeJavascript("alert('Error: Installing Application');");
					}
					boolean javascriptInError = SPEnter2.getBoolean(activity, "javascriptDownloadStateInError");
					boolean applicationUpdated = SPMainValues.getBoolean(activity, "isApplicationUpdated");
					// After a retry following an error, or after an app update, the current setup
					// increment is recorded so javascriptShouldAsksUpdate does not ask again for
					// it. A non-integer setup value records 1; "7" records 7.
					if (javascriptInError || applicationUpdated) {
						int newIncrement = 1;
						try {
							newIncrement = Integer.parseInt(PSetup.getInstance().get("javascriptUpdateIncrement"));
						} catch (NumberFormatException ex) {
						}
						SPEnter2.setInteger(activity, "lastJavascriptUpdateIncrement", newIncrement);
					}
					// Storing the opposite of outcome makes a failed download set the error flag,
					// which forces a retry on the next check.
					SPEnter2.setBoolean(activity, "javascriptDownloadStateInError", !outcome);
					activity.startApplication();
				}
			});
			download.execute();
		}
	}

	private static void downloadJsonButtons(final BrasaVia activity) {
		Log.log(TAG, "update json buttons");
		if (activity != null && !StringUtils.isStringNullOrEmpty(activity.serverName) && !StringUtils.isStringNullOrEmpty(activity.version)) {
			DownloadJson download = new DownloadJson(activity, activity.serverName, activity.version, new File(SharedFunctions.getFilesDirPath(activity)), activity.webAppUrl, new OnDownloadFinishListener() {
				@Override
				public void onDownloadFinished(boolean outcome, Object data) {
					activity.startApplication();
				}
			});
			download.execute();
		}
	}

	/**
	 * filesDirPath is concatenated directly, so it must end with a separator. Returns null when
	 * version.js is missing or holds no match; "var version='2.1'" gives "2.1".
	 */
	static String getJavascriptVersion(String filesDirPath) {
		String filePath = filesDirPath + "code/js/version.js";
		String version = null;
		if (new File(filePath).exists()) {
			String content = HelperFileUtil.readFile(filePath);
			Pattern pattern = Pattern.compile("var version ?= ?'([^']*)'", Pattern.MULTILINE);
			Matcher matcher = pattern.matcher(content);
			// Each later match overwrites the earlier one, so the last occurrence in the file
			// wins.
			while (matcher.find()) {
				version = matcher.group(1);
			}
		}
		return version;
	}

	static void checkHybridFolderUpdate(final BrasaVia activity) {
		try {
			int hybridVersion;
			boolean downloadJson = false;
			// Without hybridVersion, 0 is stored and downloadJson stays false, so only the
			// downloadHybridJson flag can trigger a download.
			if (!PSetup.getInstance().has("hybridVersion")) {
				hybridVersion = 0;
			} else {
				// Every non-digit is stripped, so "v 12\n" becomes "12". If nothing numeric
				// remains, the raw value is parsed instead, and a NumberFormatException is caught
				// below with nothing stored.
				String lastVersion = String.valueOf(PSetup.getInstance().get("hybridVersion")//
						.replaceAll("\n", "") //
						.replaceAll("\t", "") //
						.replaceAll("\r", "") //
						.replaceAll("[^0-9]", "")//
						.trim()
				);
				if (StringUtils.isInt(lastVersion)) {
					hybridVersion = Integer.parseInt(lastVersion);
				} else {
					hybridVersion = Integer.parseInt(PSetup.getInstance().get("hybridVersion"));
				}
				int lastHybridVersion = SPEnter2.getInteger(activity, "lastHybridVersion", -1);
				// -1 means no version was stored yet, so the first run only records the version.
				// Later only a higher version triggers a download: stored 3 and setup 4 downloads,
				// while stored 4 and setup 4 does not.
				if (lastHybridVersion < hybridVersion && lastHybridVersion != -1) {
					downloadJson = true;
				}
			}
			SPEnter2.setInteger(activity, "lastHybridVersion", hybridVersion);

			// The flag forces one download and is cleared before the task starts.
			if (downloadJson || SPEnter2.getBoolean(activity, "downloadHybridJson")) {
				SPEnter2.setBoolean(activity, "downloadHybridJson", false);
				downloadJsonButtons(activity);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

    private static void checkJavascriptUpdate(final BrasaVia activity) {
		// toShow "1" asks the user first; otherwise a needed download starts without asking.
		final boolean toShow = "1".equals(PSetup.getInstance().get("toShow"));
		final boolean toDownload = javascriptShouldAsksUpdate(activity);
		if (toDownload) {
			if (toShow) {
				DialogUtils.simpleAlertTwoButton(activity, "", StringUtils.decode(PSetup.getInstance().get("message")), new DialogButton(activity.getString(R.string.btn_yes), new OnAlertButtonClickListener() {
					@Override
					public void onClickListener() {
						downloadJavascript(activity);
					}
				}), new DialogButton(activity.getString(R.string.btn_no), new OnAlertButtonClickListener() {
					@Override
					public void onClickListener() {
						activity.startApplication();
					}
				}));
			} else {
				downloadJavascript(activity);
			}
		} else {
			if (activity != null) {
				activity.startApplication();
			}
		}
	}

	private static boolean javascriptShouldAsksUpdate(final Context context) {
		// The error flag or the app-updated flag forces an update. Otherwise the setup increment
		// is compared to the stored one and stored at once, so each increment is acted on only one
		// time, even if the user then declines. Stored 2 and setup 3 returns true and stores 3;
		// the next call returns false.
		boolean shouldUpdate = SPEnter2.getBoolean(context, "javascriptDownloadStateInError") || SPMainValues.getBoolean(context, "isApplicationUpdated");
		if (!shouldUpdate) {
			String javascriptUpdateIncrement = PSetup.getInstance().get("javascriptUpdateIncrement");
			int lastJavascriptUpdateIncrement = SPEnter2.getInteger(context, "lastJavascriptUpdateIncrement", 0);
			if (StringUtils.isInt(javascriptUpdateIncrement)) {
				int newJavascriptUpdateIncrement = Integer.valueOf(javascriptUpdateIncrement);
				SPEnter2.setInteger(context, "lastJavascriptUpdateIncrement", newJavascriptUpdateIncrement);
				if (newJavascriptUpdateIncrement > lastJavascriptUpdateIncrement) {
					shouldUpdate = true;
				}
			}
		}
		return shouldUpdate;
	}

	private static void updateAndroidApplication(final BrasaVia activity) {
		// The server APK is used when updateFromTAServers is "1" or no market app is installed;
		// otherwise the store page opens and this activity finishes.
		if ("1".equals(PSetup.getInstance().get("updateFromTAServers")) || !AppUtils.isMarketAppInstalled(activity)) {
			updateUsingTecnaviasServer(activity);
		} else {
			Intent intent = updateUsingTheMarket(activity);
			activity.startActivity(intent);
			activity.finish();
		}
	}

	private static Intent updateUsingTheMarket(Context context) {
		String applicationId = AppUtils.getApplicationId();
		Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + applicationId));
		// On Kindle devices the market URI is replaced by a store web page URL for the same
		// application id.
		if (AppUtils.isKindle()) {
			intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + applicationId));
		}
		return intent;
	}

	private static void updateUsingTecnaviasServer(final BrasaVia activity) {
		Log.log(TAG, "download apk file");
		DownloadApk downloadApk = new DownloadApk(activity, new OnDownloadFinishListener() {
			@Override
			public void onDownloadFinished(boolean outcome, Object data) {
				// Only a successful download with a non-empty path opens the installer view with
				// the APK MIME type. A failure leaves the activity as it is.
				if (outcome) {
					String apkPath = (String) data;
					if (!StringUtils.isStringNullOrEmpty(apkPath)) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
						if (activity != null) {
							activity.startActivity(intent);
							activity.finish();
						}
					}
				}
			}
		});
		downloadApk.execute();
	}

}
