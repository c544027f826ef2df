/*
 * With CommonApplication as the application, finishActivity(1) finishes the third of three created
 * activities and leaves the second running. A later finishAllActivity still finishes the first and
 * second, so the activities finishActivity did not touch stay tracked for it.
 */
package com.soldevel.common;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = CommonApplication.class)
public class CommonApplicationTest {

    @Test
    public void finishActivityKeepsTheOlderOnesForFinishAll() {
        Activity first = Robolectric.buildActivity(Activity.class).create().get();
        Activity second = Robolectric.buildActivity(Activity.class).create().get();
        Activity third = Robolectric.buildActivity(Activity.class).create().get();

        CommonApplication.finishActivity(1);
        assertTrue(third.isFinishing());
        assertFalse(second.isFinishing());

        CommonApplication.finishAllActivity();
        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
    }
}
