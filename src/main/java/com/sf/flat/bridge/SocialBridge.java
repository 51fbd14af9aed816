package com.sf.flat.bridge;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;

import com.sf.flat.JavaScriptSupport;
import com.sf.flat.MainActivity;
import com.sf.flat.image.ImageUtil;
import com.sf.flat.login.auth.SocialLoginManager;
import com.sf.flat.login.auth.listener.LoginCallback;
import com.sf.flat.login.auth.model.AuthResult;
import com.sf.flat.model.FileDescriptor;
import com.sf.flat.sdk.ShareSdk;
import com.sf.flat.share.action.ShareTask;
import com.sf.flat.share.request.ShareRequest;
import com.sf.flat.share.request.ShareRequestFactory;
import com.sf.flat.share.sdk.ShareManager;
import com.sf.flat.support.utils.DebugLog;
import com.sf.flat.support.utils.RxBus;
import com.sf.flat.support.utils.ThreadUtils;
import com.sf.flat.support.utils.Utils;
import com.sf.flat.support.utils.XFramework;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

/**
 * 负责处理JsBridge请求过来的社交命令（QQ/微信登录、分享、剪贴板、相册），
 * 结果回调给前端JSAPI：{"r":"ok",...}、{"r":"fail","msg":...}、{"r":"cancel"}。
 * <p>
 * The constructor touches nothing: ShareSdk is initialised by XApp after this object exists.
 */
public class SocialBridge {
    public static final String TAG = "SocialBridge";

    /**
     * For example, "loginQq" becomes "SloginQq".
     */
    private String addPrefixS(String str) {
        return "S" + str;
    }

    /**
     * Action names arrive with an "S" prefix. Arguments are read on the calling thread, so bad args
     * throw JSONException to the caller; login and share then run on the main thread.
     */
    public boolean dispatch(String action, JSONArray args) throws JSONException {
        // Exact comparisons, first match wins; an action not listed returns false and is left
        // unhandled.
        if (action.equals(addPrefixS("loginQq"))) {
            final String cb = args.getString(0);
            runOnMain(cb, () -> loginQq(cb));
            return true;
        }
        if (action.equals(addPrefixS("loginWx"))) {
            final String cb = args.getString(0);
            runOnMain(cb, () -> loginWx(cb));
            return true;
        }
        if (action.equals(addPrefixS("logoutQq"))) {
            // No callback is passed, so a failure during logout is only logged.
            runOnMain(null, () -> SocialLoginManager.getInstance().logoutQq(getActivity(), 3));
            return true;
        }
        if (action.equals(addPrefixS("share"))) {
            final String cb = args.getString(0);
            final int type = args.getInt(1);
            final int kind = args.getInt(2);
            // Title, description, url and image are optional and default to empty; callback, type
            // and kind are required and throw when missing.
            final String title = args.optString(3, "");
            final String desc = args.optString(4, "");
            final String url = args.optString(5, "");
            final String image = args.optString(6, "");
            runOnMain(cb, () -> share(cb, type, kind, title, desc, url, image));
            return true;
        }
        if (action.equals(addPrefixS("copyText"))) {
            // Runs on the calling thread and answers nothing.
            Utils.copyToClipboard(XFramework.getContext(), args.getString(0));
            return true;
        }
        if (action.equals(addPrefixS("getClipboard"))) {
            // Answered straight away on the calling thread, not through runOnMain.
            String cb = args.getString(0);
            JSONObject ret = result("ok");
            ret.put("text", Utils.getClipboardText(XFramework.getContext()));
            answer(cb, ret);
            return true;
        }
        if (action.equals(addPrefixS("saveImage"))) {
            // Argument order is callback first, then the base64 image; runs on the calling thread.
            saveImage(args.getString(0), args.getString(1));
            return true;
        }
        if (action.equals(addPrefixS("pickImage"))) {
            // MainActivity picks the image and hands it back through handlePickedImage(Alt).
            FileDescriptor fd = new FileDescriptor();
            fd.callback = args.getString(0);
            fd.size = args.getInt(1);
            // No answer here; the callback travels with the descriptor.
            RxBus.getInstance().post(fd);
            return true;
        }
        return false;
    }

    /**
     * qqLogin: QQ login is possible (app id set, QQ installed); wxLogin: the same for WeChat.
     */
    public void fillLoginState(JSONObject json) throws JSONException {
        Activity activity = getActivity();
        // Both flags are false until ShareSdk exists and MainActivity has an instance.
        boolean ready = ShareSdk.getInstance() != null && activity != null;
        json.put("qqLogin", ready && SocialLoginManager.getInstance().canLoginWithQq(activity));
        json.put("wxLogin", ready && SocialLoginManager.getInstance().canLoginWithWx(activity));
    }

    /**
     * The picked image as a PNG data URI.
     */
    public void handlePickedImage(Bitmap bitmap, String cb) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        answerImage(cb, "data:image/png;base64,", baos.toByteArray());
    }

    /**
     * The picked image as the small thumbnail (JPEG, about 300x240).
     */
    public void handlePickedImageAlt(Bitmap bitmap, String cb) {
        answerImage(cb, "data:image/jpeg;base64,", ImageUtil.compressThumbnail(bitmap));
    }

    private void answerImage(String cb, String prefix, byte[] image) {
        try {
            JSONObject ret = result("ok");
            // NO_WRAP keeps the base64 on one line, as a data URI needs.
            ret.put("data", prefix + Base64.encodeToString(image, Base64.NO_WRAP));
            answer(cb, ret);
        } catch (JSONException e) {
            answerFail(cb, e.toString());
        }
    }

    private void loginQq(final String cb) {
        SocialLoginManager.getInstance().startQqLogin(getActivity(), new SocialCallback(cb) {
            @Override
            public void onAuthSuccess(Object object) {
                AuthResult auth = (AuthResult) object;
                try {
                    JSONObject ret = result("ok");
                    ret.put("openid", auth.getOpenId());
                    // The page receives the AuthResult code under the name "token".
                    ret.put("token", auth.getCode());
                    answer(cb, ret);
                } catch (JSONException e) {
                    answerFail(cb, e.toString());
                }
            }
        });
    }

    private void loginWx(final String cb) {
        // MainActivity.onResume answers "fail" to this callback if WeChat returns without an answer.
        Utils.setWxCallback(cb);
        SocialLoginManager.getInstance().startWxLogin(getActivity(), new SocialCallback(cb) {
            @Override
            public void onAuthSuccess(Object object) {
                SendAuth.Resp resp = (SendAuth.Resp) object;
                try {
                    JSONObject ret = result("ok");
                    ret.put("code", resp.code);
                    answer(cb, ret);
                } catch (JSONException e) {
                    answerFail(cb, e.toString());
                }
            }
        });
    }

    /**
     * type: 1 WeChat friend, 2 WeChat timeline, 3 and 4 QQ (ShareManager's naming); kind: 1 web
     * page, 2 image, 4 text.
     */
    private void share(final String cb, int type, int kind, String title, String desc, String url, String image) {
        // Checked first, so an unknown type is answered "fail" before any image is decoded.
        if (type < 1 || type > 4) {
            answerFail(cb, "type not support: " + type);
            return;
        }
        // Decoded for every kind, so a web share can carry an image; a bad image there is passed
        // on as null rather than answered as fail.
        Bitmap bitmap = TextUtils.isEmpty(image) ? null : Utils.decodeBase64Image(image);
        ShareRequest request;
        if (kind == 1) {
            request = ShareRequest.createWebShare(type, title, desc, url, bitmap);
        } else if (kind == 2) {
            if (bitmap == null) {
                answerFail(cb, "bad image");
                return;
            }
            // WeChat image shares (types 1 and 2) go through ShareRequestFactory; QQ types 3 and 4
            // through ShareRequest.createImageShare.
            if (type == 1) {
                request = ShareRequestFactory.createSessionImage(bitmap);
            } else if (type == 2) {
                request = ShareRequestFactory.createTimelineImage(bitmap);
            } else {
                request = ShareRequest.createImageShare(type, bitmap);
            }
        } else if (kind == 4) {
            // The text share uses only the title; desc, url and image are ignored.
            request = ShareRequest.createTitleShare(type, title);
        } else {
            answerFail(cb, "kind not support: " + kind);
            return;
        }
        if (type == 1 || type == 2) {
            // MainActivity.onResume answers "fail" to this callback if WeChat returns without an answer.
            Utils.setWxCallback(cb);
        }
        // execute is the success path; onComplete is answered as "cancel", as for login.
        ShareManager.getInstance().share(getActivity(), request, new ShareTask() {
            @Override
            public void execute() {
                answer(cb, result("ok"));
            }

            @Override
            public void onError(int code, String msg) {
                answerFail(cb, msg);
            }

            @Override
            public void onComplete() {
                answer(cb, result("cancel"));
            }
        });
    }

    private void saveImage(String cb, String image) {
        Bitmap bitmap = Utils.decodeBase64Image(image);
        if (bitmap == null) {
            answerFail(cb, "bad image");
            return;
        }
        String path = ImageUtil.saveImageToGallery(XFramework.getContext(), bitmap);
        // A null path means the gallery save failed.
        if (path == null) {
            answerFail(cb, "save failed");
            return;
        }
        try {
            JSONObject ret = result("ok");
            ret.put("path", path);
            answer(cb, ret);
        } catch (JSONException e) {
            answerFail(cb, e.toString());
        }
    }

    private Activity getActivity() {
        return MainActivity.getInstance();
    }

    /**
     * A failure inside the task is answered as "fail" (when there is a callback) instead of
     * reaching the main looper.
     */
    private void runOnMain(final String cb, final Runnable task) {
        ThreadUtils.runOnMain(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                DebugLog.logError(TAG, "social err: " + t);
                // Actions without a callback, such as logoutQq, only log the failure.
                if (cb != null) {
                    answerFail(cb, t.toString());
                }
            }
        });
    }

    /**
     * Putting a string under a non-null key does not fail, so the result always holds "r".
     */
    private static JSONObject result(String r) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("r", r);
        } catch (JSONException ignored) {
        }
        return ret;
    }

    private static void answerFail(String cb, String msg) {
        JSONObject ret = result("fail");
        try {
            // A null message becomes "", since putting null would leave out the msg field.
            ret.put("msg", msg == null ? "" : msg);
        } catch (JSONException ignored) {
        }
        answer(cb, ret);
    }

    private static void answer(String cb, JSONObject ret) {
        // Every answer reaches the page as the JSON text passed to the function named by cb.
        JavaScriptSupport.get().doJavaScript(cb, ret.toString());
    }

    /**
     * Login answers: an error is "fail", onComplete (QQ cancel, WeChat refusal) is "cancel".
     */
    private abstract static class SocialCallback extends LoginCallback {
        private final String cb;

        SocialCallback(String cb) {
            this.cb = cb;
        }

        @Override
        public void onError(int code, String msg) {
            answerFail(cb, msg);
        }

        @Override
        public void onComplete() {
            answer(cb, result("cancel"));
        }
    }
}
