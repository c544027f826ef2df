// Stand-in for Matisse (com.zhihu.matisse, not served by the registry): starts an image selection
// for an activity. The images are picked in the system's picker, not in a gallery of its own.
package com.zhihu.matisse;

import android.app.Activity;

import java.util.Set;

public final class Matisse {
    private final Activity mActivity;

    private Matisse(Activity activity) {
        mActivity = activity;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    /** mediaTypeExclusive keeps images and videos apart; only images are offered here. */
    public SelectionCreator choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        return new SelectionCreator(mActivity, mimeTypes);
    }
}
