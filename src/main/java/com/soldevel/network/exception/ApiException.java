/*
 * Turns a Retrofit response into an ApiException, or into null when nothing is wrong, and also
 * throws that type for empty data. A successful response passes only when its body is an ApiResult
 * with code 200, or when the body is absent and the caller allowed it. Any other body type gets
 * the fixed code 1993. A failed response starts from its HTTP status, then takes code and message
 * from an ApiResult parsed from the error body when one is produced. Every path ends in
 * createException, where an empty message is replaced by getMessage's text for the code.
 */
package com.soldevel.network.exception;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.soldevel.logger.log.CommonLogger;
import com.soldevel.network.R;
import com.soldevel.network.entity.ApiResult;
import com.soldevel.network.util.JacksonEngine;

import java.io.IOException;
import java.util.Collection;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * @describe 描述：analyzeResponse
 */
public class ApiException extends RuntimeException {
    private static final String TAG = "ApiException";

    // 业务错误码
    public int apiCode;
    // http状态码
    public int httpStatusCode;
    // 错误信息
    public String message;

    //---------------------------------------分析response---------------------------------------------
    public static ApiException analyzeResponse(@NonNull Context context, @NonNull Response response, int apiCode) {
        // Same as the four-argument form with enableNull false, so a successful response with no
        // body yields code 1129.
        return analyzeResponse(context, response, apiCode, false);
    }

    /**
     * 分析response
     * 返回 null:无异常   否则返回对应的异常
     *
     * @param response   retrofit appResponse
     * @param apiCode    业务错误码
     * @param enableNull 是否允许数据为空
     */
    public static ApiException analyzeResponse(@NonNull Context context, @NonNull Response response, int apiCode, boolean enableNull) {
        CommonLogger.d(TAG, "analyzeResponse: response:" + response + ",apiCode:" + apiCode + ",enableNull=" + enableNull);
        if (response.isSuccessful()) {
            Object body = response.body();
            if (body != null) {
                if (body instanceof ApiResult) {
                    int code = ((ApiResult) body).code;
                    // Only 200 counts as success inside the body; for example, code 500 with an
                    // empty message produces the text "服务器内部错误" from getMessage.
                    if (code != 200) {
                        String message = ((ApiResult) body).message;
                        CommonLogger.d(TAG, "analyzeResponse: code:" + code + ",msg:" + message);
                        return createException(apiCode, code, TextUtils.isEmpty(message) ? getMessage(code) : message);
                    }
                    return null;
                }
                // A non-null body of any type other than ApiResult is reported as invalid data,
                // whatever its content.
                return createException(apiCode, 1993, context.getString(R.string.common_exception_data_invalid));
            } else {
                // The null result here means "no error", the same as the code-200 case, so callers
                // cannot tell an allowed empty body apart from a normal one.
                if (enableNull) {
                    return null;
                }
                return createException(apiCode, 1129, context.getString(R.string.common_exception_data_empty));
            }
        } else {
            int code = response.code();
            String message = null;
            ResponseBody responseBody = response.errorBody();
            ApiResult apiResult = null;
            if (responseBody != null) {
                String json;
                // string() drains the error body, so it can be read only once for this response;
                // on IOException apiResult stays null and the HTTP status is kept.
                try {
                    json = responseBody.string();
                    apiResult = JacksonEngine.fromJson(json, ApiResult.class);
                } catch (IOException e) {
                }
            }
            // The override happens before the empty-message check; for example, a 404 whose error
            // body parses to code 4001 with an empty message ends with code 4001 and the default
            // text "未知http请求异常".
            if (apiResult != null) {
                code = apiResult.code;
                message = apiResult.message;
            }
            CommonLogger.d(TAG, "analyzeResponse: code:" + code + ",message=" + message);
            return createException(apiCode, code, TextUtils.isEmpty(message) ? getMessage(code) : message);
        }
    }

    //构造异常
    private static ApiException createException(int apiCode, int code, String msg) {
        // Built with the no-arg constructor, so the exception carries no cause.
        ApiException e = new ApiException();
        e.apiCode = apiCode;
        e.httpStatusCode = code;
        e.message = msg;
        return e;
    }

    //获取错误信息
    public static String getMessage(int code) {
        String msg;
        // Only the listed 4xx and 5xx statuses have their own text; any other code, such as 200,
        // 418 or 1129, falls to the default.
        switch (code) {
            case 400:
                msg = "错误请求";
                break;
            case 401:
                msg = "未授权";
                break;
            case 403:
                msg = "禁止";
                break;
            case 404:
                msg = "未找到";
                break;
            case 405:
                msg = "方法禁用";
                break;
            case 406:
                msg = "不接受";
                break;
            case 407:
                msg = "需要代理授权";
                break;
            case 408:
                msg = "请求超时";
                break;
            case 409:
                msg = "冲突";
                break;
            case 410:
                msg = "已删除";
                break;
            case 411:
                msg = "需要有效长度";
                break;
            case 412:
                msg = "未满足前提条件";
                break;
            case 413:
                msg = "请求实体过大";
                break;
            case 414:
                msg = "请求uri过长";
                break;
            case 415:
                msg = "不支持的媒体类型";
                break;
            case 416:
                msg = "请求范围不符合要求";
                break;
            case 417:
                msg = "未满足期望值";
                break;

            case 500:
                msg = "服务器内部错误";
                break;
            case 501:
                msg = "尚未实施";
                break;
            case 502:
                msg = "错误网关";
                break;
            case 503:
                msg = "服务不可用";
                break;
            case 504:
                msg = "网关超时";
                break;
            case 505:
                msg = "http版本不受支持";
                break;
            default:
                msg = "未知http请求异常";
                break;
        }
        return msg;
    }

    /**
     * Throws code 1129 for null or for an empty Collection; arrays, maps and empty strings are not
     * Collections, so they pass even when empty.
     */
    public static void throwNullException(Context context, int apiCode, Object data) {
        if (data == null) {
            throw createException(apiCode, 1129, context.getString(R.string.common_exception_data_empty));
        }
        if (data instanceof Collection) {
            if (((Collection) data).size() == 0)
                throw createException(apiCode, 1129, context.getString(R.string.common_exception_data_empty));
        }
    }

    /**
     * 直接抛出异常
     */
    public static void throwException() {
        // Sets both apiCode and httpStatusCode to 1226; since getMessage has no case for 1226, the
        // message is the default unknown-error text.
        throw createException(1226, 1226, getMessage(1226));
    }
}
