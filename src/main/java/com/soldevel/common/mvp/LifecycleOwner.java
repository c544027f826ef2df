/*
 * Declares access to an optional Lifecycle and Context; either getter may return null, so callers
 * must check.
 */
package com.soldevel.common.mvp;

import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.support.annotation.Nullable;

public interface LifecycleOwner {
    @Nullable
    Lifecycle getLifecycle();

    @Nullable
    Context getContext();
}
