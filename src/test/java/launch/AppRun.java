package launch;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import contentserver.ContentServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import static org.robolectric.Shadows.shadowOf;

/** Runs the app as Android would on Robolectric: starts activities, lets the main looper run while the network answers. */
public class AppRun {

    public final List<Activity> screens = new ArrayList<>();

    /** Lets the main looper run for the given time, so that network answers and posted work are delivered. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent, long millis) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        idle(millis);
        screens.add(controller.get());
        return controller.get();
    }

    /** Starts the stand-in content server once for this JVM (the app's serverName points at localhost:8080). */
    public static void startServer() throws Exception {
        if (System.getProperty("contentserver.started") == null) {
            try {
                new ContentServer(8080, Paths.get("stubs/server/data")).start();
            } catch (java.net.BindException e) {
                // another test run of this tree serves the same files on this port for now; take the port over when it ends
                Thread t = new Thread(() -> {
                    while (true) {
                        try {
                            Thread.sleep(100);
                            new ContentServer(8080, Paths.get("stubs/server/data")).start();
                            return;
                        } catch (Exception again) {
                            // still taken
                        }
                    }
                });
                t.setDaemon(true);
                t.start();
            }
            System.setProperty("contentserver.started", "1");
        }
    }

    /** Creates the content providers the manifest declares, as Android does when the app's process starts. */
    @SuppressWarnings("unchecked")
    public static void installProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo info : providers == null ? new ProviderInfo[0] : providers) {
            Robolectric.buildContentProvider((Class<? extends android.content.ContentProvider>) Class.forName(info.name)).create(info);
        }
    }

    /** The bound services, kept alive while bound, as Android keeps them. */
    private static final List<Service> BOUND = new ArrayList<>();

    /** Connects bindService calls for the app's own services to those services, as Android would. */
    @SuppressWarnings("unchecked")
    public static void bindServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            Class<?> type = Class.forName(info.name);
            if (!Service.class.isAssignableFrom(type) || info.name.startsWith("com.melvirex")) continue;
            Intent intent = new Intent(app, type);
            Service service = Robolectric.buildService((Class<? extends Service>) type, intent).create().get();
            BOUND.add(service);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.onBind(intent));
        }
    }

    /** The launcher activity of the manifest, then each activity that the app starts, up to max screens. */
    public Activity launch(int max, long millis, Consumer<Activity> onScreen) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        bindServices();
        installProviders();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (intent != null && screens.size() < max) {
            activity = start(intent, millis);
            onScreen.accept(activity);
            intent = shadowOf(app).getNextStartedActivity();
        }
        return activity;
    }

    public static String visibleText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), text.append("[dialog] "));
        return text.toString().trim();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) text.append(((TextView) view).getText()).append(" | ");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
        }
    }

    public static File screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480, height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** What the stand-in server answers at url, a char for each byte. */
    public static String read(String url) {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.ISO_8859_1);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** Lets the main looper run until s gives something other than null or false (at most 15 s), and returns it. */
    public static <T> T await(java.util.function.Supplier<T> s) {
        for (int i = 0; i < 150; i++) {
            T t = s.get();
            if (t != null && !Boolean.FALSE.equals(t)) return t;
            idle(100);
        }
        throw new AssertionError("timed out");
    }

    /** Starts the app from its launcher (with this pSetup, or the default setup for null) and returns the RSS screen once it shows its drawer, filled. */
    public Activity home(String pSetup) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startServer();
        bindServices();
        installProviders();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (pSetup != null) launch.putExtra("pSetup", pSetup).putExtra("machine", "localhost:8080");
        start(launch, 0);
        Activity rss = start(await(() -> shadowOf(app).getNextStartedActivity()), 0);
        // the RSS screen shows its splash layout until its feed database is in, then the layout with the drawer
        await(() -> {
            android.support.v7.widget.RecyclerView drawer = rss.findViewById(com.telsavio.gridview.app.R.id.rcv_drawer);
            return drawer != null && drawer.getAdapter() != null && drawer.getAdapter().getItemCount() > 0;
        });
        return rss;
    }

    /** Taps the row of the RSS screen's drawer that shows name, scrolling the list to it. */
    public static void drawer(Activity rss, String name) {
        android.support.v7.widget.RecyclerView list = rss.findViewById(com.telsavio.gridview.app.R.id.rcv_drawer);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            View v = find(list, name);
            if (v != null) {
                click(v);
                idle(200);
                return;
            }
        }
        throw new AssertionError("no drawer row " + name);
    }

    /** Clicks the view or its nearest clickable parent, as a tap on it would. */
    public static void click(View v) {
        if (v == null) throw new AssertionError("no view to click");
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /** The first view under v that shows text, or null. */
    public static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /**
     * Taps the map view just above the place, where a marker put there lies, once the map is ready and the marker the
     * tap hits there, within the view, is the one put at the place (its anchor within a quarter of its width, as the
     * app may move a marker a little): the clustering places its markers in the background, a while after.
     */
    public static void tap(MapView view, LatLng place) {
        GoogleMap[] map = new GoogleMap[1];
        view.getMapAsync(m -> map[0] = m);
        await(() -> map[0]);
        Point at = await(() -> {
            Projection projection = map[0].getProjection();
            Point p = projection.toScreenLocation(place), hit = null;
            int width = 0;
            for (Marker marker : markers(map[0])) {
                Point q = projection.toScreenLocation(marker.getPosition());
                Rect bounds = marker.bounds(q);
                if (bounds.contains(p.x, p.y - 2)) {
                    hit = q;
                    width = bounds.width();
                }
            }
            boolean seen = new Rect(0, 0, view.getWidth(), view.getHeight()).contains(p.x, p.y - 2);
            return seen && hit != null && Math.hypot(hit.x - p.x, hit.y - p.y) < width / 4.0 ? p : null;
        });
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y - 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at.x, at.y - 2, 0));
        idle(300);
    }

    /** The map stand-in's markers, the last drawn on top (the real API lists none: its private list is read). */
    @SuppressWarnings("unchecked")
    private static List<Marker> markers(GoogleMap map) {
        try {
            java.lang.reflect.Field markers = GoogleMap.class.getDeclaredField("markers");
            markers.setAccessible(true);
            return new ArrayList<>((List<Marker>) markers.get(map));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
