package app.editor.tasks;

import d.b.b.a.a;

import app.callback.EmptyListener;
import app.media.util.AppPreferences;
import app.model.FlagPair;

import music.f2bcutter.mp3editor.R;
import music.f2bcutter.mp3editor.activity.LanguageActivity;

/**
 * Applies the language picked at one row of the language list: stores its code in AppPreferences,
 * then applies it to the listener's activity.
 */
public class LanguageSelectRunnable implements Runnable {
    public final int position;
    public final LanguageActivity.LanguageHolder holder;

    public LanguageSelectRunnable(LanguageActivity.LanguageHolder holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void run() {
        // Refresh list items
        holder.a_4.a();

        EmptyListener callback = holder.listener;
        FlagPair flagPair = holder.items.get(position);
        // The holder's listener must be a LanguageActivity.LanguageListener; any other type throws
        // ClassCastException on this cast.
        LanguageActivity.LanguageListener listener = (LanguageActivity.LanguageListener) callback;
        if (listener == null) {
            // Throwing null raises a NullPointerException, so selection stops here when there is
            // no listener.
            throw null;
        }
        String identifier = flagPair.key;
        // Checks run in this order and the first match returns. A key matching none of them
        // changes neither the stored language nor the activity.
        if (a.F(listener.activity, R.string.english_text, identifier)) {
            AppPreferences.setLanguage("en");
            LanguageActivity.applyLanguage(listener.activity, "en");
            return;
        }
        identifier = flagPair.key;
        if (a.F(listener.activity, R.string.russian_text, identifier)) {
            AppPreferences.setLanguage("ru");
            LanguageActivity.applyLanguage(listener.activity, "ru");
            return;
        }
        identifier = flagPair.key;
        if (a.F(listener.activity, R.string.hindi_text, identifier)) {
            AppPreferences.setLanguage("hi");
            LanguageActivity.applyLanguage(listener.activity, "hi");
            return;
        }
        identifier = flagPair.key;
        if (a.F(listener.activity, R.string.turkish_text, identifier)) {
            AppPreferences.setLanguage("tr");
            LanguageActivity.applyLanguage(listener.activity, "tr");
            return;
        }
        identifier = flagPair.key;
        if (a.F(listener.activity, R.string.spanish_text, identifier)) {
            AppPreferences.setLanguage("es");
            LanguageActivity.applyLanguage(listener.activity, "es");
            return;
        }
        identifier = flagPair.key;
        if (a.F(listener.activity, R.string.portugese_text, identifier)) {
            AppPreferences.setLanguage("pt");
            LanguageActivity.applyLanguage(listener.activity, "pt");
            return;
        }
        identifier = flagPair.key;
        if (a.F(listener.activity, R.string.german_text, identifier)) {
            AppPreferences.setLanguage("de");
            LanguageActivity.applyLanguage(listener.activity, "de");
            return;
        }
        identifier = flagPair.key;
        if (a.F(listener.activity, R.string.korean_text, identifier)) {
            AppPreferences.setLanguage("ko");
            LanguageActivity.applyLanguage(listener.activity, "ko");
            return;
        }
        identifier = flagPair.key;
        if (a.F(listener.activity, R.string.french_text, identifier)) {
            AppPreferences.setLanguage("fr");
            LanguageActivity.applyLanguage(listener.activity, "fr");
            return;
        }
        identifier = flagPair.key;
        if (a.F(listener.activity, R.string.japanese_text, identifier)) {
            AppPreferences.setLanguage("ja");
            LanguageActivity.applyLanguage(listener.activity, "ja");
            return;
        }
        identifier = flagPair.key;
        if (a.F(listener.activity, R.string.polish_text, identifier)) {
            AppPreferences.setLanguage("pl");
            LanguageActivity.applyLanguage(listener.activity, "pl");
            return;
        }
        identifier = flagPair.key;
        if (a.F(listener.activity, R.string.indonesian_text, identifier)) {
            AppPreferences.setLanguage("in");
            LanguageActivity.applyLanguage(listener.activity, "in");
            return;
        }
    }
}
