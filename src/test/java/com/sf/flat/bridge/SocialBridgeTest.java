package com.sf.flat.bridge;

import static org.junit.Assert.*;
import static com.sf.flat.JsAnswers.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import com.jelly.jump.and.wxapi.WXEntryActivity;
import com.sf.flat.JsAnswers;
import com.sf.flat.MainActivity;
import com.sf.flat.image.ImageUtil;
import com.sf.flat.sdk.ShareSdk;
import com.sf.flat.share.util.StoragePaths;
import com.sf.flat.support.utils.Utils;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.tauth.Tencent;

import demo.JSBridge;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** The S commands as game script sends them (JSBridge.call); answers are read from the ConchJNI stand-in's output. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialBridgeTest {
    @Rule
    public final JsAnswers js = new JsAnswers();
    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private int seq;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(MainActivity.PERMISSIONS);
        // These flags are static and outlive a test; reset them to "no WeChat request
        // outstanding".
        Utils.wxRequestPending = false;
        Utils.wxAnswered = true;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs the tasks that setup posted before any command is sent.
        idle();
    }

    /** Calls a bridge method with a fresh callback name first in args; returns that name. */
    private String call(String method, String rest) throws Exception {
        // A new callback name per call keeps the answers of separate calls apart.
        String cb = "cb" + (++seq);
        JSBridge.call(method, "[\"" + cb + "\"" + rest + "]");
        idle();
        return cb;
    }

    private JSONObject answer(String cb) throws Exception {
        List<JSONObject> a = js.answers(cb);
        assertFalse("no answer to " + cb, a.isEmpty());
        // The newest answer counts, since one callback may be answered more than once.
        return a.get(a.size() - 1);
    }

    private void assertAnswer(String cb, String r, String msg) throws Exception {
        JSONObject a = answer(cb);
        assertEquals(a.toString(), r, a.getString("r"));
        // A null msg skips the message check.
        if (msg != null) assertEquals(msg, a.getString("msg"));
    }

    private void installQq() {
        PackageInfo pi = new PackageInfo();
        // QQ is recognised by its package name alone.
        pi.packageName = Tencent.QQ_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(pi);
    }

    /** WeChat as its SDK recognises it: its signing certificate and the open-SDK version in its metadata. */
    private void installWx(int sdkVersion) throws Exception {
        Field f = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        f.setAccessible(true);
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.tencent.mm";
        pi.signatures = new Signature[] {new Signature((String) f.get(null))};
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = "com.tencent.mm";
        pi.applicationInfo.metaData = new Bundle();
        pi.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", sdkVersion);
        shadowOf(app.getPackageManager()).installPackage(pi);
    }

    /** The request the app handed to WeChat's entry activity. */
    private Intent wxRequest() {
        Intent it = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing handed to WeChat", it);
        assertEquals("com.tencent.mm", it.getComponent().getPackageName());
        return it;
    }

    /** WeChat answers the way it does: an intent to the app's WXEntryActivity carrying the response. */
    private void wxAnswer(BaseResp resp) {
        Bundle b = new Bundle();
        resp.toBundle(b);
        b.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        args.bundle = b;
        args.launchMode = 0;
        // send starts an activity; the shadow records the intent, and it is then delivered to a
        // real WXEntryActivity.
        assertTrue(MMessageActV2.send(app, args));
        Intent it = shadowOf(app).getNextStartedActivity();
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, it).setup().get();
        // The entry activity finishes itself once it has passed the response on.
        assertTrue(entry.isFinishing());
        idle();
    }

    private IntentForResult qqRequest(int requestCode) {
        IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("QQ not started", r);
        assertEquals(requestCode, r.requestCode);
        assertEquals(Tencent.QQ_PACKAGE, r.intent.getPackage());
        return r;
    }

    private void qqAnswer(IntentForResult r, int resultCode, String json) {
        // Delivers the reply to the activity's onActivityResult as QQ would, with the JSON in
        // Tencent.EXTRA_RESPONSE.
        shadowOf(activity).receiveResult(r.intent, resultCode, new Intent().putExtra(Tencent.EXTRA_RESPONSE, json));
        idle();
    }

    private String png(int w, int h) {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // One flat colour, so the PNG stays small.
        bmp.eraseColor(Color.RED);
        return dataUri(bmp);
    }

    /** A photo-like image: every pixel a random colour, so PNG can hardly compress it. */
    private static Bitmap noise(int w, int h) {
        java.util.Random r = new java.util.Random(1);
        int[] px = new int[w * h];
        // Seed 1 gives the same image every run; 0xff000000 keeps every pixel opaque.
        for (int i = 0; i < px.length; i++) px[i] = 0xff000000 | r.nextInt(0x1000000);
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    private static String dataUri(Bitmap bmp) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
        return "data:image/png;base64," + java.util.Base64.getEncoder().encodeToString(bos.toByteArray());
    }

    @Test
    public void qqLoginThroughActivityResultThenLogout() throws Exception {
        installQq();
        String cb = call("SloginQq", "");
        IntentForResult req = qqRequest(11101);
        // Nothing is answered until QQ replies.
        assertFalse(js.text().contains(cb + "("));
        qqAnswer(req, Activity.RESULT_OK, "{\"openid\":\"OPEN1\",\"access_token\":\"TOKEN1\"}");
        JSONObject a = answer(cb);
        assertEquals("ok", a.getString("r"));
        assertEquals("OPEN1", a.getString("openid"));
        assertEquals("TOKEN1", a.getString("token"));
        Tencent tencent = Tencent.createInstance(ShareSdk.getInstance().getConfig().getAppId(), app);
        assertTrue(tencent.h());
        // With the session valid a new login answers it at once and starts no QQ.
        JSONObject again = answer(call("SloginQq", ""));
        assertEquals("ok OPEN1 TOKEN1", again.getString("r") + " " + again.getString("openid") + " " + again.getString("token"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        JSBridge.call("SlogoutQq", "[]");
        idle();
        assertFalse(tencent.h());
    }

    @Test
    public void qqLoginRules() throws Exception {
        String cb = call("SloginQq", "");
        assertAnswer(cb, "fail", "您还没有安装QQ");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        installQq();
        cb = call("SloginQq", "");
        // A cancelled result with no response JSON answers "cancel".
        qqAnswer(qqRequest(11101), Activity.RESULT_CANCELED, null);
        assertAnswer(cb, "cancel", null);

        cb = call("SloginQq", "");
        // An OK result whose response is not JSON answers "fail".
        qqAnswer(qqRequest(11101), Activity.RESULT_OK, "not json");
        assertAnswer(cb, "fail", null);

        ShareSdk.AppConfig config = ShareSdk.getInstance().getConfig();
        String appId = config.getAppId();
        // The config is shared by all tests, so the app id is restored in finally.
        config.setAppId("");
        try {
            cb = call("SloginQq", "");
            assertAnswer(cb, "fail", "QQ's appId is empty!");
            assertNull(shadowOf(activity).getNextStartedActivityForResult());
        } finally {
            config.setAppId(appId);
        }
    }

    @Test
    public void wxLoginHandedToWeChatAndAnswered() throws Exception {
        String cb = call("SloginWx", "");
        assertAnswer(cb, "fail", "您还没有安装微信");

        installWx(0x28000000);
        cb = call("SloginWx", "");
        Intent req = wxRequest();
        // Login goes as command type 1; the shares below go as type 2.
        assertEquals(1, req.getIntExtra("_wxapi_command_type", 0));
        assertEquals("snsapi_userinfo", req.getStringExtra("_wxapi_sendauth_req_scope"));
        // While WeChat holds the request, it is pending and unanswered.
        assertTrue(Utils.wxRequestPending);
        assertFalse(Utils.wxAnswered);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "CODE1";
        wxAnswer(resp);
        JSONObject a = answer(cb);
        assertEquals("ok", a.getString("r"));
        assertEquals("CODE1", a.getString("code"));
        assertFalse(Utils.wxRequestPending);
        assertTrue(Utils.wxAnswered);

        cb = call("SloginWx", "");
        wxRequest();
        resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        wxAnswer(resp);
        assertAnswer(cb, "cancel", null);

        // The user comes back from WeChat and WeChat never answers: onResume answers "fail".
        cb = call("SloginWx", "");
        wxRequest();
        controller.pause().resume();
        // The fail answer does not come the instant the activity resumes; 300 ms of looper time
        // lets it arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertAnswer(cb, "fail", null);
        assertTrue(Utils.wxAnswered);
    }

    @Test
    public void shareEveryKindAndType() throws Exception {
        String image = png(64, 48);
        // Arguments after the callback: type, kind, title, description, link, image.
        String cb = call("Sshare", ",1,4,\"hi\",\"\",\"\",\"\"");
        assertAnswer(cb, "fail", "您还没有安装微信");

        installWx(0x28000000);
        for (int type = 1; type <= 2; type++) {
            for (int kind : new int[] {1, 2, 4}) {
                cb = call("Sshare", "," + type + "," + kind + ",\"t\",\"d\",\"http://x/\",\"" + image + "\"");
                Intent req = wxRequest();
                assertEquals(2, req.getIntExtra("_wxapi_command_type", 0));
                // Type 2 goes to scene 1 and type 1 to scene 0.
                assertEquals(type == 2 ? 1 : 0, req.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
                SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
                resp.errCode = 0;
                wxAnswer(resp);
                assertAnswer(cb, "ok", null);
            }
        }

        installQq();
        // Indexed [type - 3][kind index]; for example type 4 with kind 2 expects req_type 3, and
        // -1 means no request for a result is made.
        int[][] reqTypes = {{1, 5, -1}, {1, 3, 3}}; // [type 3 QZone, type 4 QQ][kind 1, 2, 4]
        for (int type = 3; type <= 4; type++) {
            int[] kinds = {1, 2, 4};
            for (int k = 0; k < 3; k++) {
                cb = call("Sshare", "," + type + "," + kinds[k] + ",\"t\",\"d\",\"http://x/\",\"" + image + "\"");
                int reqType = reqTypes[type - 3][k];
                if (reqType < 0) { // QZone text goes to QQ as a plain intent
                    assertEquals(Tencent.QQ_PACKAGE, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
                    // That plain hand-over answers "fail" with an empty message.
                    assertAnswer(cb, "fail", "");
                    continue;
                }
                IntentForResult req = qqRequest(10103);
                assertEquals(reqType, req.intent.getIntExtra("req_type", 0));
                qqAnswer(req, Activity.RESULT_OK, "{\"ret\":0}");
                assertAnswer(cb, "ok", null);
            }
        }
        // Type 4, kind 2, with only an image given.
        cb = call("Sshare", ",4,2,\"\",\"\",\"\",\"" + image + "\"");
        qqAnswer(qqRequest(10103), Activity.RESULT_CANCELED, null);
        assertAnswer(cb, "cancel", null);
    }

    @Test
    public void aPhotoSharedAsAWebPageGetsAThumbnailWeChatTakes() throws Exception {
        installWx(0x28000000);
        String cb = call("Sshare", ",1,1,\"t\",\"d\",\"http://x/\",\"" + dataUri(noise(400, 300)) + "\"");
        assertEquals(2, wxRequest().getIntExtra("_wxapi_command_type", 0));
        // A hard-to-compress 400x300 image still goes to WeChat, and nothing has been answered
        // yet.
        assertTrue(js.raw(cb).isEmpty());
        // The larger thumbnail (mini program cards) keeps to its 128 KB too.
        assertTrue(ImageUtil.compressThumbnail(noise(600, 480)).length <= 131072);
    }

    @Test
    public void timelineNeedsRecentWeChat() throws Exception {
        installWx(0x21020000);
        String cb = call("Sshare", ",2,4,\"hi\",\"\",\"\",\"\"");
        assertAnswer(cb, "fail", "微信版本过低，无法分享");
        // The timeline share is refused before anything is started, and no request is left
        // pending.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(Utils.wxRequestPending);
    }

    @Test
    public void clipboardSaveAndPickImage() throws Exception {
        // Takes the text only, with no callback.
        JSBridge.call("ScopyText", "[\"copied text\"]");
        String cb = call("SgetClipboard", "");
        assertEquals("copied text", answer(cb).getString("text"));

        cb = call("SsaveImage", ",\"" + png(20, 10) + "\"");
        JSONObject a = answer(cb);
        assertEquals("ok", a.getString("r"));
        File saved = new File(a.getString("path"));
        // Saved straight into the album directory.
        assertEquals(new File(StoragePaths.getAlbumDir(app)).getCanonicalPath(), saved.getParentFile().getCanonicalPath());
        assertTrue(saved.getName().endsWith(".png"));
        byte[] file = java.nio.file.Files.readAllBytes(saved.toPath());
        // Decoding it back with width 20 shows a real image was written.
        assertEquals(20, android.graphics.BitmapFactory.decodeByteArray(file, 0, file.length).getWidth());

        // A string that is not a data uri answers "fail".
        cb = call("SsaveImage", ",\"no image\"");
        assertAnswer(cb, "fail", null);

        // Robolectric's MediaStore gives its own bitmap for the picked uri: the answer must be that image.
        Uri uri = Uri.parse("content://media/external/images/media/7");
        Bitmap picked = MediaStore.Images.Media.getBitmap(app.getContentResolver(), uri);
        ByteArrayOutputStream full = new ByteArrayOutputStream();
        picked.compress(Bitmap.CompressFormat.PNG, 100, full);
        for (int size = 1; size <= 2; size++) {
            Thread.sleep(200); // MainActivity subscribes to the bus on an io thread
            cb = call("SpickImage", "," + size);
            IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
            assertNotNull("no pick started", pick);
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
            idle();
            // Size 1 answers the full image as PNG, size 2 the compressThumbnail result as JPEG.
            byte[] image = size == 1 ? full.toByteArray() : ImageUtil.compressThumbnail(picked);
            assertEquals((size == 1 ? "data:image/png;base64," : "data:image/jpeg;base64,")
                    + java.util.Base64.getEncoder().encodeToString(image), answer(cb).getString("data"));
        }
    }

    @Test
    public void collectInfoCarriesLoginState() throws Exception {
        // Both flags turn true once QQ and WeChat are installed, though no login has been
        // completed in this test.
        JSONObject info = new JSONObject(JSBridge.collectInfo());
        assertFalse(info.getBoolean("qqLogin"));
        assertFalse(info.getBoolean("wxLogin"));
        installQq();
        installWx(0x28000000);
        info = new JSONObject(JSBridge.collectInfo());
        assertTrue(info.getBoolean("qqLogin"));
        assertTrue(info.getBoolean("wxLogin"));
    }
}
