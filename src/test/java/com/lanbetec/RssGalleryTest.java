/*
 * Robolectric tests of the RSS gallery. GalleryFactory.createRssGallery parses a gallery JSON
 * array into typed GalleryItems, using the article's main image, title and summary as a single
 * fallback item when the input is empty. GalleryActivity is then started with those items as an
 * extra and checked for its page counter, the thumbnail strip toggle, and the opening of a link
 * item.
 */
package com.lanbetec;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanbetec.factory.GalleryFactory;
import com.lanbetec.model.EmbedItem;
import com.lanbetec.model.GalleryItem;
import com.lanbetec.model.ImageItem;
import com.lanbetec.model.LinkItem;
import com.lanbetec.model.VideoItem;
import com.telsavio.gridview.app.R;

import launch.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The RSS gallery: ar_gallery JSON to gallery items, and the gallery screen over each kind of item. */
@RunWith(RobolectricTestRunner.class)
public class RssGalleryTest {

    /**
     * Four entries: an image object; a JSON object stored as a string, with its quotes escaped; an
     * object whose Action is "videoLink"; and one whose Action is "videoEmbed". The parse must
     * accept both a string entry and an object entry.
     */
    static final String JSON = "[{\"URL\":\"http://localhost:8080/a.png\",\"Title\":\"Boats\",\"Desc\":\"At dawn\",\"Type\":\"png\"},"
            + "\"{\\\"URL\\\":\\\"http://localhost:8080/clip.mp4\\\",\\\"Title\\\":\\\"Clip\\\",\\\"thumbnail\\\":\\\"http://localhost:8080/t.png\\\"}\","
            + "{\"URL\":\"http://localhost:8080/page\",\"Action\":\"videoLink\",\"PreviewText\":\"Watch the race\"},"
            + "{\"URL\":\"<p>player</p>\",\"Action\":\"videoEmbed\",\"PreviewImage\":\"http://localhost:8080/p.png\"}]";

    static List<GalleryItem> parse(String json) {
        // The last three arguments are the article's main image URL, title and summary, which
        // parse falls back on.
        return GalleryFactory.createRssGallery().parse(json, "http://localhost:8080/main.png", "Main", "Summary").gallery();
    }

    @Test
    public void rssGalleryJsonGivesOneItemPerEntryByItsAction() {
        List<GalleryItem> items = parse(JSON);
        assertEquals(4, items.size());
        ImageItem image = (ImageItem) items.get(0);
        assertEquals("At dawn", image.getCaption());
        assertEquals("png", image.getExtension());
        VideoItem video = (VideoItem) items.get(1);
        // The string entry has a thumbnail, and it becomes a VideoItem of type "videoStream".
        assertEquals("videoStream", video.getType());
        assertEquals("http://localhost:8080/t.png", video.getUrlThumbnail());
        assertEquals("Watch the race", ((LinkItem) items.get(2)).getPreviewText());
        assertEquals("http://localhost:8080/p.png", ((EmbedItem) items.get(3)).getPreviewUrl());
        // Items keep their zero-based position in the array as their index.
        assertEquals(3, items.get(3).getIndex());

        // Empty input gives one ImageItem made from the main image URL, captioned with the
        // summary.
        List<GalleryItem> single = parse("");
        assertEquals(1, single.size());
        assertEquals("http://localhost:8080/main.png", single.get(0).getUrl());
        assertEquals("Summary", ((ImageItem) single.get(0)).getCaption());
    }

    @Test
    public void galleryEntriesWithoutTitleAreAllKept() {
        // The first entry has a Caption but no Title, and it is still kept along with its URL and
        // caption.
        List<GalleryItem> items = parse("[{\"URL\":\"http://localhost:8080/a.png\",\"Caption\":\"Boats\"},"
                + "{\"URL\":\"http://localhost:8080/b.png\",\"Title\":\"Stage\"}]");
        assertEquals(2, items.size());
        assertEquals("http://localhost:8080/a.png", items.get(0).getUrl());
        assertEquals("Boats", ((ImageItem) items.get(0)).getCaption());
        assertEquals("http://localhost:8080/b.png", items.get(1).getUrl());
    }

    @Test
    public void galleryScreenCountsPagesAndOpensLinks() throws Exception {
        // Providers are installed before the activity is built.
        AppRun.installProviders();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra("gallery_item", (Serializable) parse(JSON)).putExtra("analyticsScreenBasePath", "/rssapp/test");
        GalleryActivity g = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        android.support.v4.view.ViewPager pager = g.findViewById(R.id.vp_gallery);
        TextView counter = g.findViewById(R.id.txv_counter);
        // setCurrentItem with false skips the page animation. The counter shows the position plus
        // one over the item count, for example "1 / 4".
        for (int i = 0; i < 4; i++) {
            pager.setCurrentItem(i, false);
            AppRun.idle(50);
            assertEquals((i + 1) + " / 4", counter.getText().toString());
        }
        assertTrue(AppRun.find(g.getWindow().getDecorView(), "Watch the race") != null);
        View thumbnails = g.findViewById(R.id.rcv_thumbnails);
        // The test does not depend on whether the strip starts visible. It only checks that the
        // accordion button changes its visibility.
        int shown = thumbnails.getVisibility();
        g.findViewById(R.id.imv_accordion).performClick();
        assertTrue(shown != thumbnails.getVisibility());
        // The link page's open button is found through the pager. Its click starts an ACTION_VIEW
        // intent with the link item's URL.
        pager.findViewById(R.id.imv_link_open).performClick();
        Intent view = shadowOf(g).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://localhost:8080/page", view.getDataString());
    }
}
