/*
 * Rebuilds the saved login result by reading its JSON string from MMKV under KEY_LOGIN_RESULT and
 * parsing it with Jackson.
 */
package com.elnora.ydp.util;

import com.soldevel.common.util.MMKVHelper;
import com.soldevel.network.entity.LoginResult;
import com.soldevel.network.util.JacksonEngine;

public class AuthHelper {
    public static LoginResult getLoginResult() {
        String json = MMKVHelper.getString(Constant.KEY_LOGIN_RESULT, null);
        return JacksonEngine.fromJson(json, LoginResult.class);
    }
}
