/*
 * Applies the language picked in LanguageActivity's list. It refreshes the list, reads the
 * FlagPair at the stored position, and compares its key with each language's name as the
 * activity's current strings give it. The first match saves a code through AppPreferences, passes
 * the same code to LanguageActivity.applyLanguage, and stops. A key matching none changes nothing.
 * The adapter's itemCheckListener must be a LanguageListener, whose activity supplies the strings.
 */
package app.editor.tasks;


import app.callback.EmptyListener;
import app.media.util.AppPreferences;
import app.model.FlagPair;

import music.f2bcutter.mp3editor.R;
import music.f2bcutter.mp3editor.activity.LanguageActivity;

public class LanguageSelectRunnable implements Runnable {
    /**
     * Index into holder.items, fixed when the runnable is made.
     */
    public final int position;
    public final LanguageActivity.LanguageAdapter holder;

    public LanguageSelectRunnable(LanguageActivity.LanguageAdapter holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void run() {
        // Refresh list items
        holder.notifyDataSetChanged();

        EmptyListener callback = holder.itemCheckListener;
        FlagPair flagPair = holder.items.get(position);
        // Any other EmptyListener type throws ClassCastException here.
        LanguageActivity.LanguageListener listener = (LanguageActivity.LanguageListener) callback;
        // A null listener ends the run with NullPointerException, which throw null raises.
        if (listener == null) {
            throw null;
        }
        // Keys are compared with names in the current locale's strings. Example: a key equal to
        // getString(R.string.russian_text) saves and applies "ru".
        String identifier = flagPair.key;
        if (listener.activity.getString(R.string.english_text).equals(identifier)) {
            AppPreferences.setLanguage("en");
            LanguageActivity.applyLanguage(listener.activity, "en");
            return;
        }
        identifier = flagPair.key;
        if (listener.activity.getString(R.string.russian_text).equals(identifier)) {
            AppPreferences.setLanguage("ru");
            LanguageActivity.applyLanguage(listener.activity, "ru");
            return;
        }
        identifier = flagPair.key;
        if (listener.activity.getString(R.string.hindi_text).equals(identifier)) {
            AppPreferences.setLanguage("hi");
            LanguageActivity.applyLanguage(listener.activity, "hi");
            return;
        }
        identifier = flagPair.key;
        if (listener.activity.getString(R.string.turkish_text).equals(identifier)) {
            AppPreferences.setLanguage("tr");
            LanguageActivity.applyLanguage(listener.activity, "tr");
            return;
        }
        identifier = flagPair.key;
        if (listener.activity.getString(R.string.spanish_text).equals(identifier)) {
            AppPreferences.setLanguage("es");
            LanguageActivity.applyLanguage(listener.activity, "es");
            return;
        }
        identifier = flagPair.key;
        if (listener.activity.getString(R.string.portugese_text).equals(identifier)) {
            AppPreferences.setLanguage("pt");
            LanguageActivity.applyLanguage(listener.activity, "pt");
            return;
        }
        identifier = flagPair.key;
        if (listener.activity.getString(R.string.german_text).equals(identifier)) {
            AppPreferences.setLanguage("de");
            LanguageActivity.applyLanguage(listener.activity, "de");
            return;
        }
        identifier = flagPair.key;
        if (listener.activity.getString(R.string.korean_text).equals(identifier)) {
            AppPreferences.setLanguage("ko");
            LanguageActivity.applyLanguage(listener.activity, "ko");
            return;
        }
        identifier = flagPair.key;
        if (listener.activity.getString(R.string.french_text).equals(identifier)) {
            AppPreferences.setLanguage("fr");
            LanguageActivity.applyLanguage(listener.activity, "fr");
            return;
        }
        identifier = flagPair.key;
        if (listener.activity.getString(R.string.japanese_text).equals(identifier)) {
            AppPreferences.setLanguage("ja");
            LanguageActivity.applyLanguage(listener.activity, "ja");
            return;
        }
        identifier = flagPair.key;
        if (listener.activity.getString(R.string.polish_text).equals(identifier)) {
            AppPreferences.setLanguage("pl");
            LanguageActivity.applyLanguage(listener.activity, "pl");
            return;
        }
        identifier = flagPair.key;
        if (listener.activity.getString(R.string.indonesian_text).equals(identifier)) {
            // Indonesian is stored and applied as "in".
            AppPreferences.setLanguage("in");
            LanguageActivity.applyLanguage(listener.activity, "in");
            return;
        }
    }
}
