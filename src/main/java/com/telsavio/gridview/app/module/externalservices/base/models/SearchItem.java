/*
 * Holds the sort settings read from one JSON object: two icon strings, the field to order by and a
 * default sort direction. The constructor copies only the keys that are present, and the getters
 * return the stored values unchanged.
 */
package com.telsavio.gridview.app.module.externalservices.base.models;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchItem {
	private static final String JSON_ICON_UP = "iconUp";
	private static final String JSON_ICON_DONW = "iconDown";
	private static final String JSON_ORDER_FIELD = "orderField";
	/**
	 * The key read for the default direction is spelled exactly as written here, so JSON input
	 * must use this spelling for its value to be picked up.
	 */
	private static final String JSON_SORT_DEFAULT = "stortDefault";
	
	private String iconUp;
	private String iconDown;
	private String orderField;
	private String sortDefault;
	
	
	public SearchItem(JSONObject jsonSearchObj) throws JSONException {
		// A null object leaves every field null, including sortDefault, which gets its "desc"
		// fallback only when an object is given but lacks the key.
		if (jsonSearchObj != null) {
			if(jsonSearchObj.has(JSON_ICON_UP))
				this.iconUp = jsonSearchObj.getString(JSON_ICON_UP);
			
			if(jsonSearchObj.has(JSON_ICON_DONW))
				this.iconDown = jsonSearchObj.getString(JSON_ICON_DONW);
			
			if(jsonSearchObj.has(JSON_ORDER_FIELD))
				this.orderField = jsonSearchObj.getString(JSON_ORDER_FIELD);
			
			if(jsonSearchObj.has(JSON_SORT_DEFAULT))
				this.sortDefault = jsonSearchObj.getString(JSON_SORT_DEFAULT);
			else
				this.sortDefault = "desc";
			
		}


	}


	/**
	 * @return the iconUp
	 */
	public String getIconUp() {
		return iconUp;
	}


	/**
	 * @return the iconDown
	 */
	public String getIconDown() {
		return iconDown;
	}


	/**
	 * @return the orderField
	 */
	public String getOrderField() {
		return orderField;
	}


	/**
	 * @return the sortDefault
	 */
	public String getSortDefault() {
		return sortDefault;
	}
	
	
	
	
	

}
