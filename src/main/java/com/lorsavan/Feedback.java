/*
 * Decides when to ask the user whether they like the app, and sends the answer on to a store
 * review or an email to support. The constructor reads stored review flags from SPFeedback and
 * tuning values from PSetup. Where PSetup has no value, it falls back to the field defaults or to
 * string resources. checkFeedback is the entry point: across calls it counts active days in
 * SPFeedback and opens the first dialog once a threshold is passed. A yes leads to askForReview
 * and openAppRating, a no to askForWrittenFeedback, and each choice is tracked through
 * sendAnalytics with a path built from the constants below.
 */
package com.lorsavan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.InputType;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.library.preferences.SPFeedback;
import com.library.utilities.AppUtils;
import com.library.utilities.DateUtils;
import com.library.utilities.StringUtils;
import com.brasavia.android.module.analytics.GoogleAnalyticsModel;
import com.telsavio.gridview.app.R;

import java.util.List;

public class Feedback {

	private static final String TAG = "FEEDBACK";
	/**
	 * Segments are joined onto this base to form the tracked path of each choice, for example base
	 * + /no + /sendEmailToSupport + /yes when the user sends written feedback.
	 */
	private static final String ANALYTICS_PATH = "/feedback/android/doYouLikeTheApp"; 
	private static final String ANALYTICS_PATH_RESPONSE_YES = "/yes"; 
	private static final String ANALYTICS_PATH_RESPONSE_NO = "/no"; 
	private static final String ANALYTICS_PATH_SEND_EMAIL = "/sendEmailToSupport"; 
	private static final String ANALYTICS_PATH_LEFT_REVIEW = "/sendReviewToGooglePlay"; 
	private static final String ANALYTICS_PATH_RESPONSE_DONT_SHOW_AGAIN = "/dontShowAgain"; 
	/**
	 * The dialogs built here are attached to this Activity's window.
	 */
	private Activity mContext;
	/**
	 * Session gap window in milliseconds: a gap above the lower bound and below the upper bound
	 * counts as another consecutive active day, and a gap above the upper bound starts a new
	 * streak.
	 */
	private long feedbackLowerActiveDateRange = 24 * 60 * 60 * 1000; // 1 day
	private long feedbackUpperActiveDateRange = 72 * 60 * 60 * 1000; // 3 days
	/**
	 * Day counts that must be exceeded before the prompt shows; checkFeedback compares with
	 * strictly greater, so with 7 the prompt comes on the eighth counted day.
	 */
	private int feedbackActiveDaysToShow = 7;
	private int feedbackTotalDaysToShow = 20;
	private String feedbackRequestFeedbackTitle = "";
	private String feedbackRequestReviewFeedbackTitle = "";
	private String feedbackAskForFeedback = "";
	private String appSide = "epaper";
	private String feedbackEmailForFeedback = "";

	/**
	 * The review flags are read once in the constructor; the dialog buttons write changes only to
	 * SPFeedback, so those changes take effect for the next Feedback instance.
	 */
	private boolean feedbackEnable = false, feedbackShowDontShowAgain = false, userAlreadyLeftReview = false, userNoShowReviewDialog = false, resetReviewStatusAfterUpgrade = true;

	public Feedback(Activity context, String appSide) {
		this.mContext = context;
		this.appSide = appSide;
		
		userAlreadyLeftReview = SPFeedback.getBoolean(mContext, "userLeftReview");
		userNoShowReviewDialog = SPFeedback.getBoolean(mContext, "userNoShowReviewDialog");

		// A flag is on only when its PSetup value is exactly "1"; a missing or any other value
		// leaves it off.
		feedbackEnable = "1".equals(PSetup.getInstance().get("feedbackEnable")) ? true : false;
		feedbackShowDontShowAgain = "1".equals(PSetup.getInstance().get("feedbackShowDontShowAgain")) ? true : false;

		// PSetup gives the range in days, and it is converted here to milliseconds: "2" becomes 2
		// × 86,400,000 = 172,800,000. A value that is not numeric keeps the default.
		if (StringUtils.isLong(PSetup.getInstance().get("feedbackLowerActiveDateRange"))) {
			feedbackLowerActiveDateRange = Long.parseLong(PSetup.getInstance().get("feedbackLowerActiveDateRange")) * (24 * 60 * 60 * 1000);
		}

		if (StringUtils.isLong(PSetup.getInstance().get("feedbackUpperActiveDateRange"))) {
			feedbackUpperActiveDateRange = Long.parseLong(PSetup.getInstance().get("feedbackUpperActiveDateRange")) * (24 * 60 * 60 * 1000);
		}

		// Day thresholds are used as given; a value that is not an integer keeps the default.
		if (StringUtils.isInt(PSetup.getInstance().get("feedbackActiveDaysToShow"))) {
			feedbackActiveDaysToShow = Integer.parseInt(PSetup.getInstance().get("feedbackActiveDaysToShow"));
		}

		if (StringUtils.isInt(PSetup.getInstance().get("feedbackTotalDaysToShow"))) {
			feedbackTotalDaysToShow = Integer.parseInt(PSetup.getInstance().get("feedbackTotalDaysToShow"));
		}

		// Each text prefers a PSetup override and otherwise uses the bundled string resource.
		if (PSetup.getInstance().has("feedbackRequestFeedbackTitle")) {
			feedbackRequestFeedbackTitle = PSetup.getInstance().get("feedbackRequestFeedbackTitle");
		} else {
			feedbackRequestFeedbackTitle = mContext.getResources().getString(R.string.title_request_feedback);
		}

		if (PSetup.getInstance().has("feedbackRequestReviewFeedbackTitle")) {
			feedbackRequestReviewFeedbackTitle = PSetup.getInstance().get("feedbackRequestReviewFeedbackTitle");
		} else {
			feedbackRequestReviewFeedbackTitle = mContext.getResources().getString(R.string.title_request_review_feedback);
		}

		if (PSetup.getInstance().has("feedbackAskForFeedback")) {
			feedbackAskForFeedback = PSetup.getInstance().get("feedbackAskForFeedback");
		} else {
			feedbackAskForFeedback = mContext.getResources().getString(R.string.msg_ask_for_feedback);
		}

		if (PSetup.getInstance().has("feedbackEmailForFeedback")) {
			feedbackEmailForFeedback = PSetup.getInstance().get("feedbackEmailForFeedback");
		} else {
			feedbackEmailForFeedback = mContext.getResources().getString(R.string.email_feedback);
		}
		
		// True when the version stored with the last review differs from the running version name,
		// so a review left in another version no longer blocks the prompt.
		resetReviewStatusAfterUpgrade = ! AppUtils.getAppVersionName().equals(SPFeedback.getString(mContext, "userLeftReviewAppVersion"));
	}

	/**
	 * This is the main condition to enable feedback
	 */
	private boolean baseFeedbackCondition() {
		// All three must hold: feedback is enabled in PSetup, either no review is recorded or the
		// recorded review is from another version, and the user has not chosen do-not-show.
		if (feedbackEnable && (!userAlreadyLeftReview || resetReviewStatusAfterUpgrade) && !userNoShowReviewDialog) {
			return true;
		}
		return false;
	}

	/**
	 * Check the conditions to show the feedback dialog
	 */
	public void checkFeedback() {
		// Once a session date exists, the gap since that date decides whether this call extends
		// the streak, starts a new one, or is ignored. When the base condition fails, nothing is
		// counted or stored.
		if (SPFeedback.contains(mContext, "dateSession") && baseFeedbackCondition()) { // session started
			// With the defaults, a call 30 hours after the stored date falls inside the 24–72 hour
			// window, and one 80 hours later takes the else-if branch.
			Long timeDif = System.currentTimeMillis() - SPFeedback.getLong(mContext, "dateSession");
			
			if (timeDif > feedbackLowerActiveDateRange && timeDif < feedbackUpperActiveDateRange) {
				int activeDaysNear = SPFeedback.getInteger(mContext, "activeDaysNear") + 1 ;
				int activeDaysTotal = SPFeedback.getInteger(mContext, "activeDaysTotal") + 1;
				
				// The stored date moves forward only when a day is counted, so repeated calls
				// within the lower bound keep measuring from the same reference.
				SPFeedback.setLong(mContext, "dateSession", System.currentTimeMillis());
				SPFeedback.setInteger(mContext, "activeDaysTotal", activeDaysTotal);
				SPFeedback.setInteger(mContext, "activeDaysNear", activeDaysNear);
				
				// Example with the defaults: a stored activeDaysNear of 7 becomes 8, which is
				// above 7, so the dialog opens whatever the total is.
				if (activeDaysNear > feedbackActiveDaysToShow) {
					requestUserFeedback();
				} else if (activeDaysTotal > feedbackTotalDaysToShow) {
					requestUserFeedback();
				}
			} else if (timeDif > feedbackUpperActiveDateRange){
				int activeDaysTotal = SPFeedback.getInteger(mContext, "activeDaysTotal") + 1;
				
				SPFeedback.setLong(mContext, "dateSession", System.currentTimeMillis());
				SPFeedback.setInteger(mContext, "activeDaysNear", 1);
				SPFeedback.setInteger(mContext, "activeDaysTotal", activeDaysTotal);
				
				if (activeDaysTotal > feedbackTotalDaysToShow) {
					requestUserFeedback();
				}
			} else {
				// Reached for gaps not above the lower bound, and also for a gap exactly equal to
				// the upper bound; neither changes any stored value.
				Log.log(TAG, "timeDif is less than -> " + feedbackLowerActiveDateRange);
			}
		} else if (!SPFeedback.contains(mContext, "dateSession")) {
			SPFeedback.setLong(mContext, "dateSession", System.currentTimeMillis());
			SPFeedback.setInteger(mContext, "activeDaysNear", 1);
			SPFeedback.setInteger(mContext, "activeDaysTotal", 1);
			SPFeedback.setBoolean(mContext, "userLeftReview", false);
			SPFeedback.setBoolean(mContext, "userNoShowReviewDialog", false);
		}

	}

	/**
	 * Show a simple dialog to get the user's response
	 */
	private void requestUserFeedback() {
		// reset settings
		SPFeedback.setInteger(mContext, "activeDaysNear", 1);
		// Both counters are reset before the dialog appears, so whatever the answer, the
		// thresholds must be passed again before the next prompt.
		SPFeedback.setInteger(mContext, "activeDaysTotal", 1);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(feedbackRequestFeedbackTitle);
		// Not cancelable, so the dialog closes only through one of its buttons.
		builder.setCancelable(false);
		// Yes takes the neutral slot and No the negative slot, which leaves the positive slot for
		// the optional do-not-show button.
		builder.setNeutralButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, final int which) {
				dialog.dismiss();
				askForReview();
			}
		});

		builder.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, final int which) {
				dialog.dismiss();
				askForWrittenFeedback();
			}
		});

		if (feedbackShowDontShowAgain) {
			builder.setPositiveButton(R.string.btn_do_not_show, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, final int which) {
					// Once stored, this flag makes baseFeedbackCondition false for later
					// instances, which stops all further counting and prompts.
					SPFeedback.setBoolean(mContext, "userNoShowReviewDialog", true);
					
					// send tracking
					sendAnalytics(ANALYTICS_PATH +ANALYTICS_PATH_RESPONSE_DONT_SHOW_AGAIN);
					
					dialog.dismiss();
				}
			});
		}
		builder.create().show();
	}

	private void askForReview() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(feedbackRequestReviewFeedbackTitle);
		builder.setCancelable(false);
		// Declining the review is only tracked; no flag is stored, so counting goes on and the
		// question can come back.
		builder.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, final int which) {
				
				// send tracking
				sendAnalytics(ANALYTICS_PATH +ANALYTICS_PATH_RESPONSE_YES +ANALYTICS_PATH_LEFT_REVIEW +ANALYTICS_PATH_RESPONSE_NO);
				
				
				dialog.dismiss();
			}
		});

		builder.setNeutralButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, final int which) {
				// The version name is stored together with the review flag so that the constructor
				// can lift the block once the version changes.
				SPFeedback.setString(mContext, "userLeftReviewAppVersion", AppUtils.getAppVersionName());
				SPFeedback.setBoolean(mContext, "userLeftReview", true);
				
				dialog.dismiss();
				// The store is opened after the dialog is dismissed, and tracking follows.
				openAppRating(mContext);
				
				// send tracking
				sendAnalytics(ANALYTICS_PATH +ANALYTICS_PATH_RESPONSE_YES +ANALYTICS_PATH_LEFT_REVIEW +ANALYTICS_PATH_RESPONSE_YES);
			}
		}).create().show();
	}

	private void askForWrittenFeedback() {
		// The EditText is wrapped in a FrameLayout so that its 50-pixel side margins take effect
		// inside the dialog view.
		FrameLayout container = new FrameLayout(mContext);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = 50;
		params.rightMargin = 50;
		final EditText input = new EditText(mContext);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		input.setLayoutParams(params);
		container.addView(input);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(feedbackAskForFeedback);
		builder.setView(container);
		builder.setCancelable(false);
		builder.setNeutralButton(mContext.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, final int which) {
				String inputTest = input.getText().toString();

				// The mail body is the typed text, possibly empty, then a line separator, then the
				// hidden values from SharedFunctions.
				String body = inputTest + System.getProperty("line.separator");
				body +=  SharedFunctions.getTextVersionHiddenValues(mContext);
				// create email
				final Intent emailIntent = new Intent(Intent.ACTION_SEND);
				// The message/rfc822 type limits the chooser to apps that handle email.
				emailIntent.setType("message/rfc822");
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { feedbackEmailForFeedback });
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for " + mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()));
				emailIntent.putExtra(Intent.EXTRA_TEXT, body);
				try {
					// If startActivity throws ActivityNotFoundException, a toast says that no
					// email client was found; the tracking below is sent either way.
					mContext.startActivity(Intent.createChooser(emailIntent, mContext.getString(R.string.msg_send_email)));
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(mContext, mContext.getString(R.string.msg_no_client_email_found), Toast.LENGTH_SHORT).show();
				}
				
				// send tracking
				sendAnalytics(ANALYTICS_PATH +ANALYTICS_PATH_RESPONSE_NO +ANALYTICS_PATH_SEND_EMAIL +ANALYTICS_PATH_RESPONSE_YES);
			}
		});

		// Closing sends the same path ending in /no instead of /yes, so the two outcomes can be
		// told apart.
		builder.setNegativeButton(mContext.getString(R.string.btn_close), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, final int whichButton) {

				// send tracking
				sendAnalytics(ANALYTICS_PATH +ANALYTICS_PATH_RESPONSE_NO +ANALYTICS_PATH_SEND_EMAIL +ANALYTICS_PATH_RESPONSE_NO);
				dialog.dismiss();
			}
		});
		builder.show();

	}

	/**
	 * This method opens aplication store in google play for user to rate
	 * 
	 * @param context
	 */
	private static void openAppRating(Context context) {
		boolean marketFound = false;

		final Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));

		final PackageManager pm = context.getPackageManager();
		final List<ResolveInfo> otherApps = pm.queryIntentActivities(rateIntent, 0);
		for (final ResolveInfo otherApp : otherApps) {
			if (otherApp.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
				final ActivityInfo otherAppActivity = otherApp.activityInfo;
				final ComponentName componentName = new ComponentName(otherAppActivity.applicationInfo.packageName, otherAppActivity.name);
				// The explicit component sends the intent straight to the store app without a
				// chooser, and the flags start it in its own task.
				rateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				rateIntent.setComponent(componentName);
				context.startActivity(rateIntent);
				marketFound = true;
				break;

			}
		}

		// Reached when no handler of the market URI belongs to the store package, for example on a
		// device without it.
		if (!marketFound) {
			final Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
			context.startActivity(webIntent);
		}

	}
	
	/**
	 * This will send the tracking to ga
	 * @param path contains the last user action, it will send in the hits the whole path
	 */
	private void sendAnalytics(String path){
		// send tracking
		SharedFunctions.sendAnalyticsMessage(7, path, new GoogleAnalyticsModel().setValue("paper", PSetup.getInstance().get("pa1")).setValue("psetup", PSetup.getInstance().active()).setValue("apptype", appSide).setValue("date", DateUtils.formatDateByPattern("yyyyMMdd")).setValue("devicetype", mContext.getResources().getBoolean(R.bool.isTablet) ? "tablet" : "smartphone"));
		
	}
}
