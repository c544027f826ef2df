/*
 * Password login page: it collects an account and a password, and sometimes a picture verification
 * code, then passes them as a parameter map to the hosting LoginActivity, which makes the request.
 * init sets up keyboard fitting, the input watcher tied to the login button and the password eye
 * toggle. It also fills in the account from a saved login result. The code group stays hidden
 * until setImageCode shows it. From then on, every login click must carry a non-empty code.
 */
package com.elnora.ydp.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.soldevel.common.util.EditUtil;
import com.soldevel.common.util.InputTextHelper;
import com.soldevel.common.util.MMKVHelper;
import com.soldevel.common.util.ToastUtil;
import com.soldevel.common.widget.CheckableImageButton;
import com.soldevel.network.entity.LoginResult;
import com.soldevel.network.util.JacksonEngine;
import com.elnora.ydp.AppActivity;
import com.elnora.ydp.AppFragment;
import com.elnora.ydp.R;
import com.elnora.ydp.util.Constant;
import com.elnora.ydp.util.FitsKeyboard;

import java.util.HashMap;
import java.util.Map;

public class LoginFragment extends AppFragment {

    @BindView(R.id.rootView)
    View rootView;
    @BindView(R.id.et_account)
    EditText etAccount;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.bt_eye)
    CheckableImageButton btEye;
    /**
     * Hidden until setImageCode makes it visible; onViewClicked checks its visibility to decide
     * whether a code is required.
     */
    @BindView(R.id.verifyCodeGroup)
    View verifyCodeGroup;
    @BindView(R.id.et_verify_code)
    EditText etVerifyCode;
    @BindView(R.id.iv_code)
    ImageView ivCode;
    @BindView(R.id.bt_login)
    AppCompatButton btLogin;
    /**
     * Set in onAttach only when the host is an AppActivity, otherwise null; each use checks for
     * null, so the clicks that need it do nothing without a host.
     */
    private LoginActivity mActivity;
    /**
     * Created in init and cancelled in onDestroyView; it is null before init and after teardown.
     */
    private FitsKeyboard mFitsKeyboard;

    /**
     * An empty Bundle is attached; this class reads no arguments.
     */
    public static LoginFragment newInstance() {
        Bundle args = new Bundle();
        LoginFragment fragment = new LoginFragment();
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
        return R.layout.fragment_login;
    }

    @Override
    protected void init() {
        fitsKeyboard();
        // The helper watches both fields and is given btLogin as its main view; the listener
        // returns true only when each field holds at least one character.
        InputTextHelper.with(getActivity())
                .addView(etAccount)
                .addView(etPassword)
                .setMain(btLogin)
                .setListener(new InputTextHelper.OnInputTextListener() {
                    @Override
                    public boolean onInputChange(InputTextHelper helper) {
                        return etAccount.getText().toString().length() > 0
                                && etPassword.getText().toString().length() > 0;
                    }
                })
                .build();
        btEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditUtil.passwordVisibilityToggleRequested(btEye, etPassword, false);
            }
        });
        // Reads the JSON saved under loginResult; when it yields a LoginResult, its user name
        // fills the account field, otherwise the field stays as laid out.
        String json = MMKVHelper.getString("loginResult", null);
        LoginResult result = JacksonEngine.fromJson(json, LoginResult.class);
        if (null != result) {
            String account = result.getUserName();
            etAccount.setText(account);
        }
    }

    private void fitsKeyboard() {
        // The extra offset is the common_dp_10 dimension converted to whole pixels for this
        // screen.
        mFitsKeyboard = new FitsKeyboard(rootView, getActivity().getWindow(),
                getResources().getDimensionPixelOffset(R.dimen.common_dp_10));
        mFitsKeyboard.enable();
    }

    private void cancelKeyboardListener() {
        // The null check makes a second call harmless, and clearing the field drops the listener
        // object once it is cancelled.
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

    @OnClick({R.id.bt_login, R.id.iv_code})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.bt_login:
                // Traced: group hidden gives login(false) with three params; group visible and
                // code typed gives login(true), which also sends verifyCode; group visible with an
                // empty code shows the hint toast and returns without logging in.
                boolean showImage = false;
                if (verifyCodeGroup.getVisibility() == View.VISIBLE) {
                    if (etVerifyCode.getText().toString().length() == 0) {
                        ToastUtil.toast(R.string.text_login_verify_code_hint);
                        return;
                    }
                    showImage = true;
                }
                login(showImage);
                break;
            case R.id.iv_code:
                // A tap on the image asks the activity for a new code image; nothing happens
                // without a host LoginActivity.
                if (mActivity != null) {
                    mActivity.getImgVerifyCode();
                }
                break;
        }
    }

    /**
     * 显示图形验证码
     * @param bitmap 验证码图片
     */
    public void setImageCode(Bitmap bitmap) {
        // Both views are null-checked, so a call that arrives while they are not bound is ignored.
        // Nothing shown here hides the group again, so once it appears the login click keeps
        // demanding a code.
        if (verifyCodeGroup != null && verifyCodeGroup.getVisibility() != View.VISIBLE) {
            verifyCodeGroup.setVisibility(View.VISIBLE);
        }
        if (ivCode != null) {
            ivCode.setImageBitmap(bitmap);
        }
    }

    /**
     * 交给Activity处理
     * @param hasVerifyCode 是否含有图形验证码
     */
    private void login(boolean hasVerifyCode) {
        // The text is read before the host check; without a host the values are simply dropped.
        String account = etAccount.getText().toString();
        String password = etPassword.getText().toString();
        if (mActivity != null) {
            Map<String, Object> params = new HashMap<>(3);
            params.put("userName", account);
            params.put("password", password);
            // Marks this as password login; QuickLoginFragment sends TYPE_LOGIN_VERIFY_CODE
            // instead.
            params.put("loginType", Constant.TYPE_LOGIN_PASSWORD);
            if (hasVerifyCode) {
                String verifyCode = etVerifyCode.getText().toString();
                params.put("verifyCode", verifyCode);
            }
            mActivity.login(params);
        }
    }
}
