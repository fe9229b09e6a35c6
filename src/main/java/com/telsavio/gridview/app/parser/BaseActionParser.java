/*
 * Defines the contract for action parsers: a subclass is built with its source and fills
 * mainAction, icons and properties when parse() calls the three abstract steps. The constants give
 * the action and property names that ActionParserV1 looks for in text and the JSON keys that
 * ActionParserV2 reads.
 */
package com.telsavio.gridview.app.parser;

import com.telsavio.gridview.app.model.ActionItem;

import java.util.ArrayList;

public abstract class BaseActionParser<T> {
    public static final String ACTION_OPEN_GALLERY = "openGallery";
    public static final String ACTION_LOAD_EXTERNAL_URL = "loadExternalURL";
    public static final String ACTION_LINK_TO_CATEGORY = "link_to_category";
    public static final String ACTION_OPEN_E_EDITION = "openEedition";

    /**
     * ActionParserV1 tries these names in this order against each piece, so the order decides
     * which action wins when a piece contains several names.
     */
    static final String[] ACTIONS = new String[]{ACTION_OPEN_GALLERY, ACTION_LOAD_EXTERNAL_URL, ACTION_LINK_TO_CATEGORY, ACTION_OPEN_E_EDITION};

    public static final String PROPERTY_HIDE_DATE = "<hideDate>";
    public static final String PROPERTY_PREMIUM_ARTICLE = "premiumArticle";
    public static final String PROPERTY_DISABLE_OPEN_IMAGE = "<disable_open_image>";
    public static final String PROPERTY_LOAD_URL_IN_ARTICLE = "loadUrlInArticle";
    public static final String PROPERTY_LOAD_NATIVE_AD = "loadNativeAd";
    public static final String PROPERTY_HIDE_ITEM_IN_FULL_SCREEN = "hideItemInFullScreen";

    /**
     * PROPERTY_LOAD_NATIVE_AD is not in this array, so ActionParserV1 never reports it;
     * ActionParserV2 copies whatever strings its array holds.
     */
    static final String[] PROPERTIES = new String[]{PROPERTY_HIDE_DATE, PROPERTY_PREMIUM_ARTICLE, PROPERTY_DISABLE_OPEN_IMAGE, PROPERTY_LOAD_URL_IN_ARTICLE, PROPERTY_HIDE_ITEM_IN_FULL_SCREEN};

    /**
     * Package-private so subclasses can assign them; all are null until parse() runs, and
     * ActionParserV2 may leave any of them null.
     */
    ActionItem mainAction;
    ArrayList<ActionItem> icons;
    ArrayList<String> properties;

    static final String JSON_ACTION_MAIN_ICON = "icon";
    static final String JSON_ACTION_MAIN_URL = "url";
    static final String JSON_ACTION_MAIN_CATEGORY = "category";
    static final String JSON_ACTION_MAIN_ACTION = "action";
    static final String JSON_ACTION_MAIN = "mainAction";
    static final String JSON_ACTION_ICONS = "icons";
    static final String JSON_ACTION_PROPERTIES = "properties";

    abstract void parseMainAction(T source);

    abstract void parseActionItems(T source);

    abstract void parseProperties(T source);

    private T source;

    BaseActionParser(T source) {
        this.source = source;
    }

    /**
     * Must be called before the getters return anything but null.
     */
    public void parse() {
        parseActionItems(source);
        parseProperties(source);
        parseMainAction(source);
    }

    public ActionItem getMainAction() {
        return mainAction;
    }

    /**
     * Returns the live list rather than a copy, so changes made by callers alter the parser's
     * result.
     */
    public ArrayList<ActionItem> getIcons() {
        return icons;
    }

    public ArrayList<String> getProperties() {
        return properties;
    }
}
