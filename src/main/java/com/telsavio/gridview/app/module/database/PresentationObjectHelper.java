/*
 * Turns stored article rows, from a database cursor or a JSON array string, into TileItem objects
 * for the grid. The default-cursor path reads every row and attaches media data and a category
 * name from the caller's maps. It then lets PresentationObjectUtils.setTileItemSizing assign spans
 * and a position, sorts by that position and renumbers the list from 1 with
 * correctTileItemArrayListPosition. That path closes the cursor it is given, so the caller cannot
 * reuse it afterwards. The JSON path hands each element to
 * PresentationObjectUtils.getItemFromJsonObject and applies no sizing.
 */
package com.telsavio.gridview.app.module.database;

import android.database.Cursor;

import com.library.utilities.StringUtils;
import com.telsavio.gridview.app.model.TileItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PresentationObjectHelper {

    private final static String TAG = "PRESENTATION_OBJ_HELPER";

    /**
     * Copies only the columns the cursor actually has, so a query may select any subset; fields
     * for absent columns keep TileItem's defaults. It reads the current row only and neither moves
     * nor closes the cursor, so the caller positions it first. Category comes from ca_id here,
     * unlike ar_catId in the default-cursor path.
     */
    static TileItem toTileItem(Cursor cursor)
    {
        TileItem item = new TileItem();
        if(cursor.getColumnIndex("ca_id") != -1) { item.setCategory(cursor.getString(cursor.getColumnIndex("ca_id"))); }
        if(cursor.getColumnIndex("ca_label") != -1) { item.setCategoryName(cursor.getString(cursor.getColumnIndex("ca_label"))); }
        if(cursor.getColumnIndex("ar_priority") != -1) { item.setPriority(cursor.getString(cursor.getColumnIndex("ar_priority"))); }
        if(cursor.getColumnIndex("ar_title") != -1) { item.setTitle(cursor.getString(cursor.getColumnIndex("ar_title"))); }
        if(cursor.getColumnIndex("ar_subtitle") != -1) { item.setSubtitle(cursor.getString(cursor.getColumnIndex("ar_subtitle"))); }
        if(cursor.getColumnIndex("ar_summary") != -1) { item.setSummary(cursor.getString(cursor.getColumnIndex("ar_summary"))); }
        if (cursor.getColumnIndex("ar_byline") != -1) { item.setByline(cursor.getString(cursor.getColumnIndex("ar_byline"))); }
        if (cursor.getColumnIndex("ar_source") != -1) { item.setSource(cursor.getString(cursor.getColumnIndex("ar_source"))); }
        if (cursor.getColumnIndex("ar_htmlbody") != -1) { item.setHtml_Body(cursor.getString(cursor.getColumnIndex("ar_htmlbody"))); }
        if (cursor.getColumnIndex("ar_thumb") != -1) { item.setThumbnail(cursor.getString(cursor.getColumnIndex("ar_thumb"))); }
        if (cursor.getColumnIndex("ar_image") != -1) { item.setImage(cursor.getString(cursor.getColumnIndex("ar_image"))); }
        if (cursor.getColumnIndex("ar_gallery") != -1) { item.setGallery(cursor.getString(cursor.getColumnIndex("ar_gallery"))); }
        if (cursor.getColumnIndex("ar_articledate") != -1) { item.setLast_update(cursor.getString(cursor.getColumnIndex("ar_articledate"))); }
        // don't set updateDate
        if (cursor.getColumnIndex("ar_feedId") != -1) { item.setFeed_id(cursor.getString(cursor.getColumnIndex("ar_feedId"))); }
        if (cursor.getColumnIndex("ar_action") != -1) { item.initializeAction(cursor.getString(cursor.getColumnIndex("ar_action"))); }
        if (cursor.getColumnIndex("ar_mdId") != -1) { item.setMediaId(cursor.getString(cursor.getColumnIndex("ar_mdId"))); }
        return item;
    }

    /****************************************************************************************************
     * ::::: toTileItemFromDefaultCursor :::::
     * builds the sized tile items from the cursor, sorted and renumbered by position
     ****************************************************************************************************/
    public static List<TileItem> toTileItemFromDefaultCursor (Cursor objectCursor, HashMap<String, String> mediaMap, HashMap<Integer,String> categoryNames, int columnCount, boolean isLandscape, boolean keepPriority, int screenWidth ) {

        List<TileItem> items = new ArrayList<TileItem>();
        int tileItemPosition = 0;
        // Rows are walked by counting up to getCount rather than by checking moveToNext's result;
        // on an empty cursor the loop body never runs and an empty list is returned.
        objectCursor.moveToFirst();

        try {
            while (tileItemPosition < objectCursor.getCount()) {
                TileItem tileItem = new TileItem();
                // ((((((((((((((( SETTING TILE ITEM VALUES FROM OBJECT CURSOR )))))))))))))))
                tileItem.setPriority(PresentationObjectUtils.getDatabaseColumnValueAsString(objectCursor,"pl_priority"));
                tileItem.setIsHtmlArticle(PresentationObjectUtils.getDatabaseColumnValueAsString(objectCursor,"ar_isHtmlArticle"));
                tileItem.setHtml_Body(PresentationObjectUtils.getDatabaseColumnValueAsString(objectCursor,"ar_htmlbody"));
                tileItem.setCategory(PresentationObjectUtils.getDatabaseColumnValueAsString(objectCursor,"ar_catId"));
                tileItem.setTitle(PresentationObjectUtils.getDatabaseColumnValueAsString(objectCursor,"ar_title"));
                tileItem.setSubtitle(PresentationObjectUtils.getDatabaseColumnValueAsString(objectCursor,"ar_subtitle"));
                tileItem.setSummary(PresentationObjectUtils.getDatabaseColumnValueAsString(objectCursor,"ar_summary"));
                tileItem.setByline(PresentationObjectUtils.getDatabaseColumnValueAsString(objectCursor,"ar_byline"));
                tileItem.setSource(PresentationObjectUtils.getDatabaseColumnValueAsString(objectCursor,"ar_source"));
                tileItem.setThumbnail(PresentationObjectUtils.getDatabaseColumnValueAsString(objectCursor,"ar_thumb"));
                tileItem.setImage(PresentationObjectUtils.getDatabaseColumnValueAsString(objectCursor,"ar_image"));
                tileItem.initializeAction(PresentationObjectUtils.getDatabaseColumnValueAsString(objectCursor,"ar_action"));
                tileItem.setUpdatedDate(PresentationObjectUtils.getDatabaseColumnValueAsString(objectCursor,"ar_updatedate"));
                tileItem.setLast_update(PresentationObjectUtils.getDatabaseColumnValueAsString(objectCursor,"ar_articledate"));
                tileItem.setFeed_id(PresentationObjectUtils.getDatabaseColumnValueAsString(objectCursor,"ar_feedId"));
                tileItem.setGallery(PresentationObjectUtils.getDatabaseColumnValueAsString(objectCursor,"ar_gallery"));
                tileItem.setMediaId(PresentationObjectUtils.getDatabaseColumnValueAsString(objectCursor,"ar_mdId"));
                // Media data is looked up by media id; an empty id, or one that mediaMap lacks,
                // leaves it as "".
                tileItem.setMediaData(StringUtils.isStringNullOrEmpty(tileItem.getMediaId()) || !mediaMap.containsKey(tileItem.getMediaId()) ? "" : mediaMap.get(tileItem.getMediaId()));
                // The category must be integer text: Integer.parseInt throws NumberFormatException
                // on "" or other text, which leaves the loop, closes the cursor in finally and
                // reaches the caller.
                tileItem.setCategoryName(PresentationObjectUtils.setupCategoryName(categoryNames,Integer.parseInt(tileItem.getCategory())));
                // Sets spans, highlight and position; without a configured position the row index
                // is used, so row 0 gets position 0 and a false override flag.
                PresentationObjectUtils.setTileItemSizing(columnCount, isLandscape, keepPriority, screenWidth,tileItem, tileItemPosition);
                // ))))))))))))))) SAVING TILE ITEM TO TILE ITEM ARRAYLIST
                items.add(tileItem);
                objectCursor.moveToNext();
                tileItemPosition++;
            } // while loop

        } finally {
            // Closing in finally releases the cursor even when a row throws, so it is closed on
            // every path out of the loop.
            objectCursor.close();
        }

        // Collections.sort is stable, so tiles with equal position and equal flag keep cursor
        // order. Example: rows 0, 1 and 2 where only row 1 configures p=5 get positions 0, 5 and
        // 2, so they sort as rows 0, 2, 1.
        Collections.sort(items, new Comparator<TileItem>() {
            @Override
            public int compare(final TileItem object1, final TileItem object2) {
                // Ties on position put an item with isOverridePosition ahead of one without it;
                // setTileItemSizing sets that flag for every final position above 0, not only
                // configured ones.
                if (object1.getPosition() == object2.getPosition()) {
                    if (object1.isOverridePosition() == object2.isOverridePosition()) {
                        return 0;
                    }
                    return object1.isOverridePosition() ? -1 : 1;
                }
                return object1.getPosition() - object2.getPosition();
            }
        });

        // Renumbering from 1 removes the gaps and duplicates left by configured positions, so the
        // returned positions run 1..n in sorted order; in the example above rows 0, 2, 1 become 1,
        // 2, 3.
        PresentationObjectUtils.correctTileItemArrayListPosition(items);
        return items;

    }

    /**
     * Returns an empty list when StringUtils.isJsonArray rejects the string, without attempting to
     * parse it.
     */
    public static List<TileItem> getListFromJsonArray(String jsonArrayStringFormat){
        List<TileItem> tileItems = new ArrayList<>();
        TileItem item;

        if(StringUtils.isJsonArray(jsonArrayStringFormat)){
            try{
                JSONArray jsonArray = new JSONArray(jsonArrayStringFormat);
                for(int i=0; i<jsonArray.length(); i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    item = PresentationObjectUtils.getItemFromJsonObject(jsonObject);
                    // Elements lacking any required key come back null and are skipped rather than
                    // failing the whole array.
                    if (item != null) {
                        tileItems.add(item);
                    }
                }
            }catch (JSONException jex){
                // A JSONException, for example an element that isn't an object, stops the loop;
                // the items parsed before it are still returned.
                jex.printStackTrace();
            }
        }

        return tileItems;
    }

}
