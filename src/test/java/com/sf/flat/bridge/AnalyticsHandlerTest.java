package com.sf.flat.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sf.flat.JavaScriptSupport;
import com.sf.flat.JsAnswers;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import demo.JSBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * A commands as game script sends them, observed in the real Umeng SDK: its own debug log (UMConfigure.setLogEnabled)
 * prints the records it keeps ("事件:" events, "本次启动账号:"/"账号:" accounts) when a sign-in ends the open session
 * and starts a new one.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsHandlerTest {
    @Rule
    public final JsAnswers js = new JsAnswers();
    /**
     * Static, so it keeps counting across the test instances JUnit makes; every flush signs in a
     * puid not used before, so an older account line in the log cannot match.
     */
    private static int signIns;

    @Before
    public void setUp() {
        // Umeng's debug log is the only thing these tests read; without it umeng() waits out all
        // its rounds and fails.
        UMConfigure.setLogEnabled(true);
    }

    /**
     * Sends a command the way game script does, through the bridge entry point.
     */
    private static void a(String method, String args) throws Exception {
        JSBridge.call(method, args);
    }

    /**
     * One step below JSBridge.call, so the handler's result is visible: false means the call was
     * refused (unknown name, or arguments it could not read).
     */
    private static boolean handled(String method, String args) throws Exception {
        return JavaScriptSupport.get().handleCall(method, new JSONArray(args)); // what JSBridge.call hands on to
    }

    /** Runs the app until Umeng logs a line starting with prefix and holding part; returns its JSON. */
    private static JSONObject umeng(String prefix, String part) throws Exception {
        // Up to 600 rounds of 100 ms looper time plus 20 ms real sleep, which is 60 s of looper
        // time and about 12 s of wall time; the real sleep lets work off the main looper run.
        for (int i = 0; i < 600; i++) {
            for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("MobclickAgent")) {
                // Every round rescans the whole log, so a matching line from earlier also counts;
                // callers pass a part that only the awaited line holds.
                if (l.msg.startsWith(prefix) && l.msg.contains(part)) {
                    // The rest of the message after the prefix must parse as one JSON object.
                    return new JSONObject(l.msg.substring(prefix.length()));
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        throw new AssertionError("Umeng logged no " + prefix + " with " + part + ": " + ShadowLog.getLogsForTag("MobclickAgent"));
    }

    /** Signs in a new user, so Umeng writes out what the session before holds; returns the events it logged by id. */
    private static Map<String, JSONObject> eventsUntil(String lastId) throws Exception {
        String puid = "flush" + ++signIns;
        a("AprofileSignInWithPUID", "[\"" + puid + "\"]");
        // Waiting for the account line first means the event lines of the ended session are
        // already in the log.
        umeng("本次启动账号:", "\"" + puid + "\""); // logged after the events
        umeng("事件:", "\"" + lastId + "\"");
        Map<String, JSONObject> byId = new HashMap<>();
        // Reads every event line in the log, not just the newest; an id logged twice keeps its
        // last record.
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("MobclickAgent")) {
            if (!l.msg.startsWith("事件:")) continue;
            // 3 is the length of the "事件:" prefix.
            JSONArray sessions = new JSONObject(l.msg.substring(3)).getJSONArray("ekv");
            for (int s = 0; s < sessions.length(); s++) {
                JSONObject session = sessions.getJSONObject(s);
                // Each session object holds a single key whose value is that session's event
                // array.
                JSONArray events = session.getJSONArray(session.keys().next());
                for (int e = 0; e < events.length(); e++) byId.put(events.getJSONObject(e).getString("id"), events.getJSONObject(e));
            }
        }
        return byId;
    }

    @Test
    public void eventsReachUmengWithTheirArgumentRules() throws Exception {
        a("AonEvent", "[\"e_plain\"]");
        a("AonEventWithLabel", "[\"e_label\",\"lbl\"]");
        a("AonEventWithParameters", "[\"e_params\",{\"n\":2,\"s\":\"t\"}]");
        // Arguments are id, attribute map, counter value.
        a("AonEventWithCounter", "[\"e_counter\",{\"a\":1,\"b\":\"x\",\"c\":1.5},7]");
        a("AonEventObject", "[\"e_object\",{\"s\":\"t\",\"d\":1.5}]");
        // handled, but reported to the channel checker or logged only
        for (String m : new String[]{"AonEventPos", "AtrackingRegisterUid", "AtrackingLoginUid", "AtrackingonEvent", "AtrackingDAEvent"}) {
            // Each of these takes the method name as its only argument; true only shows the call
            // was accepted.
            assertTrue(m, handled(m, "[\"" + m + "\"]"));
        }
        // a missing index throws before anything is sent
        assertFalse(handled("AonEventWithLabel", "[\"e_nolabel\"]"));
        // The counter, third in the array, is missing.
        assertFalse(handled("AonEventWithCounter", "[\"e_nocount\",{\"a\":1}]"));
        assertFalse(handled("AnoSuchAction", "[]"));
        // Sent last, so once it is logged, every event before it has been logged too.
        a("AonEvent", "[\"e_last\"]");

        Map<String, JSONObject> ev = eventsUntil("e_last");
        assertTrue(ev.containsKey("e_plain"));
        assertEquals("lbl", ev.get("e_label").getString("e_label"));
        assertEquals(2, ev.get("e_params").getInt("n"));
        assertEquals("t", ev.get("e_params").getString("s"));
        JSONObject counter = ev.get("e_counter");
        assertEquals(7, counter.getInt("__ct__"));
        // Counter attributes arrive as strings (the number 1 becomes "1"), and the fractional 1.5
        // is left out.
        assertEquals("1", counter.get("a"));
        assertEquals("x", counter.get("b"));
        assertFalse(counter.has("c"));
        assertEquals(1.5, ev.get("e_object").getDouble("d"), 0);
        // Neither the handled-but-unsent commands nor the refused calls may have produced an
        // event.
        for (String none : new String[]{"AonEventPos", "AtrackingonEvent", "AtrackingDAEvent", "e_nolabel", "e_nocount"}) {
            assertFalse(none, ev.containsKey(none));
        }
    }

    @Test
    public void setFirstLaunchEventMarksThoseEvents() throws Exception {
        // The argument is a list of event ids.
        a("AsetFirstLaunchEvent", "[[\"fl_first\"]]");
        a("AonEvent", "[\"fl_first\"]");
        a("AonEvent", "[\"fl_other\"]");
        Map<String, JSONObject> ev = eventsUntil("fl_other");
        // Only an event named in that list carries the $st_fl mark.
        assertEquals(1, ev.get("fl_first").getInt("$st_fl"));
        assertFalse(ev.get("fl_other").has("$st_fl"));
    }

    @Test
    public void pagesAreTimedByUmeng() throws Exception {
        a("AonPageBegin", "[\"pg_shop\"]");
        // The 50 ms sleep is what the duration check below relies on.
        Thread.sleep(50); // Umeng times pages by the wall clock
        a("AonPageEnd", "[\"pg_shop\"]");
        // Ending a page that never began must leave no record.
        a("AonPageEnd", "[\"pg_never\"]");
        // Umeng's ViewPageTracker (com.umeng.analytics.pro.v) keeps ended pages in its list d until a session end
        // stores them; its store outlives Robolectric's per-test reset, so a later session record loses them.
        Field ended = Class.forName("com.umeng.analytics.pro.v").getDeclaredField("d");
        ended.setAccessible(true);
        // The field is static, so it is read with no instance.
        JSONArray pages = (JSONArray) ended.get(null);
        JSONObject shop = null;
        for (int i = 0; i < pages.length(); i++) {
            assertNotEquals("pg_never", pages.getJSONObject(i).getString("page_name"));
            if (pages.getJSONObject(i).getString("page_name").equals("pg_shop")) shop = pages.getJSONObject(i);
        }
        assertNotNull(pages.toString(), shop);
        // Duration is at least the 50 ms slept between begin and end.
        assertTrue(shop.toString(), shop.getLong("duration") >= 50);
    }

    @Test
    public void profileSignInAndOff() throws Exception {
        a("AprofileSignInWithPUID", "[\"solo\"]");
        // Without a provider argument the account is recorded under "_adhoc".
        assertEquals("_adhoc", umeng("本次启动账号:", "\"solo\"").getJSONObject("active_user").getString("provider"));
        a("AprofileSignInWithPUIDWithProvider", "[\"puid1\",\"prov\"]");
        assertEquals("prov", umeng("本次启动账号:", "\"puid1\"").getJSONObject("active_user").getString("provider"));
        // The provider variant refuses a call without its second argument.
        assertFalse(handled("AprofileSignInWithPUIDWithProvider", "[\"puid2\"]"));
        a("AprofileSignOff", "[]");
        // Signing off logs the account that was signed in, with its provider.
        assertEquals("prov", umeng("账号:", "\"puid1\"").getJSONObject("active_user").getString("provider"));
    }

    @Test
    public void preProperties() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Both objects are registered, so "n" remains after "k" is removed.
        a("AregisterPreProperties", "[{\"k\":\"v\"},{\"n\":3}]");
        assertEquals("v", MobclickAgent.getPreProperties(ctx).getString("k"));
        a("AunregisterPreProperty", "[\"k\"]");
        a("AgetPreProperties", "[\"cb\"]");
        JSONObject answered = js.answers("cb").get(0);
        assertEquals(3, answered.getInt("n"));
        assertFalse(answered.has("k"));
        a("AclearPreProperties", "[]");
        // Clearing leaves an empty object, not a missing one.
        assertEquals(0, MobclickAgent.getPreProperties(ctx).length());
    }
}
