/*
 * Shares one editorial article through a channel chosen by an int code. share() checks
 * connectivity and shows a progress dialog, then asynchronously fetches a JSON description of the
 * article from a URL built by ActionUtil. In the callback, shareAction() reads the share id and
 * public link from that JSON and hands the link to one channel: a plain ACTION_SEND, an email
 * chooser, or a Facebook, Twitter or Reddit web share URL. The web share URL opens in a matching
 * installed app, the in-app browser or a VIEW intent. Message texts come from PSetup keys, and any
 * failure along the path ends in a short toast.
 */
package com.brasavia.android.module;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorsavan.Log;
import com.lorsavan.MainApplication;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.library.preferences.SPEnter2;
import com.library.utilities.StringUtils;
import com.library.utilities.Utils;
import com.brasavia.android.InAppBrowser;
import com.brasavia.android.module.analytics.GoogleAnalyticsModel;
import com.brasavia.android.module.object.Editorial;
import com.brasavia.android.util.ActionUtil;
import com.telsavio.gridview.app.R;

import org.apache.commons.lang.StringEscapeUtils;
import org.jsoup.Jsoup;

import java.util.List;

public class Share {

	/**
	 * Channel codes for share(int); shareAction() switches on them, and any other value makes it
	 * open nothing and show no toast.
	 */
	public static final int SHARE_ALL = 0;
	public static final int SHARE_FACEBOOK = 1;
	public static final int SHARE_TWITTER = 2;
	public static final int SHARE_REDDIT = 3;
	public static final int SHARE_EMAIL = 4;
	private Activity activity;
	private Editorial editorial;
	/**
	 * Passed unchanged to ActionUtil.getActionShare when building the request URL.
	 */
	private String shareType;
	/**
	 * Replaced on each share() call and dismissed first thing in the AJAX callback.
	 */
	private ProgressDialog pd;

	public Share(Activity activity, Editorial editorial, String shareType) {
		this.activity = activity;
		this.editorial = editorial;
		this.shareType = shareType;
	}

	/**
	 * Requires network and a non-null editorial. Otherwise it shows a toast at once and makes no
	 * request.
	 */
	public void share(final int type) {
		if (Utils.isNetworkAvailable(activity)) {
			if(editorial != null) {
				pd = new ProgressDialog(activity);
				pd.setMessage(activity.getString(R.string.msg_loading_message));
				pd.show();
				AQuery aQuery = new AQuery(activity);
				String url = getUrl();
				Log.log("share url -> " + url);
				aQuery.ajax(url, String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String html, AjaxStatus status) {
						// Dismissed before the status check so the dialog closes on success and
						// failure alike.
						pd.dismiss();
						// Only HTTP 200 counts as success. If the response body is not a JSON
						// object, the parse throws and the catch below shows the error toast.
						if (status.getCode() == 200) {
							try {
								shareAction(html, type);
							} catch (Exception ex) {
								showErrorSharing();
							}
						} else {
							showErrorSharing();
						}
					}
				});
			} else {
				showErrorSharing();
			}
		} else {
			showErrorConnection();
		}
	}

	private void shareAction(String html, int type) {
		// Each of the three keys falls back to an empty string when absent, so only a missing or
		// empty shareid stops the share.
		JsonObject jsonArticle = new JsonParser().parse(html).getAsJsonObject();
		String shareId;
		if (jsonArticle.has("shareid")) {
			shareId = jsonArticle.get("shareid").getAsString();
		} else {
			shareId = "";
		}

		String publinkUrl;
		if (jsonArticle.has("publinkURL")) {
			publinkUrl = jsonArticle.get("publinkURL").getAsString();
		} else {
			publinkUrl = "";
		}

		String publinkShortUrl;
		if (jsonArticle.has("publinkShortURL")) {
			publinkShortUrl = jsonArticle.get("publinkShortURL").getAsString();
		} else {
			publinkShortUrl = "";
		}

		if (!StringUtils.isStringNullOrEmpty(shareId)) {
			switch (type) {
				case SHARE_ALL:
					// Every channel gets its own try, so an exception from building or starting
					// the intent, such as no activity handling it, becomes the error toast.
					try {
						shareAll(getPubLink(publinkUrl, shareId));
					} catch (Exception ex) {
						ex.printStackTrace();
						showErrorSharing();
					}
					break;
				case SHARE_FACEBOOK:
					try {
						shareWithFacebook(getPubLink(publinkUrl, shareId));
					} catch (Exception ex) {
						ex.printStackTrace();
						showErrorSharing();
					}
					break;
				case SHARE_TWITTER:
					try {
						shareWithTwitter(getPubLink(publinkUrl, shareId));
					} catch (Exception ex) {
						ex.printStackTrace();
						showErrorSharing();
					}
					break;
				case SHARE_REDDIT:
					try {
						shareWithReddit(getPubLink(publinkUrl, shareId));
					} catch (Exception ex) {
						ex.printStackTrace();
						showErrorSharing();
					}
					break;
				case SHARE_EMAIL:
					try {
						shareWithEmail(getPubLink(publinkUrl, shareId));
					} catch (Exception ex) {
						ex.printStackTrace();
						showErrorSharing();
					}
					break;
			}
		} else {
			showErrorSharing();
		}
	}

	private String getContent(String pubLink) {
		return StringEscapeUtils.unescapeHtml(StringUtils.decode(Jsoup.parse(PSetup.getInstance().get("emailContent")).text())) + "\n" + editorial.getTitle() + "\n" + pubLink;
	}

	private String formatTitle(String title) {
		// Fills the two placeholders. For example, with na1 "Daily" and title "Rain", the template
		// "<title> - <papername>" becomes "Rain - Daily".
		return StringUtils.decode(title).replace("<papername>", PSetup.getInstance().get("na1")).replace("<title>", editorial.getTitle());
	}

	private String getTitleDefault() {
		return formatTitle(PSetup.getInstance().get("emailSubject"));
	}

	private String getTitleForTwitter() {
		return formatTitle(PSetup.getInstance().get("twitterText"));
	}

	private String getPubLink(String pubLink, String shareId) {
		// When the JSON gives no link, it builds one from the server name. For example, shareid
		// "42" gives "<server>/publink.php?shareid=42".
		if (StringUtils.isStringNullOrEmpty(pubLink)) {
			pubLink = SharedFunctions.getServerNameWithDefaultProtocol(activity) + "/publink.php?shareid=" + shareId;
		}
		return pubLink;
	}

    /**
     * Static helper, so it can be called with any Context. Empty body or subject and null or empty
     * recipients leave the matching extra out.
     */
    public static Intent getEmailIntent(Context context, String body, String subject, String[] recipients) {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/html");

        if (!StringUtils.isStringNullOrEmpty(body)) {
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        }
        if (!StringUtils.isStringNullOrEmpty(subject)) {
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        }
        if (recipients != null && recipients.length > 0) {
            emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
        }

        // With a null context the chooser title falls back to a fixed English string. NEW_TASK
        // lets the intent start from a non-activity context.
        Intent chooserIntent = Intent.createChooser(emailIntent, context != null ? context.getString(R.string.msg_send_email) : "Send email...");
        chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return chooserIntent;
    }

	private void shareWithEmail(final String pubLink) {
		// Passing null recipients leaves the To field empty.
		activity.startActivity(getEmailIntent(activity, getContent(pubLink), getTitleDefault(), null));
	}

	private void shareAll(final String pubLink) {
        // Started without a chooser, so the platform decides how to pick the target. If nothing
        // handles text/plain, startActivity throws and shareAction shows the toast.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getContent(pubLink));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getTitleDefault());
        sendIntent.setType("text/plain");
        activity.startActivity(sendIntent);
	}

	private void shareWithFacebook(final String pubLink) {
		// Title and link are each URI-encoded so spaces or '&' in them cannot split the query
		// string.
		String url = "http://www.facebook.com/sharer/sharer.php?t=" + Uri.encode(getTitleDefault());
		url += "&u=" + Uri.encode(pubLink);
		shareWithNativeApp(url, "com.facebook", "facebook");
	}

	private void shareWithTwitter(final String pubLink) {
		String url = "https://twitter.com/intent/tweet?text=" + Uri.encode(getTitleForTwitter());
		url += ("&url=" + Uri.encode(pubLink));
		shareWithNativeApp(url, "com.twitter", "twitter");
	}

	private void shareWithReddit(final String pubLink) {
		String url = "http://reddit.com/submit?title=" + Uri.encode(getTitleDefault());
		// Unlike the other web channels, Reddit also gets the full body text from getContent.
		url += ("&text=" + Uri.encode(getContent(pubLink)));
		url += ("&url=" + Uri.encode(pubLink));
		shareWithNativeApp(url, "com.reddit", "reddit");
	}

	private String getUrl() {
		// The request carries the TAUID and TOKEN values stored in preferences along with the
		// editorial.
		return ActionUtil.getActionShare(activity, PSetup.getInstance().get("versionDir"), shareType, SPEnter2.getString(activity, "TAUID"), SPEnter2.getString(activity, "TOKEN"), editorial);
	}

	/**
	 * The first argument holds the web share URL. A matching installed app gets it as EXTRA_TEXT.
	 * Otherwise it opens in InAppBrowser when configured, or through a VIEW intent.
	 */
	private void shareWithNativeApp(String packageName, String classAppPrefix, String socialMediaText) {
		// Analytics are sent before the intent starts, whichever target ends up opening.
		sendAnalytics(socialMediaText);
		Intent intent = getNativeAppIntent(classAppPrefix);
		if (intent != null) {
			intent.putExtra(Intent.EXTRA_TEXT, packageName);
		} else {
			// Only the exact config value "1" selects the in-app browser.
			if ("1".equals(PSetup.getInstance().get("openLinksInAppBrowser"))) {
				intent = new Intent(activity, InAppBrowser.class);
				intent.putExtra("URLTOLOAD", packageName);
			} else {
				intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(packageName));
			}
		}
		activity.startActivity(intent);
	}

	private void sendAnalytics(String type) {
		String xmlId = String.valueOf(editorial.getXmlId());
		// The hit is sent only when issue, edition, page, xml id and title are all non-empty. If
		// any is missing, nothing is recorded.
		if ((!StringUtils.isStringNullOrEmpty(editorial.getIssue())) &&
				(!StringUtils.isStringNullOrEmpty(editorial.getEdition())) &&
				(!StringUtils.isStringNullOrEmpty(editorial.getPage())) &&
				(!StringUtils.isStringNullOrEmpty(xmlId)) &&
				(!StringUtils.isStringNullOrEmpty(editorial.getTitle()))) {
			try {
				// For example, type "twitter", issue "I1", edition "E", page "3" and xml id "77"
				// give "/<gaBreakout>/shares/twitter/I1/E/3/77".
				String gaLink = "/" + MainApplication.gaBreakout + "/shares/" + type + "/" + editorial.getIssue() + "/" + editorial.getEdition() + "/" + editorial.getPage() + "/" + xmlId;

				if (!StringUtils.isStringNullOrEmpty(PSetup.getInstance().get("rempAccount"))) {
					// Builds the account URL from the configured base plus "?r=" and the encoded
					// xml id, for example "base?r=77".
					String personalizedArticleURL = PSetup.getInstance().get("rempAccount").concat("?r=").concat(StringUtils.encode(xmlId));
					SharedFunctions.sendRempAccountAddressMessage(personalizedArticleURL, activity);
				}

				GoogleAnalyticsModel googleAnalyticsModel = new GoogleAnalyticsModel()
						.setValue("type", "read")
						.setValue("apptype", "ePaper")
						.setValue("date", editorial.getIssue())
						.setValue("paper", editorial.getEdition())
						.setValue("pagenumber", editorial.getPage())
						.setValue("articleid", xmlId)
						.setValue("articletitle", editorial.getTitle())
						.setValue("url", StringUtils.decode(editorial.getTitle()).toLowerCase().replaceAll(" ", "_"))
						.setValue("devicetype", MainApplication.isTablet ? "tablet" : "smartphone");
				SharedFunctions.sendAnalyticsScreen(gaLink, googleAnalyticsModel);
			} catch (Exception ex) {
				// Errors here are only printed, so a failed analytics call never stops the share.
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Returns a text/plain SEND intent pinned to the first installed handler whose package name
	 * starts with the given prefix, or null when none does.
	 */
	private Intent getNativeAppIntent(final String packageName) {
		boolean found = false;

		final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");

		// gets the list of activities that can handle the intent.
		List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(intent, 0);
		for (final ResolveInfo ri : resInfo) {
			// The candidate name is lower-cased before the prefix test. The first match in the
			// order returned by the package manager wins.
			if (ri.activityInfo.packageName.toLowerCase().startsWith(packageName)) {
				intent.setPackage(ri.activityInfo.packageName);
				found = true;
				break;
			}
		}

		if (found) {
			return intent;
		}
		return null;
	}

	private void showErrorSharing() {
		Toast.makeText(activity, R.string.error_sharing, Toast.LENGTH_SHORT).show();
	}

	private void showErrorConnection() {
		Toast.makeText(activity, R.string.error_internet_connection, Toast.LENGTH_SHORT).show();
	}
}
