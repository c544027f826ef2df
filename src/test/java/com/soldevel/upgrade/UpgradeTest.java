/*
 * Checks that an upgrade whose versionCode equals the app's own, as read through
 * Utils.getVersionCode, is not offered: showDialog(true) shows no alert dialog. UpgradeManager is
 * initialized and an activity is set up first, so a missing dialog cannot be put down to there
 * being no activity to show it on.
 */
package com.soldevel.upgrade;

import android.app.Activity;
import android.app.Application;

import com.soldevel.common.CommonApplication;
import com.soldevel.common.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = CommonApplication.class)
public class UpgradeTest {

    @Test
    public void aVersionNoNewerThanTheAppIsNotOffered() {
        Application app = RuntimeEnvironment.getApplication();
        UpgradeManager.init(app);
        Robolectric.setupActivity(Activity.class);
        UpgradeInfo info = new UpgradeInfo();
        info.versionCode = Utils.getVersionCode(app);
        DownloadManager.with(app).setUpgradeInfo(info);

        UpgradeManager.getAppTracker().showDialog(true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
