// Stand-in for TapTargetView: a full-screen overlay with the hint text; a tap anywhere is the target tap.
package com.getkeepsafe.taptargetview;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TapTargetView extends TextView {

    public static class Listener {
        // Callers override this and call super, which dismisses the view.
        public void onTargetClick(TapTargetView view) {
            view.dismiss(true);
        }
    }

    TapTargetView(Activity activity, TapTarget target, final Listener listener) {
        super(activity);
        setText(target.title + "\n" + target.description);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        setGravity(Gravity.CENTER);
        int padding = (int) (32 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        // The target colour, slightly see-through.
        int color = ContextCompat.getColor(activity, target.outerCircleColorRes);
        setBackgroundColor((color & 0x00FFFFFF) | 0xE6000000);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onTargetClick(TapTargetView.this);
            }
        });
    }

    public static TapTargetView showFor(Activity activity, TapTarget target, Listener listener) {
        TapTargetView view = new TapTargetView(activity, target, listener);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * tappedTarget is ignored and the view is removed at once; the library animates out and then
     * reports through onTargetDismissed.
     */
    public void dismiss(boolean tappedTarget) {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }
}
