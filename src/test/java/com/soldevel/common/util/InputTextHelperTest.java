/*
 * Checks that InputTextHelper keeps the main button's enabled state in step with its listener.
 * After each text change, onInputChange decides the state, here true only while both the account
 * and password fields hold text. Clearing one field after both were filled disables the button
 * again.
 */
package com.soldevel.common.util;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InputTextHelperTest {

    @Test
    public void buttonIsEnabledWhileBothFieldsAreFilled() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final EditText account = new EditText(activity);
        final EditText password = new EditText(activity);
        Button login = new Button(activity);
        InputTextHelper.with(activity)
                .addView(account)
                .addView(password)
                .setMain(login)
                .setListener(new InputTextHelper.OnInputTextListener() {
                    @Override
                    public boolean onInputChange(InputTextHelper helper) {
                        return account.getText().length() > 0 && password.getText().length() > 0;
                    }
                })
                .build();
        // The button is already disabled straight after build, before any text is typed.
        assertFalse(login.isEnabled());
        account.setText("13000000000");
        assertFalse(login.isEnabled());
        password.setText("secret");
        assertTrue(login.isEnabled());
        account.setText("");
        assertFalse(login.isEnabled());
    }
}
