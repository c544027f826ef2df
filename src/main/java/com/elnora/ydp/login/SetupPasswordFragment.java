/*
 * New-password step of the find-password flow: two password inputs, each wrapped in a
 * TextInputLayout, and a confirm button. The only behaviour is the confirm click, which shows a
 * toast and asks the hosting FindPasswordActivity to change pages. init and the visibility hooks
 * add nothing to the base class.
 */
package com.elnora.ydp.login;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.soldevel.common.util.ToastUtil;
import com.elnora.ydp.AppFragment;
import com.elnora.ydp.R;

/**
 * desc : 输入新密码Fragment
 */
public class SetupPasswordFragment extends AppFragment {

    /**
     * Pager index handed to FindPasswordActivity.setCurrentItem; VerifyPhoneFragment uses the same
     * value.
     */
    private static final int INDEX_SETUP_PASSWORD = 1;
    @BindView(R.id.tl_password)
    TextInputLayout mPasswordLayout;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.tl_password_again)
    TextInputLayout mPasswordAgainLayout;
    @BindView(R.id.et_password_again)
    EditText etPasswordAgain;

    /**
     * Set in onAttach only when the host is a FindPasswordActivity; otherwise null, and a confirm
     * tap then only shows the toast.
     */
    private FindPasswordActivity mFindPasswordActivity;

    public static SetupPasswordFragment newInstance() {
        Bundle args = new Bundle();
        SetupPasswordFragment fragment = new SetupPasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_password_setup;
    }

    /**
     * Nothing is set up here, so the bound views keep their layout defaults.
     */
    @Override
    protected void init() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FindPasswordActivity) {
            mFindPasswordActivity = (FindPasswordActivity) context;
        }
    }

    @Override
    protected void onVisible(boolean isFirstVisible) {
        super.onVisible(isFirstVisible);
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
    }


    @OnClick(R.id.bt_confirm)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.bt_confirm:
                // A fixed literal toast is shown on every confirm tap, with or without a host.
                ToastUtil.toast("click");
                if(mFindPasswordActivity != null) {
                    // Confirm moves the host pager to page INDEX_SETUP_PASSWORD (1); the two
                    // password fields are not read here.
                    mFindPasswordActivity.setCurrentItem(INDEX_SETUP_PASSWORD);
                }
                break;
        }

    }
}
