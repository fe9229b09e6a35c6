package com.brasavia.android.module.object;

import com.lorsavan.SharedFunctions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The label of a spread's second page, counted on from the first (thumbnails of spreads). */
@RunWith(RobolectricTestRunner.class)
public class ObjectRulesTest {

    @Test
    public void secondPageOfASpreadCountsOnFromTheFirst() {
        assertEquals("A13", SharedFunctions.getNextShownPage("A12"));
        assertEquals("V", SharedFunctions.getNextShownPage("iv"));
        assertEquals("XX", SharedFunctions.getNextShownPage("XIX"));
        // no Roman number follows MMMCMXCIX (3999), and IIII is no Roman number
        assertEquals("", SharedFunctions.getNextShownPage("MMMCMXCIX"));
        assertEquals("", SharedFunctions.getNextShownPage("IIII"));
    }
}
