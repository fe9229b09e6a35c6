package com.telsavio.gridview.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import launch.AppRun;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import java.io.File;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RssReadingScratchTest {
    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }
    static void click(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }
    @Test
    public void scratch() throws Exception {
        AppRun.startServer();
        AppRun run = new AppRun();
        Activity a = run.launch(2, 6000, s -> {});
        click(find(a.getWindow().getDecorView(), "City council approves new riverside park"));
        AppRun.idle(500);
        Application app = RuntimeEnvironment.getApplication();
        Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
        System.out.println("NEXT " + next + " " + next.getExtras());
        Activity r = run.start(next, 2000);
        System.out.println("TEXT " + AppRun.visibleText(r));
        AppRun.screenshot(r, new File("target/screens/rr-1.png"));
    }
}
