/*
 * Checks the start-up decisions without a full launch: mode() gives StartupManager an intent, two
 * setup values and the tablet flag, lets it save its choice, and returns the startupMode it stored
 * in SPEnter2. A second test runs AsyncIndexDownload over a hand-written index.xml plist and
 * checks the colours, style values and drawer menu it stores. Before each test the default PSetup
 * is re-created and the static MainApplication flags are cleared, so mode choices and paywall
 * state start the same.
 */
package com.lorsavan;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.library.preferences.SPEnter2;
import com.lorsavan.activity.SplashActivity;
import com.telsavio.gridview.app.model.DrawerItem;
import com.telsavio.gridview.app.task.AsyncIndexDownload;

import launch.AppRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the launch rests on: which screen comes first, and what the RSS index gives the app. */
@RunWith(RobolectricTestRunner.class)
public class StartupRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setup() {
        PSetup.init("default", "default", app.getFilesDir().getPath());
        MainApplication.comingFromBrasaVia = false;
        MainApplication.isPaywallEnabled = false;
    }

    /** The first screen StartupManager picks for the setup's rssIsEnable/disableRssAtStartup on a phone or tablet. */
    private String mode(String rssIsEnable, String disableRss, boolean tablet, String... extras) {
        // Extras are name/value pairs; an odd count would throw on extras[i + 1].
        Intent intent = new Intent();
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        StartupManager manager = new StartupManager(app);
        // The manager reads the intent first; the setup values and tablet flag are put in place
        // before saving, which is when the choice is stored.
        manager.initManagerFromIntent(intent);
        PSetup.getInstance().put("rssIsEnable", rssIsEnable);
        PSetup.getInstance().put("disableRssAtStartup", disableRss);
        MainApplication.isTablet = tablet;
        manager.saveStartupValuesToSharedPreferences();
        // isAppStartOnRss must agree with the stored mode, so every case checks both.
        assertEquals(manager.isAppStartOnRss(), "rssreader".equals(SPEnter2.getString(app, "startupMode")));
        return SPEnter2.getString(app, "startupMode");
    }

    @Test
    public void nextScreenFollowsTheSetup() {
        // rssIsEnable 1 gives RSS whatever disableRssAtStartup is, and 2 gives BrasaVia; with 3,
        // disableRss 0 gives RSS, 2 gives RSS on a phone and BrasaVia on a tablet, 3 gives the
        // reverse, and an unparsable "x" falls back to RSS.
        assertEquals("rssreader", mode("1", "3", false));
        assertEquals("brasavia", mode("2", "0", false));
        assertEquals("rssreader", mode("3", "0", true));
        assertEquals("rssreader", mode("3", "2", false));
        assertEquals("brasavia", mode("3", "2", true));
        assertEquals("brasavia", mode("3", "3", false));
        assertEquals("rssreader", mode("3", "3", true));
        assertEquals("rssreader", mode("x", "0", false));
        // modesEnabled reads 3 after the last case, the one with "x".
        assertEquals(3, SPEnter2.getInteger(app, "modesEnabled"));
    }

    @Test
    public void chosenModeWinsOverTheSetup() {
        // A startupMode extra wins over the setup: "brasavia" and even an unknown value give
        // BrasaVia where the setup says RSS only, and "rssreader" gives RSS where it says BrasaVia
        // only.
        assertEquals("brasavia", mode("1", "0", false, "startupMode", "brasavia"));
        assertEquals("brasavia", mode("1", "0", false, "startupMode", "other"));
        assertEquals("rssreader", mode("2", "0", false, "startupMode", "rssreader"));
        // With startupModeWebDefined set, the stored startupMode wins over rssIsEnable 2.
        SPEnter2.setBoolean(app, "startupModeWebDefined", true);
        SPEnter2.setString(app, "startupMode", "rssreader");
        assertEquals("rssreader", mode("2", "0", false));
        SPEnter2.setString(app, "startupMode", "brasavia");
        // comingFromBrasaVia gives RSS even when the stored choice is brasavia; it is cleared
        // again so later steps are not affected.
        MainApplication.comingFromBrasaVia = true;
        assertEquals("rssreader", mode("2", "0", false));
        MainApplication.comingFromBrasaVia = false;
    }

    @Test
    public void indexSettingsAndMenuAreStored() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The splash is built with no active network and the EXIT extra; it serves as the activity
        // that AsyncIndexDownload needs, and the index it reads is the file written below.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, new Intent().putExtra("EXIT", true)).setup().get();
        File index = new File(SharedFunctions.getFilesDirPath(app) + "/index.xml");
        // A small plist: a SupportColor, an empty BgColor, a style dict with the menu's
        // paywallEnabled and two typed values, and an Index array of two items, the second holding
        // one child.
        Files.write(index.toPath(), ("<?xml version=\"1.0\"?><plist version=\"1.0\"><dict>"
                + "<key>SupportColor</key><string>#112233</string><key>BgColor</key><string></string>"
                + "<key>style</key><dict><key>menu</key><dict><key>paywallEnabled</key><string>1</string></dict>"
                + "<key>squaredImage</key><true/><key>defaultWebSize</key><integer>14</integer></dict>"
                + "<key>Index</key><array>"
                + "<dict><key>displayName</key><string>Home</string><key>params</key><array><string>Home</string><string>x</string></array></dict>"
                + "<dict><key>displayName</key><string>Sections</string><key>elements</key><array>"
                + "<dict><key>displayName</key><string>Sports</string></dict></array></dict>"
                + "</array></dict></plist>").getBytes(StandardCharsets.UTF_8));
        // Set first so the assertion below can show that the empty BgColor in the index leaves the
        // stored colour unchanged.
        SPEnter2.setString(app, "BgColor", "#EEEEEE");
        boolean[] result = new boolean[2];
        // The callback marks completion in result[0] and success in result[1]; the loop waits up
        // to 4 s (40 × 100 ms).
        new AsyncIndexDownload((ok, x) -> { result[0] = true; result[1] = ok; }, activity).execute();
        for (int i = 0; i < 40 && !result[0]; i++) AppRun.idle(100);

        assertTrue(result[1]);
        assertEquals("#112233", SPEnter2.getString(app, "SupportColor"));
        assertEquals("#EEEEEE", SPEnter2.getString(app, "BgColor"));
        // paywallEnabled is stored as the string "1" and also sets the static
        // MainApplication.isPaywallEnabled.
        assertEquals("1", SPEnter2.getString(app, "paywallEnabled"));
        assertTrue(MainApplication.isPaywallEnabled);
        // Typed plist values keep their type: true is stored as a boolean and 14 as an integer.
        assertTrue(SPEnter2.getBoolean(app, "squaredImage"));
        assertEquals(14, SPEnter2.getInteger(app, "defaultWebSize"));
        // The Index array becomes the drawer menu: Home takes the first string of its params
        // array, ["Home", "x"] giving "Home", and Sections has Sports as its child.
        List<DrawerItem> menu = MainApplication.indexItems;
        assertEquals(2, menu.size());
        assertEquals("Home", menu.get(0).getParams());
        assertEquals("Sports", menu.get(1).getChildren().get(0).getName());

        // a file that is no plist (an error page) fails the index step, which stops the launch
        Files.write(index.toPath(), "<html>not found</html>".getBytes(StandardCharsets.UTF_8));
        // result[0] is cleared so the loop waits for the second run instead of seeing the first
        // one's completion.
        result[0] = false;
        new AsyncIndexDownload((ok, x) -> { result[0] = true; result[1] = ok; }, activity).execute();
        for (int i = 0; i < 40 && !result[0]; i++) AppRun.idle(100);
        assertTrue(result[0]);
        assertFalse(result[1]);
    }
}
