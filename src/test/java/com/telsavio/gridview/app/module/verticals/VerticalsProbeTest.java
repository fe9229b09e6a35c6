package com.telsavio.gridview.app.module.verticals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsavio.gridview.app.R;

import launch.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VerticalsProbeTest {
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    @Test
    public void probe() throws Exception {
        long t0 = System.currentTimeMillis();
        AppRun.startServer();
        AppRun run = new AppRun();
        Activity rss = run.launch(2, 3000, a -> {});
        System.out.println("PROBE launched " + rss + " in " + (System.currentTimeMillis() - t0));
        RecyclerView rv = rss.findViewById(R.id.rcv_drawer);
        System.out.println("PROBE drawer children " + rv.getChildCount());
        View item = find(rv, "Real Estate");
        View row = item;
        while (row != null && !row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("PROBE next " + next);
        Activity home = run.start(next, 2000);
        System.out.println("PROBE home text " + AppRun.visibleText(home));
        home.findViewById(R.id.search).performClick();
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("PROBE next " + next + " " + next.getExtras());
        Activity res = run.start(next, 4000);
        System.out.println("PROBE results text " + AppRun.visibleText(res));
        android.widget.ListView lv = res.findViewById(R.id.result_list_view);
        System.out.println("PROBE list " + lv.getCount() + " children " + lv.getChildCount());
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("PROBE next " + next + " " + next.getExtras());
        Activity det = run.start(next, 2000);
        System.out.println("PROBE detail text " + AppRun.visibleText(det));
        det.findViewById(R.id.detail_favorite_star).performClick();
        System.out.println("PROBE favs " + com.lorsavan.MainApplication.favoriteProperties);
        android.support.v4.view.ViewPager vp = det.findViewById(R.id.image_pager);
        System.out.println("PROBE pager children " + vp.getChildCount());
        vp.getChildAt(0).performClick();
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("PROBE next " + next + " " + next.getExtras());
        Activity gal = run.start(next, 1000);
        System.out.println("PROBE gal " + gal.isFinishing() + " " + ((android.support.v4.view.ViewPager) gal.findViewById(R.id.image_pager)).getAdapter().getCount());
        home.findViewById(R.id.favorites_container).performClick();
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity fav = run.start(next, 2000);
        System.out.println("PROBE fav text " + AppRun.visibleText(fav));
        System.out.println("PROBE total " + (System.currentTimeMillis() - t0));
    }
}
