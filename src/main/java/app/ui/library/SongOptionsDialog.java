/*
 * withSong puts the Song in the fragment's arguments, and onCreateView reads it back from there to
 * wire up two actions. Play hands the song's id to AppConfig.playAll as a one-song queue and then
 * closes the dialog. Preview uses a local MediaPlayer held in previewPlayer; tapping it again, the
 * track ending, a prepare failure and dismissing the dialog all lead to stopPreview, which
 * releases the player and resets the label.
 */
package app.ui.library;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import app.media.util.MediaGroup;
import app.playback.ipc.AppConfig;

import music.f2bcutter.mp3editor.MstudioApp;
import music.f2bcutter.mp3editor.R;
import music.f2bcutter.mp3editor.models.Song;

/**
 * The Play action of a song row in the tools' song lists: Play hands the song to the music player
 * (AppConfig), Preview plays the file here until tapped again or the dialog closes.
 */
public class SongOptionsDialog extends DialogFragment {
    /**
     * Non-null only between a successful prepare and the next stopPreview; the click handler uses
     * it to tell a start tap from a stop tap.
     */
    public MediaPlayer previewPlayer;
    public TextView previewText;

    /**
     * Kept in the arguments Bundle, which the Fragment framework restores when it recreates the
     * dialog, so the song survives recreation.
     */
    public SongOptionsDialog withSong(Song song) {
        Bundle args = new Bundle();
        args.putParcelable("song", song);
        setArguments(args);
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title bar is removed here because the layout shows its own title view.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View root = inflater.inflate(R.layout.song_options_dialog, container, false);
        final Song song = getArguments().getParcelable("song");
        ((TextView) root.findViewById(R.id.SongOptionsTitle)).setText(song.title);
        previewText = root.findViewById(R.id.PreviewTextView);
        root.findViewById(R.id.PlayTextView).setOnClickListener(v -> {
            // One-song queue: position 0, sourceId -1, MediaGroup.NA, no shuffle. With no service
            // bound nothing plays, but the dialog still closes.
            AppConfig.playAll(getActivity(), new long[]{song.id}, 0, -1, MediaGroup.NA, false);
            dismiss();
        });
        previewText.setOnClickListener(v -> {
            if (previewPlayer != null) {
                stopPreview();
                return;
            }
            previewPlayer = MstudioApp.createMediaPlayer(getActivity());
            try {
                // prepare is synchronous, so the file is loaded on the main thread before playback
                // starts.
                previewPlayer.setDataSource(song.path);
                previewPlayer.prepare();
            } catch (Exception e) {
                // Releases the half-set-up player and resets the label, so the next tap starts
                // fresh.
                stopPreview();
                Toast.makeText(getActivity(), R.string.play_error, Toast.LENGTH_SHORT).show();
                return;
            }
            // Set only after a successful prepare; when the track ends, the label returns to its
            // preview text.
            previewPlayer.setOnCompletionListener(mp -> stopPreview());
            previewPlayer.start();
            previewText.setText(R.string.stop_preview_text);
        });
        return root;
    }

    /**
     * With no player this only resets the label.
     */
    public void stopPreview() {
        if (previewPlayer != null) {
            previewPlayer.release();
            previewPlayer = null;
        }
        previewText.setText(R.string.preview_text);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Stops and releases a running preview when the dialog closes, so its audio does not
        // outlive the dialog.
        if (previewPlayer != null) {
            stopPreview();
        }
    }
}
