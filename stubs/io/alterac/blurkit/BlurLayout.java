// Stand-in for BlurKit's BlurLayout (io.alterac.blurkit, not served by the registry): a plain
// FrameLayout. Blurring what lies behind it is rendering and is not rebuilt, so the layout shows
// its own background and children.
package io.alterac.blurkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BlurLayout extends FrameLayout {

    public BlurLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startBlur() {
    }

    public void lockView() {
    }
}
