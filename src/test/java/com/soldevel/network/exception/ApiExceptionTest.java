/*
 * Feeds hand-built Retrofit responses to ApiException.analyzeResponse and checks the ApiException
 * it returns, or null on success. Success needs an envelope code of 200. Any other envelope code
 * goes into httpStatusCode with the envelope's message, or a default text for that status when the
 * message is null, as with 503. The last argument shows up as apiCode.
 */
package com.soldevel.network.exception;

import android.content.Context;

import com.soldevel.network.entity.ApiResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ApiExceptionTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static ApiResult<Object> result(int code, String message) {
        ApiResult<Object> result = new ApiResult<>();
        result.code = code;
        result.message = message;
        return result;
    }

    /**
     * Builds an HTTP error response whose body is the given text with a JSON media type.
     */
    private static Response<Object> error(int status, String body) {
        return Response.error(status, ResponseBody.create(MediaType.parse("application/json"), body));
    }

    @Test
    public void code200IsSuccessAndOtherCodesCarryTheirMessage() {
        assertNull(ApiException.analyzeResponse(context, Response.success(result(200, "ok")), 1));

        ApiException e = ApiException.analyzeResponse(context, Response.success(result(1001, "密码错误")), 1);
        assertEquals(1, e.apiCode);
        assertEquals(1001, e.httpStatusCode);
        assertEquals("密码错误", e.message);

        e = ApiException.analyzeResponse(context, Response.success(result(503, null)), 1);
        assertEquals("服务不可用", e.message);
    }

    @Test
    public void emptyOrForeignBodyIsReportedWithTheLayersTexts() {
        // A null body is expected to give 1129 with the no-data text, unless the fourth argument
        // is true, which makes the result null. A body that is not an ApiResult, such as a plain
        // string, gives 1993 with the bad-format text.
        ApiException e = ApiException.analyzeResponse(context, Response.success(null), 6);
        assertEquals(1129, e.httpStatusCode);
        assertEquals("暂无数据", e.message);
        assertNull(ApiException.analyzeResponse(context, Response.success(null), 6, true));

        e = ApiException.analyzeResponse(context, Response.success("plain text"), 6);
        assertEquals(1993, e.httpStatusCode);
        assertEquals("数据格式有误", e.message);

        try {
            ApiException.throwNullException(context, 6, Collections.emptyList());
            fail();
        } catch (ApiException thrown) {
            assertEquals(1129, thrown.httpStatusCode);
        }
    }

    @Test
    public void errorBodyEnvelopeReplacesTheHttpStatus() {
        // When the error body parses as an envelope, its code replaces the HTTP status, so 400
        // becomes 1002. When it does not, as with the HTML body, 502 stays and the message is the
        // default text for it.
        ApiException e = ApiException.analyzeResponse(context, error(401, "{\"code\":401,\"message\":\"登录已过期\"}"), 5);
        assertEquals(401, e.httpStatusCode);
        assertEquals("登录已过期", e.message);

        e = ApiException.analyzeResponse(context, error(400, "{\"code\":1002,\"message\":\"验证码错误\"}"), 5);
        assertEquals(1002, e.httpStatusCode);

        e = ApiException.analyzeResponse(context, error(502, "<html>Bad Gateway</html>"), 5);
        assertEquals(502, e.httpStatusCode);
        assertEquals("错误网关", e.message);
    }
}
