/*
 * Converts a JSON array of gallery entries into typed gallery items, choosing an embed, stream,
 * link or image item from each entry's Action value. getAction overrides that choice to a stream
 * whenever the entry's URL contains ".mp4". Every item gets its URL, that action as its type, and
 * its array position as index. If the data is not a JSON array, or any entry fails to parse (for
 * instance one without "URL"), the whole result is replaced by one image built from the url, title
 * and summary arguments.
 */
package com.lanbetec.factory;

import com.lanbetec.model.EmbedItem;
import com.lanbetec.model.GalleryItem;
import com.lanbetec.model.ImageItem;
import com.lanbetec.model.LinkItem;
import com.lanbetec.model.VideoItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RssGalleryParser extends GalleryParser {
    @Override
    public void parse(String data, String url, String title, String summary) {
        items = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(data);
            for (int x = 0; x < jsonArray.length(); ++x) {

                // Each element is read as a string and parsed again as its own JSON object.
                String json = jsonArray.getString(x);
                JSONObject item = new JSONObject(json);
                String action = getAction(item);
                GalleryItem galleryItem = null;
                // Entries with no Action, or with an action not listed here such as "image", fall
                // to the default ImageItem branch.
                switch (action) {
                    case "videoEmbed":
                        galleryItem = new EmbedItem();
                        ((EmbedItem) galleryItem).setPreviewUrl(getPreviewImageUrl(item));
                        break;
                    case "videoStream":
                        galleryItem = new VideoItem();
                        ((VideoItem) galleryItem).setUrlThumbnail(getThumbnailUrl(item));
                        ((VideoItem) galleryItem).setCaption(getCaption(item));
                        ((VideoItem) galleryItem).setExtension(getExtension(item));
                        ((VideoItem) galleryItem).setTitle(getTitle(item));
                        break;
                    case "videoLink":
                        galleryItem = new LinkItem();
                        ((LinkItem) galleryItem).setPreviewText(getPreviewText(item));
                        ((LinkItem) galleryItem).setPreviewTextColor(getPreviewTextColor(item));
                        ((LinkItem) galleryItem).setPreviewUrl(getPreviewImageUrl(item));
                        break;
                    default:
                        galleryItem = new ImageItem();
                        ((ImageItem) galleryItem).setCaption(getCaption(item));
                        ((ImageItem) galleryItem).setExtension(getExtension(item));
                        ((ImageItem) galleryItem).setTitle(getTitle(item));
                }

                // getUrl throws when "URL" is missing, which sends control to the catch and
                // discards every item parsed so far.
                galleryItem.setUrl(getUrl(item));
                // The type stores the resolved action, so a forced stream is stored as
                // "videoStream", not as the entry's own Action value.
                galleryItem.setType(action);
                galleryItem.setIndex(x);
                items.add(galleryItem);
            }
        } catch (Exception e) {
            // Not a gallery JSON array: fall back to a single image built from the arguments
            items = new ArrayList<>();
            ImageItem imageItem = new ImageItem();
            imageItem.setIndex(0);
            imageItem.setExtension("jpg");
            imageItem.setType("image");
            imageItem.setUrl(url);
            imageItem.setTitle(title);
            imageItem.setCaption(summary);
            items.add(imageItem);
        }
    }

    private String getPreviewImageUrl(JSONObject item) throws JSONException {
        String tag = "";
        if (item.has("PreviewImage")) {
            tag = item.getString("PreviewImage");
        }
        return tag;
    }

    private String getPreviewText(JSONObject item) throws JSONException {
        String tag = "";
        if (item.has("PreviewText")) {
            tag = item.getString("PreviewText");
        }
        return tag;
    }

    private String getPreviewTextColor(JSONObject item) throws JSONException {
        String tag = "";
        if (item.has("PreviewTextColor")) {
            tag = item.getString("PreviewTextColor");
        }
        return tag;
    }

    private String getThumbnailUrl(JSONObject item) throws JSONException {
        String url = "";
        if (item.has("thumbnail")) {
            url = item.getString("thumbnail");
        }
        return url;
    }

    private String getExtension(JSONObject item) throws JSONException {
        // The extension defaults to "jpg"; a "Type" value is used exactly as given.
        String extension = "jpg";
        if (item.has("Type")) {
            extension = item.getString("Type");
        }
        return extension;
    }

    private String getAction(JSONObject item) throws JSONException {
        String action = "image";
        if (item.has("Action")) {
            action = item.getString("Action");
        }
        // Direct .mp4 links are always played as a stream
        if (getUrl(item).contains(".mp4")) {
            action = "videoStream";
        }
        return action;
    }

    public String getTitle(JSONObject item) throws JSONException {
        String title = "";
        if (item.has("Title")) {
            title = item.getString("Title");
        }
        return title;
    }

    /**
     * "Desc" is used only when "Caption" is absent or empty. For example,
     * {"Caption":"","Desc":"d"} gives "d".
     */
    private String getCaption(JSONObject item) throws JSONException {
        String caption = "";
        if (item.has("Caption")) {
            caption = item.getString("Caption");
        }
        if (caption.length() == 0) {
            if (item.has("Desc")) {
                caption = item.getString("Desc");
            }
        }
        return caption;
    }

    public String getUrl(JSONObject item) throws JSONException {
        // Unlike the other getters this one has no default: a missing "URL" key throws
        // JSONException.
        return item.getString("URL");
    }

}
