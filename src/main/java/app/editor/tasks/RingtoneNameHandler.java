/*
 * Receives the chosen ringtone title, with the save type in arg1, and starts a background save of
 * the selected waveform range. Without the fade option, RingtoneSaveThread writes the clip
 * straight to a unique file in the trimmed song folder. With the fade option,
 * RingtoneSaveNamedThread writes it to a temp file and passes the final trimmed-folder path on for
 * the fade step.
 */
package app.editor.tasks;

import android.os.Handler;
import android.os.Message;

import app.media.util.MediaUtils;

import java.io.File;

import music.f2bcutter.mp3editor.R;
import music.f2bcutter.mp3editor.activity.RingtoneMakerActivity;
import common.util.ImageUtils;

/**
 * Handles the ringtone filename.
 */
public class RingtoneNameHandler extends Handler {
    public final RingtoneMakerActivity activity;

    public RingtoneNameHandler(RingtoneMakerActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message response) {
        // response.obj must be a CharSequence holding the title. f_saveType is stored on the
        // activity before either branch runs.
        CharSequence newTitle = (CharSequence) response.obj;
        activity.f_saveType = response.arg1;

        if(!activity.mFadeInFadeOutCheckBox.isChecked()){
            // mkdirs creates the trimmed song folder and any missing parents before the first
            // write into it.
            File outPath = new File(MediaUtils.trimmedSongDir);
            if (!outPath.exists()) {
                outPath.mkdirs();
            }

            String filename = "";
            // Only the letters and digits of the title are kept, so "My Cut #1" becomes "MyCut1"
            // and then "MyCut1.mp3".
            for(int i=0;i<newTitle.length();i++){
                if(Character.isLetterOrDigit(newTitle.charAt(i))){
                    filename+=newTitle.charAt(i);
                }
            }

            filename = filename.replaceAll(" ","_");
            filename = filename + ".mp3";

            File outFile = new File(outPath,filename);
            // A taken name gets a number, so "MyCut.mp3" becomes "MyCut1.mp3"; with 99 more taken
            // there is no unique name.
            for (int i = 1; outFile.exists() && i < 100; i++) {
                outFile = new File(outPath, filename.replace(".mp3", i + ".mp3"));
            }
            // A null path means the base name and every numbered name up to 99 were taken; the
            // user then gets the no-unique-filename dialog.
            String outPathName = outFile.exists() ? null : outFile.getAbsolutePath();

            if (outPathName == null) {
                activity.showResultDialog(new Exception(),
                        activity.getResources().getText(R.string.no_unique_filename));
            } else {
                final CharSequence finalNewTitle = newTitle;
                final String finalOutPathName = outPathName;

                // mStartPos and mEndPos are pixel positions on the waveform. They are converted to
                // seconds and then to frames, the unit writeFile takes. duration rounds to the
                // nearest second, so 4.6 s gives (int) 5.1 = 5.
                final double startTime = activity.mWaveformView.pixelsToSeconds(activity.mStartPos);
                final double endTime = activity.mWaveformView.pixelsToSeconds(activity.mEndPos);
                final int startFrame = activity.mWaveformView.secondsToFrames(startTime);
                final int endFrame = activity.mWaveformView.secondsToFrames(endTime);
                final int duration = (int) (endTime - startTime + 0.5);

                Thread saveThread = new RingtoneSaveThread(activity,finalOutPathName,startFrame,endFrame,finalNewTitle,duration);
                saveThread.start();
            }
        }else{
            // In the fade branch, ImageUtils.buildFilePath gives both the final path in the
            // trimmed folder and the temp path. The temp path's null check decides whether saving
            // starts.
            String finalOutPathName = ImageUtils.buildFilePath(MediaUtils.trimmedSongDir,newTitle.toString(),".mp3");

            String vTrimmedSongPath = ImageUtils.buildFilePath(MediaUtils.tempDir,newTitle.toString(),".mp3");
            if (vTrimmedSongPath == null) {
                // The error dialog is skipped when the activity is already finishing.
                if (!activity.isFinishing()) {
                    activity.showResultDialog(new Exception(),
                            activity.getResources().getText(R.string.no_unique_filename));
                }
            } else {
                final CharSequence finalNewTitle = newTitle;
                final String finalOutPathName2 = finalOutPathName;

                final double startTime = activity.mWaveformView.pixelsToSeconds(activity.mStartPos);
                final double endTime = activity.mWaveformView.pixelsToSeconds(activity.mEndPos);
                final int startOffset = activity.mWaveformView.secondsToFrames(startTime);
                final int endOffset = activity.mWaveformView.secondsToFrames(endTime);
                final int duration = (int) (endTime - startTime + 0.5);
                int bitrate;
                // The value passed on as the bitrate argument is this rounded duration in seconds.
                bitrate = (int) (duration);
                final String newVTrimmedSongPath = vTrimmedSongPath;
                final int finalBitrate = bitrate;

                Thread saveThread = new RingtoneSaveNamedThread(activity,newVTrimmedSongPath,startOffset,endOffset,finalNewTitle,finalOutPathName2,finalBitrate);
                saveThread.start();
            }
        }
    }
}
