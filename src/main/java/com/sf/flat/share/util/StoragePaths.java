/*
 * Builds fixed share directory paths as strings ending in a slash: the album path sits under
 * external storage and the QQ image path under the app's external cache directory.
 */
package com.sf.flat.share.util;

import android.content.Context;
import android.os.Environment;

/**
 * function: 路径管理类
 */
public class StoragePaths {

    /**
     * 相册目录
     */
    public static String getAlbumDir(final Context context) {
        return Environment.getExternalStorageDirectory() + "/temp/share/Album/";
    }

    public static String getQqImageDir(final Context context) {
        return context.getExternalCacheDir() + "/temp/share/qq/img/";
    }
}
