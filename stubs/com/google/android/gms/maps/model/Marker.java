// Stand-in for Google Play services' maps (play-services-maps): only the members this app, the weather SDK stand-in
// and android-maps-utils 0.5 call.
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.google.android.gms.maps.GoogleMap;

/** A marker on a GoogleMap: its image, or a plain round mark while it has none, with the anchor on its position. */
public final class Marker {
    private static final int MARK = Math.round(24 * Resources.getSystem().getDisplayMetrics().density);
    private static int count;
    private final GoogleMap map;
    private final String id = "m" + count++;
    private LatLng position;
    private String title;
    private String snippet;
    private Bitmap icon;
    private float anchorU, anchorV, alpha = 1;

    /** Made by GoogleMap.addMarker. */
    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon == null ? null : options.icon.bitmap;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        map.redraw();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon.bitmap;
        map.redraw();
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        map.redraw();
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        map.redraw();
    }

    /** The plain view neither tilts nor turns, so a flat marker looks like any other. */
    public void setFlat(boolean flat) {
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public void remove() {
        map.removeOverlay(this);
    }

    /** Where the marker's image lies on the view when its position is at the point. */
    public Rect bounds(Point at) {
        int width = icon == null ? MARK : icon.getWidth(), height = icon == null ? MARK : icon.getHeight();
        int left = Math.round(at.x - anchorU * width), top = Math.round(at.y - anchorV * height);
        return new Rect(left, top, left + width, top + height);
    }

    public void draw(Canvas canvas, Point at) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xffd32f2f);
        paint.setAlpha(Math.round(alpha * 255));
        if (icon != null) {
            canvas.drawBitmap(icon, null, bounds(at), paint);
        } else {
            canvas.drawOval(new RectF(bounds(at)), paint);
        }
    }
}
