/*
 * Sets up the application at startup: it prepares permissions, an image loader whose network
 * downloads depend on user preferences, ads, default preference values and the saved display
 * language. It also offers static helpers that other screens share, including request codes, ad
 * eligibility, a network check, a media player factory and a lookup table of command-line
 * fragments. The ordering inside onCreate matters: the image loader configuration is fully built
 * before ImageLoader is initialised. The stored language is applied last, after preference
 * defaults exist.
 */
package music.f2bcutter.mp3editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.AdRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import app.permission.PermissionHelper;
import app.media.util.AppPreferences;
import app.editor.core.ads.AdHelper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Locale;

public class MstudioApp extends MultiDexApplication {
    /**
     * Public, non-final request codes in which each value equals the number in its name, so every
     * screen can match a result to the request that started it.
     */
    public static int requestCode11 = 11;
    public static int requestCode22 = 22;
    public static int requestCode33 = 33;
    public static int requestCode44 = 44;
    public static int requestCode55 = 55;
    public static int requestCode66 = 66;
    public static int requestCode77 = 77;
    public static int requestCode88 = 88;
    public static int requestCode99 = 99;
    public static int requestCode101 = 101;
    public static int requestCode111 = 111;
    public static int requestCode121 = 121;
    public static int requestCode131 = 131;
    public static int requestCode141 = 141;
    public static int requestCode151 = 151;
    public static int requestCode161 = 161;
    public static int requestCode171 = 171;
    public static int requestCode181 = 181;
    public static int requestCode2011 = 2011;
    public static int requestCode2022 = 2022;
    public static int requestCode2033 = 2033;

    /**
     * getInstance is called before the static getLanguage read, and its return value is discarded.
     * An empty stored language returns early and leaves the locale alone. Otherwise, for example
     * "de", it becomes the JVM default locale and is pushed into the resources through a fresh
     * Configuration whose only field set is locale.
     */
    public static void applyLanguage(Context context) {
        AppPreferences.getInstance(context);
        String str = AppPreferences.getLanguage();
        if (str.isEmpty()) {
            return;
        }
        Locale locale = new Locale(str);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

    /**
     * Builds a new request on every call rather than reusing one.
     */
    public static AdRequest createAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("");
        return builder.build();
    }

    /** Ads are shown to users who have not paid, and only while a network is up. */
    public static boolean shouldShowAds(Context context) {
        return !AdHelper.isPremium(context) && isNetworkAvailable(context);
    }

    /**
     * Type 0 is the mobile network and type 1 is Wi-Fi. Mobile is checked first, and Wi-Fi is
     * consulted only when mobile is absent or not CONNECTED. Any exception, such as a missing
     * service, is printed and reported as no network.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(0);
            if (networkInfo == null || networkInfo.getState() != NetworkInfo.State.CONNECTED) {
                NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(1);
                return wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * On API 19 and later, builds a SubtitleController by reflection with a null time provider and
     * a null listener. It then sets the controller's private mHandler to a Handler bound to the
     * calling thread's looper and attaches the controller through setSubtitleAnchor with a null
     * anchor. Any failure, such as a missing class, missing method or no looper, is swallowed and
     * the plain player is returned.
     */
    public static MediaPlayer createMediaPlayer(Context context) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        if (Build.VERSION.SDK_INT >= 19) {
            // Attach a SubtitleController with a Handler to the player via reflection
            try {
                Class<?> timeProviderClass = Class.forName("android.media.MediaTimeProvider");
                Class<?> controllerClass = Class.forName("android.media.SubtitleController");
                Class<?> anchorClass = Class.forName("android.media.SubtitleController$Anchor");
                Class<?> listenerClass = Class.forName("android.media.SubtitleController$Listener");
                Object controller = controllerClass.getConstructor(Context.class, timeProviderClass, listenerClass).newInstance(context, null, null);
                Field declaredField = controllerClass.getDeclaredField("mHandler");
                declaredField.setAccessible(true);
                try {
                    try {
                        declaredField.set(controller, new Handler());
                    } catch (IllegalAccessException e) {
                        // Returning here skips setSubtitleAnchor, but the finally block still
                        // restores the field's accessibility first.
                        return mediaPlayer;
                    }
                } finally {
                    declaredField.setAccessible(false);
                }
                mediaPlayer.getClass().getMethod("setSubtitleAnchor", controllerClass, anchorClass).invoke(mediaPlayer, controller, null);
            } catch (Exception ignored) {
            }
        }
        return mediaPlayer;
    }

    /**
     * Maps fixed keys to FFmpeg argument fragments that callers join into a command. For example,
     * "mixer_fourth" gives "libmp3lame", and "tempo_tag" gives "atempo=", which expects a number
     * appended. Any unknown key yields an empty string, and a null key throws because
     * contentEquals is called on it.
     */
    public static String getCommandValue(String str) {
        return str.contentEquals("inapp_purchase") ? "example_product_id" : str.contentEquals("mixer_first") ? "filter_complex" : str.contentEquals("mixer_second") ? "map" : str.contentEquals("mixer_third") ? "acodec" : str.contentEquals("mixer_fourth") ? "libmp3lame" : str.contentEquals("newvn_tag") ? "vn" : str.contentEquals("mixer_seven_cmd") ? "asetpts=PTS-STARTPTS[aud1]" : str.contentEquals("mixer_seven_cmd_second") ? "asetpts=PTS-STARTPTS[aud2]" : str.contentEquals("mixer_atrim_cmd") ? "[0:a]atrim" : str.contentEquals("mixer_atrim_cmd_second") ? "[1:a]atrim" : str.contentEquals("mixer_volume_cmd") ? "[aud1]volume" : str.contentEquals("mixer_mapout_cmd") ? "[out]" : str.contentEquals("mixer_longest_cmd") ? "[a1];[a0][a1]amix=inputs=2:duration=longest[out]" : str.contentEquals("mixer_shortest_cmd") ? "[a1];[a0][a1]amix=inputs=2:duration=shortest[out]" : str.contentEquals("mixer_volume_cmd_second") ? "[aud2]volume" : str.contentEquals("metadata_tag") ? "metadata" : str.contentEquals("samplerate_tag") ? "ar" : str.contentEquals("bitrate_tag") ? "b:a" : str.contentEquals("cnvrt_catag") ? "c:a" : str.contentEquals("output_formate") ? "" : str.contentEquals("concat_merge") ? "concat" : str.contentEquals("concat_merge_second") ? ":v=0:a=1[out]" : str.contentEquals("map_metatdata") ? "map_metadata" : str.contentEquals("merge_presenttype") ? "preset" : str.contentEquals("merge_present_value") ? "veryfast" : str.contentEquals("cnvrt_tag") ? "strict" : str.contentEquals("cnvrt_tag_value") ? "experimental" : str.contentEquals("mixer_accmd") ? "ac" : str.contentEquals("cnvrt_aactag_value") ? "aac" : str.contentEquals("tempo_tag") ? "atempo=" : str.contentEquals("pitch_tag") ? ",asetrate=" : str.contentEquals("pitch_filter") ? "filter:a" : str.contentEquals("video_filter") ? "" : "";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Permissions are initialised before anything else in startup.
        PermissionHelper.init(this);
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(getApplicationContext());
        // Artist images are loaded only when enabled and, unless mobile data is allowed, only over Wi-Fi
        builder.imageDownloader(new BaseImageDownloader(getApplicationContext()) {
            // Captured once when the downloader is constructed, and later used to cache the
            // ConnectivityManager across downloads.
            public final AppPreferences appPrefs;

            {
                this.appPrefs = AppPreferences.getInstance(MstudioApp.this);
            }

            @Override
            public InputStream getStreamFromNetwork(String str, Object obj) throws IOException {
                boolean allowed;
                AppPreferences appPreferences = this.appPrefs;
                SharedPreferences sharedPreferences = AppPreferences.preferences;
                if (sharedPreferences.getBoolean("artist_image", true)) {
                    allowed = true;
                    if (!sharedPreferences.getBoolean("artist_image_mobile", false)) {
                        // The manager is fetched lazily on first use and then reused.
                        if (appPreferences.connectivityManager == null) {
                            appPreferences.connectivityManager = (ConnectivityManager) AppPreferences.context.getSystemService("connectivity");
                        }
                        NetworkInfo activeNetworkInfo = appPreferences.connectivityManager.getActiveNetworkInfo();
                        if (activeNetworkInfo == null || activeNetworkInfo.getType() != 1) {
                            allowed = false;
                        }
                    }
                } else {
                    allowed = false;
                }
                if (!allowed) {
                    throw new IOException();
                }
                return super.getStreamFromNetwork(str, obj);
            }
        });
        ImageLoaderConfiguration config = builder.build();
        // The AdHelper instance is not kept; only its constructor runs.
        new AdHelper(this);
        ImageLoader.getInstance().init(config);
        // The false argument makes these XML defaults apply only if they have not been applied
        // before, so they never overwrite values the user has changed.
        androidx.preference.PreferenceManager.setDefaultValues(this, R.xml.pref_recoder, false);
        applyLanguage(getApplicationContext());
    }
}
