/*
 * Background task that runs the shared push-registration flow from the splash screen using the
 * Amazon Device Messaging implementation.
 */
package com.melvirex.adm;

import com.lorsavan.activity.SplashActivity;
import com.melvirex.PushBaseAsyncTask;

public class ADMEnableAndRegister extends PushBaseAsyncTask {
	public ADMEnableAndRegister(SplashActivity splashActivity){
		super(splashActivity);
	}
	@Override
	protected Boolean doInBackground(Object... params) {
		return super.doInBackground(new ADMPushNotification());
	}
}
