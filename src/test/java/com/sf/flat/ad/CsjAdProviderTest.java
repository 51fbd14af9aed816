package com.sf.flat.ad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** The CSJ adapter (sdkId 1) driven by D commands as game script sends them; answers read from ConchJNI's output. */
@RunWith(RobolectricTestRunner.class)
public class CsjAdProviderTest {
    @Rule
    public final JsAnswers js = new JsAnswers();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = JsAnswers.startAds(1);
    }

    /**
     * Argument order is callback, sdkId, key, type, sp, ct, ts, flag, check, as the recording
     * adapter in DAManagerTest logs it. The CSJ adapter reads the flag as a request for the
     * express size.
     */
    private void play(String cb, String key, int type, String sp, boolean sizeFlag) throws Exception {
        JSBridge.call("DdaPlay", new JSONArray().put(cb).put(1).put(key).put(type).put(sp).put(0).put(0).put(sizeFlag).put(0).toString());
    }

    @Test
    public void everyTypePreloadsThenPlaysOnce() throws Exception {
        // Banner (2) gets an iw/ih/it size, floating express (10) gets a w/h/x/y box, and the
        // other types need no sp.
        String[][] types = {{"2", "{\"iw\":600,\"ih\":150,\"it\":0}"}, {"10", "{\"w\":300,\"h\":200,\"x\":10,\"y\":20}"},
                {"4", ""}, {"3", ""}, {"6", ""}, {"9", ""}, {"5", ""}, {"8", ""}};
        for (String[] t : types) {
            int type = Integer.parseInt(t[0]);
            String key = "slot" + type;
            // Preload arguments are callback, sdkId, key, type, sp, ts. Answer 2 means loaded.
            JSBridge.call("DdaPreload", new JSONArray().put("p" + type).put(1).put(key).put(type).put(t[1]).put(1234).toString());
            js.await("p" + type, 2);
            play("s" + type, key, type, t[1], false);
            // Answer 9 means playback started, matching onStartPlay in DAManagerTest.
            js.await("s" + type, 9);
            JSONObject close;
            if (type == 2 || type == 10) {
                // Banner and floating express ads stay on screen until the game closes them.
                assertEquals(1, (type == 2 ? activity.getBannerContainer() : activity.getExpressContainer()).getChildCount());
                JSBridge.call("DdaClose2", "[1," + type + ",\"x\"]");
                close = js.await("s" + type, 2);
                assertEquals("close", close.getString("msg"));
                assertEquals(0, (type == 2 ? activity.getBannerContainer() : activity.getExpressContainer()).getChildCount());
            } else if (type == 4) {
                assertEquals(1, activity.getSplashContainer().getChildCount());
                // The splash countdown runs on the main looper, so 3 seconds of looper time end it
                // with "timeover".
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                close = js.await("s4", 2);
                assertEquals("timeover", close.getString("msg"));
                assertEquals(0, activity.getSplashContainer().getChildCount());
            } else {
                // Videos and the interaction ad close by themselves once watched: 2 = completed.
                close = js.await("s" + type, 2);
                assertEquals(type == 5 || type == 8 ? "[2]" : "", close.getString("msg"));
            }
            // Exactly start and close are answered. A duplicate start or close would make this
            // more than 2.
            assertEquals(t[0] + ": " + js.answers("s" + type), 2, js.answers("s" + type).size());
        }
        // Each preload is served once: a new play of the same key loads afresh.
        play("again", "slot6", 6, "", false);
        js.await("again", 2);
        // The trailing space keeps "slot6" from matching longer codeIds. Two loads means one from
        // the preload and one for the second play.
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
    public void aSplashClosedEarlyDoesNotEndTheNextOne() throws Exception {
        play("first", "splash1", 4, "", false);
        js.await("first", 9);
        // This is halfway through the 3-second countdown. If the first splash's timer outlived the
        // early close, it would fire 1.5 s into the second splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        JSBridge.call("DdaClose2", "[1,4,\"x\"]");
        js.await("first", 2);
        play("second", "splash2", 4, "", false);
        js.await("second", 9);
        // Past the first splash's countdown, within the second's.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // Only the second splash's start (9) has been answered, so no close leaked from the first
        // splash's timer.
        assertEquals(1, js.answers("second").size());
        assertEquals(1, activity.getSplashContainer().getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("timeover", js.await("second", 2).getString("msg"));
    }

    @Test
    public void sizeFlagAsksForTheExpressSizeAndEmptySlotFails() throws Exception {
        for (int type : new int[] {6, 5}) {
            // Both plays are sent before any await, so the two loads overlap and each must keep
            // its own flag.
            play("big" + type, "big" + type, type, "", true);
            play("plain" + type, "plain" + type, type, "", false);
            js.await("big" + type, 9);
            js.await("big" + type, 2);
            js.await("plain" + type, 2);
            // A flag of true asks for 500x500 express, and false leaves 0x0.
            assertEquals(1, countLoads("codeId=big" + type + " count=1 express=500.0x500.0"));
            assertEquals(1, countLoads("codeId=plain" + type + " count=1 express=0.0x0.0"));
        }
        // An empty key fails the preload with answer 4 and this message.
        JSBridge.call("DdaPreload", "[\"empty\",1,\"\",6,\"\",0]");
        assertEquals("code id is empty", js.await("empty", 4).getString("msg"));
    }
}
