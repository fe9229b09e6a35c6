/*
 * Validates one piece of content off the main thread, taking app id, content id and two
 * "true"/"false" flags, and passes them to the paywall singleton's ta_validateContent. The task
 * yields true when no paywall instance exists.
 */
package com.quadevia.paywall;

import android.os.AsyncTask;

import com.lorsavan.Log;

/**
 * This class is an asyncronous task to validate content
 */
public class TaMeteredPaywallValidateTask extends AsyncTask<String, Void, Boolean> {

	/**
	 * This class is an asyncronous task
	 */
	public TaMeteredPaywallValidateTask() {
		super();
	}

	@Override
	protected Boolean doInBackground(String... strings) {

		try {
			String app_id = strings[0];
            String aci = strings[1];
			// Only the exact text "true" sets a flag; a null argument throws.
			boolean compact = strings[2].equals("true");
			boolean pdf = strings[3].equals("true");
			boolean result = true;

			if (TaMeteredPaywall.getInstance() == null) {
				result = true;
			} else {
				// Zero or a negative value means the content is refused.
				if (TaMeteredPaywall.getInstance().ta_validateContent(app_id, aci, compact, pdf, null) <= 0) {
					result = false;
				}
			}

			Log.log("PAYWALL_VALIDATE_TASK"," ta_validateContent for app_id "+app_id+" and ACI "+aci+" RESULT = "+result);
			return result;
		} catch (Exception e) { e.printStackTrace(); }

		// Reached only after an exception, such as fewer than four arguments.
		return false;

	}

}
