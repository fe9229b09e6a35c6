// Stand-in for Google Play services' maps (play-services-maps), whose map draws through the Google Play services app
// that is not on this machine: only the members this app, the weather SDK stand-in and android-maps-utils 0.5 call.
// The map keeps its camera, map type, UI settings, markers, polylines and tile overlays, draws them on a plain
// background (no tiles, nothing fetched) and calls the listeners set on it.
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    /** Implemented by android-maps-utils' MarkerManager; markers on the plain view are never dragged. */
    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private OnCameraIdleListener onCameraIdleListener;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;
    private final Runnable cameraIdle = () -> {
        if (onCameraIdleListener != null) {
            onCameraIdleListener.onCameraIdle();
        }
    };

    GoogleMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** The plain view has no location dot to show. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        redraw();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), Resources.getSystem().getDisplayMetrics().density);
    }

    /** The camera is at the update's target at once; the camera-idle listener hears of it after. */
    public void moveCamera(CameraUpdate update) {
        camera = new CameraPosition(update.target, update.zoom, 0, 0);
        redraw();
        handler.removeCallbacks(cameraIdle);
        handler.post(cameraIdle);
    }

    /** The plain view does not animate: the camera moves as with moveCamera. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        redraw();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        redraw();
        return polyline;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(this);
        tileOverlays.add(overlay);
        return overlay;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        tileOverlays.clear();
        hideInfoWindow();
        redraw();
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** For the stand-in's markers and lines: draws the map again once they change. */
    public void redraw() {
        view.postInvalidate();
    }

    /** For the stand-in's markers, lines and tile overlays: takes one off the map. */
    public void removeOverlay(Object overlay) {
        markers.remove(overlay);
        polylines.remove(overlay);
        tileOverlays.remove(overlay);
        if (overlay == infoWindowMarker) {
            hideInfoWindow();
        }
        redraw();
    }

    /**
     * For Marker.showInfoWindow: the adapter's window, or its contents, or else the marker's title and snippet,
     * over the marker. A tap on the window reaches the info-window click listener, and none of its own views.
     */
    public void showInfoWindow(final Marker marker) {
        View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (window == null && infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoContents(marker);
        }
        if (window == null && marker.getTitle() != null) {
            TextView text = new TextView(view.getContext());
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            text.setTextColor(Color.BLACK);
            text.setBackgroundColor(Color.WHITE);
            text.setPadding(16, 8, 16, 8);
            window = text;
        }
        hideInfoWindow();
        if (window == null) {
            return;
        }
        FrameLayout frame = new FrameLayout(view.getContext()) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                return true;
            }
        };
        frame.addView(window, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        frame.setOnClickListener(v -> {
            if (onInfoWindowClickListener != null) {
                onInfoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        infoWindowMarker = marker;
        view.showInfoWindow(frame);
    }

    private void hideInfoWindow() {
        infoWindowMarker = null;
        view.showInfoWindow(null);
    }

    /** Where the marker with the open info window lies on the view, or null. */
    Rect infoWindowMarkerBounds() {
        return infoWindowMarker == null ? null : infoWindowMarker.bounds(getProjection().toScreenLocation(infoWindowMarker.getPosition()));
    }

    void draw(Canvas canvas) {
        canvas.drawColor(mapType == MAP_TYPE_SATELLITE ? 0xff3b4a3a : 0xffece8df);
        Projection projection = getProjection();
        for (Polyline polyline : polylines) {
            polyline.draw(canvas, projection);
        }
        for (Marker marker : markers) {
            marker.draw(canvas, projection.toScreenLocation(marker.getPosition()));
        }
    }

    /**
     * A tap on the view: on a marker (the last added on top) it reaches the marker-click listener, and unless that
     * takes it, the camera goes to the marker and its info window opens; elsewhere it closes the info window and
     * reaches the map-click listener.
     */
    void tap(int x, int y) {
        Projection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (marker.bounds(projection.toScreenLocation(marker.getPosition())).contains(x, y)) {
                if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                    animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), camera.zoom));
                    marker.showInfoWindow();
                }
                return;
            }
        }
        hideInfoWindow();
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(projection.fromScreenLocation(new Point(x, y)));
        }
    }
}
