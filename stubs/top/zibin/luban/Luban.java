// Stand-in for Luban (top.zibin.luban, not served by the registry): compresses images over a size
// limit into JPEGs in a target folder, halving their pixel size until the longer side is at most
// 1280 px and saving at quality 60, with Android's BitmapFactory and Bitmap.compress.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class Luban {
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;

    private Luban() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context mContext;
        private final List<String> mPaths = new ArrayList<>();
        private int mIgnoreKb = 100;
        private String mTargetDir;

        Builder(Context context) {
            mContext = context;
        }

        public Builder load(List<String> paths) {
            mPaths.addAll(paths);
            return this;
        }

        /** Files of at most this many KB are returned as they are. */
        public Builder ignoreBy(int kb) {
            mIgnoreKb = kb;
            return this;
        }

        public Builder setTargetDir(String dir) {
            mTargetDir = dir;
            return this;
        }

        /** One file for each path, in order: the compressed copy, or the file itself when small. */
        public List<File> get() throws IOException {
            File dir = new File(mTargetDir != null ? mTargetDir : mContext.getCacheDir().getAbsolutePath());
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot make " + dir);
            }
            List<File> files = new ArrayList<>();
            for (int i = 0; i < mPaths.size(); i++) {
                File source = new File(mPaths.get(i));
                files.add(source.length() <= mIgnoreKb * 1024L ? source
                        : compress(source, new File(dir, System.currentTimeMillis() + "_" + i + ".jpg")));
            }
            return files;
        }

        private File compress(File source, File target) throws IOException {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(source.getAbsolutePath(), options);
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
            if (bitmap == null) {
                throw new IOException("not an image: " + source);
            }
            try (OutputStream out = new FileOutputStream(target)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            } finally {
                bitmap.recycle();
            }
            return target;
        }
    }
}
