package app.config;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {
    @Test
    public void resetRestoresTheDefaults() {
        // Statics outlive a test under Robolectric, so the singleton is dropped first.
        AppConfig.clearInstance();
        AppConfig cfg = AppConfig.getInstance();
        assertSame(cfg, AppConfig.getInstance());
        cfg.sessionId = "s";
        cfg.sessionKey = "k";
        cfg.enabled = true;
        cfg.level = 5;
        cfg.debugMode = 1;
        cfg.port = 1;
        // reset reports true and puts back the defaults checked below.
        assertTrue(cfg.reset());
        assertNull(cfg.sessionId);
        assertNull(cfg.sessionKey);
        assertFalse(cfg.enabled);
        assertEquals(1, cfg.level);
        assertEquals(0, cfg.debugMode); // no debug tag on this device
        assertEquals(5959, cfg.port);
        // After clearInstance, getInstance builds a new object.
        AppConfig.clearInstance();
        assertNotSame(cfg, AppConfig.getInstance());
    }
}
