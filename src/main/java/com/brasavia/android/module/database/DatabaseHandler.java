/*
 * Reads the SQLite data for an issue and turns its rows into Page, Editorial, IndexItem,
 * PageThumbnail and EditionItem objects. There are two kinds of database: a per-issue pages
 * database at `path`, and a catalog "database.db" in the app files directory that maps issues and
 * papers to pages-database file names. Most loaders publish their results into static collections
 * on MainApplication rather than returning them, and several copy
 * MainApplication.mCurrentIssuePagesDbPath into `path` when it is empty. getEditorials calls
 * getPageObjects first, so the page list and the editorial lists are rebuilt together from one
 * path. Each method opens and closes its own connection, so calls share only `path` and the
 * MainApplication state.
 */
package com.brasavia.android.module.database;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;

import com.lorsavan.Log;
import com.lorsavan.MainApplication;
import com.lorsavan.SharedFunctions;
import com.library.utilities.StringUtils;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.model.EditionItem;
import com.brasavia.android.module.object.ArticleModeFunctions;
import com.brasavia.android.module.object.Editorial;
import com.brasavia.android.module.object.IndexItem;
import com.brasavia.android.module.object.Page;
import com.brasavia.android.module.object.PageThumbnail;
import com.telsavio.gridview.app.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class DatabaseHandler  {

    /**
     * Log tag passed to com.lorsavan.Log with each message this class writes.
     */
    private final static String TAG = "DATABASE_HANDLER";

    /**
     * Filesystem path of the per-issue pages database. An empty string means it is unset. Most
     * loaders then store MainApplication.mCurrentIssuePagesDbPath here before opening, so the
     * fallback stays in place for later calls on the same instance. getEditorialsForSearchTerm,
     * getCategories and getPages use the field as it is.
     */
    private String path = "";

    // constructor
	public DatabaseHandler(String path) {
        this.path = path;
    }

    // get and set path of database
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    // adds all the page objects to the all pages array
    public void getPageObjects() {
        // The shared list is replaced before the database is opened. An open or query failure
        // therefore leaves allPages empty rather than stale. Such failures are not caught here and
        // reach the caller.
        MainApplication.allPages = new ArrayList<Page>();
        if( this.path.equals("")) {
            this.setPath(MainApplication.mCurrentIssuePagesDbPath);
        }
        try (SQLiteDatabase myDataBase = SQLiteDatabase.openDatabase(path, null,
                SQLiteDatabase.OPEN_READONLY)) {
            try (Cursor cursor = myDataBase
                    .rawQuery(
                            "select * from pages order by pageId asc", null)) {
                // An empty pages table leaves allPages empty.
                if (cursor.moveToFirst()) {
                    int fPageID = -1;
                    int fType = -1;
                    int fEdition = -1;
                    int fFile = -1;
                    int fPage = -1;
                    int fShownPage = -1;
                    int fSection = -1;
                    // 1-based display position. It advances once per row and once more for each
                    // extra entry a double-truck row adds, so its final value can exceed the row
                    // count.
                    int counter = 0;

                    // Indexes are resolved once per query. getColumnIndex returns -1 for an absent
                    // column, and each read below then substitutes 0 or "", so databases without
                    // some of these columns still load.
                    fPageID = cursor.getColumnIndex("pageId");
                    fType = cursor.getColumnIndex("type");
                    fEdition = cursor.getColumnIndex("edition");
                    fFile = cursor.getColumnIndex("filename");
                    fPage = cursor.getColumnIndex("page");
                    fShownPage = cursor.getColumnIndex("shownpage");
                    fSection = cursor.getColumnIndex("section");
                    do {
                        int pageId = -1;
                        int type = -1;
                        String edition = "";
                        String filename = "";
                        String page = "";
                        String shownPage = "";
                        String section = "";
                        counter++;
                        Page tempPage = new Page();
                        // The row's pageId is kept as read; the display position comes from
                        // counter, so the two can differ once a spread has been expanded.
                        pageId = fPageID == -1 ? 0 : cursor.getInt(fPageID);
                        type = fType == -1 ? 0 : cursor.getInt(fType);
                        edition = fEdition == -1 ? "" : cursor.getString(fEdition);
                        filename = fFile == -1 ? "" : cursor.getString(fFile);
                        page = fPage == -1 ? ""  : cursor.getString(fPage);
                        shownPage = fShownPage == -1 ? "" : cursor.getString(fShownPage);
                        section = fSection == -1 ? "" : cursor.getString(fSection);
                        tempPage.setPageId(pageId);
                        tempPage.setPageDisplayed(counter);
                        tempPage.setDoubleTruck(type);
                        tempPage.setEdition(edition);
                        tempPage.setFilename(filename);
                        tempPage.setPageString(page);
                        // The stored shown page is the normalized form, and the duplicate below
                        // derives its own label from that normalized value.
                        tempPage.setShownPage(SharedFunctions.normalizePage(shownPage));
                        tempPage.setSection(section);
                        MainApplication.allPages.add(tempPage);
                        // Types 1 and 3 take two display slots, so a second Page is added right
                        // after the first. Example: a row with pageId 5 and shown page "12" read
                        // at counter 7 yields entries at position 7 (shown "12") and position 8
                        // (shown "13"), both with pageId 5.
                        if (type == 1 || type == 3) {
                            counter++;
                            Page tempPageDupe = new Page();
                            String nextShownPage = tempPage.getShownPage();
                            nextShownPage = SharedFunctions.normalizePage(nextShownPage);
                            // When normalizePage yields null, no label is derived and null is
                            // passed on to the duplicate's normalizePage call.
                            if (nextShownPage != null) {
                                // Numeric labels advance by one, so "12" becomes "13". Any other
                                // label gets "b" appended, so "A4" becomes "A4b".
                                if (StringUtils.isInt(nextShownPage)) {
                                    int shownPageNum = Integer.parseInt(nextShownPage);
                                    nextShownPage = Integer.toString(shownPageNum + 1);
                                } else {
                                    nextShownPage = nextShownPage.concat("b");
                                }
                            }
                            // The added entry copies the row's fields, with its double-truck
                            // flag set to 0.
                            tempPageDupe.setPageDisplayed(counter);
                            tempPageDupe.setShownPage(SharedFunctions.normalizePage(nextShownPage));
                            tempPageDupe.setPageId(pageId);
                            tempPageDupe.setDoubleTruck(0);
                            tempPageDupe.setEdition(edition);
                            tempPageDupe.setFilename(filename);
                            tempPageDupe.setSection(section);
                            tempPageDupe.setPageString(page);
                            MainApplication.allPages.add(tempPageDupe);
                        }
                    } while (cursor.moveToNext());
                }
            }
        }
    }

    /**
     * Check if there is a customIndex in the database
     *
     * @param context
     * @param issue
     */
    @SuppressLint("Range")
    public void checkIfCustomIndex(Context context, String issue) {
        Log.log(TAG, "checkIfCustomIndex issue = " + issue);

        // Falls back to the shared current-issue database path when none was given.
        if("".equals(this.path)) {
            this.setPath(MainApplication.mCurrentIssuePagesDbPath);
        }

        // Finds the html article attached to this issue's index page: filename 'index', type 'IX',
        // and empty page and section. The issue is bound as a parameter rather than concatenated.
        // LIMIT 1 means at most one row comes back.
        String queryCustomIndex = "SELECT pages.pageId, articles.html " +
                "           FROM articles, pages, issues " +
                "            WHERE articles.pageId = pages.pageId " +
                "            AND articles.type = 'html' " +
                "            AND issues.issueId = pages.issueId " +
                "            AND issues.issue = ?" +
                "           AND pages.filename='index' " +
                "            AND pages.type = 'IX' " +
                "            AND pages.page = '' " +
                "            AND pages.section = '' " +
                "           LIMIT 1;";
        try (SQLiteDatabase myDataBase = SQLiteDatabase.openDatabase(path, null,
                SQLiteDatabase.OPEN_READONLY)) {
            try (Cursor cursor = myDataBase.rawQuery(queryCustomIndex, new String[] { String.valueOf(issue) })) {
                // With no match, MainApplication.customIndexHTML and any earlier customIndex.html
                // file are left as they were.
                if (cursor.moveToFirst()) {
                    int fHtml = -1;
                    String html = "";
                    fHtml = cursor.getColumnIndex("html");
                    // Because of LIMIT 1 this loop runs once. The html it reads becomes the custom
                    // index content.
                    do {
                        html = fHtml == -1 ? "" : cursor.getString(fHtml);
                    } while (cursor.moveToNext());
                    MainApplication.customIndexHTML = html;
                    // Writes customIndex.html into the files directory. The file holds the default
                    // article CSS in a head block, then the stored html, then the iframe and
                    // function definitions from ArticleModeFunctions. Each call rewrites the whole
                    // file.
                    generateNoteinDirectory("customIndex.html", "<head><style>" + ArticleModeFunctions.getDefaultArticleCSS() + "</style></head>" +
                                    MainApplication.customIndexHTML + ArticleModeFunctions.getCustomIndexIframeDefinition() +
                                    ArticleModeFunctions.getCustomIndexFunctionDefinition(),
                            SharedFunctions.getFilesDirPath(context));
                }
            }
        }
    }

    /**
     * Write a file with the given body into the given directory.
     *
     * @param sFileName
     * @param sBody
     * @param dirPath
     */
    private void generateNoteinDirectory(String sFileName, String sBody, String dirPath) {
        // An IOException is only printed, so the caller cannot tell whether the file was written.
        try {
            File root = new File(dirPath);
            if (!root.exists()) {
                // The return value of mkdirs is not checked. If the directory cannot be made,
                // opening the FileWriter below throws an IOException, which the outer catch
                // handles.
                root.mkdirs();
            }
            File gpxfile = new File(root, sFileName);
            // FileWriter(File) truncates an existing file, so the body replaces earlier content
            // rather than adding to it.
            try (FileWriter writer = new FileWriter(gpxfile)) {
                writer.append(sBody);
                writer.flush();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Check if a column exists.
     *
     * @param columnName
     * @param tableName
     * @return
     */
    private boolean checkIfColumnExist(String columnName, String tableName) {
        // Returns false both when the column is absent and when opening or querying fails; errors
        // are printed and swallowed.
        boolean isExist = false;
        try {
            // Opens its own read-only connection on path. getEditorials calls this method while
            // its own handle on the same file is still open.
            try (SQLiteDatabase myDataBase = SQLiteDatabase.openDatabase(path, null,
                    SQLiteDatabase.OPEN_READONLY)) {
                // LIMIT 0 returns no rows, but the cursor still carries the column names, so only
                // the header is checked. tableName is concatenated into the SQL rather than bound;
                // the only call here passes "articles".
                try (Cursor mCursor = myDataBase.rawQuery
                        ("SELECT * FROM " + tableName + " LIMIT 0", null)) {
                    int columnIndex = mCursor.getColumnIndex(columnName);
                    if (columnIndex != -1) isExist = true;
                    else
                        isExist = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isExist;
    }

    /**
     * Load all articles of the current database into the shared editorial lists
     */
    @SuppressLint("Range")
    public void getEditorials() {

        // allIndexItems is set to a new empty list here and is not filled by this method;
        // getIndexItems adds to it.
        MainApplication.allIndexItems = new ArrayList<IndexItem>();
        if( this.path.equals("") ) {
            this.setPath(MainApplication.mCurrentIssuePagesDbPath);
        }

        String query = "";

        // allPages is rebuilt by getPageObjects, which assigns its own new list as well. It runs
        // before the articles query, so pages and editorials come from the same path.
        MainApplication.allPages = new ArrayList<Page>();
        this.getPageObjects();

        String inc = "";

        Log.log(TAG, "PATH DEBUG SETTING PATH HERE 5 MAKING QUERY FOR ARTICLES WITH PATH = " + this.path);
        try (SQLiteDatabase myDataBase = SQLiteDatabase.openDatabase(path, null,
                SQLiteDatabase.OPEN_READONLY)) {

            // Decides whether pages.shownpage can be selected. Naming that column on a schema
            // without it would make the whole query fail.
            boolean isNumeric = this.checkIfShownPage(myDataBase);
            // The inc column is optional. When present it is selected and used as the second sort
            // key. Example: with inc the order is pages.page ASC, articles.inc ASC, articles.xmlId
            // ASC; without it, pages.page ASC, articles.xmlId ASC.
            boolean containsInc = this.checkIfColumnExist("inc", "articles");
            inc = containsInc ? "articles.inc, " : "";
            String ORDER_BY = containsInc ? "articles.inc ASC, " : "";
            // The two queries differ only in the leading pages.shownpage column. Without it,
            // fShowPage resolves to -1 and each editorial's shownPage stays "".
            if (!isNumeric) {
                query = "SELECT pages.edition as editionName, articles.pageId, articles.title, articles.html, articles.type, pages.type as doubletruck, " +
                        "articles.boxes, articles.xmlId, " + inc + " pages.filename, issues.issue," +
                        "issues.paper, pages.page, pages.section FROM articles,pages,issues WHERE articles.pageId = pages.pageId ORDER BY pages.page ASC, " + ORDER_BY + " articles.xmlId ASC ;";
            } else {
                query = "SELECT pages.shownpage, pages.edition as editionName, articles.pageId, articles.title, articles.html, articles.type, pages.type as doubletruck, " +
                        "articles.boxes, articles.xmlId, " + inc + " pages.filename, issues.issue," +
                        "issues.paper, pages.page, pages.section FROM articles,pages,issues WHERE articles.pageId = pages.pageId ORDER BY pages.page ASC, " + ORDER_BY + " articles.xmlId ASC ;";
            }

            // All six shared collections are replaced before any row is read. An empty result
            // therefore leaves them empty rather than holding a previous issue's data.
            try (Cursor cursor = myDataBase.rawQuery(query, null)) {
                MainApplication.allEditorials = new ArrayList<Editorial>();
                MainApplication.editorials = new ArrayList<Editorial>();
                MainApplication.editorialsAndAds = new ArrayList<Editorial>();
                MainApplication.editorialsAndGraphic = new ArrayList<Editorial>();
                MainApplication.allEditorialsWithoutPageLayouts = new ArrayList<Editorial>();
                MainApplication.editorialsHash = new HashMap<>();
                if (cursor.moveToFirst()) {
                    int fPageID = -1;
                    int fTitle = -1;
                    int fHtml = -1;
                    int fType = -1;
                    int fDoubleTruck = -1;
                    int fBoxes = -1;
                    int fXmlId = -1;
                    int fIssue = -1;
                    int fPaper = -1;
                    int fFile = -1;
                    int fPage = -1;
                    int fSection = -1;
                    int fShowPage = -1;
                    int fEditionName = -1;

                    // Lookups use result-set names. "doubletruck" and "editionName" are the
                    // aliases the query gives pages.type and pages.edition.
                    fPageID = cursor.getColumnIndex("pageId");
                    fXmlId = cursor.getColumnIndex("xmlId");
                    fTitle = cursor.getColumnIndex("title");
                    fShowPage = cursor.getColumnIndex("shownpage");
                    fHtml = cursor.getColumnIndex("html");
                    fType = cursor.getColumnIndex("type");
                    fDoubleTruck = cursor.getColumnIndex("doubletruck");
                    fBoxes = cursor.getColumnIndex("boxes");
                    fFile = cursor.getColumnIndex("filename");
                    fIssue = cursor.getColumnIndex("issue");
                    fPaper = cursor.getColumnIndex("paper");
                    fPage = cursor.getColumnIndex("page");
                    fSection = cursor.getColumnIndex("section");
                    fEditionName = cursor.getColumnIndex("editionName");

                    do {
                        Editorial tempEditorial = new Editorial();
                        int pageId = -1;
                        int doubleTruck = 0;
                        int xmlId = 0;
                        String title = "";
                        String html = "";
                        String type = "";
                        String boxes = "";
                        String filename = "";
                        String issue = "";
                        String paper = "";
                        String page = "";
                        String section = "";
                        String shownPage = "";
                        String editionName = "";

                        pageId = fPageID == -1 ? 0 : cursor.getInt(fPageID);
                        xmlId = fXmlId == -1 ? 0 : cursor.getInt(fXmlId);
                        title = fTitle == -1 ? "" : cursor.getString(fTitle);
                        html = fHtml == -1 ? "" : cursor.getString(fHtml);
                        type = fType == -1 ? "" : cursor.getString(fType);
                        doubleTruck = fDoubleTruck == -1 ? 0 : cursor.getInt(fDoubleTruck);
                        boxes = fBoxes == -1 ? "" : cursor.getString(fBoxes);
                        issue = fIssue == -1 ? "" : cursor.getString(fIssue);
                        paper = fPaper == -1 ? "" : cursor.getString(fPaper);
                        filename = fFile == -1 ? "" : cursor.getString(fFile);
                        page = fPage == -1 ? "" : cursor.getString(fPage);
                        section = fSection == -1 ? "" : cursor.getString(fSection);
                        shownPage = fShowPage == -1 ? "" : cursor.getString(fShowPage);
                        editionName = fEditionName == -1 ? "" : cursor.getString(fEditionName);

                        tempEditorial.setHtml(html);
                        tempEditorial.setPageId(pageId);
                        tempEditorial.setTitle(title);
                        tempEditorial.setType(type);
                        tempEditorial.setDoubleTruck(doubleTruck);
                        tempEditorial.setXmlId(xmlId);
                        tempEditorial.setShownPage(shownPage);
                        tempEditorial.setFilename(filename);
                        tempEditorial.setBoxes(boxes);
                        tempEditorial.setIssue(issue);
                        // The edition field receives issues.paper, while the pages.edition value
                        // goes to editionName.
                        tempEditorial.setEdition(paper);
                        tempEditorial.setPage(page);
                        tempEditorial.setSection(section);
                        tempEditorial.setEditionName(editionName);

                        // skip placeholder articles that only hold hidden ad markers
                        if (tempEditorial.getHtml().equals("<p id=\"articleAds_top\" " +
                                "style=\"display:none;\"></p><p id=\"articleAds_bot\" " +
                                "style=\"display:none;\"></p>")) continue;

                        // In a do-while, continue jumps to the moveToNext condition, so a skipped
                        // placeholder still advances the cursor. Skipped rows appear in none of
                        // the collections.
                        MainApplication.allEditorials.add(tempEditorial);
                        // Key format is "xmlId,pageId", for example "3,17". A later row with the
                        // same pair replaces the earlier entry in the map, but both stay in
                        // allEditorials.
                        MainApplication.editorialsHash.put(xmlId + "," + pageId,tempEditorial);
                        // Classification uses case-insensitive substring tests on type, so one
                        // editorial can join several lists. "Editorial" goes into
                        // editorialsAndGraphic, editorialsAndAds and editorials. "Advertisement"
                        // goes only into editorialsAndAds. Every type except exactly "page
                        // layout", ignoring case, goes into allEditorialsWithoutPageLayouts.
                        if (type.toLowerCase().contains("graphic") || (type.toLowerCase()).contains("editorial"))
                            MainApplication.editorialsAndGraphic.add(tempEditorial);

                        if (type.toLowerCase().contains("advertisement") || (type.toLowerCase()).contains("editorial"))
                            MainApplication.editorialsAndAds.add(tempEditorial);
                        if (type.toLowerCase().contains("editorial"))
                            MainApplication.editorials.add(tempEditorial);

                        if (!type.toLowerCase().equals("page layout"))
                            MainApplication.allEditorialsWithoutPageLayouts.add(tempEditorial);
                    } while (cursor.moveToNext());
                }
            }
        }
    }

    /**
     * Check if the database contains shown page in the pages table
     *
     * @param myDataBase
     * @return
     */
    @SuppressLint("Range")
    private boolean checkIfShownPage(SQLiteDatabase myDataBase) {
        // Only the header of this cursor is read, not its rows. The method returns true when the
        // pages table has a shownpage column.
        int shownPageIndex = -1;
        try (Cursor cursor = myDataBase.rawQuery("Select * from pages", null)) {
            shownPageIndex = cursor.getColumnIndex("shownpage");
        }
        return shownPageIndex != -1;
    }

    /**
     * Add all the index items to the allIndexItems array for the "Index" mode
     */
    @SuppressLint("Range")
    public void getIndexItems(String issue) {
        Log.log(TAG, "INDEX DEBUG CALLING GET INDEX ITEMS MAKING QUERY WITH 1 PATH = " + this.path);
        if( this.path.equals("") ) {
            this.setPath(MainApplication.mCurrentIssuePagesDbPath);
            Log.log(TAG, "INDEX DEBUG CALLING GET INDEX ITEMS MAKING QUERY WITH 2 PATH = " + this.path);
        }
        Log.log(TAG, "INDEX DEBUG CALLING GET INDEX ITEMS MAKING QUERY WITH 3 PATH = " + this.path);

        // Joins each article to its page, and each page to its issue. Results are limited to the
        // given issue, which is bound as a parameter, and ordered by page then xmlId.
        String query = "SELECT pages.page, pages.section, pages.pageId, pages.filename, articles.title, " +
                "articles.xmlid, issues.issue, articles.type " +
                "FROM articles, pages, issues " +
                "WHERE articles.pageId = pages.pageId " +
                "AND issues.issueId = pages.issueId " +
                "AND issues.issue = ? " +
                "ORDER BY pages.page, articles.xmlId;";
        // Errors are printed and swallowed. Items read before a failure stay in allIndexItems.
        try {
            try (SQLiteDatabase myDataBase = SQLiteDatabase.openDatabase(path, null,
                    SQLiteDatabase.OPEN_READONLY)) {
                try (Cursor myCursor = myDataBase.rawQuery(query, new String[] { String.valueOf(issue) })) {
                    if (myCursor.moveToFirst()) {
                        int fPageID = -1;
                        int fTitle = -1;
                        int fIssue = -1;
                        int fType = -1;
                        int fFile = -1;
                        int fPage = -1;
                        int fSection = -1;
                        int fXmlID = -1;

                        int pageId = -1;
                        int xmlId = 0;
                        String title = "";
                        String type = "";
                        String filename = "";
                        String issueName = "";
                        String page = "";
                        String section = "";

                        fType = myCursor.getColumnIndex("type");
                        fSection = myCursor.getColumnIndex("section");
                        fPage = myCursor.getColumnIndex("page");
                        fPageID = myCursor.getColumnIndex("pageId");
                        fFile = myCursor.getColumnIndex("filename");
                        fXmlID = myCursor.getColumnIndex("xmlId");
                        fTitle = myCursor.getColumnIndex("title");
                        fIssue = myCursor.getColumnIndex("issue");
                        // Items are appended, and the list is not reset here. getEditorials and
                        // getArticles are the methods that assign it a new empty list.
                        do {
                            IndexItem tempIndexItem = new IndexItem();
                            pageId = fPageID == -1 ? 0 : myCursor.getInt(fPageID);
                            xmlId = fXmlID == -1 ? 0 : myCursor.getInt(fXmlID);
                            title = fTitle == -1 ? "" : myCursor.getString(fTitle);
                            issueName = fIssue == -1 ? "" : myCursor.getString(fIssue);
                            filename = fFile == -1 ? "" : myCursor.getString(fFile);
                            page = fPage == -1 ? "" : myCursor.getString(fPage);
                            section = fSection == -1 ? "" : myCursor.getString(fSection);
                            type = fType == -1 ? "" : myCursor.getString(fType);

                            tempIndexItem.setPageId(pageId);
                            tempIndexItem.setTitle(title);
                            tempIndexItem.setXmlId(xmlId);
                            tempIndexItem.setFilename(filename);
                            tempIndexItem.setIssue(issueName);
                            tempIndexItem.setPage(page);
                            tempIndexItem.setSection(section);
                            tempIndexItem.setType(type);
                            MainApplication.allIndexItems.add(tempIndexItem);
                        } while (myCursor.moveToNext());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get editorials
     * @return
     */
    @SuppressLint("Range")
    public ArrayList<Editorial> getArticles() {

        // Empties allIndexItems. Below it, the same editorial collections as in getEditorials
        // (except editorialsHash) are also replaced with empty lists, and none of them is filled.
        // The method's only result is the returned list.
        MainApplication.allIndexItems = new ArrayList<IndexItem>();
        String query = "";

        Log.log(TAG, "PATH DEBUG SETTING PATH HERE 5 MAKING QUERY FOR ARTICLES WITH PATH = " + this.path + " and from shared = " + MainApplication.mCurrentIssuePagesDbPath);
        ArrayList<Editorial> articles = new ArrayList<>();
        // The shared path is copied in only when it is non-empty. Otherwise the empty path reaches
        // openDatabase, and that error propagates to the caller.
        if (this.path.equals("") && !MainApplication.mCurrentIssuePagesDbPath.equals(""))
            this.setPath(MainApplication.mCurrentIssuePagesDbPath);
        try (SQLiteDatabase myDataBase = SQLiteDatabase.openDatabase(path, null,
                SQLiteDatabase.OPEN_READONLY)) {

            // Selects articles typed Editorial whose title is not "Page Layout " (with the
            // trailing space as written), ordered by pageId then xmlId.
            query = "SELECT articles.pageId, articles.xmlId, articles.title, articles.html, articles.type, articles.boxes, " +
                    "pages.filename, issues.issue," +
                    "issues.paper, pages.page, pages.section FROM articles,pages,issues " +
                    "WHERE articles.pageId = pages.pageId AND articles.title != \"Page Layout \" " +
                    "AND articles.type == \"Editorial\" ORDER BY articles.pageId ASC, xmlId ASC;";

            try (Cursor cursor = myDataBase.rawQuery(query, null)) {
                MainApplication.allEditorials = new ArrayList<Editorial>();
                MainApplication.editorials = new ArrayList<Editorial>();
                MainApplication.editorialsAndAds = new ArrayList<Editorial>();
                MainApplication.editorialsAndGraphic = new ArrayList<Editorial>();
                MainApplication.allEditorialsWithoutPageLayouts = new ArrayList<Editorial>();
                if (cursor.moveToFirst()) {
                    int fPageID = -1;
                    int fTitle = -1;
                    int fHtml = -1;
                    int fType = -1;
                    int fBoxes = -1;
                    int fXmlId = -1;
                    int fIssue = -1;
                    int fPaper = -1;
                    int fFile = -1;
                    int fPage = -1;
                    int fSection = -1;

                    fPageID = cursor.getColumnIndex("pageId");
                    fXmlId = cursor.getColumnIndex("xmlId");
                    fTitle = cursor.getColumnIndex("title");
                    fHtml = cursor.getColumnIndex("html");
                    fType = cursor.getColumnIndex("type");
                    fBoxes = cursor.getColumnIndex("boxes");
                    fFile = cursor.getColumnIndex("filename");
                    fIssue = cursor.getColumnIndex("issue");
                    fPaper = cursor.getColumnIndex("paper");
                    fPage = cursor.getColumnIndex("page");
                    fSection = cursor.getColumnIndex("section");

                    do {
                        Editorial tempArticle = new Editorial();
                        int pageId = -1;
                        int xmlId = 0;
                        String title = "";
                        String html = "";
                        String type = "";
                        String boxes = "";
                        String filename = "";
                        String issue = "";
                        String paper = "";
                        String page = "";
                        String section = "";

                        pageId = fPageID == -1 ? 0 : cursor.getInt(fPageID);
                        xmlId = fXmlId == -1 ? 0 : cursor.getInt(fXmlId);
                        title = fTitle == -1 ? "" : cursor.getString(fTitle);
                        html = fHtml == -1 ? "" : cursor.getString(fHtml);
                        type = fType == -1 ? "" : cursor.getString(fType);
                        boxes = fBoxes == -1 ? "" : cursor.getString(fBoxes);
                        issue = fIssue == -1 ? "" : cursor.getString(fIssue);
                        paper = fPaper == -1 ? "" : cursor.getString(fPaper);
                        filename = fFile == -1 ? "" : cursor.getString(fFile);
                        page = fPage == -1 ? "" : cursor.getString(fPage);
                        section = fSection == -1 ? "" : cursor.getString(fSection);

                        // Jsoup parses the html once. The first img with a non-empty src becomes
                        // the parsed image, and the body's plain text becomes the parsed html.
                        Document jsoupDoc = Jsoup.parse(html);
                        Element imageElement = jsoupDoc.select("img").first();
                        if (imageElement != null && !"".equals(imageElement.attr("src"))) {
                            Log.log(TAG, "IMAGE DB DEBUG GETTING FIRST IMAGE WITH IMAGE ELEMENT = " + imageElement.attr("src"));
                            tempArticle.setParsedImage(imageElement.attr("src"));
                        }
                        tempArticle.setHtml(html);
                        tempArticle.setPageId(pageId);
                        tempArticle.setTitle(title);
                        tempArticle.setType(type);
                        tempArticle.setXmlId(xmlId);
                        tempArticle.setParsedHtml(jsoupDoc.body().text());
                        tempArticle.setFilename(filename);
                        tempArticle.setBoxes(boxes);
                        tempArticle.setIssue(issue);
                        tempArticle.setEdition(paper);
                        tempArticle.setPage(page);
                        tempArticle.setSection(section);
                        // Only articles whose raw html is longer than 1000 characters are
                        // returned. Example: an html of exactly 1000 characters is dropped and one
                        // of 1001 is kept. Dropped rows are still parsed first.
                        if (html.length() > 1000)
                            articles.add(tempArticle);
                    } while (cursor.moveToNext());
                }
            }
        }
            // Empty when no row qualifies. Open and query errors are not caught here.
            return articles;
    }

    public ArrayList<Editorial> getEditorialsForSearchTerm(String article) {
        // Cursor and database are closed in the finally block, so they are released even after an
        // exception.
        Cursor  cursor =  null;
        SQLiteDatabase myDataBase = null;
        ArrayList<Editorial> allArticles = new ArrayList<>();
        // searchItems is replaced so it holds only this search's matches, mirroring the returned
        // list.
        MainApplication.searchItems = new ArrayList<Editorial>();

        // Matches Editorial-typed articles whose title or html contains the term.
        String  query = "SELECT articles.pageId, pages.edition as editionName, articles.xmlId, articles.title, " +
                "articles.html, articles.type, articles.boxes, pages.filename, issues.issue," +
                "issues.paper, pages.page, pages.section FROM articles,pages,issues WHERE " +
                "(articles.title like ? or articles.html like  ?) and " +
                "articles.type='Editorial' and articles.pageId = pages.pageId;";
        // The term is wrapped in % for a substring match and bound through ?. Any % or _ inside it
        // still act as LIKE wildcards, and SQLite's LIKE ignores ASCII case, so "rain" matches
        // "Rainfall".
        String likeTerm = "%" + article + "%";
        try {
            // path is used without the shared-path fallback. An empty path makes the open fail,
            // which is caught, so an empty list is returned.
            myDataBase = SQLiteDatabase.openDatabase(this.path, null,
                    SQLiteDatabase.OPEN_READONLY);

            cursor = myDataBase.rawQuery(query, new String[] { likeTerm, likeTerm });
            if (cursor.moveToFirst()) {
                int fPageID = -1;
                int fXmlID = -1;
                int fTitle = -1;
                int fHtml = -1;
                int fType = -1;
                int fBoxes = -1;
                int fFile = -1;
                int fIssue = -1;
                int fPaper = -1;
                int fPage = -1;
                int fSection = -1;
                int fEditionName = -1;

                fPageID = cursor.getColumnIndex("pageId");
                fXmlID = cursor.getColumnIndex("xmlId");
                fTitle = cursor.getColumnIndex("title");
                fHtml = cursor.getColumnIndex("html");
                fType = cursor.getColumnIndex("type");
                fBoxes = cursor.getColumnIndex("boxes");
                fFile = cursor.getColumnIndex("filename");
                fIssue = cursor.getColumnIndex("issue");
                fPaper = cursor.getColumnIndex("paper");
                fPage = cursor.getColumnIndex("page");
                fSection = cursor.getColumnIndex("section");
                fEditionName = cursor.getColumnIndex("editionName");

                do {
                    Editorial tempEditorial = new Editorial();

                    int pageId = -1;
                    int xmlId = -1;
                    String title = "";
                    String html = "";
                    String type = "";
                    String boxes = "";
                    String filename = "";
                    String issue = "";
                    String paper = "";
                    String page = "";
                    String section = "";
                    String editionName = "";

                    pageId = fPageID == -1 ? 0 : cursor.getInt(fPageID);
                    xmlId = fXmlID == -1 ? 0 : cursor.getInt(fXmlID);
                    title = fTitle == -1 ? "" : cursor.getString(fTitle);
                    html = fHtml == -1 ? "" : cursor.getString(fHtml);
                    type = fType == -1 ? "" : cursor.getString(fType);
                    boxes = fBoxes == -1 ? "" : cursor.getString(fBoxes);
                    issue = fIssue == -1 ? "" : cursor.getString(fIssue);
                    paper = fPaper == -1 ? "" : cursor.getString(fPaper);
                    filename = fFile == -1 ? "" : cursor.getString(fFile);
                    page = fPage == -1 ? "" : cursor.getString(fPage);
                    section = fSection == -1 ? "" : cursor.getString(fSection);
                    editionName = fEditionName == -1 ? "" : cursor.getString(fEditionName);

                    Document jsoupDoc = Jsoup.parse(html);

                    tempEditorial.setHtml(html);
                    tempEditorial.setPageId(pageId);
                    tempEditorial.setTitle(title);
                    tempEditorial.setXmlId(xmlId);
                    tempEditorial.setParsedHtml(jsoupDoc.body().text());
                    tempEditorial.setBoxes(boxes);
                    tempEditorial.setPage(page);
                    tempEditorial.setType(type);
                    tempEditorial.setFilename(filename);
                    tempEditorial.setIssue(issue);
                    tempEditorial.setEdition(paper);
                    tempEditorial.setSection(section);
                    tempEditorial.setEditionName(editionName);

                    Log.log(TAG, "SEARCH DEBUG SETETING ===============================");
                    Log.log(TAG, "SEARCH DEBUG SETTING page = " + pageId);
                    Log.log(TAG, "SEARCH DEBUG SETTING title = " + title);
                    Log.log(TAG, "SEARCH DEBUG SETTING xml = " + xmlId);
                    Log.log(TAG, "SEARCH DEBUG SETTING pageName = " + page);
                    Log.log(TAG, "SEARCH DEBUG SETTING TYPE = " + type);
                    Log.log(TAG, "SEARCH DEBUG SETTING filename = " + filename);
                    Log.log(TAG, "SEARCH DEBUG SETTING issue = " + issue);
                    Log.log(TAG, "SEARCH DEBUG SETTING paper = " + paper);
                    Log.log(TAG, "SEARCH DEBUG SETTING section = " + section);
                    // Rows whose html begins with the firstindexarticle anchor are left out of
                    // both lists.
                    if (!html.startsWith("<br/><a class=\"firstindexarticle\"")) {
                        allArticles.add(tempEditorial);
                        MainApplication.searchItems.add(tempEditorial);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Errors are logged. Matches gathered before the failure remain in both the returned
            // list and searchItems.
            Log.log(TAG, "getCurrentPagesDb: " + e);
        }
        finally {
            if (cursor != null)
                cursor.close();
            if (myDataBase != null)
                myDataBase.close();
        }
        return allArticles;
    }

    public ArrayList<String> getCategories() {
        Cursor cursor = null;
        SQLiteDatabase myDataBase = null;
        ArrayList<String> categories = new ArrayList<String>();
        // One string per distinct section value, including an empty one if present. There is no
        // ORDER BY, so the order is whatever SQLite returns.
        String query = "select distinct section from pages;";
        try {
            myDataBase = SQLiteDatabase.openDatabase(this.path, null,
                    SQLiteDatabase.OPEN_READONLY);
            cursor = myDataBase.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                int fSection = -1;
                String section = "";
                fSection = cursor.getColumnIndex("section");
                do {
                    section = fSection == -1 ? "" : cursor.getString(fSection);
                    categories.add(section);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // On error the sections read so far are returned.
            Log.log(TAG, "getCategories: " + e);
        } finally {
            if (cursor != null)
                cursor.close();
            if (myDataBase != null)
                myDataBase.close();
        }
        return categories;
    }

    public ArrayList<String> getPages() {
        Cursor cursor = null;
        SQLiteDatabase myDataBase = null;
        ArrayList<String> pages = new ArrayList<String>();
        // Page filenames in pageId order; duplicates are kept.
        String query = "Select filename from pages order by pageId asc;";
        try {
            myDataBase = SQLiteDatabase.openDatabase(this.path, null,
                    SQLiteDatabase.OPEN_READONLY);
            cursor = myDataBase.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                String pageName = "";
                int fPageName = -1;
                fPageName = cursor.getColumnIndex("filename");
                do {
                    pageName = fPageName == -1 ? "" : cursor.getString(fPageName);
                    pages.add(pageName);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.log(TAG, "getPages: " + e);
        } finally {
            if (cursor != null)
                cursor.close();
            if (myDataBase != null)
                myDataBase.close();
        }
        return pages;
    }

    /**
     * Looks up the catalog database.db to find the pages database for an issue, and returns its
     * full path. Returns "" when no row matches or any step fails.
     */
    public String getCurrentPagesDb(Context mcontext, String issue, String paper, boolean xCheck) {
        String path = "";
        String dbFileName = SharedFunctions.getFilesDirPath(mcontext) + File.separator + "database.db";
        // When the built path contains the text "null", MainApplication.baseFileDir is used as the
        // directory instead.
        if(dbFileName.contains("null")) dbFileName = MainApplication.baseFileDir + "database.db";
        // An empty issue or paper selects the first catalog row with no filter. xCheck decides
        // whether the second value is matched against db_paper or db_edition. Example: issue "X",
        // paper "P", xCheck false gives WHERE db_issue = 'X' AND db_edition = 'P'.
        boolean selectAny = issue.equals("") || paper.equals("");
        String  query = selectAny ? "SELECT * FROM databases LIMIT 1;" :
                (xCheck ? "SELECT * FROM databases where db_issue = ? AND db_paper = ? LIMIT 1;" :
                        "SELECT * FROM databases where db_issue = ?" +
                                " AND db_edition = ? LIMIT 1;");
        // The unfiltered query has no placeholders, so rawQuery receives null arguments.
        String[] queryArgs = selectAny ? null : new String[] { issue, paper };
        Log.log(TAG, "getCurrentPagesDb db " + dbFileName);
        Log.log(TAG, "getCurrentPagesDb query " + query);
        try {
            try (SQLiteDatabase myDataBase = SQLiteDatabase.openDatabase(dbFileName, null, SQLiteDatabase.OPEN_READONLY)) {
                try (Cursor cursor = myDataBase.rawQuery(query, queryArgs)) {
                    if (cursor.getCount() >= 1 && cursor.moveToFirst()) {

                        // db_filename holds a name relative to the files directory. It is joined
                        // to the directory the same way as the catalog name, with the same "null"
                        // fallback.
                        int fDBFileName = cursor.getColumnIndex("db_filename");
                        String fileName = cursor.getString(fDBFileName);
                        String filePath = SharedFunctions.getFilesDirPath(mcontext) + File.separator + fileName;
                        if(filePath.contains("null"))
                            filePath = MainApplication.baseFileDir  + fileName;
                        path = filePath;
                    }
                }
            }
        } catch (Exception e) {
            Log.log(TAG, "getCurrentPagesDb: " + e);
        }
        // The logged path is "" when no row matched or an error was caught.
        Log.log(TAG, "getCurrentPagesDb: " + path);
        return path;
    }

    /**
     * Returns the pageId of the first page row whose filename equals filePath.
     */
    public int getPageIdFromFilePath(String filePath) {

        ArrayList<Integer> pageIds = new ArrayList<>();

        if(this.path.equals("")) {
            // Assigns the field directly, which has the same effect as setPath.
            this.path = MainApplication.mCurrentIssuePagesDbPath;
            Log.log(TAG, "PAGE ID DEBUG CALLING GET ID FROM FILE PATH = " + this.path);
        }

        // The filename is bound as a parameter. All matching ids are collected, but only the first
        // is used.
        String query = "SELECT pageId FROM pages WHERE filename = ?";
        try (SQLiteDatabase myDataBase = SQLiteDatabase.openDatabase(this.path, null,
                SQLiteDatabase.OPEN_READONLY)) {
            try (Cursor cursor = myDataBase.rawQuery(query, new String[] { String.valueOf(filePath) })) {
                Log.log(TAG, "PAGE ID FROM FILENAME DEBUG query = " + query);
                if (cursor.moveToFirst()) {
                    int fPageID = -1;
                    int id = 0;
                    fPageID = cursor.getColumnIndex("pageId");
                    do {
                        id = fPageID == -1 ? 0 : cursor.getInt(fPageID);
                        pageIds.add(id);
                    } while (cursor.moveToNext());
                }

            }
        } catch (Exception e) {
            Log.log(TAG, "getPageIdFromFilePath: " + e);
        }
        // Returns the first matching pageId, or -1 with no match or a failed query.
        return pageIds.isEmpty() ? -1 : pageIds.get(0);
    }

    /**
     * Builds thumbnails for every page row except the index page and rows whose page is the text
     * 'null'. The one matching the adjusted current page is marked current.
     */
    public ArrayList<PageThumbnail> getThumbnails(String localPath, String webPath, int currPageId) {
        ArrayList<PageThumbnail> pages = new ArrayList<>();
        String pageName = "";
        String pageSection = "";
        boolean isDoubleTruck = false;
        boolean isCurrPage = false;
        int pageId = -1;
        int numAdjustedMinus = 0;
        String shownNumberStr = "";
        // Turns the incoming index into a 1-based number, then subtracts the double-truck flags
        // that come before it. Example: 4 becomes 5; with one true among doubleTrucks[0..3],
        // numAdjustedMinus is 1 and the target pageId is 4.
        currPageId++;
        if(BrasaVia.getInstance().doubleTrucks != null){
            for(int i  = 0; i < BrasaVia.getInstance().doubleTrucks.length; i++){
                if(i < (currPageId - 1)){
                    if(BrasaVia.getInstance().doubleTrucks[i]) numAdjustedMinus++;
                }
            }
        }

        currPageId = currPageId - numAdjustedMinus;
        String query;
        if(this.path.equals("")) {
            this.setPath(MainApplication.mCurrentIssuePagesDbPath);
        }
        // An empty localPath defaults to the database path, so local images are looked up next to
        // the database file.
        if(localPath.equals(""))
            localPath = this.path;
        // With no database path at all, a dialog that cannot be dismissed by cancel is shown if
        // the activity is running. Its button calls browseButtonFunction, and the method returns
        // an empty list.
        if(this.path.equals("")) {
            if(BrasaVia.getInstance().isActivityRunning()){
                new AlertDialog.Builder(BrasaVia.getInstance())
                        .setTitle(R.string.error_no_database)
                        .setMessage(R.string.error_cannot_find_database).setCancelable(false).setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BrasaVia.getInstance().browseButtonFunction();
                    }
                }).create().show();
            }
            return pages;
        }
        try (SQLiteDatabase myDataBase = SQLiteDatabase.openDatabase(path, null,
                SQLiteDatabase.OPEN_READONLY)){
            // Skips the index page and rows whose page holds the text 'null', ordered by page.
            query = "select * from pages where page != 'null' and filename != 'index' order by page asc;";
            try (Cursor cursor = myDataBase.rawQuery(query, null)) {
                if (cursor.moveToFirst()) {
                    do {
                        // Column indexes are looked up again for each row. Absent columns give 0
                        // or "".
                        pageId = cursor.getColumnIndex("pageId") == -1 ? 0 : cursor.getInt(cursor.getColumnIndex("pageId"));
                        pageName = cursor.getColumnIndex("filename") == -1 ? "" : cursor.getString(cursor.getColumnIndex("filename"));
                        pageSection = cursor.getColumnIndex("section") == -1 ? "" : cursor.getString(cursor.getColumnIndex("section"));
                        shownNumberStr = cursor.getColumnIndex("page") == -1 ? "" : cursor.getString(cursor.getColumnIndex("page"));
                        int doubleTruck = cursor.getColumnIndex("type") == -1 ? 0 : cursor.getInt(cursor.getColumnIndex("type"));
                        String shownPage = cursor.getColumnIndex("shownpage") == -1 ? "" : cursor.getString(cursor.getColumnIndex("shownpage"));

                        // Only type 1 is flagged here. Type 3 rows, which getPageObjects also
                        // expands to two slots, get isDoubleTruck false.
                        isDoubleTruck = doubleTruck == 1;

                        isCurrPage = pageId == (currPageId);

                        // Example: pageName "p012", localPath "/data/files/abc/pages.db" and
                        // webPath "W" give the local path "/data/files/abc/p012/low.jpg" and the
                        // remote path "W/p012/low.jpg".
                        String remoteImagePath = "/" + pageName + "/low.jpg";
                        String localImagePath = new File(localPath).getParent().concat(remoteImagePath);
                        remoteImagePath = webPath.concat(remoteImagePath);

                        PageThumbnail page = new PageThumbnail(remoteImagePath, localImagePath, pageSection, shownNumberStr, pageId, isCurrPage, isDoubleTruck);
                        page.setShownPage(shownPage);
                        pages.add(page);

                    } while (cursor.moveToNext());
                }
            }
        } catch (SQLiteDiskIOException e) {
            // Errors are logged, and the thumbnails built before a failure are returned.
            Log.log(TAG, "getThumbnails: " + e);
        } catch (Exception e) {
            Log.log(TAG, "getThumbnails: " + e);
        }

        return pages;
    }

    @SuppressLint("Range")
    public int getCurrentDatabaseStatus(Context context, String issue, String edition) {
        // Returns db_status for the issue and edition pair, or 0 when no row matches.
        // openOrCreateDatabase creates the file if it is missing, rather than failing.
        String dbFileName = SharedFunctions.getFilesDirPath(context) + "database.db";
        int status = 0;
        String query = "SELECT db_status FROM databases where db_issue = ? and db_edition = ?;";
        try (SQLiteDatabase myDataBase = SQLiteDatabase.openOrCreateDatabase(dbFileName, null)) {
            try (Cursor cursor = myDataBase.rawQuery(query, new String[] { String.valueOf(issue), String.valueOf(edition) })) {
                if (cursor.getCount() >= 1 && cursor.moveToFirst()) {
                    status = cursor.getInt(cursor.getColumnIndex("db_status"));
                }

            } catch (SQLiteException e) {
                // older databases lack the status column
                myDataBase.execSQL("ALTER TABLE databases ADD COLUMN db_status INTEGER DEFAULT 0");
            } catch (Exception e) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return status;
    }

    @SuppressLint("Range")
    public List<EditionItem> getStoredIssues(Context context, String[] issueAnEdition) {
        // Each entry is split on commas into setup, paper and issue. Every catalog row whose
        // db_paper equals the paper becomes an EditionItem tagged with that setup and paper.
        // Example: "S1,P1,I1" gives setup "S1" and paper "P1".
        List<EditionItem> items = new ArrayList<>();

        String dbFileName = SharedFunctions.getFilesDirPath(context) + "database.db";
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbFileName, null,
                    SQLiteDatabase.OPEN_READONLY);

            for (String issue : issueAnEdition) {
                // An entry with fewer than three parts throws ArrayIndexOutOfBoundsException. The
                // outer catch handles it, which stops processing the remaining entries and returns
                // the items gathered so far.
                String[] split = issue.split(",");
                String paperSetup = split[0];
                String paper = split[1];
                String issueStr = split[2];
                try (Cursor cursor = db.rawQuery("SELECT * FROM databases WHERE db_paper = ? ;",  new String[] { paper })) {
                    // For an empty result, getCount is 0, so the loop does not run. The loop steps
                    // exactly count rows with moveToNext.
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        EditionItem item = new EditionItem();
                        // Each column is optional. An absent one leaves that field at the
                        // EditionItem default.
                        if (cursor.getColumnIndex("db_filename") > -1) {
                            item.setDbFilename(cursor.getString(cursor.getColumnIndex("db_filename")));
                        }

                        if (cursor.getColumnIndex("db_edition") > -1) {
                            item.setDbEdition(cursor.getString(cursor.getColumnIndex("db_edition")));
                        }

                        if (cursor.getColumnIndex("db_issue") > -1) {
                            item.setDbIssue(cursor.getString(cursor.getColumnIndex("db_issue")));
                        }

                        if (cursor.getColumnIndex("db_paper") > -1) {
                            item.setDbPaper(cursor.getString(cursor.getColumnIndex("db_paper")));
                        }
                        if (cursor.getColumnIndex("db_status") > -1) {
                            item.setDbStatus(cursor.getInt(cursor.getColumnIndex("db_status")));
                        }

                        if (cursor.getColumnIndex("db_downtime") > -1) {
                            item.setDbDowntime(cursor.getLong(cursor.getColumnIndex("db_downtime")));
                        }
                        item.setpSetup(paperSetup);
                        item.setXpaper(paper);
                        items.add(item);
                        cursor.moveToNext();
                    }
                }
            }

        } catch (Exception e) {
            // Any failure, including a missing catalog file, is logged, and the partial list is
            // returned.
            Log.log(TAG, e.getMessage());
        } finally {
                if (db != null) {
                db.close();
            }
        }

        return items;
    }
}
