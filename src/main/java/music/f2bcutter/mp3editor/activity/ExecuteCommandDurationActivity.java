/*
 * Runs a media conversion screen. On start it either shows an interstitial ad that has already
 * loaded and starts ExecuteDurationTask when the ad closes, or it starts the task at once. While
 * the task runs, onCommandOutput pulls the current "time=" value out of each log text and hands it
 * to the UI thread for display. When the finished file has been scanned, scanListener records its
 * path on both preview activities and opens one of them. Backing out asks for confirmation, then
 * cancels FFmpeg and deletes the file at performModel.name; destroying the activity also cancels
 * FFmpeg.
 */
package music.f2bcutter.mp3editor.activity;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.arthenica.mobileffmpeg.FFmpeg;
import common.util.ImageUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import app.editor.core.ads.AdHelper;
import app.editor.tasks.ExecuteDurationSetTextRunnable;
import app.editor.tasks.ExecuteDurationTask;
import app.dialog.LoadingDialog;
import app.media.util.MediaUtils;
import app.model.Playlist;

import java.io.File;
import java.util.Scanner;
import java.util.regex.Pattern;

import music.f2bcutter.mp3editor.MstudioApp;
import music.f2bcutter.mp3editor.R;

/**
 * performModel is read by the title logic, the scan callback and the cancel path, so it has to be
 * set in onCreate before any of them run.
 */
public class ExecuteCommandDurationActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public TextView progressText;
    public ProgressBar progressBar;
    public LinearLayout topBannerLayout;
    public AdView bannerAd;
    public LoadingDialog progressDialog;
    public boolean adsEnabled=false;
    public Playlist performModel;



    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        MstudioApp.applyLanguage(ExecuteCommandDurationActivity.this);

        // True only when a shared interstitial exists and has finished loading. This flag decides
        // which start path runs the task: after the ad closes, or at the check further down, never
        // both within one onCreate.
        adsEnabled = AdHelper.interstitialAd != null && AdHelper.interstitialAd.isLoaded();

        if (adsEnabled) {
            AdHelper.showInterstitialAd(this, adCloseListener);
        }

        // Keeps the display awake while the conversion runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_execute_command_duration);
        // The extra has to be present: performModel is dereferenced without a null check here in
        // the title logic, in the scan callback and in the cancel path.
        performModel=(Playlist)getIntent().getSerializableExtra("perform_model");

        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null)
        {
            setSupportActionBar(toolbar);
            ImageUtils.setupToolbar(this, toolbar);

            if (getSupportActionBar() != null)
            {
                // A count of 11 replaces the title with the audio and convert strings joined by a
                // space; any other count leaves the toolbar's existing title.
                if (performModel.count==11)
                {
                    getSupportActionBar().setTitle(getResources().getString(R.string.audio)+" "+getResources().getString(R.string.convert));
                }
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
            }
        }

        progressText=findViewById(R.id.ProgressTextView);

        progressText=findViewById(R.id.ProgressTextView);
        progressBar=findViewById(R.id.PerformProgressBar);
        topBannerLayout=findViewById(R.id.TopbannerLayout);
        // The banner appears only when the app says ads apply and AdHelper returns a view; its
        // container is unhidden only in that case.
        if (MstudioApp.shouldShowAds(ExecuteCommandDurationActivity.this))
        {
            bannerAd= AdHelper.createBannerAd(this);

            if (bannerAd!=null)
            {
                findViewById(R.id.BannerAdLinearLayout).setVisibility(View.VISIBLE);
                topBannerLayout.addView(bannerAd);
            }
        }

        // Without a loaded interstitial the task starts here; otherwise adCloseListener starts it
        // once the ad is dismissed.
        if (!adsEnabled) {
            new ExecuteDurationTask(ExecuteCommandDurationActivity.this).execute(new Void[0]);
            adsEnabled = false;
        }

        // Requests a fresh interstitial for later use, after any loaded one was already shown
        // above.
        if (MstudioApp.shouldShowAds(ExecuteCommandDurationActivity.this))
        {
            AdHelper.loadInterstitialAd(ExecuteCommandDurationActivity.this);
        }
    }

    // Create a listener object
    public final AdListener adCloseListener = new AdListener(){
        // Starting the conversion here means it begins only after the user has closed the ad.
        @Override
        public void onAdClosed() {
            runConversionTask(ExecuteCommandDurationActivity.this);
        }
    };

    /**
     * Starts a new ExecuteDurationTask for the given activity; a null activity ends in a
     * NullPointerException before any task is created.
     */
    public static void runConversionTask(ExecuteCommandDurationActivity activity) {
        if (activity == null) {
            throw null;
        }

        new ExecuteDurationTask(activity).execute(new Void[0]);
    }




    /**
     * Finds the first run of non-space characters after "time=" and posts it to the UI thread
     * through ExecuteDurationSetTextRunnable. For example, "size= 256kB time=00:01:05.30
     * bitrate=..." yields "00:01:05.30". A horizon of 0 lets the scanner search the whole string.
     * Text with no "time=" posts nothing, while "time=" followed directly by a space matches an
     * empty string, which is still posted.
     */
    public final void onCommandOutput(String log) {

        String time=null;


        Scanner scanner = new Scanner(log);
        String stringFound = scanner.findWithinHorizon(Pattern.compile("(?<=time=)[^ ]*"),0);


        if (stringFound != null) {

            time = stringFound.trim().replace(" ", "");

        }

        if(time!=null)
        {
            runOnUiThread( new ExecuteDurationSetTextRunnable(ExecuteCommandDurationActivity.this,time) );
        }
    }


    /**
     * Runs after the media scanner has indexed the output. The scanned path becomes the static
     * songPath of both preview activities before either one is opened.
     */
    public MediaScannerConnection.MediaScannerConnectionClient scanListener = new MediaScannerConnection.MediaScannerConnectionClient() {

        @Override
        public void onScanCompleted(String path, Uri uri) {

            SongPreviewActivity.songPath=path;
            SongPreviewProActivity.songPath=path;

            if (progressDialog != null) {
                progressDialog.dismiss();
            }


            // Non-premium users who are shown ads go to SongPreviewActivity, and everyone else
            // goes to SongPreviewProActivity. Both receive performModel.index as "saveas", and
            // CLEAR_TOP removes the activities above an existing instance of the target.
            if (!AdHelper.isPremium(ExecuteCommandDurationActivity.this) && MstudioApp.shouldShowAds(ExecuteCommandDurationActivity.this))
            {
                Intent intent = new Intent(ExecuteCommandDurationActivity.this, SongPreviewActivity.class);

                intent.putExtra("saveas",performModel.index);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                Intent intent = new Intent(ExecuteCommandDurationActivity.this, SongPreviewProActivity.class);

                intent.putExtra("saveas",performModel.index);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }


        }
        @Override
        public void onMediaScannerConnected() {

        }

    };


    @Override
    public void onPause() {
        super.onPause();

        if (bannerAd!=null)
        {
            bannerAd.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (bannerAd!=null)
        {
            bannerAd.destroy();
        }
        // Stops any FFmpeg run still in progress when the screen is destroyed.
        FFmpeg.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (bannerAd!=null)
        {
            bannerAd.resume();
        }

    }

    /**
     * Back, and the toolbar home button through onOptionsItemSelected, only open a confirmation
     * dialog; the activity stays open until "yes" is chosen.
     */
    @Override
    public void onBackPressed()
    {
        Dialog dialog=new Dialog(this, R.style.MStudioDialog);
        dialog.setContentView(R.layout.confirmation_dialog);
        dialog.setCanceledOnTouchOutside(true);
        TextView messageTextView=dialog.findViewById(R.id.DialogMessageTextView);
        TextView titleTextView=dialog.findViewById(R.id.DialogTitleTextview);
        TextView yesTextView=dialog.findViewById(R.id.YesTextview);
        TextView noTextView=dialog.findViewById(R.id.NoTextview);

        yesTextView.setText(""+getResources().getString(R.string.yes));
        noTextView.setText(""+getResources().getString(R.string.no));
        titleTextView.setText(getResources().getString(R.string.confirm_cancel)+" ?");
        messageTextView.setText(""+getResources().getString(R.string.are_you_sure_cancel));

        noTextView.setOnClickListener(v -> dialog.dismiss());

        yesTextView.setOnClickListener(v -> {

            onCancelConfirmed(dialog,v);

        });

        dialog.show();
    }

    /**
     * Dismisses the dialog, cancels FFmpeg, then deletes whatever exists at performModel.name. Any
     * exception is printed, and the activity finishes either way.
     */
    public void onCancelConfirmed(Dialog dialog,View view){

        dialog.dismiss();


        try{

            FFmpeg.cancel();

            File file=new File(performModel.name);

            if(file.exists()){
                MediaUtils.deleteRecursively(this,file);
            }



        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        switch (id)
        {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
