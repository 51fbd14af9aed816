/*
 * Writes bitmaps to disk as PNG files and prunes a folder down to one named file; callers pair the
 * two by saving a fresh file and then deleting its siblings.
 */
package com.sf.flat.image;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFileUtil {


    /**
     * Deletes each entry of the folder whose name differs from fileName; delete results are
     * ignored, and a non-empty subfolder stays because File.delete fails on it.
     */
    public static void deleteOtherFiles(String path, String fileName) {
        File folder = new File(path);
        for (File file : folder.listFiles()) {
            if (!file.getName().equals(fileName)) {
                file.delete();
            }
        }
    }

    /**
     * 将图片压缩成PNG格式，并且保存到本地
     */
    public static boolean saveBitmapAsPng(String dirPath, String filePath, Bitmap bitmap) {
        BufferedOutputStream os = null;
        try {
            File file = new File(dirPath);
            // Returns false only when the folder is missing and cannot be created; an existing
            // folder passes straight on.
            if (!file.exists() && !file.mkdirs()) {
                return false;
            }
            file = new File(filePath);
            // 自动覆盖旧文件
            os = new BufferedOutputStream(new FileOutputStream(file));
            // PNG为无损格式
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.flush();
            // True is reached only after compress and flush ran without an IOException; an
            // exception falls through to the final return false once the finally block has closed
            // the stream.
            return true;
        } catch (FileNotFoundException fe) {
            fe.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}
