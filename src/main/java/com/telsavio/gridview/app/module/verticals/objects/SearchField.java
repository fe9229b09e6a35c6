package com.telsavio.gridview.app.module.verticals.objects;

/**
 * This class used for entity SearchField (Veritical Listing)
 * this class implemented getters setters to get and set values in and out of this class
 * This class keeps the responsibility of setting proper input types for seek bar and other inputs based on the
 * feeded parameter in it
 *
 */
public class SearchField {

    // getter setter variables
    private String mDisplayAs = "";
    /**
     * All text fields start as empty strings and mActive as false, so the getters return "" rather
     * than null unless null is set explicitly.
     */
    private String mPresentation = "";
    private String mDataType = "";
    private String mAttributeName = "";
    private boolean mActive = false;
    private String mValue = "";
    private String mInputType = "";
    private String mMinimumValue = "";
    private String mMaxValue = "";

    // empty constructor
    public SearchField() {
    }

    // variable feeding constructor
    public SearchField(String mDisplayAs, String mPresentation, String mDataType, String mAttributeName, boolean mActive, String mValue, String mInputType) {
        // The full constructor stores mInputType as given; the three-argument setmInputType below
        // replaces it with a value chosen from the attribute name.
        this.mDisplayAs = mDisplayAs;
        this.mPresentation = mPresentation;
        this.mDataType = mDataType;
        this.mAttributeName = mAttributeName;
        this.mActive = mActive;
        this.mValue = mValue;
        this.mInputType = mInputType;
    }

    // getter setter implementation
    public String getmMinimumValue() {
        return mMinimumValue;
    }

    /**
     * Minimum and maximum are text and are never set by the constructors, only through these
     * setters; they stay "" otherwise.
     */
    public void setmMinimumValue(String mMinimumValue) {
        this.mMinimumValue = mMinimumValue;
    }

    public String getmMaxValue() {
        return mMaxValue;
    }

    public void setmMaxValue(String mMaxValue) {
        this.mMaxValue = mMaxValue;
    }

    public String getmDisplayAs() {
        return mDisplayAs;
    }

    public void setmDisplayAs(String mDisplayAs) {
        this.mDisplayAs = mDisplayAs;
    }

    public String getmPresentation() {
        return mPresentation;
    }

    public void setmPresentation(String mPresentation) {
        this.mPresentation = mPresentation;
    }

    public String getmDataType() {
        return mDataType;
    }

    public void setmDataType(String mDataType) {
        this.mDataType = mDataType;
    }

    public String getmAttributeName() {
        return mAttributeName;
    }

    public void setmAttributeName(String mAttributeName) {
        this.mAttributeName = mAttributeName;
    }

    public boolean ismActive() {
        return mActive;
    }

    public void setmActive(boolean mActive) {
        this.mActive = mActive;
    }

    public String getmValue() {
        return mValue;
    }

    public void setmValue(String mValue) {
        this.mValue = mValue;
    }

    public String getmInputType() {
        return mInputType;
    }

    public void setmInputType(String mInputType) {
        this.mInputType = mInputType;
    }

    /**
     * This method set the input type of seekbar and other inputs in side a particular fragment to handle the
     * incomming variable field requests
     * @param attributeName
     * field in the searchFields that need to be marked with proper input type (variable UI input type)
     */
    public void setmInputType(String attributeName, String value, String type) {
        // Matching is exact and case-sensitive, which is why both "price" and "Price" are listed.
        // A null attributeName throws NullPointerException from the string switch.
        switch (attributeName) {
            // single int cases to choose the proper input method
            case "id":
            case "seller id":
            case "ad type":
            case "category id":
            case "days old":
            case "Date on Market":
            case "Number of Days Old":
            case "Max Days On Market":
            case "Bedrooms":
            case "Square Footage":
            case "Total Finished SqFt":
            case "Year":
                mInputType = "singleInt";
                break;
            // single double cases to choose the proper input method
            case "Bathrooms":
            case "Acres":
                mInputType = "singleDouble";
                break;
            // single string cases to choose the proper input method
            case "seller name":
            case "web id":
            case "date entered":
            case "Address":
            case "City":
            case "State Or Province":
            case "Cooling Type":
            case "County":
            case "Exterior Finish":
            case "Garage Type":
            case "Heating Type":
            case "Lot Size":
            case "MLS ID":
            case "Neighborhood":
            case "School Districts":
            case "Sewer":
            case "Title":
            case "Zip Code":
            case "Siding":
                mInputType = "singleString";
                break;
            case "Cylinders":
                mInputType =  "hpicker";
                break;
            // range module decider
            case "price":
            case "Price":
                mInputType = "rangeInt";
                break;
            case "Condition":
                mInputType = "segment";
                break;
            // single boolean cases to choose the proper input
            case "video":
            case "Has Video":
            case "featured":
            case "Featured Property":
            case "premium seller":
            case "Premium Seller":
            case "Fireplace":
                mInputType =  "singleBoolean";
                break;
            // range module decider
            case "Open House":
                // Open House is the only attribute given a date range input.
                mInputType =  "dateRange";
                break;
            // Make, Model and Mileage get singleString just like the grouped names above; they sit
            // in their own cases but behave the same.
            case "Make":
                mInputType =  "singleString";
                break;
            case "Model":
                mInputType =  "singleString";
                break;
            case "Mileage":
                mInputType =  "singleString";
                break;
            default:
                // Any name not listed, including a different spelling or case, gets "unknown", so
                // a new search attribute needs its own case here to get a specific input.
                mInputType =  "unknown";
        }
    }
}
