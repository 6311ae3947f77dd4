/*
 * Captures the save dialog's widgets when it is built. On each click it passes them, together with
 * the clicked view, to the activity, which does all the work. The listener keeps no state of its
 * own beyond these final references.
 */
package app.editor.tasks;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import music.f2bcutter.mp3editor.activity.TrackSelectorActivity;
import music.f2bcutter.mp3editor.models.Song;

/**
 * Holds the save dialog's fields, the song and a status view, so the click can hand them all to
 * TrackSelectorActivity.onConvertSaveClicked.
 */
public final class TrackSelectorSaveClickListener implements View.OnClickListener {

    public final TrackSelectorActivity trackSelectorActivity;
    public final EditText nameField;
    public final Spinner firstSpinner;
    public final Spinner secondSpinner;
    public final Spinner thirdSpinner;
    public final Dialog dialog;
    public final Song song;
    public final TextView statusView;

    public TrackSelectorSaveClickListener(TrackSelectorActivity trackSelectorActivity, EditText nameField, Spinner firstSpinner, Spinner secondSpinner, Spinner thirdSpinner, Dialog dialog, Song song, TextView statusView) {
        this.trackSelectorActivity = trackSelectorActivity;
        this.nameField = nameField;
        this.firstSpinner = firstSpinner;
        this.secondSpinner = secondSpinner;
        this.thirdSpinner = thirdSpinner;
        this.dialog = dialog;
        this.song = song;
        this.statusView = statusView;
    }

    @Override
    public void onClick(View view) {
        // The three spinners are passed in first, second, third order. They all share the Spinner
        // type, so swapping them would still compile but would mix up their values.
        trackSelectorActivity.onConvertSaveClicked(nameField, firstSpinner, secondSpinner, thirdSpinner, dialog, song, statusView, view);
    }
}
