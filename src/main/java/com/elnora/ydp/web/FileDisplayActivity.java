/*
 * Shows a document in a TbsReaderView, downloading it first when it is not yet in the download
 * directory. start() passes the url and file name as extras. init() asks for storage write
 * permission with code 106, and only when it is granted does displayOrDownloadFile() build the
 * reader, resolve the file and either open it or start an async download. DownloadHelper calls
 * back through OnDownloadListener, and both callbacks switch to the UI thread to hide the loading
 * view, opening the file on success.
 */
package com.elnora.ydp.web;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.soldevel.common.mvp.MvpPresenter;
import com.soldevel.common.permission.PermissionManager;
import com.soldevel.common.util.ToastUtil;
import com.soldevel.logger.log.CommonLogger;
import com.elnora.ydp.AppActivity;
import com.elnora.ydp.R;
import com.elnora.ydp.util.DownloadHelper;
import com.elnora.ydp.util.FileUtils;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;
import java.io.IOException;

public class FileDisplayActivity extends AppActivity implements DownloadHelper.OnDownloadListener {

    private static final String TAG = "FileDisplayActivity";
    private static final String URL = "url";
    private static final String FILE_NAME = "fileName";
    @BindView(R.id.relativeLayout)
    RelativeLayout relativeLayout;
    private TbsReaderView mTbsReaderView;
    private String mFileName;
    private String mUrl;

    public static void start(Context context, String url, String fileName) {
        Intent starter = new Intent(context, FileDisplayActivity.class);
        starter.putExtra(URL, url);
        starter.putExtra(FILE_NAME, fileName);
        context.startActivity(starter);
    }

    @Nullable
    @Override
    protected MvpPresenter initPresenter() {
        return null;
    }

    @Override
    public void init(@Nullable Bundle savedInstanceState) {
        // Display starts only from onPermissionGranted with code 106.
        PermissionManager.requestPermission(this, 106, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        CommonLogger.d(TAG, "onPermissionGranted: requestCode:" + requestCode);
        switch (requestCode) {
            case 106:
                displayOrDownloadFile();
                break;
        }
    }

    private void displayOrDownloadFile() {
        mTbsReaderView = new TbsReaderView(this, new TbsReaderView.ReaderCallback() {
            @Override
            public void onCallBackAction(Integer integer, Object o, Object o1) {
                CommonLogger.d(TAG, "onCallBackAction: integer=" + integer +
                    ",o=" + o +
                    ",o1=" + o1
                );
            }
        });
        // The reader is added to the layout before the file is known, so it is present even when
        // the name is then refused.
        relativeLayout.addView(mTbsReaderView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        Intent intent = getIntent();
        mUrl = intent.getStringExtra(URL);
        mFileName = intent.getStringExtra(FILE_NAME);
        String downloadDir = DownloadHelper.getDownloadDir();
        File file = FileUtils.getFile(downloadDir, mFileName);
        // Names such as "../x" resolve outside the download directory and are refused with a toast
        // instead of being opened or downloaded.
        if (!isInsideDir(downloadDir, file)) {
            ToastUtil.toast(R.string.common_success_file_open);
            return;
        }
        // An already-downloaded file is reused with no network request.
        if (file.exists()) {
            displayFile();
        } else {
            showLoading();
            DownloadHelper.downloadAsync(mUrl, mFileName, this);
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links, and the appended separator keeps "/dl2/x"
     * from matching base "/dl". A null dir falls back to the current directory, and any
     * IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, File file) {
        try {
            String base = new File(dir == null ? "" : dir).getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        if (mTbsReaderView != null) {
            // The reader is only created after permission is granted, hence the null check.
            mTbsReaderView.onStop();
        }
        super.onDestroy();
    }

    private void displayFile() {
        Bundle bundle = new Bundle();
        // The path is rebuilt from mFileName rather than taken from the download callback. preOpen
        // receives the extension from parseFormat, e.g. "report.pdf" gives "pdf", and a false
        // result shows the toast instead.
        bundle.putString("filePath", FileUtils.getFile(DownloadHelper.getDownloadDir(), mFileName).getPath());
        bundle.putString("tempPath", DownloadHelper.getDownloadDir());
        boolean result = mTbsReaderView.preOpen(FileUtils.parseFormat(mFileName), false);
        if (result) {
            mTbsReaderView.openFile(bundle);
        } else {
            ToastUtil.toast(R.string.common_success_file_open);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_file_display;
    }

    @Override
    public void onDownloadSuccess(File file) {
        CommonLogger.d(TAG, "onDownloadSuccess: ");
        // Loading and reader calls touch views, so they are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                displayFile();
            }
        });
    }

    @Override
    public void onDownloading(int progress) {
        // Progress is only logged; no progress is shown on screen.
        CommonLogger.d(TAG, "onDownloading: progress=" + progress);
    }

    @Override
    public void onDownloadFailed(Exception e) {
        // On failure the loading view is hidden and nothing else is shown.
        e.printStackTrace();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        });
    }
}
