// Stand-in for the QQ open SDK's UiError: the app reads only the obfuscated field `b`, the error message.
package com.tencent.tauth;

public class UiError {
    public final String b;

    public UiError(String message) {
        this.b = message;
    }
}
