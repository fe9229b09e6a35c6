/*
 * Robolectric tests of the index screen, opened with the reader's index button into
 * R.id.articleFragment. The rows helper reads every row of the index list, and can tap one of
 * them. It is used twice in a row to go from a section to its pages and articles, and then on to
 * an article in the article view. A second test sets language and date options in PSetup before
 * the index opens and checks the date line.
 */
package com.brasavia.android.module.articlemode;

import android.widget.ListView;
import android.widget.TextView;

import com.brasavia.android.BrasaVia;
import com.brasavia.android.module.EPaper;
import com.lorsavan.PSetup;
import com.telsavio.gridview.app.R;

import launch.AppRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** The issue index opened from the reader's button bar: sections, then a section's pages and articles. */
@RunWith(RobolectricTestRunner.class)
public class IndexTest {

    @After
    public void close() {
        EPaper.close();
    }

    /** The rows shown, or with row given, taps that row. */
    static String rows(ListView list, String row) {
        // Rows are joined with a trailing '|', for example "Front|Sports|", so an exact string
        // comparison also checks their order.
        StringBuilder s = new StringBuilder();
        int tap = -1;
        // Header views are skipped. Each row is built directly from the adapter with no view to
        // recycle, and must be a TextView.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            String text = ((TextView) list.getAdapter().getView(i, null, list)).getText().toString();
            // If several rows match, the last one is tapped.
            if (text.equals(row)) tap = i;
            s.append(text).append('|');
        }
        // The position is passed as both the position and the id of the click.
        if (tap >= 0) list.performItemClick(null, tap, tap);
        // The helper idles even when nothing was tapped.
        AppRun.idle(300);
        return s.toString();
    }

    static ListView openIndex(BrasaVia bv) {
        bv.indexImage.performClick();
        AppRun.idle(500);
        return bv.getSupportFragmentManager().findFragmentById(R.id.articleFragment).getView().findViewById(R.id.indexModeListView);
    }

    @Test
    public void indexLeadsFromSectionToArticle() throws Exception {
        BrasaVia bv = EPaper.open();
        ListView list = openIndex(bv);
        assertTrue(AppRun.visibleText(bv).contains("20240105"));
        assertEquals("Front|Sports|", rows(list, "Sports"));
        assertEquals("B1|Local team wins the regional final|B2|Marathon route announced|", rows(list, "Marathon route announced"));
        ArticleMode article = (ArticleMode) bv.getSupportFragmentManager().findFragmentById(R.id.articleFragment);
        assertTrue(ArticleModeTest.loaded(article, article.mCurrentPosition + "text").contains("Marathon route announced"));
        assertTrue(AppRun.visibleText(bv).contains("Page B2"));
    }

    @Test
    public void dateLineFollowsTheSetupLanguageAndFormat() throws Exception {
        BrasaVia bv = EPaper.open();
        PSetup.getInstance().put("language", "de");
        // The options are set after the reader opens but before the index does, so they are in
        // place when the index screen is built.
        PSetup.getInstance().put("DATE_FORMAT", "0");
        PSetup.getInstance().put("SHOW_WEEK", "1");
        openIndex(bv);
        assertTrue(AppRun.visibleText(bv).contains("Fr. 05.01.2024"));
    }
}
