package com.lorsavan;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import com.brasavia.android.BrasaVia;
import com.lorsavan.activity.SplashActivity;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.RSSActivity;

import launch.AppRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch from SplashActivity: which screen it opens for each setup, and where the setup comes from. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void server() throws Exception {
        AppRun.startServer();
        AppRun.bindServices();
        ShadowDialog.reset();
    }

    /** Starts SplashActivity with the given extras (pairs) and returns the screen it starts next, or null. */
    private String splash(String... extras) throws Exception {
        Intent intent = new Intent(app, SplashActivity.class);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        android.app.Activity a = new AppRun().start(intent, 6000);
        System.out.println("DBG " + AppRun.visibleText(a) + " psetup=" + PSetup.getInstance() + " finishing=" + a.isFinishing());
        System.out.println("DBG2 " + (app == RuntimeEnvironment.getApplication()) + " " + shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() + " " + shadowOf(a).peekNextStartedActivity());
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void eachSetupOpensItsScreen() throws Exception {
        assertEquals(RSSActivity.class.getName(), splash());
        assertEquals(BrasaVia.class.getName(), splash("pSetup", "epaper", "machine", "localhost:8080"));
        assertNull(splash("pSetup", "nosuchsetup", "machine", "localhost:8080"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.error_no_server), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void cachedSetupIsUsedWhenTheServerFails() throws Exception {
        assertEquals(RSSActivity.class.getName(), splash());
        File cached = new File(PSetup.getInstance().getBaseFilePath() + "default");
        assertTrue(cached.isFile());
        // the server answers 404 for this name, a copy cached by an earlier start is used
        org.apache.commons.io.FileUtils.copyFile(cached, new File(PSetup.getInstance().getBaseFilePath() + "nosuchsetup"));
        assertEquals(RSSActivity.class.getName(), splash("pSetup", "nosuchsetup", "machine", "localhost:8080"));
        // no server listens on this port: the cached copy of the setup is used
        assertEquals(RSSActivity.class.getName(), splash("pSetup", "default", "machine", "localhost:1"));
        assertEquals("localhost:1", PSetup.getInstance().get("externalMachine"));
    }
}
