/*
 * Every screen goes through onViewCreated and onDestroy. Views, action bar listeners and the
 * presenter are set up before the subclass's init runs. Teardown undoes them in reverse: the
 * loading dialog is dismissed, the presenter detached and the views unbound before the base class
 * is destroyed. The one loading dialog is made on first use and then reused. Its show and hide
 * both run on the UI thread. The back icon and the system back press share one path through
 * goBack.
 */
package com.elnora.ydp;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.soldevel.common.BaseActivity;
import com.soldevel.common.mvp.IView;
import com.soldevel.common.mvp.MvpPresenter;
import com.soldevel.network.api.ApiService;
import com.soldevel.network.entity.LoginResult;
import com.elnora.ydp.util.AuthHelper;
import com.elnora.ydp.util.UpgradeUtil;
import com.elnora.ydp.widget.ProgressDialog;

/**
 * Base of the app's screens: binds the layout, wires the action bar, attaches the presenter and
 * then calls init. Loading calls may come from any thread.
 */
public abstract class AppActivity<P extends MvpPresenter> extends BaseActivity implements IView, UpgradeUtil.OnUpgradeStateListener {

    /**
     * Null when initPresenter returns null, so every use here checks it first.
     */
    protected P mPresenter;
    private Unbinder mUnbinder;
    /**
     * Created on the first showLoading and kept for later calls until the activity is destroyed.
     */
    private ProgressDialog mLoadingDialog;

    @Nullable
    protected abstract P initPresenter();

    public abstract void init(@Nullable Bundle savedInstanceState);

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(@Nullable Bundle savedInstanceState) {
        // Binding comes first so that a subclass's @BindView fields are set before init reads
        // them.
        mUnbinder = ButterKnife.bind(this);
        // The action bar views exist only when isShowActionBar is true.
        if (ivLeft != null) {
            ivLeft.setImageResource(R.drawable.common_ic_back);
            // The back icon shows by default; a screen hides it by overriding showBack to return
            // false.
            setVisibility(ivLeft, showBack() ? View.VISIBLE : View.GONE);
            ivLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Going through goBack rather than finishing directly lets a subclass's goBack
                    // override also handle the icon.
                    goBack();
                }
            });
        }
        if (ivRight != null) {
            ivRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRightImageClick();
                }
            });
        }
        // Attached before init, so a model may read the presenter's lifecycle in its first request.
        mPresenter = initPresenter();
        if (mPresenter != null) {
            mPresenter.attach(this);
        }
        init(savedInstanceState);
    }

    /**
     * Screens that upload or call the web API return their service here.
     */
    public ApiService getApiService() {
        // Defaults to null for screens that make no such calls.
        return null;
    }

    /**
     * The stored login, or null when nobody is logged in.
     */
    protected LoginResult getLoggedInResult() {
        LoginResult loginResult = AuthHelper.getLoginResult();
        // A stored result whose isLogin is false counts as logged out, the same as having no
        // stored result.
        if (loginResult != null && loginResult.isLogin()) {
            return loginResult;
        }
        return null;
    }

    public boolean showBack() {
        return true;
    }

    /**
     * Back presses and the action bar's back icon end here; subclasses add to it and call super.
     */
    protected void goBack() {
        // This calls the base class directly, because calling this.onBackPressed would come back
        // into goBack without end.
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    protected void onRightImageClick() {
    }

    @Override
    public void onUpgradeState(int upgradeState) {
    }

    protected void setVisibility(View view, int visibility) {
        if (view != null) {
            setVisible(view, visibility);
        }
    }

    protected void setLeftImage(@DrawableRes int resId) {
        if (ivLeft != null) {
            ivLeft.setImageResource(resId);
        }
    }

    protected void setLeftText(String text, float textSizePx) {
        if (tvLeft != null) {
            tvLeft.setText(text);
            // The size is in raw pixels, not scaled sp, so callers convert it themselves.
            tvLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
            setVisibility(tvLeft, View.VISIBLE);
        }
    }

    protected void setRightDot(int visibility) {
        setVisibility(dot, visibility);
    }

    @Override
    public void showLoading() {
        showLoading(null);
    }

    public void showLoading(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skipped once the activity is finishing, because its window is going away.
                if (isFinishing()) {
                    return;
                }
                if (mLoadingDialog == null) {
                    mLoadingDialog = new ProgressDialog(AppActivity.this);
                }
                // The message is set on every call, even while the dialog is already showing, so
                // the latest call's text is the one passed.
                mLoadingDialog.setMessage(msg);
                if (!mLoadingDialog.isShowing()) {
                    mLoadingDialog.show();
                }
            }
        });
    }

    @Override
    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing happens when showLoading never ran or the dialog is already gone.
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        if (mPresenter != null) {
            // The presenter is detached before the views are unbound and before super.onDestroy.
            mPresenter.detach();
        }
        if (mUnbinder != null) {
            mUnbinder.unbind();
        }
        super.onDestroy();
    }
}
