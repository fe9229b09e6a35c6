package com.brasavia.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import com.lorsavan.MainApplication;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.activity.BaseMainActivity;
import com.library.dialog.DialogButton;
import com.library.dialog.DialogUtils;
import com.library.listener.OnAlertButtonClickListener;
import com.library.preferences.SPUserSettings;
import com.library.utilities.FileUtils;
import com.library.utilities.StringUtils;
import com.brasavia.android.module.articlemode.ArticleMode;
import com.brasavia.android.module.articlemode.Index;
import com.brasavia.android.module.articlemode.OnArticleModeCallback;
import com.brasavia.android.module.articlemode.OnIndexCallback;
import com.brasavia.android.module.database.DatabaseHandler;
import com.brasavia.android.module.optionpagemode.OptionPageOfflineNativeFragment;
import com.brasavia.android.module.searchmode.OnSearchCallback;
import com.brasavia.android.module.searchmode.SearchModeOffline;
import com.brasavia.android.module.thumbnailmode.OnThumbnailListener;
import com.brasavia.android.module.thumbnailmode.ThumbnailMode;
import com.telsavio.gridview.app.R;
import java.io.File;
import java.util.HashMap;
import org.json.JSONArray;

public class BrasaVia extends BaseMainActivity implements View.OnTouchListener, OnThumbnailListener, OnArticleModeCallback, OnIndexCallback, OnSearchCallback {

    public String getIssueDateFromPath(String path) {
        log("getIssueDateFromPath " + path);

        String[] arr = path.split("/");
        String date = arr[arr.length - 1];

        try {
            date = date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
        } catch (Exception e) {
            // names too short to hold a date are returned unchanged
        }
        return date;
    }

    public void queryDatabaseForPageNumber(String path) {
        log("queryDatabaseForPageNumber " + path);

        String params = path.substring(path.indexOf("?") + 1);
        HashMap<String, String> parameters = StringUtils.getParams(params);

        String filename = parameters.get("filename");
        String xmlId = parameters.get("xmlid");
        String pageId;
        String articleId;

        if (parameters.get("pageid").equals("-1")) {

            pageId = String.valueOf(mDatabaseHandler.getPageIdFromFilePath(filename));
            articleId = xmlId;

        } else {
            articleId = xmlId;
            pageId = xmlId;
        }

        path = "local://openArticle?articleId=" + articleId + "&pageId=" + pageId;

        executeJavascript("pl_enableWebViewScroll();" + "xc_gMode = 0;" + "pl_exitVm();" + "xc_zoomS();" + "xc_noopMsg();");

        BrasaVia.getInstance().handleLocal(path);
    }

    public void openArticle(String path, boolean fromSearch) {
        log("openArticle fromSearch " + fromSearch + " url = " + path);
        String params = path.substring(path.indexOf("?") + 1);

        HashMap<String, String> parameters = StringUtils.getParams(params);

        if (!parameters.containsKey("pageId") || !parameters.containsKey("articleId") || parameters.get("pageId").equals("null") || parameters.get("articleId").equals("null")) {

            return;
        }

        int idOfPage = Integer.parseInt(parameters.get("pageId"));
        int articleNumber = Integer.parseInt(parameters.get("articleId"));

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.articleFragment);
        if (fragment != null && !(fragment instanceof Index) && !(fragment instanceof ThumbnailMode) && !(fragment instanceof OptionPageOfflineNativeFragment) && !(fragment instanceof SearchModeOffline) && !clearArticleViewPager) {
            if (parameters.containsKey("lastSearch") && !parameters.get("lastSearch").equals("null") && !parameters.get("lastSearch").equals("")) {
                ArticleMode.fromSearch = true;
                ArticleMode.showResult = true;
            }

            ((ArticleMode) fragment).goToArticle(idOfPage, articleNumber, fromSearch);
        } else {
            fragment = new ArticleMode();
            Bundle bundle = new Bundle();
            bundle.putInt("page", idOfPage);
            bundle.putInt("xml", articleNumber);
            bundle.putBoolean("fromSearch", fromSearch);

            if (parameters.containsKey("lastSearch") && !parameters.get("lastSearch").equals("null") && !parameters.get("lastSearch").equals("")) {
                bundle.putBoolean("showSearchResult", true);
            }
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, fragment).commit();

        }
    }

    public void openIndex(String path) {
        log("openIndex " + path);
        if (!MainApplication.isTablet) {
            setupJsonButtons(false, true, false);
            grayIndexIcons();
        }

        executeJavascript("pl_exitVm();" + "xc_justRotated=true;" + "xc_checkGmode();" + "xc_gMode = 0;");

        String params = path.substring(path.indexOf("?") + 1);

        HashMap<String, String> parameters = StringUtils.getParams(params);

        if (!parameters.containsKey("issue") || parameters.get("issue").equals("null")) {

            return;
        }

        String date = parameters.get("issue");

        String openSecondIndexInstead = parameters.get("openSecondIndexInstead");
        String sectionToOpen = parameters.get("sectionToOpen");

        if (openSecondIndexInstead == null) {
            openSecondIndexInstead = "0";
        }

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.articleFragment);
        if (fragment != null && !(fragment instanceof ArticleMode) && !(fragment instanceof ThumbnailMode) && !(fragment instanceof OptionPageOfflineNativeFragment) && !(fragment instanceof SearchModeOffline)) {
            String beforeOrAfterSection = "0";
            if (PSetup.getInstance().get("specialBeforeIndex").equals("1")) {
                beforeOrAfterSection = "0";
            } else {
                beforeOrAfterSection = "1";
            }
            String specialSectionUrl = getIndexSpecialUrl(beforeOrAfterSection);
            Index index = (Index) fragment;
            index.updateSpecialSectionUrl(specialSectionUrl);
            index.loadFirstIndex(date);

        } else {
            fragment = new Index();
            Bundle bundle = new Bundle();
            bundle.putString("issue", date);
            bundle.putString("openSecondIndexInstead", openSecondIndexInstead);
            bundle.putString("sectionToOpen", sectionToOpen);
            String beforeOrAfterSection = "0";

            if (PSetup.getInstance().get("specialBeforeIndex").equals("1")) {
                beforeOrAfterSection = "0";
            } else {
                beforeOrAfterSection = "1";
            }
            String specialSectionUrl = getIndexSpecialUrl(beforeOrAfterSection);
            bundle.putString("specialSectionUrl", specialSectionUrl);
            fragment.setArguments(bundle);

            try {
                getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, fragment).commit();

            } catch (IllegalStateException e) {
                log(e.getMessage());
            }

        }
    }

    private int getNumberOfDoubleTruckBeforeCurrentPage(int pageNumber) {
        int numberOfDoubleTruck = 0;
        if (doubleTrucks != null && doubleTrucks.length > 0) {
            for (int i = 0; i < pageNumber; i++) {
                if (i < doubleTrucks.length) {
                    if (doubleTrucks[i]) {
                        numberOfDoubleTruck++;
                    }
                }
            }
        }
        return numberOfDoubleTruck;
    }

    private void openThumbnail(int pageNum) {
        log("openThumbnail " + pageNum);

        Fragment fragment = new ThumbnailMode();

        Bundle bundle = new Bundle();
        bundle.putInt("currentPage", pageNum);
        bundle.putInt("numberOfDoubleTruckBeforePage", getNumberOfDoubleTruckBeforeCurrentPage(pageNum));

        String url = getIndexSpecialUrl("0");

        bundle.putString("specialSectionUrl", url);
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, fragment).commit();

        currentState = CurrentState.THUMB;
        resizeFragments = true;
        changeButtonIcon();
        resizeFragments("open", true);
    }

    private void openHelp() {
        log("openHelp");
        if (!online) {
            tabUnavailableOffline();
        } else {
            MainApplication.backToRssAfterClose = false;
            executeJavascript("optionPageAction('help');");
        }
    }

    public void grayIndexIcons() {
        if (prevImage != null) {
            prevImage.setColorFilter(Color.parseColor("#333333"));
            prevImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
        }

        if (nextImage != null) {
            nextImage.setColorFilter(Color.parseColor("#333333"));
            nextImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    private void tabUnavailableOffline() {
        DialogButton btnOk;

        btnOk = new DialogButton(getString(R.string.btn_ok), new OnAlertButtonClickListener() {

            @Override
            public void onClickListener() {

            }
        });

        DialogUtils.simpleAlertOneButton(this, null, getString(R.string.msg_opt_tab_is_unvailable_offline), btnOk);
    }

    private void openOptionPageOfflineNative() {

        getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, OptionPageOfflineNativeFragment.newInstance()).commit();
    }

    private void openSearchPageOffline() {
        log("openSearchPageOffline");

        currentState = CurrentState.SEARCH;

        String lastIssueInArchive = SharedFunctions.getLastIssue(mContext);

        String lastSearch = SharedFunctions.getLastSearch(mContext);

        if (lastSearch.equals("") && !lastIssueInArchive.equals("") && MainApplication.isTablet && !isLiteEdition()) {
            resizeFragments = true;
            String url = "local://openIndex?issue=" + lastIssueInArchive;
            openIndex(url);
        }

        Fragment fragment = new SearchModeOffline();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction().replace(R.id.newspaperFragment, fragment).commit();
    }

    public JSONArray getResultsFromFavorites() {
        log("getResultsFromFavorites");

        String url = null;
        JSONArray res = null;
        try {
            url = "local://xc_getFavorites?query=" + StringUtils.encode("SELECT * FROM favorites;") + "&databaseName=database.db";
            res = getInstance().sqlHandler.executeReturningRows(url);
        } catch (Exception e) {

            e.printStackTrace();
        }

        WebView webView = ((OptionPage) Registry.getInstance().get("com.brasavia.android.OptionPage")).webView;
        SharedFunctions.executeJS(webView, "xcj_getPublicationStoredResults('" + res + "');");

        return res;

    }

    public String deleteResultFromFavorite(String pSetupId) {
        log("deleteResultFromFavorite " + pSetupId);

        String url;
        String res = null;
        try {
            // double quotes are doubled so the id stays inside the quoted value
            String quotedId = String.valueOf(pSetupId).replace("\"", "\"\"");
            url = "local://xc_getFavorites?query=" + StringUtils.encode("DELETE FROM favorites where pSetup= \"" + quotedId + "\";") + "&databaseName=database.db";
            res = getInstance().sqlHandler.execute(url);
        } catch (Exception e) {

            e.printStackTrace();
        }

        getResultsFromFavorites();
        return res;
    }

    String confirmCallback = "";
    String confirmTitle = "";

    private void getFromKey(final String url) {

        HashMap<String, String> parameters = StringUtils.getParams(url);

        String key = parameters.get("key");
        if (key != null) {

            try {
                String saved = SPUserSettings.getString(this, key);
                log("getFromKey key = " + key + " value = " + saved);
                executeJavascript("document.getElementById('indexFrame').contentWindow.xcj_getFromKey('" + saved + "','" + key + "');");
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    private void showPage(String url) {
        log("showPage");
        String params = url.substring(url.indexOf("?") + 1);

        HashMap<String, String> parameters = StringUtils.getParams(params);

        int page = Integer.parseInt(parameters.get("pageid")) - 1;
        scrollToPageId(page);
    }

    private void localexecuteSqlQuery(final String url) {
        String response = BrasaVia.getInstance().sqlHandler.execute(url);
        String res = response.split("'")[3];

        executeJavascript("document.getElementById('indexFrame').contentWindow.xcj_loadTodoItems(" + res + ");");
    }

    String alertTitle = "";

    private void localAlert(String url) {

        try {
            String paramsString = url.substring(url.indexOf("?") + 1);

            HashMap<String, String> parameters = StringUtils.getParams(paramsString);

            String message = parameters.get("message");
            String title = parameters.get("title");

            if (title == null) {
                title = "";
            }

            if (message == null) {
                message = "";
            }

            String js = "alert(" + message + ");";

            alertTitle = title.replaceAll("'", "");

            SharedFunctions.executeJS(wbvJavascriptCore, js);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void nativeLocalConfirm(String url) {

        try {
            String paramsString = url.substring(url.indexOf("?") + 1);

            HashMap<String, String> parameters = StringUtils.getParams(paramsString);

            String message = parameters.get("message");
            String title = parameters.get("title");
            String cancelLabel = parameters.get("cancelLabel");

            if (message == null) {
                message = "";
            }

            if (title == null) {
                title = "";
            }

            if (cancelLabel == null) {
                cancelLabel = "";
            }

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(title).setMessage(StringUtils.decode(message));
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                }
            });

            alertDialog.setNegativeButton(StringUtils.decode(cancelLabel), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    SharedFunctions.executeJS(BrasaVia.wbvJavascriptCore, "xc_showUserTipOfflineModeAgain();");
                }
            }).show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void localConfirm(String url) {

        try {
            String paramsString = url.substring(url.indexOf("?") + 1);

            HashMap<String, String> parameters = StringUtils.getParams(paramsString);

            String message = parameters.get("message");
            String title = parameters.get("title");
            String callback = parameters.get("callback");

            if (title == null) {
                title = "";
            }

            if (callback == null) {
                callback = "";
            }

            if (message == null) {
                message = "";
            }

            String js = "confirm(" + message + ");";

            confirmTitle = title.replaceAll("'", "");
            confirmCallback = callback;

            SharedFunctions.executeJS(wbvJavascriptCore, js);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static WebView wbvJavascriptCore;
    public static TextToSpeech textToSpeech;
    public boolean currentlySpeaking;
    public boolean[] doubleTrucks = new boolean[0];
    public boolean online = true;

    public enum CurrentState {
        NONE(5),
        THUMB(4),
        SEARCH(3),
        ARTICLE(2),
        BROWSE(1);
        private final int state;

        CurrentState(int state) {

            this.state = state;
        }

    }

    /**
     * This is used to know in which top tab the user is in right now :
     * <ul>
     * <li><b>THUMB for Thumbnail</b></li>
     * <li><b>SEARCH for Search</b></li>
     * <li><b>BROWSE for Browse</b></li>
     * <li><b>ARTICLE for Article</b></li>
     * <li><b>NONE for none of the above</b></li>
     * </ul>
     */
    public CurrentState currentState;
    public boolean resizeFragments;
    public boolean clearArticleViewPager;
    public DatabaseHandler mDatabaseHandler;
    public ImageView prevImage;
    public ImageView nextImage;

    private String getIssuesDirectory(String pSetup, String issue) {
        return SharedFunctions.getFilesDirPath(this).concat(File.separator).concat("newsmemvol").concat(File.separator).concat(pSetup).concat(File.separator).concat(issue);
    }

    private SQLiteDatabase getIssuesDatabase(String pSetup, String issue) {
        File directory = new File(getIssuesDirectory(pSetup, issue));
        String path = FileUtils.traverseDirectoryAndReturnDatabaseFile(directory);
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException sqLiteException) {
            // a missing or unreadable database yields null
        }
        return database;
    }

    private String getArticleContent(String pSetup, String issue, String pageId, String xmlId) {
        String content = "";
        try (SQLiteDatabase database = getIssuesDatabase(pSetup, issue)) {
            if (database != null) {
                String query = "SELECT * FROM articles WHERE pageId = ? AND xmlId = ? LIMIT 1;";

                try (Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(pageId), String.valueOf(xmlId)})) {
                    while (cursor.moveToNext()) {
                        content = cursor.getString(cursor.getColumnIndex("html"));
                    }
                }
            }
        } catch (Exception e) {
            // any failure returns the content read so far
        }

        return content;
    }

    public void stopText() {
        if (textToSpeech != null && textToSpeech.isSpeaking()) {
            textToSpeech.stop();
            currentlySpeaking = false;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");
            textToSpeech.speak("", TextToSpeech.QUEUE_FLUSH, null);

        }
    }
}
