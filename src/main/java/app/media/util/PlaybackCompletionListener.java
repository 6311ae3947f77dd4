/*
 * When playback completes, logs the callback and stores the current wall-clock milliseconds in
 * SeekTestState.endTime.
 */
package app.media.util;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.util.Log;

public final class PlaybackCompletionListener implements OnCompletionListener {
    public synchronized void onCompletion(MediaPlayer mediaplayer) {
        Log.i("MstudioRingtoneMaker", "Got callback");
        SeekTestState.endTime=System.currentTimeMillis();
    }

    public PlaybackCompletionListener() {
    }
}
