/*
 * Settings screen built from the pref_recoder XML. The "sample_rate" preference, and on API 21 and
 * up the "encoding" preference, are bound to summaryUpdater so their summaries show the stored
 * value, and their titles and summaries are restyled with fonts loaded from the app's assets.
 * Below API 21 the encoding preference is removed from the screen.
 */
package app.ui.library;

import android.graphics.Typeface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.text.SpannableStringBuilder;

import app.media.util.AppPreferences;

import music.f2bcutter.mp3editor.R;
import music.f2bcutter.mp3editor.utils.CustomTypefaceSpan;

public class SettingsFragment extends PreferenceFragment {
    /**
     * Shared listener that turns a new value into summary text: a ListPreference shows the entry
     * label for the value, or no summary when the value is not among its entry values (index -1);
     * a RingtonePreference shows the ringtone's title, or none when the URI resolves to no
     * ringtone; anything else shows the raw string. Returning true lets every change be saved.
     */
    public static final Preference.OnPreferenceChangeListener summaryUpdater = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object obj) {
            String stringValue = obj.toString();
            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                int n = listPreference.findIndexOfValue(stringValue);
                preference.setSummary(n >= 0 ? listPreference.getEntries()[n] : null);
            } else if (preference instanceof RingtonePreference) {
                Ringtone ringtone = RingtoneManager.getRingtone(preference.getContext(), Uri.parse(stringValue));
                if (ringtone == null) {
                    preference.setSummary(null);
                } else {
                    preference.setSummary(ringtone.getTitle(preference.getContext()));
                }
            } else {
                preference.setSummary(stringValue);
            }
            return true;
        }
    };
    public Preference encodingPreference;

    public final void bindPreference(Preference preference) {
        applyTypefaces(preference);
        preference.setOnPreferenceChangeListener(summaryUpdater);
        // Called once directly with the stored string value so the summary is filled in before the
        // user changes anything.
        summaryUpdater.onPreferenceChange(preference, String.class.cast(PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), "")));
    }

    public final void applyTypefaces(Preference preference) {
        // Both fonts are loaded from assets on every call. Titles get Regular and summaries Light;
        // flag 34 is Spanned.SPAN_EXCLUSIVE_INCLUSIVE, and each span covers the whole text.
        Typeface createFromAsset = Typeface.createFromAsset(getActivity().getAssets(), "Light.ttf");
        Typeface createFromAsset2 = Typeface.createFromAsset(getActivity().getAssets(), "Regular.ttf");
        CustomTypefaceSpan customTypefaceSpan = new CustomTypefaceSpan("", createFromAsset);
        CustomTypefaceSpan customTypefaceSpan2 = new CustomTypefaceSpan("", createFromAsset2);
        if (preference.getTitle() != null) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(preference.getTitle().toString());
            spannableStringBuilder.setSpan(customTypefaceSpan2, 0, spannableStringBuilder.length(), 34);
            preference.setTitle(spannableStringBuilder);
        }
        if (preference.getSummary() != null) {
            SpannableStringBuilder spannableStringBuilder2 = new SpannableStringBuilder(preference.getSummary().toString());
            spannableStringBuilder2.setSpan(customTypefaceSpan, 0, spannableStringBuilder2.length(), 34);
            preference.setSummary(spannableStringBuilder2);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        addPreferencesFromResource(R.xml.pref_recoder);
        AppPreferences.getInstance(getActivity());
        this.encodingPreference = findPreference("encoding");
        // Styled before the version check; on API 21 and up bindPreference applies the fonts a
        // second time.
        applyTypefaces(this.encodingPreference);
        if (Build.VERSION.SDK_INT < 21) {
            getPreferenceScreen().removePreference(this.encodingPreference);
        } else {
            bindPreference(this.encodingPreference);
        }
        bindPreference(findPreference("sample_rate"));
    }
}
