package app.capture;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenCaptureTest {
    /** Byte c of pixel (x, y) in a width-2 RGBA image whose rows count from y = 0. */
    private static byte px(int x, int y, int c) {
        // Every byte is distinct for this size, e.g. px(1, 2, 3) = 32 + 4 + 3 = 39.
        return (byte) (y * 16 + x * 4 + c);
    }

    @Test
    public void readPixelsCopiesTheFrameFlippedVertically() {
        int w = 2, h = 3;
        Object[] call = new Object[7];
        // a GL whose glReadPixels fills the (direct) buffer as a driver does, leaving its position alone
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (p, m, args) -> {
            assertEquals("glReadPixels", m.getName());
            System.arraycopy(args, 0, call, 0, 7);
            ByteBuffer buf = (ByteBuffer) args[6];
            // Absolute puts leave the position at 0, as glReadPixels does.
            for (int i = 0; i < w * h * 4; i++) buf.put(i, px(i / 4 % w, i / 4 / w, i % 4));
            return null;
        });
        byte[] got = ScreenCapture.readPixels(gl, w, h);
        // x, y, width, height, format, type; the seventh argument is the buffer itself.
        assertEquals(Arrays.asList(0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE), Arrays.asList(call).subList(0, 6));
        byte[] want = new byte[w * h * 4];
        // With h = 3, output row 0 is input row 2 and row 2 is input row 0.
        for (int i = 0; i < want.length; i++) want[i] = px(i / 4 % w, h - 1 - i / 4 / w, i % 4); // middle row stays
        assertArrayEquals(want, got);

        byte[] two = {1, 2, 3, 4, 5, 6, 7, 8};
        // One pixel wide and two rows high: the two 4-byte rows swap places.
        assertArrayEquals(new byte[]{5, 6, 7, 8, 1, 2, 3, 4}, ScreenCapture.flipVertically(two, 1, 2));
    }
}
