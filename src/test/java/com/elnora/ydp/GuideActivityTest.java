/*
 * Checks GuideActivity's three-page pager: a click on the first page starts nothing, while a click
 * on the third page, once it is current, opens LoginActivity and finishes the guide.
 */
package com.elnora.ydp;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elnora.ydp.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void onlyTheThirdPageLeadsToLogin() {
        GuideActivity activity = Robolectric.setupActivity(GuideActivity.class);
        ViewPager pager = activity.findViewById(R.id.mViewPager);
        assertEquals(3, pager.getAdapter().getCount());

        pager.getChildAt(0).performClick();
        // The first page ignores the click, so nothing is queued as a started activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Without animation the pager switches at once, and the last child is taken as the third
        // page's view.
        pager.setCurrentItem(2, false);
        View last = pager.getChildAt(pager.getChildCount() - 1);
        assertFalse(activity.isFinishing());
        last.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The guide finishes itself after starting login.
        assertTrue(activity.isFinishing());
    }
}
