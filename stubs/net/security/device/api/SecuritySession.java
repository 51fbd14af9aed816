// Stand-in for the Aliyun device-security SDK's SecuritySession: a result code (10000 = success) and a session string.
package net.security.device.api;

public class SecuritySession {
    public int code;
    public String session;

    public SecuritySession(int code, String session) {
        this.code = code;
        this.session = session;
    }
}
