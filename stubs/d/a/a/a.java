// Stand-in for a library of unknown origin (kept under its obfuscated name d.a.a.a): c() answers false, so
// MainActivity runs its normal paths.
package d.a.a;

public class a {
    public static boolean c() {
        return false;
    }
}
