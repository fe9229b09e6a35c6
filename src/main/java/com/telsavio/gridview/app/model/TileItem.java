/*
 * Holds one tile of an asymmetric grid: its column and row span, grid position, text and media
 * fields, and an action with icons and properties parsed from an action string. The full
 * constructor stores the plain fields and then calls initializeAction, which picks a JSON or
 * non-JSON parser and fills action, icons and properties from it. String getters turn a value
 * flagged by StringUtils.isStringNullOrEmpty into "", and the has* checks build on those getters.
 * The Parcel read and write methods must keep the same field order. equals and hashCode both rest
 * on toString.
 */
package com.telsavio.gridview.app.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import com.library.model.AsymmetricItem;
import com.library.utilities.StringUtils;
import com.telsavio.gridview.app.parser.ActionParserV1;
import com.telsavio.gridview.app.parser.ActionParserV2;
import com.telsavio.gridview.app.parser.BaseActionParser;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AsymmetricItem so the grid can read span, position and priority from it, and is both
 * Parcelable and Serializable so it can be passed between Android components.
 */
public class TileItem implements AsymmetricItem, Parcelable, Serializable {
    private String title;
    private String subtitle;
    private String image;
    /**
     * Spans are doubles, so a tile can cover part of a cell; the no-arg constructor gives 1 by 1.
     */
    private double columnSpan;
    private double rowSpan;
    private int position;
    private String header;
    private String category;
    private String priority;
    private String byline;
    private String last_update;
    private String feed_id;
    private String thumbnail;
    private String categoryName;
    /**
     * icons, properties and action have no constructor parameters of their own; they are set by
     * initializeAction, by the setters, or from a Parcel, and stay unset when no action parser
     * gets built.
     */
    private ArrayList<ActionItem> icons;
    private ArrayList<String> properties;
    private ActionItem action;
    private String html_Body;
    private String summary;
    private String source;
    private String gallery;
    private String updatedDate;
    private String mediaId;
    private String mediaData;
    /**
     * Kept and returned as a String, not a boolean, so callers compare its text themselves.
     */
    private String isHtmlArticle;
    private boolean isHighlighted;
    private boolean overridePosition;

    /**
     * Defaults are a 1x1 tile at position 0 with every string empty and both flags false; the
     * empty action string still goes through initializeAction.
     */
    public TileItem() {
        this(1d, 1d, 0,
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "",
                false, false);
    }

    /**
     * actionCategory is not stored as a field; it is only handed to initializeAction, which turns
     * it into action, icons and properties.
     */
    public TileItem(double columnSpan, double rowSpan, int position, String header,
                    String category, String priority, String title, String subtitle,
                    String summary, String byline, String Html_Body, String source,
                    String thumbnail, String image, String gallery, String last_update,
                    String feed_id, String categoryName, String actionCategory,
                    String updatedDate, String mediaId, String mediaData, String isHtmlArticle,
                    boolean isHighlighted, boolean overridePosition) {
        this.columnSpan = columnSpan;
        this.rowSpan = rowSpan;
        this.position = position;
        this.header = header;
        this.category = category;
        this.priority = priority;
        this.title = title;
        this.subtitle = subtitle;
        this.summary = summary;
        this.byline = byline;
        this.source = source;
        this.html_Body = Html_Body;
        this.thumbnail = thumbnail;
        this.image = image;
        this.gallery = gallery;
        this.last_update = last_update;
        this.feed_id = feed_id;
        this.categoryName = categoryName;
        this.updatedDate = updatedDate;
        this.mediaId = mediaId;
        this.mediaData = mediaData;
        this.isHtmlArticle = isHtmlArticle;
        this.isHighlighted = isHighlighted;
        this.overridePosition = overridePosition;
        // Runs after every plain field is assigned, and writes only action, icons and properties,
        // so it cannot overwrite any value set above.
        initializeAction(actionCategory);
    }

    /**
     * The Parcel constructor does not call initializeAction: action, icons and properties are
     * restored as they were written, not parsed again.
     */
    public TileItem(Parcel parcel) {
        readFromParcel(parcel);
    }

    @Override
    public double getColumnSpan() {
        return columnSpan;
    }

    @Override
    public double getRowSpan() {
        return rowSpan;
    }

    public void setColumnSpan(double columnSpan) {
        this.columnSpan = columnSpan;
    }

    public void setRowSpan(double rowSpan) {
        this.rowSpan = rowSpan;
    }

    @Override
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Getters return "" rather than null, so callers can call equals or contains on the result
     * without a null check.
     */
    public String getHeader() {
        return StringUtils.isStringNullOrEmpty(header) ? "" : header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getCategory() {
        return StringUtils.isStringNullOrEmpty(category) ? "" : category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * True only when the normalized category is non-empty; the other has* methods follow the same
     * pattern.
     */
    public boolean hasCategory() {
        return !getCategory().equals("");
    }

    public String getCategoryName() {
        return StringUtils.isStringNullOrEmpty(categoryName) ? "" : categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public boolean hasCategoryName() {
        return !getCategoryName().equals("");
    }

    @Override
    public String getPriority() {
        return StringUtils.isStringNullOrEmpty(priority) ? "" : priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public boolean hasPriority() {
        return !getPriority().equals("");
    }

    public String getTitle() {
        return StringUtils.isStringNullOrEmpty(title) ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean hasTitle() {
        return !getTitle().equals("");
    }

    public String getSubtitle() {
        return StringUtils.isStringNullOrEmpty(subtitle) ? "" : subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSummary() {
        return StringUtils.isStringNullOrEmpty(summary) ? "" : summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getByline() {
        return StringUtils.isStringNullOrEmpty(byline) ? "" : byline;
    }

    public void setByline(String byline) {
        this.byline = byline;
    }

    public String getSource() {
        return StringUtils.isStringNullOrEmpty(source) ? "" : source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean hasSource() {
        return !getSource().equals("");
    }

    public String getHtml_Body() {
        return StringUtils.isStringNullOrEmpty(html_Body) ? "" : html_Body;
    }

    public void setHtml_Body(String html_Body) {
        this.html_Body = html_Body;
    }

    public String getThumbnail() {
        return StringUtils.isStringNullOrEmpty(thumbnail) ? "" : thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Returns "" when the stored value is empty or URLUtil.isValidUrl rejects it; otherwise every
     * space becomes %20, so a passing value ending in "my photo.jpg" comes back ending in
     * "my%20photo.jpg". No other characters are encoded.
     */
    public String getImage() {
        return (StringUtils.isStringNullOrEmpty(image)) || (!URLUtil.isValidUrl(image))
                ? "" : image.replace(" ", "%20");
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getGallery() {
        return StringUtils.isStringNullOrEmpty(gallery) ? "" : gallery;
    }

    public void setGallery(String gallery) {
        this.gallery = gallery;
    }

    public String getLast_update() {
        return StringUtils.isStringNullOrEmpty(last_update) ? "" : last_update;
    }

    public void setLast_update(String last_update) {
        this.last_update = last_update;
    }

    public String getFeed_id() {
        return StringUtils.isStringNullOrEmpty(feed_id) ? "" : feed_id;
    }

    public void setFeed_id(String feed_id) {
        this.feed_id = feed_id;
    }

    public String getUpdatedDate() {
        return StringUtils.isStringNullOrEmpty(updatedDate) ? "" : updatedDate;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }

    public String getMediaData() {
        return StringUtils.isStringNullOrEmpty(mediaData) ? "" : mediaData;
    }

    public void setMediaData(String mediaData) {
        this.mediaData = mediaData;
    }

    public String getMediaId() {
        return StringUtils.isStringNullOrEmpty(mediaId) ? "" : mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getIsHtmlArticle() {
        return StringUtils.isStringNullOrEmpty(isHtmlArticle) ? "" : isHtmlArticle;
    }

    public void setIsHtmlArticle(String isHtmlArticle) {
        this.isHtmlArticle = isHtmlArticle;
    }

    public void setHighlighted(boolean isHighlighted) {
        this.isHighlighted = isHighlighted;
    }

    public boolean isHighlighted() {
        return isHighlighted;
    }

    public void setOverridePosition(boolean overridePosition) {
        this.overridePosition = overridePosition;
    }

    public void setAction(ActionItem action) {
        this.action = action;
    }

    public void setProperties(ArrayList<String> properties) {
        this.properties = properties;
    }

    public void setIcons(ArrayList<ActionItem> icons) {
        this.icons = icons;
    }

    public ArrayList<ActionItem> getIcons() {
        return icons;
    }

    /**
     * When StringUtils.isJson accepts actionData, it is parsed into a JSONObject for
     * ActionParserV2; otherwise the raw string goes to ActionParserV1. A JSONException, or a
     * NullPointerException from the V1 constructor, is printed and leaves the parser null, and
     * then action, icons and properties keep whatever values they already had.
     */
    public void initializeAction(String actionData) {
        BaseActionParser actionParser = null;

        if (StringUtils.isJson(actionData)) {
            try {
                actionParser = new ActionParserV2(new JSONObject(actionData));
            }  catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                actionParser = new ActionParserV1(actionData);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        if (actionParser != null) {
            // parse() has to run before the getters below, which read the results it produces.
            actionParser.parse();

            action = actionParser.getMainAction();
            icons = actionParser.getIcons();
            properties = actionParser.getProperties();
        }
    }

    public boolean isOverridePosition() {
        return overridePosition;
    }

    /**
     * Three alternatives joined by ||, because && binds tighter: category exactly "9999", a
     * category name equal to one of three exact spellings, or a title containing one of two
     * phrases. All checks are case-sensitive, so a category name "EPaper" does not match.
     */
    public boolean isEdition() {
        return (hasCategory() && getCategory().equals("9999")) ||
                hasCategoryName() && (getCategoryName().equals("e-Paper") ||
                        getCategoryName().equals("ePaper") ||
                        getCategoryName().equals("E-Edition")
                ) || (hasTitle() &&
                        (getTitle().contains("Access the ePaper") ||
                                getTitle().contains("Access the eEdition")));
    }

    /**
     * Requires icons to be set; true when it holds at least one entry.
     */
    public boolean hasIcons() {
        return icons.size() > 0;
    }

    /**
     * These helpers test the ActionItem passed in, not this tile's own action. Putting the literal
     * first lets a null action string return false, but the argument itself must be non-null.
     */
    public boolean actionHasActionOpenGallery(ActionItem action) {
        return "openGallery".equals(action.getAction());
    }

    public boolean actionHasActionOpenEedition(ActionItem action){
        return "openEedition".equals(action.getAction());
    }

    public boolean actionHasActionLinkToCategory(ActionItem action) {
        return "link_to_category".equals(action.getAction());
    }

    public boolean actionHasActionLoadExternalUrl(ActionItem action) {
        return "loadExternalURL".equals(action.getAction());
    }

    public ActionItem getActionObj() {
        return action;
    }

    /**
     * getAction, getActionUrl and getActionCategory dereference the action field directly, so it
     * must have been set by initializeAction, setAction or a Parcel first.
     */
    public String getAction() {
        return action.getAction();
    }

    public String getActionUrl() {
        return action.getUrl();
    }

    public String getActionCategory() {
        return action.getCategory();
    }

    /**
     * Each property check tolerates a null list and needs an exact entry match, angle brackets
     * included: an entry "hideDate" does not satisfy "<hideDate>".
     */
    public boolean hasPropertyHideDate() {
        return (properties != null && properties.contains("<hideDate>"));
    }

    public boolean hasPropertyPremiumArticle() {
        return (properties != null && properties.contains("premiumArticle"));
    }

    public boolean hasPropertyDisableOpenImge() {
        return (properties != null && properties.contains("<disable_open_image>"));
    }

    public boolean hasPropertyLoadUrlInArticle() {
        return (properties != null && properties.contains("loadUrlInArticle"));
    }

    public boolean hasPropertyLoadNativeAd() {
        return (properties != null && properties.contains("loadNativeAd"));
    }

    public boolean hasPropertyHideItemInFullScreen() {
        return (properties != null && properties.contains("hideItemInFullScreen"));
    }
    
    /**
     * Reads the raw category field; with the literal first, a null category gives false instead of
     * throwing.
     */
    public boolean isAdvertisement() {
        return "7777".equals(category);
    }

    /**
     * Compares the raw priority field rather than getPriority, so priority must be non-null here;
     * a tile whose priority is "1x0.5" counts as a half box.
     */
    public boolean isHalfBox() {
        return priority.equals("1x0.5");
    }

    /**
     * The copy is shallow: icons, properties and action are shared references, so changing a list
     * through the copy also changes the original. The no-arg constructor first parses an empty
     * action string, and the setters below then replace what it produced. Raw fields are copied,
     * so nulls carry over unchanged.
     */
    public TileItem copy() {
        TileItem tileItem = new TileItem();
        tileItem.setColumnSpan(this.columnSpan);
        tileItem.setRowSpan(this.rowSpan);
        tileItem.setPosition(this.position);
        tileItem.setHeader(this.header);
        tileItem.setCategory(this.category);
        tileItem.setPriority(this.priority);
        tileItem.setTitle(this.title);
        tileItem.setSubtitle(this.subtitle);
        tileItem.setSummary(this.summary);
        tileItem.setByline(this.byline);
        tileItem.setSource(this.source);
        tileItem.setHtml_Body(this.html_Body);
        tileItem.setThumbnail(this.thumbnail);
        tileItem.setImage(this.image);
        tileItem.setGallery(this.gallery);
        tileItem.setLast_update(this.last_update);
        tileItem.setFeed_id(this.feed_id);
        tileItem.setCategoryName(this.categoryName);
        tileItem.setIcons(this.icons);
        tileItem.setAction(this.action);
        tileItem.setProperties(this.properties);
        tileItem.setUpdatedDate(this.updatedDate);
        tileItem.setMediaId(this.mediaId);
        tileItem.setMediaData(this.mediaData);
        tileItem.setIsHtmlArticle(this.isHtmlArticle);
        tileItem.setHighlighted(this.isHighlighted);
        tileItem.setOverridePosition(this.overridePosition);
        return tileItem;
    }

    /**
     * Covers only some fields; header, subtitle, summary, source, html_Body, thumbnail, gallery,
     * mediaId, mediaData, isHtmlArticle, icons and action are left out.
     */
    @Override
    public String toString() {
        return "TileItem{" +
                "categoryName='" + categoryName + '\'' +
                ", columnSpan=" + columnSpan +
                ", rowSpan=" + rowSpan +
                ", position=" + position +
                ", category='" + category + '\'' +
                ", priority='" + priority + '\'' +
                ", title='" + title + '\'' +
                ", byline='" + byline + '\'' +
                ", image='" + image + '\'' +
                ", last_update='" + last_update + '\'' +
                ", feed_id='" + feed_id + '\'' +
                ", updatedDate='" + updatedDate + '\'' +
                ", isHighlighted=" + isHighlighted +
                ", overridePosition=" + overridePosition +
                ", properties=" + properties +
                '}';
    }

    /**
     * Two tiles are equal when their toString texts match, so tiles that differ only in fields
     * toString leaves out compare equal.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof TileItem)) {
            return false;
        }
        TileItem tileItem2 = (TileItem) other;
        return toString().equals(tileItem2.toString());
    }

    /**
     * Hashes the same string that equals compares, which keeps equal tiles at equal hash codes.
     */
    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    /**
     * Android uses this creator to rebuild tiles and arrays of tiles from a Parcel.
     */
    public static final Parcelable.Creator<TileItem> CREATOR =
            new Parcelable.Creator<TileItem>() {
                @Override
                public TileItem createFromParcel(Parcel parcel) {
                    return new TileItem(parcel);
                }

                @Override
                public TileItem[] newArray(int size) {
                    return new TileItem[size];
                }
            };

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side only shifts every later read.
     */
    private void readFromParcel(Parcel parcel) {
        columnSpan = parcel.readDouble();
        rowSpan = parcel.readDouble();
        position = parcel.readInt();
        header = parcel.readString();
        category = parcel.readString();
        priority = parcel.readString();
        title = parcel.readString();
        subtitle = parcel.readString();
        summary = parcel.readString();
        byline = parcel.readString();
        source = parcel.readString();
        html_Body = parcel.readString();
        thumbnail = parcel.readString();
        image = parcel.readString();
        gallery = parcel.readString();
        last_update = parcel.readString();
        feed_id = parcel.readString();
        categoryName = parcel.readString();
        // Fresh lists are created before reading, so after unparceling icons and properties are
        // non-null and hold only the parceled entries.
        icons = new ArrayList<>();
        parcel.readTypedList(icons, ActionItem.CREATOR);
        properties = new ArrayList<>();
        parcel.readStringList(properties);
        // The ActionItem class loader is passed so the action can be rebuilt as an ActionItem.
        action = parcel.readParcelable(ActionItem.class.getClassLoader());
        updatedDate = parcel.readString();
        mediaId = parcel.readString();
        mediaData = parcel.readString();
        isHtmlArticle = parcel.readString();
        // Booleans travel as ints; only 1 reads as true, and any other value reads as false.
        isHighlighted = parcel.readInt() == 1;
        overridePosition = parcel.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Write order must match readFromParcel field for field.
        parcel.writeDouble(columnSpan);
        parcel.writeDouble(rowSpan);
        parcel.writeInt(position);
        parcel.writeString(header);
        parcel.writeString(category);
        parcel.writeString(priority);
        parcel.writeString(title);
        parcel.writeString(subtitle);
        parcel.writeString(summary);
        parcel.writeString(byline);
        parcel.writeString(source);
        parcel.writeString(html_Body);
        parcel.writeString(thumbnail);
        parcel.writeString(image);
        parcel.writeString(gallery);
        parcel.writeString(last_update);
        parcel.writeString(feed_id);
        parcel.writeString(categoryName);
        parcel.writeTypedList(icons);
        parcel.writeStringList(properties);
        // The action goes in with the caller's flags, between the property list and updatedDate,
        // matching the read side.
        parcel.writeParcelable(action, flags);
        parcel.writeString(updatedDate);
        parcel.writeString(mediaId);
        parcel.writeString(mediaData);
        parcel.writeString(isHtmlArticle);
        parcel.writeInt(isHighlighted ? 1 : 0);
        parcel.writeInt(overridePosition ? 1 : 0);
    }

    /**
     * Returns 0: none of the written fields holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
