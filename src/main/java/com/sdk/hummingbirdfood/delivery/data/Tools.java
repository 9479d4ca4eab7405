package com.sdk.hummingbirdfood.delivery.data;

import android.app.Activity;
import android.util.DisplayMetrics;

public class Tools {

    /**
     * One grid column for every 180dp of screen width, and never fewer than two.
     */
    public static int getGridSpanCount(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int columns = (int) (metrics.widthPixels / metrics.density / 180);
        return Math.max(columns, 2);
    }
}
