/*
 * Drives AppRun.launch with limits from the system properties screens (default 4 activities) and
 * wait (default 8000 ms of looper time per activity), and for each activity reached writes a
 * screenshot under target/screens and prints its class and visible text.
 */
package launch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The README's start command runs this: the stand-in server, then the app from its launcher activity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        AppRun.startServer();
        AppRun run = new AppRun();
        run.launch(Integer.getInteger("screens", 4), Long.getLong("wait", 8000), screen -> {
            // Read after start has added this activity to screens, so the first screen is numbered
            // 1.
            int n = run.screens.size();
            File png = new File("target/screens/" + n + "-" + screen.getClass().getSimpleName() + ".png");
            try {
                AppRun.screenshot(screen, png);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            System.out.println("SCREEN " + n + ": " + screen.getClass().getName() + " -> " + png);
            System.out.println("  text: " + AppRun.visibleText(screen));
        });
    }
}
