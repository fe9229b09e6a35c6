/*
 * Opens the reader the way a web link starts the app, then prepares the demo issue the way the
 * reader's page would. It starts SplashActivity with the setup extras, builds the BrasaVia
 * activity that it launches and waits for the layout files. It then creates the databases table,
 * loads the issue's pages zip, records it and saves it as the last issue. The controller is kept
 * so close can end the reader, and page hands each command to the core WebView's client.
 */
package com.brasavia.android.module;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.brasavia.android.BrasaVia;
import com.lorsavan.MainApplication;
import com.lorsavan.activity.SplashActivity;
import com.telsavio.gridview.app.R;

import launch.AppRun;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** The e-paper reader started from the launch, with the server's demo issue loaded as its web page would load it. */
public class EPaper {
    /**
     * Set by open and cleared by close, so a second close does nothing.
     */
    private static ActivityController<BrasaVia> reader;

    /** Lets the app run until done holds (20 s at most). */
    public static void until(BooleanSupplier done) {
        // 100 rounds of 200 ms give the 20 s limit; it returns early once done holds.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) AppRun.idle(200);
    }

    public static BrasaVia open() throws Exception {
        AppRun.startServer();
        AppRun.bindServices();
        Application app = RuntimeEnvironment.getApplication();
        new AppRun().start(new Intent(app, SplashActivity.class).putExtra("pSetup", "epaper").putExtra("machine", "localhost:8080"), 0);
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        // setup takes the reader through create, start and resume with the intent the splash
        // screen started.
        reader = Robolectric.buildActivity(BrasaVia.class, shadowOf(app).getNextStartedActivity()).setup();
        BrasaVia bv = reader.get();
        until(() -> new File(bv.getFilesDir(), "exec/layout/articleModePhone.json").exists());
        String dir = "./newsmemvol/demo/20240105/", sql = "&databaseName=database.db&lun=1";
        page(bv, "local://xc_sqlLite?query=" + enc("CREATE TABLE IF NOT EXISTS databases (db_filename TEXT, db_edition TEXT, db_issue TEXT, "
                + "db_paper TEXT, db_status INTEGER DEFAULT 0, db_downtime INTEGER)") + sql);
        page(bv, "local://xcj_loadDatabase?toLoad=http://localhost:8080/issues/demo/20240105/demo_20240105_pages.zip?adtype%3Ddemo_20240105"
                + "&localUrl=" + dir + "demo_20240105_pages.zip&lun=2");
        // The pages database counts as loaded once its path lies under the files directory.
        until(() -> String.valueOf(MainApplication.mCurrentIssuePagesDbPath).startsWith(bv.getFilesDir().getPath()));
        // substring(2) drops the leading "./", so the stored filename is relative to the files
        // directory.
        page(bv, "local://xc_sqlLite?query=" + enc("INSERT INTO databases (db_filename, db_edition, db_issue, db_paper) VALUES (?, ?, ?, ?)")
                + "&params=" + enc("[\"" + dir.substring(2) + "demo_20240105_pages.db\",\"demo\",\"20240105\",\"demo\"]") + sql);
        page(bv, "local://saveLastIssueAndEdition?issue=20240105&edition=demo&lun=5");
        return bv;
    }

    /** Ends the reader as Android does when it closes, which releases the state kept for its views. */
    public static void close() {
        // Pause, stop and destroy follow Android's closing order.
        if (reader != null) reader.pause().stop().destroy();
        reader = null;
    }

    /** Hands a command to the reader's WebViewClient, as its page would. */
    public static void page(BrasaVia bv, String command) {
        WebView core = bv.findViewById(R.id.webview);
        shadowOf(core).getWebViewClient().shouldOverrideUrlLoading(core, command);
        AppRun.idle(300);
    }

    static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }
}
