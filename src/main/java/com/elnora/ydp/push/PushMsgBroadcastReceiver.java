/*
 * Opens the web page for a tapped push message: onReceive takes the PushResult stored under
 * NotificationUtils.KEY_PUSH_MESSAGE, and toWebActivity turns its data into a redirect URL that
 * WebActivity opens in a new task. A missing message or missing data ends the work silently.
 */
package com.elnora.ydp.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soldevel.network.entity.PushResult;
import com.elnora.ydp.web.WebActivity;

public class PushMsgBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "PushMsgBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        PushResult push = (PushResult) intent.getSerializableExtra(NotificationUtils.KEY_PUSH_MESSAGE);
        if (push == null) {
            return;
        }
        toWebActivity(context, push);
    }

    /**
     * 跳转到业务
     */
    private void toWebActivity(Context context, PushResult push) {

        PushResult.Data data = push.getData();
        if (data == null) {
            return;
        }

        String businessId = data.getBusinessId();
        // type and orderType are boxed, so the null checks come before unboxing in the comparison
        // below; type 4 with orderType 1 uses the business code, while type 4 with orderType 2 or
        // null keeps the business id.
        Integer type = data.getType();
        Integer orderType = data.getOrderType();

        // for type 2 or 4 with orderType 1 the business code is used as id
        if (type != null && (type == 2 || type == 4) && orderType !=  null && orderType == 1) {
            businessId = data.getBusinessCode();
        }
        String hierarchyCode = data.getHierarchyCode();
        String apiUrl = "https://suite-app.example/api/";
        String baseUrlKey = "/api/";
        String baseUrl = apiUrl.substring(0, apiUrl.length() - baseUrlKey.length());
        // baseUrl has no trailing slash, so the path begins with one; the values are joined
        // without URL encoding, and a null field appears as the text null.
        String url = baseUrl + "/manage/pages/redirect/index?source=message&id=" + businessId + "&type=" + type + "&orderType=" + orderType + "&hierarchyCode=" + hierarchyCode;

        WebActivity.startInNewTask(context, url,false);
    }
}
