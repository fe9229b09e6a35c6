/*
 * Runs a two-step reset of app data behind confirmation dialogs. The first step deletes the
 * newsmemvol folder, the cache, the web view directory, the database and cookies. The second step
 * optionally clears four preference stores, the pSetup folder and the local storage database. A
 * final confirmation restarts the app through SplashActivity. When a BrasaVia instance exists, its
 * web view receives matching JavaScript calls. Restart arguments are read in onCreate, before
 * cancelLs can wipe SPMainValues.
 */
package com.brasavia.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;

import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.activity.BaseActivity;
import com.lorsavan.activity.SplashActivity;
import com.library.dialog.DialogButton;
import com.library.dialog.DialogUtils;
import com.library.listener.OnAlertButtonClickListener;
import com.library.preferences.SPEnter2;
import com.library.preferences.SPMainValues;
import com.library.preferences.SPOptionPage;
import com.library.preferences.SPUserSettings;
import com.library.utilities.AppUtils;
import com.library.utilities.FileUtils;
import com.telsavio.gridview.app.R;

import java.io.File;

public class DeleteActivity extends BaseActivity {

	private static final String TAG = "DELETE_ACTIVITY";

	/**
	 * Chooses the confirmation wording; true only when PSetup isNNB is exactly "1".
	 */
	private boolean isNurberger;
	private boolean isStartedFromAnotherApp;
	private WebView mainWebView;
	/**
	 * pSetup, machine and language are captured before the preference stores are cleared, so they
	 * can still be passed to restartApp.
	 */
	@SuppressWarnings("FieldCanBeLocal")
	private String pSetup = "";
	@SuppressWarnings("FieldCanBeLocal")
	private String machine = "";
	@SuppressWarnings("FieldCanBeLocal")
	private String language = "";

	@Override
	public String getTag() {
		return TAG;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delete_process);

		// JavaScript cleanup only runs when a BrasaVia instance with a web view exists.
		if (BrasaVia.getInstance() != null) {
			mainWebView = (WebView) BrasaVia.getInstance().findViewById(R.id.webview);
		}

		Context context = getApplicationContext();
		isNurberger = "1".equals(PSetup.getInstance().get("isNNB"));
		isStartedFromAnotherApp = SPMainValues.getBoolean(context, "isAddon");
		pSetup = SPMainValues.getString(context, "activePSetup");
		machine = SPMainValues.getString(context, "mainServer");
		language = SPMainValues.getString(context, "mainLanguage");

		// The dialog chain starts as soon as the layout is set.
		cancelDb();
	}

	/**
	 * The user can leave only through the dialogs: cancel on the first dialog finishes, and every
	 * other path ends in a restart.
	 */
	@Override
	public void onBackPressed() {
		// Back navigation is ignored
	}

	private void cancelDb() {
		final String fileDir = SharedFunctions.getFilesDirPath(getApplicationContext());
		// OK deletes and moves on to the local storage dialog. Cancel only prints the files
		// directory contents and finishes, leaving preferences and all data untouched.
		DialogUtils.simpleAlertTwoButton(this, null, getString(R.string.msg_delete_db), new DialogButton(getString(R.string.btn_ok), new OnAlertButtonClickListener() {
			@Override
			public void onClickListener() {
				if (mainWebView != null) {
					// delete db javascript function
					SharedFunctions.executeJS(mainWebView, "deleteDB();");
				}

				FileUtils.deleteFolder(fileDir + File.separator + "newsmemvol");
				FileUtils.deleteFolder(DeleteActivity.this.getCacheDir().getPath());
				FileUtils.deleteFolder(DeleteActivity.this.getDir("webview", 0).getPath());
				SQLiteDatabase.deleteDatabase(new File(fileDir + File.separator + "/database.db"));
				AppUtils.clearCookies(DeleteActivity.this.getApplicationContext());

				cancelLs();
			}
		}), new DialogButton(getString(R.string.btn_cancel), new OnAlertButtonClickListener() {
			@Override
			public void onClickListener() {
				try {
					FileUtils.printDirectoryContent(new File(fileDir));
				} catch (Exception e) {
					e.printStackTrace();
				}

				finish();
			}
		}));
	}

	private void cancelLs() {
		final String fileDir = SharedFunctions.getFilesDirPath(getApplicationContext());
		DialogUtils.simpleAlertTwoButton(this, null, getString(R.string.msg_delete_localstorage), new DialogButton(getString(R.string.btn_ok), new OnAlertButtonClickListener() {
			@Override
			public void onClickListener() {

				// SPMainValues is cleared here too, which is why the restart values were cached in
				// onCreate.
				SPEnter2.clearSharedPreferences(DeleteActivity.this.getApplicationContext());
				SPOptionPage.clearSharedPreferences(DeleteActivity.this.getApplicationContext());
				SPUserSettings.clearSharedPreferences(DeleteActivity.this.getApplicationContext());
				SPMainValues.clearSharedPreferences(DeleteActivity.this.getApplicationContext());

				FileUtils.deleteFolder(fileDir + File.separator + "pSetup");
				SQLiteDatabase.deleteDatabase(new File(fileDir + File.separator + "/localstorage.db"));

				if (mainWebView != null) {
					// delete localstorage javascript function
					SharedFunctions.executeJS(mainWebView, "deleteLS();");
				}

				// After a full clear, the Nurberger variant shows msg_operation_completed.
				if (isNurberger) {
					confirmLsNurberger();
				} else {
					defaultConfirm();
				}
			}
		}), new DialogButton(getString(R.string.btn_cancel), new OnAlertButtonClickListener() {
			@Override
			public void onClickListener() {
				// Cancelling here keeps preferences, but a confirmation and restart still follow.
				// The Nurberger variant reports that only the database was deleted.
				if (isNurberger) {
					confirmDbNurberger();
				} else {
					defaultConfirm();
				}
			}
		}));
	}

	private void confirmDbNurberger() {
		confirm(getString(R.string.msg_ok_delete_db), "deleted()", true);
	}

	private void confirmLsNurberger() {
		confirm(getString(R.string.msg_operation_completed), "deleted()", true);
	}

	private void defaultConfirm() {
		confirm(getString(R.string.msg_deleted), "deleted()", true);
	}

	/**
	 * All three callers pass "deleted()" and restartApp true. The semicolon is appended before the
	 * script runs.
	 */
	private void confirm(String message, final String jsFunction, final boolean restartApp) {
		DialogUtils.simpleAlertOneButton(this, null, message, new DialogButton(getString(R.string.btn_ok), new OnAlertButtonClickListener() {
			@Override
			public void onClickListener() {
				if (mainWebView != null) {
					SharedFunctions.executeJS(mainWebView, jsFunction + ";");
				}

				if (restartApp) {
					// Web view cleanup runs only when BrasaVia supplied a web view; the restart
					// happens either way.
					if (mainWebView != null) {
						SharedFunctions.executeJS(mainWebView, "cp_flush();");
						mainWebView.clearCache(true);
					}
					AppUtils.restartApp(getApplicationContext(), SplashActivity.class, isStartedFromAnotherApp, pSetup, machine, language);
				}
			}
		}));
	}

}
