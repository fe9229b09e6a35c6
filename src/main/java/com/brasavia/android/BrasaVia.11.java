package com.brasavia.android;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import com.lorsavan.SharedFunctions;
import com.lorsavan.activity.BaseMainActivity;
import com.library.utilities.StringUtils;
import com.brasavia.android.callback.AddPagesToDatabase;
import com.brasavia.android.database.JavascriptDatabases;
import com.brasavia.android.model.DownloadFileParams;
import com.brasavia.android.module.articlemode.OnArticleModeCallback;
import com.brasavia.android.module.articlemode.OnIndexCallback;
import com.brasavia.android.module.searchmode.OnSearchCallback;
import com.brasavia.android.module.thumbnailmode.OnThumbnailListener;
import com.brasavia.android.task.DownloadFileTask;
import com.brasavia.android.util.BrasaViaUtil;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

public class BrasaVia extends BaseMainActivity implements View.OnTouchListener,
        OnThumbnailListener, OnArticleModeCallback,
        OnIndexCallback,
        OnSearchCallback {

    public static String dbToLoadFrom = "";

    public static String issueDbPath = "";
    static SparseArray<String> pagesSectionName;
    static SparseIntArray pageNumbers;
    static int numOfPagesInDb = -1;

    private JavascriptDatabases database;

    public LinkedList<String> zippedImagesDownloadQueue;
    public LinkedList<String> multiZippedImagesDownloadQueue;
    public ArrayList<DownloadFileTask> multizipTasks;

    public void checkIfZippedImagesDownloadQueueIsEmpty() {
        log("checkIfZippedImagesDownloadQueueIsEmpty");


        while (!zippedImagesDownloadQueue.isEmpty()) {
            final HashMap<String, String> params = (HashMap<String, String>) StringUtils.fetchParams(zippedImagesDownloadQueue.removeFirst());
            Thread extractZippedImagesThread = new Thread() {
                @Override
                public void run() {
                    downloadZippedImages(params.get("toLoad"), params.get("localUrl"));
                    extractZippedImages(params.get("localUrl"), params.get("pageId"), params.get("lun"));
                }

                // Unpacks the page archive and registers every recognised image with the JavaScript side
                void extractZippedImages(String localUrl, String pageId, String lun) {
                    String filesDirPath = SharedFunctions.getFilesDirPath(mContext);
                    ArrayList<String> fileNames = BrasaViaUtil.getFileListAndExtractAll(filesDirPath + File.separator + localUrl + "archive.zip",
                            filesDirPath + File.separator, filesDirPath);
                    if (fileNames != null) {
                        Iterator<String> fIterator = fileNames.iterator();

                        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
                        bmpFactoryOptions.inJustDecodeBounds = true;
                        int width, height;

                        while (fIterator.hasNext()) {
                            String fname = fIterator.next();
                            String type = "";
                            width = 100;
                            height = 100;
                            if (!fname.endsWith("pagetext.pdf")) {
                                BitmapFactory.decodeFile(filesDirPath + File.separator + localUrl + fname, bmpFactoryOptions);
                                width = bmpFactoryOptions.outWidth;
                                height = bmpFactoryOptions.outHeight;
                            }

                            if (fname.endsWith("pagetext.pdf") || fname.endsWith("text.gif")) {
                                type = "LT";
                            } else if (fname.endsWith("graph.jpg")) {
                                type = "LG";
                            } else if (fname.endsWith("low.jpg")) {
                                type = "LL";
                            }

                            if (type.compareTo("") != 0) {
                                String image = "." + localUrl + fname;

                                String query;
                                query = String.format("INSERT INTO images (pageId, type, base64image, sizeX, sizeY) VALUES (%s, %s, %s, '%s', '%s')",
                                        DatabaseUtils.sqlEscapeString(String.valueOf(pageId)),
                                        DatabaseUtils.sqlEscapeString(type),
                                        DatabaseUtils.sqlEscapeString(image),
                                        width, height);

                                // Only the last image carries the channel id, so the JavaScript side confirms once
                                executeJavascript(String.format(Locale.US, "xc_insertImage(\"%s\", '%s');",
                                        escapeJavascriptString(query),
                                        escapeJavascriptString(!fIterator.hasNext() ? lun : "")));
                            }
                        }
                    } else {
                        confirmJavascriptChannel(lun, true);
                        confirmAjaxChannel(lun, true);
                    }
                    log("checkIfZippedImagesDownloadQueueIsEmpty finish");
                }
            };
            extractZippedImagesThread.setName("ExtractZippedImagesThread");
            extractZippedImagesThread.start();
        }
    }

    public void checkIfMultiZipDownloadQueueIsEmpty() {


        while (!multiZippedImagesDownloadQueue.isEmpty()) {
            final HashMap<String, String> params = (HashMap<String, String>) StringUtils.fetchParams(multiZippedImagesDownloadQueue.removeFirst());

            String toLoad = params.get("toLoad");
            String baseLocalUrl = params.get("baseLocalUrl");
            String filenamesPlusPageId = params.get("filenamesPlusPageId");

            toLoad = StringUtils.decode(toLoad);
            String zipSaveIn = SharedFunctions.getFilesDirPath(getApplicationContext()).concat(baseLocalUrl).concat(Math.random() + "-multizipDownload.zip");
            String unzipTo = SharedFunctions.getFilesDirPath(getApplicationContext()).concat(baseLocalUrl);


            DownloadFileParams downloadFileParams = new DownloadFileParams(toLoad, zipSaveIn, "1");
            DownloadFileTask downloadPNTask = new DownloadFileTask();
            downloadPNTask.registerCallback(new AddPagesToDatabase(filenamesPlusPageId, unzipTo, new com.brasavia.android.callback.Callback() {
                @Override
                public void execute(Boolean success) {
                    confirmJavascriptChannel(params.get("lun"), true);
                    confirmAjaxChannel(params.get("lun"), true);
                }
            }));

            try {
                downloadPNTask.execute(downloadFileParams);
            } catch (IllegalStateException e) {

                e.printStackTrace();
            }

            multizipTasks.add(downloadPNTask);

        }
    }

    private static String escapeJavascriptString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append("\\\""); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public static void getPageNumbersInDb() {
        try {
            pagesSectionName = new SparseArray<>();
            pageNumbers = new SparseIntArray();

            String filesDir = SharedFunctions.getFilesDirPath(getInstance()) + File.separator;
            String databaseFileName = filesDir + "database.db";

            try (SQLiteDatabase database = SQLiteDatabase.openDatabase(databaseFileName, null, SQLiteDatabase.OPEN_READONLY)) {
                try (Cursor cursor = database.rawQuery("SELECT * FROM databases", null)) {
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            issueDbPath = filesDir + cursor.getString(cursor.getColumnIndex("db_filename"));
                            String dbPath;
                            if (!BrasaVia.dbToLoadFrom.equals("")) {
                                if (dbToLoadFrom.endsWith(".zip")) {
                                    dbToLoadFrom = dbToLoadFrom.replace(".zip", ".db");
                                }
                                dbPath = dbToLoadFrom;
                            } else {
                                dbPath = issueDbPath;
                            }
                            try (SQLiteDatabase secondDatabase = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY)) {
                                try (Cursor pagesCursor = secondDatabase.rawQuery("SELECT COUNT (*) FROM pages;", null)) {
                                    if (pagesCursor.moveToFirst())
                                        numOfPagesInDb = pagesCursor.getInt(0);
                                    else
                                        numOfPagesInDb = -2;
                                }

                                try (Cursor pagesCursor = secondDatabase.rawQuery("select section, pageId, page from pages;", null)) {
                                    pagesCursor.moveToFirst();
                                    do {
                                        pagesSectionName.put(pagesCursor.getInt(1), pagesCursor.getString(0));
                                        if (StringUtils.isInt(pagesCursor.getString(2))) {
                                            pageNumbers.put(pagesCursor.getInt(1), Integer.parseInt(pagesCursor.getString(2)));
                                        }
                                    } while (pagesCursor.moveToNext());
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Failures while reading the databases are ignored; whatever was loaded so far is kept
        }
    }

}
