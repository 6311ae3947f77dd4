package app.editor.tasks;

import app.callback.ActionCallback;

import music.f2bcutter.mp3editor.activity.AudioMixerActivity;

/**
 * Forwards the completed action to the mixer activity.
 */
public class AudioMixerDismissCallback implements ActionCallback {
    public final AudioMixerActivity.MixerHandler outer;

    public AudioMixerDismissCallback(AudioMixerActivity.MixerHandler obj) {
        this.outer = obj;
    }

    /**
     * outer.activity is read when the action completes, not when this callback is built.
     */
    @Override
    public void onComplete() {
        AudioMixerActivity.handleDismiss(outer.activity);
    }
}
