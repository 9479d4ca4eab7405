// Stand-in for the floating action menu's button: a plain image button with an icon, a colour and a title.
package toan.android.floatingactionmenu;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // The title is kept as the button's content description.
    public void setTitle(String title) {
        setContentDescription(title);
    }

    public void setIcon(int drawableRes) {
        setImageResource(drawableRes);
    }

    public void setColorNormalResId(int colorRes) {
        setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
    }
}
