// Stand-in for an obfuscated string decoder (kept under its obfuscated name): it decodes nothing and returns its
// first argument unchanged.
package cn.tongdun.android.shell.liliiil;

public class l1iii11ii1liil {
    public static String liliiil(String s, String a, String b) {
        return s;
    }
}
