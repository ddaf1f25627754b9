package com.bellaren.google.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the player owns, by sku; only those whose signature verified.
 */
public class Inventory
{
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku)
    {
        // Returns null for a sku that is not owned.
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase purchase)
    {
        // A later purchase of the same sku replaces the earlier one.
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
