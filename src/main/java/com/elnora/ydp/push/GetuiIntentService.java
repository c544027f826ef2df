/*
 * Receives callbacks from the Getui push SDK and routes two of them into the app: message payloads
 * go to NotificationUtils, and a new client id is saved to MMKV under KEY_CID and sent to the
 * server through PushHelper.bindPush together with the saved brand id. The other callbacks only
 * log. KEY_CID and KEY_BRAND_ID are also read by PushHelper.clearPush, so these stored values are
 * state shared between registration and unregistration.
 */
package com.elnora.ydp.push;

import android.content.Context;
import android.text.TextUtils;

import com.soldevel.common.util.MMKVHelper;
import com.soldevel.logger.log.CommonLogger;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public class GetuiIntentService extends GTIntentService {
    private static final String TAG = GetuiIntentService.class.getSimpleName();
    /**
     * Last client id seen by this service instance; it lives only in memory, so a new instance
     * starts at null and binds again on its first id.
     */
    private String clientId;
    public static final String KEY_CID = "cid";
    public static final String KEY_BRAND_ID = "brandId";

    @Override
    public void onReceiveServicePid(Context context, int pid) {

    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        // Only the payload drives behaviour; the ids are read just for the log line.
        byte[] payload = msg.getPayload();
        String messageId = msg.getMessageId();
        String payloadId = msg.getPayloadId();
        String taskId = msg.getTaskId();
        String appid = msg.getAppid();

        CommonLogger.d(TAG, "onReceiveMessageData -> " +
                "messageId=" + messageId
                + ",payloadId=" + payloadId
                + ",taskId=" + taskId
                + ",appid=" + appid);
        // A null payload is logged and dropped; otherwise the raw bytes are passed on unparsed.
        if (payload != null) {
            NotificationUtils.sendMessage(context, payload);
        } else {
            CommonLogger.d(TAG, "onReceiveMessageData -> payload == null");
        }
    }

    @Override
    public void onReceiveClientId(Context context, String cid) {
        // Skips a repeat of the same non-empty id; an empty or null id never matches here, so it
        // goes through and overwrites the stored id.
        if (!TextUtils.isEmpty(cid) && cid.equals(clientId)) {
            return;
        }
        CommonLogger.d(TAG, "onReceiveClientId -> clientId=" + cid + ",this=" + clientId);
        this.clientId = cid;

        // The id is stored before binding, so clearPush can read it later even if this bind fails;
        // a missing brand id reaches bindPush as null, which it sends as an empty string.
        MMKVHelper.putString(KEY_CID, cid);
        String brandId = MMKVHelper.getString(KEY_BRAND_ID, null);
        PushHelper.bindPush(brandId, cid);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        CommonLogger.d(TAG, "onReceiveOnlineState -> online = " + online);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        CommonLogger.d(TAG, "onReceiveCommandResult -> cmdMessage = " + cmdMessage);
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        CommonLogger.d(TAG, "onNotificationMessageArrived -> msg = " + msg);
        // Notification arrivals are only logged; nothing is shown or stored here.
        if(msg != null){
            String content = msg.getContent();
            String messageId = msg.getMessageId();
            String title = msg.getTitle();
            String taskId = msg.getTaskId();
            CommonLogger.d(TAG, "onNotificationMessageArrived -> content = "+content
                    +",messageId=" + messageId
                    +",title=" + title
                    +",taskId=" + taskId);
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        CommonLogger.d(TAG, "onNotificationMessageClicked -> msg = " + msg);
    }
}
