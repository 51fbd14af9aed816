/*
 * Packs share content into a Bundle tagged with a request type, built by static factories for
 * image, text and web shares. The factories write a content kind under "shareType" (2 image, 4
 * text, 1 web) apart from the request type passed in. For request types 3 and 4 the image goes to
 * a temp PNG and its path is stored under "imageBitmap" in place of the Bitmap.
 */
package com.sf.flat.share.request;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.sf.flat.image.ImageFileUtil;
import com.sf.flat.share.util.StoragePaths;
import com.sf.flat.sdk.ShareSdk;

/**
 * 分享的传输请求
 *
 */

public class ShareRequest {
    // 分享类型
    private int shareType;
    // 内容
    Bundle bundle;

    /**
     * Every request starts with an empty Bundle, filled only by the factories.
     */
    public ShareRequest(int shareType){
        this.shareType = shareType;
        bundle = new Bundle();
    }

    /**
     * The put helpers skip a null bundle or empty key; the string and bitmap ones also skip empty
     * or null values, so absent content leaves its key unset.
     */
    protected static void putIntParam(Bundle b, String key, int value) {
        if (b != null && !TextUtils.isEmpty(key)) {
            b.putInt(key, value);
        }
    }

    protected static void putBitmapParam(Bundle b, String key, Bitmap value) {
        if (b != null && !TextUtils.isEmpty(key) && value != null) {
            b.putParcelable(key, value);
        }
    }

    protected static void putStringParam(Bundle b, String key, String value) {
        if (b != null && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            b.putString(key, value);
        }
    }

    /**
     * 创建一个分享图片的Request，类型为3或4时
     * 会自动将图片缓存在文件之中，并将文件的路径传递过去。
     */
    public static ShareRequest createImageShare(int shareType, Bitmap imageBitmap) {
        ShareRequest req = new ShareRequest(shareType);
        putIntParam(req.bundle, "shareType", 2);
        if (shareType != 3 && shareType != 4) {
            putBitmapParam(req.bundle, "imageBitmap", imageBitmap);
        } else {
            // QQ的图片分享的参数不同，QQ分享使用图片的路径，而非Bitmap
            putStringParam(req.bundle, "imageBitmap", saveBitmapToTempFile(imageBitmap));
        }
        return req;
    }


    /**
     * 创建一个分享文字的Request
     */
    public static ShareRequest createTitleShare(int shareType, String title) {
        ShareRequest req = new ShareRequest(shareType);
        putIntParam(req.bundle, "shareType", 4);
        putStringParam(req.bundle, "title", title);
        return req;
    }

    /**
     * 创建一个分享网页的Request，类型为3或4时会自动将图片缓存在文件之中，并将文件的路径传递过去。
     */
    public static ShareRequest createWebShare(int shareType, String title, String desc, String url, Bitmap imageBitmap) {
        ShareRequest req = new ShareRequest(shareType);
        putIntParam(req.bundle, "shareType", 1);
        putStringParam(req.bundle, "link", url);
        putStringParam(req.bundle, "title", title);
        putStringParam(req.bundle, "desc", desc);
        if (shareType != 3 && shareType != 4) {
            putBitmapParam(req.bundle, "imageBitmap", imageBitmap);
        } else {
            // QQ的图片分享的参数不同，QQ分享使用图片的路径，而非Bitmap
            putStringParam(req.bundle, "imageBitmap", saveBitmapToTempFile(imageBitmap));
        }
        return req;
    }

    /**
     * Saves under a millisecond timestamp with a .temp suffix, then deletes every other file in
     * the folder so only the newest temp image remains; the path is returned whatever the save
     * result.
     */
    private static String saveBitmapToTempFile(Bitmap bitmap) {
        // Needs ShareSdk.init to have run, as the folder comes from the SDK's Context.
        String dirPath = StoragePaths.getQqImageDir(ShareSdk.getInstance().getContext());
        String fileName = System.currentTimeMillis() + ".temp";
        // dirPath must already end with a separator, because the name is appended directly.
        String filePath = dirPath + fileName;
        ImageFileUtil.saveBitmapAsPng(dirPath, filePath, bitmap);
        ImageFileUtil.deleteOtherFiles(dirPath, fileName);
        return filePath;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public int getShareType() {
        return shareType;
    }
}
