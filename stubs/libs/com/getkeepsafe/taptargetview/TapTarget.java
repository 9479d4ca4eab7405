// Stand-in for TapTargetView's TapTarget: the text and colour of one full-screen hint.
package com.getkeepsafe.taptargetview;

import android.support.v7.widget.Toolbar;
import android.view.View;

public class TapTarget {
    final String title;
    final String description;
    int outerCircleColorRes = android.R.color.black;
    boolean cancelable;
    boolean transparentTarget;
    int targetRadius;

    TapTarget(String title, String description) {
        this.title = title;
        this.description = description;
    }

    // The hint covers the whole screen, so the target's position is not used.
    public static TapTarget forView(View view, String title, String description) {
        return new TapTarget(title, description);
    }

    /**
     * The toolbar and item id go unused here, as in forView; TapTargetView places its hint over
     * that menu item.
     */
    public static TapTarget forToolbarMenuItem(Toolbar toolbar, int menuItemId, String title, String description) {
        return new TapTarget(title, description);
    }

    public TapTarget outerCircleColor(int colorRes) {
        outerCircleColorRes = colorRes;
        return this;
    }

    public TapTarget cancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public TapTarget transparentTarget(boolean transparentTarget) {
        this.transparentTarget = transparentTarget;
        return this;
    }

    public TapTarget targetRadius(int targetRadius) {
        this.targetRadius = targetRadius;
        return this;
    }
}
