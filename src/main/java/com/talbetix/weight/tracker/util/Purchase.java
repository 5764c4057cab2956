package com.talbetix.weight.tracker.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase: the purchase data JSON from the store and its signature. The item type is
 * taken for the caller's convenience but not kept, as nothing reads it.
 */
public class Purchase {
    String mOrderId;
    String mPackageName;
    String mSku;
    String mDeveloperPayload;
    String mToken;
    String mSignature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOrderId = o.optString("orderId");
        mPackageName = o.optString("packageName");
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
        mSignature = signature;
    }

    public String getOrderId() { return mOrderId; }
    public String getPackageName() { return mPackageName; }
    public String getSku() { return mSku; }
    public String getDeveloperPayload() { return mDeveloperPayload; }
    public String getToken() { return mToken; }
    public String getSignature() { return mSignature; }
}
