package com.brasavia.android.module.articlemode;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasavia.android.BrasaVia;
import com.brasavia.android.module.EPaper;
import com.google.gson.JsonObject;
import com.library.preferences.SPEnter2;
import com.telsavio.gridview.app.R;

import launch.AppRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Reading the articles: the pager a tap on the page opens, its header bar, graphic view, translation and sharing. */
@RunWith(RobolectricTestRunner.class)
public class ArticleModeTest {

    @After
    public void close() {
        EPaper.close();
    }

    static ArticleMode openArticle(BrasaVia bv, int page, int article) {
        EPaper.page(bv, "local://openArticle?pageId=" + page + "&articleId=" + article + "&lun=9");
        AppRun.idle(500);
        return (ArticleMode) bv.getSupportFragmentManager().findFragmentById(R.id.articleFragment);
    }

    /** The HTML last given to the article view with this tag. */
    public static String loaded(Fragment f, String tag) {
        ShadowWebView wv = shadowOf((WebView) f.getView().findViewWithTag(tag));
        return wv.getLastLoadData() == null ? wv.getLastLoadDataWithBaseURL().data : new String(Base64.decode(wv.getLastLoadData().data, 0));
    }

    /** The header bar button of a function (its tag is the button's JSON). */
    static View button(ArticleMode f, String function) {
        ViewGroup bar = f.getView().findViewById(R.id.rightSectionButton);
        for (int i = 0; i < bar.getChildCount(); i++) {
            Object tag = bar.getChildAt(i).getTag();
            if (tag instanceof JsonObject && function.equals(((JsonObject) tag).get("function").getAsString())) return bar.getChildAt(i);
        }
        throw new AssertionError(function);
    }

    static float weight(BrasaVia bv) {
        return ((LinearLayout.LayoutParams) bv.findViewById(R.id.articleFragment).getLayoutParams()).weight;
    }

    @Test
    public void readArticlesInThePager() throws Exception {
        BrasaVia bv = EPaper.open();
        ArticleMode article = openArticle(bv, 1, 1);
        assertEquals(93f, weight(bv), 0f);
        String text = AppRun.visibleText(bv);
        assertTrue(text, text.contains("Front") && text.contains("Page A1") && text.contains("(1/5)"));
        String html = loaded(article, "0text");
        assertTrue(html.contains("City council approves new riverside park"));
        assertTrue(html.contains("<a href=\"mailto:parks@example.org\">parks@example.org</a>"));

        article.mViewPager.setCurrentItem(1);
        AppRun.idle(500);
        assertTrue(AppRun.visibleText(bv).contains("(2/5)"));
        assertEquals(2, SPEnter2.getInteger(bv, "lastArtId", 0));
        // the server's in-story notice fills the article's ad slot
        assertTrue(loaded(article, "1text").contains("data=\"http://localhost:8080/ads/instory.html\""));
        article.mViewPager.setCurrentItem(2);
        AppRun.idle(500);
        // on a phone the wide picture is moved above the text
        assertTrue(loaded(article, "2text").matches("(?s).*class=\"phoneImage\".*<img src=\"http://localhost:8080/issues/demo/20240105/A1/low.jpg\".*Dry weather.*"));

        // on the last article the larger font also reaches the one before it
        article.mViewPager.setCurrentItem(4);
        AppRun.idle(500);
        button(article, "fontIncrease").performClick();
        assertEquals(17, SPEnter2.getInteger(bv, "articleFontSize", 0));
        assertEquals(17, ((WebView) article.getView().findViewWithTag("3text")).getSettings().getDefaultFontSize());
        button(article, "closeArticle").performClick();
        AppRun.idle(500);
        assertEquals(0f, weight(bv), 0f);
    }

    @Test
    public void graphicViewShowsTheArticleBoxes() throws Exception {
        ArticleMode article = openArticle(EPaper.open(), 3, 5);
        button(article, "toggleGraphic").performClick();
        AppRun.idle(500);
        String html = loaded(article, article.mCurrentPosition + "graphic");
        assertFalse(html, html.contains("~"));
        assertTrue(html, html.contains("\"boxes\":\"1,100,100,600,300,0@800,1000,800,1000,144"));
        assertTrue(html, html.contains("\"xmlId\":5") && html.contains("\"filename\":\"B1\"") && html.contains("\"issue\":\"20240105\""));
    }

    @Test
    public void showArticleOpensTheGivenPage() throws Exception {
        BrasaVia bv = EPaper.open();
        EPaper.page(bv, "local://showArticle?filename=B1&xmlid=5&pageid=3&lun=9");
        AppRun.idle(500);
        ArticleMode article = (ArticleMode) bv.getSupportFragmentManager().findFragmentById(R.id.articleFragment);
        assertEquals(3, article.getArguments().getInt("page"));
        assertEquals(5, article.getArguments().getInt("xml"));
    }

    /** With page id -1 the page is looked up by its file name; an unknown one still opens the article view. */
    @Test
    public void showArticleOfAnUnknownFileOpensTheArticleView() throws Exception {
        BrasaVia bv = EPaper.open();
        EPaper.page(bv, "local://showArticle?filename=Z9&xmlid=5&pageid=-1&lun=9");
        AppRun.idle(500);
        assertTrue(bv.getSupportFragmentManager().findFragmentById(R.id.articleFragment) instanceof ArticleMode);
    }

    /** Taps the row of the reader's bottom sheet that shows text. */
    static void sheet(BrasaVia bv, String text) {
        ViewGroup rows = bv.findViewById(R.id.rly_bottom_sheet);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (text.equals(((TextView) rows.getChildAt(i).findViewById(R.id.imv_epaper_bottom_sheet_line_text)).getText().toString())) {
                rows.getChildAt(i).performClick();
                AppRun.idle(300);
                return;
            }
        }
        throw new AssertionError(text);
    }

    @Test
    public void translateAnArticle() throws Exception {
        BrasaVia bv = EPaper.open();
        ArticleMode article = openArticle(bv, 1, 1);
        ShadowWebView text = shadowOf((WebView) article.getView().findViewWithTag("0text"));
        for (String[] language : new String[][]{{"French", "Le conseil municipal approuve"}, {"German", "Stadtrat genehmigt neuen Park"}}) {
            button(article, "translate").performClick();
            EPaper.until(() -> ((ViewGroup) bv.findViewById(R.id.rly_bottom_sheet)).getChildCount() == 3);
            sheet(bv, language[0]);
            EPaper.until(() -> text.getLastLoadDataWithBaseURL() != null && text.getLastLoadDataWithBaseURL().data.contains("<h1>"));
            assertTrue(text.getLastLoadDataWithBaseURL().data.contains(language[1]));
        }

        Object translated = text.getLastLoadData();
        button(article, "translate").performClick();
        sheet(bv, "Return to original language");
        assertNotSame(translated, text.getLastLoadData());
        assertTrue(loaded(article, "0text").contains("City council approves new riverside park"));
        // the next article has no German text: the server's error is shown
        article.mViewPager.setCurrentItem(1);
        AppRun.idle(500);
        button(article, "translate").performClick();
        sheet(bv, "German");
        EPaper.until(() -> "Translation error 2".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Translation error 2", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareAnArticle() throws Exception {
        ArticleMode article = openArticle(EPaper.open(), 1, 2);
        // each article its own share link, which answers that article
        for (String[] shared : new String[][]{{"2", "Library extends weekend opening hours"}, {"1", "City council approves new riverside park"}}) {
            article.mViewPager.setCurrentItem(Integer.parseInt(shared[0]) - 1);
            AppRun.idle(300);
            button(article, "share").performClick();
            EPaper.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, send.getAction());
            String text = send.getStringExtra(Intent.EXTRA_TEXT), link = "http://localhost:8080/publink.php?shareid=20240105-A1-" + shared[0];
            assertTrue(text, text.contains(shared[1] + "\n" + link));
            assertTrue(AppRun.read(link).contains("<h1>" + shared[1] + "</h1>"));
        }
    }
}
