package music.f2bcutter.mp3editor.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import app.editor.tasks.StartupRequest;
import app.model.FileEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import music.f2bcutter.mp3editor.MstudioApp;
import music.f2bcutter.mp3editor.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: a splash that asks the promotion service (R.string.promotion_url) for its list with
 * StartupRequest, then, on any answer (an error too), opens AskPermissionActivity while the storage
 * permission is missing, otherwise DashboardActivity.
 */
public class StartupActivity extends AppCompatActivity {

    /** The promotion list of the last answer (name, imageUrl, url); null when none came. */
    public static List<FileEntry> promotions;

    public RequestQueue requestQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MstudioApp.applyLanguage(this);
        setContentView(R.layout.activity_startup);

        // the queue Volley.newRequestQueue makes, over HttpURLConnection (HurlStack)
        requestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        requestQueue.start();
        requestQueue.add(new StartupRequest(this, Request.Method.POST, getString(R.string.promotion_url),
                response -> {
                    promotions = readPromotions(response);
                    openNext();
                },
                error -> openNext()));
    }

    /** A JSON array of {name, imageUrl, url}; anything else gives no list. */
    public static List<FileEntry> readPromotions(String response) {
        try {
            JSONArray array = new JSONArray(response);
            List<FileEntry> entries = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                FileEntry entry = new FileEntry();
                entry.name = object.optString("name");
                entry.imageUrl = object.optString("imageUrl");
                entry.url = object.optString("url");
                entries.add(entry);
            }
            return entries;
        } catch (JSONException e) {
            return null;
        }
    }

    public final void openNext() {
        requestQueue.stop();
        if (isFinishing()) {
            return;
        }
        boolean storage = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        startActivity(new Intent(this, storage ? DashboardActivity.class : AskPermissionActivity.class));
        finish();
    }
}
