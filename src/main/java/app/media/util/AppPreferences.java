/*
 * Stores app settings in the default SharedPreferences through a singleton whose constructor fills
 * static fields, so the static accessors work only after getInstance or the constructor has run
 * once. Language and adjustment-duration values are read and written statically, while generic
 * strings and refresh flags go through an instance. All writes are applied asynchronously.
 */
package app.media.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

public final class AppPreferences {
    public static SharedPreferences preferences;
    public static AppPreferences instance;
    public static Context context ;
    public ConnectivityManager connectivityManager = null;


    /**
     * Lazily builds the single instance from the application context, so once it exists, later
     * calls return it without using their argument.
     */
    public static final AppPreferences getInstance(final Context context) {
        if (instance == null) {
            instance = new AppPreferences(context.getApplicationContext());
        }
        return instance;
    }

    public AppPreferences(Context context) {
        AppPreferences.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(AppPreferences.context);
    }

    public final void putString(String name, String value) {
        SharedPreferences.Editor p = preferences.edit();
        p.putString(name, value);
        p.apply();
    }

    public final String getString(String name, String defaultValue) {
        return preferences.getString(name, defaultValue);
    }

    public static java.lang.String getLanguage() {
        return preferences.getString("mstudio_language", "");
    }

    public static void setLanguage(String value) {
        SharedPreferences.Editor p = preferences.edit();
        p.putString("mstudio_language", value);
        // Changing the language also sets the screen-update flag to true in the same edit.
        p.putBoolean("mstudio_update_screen", true);
        p.apply();
        p.commit();
    }

    public void setGenreRefresh(boolean value){
        SharedPreferences.Editor p = preferences.edit();
        p.putBoolean("genre_refresh", value); // value to store
        p.apply();
    }

    public void setPlaylistRefresh(boolean value){
        SharedPreferences.Editor p = preferences.edit();
        p.putBoolean("playlist_refresh", value); // value to store
        p.apply();
    }

    public static int getAdjustmentDuration() {
        return preferences.getInt("mstudio_adjustment_duration", 1);
    }

    public static void setAdjustmentDuration(int value) {
        // Index 5 wraps to 0, so stepping past the last choice (0 to 4 in
        // MediaUtils.getAdjustmentDurationMillis) starts over at the 10 ms step.
        if (value == 5)
            value = 0;
        SharedPreferences.Editor p = preferences.edit();
        p.putInt("mstudio_adjustment_duration", value);
        p.apply();
        p.commit();
    }

}
