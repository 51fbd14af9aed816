package com.sf.flat.share.request;

import android.graphics.Bitmap;

/**
 * 工具类
 */
public class ShareRequestFactory extends ShareRequest{

    /**
     * Type 2 (WeChat timeline) keeps the Bitmap in the bundle rather than a file path.
     */
    public static ShareRequest createTimelineImage(Bitmap imageBitmap){
        return createImageShare(2, imageBitmap);
    }

    public static ShareRequest createSessionImage(Bitmap imageBitmap){
        return createImageShare(1, imageBitmap);
    }

    /**
     * Needs the factory's static methods only; the protected constructor passes a placeholder type
     * of 0.
     */
    protected ShareRequestFactory() {
        super(0);
    }
}
