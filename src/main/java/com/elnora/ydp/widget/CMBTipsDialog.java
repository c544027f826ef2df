/*
 * Shows a centred dialog that suggests installing a banking app, colours a fixed tip phrase inside
 * its message red, and reports the user's choice through OnCMBPayListener. The Builder collects
 * the context, an optional content string and the listener. Its constructor runs the base setup
 * with the default style, stores those values, reads the corner size and only then calls
 * initLayout, which binds views and click handlers. Confirm calls gotoInstall, cancel calls h5Pay,
 * and close only dismisses; every button dismisses first.
 */
package com.elnora.ydp.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.soldevel.common.util.Utils;
import com.elnora.ydp.R;

public class CMBTipsDialog extends GoodDialog implements View.OnClickListener {
    private static final String TAG = "ShareDialog";
    OnCMBPayListener mListener;

    /**
     * Unlike the Builder path, this constructor does not call initLayout, so the text views and
     * click handlers are not set up here.
     */
    public CMBTipsDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_tips;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    public CMBTipsDialog(Builder builder) {
        super(builder.context);
        mListener = builder.listener;
        mContent = builder.content;
        // dp6 must be set before initLayout, because drawableBg reads it for the corner radius.
        dp6 = mContext.getResources().getDimensionPixelOffset(R.dimen.common_dp_6);
        initLayout();
    }

    private TextView titleView;
    private TextView msgView;
    private TextView hintView;
    private int dp6;
    private String mContent;

    /**
     * The eight radii are x/y pairs for the top-left, top-right, bottom-right and bottom-left
     * corners, so only the bottom-right corner is rounded by dp6. The fill uses the status-bar
     * colour.
     */
    private void drawableBg(View view) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadii(new float[]{0, 0, 0, 0, dp6, dp6, 0, 0});
        drawable.setColor(Utils.getStatusBarColor(mContext));
        view.setBackgroundDrawable(drawable);
    }

    protected void initLayout() {
        titleView =  findViewById(R.id.titleView);
        msgView = findViewById(R.id.msgView);
        hintView = findViewById(R.id.hintView);
        View view = findViewById(R.id.confirmView);
        drawableBg(view);
        String tips ="建议您下载并安装“招商银行”APP";
        // A content set on the builder replaces the fixed text.
        String content = TextUtils.isEmpty(mContent) ? "为提升您的支付体验，建议您下载并安装“招商银行”APP，下次支付将关联您的一网通账号，可直接使用绑定的银行卡支付。" : mContent;

        // tips is marked only where content holds it exactly.
        int indexOf = content.indexOf(tips);


        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
        // With the default content, the phrase starts after the ten-character opening clause, so
        // indexOf is 10 and the span covers 10 up to 27, since the phrase is 17 characters long. A
        // custom content that lacks the exact phrase gets no colour.
        if (indexOf >= 0) {
            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#f12023")), indexOf, indexOf + tips.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//设置字体颜色
        }
        msgView.setText(ssb);

        hintView.setText("如不选择安装，您也可使用网页版一网通支付，但每次支付都需输入一网通账号。");

        view.setOnClickListener(this);
        findViewById(R.id.cancelView).setOnClickListener(this);
        findViewById(R.id.closeView).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Dismissal happens before the callback. Any other id, such as closeView, only dismisses,
        // and a null listener just skips the callback.
        dismiss();
        if (i == R.id.confirmView) {
            if (mListener != null)
                mListener.gotoInstall();

        } else if (i == R.id.cancelView) {
            if (mListener != null)
                mListener.h5Pay();

        }
    }


    /**
     * Replaces the listener taken from the Builder; onClick reads the field at click time, so a
     * later call still takes effect.
     */
    public void setOnCMBPayListener(OnCMBPayListener listener) {
        mListener = listener;
    }

    public interface OnCMBPayListener {


        void gotoInstall();

        void h5Pay();
    }

    public static class Builder {
        Context context;
        String content;
        OnCMBPayListener listener;

        public Builder(Context context) {
            this.context = context;
        }


        public Builder setContent(String content) {
            this.content = content;
            return this;
        }


        public Builder setOnCMBPayListener(OnCMBPayListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each call makes a new dialog from the Builder's current values.
         */
        public CMBTipsDialog build() {
            return new CMBTipsDialog(this);
        }
    }
}
