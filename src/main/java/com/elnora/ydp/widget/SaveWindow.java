/*
 * Shows a full-screen popup over a blurred backdrop with an image supplied by the web layer. The
 * user can save the image to the gallery, share it through WXShareHelper to a chat or the
 * timeline, or cancel. Callers construct the popup, call init once to inflate the layout, size the
 * window and start the blur, then call show, which displays the popup and loads the image with
 * Glide. The Glide listener stores the loaded bitmap in the bitmap field, and saveImage acts only
 * once that field is set. Dismissing clears the image view but keeps the bitmap field.
 */
package com.elnora.ydp.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.soldevel.common.util.ToastUtil;
import com.soldevel.common.util.Utils;
import com.elnora.ydp.MyApplication;
import com.elnora.ydp.R;
import com.elnora.ydp.util.DownloadHelper;
import com.elnora.ydp.util.WXShareHelper;
import com.elnora.ydp.web.interaction.HybridPlugin;

import io.alterac.blurkit.BlurLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SaveWindow extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {
    private static final String TAG = "ShareWindow";


    public SaveWindow(Activity context) {
        mContext = context;
    }


    private Activity mContext;

    private List<View> viewList;
    private boolean isNeedToBlur = false;

    private ViewGroup mContainer;
    private BlurLayout blurLayout;
    private ImageView imageView;

    /**
     * Must run before show, because it sets the content view and the imageView and blurLayout
     * fields that show and blur use.
     */
    public void init(View blurredView) {
        initWindow();
        ViewGroup layout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.dialog_share3, null);
        setContentView(layout);

        // 数据初始化  保存，分享到朋友圈 重点 ，选中
        viewList = new ArrayList<>(11);
        viewList.add(setOnClickListener(layout, R.id.saveView));
        viewList.add(setOnClickListener(layout, R.id.wechatView));
        viewList.add(setOnClickListener(layout, R.id.friendView));
        viewList.add(setOnClickListener(layout, R.id.cancel));
        mContainer = layout.findViewById(R.id.constraintLayout);
        blurLayout = layout.findViewById(R.id.blurLayout);
        imageView = layout.findViewById(R.id.imageView);

        layout.setFocusable(true);
        layout.setFocusableInTouchMode(true);
        // The flag is raised right before blur(), which lowers it again, so the blur is started
        // and locked once per init.
        isNeedToBlur = true;
        setOutsideTouchable(false);
        setFocusable(false);
        // With clipping off, the popup may extend past the screen edges and cover the system bars,
        // matching the height set in initWindow.
        setClippingEnabled(false);
        setAnimationStyle(R.style.base_dialog_animation);
        blur();
    }

    /**
     * Scans only the direct children of the activity's decor view.
     */
    private static boolean checkDeviceHasNavigationBar(@NonNull Activity activity) {
        ViewGroup vp = (ViewGroup) activity.getWindow().getDecorView();
        if (vp != null) {
            for (int i = 0; i < vp.getChildCount(); i++) {
                vp.getChildAt(i).getContext().getPackageName();
                // Finds a navigation bar by a decor child whose id name is
                // navigationBarBackground. The NO_ID check skips views without an id, for which
                // getResourceEntryName would throw.
                if (vp.getChildAt(i).getId() != View.NO_ID &&
                        "navigationBarBackground".equals(activity.getResources().
                                getResourceEntryName(vp.getChildAt(i).getId()))) {
                    return true;
                }
            }
        }
        return false;
    }

    private void initWindow() {
        boolean hasNavigationBar = checkDeviceHasNavigationBar(mContext);
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        setWidth(widthPixels);
        // Height is the display height plus either the status-bar height, when a navigation bar
        // view exists, or the gap between real and usable height otherwise. For example, with a
        // real height of 2340 and a usable height of 2220, the popup gets 2220 + 120 = 2340
        // pixels.
        setHeight(heightPixels + (hasNavigationBar ? Utils.getStatusBarHeight(mContext) : getBottomKeyboardHeight(mContext)));
        setOnDismissListener(this);
    }

    /**
     * Real height minus usable height; if the reflective lookup fails, the real height stays 0 and
     * the result is the negative usable height.
     */
    private static int getBottomKeyboardHeight(Activity context) {
        int[] screenWH = getAccurateScreenDpi(context);
        int height = screenWH[1];// 屏幕真实高度（像素）

        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int heightPixels = dm.heightPixels;// 可用区域高度（像素）
        return height - heightPixels;
    }

    /**
     * 获取当前屏幕的真实宽高（像素）
     *
     * @return
     */
    public static int[] getAccurateScreenDpi(Activity context) {
        // Holds width, then height; both stay 0 when the reflective call throws, and the exception
        // is only logged.
        int[] screenWH = new int[2];
        Display display = context.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        try {
            @SuppressWarnings("rawtypes")
            Class c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            screenWH[0] = dm.widthPixels;
            screenWH[1] = dm.heightPixels;

        } catch (Exception e) {

            e.printStackTrace();

        }
        return screenWH;
    }

    /**
     * The id must exist under root; otherwise findViewById returns null and setOnClickListener
     * throws a NullPointerException.
     */
    private View setOnClickListener(@NonNull View root, @IdRes int id) {
        View view = root.findViewById(id);
        view.setOnClickListener(this);
        return view;
    }


    private void blur() {
        if (isNeedToBlur && blurLayout != null) {
            isNeedToBlur = false;
            blurLayout.startBlur();
            blurLayout.lockView();
        }
    }

    public void show(View contentView, HybridPlugin.ShareContent data) {

        // The popup shows at the top-left of the window holding contentView before the load
        // starts, so the image view stays empty until Glide delivers.
        showAtLocation(contentView, Gravity.TOP | Gravity.START, 0, 0);
        String base64 = data.getImage();
        Log.d(TAG, "imageView: base64:" + base64);
        Log.d(TAG, "imageView: " + Thread.currentThread().getId() + "," + Looper.getMainLooper().getThread().getId());
        if (!TextUtils.isEmpty(base64)) {
            loadImageForTarget(base64, imageView);
        }

    }

    public void loadImageForTarget(String url, ImageView imageView) {

        byte[] decode = null;

        // Only png, jpg and wildcard image data URIs are decoded here; any other string, including
        // other data URI types, goes to Glide unchanged. split[1] is the text after the first
        // comma. A prefix with nothing after it leaves a single element, so split[1] throws, and
        // malformed base64 makes Base64.decode throw IllegalArgumentException.
        if (isBase64Img(url)) {
            String[] split = url.split(",");
            url = split[1];
            decode = Base64.decode(url, Base64.DEFAULT);
        }

        if (decode != null)
            Log.d(TAG, "loadImageForTarget: decode:" + Arrays.toString(decode));

        RequestListener<Bitmap> listener = new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                Log.d(TAG, "onLoadFailed: ");
                // A failed load recycles and drops any bitmap from an earlier load, so save and
                // share do nothing until a later load succeeds. Returning false lets Glide
                // continue its normal failure handling on the target.
                if (bitmap != null)
                    bitmap.recycle();
                bitmap = null;
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                Log.d(TAG, "onResourceReady: ");
                // Returning true below tells Glide the resource was handled, so Glide does not set
                // it on the target itself; the bitmap is kept for saveImage.
                bitmap = resource;
                imageView.setImageBitmap(resource);
                return true;
            }
        };

        // Memory and disk caches are both skipped, so each call decodes again. Corners are rounded
        // by common_dp_6 pixels.
        RequestOptions requestOptions = new RequestOptions()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .transform(new RoundedCorners(mContext.getResources().getDimensionPixelOffset(R.dimen.common_dp_6)));

        // Casting both branches to Object gives the conditional a single type, so one load call
        // takes either the decoded bytes or the original string.
        Glide.with(imageView.getContext())
                .asBitmap()
                .load(decode == null ? (Object) url : (Object) decode)
                .apply(requestOptions)
                .listener(listener)
                .into(imageView);

    }

    public static boolean isBase64Img(String imgurl) {
        return
                !TextUtils.isEmpty(imgurl) &&
                        (imgurl.startsWith("data:image/png;base64,") ||
                                imgurl.startsWith("data:image/*;base64,") ||
                                imgurl.startsWith("data:image/jpg;base64,"));
    }

    @Override
    public void onClick(View v) {
        // friendView shares to the timeline and wechatView to a chat, through saveImage's two
        // flags.
        if (v.getId() == R.id.saveView) {
            saveImage(imageView, false, false);
        } else if (v.getId() == R.id.friendView) {
            saveImage(imageView, true, false);
        } else if (v.getId() == R.id.wechatView) {
            saveImage(imageView, true, true);
        } else if (v.getId() == R.id.cancel) {
            dismiss();
        }
    }

    /**
     * Set only by the Glide listener and cleared on load failure; it is not cleared on dismiss.
     */
    Bitmap bitmap;

    public void saveImage(@NonNull ImageView imageView, boolean isShare, boolean isWechat) {
        try {
            // Before a load has finished, or after it failed, clicks do nothing and the popup
            // stays open.
            if (bitmap == null) {
                return;
            }
            if (isShare) {
                if (isWechat)
                    WXShareHelper.shareBitmapToWechat(bitmap);
                else
                    WXShareHelper.shareBitmapToTimeline(bitmap);
            } else {
                saveBitmap(System.currentTimeMillis() + ".jpg", bitmap);
            }
            // The popup dismisses only after the share or save call returns; an exception is
            // logged and leaves the popup open.
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void saveBitmap(String jpgName, Bitmap bm) {
        File appDir = new File(DownloadHelper.getGalleryPath());
        if (!appDir.exists()) {
            // mkdir creates only the last directory level; if the parent is missing, opening the
            // file throws and the failure toast is shown.
            appDir.mkdir();
        }
        File outFile = new File(appDir, jpgName);
        String outPath = outFile.getAbsolutePath();
        ByteArrayOutputStream byteArrayOutputStream = null;
        FileOutputStream outStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            // The whole JPEG is built in memory at quality 100, then written to the file in one
            // write.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            outStream = new FileOutputStream(outPath);
            outStream.write(byteArrayOutputStream.toByteArray());
            outStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.toast(MyApplication.getContext().getString(R.string.common_fail_save_image));
            // The finally block still closes both streams before this return, and the media scan
            // and success toast are skipped.
            return;
        } finally {
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after a successful write; the scan receives the file name, not the full
        // path.
        DownloadHelper.scanPhotos(jpgName, mContext);
        ToastUtil.toast(MyApplication.getContext().getString(R.string.common_success_save_image));


    }

    @Override
    public void onDismiss() {
        Log.d(TAG, "onDismiss: onDestroy");
        // Only the view's reference is cleared. The bitmap field keeps the last image until
        // another load replaces it or fails.
        imageView.setImageBitmap(null);
    }


}
