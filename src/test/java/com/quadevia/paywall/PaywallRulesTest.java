/*
 * Checks the metering rules of TaMeteredPaywall directly against the local server for app "demo".
 * paywall() starts the server, creates the singleton over a plain activity, records every callback
 * name through a dynamic proxy and waits for ta_onInitPaywallSuccess; the tests then call
 * ta_validateContent and read what it stores in SPMeteredPaywall. The last test checks
 * TaPaywallUserModel on its own.
 */
package com.quadevia.paywall;

import android.app.Activity;

import com.library.preferences.SPMeteredPaywall;

import launch.AppRun;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The metering and subscription rules of the paywall client, against the stand-in server's app "demo". */
@RunWith(RobolectricTestRunner.class)
public class PaywallRulesTest {

    /**
     * Two article ids from different sections that the validations refer to.
     */
    private static final String HOME = "20251206/news/fullstory/Home/101", SPORTS = "20251206/news/fullstory/Sports/103";
    private final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Callbacks may arrive from other threads while the test reads the list, so a thread-safe list
     * collects them.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    @After
    public void dropPaywall() {
        TaMeteredPaywall.instance = null;
    }

    private TaMeteredPaywall paywall() throws Exception {
        AppRun.startServer();
        calls.clear();
        TaMeteredPaywall.initInstance(screen);
        TaMeteredPaywall p = TaMeteredPaywall.getInstance();
        p.setCallbacks((TaMeteredPaywallCallbacks) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TaMeteredPaywallCallbacks.class}, (proxy, m, args) -> calls.add(m.getName())));
        p.ta_initPaywall("demo", null);
        AppRun.await(() -> calls.contains("ta_onInitPaywallSuccess"));
        return p;
    }

    private String accessed() {
        return SPMeteredPaywall.getString(screen, "ta_accessed_products_demo");
    }

    @Test
    public void eachMeteredArticleIsCountedOnceAndFreeOnesAreNot() throws Exception {
        TaMeteredPaywall p = paywall();
        // The first validation of HOME returns 2, records HOME and leaves 1 article of the
        // allowance.
        assertEquals(2, p.ta_validateContent("demo", HOME, true, true, null));
        assertEquals(new JSONArray().put(HOME).toString(), accessed());
        assertEquals("{\"UNREGISTERED\":{\"article\":1}}", SPMeteredPaywall.getString(screen, "ta_products_left_demo"));
        // The allowance is set back to 2 to show that the next two validations change nothing:
        // HOME is already counted, and SPORTS is neither recorded nor counted.
        SPMeteredPaywall.setString(screen, "ta_products_left_demo", "{\"UNREGISTERED\":{\"article\":2}}");
        assertEquals(2, p.ta_validateContent("demo", HOME, true, true, null));
        assertEquals(2, p.ta_validateContent("demo", SPORTS, true, true, null));
        assertEquals(new JSONArray().put(HOME).toString(), accessed());
        assertEquals("{\"UNREGISTERED\":{\"article\":2}}", SPMeteredPaywall.getString(screen, "ta_products_left_demo"));
        // All three validations report success.
        assertEquals(3, calls.stream().filter("ta_onValidationSuccess"::equals).count());
    }

    @Test
    public void articlesReadAreRememberedOnlyUntilTheyExpire() throws Exception {
        SPMeteredPaywall.setString(screen, "ta_accessed_products_demo", new JSONArray().put(HOME).toString());
        // An expiry date far ahead keeps HOME counted, so validating it again leaves the allowance
        // at 2; after the date is moved into the past, HOME counts again and leaves 1.
        SPMeteredPaywall.setString(screen, "ta_accessed_products_expire_date_demo", "29991231 00:00:00");
        paywall().ta_validateContent("demo", HOME, true, true, null);
        assertEquals("{\"UNREGISTERED\":{\"article\":2}}", SPMeteredPaywall.getString(screen, "ta_products_left_demo"));
        // Clears the singleton so paywall() creates a new one that reads the changed expiry.
        dropPaywall();
        SPMeteredPaywall.setString(screen, "ta_accessed_products_expire_date_demo", "20000101 00:00:00");
        paywall().ta_validateContent("demo", HOME, true, true, null);
        assertEquals("{\"UNREGISTERED\":{\"article\":1}}", SPMeteredPaywall.getString(screen, "ta_products_left_demo"));
    }

    @Test
    public void onlyANamedSubscriptionIsValid() {
        TaPaywallUserModel user = new TaPaywallUserModel();
        // No subscription, an empty one, or a user read from JSON without one all give an invalid
        // subscription; a named one such as PREMIUM is valid.
        assertFalse(user.hasValidSubscription());
        user.setSubscription("");
        assertFalse(user.hasValidSubscription());
        user.fromJson("{\"user\":\"ann\"}");
        assertFalse(user.hasValidSubscription());
        user.setSubscription("PREMIUM");
        assertTrue(user.hasValidSubscription());
    }
}
