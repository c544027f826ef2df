/*
 * Robolectric tests of DebugActivity's buttons against the in-process BackendServer. setUp starts
 * the server and logs the demo account in through AppTestSupport; tearDown stops it once no call
 * is running. Each button fires a request whose outcome DebugPresenter logs under its own tag, and
 * result reads those logs. The tests click buttons, wait for each request's entry and check onNext
 * or onError, along with toasts, the upgrade URL logged under ApiException, and the fields saved
 * to MMKV on pause. The last test checks that a refused upload hands its connection back to the
 * client's pool.
 */
package com.elnora.ydp;

import android.os.Looper;
import android.widget.EditText;

import com.elnora.ydp.util.Constant;
import com.soldevel.common.util.MMKVHelper;
import com.soldevel.network.network.RetrofitFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import backend.BackendServer;
import okhttp3.ConnectionPool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    @Before
    public void setUp() throws Exception {
        // Must run before logIn, which reads the domain that startBackend stores.
        AppTestSupport.startBackend();
        AppTestSupport.logIn();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stopBackend();
    }

    /**
     * What the presenter logged for the named request: "onNext" or "onError", or "" so far.
     */
    private static String result(String request) {
        // Scans in log order and returns the first match. onNext is matched by prefix because its
        // message carries the data after it, onError by exact text; getConfig: onNext followed by
        // data gives onNext.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DebugPresenter")) {
            if (item.msg.startsWith(request + ": onNext")) {
                return "onNext";
            } else if (item.msg.equals(request + ": onError")) {
                return "onError";
            }
        }
        return "";
    }

    private static void click(DebugActivity activity, int[] buttons) {
        // Clicks in array order, idling between clicks so each button is ready for the next.
        for (int button : buttons) {
            activity.findViewById(button).performClick();
            // The buttons take the next click once the main looper has run.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void buttonsRequestTheServerAndTheFieldsAreSavedOnPause() throws Exception {
        // The same base URL plus api/ that startBackend saved as the domain.
        String backend = BackendServer.getBaseUrl() + "api/";
        ActivityController<DebugActivity> controller = Robolectric.buildActivity(DebugActivity.class).setup();
        DebugActivity activity = controller.get();
        EditText ip = activity.findViewById(R.id.et_ip);
        EditText domain = activity.findViewById(R.id.et_domain);
        // The ip field shows its preset text, while the domain field shows the value saved by
        // startBackend.
        assertEquals("192.168.3.68:10086", ip.getText().toString());
        assertEquals(backend, domain.getText().toString());

        // The fourth button, the verify-code request, is checked separately below because it is
        // expected to fail.
        int[] buttons = {R.id.bt_employee_organization, R.id.bt_config, R.id.bt_upgrade, R.id.bt_verify_code};
        click(activity, buttons);
        String[] requests = {"getOrganizationResult", "getConfig", "checkUpgrade"};
        for (String request : requests) {
            AppTestSupport.waitUntil(() -> !result(request).isEmpty());
            // The request name is the message, so a failure names the request that did not
            // succeed.
            assertEquals(request, "onNext", result(request));
        }
        // The upgrade check asks as UpgradeUtil does: for application type 6 and the brand.
        String upgrade = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ApiException")) {
            // Keeps the last logged upgrade-version request, so a later request overrides an
            // earlier one.
            upgrade = item.msg.contains("/public/upgrade-version?") ? item.msg : upgrade;
        }
        assertTrue(upgrade, upgrade.contains("&applicationType=6&instanceId="
                + activity.getResources().getInteger(R.integer.brand_tenant_id) + "}"));
        // No account has this phone.
        AppTestSupport.waitUntil(() -> !result("getVerifyCode").isEmpty());
        assertEquals("onError", result("getVerifyCode"));
        assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());

        ip.setText(" 10.0.2.2:8080 ");
        domain.setText(backend + " ");
        // Pausing is what writes both fields to MMKV.
        controller.pause();
        assertEquals("10.0.2.2:8080", MMKVHelper.getString("ip", null));
        assertEquals(backend, MMKVHelper.getString(Constant.KEY_DOMAIN, null));
    }

    @Test
    public void reportsHandTheirResultOrFailureToTheCaller() throws Exception {
        // Five report buttons clicked in order; only the revenue report is expected to succeed.
        click(Robolectric.setupActivity(DebugActivity.class), new int[]{R.id.bt_revenue, R.id.bt_customer_money,
                R.id.bt_order_analysis, R.id.bt_good_analysis_by_cate, R.id.bt_good_analysis_by_good});
        AppTestSupport.waitUntil(() -> !result("getPlatformRevenue").isEmpty());
        assertEquals("onNext", result("getPlatformRevenue"));
        // These name no address of their own, which the backend doesn't serve.
        for (String request : new String[]{"getCustomerMoney", "getCustomerAnalysis", "getGoodAnalysisByCategory",
                "getGoodAnalysisByGood"}) {
            AppTestSupport.waitUntil(() -> !result(request).isEmpty());
            assertEquals(request, "onError", result(request));
        }
    }

    @Test
    public void aRefusedUploadReleasesItsConnection() throws Exception {
        ConnectionPool pool = RetrofitFactory.getHttpClient().connectionPool();
        // Connections in use are the total minus the idle ones, counted before the upload.
        int inUse = pool.connectionCount() - pool.idleConnectionCount();
        // The storage host refuses a form without its signed fields.
        Robolectric.buildActivity(DebugActivity.class).get().postFile(BackendServer.getBaseUrl(),
                Collections.<String, Object>singletonMap("key", "a.png"), null, "a.png");
        // Lets the failure toast, posted to the main looper, appear before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("文件上传异常", ShadowToast.getTextOfLatestToast());
        // An unchanged in-use count means the refused response was closed and its connection went
        // back to the pool.
        assertEquals(inUse, pool.connectionCount() - pool.idleConnectionCount());
    }
}
