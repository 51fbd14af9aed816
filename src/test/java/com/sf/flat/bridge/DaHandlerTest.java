package com.sf.flat.bridge;

import static org.junit.Assert.*;
import static com.sf.flat.JsAnswers.await;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.sf.flat.JsAnswers;
import com.sf.flat.MainActivity;
import com.sf.flat.download2.DaFileOps;
import com.sun.net.httpserver.HttpServer;

import demo.JSBridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * DdaDown / DdaDownDel / DdaIs (download2.DaFileOps) as game script sends them, against an APK served from a
 * loopback server; answers are read from the ConchJNI stand-in's output.
 */
@RunWith(RobolectricTestRunner.class)
public class DaHandlerTest {
    /**
     * The download key and also the package name the install waits for; it is this test app's own
     * package too, whose manifest the last test reads.
     */
    private static final String PKG = "com.jelly.jump.and";
    @Rule
    public final JsAnswers js = new JsAnswers();
    /**
     * Holds the /slow response open until tearDown releases it.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private String base;
    private byte[] apk;
    private int seq;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are granted before the activity starts so it finds them in place.
        shadowOf(app).grantPermissions(MainActivity.PERMISSIONS);
        Robolectric.buildActivity(MainActivity.class).setup();
        // A device with mounted external storage and room (InstallTask keeps APKs there, under FileProvider's
        // external-path).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File ext = Environment.getExternalStorageDirectory();
        ext.mkdirs();
        // Arguments are block count, free blocks and available blocks; the last test registers far
        // fewer to leave little room.
        ShadowStatFs.registerStats(ext, 1000000, 500000, 500000);
        // DaFileOps is a process-wide singleton whose PACKAGE_ADDED receiver sits on the application it first saw;
        // each test has a fresh application, so give it a fresh DaFileOps as a fresh process would.
        Class<?> holder = Class.forName("com.sf.flat.download2.DaFileOps$SingletonHolder");
        Field helper = holder.getDeclaredField("helper");
        helper.setAccessible(true);
        Constructor<DaFileOps> c = DaFileOps.class.getDeclaredConstructor();
        c.setAccessible(true);
        // The holder is an enum with a single constant; its field is swapped for a newly
        // constructed DaFileOps.
        helper.set(holder.getEnumConstants()[0], c.newInstance());

        apk = Files.readAllBytes(new File("target/res/app.ap_").toPath()); // a real package made by aapt
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/missing")) {
                // -1 sends the status with no body.
                ex.sendResponseHeaders(404, -1);
            } else if (path.startsWith("/slow")) {
                // Announces the full length but sends only 100 bytes and then blocks, so the
                // download stays running until it is cancelled.
                ex.sendResponseHeaders(200, apk.length);
                OutputStream os = ex.getResponseBody();
                os.write(apk, 0, 100);
                os.flush();
                try {
                    release.await();
                } catch (InterruptedException ignored) {
                }
            } else {
                // A body that is not a package, so downloading succeeds but installing it answers
                // "file error!!".
                byte[] body = path.startsWith("/bad") ? "not a package".getBytes() : apk;
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
            }
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        // Released before stop, so a /slow handler is not left blocked; stop(0) does not wait for
        // exchanges to finish.
        release.countDown();
        server.stop(0);
    }

    /** The answers sent to JS function cb, as "r:msg". */
    private List<String> answers(String cb) throws Exception {
        List<String> list = new ArrayList<>();
        for (JSONObject a : js.answers(cb)) {
            // optString gives "" when there is no msg, hence entries like "begin:".
            list.add(a.getString("r") + ":" + a.optString("msg"));
        }
        return list;
    }

    private BooleanSupplier ended(String cb) {
        return () -> {
            try {
                List<String> a = answers(cb);
                // Still running while there is no answer yet or the last one is "begin".
                return !a.isEmpty() && !a.get(a.size() - 1).startsWith("begin");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        };
    }

    /** DdaDown [callback, key, address]; returns the callback name. */
    private String down(String key, String url) throws Exception {
        String cb = "down" + (++seq);
        JSBridge.call("DdaDown", "[\"" + cb + "\",\"" + key + "\",\"" + url + "\"]");
        return cb;
    }

    @Test
    public void downloadAnswersBeginThenOkWithTheFile() throws Exception {
        String cb = down(PKG, base + "ok.apk");
        await(ended(cb));
        List<String> a = answers(cb);
        assertEquals(a.toString(), "begin:", a.get(0));
        assertTrue(a.toString(), a.get(1).startsWith("ok:"));
        // After "ok:" (3 characters) the message is the path of the downloaded file.
        assertArrayEquals(apk, Files.readAllBytes(new File(a.get(1).substring(3)).toPath()));
    }

    @Test
    public void failedDownloadAnswersFail() throws Exception {
        String missing = down("k.missing", base + "missing.apk");
        // An empty address is answered with fail at once, with no "begin" before it.
        String empty = down("k.empty", "");
        await(ended(missing));
        await(ended(empty));
        assertEquals("fail:failed", answers(missing).get(answers(missing).size() - 1));
        assertEquals("[fail:add is empty]", answers(empty).toString());
    }

    @Test
    public void downDelCancelsARunningDownload() throws Exception {
        String cb = down("k.slow", base + "slow.apk");
        // Waiting for "begin" makes the cancel reach a download that is under way.
        await(() -> {
            try {
                return answers(cb).contains("begin:");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        JSBridge.call("DdaDownDel", "[\"k.slow\",\"\"]");
        await(ended(cb));
        assertEquals(Arrays.asList("begin:", "fail:cancel"), answers(cb));
    }

    @Test
    public void installIsAnsweredWhenThePackageIsAdded() throws Exception {
        String url = base + "ok.apk";
        // DdaIs looks up the file by the key and address of a finished download.
        await(ended(down(PKG, url)));
        JSBridge.call("DdaIs", "[\"inst\",\"" + PKG + "\",\"" + url + "\"]");
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.android.package-archive", view.getType());
        // Starting the installer alone answers nothing; the answer waits for the package-added
        // broadcast.
        assertTrue(answers("inst").isEmpty());
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG));
        RuntimeEnvironment.getApplication().sendBroadcast(added);
        await(ended("inst"));
        assertTrue(answers("inst").toString(), answers("inst").get(0).startsWith("ok:"));

        String bad = base + "bad.apk", none = base + "never-downloaded.apk";
        await(ended(down("k.bad", bad)));
        JSBridge.call("DdaIs", "[\"badInst\",\"k.bad\",\"" + bad + "\"]");
        // No download ever ran for this key and address, so the answer is "not exists".
        JSBridge.call("DdaIs", "[\"noInst\",\"k.none\",\"" + none + "\"]");
        await(ended("badInst"));
        await(ended("noInst"));
        assertEquals("[fail:file error!!]", answers("badInst").toString());
        assertEquals("[fail:not exists]", answers("noInst").toString());
    }

    @Test
    public void withLittleExternalSpaceTheApkInAppStorageIsInstalled() throws Exception {
        // Ten available blocks leave too little room, so the APK goes to app storage instead.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 10, 10);
        String url = base + "ok.apk", cb = down(PKG, url);
        await(ended(cb));
        assertTrue(answers(cb).toString(), answers(cb).get(1).contains("/app_xgamecenter/"));
        JSBridge.call("DdaIs", "[\"inst\",\"" + PKG + "\",\"" + url + "\"]");
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // The APK is handed over through a content uri, not a file uri.
        assertEquals("content", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getScheme());
        // The installer takes APKs from an app that targets 28 or less, or declares this permission.
        PackageInfo self = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(PKG, PackageManager.GET_PERMISSIONS);
        assertTrue(self.applicationInfo.targetSdkVersion <= 28);
        assertTrue(Arrays.asList(self.requestedPermissions).contains(Manifest.permission.REQUEST_INSTALL_PACKAGES));
    }
}
