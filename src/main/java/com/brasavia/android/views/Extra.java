package com.brasavia.android.views;

import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import com.brasavia.android.BrasaVia;
import com.brasavia.android.HighlightColor;
import com.brasavia.android.extra.ExtraHandler;
import com.brasavia.android.extra.GalleryIntentLauncher;
import com.brasavia.android.extra.Url;
import com.brasavia.android.extra.Video;
import com.brasavia.android.extra.YouTube;

/**
 * A tappable area on a page that opens a link, video, YouTube video or gallery. The record fields
 * are: type, x, y, width, height, image width, image height, url (the url may itself contain
 * commas). The box is given in image pixels and placed on the page scaled to the page size and
 * the reader's zoom.
 */
public class Extra extends View implements View.OnClickListener {
    private final String type;
    private final float x, y, w, h, imageWidth, imageHeight;
    private final String url;
    private final String currentIssuePath, pageLabel, edition, date;

    public Extra(String[] fields, String currentIssuePath, HighlightColor color, String pageLabel, String edition, String date) {
        super(BrasaVia.getInstance());
        type = fields[0].trim().toLowerCase();
        x = toFloat(fields[1]);
        y = toFloat(fields[2]);
        w = toFloat(fields[3]);
        h = toFloat(fields[4]);
        imageWidth = toFloat(fields[5]);
        imageHeight = toFloat(fields[6]);
        StringBuilder link = new StringBuilder(fields[7]);
        for (int i = 8; i < fields.length; i++) {
            link.append(',').append(fields[i]);
        }
        url = link.toString().trim();
        this.currentIssuePath = currentIssuePath;
        this.pageLabel = pageLabel;
        this.edition = edition;
        this.date = date;
        setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        if (color != null) {
            setBackgroundColor(Color.argb(color.alpha, color.red, color.green, color.blue));
        }
    }

    /**
     * Places the box on a page of pageWidth x pageHeight (unscaled); sizes below 1 (not yet laid
     * out) leave the box as it is (empty until placed).
     */
    public void setStyle(int pageWidth, int pageHeight) {
        if (pageWidth < 1 || pageHeight < 1 || imageWidth <= 0 || imageHeight <= 0) {
            return;
        }
        float scale = BrasaVia.getInstance().actualScale;
        float sx = pageWidth / imageWidth * scale;
        float sy = pageHeight / imageHeight * scale;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Math.round(w * sx), Math.round(h * sy));
        params.leftMargin = Math.round(x * sx);
        params.topMargin = Math.round(y * sy);
        setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        ExtraHandler handler;
        if (type.contains("youtube")) {
            handler = new YouTube(pageLabel, edition, date);
        } else if (type.contains("video")) {
            handler = new Video(pageLabel, edition, date);
        } else if (type.contains("gallery")) {
            handler = new GalleryIntentLauncher(currentIssuePath, pageLabel, edition, date);
        } else {
            handler = new Url(pageLabel, edition, date);
        }
        handler.handle(url);
    }

    private static float toFloat(String value) {
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
