/*
 * Runs the start-up jobs that follow the splash screen under Robolectric; each test either sets
 * preferences and a setup or launches the app, then checks what the app stores, shows or starts.
 * The launch-based tests use LaunchTest's helpers: launch starts SplashActivity and waits for a
 * screen or dialog, next pops the next started intent, and click presses a dialog button and idles
 * the main looper. The other tests load a parameter string into PSetup through setup() and then
 * build a screen or call the code directly. Before every test the local server and services are
 * started and the static MainApplication.comingFromBrasaVia flag is cleared, so each test starts
 * from the same mode choice.
 */
package com.lorsavan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brasavia.android.BrasaVia;
import com.google.firebase.iid.FirebaseInstanceId;
import com.library.preferences.SPEnter2;
import com.library.preferences.SPFeedback;
import com.lorsavan.activity.StartupWebActivity;
import com.lorsavan.activity.WebActivity;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.RSSActivity;

import launch.AppRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import static com.lorsavan.LaunchTest.await;
import static com.lorsavan.LaunchTest.click;
import static com.lorsavan.LaunchTest.launch;
import static com.lorsavan.LaunchTest.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The other jobs of the start: mode page, push opt-in, rating prompt, in-app web page, login check, short link. */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {

    /**
     * Milliseconds in one day; the rating test moves the stored session date back by multiples of
     * it to make days pass.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void server() throws Exception {
        // Launches, push registration, login checks and short links all call the server on
        // localhost:8080, so it must be running before each test.
        AppRun.startServer();
        AppRun.bindServices();
        // A true value forces the RSS start mode, as StartupRulesTest.chosenModeWinsOverTheSetup
        // shows, so it is cleared for every test.
        MainApplication.comingFromBrasaVia = false;
    }

    /**
     * Re-creates PSetup on the "default" setup in the app's files directory, then parses the
     * query-style string with StringUtils.getParamsNoDecode and stores every pair; for example
     * "protectSite=1" stores protectSite as "1".
     */
    private void setup(String params) {
        PSetup.init("default", "default", app.getFilesDir().getPath());
        PSetup.getInstance().puts(com.library.utilities.StringUtils.getParamsNoDecode(params));
    }

    @Test
    public void modePageChoiceOpensThatSide() throws Exception {
        // The "modepage" setup makes the splash start StartupWebActivity instead of a content
        // screen; the splash is kept so the page's result can be handed back to it.
        Activity splash = launch("pSetup", "modepage", "machine", "localhost:8080");
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(StartupWebActivity.class.getName(), page.getComponent().getClassName());
        // The page is built from the exact intent the splash started, so it gets the same extras.
        Activity web = Robolectric.buildActivity(StartupWebActivity.class, page).setup().get();
        WebView view = web.findViewById(R.id.webView);
        WebViewClient client = shadowOf(view).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(view, "local://xc_setAppModeFromLandingPage?mode=epaper&callback=done"));
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("done();"));
        // Opting out and then closing makes the page finish with a result, which the splash needs
        // to choose the next screen.
        client.shouldOverrideUrlLoading(view, "local://xc_doNotShowLandingPageAnymore?doNotShow=true");
        client.shouldOverrideUrlLoading(view, "local://xc_closeLandingPage");
        assertTrue(web.isFinishing());
        // Robolectric does not pass the result on by itself, so the page's result code and data
        // are delivered to the splash by hand; it then starts BrasaVia for the epaper mode.
        shadowOf(splash).receiveResult(page, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        assertEquals(BrasaVia.class.getName(), next());
        // the page is not shown again, the choice stays
        launch("pSetup", "modepage", "machine", "localhost:8080");
        assertEquals(BrasaVia.class.getName(), next());
    }

    @Test
    public void pushOptInAnswerIsStored() throws Exception {
        // The token the push registration is expected to store and send; it is cleared at the end
        // so later tests see none.
        FirebaseInstanceId.getInstance().setToken("token1");
        // The "push" setup asks for push opt-in with a dialog before the start goes on.
        launch("pSetup", "push", "machine", "localhost:8080");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.msg_gcm_enable), shadowOf(ask).getMessage().toString());
        click(ask, AlertDialog.BUTTON_POSITIVE);
        // Accepting lets the start continue, so await waits again until the RSS screen is started.
        await();
        assertEquals(RSSActivity.class.getName(), next());
        assertTrue(SPEnter2.getBoolean(app, "gcmUserEnabled"));
        // Registration finishes later than the click, so the loop idles up to 5 s (50 × 100 ms)
        // until a token is stored.
        for (int i = 0; i < 50 && SPEnter2.getString(app, "registration_id").isEmpty(); i++) AppRun.idle(100);
        assertEquals("token1", SPEnter2.getString(app, "registration_id"));
        // the server keeps the token and answers the success that marks the registration done
        for (int i = 0; i < 50 && !SPEnter2.getBoolean(app, "gcmRegistrationResult"); i++) AppRun.idle(100);
        // The stored server answer echoes "token1", which shows the request carried the token.
        assertEquals("{\"status\":\"ok\",\"regId\":\"token1\"}", SPEnter2.getString(app, "pushLastServerMessage"));

        // Clearing the asked flag, the token and the result makes the next launch ask again.
        SPEnter2.remove(app, "gcmRegistrationAsked");
        SPEnter2.remove(app, "registration_id");
        SPEnter2.remove(app, "gcmRegistrationResult");
        launch("pSetup", "push", "machine", "localhost:8080");
        // Declining records gcmUserDeclined, leaves gcmUserEnabled false and stores no token,
        // while the start still goes on to the RSS screen.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        await();
        assertEquals(RSSActivity.class.getName(), next());
        assertTrue(SPEnter2.getBoolean(app, "gcmUserDeclined"));
        assertFalse(SPEnter2.getBoolean(app, "gcmUserEnabled"));
        assertEquals("", SPEnter2.getString(app, "registration_id"));
        FirebaseInstanceId.getInstance().setToken(null);
    }

    @Test
    public void ratingPromptCountsActiveDays() {
        // Turns the rating prompt on with activeDaysToShow 2 and totalDaysToShow 3; the steps
        // below show how the activeDaysNear and activeDaysTotal counters move towards these
        // values.
        setup("feedbackEnable=1&feedbackActiveDaysToShow=2&feedbackTotalDaysToShow=3");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The first check counts the first active day, so activeDaysNear becomes 1.
        new Feedback(activity, "rss").checkFeedback();
        assertEquals(1, SPFeedback.getInteger(app, "activeDaysNear"));
        // a second start within a day counts nothing
        new Feedback(activity, "rss").checkFeedback();
        assertEquals(1, SPFeedback.getInteger(app, "activeDaysNear"));
        // more than three days later the run of days starts again
        SPFeedback.setLong(app, "dateSession", System.currentTimeMillis() - 4 * DAY);
        new Feedback(activity, "rss").checkFeedback();
        assertEquals(1, SPFeedback.getInteger(app, "activeDaysNear"));
        assertEquals(2, SPFeedback.getInteger(app, "activeDaysTotal"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Two more checks, each with the last session 2 days back, count further days; by the end
        // the prompt is shown and activeDaysNear is back at 1, as asserted below.
        for (int day = 0; day < 2; day++) {
            SPFeedback.setLong(app, "dateSession", System.currentTimeMillis() - 2 * DAY);
            new Feedback(activity, "rss").checkFeedback();
        }
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.title_request_feedback), shadowOf(ask).getMessage().toString());
        assertEquals(1, SPFeedback.getInteger(app, "activeDaysNear"));
        // The neutral button of the first prompt leads to the review question, and the neutral
        // button there opens the store page whose URL ends in details?id= and this package name.
        click(ask, AlertDialog.BUTTON_NEUTRAL);
        AlertDialog review = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.title_request_review_feedback), shadowOf(review).getMessage().toString());
        click(review, AlertDialog.BUTTON_NEUTRAL);
        assertTrue(shadowOf(app).getNextStartedActivity().getData().toString().endsWith("details?id=" + app.getPackageName()));
        // after a review in this version the prompt stays away
        SPFeedback.setInteger(app, "activeDaysNear", 5);
        SPFeedback.setLong(app, "dateSession", System.currentTimeMillis() - 2 * DAY);
        new Feedback(activity, "rss").checkFeedback();
        // assertSame shows that no dialog newer than the review question was created, even with
        // activeDaysNear at 5 and a day passed.
        assertSame(review, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void webPageRoutesLinks() {
        setup("pSetup=default");
        // WebActivity loads the address given in the URLTOLOAD extra.
        Intent intent = new Intent(app, WebActivity.class).putExtra("URLTOLOAD", "http://localhost:8080/s/n1");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView view = web.findViewById(R.id.lazyWebView);
        ShadowWebView shadow = shadowOf(view);
        assertEquals("http://localhost:8080/s/n1", shadow.getLastLoadedUrl());
        WebViewClient client = shadow.getWebViewClient();
        // The paywall log-in link is consumed and the page stays open.
        assertTrue(client.shouldOverrideUrlLoading(view, "local://xc_quadeviaPaywallLogIn"));
        assertFalse(web.isFinishing());
        // A mailto link starts an intent whose wrapped EXTRA_INTENT is an ACTION_SEND carrying the
        // address in EXTRA_EMAIL.
        client.shouldOverrideUrlLoading(view, "mailto:desk@news.example");
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"desk@news.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // A PDF link starts an ACTION_VIEW with the same URL, and the page then finishes.
        client.shouldOverrideUrlLoading(view, "http://localhost:8080/files/guide.pdf");
        Intent pdf = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("http://localhost:8080/files/guide.pdf", pdf.getDataString());
        assertTrue(web.isFinishing());
    }

    @Test
    public void loginCheckFollowsTheServer() {
        // protectSite=1 turns the login check on; TAUID is set to "42" and lastActionLoginUrl
        // names the server file the check reads.
        setup("protectSite=1");
        SPEnter2.setString(app, "TAUID", "42");
        SPEnter2.setString(app, "lastActionLoginUrl", "http://localhost:8080/login/valid.json");
        Boolean[] answer = new Boolean[1];
        // checkLogin answers through the callback after the server replies, so the loop idles up
        // to 5 s for answer[0]; the one-slot array lets the lambda write the result.
        LoginManager.checkLogin(app, null, false, ok -> answer[0] = ok);
        for (int i = 0; i < 50 && answer[0] == null; i++) AppRun.idle(100);
        assertTrue(answer[0]);
        assertTrue(LoginManager.isUserLoggedIn(app));

        // The expired answer makes the check fail, logs the user out and resets TAUID to "-1".
        SPEnter2.setString(app, "lastActionLoginUrl", "http://localhost:8080/login/expired.json");
        answer[0] = null;
        LoginManager.checkLogin(app, null, false, ok -> answer[0] = ok);
        for (int i = 0; i < 50 && answer[0] == null; i++) AppRun.idle(100);
        assertFalse(answer[0]);
        assertFalse(LoginManager.isUserLoggedIn(app));
        assertEquals("-1", SPEnter2.getString(app, "TAUID"));
    }

    @Test
    public void shareUsesTheShortLink() {
        setup("pSetup=default");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent share = new Intent(Intent.ACTION_SEND).putExtra("source", "localhost:8080/news/1").putExtra("title", "Park opens");
        // The share goes through the short-link service, and the share intent is started only once
        // the short URL comes back, hence the wait of up to 5 s.
        SharedFunctions.setupShareServiceShortUrl(activity, share, "Default");
        for (int i = 0; i < 50 && shadowOf(app).peekNextStartedActivity() == null; i++) AppRun.idle(100);
        String text = shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is the title, a newline, then the short link.
        assertTrue(text, text.startsWith("Park opens\nhttp://localhost:8080/s/"));
        // the link was made from the source with https added
        assertEquals("https://localhost:8080/news/1", AppRun.read(text.substring(11)));
    }
}
