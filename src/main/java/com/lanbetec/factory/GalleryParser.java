/*
 * Base for gallery parsers: a subclass's parse fills items and extras, and gallery and getExtras
 * return them, null until a subclass assigns them.
 */
package com.lanbetec.factory;

import com.lanbetec.model.GalleryItem;

import java.util.HashMap;
import java.util.List;

public abstract class GalleryParser {

    protected List<GalleryItem> items;
    protected HashMap<String, Object> extras;

    public abstract void parse(String data, String url, String title, String summary);

    public List<GalleryItem> gallery() {
        return items;
    }

    public HashMap<String, Object> getExtras() {
        return extras;
    }
}
