// Stand-in for the result listener of the Matisse build the app uses (com.zhihu.matisse, not served
// by the registry): handed the picked images' Uris and the paths of files holding them.
package com.zhihu.matisse.listener;

import android.net.Uri;

import java.util.List;

public interface OnResultListener {

    void onHandleResult(List<Uri> result, List<String> pathList);
}
