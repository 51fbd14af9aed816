// Stand-in for the LayaAir runtime's engine plug-in (kept under its obfuscated name h.a.b.a), implementing h.a.a.a.
// It keeps the options it is given and shows a plain solid-colour View in place of the game.
package h.a.b;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class a implements h.a.a.a {
    private final Context context;
    private final Map<String, String> options = new HashMap<>();
    private View view;

    public a(Context context) {
        this.context = context;
    }

    @Override
    public void a(int mode) {
    }

    @Override
    public void b(h.a.a.b proxy) {
    }

    @Override
    public void c() {
        view = null;
    }

    @Override
    public void d(String key, String value) {
        options.put(key, value);
    }

    @Override
    public View e() {
        if (view == null) {
            view = new View(context);
            view.setBackgroundColor(Color.rgb(32, 96, 160));
        }
        return view;
    }

    /** The option set through d(key, value), or null (the start reads "gameUrl"). */
    public String getOption(String key) {
        return options.get(key);
    }
}
