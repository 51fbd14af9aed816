// Stand-in for the QQ open SDK's IUiListener: how QQ's answer to a login or share reaches the app
// (Tencent.k turns the answer delivered to onActivityResult into one of these calls).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
