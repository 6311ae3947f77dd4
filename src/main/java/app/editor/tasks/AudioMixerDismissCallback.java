/*
 * Reloads the mixer's song list when the action completes, by passing the song loader task's
 * activity to AudioMixerActivity.loadSongs. The task is held only to reach that activity.
 */
package app.editor.tasks;

import app.callback.ActionCallback;

import music.f2bcutter.mp3editor.activity.AudioMixerActivity;

/**
 * Forwards the completed action to the mixer activity.
 */
public class AudioMixerDismissCallback implements ActionCallback {
    public final AudioMixerActivity.SongLoaderTask outer;

    public AudioMixerDismissCallback(AudioMixerActivity.SongLoaderTask obj) {
        this.outer = obj;
    }

    @Override
    public void onComplete() {
        AudioMixerActivity.loadSongs(outer.activity);
    }
}
