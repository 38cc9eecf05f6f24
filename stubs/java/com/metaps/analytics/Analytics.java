package com.metaps.analytics;

import android.util.Log;

/**
 * Stand-in for the Metaps analytics SDK: the service is not rebuilt; each call logs its values.
 */
public final class Analytics {

    private static final String TAG = "Analytics";

    public static void trackPurchase(String productId, int price, String currency) {
        Log.i(TAG, "trackPurchase " + productId + " " + price + " " + currency);
    }

    public static void trackSpend(String category, String name, int value) {
        Log.i(TAG, "trackSpend " + category + " " + name + " " + value);
    }

    public static void trackEvent(String category, String name, int value) {
        Log.i(TAG, "trackEvent " + category + " " + name + " " + value);
    }

    public static void trackEvent(String category, String name) {
        Log.i(TAG, "trackEvent " + category + " " + name);
    }
}
