/*
 * Lets callers switch the animator's visible child by view id instead of by index. It scans the
 * children in order and stops at the first one whose id matches.
 */
package com.loopeer.android.apps.lreader.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewAnimator;

/**
 * A ViewAnimator that shows a child chosen by its view id.
 */
public class BetterViewAnimator extends ViewAnimator {

    public BetterViewAnimator(Context context) {
        super(context);
    }

    public BetterViewAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisplayedChildId(int id) {
        for (int i = 0, count = getChildCount(); i < count; i++) {
            if (getChildAt(i).getId() == id) {
                // The child is only switched when another one is showing. An id that no child has
                // leaves the display unchanged.
                if (getDisplayedChild() != i) {
                    setDisplayedChild(i);
                }
                return;
            }
        }
    }
}
