package com.sf.flat.ad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.sf.flat.JsAnswers;
import com.sf.flat.MainActivity;

import demo.JSBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The Tencent (GDT) adapter (sdkId 4) driven by D commands as game script sends them; answers read from ConchJNI's output. */
@RunWith(RobolectricTestRunner.class)
public class TencentAdapterTest {
    @Rule
    public final JsAnswers js = new JsAnswers();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = JsAnswers.startAds(4);
    }

    @Test
    public void everyTypePreloadsThenPlaysOnce() throws Exception {
        // This banner sets it to 30, where the CSJ test uses 0.
        String banner = "{\"iw\":600,\"ih\":150,\"it\":30}";
        String express = "{\"w\":300,\"h\":200,\"x\":10,\"y\":20}";
        Object[][] types = {{2, banner}, {10, express}, {4, ""}, {3, ""}, {5, ""}, {8, ""}};
        for (Object[] t : types) {
            int type = (Integer) t[0];
            String key = "gdt" + type;
            JSBridge.call("DdaPreload", new JSONArray().put("p" + type).put(4).put(key).put(type).put(t[1]).put(1234).toString());
            js.await("p" + type, 2);
            JSBridge.call("DdaPlay", new JSONArray().put("s" + type).put(4).put(key).put(type).put(t[1]).toString());
            js.await("s" + type, 9);
            JSONObject close;
            if (type == 2 || type == 10) {
                // Banner and express views stay in their container until the game closes them.
                ViewGroup box = type == 2 ? activity.getBannerContainer() : activity.getExpressContainer();
                assertEquals(1, box.getChildCount());
                // The container is attached while the ad shows and detached again after DdaClose2.
                assertNotNull(box.getParent());
                if (type == 10) {
                    // Exposed, so the adapter's 3-second no-exposure timeout leaves it alone.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
                    assertEquals(1, box.getChildCount());
                }
                JSBridge.call("DdaClose2", "[4," + type + ",\"x\"]");
                close = js.await("s" + type, 2);
                assertEquals("close", close.getString("msg"));
                assertEquals(0, box.getChildCount());
                assertNull(box.getParent());
            } else if (type == 4) {
                // The splash fills the splash container and dismisses itself after its countdown.
                assertEquals(1, activity.getSplashContainer().getChildCount());
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                close = js.await("s4", 2);
                // The Tencent splash closes with an empty message, not "timeover" as CSJ does.
                assertEquals("", close.getString("msg"));
                assertEquals(0, activity.getSplashContainer().getChildCount());
            } else {
                // Interstitial and reward videos close by themselves once watched; rewarded: "[2]".
                close = js.await("s" + type, 2);
                assertEquals(type == 5 || type == 8 ? "[2]" : "", close.getString("msg"));
            }
            assertEquals(type + ": " + js.answers("s" + type), 2, js.answers("s" + type).size());
        }
    }

    @Test
    public void emptySlotFails() throws Exception {
        // A reward played without a preload fails during play: close 7, before any reward "[1]".
        JSBridge.call("DdaPlay", "[\"nonePlay\",4,\"\",5,\"\"]");
        assertEquals("[1]posId is empty", js.await("nonePlay", 7).getString("msg"));
        // The same empty posId on a preload fails with 4 and no "[1]" prefix.
        JSBridge.call("DdaPreload", "[\"none\",4,\"\",3,\"\",0]");
        assertEquals("posId is empty", js.await("none", 4).getString("msg"));
    }
}
