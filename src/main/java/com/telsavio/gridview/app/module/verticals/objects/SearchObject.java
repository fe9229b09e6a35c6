package com.telsavio.gridview.app.module.verticals.objects;

/**
 * This class used for entity SearchObject (Veritical Listing)
 * This class extends from VerticalQuery
 * This class implements all the getter setter to get and set values in and out of this class
 */
public class SearchObject extends VerticalQuery {

    // getter setter variables
    private String mSearchString = "";
    /**
     * Both fields start as empty strings, and mIsSaved holds text rather than a boolean. Paging
     * and parameters come from VerticalQuery.
     */
    private String mIsSaved = "";

    // getter setter implemented
    public String getmSearchString() {
        return mSearchString;
    }

    public void setmSearchString(String mSearchString) {
        this.mSearchString = mSearchString;
    }

    public String getmIsSaved() {
        return mIsSaved;
    }

    public void setmSaved(String mIsSaved) {
        this.mIsSaved = mIsSaved;
    }
}
