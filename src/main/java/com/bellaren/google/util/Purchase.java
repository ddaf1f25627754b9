/*
 * Parses Play's purchase JSON once, in the constructor, and keeps the raw text and signature
 * alongside the fields read from it. Malformed JSON throws JSONException, which IabHelper reports
 * as a bad response.
 */
package com.bellaren.google.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase, read from Play's purchase JSON, with the signature Play gave it.
 */
public class Purchase
{
    String mOriginalJson;
    String mSignature;
    String mSku;
    String mDeveloperPayload;
    String mToken;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException
    {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        // optString does not throw for a missing field; it returns an empty string.
        mSku = json.optString("productId");
        mDeveloperPayload = json.optString("developerPayload");
        mToken = json.optString("purchaseToken");
    }

    public String getSku()
    {
        return mSku;
    }

    public String getDeveloperPayload()
    {
        return mDeveloperPayload;
    }

    public String getOriginalJson()
    {
        return mOriginalJson;
    }

    public String getSignature()
    {
        return mSignature;
    }

    public String getToken()
    {
        return mToken;
    }
}
