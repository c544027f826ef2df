/*
 * Phone-verification step of the find-password flow: phone and code inputs inside
 * TextInputLayouts, a get-code button and a next button. Both clicks show a toast, and only next
 * does anything more, asking the hosting FindPasswordActivity to move its pager. Nothing is read
 * from the inputs or sent anywhere in this class.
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
 * desc : 验证手机号Fragment
 */
public class VerifyPhoneFragment extends AppFragment {

    /**
     * Pager index passed to setCurrentItem when next is tapped; SetupPasswordFragment declares the
     * same value.
     */
    private static final int INDEX_SETUP_PASSWORD = 1;
    @BindView(R.id.tl_phone)
    TextInputLayout mPhoneLayout;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.tl_verify_code)
    TextInputLayout mVerifyCodeLayout;
    @BindView(R.id.et_verify_code)
    EditText etVerifyCode;

    /**
     * Set only when the host is a FindPasswordActivity; when it is null, next shows the toast and
     * stays on this page.
     */
    private FindPasswordActivity mFindPasswordActivity;

    public static VerifyPhoneFragment newInstance() {
        Bundle args = new Bundle();
        VerifyPhoneFragment fragment = new VerifyPhoneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_verify_phone;
    }

    /**
     * No setup is done; the inputs are only bound.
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


    @OnClick({R.id.bt_verify_code, R.id.bt_next})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.bt_verify_code:
                // The get-code button only shows a literal toast; no code is requested from the
                // host.
                ToastUtil.toast("click");
                break;
            // Next moves the host pager to page INDEX_SETUP_PASSWORD (1). Neither the phone nor the
            // verification code field is read before switching.
            case R.id.bt_next:
                ToastUtil.toast("click");
                if (mFindPasswordActivity != null) {
                    mFindPasswordActivity.setCurrentItem(INDEX_SETUP_PASSWORD);
                }
                break;
        }
    }
}
