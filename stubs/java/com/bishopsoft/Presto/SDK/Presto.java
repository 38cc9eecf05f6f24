package com.bishopsoft.Presto.SDK;

import android.app.ActivityThread;
import android.content.Context;

/**
 * Stand-in for the Presto SDK's resource lookup. A key is never decoded: it resolves to the
 * app resource named "ns_" + the key in lower case, a layout first, else an id.
 */
public final class Presto {

    public static int getNS(String key) {
        Context context = ActivityThread.currentApplication();
        String name = "ns_" + key.toLowerCase();
        int layout = context.getResources().getIdentifier(name, "layout", context.getPackageName());
        return layout != 0 ? layout : context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
