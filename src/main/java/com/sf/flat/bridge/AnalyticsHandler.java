/*
 * Routes analytics commands from the JavaScript bridge to the Umeng MobclickAgent SDK. dispatch
 * compares the action against each known name carrying an "A" prefix, then calls the matching
 * private handler. Each handler reads its inputs by position from the JSONArray. Most handlers
 * call MobclickAgent only when ChannelChecker.isBlocked() is false, while onEvent, onEventPos and
 * onEventWithParameters also pass the raw arguments to ChannelChecker.reportEvent whatever that
 * flag says. The four tracking actions only write a debug log, and getPreProperties is the one
 * handler that answers the page, through a named JavaScript callback.
 */
package com.sf.flat.bridge;

import com.sf.flat.JavaScriptSupport;
import com.sf.flat.support.utils.DebugLog;
import com.sf.flat.support.utils.XFramework;
import com.umeng.analytics.MobclickAgent;

import app.channel.check.ChannelChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//Analytics封装
public class AnalyticsHandler {

    /**
     * Log tag passed to every DebugLog call in this class.
     */
    public static final String TAG = "e";

    /**
     * Returns true when the action matched one of the handlers below and false otherwise. action
     * must not be null, since equals is called on it. A JSONException from a handler, such as a
     * missing index or a value of the wrong type, is not caught here and propagates out of
     * dispatch to the caller.
     */
    public boolean dispatch(String action, JSONArray args) throws JSONException {

        if (action.equals(addPrefixA("onEvent"))) {
            onEvent(args);
            return true;
        }
        if (action.equals(addPrefixA("onEventPos"))) {
            onEventPos(args);
            return true;
        }
        if (action.equals(addPrefixA("onEventWithLabel"))) {
            onEventWithLabel(args);
            return true;
        }
        if (action.equals(addPrefixA("onEventWithParameters"))) {
            onEventWithParameters(args);
            return true;
        }
        if (action.equals(addPrefixA("onEventWithCounter"))) {
            onEventWithCounter(args);
            return true;
        }
        if (action.equals(addPrefixA("onEventObject"))) {
            onEventObject(args);
            return true;
        }
        if (action.equals(addPrefixA("onPageBegin"))) {
            onPageBegin(args);
            return true;
        }
        if (action.equals(addPrefixA("onPageEnd"))) {
            onPageEnd(args);
            return true;
        }
        if (action.equals(addPrefixA("profileSignInWithPUID"))) {
            profileSignInWithPuid(args);
            return true;
        }
        if (action.equals(addPrefixA("profileSignInWithPUIDWithProvider"))) {
            profileSignInWithPuidAndProvider(args);
            return true;
        }


        if (action.equals(addPrefixA("profileSignOff"))) {
            profileSignOff(args);
            return true;
        }

        if (action.equals(addPrefixA("registerPreProperties"))) {
            registerPreProperties(args);
            return true;
        }
        if (action.equals(addPrefixA("unregisterPreProperty"))) {
            unregisterPreProperty(args);
            return true;
        }
        if (action.equals(addPrefixA("getPreProperties"))) {
            getPreProperties(args);
            return true;
        }
        if (action.equals(addPrefixA("clearPreProperties"))) {
            clearPreProperties(args);
            return true;
        }
        if (action.equals(addPrefixA("setFirstLaunchEvent"))) {
            setFirstLaunchEvent(args);
            return true;
        }

        if (action.equals(addPrefixA("trackingRegisterUid"))) {
            logRegisterUid(args);
            return true;
        }

        if (action.equals(addPrefixA("trackingLoginUid"))) {
            logLoginUid(args);
            return true;
        }

        if (action.equals(addPrefixA("trackingonEvent"))) {
            logTrackingEvent(args);
            return true;
        }

        if (action.equals(addPrefixA("trackingDAEvent"))) {
            logDaEvent(args);
            return true;
        }
        return false;
    }

    /**
     * Prefixes a bridge name with "A", so "onEvent" becomes "AonEvent"; the page must send the
     * prefixed form for dispatch to match.
     */
    private String addPrefixA(String str) {
        return "A" + str;
    }

    /**
     * 按事件ID统计
     */
    private void onEvent(JSONArray args) throws JSONException {

        // Index 0 is the event ID. The ChannelChecker report below runs even when the Umeng call
        // is blocked, and it runs after that call.
        if (!ChannelChecker.isBlocked()) {
            String eventId = args.getString(0);
            MobclickAgent.onEvent(XFramework.getContext(),eventId);
        }
        ChannelChecker.reportEvent("onEvent", args);

    }

    /**
     * 按事件ID统计
     */
    private void onEventPos(JSONArray args) {
        // Only reports to ChannelChecker and sends nothing to Umeng, so no blocking check is
        // applied.
        ChannelChecker.reportEvent("onPos", args);

    }
    /**
     * 按事件ID和Label统计
     * @param args <arg0:事件ID必填, arg1:label节点事件值>
     */
    private void onEventWithLabel(JSONArray args) throws JSONException {

        // Index 0 (event ID) and index 1 (label) are both required; getString throws if either is
        // absent, before anything is sent.
        if (!ChannelChecker.isBlocked()) {
            String eventId = args.getString(0);
            String label = args.getString(1);
            MobclickAgent.onEvent(XFramework.getContext(), eventId,label);
        }

    }

    /**
     * 按事件ID和参数统计
     */
    private void onEventWithParameters(JSONArray args) throws JSONException {
        // The report goes out first, so it still happens when the parameter object at index 1 is
        // missing and the code below throws.
        ChannelChecker.reportEvent("onEventWithParameters", args);

        if (!ChannelChecker.isBlocked()) {
            String eventId = args.getString(0);
            JSONObject params = args.getJSONObject(1);
            Map<String, Object> p = new HashMap<String, Object>();
            // Copies every key of the parameter object into the map with the value returned by
            // get, so nested JSONObject or JSONArray values are passed through as they are.
            for (Iterator<String> it = params.keys(); it.hasNext();) {
                String key = it.next();

                Object value = params.get(key);
                p.put(key, value);
            }
                MobclickAgent.onEventObject(XFramework.getContext(), eventId,p);
        }

    }

    /**
     * 按事件ID和参数统计，只保留整数和字符串参数
     */
    private void onEventWithCounter(JSONArray args) throws JSONException {
        DebugLog.logError(TAG,"onEventWithCounter  args:"+args.toString());

        if (!ChannelChecker.isBlocked()) {
            String eventId = args.getString(0);
            JSONObject params = args.getJSONObject(1);
            Map<String, String> p = new HashMap<String, String>();
            // Keeps only Integer and String values, turning integers into text and skipping
            // everything else. For {"lvl":3,"mode":"hard","ratio":0.5,"vip":true} the map becomes
            // {"lvl":"3","mode":"hard"}.
            for (Iterator<String> it = params.keys(); it.hasNext();) {
                String key = it.next();
                Object value = params.get(key);
                String valueString = null;
                if(value instanceof Integer){
                    valueString = String.valueOf(value);
                }else if(value instanceof String){
                    valueString = (String) value;
                }else{
                    continue;
                }
                p.put(key, valueString);
            }
            // Index 2 is required; getInt throws when it is absent or not numeric, after the map
            // is built but before anything is sent.
            int duration =args.getInt(2);

            MobclickAgent.onEventValue(XFramework.getContext(),eventId,p,duration);

        }

    }

    /**
     * 按事件ID和参数统计
     */
    private void onEventObject(JSONArray args) throws JSONException {
        DebugLog.logError(TAG,"onEventObject");

        if (!ChannelChecker.isBlocked()) {
            String eventId = args.getString(0);
            JSONObject params = args.getJSONObject(1);
            Map<String, Object> p = new HashMap<String, Object>();
            // Unlike onEventWithCounter, every value is kept as it is, and nothing is reported to
            // ChannelChecker.
            for (Iterator<String> it = params.keys(); it.hasNext();) {
                String key = it.next();
                p.put(key, params.get(key));
            }
            MobclickAgent.onEventObject(XFramework.getContext(), eventId,p);

        }
    }

    /**
     * 页面统计
     */
    private void onPageBegin(JSONArray args) throws JSONException {
        DebugLog.logError(TAG,"onPageBegin  args:"+args.toString());

        if (!ChannelChecker.isBlocked()) {

            // Index 0 is the page name; onPageEnd below reads its page name from index 0 in the
            // same way, so the page should send the same name to both.
            MobclickAgent.onPageStart(args.getString(0));
        }
    }

    private void onPageEnd(JSONArray args) throws JSONException {
        DebugLog.logError(TAG,"onPageEnd  args:"+args.toString());

        if (!ChannelChecker.isBlocked()) {

            MobclickAgent.onPageEnd(args.getString(0));
        }
    }

    private void profileSignInWithPuid(JSONArray args) throws JSONException {
        DebugLog.logError(TAG,"profileSignInWithPUID  args:"+args.toString());

        if (!ChannelChecker.isBlocked()) {
            // Index 0 is the user ID, and the sign-in is made without a provider.
            MobclickAgent.onProfileSignIn(args.getString(0));
        }
    }

    private void profileSignInWithPuidAndProvider(JSONArray args) throws JSONException {
        DebugLog.logError(TAG,"profileSignInWithPUIDWithProvider  args:"+args.toString());

        if (!ChannelChecker.isBlocked()) {
            // Index 0 is the user ID and index 1 is the provider; Umeng takes the provider first. Both are required.
            MobclickAgent.onProfileSignIn(args.getString(1),args.getString(0));
        }
    }

    private void profileSignOff(JSONArray args) {
        DebugLog.logError(TAG,"profileSignOff");
        if (!ChannelChecker.isBlocked()) {
            // No arguments are read, so args may be empty.
            MobclickAgent.onProfileSignOff();
        }
    }

    private void unregisterPreProperty(JSONArray args) throws JSONException {
        DebugLog.logError(TAG,"unregisterPreProperty");

        if (!ChannelChecker.isBlocked()) {
            // Index 0 names the single property to remove.
            String key = args.getString(0);
            MobclickAgent.unregisterPreProperty(XFramework.getContext(), key);

        }
    }

    private void registerPreProperties(JSONArray args) throws JSONException {
        DebugLog.logError(TAG,"registerPreProperties");

        if (!ChannelChecker.isBlocked()) {
            // Every element must be a JSONObject, and each is registered in turn. A non-object
            // element throws only after the earlier elements have already been registered.
            for(int i=0;i<args.length();i++){
                JSONObject json = args.getJSONObject(i);
                MobclickAgent.registerPreProperties(XFramework.getContext(), json);
            }
        }
    }

    private void getPreProperties(JSONArray args) {
        DebugLog.logError(TAG,"getPreProperties args:"+args.toString());

        try {
            // Not guarded by ChannelChecker. Properties are read before the callback name. Any
            // exception is swallowed, including a missing callback at index 0 or a null result,
            // and the page then receives no call.
            JSONObject json = MobclickAgent.getPreProperties(XFramework.getContext());

            String callback = args.getString(0);
            JavaScriptSupport.get().doJavaScript(callback, json.toString());
        } catch (Exception e) {
        }
    }

    private void clearPreProperties(JSONArray args) {
        DebugLog.logError(TAG,"clearPreProperties");

        if (!ChannelChecker.isBlocked()) {
            // No arguments are read.
            MobclickAgent.clearPreProperties(XFramework.getContext());


        }
    }

    private void setFirstLaunchEvent(JSONArray args) throws JSONException {
        DebugLog.logError(TAG,"setFirstLaunchEvent");

        if (!ChannelChecker.isBlocked()) {
            // Index 0 must itself be an array, and each element is read as a string, so
            // [["open","pay"]] yields the list open, pay.
            JSONArray jsonArray =  args.getJSONArray(0);
            List<String> list = new ArrayList<String>();
            for(int i=0;i<jsonArray.length();i++){
                list.add(jsonArray.getString(i));
            }
            MobclickAgent.setFirstLaunchEvent(XFramework.getContext(), list);
        }
    }
    /**
     * 注册UID，仅打印日志
     */
    private void logRegisterUid(JSONArray args) {
        // Only logged at debug level; nothing is sent to Umeng or ChannelChecker, and the same
        // holds for the next three handlers.
        DebugLog.logDebug(TAG,"onEvent  args:"+args.toString());
    }
    /**
     * 登录UID，仅打印日志
     */
    private void logLoginUid(JSONArray args) {
        DebugLog.logDebug(TAG,"onEvent  args:"+args.toString());
    }
    /**
     * 私有事件，仅打印日志
     */
    private void logTrackingEvent(JSONArray args) {
        DebugLog.logDebug(TAG,"onEvent  args:"+args.toString());
    }
    /**
     * 私有广告事件，仅打印日志
     */
    private void logDaEvent(JSONArray args) {
        DebugLog.logDebug(TAG,"onDAEvent  args:"+args.toString());
    }
}
