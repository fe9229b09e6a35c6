package com.telsavio.gridview.app.module.verticals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.telsavio.gridview.app.R;

import launch.AppRun;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Runs the app from its launcher to the RSS screen, then drives the verticals as a user would. */
class VerticalsFlow {
    final AppRun run = new AppRun();
    final Application app = RuntimeEnvironment.getApplication();
    final Activity rss;

    VerticalsFlow() throws Exception {
        AppRun.startServer();
        AppRun.bindServices();
        run.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), 300);
        rss = next();
        AppRun.await(() -> AppRun.find(rss.findViewById(R.id.rcv_drawer), "Settings") != null);
    }

    Intent started() {
        Intent[] next = new Intent[1];
        AppRun.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    Activity start(Intent intent) throws Exception {
        return run.start(intent, 300);
    }

    Activity next() throws Exception {
        return start(started());
    }

    /** Taps the drawer item with that name and returns the screen it opens. */
    Activity drawer(String name) throws Exception {
        AppRun.click(AppRun.find(rss.findViewById(R.id.rcv_drawer), name));
        return next();
    }

    /** Closes the child and hands its result to the parent that started it, as Android does. */
    static void back(Activity parent, Intent started, Activity child) {
        if (!child.isFinishing()) child.finish();
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppRun.idle(200);
    }

    /**
     * Saves the search shown on results (started by form with started), goes back to the form, opens its saved and
     * recent searches, taps the row named name and returns the results screen that runs it again.
     */
    Activity rerunSaved(Activity form, Intent started, Activity results, String name) throws Exception {
        results.findViewById(R.id.add_search_container).performClick();
        back(form, started, results);
        form.findViewById(R.id.save_search_container).performClick();
        Intent list = started();
        Activity searches = start(list);
        AppRun.click(AppRun.find(searches.getWindow().getDecorView(), name));
        back(form, list, searches);
        return next();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for a results screen to show its header "... N Results" and returns it. */
    static String results(Activity a) {
        AppRun.await(() -> text(a, R.id.results_info).endsWith("Results"));
        return text(a, R.id.results_info);
    }
}
