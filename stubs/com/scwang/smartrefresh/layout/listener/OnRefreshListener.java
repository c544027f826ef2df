// Stand-in for SmartRefreshLayout's OnRefreshListener (com.scwang.smartrefresh.layout, not served
// by the registry): told when the user pulls to refresh.
package com.scwang.smartrefresh.layout.listener;

import android.support.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {

    void onRefresh(@NonNull RefreshLayout refreshLayout);
}
