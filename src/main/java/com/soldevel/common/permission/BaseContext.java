/*
 * Permission listener that must also supply a non-null Context; GlideUtil falls back to this
 * Context when the implementer is not an activity or fragment.
 */
package com.soldevel.common.permission;

import android.content.Context;
import android.support.annotation.NonNull;

public interface BaseContext extends PermissionListener {
    @NonNull
    Context getContext();
}
