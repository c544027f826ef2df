/*
 * Toggles an EditText between masked and plain text, shows the new state on a CheckableImageButton
 * and keeps the cursor where it was.
 */
package com.soldevel.common.util;

import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.soldevel.common.widget.CheckableImageButton;

public class EditUtil {
    private static final boolean passwordToggleEnabled = true;// 是否启用密码可见或不可见功能
    /**
     * Checked means the password is now visible: a masked field is unmasked and the button set
     * checked, while any other field is masked and the button set unchecked. shouldSkipAnimations
     * makes the button's drawable jump straight to its new state instead of animating.
     */
    public static void passwordVisibilityToggleRequested(CheckableImageButton passwordToggleView, EditText editText, boolean shouldSkipAnimations) {
        // Store the current cursor position
        final int selection = editText.getSelectionEnd();
        final boolean passwordToggledVisible;
        if (hasPasswordTransformation(editText)) {
            editText.setTransformationMethod(null);
            passwordToggledVisible = true;
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordToggledVisible = false;
        }

        passwordToggleView.setChecked(passwordToggledVisible);
        if (shouldSkipAnimations) {
            passwordToggleView.jumpDrawablesToCurrentState();
        }

        // And restore the cursor position
        editText.setSelection(selection);
    }

    private static boolean hasPasswordTransformation(EditText editText) {
        return editText != null
                && editText.getTransformationMethod() instanceof PasswordTransformationMethod;
    }
}
