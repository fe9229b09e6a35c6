package com.obbetro.listener.tracker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.obbetro.listener.tracker.events.MPagePing;
import com.obbetro.listener.tracker.events.MPageView;
import com.obbetro.listener.tracker.events.MUnstructured;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Wraps one MTracker and, when activity tracking is on, adds a touch-counting view to the activity
 * window and starts a ping thread. Each build adds another view and starts another thread.
 */
public class MListener {

	/**
	 * Tag used on log messages.
	 */
	private final static String TAG = MTracker.class.getSimpleName();

	protected String collectorUrl;
	protected Activity activity;
	protected Context appContext;
	protected String customerId;
	protected String market;
	protected String appId;
	protected Boolean enableActivityTracking;
	protected Integer activityTrackingMinVisitTime;
	protected Integer activityTrackingMinHeartBeatTime;
	protected MRequestCallback eventCompleteCallback;
	protected MLogger.LogLevel logLevel;

	private volatile Boolean appActive = true;
	private Integer touchCount = 0;

	private MTracker tracker;

	public MListener(Builder newBuilder) {
		this.collectorUrl = newBuilder.collectorUrl;
		this.activity = newBuilder.activity;
		this.appContext = newBuilder.appContext;
		this.customerId = newBuilder.customerId;
		this.market = newBuilder.market;
		this.appId = newBuilder.appId;
		this.enableActivityTracking = newBuilder.enableActivityTracking;
		this.activityTrackingMinVisitTime = newBuilder.activityTrackingMinVisitTime;
		this.activityTrackingMinHeartBeatTime = newBuilder.activityTrackingMinHeartBeatTime;
		this.eventCompleteCallback = newBuilder.eventCompleteCallback;
		this.logLevel = newBuilder.logLevel;

		// Always starts idle, whatever the field initializer says. Pings without touches go out
		// only after setAppActive.
		appActive = false;

		MDevice device = new MDevice(appContext);

		tracker = new MTracker
				.Builder(collectorUrl, MConstants.HttpMethod.GET, "Acme", appId,
				          appContext, customerId, market)
				.level(logLevel)
				.base64(true)
				.device(device)
				.threadCount(1)
				.requestSecurity(newBuilder.requestSecurity)
				.requestCallback(eventCompleteCallback)
				.build();

		if (enableActivityTracking && activity != null) {

			// Invisible zero-sized view that counts touches on the activity window
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(0,0,0,0, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
			// The window is zero-sized, so every touch on the activity lands outside it.
			// FLAG_WATCH_OUTSIDE_TOUCH delivers those touches here as ACTION_OUTSIDE,
			// FLAG_NOT_TOUCH_MODAL still lets them reach the activity, and FLAG_NOT_FOCUSABLE
			// keeps key input on the activity.
			final WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
			final View vw = new View(activity);
			vw.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch (View view, MotionEvent event) {
					// Runs on the UI thread, while the ping task reads and resets the count on the
					// worker thread. Returning false leaves the event unconsumed.
					synchronized (MListener.this) {
						touchCount ++;
					}
					return false;
				}
			});

			wm.addView(vw, params);

			// Periodically sends a ping while the app is active or was touched
			final ScheduledExecutorService worker = new ScheduledThreadPoolExecutor(1);
			// The first ping comes after activityTrackingMinVisitTime seconds, then one every
			// activityTrackingMinHeartBeatTime seconds. With the defaults 30 and 10, pings come at
			// 30 s, 40 s, 50 s and so on. A period of zero or less makes scheduleAtFixedRate throw
			// IllegalArgumentException, and a null Integer throws on unboxing.
			worker.scheduleAtFixedRate(new Runnable() {
				@Override
				public void run() {

					// An idle app with no touches since the last tick sends nothing. Otherwise the
					// ping carries the touches counted since the last tick.
					Integer touches;
					synchronized (MListener.this) {
						touches = touchCount;
						// Reset on every tick, sent or not, so each ping reports one interval only.
						touchCount = 0;
					}
					if (isAppActive() || touches > 0) {
						tracker.track(new MPagePing
										.Builder()
										.touchEvent(touches)
										.build());
					}

				}
			}, activityTrackingMinVisitTime, activityTrackingMinHeartBeatTime, TimeUnit.SECONDS);

			// Stops the ping thread and removes the touch view when the activity is destroyed
			activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
				@Override
				public void onActivityCreated(Activity a, Bundle b) {}
				@Override
				public void onActivityStarted(Activity a) {}
				@Override
				public void onActivityResumed(Activity a) {}
				@Override
				public void onActivityPaused(Activity a) {}
				@Override
				public void onActivityStopped(Activity a) {}
				@Override
				public void onActivitySaveInstanceState(Activity a, Bundle b) {}
				@Override
				public void onActivityDestroyed(Activity a) {
					if (a == activity) {
						worker.shutdownNow();
						wm.removeViewImmediate(vw);
						a.getApplication().unregisterActivityLifecycleCallbacks(this);
					}
				}
			});
		}

	}

	public Boolean isAppActive() {
		return appActive;
	}

	public MListener setAppIdle() {
		appActive = false;
		return this;
	}

	public MListener setAppActive() {
		appActive = true;
		return this;
	}

	/**
	 * Sends an event to the backend
	 *
	 * @param event the MEvent to be tracked
	 */
	public void track(MPageView event) {
		tracker.track(event);
	}

	/**
	 * Sends an event to the backend
	 *
	 * @param event the MEvent to be tracked
	 */
	public void track(MUnstructured event) {
		tracker.track(event);
	}

	/**
	 * Sends an event to the backend
	 *
	 * @param event the MEvent to be tracked
	 */
	public void track(MPagePing event) {
		tracker.track(event);
	}


	public static class Builder {
		protected String collectorUrl = "www.i.collector.example";
		protected String appId = "v1";
		protected Boolean enableActivityTracking = false;
		protected Integer activityTrackingMinVisitTime = 30;
		protected Integer activityTrackingMinHeartBeatTime = 10;
		/**
		 * The default is a no-op callback, so this field is never null.
		 */
		protected MRequestCallback eventCompleteCallback = defaultCallback();
		protected MLogger.LogLevel logLevel = MLogger.LogLevel.OFF;
		protected MConstants.RequestSecurity requestSecurity = null;
		protected final Activity activity;
		protected final Context appContext;
		protected final String customerId;
		protected final String market;

		public Builder(Activity activity, String customerId, String market) {
			this.activity = activity;
			// The activity must be non-null, since getApplicationContext is called on it here.
			this.appContext = activity.getApplicationContext();
			this.customerId = customerId;
			this.market = market;
		}

		/**
		 * Sets the collector URL
		 * 
		 * @param collectorUrl the collector URL
		 * @return itself
		 */
		public Builder collectorUrl(String collectorUrl) {
			this.collectorUrl = collectorUrl;
			return this;
		}

		/**
		 * Sets whether requests go to the collector over HTTP or HTTPS (the default)
		 *
		 * @param requestSecurity the request security
		 * @return itself
		 */
		public Builder requestSecurity(MConstants.RequestSecurity requestSecurity) {
			this.requestSecurity = requestSecurity;
			return this;
		}

		/**
		 * Sets the application ID
		 * 
		 * @param appId the application ID
		 * @return itself
		 */
		public Builder appId(String appId) {
			this.appId = appId;
			return this;
		}

		/**
		 * Enable or disable Activity Tracking
		 * 
		 * @param enableActivityTracking whether activity tracking is enabled
		 * @return itself
		 */
		public Builder enableActivityTracking(Boolean enableActivityTracking) {
			this.enableActivityTracking = enableActivityTracking;
			return this;
		}

		/**
		 * Sets the delay in seconds before the first activity ping
		 * 
		 * @param activityTrackingMinVisitTime the initial delay in seconds
		 * @return itself
		 */
		public Builder activityTrackingMinVisitTime(Integer activityTrackingMinVisitTime) {
			this.activityTrackingMinVisitTime = activityTrackingMinVisitTime;
			return this;
		}

		/**
		 * Sets the interval in seconds between activity pings to the backend
		 * 
		 * @param activityTrackingMinHeartBeatTime the interval in seconds
		 * @return itself
		 */
		public Builder activityTrackingMinHeartBeatTime(Integer activityTrackingMinHeartBeatTime) {
			this.activityTrackingMinHeartBeatTime = activityTrackingMinHeartBeatTime;
			return this;
		}

		/**
		 * Sets the event callback
		 *
		 * @param callback the callback that indicate when event is sent
		 * @return itself
		 */
		public Builder setEventCompleteCallback(MRequestCallback callback) {
			// Null keeps the current callback instead of clearing it.
			if (callback != null) {
				this.eventCompleteCallback = callback;
			}

			return this;
		}

		/**
		 * Sets the log level
		 * 
		 * @param logLevel the log level
		 * @return itself
		 */
		public Builder logLevel(MLogger.LogLevel logLevel) {
			this.logLevel = logLevel;
			return this;
		}

		/**
		 * Creates a new MListener
		 * 
		 * @return built listener
		 */
		public MListener build() {
			return new MListener(this);
		}

		/**
		 * Default implementation for MRequestCallback
		 * 
		 * @return the default callback
		 */
		private MRequestCallback defaultCallback() {
			return new MRequestCallback() {

				@Override
				public void onSuccess(int statusCode) {
					// It can always be overwritten using setEventCompleteCallback
				}

				@Override
				public void onFailure(int statusCode, int errorCode) {
					// It can always be overwritten using setEventCompleteCallback
				}
			};
		}
	}
}
