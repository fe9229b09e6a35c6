/*
 * Background task that runs the shared push-registration flow from the splash screen using the
 * Firebase Cloud Messaging implementation.
 */
package com.melvirex.fcm;

import com.lorsavan.activity.SplashActivity;
import com.melvirex.PushBaseAsyncTask;

public class FCMEnableAndRegister extends PushBaseAsyncTask {
	public FCMEnableAndRegister(SplashActivity splashActivity){
		super(splashActivity);
	}
	@Override
	protected Boolean doInBackground(Object... params) {
		return super.doInBackground(new FCMPushNotification());
	}
}
