package com.melvirex;

import android.content.Context;
import android.os.AsyncTask;

import com.library.utilities.StringUtils;
import com.lorsavan.activity.SplashActivity;

/**
 * Registers the push provider given as first parameter, then stores its id and reports it to the
 * backend. The result is true when the backend accepted the id.
 */
public abstract class PushBaseAsyncTask extends AsyncTask<Object, Void, Boolean> {
    protected final Context context;

    public PushBaseAsyncTask(SplashActivity splashActivity) {
        this.context = splashActivity.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        if (params.length == 0 || !(params[0] instanceof BasePushNotification)) return false;
        BasePushNotification push = (BasePushNotification) params[0];
        push.setContext(context);
        if (!push.register()) {
            push.log("no registration id yet");
            return false;
        }
        String regId = push.getRegId();
        if (StringUtils.isStringNullOrEmpty(regId)) return false;
        push.storeRegistrationId(regId);
        return push.sendRegistrationIdToBackend();
    }
}
