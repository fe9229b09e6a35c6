/*
 * ADM flavour of the push helper: it registers with ADM, reads its registration id and reports its
 * service as "adm".
 */
package com.melvirex.adm;

import com.amazon.device.messaging.ADM;
import com.melvirex.BasePushNotification;

public class ADMPushNotification extends BasePushNotification {
	@Override
	public boolean register() {
		ADM adm = new ADM(getContext());
		boolean isSuccessful = false;
		if (adm.isSupported()) {
		    final String registrationId = adm.getRegistrationId();
		    if (registrationId != null) {
		        isSuccessful = true;
		    }
		    // With no id yet, registration is started asynchronously and this call returns false;
		    // the id later reaches ADMMessageHandler.onRegistered. Unsupported devices also return
		    // false.
		    if (registrationId == null) {
		        adm.startRegister();
		    }
		}
		return isSuccessful;
	}
	@Override
	public String getRegId() {
		String regId = "";
		try {
			regId = new ADM(getContext()).getRegistrationId();
			log(regId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return regId;
	}
	@Override
	public String getService() {
		return "adm";
	}
}
