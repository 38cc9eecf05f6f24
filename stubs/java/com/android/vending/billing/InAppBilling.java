package com.android.vending.billing;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the app store's in-app billing, which can't be had here. It answers unpaid: a
 * purchase is refused with USER_CANCELED and consuming an order it does not hold gives
 * ITEM_NOT_OWNED. Only a test's own call to setPurchasesGoThroughForTest lets purchases go through.
 */
public final class InAppBilling {

    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int ITEM_NOT_OWNED = 8;

    private static boolean purchasesGoThrough;
    private static final Set<String> orders = new HashSet<>();
    private static int orderCount;

    public static synchronized void setPurchasesGoThroughForTest(boolean goThrough) {
        purchasesGoThrough = goThrough;
    }

    /** The new order's id, or null when the purchase is refused (USER_CANCELED). */
    public static synchronized String purchase(String productId) {
        if (!purchasesGoThrough) {
            return null;
        }
        String orderId = "order-" + (++orderCount) + "-" + productId;
        orders.add(orderId);
        return orderId;
    }

    /** OK once for an order that a purchase gave, else ITEM_NOT_OWNED. */
    public static synchronized int consume(String orderId) {
        return orders.remove(orderId) ? OK : ITEM_NOT_OWNED;
    }
}
