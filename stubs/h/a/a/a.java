// Stand-in for the LayaAir runtime's engine plug-in interface (kept under its obfuscated name h.a.a.a):
// only the calls MainActivity makes.
package h.a.a;

import android.view.View;

public interface a {
    /** Starts the engine (init). */
    void a(int mode);

    /** Sets the runtime proxy. */
    void b(b proxy);

    /** Destroys the engine. */
    void c();

    /** Sets an engine option (e.g. "gameUrl", "localize"). */
    void d(String key, String value);

    /** The game View. */
    View e();
}
