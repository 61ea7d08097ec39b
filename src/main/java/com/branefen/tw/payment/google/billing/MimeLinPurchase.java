/*
 * Parses the store's purchase JSON once and keeps the sku, payload and token next to the unparsed
 * JSON and its signature. All fields are final, so a purchase never changes after construction.
 */
package com.branefen.tw.payment.google.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: the signed purchase data (JSON) and its signature.
 */
public class MimeLinPurchase {

    private final String sku;
    private final String developerPayload;
    private final String token;
    private final String originalJson;
    private final String signature;

    MimeLinPurchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        this.originalJson = jsonPurchaseInfo;
        // optString gives "" for a missing key, never null, so a missing productId yields an empty
        // sku.
        this.sku = o.optString("productId");
        this.developerPayload = o.optString("developerPayload");
        // Prefers a "token" field and falls back to "purchaseToken". If neither field exists the
        // token is "", which consumeAsync rejects.
        this.token = o.optString("token", o.optString("purchaseToken"));
        this.signature = signature;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo:" + originalJson;
    }
}
