package com.quadevia.paywall;

import android.content.Context;
import android.os.CountDownTimer;
import android.provider.Settings;

import com.library.listener.HandleFinishListener;

import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.UUID;

/**
 * Utility class for the metered paywall.
 *
 */
public class TaMeteredPaywallUtils {

	/**
	 * Generates an md5 hash of a string
	 *
	 * @param s the string to hash
	 * @return the md5 hash of the given string
	 */
	public static String md5(String s) {
		try {
			// An empty string returns "" instead of the MD5 of no bytes. A null string throws
			// inside the try and also yields "".
			if (s.length()==0) return "";
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();
			StringBuilder hash = new StringBuilder();
			for (byte b : messageDigest) {
				// Masking with 0xFF maps the signed byte to 0..255, and padding keeps two digits
				// per byte. For example, 0x0A gives "0a", so the result is always 32 hex
				// characters.
				StringBuilder string = new StringBuilder(Integer.toHexString(0xFF & b));
				while (string.length() < 2) string.insert(0, "0");
				hash.append(string);
			}
			return hash.toString();
		} catch (Exception e) {       e.printStackTrace();   }
		return "";
	}


	/**
	 * Get a Machine Identification
	 *
	 * @param context of the application
	 * @return Machine Identification
	 */
	public static String getMachineId(Context context) {
		try {
			// A device without an ANDROID_ID gets a random id, which ta_createMACHINE_ID stores for later starts.
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			return md5(androidId != null ? androidId : UUID.randomUUID().toString());
		} catch (Exception e) {       e.printStackTrace();   }
		return "";
	}

	/**
	 * Lets fetch params as a HashMap object from the provided url String
	 *
	 * @param query   url
	 * @return HashMap object
	 */
	public static HashMap<String, String> fetchParams(String query) {
		// Without a '?', indexOf returns -1, so the whole string is parsed as parameters.
		return getParams(query.substring(query.indexOf("?") + 1));
	}

	/**
	 * Lets fetch params as a HashMap object from the provided params String
	 *
	 * @param query   params
	 * @return HashMap object
	 */
	public static HashMap<String, String> getParams(String query) {
		return getParamsWithSeparator(query, "&");
	}

	/**
	 * Lets fetch params as a HashMap object with the provided separator from the provided String
	 * @param query   params
	 * @param separator   separator to use
	 * @return HashMap object
	 */
	public static HashMap<String, String> getParamsWithSeparator(String query, String separator) {
		HashMap<String, String> output;
		output = new HashMap<>();
		if (query != null) {
			// split treats the separator as a regular expression.
			String[] pairs = query.split(separator);
			for (String s : pairs) {
				// Limit 2 keeps any later '=' in the value, so "k=a=b" gives k -> "a=b". Pieces
				// without '=' are dropped, "k=" stores an empty value, and a repeated key keeps
				// its last value.
				String[] a = s.split("=", 2);
				if (a.length > 1) output.put(a[0], decode(a[1]));
			}
		}
		return output;
	}

	/**
	 * Decode a url-encoded string, keeping '+' characters as they are
	 *
	 * @param s - url
	 * @return url decoded
	 */
	public static String decode(String s) {
		try {
			// Escaping '+' first keeps it as '+' instead of a space, so "a+b%20c" gives "a+b c".
			// On a malformed escape the input is returned undecoded.
			s = URLDecoder.decode(s.replaceAll("\\+", "%2B"));
		}  catch (Exception ignored) { }
		return s;
	}



	/**
	 * Wait the given time, then notify the listener that it finished
	 *
	 * @param listener to reply finish
	 * @param wait     to finish
	 * @return timer
	 */
	public static CountDownTimer handleFunction(final HandleFinishListener listener, int wait) {
		return new CountDownTimer(wait, wait) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				if (listener != null) listener.onFinish();
			}
		}.start();
	}

}
