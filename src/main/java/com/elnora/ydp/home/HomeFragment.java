/*
 * A home-tab page that shows home modules in a vertical pull-to-refresh list, with load-more
 * turned off. The list content comes from the host MainActivity's module list. Refresh requests,
 * from the pull gesture or from lazyLoad, go to the activity's pullToRefresh with this fragment as
 * argument. The activity answers through onRefreshSuccess, which stops the spinner and, when
 * forced, reloads the whole list. The refresh* methods pass per-section refresh requests to the
 * adapter and do nothing until init has created it.
 */
package com.elnora.ydp.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;

import butterknife.BindView;

import com.soldevel.logger.log.CommonLogger;
import com.soldevel.network.entity.ConfigResult;
import com.elnora.ydp.AppFragment;
import com.elnora.ydp.MainActivity;
import com.elnora.ydp.R;
import com.elnora.ydp.adapter.HomeAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

public class HomeFragment extends AppFragment implements MainActivity.OnHomeRefreshListener {

    private static final String TAG = "HomeFragment";

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;
    /**
     * Stays null when the host is not a MainActivity; every refresh and data load then silently
     * does nothing.
     */
    private MainActivity mActivity;
    /**
     * flag and index are read from the arguments in init and used only to prefix debug log lines.
     */
    private String flag;
    private int index;
    private HomeAdapter mHomeAdapter;

    /**
     * The values travel in the arguments Bundle rather than fields, so init can read them back
     * after the framework re-creates the fragment.
     */
    public static HomeFragment newInstance(final int index, final String flag) {
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putString("flag", flag);
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void logDebug(String tag, String msg) {
        // For flag "home" and index 2 the logged text becomes "home(2)  " followed by the message.
        String content = flag + "(" + index + ")  " + msg;
        CommonLogger.d(tag, content);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is cast only when it really is a MainActivity, so mActivity needs a null check
        // at each use.
        if (context instanceof MainActivity) {
            this.mActivity = (MainActivity) context;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void init() {
        Bundle arguments = getArguments();
        flag = arguments.getString("flag");
        // index falls back to -1 when the argument is absent, which affects only log output.
        index = arguments.getInt("index", -1);
        pureScrollMode();
        // The pull gesture loads nothing itself; the spinner keeps running until onRefreshSuccess
        // calls finishRefresh.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                if (mActivity != null) {
                    mActivity.pullToRefresh(HomeFragment.this);
                }
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();
        // Turning off change animations stops list items from cross-fading when a section refresh
        // reports a changed item.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        mHomeAdapter = new HomeAdapter(getActivity(), mRecyclerView.getRecycledViewPool());
        mRecyclerView.setAdapter(mHomeAdapter);
        // The first fill uses whatever module list the activity already holds; later fills happen
        // only on a forced refresh.
        updateData();
    }

    /**
     * Replaces all adapter content with the activity's current module list; it returns quietly if
     * there is no MainActivity host or no adapter yet.
     */
    private void updateData() {
        if (mActivity == null) {
            return;
        }
        if (mHomeAdapter == null) {
            return;
        }
        List<ConfigResult.ModulesBean> modulesBeanList = mActivity.getModulesBeanList();
        mHomeAdapter.updateAll(modulesBeanList);
    }

    public void pureScrollMode() {
        mRefreshLayout.setEnableRefresh(true);
        mRefreshLayout.setEnableLoadMore(false);
    }

    @Override
    protected void onVisible(boolean isFirstVisible) {
        logDebug(TAG, "onInvisible: isFirstVisible=" + isFirstVisible);
    }

    @Override
    protected void onInvisible() {
        logDebug(TAG , "onInvisible: ");
    }

    @Override
    public void lazyLoad(boolean isFirstVisible) {
        if (isFirstVisible && !mFlag) {
            mFlag = true;
        }
        // Every lazyLoad call asks the activity for a refresh, not only the first visible one;
        // mFlag is only marked on the first.
        if (mActivity != null) {
            mActivity.pullToRefresh(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        logDebug(TAG , "onResume: ");
    }

    /**
     * Like the seven methods after it, this passes the section tag and force flag on to the
     * adapter and is a no-op before init.
     */
    public void refreshPerformance(String tag, boolean isForceRefresh) {
        if (mHomeAdapter != null) {
            mHomeAdapter.refreshPerformance(tag, isForceRefresh);
        }
    }

    public void refreshNoticeList(String tag, boolean isForceRefresh) {
        if (mHomeAdapter != null) {
            mHomeAdapter.refreshNoticeList(tag, isForceRefresh);
        }
    }

    public void refreshTodoList(String tag, boolean isForceRefresh) {
        if (mHomeAdapter != null) {
            mHomeAdapter.refreshTodoList(tag, isForceRefresh);
        }
    }

    public void refreshToolsList(String tag, boolean isForceRefresh) {
        if (mHomeAdapter != null) {
            mHomeAdapter.refreshToolsList(tag, isForceRefresh);
        }
    }

    public void refreshLineReport(String tag, boolean isForceRefresh) {
        if (mHomeAdapter != null) {
            mHomeAdapter.refreshLineReport(tag, isForceRefresh);
        }
    }

    public void refreshGridReport(String tag, boolean isForceRefresh) {
        if (mHomeAdapter != null) {
            mHomeAdapter.refreshGridReport(tag, isForceRefresh);
        }
    }

    public void refreshPieReport(String tag, boolean isForceRefresh) {
        if (mHomeAdapter != null) {
            mHomeAdapter.refreshPieReport(tag, isForceRefresh);
        }
    }

    public void refreshListReport(String tag, boolean isForceRefresh) {
        if (mHomeAdapter != null) {
            mHomeAdapter.refreshListReport(tag, isForceRefresh);
        }
    }

    @Override
    public void onRefreshSuccess(boolean isForceRefresh) {
        // The null check covers calls that arrive before the view is bound; finishRefresh(true)
        // ends the spinner as a success.
        if (mRefreshLayout != null) {
            mRefreshLayout.finishRefresh(true);
        }

        // An unforced refresh only stops the spinner; a forced one rebuilds the list from the
        // activity's data.
        if (isForceRefresh) {
            updateData();
        }
    }
}
