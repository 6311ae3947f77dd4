/*
 * Holds the user on an intro screen until storage and microphone permissions are in place, then
 * moves on to DashboardActivity. Tapping the allow text checks write and read storage; with both
 * held it goes to the record-audio check, otherwise it requests them under code 101.
 * onRequestPermissionsResult carries the chain on: success for 101 leads to the record-audio
 * check, success for 201 opens the dashboard. A denial for which no rationale would be shown sends
 * the user to the app's system settings page; below API 23 both checks are skipped and the
 * dashboard opens directly.
 */
package music.f2bcutter.mp3editor.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import music.f2bcutter.mp3editor.MstudioApp;
import music.f2bcutter.mp3editor.R;

public class AskPermissionActivity extends AppCompatActivity {
    public TextView allowPermissionView;

    @Override
    public void onCreate( Bundle bundle) {
        super.onCreate(bundle);
        // Applied before setContentView, so the layout is inflated afterwards.
        MstudioApp.applyLanguage(this);
        setContentView((int) R.layout.activity_ask_permission);
        this.allowPermissionView = (TextView) findViewById(R.id.AllowPermissionTextview);
        allowPermissionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view) {
                requestStoragePermission(AskPermissionActivity.this);
            }
        });
    }

    public static void requestStoragePermission(AskPermissionActivity askPermissionActivity) {
        if (Build.VERSION.SDK_INT >= 23) {
            boolean z = false;
            // checkSelfPermission returns 0 (PERMISSION_GRANTED) when the permission is held.
            boolean z2 = askPermissionActivity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == 0;
            if (askPermissionActivity.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == 0) {
                z = true;
            }
            if (z2 && z) {
                askPermissionActivity.checkRecordAudioPermission();
            } else {
                // Both storage permissions are asked in one dialog; code 101 routes the answer to
                // the storage branch of onRequestPermissionsResult.
                ActivityCompat.requestPermissions(askPermissionActivity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 101);
            }
        } else {
            askPermissionActivity.checkRecordAudioPermission();
        }
    }

    @Override
    @SuppressLint("Override")
    public void onRequestPermissionsResult( int i, String[] strArr, int[] iArr) {
        boolean z = false;
        // Grants are re-read with checkSelfPermission instead of taken from the results array.
        if (i == 101) {
            boolean z2 = checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == 0;
            if (checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == 0) {
                z = true;
            }
            if (z2 && z) {
                checkRecordAudioPermission();
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                openAppSettings();
            }
        } else if (i == 201) {
            if (checkSelfPermission("android.permission.RECORD_AUDIO") == 0) {
                z = true;
            }
            if (z) {
                openDashboard();
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.RECORD_AUDIO")) {
                openAppSettings();
            }
        }
    }

    /**
     * Second stage, reached only once storage is settled; code 201 marks its request.
     */
    public final void checkRecordAudioPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission("android.permission.RECORD_AUDIO") != 0) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.RECORD_AUDIO"}, 201);
                return;
            }
            openDashboard();
        } else {
            openDashboard();
        }
    }

    public final void openDashboard() {
        // Posted with a 1 ms delay; overridePendingTransition(0, 0) removes the switch animation
        // and finish drops this screen from the back stack.
        new Handler().postDelayed( () -> {
                Intent intent = new Intent( this, DashboardActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
        }, 1);
    }

    public final void openAppSettings() {
        // The catch keeps a missing settings screen or other start failure from crashing; the
        // error is only printed.
        try {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
