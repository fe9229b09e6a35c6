package com.brasavia.android.module;

import android.app.Activity;
import android.content.Intent;
import launch.AppRun;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModProbe {
    @Test
    public void probe() throws Exception {
        AppRun.startServer();
        AppRun.bindServices();
        AppRun run = new AppRun();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), com.lorsavan.activity.SplashActivity.class);
        i.putExtra("pSetup", "epaper").putExtra("machine", "localhost:8080");
        Activity a = run.start(i, 8000);
        for (int n = 0; n < 4 && a != null; n++) {
            System.out.println("SCREEN " + a.getClass().getName() + " : " + AppRun.visibleText(a));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            System.out.println("NEXT " + next);
            if (next == null) break;
            a = run.start(next, 8000);
        }
    }
}
