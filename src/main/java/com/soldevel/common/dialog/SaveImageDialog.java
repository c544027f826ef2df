/*
 * A bottom-anchored dialog with a save-image action and a cancel action, built through its nested
 * Builder. build chooses a constructor by how the Builder was created. Each constructor copies the
 * navigation flag, click listener and cancelable type in initConfig, then registers this dialog as
 * the click listener for both views in initView. Any handled click dismisses the dialog, and only
 * the save action reports to OnDialogClickListener, through onPositive.
 */
package com.soldevel.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.View;

import com.soldevel.common.R;

public class SaveImageDialog extends BaseDialog implements View.OnClickListener {

    private OnDialogClickListener onDialogClickListener;

    /**
     * Protected, so code outside the package and subclasses gets the default-theme dialog through
     * Builder.build.
     */
    protected SaveImageDialog(Builder builder) {
        super(builder.context);
        initConfig(builder);
        initView();
    }

    public SaveImageDialog(int themeResId, Builder builder) {
        super(builder.context, themeResId);
        initConfig(builder);
        initView();
    }

    /**
     * Chosen for Builders made with the cancel-listener constructor; only this path passes
     * builder.cancelable to the super constructor.
     */
    public SaveImageDialog(@Nullable DialogInterface.OnCancelListener cancelListener, Builder builder) {
        super(builder.context, builder.cancelable, cancelListener);
        initConfig(builder);
        initView();
    }

    /**
     * Copies only these settings, since the dialog carries no text of its own.
     */
    private void initConfig(Builder builder) {
        isHiddenNavigation = builder.isHiddenNavigation;
        onDialogClickListener = builder.onDialogClickListener;
        setCancelableType(builder.cancelableType);
    }

    /**
     * Both ids must exist in the layout, or findViewById yields null and the call throws.
     */
    private void initView(){
        findViewById(R.id.saveImage).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_dialog_save_image;
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }


    /**
     * Dismisses on every click before checking the id. A cancel tap only closes the dialog and
     * calls no listener method.
     */
    @Override
    public void onClick(View view) {
        dismiss();
        if (view.getId() == R.id.saveImage){
            if (onDialogClickListener != null)
                onDialogClickListener.onPositive();
        }else if (view.getId() == R.id.cancel){

        }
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

        /**
         * -1 marks "no theme"; build compares against it.
         */
        private int theme = -1;

        private int cancelableType;

        private OnDialogClickListener onDialogClickListener;


        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder(@NonNull Context context,
                       @StyleRes int theme) {
            this.context = context;
            this.theme = theme;
        }

        public Builder(@NonNull Context context, boolean cancelable,
                       @Nullable DialogInterface.OnCancelListener cancelListener) {
            this.context = context;
            this.cancelable = cancelable;
            this.cancelListener = cancelListener;
            this.isUseCancelListener = true;
        }

        public SaveImageDialog.Builder setCancelableType(int cancelableType) {
            this.cancelableType = cancelableType;
            return this;
        }

        /**
         * Returns void, so it cannot be chained with the other setters.
         */
        public void setHiddenNavigation(boolean hiddenNavigation) {
            isHiddenNavigation = hiddenNavigation;
        }

        public SaveImageDialog.Builder setOnDialogClickListener(OnDialogClickListener onDialogClickListener){
            this.onDialogClickListener = onDialogClickListener;
            return this;
        }

        /**
         * For example, new Builder(ctx, true, null) sets isUseCancelListener and takes the first
         * branch despite the null listener. new Builder(ctx, styleId) reaches the theme
         * constructor, and new Builder(ctx) reaches the protected default one.
         */
        public SaveImageDialog build(){
            if (isUseCancelListener)
                return new SaveImageDialog(cancelListener, this);
            else if (theme != -1)
                return new SaveImageDialog(theme, this);
            else
                return new SaveImageDialog(this);

        }
    }

}
