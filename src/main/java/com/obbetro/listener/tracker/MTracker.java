package com.obbetro.listener.tracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.obbetro.listener.tracker.MConstants.HttpMethod;
import com.obbetro.listener.tracker.MConstants.RequestSecurity;
import com.obbetro.listener.tracker.MLogger.LogLevel;
import com.obbetro.listener.tracker.events.MEvent;
import com.obbetro.listener.tracker.events.MPagePing;
import com.obbetro.listener.tracker.events.MPageView;
import com.obbetro.listener.tracker.events.MUnstructured;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Builds each event's payload and adds customer, device, page and visit fields. It then sends the
 * payload as a GET query to the collector from an MExecutor thread.
 */
public class MTracker {

	private final OkHttpClient client = new OkHttpClient();

	/**
	 * Tracker library version sent on each request.
	 */
	protected final String trackerVersion = "andr-1.0.4";

	/**
	 * Pre-defined Preferences filename.
	 */
	private static final String PREFS_NAME = "MatherPrefs";

	/**
	 * Tag used on log messages.
	 */
	private final static String TAG = MTracker.class.getSimpleName();

	
	protected final String collectorUrl;
	protected final HttpMethod httpMethod;
	protected final String namespace;
	protected final String appId;
	protected final Context context;
	protected final String customerId;
	protected final String market;
	protected final boolean base64Encoded;
	protected final RequestSecurity requestSecurity;
	protected final MDevice device;
	protected final String devicePlatform;
	protected final LogLevel level;
	protected final int threadCount;
	protected final long lastVisitInterval;
	protected final MRequestCallback requestCallback;
	private final SharedPreferences prefs;
	private String pageId = "";

	/**
	 * Tracker Version sent on each request.
	 */
	public String getTrackerVersion() {
		return trackerVersion;
	}

	/**
	 * Gets the device instance associated with this tracker instance
	 * 
	 * @return the Device
	 */
	public MDevice getDevice() {
		return this.device;
	}

	/**
	 * Gets the namespace set for this tracker instance
	 * 
	 * @return the namespace
	 */
	public String getNamespace() {
		return this.namespace;
	}

	/**
	 * Gets the app ID set for this tracker instance
	 * 
	 * @return the app ID
	 */
	public String getAppId() {
		return this.appId;
	}

	/**
	 * Gets whether base64 encode payload on this tracker instance
	 * 
	 * @return whether to base64 encode payload
	 */
	public boolean getBase64Encoded() {
		return this.base64Encoded;
	}

	/**
	 * Gets the platform set for this tracker instance
	 * 
	 * @return the platform
	 */
	public String getPlatform() {
		return this.devicePlatform;
	}

	/**
	 * Gets the logger level set for this tracker instance
	 * 
	 * @return the logger level
	 */
	public LogLevel getLogLevel() {
		return this.level;
	}

	/**
	 * Gets the thread count set for this tracker instance
	 * 
	 * @return the thread count
	 */
	public int getThreadCount() {
		return this.threadCount;
	}

	public MTracker(Builder builder) {

		this.collectorUrl = builder.collectorUrl;
		this.httpMethod = builder.httpMethod;
		this.appId = builder.appId;
		this.context = builder.context;
		this.customerId = builder.customerId;
		this.market = builder.market;
		this.base64Encoded = builder.base64Encoded;
		this.requestSecurity = builder.requestSecurity;
		this.namespace = builder.namespace;
		this.device = builder.device;
		this.devicePlatform = builder.devicePlatform;
		this.level = builder.logLevel;
		// Values below 1 become 1.
		this.threadCount = builder.threadCount >= 1 ? builder.threadCount : 1;
		// The default of 30 minutes gives 30 * 60 * 1000 = 1,800,000 ms. The multiplication runs
		// in long because the builder field is long.
		this.lastVisitInterval = builder.lastVisitIntervalMins * 60 * 1000;
		this.requestCallback = builder.requestCallback;

		// Configure concurrency
		MExecutor.setThreadCount(this.threadCount);

		// Initialize preferences
		this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		// Configure OkHttp
		this.client.setConnectTimeout(15, TimeUnit.SECONDS);
		// Requests are synchronous on the executor thread. These limits bound how long one
		// tracking task can block it: up to 15 s to connect and 15 s per read.
		this.client.setReadTimeout(15, TimeUnit.SECONDS);

		// Initialize logger
		MLogger.updateLogLevel(builder.logLevel);

		MLogger.v(TAG, "MTracker created successfully.");
	}

	
	/**
	 * Returns the HTTP status code, or -1 when an IOException ends the call. Error statuses are
	 * returned like any other code.
	 */
	private int requestBuilderGet(MPayload description) {
		Uri.Builder uriBuilder;
		
		// Any value other than HTTP, including the builder's null default, gives https.
		if(requestSecurity == RequestSecurity.HTTP) {
			uriBuilder = Uri.parse("http://" + collectorUrl).buildUpon();	
		}
		else {
			uriBuilder = Uri.parse("https://" + collectorUrl).buildUpon();
		}
		
		// Only GET adds the "i" path segment.
		if(httpMethod == HttpMethod.GET) {
			uriBuilder.appendPath("i");
		}
		
		HashMap<String, Object> payload = (HashMap<String, Object>) description.getMap();
        Set<String> payloadKeys = payload.keySet();
        for (String key : payloadKeys) {
            // Every payload value must be a String. Any other type throws ClassCastException,
            // which addEventPayload catches, and the event is dropped. Uri.Builder encodes keys
            // and values.
            uriBuilder.appendQueryParameter(key, (String) payload.get(key));
        }
		
		String url = uriBuilder.build().toString();
		Request request = new Request.Builder()
		                      .url(url).get()
		                      .build();
		
		try {
		    MLogger.d(TAG, "Sending request: %s", request);
			// This blocks, so it must not run on the main thread, where Android rejects network
			// calls.
			com.squareup.okhttp.Response response = client.newCall(request).execute();
			int code = response.code();
			response.body().close();
			return code;
		} catch (IOException e) {
			MLogger.e(TAG, "Request sending failed: %s", e.toString());
			return -1;
		}
	}
	
	
	/**
	 * Sends an event to the backend
	 * 
	 * @param event the MEvent to be tracked
	 */
	public void track(final MPageView event) {
		// Building and sending happen on an MExecutor thread, so track returns at once.
		MExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				
				MPayload description = addEventPayload(event.getPayload(), event);
				MLogger.v(TAG, "Tracking Page View Event: %s", description);
				
			}
		});
		
	}
	
	/**
	 * Sends an event to the backend
	 * 
	 * @param event the MEvent to be tracked
	 */
	public void track(final MUnstructured event) {
		MExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				
				MPayload description = addEventPayload(event.getPayload(), event);
				MLogger.v(TAG, "Tracking Page Ping Event: %s", description);
				
			}
		});
	}

	/**
	 * Sends an event to the backend
	 * 
	 * @param event the MEvent to be tracked
	 */
	public void track(final MPagePing event) {
		MExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				
				MPayload description = addEventPayload(event.getPayload(), event);
				MLogger.v(TAG, "Tracking Page Ping Event: %s", description);
				
			}
		});
	}


	private MPayload addEventPayload(MPayload payload, MEvent event) {

		MPayload modPayload = new MPayload();
		
		try {
			final Long nowNumber = System.currentTimeMillis();
			
			// The event's own fields go in first, then the common fields.
			modPayload.addMap(this.getPayloadMap(payload));

			modPayload.add("cid", customerId);
			modPayload.add("mrk", market);
			modPayload.add("p", devicePlatform);
			modPayload.add("aid", appId);
			modPayload.add("tna", namespace);
			modPayload.add("tv", getTrackerVersion());
			modPayload.add("tid", MUtil.getEventId());
			modPayload.add("dtm", Long.toString(nowNumber));
			modPayload.add("tz", TimeZone.getDefault().getID());
			modPayload.add("lang", Locale.getDefault().toString().replaceAll("_", "-"));
			modPayload.add("cs", Charset.defaultCharset().displayName());
			modPayload.add("f_java", "1");


			// Page
			if("pv".equals(payload.get("e"))) {
				// Only a page view starts a new page ID. Later pings and unstructured events reuse
				// it, which ties them to the last page view. Events sent before any page view
				// carry the initial pageId.
				pageId = MUtil.getEventId();
			}
			modPayload.add("pid", pageId);
			
			// Dimensions
			DisplayMetrics  metrics = new DisplayMetrics();
			WindowManager wm = null;
			wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(metrics);
			// Height comes before width, e.g. "1920x1080" on a portrait 1080x1920 screen.
			modPayload.add("vp", Integer.toString(metrics.heightPixels) + "x" + Integer.toString(metrics.widthPixels));

			
			// Device based IDs
			String duid = prefs.getString("duid", "");
			// Generated on the first event and stored in preferences, so it stays the same across
			// launches until app data is cleared.
			if (duid.isEmpty()) {
				duid = MUtil.getEventId();
				prefs.edit().putString("duid", duid).commit();
			}
			modPayload.add("duid", duid);
			
			
			// Retrieving stored properties
			Long nowVisitTime = nowNumber;
			Long lastVisitTime = prefs.getLong("lastVisitTime", 0);
			Long visitCount = prefs.getLong("visitCount", 0);

			// Updates stored properties and visitCount
			if ((nowVisitTime - lastVisitTime) >= lastVisitInterval) {
				visitCount++;
				SharedPreferences.Editor editor = prefs.edit();
				editor.putLong("lastVisitTime", nowVisitTime);
				editor.putLong("visitCount", visitCount);
				editor.commit();
			}
				
			modPayload.add("vid", Long.toString(visitCount));
			modPayload.add("lang", Locale.getDefault().toString().replaceAll("_", "-"));

			// Device location and mobile fields are added only when the device reports any.
			if(device != null) {
				if (!device.getDeviceLocation().isEmpty()) {
					modPayload.addMap(device.getDeviceLocation(), this.base64Encoded, "mlx", "mlo");
				}

				if (!device.getDeviceMobile().isEmpty()) {
					modPayload.addMap(device.getDeviceMobile(), this.base64Encoded, "mx", "mo");
				}
			}
			
			MLogger.v(TAG, "Request ready for sending: %s", modPayload);

			int code = requestBuilderGet(modPayload);
			// A 2xx answer counts as sent; any other code, or -1 with no answer, as failed.
			if (requestCallback != null) {
				if (code >= 200 && code < 300)
					requestCallback.onSuccess(code);
				else
					requestCallback.onFailure(code, code);
			}

		} catch (Exception e){
		    e.printStackTrace();
		}
		return modPayload;
	}

	/**
	 * Gets the HashMap from the payload
	 * 
	 * @param payload
	 *            the payload
	 * @return the HashMap
	 */
	private Map<String, Object> getPayloadMap(MPayload payload) {
		return payload.getMap();
	}

	/**
	 * Builder for Tracker
	 * 
	 *
	 */
	public static class Builder {

		/**
		 * The collector URL
		 */
		protected final String collectorUrl;

		/**
		 * The http method used in the request
		 */
		protected final HttpMethod httpMethod;

		/**
		 * The request security; requests go over HTTPS unless set to HTTP.
		 */
		protected RequestSecurity requestSecurity = null;

		/**
		 * The namespace set for this tracker instance.
		 */
		protected final String namespace;

		/**
		 * The app ID set for this tracker instance.
		 */
		protected final String appId;

		/**
		 * Context used to access device functions.
		 */
		protected final Context context;

		/**
		 * Optional Device instance to abstract device related functions.
		 */
		protected MDevice device = null;
		
		/**
		 * The collector identification to be send in all events
		 */
		protected final String customerId;
		
		/**
		 * The market identification to be send in all events
		 */
		protected final String market;

		/**
		 * Whether to base64 encode payload
		 */
		protected boolean base64Encoded = true;

		/**
		 * The platform set for this tracker instance.
		 */
		protected String devicePlatform = "mob";

		/**
		 * The logger level set for this tracker instance.
		 */
		protected LogLevel logLevel = LogLevel.OFF;

		/**
		 * The thread count set for this tracker instance.
		 */
		protected int threadCount = 1;

		/**
		 * The last visit time set for this tracker instance in minutes.
		 */
		protected long lastVisitIntervalMins = 30;

		/**
		 * Told of the outcome of each request, if set.
		 */
		protected MRequestCallback requestCallback = null;

		/**
		 * Constructs a Tracker Builder
		 * 
		 * @param collectorUrl the URL used to send the events
		 * @param httpMethod the GET or POST method used to send the events
		 * @param namespace the tracker namespace
		 * @param appId the application ID
		 * @param context the Android Context
		 */
		public Builder(String collectorUrl, HttpMethod httpMethod, String namespace, String appId, Context context, String customerId, String market) {
			this.collectorUrl = collectorUrl;
			this.httpMethod = httpMethod;
			this.namespace = namespace;
			this.appId = appId;
			this.context = context;
			this.customerId = customerId;
			this.market = market;
		}
		
		/**
		 * Sets whether requests are sent over HTTP or HTTPS. Default value is HTTPS.
		 * 
		 * @param requestSecurity the request security
		 * @return itself
		 */
		public Builder requestSecurity(RequestSecurity requestSecurity) {
			this.requestSecurity = requestSecurity;
			return this;
		}
				
		/**
		 * Sets the device instance used by this tracker instance.
		 * 
		 * @param device the MDevice used to abstract some device functions.
		 * @return itself
		 */
		public Builder device(MDevice device) {
			this.device = device;
			return this;
		}

		/**
		 * Sets whether to use base64 encoding for payload. Default value is true.
		 * 
		 * @param base64Encoded whether to use base64 encoding for payload
		 * @return itself
		 */
		public Builder base64(Boolean base64Encoded) {
			// The Boolean is unboxed, so null throws NullPointerException.
			this.base64Encoded = base64Encoded;
			return this;
		}

		/**
		 * Set the platform for this tracker instance. 
		 * 
		 * @param devicePlatform the platform
		 * @return itself
		 */
		public Builder platform(String devicePlatform) {
			this.devicePlatform = devicePlatform;
			return this;
		}

		/**
		 * Sets the log level.
		 * 
		 * @param level the log level
		 * @return itself
		 */
		public Builder level(LogLevel level) {
			this.logLevel = level;
			return this;
		}

		/**
		 * Sets the expected number of threads. Default value is 1.
		 * 
		 * @param expectedThreadCount How many threads are expected to access it.
		 * @return itself
		 */
		public Builder threadCount(int expectedThreadCount) {
			this.threadCount = expectedThreadCount;
			return this;
		}
		
		/**
		 * Sets the last visit time threshold in minutes. A visit is considered over
		 * if last visit occurred more than that value in minutes.
		 * 
		 * @param lastVisitIntervalMins the last visit time in minutes
		 * @return itself
		 */
		public Builder lastVisitIntervalMins(long lastVisitIntervalMins) {
			this.lastVisitIntervalMins = lastVisitIntervalMins;
			return this;
		}

		/**
		 * Sets the callback told of the outcome of each request.
		 * 
		 * @param requestCallback the callback
		 * @return itself
		 */
		public Builder requestCallback(MRequestCallback requestCallback) {
			this.requestCallback = requestCallback;
			return this;
		}

		/**
		 * Creates a new MTracker
		 * 
		 * @return built tracker
		 */
		public MTracker build() {
			return new MTracker(this);
		}
	}
}
