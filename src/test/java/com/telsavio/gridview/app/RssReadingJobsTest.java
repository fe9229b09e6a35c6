/*
 * Each test starts from a launch intent or a notification through launch. launch prepares the
 * AppRun server, services and providers, starts the launch and then the screen it hands over to,
 * and waits for a named tile. From there, helpers act on the reading screen: page finds the
 * current ViewPager page, title and body read it, menu taps an item of its floating menu, and
 * shareTo answers the activity picker. Start requests are read one at a time with nextStarted, so
 * each step must consume the request made before it. After each test, the paywall's static
 * instance is cleared.
 */
package com.telsavio.gridview.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetec.GalleryActivity;
import com.library.preferences.SPMeteredPaywall;
import com.melvirex.BasePushNotification;
import com.quadevia.paywall.TaMeteredPaywallPopups;

import launch.AppRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The RSS reader's reading jobs and side jobs, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class RssReadingJobsTest {

    static final String PICTURES = "Harbour festival in pictures";

    @After
    public void dropPaywall() throws Exception {
        // Clears the paywall class's static instance field by reflection, so a paywall built in
        // one test is not seen by the next.
        Field f = Class.forName("com.quadevia.paywall.TaMeteredPaywall").getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    static Intent nextStarted() {
        return AppRun.await(() -> shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    static Activity start(Intent intent) throws Exception {
        return new AppRun().start(intent, 300);
    }

    /** Starts the app with this launch intent and returns the RSS screen once it shows tile. */
    static Activity launch(Intent launch, String tile) throws Exception {
        AppRun.startServer();
        AppRun.bindServices();
        AppRun.installProviders();
        start(launch);
        // The launch hands over to the RSS screen, and that request is started directly, without a
        // class check.
        Activity rss = start(nextStarted());
        // Waits until the tile text appears anywhere in the window, not only in the grid.
        AppRun.await(() -> AppRun.find(rss.getWindow().getDecorView(), tile) != null);
        return rss;
    }

    static Intent launcher(String pSetup) {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // With no setup, the launch intent stays as the package manager gives it.
        return pSetup == null ? launch : launch.putExtra("pSetup", pSetup).putExtra("machine", "localhost:8080");
    }

    static void click(View v) {
        AppRun.click(v);
        AppRun.idle(200);
    }

    static void tap(Activity a, String text) {
        click(AppRun.find(a.getWindow().getDecorView(), text));
    }

    static View page(ReadingActivity r) {
        // Pages are looked up by tag, so each page must carry its position as an Integer tag; the
        // current item picks the visible page.
        return r.viewPager.findViewWithTag(r.viewPager.getCurrentItem());
    }

    static String title(ReadingActivity r) {
        return ((TextView) page(r).findViewById(R.id.phoneTitle)).getText().toString();
    }

    static String body(ReadingActivity r) throws Exception {
        String url = shadowOf((WebView) page(r).findViewById(R.id.textReadingWebViewPhone)).getLastLoadedUrl();
        // The body is read back from the file the page's WebView last loaded, decoded as UTF-8.
        return new String(Files.readAllBytes(new File(Uri.parse(url).getPath()).toPath()), StandardCharsets.UTF_8);
    }

    /** Opens the "rssread" setup (extra drawer items, paywall on), its Pictures category and the article there. */
    static ReadingActivity picturesArticle() throws Exception {
        Activity rss = launch(launcher("rssread"), "Sunny week ahead");
        AppRun.drawer(rss, "Pictures");
        AppRun.await(() -> AppRun.find(rss.getWindow().getDecorView(), PICTURES));
        tap(rss, PICTURES);
        return (ReadingActivity) start(nextStarted());
    }

    /** Opens the floating menu of the current page and taps its item drawn with icon. */
    static void menu(ReadingActivity r, int icon) {
        click(page(r).findViewById(R.id.floatingButton));
        ViewGroup content = r.findViewById(android.R.id.content);
        // Only direct children of the content frame are checked, so the menu items must be added
        // there. Each one is matched by the drawable resource it was created from.
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            if (v instanceof ImageView && ((ImageView) v).getDrawable() != null
                    && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == icon) {
                click(v);
                return;
            }
        }
        throw new AssertionError("no menu item with icon " + icon);
    }

    /** Shares the current page: the activity picker answers with the app chosen (package name); returns what is sent to it. */
    static Intent shareTo(ReadingActivity r, String pkg) {
        menu(r, R.drawable.menu_share_new_big);
        // Sharing asks for the activity picker with a result request, which is taken here so the
        // answer can be returned to it.
        Intent chooser = shadowOf(r).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK_ACTIVITY, chooser.getAction());
        // Copies the intent offered to the picker and aims it at pkg/pkg.Share, as if the user had
        // chosen that app.
        Intent chosen = new Intent((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).setComponent(new ComponentName(pkg, pkg + ".Share"));
        shadowOf(r).receiveResult(chooser, Activity.RESULT_OK, chosen);
        // Start requests that are not ACTION_SEND are dropped and the wait goes on; the first send
        // request is returned.
        return AppRun.await(() -> {
            Intent sent = shadowOf(r).getNextStartedActivity();
            return sent == null || Intent.ACTION_SEND.equals(sent.getAction()) ? sent : null;
        });
    }

    @Test
    public void articleOpensFromItsTileAndSwipesToTheNext() throws Exception {
        Activity rss = launch(launcher(null), "Sunny week ahead");
        tap(rss, "City council approves new riverside park");
        ReadingActivity r = (ReadingActivity) start(nextStarted());
        assertEquals("City council approves new riverside park", title(r));
        assertTrue(body(r).contains("The city council voted on Tuesday to build a new park"));
        // Moves to the second page, whose title and body come from the next article in the grid's
        // order.
        r.viewPager.setCurrentItem(1, true);
        AppRun.idle(300);
        assertEquals("Library extends weekend opening hours", title(r));
        assertTrue(body(r).contains("the main library opens on Sundays"));
    }

    @Test
    public void shareSendsTitleAndUrlToTheChosenApp() throws Exception {
        ReadingActivity r = picturesArticle();
        // The returned intent is what the chosen app would receive.
        Intent sent = shareTo(r, "org.example.notes");
        assertEquals("org.example.notes", sent.getComponent().getPackageName());
        assertEquals(PICTURES + "\nhttp://localhost:8080/news/harbour-festival.html", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void articleImageOpensItsGallery() throws Exception {
        ReadingActivity r = picturesArticle();
        // The article image opens a gallery whose counter reads 1 / 2, with the first caption
        // shown.
        click(page(r).findViewById(R.id.imageViewArticle));
        Activity g = start(nextStarted());
        assertTrue(g instanceof GalleryActivity);
        String text = AppRun.visibleText(g);
        assertTrue(text, text.contains("1 / 2") && text.contains("Boats in the harbour at dawn."));
    }

    @Test
    public void commentButtonOpensTheArticleComments() throws Exception {
        ReadingActivity r = picturesArticle();
        menu(r, R.drawable.comment);
        Activity c = start(nextStarted());
        assertTrue(c instanceof JanrainWebViewActivity);
        // The comments screen's first content child is its WebView, and the whole URL, article id
        // included, must match.
        assertEquals("http://localhost:8080/comments?article=6c0898564123a0c9f7eb552a1b1fc4eb",
                shadowOf((WebView) ((ViewGroup) c.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void archiveSearchLoadsTheResultsOfTheTypedTerm() throws Exception {
        Activity rss = launch(launcher("rssread"), "Sunny week ahead");
        AppRun.drawer(rss, "Archive");
        Activity a = start(nextStarted());
        String page = archiveSearch(a, "harbour festival");
        // The typed term is sent with its space as %20, followed by fixed x=0 and y=0 parameters.
        assertEquals("http://localhost:8080/archive/search?q=harbour%20festival&x=0&y=0",
                shadowOf((WebView) a.findViewById(R.id.wbv_archive_search)).getLastLoadedUrl());
        assertTrue(page, page.contains(PICTURES) && !page.contains("harbour bridge"));
        page = archiveSearch(a, "harbour");
        // The two-word term found the festival but not the bridge. The single word finds both, and
        // an unmatched term gives the empty-result text.
        assertTrue(page, page.contains(PICTURES) && page.contains("Council approves the new harbour bridge."));
        assertTrue(archiveSearch(a, "regatta").contains("No article matches the search."));
    }

    /** Searches the archive for the term and returns the page the screen loads (Robolectric's WebView loads nothing itself). */
    static String archiveSearch(Activity a, String term) {
        ((EditText) a.findViewById(R.id.edt_search_text)).setText(term);
        click(a.findViewById(R.id.btn_search));
        return AppRun.read(shadowOf((WebView) a.findViewById(R.id.wbv_archive_search)).getLastLoadedUrl());
    }

    @Test
    public void photoUploadSendsThePickedImage() throws Exception {
        Activity rss = launch(launcher("rssread"), "Sunny week ahead");
        AppRun.drawer(rss, "Upload a photo");
        SmugMugActivity s = (SmugMugActivity) start(nextStarted());
        // Two rounds with images from different folders; both uploads must succeed in the same
        // session.
        for (String image : new String[]{"eeLayout/demo/rss/images/park.png", "eeLayout/application_images/background_9002_day.png"}) {
            click(s.findViewById(R.id.uploadGallery));
            Intent pick = shadowOf(s).getNextStartedActivityForResult().intent;
            // The picked image is copied into the app's files directory and handed back as a file
            // Uri.
            File photo = new File(s.getFilesDir(), new File(image).getName());
            Files.copy(new File("stubs/server/data/" + image).toPath(), photo.toPath());
            shadowOf(s).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            ((EditText) s.findViewById(R.id.imageTitle)).setText("Harbour");
            // Remembering the dialog shown before the submit means the wait below needs a new
            // success dialog in each round.
            Object before = ShadowDialog.getLatestDialog();
            click(s.findViewById(R.id.submitImage));
            AppRun.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != before
                    && "Image Uploaded successfully! Thanks for sharing!".equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
            // the address the server gave for this photo serves this photo
            assertEquals(new String(Files.readAllBytes(photo.toPath()), StandardCharsets.ISO_8859_1), AppRun.read(s.quadeviaImageUrl));
        }
        // The same session serves both rounds.
        assertEquals("Local News-session", s.sessionId);
    }

    @Test
    public void photoUploadSendsAProviderImageWhole() throws Exception {
        Activity rss = launch(launcher("rssread"), "Sunny week ahead");
        AppRun.drawer(rss, "Upload a photo");
        SmugMugActivity s = (SmugMugActivity) start(nextStarted());
        byte[] bytes = Files.readAllBytes(new File("stubs/server/data/eeLayout/demo/rss/images/park.png").toPath());
        Uri picked = Uri.parse("content://org.example.photos/park.png");
        // a provider streaming through a pipe tells of no bytes available before they arrive
        shadowOf(s.getContentResolver()).registerInputStreamSupplier(picked, () -> new FilterInputStream(new ByteArrayInputStream(bytes)) {
            @Override
            public int available() {
                return 0;
            }
        });
        click(s.findViewById(R.id.uploadGallery));
        shadowOf(s).receiveResult(shadowOf(s).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        click(s.findViewById(R.id.submitImage));
        AppRun.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && "Image Uploaded successfully! Thanks for sharing!".equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
        // The served image equals the provider's bytes in full.
        assertEquals(new String(bytes, StandardCharsets.ISO_8859_1), AppRun.read(s.quadeviaImageUrl));
    }

    @Test
    public void imagePickedForTheArticlePageKeepsTheUsersFile() throws Exception {
        Activity rss = launch(launcher(null), "Sunny week ahead");
        tap(rss, "City council approves new riverside park");
        ReadingActivity r = (ReadingActivity) start(nextStarted());
        WebView web = page(r).findViewById(R.id.textReadingWebViewPhone);
        Uri[][] given = new Uri[1][];
        // Calls the WebView's file chooser as a page's file input would, and keeps the Uris passed
        // to the callback.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> given[0] = uris, null);
        Intent chooser = shadowOf(r).getNextStartedActivityForResult().intent;
        File photo = new File(new File(r.getFilesDir(), "Pictures"), "park.png");
        photo.getParentFile().mkdirs();
        Files.copy(new File("stubs/server/data/eeLayout/demo/rss/images/park.png").toPath(), photo.toPath());
        // Answers the chooser with an image from the Pictures folder in the files directory.
        shadowOf(r).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(given[0] != null && new File(given[0][0].getPath()).exists());
        // Both the file handed to the page and the user's original exist afterwards.
        assertTrue("the user's own image is still there", photo.exists());
    }

    @Test
    public void pushNotificationOpensItsArticle() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Bundle push = new Bundle();
        push.putString("message", "Marathon route announced");
        // The push carries the article's title and its feedId.
        push.putString("feedId", "057cb2b3f505da3090b1e0b95a99cf8e");
        BasePushNotification.postNotification(push, app);
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The notification's content intent serves as the launch intent, so the app starts as if
        // from a tap on the notification and then opens the reader for that article.
        launch(shadowOf(n.contentIntent).getSavedIntent(), "Marathon route announced");
        ReadingActivity r = (ReadingActivity) start(nextStarted());
        assertEquals("Marathon route announced", title(r));
    }

    @Test
    public void accountItemOfTheDrawerOpensTheSignInForm() throws Exception {
        Activity rss = launch(launcher("rssread"), "Sunny week ahead");
        // Waits until the paywall configuration preference holds text before opening the account
        // row.
        AppRun.await(() -> !SPMeteredPaywall.getString(rss, "ta_paywall_config_demo").isEmpty());
        // The account row may be labelled "Sign in" or "Account". AppRun.drawer signals a missing
        // label with an AssertionError, so the other label is then tried.
        try {
            AppRun.drawer(rss, "Sign in");
        } catch (AssertionError notRelabelledYet) {
            AppRun.drawer(rss, "Account");
        }
        Intent popup = nextStarted();
        assertEquals(TaMeteredPaywallPopups.class.getName(), popup.getComponent().getClassName());
        String url = popup.getStringExtra("url");
        // The popup URL must start with the login-form request to the local paywall path, and the
        // page it points to must contain "Sign in".
        assertTrue(url, url.startsWith("http://localhost:8080/paywall/demo/?meter&app=G&baseVer=2.0.7&service=popups&popup=loginForm"));
        assertTrue(AppRun.read(url).contains("Sign in"));
    }
}
