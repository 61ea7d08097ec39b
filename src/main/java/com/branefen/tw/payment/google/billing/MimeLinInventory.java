/*
 * Holds verified purchases keyed by sku, in insertion order. The helper fills it through the
 * package-private addPurchase while it reads the store's purchases, and callers read it
 * afterwards.
 */
package com.branefen.tw.payment.google.billing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases the store holds for this user, by sku.
 */
public class MimeLinInventory {

    private final Map<String, MimeLinPurchase> purchases = new LinkedHashMap<String, MimeLinPurchase>();

    public MimeLinPurchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public List<MimeLinPurchase> getAllPurchases() {
        // Returns a copy, so changing the list does not change the inventory.
        return new ArrayList<MimeLinPurchase>(purchases.values());
    }

    void addPurchase(MimeLinPurchase purchase) {
        // A second purchase with the same sku replaces the first but keeps the first one's
        // position in the order.
        purchases.put(purchase.getSku(), purchase);
    }
}
