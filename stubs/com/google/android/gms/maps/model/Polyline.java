// Stand-in for Google Play services' maps (play-services-maps): only the members this app, the weather SDK stand-in
// and android-maps-utils 0.5 call.
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;

/** A line through points on a GoogleMap. */
public final class Polyline {
    private final GoogleMap map;
    private final PolylineOptions options;

    /** Made by GoogleMap.addPolyline. */
    public Polyline(GoogleMap map, PolylineOptions options) {
        this.map = map;
        this.options = options;
    }

    public void remove() {
        map.removeOverlay(this);
    }

    public void draw(Canvas canvas, Projection projection) {
        Path path = new Path();
        for (LatLng point : options.points) {
            Point at = projection.toScreenLocation(point);
            if (path.isEmpty()) {
                path.moveTo(at.x, at.y);
            } else {
                path.lineTo(at.x, at.y);
            }
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(options.color);
        paint.setStrokeWidth(options.width);
        canvas.drawPath(path, paint);
    }
}
