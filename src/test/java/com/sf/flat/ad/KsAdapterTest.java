package com.sf.flat.ad;

import static org.junit.Assert.*;

import com.sf.flat.JsAnswers;
import com.sf.flat.MainActivity;
import com.sf.flat.support.utils.Utils;

import demo.JSBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The Kuaishou adapter (sdkId 2) driven by D commands as game script sends them; answers read from ConchJNI's output. */
@RunWith(RobolectricTestRunner.class)
public class KsAdapterTest {
    @Rule
    public final JsAnswers js = new JsAnswers();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = JsAnswers.startAds(2);
    }

    @Test
    public void everyTypePreloadsThenPlaysOnce() throws Exception {
        String feed = "{\"w\":300,\"h\":200,\"x\":10,\"y\":20}";
        // Set before any load, because the reward request reads it as thirdUserId.
        Utils.oaid = "sess-ks";
        Object[][] types = {{3, ""}, {5, ""}, {8, ""}, {6, ""}, {9, ""}, {10, feed}};
        for (Object[] t : types) {
            int type = (Integer) t[0];
            // The posIds are numeric strings. "0" is treated as no posId, as noSlotFails shows.
            String key = "9000" + type;
            JSBridge.call("DdaPreload", new JSONArray().put("p" + type).put(2).put(key).put(type).put(t[1]).put(1234).toString());
            js.await("p" + type, 2);
            // Only callback, sdkId, key, type and sp are sent. The remaining play arguments are
            // left out.
            JSBridge.call("DdaPlay", new JSONArray().put("s" + type).put(2).put(key).put(type).put(t[1]).toString());
            js.await("s" + type, 9);
            JSONObject close;
            if (type == 10) {
                // The feed view stays in the express container until the game closes it.
                assertEquals(1, activity.getExpressContainer().getChildCount());
                JSBridge.call("DdaClose2", "[2,10,\"x\"]");
                close = js.await("s10", 2);
                assertEquals("close", close.getString("msg"));
                assertEquals(0, activity.getExpressContainer().getChildCount());
            } else {
                // Interstitial and videos close by themselves once watched: 2 = completed, reward verified "[2]".
                close = js.await("s" + type, 2);
                assertEquals(type == 5 || type == 8 ? "[2]" : "", close.getString("msg"));
            }
            // Exactly start (9) and close (2). A duplicate of either would fail this.
            assertEquals(type + ": " + js.answers("s" + type), 2, js.answers("s" + type).size());
        }
        // The reward request carries the OAID as the third-party user id.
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
        // A posId of "0" fails the preload with answer 4.
        JSBridge.call("DdaPreload", "[\"none\",2,\"0\",6,\"\",0]");
        assertEquals("no posId", js.await("none", 4).getString("msg"));
    }
}
