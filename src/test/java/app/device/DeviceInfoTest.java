package app.device;

import static org.junit.Assert.*;

import android.app.Application;
import android.webkit.WebSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void reportsBuildScreenAndUserAgent() {
        // Build values are set before DeviceInfo is created so that it reads them.
        ShadowBuild.setModel("Model-X");
        ShadowBuild.setVersionRelease("15");
        Application app = RuntimeEnvironment.getApplication();
        DeviceInfo info = new DeviceInfo(app);
        assertEquals("15", info.getOsVersion());
        assertEquals("Model-X", info.getModel());
        // 360 x 640 dp at xhdpi (2x) is 720 x 1280 pixels at 320 dpi.
        assertArrayEquals(new int[]{720, 1280, 320}, info.getScreenSize());
        assertEquals(WebSettings.getDefaultUserAgent(app), info.getUserAgent());
    }
}
