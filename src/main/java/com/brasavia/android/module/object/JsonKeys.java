/*
 * Resolves the label text and icons for configurable toolbar functions. Labels come from a string
 * resource named after the function, or from the paper setup. The icon source is chosen by the
 * shape of the given string: text containing "http" is downloaded with AQuery, and text containing
 * "local:" is read from the app's files directory. Anything else is treated as a built-in function
 * name. setupCalendarIcon separately draws the current issue's day number onto the built-in
 * calendar icon.
 */
package com.brasavia.android.module.object;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.brasavia.android.callback.JsonDownloadImageCallback;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.telsavio.gridview.app.R;

import java.io.File;

/**
 * Helpers for the JSON-configured toolbar buttons: labels, built-in and custom icons.
 */
public class JsonKeys {

    /**
     * Marker for a local icon file. It is stripped from the name before the path under
     * exec/hybrid/buttons/ipad is built.
     */
    private static final String LOCAL = "local:";

    /** Label of a function from the app's (localised) string "function_<function>", or "". */
    public static String returnTranslatorBasedOffFunction(String function, Context context) {
        try {
            // getIdentifier returns 0 when no string of that name exists. For example,
            // "openSearch" looks up function_openSearch, and getString then gives the text for the
            // current locale.
            int id = context.getResources().getIdentifier("function_" + function, "string", context.getPackageName());
            return id == 0 ? "" : context.getString(id);
        } catch (Exception e) {
            // Any exception while resolving the label, such as one from a null context, also gives
            // "".
            return "";
        }
    }

    /** Label set for a function in the paper setup ("<function>Label", URL-encoded), or "". */
    public static String checkCustomLabel(String function) {
        // The stored value is returned as it is; nothing is decoded here.
        String label = PSetup.getInstance().get(function + "Label");
        return label == null ? "" : label;
    }

    /** Built-in icon of a toolbar function; null for an unknown function. */
    public static Drawable setCorrectDrawableForLocalFunction(Context context, String function) {
        int id;
        // A null function is mapped to "", so the string switch cannot throw and falls through to
        // the default case.
        switch (function == null ? "" : function) {
            case "openIndex":
            // Some aliases share one icon: openIndex and openIndexAlt, openLiveNews and
            // openAktuell, and openOptionPageSS and openSpecialSections.
            case "openIndexAlt": id = R.drawable.toolbar_index; break;
            case "openThumbnail": id = R.drawable.toolbar_thumbnail; break;
            case "openBrowse": id = R.drawable.toolbar_browse; break;
            case "fitPageToggle": id = R.drawable.new_fit; break;
            case "openOptionPageEditions": id = R.drawable.toolbar_calendar; break;
            case "openOptionPageSettings": id = R.drawable.toolbar_settings; break;
            case "openOptionPageHelp": id = R.drawable.toolbar_help; break;
            case "openOptionPageContact": id = R.drawable.toolbar_contact; break;
            case "openSearch": id = R.drawable.toolbar_search; break;
            case "previousArticle": id = R.drawable.toolbar_previous; break;
            case "nextArticle": id = R.drawable.toolbar_next; break;
            case "shareAlt": id = R.drawable.ic_action_share_nam; break;
            case "downloadEdition": id = R.drawable.ic_action_download_nam; break;
            case "openLiveNews":
            case "openAktuell": id = R.drawable.ic_action_rss_nam; break;
            case "openOptionPageSS":
            case "openSpecialSections": id = R.drawable.toolbar_special; break;
            case "openStore": id = R.drawable.toolbar_store; break;
            case "openLink": id = R.drawable.toolbar_link; break;
            case "openMore": id = R.drawable.toolbar_more; break;
            default: return null;
        }
        return ContextCompat.getDrawable(context, id);
    }

    private static File localIcon(Context context, String iconUrl) {
        // replace removes every occurrence of "local:", not only a leading one. For example,
        // "local:share.png" becomes <files dir>/exec/hybrid/buttons/ipad/share.png.
        return new File(SharedFunctions.getFilesDirPath(context) + "/exec/hybrid/buttons/ipad/" + iconUrl.replace(LOCAL, ""));
    }

    /** Shows a custom icon: an http URL or "local:<file>" under exec/hybrid/buttons/ipad. */
    public static void parseIcon(Context context, ImageView imageView, String iconUrl) {
        if (imageView == null || iconUrl == null) return;
        // The http test is a substring check. It matches https URLs too, and it wins when a string
        // contains both "http" and "local:". A string with neither leaves the view unchanged.
        if (iconUrl.contains("http")) {
            // Loads the image with memory and file caching on, a target width of 0 and no fallback
            // resource.
            new AQuery(context).id(imageView).image(iconUrl, true, true, 0, 0, new BitmapAjaxCallback() {
                @Override
                public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                    // The bitmap is set on whatever view AQuery hands back to the callback.
                    iv.setImageBitmap(bm);
                }
            });
        } else if (iconUrl.contains(LOCAL)) {
            File file = localIcon(context, iconUrl);
            // A missing file leaves the current image in place. A file that fails to decode gives
            // null, which clears the view.
            if (file.exists()) imageView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
        }
    }

    /**
     * Hands the icon to the callback: loaded from an http URL (cached when cache is true), read
     * from a "local:" file, or else the built-in icon of that function.
     */
    public static void getDrawableIcon(final Context context, final String iconUrlOrFunction, final JsonDownloadImageCallback callback, boolean cache) {
        // iconUrlOrFunction must not be null, because contains is called on it directly; parseIcon
        // checks for null first, but this method does not.
        if (iconUrlOrFunction.contains("http")) {
            new AQuery(context).ajax(iconUrlOrFunction, Bitmap.class, new AjaxCallback<Bitmap>() {
                @Override
                public void callback(String url, Bitmap bitmap, AjaxStatus status) {
                    // When no bitmap arrives, the callback receives null instead of a drawable.
                    callback.callback(bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null);
                }
            }.fileCache(cache).memCache(cache));
            return;
        }
        if (iconUrlOrFunction.contains(LOCAL)) {
            File file = localIcon(context, iconUrlOrFunction);
            Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
            // Whether the file is missing or fails to decode, the callback gets null.
            callback.callback(bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null);
            return;
        }
        // A function name that is not in the switch passes null to the callback.
        callback.callback(setCorrectDrawableForLocalFunction(context, iconUrlOrFunction));
    }

    /** Default calendar icon with the day of the current issue (yyyyMMdd) written on it. */
    public static void setupCalendarIcon(ImageView imageView, Context context) {
        if (imageView == null || context == null) return;
        Bitmap base = BitmapFactory.decodeResource(context.getResources(), R.drawable.toolbar_calendar);
        String issue = SharedFunctions.getLastIssue(context);
        // Keeps the plain icon unless the issue string starts with eight digits. It also keeps it
        // when the resource could not be decoded.
        if (base == null || issue == null || !issue.matches("\\d{8}.*")) {
            imageView.setImageBitmap(base);
            return;
        }
        // Decoded resource bitmaps are immutable, so the text is drawn on a mutable ARGB_8888
        // copy.
        Bitmap icon = base.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(icon);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        // Text height is 45% of the icon height, with the baseline at 75% of the height and the
        // text centred horizontally.
        paint.setTextSize(icon.getHeight() * 0.45f);
        paint.setFakeBoldText(true);
        // Characters 7 and 8 of the issue are the day. parseInt drops a leading zero, so
        // "00000109" draws "9".
        String day = String.valueOf(Integer.parseInt(issue.substring(6, 8)));
        canvas.drawText(day, icon.getWidth() / 2f, icon.getHeight() * 0.75f, paint);
        imageView.setImageBitmap(icon);
    }
}
