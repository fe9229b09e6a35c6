/*
 * Builds listing display objects from listing JSON by copying each known key into a setter and
 * skipping absent keys. The two string-based methods share one mapping: city goes top-left,
 * address or make bottom-left, price bottom-right, category top-right, plus coordinates, id,
 * images and mileage. They differ only in image width and in how unreadable coordinates are
 * handled. The fair method takes an already parsed object and falls back to empty strings. Every
 * result keeps the whole source JSON re-serialized, and no state is shared between calls.
 */
package com.telsavio.gridview.app.module.verticals.util;

import android.content.Context;

import com.lorsavan.Log;
import com.telsavio.gridview.app.module.verticals.objects.PropertyListing;
import com.telsavio.gridview.app.module.verticals.objects.VerticalListing;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjectFactory {

	/**
	 * Factory method for VerticalListing object
	 * @param jsonObj - String json
	 * @return VerticalListing object
	 * @throws JSONException 
	 */
	public static VerticalListing createVerticalListingFromJSON(String jsonObj) throws JSONException{
		Log.log("D", "createVerticalListingFromJSON string JSON = " + jsonObj);
		JSONObject obj = new JSONObject(jsonObj);
		VerticalListing ver = new VerticalListing();
		if (obj.has("heading"))
			ver.setmTitle(obj.getString("heading"));
		
		// A latitude or longitude that getDouble cannot read as a number becomes "0" instead of
		// failing the whole listing; a number such as 45 is stored as "45.0".
		try {
			if(obj.has("latitude"))
				ver.setmLatitude(String.valueOf(obj.getDouble("latitude")));
		} 
		catch (Exception e) {
			ver.setmLatitude("0");
		}
		try {
			if(obj.has("longitude"))
				ver.setmLongitude(String.valueOf(obj.getDouble("longitude")));
		} 
		catch (Exception e) {
			ver.setmLongitude("0");
		}
		

		if (obj.has("dateentered"))
			ver.setmDate(obj.getString("dateentered"));
		if (obj.has("description"))
			ver.setmDescription(obj.getString("description"));
		
		// getInt throws JSONException for a non-numeric id, which propagates to the caller; an id
		// of 17 is stored as "17".
		if (obj.has("id"))
			ver.setmId(String.valueOf(obj.getInt("id")));
		if (obj.has("url"))
			ver.setmUrl(obj.getString("url"));
		if (obj.has("images")) {
			JSONArray arr = (JSONArray) obj.get("images");

			ArrayList<String> images = new ArrayList<String>();
			for (int i = 0; i < arr.length(); i++) {
				String url = arr.getString(i);
				if (url.contains("&w=200"))
					url = url.replace("&w=200", "&w=800");
				if (!url.startsWith("http")) {
					images.add("http://" + url);
				} else
					images.add(url);
			}
			ver.setmImage(images);
		}

		if (obj.has("city"))
			ver.setmTextTopLeft(obj.getString("city"));

		// address1 wins, so make fills the bottom-left slot only when there is no address1 key.
		if (obj.has("address1")) {
			ver.setmTextBottomLeft(obj.getString("address1"));
		} else if (obj.has("make"))
			ver.setmTextBottomLeft(obj.getString("make"));

		// Groups digits in the default locale, so 125000 becomes "$125,000" there; a non-integer
		// price throws JSONException.
		if (obj.has("price"))
			ver.setmTextBottomRight("$" + String.format("%,d", obj.getInt("price")));
		if (obj.has("mileage"))
			ver.setMileage(obj.getString("mileage"));

		
		// Scans Attributes for entries whose displayas is exactly "Mileage", keeping the last
		// match; an exception in the scan is printed and any value found before it is still used.
		if (obj.has("Attributes")) {
			String mileage = "";
			
			try {
				Log.log("D", "ObjectFactory Debug Attributes JSONArray = " + obj.getJSONArray("Attributes").opt(1));
				JSONArray array = obj.getJSONArray("Attributes");				
				
				for(int i = 0; i < array.length(); i++){
					JSONObject ob = array.getJSONObject(i);
					if(ob.has("displayas") && ob.has("value") && ob.getString("displayas").equals("Mileage"))
						mileage = ob.getString("value");
					
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
			
			
			// The attribute value is applied only when the current mileage is empty, so a
			// non-empty top-level mileage key takes priority.
			if(ver.getMileage().equals(""))
			ver.setMileage(mileage);
		}
		
		if (obj.has("categoryname")) {
			ver.setmTextTopRight(obj.getString("categoryname"));
			ver.setmType(obj.getString("categoryname"));
		}
		ver.setmObjectJSON(obj.toString());				
		return ver;
	}
	
	/**
	 * Factory method for PropertyListings object
	 * @param jsonObj - String json
	 * @return PropertyListings object
	 * @throws JSONException 
	 */
	public static PropertyListing createPropertyListingsFromJSON(String jsonObj, Context cont) throws JSONException{
		JSONObject obj = new JSONObject(jsonObj);
		PropertyListing ver = new PropertyListing();
		if (obj.has("heading"))
			ver.setmTitle(obj.getString("heading"));
		
		// Unlike the vertical method, a non-numeric latitude or longitude is not caught here and
		// throws JSONException out of the method.
		if (obj.has("latitude"))
			ver.setmLatitude(String.valueOf(obj.getDouble("latitude")));
		if (obj.has("longitude"))
			ver.setmLongitude(String.valueOf(obj.getDouble("longitude")));
		

		if (obj.has("dateentered"))
			ver.setmDate(obj.getString("dateentered"));
		if (obj.has("description"))
			ver.setmDescription(obj.getString("description"));
		
		if (obj.has("id"))
			ver.setmId(String.valueOf(obj.getInt("id")));
		if (obj.has("images")) {
			JSONArray arr = (JSONArray) obj.get("images");

			ArrayList<String> images = new ArrayList<String>();
			for (int i = 0; i < arr.length(); i++) {
				String url = arr.getString(i);
				// Property images use width 400 instead of 800; the scheme rule is the same.
				if (url.contains("&w=200"))
					url = url.replace("&w=200", "&w=400");
				if (!url.startsWith("http")) {
					images.add("http://" + url);
				} else
					images.add(url);
			}
			ver.setmImage(images);
		}

		if (obj.has("city"))
			ver.setmTextTopLeft(obj.getString("city"));

		if (obj.has("address1")) {
			ver.setmTextBottomLeft(obj.getString("address1"));
		} else if (obj.has("make"))
			ver.setmTextBottomLeft(obj.getString("make"));

		if (obj.has("price"))
			ver.setmTextBottomRight("$" + String.format("%,d", obj.getInt("price")));
		if (obj.has("mileage"))
			ver.setMileage(obj.getString("mileage"));

		
		if (obj.has("Attributes")) {
			String mileage = "";
			
			try {
				Log.log("D", "ObjectFactory Debug Attributes JSONArray = " + obj.getJSONArray("Attributes").opt(1));
				JSONArray array = obj.getJSONArray("Attributes");				
				
				for(int i = 0; i < array.length(); i++){
					JSONObject ob = array.getJSONObject(i);
					if(ob.has("displayas") && ob.has("value") && ob.getString("displayas").equals("Mileage"))
						mileage = ob.getString("value");
					
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
			
			
			if(ver.getMileage().equals(""))
			ver.setMileage(mileage);
		}
		
		if (obj.has("categoryname")) {
			ver.setmTextTopRight(obj.getString("categoryname"));
			ver.setmType(obj.getString("categoryname"));
		}
		ver.setmObjectJSON(obj.toString());				
		
		
		return ver;
	}

	/**
	 * Every slot is set, to an empty string when its key is missing, and description fills both
	 * title and top-left text; id and coordinates are read with getString, not parsed as numbers.
	 */
	public static VerticalListing createFairListings(JSONObject obj, Context cont) throws JSONException{
		VerticalListing ver = new VerticalListing();
		ver.setmTitle(obj.has("description") ? obj.getString("description") : "");
		ver.setmTextTopLeft( obj.has("description") ? obj.getString("description") : "");
		ver.setmTextTopRight( obj.has("categoryname") ? obj.getString("categoryname") : "");
		ver.setmTextBottomRight(obj.has("subcategory") ? obj.getString("subcategory") : "");
		ver.setmId(obj.has("id") ? obj.getString("id") : "");
		ver.setmLatitude(obj.has("latitude") ? obj.getString("latitude") : "");
		ver.setmLongitude(obj.has("longitude") ? obj.getString("longitude") : "");
		// The list holds the single image_high value or nothing; copying into a new ArrayList
		// makes it resizable, which Arrays.asList alone is not.
		ver.setmImage(new ArrayList<String>(obj.has("image_high") ? Arrays.asList(obj.getString("image_high")) : new ArrayList<String>()));
		ver.setmObjectJSON(obj.toString());
		return ver;
	}
	
}
