package com.telsavio.gridview.app.module.externalservices.base.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One result of an external-service search. It travels in intents and bundles, so the position is
 * kept as two doubles; json is the raw object the item was read from (stored as a favourite).
 */
public abstract class BaseItem implements Serializable, ClusterItem {

    protected String id = "";
    protected String title = "";
    protected String date = "";
    protected String category = "";
    protected String summary = "";
    protected String json = "";
    protected double latitude;
    protected double longitude;
    protected ArrayList<String> image = new ArrayList<>();

    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getCategory() {
        return category;
    }

    public String getSummary() {
        return summary;
    }

    public String getJson() {
        return json;
    }

    public ArrayList<String> getImage() {
        return image;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public LatLng getPosition() {
        return new LatLng(latitude, longitude);
    }

    @Override
    public String getSnippet() {
        return summary;
    }
}
