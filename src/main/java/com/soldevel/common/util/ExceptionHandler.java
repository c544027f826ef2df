/*
 * Turns failures into a log line and a toast. handleError(Throwable) shows the server message for
 * an ApiException and otherwise a message chosen by getMessage. handleError(ApiResult, int) passes
 * results with code 200 through unchanged, and for any other code it shows a toast and returns
 * null so the caller can stop.
 */
package com.soldevel.common.util;

import android.support.annotation.NonNull;

import com.soldevel.common.CommonApplication;
import com.soldevel.common.R;
import com.soldevel.logger.log.CommonLogger;
import com.soldevel.network.entity.ApiResult;
import com.soldevel.network.exception.ApiException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ExceptionHandler {
    private static final String TAG = "ExceptionHandler";

    public static void handleError(@NonNull Throwable e) {
        if (e != null) {
            e.printStackTrace();
        }
        // ApiException carries its own status code and message fields, so its message is shown as
        // is rather than mapped to a resource string.
        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            int statusCode = apiException.httpStatusCode;
            String msg = apiException.message;
            CommonLogger.d(TAG, "handleError: statusCode:" + statusCode + ",msg:" + msg);
            ToastUtil.toast(msg);
        } else {
            String msg = getMessage(e);
            CommonLogger.d(TAG, "handleError: message:" + msg);
            ToastUtil.toast(msg);
        }
    }

    /**
     * apiCode is only written to the log. Example: code 401 with message "denied" shows the toast
     * "code:401,message:denied" and returns null, so callers must null-check the result.
     */
    public static ApiResult handleError(@NonNull ApiResult apiResult, int apiCode) {
        CommonLogger.d(TAG, "handleError: apiCode:" + apiCode);
        int code = apiResult.code;
        if (code != 200) {
            String msg = apiResult.message;
            CommonLogger.d(TAG, "handleError: code:" + code + ",msg:" + msg);
            ToastUtil.toast("code:" + code + ",message:" + msg);
            return null;
        }
        return apiResult;
    }

    /**
     * Each of the four specific exception types maps to its own localized string resource. A
     * RuntimeException shows its own getMessage, which may be null, and any other Throwable gets
     * the generic unknown message.
     */
    private static String getMessage(@NonNull Throwable e) {
        String msg;
        if (e instanceof JsonMappingException) {
            msg = CommonApplication.getContext().getString(R.string.common_exception_json_mapping);
        } else if (e instanceof JsonParseException) {
            msg = CommonApplication.getContext().getString(R.string.common_exception_json_parse);
        } else if (e instanceof UnknownHostException) {
            msg = CommonApplication.getContext().getString(R.string.common_exception_unknown_host);
        } else if (e instanceof SocketTimeoutException) {
            msg = CommonApplication.getContext().getString(R.string.common_exception_socket_timeout);
        } else if (e instanceof RuntimeException) {
            msg = e.getMessage();
        } else {
            msg = CommonApplication.getContext().getString(R.string.common_exception_unknown);
        }
        return msg;
    }
}
