package com.sf.flat.ad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.sf.flat.MainActivity;
import com.sf.flat.support.utils.Utils;

import demo.JSBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The Tencent (GDT) adapter (sdkId 4) driven by D commands as game script sends them; answers read from ConchJNI's output. */
@RunWith(RobolectricTestRunner.class)
public class TencentAdapterTest {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        stdout = System.out;
        System.setOut(new PrintStream(out, true));
        // A fresh DAManager: its adapters are created on first use and bound to the activity built below.
        Field f = DAManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, new DAManager());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.PERMISSIONS);
        Utils.initialized = false;
        Utils.enabled = true;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        JSBridge.call("DdaInit", "[4,10,-1,\"\",\"\"]");
        idle();
    }

    @After
    public void tearDown() {
        System.setOut(stdout);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<JSONObject> answers(String cb) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        String js = out.toString("UTF-8");
        String key = " " + cb + "('$B64$";
        for (int i = js.indexOf(key); i >= 0; i = js.indexOf(key, i + 1)) {
            int s = i + key.length();
            byte[] raw = java.util.Base64.getDecoder().decode(js.substring(s, js.indexOf('\'', s)));
            list.add(new JSONObject(new String(raw, "UTF-8")));
        }
        return list;
    }

    /** Waits (bounded) for the DaHandler worker and the main looper until cb is answered with r; returns that answer. */
    private JSONObject await(String cb, int r) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            idle();
            for (JSONObject a : answers(cb)) {
                if (a.getInt("r") == r) return a;
            }
            assertTrue(cb + " never got r:" + r + " " + answers(cb), System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    @Test
    public void everyTypePreloadsThenPlaysOnce() throws Exception {
        String banner = "{\"iw\":600,\"ih\":150,\"it\":30}";
        String express = "{\"w\":300,\"h\":200,\"x\":10,\"y\":20}";
        Object[][] types = {{2, banner}, {10, express}, {4, ""}, {3, ""}, {5, ""}, {8, ""}};
        for (Object[] t : types) {
            int type = (Integer) t[0];
            String key = "gdt" + type;
            JSBridge.call("DdaPreload", new JSONArray().put("p" + type).put(4).put(key).put(type).put(t[1]).put(1234).toString());
            await("p" + type, 2);
            JSBridge.call("DdaPlay", new JSONArray().put("s" + type).put(4).put(key).put(type).put(t[1]).toString());
            await("s" + type, 9);
            JSONObject close;
            if (type == 2 || type == 10) {
                // Banner and express views stay in their container until the game closes them.
                ViewGroup box = type == 2 ? activity.getBannerContainer() : activity.getExpressContainer();
                assertEquals(1, box.getChildCount());
                assertNotNull(box.getParent());
                if (type == 10) {
                    // Exposed, so the adapter's 3-second no-exposure timeout leaves it alone.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
                    assertEquals(1, box.getChildCount());
                }
                JSBridge.call("DdaClose2", "[4," + type + ",\"x\"]");
                close = await("s" + type, 2);
                assertEquals("close", close.getString("msg"));
                assertEquals(0, box.getChildCount());
                assertNull(box.getParent());
            } else if (type == 4) {
                // The splash fills the splash container and dismisses itself after its countdown.
                assertEquals(1, activity.getSplashContainer().getChildCount());
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                close = await("s4", 2);
                assertEquals("", close.getString("msg"));
                assertEquals(0, activity.getSplashContainer().getChildCount());
            } else {
                // Interstitial and reward videos close by themselves once watched; rewarded: "[2]".
                close = await("s" + type, 2);
                assertEquals(type == 5 || type == 8 ? "[2]" : "", close.getString("msg"));
            }
            assertEquals(type + ": " + answers("s" + type), 2, answers("s" + type).size());
        }
    }

    @Test
    public void emptySlotFails() throws Exception {
        // A reward played without a preload fails during play: close 7, before any reward "[1]".
        JSBridge.call("DdaPlay", "[\"nonePlay\",4,\"\",5,\"\"]");
        assertEquals("[1]posId is empty", await("nonePlay", 7).getString("msg"));
        JSBridge.call("DdaPreload", "[\"none\",4,\"\",3,\"\",0]");
        assertEquals("posId is empty", await("none", 4).getString("msg"));
    }
}
