/*
 * Robolectric test of the thumbnail screen opened with the reader's thumbnail button. The test
 * checks the visible section and page labels, then taps the thumbnail tagged with page id 3. The
 * tap must scroll the reader's main WebView by evaluating a JavaScript call for that page.
 */
package com.brasavia.android.module.thumbnailmode;

import android.view.View;
import android.webkit.WebView;

import com.brasavia.android.BrasaVia;
import com.brasavia.android.module.EPaper;
import com.telsavio.gridview.app.R;

import launch.AppRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page thumbnails opened from the reader's button bar: one row per section, a tap goes to the page. */
@RunWith(RobolectricTestRunner.class)
public class ThumbnailModeTest {

    @After
    public void close() {
        EPaper.close();
    }

    @Test
    public void thumbnailsLeadToAPage() throws Exception {
        BrasaVia bv = EPaper.open();
        bv.thumbnailImage.performClick();
        AppRun.idle(500);
        View thumbs = bv.getSupportFragmentManager().findFragmentById(R.id.articleFragment).getView();
        String text = AppRun.visibleText(bv);
        assertTrue(text, text.contains("Front | A1 | A2 | Sports | B1 | B2 |"));

        // Thumbnails are tagged with an Integer page id, so the Integer 3 has to be passed here,
        // not a string.
        thumbs.findViewWithTag(3).performClick();
        AppRun.idle(100);
        // The JavaScript call is wrapped in try/catch, which logs an error to the console instead
        // of throwing.
        assertEquals("try{ xcj_scrollToPageS(3);}catch(e){console.log(e);}", shadowOf((WebView) bv.findViewById(R.id.webview)).getLastEvaluatedJavascript());
    }
}
