/*
 * Turns a bitmap into a small JPEG thumbnail under a byte cap, and saves bitmaps into the album
 * folder. A thumbnail goes from bitmap to PNG bytes, then a bounds-only decode, a sample size, a
 * downsampled decode, a white-backed RGB_565 copy and finally JPEG at falling quality.
 */
package com.sf.flat.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;

import com.sf.flat.share.util.StoragePaths;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 在文件中使用的方法都不会回收传递进来的bitmap。
 *
 */
public class ImageUtil {

    public static byte[] compressThumbnail(Bitmap bitmap) {
        // Targets about 300×240 = 72000 pixels and a 131072-byte (128 KiB) cap; the cap can still
        // be exceeded once quality reaches 10.
        return compressToLimit(decodeScaled(bitmap, 300, 240), 131072);
    }

    public static byte[] compressSmallThumbnail(Bitmap bitmap) {
        // Same path with a 70×70 = 4900 pixel target and a 32768-byte (32 KiB) cap.
        return compressToLimit(decodeScaled(bitmap, 70, 70), 32768);
    }

    /**
     * Draws onto an opaque RGB_565 canvas filled with white, so transparent areas become
     * white.
     */
    private static byte[] compressToLimit(Bitmap bitmap, int limit) {

        // RGB_565 has no alpha channel, so the white fill under the drawn bitmap is what shows
        // where the source was transparent.
        Bitmap tmpBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(tmpBitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        canvas.drawBitmap(bitmap, 0, 0, paint);

        //压缩率
        int quality = 100;

        //生成输出流
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality goes 100, 90 ... 10 over at most 10 passes, as JPEG, whose size follows the
        // quality.
        do {
            baos.reset();
            tmpBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

            // 每次-10%的压缩量
            quality -= 10;

        } while (baos.toByteArray().length > limit && quality != 0);

        // Holds the last pass's output: the first one at or under the limit, or the quality-10
        // result when even that is larger.
        byte[] imageBytes = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return imageBytes;
    }

    public static String appendTimestamp(String prefix) {
        if (prefix == null) {
            return String.valueOf(System.currentTimeMillis());
        }
        return prefix + System.currentTimeMillis();
    }

    /**
     * With maxNumOfPixels set, initialSize = ceil(sqrt(w*h/maxNumOfPixels)); a minSideLength of -1
     * sets lowerBound to 128, after which initialSize is returned on both branches. Example:
     * 1200×960 with 72000 pixels gives sqrt(16) = 4.
     */
    private static int calculateSampleSize(BitmapFactory.Options options,
                                           int maxNumOfPixels, int minSideLength) {
        int initialSize, lowerBound;
        double w = options.outWidth;
        double h = options.outHeight;

        if (maxNumOfPixels == -1) {
            initialSize = 1;
        } else {
            initialSize = (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        }

        if (minSideLength == -1) {
            lowerBound = 128;
        } else {
            lowerBound = (int) Math.min(Math.floor(w / minSideLength),
                    Math.floor(h / minSideLength));
        }

        if (lowerBound < initialSize) {
            return initialSize;
        } else {
            if (maxNumOfPixels == -1 && minSideLength == -1) {
                return 1;
            }
            if (minSideLength == -1) {
                return initialSize;
            }
            return lowerBound;
        }
    }

    /**
     * Rounds up to a power of two when the size is at most 8 (3 gives 4, 5 gives 8) and to a
     * multiple of 8 above that (10 gives 16, 17 gives 24); 0 or 1 become 1.
     */
    private static int calculatePowerOfTwoSampleSize(
            BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int originSize = calculateSampleSize(options, maxNumOfPixels,
                minSideLength);
        int roundSize;
        if (originSize <= 8) {
            roundSize = 1;
            while (roundSize < originSize) {
                roundSize <<= 1;
            }
        } else {
            roundSize = (originSize + 7) / 8 * 8;
        }

        return roundSize;
    }

    /**
     * 按期望的像素数缩小解码图片
     */
    private static Bitmap decodeScaled(Bitmap bitmap, int expectWidth, int expectHeight) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        // 先不解Bitmap，只获得bound
        option.inJustDecodeBounds = true;
        // The input is re-encoded to PNG so BitmapFactory can read its size, and the same bytes
        // are decoded again with inSampleSize set; the 1200×960 example with size 4 decodes to
        // 300×240.
        byte[] bytes = toPngBytes(bitmap);
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, option);

        option.inSampleSize = calculatePowerOfTwoSampleSize(option, -1,
                expectWidth * expectHeight);
        option.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, option);
    }

    private static byte[] toPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(bitmap.getByteCount());
        // 将 bitmap 压缩成png 图片, 100表示不压缩
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    public static boolean saveToGallery(Context context, Bitmap bmp) {
        return saveImageToGallery(context, bmp) != null;
    }

    /**
     * 图片保存到相册
     */
    public static String saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        String path = StoragePaths.getAlbumDir(context);
        File appDir = new File(path);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        String fileName = System.currentTimeMillis() + ".png";
        // The name is appended directly to path, so the file lands inside the album folder only
        // when that path ends with a separator.
        String filePath = path + fileName;
        if (ImageFileUtil.saveBitmapAsPng(path, filePath, bmp)) {
            File file = new File(filePath);
            // 发送广播，更新系统相册的数据
            Uri uri = Uri.fromFile(file);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            return file.getAbsolutePath();
        } else {
            return null;
        }
    }


}
