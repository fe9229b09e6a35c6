package com.brasavia.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brasavia.android.views.PageView;
import com.library.preferences.SPEnter2;
import com.library.utilities.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import launch.AppRun;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReaderRun.RecordingWebView.class)
public class BrasaViaTest {

    /**
     * Relative local path of the demo issue, used as localUrl by the image and database requests;
     * the trailing slash lets file names be appended directly.
     */
    private static final String ISSUE = "./newsmemvol/demo/20240105/";

    @Test
    public void readerInstallsBundleOpensIssueAndBrowsesPages() throws Exception {
        // The core web view is a static field of the reader, so it is read only after start() has
        // created the activity.
        BrasaVia bv = new ReaderRun().start();
        android.webkit.WebView core = BrasaVia.wbvJavascriptCore;
        File files = bv.getFilesDir();
        // The installed bundle must contain the layout JSON, and the start page must be loaded
        // from the files directory with the URL exactly as asserted.
        assertTrue(new File(files, "exec/layout/buttonBarBrowsePhone.json").isFile());
        assertEquals("file://" + files + "//ipadstart.html", shadowOf(core).getLastLoadedUrl());
        String page = new String(Files.readAllBytes(new File(files, "ipadstart.html").toPath()));
        // The start page written to disk carries the setup mode and the online flag.
        assertTrue(page.contains("var pSetup = 'epaper';") && page.contains("var online = 1;"));

        String loading = bv.getString(com.telsavio.gridview.app.R.string.msg_download_and_initialize);
        assertTrue(AppRun.visibleText(bv).contains(loading));
        // The loading message stays visible until the page reports that its index has loaded, and
        // the reply for lun 1 clears it.
        ReaderRun.send(core, "local://xc_indexLoaded?lun=1", 100);
        assertTrue(ReaderRun.ran(core, "xc_msg_process_finished(1,false)"));
        assertFalse(AppRun.visibleText(bv).contains(loading));

        // the page records the issue in database.db, as its SQL bridge does
        ReaderRun.send(core, "local://xc_sqlLite?databaseName=database.db&lun=2&query=" + StringUtils.encode(
                "CREATE TABLE IF NOT EXISTS databases (db_filename TEXT, db_edition TEXT, db_issue TEXT, db_paper TEXT, db_status INTEGER, db_downtime INTEGER)"), 0);
        // The placeholders are bound in order from the JSON params array; the reply for lun 3
        // holds no rows.
        ReaderRun.send(core, "local://xc_sqlLite?databaseName=database.db&lun=3&query=" + StringUtils.encode("INSERT INTO databases VALUES (?, ?, ?, ?, 0, 0)")
                + "&params=" + StringUtils.encode("[\"newsmemvol/demo/20240105/demo_20240105_pages.db\",\"Local News\",\"20240105\",\"demo\"]"), 0);
        assertTrue(ReaderRun.ran(core, "xcj_sqlLiteResult('3','[]','1','1','');"));
        // The issue path set here must match the directory that xc_deleteIssue removes at the end
        // of the test.
        ReaderRun.send(core, "local://xc_setIssuePath?path=newsmemvol/demo/20240105&lun=4", 0);
        // the stored issues dialog offers it, and OK reads it
        ReaderRun.send(core, "local://showOfflineMenu?lun=11", 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Choosing OK on the stored issue makes the reader call xc_setNewspaperAndRead with the
        // edition, issue and paper that the INSERT stored.
        assertTrue(ReaderRun.await(core, "xc_setNewspaperAndRead(").contains("('epaper','http://localhost:8080','20240105','Local News','demo','demo');"));

        // The image request pairs the remote URL with the local path, and the reply for lun 5
        // echoes both URLs, the object name, page id and image type.
        ReaderRun.send(core, "local://xcj_loadImage?lun=5&pageId=1&imgtype=LL&obj=p1&issue=20240105&filename=A1&toLoad="
                + StringUtils.encode("http://localhost:8080/issues/demo/20240105/A1/low.jpg") + "&localUrl=" + StringUtils.encode(ISSUE + "A1/low.jpg"), 0);
        assertTrue(ReaderRun.await(core, "xcj_loadImage_loaded('5',").contains(
                "('5','http://localhost:8080/issues/demo/20240105/A1/low.jpg','" + ISSUE + "A1/low.jpg','p1',1,'LL','20240105','A1',0,"));

        // The pages archive is fetched to the issue directory; after its reply the test idles,
        // then expects the extracted database beside it with four LL image rows.
        ReaderRun.send(core, "local://xcj_loadDatabase?lun=6&localUrl=" + ISSUE + "demo_20240105_pages.zip"
                + "&toLoad=http://localhost:8080/issues/demo/20240105/demo_20240105_pages.zip?adtype=20240105", 0);
        assertTrue(ReaderRun.await(core, "xc_msg_process_finished(6,").contains("(6,false)"));
        AppRun.idle(100);
        // Try-with-resources closes the cursor and the database even when an assertion fails.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(files, "newsmemvol/demo/20240105/demo_20240105_pages.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT count(*) FROM images WHERE type = 'LL'", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(4, c.getInt(0));
        }

        // After four pages are set up, the reader asks the page for page 1's low-resolution image
        // by itself.
        ReaderRun.send(core, "local://pageloader_init?pageIds=1,2,3,4&pageNumbers=A1,A2,B1,B2&doubleTruck=0,0,0,0&frameWidth=800&frameHeight=1000&lun=7", 100);
        assertTrue(ReaderRun.ran(core, "xc_getImage(1,1,'LL');"));
        ReaderRun.send(core, "local://xc_getImage_draw?pageId=1&localUrl=" + ISSUE + "A1/low.jpg&imgType=LL&lun=8", 100);
        // Page 1 of the messages is the first child view, and it carries pageId 0.
        PageView first = (PageView) bv.midResView.getChildAt(0);
        assertEquals(0, first.pageId);
        BitmapDrawable drawn = (BitmapDrawable) ((ImageView) first.findViewWithTag("LT")).getDrawable();
        assertNotNull(drawn.getBitmap());
        // the page's video extra, tapped, opens the player on the served video
        String video = "http://localhost:8080/eeLayout/demo/park.mp4";
        // The extra's fields are passed comma separated, with the video URL last.
        ReaderRun.send(core, "local://xc_showExtra?pageid=1&label=A1&date=20240105&edition=Local+News&lun=12&extralinks="
                + StringUtils.encode("video,100,100,200,200,800,1000," + video), 0);
        ((ViewGroup) first.findViewWithTag("extra")).getChildAt(0).performClick();
        Intent player = shadowOf(bv.getApplication()).getNextStartedActivity();
        // The latest toast text is the failure message, so a refusal shown as a toast appears in
        // the assertion output.
        assertNotNull(ShadowToast.getTextOfLatestToast(), player);
        // Action, data and type are compared as one string, so a mismatch reports all three at
        // once.
        assertEquals(Intent.ACTION_VIEW + " " + video + " video/mp4", player.getAction() + " " + player.getDataString() + " " + player.getType());

        // Scrolling to page 3 must show that page and request its image.
        ReaderRun.send(core, "local://xc_scrollToPage?pageId=3&lun=9", 500);
        assertTrue(ReaderRun.ran(core, "xc_pageShow(3,3,false);"));
        assertTrue(ReaderRun.ran(core, "xc_getImage(1,3,'LL');"));

        // Deleting the issue must remove its whole directory from the files directory.
        ReaderRun.send(core, "local://xc_deleteIssue?issue=20240105&newspaper=demo&lun=10", 0);
        assertTrue(ReaderRun.ran(core, "xc_msg_process_finished(10,false)"));
        assertFalse(new File(files, "newsmemvol/demo/20240105").exists());
    }

    @Test
    public void pageLinkAndSplashAdvertOpenTheirLinks() throws Exception {
        ReaderRun r = new ReaderRun();
        r.start();
        android.webkit.WebView core = BrasaVia.wbvJavascriptCore;
        ReaderRun.send(core, "local://xc_indexLoaded?lun=1", 0);
        // A plain web URL reaching the core view is treated as a link tap and opened with
        // ACTION_VIEW.
        ReaderRun.send(core, "http://localhost:8080/eeLayout/demo/", 0);
        Intent view = shadowOf(r.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://localhost:8080/eeLayout/demo/", view.getDataString());
        ReaderRun.send(core, "local://xc_playVideo?video=" + StringUtils.encode("https://localhost:8080/eeLayout/demo/park.mp4"), 0);
        assertEquals("https://localhost:8080/eeLayout/demo/park.mp4", shadowOf(r.app).getNextStartedActivity().getDataString());

        ReaderRun.send(core, "local://xc_showAdv?urlTap=" + StringUtils.encode("http://localhost:8080/eeLayout/demo/")
                + "&urlImage=" + StringUtils.encode("http://localhost:8080/eeLayout/demo/rss/images/park.png"), 0);
        // The advert screen started by xc_showAdv is taken from ReaderRun as a SplashAdvActivity.
        SplashAdvActivity ad = (SplashAdvActivity) r.next(0);
        ImageView image = ad.findViewById(com.telsavio.gridview.app.R.id.imgAdvSplash);
        // Polls until the advert image has a drawable, idling the main looper between tries.
        assertNotNull(AppRun.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); // Picasso hands out its results every 200 ms
            return image.getDrawable();
        }));
        image.performClick();
        view = shadowOf(r.app).getNextStartedActivity();
        assertEquals("http://localhost:8080/eeLayout/demo/", view.getDataString());
        // Tapping the advert opens its link and finishes the advert screen.
        assertTrue(ad.isFinishing());
    }

    /** The update prompt showing text, once it is up. */
    private static AlertDialog prompt(BrasaVia bv, String text) {
        // AppRun.visibleText lists dialogs with a "[dialog] " prefix; the lambda returns null
        // until the text appears, so await keeps polling until then.
        return AppRun.await(() -> AppRun.visibleText(bv).contains("[dialog] " + text) ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
    }

    @Test
    public void updatePromptsShowTheirTextAndYesInstallsTheServedUpdate() throws Exception {
        ReaderRun r = new ReaderRun();
        r.start("update"); // installs the page bundle; the update checks run from the next start on
        BrasaVia bv = r.launch("update");
        // Declining the version prompt is what brings up the reader-ready prompt, which is
        // declined too.
        prompt(bv, "Please install version 9").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        prompt(bv, "A new reader is ready").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        bv = r.launch("update");
        // On the next launch the version prompt is accepted, which must start an APK install and
        // finish the reader.
        prompt(bv, "Please install version 9").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent install = AppRun.await(() -> shadowOf(r.app).getNextStartedActivity());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file handed to the installer must match the served update file byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/side_load_update.php")), Files.readAllBytes(Paths.get(install.getData().getPath())));
        assertTrue(bv.isFinishing());
    }

    /**
     * True only when the landing web view is visible and its last URL is the demo landing page.
     */
    private static boolean landingShown(BrasaVia bv) {
        return bv.wbvLandingPage.getVisibility() == View.VISIBLE
                && "http://localhost:8080/eeLayout/demo/appLandingPageAndroid/landing.html".equals(shadowOf(bv.wbvLandingPage).getLastLoadedUrl());
    }

    @Test
    public void landingPageShowsOncePerVersionAndKeepsTheUsersChoice() throws Exception {
        // the splash asks for the landing version on each start and the reader reads what the start before stored
        ReaderRun r = new ReaderRun();
        // The first start stores landingPageURL in the background, so the test waits for it before
        // the second launch, which shows the landing page.
        BrasaVia bv = r.start();
        AppRun.await(() -> !SPEnter2.getString(bv, "landingPageURL", "").isEmpty());
        BrasaVia second = r.launch("epaper");
        assertTrue(landingShown(second));
        // Sent to the landing web view, not the core view, as the landing page itself would send
        // it.
        ReaderRun.send(second.wbvLandingPage, "local://xc_doNotShowLandingPageAnymore?doNotShow=true&lun=1", 0);
        second.handleLocal("local://xc_closeLandingPage?lun=2"); // as the landing page's client hands it on; no option page is pending
        // A stored choice is read one start later, so this launch is spent and the check is made
        // on the one after it.
        r.launch("epaper");
        assertFalse(landingShown(r.launch("epaper")));
        SPEnter2.setString(bv, "landingPageVersion", "0"); // as if the server's landing version had risen since
        // The lowered stored version is again seen one start later, on the launch that is checked.
        r.launch("epaper");
        assertTrue(landingShown(r.launch("epaper")));
    }
}
