/*
 * Robolectric test of what the reader's issue database yields once EPaper.open has downloaded the
 * demo issue. The static lists and maps of MainApplication are checked, which shows that opening
 * the reader fills them. It also checks the page list, and DatabaseHandler's lookups of stored
 * issues and of the current issue's pages database.
 */
package com.brasavia.android.module.database;

import com.brasavia.android.BrasaVia;
import com.brasavia.android.model.EditionItem;
import com.brasavia.android.module.EPaper;
import com.brasavia.android.module.object.Editorial;
import com.brasavia.android.module.object.Page;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.lorsavan.MainApplication.*;
import static org.junit.Assert.assertEquals;

/** The issue database the reader downloads: what it lists for the article views, and the stored issues. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    @After
    public void close() {
        EPaper.close();
    }

    @Test
    public void downloadedIssueFillsTheReaderLists() throws Exception {
        BrasaVia bv = EPaper.open();
        // six stories (one an advertisement) and a layout entry per page
        assertEquals("10 5 6 5 6", allEditorials.size() + " " + editorials.size() + " " + editorialsAndAds.size() + " "
                + editorialsAndGraphic.size() + " " + allEditorialsWithoutPageLayouts.size());
        Editorial story = editorialsHash.get("5,3");
        assertEquals("Sports B1 B1 20240105 demo Local News", story.getSection() + " " + story.getPage() + " " + story.getFilename()
                + " " + story.getIssue() + " " + story.getEdition() + " " + story.getEditionName());
        StringBuilder pages = new StringBuilder();
        // Each page adds its id and then its label, for example "1A1 ".
        for (Page page : allPages) pages.append(page.getPageId()).append(page.getPageString()).append(' ');
        assertEquals("1A1 2A2 3B1 4B2 ", pages.toString());

        DatabaseHandler db = new DatabaseHandler("");
        // Each stored-issue entry is a comma-separated triple. The assertion below shows it read
        // as setup, edition and issue.
        List<EditionItem> stored = db.getStoredIssues(bv, new String[]{"epaper,demo,20240105"});
        assertEquals(1, stored.size());
        assertEquals("epaper demo 20240105", stored.get(0).getpSetup() + " " + stored.get(0).getDbEdition() + " " + stored.get(0).getDbIssue());
        // Doubled slashes are collapsed on both sides, so the paths are compared without regard to
        // how they were joined.
        assertEquals(mCurrentIssuePagesDbPath.replace("//", "/"), db.getCurrentPagesDb(bv, "20240105", "demo", true).replace("//", "/"));
        // For an issue that is not stored, with false as the last argument, the lookup gives an
        // empty string.
        assertEquals("", db.getCurrentPagesDb(bv, "20240104", "demo", false));
    }
}
