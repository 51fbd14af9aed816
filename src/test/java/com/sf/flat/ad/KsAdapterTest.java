package com.sf.flat.ad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The Kuaishou adapter (sdkId 2) driven by D commands as game script sends them; answers read from ConchJNI's output. */
@RunWith(RobolectricTestRunner.class)
public class KsAdapterTest {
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
        JSBridge.call("DdaInit", "[2,10,-1,\"\",\"\"]");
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
        String feed = "{\"w\":300,\"h\":200,\"x\":10,\"y\":20}";
        Utils.sessionId = "sess-ks";
        Object[][] types = {{3, ""}, {5, ""}, {8, ""}, {6, ""}, {9, ""}, {10, feed}};
        for (Object[] t : types) {
            int type = (Integer) t[0];
            String key = "9000" + type;
            JSBridge.call("DdaPreload", new JSONArray().put("p" + type).put(2).put(key).put(type).put(t[1]).put(1234).toString());
            await("p" + type, 2);
            JSBridge.call("DdaPlay", new JSONArray().put("s" + type).put(2).put(key).put(type).put(t[1]).toString());
            await("s" + type, 9);
            JSONObject close;
            if (type == 10) {
                // The feed view stays in the express container until the game closes it.
                assertEquals(1, activity.getExpressContainer().getChildCount());
                JSBridge.call("DdaClose2", "[2,10,\"x\"]");
                close = await("s10", 2);
                assertEquals("close", close.getString("msg"));
                assertEquals(0, activity.getExpressContainer().getChildCount());
            } else {
                // Interstitial and videos close by themselves once watched: 2 = completed, reward verified "[2]".
                close = await("s" + type, 2);
                assertEquals(type == 5 || type == 8 ? "[2]" : "", close.getString("msg"));
            }
            assertEquals(type + ": " + answers("s" + type), 2, answers("s" + type).size());
        }
        // The reward request carries the session id as the third-party user id.
        assertTrue(loads("reward posId=90005 ").contains("thirdUserId=sess-ks"));
    }

    private String loads(String text) {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("KsAdSDK")) {
            if (item.msg.contains(text)) sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void noSlotFails() throws Exception {
        JSBridge.call("DdaPreload", "[\"none\",2,\"0\",6,\"\",0]");
        assertEquals("no posId", await("none", 4).getString("msg"));
    }
}
