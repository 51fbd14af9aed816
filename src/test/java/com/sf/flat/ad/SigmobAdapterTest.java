package com.sf.flat.ad;

import static org.junit.Assert.*;

import com.sf.flat.JsAnswers;
import com.sf.flat.MainActivity;
import com.sf.flat.support.utils.Utils;

import demo.JSBridge;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The Sigmob adapter (sdkId 12) driven by D commands as game script sends them; answers read from ConchJNI's output. */
@RunWith(RobolectricTestRunner.class)
public class SigmobAdapterTest {
    @Rule
    public final JsAnswers js = new JsAnswers();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = JsAnswers.startAds(12);
        // Set after startAds but before any load, so every request can read it.
        Utils.oaid = "sess-sigmob";
    }

    /** Preloads (plain, or bidding when bidder is set), plays, and checks start then a completed close (2). */
    private void loadAndPlay(int type, String key, String bidder) throws Exception {
        JSONArray pre = new JSONArray().put("p" + key).put(12).put(key).put(type).put("").put(1234);
        // Bidder and token go in the ex and user positions of DdaPreload.
        if (bidder != null) pre.put(bidder).put("bid-token");
        JSBridge.call("DdaPreload", pre.toString());
        js.await("p" + key, 2);
        JSBridge.call("DdaPlay", new JSONArray().put("s" + key).put(12).put(key).put(type).put("").toString());
        js.await("s" + key, 9);
        // The close message is empty for every Sigmob type, rewarded ones included.
        assertEquals("", js.await("s" + key, 2).getString("msg"));
        assertEquals(key + ": " + js.answers("s" + key), 2, js.answers("s" + key).size());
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
        String log = loads("load reward bid5 ");
        assertTrue("the bidding reward asks with the OAID: " + log, log.contains("user=sess-sigmob "));
        loadAndPlay(6, "bid6", "BidAdapter");
        // Splash: shown in the splash container, which it leaves when it closes.
        loadAndPlay(4, "splash", null);
        // The splash container is empty once its close (2) has been answered.
        assertEquals(0, activity.getSplashContainer().getChildCount());
    }

    @Test
    public void emptySlotFails() throws Exception {
        JSBridge.call("DdaPreload", "[\"none\",12,\"\",6,\"\",0]");
        assertEquals("placementId is empty", js.await("none", 4).getString("msg"));
    }
}
