/*
 * Feeds TaMeteredPaywall's answer handlers by hand after a real init against the local server, and
 * checks which callback fires and which popup activity is started. Every callback goes through a
 * proxy that logs the method name with its first and second-to-last arguments; last() reads the
 * latest entry and popup() pops the latest started intent. Before each test the singleton is
 * cleared and created again, and after each test it is cleared.
 */
package com.quadevia.paywall;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.library.preferences.SPMeteredPaywall;

import launch.AppRun;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** How the metered paywall handles its service's answers: config errors, and which popup a validation answer opens. */
@RunWith(RobolectricTestRunner.class)
public class RssPaywallTest {

    final List<String> events = new CopyOnWriteArrayList<>();
    final Application app = RuntimeEnvironment.getApplication();
    TaMeteredPaywall paywall;

    @Before
    public void initAgainstTheServer() throws Exception {
        AppRun.startServer();
        TaMeteredPaywall.instance = null;
        TaMeteredPaywall.initInstance(Robolectric.buildActivity(Activity.class).setup().get());
        paywall = TaMeteredPaywall.getInstance();
        paywall.setCallbacks((TaMeteredPaywallCallbacks) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TaMeteredPaywallCallbacks.class}, (proxy, m, a) -> a == null || events.add(m.getName() + " " + a[0] + " " + a[a.length - 2])));
        paywall.ta_initPaywall("demo", null);
        // Init success is logged as "ta_onInitPaywallSuccess demo demo", so the wait ends only
        // once the server's config has been handled.
        AppRun.await(() -> events.contains("ta_onInitPaywallSuccess demo demo"));
    }

    @After
    public void drop() {
        TaMeteredPaywall.instance = null;
    }

    String last() {
        return events.get(events.size() - 1);
    }

    Intent popup() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void configIsKeptAndErrorsAreReported() throws Exception {
        // The config from init is stored per app id, and its logged-out text is served by
        // getLoggedOutText.
        assertTrue(SPMeteredPaywall.getString(app, "ta_paywall_config_demo").contains("userNotLoggedText"));
        assertEquals("Sign in", paywall.getLoggedOutText());
        // An error status in the config answer is reported with that status, -2 here, while a null
        // answer is reported as -5.
        paywall.ta_receiveConfigJSON(new JSONObject("{\"error\":{\"status\":-2},\"app_id\":\"demo\"}"));
        assertEquals("ta_onInitPaywallError -2 demo", last());
        paywall.ta_receiveConfigJSON(null);
        assertEquals("ta_onInitPaywallError -5 demo", last());
    }

    @Test
    public void productsLeftDecideBetweenWarningAndPaywall() throws Exception {
        paywall.ta_validateContent("demo", "localhost/news/fullstory/Home/a1", true, true, null);
        // The server's stored config is fed again with show_latest_products_left_popup switched
        // from 0 to 1, so a passing answer with products left opens the productsLeft popup.
        paywall.ta_receiveConfigJSON(new JSONObject(new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get("stubs/server/data/paywall/demo/get_config"))).replace("\"show_latest_products_left_popup\":0", "\"show_latest_products_left_popup\":1")));
        // productsLeft "1" passes, and the popup URL carries the ACI and the count.
        paywall.ta_receiveValidation(answer("b2", "1"), "b2", null);
        assertEquals("ta_onValidationSuccess demo b2", last());
        String url = popup().getStringExtra("url");
        assertTrue(url, url.contains("service=popups&popup=productsLeft") && url.contains("ACI=b2&productsLeft=1"));
        // productsLeft "null" fails and opens the paywall popup with allowCloseWithoutLogin false.
        paywall.ta_receiveValidation(answer("c3", "null"), "c3", null);
        assertEquals("ta_onValidationFail demo c3", last());
        Intent wall = popup();
        assertTrue(wall.getStringExtra("url").contains("popup=paywall"));
        assertEquals(false, wall.getBooleanExtra("allowCloseWithoutLogin", true));
        // Error status -3 is reported as a validation error for ACI d4.
        paywall.ta_receiveValidation(new JSONObject("{\"error\":{\"status\":-3},\"app_id\":\"demo\",\"ACI\":\"d4\"}"), "d4", null);
        assertEquals("ta_onValidationError -3 d4", last());
    }

    /**
     * Builds a validation answer with error status 0 for an article with the given ACI and
     * productsLeft string.
     */
    static JSONObject answer(String aci, String productsLeft) throws Exception {
        return new JSONObject("{\"error\":{\"status\":0},\"app_id\":\"demo\",\"ACI\":\"" + aci
                + "\",\"outcome\":{\"productType\":\"article\",\"productsLeft\":\"" + productsLeft + "\"}}");
    }
}
