/*
 * Robolectric test of offline full-text search, opened with the reader's search button into
 * R.id.newspaperFragment. A search is run by setting the box's text and sending the search editor
 * action. A word with no matches shows the zero-results dialog and leaves "lastSearch" empty. A
 * word with matches lists each article under its page and stores the word. The test then opens a
 * result and uses ArticleModeTest.loaded to check the highlighted word in the article view.
 */
package com.brasavia.android.module.searchmode;

import android.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.brasavia.android.BrasaVia;
import com.brasavia.android.module.EPaper;
import com.library.preferences.SPEnter2;
import com.telsavio.gridview.app.R;

import launch.AppRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.brasavia.android.module.articlemode.ArticleModeTest.loaded;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Full-text search in the stored issue, opened from the reader's button bar. */
@RunWith(RobolectricTestRunner.class)
public class SearchModeOfflineTest {

    @After
    public void close() {
        EPaper.close();
    }

    @Test
    public void searchFindsArticlesAndOpensOne() throws Exception {
        BrasaVia bv = EPaper.open();
        bv.searchImage.performClick();
        AppRun.idle(300);
        SearchModeOffline search = (SearchModeOffline) bv.getSupportFragmentManager().findFragmentById(R.id.newspaperFragment);
        EditText box = search.getView().findViewById(R.id.searchBox);
        box.setText("zebra");
        // Sending IME_ACTION_SEARCH runs the search as the keyboard's search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(bv.getString(R.string.title_search_dialog_zero_results), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // The dialog is closed with its positive button before the next search.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A search with no results stores nothing under "lastSearch".
        assertEquals("", SPEnter2.getString(bv, "lastSearch", ""));

        box.setText("park");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRun.idle(300);
        String text = AppRun.visibleText(bv);
        // The result list shows each page label followed by its matching article titles, and both
        // articles containing "park" are listed.
        assertTrue(text, text.contains("A1 | ∙ City council approves new riverside park | B2 | ∙ Marathon route announced |"));
        assertEquals("park", SPEnter2.getString(bv, "lastSearch", ""));

        ListView results = search.getView().findViewById(R.id.searchResults);
        // Row 1 is built straight from the adapter, and its container is clicked to open that
        // result.
        results.getAdapter().getView(1, null, results).findViewById(R.id.searchResultContainer).performClick();
        AppRun.idle(500);
        text = AppRun.visibleText(bv);
        assertTrue(text, text.contains("Search: park") && text.contains("2 of 2 results"));
        String html = loaded(bv.getSupportFragmentManager().findFragmentById(R.id.articleFragment), "1text");
        // In the opened article, each match is wrapped in a red anchor.
        assertTrue(html, html.contains("riverside <a style='color:red;'>park</a>"));
    }
}
