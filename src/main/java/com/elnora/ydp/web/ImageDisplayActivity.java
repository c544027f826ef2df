/*
 * Shows one image full screen and lets the user save it into the gallery directory that
 * DownloadHelper reports. The URL and file name come from the launching intent. onStart prefers an
 * existing copy of that file in the gallery; otherwise it loads the URL through Glide, decoding a
 * base64 data URI in place. Saving first asks for storage permission, then reports an existing
 * file, writes the decoded bitmap as PNG, or starts an async download whose listener callbacks end
 * the loading state. Each path built from the file name is checked with isInsideDir before it is
 * loaded or written.
 */
package com.elnora.ydp.web;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.soldevel.common.mvp.MvpPresenter;
import com.soldevel.common.permission.PermissionManager;
import com.soldevel.common.util.GlideUtil;
import com.soldevel.common.util.ToastUtil;
import com.soldevel.logger.log.CommonLogger;
import com.elnora.ydp.AppActivity;
import com.elnora.ydp.R;
import com.elnora.ydp.util.DownloadHelper;
import com.elnora.ydp.util.FileUtils;
import com.elnora.ydp.widget.ZoomImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageDisplayActivity extends AppActivity implements DownloadHelper.OnDownloadListener {

    @BindView(R.id.iv_zoom)
    ZoomImageView imageView;

    private String mUrl;
    /**
     * Both locates the saved copy in the gallery and decides GIF handling through FileUtils.isGif;
     * like mUrl it is null when the extra is missing.
     */
    private String mFileName;
    private static final String URL = "url";
    private static final String FILE_NAME = "fileName";
    private static final String TAG = "ImageDisplayActivity";

    /**
     * The file name is later joined to the gallery path, both to look for a saved copy and as the
     * save target.
     */
    public static void start(Context context, String url, String fileName) {
        Intent starter = new Intent(context, ImageDisplayActivity.class);
        starter.putExtra(URL, url);
        starter.putExtra(FILE_NAME, fileName);
        context.startActivity(starter);
    }


    /**
     * requestWindowFeature only works before a content view is set, so the title and fullscreen
     * changes are applied ahead of super.onCreate.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        //隐藏状态栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    protected MvpPresenter initPresenter() {
        return null;
    }

    @Override
    public void init(@Nullable Bundle savedInstanceState) {
        Intent intent = getIntent();
        mUrl = intent.getStringExtra(URL);
        mFileName = intent.getStringExtra(FILE_NAME);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back to the activity loads the saved file if one has
        // appeared since.
        String galleryPath = DownloadHelper.getGalleryPath();
        File file = FileUtils.getFile(galleryPath, mFileName);
        // The containment check keeps a name such as "../x.png" from loading a file outside the
        // gallery directory.
        if (file.exists() && isInsideDir(new File(galleryPath), file)) {
            if (FileUtils.isGif(mFileName)) {
                GlideUtil.loadImageByGif(imageView, file);
            } else {
                GlideUtil.loadImageByFile(imageView, file);
            }
        } else {
            //加载网络动图
            if (FileUtils.isGif(mFileName)) {
                // GIF handling is chosen from the file name alone, not from the URL.
                GlideUtil.loadImageByGif(imageView, mUrl);
            } else {
                if (!TextUtils.isEmpty(mUrl)) {
                    // A data URI such as "data:image/png;base64,AAAA" is decoded locally instead
                    // of fetched, and isBase64 later tells downloadImage to save the in-memory
                    // bitmap.
                    isBase64 = mUrl.contains(";base64,");
                    if (isBase64) {
                        loadImageForTarget(mUrl, imageView);
                    }
                }
                // When mUrl is empty, isBase64 keeps its earlier value, which is false unless a
                // previous start set it.
                if (!isBase64) {
                    GlideUtil.loadImageByUrl(imageView, mUrl);
                }
            }
        }
    }

    /**
     * Holds the bitmap last delivered for a base64 image, which saveBitmap writes; it is null
     * before loading finishes or after a failure.
     */
    Bitmap bitmap;
    private boolean isBase64;


    public void loadImageForTarget(String url, ImageView imageView) {
        // Takes the text after the first comma, e.g. "data:image/png;base64,AAAA" gives "AAAA",
        // which is decoded to bytes and loaded as a bitmap.
        String base64 = url.split(",")[1];
        byte[] decode = Base64.decode(base64, Base64.DEFAULT);
        RequestListener<Bitmap> mListener = new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                Log.d(TAG, "onLoadFailed: ");
                // A failure drops any bitmap kept from an earlier load, so a later save reports
                // failure instead of writing old pixels.
                if (bitmap != null) {
                    bitmap.recycle();
                }
                bitmap = null;
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                Log.d(TAG, "onResourceReady: ");
                bitmap = resource;
                imageView.setImageBitmap(resource);
                // Returning true tells Glide the listener handled the result, which is why the
                // bitmap is set on the view here and kept in the field for saving.
                return true;
            }
        };

        // Caching is skipped because the bytes come from the intent string itself and can be
        // decoded again on the next start.
        RequestOptions options = new RequestOptions()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        Glide.with(imageView.getContext())
                .asBitmap()
                .load(decode == null ? (Object) base64 : (Object) decode)
                .apply(options)
                .listener(mListener)
                .into(imageView);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_image_display;
    }

    @Override
    protected boolean isUseImmersion() {
        return false;
    }

    @OnClick({R.id.iv_save, R.id.tv_save})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_save:
            case R.id.tv_save:
                //添加一个请求码
                PermissionManager.requestPermission(this, 106, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        CommonLogger.d(TAG, "onPermissionGranted: requestCode:" + requestCode);
        //在申请到权限之后去做相应业务逻辑事情
        if (requestCode == 106) {
            downloadImage();
        }
    }


    private void downloadImage() {
        String galleryPath = DownloadHelper.getGalleryPath();
        File file = FileUtils.getFile(galleryPath, mFileName);
        // A name that resolves outside the gallery directory is refused before anything is
        // written.
        if (!isInsideDir(new File(galleryPath), file)) {
            ToastUtil.toast(R.string.common_fail_save_image);
            return;
        }
        // An existing file counts as already saved and is not written again.
        if (file.exists()) {
            ToastUtil.toast(R.string.common_success_save_image);
        } else {
            if (isBase64) {
                saveBitmap(mFileName, bitmap);
            } else {
                // The loading indicator stays up until onDownloadSuccess or onDownloadFailed hides
                // it.
                showLoading();
                DownloadHelper.downloadAsync(mUrl, galleryPath, mFileName, this);
            }
        }
    }


    public void saveBitmap(String pictureName, Bitmap currPicBitmap) {
        String SAVE_PATH = DownloadHelper.getGalleryPath();
        File appDir = new File(SAVE_PATH);
        if (!appDir.exists()) {
            // mkdir creates only the last directory level; if a parent is missing, opening the
            // output stream throws an IOException and the failure toast is shown.
            appDir.mkdir();
        }
        File file = new File(appDir, pictureName);
        // Nothing can be saved before the image has loaded or after its load failed.
        if (currPicBitmap == null || !isInsideDir(appDir, file)) {
            ToastUtil.toast(R.string.common_fail_save_image);
            return;
        }
        final String PATH = file.getAbsolutePath();
        /*压缩Bitmap，写入文件*/
        ByteArrayOutputStream baos = null;
        FileOutputStream fos = null;
        try {
            baos = new ByteArrayOutputStream();
            int quality = 100;
            // The whole PNG is compressed into memory first, then written to the file in one call.
            currPicBitmap.compress(Bitmap.CompressFormat.PNG, quality, baos);
            fos = new FileOutputStream(PATH);
            fos.write(baos.toByteArray());
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.toast(R.string.common_fail_save_image);
            // The finally block still closes both streams before this return completes.
            return;
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        //更新相册
        DownloadHelper.scanPhotos(pictureName, this);
        // Success is reported only after the write finished without an IOException and the media
        // scan was requested.
        ToastUtil.toast(R.string.common_success_save_image);
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
     * separator is appended so that with a base of "/sdcard/Pictures" a target
     * "/sdcard/PicturesOld/a.png" fails, where a plain prefix match would pass.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside, so callers refuse the file.
            return false;
        }
    }

    @Override
    public void onDownloadSuccess(File file) {
        CommonLogger.d(TAG, "onDownloadSuccess: ");
        //更新相册
        DownloadHelper.scanPhotos(mFileName, this);
        // Posted with runOnUiThread so that hiding the loading indicator and the toast happen on
        // the main thread, whichever thread the helper calls back from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                ToastUtil.toast(R.string.common_success_save_image);
            }
        });
    }

    @Override
    public void onDownloading(int progress) {
        // Progress is only logged, not shown on screen.
        CommonLogger.d(TAG, "onDownloading: progress=" + progress);
    }

    @Override
    public void onDownloadFailed(Exception e) {
        e.printStackTrace();
        // Ends the same loading state that downloadImage started, again on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                ToastUtil.toast(R.string.common_fail_save_image);
            }
        });
    }
}
