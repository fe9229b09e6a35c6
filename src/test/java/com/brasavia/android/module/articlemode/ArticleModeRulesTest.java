package com.brasavia.android.module.articlemode;

import android.content.Context;
import android.net.ConnectivityManager;

import com.brasavia.android.BrasaVia;
import com.brasavia.android.module.EPaper;
import com.brasavia.android.module.object.ArticleModeFunctions;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Rules of the article views: the text of an article read offline, links in text, the page boxes of the graphic view. */
@RunWith(RobolectricTestRunner.class)
public class ArticleModeRulesTest {

    @After
    public void close() {
        EPaper.close();
    }

    @Test
    public void offlineArticleLosesOnlyItsPictures() throws Exception {
        BrasaVia bv = EPaper.open();
        shadowOf((ConnectivityManager) bv.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ArticleMode article = ArticleModeTest.openArticle(bv, 2, 3);
        String html = ArticleModeTest.loaded(article, article.mCurrentPosition + "text");
        assertFalse(html.contains("<img"));
        assertTrue(html, html.contains("Dry weather is expected until Friday  with highs of 21 degrees.</p>") && html.contains("id=\"copyright\""));
    }

    @Test
    public void addressesInTextBecomeLinksOnce() {
        assertEquals("<p>See <a href=\"http://www.example.org/a\">www.example.org/a</a>, <a href=\"mailto:me@example.org\">me@example.org</a> "
                + "or <a href=\"http://x.example\">http://x.example</a>.</p>", ArticleModeFunctions.replaceLinksInTextMode(
                "<p>See www.example.org/a, me@example.org or <a href=\"http://x.example\">http://x.example</a>.</p>").replaceAll("(?s).*<body>|</body>.*", ""));
    }

    @Test
    public void pageBoxesOfTheGraphicView() {
        // 144 dpi doubles the page; row 0 is the page (left, right, top, bottom), then each box (left, top, width, height)
        int[][] boxes = ArticleUtility.getBoxToExtractBitmapFromPdf("1,100,100,600,300,0;1,5@800,1000,800,1000,144,0,0,0,0,0,0,0,0,0,0,0,0,0,0");
        assertArrayEquals(new int[]{0, 1600, 0, 2000}, boxes[0]);
        // 108 dpi is one and a half times the page
        assertArrayEquals(new int[]{0, 1200, 0, 1500}, ArticleUtility.getBoxToExtractBitmapFromPdf("1,100,100,600,300@800,1000,800,1000,108,0,0,0,0,0,0,0,0,0,0,0,0,0,0")[0]);
        assertArrayEquals(new int[]{200, 200, 1200, 600}, boxes[1]);
        assertArrayEquals(new int[]{0, 0, 0, 0}, boxes[2]);
        // a box starting before the cut edge is clipped to it
        boxes = ArticleUtility.getBoxToExtractBitmapFromPdf("1,5,100,600,300@800,1000,800,1000,144,10,0,0,0,0,0,0,0,0,0,0,0,0,0");
        assertArrayEquals(new int[]{0, 180, 1190, 600}, boxes[1]);
        assertNull(ArticleUtility.getBoxToExtractBitmapFromPdf("1,100,100,600,300"));
    }
}
