/*
 * Runs one prepared ffmpeg command in the background, shows its progress and then opens a preview
 * of the result. The Playlist from the intent carries everything: command holds the arguments, id
 * the source duration in milliseconds for the progress total, count a request code that picks the
 * title and the next screen, index the save-as type and name the output path. If an interstitial
 * ad is already loaded it is shown first and the command starts when it closes; otherwise onCreate
 * starts the command at once. On success the output is media-scanned and the scan callback opens
 * the preview, while back asks for confirmation and, if confirmed, deletes the output and cancels
 * ffmpeg.
 */
package music.f2bcutter.mp3editor.activity;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import com.arthenica.mobileffmpeg.Config;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.google.android.gms.ads.AdListener;
import com.arthenica.mobileffmpeg.LogMessage;
import com.google.android.gms.ads.AdView;

import app.editor.core.ads.AdHelper;
import app.dialog.LoadingDialog;
import app.model.Playlist;
import app.media.util.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.regex.Pattern;

import music.f2bcutter.mp3editor.MstudioApp;
import music.f2bcutter.mp3editor.R;
import common.util.ImageUtils;

public class ExecuteCommandActivity extends  AppCompatActivity {

    public Toolbar toolbar;
    public TextView progressText,percentageText;
    public CircularProgressBar progressBar;
    public LinearLayout topBannerLayout;
    public AdView adView;
    public LoadingDialog progressDialog;
    public Playlist performModel;
    public boolean adLoaded = false;
    /**
     * Starts the command only when the interstitial shown in onCreate closes, so the run begins
     * after the ad.
     */
    public final AdListener sessionListener = new AdListener() {
        @Override
        public void onAdClosed() { executeCommand(); } };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MstudioApp.applyLanguage(this);
        // Checked before any layout so the ad can be shown immediately; this flag decides below
        // whether onCreate or the ad listener starts the command.
        adLoaded = AdHelper.interstitialAd != null && AdHelper.interstitialAd.isLoaded();
        if (adLoaded) {AdHelper.showInterstitialAd(this, sessionListener);}
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_execute_command);
        performModel=(Playlist) getIntent().getSerializableExtra("perform_model");
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ImageUtils.setupToolbar(this, toolbar);
            if (getSupportActionBar() != null) {
                // Each request code maps to one title; a code not listed here leaves the toolbar's
                // default title.
                if (performModel.count == MstudioApp.requestCode11) {getSupportActionBar().setTitle("" + getResources().getString(R.string.audio) + " " + getResources().getString(R.string.convert));}
                if (performModel.count == MstudioApp.requestCode22) {getSupportActionBar().setTitle("" + getResources().getString(R.string.audio) + " " + getResources().getString(R.string.cut));}
                if (performModel.count == MstudioApp.requestCode66) {getSupportActionBar().setTitle("" + getResources().getString(R.string.audio) + " " + getResources().getString(R.string.speed));}
                if (performModel.count == MstudioApp.requestCode77) {getSupportActionBar().setTitle("" + getResources().getString(R.string.audio) + " " + getResources().getString(R.string.mute));}
                if (performModel.count == MstudioApp.requestCode101) {getSupportActionBar().setTitle("" + getResources().getString(R.string.audio) + " " + getResources().getString(R.string.split));}
                if (performModel.count == MstudioApp.requestCode99) {getSupportActionBar().setTitle("" + getResources().getString(R.string.audio) + " " + getResources().getString(R.string.omit));}
                if (performModel.count == MstudioApp.requestCode2011) {getSupportActionBar().setTitle("" + getResources().getString(R.string.audio) + " " + getResources().getString(R.string.bitrate));}
                if (performModel.count == MstudioApp.requestCode111) {getSupportActionBar().setTitle("" + getResources().getString(R.string.audio) + " " + getResources().getString(R.string.merge));}
                if (performModel.count == MstudioApp.requestCode44) {getSupportActionBar().setTitle("" + getResources().getString(R.string.audio) + " " + getResources().getString(R.string.mix));}
                if (performModel.count == MstudioApp.requestCode55) {getSupportActionBar().setTitle("" + getResources().getString(R.string.video) + " " + getResources().getString(R.string.to_audio));}
                if (performModel.count == MstudioApp.requestCode88) {getSupportActionBar().setTitle("" + getResources().getString(R.string.video) + " " + getResources().getString(R.string.mute));}
                if (performModel.count == MstudioApp.requestCode171) {getSupportActionBar().setTitle("" + getResources().getString(R.string.audio) + " " + getResources().getString(R.string.reverse));}
                if (performModel.count == MstudioApp.requestCode181) {getSupportActionBar().setTitle("" + getResources().getString(R.string.audio) + " " + getResources().getString(R.string.volume));}
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);

            }
        }

        progressText = findViewById(R.id.ProgressTextView);
        percentageText = findViewById(R.id.PercentageTextView);
        progressText = findViewById(R.id.ProgressTextView);
        progressBar = findViewById(R.id.PerformProgressBar);
        topBannerLayout = findViewById(R.id.TopbannerLayout);
        if (MstudioApp.shouldShowAds(this)) {
            adView = AdHelper.createBannerAd(this);
            if (adView != null) {
                findViewById(R.id.BannerAdLinearLayout).setVisibility(View.VISIBLE);
                topBannerLayout.addView(adView); } }
        // The display reads 0% until the first log line carrying a time= value arrives.
        percentageText.setText("" + 0 + "%");
        if (!adLoaded) { executeCommand();
            adLoaded = false; }
        if (MstudioApp.shouldShowAds(this)) {AdHelper.loadInterstitialAd(this);}
    }

    /**
     * The log callback is registered globally through Config, so ffmpeg log lines reach
     * updateProgress; executeAsync returns at once and later reports the return code to
     * onExecuteComplete.
     */
    public final void executeCommand() {
        ArrayList command = performModel.command.getArguments();
        String[] arguments = (String[]) command.toArray(new String[command.size()]);
        Config.enableLogCallback(this::updateProgress);
        FFmpeg.executeAsync(arguments, this::onExecuteComplete);
    }

    /**
     * Called from ffmpeg's callback thread for each log line; parsing happens there and only the
     * view updates are posted to the UI thread.
     */
    public void updateProgress(LogMessage logMessage){
        String message=logMessage.getText();
        double totalMillis=performModel.id.longValue();
        String duration = null;
        // ffmpeg reports the processed position as time=HH:mm:ss.SS
        String regexDuration = "(?<=time=)[^ ]*";
        // A horizon of 0 lets findWithinHorizon search the whole line; the pattern takes the text
        // after time= up to the next space, and a line without it yields null.
        Scanner token = new Scanner(message);
        String value = token.findWithinHorizon(Pattern.compile(regexDuration), 0);
        int progress=-1;
        if (value != null){
            duration = value.trim().replace(" ","");
            double positionMillis = MediaUtils.parseTimeToMillis("HH:mm:ss.SS", duration);
            // Example: a total of 200000 ms and time=00:01:40.00 (100000 ms) give 50, and
            // positions past the total clamp to 100. With a total of 0 the ratio is infinite and
            // the int cast plus clamp give 100, or 0 when the position is also 0.
            progress = (int) (positionMillis / totalMillis * 100);
            if (progress >= 100) {progress=100;}
        }
        int finalProgress = progress;
        String finalDuration1 = duration;
        runOnUiThread(() -> {
            // -1 marks a line without a time value, so the bar and percentage keep their previous
            // values.
            if (finalProgress != -1){
                if (finalProgress >= 0) {progressBar.setProgress(finalProgress);
                    percentageText.setText(""+ finalProgress +"%");}}
            if(finalDuration1!=null) {
                double currentResult = MediaUtils.parseTimeToMillis("HH:mm:ss.SS", finalDuration1);
                // The time label updates only while the position is below the total, so it stops
                // at the last earlier reading instead of showing an overrun.
                if (currentResult < performModel.getId()) {
                    progressText.setText(finalDuration1 + "  /  " + MediaUtils.formatTimeColonHundredths(performModel.getId()));}}});
    }

    /**
     * Return code 0 scans the output unless the activity is finishing, and 255 is only logged,
     * since the cancel path finishes the activity itself. Any other code shows a warning dialog
     * whose callback finishes the activity.
     */
    public void onExecuteComplete(long executionId, int returnCode) {
        if (returnCode == 0) {Log.i("mobile-ffmpeg", "Async command execution completed successfully.");
            if(!isFinishing()) { MediaUtils.scanMediaFile(this, this.performModel.name,scannerClient); }
        } else if (returnCode == 255) {Log.i("mobile-ffmpeg", "Async command execution cancelled by user."); } else {
            Log.i("mobile-ffmpeg", String.format("Async command execution failed with rc=%d.", returnCode));
            MediaUtils.showDialog(this, "Warning", "" + getResources().getString(R.string.something_Wrong), dialog -> finish());}
    }

    /**
     * After the scan, both preview activities receive the new path through their static songPath
     * field. Code 88 opens the video preview; otherwise users who are not premium and are shown
     * ads go to SongPreviewActivity and everyone else to SongPreviewProActivity, both with the
     * save-as type and, for code 22, action 22.
     */
    public MediaScannerConnection.MediaScannerConnectionClient scannerClient = new MediaScannerConnection.MediaScannerConnectionClient() {
        @Override
        public void onMediaScannerConnected() { }
        @Override
        public void onScanCompleted(String path, Uri uri) {
            SongPreviewActivity.songPath=path;
            SongPreviewProActivity.songPath=path;
            if (progressDialog!=null){progressDialog.dismiss();}
            Intent intent;
            if (performModel.count == 88) {
                intent= new Intent(ExecuteCommandActivity.this, VideoPreviewActivity.class);
                intent.putExtra("videopath", path);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }else if (!AdHelper.isPremium(ExecuteCommandActivity.this) && MstudioApp.shouldShowAds(ExecuteCommandActivity.this)) {
                 intent = new Intent(ExecuteCommandActivity.this, SongPreviewActivity.class);
                 intent.putExtra("saveas", performModel.index);
                 if (performModel.count == 22) {
                     intent.putExtra("action", 22);
                 }
                 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                 startActivity(intent);}else{
                intent= new Intent(ExecuteCommandActivity.this, SongPreviewProActivity.class);
                intent.putExtra("saveas", performModel.index);
                if (performModel.count == 22) {
                    intent.putExtra("action", 22);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    };

    /**
     * Deletes the partial or finished output before cancelling ffmpeg; a delete failure is only
     * printed, and the cancel and finish still happen.
     */
    public void onCancelConfirmed(Dialog dialog,View view){
        dialog.dismiss();
        try {
            File file = new File(performModel.name);
            if (file.exists()) {
                MediaUtils.deleteRecursively(this, file);
            } }catch (Exception e) { e.printStackTrace(); }
        FFmpeg.cancel();
        finish();
    }

    /**
     * Back does not call the parent, so it only opens this confirmation, and leaving requires Yes,
     * which goes through onCancelConfirmed.
     */
    @Override
    public void onBackPressed() {
        final Dialog dialog=new Dialog(this,R.style.MStudioDialog);
        dialog.setContentView(R.layout.confirmation_dialog);
        dialog.setCanceledOnTouchOutside(true);
        TextView confirmationMessage=dialog.findViewById(R.id.DialogMessageTextView);
        TextView dialogTitle=dialog.findViewById(R.id.DialogTitleTextview);
        TextView yesTextview=dialog.findViewById(R.id.YesTextview);
        TextView noTextview=dialog.findViewById(R.id.NoTextview);
        yesTextview.setText("" + getResources().getString(R.string.yes));
        noTextview.setText("" + getResources().getString(R.string.no));
        dialogTitle.setText(getResources().getString(R.string.confirm_cancel) + " ?");
        confirmationMessage.setText("" + getResources().getString(R.string.are_you_sure_cancel));
        noTextview.setOnClickListener(view -> dialog.dismiss());
        yesTextview.setOnClickListener(view -> onCancelConfirmed(dialog,view));
        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) { onBackPressed();
            return true; }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {adView.resume();}
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {adView.pause();}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {adView.destroy();}
        // Stops any run still in progress when the activity is destroyed.
        FFmpeg.cancel();
    }
}
