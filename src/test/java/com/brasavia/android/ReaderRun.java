package com.brasavia.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import launch.AppRun;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Starts the e-paper reader as a web link would, and hands a page's local:// commands to a WebView's client. */
class ReaderRun {

    /** Records every script the app runs in any WebView, since Robolectric keeps only the last. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        static final List<Object[]> scripts = new ArrayList<>();
        @RealObject
        WebView view;

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(new Object[]{view, script});
            super.evaluateJavascript(script, callback);
        }
    }

    final AppRun run = new AppRun();
    final Application app = RuntimeEnvironment.getApplication();

    /** SplashActivity with the web-link extras for the "epaper" setup, then the reader it opens, once its page is loaded. */
    BrasaVia start() throws Exception {
        return start("epaper");
    }

    BrasaVia start(String setup) throws Exception {
        RecordingWebView.scripts.clear();
        AppRun.startServer();
        AppRun.bindServices();
        AppRun.installProviders();
        BrasaVia bv = launch(setup);
        for (int i = 0; i < 100 && !String.valueOf(shadowOf(BrasaVia.wbvJavascriptCore).getLastLoadedUrl()).endsWith("ipadstart.html"); i++) {
            AppRun.idle(100);
        }
        return bv;
    }

    /** The launcher's SplashActivity with the web-link extras for setup, then the reader it opens (the app started again). */
    BrasaVia launch(String setup) throws Exception {
        run.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .putExtra("pSetup", setup).putExtra("machine", "localhost:8080"), 0);
        return (BrasaVia) next(0);
    }

    /** Hands url to the WebView's client as the page would, then lets answers arrive. */
    static void send(WebView view, String url, long millis) {
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
        AppRun.idle(millis);
    }

    /** Whether the app ran a script containing part in the given WebView. */
    static boolean ran(WebView view, String part) {
        return script(view, part) != null;
    }

    /** The first script containing part that the app ran in view, or null. */
    static String script(WebView view, String part) {
        for (Object[] s : RecordingWebView.scripts.toArray(new Object[0][])) if (s[0] == view && ((String) s[1]).contains(part)) return (String) s[1];
        return null;
    }

    /** Waits (up to 15 s) for the app to run a script containing part in view, and returns it. */
    static String await(WebView view, String part) {
        return AppRun.await(() -> script(view, part));
    }

    /** The next activity the app starts (waiting up to 10 s for it), run for millis. */
    Activity next(long millis) throws Exception {
        Intent intent = null;
        for (int i = 0; i < 100 && (intent = shadowOf(app).getNextStartedActivity()) == null; i++) AppRun.idle(100);
        return intent == null ? null : run.start(intent, millis);
    }
}
