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
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The CSJ adapter (sdkId 1) driven by D commands as game script sends them; answers read from ConchJNI's output. */
@RunWith(RobolectricTestRunner.class)
public class CsjAdProviderTest {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        stdout = System.out;
        System.setOut(new PrintStream(out, true));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.PERMISSIONS);
        Utils.initialized = false;
        Utils.enabled = true;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        JSBridge.call("DdaInit", "[1,10,-1,\"\",\"\"]");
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
        String key = cb + "('$B64$";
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

    private void play(String cb, String key, int type, String sp, boolean sizeFlag) throws Exception {
        JSBridge.call("DdaPlay", new JSONArray().put(cb).put(1).put(key).put(type).put(sp).put(0).put(0).put(sizeFlag).put(0).toString());
    }

    @Test
    public void everyTypePreloadsThenPlaysOnce() throws Exception {
        String[][] types = {{"2", "{\"iw\":600,\"ih\":150,\"it\":0}"}, {"10", "{\"w\":300,\"h\":200,\"x\":10,\"y\":20}"},
                {"4", ""}, {"3", ""}, {"6", ""}, {"9", ""}, {"5", ""}, {"8", ""}};
        for (String[] t : types) {
            int type = Integer.parseInt(t[0]);
            String key = "slot" + type;
            JSBridge.call("DdaPreload", new JSONArray().put("p" + type).put(1).put(key).put(type).put(t[1]).put(1234).toString());
            await("p" + type, 2);
            play("s" + type, key, type, t[1], false);
            await("s" + type, 9);
            JSONObject close;
            if (type == 2 || type == 10) {
                // Banner and floating express ads stay on screen until the game closes them.
                assertEquals(1, (type == 2 ? activity.getBannerContainer() : activity.getExpressContainer()).getChildCount());
                JSBridge.call("DdaClose2", "[1," + type + ",\"x\"]");
                close = await("s" + type, 2);
                assertEquals("close", close.getString("msg"));
                assertEquals(0, (type == 2 ? activity.getBannerContainer() : activity.getExpressContainer()).getChildCount());
            } else if (type == 4) {
                assertEquals(1, activity.getSplashContainer().getChildCount());
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                close = await("s4", 2);
                assertEquals("timeover", close.getString("msg"));
                assertEquals(0, activity.getSplashContainer().getChildCount());
            } else {
                // Videos and the interaction ad close by themselves once watched: 2 = completed.
                close = await("s" + type, 2);
                assertEquals(type == 5 || type == 8 ? "[2]" : "", close.getString("msg"));
            }
            assertEquals(t[0] + ": " + answers("s" + type), 2, answers("s" + type).size());
        }
        // Each preload is served once: a new play of the same key loads afresh.
        play("again", "slot6", 6, "", false);
        await("again", 2);
        assertEquals(2, countLoads("codeId=slot6 "));
    }

    private int countLoads(String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TTAdNative")) {
            if (item.msg.contains(text)) n++;
        }
        return n;
    }

    @Test
    public void sizeFlagAsksForTheExpressSizeAndEmptySlotFails() throws Exception {
        for (int type : new int[] {6, 5}) {
            play("big" + type, "big" + type, type, "", true);
            play("plain" + type, "plain" + type, type, "", false);
            await("big" + type, 9);
            await("big" + type, 2);
            await("plain" + type, 2);
            assertEquals(1, countLoads("codeId=big" + type + " count=1 express=500.0x500.0"));
            assertEquals(1, countLoads("codeId=plain" + type + " count=1 express=0.0x0.0"));
        }
        JSBridge.call("DdaPreload", "[\"empty\",1,\"\",6,\"\",0]");
        assertEquals("code id is empty", await("empty", 4).getString("msg"));
    }
}
