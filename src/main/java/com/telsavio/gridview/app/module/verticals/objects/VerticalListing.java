/*
 * Carries the fields common to every listing shown in the grid and on the map: title, coordinates
 * as text, date, image URLs, description, id, four corner display texts, the raw JSON, a type and
 * a URL. As a ClusterItem it gives the Google Maps clustering utility a position parsed from the
 * stored latitude and longitude strings, the listing id as the title, and no snippet.
 * PropertyListing builds on it through the long constructor. Every string field starts as "" and
 * the image list as an empty list, so the no-argument constructor yields non-null values until
 * null is assigned.
 */
package com.telsavio.gridview.app.module.verticals.objects;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.library.utilities.StringUtils;

import java.util.ArrayList;

/**
 * This class used for entity VerticalListing (Veritical Listing)
 * this class implements the ClusterItem from google api for maps and overrides a single method from it
 * This class implements all the getter setter to get and set values in and out of this class
 */
public class VerticalListing implements ClusterItem {

    // getter setter variables
    private String mTitle = "";
    /**
     * Latitude and longitude are kept as strings and are parsed into numbers only when getPosition
     * is called, so they must hold text that Double.valueOf accepts, such as "40.7128".
     */
    private String mLatitude = "";
    private String mLongitude = "";
    private String mDate = "";
    private ArrayList<String> mImage = new ArrayList<>();
    private String mDescription = "";
    private String mId = "";
    private String mTextTopLeft = "";
    private String mTextBottomLeft = "";
    private String mTextTopRight = "";
    private String mTextBottomRight = "";
    private String mObjectJSON = "";
    private String mType = "";
    private String mUrl = "";
    /**
     * Neither constructor assigns mileage; only setMileage changes it, and this class's toString
     * leaves it out.
     */
    private String mileage = "";

    // variable feeding constructor; city, address, extraInfo and price are accepted but not stored
    public VerticalListing(String mTitle, String mLatitude, String mLongitude, String mDate, ArrayList<String> mImage, String mDescription, String mId, String city, String address, String extraInfo, String price, String mTextTopLeft, String mTextBottomLeft, String mTextTopRight, String mTextBottomRight, String mObjectJSON, String mType, String mUrl) {
        this.mTitle = mTitle;
        this.mLatitude = mLatitude;
        this.mLongitude = mLongitude;
        this.mDate = mDate;
        // The caller's list is stored as is, so later changes to that list show up in this
        // listing, and a null argument replaces the empty default.
        this.mImage = mImage;
        this.mDescription = mDescription;
        this.mId = mId;
        this.mTextTopLeft = mTextTopLeft;
        this.mTextBottomLeft = mTextBottomLeft;
        this.mTextTopRight = mTextTopRight;
        this.mTextBottomRight = mTextBottomRight;
        this.mObjectJSON = mObjectJSON;
        this.mType = mType;
        this.mUrl = mUrl;
    }

    /**
     * empty constructor
     */
    public VerticalListing() {
    }

    public String getMileage() {
        return mileage;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

    // getter setter implementation
    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getmLatitude() {
        return mLatitude;
    }

    public void setmLatitude(String mLatitude) {
        this.mLatitude = mLatitude;
    }

    public String getmLongitude() {
        return mLongitude;
    }

    public void setmLongitude(String mLongitude) {
        this.mLongitude = mLongitude;
    }

    public String getmDate() {
        return mDate;
    }

    public void setmDate(String mDate) {
        this.mDate = mDate;
    }

    public ArrayList<String> getmImage() {
        return mImage;
    }

    public void setmImage(ArrayList<String> mImage) {
        this.mImage = mImage;
    }

    public String getmDescription() {
        return mDescription;
    }

    public void setmDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getmTextTopLeft() {
        return mTextTopLeft;
    }

    public void setmTextTopLeft(String mTextTopLeft) {
        this.mTextTopLeft = mTextTopLeft;
    }

    public String getmTextBottomLeft() {
        return mTextBottomLeft;
    }

    public void setmTextBottomLeft(String mTextBottomLeft) {
        this.mTextBottomLeft = mTextBottomLeft;
    }

    public String getmTextTopRight() {
        return mTextTopRight;
    }

    public void setmTextTopRight(String mTextTopRight) {
        this.mTextTopRight = mTextTopRight;
    }

    public String getmTextBottomRight() {
        return mTextBottomRight;
    }

    public void setmTextBottomRight(String mTextBottomRight) {
        this.mTextBottomRight = mTextBottomRight;
    }

    public String getmObjectJSON() {
        return mObjectJSON;
    }

    public void setmObjectJSON(String mObjectJSON) {
        this.mObjectJSON = mObjectJSON;
    }

    public String getmType() {
        return mType;
    }

    public void setmType(String mType) {
        this.mType = mType;
    }

    public String getmUrl() {
        return mUrl;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    // toString
    @Override
    public String toString() {
        // Covers the fields from mTitle through mType; mUrl and mileage are not printed.
        return "VerticalListing{" +
                "mTitle='" + mTitle + '\'' +
                ", mLatitude='" + mLatitude + '\'' +
                ", mLongitude='" + mLongitude + '\'' +
                ", mDate='" + mDate + '\'' +
                ", mImage=" + mImage +
                ", mDescription='" + mDescription + '\'' +
                ", mId='" + mId + '\'' +
                ", mTextTopLeft='" + mTextTopLeft + '\'' +
                ", mTextBottomLeft='" + mTextBottomLeft + '\'' +
                ", mTextTopRight='" + mTextTopRight + '\'' +
                ", mTextBottomRight='" + mTextBottomRight + '\'' +
                ", mObjectJSON='" + mObjectJSON + '\'' +
                ", mType='" + mType + '\'' +
                '}';
    }

    /**
     * single child implementations
     * @return LatLng
     * single method overriding from the Cluster Item google api
     * it overrides the getPosition to update it on the google maps
     */
    @Override
    public LatLng getPosition() {
        // checking for null and empty string
        if(!StringUtils.isStringNullOrEmpty(getmLatitude()) && !StringUtils.isStringNullOrEmpty(getmLongitude())) {
            // The check above passes any text it does not treat as null or empty, so a non-numeric
            // value such as "N/A" makes Double.valueOf throw NumberFormatException.
            Double lat = Double.valueOf(getmLatitude());
            Double lng = Double.valueOf(getmLongitude());
            // For example, "40.7" and "-74.0" produce LatLng(40.7, -74.0); the boxed Double values
            // are unboxed for this call.
            return new LatLng(lat, lng);
        }
        // A listing missing either coordinate gets null instead of a position, so code that places
        // items on a map has to handle null.
        return null;
    }

    /** The map finds a listing's marker by its title, so the title is the listing id. */
    @Override
    public String getTitle() {
        return mId;
    }

    @Override
    public String getSnippet() {
        // No snippet text is supplied for the marker's info window.
        return null;
    }
}
