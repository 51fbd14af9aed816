/*
 * Builds a WeChat SendMessageToWX request from a ShareRequest, sends it through the inherited api,
 * and turns the WeChat response into callback calls. share picks the session or timeline scene
 * from the request type and checks timeline support. It then fills a WXMediaMessage according to
 * the bundle's content kind and sets the Utils pending flags once sendReq accepts. onResp is
 * reached through ShareManager.onResponse. For send-message responses it clears the flags, then
 * runs the ShareTask on success or calls onComplete otherwise. A successful mini-program launch
 * passes its extMsg to a TextShareTask.
 */
package com.sf.flat.share.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.jelly.jump.and.R;
import com.sf.flat.image.ImageUtil;
import com.sf.flat.share.action.ShareTask;
import com.sf.flat.share.action.TextShareTask;
import com.sf.flat.share.platform.WechatShareHandler;
import com.sf.flat.share.request.ShareRequest;
import com.sf.flat.support.utils.DebugLog;
import com.sf.flat.support.utils.Utils;
import com.sf.flat.util.callback.TaskCallback;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.io.ByteArrayOutputStream;

/**
 * function:微信分享SDK Helper
 */
public class WxShareHelper extends WechatShareHandler implements IWXAPIEventHandler {

    WxShareHelper(Activity activity, String appSecret, TaskCallback listener) {
        super(activity, appSecret, listener);
    }

    /**
     * 微信图片分享
     */
    private boolean fillImage(SendMessageToWX.Req req, WXMediaMessage message, Bundle bundle) {
        // Fails when the bundle has no imageBitmap. Otherwise the Parcelable Bitmap becomes the
        // image object and a thumbnail from compressSmallThumbnail. The transaction is built by
        // appendTimestamp from "img".
        if (bundle.containsKey("imageBitmap")) {
            //图片真实数据内容
            Bitmap bmp = bundle.getParcelable("imageBitmap");
            //创建一个WXImageObject对象，参数为Bitmap
            WXImageObject imageObject = new WXImageObject(bmp);
            //设置Message的mediaObject
            message.mediaObject = imageObject;
            message.thumbData = ImageUtil.compressSmallThumbnail(bmp);

            req.transaction = ImageUtil.appendTimestamp("img");
            return true;
        }
        return false;
    }

    /**
     * 微信小程序分享
     */
    private boolean fillMiniProgram(SendMessageToWX.Req req, WXMediaMessage message, Bundle bundle) {
        WXMiniProgramObject miniObject = new WXMiniProgramObject();
        miniObject.webpageUrl = bundle.getString("link");
        miniObject.userName = bundle.getString("miniAppId");     // 小程序原始id
        miniObject.path = bundle.getString("miniAppPath");            //小程序页面路径
        // getBoolean returns false for a missing key, so a bundle without miniAppType selects the
        // preview type; only true selects release.
        miniObject.miniprogramType = bundle.getBoolean("miniAppType") ? WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE : WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW;
        message.mediaObject = miniObject;
        // fillCommon adds the title, description and thumbnail. A true result would make this fill
        // fail before the transaction is set.
        if (fillCommon(message, bundle)) {
            return false;
        }
        // Mini-program shares reuse the "webpage" transaction tag.
        req.transaction = ImageUtil.appendTimestamp("webpage");
        return true;
    }

    /**
     * 文本分享
     */
    private boolean fillText(SendMessageToWX.Req req, WXMediaMessage message, Bundle bundle) {
        // Always succeeds. The bundle's title becomes both the text and the description, since
        // WeChat text messages carry no separate title here.
        WXTextObject textObject = new WXTextObject();
        textObject.text = bundle.getString("title");
        message.mediaObject = textObject;
        message.description = textObject.text;
        req.transaction = ImageUtil.appendTimestamp("text");
        return true;
    }

    /**
     * 数据填充过程
     */
    private boolean fillCommon(WXMediaMessage message, Bundle bundle) {
        // Title and desc are copied only when their keys are present, so absent keys leave the
        // message fields as they were.
        if (bundle.containsKey("title")) {
            message.title = bundle.getString("title");
        }

        if (bundle.containsKey("desc")) {
            message.description = bundle.getString("desc");
        }

        //小程序分享
        String miniPath = bundle.getString("miniAppPath");
        // A non-empty miniAppPath selects compressThumbnail; otherwise compressSmallThumbnail is
        // used. For example, a web-page bundle with no miniAppPath gets compressSmallThumbnail.
        boolean isMiniShare = !TextUtils.isEmpty(miniPath);

        if (bundle.containsKey("imageBitmap")) {
            //图片真实数据内容
            Bitmap bmp = bundle.getParcelable("imageBitmap");
            //设置缩略图
            if (isMiniShare) {
                message.thumbData = ImageUtil.compressThumbnail(bmp);
            } else {
                message.thumbData = ImageUtil.compressSmallThumbnail(bmp);
            }
        }
        // Both callers treat false as success and stop only on true.
        return false;
    }

    private boolean fillWebpage(SendMessageToWX.Req req, WXMediaMessage message, Bundle bundle) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = bundle.getString("link");
        message.mediaObject = webpage;
        if (this.fillCommon(message, bundle)) {
            return false;
        }
        req.transaction = ImageUtil.appendTimestamp("webpage");
        return true;
    }

    /**
     * Each fill method returns true on success, and failed inverts it.
     * Unknown types also fail and produce null.
     */
    private WXMediaMessage buildMessage(SendMessageToWX.Req req, Bundle bundle) {
        WXMediaMessage message = new WXMediaMessage();
        // The content kind comes from the bundle's "shareType" key, not from the request's share
        // type. A missing key reads as 0 and falls to default, which gives null.
        int contentKind = bundle.getInt("shareType");
        boolean failed;
        // 1 is a web page, 2 an image, 4 text and 5 a mini program. For example, kind 2 without
        // imageBitmap sets failed to true and the method returns null.
        switch (contentKind) {
            case 1: // 网页
                failed = !this.fillWebpage(req, message, bundle);
                break;
            case 2: // 图片
                failed = !this.fillImage(req, message, bundle);
                break;
            case 4: // 文本
                failed = !this.fillText(req, message, bundle);
                break;
            case 5:
                failed = !this.fillMiniProgram(req, message, bundle);
                break;
            default:
                failed = true; // message 为 null 时将不执行之后逻辑
                break;
        }
        if (failed) {
            return null;
        }
        return message;
    }

    public byte[] compressBitmap(Bitmap bmp) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Encodes the whole bitmap as PNG; PNG is lossless, so the quality value of 100 has no
        // effect.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        return output.toByteArray();
    }

    /**
     * 微信分享
     */
    public void share(final ShareRequest request) {
        if (isWechatUnavailable()) {
            return;
        }
        // Only request type 2 uses the timeline; every other type, including 1, goes to a chat
        // session.
        int scene = (request.getShareType() == 2) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // Only timeline shares check the installed WeChat API level. A client below
        // TIMELINE_SUPPORTED_SDK_INT gets error code 100 with a localised message, and nothing is
        // sent.
        if (scene != SendMessageToWX.Req.WXSceneSession && api.getWXAppSupportAPI() < com.tencent.mm.opensdk.constants.Build.TIMELINE_SUPPORTED_SDK_INT) {
            if (callback != null) {
                callback.onError(100, getStringRes(R.string.share_wx_version_low_error));
            }
            return;
        }
        // req is created before buildMessage because the fill methods write req.transaction into
        // it.
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        WXMediaMessage message = this.buildMessage(req, request.getBundle());
        // An unknown kind or a failed fill is reported as onError(-1) with an empty message.
        if (message == null) {
            if (callback != null) {
                callback.onError(-1, "");
            }
            return;
        }
        req.scene = scene;

        req.message = message;
        boolean sent = api.sendReq(req);
        // If sendReq refuses the request, the callback gets onError(-1) and the pending flags stay
        // unchanged.
        if (!sent) {
            if (callback != null) {
                callback.onError(-1, "");
            }
        } else {
            // Set only after WeChat accepts the request; onResp resets them when the send-message
            // answer arrives.
            Utils.wxRequestPending = true;
            Utils.wxAnswered = false;
        }
    }


    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        DebugLog.logError("wx onResp type:" + baseResp.getType() + "code:" + baseResp.errCode);
        switch (baseResp.getType()) {
            // Any errCode other than ERR_OK, such as a cancel or denial, reaches a non-null
            // callback as onComplete. Only ERR_OK runs the ShareTask.
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX: {
                Utils.wxRequestPending = false;
                Utils.wxAnswered = true;
                if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                    if (callback instanceof ShareTask) {
                        ((ShareTask) callback).execute();
                    }
                } else {
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
                break;
            }
            // On ERR_OK the response is cast to WXLaunchMiniProgram.Resp and its extMsg goes to a
            // TextShareTask. That path neither calls onComplete nor touches the pending flags.
            // Failure calls onComplete, and response types not listed are ignored.
            case ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM: {
                if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                    WXLaunchMiniProgram.Resp resp = (WXLaunchMiniProgram.Resp) baseResp;
                    if (callback instanceof TextShareTask) {
                        ((TextShareTask) callback).setText(resp.extMsg);
                    }
                    break;
                }
                if (callback != null) {
                    callback.onComplete();
                }
                break;
            }
        }
    }
}
