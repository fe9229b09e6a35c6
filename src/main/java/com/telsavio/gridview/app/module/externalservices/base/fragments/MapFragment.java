/*
 * An abstract Android fragment that shows a list of items as clustered markers on a Google MapView
 * and opens a detail screen when a marker or clustered item is tapped. Items arrive through
 * setArguments, and the GoogleMap arrives later through getMapAsync. Both paths call
 * placePropertiesOnMap, which does nothing until the map, the items and an attached activity all
 * exist. Before placing markers it drops items with a zero coordinate, sorts and groups items at
 * identical coordinates, spreads each group on a small circle, and centers the camera on the
 * middle of their bounding box. Subclasses supply the popup title, and the host activity must be a
 * BaseResultActivity.
 */
package com.telsavio.gridview.app.module.externalservices.base.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.library.preferences.SPEnter2;
import com.library.utilities.StringUtils;
import com.library.views.AutofitTextView;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.externalservices.base.activities.BaseResultActivity;
import com.telsavio.gridview.app.module.externalservices.base.callbacks.OnItemClickListener;
import com.telsavio.gridview.app.module.externalservices.base.callbacks.OnMapLoadedCallback;
import com.telsavio.gridview.app.module.externalservices.base.models.BaseItem;
import com.telsavio.gridview.app.module.externalservices.base.popups.GridItemPopup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class MapFragment<T extends BaseItem> extends Fragment {

    /**
     * placePropertiesOnMap filters a copy of this list, but the copy holds the same item objects,
     * so the spreading step writes the new coordinates into these same items.
     */
    ArrayList<T> items;
    MapView mapView;
    /**
     * Stays null until onMapReady runs; every method that uses it checks for null first.
     */
    GoogleMap googleMap;

    /**
     * The fallback camera center, read from preferences in onCreateView; it is 0,0 when either
     * value is missing or cannot be parsed.
     */
    private double defaultLatitudeFromBbe, defaultLongitudeFromBbe;
    private ImageView btnToggleLayer;

    /**
     * Radius of the circle used to spread items that share a location: 1 / 20000 = 0.00005
     * degrees.
     */
    private static final int DIVISOR_FOR_COORDINATE = 20000;

    private OnMapLoadedCallback onMapLoadedCallback;

    /**
     * This may run before the map is ready; placePropertiesOnMap then returns without work, and
     * onMapReady places the items later. The cast is unchecked, so the bundle must hold a list of
     * T.
     */
    @Override
    public void setArguments(Bundle args) {
        if (args != null) {
            if (args.containsKey("bundleItems") && args.getSerializable("bundleItems") != null) {
                this.items = (ArrayList<T>) args.getSerializable("bundleItems");
                placePropertiesOnMap();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_map, container, false);
        mapView = (MapView) view.findViewById(R.id.mapview);

        // set default center from bbe
        try {
            // parseDouble throws on null or malformed text; the catch resets both values, so a
            // good latitude is never paired with a default longitude.
            defaultLatitudeFromBbe = Double.parseDouble(SPEnter2.getString(getContext(), "latitude"));
            defaultLongitudeFromBbe = Double.parseDouble(SPEnter2.getString(getContext(), "longitude"));
        } catch (Exception e) {
            defaultLatitudeFromBbe = 0;
            defaultLongitudeFromBbe = 0;
        }

        btnToggleLayer = (ImageView) view.findViewById(R.id.btnToggleLayer);
        // Switches between satellite and normal; any map type other than satellite, including the
        // starting normal type, switches to satellite.
        btnToggleLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (googleMap != null) {
                    if (googleMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE) {
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    } else {
                        googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    }
                }
            }
        });
        // Initialise the MapView
        mapView.onCreate(savedInstanceState);
        // Set the map ready callback to receive the GoogleMap object
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                // Stored before placing markers, because placePropertiesOnMap returns early while
                // the field is null.
                googleMap = map;
                googleMap.getUiSettings().setAllGesturesEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                googleMap.getUiSettings().setMapToolbarEnabled(true);
                googleMap.setMyLocationEnabled(true);
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                // If the fragment is already detached, the camera move, marker placement and
                // loaded callback are all skipped.
                if (getActivity() != null) {
                    MapsInitializer.initialize(getActivity());
                    // Updates the location and zoom of the MapView
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(defaultLatitudeFromBbe,
                            defaultLongitudeFromBbe), 10);
                    // Moves to the default center at zoom 10; once items exist,
                    // placePropertiesOnMap then moves the camera to the items' middle at zoom 14.
                    googleMap.animateCamera(cameraUpdate);
                    // Covers the case where setArguments delivered items before the map existed.
                    placePropertiesOnMap();
                    // Fired only after markers have been placed, so a listener can rely on the map
                    // being set up.
                    if (onMapLoadedCallback != null)
                        onMapLoadedCallback.onMapLoaded();
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView needs the fragment's resume and pause forwarded to it; any exception is printed
        // and otherwise ignored.
        try {
            if (mapView != null) {
                mapView.onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (mapView != null) {
                mapView.onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * this is here to solve the problem for items with the same latitude and longitude then it will be clustered and
     * will be visible like one, to fix this problem we must edit each items if it has the same latitude and/or longitude
     * with the others, so we will put an item around the parent location...
     * to do this we need a few helper function; and must sort it by latitude and longitude.
     *
     * @param items that needs to be modified on the basis of their location
     * @return list of modified items that can be placed on the map without crushing...
     */
    private List<T> newListWithRandomPlaceIfLocationIsNearAnother(List<T> items) {
        // first sort these items by latitude then by longitude
        Collections.sort(items, new Comparator<BaseItem>() {
            @Override
            public int compare(BaseItem leftObj, BaseItem rightObj) {
                // Sorting by latitude, then longitude, puts identical coordinates next to each
                // other, which getItemsGroupBySameLocation relies on. Example: (1,2), (0.5,3),
                // (1,2) sorts to (0.5,3), (1,2), (1,2), giving the groups [(0.5,3)] and
                // [(1,2),(1,2)].
                int i = Double.compare(leftObj.getLatitude(), rightObj.getLatitude());
                if (i == 0) {
                    return Double.compare(leftObj.getLongitude(), rightObj.getLongitude());
                }
                return i;
            }
        });
        //now we must group them to the same like location
        List<List<T>> allItemsGroupBySameLocation = getItemsGroupBySameLocation(items);
        //here we must edit all our items latitude and longitude and thus to place few of them around one original location where we have more than one item
        editItemsGroupByAroundLocation(allItemsGroupBySameLocation);
        //and now all these items have another +- value of latitude and longitude. so now if we cluster them they will show themselves like a separate.
        return getNewItemsListFromGroupedBy(allItemsGroupBySameLocation);
    }

    /**
     * Flattens the groups back into one list, keeping the sorted order.
     */
    private List<T> getNewItemsListFromGroupedBy(List<List<T>> groupedList) {
        List<T> newItemList = new ArrayList<>();
        for (List<T> singleLocationGroup : groupedList) {
            newItemList.addAll(singleLocationGroup);
        }
        return newItemList;
    }

    /**
     * get all items that has same latitude and longitude and replace this latitude and longitude with another close value around the original
     *
     * @param allItemsGroupBySameLocation all items that are grouped by same location
     */
    private void editItemsGroupByAroundLocation(List<List<T>> allItemsGroupBySameLocation) {
        // Groups of one are left alone. A group of n items gets angles 0, 360/n, 2·360/n and so
        // on, using integer division. With n = 2 the angles are 0 and 180; for an item at (10, 20)
        // the first moves to longitude 20.00005 and the second to 19.99995, with latitude changing
        // by almost nothing. With n = 7, parts is 51, so the last angle is 306 and the gap before
        // 360 is wider.
        for (List<T> singleGroupWithSameLocation : allItemsGroupBySameLocation) {
            if (singleGroupWithSameLocation.size() > 1) {
                int parts = 360 / singleGroupWithSameLocation.size();
                int partOfPartsDegrees = 0;
                for (T item : singleGroupWithSameLocation) {
                    double myLongitude = item.getLongitude();
                    double myLatitude = item.getLatitude();
                    // so we use the unit circle here to find place around the parent location
                    double angle = partOfPartsDegrees;
                    myLongitude += (Math.cos(Math.toRadians(angle))) / DIVISOR_FOR_COORDINATE;
                    myLatitude += (Math.sin(Math.toRadians(angle))) / DIVISOR_FOR_COORDINATE;
                    item.setLongitude(myLongitude);
                    item.setLatitude(myLatitude);
                    partOfPartsDegrees += parts;
                }
            }
        }
    }

    /**
     * Collects runs of equal coordinates from an already sorted list, using exact double equality,
     * so points that differ in any digit land in separate groups. The outer loop has no increment:
     * when the inner loop meets a different item, it moves i to that index and breaks. An empty
     * list gives an empty result.
     */
    private List<List<T>> getItemsGroupBySameLocation(List<T> items) {
        List<List<T>> allItemsGroupBySameLocation = new ArrayList<>();
        for (int i = 0; i < items.size(); ) {
            List<T> singleGroupWithSameLocation = new ArrayList<>();
            int j;
            for (j = i; j < items.size(); j++) {
                if (items.get(i).getLatitude() == items.get(j).getLatitude()
                        && items.get(i).getLongitude() == items.get(j).getLongitude()) {
                    singleGroupWithSameLocation.add(items.get(j));
                } else {
                    i = j;
                    break;
                }
            }
            allItemsGroupBySameLocation.add(singleGroupWithSameLocation);
            // Reaching the end means the final run is done. Without this break, i would stay at
            // that run's start and the same group would be added forever.
            if (j == items.size()) {
                break;
            }
        }
        return allItemsGroupBySameLocation;
    }

    /**
     * remove all items with latitude or longitude = 0
     *
     * @param items from which will be removed coordinate = 0
     * @return list of modified items
     */
    private List<T> removeItemWithoutLocation(List<T> items) {
        // Works on a copy so the caller's list keeps its size. The index advances only when
        // nothing was removed, because a removal shifts the next item into slot i.
        List<T> itemList = new ArrayList<>(items);
        for (int i = 0; i < itemList.size(); ) {
            // A value of exactly 0 on either axis counts as having no location, so a point lying
            // exactly on the equator or the prime meridian is dropped too.
            if (itemList.get(i).getLatitude() == 0 || itemList.get(i).getLongitude() == 0) {
                itemList.remove(i);
            } else {
                i++;
            }
        }
        return itemList;
    }

    /**
     * Returns the midpoint between the lowest and highest latitude, not the mean. Example: 10, 12
     * and 20 give (20 + 10) / 2 = 15. A null or empty list gives the default latitude.
     */
    private double getMiddleLatitude(List<T> list) {
        double maxLat;
        double minLat;
        double middleLatitude;
        if (list != null && list.size() > 0) {
            maxLat = list.get(0).getLatitude();
            minLat = list.get(0).getLatitude();
            for (int i = 1; i < list.size(); i++) {
                if (list.get(i).getLatitude() > maxLat) {
                    maxLat = list.get(i).getLatitude();
                } else if (list.get(i).getLatitude() < minLat) {
                    minLat = list.get(i).getLatitude();
                }
            }
        } else {
            minLat = defaultLatitudeFromBbe;
            maxLat = defaultLatitudeFromBbe;
        }
        middleLatitude = (maxLat + minLat) / 2;
        return middleLatitude;
    }

    /**
     * Same min/max midpoint as getMiddleLatitude, applied to longitude, with the default longitude
     * used for a null or empty list.
     */
    private double getMiddleLongitude(List<T> list) {
        double maxLong;
        double minLong;
        double middleLongitude;
        if (list != null && list.size() > 0) {
            maxLong = list.get(0).getLongitude();
            minLong = list.get(0).getLongitude();
            for (int i = 1; i < list.size(); i++) {
                if (list.get(i).getLongitude() > maxLong) {
                    maxLong = list.get(i).getLongitude();
                } else if (list.get(i).getLongitude() < minLong) {
                    minLong = list.get(i).getLongitude();
                }
            }
        } else {
            maxLong = defaultLongitudeFromBbe;
            minLong = defaultLongitudeFromBbe;
        }
        middleLongitude = (maxLong + minLong) / 2;
        return middleLongitude;
    }

    /**
     * Called from both setArguments and onMapReady; synchronized so that two calls cannot build
     * managers on the same map at once.
     */
    private synchronized void placePropertiesOnMap() {
        if (googleMap != null && items != null && getActivity() != null) {
            try {
                // Removes the markers from any earlier call; each call builds a new ClusterManager
                // and points the map's listeners at it.
                googleMap.clear();
                final ClusterManager<T> mClusterManager = new ClusterManager<>(getContext(), googleMap);
                mClusterManager.clearItems();
                // Camera idle events let the manager recluster; marker and info-window clicks go
                // to the manager, which passes them to the listeners set below.
                googleMap.setOnCameraIdleListener(mClusterManager);
                googleMap.setOnMarkerClickListener(mClusterManager);
                googleMap.setOnInfoWindowClickListener(mClusterManager);
                //here we handle the problem for listings that has the same latitude and longitude
                List<T> newItems = newListWithRandomPlaceIfLocationIsNearAnother(removeItemWithoutLocation(items));
                // When every item was filtered out, both helpers return the default center, so the
                // camera still moves, to zoom 14.
                double middleLatitude = getMiddleLatitude(newItems);
                double middleLongitude = getMiddleLongitude(newItems);
                centerMap(middleLatitude, middleLongitude, 14);
                mClusterManager.addItems(newItems);
                mClusterManager.setRenderer(new OwnIconRendered(getActivity(), googleMap, mClusterManager));
                mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<T>() {
                    @Override
                    public boolean onClusterClick(Cluster<T> cluster) {
                        // Shows every item of the tapped cluster in a popup; tapping a row opens
                        // that item's detail screen.
                        if (cluster.getItems().size() > 0) {
                            GridItemPopup mResultPopup = new GridItemPopup(getActivity(), new OnItemClickListener<T>() {
                                @Override
                                public void onItemClick(T item) {
                                    openDetailActivity(item);
                                }
                            });

                            // The cluster's items are copied into a List of BaseItem, the element
                            // type the popup's init is called with here.
                            List<BaseItem> baseItemList = new ArrayList<>();
                            baseItemList.addAll(cluster.getItems());
                            mResultPopup.init(baseItemList, getPopupTitle());
                            mResultPopup.show();
                        }
                        // Returns false, so the click is not reported as consumed.
                        return false;
                    }
                });

                mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<T>() {
                    @Override
                    public boolean onClusterItemClick(T item) {
                        // A tap on a single, unclustered marker goes straight to the detail
                        // screen.
                        openDetailActivity(item);
                        return false;
                    }


                });
                mClusterManager.setOnClusterItemInfoWindowClickListener(new ClusterManager.OnClusterItemInfoWindowClickListener<T>() {
                    @Override
                    public void onClusterItemInfoWindowClick(T item) {
                        openDetailActivity(item);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Used as the heading of the popup shown when a cluster is tapped.
     */
    public abstract String getPopupTitle();

    /**
     * Jumps without animation, and does nothing before the map is ready.
     */
    public void centerMap(double lat, double lon, float zoom) {
        if (googleMap != null) {
            LatLng target = new LatLng(lat, lon);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(target, zoom));
        }
    }

    /**
     * Draws each single marker as a bubble made from a layout holding the item's title and its
     * first image, which is loaded over the network.
     */
    private class OwnIconRendered extends DefaultClusterRenderer<T> {
        /**
         * Never changed in this class, so clustering always depends only on cluster size.
         */
        private boolean shouldCluster = true; // flag to test no-clustering, default true
        Context mContext;
        private static final int MIN_CLUSTER_SIZE = 1;
        AQuery mAquery;
        GoogleMap mMap;

        OwnIconRendered(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
            super(context, map, clusterManager);
            this.mContext = context;
            mAquery = new AQuery(context);
            mMap = map;
        }

        @Override
        protected void onClusterItemRendered(T clusterItem, final Marker marker) {
            // Both sizes are in dp and are converted to pixels below; on a display with density
            // 2.0, 96 dp becomes 192 px.
            int MAX_WIDTH = 96;
            int MAX_HEIGHT = 96;

            // A fresh view is inflated for each marker, because the async callback below keeps
            // using it after this method returns.
            final View clusterIcon = getActivity().getLayoutInflater().inflate(R.layout.custom_map_popup3, null);
            final AutofitTextView numTxt = (AutofitTextView) clusterIcon.findViewById(R.id.num_txt);
            numTxt.setText(clusterItem.getTitle());

            final ImageView viewImage = (ImageView) clusterIcon.findViewById(R.id.icon_image);
            final int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MAX_HEIGHT, getResources().getDisplayMetrics());
            final int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MAX_WIDTH, getResources().getDisplayMetrics());
            // With no image list, an empty list or an empty first URL, the placeholder icon is
            // built at once, and the return skips the network request.
            if (clusterItem.getImage() == null || clusterItem.getImage().size() == 0 || StringUtils.isStringNullOrEmpty(clusterItem.getImage().get(0))) {
                viewImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.image_not_available));
                viewImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                clusterIcon.setLayoutParams(params);

                IconGenerator iconFactory = new IconGenerator(getActivity());
                iconFactory.setColor(mContext.getResources().getColor(R.color.md_white_1000));
                iconFactory.setContentView(clusterIcon);
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon()));
                return;
            }

            // Until this download finishes, the marker keeps the icon it was rendered with; the
            // callback then replaces it.
            mAquery.ajax(clusterItem.getImage().get(0), Bitmap.class, 0, new AjaxCallback<Bitmap>() {
                @Override
                public void callback(String url, Bitmap object, AjaxStatus status) {
                    super.callback(url, object, status);
                    // The fragment may have been detached while the image loaded; without an
                    // activity, no icon can be built.
                    if (getActivity() == null) {
                        return;
                    }
                    // Only status 200 with a decoded bitmap counts as success; any other result
                    // shows the placeholder instead.
                    if (status.getCode() == 200 && object != null) {
                        viewImage.setImageBitmap(object);
                    } else {
                        viewImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.image_not_available));
                        viewImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    }
                    // IconGenerator draws the sized view into a bitmap on a white bubble, which
                    // becomes the marker's icon.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                    clusterIcon.setLayoutParams(params);

                    IconGenerator iconFactory = new IconGenerator(getActivity());
                    iconFactory.setColor(mContext.getResources().getColor(R.color.md_white_1000));
                    iconFactory.setContentView(clusterIcon);
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon()));
                }
            });
        }

        @Override
        @SuppressLint("InflateParams")
        protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
            // anchor the marker at its bottom center
            markerOptions.anchor(0.5f, 1.0f);
            super.onBeforeClusterItemRendered(item, markerOptions);
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
            // render as a cluster only when clustering is on and it holds more than one item
            return shouldCluster && cluster.getSize() > MIN_CLUSTER_SIZE;
        }
    }

    /**
     * The callback is only invoked from onMapReady, so it must be set before the map becomes ready
     * to be called at all.
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback onMapLoadedCallback) {
        this.onMapLoadedCallback = onMapLoadedCallback;
    }

    /**
     * Casts the host activity to BaseResultActivity, so any other host throws ClassCastException.
     * The item and the layout extras are added only for a non-null item whose JSON is not the
     * empty string, but the activity is started in every case.
     */
    public void openDetailActivity(T item) {
        BaseResultActivity parentActivity = (BaseResultActivity) getActivity();

        Intent detailScreen = parentActivity.openDetailsActivity();
        if (item != null && !"".equals(item.getJson())) {
            detailScreen.putExtra("objectJSON", item);
            detailScreen.putExtra("layoutType", parentActivity.getLayoutType());
            detailScreen.putExtra("indexItemExtra", parentActivity.getExtraInfoFromBbe());
        }

        parentActivity.startActivity(detailScreen);
    }
}
