/*
 * Checks the rules beneath the browsing screens one piece at a time, without launching the app. It
 * covers TileItem sizing from pl_priority strings, the SQL that DatabaseHandler.setupQuery builds
 * for each view, the result codes AsyncRssDbUpdate reports for each server answer, the old
 * database surviving a broken download, single-entry unzipping, and the DrawerCallback calls each
 * drawer row makes. The tiles and titles helpers turn results into plain string lists, so each
 * rule is one list comparison. The SQL runs against a hand-made in-memory database, while tests
 * that touch feed.db first copy the demo database from the server data folder into the activity's
 * files directory.
 */
package com.telsavio.gridview.app;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.library.preferences.SPEnter2;
import com.library.utilities.FileUtils;
import com.lorsavan.MainApplication;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.telsavio.gridview.app.callbacks.DrawerCallback;
import com.telsavio.gridview.app.managers.DrawerManager;
import com.telsavio.gridview.app.model.DrawerItem;
import com.telsavio.gridview.app.model.TileItem;
import com.telsavio.gridview.app.module.database.DatabaseHandler;
import com.telsavio.gridview.app.module.database.PresentationObjectHelper;
import com.telsavio.gridview.app.task.AsyncRssDbDownload;
import com.telsavio.gridview.app.task.AsyncRssDbUpdate;

import launch.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Rules the browsing jobs rest on: tile sizing from pl_priority, the feed.db queries, the update's result codes. */
@RunWith(RobolectricTestRunner.class)
public class RssBrowseRulesTest {

    /**
     * Renders each tile as title, column span x row span and an optional " hl". The spans are
     * floats, so a tile 2 wide and 1 high reads "t0 2.0x1.0".
     */
    private static List<String> tiles(List<TileItem> items) {
        List<String> out = new ArrayList<>();
        for (TileItem i : items) out.add(i.getTitle() + " " + i.getColumnSpan() + "x" + i.getRowSpan() + (i.isHighlighted() ? " hl" : ""));
        return out;
    }

    /**
     * Builds one cursor row per priority string, every row in category 1 (mapped to "Home") and
     * titled t0, t1 and so on in order. The rows are then sized for the given column count, in
     * grid or list mode.
     */
    private static List<TileItem> sized(int columns, boolean grid, String... priorities) {
        MatrixCursor c = new MatrixCursor(new String[]{"pl_priority", "ar_catId", "ar_title"});
        for (int i = 0; i < priorities.length; i++) c.addRow(new Object[]{priorities[i], "1", "t" + i});
        HashMap<Integer, String> cats = new HashMap<>();
        cats.put(1, "Home");
        return PresentationObjectHelper.toTileItemFromDefaultCursor(c, new HashMap<String, String>(), cats, columns, false, grid, 160);
    }

    @Test
    public void tileSizesComeFromThePlaylistPriority() {
        // grid: "WxH" as given, half boxes kept, a JSON priority takes the widest config up to the column count and its "p" order
        assertEquals(Arrays.asList("t0 2.0x1.0", "t1 1.0x0.5", "t3 1.0x1.0", "t2 3.0x2.0"),
                tiles(sized(3, true, "2x1", "1x0.5", "{\"3\":{\"d\":\"3x2\",\"p\":\"5\"},\"1\":{\"d\":\"1x1\"}}", "free")));
        // list: every box full width and one row high, half boxes half wide, highlighted boxes keep their height
        assertEquals(Arrays.asList("t0 3.0x1.0", "t1 1.0x0.5", "t2 3.0x2.0 hl"),
                tiles(sized(3, false, "2x2", "1x0.5", "{\"isHighlightedBox\":\"1\",\"2\":{\"d\":\"2x2\"}}")));
    }

    /**
     * The query must return a column named ar_title. Rows are read in cursor order, so the SQL's
     * ORDER BY decides the order the assertions compare.
     */
    private static List<String> titles(SQLiteDatabase db, String sql) {
        List<String> out = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) out.add(c.getString(c.getColumnIndex("ar_title")));
        }
        return out;
    }

    @Test
    public void feedQueriesPickTheTilesOfEachView() {
        // A null path gives a fresh in-memory database, so each run starts from exactly the rows
        // inserted below.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE category (ca_id INTEGER PRIMARY KEY, ca_label TEXT)");
        db.execSQL("CREATE TABLE article (ar_id INTEGER PRIMARY KEY, ar_catId INTEGER, ar_title TEXT, ar_htmlbody TEXT, ar_articledate INTEGER, ar_updatedate TEXT DEFAULT '')");
        db.execSQL("CREATE TABLE playlist (pl_id INTEGER PRIMARY KEY, pl_arId INTEGER, pl_catListId INTEGER, pl_priority TEXT)");
        // The labels include a tilde-prefixed twin of Sports, a label with double quotes, and the
        // ids 7777 and 9999. Article titles and bodies carry apostrophes, so the generated SQL
        // must quote them correctly.
        db.execSQL("INSERT INTO category VALUES (1,'Home'),(2,'Sports'),(3,'~Sports'),(4,'The \"Big\" Game'),(7777,'Advertisement'),(9999,'ePaper')");
        db.execSQL("INSERT INTO article VALUES (1,1,'Home story','<p>town</p>',400,''),(2,2,'Match report','<p>goal</p>',500,''),"
                + "(3,3,'Hidden sports story','',600,''),(4,9999,'Today''s edition','',100,''),(5,2,'Coach''s comment','<p>at 5 o''clock</p>',300,''),"
                + "(6,7777,'Ad','',200,''),(7,4,'Big game preview','',700,'')");
        // Sports (category 2) holds playlist rows 2, 3, 5 and 6, and row 4 puts article 3 into the
        // "~Sports" twin. Rows 3 and 5 carry JSON priorities, but only row 5 has "show":"1".
        db.execSQL("INSERT INTO playlist VALUES (1,1,1,'1x1'),(2,4,2,'1x1'),(3,2,2,'{\"1\":{\"d\":\"1x1\",\"p\":\"1\"}}'),(4,3,3,'1x1'),"
                + "(5,5,2,'{\"show\":\"1\",\"1\":{\"d\":\"1x1\",\"p\":\"2\"}}'),(6,6,2,'1x1'),(7,2,1,'1x1'),(8,5,1,'1x1'),(9,7,4,'1x1')");
        Activity context = Robolectric.buildActivity(Activity.class).get();
        MainApplication.homeCategory = "Home";
        // The Default and MyHome queries read these two settings: the home category label and a
        // comma-ended list of picked categories.
        SPEnter2.setString(context, "myHomeValues", "Sports,");

        // The result matches the Home playlist rows 1, 7 and 8 in pl_id order, so the "Sports"
        // argument does not pick the rows of the Default view.
        assertEquals(Arrays.asList("Home story", "Match report", "Coach's comment"),
                titles(db, DatabaseHandler.setupQuery(context, "Default", "mCursor", "Sports", "", "ASC")));
        // Of the Sports rows, only playlist rows 4, 5 and 6 are kept, in pl_id order. This takes
        // in the "~Sports" twin and leaves out row 2 (the article in category 9999) and row 3 (a
        // JSON priority without "show").
        assertEquals(Arrays.asList("Hidden sports story", "Coach's comment", "Ad"),
                titles(db, DatabaseHandler.setupQuery(context, "Refine", "mCursor", "Sports", "", "ASC")));
        // The same rows come back reversed, so the order argument works in lower case and with
        // surrounding spaces.
        assertEquals(Arrays.asList("Ad", "Coach's comment", "Hidden sports story"),
                titles(db, DatabaseHandler.setupQuery(context, "Refine", "mCursor", "Sports", "", " desc ")));
        // A label holding double quotes still matches its own category, here only article 7.
        assertEquals(Arrays.asList("Big game preview"),
                titles(db, DatabaseHandler.setupQuery(context, "Refine", "mCursor", "The \"Big\" Game", "", "ASC")));
        // The term with an apostrophe finds the body text "at 5 o'clock". The next query's "MATCH"
        // finds the title "Match report" regardless of case.
        assertEquals(Arrays.asList("Coach's comment"), titles(db, DatabaseHandler.setupQuery(context, "Search", "mCursor", "", "o'clock", "")));
        assertEquals(Arrays.asList("Match report"), titles(db, DatabaseHandler.setupQuery(context, "Search", "mCursor", "", "MATCH", "")));
        // With "Sports," picked, My Home lists playlist rows 5, 6 and 2, ordered by ar_articledate
        // falling from 300 to 200 to 100. Neither row 3 nor the "~Sports" row 4 appears.
        assertEquals(Arrays.asList("Coach's comment", "Ad", "Today's edition"),
                titles(db, DatabaseHandler.setupQuery(context, "MyHome", "mCursor", "", "", "ASC")));
    }

    /**
     * Points the update at url, runs the task and waits until its callback replaces the -1 in
     * code[0]. The callback must therefore report some code other than -1 for this helper to
     * return.
     */
    private static int update(Activity activity, String url) {
        PSetup.getInstance().put("baseRssUpdateUrl", url);
        int[] code = {-1};
        new AsyncRssDbUpdate((c, data) -> code[0] = c, activity).execute();
        AppRun.await(() -> code[0] != -1);
        return code[0];
    }

    /** Puts the stand-in server's feed database in dir as feed.db. */
    private static void unpackFeedDb(String dir) throws Exception {
        // Copies only the archive's first entry into feed.db, whatever that entry is named, and
        // overwrites any feed.db already there.
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(Paths.get("stubs/server/data/eeLayout/demo/rss/app-rss-index/feed.zip")));
             FileOutputStream out = new FileOutputStream(dir + "/feed.db")) {
            zip.getNextEntry();
            zip.transferTo(out);
        }
    }

    @Test
    public void updateAnswersGiveTheirResultCodes() throws Exception {
        AppRun.startServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String dir = activity.getFilesDir().getPath();
        unpackFeedDb(dir);
        // PSetup must point at the directory holding the unpacked feed.db before any update runs.
        PSetup.init("rules", "rules", dir);
        // The four updates run one after another against the same feed.db, so the checks below see
        // the database after all of them. The "absent" answer reports a plain 0.
        assertEquals(AsyncRssDbUpdate.RESULT_NO_NEW_ARTICLES, update(activity, "http://localhost:8080/rss-update/default"));
        assertEquals(AsyncRssDbUpdate.RESULT_RELOAD_ALL, update(activity, "http://localhost:8080/rss-update/reload"));
        assertEquals(0, update(activity, "http://localhost:8080/rss-update/absent"));
        assertEquals(AsyncRssDbUpdate.RESULT_NEW_ARTICLES, update(activity, "http://localhost:8080/rss-update/rssmore"));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dir + "/feed.db", null, SQLiteDatabase.OPEN_READONLY);
        // The rssmore answer adds two 1x1 Home playlist rows for articles above id 104, listed
        // here in pl_id order.
        assertEquals(Arrays.asList("Sunny week ahead", "Swimming pool reopens after repairs"), titles(db,
                "SELECT ar_title FROM playlist JOIN article ON ar_id = pl_arId WHERE pl_catListId = 1 AND pl_priority = '1x1' AND ar_id > 104 ORDER BY pl_id"));
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM playlist", null)) {
            c.moveToFirst();
            // Nine playlist rows in total after all four updates.
            assertEquals(9, c.getInt(0));
        }
        db.close();
    }

    @Test
    public void aDownloadCutOffMidwayKeepsTheDatabaseThereWas() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String dir = activity.getFilesDir().getPath();
        unpackFeedDb(dir);
        // a server that starts sending the zip and then drops the connection
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread serve = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    // Skips the request headers, up to the blank line that ends them.
                    while (!in.readLine().isEmpty()) { }
                    OutputStream out = s.getOutputStream();
                    // Announces a chunk of 0x1000, that is 4096 bytes, but sends only "PK" and
                    // 1024 zero bytes. try-with-resources then closes the socket, so the client
                    // sees the stream end in mid-chunk.
                    out.write("HTTP/1.1 200 OK\r\nContent-Type: application/zip\r\nTransfer-Encoding: chunked\r\n\r\n1000\r\nPK".getBytes());
                    out.write(new byte[1024]);
                    out.flush();
                } catch (Exception e) {
                    // closed at the end of the test
                }
            }
        });
        // A daemon thread cannot keep the test JVM alive if accept is still blocking when the test
        // ends.
        serve.setDaemon(true);
        serve.start();
        // The download task takes its source from the DbPath preference, here pointed at the
        // cut-off server.
        SPEnter2.setString(activity, "DbPath", "http://127.0.0.1:" + server.getLocalPort() + "/feed.zip");
        Boolean[] done = {null};
        new AsyncRssDbDownload(activity, (success, data) -> done[0] = success).execute();
        AppRun.await(() -> done[0] != null);
        assertEquals(false, done[0]);
        // Closing the server socket makes accept throw, which ends the serving loop.
        server.close();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dir + "/feed.db", null, SQLiteDatabase.OPEN_READONLY);
        // The earlier feed.db is still readable and still holds its articles after the failed
        // download.
        assertEquals(Arrays.asList("Sunny week ahead"), titles(db, "SELECT ar_title FROM article WHERE ar_title = 'Sunny week ahead'"));
        db.close();
    }

    @Test
    public void onlyTheSearchedEntryOfAZipIsUnpacked() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String dir = SharedFunctions.getFilesDirPath(activity);
        // The archive holds feed.db followed by readme.txt, and unZip is asked for feed.db alone.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(dir + "/feed.zip"))) {
            zip.putNextEntry(new ZipEntry("feed.db"));
            zip.write("database".getBytes());
            zip.putNextEntry(new ZipEntry("readme.txt"));
            zip.write("notes".getBytes());
        }
        FileUtils.unZip(activity, "feed.zip", "feed.db");
        // feed.db holds exactly the bytes written for that entry.
        assertEquals("database", new String(Files.readAllBytes(Paths.get(dir, "feed.db"))));
    }

    /**
     * Gives the row an empty child list, so the manager treats it as a row without children.
     */
    private static DrawerItem item(String name, String type, String action, String feedUrl, String params) {
        DrawerItem i = new DrawerItem(0, 0);
        i.setName(name);
        i.setType(type);
        i.setAction(action);
        i.setFeedUrl(feedUrl);
        i.setParams(params);
        i.setChildren(new ArrayList<DrawerItem>());
        return i;
    }

    @Test
    public void drawerRowsCallTheirActions() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SPEnter2.setString(activity, "SupportColor", "#1565C0");
        List<String> calls = new ArrayList<>();
        // Records every callback as the method name and the row name. The method name is shortened
        // by removing "ClickListener" and "onOpen" and turning "onDrawerItem" into "drawer", so a
        // method onOpenXClickListener would be recorded as "X:" plus the row name. Every method
        // called must take a DrawerItem as its first argument.
        DrawerCallback callback = (DrawerCallback) Proxy.newProxyInstance(DrawerCallback.class.getClassLoader(), new Class<?>[]{DrawerCallback.class},
                (proxy, m, args) -> calls.add(m.getName().replace("ClickListener", "").replace("onOpen", "").replace("onDrawerItem", "drawer")
                        + ":" + ((DrawerItem) args[0]).getName()));
        FrameLayout drawer = new FrameLayout(activity);
        RecyclerView list = new RecyclerView(activity);
        list.setId(R.id.rcv_drawer);
        drawer.addView(list);
        DrawerManager manager = new DrawerManager(activity, drawer, Arrays.asList(item("Home", "feed", "showArticles", null, "Home"),
                item("~Hidden", "feed", "showArticles", null, "Hidden"), item("Favorites", "feed", "showArticles", null, "Favorites"),
                item("Saved", "feed", "showArticles", "openFavorites", "Saved"), item("Settings", "button", "openSettings", null, "Settings"),
                item("Weather", "button", "openURL", null, "openWeather"), item("Site", "button", "openURL", null, "http://localhost:8080/"),
                item("Stars", "button", "openURL", null, "openLeVedetteStub")), callback);
        // Rows are looked up by title, and "home" in lower case still finds the Home row.
        for (String name : new String[]{"home", "Favorites", "Saved", "Settings", "Weather", "Site", "Stars"}) manager.performClick(manager.getItemFromStringTitle(name));
        // Every click gives the generic drawer call first, then the action's own call. Saved is a
        // showArticles row, yet it calls the favorites action because its feed URL is
        // openFavorites. The three openURL rows each lead to a different call, chosen by their
        // params.
        assertEquals(Arrays.asList("drawer:Home", "ShowArticles:Home", "drawer:Favorites", "Favorites:Favorites", "drawer:Saved", "Favorites:Saved",
                "drawer:Settings", "Settings:Settings", "drawer:Weather", "Weather:Weather", "drawer:Site", "URL:Site", "drawer:Stars", "LeVedette:Stars"), calls);
        // Saved is the last clicked row that shows articles, so it is the one remembered.
        assertEquals("Saved", manager.getLastShowArticlesClickedItem().getName());
        // A title starting with a tilde cannot be looked up.
        assertNull(manager.getItemFromStringTitle("~Hidden"));
        calls.clear();
        // With no active network, the URL row still makes the drawer call but stops before its
        // action and shows the connection error toast.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        manager.performClick(manager.getItemFromStringTitle("Site"));
        assertEquals(Arrays.asList("drawer:Site"), calls);
        assertEquals(activity.getString(R.string.error_internet_connection), ShadowToast.getTextOfLatestToast());
    }
}
