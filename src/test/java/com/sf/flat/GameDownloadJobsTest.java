package com.sf.flat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;

import com.sf.flat.download2.InstallTask;
import com.sun.net.httpserver.HttpServer;

import demo.JSBridge;

import java.io.*;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.zip.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The download-based G commands, called as game script calls them: demo.JSBridge.call(...). */
@RunWith(RobolectricTestRunner.class)
public class GameDownloadJobsTest
{
  @Rule
  public final JsAnswers js = new JsAnswers(true);
  /**
   * Bodies served by request path; a path not here answers 404.
   */
  final Map<String, byte[]> files = new ConcurrentHashMap<>();
  final List<String> requests = new CopyOnWriteArrayList<>();
  /**
   * Holds requests to "/slow..." until counted down; tearDown counts down so that stop does not
   * wait up to 30 seconds.
   */
  final CountDownLatch release = new CountDownLatch(1);
  HttpServer server;
  Activity activity;

  @Before
  public void setUp() throws Exception
  {
    // Port 0 takes a free port, which url() reads back.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.setExecutor(Executors.newCachedThreadPool());
    server.createContext("/", ex -> {
      String path = ex.getRequestURI().getPath();
      byte[] body = readAll(ex.getRequestBody());
      // Every request is logged as "METHOD path sign=header body", and the upload test compares
      // this text.
      requests.add(ex.getRequestMethod() + " " + path + " sign=" + ex.getRequestHeaders().getFirst("sign") + " " + new String(body, "UTF-8"));
      if (path.startsWith("/slow"))
      {
        try { release.await(30, TimeUnit.SECONDS); } catch (InterruptedException e) { }
      }
      byte[] data = files.get(path);
      // A length of -1 sends no body, which an empty entry such as "/up" needs.
      ex.sendResponseHeaders(data == null ? 404 : 200, data == null || data.length == 0 ? -1 : data.length);
      if (data != null) { ex.getResponseBody().write(data); }
      ex.close();
    });
    server.start();
    // A device with external storage mounted and free space (the usual case), and a FileProvider whose
    // static root cache starts empty, as in a fresh process (Robolectric keeps statics between tests).
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    Field cache = Class.forName("android.support.v4.content.FileProvider").getDeclaredField("sCache");
    cache.setAccessible(true);
    ((Map<?, ?>) cache.get(null)).clear();
    activity = StartApp.launch();
  }

  @After
  public void tearDown()
  {
    release.countDown();
    server.stop(0);
  }

  // ---- Glaunch [url, callback, version, gameId]

  @Test
  public void glaunchBundledAssetGameAnswersItsLocalhostUrl() throws Exception
  {
    // An empty url with gameId 1 and version 2 uses the bundled asset "1_2".
    JSBridge.call("Glaunch", "[\"\",\"cbA\",2,1]");
    String url = new org.json.JSONObject(await("cbA", ".*url.*")).getString("url");
    assertTrue(url, url.matches("http://localhost:\\d+/file:///android_asset/1_2/index.js"));
    assertEquals(200, StartApp.fetch(url)[0]);
  }

  @Test
  public void glaunchDownloadsWithProgressUnzipsThenAnswersAtOnceWhenUnzipped() throws Exception
  {
    files.put("/g.zip", zip("index.js", "game();".getBytes(), "big.bin", random(200000)));
    JSBridge.call("Glaunch", "[\"" + url("/g.zip") + "\",\"cbG\",7,3]");
    String url = new org.json.JSONObject(await("cbG", ".*url.*")).getString("url");
    List<String> got = js.raw("cbG");
    // The first answer is percent 0, before any byte arrives.
    assertEquals("{\"percent\":0}", got.get(0));
    assertTrue(got.toString(), got.stream().anyMatch(a -> a.matches("\\{\"percent\":[1-9]\\d*\\}")));
    // The url locates the unpacked folder "<gameId>_<version>" under games.
    assertTrue(url, url.matches("http://localhost:\\d+/.*/xgamecenter/games/3_7/index.js"));
    int[] served = StartApp.fetch(url);
    assertEquals(200, served[0]);
    // 7 is the length of "game();".
    assertEquals(7, served[1]);

    JSBridge.call("Glaunch", "[\"" + url("/g.zip") + "\",\"cbG2\",7,3]");
    // The answer escapes slashes as "\/".
    assertEquals("{\"url\":\"" + url.replace("/", "\\/") + "\"}", await("cbG2", ".*"));
    // The second launch finds the unpacked folder and downloads nothing.
    assertEquals(1, requests.size());
  }

  @Test
  public void glaunchEmptyUrlOrFailedDownloadAnswersEmptyResult() throws Exception
  {
    JSBridge.call("Glaunch", "[\"\",\"cbE\",9,9]");
    // No url and no bundled "9_9" asset give an empty answer.
    assertEquals("", await("cbE", ""));
    JSBridge.call("Glaunch", "[\"" + url("/missing.zip") + "\",\"cbF\",9,8]");
    await("cbF", "");
    assertEquals(Arrays.asList("{\"percent\":0}", ""), js.raw("cbF"));
    assertEquals("one try and 3 retries", 4, requests.size());
  }

  // ---- Gupdate [callback, type, gameId, url, version(, requiredVersion)]

  @Test
  public void gupdateType1InstallsApkThroughFileProviderAndForceUpdateIsCheckedOnResume() throws Exception
  {
    files.put("/a.apk", random(5000));
    // The required version 999999 is above the app's version code, so the update is forced.
    JSBridge.call("Gupdate", "[\"cbU\",\"1\",0,\"" + url("/a.apk") + "\",11,999999]");
    assertEquals("{\"r\":\"ok\"}", await("cbU", ".*ok.*"));
    assertInstallIntent(shadowOf(activity).getNextStartedActivity(), PathConfig.homeId + "11.apk");
    assertTrue(((MainActivity) activity).forceApkUpdate); // version code below the required 999999

    ((MainActivity) activity).onPause(); // what Instrumentation.callActivityOnPause/OnResume do
    ((MainActivity) activity).onResume();
    // Resuming while the update is forced answers again and reopens the installer.
    JsAnswers.await(() -> js.raw("cbU").size() >= 2);
    assertInstallIntent(shadowOf(activity).getNextStartedActivity(), PathConfig.homeId + "11.apk");
    // The reopened installer uses the APK already downloaded.
    assertEquals(1, requests.size());
  }

  @Test
  public void gupdateType4OnlyInstallsAnExistingApk() throws Exception
  {
    // Type 4 never downloads: with no APK in place it fails.
    JSBridge.call("Gupdate", "[\"cb4\",\"4\",0,\"x\",12]");
    assertEquals("{\"r\":\"fail\"}", await("cb4", ".*fail.*"));
    assertNull(shadowOf(activity).getNextStartedActivity());
    write(new File(PathConfig.getExternalDownloadDir() + PathConfig.homeId + "12.apk"), random(10));
    JSBridge.call("Gupdate", "[\"cb5\",\"4\",0,\"x\",12]");
    assertEquals("{\"r\":\"ok\"}", await("cb5", ".*ok.*"));
    assertInstallIntent(shadowOf(activity).getNextStartedActivity(), PathConfig.homeId + "12.apk");
    assertTrue(requests.isEmpty());
  }

  @Test
  public void gupdateType2MakesTheDownloadedPackageTheHomePage() throws Exception
  {
    files.put("/home.zip", zip("index.js", "home();".getBytes()));
    JSBridge.call("Gupdate", "[\"cbH\",\"2\"," + PathConfig.homeId + ",\"" + url("/home.zip") + "\",5]");
    assertEquals("{\"r\":\"ok\"}", await("cbH", ".*ok.*"));
    String dir = "/xgamecenter/games/" + PathConfig.homeId + "_5/index.js";
    // The new home page is opened by running script that sets window.location.href.
    JsAnswers.await(() -> js.text().contains("window.location.href"));
    Matcher m = Pattern.compile("RunJS: window.location.href = '(http://localhost:\\d+/[^']*)';").matcher(js.text());
    assertTrue(js.text(), m.find());
    assertTrue(m.group(1), m.group(1).endsWith(dir));
    assertEquals(200, StartApp.fetch(m.group(1))[0]);
    assertTrue(PathConfig.resolveHomeUrl(PathConfig.indexScriptUrl, false).endsWith(dir));
  }

  @Test
  public void gupdateType2HomeDownloadKeepsTheLoadingViewUntilItsTimeout() throws Exception
  {
    files.put("/slow.zip", zip("index.js", "home();".getBytes()));
    JSBridge.call("Gupdate", "[\"cbS\",\"2\"," + PathConfig.homeId + ",\"" + url("/slow.zip") + "\",6]");
    // Loading at 100 does not remove the view while the home package is downloading.
    JSBridge.loading(100);
    StartApp.runFor(1000);
    assertNotNull(StartApp.field(activity, "loadingView"));
    StartApp.runFor(20000);
    // The view goes once the timeout passes, somewhere between 1 and 21 seconds here.
    assertNull(StartApp.field(activity, "loadingView"));
    release.countDown();
    assertEquals("{\"r\":\"ok\"}", await("cbS", ".*ok.*"));
    // A home package finished after the timeout answers ok but does not navigate.
    assertFalse(js.text().contains("window.location.href"));
  }

  @Test
  public void gupdateType3UnzipsAResourcePackageIntoTheCurrentGame() throws Exception
  {
    files.put("/res.zip", zip("res/a.txt", "abc".getBytes(), "big.bin", random(100000)));
    JSBridge.call("Gupdate", "[\"cbR\",\"3\"," + PathConfig.homeId + ",\"" + url("/res.zip") + "\",4]");
    assertEquals("{\"r\":\"ok\"}", await("cbR", ".*ok.*"));
    // The first answer is a progress report, before the final ok.
    assertTrue(js.raw("cbR").toString(), js.raw("cbR").get(0).matches("\\{\"r\":\"progress\",\"percent\":\\d+\\}"));
    assertTrue(new File(PathConfig.getCurrentGameDir(), "res/a.txt").isFile());
    assertNotNull(PathConfig.getCachedResFile());
  }

  // ---- GhutuiAct [url, act, package, callback]

  @Test
  public void ghutuiActInstallsCompletesOnPackageAddedLaunchesInstalledAppOrOpensUrl() throws Exception
  {
    files.put("/ht.apk", random(3000));
    String apk = InstallTask.getApkPath(url("/ht.apk"));
    PackageInfo info = new PackageInfo();
    info.packageName = "com.other.game";
    // Archive info lets the install resolve the APK's package name.
    shadowOf(activity.getPackageManager()).setPackageArchiveInfo(apk, info);
    JSBridge.call("GhutuiAct", "[\"" + url("/ht.apk") + "\",1,\"com.other.game\",\"cbHt\"]");
    // ok (with the APK's path) is answered when the download ends; PACKAGE_ADDED then completes the pending install
    assertEquals(apk, new org.json.JSONObject(await("cbHt", ".*ok.*")).getString("msg"));
    JsAnswers.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
    assertInstallIntent(shadowOf(activity).getNextStartedActivity(), new File(apk).getName());
    // One task waits for the package to be added.
    assertEquals(1, HtTaskManager.getInstance().tasks.size());
    RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.other.game")));
    // The broadcast removes the APK and the pending task.
    JsAnswers.idle();
    assertFalse(new File(apk).exists());
    assertTrue(HtTaskManager.getInstance().tasks.isEmpty());

    // This package is installed under test, so it is launched instead of downloaded.
    JSBridge.call("GhutuiAct", "[\"" + url("/x.apk") + "\",1,\"com.jelly.jump.and\",\"cbIn\"]");
    assertEquals("{\"r\":\"ok\"}", await("cbIn", ".*ok.*"));
    Intent launch = shadowOf(activity).getNextStartedActivity();
    assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

    // Act 3 only opens the url in a view intent.
    JSBridge.call("GhutuiAct", "[\"https://example.org/x\",3,\"\",\"\"]");
    Intent view = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("https://example.org/x", view.getDataString());
    // Only the first GhutuiAct made a request.
    assertEquals(1, requests.size());
  }

  // ---- GappUploadEvent [url, sign, content]

  @Test
  public void gappUploadEventPostsTheContentWithItsSign() throws Exception
  {
    // An empty body answers 200 with no content.
    files.put("/up", new byte[0]);
    JSBridge.call("GappUploadEvent", "[\"" + url("/up") + "\",\"s1gn\",\"{\\\"e\\\":1}\"]");
    JsAnswers.await(() -> !requests.isEmpty());
    assertEquals(Collections.singletonList("POST /up sign=s1gn {\"e\":1}"), requests);
  }

  // ---- helpers

  void assertInstallIntent(Intent intent, String fileName)
  {
    assertNotNull(intent);
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals("application/vnd.android.package-archive", intent.getType());
    assertEquals("content", intent.getData().getScheme());
    assertEquals("com.jelly.jump.and.fileProvider", intent.getData().getAuthority());
    assertTrue(intent.getDataString(), intent.getDataString().endsWith("/" + fileName));
    // The installer needs read permission on the content URI.
    assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
  }

  String url(String path)
  {
    return "http://127.0.0.1:" + server.getAddress().getPort() + path;
  }

  /** Runs the app until the callback has answered something matching the regex; returns that answer. */
  String await(String cb, String regex) throws Exception
  {
    JsAnswers.await(() -> js.raw(cb).stream().anyMatch(a -> a.matches(regex)));
    // Returns the first matching answer, not the latest.
    return js.raw(cb).stream().filter(a -> a.matches(regex)).findFirst().get();
  }

  /**
   * Arguments alternate entry name and bytes.
   */
  static byte[] zip(Object... entries) throws IOException
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream z = new ZipOutputStream(bytes))
    {
      for (int i = 0; i < entries.length; i += 2)
      {
        z.putNextEntry(new ZipEntry((String) entries[i]));
        z.write((byte[]) entries[i + 1]);
      }
    }
    return bytes.toByteArray();
  }

  static byte[] random(int n)
  {
    byte[] b = new byte[n];
    // Seeded with n, so the same size always gives the same bytes.
    new Random(n).nextBytes(b);
    return b;
  }

  static byte[] readAll(InputStream in) throws IOException
  {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    // The loop ends at end of stream, when read returns -1.
    for (int n; (n = in.read(buf)) > 0;) { b.write(buf, 0, n); }
    return b.toByteArray();
  }

  static void write(File f, byte[] data) throws IOException
  {
    try (OutputStream o = new FileOutputStream(f)) { o.write(data); }
  }
}
