/*
 * Holds a QQ openid and a second string, with getters only. QqAuthHelper fills the code slot with
 * the access token, so getCode returns that token; toString prints both values.
 */
package com.sf.flat.login.auth.model;

/**
 * function:qq 三方登录Model
 */
public class AuthResult {

    private String openId;
    private String code;

    public AuthResult(String openId, String code) {
        this.openId = openId;
        this.code = code;
    }

    public String getOpenId() {
        return openId;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "AuthResult{" +
            "openId='" + openId + '\'' +
            ", code='" + code + '\'' +
            '}';
    }
}
