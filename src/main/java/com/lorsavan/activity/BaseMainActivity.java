/*
 * Base for the app's main activities: it logs lifecycle events, sends advertisement messages on
 * start and on each activity launch, and routes back presses through subclass hooks. A back press
 * goes to a custom handler, a return to the startup activity, or an exit confirmation dialog. A
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, calls
 * onAppForegrounded only while the activity runs and its app side matches the static
 * MainApplication.activeAppSide, which onStart sets. Subclasses supply the hooks for closing,
 * foregrounding, startup detection, back handling and their app side.
 */
package com.lorsavan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorsavan.Feedback;
import com.lorsavan.LoginManager;
import com.lorsavan.MainApplication;
import com.lorsavan.SharedFunctions;
import com.library.dialog.DialogButton;
import com.library.dialog.DialogUtils;
import com.library.listener.OnAlertButtonClickListener;
import com.library.listener.OnDownloadFinishListener;
import com.library.preferences.SPEnter2;
import com.library.utilities.AppUtils;
import com.brasavia.android.BrasaVia;
import com.telsavio.gridview.app.R;

public abstract class BaseMainActivity extends BaseActivity {
    /**
     * Set to this activity in onCreate, so it is null before then.
     */
    public Context mContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        log("onCreate");
        mContext = this;
        // The receiver stays registered from onCreate to onDestroy, so it also hears broadcasts
        // while the activity is stopped; onReceive filters those out.
        IntentFilter foregroundFilter = new IntentFilter("com.rssgridview.app.APP_FOREGROUNDED");
        // From Android 14 an app-defined broadcast receiver must say whether it is exported.
        if (android.os.Build.VERSION.SDK_INT >= 33) registerReceiver(appStateReceiver, foregroundFilter, Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(appStateReceiver, foregroundFilter);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        log("onPostCreate");
    }

    @Override
    public void startActivity(Intent intent) {
        log("startActivity " + intent.toString());
        // Each launch from this screen, with or without a request code, first sends the same
        // advertisement message.
        SharedFunctions.sendAdvertisementMessage(1);
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        log("startActivityForResult " + intent.toString());
        SharedFunctions.sendAdvertisementMessage(1);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onBackPressed() {
        // If it is used temp app, close it
        if (keyBack()) {// if the activity use its own key back function, don't do anything else
            return;
        } else if (getIntent() != null && "1".equals(getIntent().getStringExtra("isStartedFromAnotherApp"))) {
            onCloseActions();
            AppUtils.hardCloseApp();
        }

        // start application again
        if (!isStartupModeActivity()) {
            openStartupActivity();
        } else {
            // ask user to exit application
            String btnCancel = getString(R.string.btn_cancel);
            String alertTitle = null;
            String alertMessage = getString(R.string.msg_exit);
            // Confirming runs the subclass close hook and then closes the app; the cancel button's
            // empty listener does nothing more.
            DialogButton btnExit = new DialogButton(getString(R.string.btn_ok), new OnAlertButtonClickListener() {
                @Override
                public void onClickListener() {
                    onCloseActions();
                    closeApplication();
                }
            });
            DialogButton btnAlertCancel = new DialogButton(btnCancel, new OnAlertButtonClickListener() {
                @Override
                public void onClickListener() {

                }
            });
            DialogUtils.simpleAlertTwoButton(BaseMainActivity.this, alertTitle, alertMessage, btnExit, btnAlertCancel);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        log("onStart");
        // Recorded here, so the receiver matches only activities of the side that started most
        // recently.
        MainApplication.activeAppSide = getAppSide();
        Intent intent = getIntent();
        boolean disablePrestitial = false;
        if (intent != null)
            disablePrestitial = intent.getBooleanExtra("disablePrestitial", false);

        // The prestitial message is skipped only when the launching intent set disablePrestitial
        // to true; the other two messages are sent on every start.
        SharedFunctions.sendAdvertisementMessage(0, getAppSide(), 0);
        if (!disablePrestitial)
            SharedFunctions.sendAdvertisementMessage(17);

        SharedFunctions.sendAdvertisementMessage(2);

        // check feedback
        new Feedback(this, getAppSide()).checkFeedback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        log("onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        log("onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        log("onStop");
    }

    @Override
    protected void onDestroy() {
        log("onDestroy");

        // Login information is cleared each time one of these activities is destroyed, before the
        // receiver is unregistered and the superclass tears down.
        LoginManager.deleteLoginInformation(getApplicationContext(), BrasaVia.wbvJavascriptCore, false);

        if (appStateReceiver != null)
            unregisterReceiver(appStateReceiver);

        super.onDestroy();
    }

    private BroadcastReceiver appStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast is ignored unless isActivityRunning() is true and this activity's side
            // is the one recorded by the latest onStart.
            if (isActivityRunning() && MainApplication.activeAppSide.equals(getAppSide())) {
                onAppForegrounded();
            }
        }
    };


    protected void checkForPSetupChange(final OnDownloadFinishListener listener) {
        // An empty stored URL skips the request and reports success with empty content at once.
        String strUrl = SPEnter2.getString(this, "defaultAndroidUrl");

        if (!"".equals(strUrl)) {
            AQuery aq = new AQuery(this);
            aq.ajax(strUrl, String.class, new AjaxCallback<String>() {
                @Override
                public void callback(String url, String object, AjaxStatus status) {

                    // The listener is called only for a 200 response whose URL is not that string;
                    // in any other case the callback returns without notifying it.
                    if (!url.equals("www.google.com") && status.getCode() == 200) {
                        if (listener != null)
                            listener.onDownloadFinished(true, object);
                    }
                }

            });
        } else if (listener != null) {
            listener.onDownloadFinished(true, "");
        }
    }

    /**
     * Called before the application is closed
     */
    protected abstract void onCloseActions();

    /**
     * Called when the app comes back to the foreground while this activity is running
     */
    protected abstract void onAppForegrounded();

    /**
     * Decides in onBackPressed whether back offers exit or reopens the startup activity.
     */
    protected abstract boolean isStartupModeActivity();

    protected abstract void openStartupActivity();

    protected abstract boolean keyBack();

    /**
     * Passed to the advertisement message and Feedback in onStart, and compared with
     * MainApplication.activeAppSide by the receiver.
     */
    protected abstract String getAppSide();

}
