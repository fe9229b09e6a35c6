/*
 * Value object for one option of a select-style filter: a numeric id and a display name, built
 * either directly or from a JSON object with "id" and "name".
 */
package com.telsavio.gridview.app.module.externalservices.base.filters.views;

import org.json.JSONException;
import org.json.JSONObject;

public class FilterSelectItem {
    //constants definitions
    private static final String JSON_ID = "id";
    private static final String JSON_NAME = "name";

    //fields and definitions
    private int id;
    private String name;


    //constructors
    public FilterSelectItem(int id , String name){
        this.id = id;
        this.name = name;

    }

    /**
     * Null JSON leaves id 0 and name null; a JSON object lacking either key throws
     * IllegalArgumentException.
     */
    public FilterSelectItem(JSONObject json) throws IllegalArgumentException, JSONException {
        if(json != null) {
            if (json.has(JSON_ID) && json.has(JSON_NAME)) {
                this.id = json.getInt(JSON_ID);
                this.name = json.getString(JSON_NAME);
            }
            else{
                throw new IllegalArgumentException();
            }
        }
    }

    public int getId(){
        return  this.id;
    }

    public String getName(){
        return this.name;
    }

    /**
     * Overloads, not overrides, Object.equals, so it applies only where the argument's static type
     * is FilterSelectItem. Items with a null name never match, not even themselves.
     */
    public boolean equals(FilterSelectItem item){
        return (item != null &&
            id == item.getId() &&
            name != null && name.equals(item.getName()));
    }

}
