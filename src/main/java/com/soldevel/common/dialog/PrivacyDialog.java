/*
 * A centered consent dialog that shows a title, a fixed body text with two tappable links, and
 * confirm and cancel buttons. The nested Builder gathers the title, button labels, two URLs, the
 * click listener and the cancel settings. build chooses a constructor, and each one copies the
 * Builder through initConfig before initView builds the views. The agreement link takes its URL
 * from serviceUrl and the privacy link takes its URL from message. Link taps go through the inner
 * UrlSpan to an OnLinkUrlListener set on the dialog. Button taps dismiss the dialog and go to the
 * OnDialogClickListener.
 */
package com.soldevel.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.soldevel.common.R;

/**
 * 隐私
 */
public class PrivacyDialog extends BaseDialog implements View.OnClickListener {

    String title;

    /**
     * Used by initView as the privacy link's URL, not as displayed text.
     */
    String message;

    /**
     * Target URL of the agreement link in the body text.
     */
    String serviceUrl;

    private String positive;

    private String negative;

    private TextView confirmView;

    private TextView msgView;

    private TextView titleView;

    private OnDialogClickListener onDialogClickListener;

    /**
     * Default constructor, chosen by build when the Builder has neither a cancel listener nor a
     * theme other than -1.
     */
    public PrivacyDialog(Builder builder) {
        super(builder.context);
        initConfig(builder);
        initView();
    }

    public PrivacyDialog(int theme, Builder builder) {
        super(builder.context, theme);
        initConfig(builder);
        initView();
    }

    /**
     * Chosen for Builders made with the cancel-listener constructor; only this path passes
     * builder.cancelable to the super constructor.
     */
    public PrivacyDialog(@Nullable DialogInterface.OnCancelListener listener, Builder builder) {
        super(builder.context, builder.cancelable, listener);
        initConfig(builder);
        initView();
    }

    /**
     * Copies the Builder's values, including both link URLs. It must run before initView, which
     * reads title, labels, serviceUrl and message.
     */
    private void initConfig(Builder builder) {
        title = builder.title;
        message = builder.message;
        serviceUrl = builder.serviceUrl;
        negative = builder.negative;
        positive = builder.positive;
        isHiddenNavigation = builder.isHiddenNavigation;
        onDialogClickListener = builder.onDialogClickListener;
        setCancelableType(builder.cancelableType);
    }

    public PrivacyDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public PrivacyDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public PrivacyDialog setNegativeText(String negative) {
        this.negative = negative;
        return this;
    }

    public PrivacyDialog setPositiveText(String positive) {
        this.positive = positive;
        return this;
    }

    public PrivacyDialog setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_dialog_privacy;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    /**
     * Runs once in the constructor. The title is shown as given, while a button label overrides
     * the layout text only when it is non-empty.
     */
    private void initView() {
        confirmView = findViewById(R.id.confirmView);
        confirmView.setOnClickListener(this);
        titleView = findViewById(R.id.titleView);
        msgView = findViewById(R.id.msgView);
        titleView.setText(title);
        if (!TextUtils.isEmpty(positive)) {
            confirmView.setText(positive);
        }
        TextView cancelView = findViewById(R.id.cancelView);
        cancelView.setOnClickListener(this);
        if (!TextUtils.isEmpty(negative)) {
            cancelView.setText(negative);
        }
        // Fixed body text. Both bracketed link markers searched for below must occur in it, or
        // indexOf returns -1 and setSpan throws.
        String content = "请你务必审慎阅读、充分理解\"服务协议\"和\"隐私政策\"各条款，包括但不限于:\r\n1、电话权限：方便使用人工服务\r\n你可阅读《服务协议》和《隐私政策》如你同意，请点击\"同意\"";

        String agreement = "《服务协议》";
        // indexOf returns the first match. The earlier mentions use plain quotes, not the
        // book-title brackets, so the match is the bracketed marker near the end. Each marker is 6
        // characters long, so a marker found at index n gets a span over [n, n+6).
        int start = content.indexOf(agreement);
        String agreementUrl = serviceUrl;
        String privacy = "《隐私政策》";
        int startPrivacy = content.indexOf(privacy);
        String privacyUrl = message;

        // Plain URLSpans are attached first; the block below keeps only their URLs and ranges.
        SpannableString spannableString = new SpannableString(content);
        URLSpan agreementSpan = new URLSpan(agreementUrl);
        URLSpan privacySpan = new URLSpan(privacyUrl);

        spannableString.setSpan(agreementSpan, start, start + agreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privacySpan, startPrivacy, startPrivacy + privacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msgView.setText(spannableString);
        // LinkMovementMethod is what delivers taps on the TextView to its ClickableSpans.
        msgView.setMovementMethod(LinkMovementMethod.getInstance());
        // Reads the text back and rebuilds it. Each URLSpan's URL and range are copied into a
        // UrlSpan on a fresh builder, so taps reach the listener instead of URLSpan's own click
        // handling.
        CharSequence text = msgView.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) msgView.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // Removes the copied URLSpans so that only UrlSpan instances remain on the final text.
            style.clearSpans();
            for (URLSpan url : urls) {
                UrlSpan myURLSpan = new UrlSpan(url.getURL());
                style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            msgView.setText(style);
        }
    }

    /**
     * Read at click time, so it can be set after the dialog is built; while it is null, link taps
     * do nothing.
     */
    private OnLinkUrlListener mOnLinkUrlListener;

    /**
     * Receives the URL of the tapped link.
     */
    public interface OnLinkUrlListener {
        void linkUrl(String uiUrl);
    }

    protected int getAnimationStyle() {
        return R.style.common_dialog_center_anim;
    }

    /**
     * Dismisses before calling the listener; clicks from any other view id are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.confirmView) {
            dismiss();
            if (onDialogClickListener != null)
                onDialogClickListener.onPositive();
        } else if (id == R.id.cancelView) {
            dismiss();
            if (onDialogClickListener != null)
                onDialogClickListener.onNegative();
        }
    }

    /**
     * Clickable span that forwards its URL to mOnLinkUrlListener. As an inner class it reads the
     * dialog's current listener on each tap.
     */
    private class UrlSpan extends ClickableSpan {
        private String mUrl;

        UrlSpan(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            if (mOnLinkUrlListener != null) {
                mOnLinkUrlListener.linkUrl(mUrl);
            }
        }
    }

    public void setOnLinkUrlListener(OnLinkUrlListener listener) {
        this.mOnLinkUrlListener = listener;
    }

    /**
     * Accumulates settings for one dialog. The defaults are cancelable false, isHiddenNavigation
     * false, theme -1 and cancelableType 0.
     */
    public static class Builder {
        private DialogInterface.OnCancelListener cancelListener;

        private boolean cancelable = false;

        private boolean isUseCancelListener = false;

        private boolean isHiddenNavigation = false;

        private Context context;

        private String title;

        private String message;

        private String serviceUrl;
        private String positive;

        private String negative;

        /**
         * -1 marks "no theme"; build compares against it.
         */
        private int theme = -1;

        private int cancelableType;

        private OnDialogClickListener onDialogClickListener;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder(@NonNull Context context, @StyleRes int theme) {
            this.context = context;
            this.theme = theme;
        }

        /**
         * Setting isUseCancelListener makes build take the cancel-listener path even when the
         * listener is null.
         */
        public Builder(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener listener) {
            this.context = context;
            this.cancelable = cancelable;
            this.cancelListener = listener;
            this.isUseCancelListener = true;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Supplies the privacy link URL that initView attaches to the privacy marker.
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Supplies the agreement link URL.
         */
        public Builder setServiceUrl(String serviceUrl) {
            this.serviceUrl = serviceUrl;
            return this;
        }

        public Builder setNegativeText(String negative) {
            this.negative = negative;
            return this;
        }

        public Builder setPositiveText(String positive) {
            this.positive = positive;
            return this;
        }

        public Builder setCancelableType(int cancelableType) {
            this.cancelableType = cancelableType;
            return this;
        }

        /**
         * Returns void, so it cannot be chained with the other setters.
         */
        public void setHiddenNavigation(boolean hiddenNavigation) {
            isHiddenNavigation = hiddenNavigation;
        }

        public Builder setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
            this.onDialogClickListener = onDialogClickListener;
            return this;
        }

        /**
         * The cancel-listener path takes precedence over the theme path. A Builder made with only
         * a context keeps theme at -1 and gets the default constructor.
         */
        public PrivacyDialog build() {
            if (isUseCancelListener)
                return new PrivacyDialog(cancelListener, this);
            else if (theme != -1)
                return new PrivacyDialog(theme, this);
            else
                return new PrivacyDialog(this);
        }
    }

}
