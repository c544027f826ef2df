/*
 * Builds exactly as PrintTipsDialog does, then fills titleView with the title and forces it
 * visible. Its Builder overrides each setter only to return its own type. That way a chain such as
 * setTitle(...).setMessage(...).build() stays on PermissionDialog.Builder and ends in a
 * PermissionDialog rather than a PrintTipsDialog.
 */
package com.soldevel.common.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.soldevel.common.R;

/**
 * PrintTipsDialog with its title shown: asks the user to grant a permission in the settings.
 */
public class PermissionDialog extends PrintTipsDialog {

    public PermissionDialog(PermissionDialog.Builder builder) {
        super(builder);
        TextView titleView = findViewById(R.id.titleView);
        // title is the field PrintTipsDialog keeps; a null title just leaves the title row empty.
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * PrintTipsDialog.Builder whose setters chain on this type and whose build makes a
     * PermissionDialog.
     */
    public static class Builder extends PrintTipsDialog.Builder {

        /**
         * The positive button reads "go to settings" unless another text is set.
         */
        public Builder(@NonNull Context context) {
            super(context);
            // A string resource, so it follows the app's language. Because it is set first, any
            // chained setPositiveText overwrites it.
            setPositiveText(context.getString(R.string.common_text_setting));
        }

        @Override
        public PermissionDialog.Builder setTitle(String title) {
            super.setTitle(title);
            return this;
        }

        @Override
        public PermissionDialog.Builder setMessage(String message) {
            super.setMessage(message);
            return this;
        }

        @Override
        public PermissionDialog.Builder setNegativeText(String negative) {
            super.setNegativeText(negative);
            return this;
        }

        @Override
        public PermissionDialog.Builder setPositiveText(String positive) {
            super.setPositiveText(positive);
            return this;
        }

        @Override
        public PermissionDialog.Builder setCancelableType(int cancelableType) {
            super.setCancelableType(cancelableType);
            return this;
        }

        @Override
        public PermissionDialog.Builder setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
            super.setOnDialogClickListener(onDialogClickListener);
            return this;
        }

        @Override
        public PermissionDialog build() {
            // Without this override the chain would end in the base build and return a
            // PrintTipsDialog.
            return new PermissionDialog(this);
        }
    }
}
