/*
 * Login page for a phone number plus verification code. The user enters a phone number and asks
 * the hosting LoginActivity to send a code, then logs in with the phone and that code. init starts
 * keyboard fitting and has the input helper watch both fields for btLogin. It also fills in the
 * phone from the saved login result. Both network steps go through the activity: the code request
 * gets the phone string, and login gets a parameter map.
 */
package com.elnora.ydp.login;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.soldevel.common.util.InputTextHelper;
import com.soldevel.common.util.MMKVHelper;
import com.soldevel.common.util.ToastUtil;
import com.soldevel.common.widget.CountdownView;
import com.soldevel.network.entity.LoginResult;
import com.soldevel.network.util.JacksonEngine;
import com.elnora.ydp.AppActivity;
import com.elnora.ydp.AppFragment;
import com.elnora.ydp.R;
import com.elnora.ydp.util.Constant;
import com.elnora.ydp.util.FitsKeyboard;

import java.util.HashMap;
import java.util.Map;

public class QuickLoginFragment extends AppFragment {

    private static final String TAG = "QuickLoginFragment";
    @BindView(R.id.rootView)
    View rootView;
    @BindView(R.id.et_account)
    EditText etAccount;
    @BindView(R.id.et_verify_code)
    EditText etVerifyCode;
    @BindView(R.id.bt_verify_code)
    CountdownView btVerifyCode;
    @BindView(R.id.bt_login)
    AppCompatButton btLogin;

    /**
     * Set in onAttach only when the host is an AppActivity; each use checks for null, so without a
     * host the clicks that need it have no effect.
     */
    private LoginActivity mActivity;
    /**
     * Created in init, cancelled and cleared in onDestroyView.
     */
    private FitsKeyboard mFitsKeyboard;

    public static QuickLoginFragment newInstance() {
        Bundle args = new Bundle();
        QuickLoginFragment fragment = new QuickLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AppActivity) {
            mActivity = (LoginActivity) context;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login_quick;
    }

    @Override
    protected void init() {
        fitsKeyboard();
        // The listener returns true only when the phone and the code both hold at least one
        // character; btLogin is the main view given to the helper.
        InputTextHelper.with(getActivity())
                .addView(etAccount)
                .addView(etVerifyCode)
                .setMain(btLogin)
                .setListener(new InputTextHelper.OnInputTextListener() {
                    @Override
                    public boolean onInputChange(InputTextHelper helper) {
                        return etAccount.getText().toString().length() > 0
                                && etVerifyCode.getText().toString().length() > 0;
                    }
                })
                .build();
        // Same saved JSON as the password page, but the phone number fills the field here rather
        // than the user name.
        String json = MMKVHelper.getString("loginResult", null);
        LoginResult result = JacksonEngine.fromJson(json, LoginResult.class);
        if (null != result) {
            String account = result.getPhone();
            etAccount.setText(account);
        }
    }

    private void fitsKeyboard() {
        // Uses the FitsKeyboard constructor without the extra pixel offset that LoginFragment
        // passes.
        mFitsKeyboard = new FitsKeyboard(rootView, getActivity().getWindow());
        mFitsKeyboard.enable();
    }

    private void cancelKeyboardListener() {
        if (mFitsKeyboard != null) {
            mFitsKeyboard.cancel();
            mFitsKeyboard = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelKeyboardListener();
    }


    @OnClick({R.id.bt_login, R.id.bt_verify_code})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.bt_login:
                // Unlike the code request below, no length check is made on the phone before
                // logging in.
                login();
                break;
            case R.id.bt_verify_code: {
                String phone = etAccount.getText().toString();
                // Only the length is checked. A 10-character entry resets the countdown button and
                // shows error_phone_input. Any 11 characters go on to getVerifyCode, because their
                // content is not checked here.
                if (phone.length() != 11) {
                    btVerifyCode.resetState();
                    ToastUtil.toast(R.string.error_phone_input);
                } else {
                    getVerifyCode();
                }
                break;
            }
        }
    }

    /**
     * 交给Activity处理
     */
    private void login() {
        String phone = etAccount.getText().toString();
        String verifyCode = etVerifyCode.getText().toString();
        if (mActivity != null) {
            Map<String, Object> params = new HashMap<>(3);
            // The phone is sent under userName and the code under activeCode, whereas the password
            // page uses verifyCode.
            params.put("userName", phone);
            params.put("activeCode", verifyCode);
            params.put("loginType", Constant.TYPE_LOGIN_VERIFY_CODE);
            mActivity.login(params);
        }
    }

    /**
     * 获取验证码操作
     */
    private void getVerifyCode() {
        String phone = etAccount.getText().toString();
        // Without a host activity the request is skipped with no message.
        if (mActivity != null) {
            mActivity.getVerifyCode(phone);
        }
    }
}
