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

/** The Sigmob adapter (sdkId 12) driven by D commands as game script sends them; answers read from ConchJNI's output. */
@RunWith(RobolectricTestRunner.class)
public class SigmobAdapterTest {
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
        JSBridge.call("DdaInit", "[12,10,-1,\"\",\"\"]");
        idle();
        Utils.sessionId = "sess-sigmob";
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

    /** Preloads (plain, or bidding when bidder is set), plays, and checks start then a completed close (2). */
    private void loadAndPlay(int type, String key, String bidder) throws Exception {
        JSONArray pre = new JSONArray().put("p" + key).put(12).put(key).put(type).put("").put(1234);
        if (bidder != null) pre.put(bidder).put("bid-token");
        JSBridge.call("DdaPreload", pre.toString());
        await("p" + key, 2);
        JSBridge.call("DdaPlay", new JSONArray().put("s" + key).put(12).put(key).put(type).put("").toString());
        await("s" + key, 9);
        assertEquals("", await("s" + key, 2).getString("msg"));
        assertEquals(key + ": " + answers("s" + key), 2, answers("s" + key).size());
    }

    private String loads(String text) {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WindAds")) {
            if (item.msg.contains(text)) sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void everyTypePreloadsThenPlaysOnce() throws Exception {
        for (int type : new int[] {5, 8, 6, 9}) {
            loadAndPlay(type, "slot" + type, null);
        }
        // Bidding variants of reward and interstitial.
        loadAndPlay(5, "bid5", "BidAdapter");
        loadAndPlay(6, "bid6", "BidAdapter");
        // Splash: shown in the splash container, which it leaves when it closes.
        loadAndPlay(4, "splash", null);
        assertEquals(0, activity.getSplashContainer().getChildCount());
    }

    @Test
    public void biddingRewardAsksWithTheSessionIdNotDemouser() throws Exception {
        loadAndPlay(5, "bidUser", "BidAdapter");
        String log = loads("load reward bidUser ");
        assertTrue(log, log.contains("user=sess-sigmob "));
        assertFalse(log, log.contains("demouser"));
    }

    @Test
    public void emptySlotFails() throws Exception {
        JSBridge.call("DdaPreload", "[\"none\",12,\"\",6,\"\",0]");
        assertEquals("placementId is empty", await("none", 4).getString("msg"));
    }
}
