package com.brasavia.android;

import android.app.Activity;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import launch.AppRun;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RcProbeTest {
    @Test
    public void probe() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out; AppRun.startServer();
        AppRun.bindServices();
        AppRun run = new AppRun();
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        intent.putExtra("pSetup", "epaper").putExtra("machine", "localhost:8080");
        for (int i = 0; i < 4 && intent != null; i++) {
            Activity a = run.start(intent, 6000);
            if (a instanceof BrasaVia) System.out.println("BV " + ((BrasaVia) a).serverName + " | " + ((BrasaVia) a).version + " | " + ((BrasaVia) a).webAppUrl);
            System.out.println("SCREEN " + a.getClass().getName() + " text: " + AppRun.visibleText(a));
            intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) System.out.println("NEXT " + intent);
        }
    }
}
