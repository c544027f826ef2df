// Stand-in for Matisse's SelectionCreator (com.zhihu.matisse, not served by the registry): the
// selection's settings. forResult opens the system's picker from a fragment without a view, copies
// each picked image into a file of the app's cache and hands the Uris and file paths to the
// OnResultListener. Options of Matisse's own gallery (counting, capture, thumbnails, originals,
// toolbar, orientation) have no counterpart in the system picker.
package com.zhihu.matisse;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.listener.OnResultListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class SelectionCreator {
    private final Activity mActivity;
    private final String[] mMimeTypes;
    private int mMaxSelectable = 1;
    private OnResultListener mListener;

    SelectionCreator(Activity activity, Set<MimeType> mimeTypes) {
        mActivity = activity;
        mMimeTypes = new String[mimeTypes.size()];
        int i = 0;
        for (MimeType type : mimeTypes) {
            mMimeTypes[i++] = type.toString();
        }
    }

    public SelectionCreator countable(boolean countable) {
        return this;
    }

    public SelectionCreator capture(boolean enable) {
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy strategy) {
        return this;
    }

    /** Images past this number are dropped from the result. */
    public SelectionCreator maxSelectable(int maxSelectable) {
        mMaxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        return this;
    }

    public SelectionCreator originalEnable(boolean enable) {
        return this;
    }

    public SelectionCreator maxOriginalSize(int size) {
        return this;
    }

    public SelectionCreator autoHideToolbarOnSingleTap(boolean enable) {
        return this;
    }

    public SelectionCreator setOnResultListener(OnResultListener listener) {
        mListener = listener;
        return this;
    }

    /** Callable from any thread: the picker is opened from the main thread. */
    public void forResult(final int requestCode) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PickFragment fragment = new PickFragment();
                fragment.mCreator = SelectionCreator.this;
                fragment.mRequestCode = requestCode;
                mActivity.getFragmentManager().beginTransaction().add(fragment, "matisse").commitAllowingStateLoss();
            }
        });
    }

    /** Opens the picker and receives its result; it goes once the result is handed on. */
    public static class PickFragment extends Fragment {
        SelectionCreator mCreator;
        int mRequestCode;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Kept across a configuration change; after the process was gone it comes back without
            // its creator, and only waits for the result to remove itself.
            setRetainInstance(true);
            if (mCreator != null) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                        .setType("image/*")
                        .addCategory(Intent.CATEGORY_OPENABLE)
                        .putExtra(Intent.EXTRA_MIME_TYPES, mCreator.mMimeTypes)
                        .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mCreator.mMaxSelectable > 1);
                startActivityForResult(intent, mRequestCode);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (mCreator == null || mCreator.mListener == null || resultCode != Activity.RESULT_OK || data == null) {
                return;
            }
            List<Uri> picked = new ArrayList<>();
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    picked.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                picked.add(data.getData());
            }
            List<Uri> uris = new ArrayList<>();
            List<String> paths = new ArrayList<>();
            for (Uri uri : picked) {
                if (uris.size() == mCreator.mMaxSelectable) {
                    break;
                }
                try {
                    paths.add(copyToCache(uri, uris.size()));
                    uris.add(uri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            mCreator.mListener.onHandleResult(uris, paths);
        }

        /** Copies the image into the cache, so the caller may rewrite the file without touching the original. */
        private String copyToCache(Uri uri, int index) throws IOException {
            ContentResolver resolver = getActivity().getContentResolver();
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
            File dir = new File(getActivity().getCacheDir(), "matisse");
            dir.mkdirs();
            File file = new File(dir, System.currentTimeMillis() + "_" + index + "." + (extension != null ? extension : "jpg"));
            InputStream in = resolver.openInputStream(uri);
            if (in == null) {
                throw new IOException("no stream for " + uri);
            }
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            return file.getAbsolutePath();
        }
    }
}
