/*
 * Volley string request sent from the startup activity. Volley calls getParams for POST or PUT
 * requests and encodes the returned map as the body. The only parameter here is the app's package
 * name, under app_package.
 */
package app.editor.tasks;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import music.f2bcutter.mp3editor.activity.StartupActivity;

public class StartupRequest extends StringRequest {
    public final StartupActivity context;

    public StartupRequest(StartupActivity context, int i, String str, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(i, str, listener, errorListener);
        this.context = context;
    }

    @Override
    public Map<String, String> getParams() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("app_package", this.context.getPackageName());
        return hashMap;
    }
}
