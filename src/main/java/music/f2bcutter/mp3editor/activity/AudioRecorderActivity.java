package music.f2bcutter.mp3editor.activity;

import android.Manifest;
import android.content.Intent;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.io.IOException;

import app.editor.tasks.AudioRecorderDeleteRunnable;
import app.editor.tasks.AudioRecorderSaveRunnable;
import app.media.util.AppPreferences;
import app.media.util.MediaUtils;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import common.util.ImageUtils;
import music.f2bcutter.mp3editor.MstudioApp;
import music.f2bcutter.mp3editor.R;

/**
 * Records from the microphone into Fmusic's recording folder, with the "encoding" (a
 * MediaRecorder.AudioEncoder number) and "sample_rate" that RecorderSetting stores. Record starts
 * a recording and shows its elapsed time; Save stops it, keeps and scans the file and makes the
 * screen ready for the next one; Discard stops, deletes the file and closes the screen.
 */
public class AudioRecorderActivity extends AppCompatActivity {

    /** One recording: the platform recorder and the file it writes. */
    public static class Recorder {
        public final MediaRecorder mediaRecorder = new MediaRecorder();
        public final File outputFile;
        public boolean recording;

        public Recorder(File outputFile) {
            this.outputFile = outputFile;
        }

        public File getOutputFile() {
            return outputFile;
        }
    }

    public Toolbar toolbar;
    public TextView timeText;
    public Button recordButton, saveButton, discardButton, settingButton;
    /** The current (or just stopped) recording; null before the first and after a save. */
    public Recorder recorder;
    /** The file handed to the media scanner on save. */
    public File recordedFile;
    public long startTime;

    public final Handler handler = new Handler(Looper.getMainLooper());

    public final Runnable timeUpdater = new Runnable() {
        @Override
        public void run() {
            timeText.setText(MediaUtils.formatDurationHms(SystemClock.elapsedRealtime() - startTime));
            handler.postDelayed(this, 500);
        }
    };

    public MediaScannerConnection.MediaScannerConnectionClient scanListener = new MediaScannerConnection.MediaScannerConnectionClient() {
        @Override
        public void onMediaScannerConnected() {
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MstudioApp.applyLanguage(this);
        setContentView(R.layout.activity_audio_recorder);

        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ImageUtils.setupToolbar(this, toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getResources().getString(R.string.recorder_screen_title));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

        timeText = findViewById(R.id.RecorderTimeTextView);
        recordButton = findViewById(R.id.RecordButton);
        saveButton = findViewById(R.id.SaveRecordingButton);
        discardButton = findViewById(R.id.DiscardRecordingButton);
        settingButton = findViewById(R.id.RecorderSettingButton);

        // The microphone is asked for on the first tap; recording starts once it is granted.
        recordButton.setOnClickListener(v -> PermissionHelper.requestPermissions(this,
                new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        startRecording();
                    }

                    @Override
                    public void onDenied() {
                    }
                }));
        saveButton.setOnClickListener(v -> saveRecording());
        discardButton.setOnClickListener(v -> {
            if (recorder == null) {
                finish();
            } else {
                new AudioRecorderDeleteRunnable(this).run();
            }
        });
        // The settings are read when a recording starts, so a change applies to the next one.
        settingButton.setOnClickListener(v -> startActivity(new Intent(this, RecorderSetting.class)));
    }

    /** Starts a new recording into a new file of the recording folder; does nothing while one runs. */
    public void startRecording() {
        if (recorder != null && recorder.recording) {
            return;
        }
        AppPreferences preferences = AppPreferences.getInstance(this);
        int encoder = Integer.parseInt(preferences.getString("encoding", "" + MediaRecorder.AudioEncoder.AAC));
        int sampleRate = Integer.parseInt(preferences.getString("sample_rate", "44100"));

        // AAC and HE-AAC go into an .m4a (MPEG-4) file, the AMR codecs into an .amr file at the
        // one rate each supports.
        int outputFormat = MediaRecorder.OutputFormat.MPEG_4;
        String extension = ".m4a";
        if (encoder == MediaRecorder.AudioEncoder.AMR_NB) {
            outputFormat = MediaRecorder.OutputFormat.AMR_NB;
            extension = ".amr";
            sampleRate = 8000;
        } else if (encoder == MediaRecorder.AudioEncoder.AMR_WB) {
            outputFormat = MediaRecorder.OutputFormat.AMR_WB;
            extension = ".amr";
            sampleRate = 16000;
        }

        // buildFilePath makes the folder. A name taken within the same second gets a number.
        String name = MediaUtils.buildTimestampName("Recording");
        File file = new File(ImageUtils.buildFilePath(MediaUtils.recordingDir, name, extension));
        for (int n = 2; file.exists(); n++) {
            file = new File(ImageUtils.buildFilePath(MediaUtils.recordingDir, name + " " + n, extension));
        }

        Recorder newRecorder = new Recorder(file);
        MediaRecorder mediaRecorder = newRecorder.mediaRecorder;
        try {
            // The file exists from the start, before the recorder writes into it.
            file.createNewFile();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(outputFormat);
            mediaRecorder.setAudioEncoder(encoder);
            mediaRecorder.setAudioSamplingRate(sampleRate);
            if (outputFormat == MediaRecorder.OutputFormat.MPEG_4) {
                mediaRecorder.setAudioEncodingBitRate(128000);
            }
            mediaRecorder.setOutputFile(file.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            mediaRecorder.release();
            file.delete();
            MediaUtils.showWarningDialog(this, "" + e.getMessage());
            return;
        }
        newRecorder.recording = true;
        recorder = newRecorder;
        startTime = SystemClock.elapsedRealtime();
        handler.post(timeUpdater);
        recordButton.setEnabled(false);
        saveButton.setEnabled(true);
    }

    /** Stops and releases the running recording; its file and {@link #recorder} stay. */
    public void stopRecording() {
        handler.removeCallbacks(timeUpdater);
        if (recorder == null || !recorder.recording) {
            return;
        }
        recorder.recording = false;
        try {
            recorder.mediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop() fails when nothing was recorded yet; the file is then left as written
            e.printStackTrace();
        }
        recorder.mediaRecorder.release();
        recordButton.setEnabled(true);
        saveButton.setEnabled(false);
    }

    /** Keeps the recording: stops it, scans its file and gets ready for the next one. */
    public void saveRecording() {
        if (recorder == null) {
            return;
        }
        stopRecording();
        recordedFile = recorder.getOutputFile();
        new AudioRecorderSaveRunnable(this).run();
        recorder = null;
        timeText.setText(MediaUtils.formatDurationHms(0L));
        Toast.makeText(this, getResources().getString(R.string.recorder_saved, recordedFile.getAbsolutePath()),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // A recording not saved when the screen goes is dropped, as Discard would.
        stopRecording();
        if (recorder != null) {
            recorder.getOutputFile().delete();
        }
        super.onDestroy();
    }
}
