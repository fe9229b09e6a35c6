package com.lorsavan;

import android.app.Activity;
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
    }

    /** Starts SplashActivity with the given extras (pairs) and waits for the screen it starts or a dialog. */
    static Activity launch(String... extras) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        ShadowDialog.reset();
        Intent intent = new Intent(app, SplashActivity.class);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        Activity splash = new AppRun().start(intent, 0);
        await();
        return splash;
    }

    /** Lets the app run until it starts a screen or shows a dialog (30 s at most). */
    static void await() {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 60 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) return;
            AppRun.idle(500);
        }
    }

    /** The class of the next screen the app started, or null. */
    static String next() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Presses a dialog button as the user would (the dialog handles it on the main looper). */
    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        AppRun.idle(0);
    }

    private String splash(String... extras) throws Exception {
        launch(extras);
        return next();
    }

    @Test
    public void eachSetupOpensItsScreen() throws Exception {
        assertEquals(RSSActivity.class.getName(), splash());
        assertEquals(BrasaVia.class.getName(), splash("pSetup", "epaper", "machine", "localhost:8080"));
        assertNull(splash("pSetup", "nosuchsetup", "machine", "localhost:8080"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.error_no_server), shadowOf(dialog).getMessage().toString());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("EXIT", false));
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
