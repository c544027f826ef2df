/*
 * Runs Retrofit calls against the local BackendServer, started on a free port before each test and
 * stopped after it. The MMKV "domain" setting points at the server's api/ path. One test builds a
 * service for another host and expects the request to land on the stored server, keeping the
 * upgrade path. The other expects an unknown token on getConfig to come out of analyzeResponse as
 * 401.
 */
package com.soldevel.network.network;

import com.soldevel.network.api.ApiFactory;
import com.soldevel.network.api.UpgradeService;
import com.soldevel.network.entity.ApiResult;
import com.soldevel.network.entity.ConfigResult;
import com.soldevel.network.entity.UpgradeResult;
import com.soldevel.network.exception.ApiException;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RetrofitFactoryTest {

    @Before
    public void setUp() throws Exception {
        BackendServer.start(0);
        MMKV.initialize(RuntimeEnvironment.getApplication());
        // The domain is written straight into the default MMKV store, where the request code under
        // test is expected to find it.
        MMKV.defaultMMKV().putString("domain", BackendServer.getBaseUrl() + "api/");
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void requestForAnotherHostReachesTheStoredServerWithItsPath() throws Exception {
        // The host UpgradeUtil names; the stand-in answers only on the upgrade path.
        UpgradeService service = RetrofitFactory.create("https://api.vendor.example/").create(UpgradeService.class);
        Response<ApiResult<UpgradeResult>> response = service.checkAppUpgrade("", 99, 6, 1).execute();

        assertNull(ApiException.analyzeResponse(RuntimeEnvironment.getApplication(), response, 8));
        assertTrue(response.body().data.isIsAllowUpdate());
        // The URL is read from the raw OkHttp request, so it is the address actually called after
        // any rewriting of the host.
        assertTrue(response.raw().request().url().toString().startsWith(BackendServer.getBaseUrl() + "public/upgrade-version?"));
    }

    @Test
    public void unknownTokenReachesApiExceptionAs401() throws Exception {
        Response<ApiResult<ConfigResult>> response = new ApiFactory().createApiService().getConfig("unknown-token").execute();

        ApiException exception = ApiException.analyzeResponse(RuntimeEnvironment.getApplication(), response, 5);
        assertEquals(401, exception.httpStatusCode);
    }
}
