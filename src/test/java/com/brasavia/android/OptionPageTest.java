package com.brasavia.android;

import android.app.Activity;

import com.library.preferences.SPEnter2;
import com.library.preferences.SPOptionPage;
import com.library.utilities.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import launch.AppRun;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReaderRun.RecordingWebView.class)
public class OptionPageTest {

    /**
     * JUnit makes a fresh test instance for each test method, so each test gets its own ReaderRun,
     * though the recorded script list it clears on start is static.
     */
    private final ReaderRun r = new ReaderRun();
    /**
     * Null until openSettings runs; the tests then read preferences and the files directory
     * through it.
     */
    private BrasaVia bv;

    /** The reader started from the launch, then its settings page as the reader's page opens it. */
    private OptionPage openSettings() throws Exception {
        bv = r.start();
        ReaderRun.send(BrasaVia.wbvJavascriptCore, "local://xc_indexLoaded?lun=1", 0);
        // The page address is encoded so its own ? and = stay inside the url value instead of
        // splitting the command's query.
        ReaderRun.send(BrasaVia.wbvJavascriptCore, "local://xc_openOptionPage?lun=2&url="
                + StringUtils.encode("eebrowser/ipad/html5/ipad_settings.php?pSetup=epaper"), 0);
        // Waits up to 10 s for the next started activity and runs it for 300 ms; the cast fails if
        // anything but the settings page starts first.
        return (OptionPage) r.next(300);
    }

    @Test
    public void settingsPageStoresFavoritesAndKeys() throws Exception {
        OptionPage op = openSettings();
        // The page is loaded from the local server with pSetup kept and limit=4 appended ahead of
        // further parameters.
        assertTrue(shadowOf(op.webView).getLastLoadedUrl().startsWith(
                "http://localhost:8080/eebrowser/ipad/html5/ipad_settings.php?pSetup=epaper&limit=4&"));
        // The machine is percent-encoded here and appears decoded as localhost:8080 in the stored
        // list checked next.
        ReaderRun.send(op.webView, "local://setPublication?pSetup=epaper&machine=localhost%3A8080&name=Local+News&st=1&subsc=0&icon=", 0);
        assertTrue(ReaderRun.ran(op.webView, "xcj_getPublicationStoredResults('[{\"psetup\":\"epaper\",\"machine\":\"localhost:8080\",\"name\":\"Local News\""));
        // Storing a key writes it into the core WebView's localStorageX and then calls the named
        // callback in the settings page.
        ReaderRun.send(op.webView, "local://setFromKey?key=limit&value=2&callback=settingsSaved", 0);
        assertTrue(ReaderRun.ran(BrasaVia.wbvJavascriptCore, "localStorageX.setItem('limit','2');"));
        assertTrue(ReaderRun.ran(op.webView, "settingsSaved();"));
        ReaderRun.send(op.webView, "local://getFromKey?key=limit", 0);
        assertTrue(ReaderRun.ran(op.webView, "xcj_getFromKey('2','limit');"));
        ReaderRun.send(op.webView, "local://deletePublication?pSetup=epaper", 0);
        assertTrue(ReaderRun.ran(op.webView, "xcj_getPublicationStoredResults('[]');"));
        ReaderRun.send(op.webView, "local://closeOptionPage", 0);
        assertTrue(op.isFinishing());
    }

    @Test
    public void linkOpensInAppBrowser() throws Exception {
        OptionPage op = openSettings();
        ReaderRun.send(op.webView, "local://xc_openBrowser?url=http://localhost:8080/eeLayout/demo/help.html", 0);
        InAppBrowser browser = (InAppBrowser) r.next(300);
        assertEquals("http://localhost:8080/eeLayout/demo/help.html", shadowOf(browser.lazyWebview).getLastLoadedUrl());
        browser.findViewById(com.telsavio.gridview.app.R.id.closeHybrid).performClick();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void clearStorageWipesLocalData() throws Exception {
        OptionPage op = openSettings();
        ReaderRun.send(op.webView, "local://setFromKey?key=limit&value=2", 0);
        ReaderRun.send(op.webView, "local://setPublication?pSetup=epaper&machine=localhost%3A8080&name=Local+News&st=1&subsc=0&icon=", 0);
        File files = bv.getFilesDir();
        // An issue folder is made by hand so the wipe has downloaded content to remove.
        new File(files, "newsmemvol/demo/20240105").mkdirs();
        assertTrue(new File(files, "pSetup/epaper").isFile() && new File(files, "database.db").isFile());
        ReaderRun.send(op.webView, "local://dwnfunc_clearStorage", 0);
        Activity delete = r.next(300);
        assertTrue(delete instanceof DeleteActivity);
        // The deletion asks twice; each pass presses the positive button of the newest dialog and
        // lets the deletion run for 100 ms.
        for (int step = 0; step < 2; step++) {
            ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
            AppRun.idle(100);
        }
        assertFalse(new File(files, "newsmemvol").exists());
        assertFalse(new File(files, "pSetup").exists() || new File(files, "database.db").exists());
        assertEquals("", SPOptionPage.getString(bv, "limit"));
        assertTrue(ReaderRun.ran(BrasaVia.wbvJavascriptCore, "deleteLS();"));
        // the last dialog's OK restarts the process (System.exit), so it is not pressed here
        assertTrue(AppRun.visibleText(delete).contains(bv.getString(com.telsavio.gridview.app.R.string.msg_deleted)));
    }

    @Test
    public void loginIsCheckedByTheServer() throws Exception {
        OptionPage op = openSettings();
        // One command template: PASSWORD is swapped for a wrong and then a right value, and with
        // close=1 the page is expected to finish after the answer.
        String login = "local://returnFromLogin?pSetup=epaper&machine=localhost%3A8080&username=reader&password=PASSWORD"
                + "&MACHINEID=m1&challenge=&TAUID=&TOKEN=&remember=1&close=1&issue=20240105&edition=main&paperName=Local+News";
        ReaderRun.send(op.webView, login.replace("PASSWORD", "secret"), 0);
        // A refused login answers with user id -1 and protError 1, and the core page gets the same
        // result along with the issue and edition.
        assertTrue(ReaderRun.await(op.webView, "xcj_loginResults(").startsWith("try{ xcj_loginResults('-1','{\"protError\":\"1\""));
        assertTrue(ReaderRun.ran(BrasaVia.wbvJavascriptCore, "xc_returnFromLoginEx('epaper','localhost:8080','20240105','main','Local News','-1',"));
        assertFalse(SPEnter2.getBoolean(bv, "isUserLoggedIn"));
        assertEquals("-1", SPEnter2.getString(bv, "TAUID"));
        assertTrue(op.isFinishing());
        // the reader's right password logs in as the server's user
        ReaderRun.send(op.webView, login.replace("PASSWORD", "news2024"), 0);
        // The accepted login comes back as user 1001 with protError 0, which is also stored as
        // TAUID.
        assertTrue(ReaderRun.await(op.webView, "xcj_loginResults('1001',").contains("\"protError\":\"0\""));
        assertTrue(SPEnter2.getBoolean(bv, "isUserLoggedIn"));
        assertEquals("1001", SPEnter2.getString(bv, "TAUID"));
    }

    @Test
    public void usedSpaceIsReportedBeforeAnyIssueIsDownloaded() throws Exception {
        OptionPage op = openSettings();
        assertFalse(new File(bv.getFilesDir(), "newsmemvol").exists());
        ReaderRun.send(op.webView, "local://getIssuesUsedSpace", 0);
        // With no newsmemvol folder, all four reported figures are 0.
        assertTrue(ReaderRun.ran(op.webView, "xcj_getIssuesUsedSpaceResult(0,0,0,0)"));
    }

    @Test
    public void purchaseWithoutBillingFailsAndGrantsNothing() throws Exception {
        OptionPage op = openSettings();
        // Without a billing service the purchase is reported failed with code 0, and no invoice id
        // is stored under the product's key.
        ReaderRun.send(op.webView, "local://xc_buy?productID=sub.month&type=R&invoiceID=inv-1", 0);
        assertTrue(ReaderRun.ran(op.webView, "xc_failedTransaction('sub.month',0);"));
        assertFalse(ReaderRun.ran(op.webView, "xc_completeTransaction("));
        assertEquals("", SPEnter2.getString(bv, "purchase_sub.month_invoiceID"));
    }
}
