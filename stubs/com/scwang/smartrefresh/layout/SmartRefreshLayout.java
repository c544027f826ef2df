// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout, not served by the registry):
// pull-to-refresh around one scrolling child, handing the pull and its spinner on to the support
// library's SwipeRefreshLayout. Loading more at the bottom is not offered.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The listener's type is named in full: SwipeRefreshLayout's own OnRefreshListener is in scope. */
    @Override
    public RefreshLayout setOnRefreshListener(
            final com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh(SmartRefreshLayout.this);
            }
        });
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        setEnabled(enabled);
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        return this;
    }

    /** Ends the spinner; a failed refresh ends it the same way. */
    @Override
    public RefreshLayout finishRefresh(boolean success) {
        setRefreshing(false);
        return this;
    }
}
