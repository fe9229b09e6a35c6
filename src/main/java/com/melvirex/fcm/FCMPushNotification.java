/*
 * FCM flavour of the push helper: register caches the current Firebase token under
 * "registration_id", and getRegId reads that cached value back.
 */
package com.melvirex.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.library.preferences.SPEnter2;
import com.library.utilities.StringUtils;
import com.melvirex.BasePushNotification;

public class FCMPushNotification extends BasePushNotification {
	@Override
	public boolean register() {
		boolean success = false;
		try {
			String regid = FirebaseInstanceId.getInstance().getToken();
			// A null or empty token is neither cached nor counted, so register returns false and
			// any earlier cached id stays in place.
			if(!StringUtils.isStringNullOrEmpty(regid)){
				SPEnter2.setString(getContext(), "registration_id", regid);
            	success = true;
            }
		}
		catch (NullPointerException exception){
			// no token available; registration is reported as unsuccessful
		}
		
		return success;
	}
	@Override
	public String getRegId() {
		String regId = SPEnter2.getString(getContext(), "registration_id");
		log(regId);
		return regId;
	}
	@Override
	public String getService() {
		return "fcm";
	}
}
