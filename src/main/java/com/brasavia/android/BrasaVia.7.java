package com.brasavia.android;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import com.lorsavan.MainApplication;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.UtilsLang;
import com.lorsavan.activity.BaseMainActivity;
import com.library.utilities.StringUtils;
import com.library.views.FontTextView;
import com.brasavia.android.callback.AddFirstPagesToDatabase;
import com.brasavia.android.callback.ConfirmToJavascriptCallback;
import com.brasavia.android.callback.TaValidationErrorCallback;
import com.brasavia.android.database.ConfirmJsAfterDbIntegrity;
import com.brasavia.android.database.SqlHandler;
import com.brasavia.android.iab.googleplay.IabHelper;
import com.brasavia.android.iab.googleplay.IabResult;
import com.brasavia.android.model.DownloadFileParams;
import com.brasavia.android.module.articlemode.OnArticleModeCallback;
import com.brasavia.android.module.articlemode.OnIndexCallback;
import com.brasavia.android.module.database.DatabaseHandler;
import com.brasavia.android.module.object.JsonKeys;
import com.brasavia.android.module.searchmode.OnSearchCallback;
import com.brasavia.android.module.thumbnailmode.OnThumbnailListener;
import com.brasavia.android.task.DownloadFileTask;
import com.brasavia.android.task.PurgeTask;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.util.TaskQueue;
import com.brasavia.android.views.PageView;
import com.telsavio.gridview.app.R;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.commons.lang.math.NumberUtils;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class BrasaVia extends BaseMainActivity implements
		View.OnTouchListener, OnThumbnailListener, OnArticleModeCallback,
		OnIndexCallback, OnSearchCallback {

	public static TextToSpeech textToSpeech;
	public static String dbToLoadFrom = "";
	boolean didSplashShow = false;
	public String[] pages = new String[] {};
	public int numberPagesToShow = 1;
	public Map<String, String> map;
	public HashMap<String, Integer> translateId = new HashMap<String, Integer>();
	public ProgressBarViewController myAppProgressBarViewController;
	public TaskQueue[] myTaskQueue = { new TaskQueue(), new TaskQueue() };
	public TaskQueue hrQueue = new TaskQueue();
	public TaskQueue backgroundQueue = new TaskQueue();
	public SqlHandler sqlHandler;
	public FontTextView loadingText;
	private Boolean disableSplash;
	public DatabaseHandler mDatabaseHandler;
	public String skuInformation;
	String iabPublicKey;
	public boolean haltJSConfirm;
	public String pageToScrollTo, indexURLToLoad;
	public String currentIssuePath;
	public boolean openIndexAfterSplash;
	public boolean shouldUseDefaultCalendarIcon;
	public boolean firstIndexOpened;

	public DownloadFileTask downloadFile;
	public ArrayList<DownloadFileTask> multizipTasks;
	public boolean resizeFragments;
	public boolean currentlySpeaking;
	public boolean articleCurrentlyOpen;
	public boolean currentlyDownloadingPagesDb;

	public RelativeLayout downloadButtonLayout;
	public FontTextView pageNumberTextViewLeft;
	public RelativeLayout editionProgressContainer;
	public ProgressBar editionProgressBar;

	public ImageView calendarImage;
	public boolean dismissAlreadyScheduled;
	public ProgressDialog _progressDialog;
	public RelativeLayout myStartupViewController = null;
	public RelativeLayout midResView;
	public CurrentState currentState;

	RelativeLayout grayContainer;

	public enum CurrentState {
		NONE(5), THUMB(4), SEARCH(3), ARTICLE(2), BROWSE(1);

		private final int state;

		private CurrentState(int state) {
			this.state = state;
		}

	}

	public void speakTextBody(String speechRate, String htmlText) {
		log("speakTextBody");
		if (htmlText == null) {
			return;
		}
		Document doc = Jsoup.parse(htmlText);
		String text = doc.body().text();
		HashMap<String, String> m = new HashMap<String, String>();
		final String myUtteranceId = "id";
		StringBuilder sb = new StringBuilder();
		textToSpeech.setLanguage(UtilsLang.getLanguage(this));
		try {
			float f = Float.parseFloat(speechRate) * 5;
			textToSpeech.setSpeechRate(f);
		} catch (Exception e) {
			textToSpeech.setSpeechRate(1.0f);
		}
		Element upTitle = doc.select(".uptitle").first();
		if (upTitle != null) {
			String upTitletext = upTitle.text();
			sb.append(upTitletext);
			m.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, myUtteranceId);
			textToSpeech.speak(sb.toString(), 0, null);
			sb.delete(0, sb.length());
			int silenceTime = 800;
			String time = PSetup.getInstance().get("pauseAfterUpTitle");
			if (time != null) {
				try {
					silenceTime = Integer.parseInt(time);
				} catch (Exception e) {
				}
			}
			textToSpeech.playSilence(silenceTime, 1, null);
			text = text.replace(upTitletext, "");
		}
		Element mainTitle = doc.select(".maintitle").first();
		if (mainTitle != null) {
			String mainTitletext = mainTitle.text();
			sb.append(mainTitletext);
			m.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, myUtteranceId);
			textToSpeech.speak(sb.toString(), 1, null);
			sb.delete(0, sb.length());
			int silenceTime = 600;
			String time = PSetup.getInstance().get("pauseAfterMainTitle");
			if (time != null) {
				try {
					silenceTime = Integer.parseInt(time);
				} catch (Exception e) {
				}
			}
			textToSpeech.playSilence(silenceTime, 1, null);
			text = text.replace(mainTitletext, "");
		}

		// speak the body in chunks of 3000 characters
		for (int i = 0; i < text.length(); i++) {
			if (i % 3000 == 0 && i != 0) {
				m.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, myUtteranceId);
				textToSpeech.speak(sb.toString(), 1, null);
				sb.delete(0, sb.length());
			}
			sb.append(text.charAt(i));
		}
		m.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, myUtteranceId);
		currentlySpeaking = true;
		textToSpeech.speak(sb.toString(), 1, null);
		executeJavascript("art_turnTextToSpeechButtonOn();");
	}

	public void startTextToSpeech(String l, String publicAP, String auth,
			String date, String speechRate, String upTitle, String mainTitle) {
		String string = getArticleContent(auth, date, l, publicAP);
		if (string.equals("")) {
			return;
		}
		Document doc = Jsoup.parse(string);
		textToSpeech.setLanguage(UtilsLang.getLanguage(this));
		try {
			float f = Float.parseFloat(speechRate) * 5;
			textToSpeech.setSpeechRate(f);
		} catch (Exception e) {
			textToSpeech.setSpeechRate(1.0f);
		}
		// remove html tags
		String text = doc.body().text();
		String upTitlePlainText = "", mainTitlePlainText = "";
		try {
			upTitlePlainText = StringUtils.decode(upTitle.trim());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			mainTitlePlainText = StringUtils.decode(mainTitle.trim());
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		StringBuilder sb = new StringBuilder();

		HashMap<String, String> m = new HashMap<String, String>();
		final String myUtteranceId = "id";

		if (!"null".equals(upTitlePlainText) && !"".equals(upTitlePlainText)) {
			text = text.replace(upTitlePlainText, "");
			textToSpeech.speak(upTitlePlainText, 1, m);
			textToSpeech.playSilence(1000, 1, m);
			if (!"null".equals(mainTitlePlainText)
					&& !"".equals(mainTitlePlainText)) {
				text = text.replace(mainTitlePlainText, "");
				textToSpeech.speak(mainTitlePlainText, 1, m);
				textToSpeech.playSilence(1000, 1, m);
			}
		}

		// speak the body in chunks of 3000 characters
		for (int i = 0; i < text.length(); i++) {
			if (i % 3000 == 0 && i != 0) {
				m.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, myUtteranceId);
				textToSpeech.speak(sb.toString(), 1, m);
				sb.delete(0, sb.length());
			}
			sb.append(text.charAt(i));
		}
		m.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, myUtteranceId);
		textToSpeech.speak(sb.toString(), 1, m);
		executeJavascript("art_turnTextToSpeechButtonOn();");
	}

	public void closingArticleMode() {
		log("closingArticleMode");
		firstIndexOpened = false;
		articleCurrentlyOpen = false;
		currentState = CurrentState.BROWSE;
		setupJsonButtons(false, false, false);
		changeFitModeButtonState();
		changeButtonIcon();
	}

	public void showLoading() {
		_progressDialog.setIndeterminate(true);
		_progressDialog.setMessage(getString(R.string.msg_loading_message));
		_progressDialog.show();
	}

	public void hideLoading() {
		_progressDialog.hide();
	}

	private static int getPageIdFromUrl(String url) {
		Pattern pattern;
		Matcher matcher;
		pattern = Pattern.compile("pageid=([0-9]+)");
		matcher = pattern.matcher(url);
		if (matcher.find()) {
			return Integer.parseInt(matcher.group(1));
		} else {
			return 0;
		}
	}

	private void playVideo(HashMap<String, String> map) {
		String url = map.get("video");
		Intent intentVideo = null;
		try {
			url = StringUtils.decode(url);
			if (!url.startsWith("http://")) {
				url = "http://" + url;
			}
			intentVideo = new Intent(android.content.Intent.ACTION_VIEW);
			intentVideo.setDataAndType(Uri.parse(url), "video/mp4");
			startActivity(intentVideo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setIssuePath(String url) {
		HashMap<String, String> map = BrasaViaUtil.fetchParams(url);
		String path = map.get("path");
		currentIssuePath = SharedFunctions.getFilesDirPath(this)
				+ File.separator + path + File.separator;
		log("setIssuePath " + currentIssuePath);
		String issue = "";
		try {
			issue = path.split("/")[2];
			if (shouldUseDefaultCalendarIcon) {
				JsonKeys.setupCalendarIcon(calendarImage,
						getApplicationContext());
			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			if (MainApplication.isTablet && !BrasaViaUtil.isPortrait()) {
				if (!issue.equals("")) {

					if ("1".equals(PSetup.getInstance().get(
							"enableVmodeAndFitOrientation"))) {
						if (didSplashShow) {
							indexURLToLoad = "local://openIndex?issue=" + issue;
							openIndexAfterSplash = true;
						} else {
							openIndex("local://openIndex?issue=" + issue);
							resizeFragments = true;
							resizeFragments("open", false);
						}
					} else {
						numberPagesToShow = getNumberPageToShow();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (!pageToScrollTo.equals("") && NumberUtils.isNumber(pageToScrollTo)) {
				executeJavascript("pageToScrollToFromSetNewspaper = "
						+ Integer.parseInt(pageToScrollTo) + ";");
				pageToScrollTo = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		String lun = map.get("lun");
		confirmJavascriptChannel(lun);
	}

	public void hideStartupView() {
		if (disableSplash) {
			return;
		}
		ViewGroup.LayoutParams layoutParams = myStartupViewController
				.getLayoutParams();
		layoutParams.height = 0;
		layoutParams.width = 0;
		myStartupViewController.invalidate();
		myAppProgressBarViewController.hideBar();
		loadingText.setVisibility(View.INVISIBLE);
		disableSplash = true;
	}

	void showStartupView() {
		if (disableSplash) {
			return;
		}
		ViewGroup.LayoutParams params = myStartupViewController
				.getLayoutParams();
		params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		myStartupViewController.invalidate();
	}

	private void resetQueue() {
		backgroundQueue.dumpAllTasksAndRestart();
		hrQueue.dumpAllTasksAndRestart();
		for (TaskQueue q : myTaskQueue) {
			q.dumpAllTasksAndRestart();
		}
		if (downloadFile != null) {
			downloadFile.cancel(true);
		}
		for (DownloadFileTask f : multizipTasks) {
			if (f != null)
				f.cancel(true);
		}
		multizipTasks.clear();
	}

	private void displayViewWithProgress() {
		grayContainer.setVisibility(View.VISIBLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setPageLabelVisibility(pageNumberTextViewLeft, View.GONE);
		editionProgressContainer.setVisibility(View.VISIBLE);
		editionProgressBar.setProgress(0);
	}

	public void downloadDatabase(final HashMap<String, String> map) {
		log("downloadDatabase");
		haltJSConfirm = true;
		resetQueue();
		boolean zipped = map.get("localUrl").endsWith(".zip");
		MainApplication.toLoad = BrasaViaUtil.fetchParams(
				StringUtils.decode(map.get("toLoad"))).get("adtype");
		try {
			String toLoadUrl = map.get("toLoad");
			String filesDir = SharedFunctions.getFilesDirPath(this);
			String dbPath = filesDir
					+ File.separator
					+ StringUtils.decode(map.get("localUrl").replace("./", "/"));
			final String local = dbPath.replace("_pages", "_pagesZip");
			if (!isInsideFolder(filesDir, dbPath)
					|| !isInsideFolder(filesDir, local)) {
				throw new IOException("localUrl outside files directory");
			}
			dbToLoadFrom = dbPath;
			String folder = "";
			try {
				folder = new File(map.get("localUrl")).getParent()
						.replaceFirst("\\.\\/", "");
			} catch (Exception e) {
			}
			if (!isInsideFolder(filesDir, filesDir + File.separator + folder)) {
				throw new IOException("localUrl outside files directory");
			}
			String lastIssue = SharedFunctions.getLastIssue(mContext);
			if (!iabPublicKey.equals("") && !lastIssue.equals("")) {
				String receipt = checkReceipt();

				if (!receipt.equals("")) {
					toLoadUrl += "&uAVCC=" + StringUtils.generateHash("acmepress");
					checkRecurrenceOfSubscription(receipt);
				}
			}
			final DownloadFileParams params = new DownloadFileParams(toLoadUrl,
					local, (zipped ? "1" : "0"));
			displayViewWithProgress();
			currentlyDownloadingPagesDb = true;

			new PurgeTask(this.getApplicationContext(), folder, new PurgeTask.PurgeCallback() {
				@Override
				public void onDeleteIssueDatabase(String path) {
					try {
						sqlHandler._databases.close(path);
					} catch (Exception e) {
						log(e.getMessage());
					}
				}

				@Override
				public void onFinish() {
					downloadFile = new DownloadFileTask();
					downloadFile.registerCallback(new ConfirmJsAfterDbIntegrity(
							local, new ConfirmToJavascriptCallback(map
									.get("lun"))));
					downloadFile.registerCallback(new AddFirstPagesToDatabase(
							local, new com.brasavia.android.callback.Callback() {
								@Override
								public void execute(Boolean result) {
									log("downloadDatabase -> finished");
									changeVisibility();
									setPageLabelVisibility(pageNumberTextViewLeft,
											View.VISIBLE);
									if (!dismissAlreadyScheduled) {
										sendMainThreadMessageDelayed(
												39,
												15000, null);
									}
									dismissAlreadyScheduled = true;
									try {
										DatabaseHandler dbh = new DatabaseHandler(
												MainApplication.mCurrentIssuePagesDbPath);
										dbh.getEditorials();
										containsCustomIndex();
									} catch (Exception e) {
										e.printStackTrace();
									}
									BrasaVia.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
									BrasaVia.this.currentlyDownloadingPagesDb = false;
								}
							}));
					downloadFile.registerErrorCallback(new TaValidationErrorCallback());
					downloadFile.execute(params);
				}
			}).execute();
		} catch (Exception e) {
			confirmJavascriptChannel(map.get("lun"), true);
		}
	}

	private static boolean isInsideFolder(String base, String path)
			throws IOException {
		String basePath = new File(base).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		return target.equals(basePath) || target.startsWith(prefix);
	}

	public String checkRecurrenceOfSubscription(String skuJson) {
		String returnValue = "";
		try {
			if (!StringUtils.isStringNullOrEmpty(PSetup.getInstance().get(
					"recurPaymentsUrl"))) {
				String url = StringUtils.decode(PSetup.getInstance().get(
						"recurPaymentsUrl"))
						+ "?";
				url = url + "pSetup="
						+ SharedFunctions.getBuildPSetup(BrasaVia.this);
				url = url + "&productJson=" + StringUtils.encode(skuJson);
				url = StringUtils.addProtocolDefault(url);
				returnValue = url;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;

	}

	public String checkReceipt() {
		String returnValue = "";
		if (!StringUtils.isStringNullOrEmpty(PSetup.getInstance().get(
				"allSkus"))) {
			String allSkus = PSetup.getInstance().get("allSkus");
			try {
				allSkus = StringUtils.decode(allSkus);
				String skus[] = allSkus.split(",");
				for (String sku : skus) {
					String temp = checkSku(sku);
					if (!temp.equals("")) {
						returnValue = temp;
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return returnValue;

	}

	public String checkSku(final String sku) {
		skuInformation = "";
		try {
			if (MainApplication.iabGooglePlayHelper == null) {
				MainApplication.iabGooglePlayHelper = new IabHelper(mContext,
						iabPublicKey);
				MainApplication.iabGooglePlayHelper
						.startSetup(new IabHelper.OnIabSetupFinishedListener() {
							public void onIabSetupFinished(IabResult result) {
								if (result.isSuccess()) {
									skuInformation = checkSkuAfterSetup(sku);
								}
							}
						});
			} else {
				skuInformation = checkSkuAfterSetup(sku);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return skuInformation;
	}

	public String checkSkuAfterSetup(String sku) {
		log("checkSkuAfterSetup " + sku);
		String skuInformation = "";
		try {
			Bundle purchases = MainApplication.iabGooglePlayHelper.mService
					.getPurchases(3, getPackageName(), "subs", null);
			int response = IabHelper.getResponseCodeFromBundle(purchases);
			if (response == 0) {
				if (purchases.containsKey("INAPP_PURCHASE_ITEM_LIST")
						&& purchases.containsKey("INAPP_PURCHASE_DATA_LIST")
						&& purchases.containsKey("INAPP_DATA_SIGNATURE_LIST")) {

					ArrayList<String> purchaseDataList = purchases
							.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					if (purchaseDataList != null) {
						for (int i = 0; i < purchaseDataList.size(); ++i) {
							String purchaseData = purchaseDataList.get(i);
							JSONObject object = new JSONObject(purchaseData);
							String productId = object.getString("productId");
							if (productId.equals(sku)) {
								skuInformation = object.toString();
								break;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return skuInformation;
	}

	public void pagesDbFunctions() {
		log("pagesDbFunctions");
		try {
			getPageNumbersInDb();
			mDatabaseHandler = new DatabaseHandler("");
			String issue = SharedFunctions.getLastIssue(mContext);
			String edition = SharedFunctions.getLastEdition(mContext);
			String dbpath = mDatabaseHandler.getCurrentPagesDb(this, issue,
					edition, false);
			if (dbpath.equals("")) {
				dbpath = mDatabaseHandler.getCurrentPagesDb(this, issue,
						edition, true);
			}
			MainApplication.mCurrentIssuePagesDbPath = dbpath;
			log("pages db -> "
					+ MainApplication.mCurrentIssuePagesDbPath);

			mDatabaseHandler.setPath(MainApplication.mCurrentIssuePagesDbPath);
			mDatabaseHandler.getEditorials();
			int dbStatus = mDatabaseHandler.getCurrentDatabaseStatus(this,
					SharedFunctions.getLastIssue(this),
					SharedFunctions.getLastEdition(this));
			if (dbStatus != 5 && dbStatus != 13) {
				if (downloadButtonLayout != null)
					downloadButtonLayout.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleExtra(String url) {
		HashMap<String, String> map = StringUtils.getParams(url.substring(
				url.indexOf("?") + 1, url.length()));
		try {
			String pageId = map.get("pageid");
			String extralinks = map.get("extralinks");
			String label = map.get("label");
			String date = map.get("date");
			String edition = map.get("edition");
			if (pageId != null && extralinks != null) {
				int id = translateId.get(pageId);
				if (id < pages.length) {
					PageView v = (PageView) midResView.findViewById(id % 3);
					if (v != null && v.pageId == id) {
						v.handleExtra(extralinks, currentIssuePath, label,
								date, edition);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String lun = map.get("lun");
		confirmJavascriptChannel(lun);
	}
}
