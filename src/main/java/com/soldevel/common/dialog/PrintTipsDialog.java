/*
 * A centered message dialog with confirm and cancel buttons, configured through its nested
 * Builder. The Builder collects the message, button labels, click listener, cancel settings and
 * navigation flag. build picks one of three constructors, and each one calls the BaseDialog super
 * constructor, copies the Builder's values through initConfig and then wires the views in
 * initView. initConfig must run before initView because initView reads the copied message and
 * labels. A tap on either button dismisses the dialog first and then reports to the optional
 * OnDialogClickListener.
 */
package com.soldevel.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.soldevel.common.R;

public class PrintTipsDialog extends BaseDialog implements View.OnClickListener {

    String title;

    String message;

    private String positive;

    private String negative;

    private TextView confirmView;

    private TextView cancelView;

    private TextView msgView;

    /**
     * Optional listener; onClick checks it for null, so a dialog without one just closes.
     */
    private OnDialogClickListener onDialogClickListener;

    /**
     * Default constructor, chosen by build when the Builder has neither a cancel listener nor a
     * theme other than -1.
     */
    public PrintTipsDialog(PrintTipsDialog.Builder builder) {
        super(builder.context);
        initConfig(builder);
        initView();
    }

    /**
     * Chosen by build when the Builder was created with a theme resource other than -1.
     */
    public PrintTipsDialog(int theme, PrintTipsDialog.Builder builder) {
        super(builder.context, theme);
        initConfig(builder);
        initView();
    }

    /**
     * Chosen by build for Builders made with the cancel-listener constructor. Only this path
     * passes builder.cancelable to the super constructor; the other paths ignore that flag.
     */
    public PrintTipsDialog(@Nullable DialogInterface.OnCancelListener listener, PrintTipsDialog.Builder builder) {
        super(builder.context, builder.cancelable, listener);
        initConfig(builder);
        initView();
    }

    /**
     * Copies the Builder's values into this dialog, including the inherited isHiddenNavigation
     * field. The cancelable type is handed to setCancelableType rather than stored here.
     */
    private void initConfig(PrintTipsDialog.Builder builder) {
        title = builder.title;
        message = builder.message;
        negative = builder.negative;
        positive = builder.positive;
        isHiddenNavigation = builder.isHiddenNavigation;
        onDialogClickListener = builder.onDialogClickListener;
        setCancelableType(builder.cancelableType);
    }

    public PrintTipsDialog setTitle(String title){
        this.title = title;
        return this;
    }

    public PrintTipsDialog setMessage(String message){
        this.message = message;
        return this;
    }

    public PrintTipsDialog setNegativeText(String negative){
        this.negative = negative;
        return this;
    }

    public PrintTipsDialog setPositiveText(String positive){
        this.positive = positive;
        return this;
    }

    public PrintTipsDialog setOnDialogClickListener(OnDialogClickListener onDialogClickListener){
        this.onDialogClickListener = onDialogClickListener;
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_dialog_print;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    /**
     * Runs inside the constructor after the super constructor, so the layout's views must already
     * be findable; a missing id gives null and the setOnClickListener call throws. The message is
     * set even when null, but a label replaces the layout's own button text only when it is
     * non-empty, so null or "" keeps the default.
     */
    private void initView(){
        confirmView = findViewById(R.id.confirmView);
        confirmView.setOnClickListener(this);
        cancelView = findViewById(R.id.cancelView);
        cancelView.setOnClickListener(this);
        msgView = findViewById(R.id.msgView);
        msgView.setText(message);
        if (!TextUtils.isEmpty(negative)) {
            cancelView.setText(negative);
        }
        if (!TextUtils.isEmpty(positive)) {
            confirmView.setText(positive);
        }
    }

    protected int getAnimationStyle() {
        return R.style.common_dialog_center_anim;
    }

    /**
     * Dismisses before calling the listener, so the callback runs with the dialog already closing.
     * Clicks from any other view id are ignored.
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
     * Accumulates settings for one dialog. Untouched fields keep their defaults: cancelable false,
     * isHiddenNavigation false, theme -1 and cancelableType 0.
     */
    public static class Builder {
        private DialogInterface.OnCancelListener cancelListener;

        private boolean cancelable = false;

        private boolean isUseCancelListener = false;

        private boolean isHiddenNavigation = false;

        private Context context;


        private String title;

        private String message;

        private String positive;

        private String negative;

        /**
         * -1 marks "no theme"; build compares against it to choose a constructor.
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
         * listener passed is null.
         */
        public Builder(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener listener) {
            this.context = context;
            this.cancelable = cancelable;
            this.cancelListener = listener;
            this.isUseCancelListener = true;
        }

        public PrintTipsDialog.Builder setTitle(String title){
            this.title = title;
            return this;
        }
        public PrintTipsDialog.Builder setMessage(String message){
            this.message = message;
            return this;
        }
        public PrintTipsDialog.Builder setNegativeText(String negative){
            this.negative = negative;
            return this;
        }
        public PrintTipsDialog.Builder setPositiveText(String positive){
            this.positive = positive;
            return this;
        }

        public PrintTipsDialog.Builder setCancelableType(int cancelableType) {
            this.cancelableType = cancelableType;
            return this;
        }

        /**
         * Returns void, unlike the other setters, so it cannot be chained.
         */
        public void setHiddenNavigation(boolean hiddenNavigation) {
            isHiddenNavigation = hiddenNavigation;
        }

        public PrintTipsDialog.Builder setOnDialogClickListener(OnDialogClickListener onDialogClickListener){
            this.onDialogClickListener = onDialogClickListener;
            return this;
        }

        /**
         * The cancel-listener path takes precedence over the theme path. For example, new
         * Builder(ctx, styleId) leaves isUseCancelListener false and sets theme, so the theme
         * constructor runs. new Builder(ctx) keeps theme at -1 and reaches the default
         * constructor.
         */
        public PrintTipsDialog build(){
            if (isUseCancelListener)
                return new PrintTipsDialog(cancelListener, this);
            else if (theme != -1)
                return new PrintTipsDialog(theme, this);
            else
                return new PrintTipsDialog(this);
        }
    }
}
