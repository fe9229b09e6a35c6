/*
 * Holds the helpers behind building grid tiles: reading cursor columns as non-null strings,
 * looking up category names, turning a tile's priority text into column and row spans, a position
 * and a highlight flag, and renumbering positions. setTileItemSizing is the core: it parses either
 * a JSON priority config through splitJSONObject or a plain "WxH" string. It then widens boxes to
 * the full span outside the priority tablet look and grows native ads whose declared size exceeds
 * the screen width. Other helpers work on an already built list: re-spacing ads by a drawer's
 * pattern, filtering out non-article tiles, and parsing a single JSON article.
 */
package com.telsavio.gridview.app.module.database;

import android.database.Cursor;

import com.lorsavan.Log;
import com.library.utilities.StringUtils;
import com.telsavio.gridview.app.model.DrawerItem;
import com.telsavio.gridview.app.model.TileItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PresentationObjectUtils {

    private final static String TAG = "PRESENTATION_OBJ_UTILS";

    /**
     * Overwrites every item's position with its 1-based index in list order; an empty list is left
     * untouched.
     */
    public static void correctTileItemArrayListPosition(List<TileItem> list)
    {
        int position = 1;
        for(TileItem item: list)
        {
            item.setPosition(position);
            position++;
        }
    }

    /**
     * Returns "" both when the column is absent (index -1) and when its value is null or empty, so
     * callers never receive null.
     */
    static String getDatabaseColumnValueAsString(Cursor cursor, String column) {
        return cursor.getColumnIndex(column) == -1 ? "" :
                StringUtils.isStringNullOrEmpty(cursor.getString(cursor.getColumnIndex(column))) ? "" : cursor.getString(cursor.getColumnIndex(column));
    }

    /**
     * Returns the mapped name, or null when catId has no entry; an exception during lookup, such
     * as one from a null map, is logged and "" is returned.
     */
    static String setupCategoryName(HashMap<Integer,String> categoryNames, int catId) {
        String catName = "";
        try {
            catName = categoryNames.get(catId);
        } catch(Exception ex) {
            Log.log("PRESENTATION_OBJ_UTILS","There was an issue with setting up the CATEGORY name - error = " + ex.getMessage());
        }
        return catName;
    }

    /**
     * A defaultSpanCount of -1 skips all sizing, leaving a 1x1, unhighlighted tile at position
     * pos. Priority text containing "{" is a JSON config; otherwise text with "x" is read as width
     * x height, so "2x1" gives width 2 and height 1, and any other text keeps 1x1. Only a JSON "p"
     * above 0 replaces pos.
     */
    public static void setTileItemSizing(int defaultSpanCount, boolean isPortrait, boolean isPriorityTabletLookEnabled, int screenWidth, TileItem tileItem, int pos) {

        boolean isHighlighted = false;
        int p=0;
        double width=1, height=1;
        if(defaultSpanCount != -1) {
            if (tileItem.getPriority().contains("{")) {
                // c holds {width, height}, {x, y, p} and the highlight flag as a string; only p is
                // taken from the middle array.
                Object[] c = splitJSONObject(tileItem.getPriority(), defaultSpanCount, isPortrait, isPriorityTabletLookEnabled);
                double[] a = (double[]) c[0];
                int[] b = (int[]) c[1];
                width = a[0];
                height = a[1];
                p = b[2];
                isHighlighted = c[2].equals("1");
            }
            else if (tileItem.getPriority().contains("x")) {
                String[] priority = tileItem.getPriority().split("x");
                width = Double.parseDouble(priority[0]);
                height = Double.parseDouble(priority[1]);
                isHighlighted = false;
            }
            if (!isPriorityTabletLookEnabled) {
                // A height of 0.5 marks a half box; its width becomes half the span by integer
                // division, so a span of 3 gives 1.
                if (height == 0.5) {
                    // reduce to half screen size box when half box is detected
                    width = defaultSpanCount / 2;
                } else {
                    if (tileItem.isAdvertisement() && !isPortrait) {
                        // stretch ads with a width of 1 to the full span in both directions
                        if (width == 1) {
                            width = height = defaultSpanCount;
                        }
                    } else {
                        // outside priority tablet mode every box takes the full width; only highlighted boxes keep their height
                        if (isHighlighted) {
                            width = defaultSpanCount;
                        } else {
                            width = defaultSpanCount;
                            height = 1;
                        }
                    }
                }
            }
            // Native ads default to 300x250 and may override that with a "W,H" byline; each
            // dimension above screenWidth adds one to the matching span. Example: byline "320,50"
            // with screenWidth 300 adds one to width only.
            if (tileItem.isAdvertisement() && tileItem.hasPropertyLoadNativeAd()) {
                int adWidth = 300;
                int adHeight = 250;
                if(tileItem.getByline().contains(",")) {
                    String[] addetail = tileItem.getByline().split(",");
                    adWidth = Integer.parseInt(addetail[0]);
                    adHeight = Integer.parseInt(addetail[1]);
                }
                if(adWidth > screenWidth) {
                    width++;
                }
                if(adHeight > screenWidth) {
                    height++;
                }
            }
        }
        // A p of 0 or less falls back to the row index; the override flag is then true for any
        // resulting position above 0, plain row indexes included.
        if (p <= 0) { p = pos; }
        tileItem.setOverridePosition(p > 0);
        tileItem.setPosition(p);
        tileItem.setColumnSpan(width);
        tileItem.setRowSpan(height);
        tileItem.setHighlighted(isHighlighted);

    }



    /**
     * Picks one config object from the priority JSON, reads its size and placement, and clamps the
     * size; it returns {width, height}, {x, y, p} and the isHighlightedBox string, with defaults
     * 1x1, p 0 and "0".
     */
    private static Object[] splitJSONObject(String jsonVal, int defaultSpanCount, boolean isPortrait, boolean isPriorityTabletLookEnabled){

        JSONObject priorityConfig = null;
        String isHighlightedBox = "0";
        double width = 1;
        double height = 1;
        int x = 0;
        int y = 0;
        int p = 0;

        try {
            JSONObject jsonObject = new JSONObject(jsonVal);
            isHighlightedBox = (jsonObject.has("isHighlightedBox")) ? jsonObject.getString("isHighlightedBox") : "0";
            // The key search starts at k and walks down to "1", taking the first key present.
            // Example: span 3 in tablet look with keys "1" and "2" selects config "2"; outside
            // tablet look a non-highlighted box only tries "1".
            int k = (isPriorityTabletLookEnabled || "1".equals(isHighlightedBox)) ? defaultSpanCount : 1;
            for (int l = k; l > 0; l--) {
                String configKeyValue = String.valueOf(l);
                if (jsonObject.has(configKeyValue)) {
                    priorityConfig = jsonObject.getJSONObject(configKeyValue);
                    break;
                }
            }

            if(priorityConfig != null) {

                try {
                    // Portrait reads key "D", otherwise "d"; "WxH" sets both sizes, while a single
                    // number sets the height and takes the full span as width. A missing key or
                    // bad number resets to 1x1.
                    String measureText = priorityConfig.getString(isPortrait ? "D" : "d");
                    if (measureText != null) {
                        String[] measure = measureText.split("x");
                        if (measure.length == 2) {
                            width = Double.parseDouble(measure[0]);
                            height = Double.parseDouble(measure[1]);
                        } else {
                            width = defaultSpanCount;
                            height = Double.parseDouble(measure[0]);
                        }
                    }
                } catch (Exception ex) {
                    width = height = 1;
                    Log.log(TAG,"priority -> json exception");
                }

                try {
                    y = (priorityConfig.has("y") && priorityConfig.getInt("y") > 0) ? priorityConfig.getInt("y") : 1;
                    x = (priorityConfig.has("x") && priorityConfig.getInt("x") > 0) ? priorityConfig.getInt("x") : 1;
                    // p is read last, so a missing "p" throws only after x and y have defaulted to
                    // 1, and p stays 0.
                    p = priorityConfig.getInt("p");
                } catch (Exception ex) {
                    Log.log(TAG,"priority -> y x p = not configured");
                }
            }

        } catch (Exception ex) {
            // Malformed JSON leaves the defaults in place: 1x1, p 0 and whatever highlight value
            // was read before the failure.
            ex.printStackTrace();
        }

        // Negatives and zero become 1, values above 1 are floored and fractions up to 1 survive;
        // "2.7x0.5" gives 2 and 0.5, which the caller treats as a half box.
        width = Math.max(width, 0);
        height = Math.max(height, 0);
        if (width == 0) { width = 1; }
        if (height == 0) { height = 1; }
        if (width > 1) { width = Math.floor(width); }
        if (height > 1) { height = Math.floor(height); }

        int[] xyp = {x, y, p};
        double[] lh = {width, height};

        return new Object[] {lh, xyp, isHighlightedBox};
    }

    /**
     * Removes every advertisement from the list and reinserts at most adMax of them at spaced
     * indexes, in place; a null drawer item or a null or empty list is left unchanged. Ads beyond
     * adMax are dropped, and with adMax 0 or less every ad disappears. Positions are not
     * renumbered afterwards.
     */
    public static void correctAdvertisementPositionInMyHome(List<TileItem> list, DrawerItem drawerItem)
    {
        if (drawerItem != null && list != null && list.size() > 0) {
            int adMax = drawerItem.getAdsPatternMaxAds();
            List<TileItem> adPool = new ArrayList<TileItem>();
            List<Integer> adSpaceBetweenEachAd = new ArrayList<Integer>();

            int itemIndex = 0;
            // generation of all advertisement and removal from main arraylist
            while (itemIndex < list.size()) {
                TileItem tileItem = list.get(itemIndex);
                if (tileItem.isAdvertisement()) {
                    tileItem = list.remove(itemIndex);
                    if (adPool.size() < adMax) {
                        adPool.add(tileItem);
                        if (adSpaceBetweenEachAd.size() == 0) {
                            // The first kept ad waits for the first-time gap; each later one gets
                            // the regular offset as its gap.
                            adSpaceBetweenEachAd.add(drawerItem.getAdsPatternAddToAfterXItemFirstTime());
                        } else {
                            adSpaceBetweenEachAd.add(drawerItem.getAdsPatternAfterXItemOffset());
                        }
                    }
                } else {
                    itemIndex++;
                }
            }
            // make sure list of advertisement have been filled to meet the amount defined on Max Ad's that are displayed
            if (adPool.size() > 0) {
                if (adPool.size() < adMax) {
                    for (int i = adPool.size(); i < adMax; i++) {
                        // Pads the pool to adMax by repeating the last kept ad, so the same
                        // TileItem instance can be inserted more than once.
                        adPool.add(adPool.get(adPool.size() - 1));
                        adSpaceBetweenEachAd.add(drawerItem.getAdsPatternAfterXItemOffset());
                    }
                }
            }
            // adding back advertisement in between main arraylist of items
            if (adPool.size() > 0) {
                int offsetToFollow = 0;
                for (int i = 0; i < adPool.size(); i++) {
                    // Gaps accumulate, and the increment after an insert counts the ad itself.
                    // Example: first gap 2, later gap 3, adMax 2, ten content items: ads land at
                    // index 2 and index 6, with three items between them. An ad whose index
                    // exceeds the list size is skipped.
                    offsetToFollow += adSpaceBetweenEachAd.get(i);
                    if (list.size() >= offsetToFollow) {
                        TileItem tileItem = adPool.get(i);
                        list.add(offsetToFollow, tileItem);
                        offsetToFollow++;
                    }
                }
            }

        }

    }

    /**
     * Builds a new list of plain article tiles and leaves the input unchanged; a null list gives
     * an empty one.
     */
    public static List<TileItem> getArrayWithoutExtras(List<TileItem> list)
    {
        List<TileItem> clean = new ArrayList<TileItem>();
        if(list != null) {
            for (TileItem item : list) {
                // The "Action Block" and "Advertisement" category checks ignore case, while
                // "ePaper" must match exactly.
                if (!item.isAdvertisement() && !item.isEdition() && !item.getCategoryName().equalsIgnoreCase("Action Block") && !item.getCategoryName().equalsIgnoreCase("Advertisement") && !item.getCategoryName().equals("ePaper") && !item.isHalfBox() && !item.hasPropertyHideItemInFullScreen()) {
                    clean.add(item);
                }
            }
        }
        return clean;
    }

    /**
     * Every key read with getString is required: a missing one throws, is printed and yields null,
     * which getListFromJsonArray skips. ar_gallery is accepted either as a JSON array, stored as
     * its text, or as a plain string. No category name, spans or position are set here.
     */
    public static TileItem getItemFromJsonObject(JSONObject jsonObject){
        try{
            TileItem item = new TileItem();
            item.setCategory(jsonObject.getString("ar_catId"));
            item.setPriority(jsonObject.getString("ar_priority"));
            item.setTitle(jsonObject.getString("ar_title"));
            item.setSubtitle(jsonObject.getString("ar_subtitle"));
            item.setSummary(jsonObject.getString("ar_summary"));
            item.setByline(jsonObject.getString("ar_byline"));
            item.setSource(jsonObject.getString("ar_source"));
            item.setHtml_Body(jsonObject.getString("ar_htmlbody"));
            try{
                // when being set from the array object instead of the string format
                item.setGallery(jsonObject.getJSONArray("ar_gallery").toString());
            } catch(Exception ex){
                // gallery stored as a plain string
                item.setGallery(jsonObject.getString("ar_gallery"));
            }
            item.setMediaId(jsonObject.getString("ar_mdId"));
            item.initializeAction(jsonObject.getString("ar_action"));
            item.setThumbnail(jsonObject.getString("ar_thumb"));
            item.setImage(jsonObject.getString("ar_image"));
            item.setLast_update(jsonObject.getString("ar_articledate"));
            item.setUpdatedDate(jsonObject.getString("ar_updatedate"));
            item.setIsHtmlArticle(jsonObject.getString("ar_isHtmlArticle"));
            item.setFeed_id(jsonObject.getString("ar_feedId"));
            return item;
        } catch(Exception ex){
            ex.printStackTrace();
            return null;
        }
    }

}
