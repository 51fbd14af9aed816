package com.sf.flat.ad;

import org.json.JSONObject;

/**
 * Receives the events of one preload or play request.
 */
public interface IDaCallback {
    /**
     * DAManager answers an unsupported sdkId with this for a preload and with onClose for a play.
     */
    void onLoadFail(String message, JSONObject extraData);

    void onLoadSuccess(JSONObject data, JSONObject extraData);

    void onStartPlay();

    void onStartPlayAgain();

    void onClose(int closeCode, String message, JSONObject obj);

    void onClick();

    void onLoadNativeBaDataSuccess(String adData);
}
