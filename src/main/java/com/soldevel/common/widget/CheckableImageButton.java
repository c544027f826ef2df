/*
 * Keeps a checked flag and feeds it into the drawable state, so state-list drawables and tints can
 * switch on android:state_checked. setChecked and toggle change the flag, and
 * onCreateDrawableState adds the state whenever it is set.
 */
package com.soldevel.common.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.widget.Checkable;

/**
 * An image button with a checked state (android:state_checked in its drawables). A click doesn't
 * toggle it: the owner sets the state.
 */
public class CheckableImageButton extends AppCompatImageButton implements Checkable {

    /**
     * Array form that mergeDrawableStates needs; shared by all instances and never modified.
     */
    private static final int[] DRAWABLE_STATE_CHECKED = {android.R.attr.state_checked};

    private boolean mChecked;

    public CheckableImageButton(Context context) {
        super(context);
    }

    public CheckableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setChecked(boolean checked) {
        // The drawable state is rebuilt only on a real change, so repeated calls with the same
        // value cost nothing.
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        if (mChecked) {
            // extraSpace + 1 reserves the slot the merged checked state fills; without it
            // mergeDrawableStates has no room for it.
            return mergeDrawableStates(super.onCreateDrawableState(extraSpace + 1), DRAWABLE_STATE_CHECKED);
        }
        return super.onCreateDrawableState(extraSpace);
    }
}
