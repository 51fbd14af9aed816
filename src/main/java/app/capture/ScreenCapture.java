package app.capture;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

public class ScreenCapture {

    public static byte[] readPixels(GL10 gl, int width, int height) {
        long startTime = System.currentTimeMillis();

        int length = width * height * 4;
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(length);
        byteBuffer.order(ByteOrder.nativeOrder());
        gl.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, byteBuffer);
        byte[] buffer;
        try {
            buffer = byteBuffer.array();
        } catch (UnsupportedOperationException e) {
            // 直接缓冲区没有可访问的数组, 改为复制出数据
            buffer = new byte[length];
            byteBuffer.get(buffer);
        }

        flipVertically(buffer, width, height);
        Log.e("temp", ">>>>>>>>>>>>>>>>>>>>>>>useTimenew" + (System.currentTimeMillis() - startTime));
        return buffer;
    }

    public static byte[] flipVertically(byte[] data, int width, int height) {

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height / 2; y++) {
                // 计算交换位置后的索引
                int index1 = (y * width + x) * 4;
                int index2 = ((height - y - 1) * width + x) * 4;

                // 交换RGBA值
                byte temp1 = data[index1]; // R
                byte temp2 = data[index1 + 1]; // G
                byte temp3 = data[index1 + 2]; // B
                byte temp4 = data[index1 + 3]; // A

                data[index1] = data[index2]; // R
                data[index1 + 1] = data[index2 + 1]; // G
                data[index1 + 2] = data[index2 + 2]; // B
                data[index1 + 3] = data[index2 + 3]; // A

                data[index2] = temp1; // R
                data[index2 + 1] = temp2; // G
                data[index2 + 2] = temp3; // B
                data[index2 + 3] = temp4; // A
            }
        }
        return data;
    }
}
