package com.sf.flat.ad;

import static org.junit.Assert.*;
import static com.sf.flat.JsAnswers.await;
import static com.sf.flat.JsAnswers.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.sf.flat.JavaScriptSupport;
import com.sf.flat.JsAnswers;
import com.sf.flat.MainActivity;
import com.sf.flat.SplashActivity;
import com.sf.flat.support.utils.XFramework;

import demo.JSBridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The D commands as game script sends them (JSBridge.call → DaHandler → DAManager → adapter); answers are read
 * from the ConchJNI stand-in's output. sdkId 1 is the real CSJ adapter over its stand-in SDK; sdkId 2 is replaced
 * by a recording adapter where a rule of DAManager/DaHandler/DABaseData is checked on its own.
 */
@RunWith(RobolectricTestRunner.class)
public class DAManagerTest {
    @Rule
    public final JsAnswers js = new JsAnswers();
    private MainActivity activity;
    private Recorder rec;
    private int seq;

    /** Records what DAManager hands on; preload/play keep their callback on a DABaseData, as the adapters do. */
    static class Recorder extends BaseAdAdapter {
        final List<String> calls = new ArrayList<>();
        DABaseData data;
        IDaCallback playCb;

        public void init(android.content.Context c, int lt, int et, String id, String key, Runnable r) {
            calls.add("init " + lt + " " + et + " " + id + " " + key);
            initialized = true;
        }
        public String getVer() { return "rec"; }
        public String getBuyerId() { return null; }
        public void preload(int t, String k, IDaCallback cb, String sp, long ts, String ex, String user) {
            calls.add("preload " + t + " " + k + " " + sp + " " + ts + " " + ex + " " + user);
            data = new DABaseData(t);
            data.loadCallback = cb;
            // Arms the same timer the adapters use, so the timeout tests can run it down with
            // idleFor.
            data.scheduleTimeout(loadTimeout);
        }
        public boolean isPreloaded(int t, String k) { return false; }
        public void dropPreload(int t, String k) { calls.add("dropPreload " + t + " " + k); }
        public void play(int t, String k, IDaCallback cb, String sp, long ct, long ts, boolean replay, int check) {
            calls.add("play " + t + " " + k + " " + sp + " " + ct + " " + ts + " " + replay + " " + check);
            playCb = cb;
            data = new DABaseData(t);
            data.playCallback = cb;
            data.scheduleTimeout(loadTimeout);
        }
        public void closePlay() { calls.add("closePlay"); }
        public void closePlay2(int t, String m) { calls.add("closePlay2 " + t + " " + m); }
        public void closeDraw() { calls.add("closeDraw"); }
        public void onRestart() { calls.add("onRestart"); }
        public void bidResult(int t, String k, int r) { calls.add("bidResult " + t + " " + k + " " + r); }
        public void setBidEcpm(int t, String k, int e) { calls.add("setBidEcpm " + t + " " + k + " " + e); }
    }

    @Before
    public void setUp() throws Exception {
        // DAManager is a singleton, so it is renewed here or adapters from earlier tests would
        // remain.
        JsAnswers.freshDAManager();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(MainActivity.PERMISSIONS);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        rec = new Recorder();
        rec.bindActivity(activity, activity);
        // Stored in DAManager's private table under sdkId 2, so commands for 2 find the recorder
        // instead of a created adapter.
        adapters().put(2, rec);
    }

    @SuppressWarnings("unchecked")
    private static SparseArray<IDADelegate> adapters() throws Exception {
        // Reached by reflection, so renaming the field breaks every test here.
        Field f = DAManager.class.getDeclaredField("adapters");
        f.setAccessible(true);
        return (SparseArray<IDADelegate>) f.get(DAManager.getInstance());
    }

    private String cb() {
        return "cb" + (++seq);
    }

    private void call(String method, String args) throws Exception {
        JSBridge.call(method, args);
    }

    private BooleanSupplier answered(String cb, int n) {
        // Counts every answer for the callback, whatever its code.
        return () -> js.raw(cb).size() >= n;
    }

    private String rs(String cb) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (JSONObject a : js.answers(cb)) {
            // Renders each answer as "r" or "r:msg", space separated, for example "9 6 12 4:nofill
            // 3:done".
            sb.append(a.getInt("r")).append(a.has("msg") ? ":" + a.getString("msg") : "").append(' ');
        }
        return sb.toString().trim();
    }

    // ---- end to end over the CSJ adapter and its stand-in SDK ----

    @Test
    public void initCreatesAndInitsTheAdapter() throws Exception {
        // DdaInit arguments are sdkId, lt, et, id, key.
        call("DdaInit", "[1,10,-1,\"\",\"\"]");
        // Init completes asynchronously, so the list is polled until CSJ appears.
        await(() -> DAManager.getInstance().getList().contains("\"sdkId\":1"));
        JSONArray list = new JSONArray(DAManager.getInstance().getList());
        // The recorder under sdkId 2 is listed too, and the order is not fixed.
        JSONObject csj = list.getJSONObject(0).getInt("sdkId") == 1 ? list.getJSONObject(0) : list.getJSONObject(1);
        assertTrue(csj.getBoolean("inited"));
        assertEquals(1, csj.getInt("sdkId"));
    }

    @Test
    public void preloadExpires() throws Exception {
        call("DdaInit", "[1,10,1,\"\",\"\"]");
        String pre = cb();
        // The init's third argument and the preload's last are both 1 here. The preload is then
        // gone after 1.1 s.
        call("DdaPreload", "[\"" + pre + "\",1,\"slotD\",5,\"\",1]");
        await(answered(pre, 1));
        IDADelegate csj = adapters().get(1);
        assertTrue(csj.isPreloaded(5, "slotD"));
        // This is real time, not looper time, so expiry is judged by the wall clock.
        Thread.sleep(1100);
        assertFalse(csj.isPreloaded(5, "slotD"));
    }

    @Test
    public void playDuringLoadingWaitsForThatLoad() throws Exception {
        DAManager m = DAManager.getInstance();
        m.doInitEx(activity, 1, 10, -1, null, null, null);
        idle();
        List<String> pre = new ArrayList<>(), play = new ArrayList<>();
        // The play follows the preload on the same key before the looper runs, so it joins the
        // load already in flight.
        m.preload(1, 5, "slotE", new Log(pre), "", 1, null, null);
        m.play(1, 5, "slotE", new Log(play), "", 1, 1, false, 0);
        idle();
        await(() -> play.contains("start") && play.get(play.size() - 1).startsWith("close"));
        assertEquals("the preload caller is not told once a play has taken over", "[]", pre.toString());
    }

    // ---- DaHandler/DAManager rules, over the recording adapter ----

    @Test
    public void commandsReachTheAdapterWithTheirArguments() throws Exception {
        call("DdaInit", "[2,7,30,\"pub\",\"null\"]");
        call("DdaPreload", "[\"p\",2,\"k1\",5,\"{}\",9,\"ex\",\"user\"]");
        // When the extra is the string "null", the user is not handed on either, and the recorder
        // logs "null null".
        call("DdaPreload", "[\"p\",2,\"k2\",5,\"{}\",9,\"null\",\"user\"]");
        call("DdaPlay", "[\"q\",2,\"k3\",6,\"{}\",123,456,true,7]");
        call("DdaDrop", "[2,\"k4\",5]");
        call("DdaClose2", "[2,10,\"m\"]");
        call("DdaClosePlay", "[]");
        call("DdaCloseDraw", "[2,\"m\"]");
        call("DdaBidResult", "[2,4,\"k5\",1]");
        // The ecpm reaches the adapter as an int, so 3.9 becomes 3.
        call("DdaBidSetE", "[2,4,\"k6\",3.9]");
        // Commands run asynchronously. Ten recorded calls means every command above has arrived.
        await(() -> rec.calls.size() >= 10);
        List<String> c = rec.calls;
        assertTrue(c.toString(), c.contains("init 7 30 pub null"));
        assertTrue(c.toString(), c.contains("preload 5 k1 {} 9 ex user"));
        assertTrue(c.toString(), c.contains("preload 5 k2 {} 9 null null"));
        assertTrue(c.toString(), c.contains("play 6 k3 {} 123 456 true 7"));
        assertTrue(c.toString(), c.contains("dropPreload 5 k4"));
        assertTrue(c.toString(), c.contains("closePlay2 10 m"));
        assertTrue(c.toString(), c.contains("closePlay"));
        assertTrue(c.toString(), c.contains("closeDraw"));
        assertTrue(c.toString(), c.contains("bidResult 4 k5 1"));
        assertTrue(c.toString(), c.contains("setBidEcpm 4 k6 3"));
    }

    @Test
    public void playEventsAnswerTheirCodes() throws Exception {
        String q = cb();
        call("DdaPlay", "[\"" + q + "\",2,\"k\",5,\"\"]");
        await(() -> rec.playCb != null);
        // Start answers 9, click 6, start again 12, and load fail 4 with its message. Close
        // answers with the code it is given.
        rec.playCb.onStartPlay();
        rec.playCb.onClick();
        rec.playCb.onStartPlayAgain();
        rec.playCb.onLoadFail("nofill", null);
        rec.playCb.onClose(3, "done", null);
        assertEquals("9 6 12 4:nofill 3:done", rs(q));
        // Native data gets no code. It is written as a direct call cb('raw','naData').
        rec.playCb.onLoadNativeBaDataSuccess("raw");
        assertTrue(js.text().contains(q + "('raw','naData')"));
    }

    @Test
    public void unknownSdkIdIsNotSupported() throws Exception {
        String p = cb(), q = cb();
        // No adapter exists for 99. Preload answers 4 and play 8, and nothing is registered.
        call("DdaPreload", "[\"" + p + "\",99,\"k\",5,\"\"]");
        call("DdaPlay", "[\"" + q + "\",99,\"k\",5,\"\"]");
        await(answered(p, 1));
        await(answered(q, 1));
        assertEquals("4:not support", rs(p));
        assertEquals("8:not support", rs(q));
        assertFalse(DAManager.getInstance().getList().contains("99"));
    }

    @Test
    public void loadTimeoutFailsPreloadAndClosesPlayWithFive() throws Exception {
        String p = cb(), q = cb();
        call("DdaPreload", "[\"" + p + "\",2,\"k\",5,\"\"]");
        await(() -> rec.data != null);
        // Ten seconds of looper time cover the load timeout. Preload fails with 4:timeout and play
        // closes with 5 and an empty message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("4:timeout", rs(p));
        // Cleared so the await below sees the play's new DABaseData, not the preload's.
        rec.data = null;
        call("DdaPlay", "[\"" + q + "\",2,\"k\",5,\"\"]");
        await(() -> rec.data != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("5:", rs(q));
    }

    @Test
    public void aNewLoadOnTheSameAdIsTimedFromItsOwnStart() throws Exception {
        String p = cb();
        call("DdaPreload", "[\"" + p + "\",2,\"k\",5,\"\"]");
        await(() -> rec.data != null);
        rec.data.notifyLoadSuccess();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        List<String> events = new ArrayList<>();
        rec.data.loadCallback = new Log(events);
        rec.data.scheduleTimeout(10);
        // That is 11 s after the first schedule but 6 s into the new 10 s one, so any answer here
        // would come from the first timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("the first load's timer has passed", "[]", events.toString());
        rec.data.notifyLoadSuccess();
        assertEquals("[loaded]", events.toString());
    }

    @Test
    public void callbacksFireOnce() throws Exception {
        String p = cb(), q = cb();
        call("DdaPreload", "[\"" + p + "\",2,\"k\",5,\"\"]");
        await(() -> rec.data != null);
        DABaseData d = rec.data;
        d.notifyLoadSuccess();
        // A second success and a later failure are ignored, and the timeout stays silent
        // afterwards.
        d.notifyLoadSuccess();
        d.notifyLoadFail("late");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("preload answered once, the timeout is silent after success", "2", rs(p));
        rec.data = null;
        call("DdaPlay", "[\"" + q + "\",2,\"k\",5,\"\"]");
        await(() -> rec.data != null);
        rec.data.notifyLoadFail("nofill");
        rec.data.notifyLoadFail("again");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("4:nofill", rs(q));
    }

    @Test
    public void restartReachesAdaptersAndHoldsRequestsUntilFinished() throws Exception {
        DAManager m = DAManager.getInstance();
        // Between onRestart and onRestartFinish a play does not reach the adapter.
        m.onRestart();
        assertEquals("[onRestart]", rec.calls.toString());
        m.play(2, 5, "k", new Log(new ArrayList<>()), "", 0, 0, false, 0);
        idle();
        assertEquals("[onRestart]", rec.calls.toString());
        // After finishing, the log shows one play for the two requests.
        m.onRestartFinish();
        m.play(2, 5, "k", new Log(new ArrayList<>()), "", 0, 0, false, 0);
        idle();
        assertEquals("[onRestart, play 5 k  0 0 false 0]", rec.calls.toString());
    }

    // ---- security session ----

    @Test
    public void defSessHandsTheSessionTokenToTheCallback() throws Exception {
        // SecurityManager is a singleton, so a new instance is put in place by reflection.
        Field f = SecurityManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, new SecurityManager());
        SecurityManager.getInstance().init(activity);
        String t1 = cb(), t2 = cb(), a1 = cb();
        // Arguments are callback, sdkId, and whether to start a new session. True yields a
        // different token.
        assertTrue(JavaScriptSupport.get().handleCall("DdaDefSess", new JSONArray("[\"" + t1 + "\",2,false]")));
        await(answered(t1, 1));
        assertTrue(JavaScriptSupport.get().handleCall("DdaDefSess", new JSONArray("[\"" + t2 + "\",2,true]")));
        await(answered(t2, 1));
        assertFalse(js.raw(t1).get(0).isEmpty());
        assertNotEquals("a new session gets a fresh token", js.raw(t1).get(0), js.raw(t2).get(0));
        // For sdkId 1 the token arrives asynchronously, so looper time and real time both advance.
        assertTrue(JavaScriptSupport.get().handleCall("DdaDefSess", new JSONArray("[\"" + a1 + "\",1,false]")));
        // At most 20 rounds of 2 s looper time plus 50 ms real time are allowed.
        for (int i = 0; i < 20 && js.raw(a1).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Thread.sleep(50);
        }
        assertFalse(js.raw(a1).get(0).isEmpty());
    }

    // ---- splash ----

    @Test
    public void splashRunsDoneExactlyOnceAndAtOnceForAnUnknownSdkId() throws Exception {
        AtomicInteger done = new AtomicInteger(), unknown = new AtomicInteger();
        // For an unknown sdkId the callback runs before showSplashWithContext returns.
        DAManager.getInstance().showSplashWithContext(activity, new JSONArray("[99,\"sp\"]"), unknown::incrementAndGet);
        assertEquals(1, unknown.get());
        // A null callback with the application context must not throw.
        DAManager.getInstance().showSplashWithContext(activity.getApplicationContext(), new JSONArray("[1,\"sp\"]"),
                null);
        DAManager.getInstance().showSplash(new JSONArray("[1,\"sp\"]"), done::incrementAndGet);
        DAManager.getInstance().showSplash(new JSONArray("[99,\"sp\"]"), unknown::incrementAndGet);
        await(() -> done.get() > 0 && unknown.get() > 1);
        // Fifteen seconds more of looper time let any late second call show up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(1, done.get());
        assertEquals(2, unknown.get());
    }

    @Test
    public void malformedSplashValueStartsNothing() throws Exception {
        AtomicInteger done = new AtomicInteger();
        // An empty array, a non-int sdkId, and a missing slot all throw before anything starts.
        for (String bad : new String[] {"[]", "[\"x\",\"sp\"]", "[1]"}) {
            try {
                DAManager.getInstance().showSplash(new JSONArray(bad), done::incrementAndGet);
                fail(bad);
            } catch (JSONException expected) {
            }
        }
        idle();
        assertEquals(0, done.get());
        assertNull("no adapter was started", adapters().get(1));
    }

    @Test
    public void storedSplashShowsAtStartThenTheLoadingViewReturns() throws Exception {
        // SplashActivity reads this stored value at start and shows that splash.
        XFramework.putLocal("cmd.da.nextSplash2", "[1,\"sp\"]");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // SplashActivity has already inited sdkId 1 before MainActivity is built.
        assertTrue("SplashActivity initialised the SDK", adapters().get(1).hasInited());
        MainActivity a = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        View loading = (View) field(a, "loadingView");
        ViewGroup sc = (ViewGroup) field(a, "splashContainer");
        // The loading view stays hidden while the stored splash is pending. It shows again once
        // the splash is removed, and the stored value is consumed.
        assertEquals(View.INVISIBLE, loading.getVisibility());
        await(() -> sc.getParent() != null && sc.getChildCount() == 1);
        await(() -> loading.getVisibility() == View.VISIBLE);
        assertNull(XFramework.getLocal("cmd.da.nextSplash2", (String) null));
        assertTrue("the splash is removed", sc.getParent() == null && sc.getChildCount() == 0);
        // An unparsable stored value starts MainActivity at once and leaves the loading view
        // visible.
        XFramework.putLocal("cmd.da.nextSplash2", "not json");
        SplashActivity splash2 = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull("starts at once", shadowOf(splash2).getNextStartedActivity());
        MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, ((View) field(b, "loadingView")).getVisibility());
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Writes each event as a word. */
    static class Log implements IDaCallback {
        final List<String> events;

        Log(List<String> events) { this.events = events; }
        public void onLoadFail(String m, JSONObject e) { events.add("fail " + m); }
        public void onLoadSuccess(JSONObject d, JSONObject e) { events.add("loaded"); }
        public void onStartPlay() { events.add("start"); }
        public void onStartPlayAgain() { events.add("again"); }
        public void onClose(int code, String m, JSONObject o) { events.add("close " + code); }
        public void onClick() { events.add("click"); }
        public void onLoadNativeBaDataSuccess(String d) { events.add("naData"); }
    }
}
