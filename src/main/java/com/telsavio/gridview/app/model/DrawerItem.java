/*
 * Describes one entry of a navigation tree: its display name, action, type and params, layout
 * flags, feed and ad settings, and its own child entries, which ExpandableModel uses for grouping.
 * The ad placement pattern arrives as a comma-separated string and is split into slots. Each
 * ad-pattern getter parses its own slot on demand and falls back to a default when the slot is
 * missing or not a number. saveStateString identifies the entry by its name.
 */
package com.telsavio.gridview.app.model;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class DrawerItem extends ExpandableModel {
	/**
	 * Slot indexes into adsPattern: maximum ads, items between ads, random spread around that gap,
	 * and the first-time value.
	 */
	private static final int ADS_PATTERN_MAX_ADS = 0;
	private static final int ADS_PATTERN_AFTER_X_ITEM = 1;
	private static final int ADS_PATTERN_AFTER_X_ITEM_OFFSET = 2;
	private static final int ADS_PATTERN_ADD_TO_AFTER_X_ITEM_FIRST_TIME = 3;

	private static final String ADS_PATTERN_SEPARATOR = ",";
	private String name;
	private String action;
	private String type;
	private String params;
	private List<DrawerItem> children;
	private boolean shouldUseFullscreenLayout;
	private String alignment;
	private boolean hideCategoryLabelInBox;
	private String feedUrl;
	private String populateHome;
	private boolean populateFeed;
	private String adJson;
	private HashMap<String, String> extras;
	private String[] adsPattern;
	private String imageUrl;
	private boolean enableShareButton;
	private boolean isBold;

	
	public DrawerItem(int depht, int index) {
		super(depht, index);
	}
	
	public boolean isHideCategoryLabelInBox() {
		return hideCategoryLabelInBox;
	}
	
	public List<DrawerItem> getChildren() {
		return children;
	}

	public void setChildren(List<DrawerItem> children) {
		this.children = children;
	}

	public boolean getHideCategoryLabelInBox() {
		return hideCategoryLabelInBox;
	}

	public void setHideCategoryLabelInBox(boolean hideCategoryLabelInBox) {
		this.hideCategoryLabelInBox = hideCategoryLabelInBox;
	}

	public String getFeedUrl() {
		return feedUrl;
	}

	public void setFeedUrl(String feedUrl) {
		this.feedUrl = feedUrl;
	}

	public String getPopulateHome() {
		return populateHome;
	}

	public void setPopulateHome(String populateHome) {
		this.populateHome = populateHome;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getAction() {
		return action;
	}

	public String getParams() {
		return params;
	}

	@Override
	public String saveStateString() {
		return getName();
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setParams(String params) {
		this.params = params;
	}
	
	public String getAlignment() {
		return alignment;
	}

	public void setAlignment(String alignment) {
		this.alignment = alignment;
	}

	public boolean isShouldUseFullscreenLayout() {
		return shouldUseFullscreenLayout;
	}

	public void setShouldUseFullscreenLayout(boolean shouldUseFullscreenLayout) {
		this.shouldUseFullscreenLayout = shouldUseFullscreenLayout;
	}

	public boolean isPopulateFeed() {
		return populateFeed;
	}

	public void setPopulateFeed(boolean populateFeed) {
		this.populateFeed = populateFeed;
	}

	public String getAdJson() {
		return adJson;
	}

	public void setAdJson(String adJson) {
		this.adJson = adJson;
	}

	public HashMap<String, String> getExtras() {
		return extras;
	}

	public void setExtras(HashMap<String, String> extras) {
		this.extras = extras;
	}

	public void setAdsPattern(String adsPattern) {
		if (adsPattern != null) {
			// Parts are not trimmed, so "10, 4" yields " 4", which Integer.parseInt rejects, and
			// that getter then returns its default.
			this.adsPattern = adsPattern.split(ADS_PATTERN_SEPARATOR);
		}
		else {
			// Default used when no pattern string is given: at most 10 ads, a gap of 4 items, a
			// spread of 1, and a first-time value of 2.
			this.adsPattern = new String[] { "10", "4", "1", "2" };
		}
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getAdsPatternMaxAds() {
		int max = 10;

		// A null pattern, a too-short array or a non-numeric slot all throw here and leave max at
		// 10.
		try {
			String maxStr = adsPattern[ADS_PATTERN_MAX_ADS];
			max = Integer.parseInt(maxStr);
		} catch (Exception e) {
			// non previsto ma per sicurezza
		}

		return max;
	}

	private int getAdsPatternAfterXItem() {
		int result = 4;
		try {
			String afterStr = adsPattern[ADS_PATTERN_AFTER_X_ITEM];
			int afterInt = Integer.parseInt(afterStr);
			result = afterInt;
		} catch (Exception e) {
			// non previsto ma per sicurezza
		}
		return result;
	}

	public int getAdsPatternAfterXItemOffset() {
		int result = getAdsPatternAfterXItem();
		try {
			String afterStr = adsPattern[ADS_PATTERN_AFTER_X_ITEM_OFFSET];
			int offset = Integer.parseInt(afterStr);
			// The random spread is capped at half the gap using integer division, so a gap of 5
			// with a spread of 4 becomes a spread of 2.
			if (offset > (result / 2)) {
				offset = (result / 2);
			}
			Random random = new Random();
			if (offset > 0) {
				// With the default pattern, the gap is 4 and the spread is 1. randomOffset is 0 or
				// 1 and the sign is picked at random, so the result is 3, 4 or 5 and can differ on
				// every call.
				int randomOffset = random.nextInt(offset + 1);
				int plusOrMinus = -1;
				if (random.nextInt(2) == 1) {
					plusOrMinus = 1;
				}
				result += randomOffset * plusOrMinus;
			}
		} catch (Exception e) {
			// non previsto ma per sicurezza
		}
		// Because the spread never exceeds half the gap, only a gap below 1 can get here. For
		// example, a gap of 0 or -3 leaves the spread at zero or below, and the result is forced
		// to 2.
		if (result < 1) {
			result = 2;
		}
		return result;
	}

	public int getAdsPatternAddToAfterXItemFirstTime() {
		int result = 0;
		try {
			String afterStr = adsPattern[ADS_PATTERN_ADD_TO_AFTER_X_ITEM_FIRST_TIME];
			int addTimes = Integer.parseInt(afterStr);
			result = addTimes;
		} catch (Exception e) {
			// non previsto ma per sicurezza
		}
		// A missing, unparsable, zero or negative value always ends up as 1.
		if (result < 1) {
			result = 1;
		}
		return result;
	}

	public boolean isEnableShareButton() {
		return enableShareButton;
	}

	public void setEnableShareButton(boolean enableShareButton) {
		this.enableShareButton = enableShareButton;
	}

	public boolean isBold() {
		return isBold;
	}

	public void setBold(boolean isBold) {
		this.isBold = isBold;
	}

	public String[] getAdsPattern() {
		return adsPattern;
	}

	/**
	 * Stores the array exactly as given and applies no default, unlike the String overload.
	 */
	public void setAdsPattern(String[] adsPattern) {
		this.adsPattern = adsPattern;
	}
}
