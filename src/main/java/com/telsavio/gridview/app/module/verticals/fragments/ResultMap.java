/*
 * Shows the current listings as markers on a MapView, with icons built from cached thumbnail PNGs
 * and, outside home mode, a two-tap flow where the first tap expands a marker and the second opens
 * the detail screen. onCreateView waits for the map asynchronously, moves the camera, then passes
 * the shared listing list to placePropertiesOnMap. That method sorts the list, centers on it,
 * spreads out identical coordinates in auto mode and feeds it to a ClusterManager drawn by
 * OwnIconRendered. Each marker's title is its listing id, which click and download callbacks use
 * to find it again. clickedVerticalListing, lastClickedVerticalListing, mLastMarker and
 * windowAdapter.lastMarker carry selection state between clicks, renderer callbacks and the info
 * window.
 */
package com.telsavio.gridview.app.module.verticals.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorsavan.Log;
import com.lorsavan.MainApplication;
import com.lorsavan.SharedFunctions;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.library.views.AutofitTextView;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.verticals.VerticalsDetail;
import com.telsavio.gridview.app.module.verticals.VerticalsResults;
import com.telsavio.gridview.app.module.verticals.objects.VerticalListing;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * A MapView does not follow the fragment lifecycle by itself, so the overrides near the end
 * forward resume, pause, destroy and low-memory calls to it; the map can only be used after
 * onMapReady has set googleMap.
 */
public class ResultMap extends Fragment {
    /**
     * Stays null until the onMapReady callback in onCreateView runs.
     */
    GoogleMap googleMap;
    MapView mapView;
    /**
     * Refers to the same list object as VerticalsResults.currentVerticalListings at creation time;
     * placePropertiesOnMap sorts that shared list in place and rewrites coordinates in its
     * listings.
     */
    ArrayList<VerticalListing> mCurrentVerticalListings;
    /**
     * The listing most recently passed to either click listener. getInfoWindow reads it, so the
     * click listener must set it before it returns false and the map asks for an info window.
     */
    private VerticalListing clickedVerticalListing;
    SharedPreferences prefs;
    /**
     * Outside home mode, the listing whose marker is currently expanded; it is compared by
     * reference, and a second tap on the same object opens the detail screen.
     */
    private VerticalListing lastClickedVerticalListing = null;
    /**
     * One shared adapter instance, so its lastMarker field is visible to the click listener, the
     * renderer's download callback and the info window.
     */
    final ownWindowAdapter windowAdapter = new ownWindowAdapter();

    /**
     * Puts the text into the fragment arguments under "msg", which Android keeps when the fragment
     * is recreated.
     */
    public static ResultMap newInstance(String text) {
        ResultMap f = new ResultMap();
        Bundle b = new Bundle();
        b.putString("msg", text);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        new AQuery(getActivity());
        // Mode 0 is the private mode; this file holds the latitude and longitude strings read in
        // onMapReady.
        prefs = getActivity().getSharedPreferences("enter2", 0);

        View mainView = inflater.inflate(R.layout.fragment_result_map, container, false);
        mCurrentVerticalListings = VerticalsResults.currentVerticalListings;
        mapView = (MapView) mainView.findViewById(R.id.mapview);
        // MapView needs onCreate with the saved state before it loads; the callback given to
        // getMapAsync runs later, once the map is available.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                googleMap = map;
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                // Initializes the Maps SDK before the camera updates below are built.
                MapsInitializer.initialize(getActivity());
                int zoom = 10;
                Log.log("D", "Zoom = " + zoom);
                // Both keys must be present, otherwise the fixed point below is used; because of
                // this check the default strings passed to getString never take effect. The stored
                // strings are parsed with Float.valueOf, so only about seven significant digits
                // are kept.
                if (prefs.contains("latitude") && prefs.contains("longitude")) {
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(Float.valueOf(prefs.getString("latitude", "41.578518")), Float.valueOf(prefs.getString("longitude", "-85.804958"))), zoom);
                    Log.log("D", "animateCamera 1");
                    googleMap.animateCamera(cameraUpdate);
                } else {
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(41.578518, -85.804958), zoom);
                    Log.log("D", "animateCamera 2");
                    googleMap.animateCamera(cameraUpdate);
                }

                // Every thumbnail read and write in this class uses this directory, with files
                // named by listing id plus ".png"; the result of mkdirs is not checked.
                File f = new File(SharedFunctions.getFilesDirPath(getActivity()) + "/aquery/mapthumbnails/");
                if (!f.exists()) {
                        Log.log("D", "Download Image in ResultMap EXT DOES NOT EXIST");
                    f.mkdirs();
                }
                // Passes the static list rather than mCurrentVerticalListings; both are the same
                // object unless the static field was replaced after onCreateView.
                placePropertiesOnMap(VerticalsResults.currentVerticalListings,googleMap);
            }
        });

        return mainView;
    }

    /**
     * Writes the bitmap as a PNG and reports success; on any failure it tries not to leave a file
     * behind, because other code treats an existing file as a ready thumbnail.
     */
    private Boolean saveBitmap(File file, Bitmap bitmap) {
        Boolean result = false;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // PNG is lossless, so the quality argument has no effect. A null bitmap from a failed
            // download throws here; the catch leaves result false.
            result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            Log.log("D","Download Image in ResultMap exception 1 = " + e);
            e.printStackTrace();
        } finally {
            try {
                if (null != fos) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.log("D", "Download Image in ResultMap exception 2 = " + e);
                return false;
            }
        }
        // FileOutputStream has already created the file, so a failed compress would otherwise
        // leave an empty file that file.exists() checks would accept as cached. A failing close
        // returns false earlier and skips this delete.
        if (!result) {
            file.delete();
        }
        return result;
    }

    /**
     * Builds the longitude half of a list of offset pairs; the value at index i is meant to be
     * combined with index i of getCircularLatitudes for the same diff and num. With diff 0.00016
     * and num 12, delta is about 0.0000133 and the list holds 48 values.
     */
    private ArrayList<Double> getCircularLongitudes(double diff, double num) {
        // distance change between each
        double delta = diff /num;
        ArrayList<Double> indexes = new ArrayList<>();
        // Counts down from num to 2 and adds four entries per step with signs +, -, -, +. With num
        // 12 that gives 11 steps, 44 entries, and magnitudes from 12*delta (equal to diff up to
        // rounding) down to 2*delta.
        for(int i=(int)num;i>1;i--) {
            for(int k=0;k<4;k++) {
            if(k == 1 || k == 2) {
                    indexes.add(i*delta*-1.0);
            } else {
                    indexes.add(i*delta);
            }
            }
        }
        ArrayList<Double> final2 = new ArrayList<>();
        ArrayList<Double> center = new ArrayList<>();

        // The first two longitudes, +diff and -diff, pair with the two 0.0 latitudes, so the first
        // two listings in a group move straight east and west.
        center.add(diff);
        center.add(diff*(-1.0));

        // half offsets go right after the full ones, all others follow
        for(int i=0;i<indexes.size();i++) {
            double num2 = indexes.get(i);
            // This is exact double equality, so entries move only when i*delta rounds to exactly
            // diff/2, which with num 12 can only be i = 6. Either way, the list length stays at
            // 48.
            if(num2 == diff/2.0 || num2 == diff/2.0*-1.0) {
                center.add(indexes.get(i));
            } else {
                final2.add(indexes.get(i));
            }
        }
        center.addAll(final2);
        // deal with the base lng value
        center.add(0.0);
        center.add(0.0);
        Log.log("D","Longitudes = " + center.toString());
        return center;
    }

    /**
     * Builds the latitude half of the offset pairs, in the same order of sections as
     * getCircularLongitudes, so both lists have equal length for the same diff and num.
     */
    private ArrayList<Double> getCircularLatitudes(double diff, double num) {
        // distance change between each
        double delta = diff /num;
        //indexes now has all the changes that needs to be added/subtracted to the original lat/lng
        ArrayList<Double> indexes = new ArrayList<>();
        // Counts up from 1 to num - 1 with signs +, -, +, -. With num 12 that gives 44 entries of
        // magnitude delta up to 11*delta. This is the opposite order to the longitudes, so at the
        // same index a small latitude step is paired with a large longitude step.
        for(int i=1;(double)i<num;i++) {
            for(int k=0;k<4;k++) {
                if(k%2==1) {
                    indexes.add(i*delta*-1.0);
                } else {
                    indexes.add(i*delta);
                }
            }
        }

        ArrayList<Double> final2 = new ArrayList<>();
        ArrayList<Double> center = new ArrayList<>();

        //deal with the base lat value
        center.add(0.0);
        center.add(0.0);

        // half offsets go right after the base ones, all others follow
        for(int i=0;i<indexes.size();i++) {
            double num2 = indexes.get(i);
            // When the exact-equality test matches in both lists, indexes 2 to 5 pair as (+h,+h),
            // (-h,-h), (+h,-h), (-h,+h) with h = diff/2, which gives four diagonal points.
            if(num2 == diff/2.0 || num2 == diff/2.0*-1.0) {
                center.add(indexes.get(i));
            } else {
                final2.add(indexes.get(i));
            }
        }
        center.addAll(final2);
        // These pair with the two trailing 0.0 longitudes.
        center.add(diff);
        center.add(diff*(-1.0));
        Log.log("D", "Latitudes = " + center.toString());
        return center;
    }


    /**
     * Sorts and centers on the listings, optionally offsets duplicate coordinates, then registers
     * them with a ClusterManager and installs the renderer, the info window adapter and both click
     * listeners. Each step has its own try block, so a failure in one does not stop the later
     * ones.
     */
    private void placePropertiesOnMap(ArrayList<VerticalListing> propertiesArr, final GoogleMap map) {
        try {
            final ClusterManager<VerticalListing> mClusterManager = new ClusterManager<>(getActivity(), map);
            // The ClusterManager must receive camera-idle events to recompute clusters, and marker
            // and info window clicks so it can dispatch them to the item listeners set below.
            map.setOnCameraIdleListener(mClusterManager);
            map.setOnMarkerClickListener(mClusterManager);
            map.setOnInfoWindowClickListener(mClusterManager);

            // Normal map tiles are used for home or auto mode, and satellite imagery for
            // everything else.
            if (MainApplication.isHome || MainApplication.isAuto) {
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            } else {
                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            }
            try {

                // Collections.sort is stable, so sorting by latitude and then by longitude leaves
                // the list ordered by longitude, with ties ordered by latitude. A coordinate that
                // does not parse throws NumberFormatException, which jumps to the catch below and
                // skips centering and offsets. The items are still added afterwards.
                Collections.sort(propertiesArr, new Comparator<VerticalListing>() {
                    public int compare(VerticalListing obj1, VerticalListing obj2) {
                        double distance1 = Double.parseDouble(obj1.getmLatitude());
                        double distance2 = Double.parseDouble(obj2.getmLatitude());
                        return Double.compare(distance1, distance2);
                    }
                });
                Collections.sort(propertiesArr, new Comparator<VerticalListing>() {
                    public int compare(VerticalListing obj1, VerticalListing obj2) {
                        double distance1 = Double.parseDouble(obj1.getmLongitude());
                        double distance2 = Double.parseDouble(obj2.getmLongitude());
                        return Double.compare(distance1, distance2);
                    }
                });

                // The center is the longitude midpoint of the westmost and eastmost listings, with
                // the average of those same two listings' latitudes. Example: (41.0,-86.0),
                // (42.0,-85.5) and (41.4,-85.0) sort by longitude to first (41.0,-86.0) and last
                // (41.4,-85.0), which gives a center of (41.2,-85.5). An empty list throws here
                // and is caught below.
                double averageLatitude = (Double.parseDouble(propertiesArr.get(0).getmLatitude()) + Double.parseDouble(propertiesArr.get(propertiesArr.size() - 1).getmLatitude())) / 2;
                double averageLongitude = (Double.parseDouble(propertiesArr.get(0).getmLongitude()) + Double.parseDouble(propertiesArr.get(propertiesArr.size() - 1).getmLongitude())) / 2;
                // Despite its name, this value is used as the camera zoom level of 14.
                float targetFontSize = 14;
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(averageLatitude, averageLongitude),targetFontSize);
                map.moveCamera(cameraUpdate);
                //Automative - detect duplicate Lat/Long, if there are any, shift the markers so they will not overlap
                if(MainApplication.isAuto) {
                    // Each key is a one-entry map from the latitude string to the longitude
                    // string. HashMap equality compares contents, so listings whose coordinate
                    // strings match exactly share a group, while "41.5" and "41.50" form separate
                    // groups.
                    HashMap<HashMap<String,String>,ArrayList<VerticalListing>> result = new HashMap<>();
                    // With these arguments each list has 48 entries, and the same index is used in
                    // both lists to form one offset pair.
                    ArrayList<Double> latitudeTuples = getCircularLatitudes(0.00016,12);
                    ArrayList<Double> longitudeTuples = getCircularLongitudes(0.00016,12);
                    //1) Find the dupes and add them to a hashmap
                    for(VerticalListing l : propertiesArr) {
                        HashMap<String,String> addMe = new HashMap<>();
                        addMe.put(l.getmLatitude(),l.getmLongitude());
                        if(result.containsKey(addMe)) {
                            ArrayList<VerticalListing> modify = result.get(addMe);
                            modify.add(l);
                        } else {
                            HashMap<String,String> addMe2 = new HashMap<>();
                            ArrayList<VerticalListing> maybeDupe = new ArrayList<>();
                            addMe2.put(l.getmLatitude(),l.getmLongitude());
                            maybeDupe.add(l);
                            result.put(addMe2,maybeDupe);
                        }
                    }
                    //2) have the dupes list but need to go into that list of listings and edit the longitude/latitude one by one
                    try {
                        for(ArrayList<VerticalListing> dupeSet : result.values()) {
                            // The listing at position i in its group gets offset pair i modulo the
                            // list size (48 here). A group of one is left in place, and
                            // positions past 47 reuse offsets from the start.
                            if (dupeSet.size() < 2) {
                                continue;
                            }
                            for(int i=0;i<dupeSet.size();i++) {
                                VerticalListing v = dupeSet.get(i);
                                // The shifted values are written back into the listing objects as
                                // strings, so the cluster manager, the camera moves and any later
                                // reader see the moved position. Example: a second duplicate at
                                // (41.0,-86.0) takes pair 1, (0.0, -0.00016), and ends at
                                // (41.0,-86.00016); the first duplicate also moves, to longitude
                                // -85.99984.
                                double lat = Double.parseDouble(v.getmLatitude());
                                double lng = Double.parseDouble(v.getmLongitude());
                                lat += latitudeTuples.get( i % latitudeTuples.size());
                                double lng2 = longitudeTuples.get( i % longitudeTuples.size());

                                v.setmLatitude(""+lat);
                                v.setmLongitude(""+(lng+lng2));
                            }
                        }
                    } catch (Exception e) {
                        Log.log("D","resultMapDebug issue with changing lat/long = " + e.toString());
                    }


                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // This runs even if sorting, centering or offsetting threw earlier, so markers still
            // appear, possibly without the camera move.
            mClusterManager.addItems(propertiesArr);
            final OwnIconRendered mOwnIconRenderer = new OwnIconRendered(getActivity(), map, mClusterManager);
            // Outside home mode, shouldRenderAsCluster returns false, so each listing is drawn as
            // its own marker; the title searches in the click listener rely on finding individual
            // markers.
            if (!MainApplication.isHome) {
                mOwnIconRenderer.setMarkersToCluster(false);
            }
            mClusterManager.setRenderer(mOwnIconRenderer);
            map.setInfoWindowAdapter(windowAdapter);
            try {
                // Return value: true consumes the tap, so the map does not show an info window or
                // move the camera itself; false lets the map show the info window built by
                // windowAdapter and center on the marker.
                mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<VerticalListing>() {
                    @Override
                    public boolean onClusterItemClick(VerticalListing stringClusterItem) {

                        AQuery aq = new AQuery(getActivity());
                        final File f = new File(SharedFunctions.getFilesDirPath(getActivity()) + "/aquery/mapthumbnails/");
                        if (!f.exists()) {
                            f.mkdirs();
                        }

                        // Set before any return, so that the info window the map may build next
                        // shows this listing.
                        clickedVerticalListing = stringClusterItem;
                        final File file = new File(f, clickedVerticalListing.getmId() + ".png");
                        // Branch for modes other than home; it always returns true and manages
                        // icons itself instead of using an info window.
                        if (!MainApplication.isHome) {
                            Log.log("D","EXPAND IMAGE ICON 1");
                            // getInfoWindow returns before assigning lastMarker when isHome is
                            // false, so in this branch the title search below is what normally
                            // runs.
                            if(windowAdapter.lastMarker != null) {
                                Log.log("D","EXPAND IMAGE ICON 2");
                                windowAdapter.lastMarker.setAnchor(1.5f,1);
                                windowAdapter.lastMarker.setIcon(getIconAfterTouch(getActivity(), clickedVerticalListing));
                            } else {
                                Log.log("D","EXPAND IMAGE ICON 3 last marker is null?");
                                // find the marker of the clicked listing by its title
                                Collection<Marker> markerCollection = mClusterManager.getMarkerCollection().getMarkers();
                                Log.log("D","Download Image ICON CANT SET ICON markerCollection = " + markerCollection.size());
                                String mIdShow = clickedVerticalListing.getmId();
                                for (Marker mk : markerCollection) {
                                    if (mIdShow.equals(mk.getTitle())) {
                                        Log.log("D","Download Image ICON CANT SET ICON FOUND IT SET IT 1 " + mk.getPosition().toString());
                                        // Reference equality: a second tap on the listing that is
                                        // already expanded opens the detail screen instead of
                                        // expanding it again.
                                        if(lastClickedVerticalListing == clickedVerticalListing) {// clicked twice, go to the detail page
                                            Log.log("D","Clicked and Now go to detail");
                                            Intent intent = new Intent(getActivity(), VerticalsDetail.class);
                                            // only open the detail page when the listing has its JSON
                                            if (!stringClusterItem.getmObjectJSON().equals("")) {
                                                intent.putExtra("objectJSON", clickedVerticalListing.getmObjectJSON());
                                                // The detail screen receives "House" as the type
                                                // when the current vertical is "Home", and the
                                                // listing's own type otherwise.
                                                if (!VerticalsResults.mCurrentVertical.equals("Home")) {
                                                    intent.putExtra("objectType", stringClusterItem.getmType());
                                                } else {
                                                    intent.putExtra("objectType", "House");
                                                }
                                                startActivity(intent);
                                            }
                                        } else {
                                            // Shrinks the previously expanded marker back to its
                                            // compact icon at half opacity before another marker
                                            // is expanded.
                                            if (mLastMarker != null && lastClickedVerticalListing != null) {
                                                Log.log("D","Set Anchor 1 vals = 1.5f 1");
                                                mLastMarker.setIcon(getIconAfterDownload(getActivity(), lastClickedVerticalListing));
                                                mLastMarker.setAnchor(.5f, 1);
                                                mLastMarker.setAlpha(.5f);
                                            }
                                            mLastMarker = mk;
                                            lastClickedVerticalListing = clickedVerticalListing;
                                            Log.log("D","Set Anchor 2.1 vals = 1.5f 1 ");
                                            // Expands the tapped marker to the wide icon at full
                                            // opacity and pans to it, keeping the current zoom.
                                            mk.setAlpha(1f);
                                            mk.setIcon(getIconAfterTouch(getActivity(), clickedVerticalListing));
                                            mk.setAnchor(.5f, 1);
                                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(clickedVerticalListing.getmLatitude()), Double.valueOf(clickedVerticalListing.getmLongitude())), map.getCameraPosition().zoom);
                                            map.animateCamera(cameraUpdate);
                                            Log.log("D","Download Image ICON CANT SET ICON FOUND IT SET IT 2 " + mk.getPosition().toString());
                                        }
                                    } else {
                                        // Every marker other than the tapped one is made flat and
                                        // dimmed to half opacity, so after a tap only the selected
                                        // marker is drawn at full opacity.
                                        mk.setFlat(true);
                                        mk.setAlpha(.5f);
                                    }
                                }

                            }
                            return true;
                        }
                        // Home-mode branch: it returns false so the map shows the info window, and
                        // it fetches a thumbnail for that window when none is cached.
                        if (clickedVerticalListing.getmImage().size() > 0) {
                            if (!file.exists()) {
                                Log.log("D", "Download Image call the download");
                                // Only the first image URL is used, with the substring "&w=400"
                                // replaced by "&w=80" before the request.
                                aq.ajax(((String) clickedVerticalListing.getmImage().get(0)).replace("&w=400", "&w=80"), Bitmap.class, new AjaxCallback<Bitmap>() {
                                    @Override
                                    public void callback(String imgurl, Bitmap object, AjaxStatus status) {
                                        Log.log("D", "Download Image in ResultMap status = " + status.getCode());
                                        // After saving, it re-shows the info window so it is
                                        // rebuilt with the new file; an info window is drawn once
                                        // as a snapshot and does not update by itself.
                                        saveBitmap(file, object);
                                        if (windowAdapter.lastMarker != null) {
                                            windowAdapter.lastMarker.showInfoWindow();
                                        }
                                    }
                                });
                                // The info window shown now displays the placeholder until the
                                // download callback above re-shows it.
                                return false;
                            }
                            Log.log("D", "Download Image IS COMPLETE");
                            // Clears lastMarker when the thumbnail is already cached;
                            // getInfoWindow sets it again when the map builds the window.
                            windowAdapter.lastMarker = null;
                            return false;
                        }
                        Log.log("D", "Download Image HAS NO IMAGE COMPLETE");
                        return false;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Tapping an info window opens the detail screen for that listing, but only when
                // it has JSON; a toast with the title is shown in every case.
                mClusterManager.setOnClusterItemInfoWindowClickListener(new ClusterManager.OnClusterItemInfoWindowClickListener<VerticalListing>() {
                    @Override

                    public void onClusterItemInfoWindowClick(VerticalListing stringClusterItem) {
                        Log.log("D", "ClusterItemClick onClusterItemInfoWindowClick ");
                        clickedVerticalListing = stringClusterItem;
                        Toast.makeText(getActivity(), "Clicked on Item " + stringClusterItem.getmTitle(), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getActivity(), VerticalsDetail.class);
                        // only open the detail page when the listing has its JSON
                        if (!stringClusterItem.getmObjectJSON().equals("")) {
                            intent.putExtra("objectJSON", stringClusterItem.getmObjectJSON());
                            intent.putExtra("objectType", stringClusterItem.getmType());
                            startActivity(intent);

                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private Marker mLastMarker = null;

    /**
     * Draws each listing as a bitmap icon built from a layout, and decides whether groups render
     * as clusters; setMarkersToCluster(false) turns clustering off completely.
     */
    private class OwnIconRendered extends DefaultClusterRenderer<VerticalListing> {

        Context mContext;
        AQuery aq;
        GoogleMap mMap;
        private ClusterManager<VerticalListing> mClusterManager;
        /**
         * A cluster needs more than this many items, so with 1 only groups of two or more listings
         * render as a cluster.
         */
        private static final int MIN_CLUSTER_SIZE = 1;

        public OwnIconRendered(final Context context, final GoogleMap map, final ClusterManager<VerticalListing> clusterManager) {
            super(context, map, clusterManager);
            mContext = context;
            aq = new AQuery(context);
            mMap = map;
            mClusterManager = clusterManager;
        }

        @Override
        protected void onBeforeClusterItemRendered(final VerticalListing stringClusterItem, MarkerOptions markerOptions) {
            try {
                View marker;
                if (!MainApplication.isHome) {

                    marker = getActivity().getLayoutInflater().inflate(R.layout.custom_map_popup3, null);
                    try {
                        // A 96dp square is used when the first image URL is non-empty, and
                        // wrap_content otherwise; if the check itself throws, the square size is
                        // used.
                        if(stringClusterItem.getmImage().size()>0 && !stringClusterItem.getmImage().get(0).equals("")) {
                            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, getResources().getDisplayMetrics());
                            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, getResources().getDisplayMetrics());
                            marker.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
                        } else {
                            marker.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                        }
                    } catch(Exception e) {
                            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, getResources().getDisplayMetrics());
                            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, getResources().getDisplayMetrics());
                            marker.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

                    }
                    AutofitTextView tv = (AutofitTextView) marker.findViewById(R.id.num_txt);
                    // The label is the title, except in the "Home" vertical, where it is the
                    // bottom-right text.
                    if(!VerticalsResults.mCurrentVertical.equals("Home")) {
                        tv.setText(stringClusterItem.getmTitle());
                    } else {
                        tv.setText(stringClusterItem.getmTextBottomRight());
                    }
                    ImageView mynewimgView = (ImageView) marker.findViewById(R.id.icon_image);
                    AQuery aq = new AQuery(getActivity());
                    final File f = new File(SharedFunctions.getFilesDirPath(getActivity()) + "/aquery/mapthumbnails/");
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                    final File file = new File(f, stringClusterItem.getmId()+ ".png");
                    // Three cases: no cached file with at least one image URL starts a download
                    // and draws the icon without a picture for now; no image URLs hides the image
                    // view; otherwise the cached file is decoded into the view.
                    if (!file.exists() && stringClusterItem.getmImage().size()>0) {
                        Log.log("D", "Download Image ICON call the download");
                        aq.ajax(((String) stringClusterItem.getmImage().get(0)).replace("&w=400", "&w=80"), Bitmap.class, new AjaxCallback<Bitmap>() {
                            @Override
                            public void callback(String imgurl, Bitmap object, AjaxStatus status) {
                                Log.log("D", "Download Image ICON in ResultMap status = " + status.getCode() + " url = " + imgurl);
                                saveBitmap(file, object);
                                // The bitmap is saved before this check, so the cache is filled
                                // even when the fragment has already been detached.
                                if (getActivity() == null) {
                                    return;
                                }
                                // Re-clustering re-renders markers, and the cached file now
                                // exists, so newly built icons include the picture.
                                mClusterManager.cluster();
                                // If an info window marker has been recorded, that marker gets the
                                // rebuilt compact icon; otherwise the marker whose title equals
                                // this listing's id is updated.
                                if(windowAdapter.lastMarker != null) {
                                    Log.log("D", "Download Image ICON SET ICON");
                                    windowAdapter.lastMarker.setIcon(getIconAfterDownload(mContext, stringClusterItem));
                                } else {
                                    Log.log("D","Download Image ICON CANT SET ICON try recluster?");
                                    // find the marker of this listing by its title
                                    Collection<Marker> markerCollection = mClusterManager.getMarkerCollection().getMarkers();
                                    Log.log("D","Download Image ICON CANT SET ICON markerCollection = " + markerCollection.size());
                                    String mIdShow = stringClusterItem.getmId();
                                    for (Marker mk : markerCollection) {
                                        if (mIdShow.equals(mk.getTitle())) {
                                            Log.log("D","Download Image ICON CANT SET ICON FOUND IT SET IT");
                                            mk.setIcon(getIconAfterDownload(mContext, stringClusterItem));
                                            break;
                                        }
                                    }
                                }
                            }
                        });
                    } else if(stringClusterItem.getmImage().size()==0){
                        mynewimgView.setVisibility(View.GONE);
                    } else {
                        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                        bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        // ARGB_8888 keeps full color and alpha for the cached PNG.
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), bmOptions);
                        mynewimgView.setImageBitmap(bitmap);
                    }

                } else {
                    // Home mode uses a different, text-only layout showing the bottom-right text
                    // and has no thumbnail.
                    marker = getActivity().getLayoutInflater().inflate(R.layout.custom_map_popup2, null);
                    TextView tv = (TextView) marker.findViewById(R.id.num_txt);
                    tv.setText(stringClusterItem.getmTextBottomRight());
                }

                // IconGenerator renders the view onto a white bubble and returns it as a bitmap
                // for the marker.
                IconGenerator iconGenerator = new IconGenerator(getActivity());
                iconGenerator.setColor(mContext.getResources().getColor(R.color.md_white_1000));
                iconGenerator.setContentView(marker);
                Bitmap icon = iconGenerator.makeIcon();
                // The listing id becomes the marker title; the searches in the click listener and
                // in the download callback find markers by this value.
                markerOptions.title(stringClusterItem.getmId());
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
                // An anchor of (0.5, 1) puts the bottom center of the icon on the listing's
                // coordinate.
                markerOptions.anchor(.5f,1);
                super.onBeforeClusterItemRendered(stringClusterItem, markerOptions);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        private boolean shouldCluster = true;

        public void setMarkersToCluster(boolean shouldCluster) {
            this.shouldCluster = shouldCluster;
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster<VerticalListing> cluster) {
            // Clusters render only when clustering is enabled and the group holds more than
            // MIN_CLUSTER_SIZE items, for example 2 or more.
            return shouldCluster && cluster.getSize() > MIN_CLUSTER_SIZE;
        }

    }


    /**
     * Builds a custom info window only in home mode, showing the clicked listing's thumbnail and
     * two text fields.
     */
    private class ownWindowAdapter implements GoogleMap.InfoWindowAdapter{
        Marker lastMarker;
        @Override
        public View getInfoWindow(Marker m) {
            Log.log("D", "Download Image get INFO window");
            // Returning null here makes the map fall back to getInfoContents, which also returns
            // null.
            if (!MainApplication.isHome) {
                return null;
            }
            // Remembered so that download callbacks can re-show the window or change this marker's
            // icon later.
            lastMarker = m;
            AQuery aq = new AQuery(getActivity());
            View v = getActivity().getLayoutInflater().inflate(R.layout.custom_info_window, null);

            TextView tv = (TextView) v.findViewById(R.id.text_top);
            TextView tv2 = (TextView) v.findViewById(R.id.text_bottom);
            ImageView img = (ImageView) v.findViewById(R.id.home_image);
            LinearLayout lay = (LinearLayout) v.findViewById(R.id.text_container);


            File f = new File(SharedFunctions.getFilesDirPath(getActivity()) + "/aquery/mapthumbnails/");
            // The content comes from clickedVerticalListing rather than from the marker passed in,
            // which relies on the click listener having set that field first.
            File file = new File(f, clickedVerticalListing.getmId() + ".png");

            if (file.exists()) {
                Log.log("D","Download Image in ResultMap in ownWindowAdapter file exists, get the BITMAP");
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), bmOptions);
                img.setImageBitmap(bitmap);
            } else {
                // The placeholder stays until a download saves the file and the window is shown
                // again.
                img.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.placeholder));
            }

            try {
                tv.setText(clickedVerticalListing.getmTextTopRight());
                tv2.setText(clickedVerticalListing.getmTextBottomLeft());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return v;
        }


        @Override
        public View getInfoContents(Marker m) {
            Log.log("D", "Marker Clicked getInfoContents = " + m.getId() );
            return null;
        }
    }

    @Override
    public void onResume() {
        // Each MapView lifecycle call is guarded because mapView is set to null in onDestroyView.
        if (mapView != null) {
            mapView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Setting mapView to null after destroying it stops onDestroy from destroying it a second
        // time.
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    /**
     * Builds the compact 96dp icon with the listing's label and cached thumbnail; it is used after
     * a download finishes and to shrink a previously expanded marker.
     */
    private BitmapDescriptor getIconAfterDownload(Context mContext,VerticalListing stringClusterItem) {
        Log.log("D","Download Image ICON getIconAfterDownload");
        View marker;

        marker = getActivity().getLayoutInflater().inflate(R.layout.custom_map_popup3, null);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, getResources().getDisplayMetrics());
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, getResources().getDisplayMetrics());
        marker.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        AutofitTextView tv = (AutofitTextView) marker.findViewById(R.id.num_txt);
        if(!VerticalsResults.mCurrentVertical.equals("Home")) {
            tv.setText(stringClusterItem.getmTitle());
        } else {
            tv.setText(stringClusterItem.getmTextBottomRight());
        }
        ImageView mynewimgView = (ImageView) marker.findViewById(R.id.icon_image);

        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

        File f = new File(SharedFunctions.getFilesDirPath(getActivity()) + "/aquery/mapthumbnails/");
        final File file = new File(f, stringClusterItem.getmId() + ".png");
        // decodeFile returns null when the file is missing or cannot be decoded, which leaves the
        // image view empty rather than failing.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), bmOptions);
        mynewimgView.setImageBitmap(bitmap);

        IconGenerator iconGenerator = new IconGenerator(getActivity());
        iconGenerator.setColor(mContext.getResources().getColor(R.color.md_white_1000));

        iconGenerator.setContentView(marker);

        Bitmap icon = iconGenerator.makeIcon();

    return  BitmapDescriptorFactory.fromBitmap(icon);
    }

        /**
         * Builds the expanded icon, 288dp wide by 96dp high, with the title, the top-right text as
         * a subtitle and the cached thumbnail; it is shown on the marker selected by the first
         * tap.
         */
        private BitmapDescriptor getIconAfterTouch(Context mContext,VerticalListing stringClusterItem) {
            Log.log("D","EXPAND IMAGE ICON getIconAfterTouch 1");
            View marker;

            marker = getActivity().getLayoutInflater().inflate(R.layout.custom_map_popup4, null);

            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, getResources().getDisplayMetrics());
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 288, getResources().getDisplayMetrics());
            marker.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            AutofitTextView tv = (AutofitTextView) marker.findViewById(R.id.title);
                tv.setText(stringClusterItem.getmTitle());
                AutofitTextView tv2 = (AutofitTextView) marker.findViewById(R.id.sub_title);
                 tv2.setText(stringClusterItem.getmTextTopRight());
            ImageView mynewimgView = (ImageView) marker.findViewById(R.id.icon_image);
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

            File f = new File(SharedFunctions.getFilesDirPath(getActivity()) +"/aquery/mapthumbnails/");
            final File file = new File(f, stringClusterItem.getmId() + ".png");
            // As in getIconAfterDownload, a missing thumbnail file gives a null bitmap and an
            // empty image area.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), bmOptions);
            mynewimgView.setImageBitmap(bitmap);

            IconGenerator iconGenerator = new IconGenerator(getActivity());
            iconGenerator.setColor(mContext.getResources().getColor(R.color.md_white_1000));

            iconGenerator.setContentView(marker);

        Bitmap icon = iconGenerator.makeIcon();

        return  BitmapDescriptorFactory.fromBitmap(icon);
    }


}
