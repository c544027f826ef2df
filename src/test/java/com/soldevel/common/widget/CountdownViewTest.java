/*
 * Tests CountdownView on a live Activity, with the main looper advanced by hand. A click disables
 * the view and counts down from 60 s, one per second, and the original text and enabled state
 * return when the count ends. A click listener that calls resetState during the click is expected
 * to stop the countdown at once.
 */
package com.soldevel.common.widget;

import android.app.Activity;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CountdownViewTest {

    private CountdownView view;

    @Before
    public void setUp() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        view = new CountdownView(activity);
        view.setText("Get code");
        activity.setContentView(view);
    }

    @Test
    public void clickCountsDownAndEnablesAgainAtZero() {
        view.performClick();
        assertFalse(view.isEnabled());
        assertEquals("60 s", view.getText().toString());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("57 s", view.getText().toString());
        // 63 seconds pass in all, more than the 60 it counts, so the text is back to the label set
        // in setUp.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("Get code", view.getText().toString());
        assertTrue(view.isEnabled());
    }

    @Test
    public void resetStateFromTheClickListenerStopsIt() {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.resetState();
            }
        });
        view.performClick();
        assertEquals("Get code", view.getText().toString());
        assertTrue(view.isEnabled());
        // Two idle seconds later the text is unchanged, so no countdown tick is still scheduled
        // after the reset.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("Get code", view.getText().toString());
    }
}
