/*
 * Tests FilterActivity on its own, built from a JSON configuration and a map of current parameters
 * passed as intent extras. Also tests how LeVedetteResultActivity decides which values count as
 * default filters. The form builds one row per filter in llyFilters, in configuration order, so
 * child n is filter n. search() presses Search and reads back the parameter map the form returns.
 * The cases show what goes out: a text that does not match its pattern is left out, the boolean is
 * sent as 0 or 1 even when untouched, text is URL-encoded, and a form with no filters finishes at
 * once.
 */
package com.telsavio.gridview.app.module.externalservices.levedette;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.externalservices.base.filters.FilterActivity;

import launch.AppRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The filter logic of the external search: the filter form's parameters and which values count as filters. */
@RunWith(RobolectricTestRunner.class)
public class ExternalSearchRulesTest {

    /**
     * Four filters in a fixed order, which fixes the row indexes used below: a text with a
     * lowercase-only pattern, a select with two values, a boolean, and a required text.
     */
    private static final String CONFIG = "{\"filters\":[{\"type\":\"text\",\"id\":1,\"urlParam\":\"q\",\"label\":\"Search\",\"pattern\":\"^[a-z]+$\"},"
            + "{\"type\":\"select\",\"id\":2,\"urlParam\":\"category\",\"label\":\"Category\",\"valuesList\":[{\"id\":1,\"name\":\"Music\"},{\"id\":2,\"name\":\"Theatre\"}]},"
            + "{\"type\":\"boolean\",\"id\":3,\"urlParam\":\"free\",\"label\":\"Free\"},"
            + "{\"type\":\"text\",\"id\":4,\"urlParam\":\"city\",\"label\":\"City\",\"required\":true}]}";

    @Before
    public void providers() throws Exception {
        // Runs before every test, so the providers are in place before any activity is built.
        AppRun.installProviders();
    }

    /**
     * Takes alternating keys and values. An odd number of arguments throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static HashMap<String, String> map(String... pairs) {
        HashMap<String, String> m = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) m.put(pairs[i], pairs[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> search(Activity f) {
        f.findViewById(R.id.btnSearch).performClick();
        // Checked first, so a form that refused the search fails here rather than on a missing
        // result intent.
        assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
        // The extra comes back as a Serializable, hence the unchecked cast to a map.
        return (Map<String, String>) shadowOf(f).getResultIntent().getSerializableExtra("searchSelected");
    }

    private static Activity form(String config, HashMap<String, String> params) {
        // The configuration and the starting parameters travel as extras. A null map opens the
        // form with nothing filled in.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class)
                .putExtra("extraConfigJson", config).putExtra("extraFilterParams", params);
        // setup runs the activity through create, start and resume, so the filter rows exist when
        // the test reads them.
        return Robolectric.buildActivity(FilterActivity.class, i).setup().get();
    }

    @Test
    public void filterFormShowsTheSearchAndReturnsItsParameters() {
        Activity f = form(CONFIG, map("q", "jazz", "category", "2", "free", "1"));
        ViewGroup fields = f.findViewById(R.id.llyFilters);
        EditText q = fields.getChildAt(0).findViewById(R.id.edtValue);
        assertEquals("jazz", q.getText().toString());
        // Category value 2 is shown by its name from valuesList, Theatre.
        assertEquals("Theatre", ((TextView) fields.getChildAt(1).findViewById(R.id.txvValues)).getText().toString());
        assertTrue(((Switch) fields.getChildAt(2).findViewById(R.id.swcValue)).isChecked());
        // An untouched form returns exactly the parameters it was given.
        assertEquals(map("q", "jazz", "category", "2", "free", "1"), search(f));

        f = form(CONFIG, map("q", "jazz", "free", "1"));
        fields = f.findViewById(R.id.llyFilters);
        ((EditText) fields.getChildAt(0).findViewById(R.id.edtValue)).setText("Jazz 2");
        ((EditText) fields.getChildAt(3).findViewById(R.id.edtValue)).setText("Turin");
        // "Jazz 2" has an uppercase letter, a space and a digit, so it fails the pattern and q is
        // not sent. No category was given, so none goes out; free stays 1 and city is added.
        assertEquals(map("free", "1", "city", "Turin"), search(f));

        // typed text goes out URL-encoded and comes back decoded
        f = form(CONFIG, map("city", "San+Remo"));
        EditText city = ((ViewGroup) f.findViewById(R.id.llyFilters)).getChildAt(3).findViewById(R.id.edtValue);
        // The incoming "+" is decoded to a space in the field.
        assertEquals("San Remo", city.getText().toString());
        city.setText("Bed & Breakfast");
        // Going out, the space becomes "+" and "&" becomes "%26". free is sent as 0 although it
        // was not among the parameters.
        assertEquals(map("free", "0", "city", "Bed+%26+Breakfast"), search(f));

        // A boolean given as "true". After Reset, only the boolean's 0 remains.
        f = form(CONFIG, map("q", "jazz", "category", "1", "free", "true"));
        f.findViewById(R.id.btnReset).performClick();
        assertEquals(map("free", "0"), search(f));

        // With an empty filter list, the screen finishes during setup.
        assertTrue(form("{\"filters\":[]}", null).isFinishing());
    }

    @Test
    public void anOptionalNumberLeftEmptyIsNoFilter() {
        Activity f = form("{\"filters\":[{\"type\":\"numeric\",\"id\":1,\"urlParam\":\"price\",\"label\":\"Price\"},"
                + "{\"type\":\"boolean\",\"id\":2,\"urlParam\":\"free\",\"label\":\"Free\"}]}", null);
        // An empty optional numeric field is not sent, while the boolean still is.
        assertEquals(map("free", "0"), search(f));
    }

    @Test
    public void aRequiredChoiceClearedWithOkIsMarked() {
        Activity f = form("{\"filters\":[{\"type\":\"select\",\"id\":1,\"urlParam\":\"category\",\"label\":\"Category\",\"required\":true,"
                + "\"valuesList\":[{\"id\":1,\"name\":\"Music\"}]}]}", map("category", "1"));
        f.findViewById(R.id.txvValues).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choice).clickOnItem(0);
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the main looper's queued work before reading the error row's visibility.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, f.findViewById(R.id.txvError).getVisibility());
    }

    @Test
    public void onlyValuesOtherThanTheDefaultsCountAsFilters() throws Exception {
        AppRun.startServer();
        // The base URL carries city=demo, which the screen takes as a default filter value.
        HashMap<String, String> extra = map("externalAPISearchBaseUrl", "http://localhost:8080/levedette/search?city=demo");
        LeVedetteResultActivity r = Robolectric.buildActivity(LeVedetteResultActivity.class,
                new Intent().putExtra("indexItemExtra", extra)).setup().get();
        // Without the service's key the search is refused (401), and the screen says so.
        AppRun.await(() -> AppRun.visibleText(r).contains(r.getString(R.string.error_auth_api_key)));
        // city counts as default only with the value from the base URL.
        assertTrue(r.isDefaultFilter("city", "demo"));
        assertFalse(r.isDefaultFilter("city", "turin"));
        // A select at -1 and a boolean at 0 count as defaults, but the text filter q at "0" does
        // not.
        assertTrue(r.isDefaultFilter("category", "-1"));
        assertTrue(r.isDefaultFilter("free", "0"));
        assertFalse(r.isDefaultFilter("free", "1"));
        assertFalse(r.isDefaultFilter("q", "0"));
    }
}
