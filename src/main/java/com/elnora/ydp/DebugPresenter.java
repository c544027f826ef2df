/*
 * The model is registered in the constructor, so it is in place before any request method is
 * called. Each request method builds a fresh callback through logCallback. That callback tags
 * every log line with the request's name, so replies that arrive interleaved can still be told
 * apart in the log. The view interface has no methods, so none of these results reach the screen.
 */
package com.elnora.ydp;

import com.soldevel.common.mvp.ICallback;
import com.soldevel.common.mvp.MvpPresenter;
import com.soldevel.logger.log.CommonLogger;

/**
 * Forwards each debug button to the same-named DebugModel request. The results are only logged.
 */
public class DebugPresenter extends MvpPresenter<DebugView, DebugModel> {
    private static final String TAG = "DebugPresenter";
    /**
     * The keys of the home screen's to-do items.
     */
    private static final String[] TODO_STATUSES = {"pendingOrderAudit", "pendingFinancialAudit", "pendingStockOut", "pendingDelivery"};

    public DebugPresenter() {
        // The model is given this presenter when it is built. It is registered before the request
        // methods below can run.
        registerModel(new DebugModel(this));
    }

    /**
     * A new callback is made for each request, and its name starts each line. For example,
     * getConfig logs "getConfig: onSubscribe" first and then "getConfig: onNext=" followed by the
     * result.
     */
    private ICallback logCallback(final String name) {
        return new ICallback() {
            @Override
            public void onSubscribe() {
                CommonLogger.d(TAG, name + ": onSubscribe");
            }

            @Override
            public void onNext(Object o) {
                // String concatenation prints the object's toString, or "null" when the object is
                // null.
                CommonLogger.d(TAG, name + ": onNext=" + o);
            }

            @Override
            public void onError() {
                // onError takes no argument, so the log records only that the request failed, not
                // why.
                CommonLogger.d(TAG, name + ": onError");
            }

            @Override
            public void onComplete() {
                CommonLogger.d(TAG, name + ": onComplete");
            }
        };
    }

    public void getVerifyCode(String phone) {
        mModel.getVerifyCode(phone, logCallback("getVerifyCode"));
    }

    public void checkUpgrade() {
        mModel.checkUpgrade(logCallback("checkUpgrade"));
    }

    public void getPerformanceResult() {
        mModel.getPerformanceResult(logCallback("getPerformanceResult"));
    }

    public void getTodoList() {
        // All four to-do keys go out together in one request.
        mModel.getTodoList(TODO_STATUSES, logCallback("getTodoList"));
    }

    public void getConfig() {
        mModel.getConfig(logCallback("getConfig"));
    }

    public void getOrganizationResult() {
        mModel.getOrganizationResult(logCallback("getOrganizationResult"));
    }

    public void getNoticeResult() {
        mModel.getNoticeResult(logCallback("getNoticeResult"));
    }

    public void getPlatformRevenue() {
        mModel.getPlatformRevenue(logCallback("getPlatformRevenue"));
    }

    public void getCustomerMoney() {
        mModel.getCustomerMoney(logCallback("getCustomerMoney"));
    }

    public void getCustomerAnalysis() {
        mModel.getCustomerAnalysis(logCallback("getCustomerAnalysis"));
    }

    public void getGoodAnalysisByCategory() {
        mModel.getGoodAnalysisByCategory(logCallback("getGoodAnalysisByCategory"));
    }

    public void getGoodAnalysisByGood() {
        mModel.getGoodAnalysisByGood(logCallback("getGoodAnalysisByGood"));
    }
}
