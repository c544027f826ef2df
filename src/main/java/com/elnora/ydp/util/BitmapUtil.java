/*
 * Shrinks images. compressBmpToFile re-encodes a bitmap as JPEG at falling quality until it is at
 * most 60 KB or the quality reaches 70. It then writes the bytes under the app's external cache
 * directory with the source file's name. compressImageFromFile decodes a file at half width and
 * height.
 */
package com.elnora.ydp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.elnora.ydp.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {
    private static final String TAG = "BitmapUtil";

    /**
     * 压缩图片并将转换完成的bmp写入本地临时目录,同时返回该文件
     *
     * @param bitmap 原始bmp
     * @param file   源文件
     * @return File Bitmap 转File文件, null when the file can't be written
     */
    public static File compressBmpToFile(Bitmap bitmap, File file) {
        String fileName = file.getName();
        Log.i(TAG, "源文件名：" + file.length() / KB);
        // The copy keeps the source file's name, so a second file with the same name replaces the
        // earlier copy.
        String destFileName = MyApplication.getContext().getExternalCacheDir().getAbsolutePath() + File.separator + fileName;
        File destFile = new File(destFileName);
        try {
            // A failed create is only logged; the write below then either creates the file itself
            // or fails and returns null.
            destFile.createNewFile();
        } catch (IOException e) {
            Log.e(TAG, "临时文件创建出错:" + e.toString());
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 95;
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos); //质量压缩方法，把压缩后的数据存放到baos中 (100表示不压缩，0表示压缩到最小)

        //循环判断如果压缩后图片是否大于60kb,大于继续压缩
        while (options > 70 && baos.toByteArray().length / KB > STANDARD) {
            Log.i(TAG, "压缩中,压缩比:" + options + ",压缩后的文件大小:" + baos.toByteArray().length / KB);
            baos.reset();//重置baos即清空baos
            options -= 5;//每次都减少5
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        Log.e(TAG, "压缩完毕,压缩比:" + options + ",压缩后的文件大小:" + baos.toByteArray().length / KB);
        FileOutputStream fileOutputStream = null;
        /**
         * 将baos中的数据写到本地文件中。注意此时baos中的数据已经是一个压缩好的图片数据了
         */
        try {
            fileOutputStream = new FileOutputStream(destFile);
            fileOutputStream.write(baos.toByteArray());
            fileOutputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "文件读写出错:" + e.toString());
            return null;
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return destFile;
    }

    /**
     * 从文件以1/2采样率生成Bitmap
     *
     * @param imagePath 文件路径
     * @return Bitmap
     */
    public static Bitmap compressImageFromFile(String imagePath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // A sample size of 2 halves each side, e.g. a 4000×3000 image decodes to 2000×1500, a
        // quarter of the pixels.
        newOpts.inSampleSize = 2;
        newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        newOpts.inPurgeable = true;
        newOpts.inInputShareable = true;
        return BitmapFactory.decodeFile(imagePath, newOpts);
    }

    private static final int KB = 1024;
    private static final int MB = 1024 * 1024;

    //标准值,统一为60KB
    private static final int STANDARD = 60;
}
