// Stand-in for the floating action menu: a vertical list of buttons, shown when expanded, hidden when collapsed.
package toan.android.floatingactionmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FloatingActionsMenu extends LinearLayout {
    private boolean expanded;

    public FloatingActionsMenu(Context context) {
        this(context, null);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addButton(FloatingActionButton button) {
        button.setVisibility(expanded ? VISIBLE : GONE);
        addView(button);
    }

    public void toggle() {
        setExpanded(!expanded);
    }

    /**
     * With no animation here this equals collapseImmediately; the library animates collapse and
     * skips the animation only in collapseImmediately.
     */
    public void collapse() {
        setExpanded(false);
    }

    public void collapseImmediately() {
        setExpanded(false);
    }

    private void setExpanded(boolean expanded) {
        this.expanded = expanded;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(expanded ? VISIBLE : GONE);
        }
    }
}
