// Stand-in for Tencent's GDT ad SDK ADSize: the requested express ad size in dp.
package com.qq.e.ads.nativ;

public class ADSize {
    public final int width;
    public final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
