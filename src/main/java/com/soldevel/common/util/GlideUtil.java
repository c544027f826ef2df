/*
 * Loads images into ImageViews with Glide, always using the same default drawable as both
 * placeholder and error image. The two BaseContext overloads get a request manager for the
 * caller's activity or fragment through getRequestManager, and they skip empty paths or URLs. The
 * other overloads build the request from the ImageView's own Context and hand the URL or file to
 * Glide without checking it. Options differ per method: crop or fit, optional rounded corners, a
 * fixed target size, GIF decoding, cross-fade, and disk caching turned off for files.
 */
package com.soldevel.common.util;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.soldevel.common.R;
import com.soldevel.common.permission.BaseContext;
import com.soldevel.logger.log.CommonLogger;

import java.io.File;

public class GlideUtil {
    private static final String TAG = "GlideUtil";

    /**
     * FragmentActivity is tested before Activity because it is a subclass; testing Activity first
     * would send support activities to the plain Activity overload instead of the one bound to
     * their own lifecycle. Anything that is neither an activity nor a fragment falls back to its
     * Context.
     */
    private static RequestManager getRequestManager(@NonNull BaseContext baseContext) {
        if (baseContext instanceof FragmentActivity) {
            return Glide.with((FragmentActivity) baseContext);
        } else if (baseContext instanceof Activity) {
            return Glide.with((Activity) baseContext);
        } else if (baseContext instanceof Fragment) {
            return Glide.with((Fragment) baseContext);
        } else if (baseContext instanceof android.app.Fragment) {
            return Glide.with((android.app.Fragment) baseContext);
        } else {
            return Glide.with(baseContext.getContext());
        }
    }

    /**
     * Loads a path string centre-cropped and cross-fades it in; DiskCacheStrategy.RESOURCE keeps
     * only the decoded, transformed result on disk. A null argument or an empty path is logged and
     * leaves the ImageView untouched.
     */
    public static void loadImageByPath(BaseContext baseContext, ImageView imageView, String path) {
        if (baseContext == null || imageView == null) {
            CommonLogger.d(TAG, "loadImageByPath: context or imageView is null");
            return;
        }
        if (TextUtils.isEmpty(path)) {
            CommonLogger.d(TAG, "loadImageByPath: path is empty");
            return;
        }
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .placeholder(R.drawable.common_img_default)
                .error(R.drawable.common_img_default);
        getRequestManager(baseContext)
                .load(path)
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(requestOptions)
                .into(imageView);
    }

    /**
     * Same guards as loadImageByPath, but with no scale type or disk-cache setting, so Glide's
     * defaults apply; rounded corners are requested only when cornerRadius is above zero.
     */
    public static void loadImageByUrl(BaseContext baseContext, ImageView imageView, String imageUrl, int cornerRadius) {
        if (baseContext == null || imageView == null) {
            CommonLogger.d(TAG, "loadImageByUrl: context or imageView is null");
            return;
        }
        if (TextUtils.isEmpty(imageUrl)) {
            CommonLogger.d(TAG, "loadImageByUrl: url is empty");
            return;
        }
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.common_img_default)
                .error(R.drawable.common_img_default);
        if (cornerRadius > 0) {
            requestOptions.transform(new RoundedCorners(cornerRadius));
        }
        getRequestManager(baseContext)
                .load(imageUrl)
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(requestOptions)
                .into(imageView);
    }

    /**
     * Uses the ImageView's own Context instead of a BaseContext and makes no empty-URL check; the
     * image is fitted inside the view with optional rounded corners and no cross-fade.
     */
    public static void loadImageByUrl(ImageView imageView, String imageUrl, int cornerRadius) {
        if (imageView == null) {
            CommonLogger.d(TAG, "loadImageByUrl: imageView is null");
            return;
        }
        Context context = imageView.getContext();
        if (context == null) {
            CommonLogger.d(TAG, "loadImageByUrl: context is null");
            CommonLogger.d(TAG, "loadImageByUrl: context is null");
            return;
        }
        RequestOptions requestOptions = new RequestOptions()
                .centerInside()
                .placeholder(R.drawable.common_img_default)
                .error(R.drawable.common_img_default);
        if (cornerRadius > 0) {
            requestOptions.transform(new RoundedCorners(cornerRadius));
        }
        Glide.with(context)
                .load(imageUrl)
                .apply(requestOptions)
                .into(imageView);
    }

    /**
     * Plainest variant: only the default placeholder and error image, with no scaling, corners or
     * cross-fade.
     */
    public static void loadImageByUrl(ImageView imageView, String imageUrl) {
        if (imageView == null) {
            CommonLogger.d(TAG, "loadImageByUrl: imageView is null");
            return;
        }
        Context context = imageView.getContext();
        if (context == null) {
            CommonLogger.d(TAG, "loadImageByUrl: context is null");
            return;
        }
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.common_img_default)
                .error(R.drawable.common_img_default);
        Glide.with(context)
                .load(imageUrl)
                .apply(requestOptions)
                .into(imageView);
    }

    /**
     * asGif is called on the RequestManager before load, so the resulting builder decodes a
     * GifDrawable rather than a plain drawable.
     */
    public static void loadImageByGif(ImageView imageView, String imageUrl) {
        if (imageView == null) {
            CommonLogger.d(TAG, "loadImageByUrl: imageView is null");
            return;
        }
        Context context = imageView.getContext();
        if (context == null) {
            CommonLogger.d(TAG, "loadImageByUrl: context is null");
            return;
        }
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.common_img_default)
                .error(R.drawable.common_img_default);
        Glide.with(context)
                .asGif()
                .load(imageUrl)
                .apply(requestOptions)
                .into(imageView);
    }

    /**
     * override makes Glide size the image for width by height pixels instead of the view's
     * measured size; centerInside then fits it without cropping, and rounded corners are added
     * only for a positive radius.
     */
    public static void loadImageByUrl(ImageView imageView, String imageUrl, int cornerRadius, int width, int height) {
        if (imageView == null) {
            CommonLogger.d(TAG, "loadImageByUrl: imageView is null");
            return;
        }
        Context context = imageView.getContext();
        if (context == null) {
            CommonLogger.d(TAG, "loadImageByUrl: context is null");
            return;
        }
        RequestOptions requestOptions = new RequestOptions()
                .override(width, height)
                .centerInside()
                .placeholder(R.drawable.common_img_default)
                .error(R.drawable.common_img_default);
        if (cornerRadius > 0) {
            requestOptions.transform(new RoundedCorners(cornerRadius));
        }
        Glide.with(context)
                .load(imageUrl)
                .apply(requestOptions)
                .into(imageView);
    }

    /**
     * DiskCacheStrategy.NONE keeps nothing from this file in Glide's disk cache; the image is
     * cross-faded in.
     */
    public static void loadImageByFile(ImageView imageView, File file) {
        if (imageView == null) {
            CommonLogger.d(TAG, "loadImageByUrl: imageView is null");
            return;
        }
        Context context = imageView.getContext();
        if (context == null) {
            CommonLogger.d(TAG, "loadImageByUrl: context is null");
            return;
        }

        RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.common_img_default)
                .error(R.drawable.common_img_default);
        Glide.with(context)
                .load(file)
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(requestOptions)
                .into(imageView);
    }

    /**
     * GIF counterpart of loadImageByFile: same disk-cache setting, decoded as a GIF, with no
     * cross-fade.
     */
    public static void loadImageByGif(ImageView imageView, File file) {
        if (imageView == null) {
            CommonLogger.d(TAG, "loadImageByUrl: imageView is null");
            return;
        }
        Context context = imageView.getContext();
        if (context == null) {
            CommonLogger.d(TAG, "loadImageByUrl: context is null");
            return;
        }

        RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.common_img_default)
                .error(R.drawable.common_img_default);
        Glide.with(context)
                .asGif()
                .load(file)
                .apply(requestOptions)
                .into(imageView);
    }
}
