/*
 * Location suggestion holding a display text and a zip code. toString returns only the location,
 * so an ArrayAdapter shows the city text while the zip stays available through getZip when a
 * suggestion is picked.
 */
package com.telsavio.gridview.app.module.verticals;

/**
 * Location suggestion: the shown text ("City, ST") and its zip code.
 */
public class AutoCompleteTextViewItem {
    private String location;
    private String zip;

    public AutoCompleteTextViewItem(String location, String zip) {
        this.location = location;
        this.zip = zip;
    }

    @Override
    public String toString() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getLocation() {
        return location;
    }

    public String getZip() {
        return zip;
    }
}
