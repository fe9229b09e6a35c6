/*
 * Robolectric test of the settings page the reader shows when it has no network. The test removes
 * the active network from the shadow ConnectivityManager and then sends the connectivity
 * broadcast, so the reader reacts to the change. It opens the settings through the toolbar icon,
 * which withIcon finds by searching the view tree for the drawable's resource id. It then changes
 * the connection mode and the number of stored editions and checks the reader's field, the shared
 * setting and the shown text. The OK button closes the page and brings the article container's
 * weight back to 0.
 */
package com.brasavia.android.module.optionpagemode;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.brasavia.android.BrasaVia;
import com.brasavia.android.module.EPaper;
import com.lorsavan.SharedFunctions;
import com.telsavio.gridview.app.R;

import launch.AppRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The settings page the reader shows while the device is offline: connection mode and number of stored editions. */
@RunWith(RobolectricTestRunner.class)
public class OptionPageOfflineNativeFragmentTest {

    @After
    public void close() {
        EPaper.close();
    }

    /** The view under root showing the given built-in icon. */
    static View withIcon(View root, int icon) {
        // A view matches only if it is an ImageView whose current drawable was created from the
        // given resource id.
        if (root instanceof ImageView && ((ImageView) root).getDrawable() != null
                && shadowOf(((ImageView) root).getDrawable()).getCreatedFromResId() == icon) return root;
        // The search goes depth first through child views and returns the first match. The result
        // is null if no view in the tree matches.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withIcon(((ViewGroup) root).getChildAt(i), icon);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void offlineSettingsChangeModeAndStoredEditions() throws Exception {
        BrasaVia bv = EPaper.open();
        shadowOf((ConnectivityManager) bv.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Clearing the network info alone sends nothing, so the broadcast is what lets the app
        // notice that it is offline.
        bv.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRun.idle(300);
        // The settings button is found by its icon. If no view shows that icon, the click fails on
        // null.
        withIcon(bv.getWindow().getDecorView(), R.drawable.toolbar_settings).performClick();
        AppRun.idle(300);
        View page = bv.getSupportFragmentManager().findFragmentById(R.id.articleFragment).getView();
        assertTrue(AppRun.visibleText(bv).contains(bv.getString(R.string.network)));

        page.findViewById(R.id.wifiSetting).performClick();
        // Tapping the Wi-Fi option sets the reader's network field to 2 and shows the matching
        // description.
        assertEquals(2, bv.network);
        assertTrue(AppRun.visibleText(bv).contains(bv.getString(R.string.connection_2_description)));
        ((Spinner) page.findViewById(R.id.numberEditionsToStoreSpinner)).setSelection(1);
        AppRun.idle(300);
        assertEquals(2, SharedFunctions.getMaxNumberOfEditionToStore(bv));
        assertTrue(AppRun.visibleText(bv).contains(bv.getString(R.string.str_limit_label) + ": 2"));

        page.findViewById(R.id.optionPageOkButton).performClick();
        AppRun.idle(300);
        assertEquals(0f, ((LinearLayout.LayoutParams) bv.findViewById(R.id.articleFragment).getLayoutParams()).weight, 0f);
    }
}
