/*
 * Shows a screen where the user picks the app's display language from a radio list of twelve
 * languages and offers a mail link for translation help. onCreate reads the stored language code,
 * or the device language when none is stored, and marks the matching row as checked. A tap on a
 * row goes from the adapter's onItemChecked to a LanguageSelectRunnable posted on the UI thread.
 * applyLanguage switches the base resources to a new locale and restarts this activity with its
 * own intent. When the "mstudio_update_screen" preference is set, leaving the screen opens the
 * dashboard as a fresh task instead of just finishing.
 */
package music.f2bcutter.mp3editor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;

import app.editor.core.ads.AdHelper;
import com.google.android.gms.ads.AdView;
import app.callback.EmptyListener;
import app.model.FlagPair;
import app.editor.tasks.LanguageSelectRunnable;
import app.media.util.AppPreferences;

import java.util.ArrayList;
import java.util.Locale;

import music.f2bcutter.mp3editor.MstudioApp;
import music.f2bcutter.mp3editor.R;
import common.util.ImageUtils;

public class LanguageActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public RecyclerView recyclerView;
    public TextView noteHelpText;
    public LanguageAdapter adapter;
    public ArrayList<FlagPair> languages;
    public String currentLanguage = "";

    public LinearLayout bannerLayout;
    public AdView adView;

    @Override
    public void onBackPressed() {
        AppPreferences.getInstance(LanguageActivity.this);
        // With the flag set, finishAffinity clears this task's activities so the dashboard becomes
        // the only screen; otherwise the screen just closes and returns to its caller.
        if (AppPreferences.preferences.getBoolean("mstudio_update_screen", false)) {
            Intent i = new Intent(LanguageActivity.this, DashboardActivity.class);
            startActivity(i);
            overridePendingTransition(0, 0);
            finishAffinity();
        } else finish();
        AppPreferences.getInstance(LanguageActivity.this);
        // The flag is reset after either branch, so it redirects to the dashboard once and a later
        // back press just finishes.
        SharedPreferences.Editor editor = AppPreferences.preferences.edit();
        editor.putBoolean("mstudio_update_screen", false);
        editor.apply();
        editor.commit();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The locale becomes the JVM default and the base context's resources configuration, and then
     * the activity restarts so the layout and strings load again in the new language.
     */
    public static void applyLanguage(final LanguageActivity context, final String languageString) {
        Locale myLocale = new Locale(languageString);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        // Configuration.setLocale exists from API 17 on; older releases only have the public
        // locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(myLocale);
        } else {
            config.locale = myLocale;
        }
        context.getBaseContext().getResources()
                .updateConfiguration(config, context.getBaseContext().getResources().getDisplayMetrics());
        // Reusing getIntent() relaunches the same screen with the same extras; NO_ANIMATION and
        // the zero transition hide the restart.
        Intent refresh = context.getIntent();
        refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.finish();
        context.startActivity(refresh);
        context.overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView and before the string lookups below, so any locale it applies
        // is used for them.
        MstudioApp.applyLanguage(this);
        setContentView(R.layout.activity_language);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        bannerLayout = (LinearLayout) findViewById(R.id.TopbannerLayout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        noteHelpText = (TextView) findViewById(R.id.NoteHelpLang);

        // Toolbar setup is skipped if the layout has no view with this id.
        if (toolbar != null) {

            setSupportActionBar(toolbar);
            ImageUtils.setupToolbar(LanguageActivity.this, toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getResources().getString(R.string.change_lang));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
            }
        }


        // The banner container is only made visible when a banner was actually created.
        if (MstudioApp.shouldShowAds(LanguageActivity.this)) {

            adView = AdHelper.createBannerAd(LanguageActivity.this);
            if (adView != null) {
                View view = findViewById(R.id.BannerAdLinearLayout);
                view.setVisibility(View.VISIBLE);
                bannerLayout.addView(adView);
            }
        }


        //initialize data
        languages = new ArrayList<>();
        AppPreferences.getInstance(LanguageActivity.this);
        currentLanguage = AppPreferences.getLanguage();
        // An empty stored code means nothing was chosen yet, so the device language is used to
        // decide which row starts checked.
        if (currentLanguage.isEmpty())
            currentLanguage = Locale.getDefault().getLanguage();
        // Each row is checked only if its code equals currentLanguage; for "ru" only the second
        // row (index 1) is checked, and for a code not listed here no row is checked.
        languages.add(new FlagPair(getResources().getString(R.string.english_text), currentLanguage.contentEquals("en")));
        languages.add(new FlagPair(getResources().getString(R.string.russian_text), currentLanguage.contentEquals("ru")));
        languages.add(new FlagPair(getResources().getString(R.string.hindi_text), currentLanguage.contentEquals("hi")));
        languages.add(new FlagPair(getResources().getString(R.string.turkish_text), currentLanguage.contentEquals("tr")));
        languages.add(new FlagPair(getResources().getString(R.string.spanish_text), currentLanguage.contentEquals("es")));
        // Indonesian is matched as "in", the legacy code that Locale.getLanguage() reports for it.
        languages.add(new FlagPair(getResources().getString(R.string.indonesian_text), currentLanguage.contentEquals("in")));
        languages.add(new FlagPair(getResources().getString(R.string.portugese_text), currentLanguage.contentEquals("pt")));
        languages.add(new FlagPair(getResources().getString(R.string.german_text), currentLanguage.contentEquals("de")));
        languages.add(new FlagPair(getResources().getString(R.string.korean_text), currentLanguage.contentEquals("ko")));
        languages.add(new FlagPair(getResources().getString(R.string.french_text), currentLanguage.contentEquals("fr")));
        languages.add(new FlagPair(getResources().getString(R.string.japanese_text), currentLanguage.contentEquals("ja")));
        languages.add(new FlagPair(getResources().getString(R.string.polish_text), currentLanguage.contentEquals("pl")));

        adapter = new LanguageAdapter(this, languages);
        recyclerView.setAdapter(adapter);

        // 1 = vertical orientation
        DividerItemDecoration itemDecor = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecor.setDrawable(ContextCompat.getDrawable(this, R.drawable.list_divider));
        recyclerView.addItemDecoration(itemDecor);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The listener is assigned after the adapter is attached; its only effect shown here is
        // being stored on the adapter.
        adapter.itemCheckListener = new LanguageListener(this);


        String text = "Help translate Mstudio Mp3 Editor to your own language Here";
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent Email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "contact@developer.example", null));
                Email.putExtra(Intent.EXTRA_SUBJECT, "Fmusic Translate");
                Email.putExtra(Intent.EXTRA_TEXT, "I would like to help translate Mstudio mp3 Editor in my own language ");
                startActivity(Intent.createChooser(Email, "Choose an Email client :"));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        }, 55, 59, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        noteHelpText.setText(ss);
        // Without LinkMovementMethod the ClickableSpan gets no touch events; the transparent
        // highlight color hides the tap highlight.
        noteHelpText.setMovementMethod(LinkMovementMethod.getInstance());
        noteHelpText.setHighlightColor(Color.TRANSPARENT);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Banner pause, resume and destroy follow this activity's lifecycle in these three
        // callbacks.
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar's up arrow goes through onBackPressed so the dashboard redirect and flag
        // reset apply to it as well.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }

    }

    /**
     * The list's pick listener: LanguageSelectRunnable stores the picked language and restarts
     * this activity in it.
     */
    public static class LanguageListener implements EmptyListener {
        public final LanguageActivity activity;

        public LanguageListener(LanguageActivity activity) {
            this.activity = activity;
        }
    }

    public class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public EmptyListener itemCheckListener;

        /**
         * Set during binding to the row whose item is enabled; onItemChecked unchecks that row
         * when another row is picked.
         */
        public int selectedPosition = 0;

        public final ArrayList<FlagPair> items;


        public LanguageAdapter(Context context, ArrayList<FlagPair> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return new LanguageViewHolder(layoutInflater.inflate(R.layout.languague_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            FlagPair item = items.get(position);
            final LanguageViewHolder languageViewHolder = (LanguageViewHolder) holder;
            languageViewHolder.radioButton.setText(item.key);
            // A Typeface is loaded from the "Light.ttf" asset on every bind.
            Typeface tf = Typeface.createFromAsset(getAssets(), "Light.ttf");
            languageViewHolder.radioButton.setTypeface(tf);

            // The old listener is removed first, because a recycled holder still carries the
            // listener of its previous position and setChecked would otherwise fire it.
            languageViewHolder.radioButton.setOnCheckedChangeListener(null);
            languageViewHolder.radioButton.setChecked(item.enabled);

            if (item.enabled) {
                selectedPosition = position;
            }

            // The lambda captures this bind's position, so a later check reports the row that is
            // bound now.
            languageViewHolder.radioButton.setOnCheckedChangeListener(((buttonView, isChecked) -> onItemChecked(position, buttonView, isChecked)));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Only a check event does anything; the uncheck that a RadioButton fires is ignored. Both
         * list entries are replaced with new FlagPair copies, the old selection with enabled false
         * and the new one with true, before the runnable is posted.
         */
        public void onItemChecked(int position, CompoundButton button, boolean isSelected) {
            if (isSelected) {
                FlagPair f = new FlagPair(items.get(selectedPosition).key, false);
                items.set(selectedPosition, f);

                FlagPair fp = new FlagPair(items.get(position).key, true);
                items.set(position, fp);

                runOnUiThread(new LanguageSelectRunnable(this, position));
            }
        }


        public class LanguageViewHolder extends RecyclerView.ViewHolder {
            public final RadioButton radioButton;


            public LanguageViewHolder(View itemView) {
                super(itemView);
                radioButton = (RadioButton) itemView.findViewById(R.id.LanguageRadioButton);
            }
        }
    }


}
