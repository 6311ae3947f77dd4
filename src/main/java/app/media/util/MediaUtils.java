/*
 * Static helpers for the audio tools: output folder paths under the storage root, styled alert
 * dialogs, recursive deletion followed by media rescans, dp-to-pixel conversion, and time
 * formatting and parsing. The adjustment-duration helpers read the index stored by AppPreferences
 * and turn it into a label or a step in milliseconds. deleteRecursively passes each removed path
 * to scanMediaFile so the media index can drop it. Apart from the constant paths, nothing here
 * holds state.
 */
package app.media.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AlertDialog.Builder;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import music.f2bcutter.mp3editor.R;

import unnamed.JFileUtl;

public class MediaUtils
{
    /**
     * Each folder below is a fixed subfolder of Fmusic under this root. The paths are computed
     * once, when the class loads, and nothing here creates the folders.
     */
    public static final String  audioDir = JFileUtl.getStorageRoot()+ File.separator;
    public static final String ommitMp3Dir = audioDir + "Fmusic/Ommit Mp3";
    public static final String mergedSongDir = audioDir + "Fmusic/MergedSong";
    public static final String mp3ConverterDir = audioDir + "Fmusic/Mp3Converter";
    public static final String mp3ExtracterDir = audioDir + "Fmusic/Mp3Extracter";
    public static final String bitrateChangeDir = audioDir + "Fmusic/Bitrate change Song";
    public static final String volumeChangedDir = audioDir + "Fmusic/Volume Changed Song";
    public static final String muteMp3Dir = audioDir + "Fmusic/Mute Mp3";
    public static final String mixedSongDir = audioDir + "Fmusic/MixedSong";
    public static final String recordingDir = audioDir + "Fmusic/Recording";
    public static final String reversedSongDir = audioDir + "Fmusic/Reversed Song";
    public static final String removeMp3Dir = audioDir + "Fmusic/Remove Mp3";
    public static final String splitMp3Dir = audioDir + "Fmusic/Split Mp3";
    public static final String speedChangerDir = audioDir + "Fmusic/SpeedChanger";
    public static final String textToAudioDir = audioDir + "Fmusic/Text to Audio";
    public static final String tempDir = audioDir + "Fmusic/Temp";
    public static final String trimmedSongDir = audioDir + "Fmusic/TrimmedSong";

    public MediaUtils()
    {
    }



    public static void showWarningDialog(final Context context, String s)
    {
        // Builds a dialog that cannot be cancelled, with the title taken from resources, the
        // message padded by a newline on each side, and an OK button that only dismisses.
        Builder builder = new Builder(context,R.style.MyAlertDialogStyle);
        final String title = context.getResources().getString(R.string.warning_label);
        builder.setTitle(title);
        builder.setMessage('\n' + s + '\n');
        builder.setCancelable(false);
        s = (new StringBuilder()).append("").append(context.getResources().getString(R.string.ok_text)).toString();
        builder.setPositiveButton(s, new DismissClickListener());
        final AlertDialog alertDialog = builder.create();
        // The fonts are set after show(), because the message, title and button views looked up
        // below are created when the dialog is shown. The fonts are loaded from app assets on each
        // call.
        alertDialog.show();
        final Typeface tf = Typeface.createFromAsset(context.getAssets(),"Regular.ttf");
        final Typeface tf3 = Typeface.createFromAsset(context.getAssets(),"Light.ttf");
        final Typeface tf4 = Typeface.createFromAsset(context.getAssets(),"Bold.ttf");
        final TextView messageText = (TextView)alertDialog.findViewById(android.R.id.message);
        final TextView alertTitle = (TextView)alertDialog.findViewById(R.id.alertTitle);
        final Button okButton = (Button)alertDialog.getWindow().findViewById(android.R.id.button1);
        final Button cancelButton = (Button)alertDialog.getWindow().findViewById(android.R.id.button2);
        messageText.setTypeface(tf3);
        alertTitle.setTypeface(tf);
        cancelButton.setTypeface(tf4);
        okButton.setTypeface(tf4);
    }


    public static void showDialog(Context context, String title, String message, OnDismissListener listener)
    {
        Builder builder = new Builder(context,R.style.MyAlertDialogStyle);
        builder.setTitle(title);
        builder.setMessage('\n' + message + '\n');
        builder.setCancelable(false);
        // The title parameter has already been passed to setTitle, so it is reused here to hold
        // the OK label.
        title = "" + context.getResources().getString(R.string.ok_text);
        builder.setPositiveButton(title,new android.content.DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
});
        AlertDialog dialog = builder.create();
        dialog.show();
        // Because the dialog cannot be cancelled, the listener fires when OK closes it or when
        // code dismisses it.
        dialog.setOnDismissListener(listener);
        Typeface tf = Typeface.createFromAsset(context.getAssets(),"Regular.ttf");
        Typeface tf3 = Typeface.createFromAsset(context.getAssets(),"Light.ttf");
        Typeface tf4 = Typeface.createFromAsset(context.getAssets(),"Bold.ttf");
        TextView description = (TextView)dialog.findViewById(android.R.id.message);
        TextView t = (TextView)dialog.findViewById(R.id.alertTitle);
        Button b = (Button)dialog.getWindow().findViewById(android.R.id.button1);
        Button b2 = (Button)dialog.getWindow().findViewById(android.R.id.button2);
        description.setTypeface(tf3);
        t.setTypeface(tf);
        b2.setTypeface(tf4);
        b.setTypeface(tf4);
    }

    /**
     * Deletes depth-first, removing each child and nested folder before its parent, since
     * File.delete cannot remove a non-empty directory. After each delete, the path goes to
     * scanMediaFile with a no-op client so the media store can drop the entry. A file is scanned
     * first and its folder afterwards.
     */
    public static void deleteRecursively(Context context, File directoryOrFile)
    {
        if(directoryOrFile.isDirectory())
        {
            File afile[] = directoryOrFile.listFiles();
            // A listing that fails (no permission, I/O error) gives null: nothing to delete inside.
            if (afile == null) afile = new File[0];
            int j = afile.length;
            for(int i = 0; i < j; i++)
            {
                File file = afile[i];
                deleteRecursively(context, file);
            }

        }
        directoryOrFile.delete();
        scanMediaFile(context, directoryOrFile.getAbsolutePath(), new MediaScannerConnection.MediaScannerConnectionClient() {
            public void onMediaScannerConnected()
            {

            }

            public void onScanCompleted(String s, Uri uri)
            {
            }
        });
    }

    /**
     * The cast truncates: 10.6dp at density 2.0 gives 21.2,
     * which becomes 21.
     */
    public static int dpToPx(Context context, float dp)
    {
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static String getAdjustmentDurationLabel(Context context)
    {
        // The stored index is used directly as a position in the adjustment_duration_array
        // resource, so the default index 1 picks the second label.
        int duration = AppPreferences.getInstance(context).getAdjustmentDuration();
        return context.getResources().getStringArray(R.array.adjustment_duration_array)[duration];
    }

    /**
     * Maps the stored index to a step: 0 gives 10 ms, 1 gives 100 ms, 2 gives 1 s, 3 gives 5 s and
     * 4 gives 60 s. Any other value falls back to 100 ms, the same step as the default index 1.
     */
    public static int getAdjustmentDurationMillis(Context context)
    {
        int duration = AppPreferences.getInstance(context).getAdjustmentDuration();
        if(duration == 0)
            return 10;
        if(duration == 1)
            return 100;
        if(duration == 2)
            return 1000;
        if(duration == 3)
            return 5000;
        if(duration == 4)
            return 60000;
        return 100;
    }

    /**
     * Joins the prefix s, the word Fmusic, the name s1, a space and the current local time as
     * yyyyMMdd_HHmmss. For example, s "/x/" with s1 "Trim" gives "/x/FmusicTrim " followed by the
     * timestamp. No extension is added.
     */
    public static String buildFileName(String s, String s1)
    {
        s = s + "Fmusic" + s1+ " "+new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        return s;
    }

    /**
     * Same pattern as buildFileName but without a prefix: Fmusic, then the name, a space and the
     * timestamp.
     */
    public static String buildTimestampName(String name)
    {
        String name_with_timestamp = (new StringBuilder()).append("Fmusic").append(name).append(" ").append(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date())).toString();
        return name_with_timestamp;
    }

    /**
     * Hours wrap at 24 and milliseconds are dropped, so 83450 gives "01:23" and 3723450 gives
     * "01:02:03". A null argument fails on unboxing.
     */
    public static String formatDurationHms(Long duration)
    {
        String whole = "";
        int second = (int)(duration / 1000L) % 60;
        int minute = (int)(duration / 60000L % 60L);
        int hour = (int)(duration / 3600000L % 24L);
        if(hour == 0)
            whole = String.format("%02d:%02d", new Object[] {
                Integer.valueOf(minute), Integer.valueOf(second)
            });
        else
        if(hour != 0)
            whole = String.format("%02d:%02d:%02d", new Object[] {
                Integer.valueOf(hour), Integer.valueOf(minute), Integer.valueOf(second)
            });
        return whole;
    }

    /**
     * The last field is milliseconds, padded to three digits. For example, 3723450 gives
     * "01:02:03:450".
     */
    public static String formatTimeColonHundredths(Long value)
    {
        int hus = (int)(value % 1000L);
        int second = (int)(value / 1000L) % 60;
        int minute = (int)(value / 60000L % 60L);
        // Hours wrap at 24, so a value of 25 hours shows 01 in the first field.
        int hour = (int)(value / 3600000L % 24L);
        return String.format("%02d", new Object[]{
                Integer.valueOf(hour)
        }) +
                ':' +
                String.format("%02d", new Object[]{
                Integer.valueOf(minute)
        }) +
                ':' +
                String.format("%02d", new Object[]{
                Integer.valueOf(second)
        }) +
                ':' +
                String.format("%03d", new Object[]{
                Integer.valueOf(hus)
        });
    }

    /**
     * Same fields as formatTimeColonHundredths, but the last one follows a dot. For example,
     * 3723450 gives "01:02:03.450".
     */
    public static String formatTimeDotMillis(Long value)
    {
        int hus = (int)(value % 1000L);
        int second = (int)(value / 1000L) % 60;
        int minute = (int)(value / 60000L % 60L);
        int hour = (int)(value / 3600000L % 24L);
        return String.format("%02d:%02d:%02d.%03d", new Object[] {
                Integer.valueOf(hour), Integer.valueOf(minute), Integer.valueOf(second), Integer.valueOf(hus)
        });
    }

    /**
     * Returns the duration in milliseconds as text, or null when the file has no duration entry.
     * release runs whether setDataSource succeeds or throws, and an IOException from release is
     * ignored so it cannot replace the result or the original exception.
     */
    public static String getDurationMetadata(File file){
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        try {
            metaRetriever.setDataSource(file.getAbsolutePath());
            return metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } finally {
            try {
                metaRetriever.release();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Seconds are not wrapped into minutes. For example, 83450 gives "83.450".
     */
    public static String formatSecondsMillis(Long value)
    {
        int hus = (int)(value % 1000L);
        int second = (int)(value / 1000L);
        // The %02d format pads only short values: 5450 gives "05.450".
        return String.format("%02d", new Object[] {
                Integer.valueOf(second)
        }) + '.' + String.format("%03d", new Object[] {
                Integer.valueOf(hus)
        });
    }

    /**
     * Under an hour, the result is m:ss with unpadded minutes: 83450 gives "1:23". From an hour
     * on, it is h:mm:ss with no upper bound on hours: 3723450 gives 62 minutes, split into
     * "1:02:03".
     */
    public static String formatDurationShort(long duration) {
        long seconds = duration / 1000;
        long minutes = seconds / 60;
        seconds = seconds % 60;

        if (minutes < 60)
            return String.format(
                    Locale.getDefault(),
                    "%01d:%02d",
                    minutes,
                    seconds);

        long hours = minutes / 60;
        minutes = minutes % 60;

        return String.format(
                Locale.getDefault(),
                "%d:%02d:%02d",
                hours,
                minutes,
                seconds);
    }



    /**
     * Parses a time of day as an offset from midnight: prefixing the epoch date and using UTC
     * makes getTime() equal to the time itself. With mask "HH:mm:ss", "00:01:30" gives 90000. Text
     * that does not match gives -1 after the stack trace is printed.
     */
    public static long parseTimeToMillis(String timeMask, String time)
    {
        SimpleDateFormat sdf = new SimpleDateFormat((new StringBuilder()).append("yyyy-MM-dd ").append(timeMask).toString());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        long milli;
        try
        {
            Date date = sdf.parse((new StringBuilder()).append("1970-01-01 ").append(time).toString());
            milli = date.getTime();
        }
        catch(ParseException e)
        {
            e.printStackTrace();
            milli = -1L;
        }
        return milli;
    }

    /**
     * Asks the system to index the file at mediaFilePath. Below API 19 it only broadcasts a file
     * URI, and client is never called. From API 19 it broadcasts a content URI from the app's
     * FileProvider and also runs MediaScannerConnection.scanFile, which reports to client. The
     * null MIME type lets the scanner infer the type from the file.
     */
    public static void scanMediaFile(Context context, final String mediaFilePath, MediaScannerConnectionClient client)
    {
        if(Build.VERSION.SDK_INT < 19)
        {
            Intent scanFileIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            scanFileIntent.setData(Uri.fromFile(new File(mediaFilePath)));
            context.sendBroadcast(scanFileIntent);
        } else
        {
            Intent scanFileIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            // The authority is the package name plus ".fileprovider". getUriForFile throws
            // IllegalArgumentException for a path outside the provider's configured roots, so
            // neither request is sent.
            Uri contentUri = FileProvider.getUriForFile(context,(new StringBuilder()).append(context.getApplicationContext().getPackageName()).append(".fileprovider").toString(), new File(mediaFilePath));
            scanFileIntent.setData(contentUri);
            context.sendBroadcast(scanFileIntent);
            MediaScannerConnection.scanFile(context, new String[] {
                    mediaFilePath
            }, null, client);
        }
    }

}
