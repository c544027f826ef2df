package com.elnora.ydp;

import com.soldevel.common.mvp.IView;

/**
 * View side of the debug screen; DebugActivity implements it through AppActivity.
 */
public interface DebugView extends IView {
}
