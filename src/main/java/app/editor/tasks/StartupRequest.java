package app.editor.tasks;

import d.b.d.j;
import d.b.d.p.b_2;

import java.util.HashMap;
import java.util.Map;

import music.f2bcutter.mp3editor.activity.StartupActivity;

/**
 * Request subclass whose k() supplies exactly one entry, app_package.
 */
public class StartupRequest extends b_2 {
    public final StartupActivity context;

    public StartupRequest(StartupActivity context, int i, String str, j.b_2 listener, j.a errorListener) {
        super(i, str, listener, errorListener);
        this.context = context;
    }

    /**
     * A new map is built on every call, holding this app's package name.
     */
    @Override
    public Map<String, String> k() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("app_package", this.context.getPackageName());
        return hashMap;
    }
}
