/*
 * Holds one configurable action entry as four strings (action, url, category, icon url). The entry
 * can move between Android components either as a Parcelable or through Java serialization. The
 * parcel constructor and writeToParcel form a pair that must stay in step, and getDefaultIcon
 * picks a fallback drawable from the action string.
 */
package com.telsavio.gridview.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.telsavio.gridview.app.R;

import java.io.Serializable;

public class ActionItem implements Parcelable, Serializable {
	
	private String action;
	private String url;
	private String category;
	private String urlIcon;
	
	public ActionItem(String action, String url, String category, String urlIcon) {
		super();
		this.action = action;
		this.url = url;
		this.category = category;
		this.urlIcon = urlIcon;
	}
	
	public ActionItem() {
		// Every field starts as an empty string rather than null.
		this("", "", "", "");
	}

	/**
	 * @return the action
	 */
	public String getAction() {
		return action;
	}

	/**
	 * @param action the action to set
	 */
	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return the category
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * @param category the category to set
	 */
	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * @return the urlIcon
	 */
	public String getUrlIcon() {
		return urlIcon;
	}

	/**
	 * @param urlIcon the urlIcon to set
	 */
	public void setUrlIcon(String urlIcon) {
		this.urlIcon = urlIcon;
	}
	
	
	// metodi che servono per il supporto del protocollo Parcelable
	
	public static final Parcelable.Creator<ActionItem> CREATOR = new Parcelable.Creator<ActionItem>() {
        // Rebuilds an item through the parcel constructor; Android finds this CREATOR field by
        // name when it unparcels the object.
        public ActionItem createFromParcel(Parcel parcel) {
            return new ActionItem(parcel);
        }

        public ActionItem[] newArray(int size) {
            return new ActionItem[size];
        }
    };


    public ActionItem(Parcel parcel) {
    	
    	// Reads must follow the exact order used in writeToParcel (action, url, category,
    	// urlIcon); reordering either side silently swaps field values.
    	action = parcel.readString();
		url = parcel.readString();
		category = parcel.readString();
		urlIcon = parcel.readString();
    }


    @Override
    public int describeContents() {
        // Zero means no special contents, such as file descriptors, are flattened into the parcel.
        return 0;
    }


    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    	
    	parcel.writeString(action);
    	parcel.writeString(url);
    	parcel.writeString(category);
    	parcel.writeString(urlIcon);
    }
    
    
    
    public int getDefaultIcon(){
    	
    	int icon;
    	
    	// Comparing from the literal keeps a null action from throwing; any action other than
    	// openGallery, including null or empty, gets the plus icon.
    	if ("openGallery".equals(action))
    		icon = R.drawable.ic_photo_gallery;
    	else
    		icon = R.drawable.ic_action_plus;
    	
    	return icon;
    }


	@Override
	public String toString() {
		return "ActionItem{" +
				"action='" + action + '\'' +
				", url='" + url + '\'' +
				", category='" + category + '\'' +
				", urlIcon='" + urlIcon + '\'' +
				'}';
	}
}
