// Stand-in for Google Play services' maps (play-services-maps), whose view draws through the Google Play services
// app that is not on this machine: only the members this app and the weather SDK stand-in call. A plain view: the
// map's background with a mark per marker, its info window over the marker, and taps handed to the map.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);
    private View infoWindow;
    private float downX, downY;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /** The plain view has nothing to restore, start, stop or free in the lifecycle calls. */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    /** Hands the map to the callback on the main thread once the view is attached to its window. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        post(() -> callback.onMapReady(map));
    }

    /** Puts the map's info window (or none, for null) over the view. */
    void showInfoWindow(View window) {
        if (infoWindow != null) {
            removeView(infoWindow);
        }
        infoWindow = window;
        if (window != null) {
            addView(window, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        map.draw(canvas);
        Rect marker = map.infoWindowMarkerBounds();
        if (infoWindow != null && marker != null) {
            infoWindow.setTranslationX(marker.centerX() - infoWindow.getWidth() / 2f);
            infoWindow.setTranslationY(marker.top - infoWindow.getHeight());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.hypot(event.getX() - downX, event.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            map.tap(Math.round(event.getX()), Math.round(event.getY()));
        }
        return true;
    }
}
