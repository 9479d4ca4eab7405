// Stand-in for TapTargetView's sequence: shows the targets one after another, each dismissed by a tap.
package com.getkeepsafe.taptargetview;

import android.app.Activity;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Queue;

public class TapTargetSequence {

    public interface Listener {
        void onSequenceFinish();

        void onSequenceStep(TapTarget lastTarget, boolean targetClicked);

        void onSequenceCanceled(TapTarget lastTarget);
    }

    private final Activity activity;
    private final Queue<TapTarget> targets = new LinkedList<>();
    private Listener listener;

    public TapTargetSequence(Activity activity) {
        this.activity = activity;
    }

    public TapTargetSequence targets(TapTarget... targets) {
        Collections.addAll(this.targets, targets);
        return this;
    }

    public TapTargetSequence listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        showNext();
    }

    /**
     * Only a tap advances here, so onSequenceCanceled is never called; in the library a cancelled
     * target reports through it, and a null listener is allowed.
     */
    private void showNext() {
        final TapTarget target = targets.poll();
        if (target == null) {
            listener.onSequenceFinish();
            return;
        }
        TapTargetView.showFor(activity, target, new TapTargetView.Listener() {
            @Override
            public void onTargetClick(TapTargetView view) {
                super.onTargetClick(view);
                listener.onSequenceStep(target, true);
                showNext();
            }
        });
    }
}
