/*
 * Checks the two-page ViewPager of FindPasswordActivity under Robolectric. The test finds both
 * page fragments by type and taps next on the phone page, then confirm on the new-password page.
 * After each tap it idles the main looper so posted page changes and toasts have run, then checks
 * the pager position and the toasts.
 */
package com.elnora.ydp.login;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.elnora.ydp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FindPasswordActivityTest {

    @Test
    public void nextOnThePhonePageShowsTheNewPasswordPage() {
        FindPasswordActivity activity = Robolectric.setupActivity(FindPasswordActivity.class);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(0, pager.getCurrentItem());
        Fragment[] pages = new Fragment[2];
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Any fragment that is not a VerifyPhoneFragment lands in slot 1, so this expects
            // exactly two pages in the fragment manager.
            pages[fragment instanceof VerifyPhoneFragment ? 0 : 1] = fragment;
        }

        pages[0].getView().findViewById(R.id.bt_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("click", ShadowToast.getTextOfLatestToast());

        pages[1].getView().findViewById(R.id.bt_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        // Confirm keeps the pager on page 1 but shows a second toast, after the "click" one from
        // next.
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
