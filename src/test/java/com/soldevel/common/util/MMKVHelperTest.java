/*
 * Writes values through MMKVHelper's default, report and web stores, then initializes MMKV again
 * as a new app start would. It checks that an object comes back as a LoginResult with its token
 * and login flag, that an int and a report string survive, and that a removed key is gone.
 * clearReportData is then expected to empty only the report store, leaving the web and default
 * values.
 */
package com.soldevel.common.util;

import com.soldevel.network.entity.LoginResult;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MMKVHelperTest {

    @Before
    public void setUp() {
        MMKV.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void storesKeepValuesAcrossAReopenAndClearOnlyThemselves() {
        LoginResult loginResult = new LoginResult();
        loginResult.setJwtToken("token-1");
        loginResult.setLogin(true);
        MMKVHelper.putObject("loginResult", loginResult);
        MMKVHelper.putInt("printModelSize", 58);
        MMKVHelper.putStringForReport("report_line1_date", "{\"value\":\"7\"}");
        MMKVHelper.putStringForWeb("token", "web");
        MMKVHelper.putString("domain", "http://127.0.0.1:8080/api/");
        // domain is removed right after being written, so isContainsKey below checks that remove
        // deletes a stored key, not merely that it was never set.
        MMKVHelper.remove("domain");

        // The app opens the stores again on its next start.
        MMKV.initialize(RuntimeEnvironment.getApplication());
        assertEquals("token-1", MMKVHelper.getObject("loginResult", LoginResult.class).getJwtToken());
        assertTrue(MMKVHelper.getObject("loginResult", LoginResult.class).isLogin());
        assertEquals(58, MMKVHelper.getInt("printModelSize"));
        assertFalse(MMKVHelper.isContainsKey("domain"));
        assertEquals("{\"value\":\"7\"}", MMKVHelper.getStringForReport("report_line1_date", null));

        MMKVHelper.clearReportData();
        assertNull(MMKVHelper.getStringForReport("report_line1_date", null));
        assertEquals("web", MMKVHelper.getStringForWeb("token", null));
        assertEquals(58, MMKVHelper.getInt("printModelSize"));
    }
}
