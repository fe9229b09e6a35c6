/*
 * Parses the store's purchase JSON once, in the constructor, into an order id, a product id
 * (exposed as sku) and a token, and keeps the raw text and item type alongside them. Malformed
 * JSON makes the constructor throw JSONException.
 */
package com.brasavia.android.iab.googleplay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it (JSON with orderId, productId, purchaseToken).
 */
public class Purchase {
    private final String itemType;
    private final String originalJson;
    private final String orderId;
    private final String sku;
    private final String token;

    public Purchase(String itemType, String originalJson) throws JSONException {
        this.itemType = itemType;
        this.originalJson = originalJson;
        JSONObject json = new JSONObject(originalJson);
        orderId = json.optString("orderId");
        sku = json.optString("productId");
        // Prefers a "token" field and falls back to "purchaseToken"; when neither is present,
        // optString yields an empty string.
        token = json.optString("token", json.optString("purchaseToken"));
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
