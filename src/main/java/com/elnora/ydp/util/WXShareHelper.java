package com.elnora.ydp.util;

import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.elnora.ydp.MyApplication;

/**
 * Shares an image through the WeChat app, to a chat or to the moments timeline.
 */
public class WXShareHelper {
    /**
     * The same app id HybridPlugin opens mini programs with.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final int THUMB_SIZE = 150;

    public static void shareBitmapToWechat(Bitmap bitmap) {
        shareBitmap(bitmap, SendMessageToWX.Req.WXSceneSession);
    }

    public static void shareBitmapToTimeline(Bitmap bitmap) {
        shareBitmap(bitmap, SendMessageToWX.Req.WXSceneTimeline);
    }

    private static void shareBitmap(Bitmap bitmap, int scene) {
        WXMediaMessage message = new WXMediaMessage(new WXImageObject(bitmap));
        // The preview WeChat shows keeps the image's aspect ratio at THUMB_SIZE pixels wide.
        int thumbHeight = Math.max(1, THUMB_SIZE * bitmap.getHeight() / bitmap.getWidth());
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, thumbHeight, true);
        message.setThumbImage(thumb);
        thumb.recycle();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "img" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        IWXAPI api = WXAPIFactory.createWXAPI(MyApplication.getContext(), APP_ID);
        api.sendReq(req);
    }
}
