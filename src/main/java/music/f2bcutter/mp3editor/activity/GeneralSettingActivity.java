/*
 * Shows the general settings screen. Its rows open the language screen, the cutter-style screen, a
 * privacy policy page, the app's store listing, or a feedback handler, and an optional banner ad
 * sits above them. The language row's subtitle names the stored language. onCreate fills it in,
 * using the device language when nothing is stored, and onResume reads the stored value again so a
 * choice made in LanguageActivity shows on return. The banner follows the activity lifecycle
 * through pause, resume and destroy.
 */
package music.f2bcutter.mp3editor.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import common.util.ImageUtils;
import com.google.android.gms.ads.AdView;

import app.editor.core.ads.AdHelper;
import app.editor.tasks.GeneralSettingAboutClickListener;
import app.media.util.AppPreferences;

import java.util.Locale;

import music.f2bcutter.mp3editor.MstudioApp;
import music.f2bcutter.mp3editor.R;

/**
 * The views are bound once in onCreate and are used there and in onResume; languageCode starts as
 * "en" and is overwritten from preferences in both methods.
 */
public class GeneralSettingActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public AdView bannerAd;
    public LinearLayout bannerLayout,feedbackLayout;
    public LinearLayout privacyPolicyLayout,rateUsLayout,donateLayout;
    public LinearLayout languageLayout,cutterStyleLayout;
    public TextView languageText;
    public String languageCode="en";



    /**
     * ACTION_SENDTO with a mailto Uri limits the targets to apps that handle that scheme, and the
     * chooser lets the user pick one. The subject is fixed.
     */
    public void sendFeedbackEmail(View v) {

        String emailAddress="feedback@mail.example";

        Intent Email = new Intent(Intent.ACTION_SENDTO);
        Email.setData(Uri.fromParts("mailto",emailAddress,null));
        Email.putExtra(Intent.EXTRA_SUBJECT, "Fmusic Feedback");
        startActivity(Intent.createChooser(Email, "Choose an Email client :"));

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MstudioApp.applyLanguage(GeneralSettingActivity.this);

        setContentView(R.layout.activity_general_setting);

        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null)
        {
            setSupportActionBar(toolbar);
            ImageUtils.setupToolbar(this, toolbar);

            if (getSupportActionBar() != null)
            {
                getSupportActionBar().setTitle(getResources().getString(R.string.general_setting_text));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
            }
        }

        bannerLayout=findViewById(R.id.TopbannerLayout);
        languageText=findViewById(R.id.ChangelanguageSubTextview);
        languageLayout=findViewById(R.id.ChangelanguageLinearLayout);
        cutterStyleLayout=findViewById(R.id.ChangeCutterStyleLinearLayout);
        privacyPolicyLayout = findViewById(R.id.PrivacypolicyLinearLayout);
        rateUsLayout = findViewById(R.id.RateUsLinearLayout);
        feedbackLayout = findViewById(R.id.FeedbackLinearLayout);
        donateLayout = findViewById(R.id.DonateLinearLayout);

        // The banner is added only when ads apply and AdHelper returns a view; bannerAd stays null
        // otherwise, which the lifecycle methods check.
        if (MstudioApp.shouldShowAds(GeneralSettingActivity.this))
        {
            bannerAd=AdHelper.createBannerAd(this);

            if (bannerAd!=null)
            {
                findViewById(R.id.BannerAdLinearLayout).setVisibility(View.VISIBLE);
                bannerLayout.addView(bannerAd);
            }
        }

        // getInstance receives this context before the static getLanguage read, the same order
        // used in onResume. An empty stored value falls back to the device locale's language code.
        AppPreferences.getInstance(GeneralSettingActivity.this);
        languageCode=AppPreferences.getLanguage();

        if (languageCode.isEmpty())
        {
            languageCode=Locale.getDefault().getLanguage();
        }

        // Maps the code to its display string, so "de" shows german_text. A code outside these
        // twelve leaves the subtitle as the layout set it. Locale.getLanguage reports Indonesian
        // with the older code "in", which the last branch matches.
        if (languageCode.contentEquals("en")) languageText.setText(getResources().getString(R.string.english_text));
        else if (languageCode.contentEquals("ru")) languageText.setText(getResources().getString(R.string.russian_text));
        else if (languageCode.contentEquals("hi")) languageText.setText(getResources().getString(R.string.hindi_text));
        else if (languageCode.contentEquals("tr")) languageText.setText(getResources().getString(R.string.turkish_text));
        else if (languageCode.contentEquals("es")) languageText.setText(getResources().getString(R.string.spanish_text));
        else if (languageCode.contentEquals("pt")) languageText.setText(getResources().getString(R.string.portugese_text));
        else if (languageCode.contentEquals("de")) languageText.setText(getResources().getString(R.string.german_text));
        else if (languageCode.contentEquals("ko")) languageText.setText(getResources().getString(R.string.korean_text));
        else if (languageCode.contentEquals("fr")) languageText.setText(getResources().getString(R.string.french_text));
        else if (languageCode.contentEquals("ja")) languageText.setText(getResources().getString(R.string.japanese_text));
        else if (languageCode.contentEquals("pl")) languageText.setText(getResources().getString(R.string.polish_text));
        else if (languageCode.contentEquals("in")) languageText.setText(getResources().getString(R.string.indonesian_text));




        // Opening the language screen and coming back runs onResume, which refreshes the subtitle.
        languageLayout.setOnClickListener(view -> startActivity(new Intent(GeneralSettingActivity.this,LanguageActivity.class)));

        cutterStyleLayout.setOnClickListener(view -> startActivity(new Intent(GeneralSettingActivity.this,AudioCutterStyleActivity.class)));

        // Opens the privacy page in any app that handles ACTION_VIEW; if none is found, the catch
        // opens the store's main page instead.
        privacyPolicyLayout.setOnClickListener(view -> {
            Uri uri = Uri.parse("https://policy.example/home");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try
            {
                startActivity(intent);
            }
            catch (ActivityNotFoundException ignore)
            {
                intent= new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store?hl=en"));
                startActivity(intent);
            }
        });

        // Builds the store details address from this app's package name, so a package "a.b" ends
        // in "details?id=a.b". On ActivityNotFoundException it falls back to the store's main
        // page.
        rateUsLayout.setOnClickListener(view -> {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" +getApplication().getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try
            {
                startActivity(intent);
            }
            catch (ActivityNotFoundException e)
            {
                intent= new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store?hl=en"));
                startActivity(intent);
            }
        });

        // The feedback row hands its clicks to GeneralSettingAboutClickListener, which receives
        // this activity.
        feedbackLayout.setOnClickListener(new GeneralSettingAboutClickListener(GeneralSettingActivity.this));

    }

    @Override
    public void onPause() {

        super.onPause();

        // Pausing and resuming the banner with the activity keeps it from refreshing while the
        // screen is hidden.
        if (bannerAd!=null)
        {
            bannerAd.pause();
        }
    }
    //----------------------------App On Destroy state------------------------------------------------
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the ad view when the screen goes away; bannerAd is null whenever no banner was
        // created.
        if (bannerAd!=null)
        {
            bannerAd.destroy();
        }

    }

    //----------------------------App On Resume state------------------------------------------------

    @Override
    public void onResume() {

        super.onResume();

        if (bannerAd!=null)
        {
            bannerAd.resume();
        }

        // Re-reads the stored language on every resume. Unlike onCreate there is no device-locale
        // fallback, so an empty or unknown stored value leaves the subtitle as the previous pass
        // set it.
        if (languageText!=null)
        {
            AppPreferences.getInstance(GeneralSettingActivity.this);
            languageCode=AppPreferences.getLanguage();

            if (languageCode.contentEquals("en")) languageText.setText(GeneralSettingActivity.this.getResources().getString(R.string.english_text));
            else if (languageCode.contentEquals("ru")) languageText.setText(GeneralSettingActivity.this.getResources().getString(R.string.russian_text));
            else if (languageCode.contentEquals("hi")) languageText.setText(GeneralSettingActivity.this.getResources().getString(R.string.hindi_text));
            else if (languageCode.contentEquals("tr")) languageText.setText(GeneralSettingActivity.this.getResources().getString(R.string.turkish_text));
            else if (languageCode.contentEquals("es")) languageText.setText(GeneralSettingActivity.this.getResources().getString(R.string.spanish_text));
            else if (languageCode.contentEquals("pt")) languageText.setText(GeneralSettingActivity.this.getResources().getString(R.string.portugese_text));
            else if (languageCode.contentEquals("de")) languageText.setText(GeneralSettingActivity.this.getResources().getString(R.string.german_text));
            else if (languageCode.contentEquals("ko")) languageText.setText(GeneralSettingActivity.this.getResources().getString(R.string.korean_text));
            else if (languageCode.contentEquals("fr")) languageText.setText(GeneralSettingActivity.this.getResources().getString(R.string.french_text));
            else if (languageCode.contentEquals("ja")) languageText.setText(GeneralSettingActivity.this.getResources().getString(R.string.japanese_text));
            else if (languageCode.contentEquals("pl")) languageText.setText(GeneralSettingActivity.this.getResources().getString(R.string.polish_text));
            else if (languageCode.contentEquals("in")) languageText.setText(GeneralSettingActivity.this.getResources().getString(R.string.indonesian_text));
        }

    }

//----------------------------Activity OptionsItemSelected state------------------------------------------------

    @Override
    public boolean onOptionsItemSelected(@androidx.annotation.NonNull MenuItem item) {
        // One fixed item id triggers onBackPressed and returns true; every other id is passed to
        // the superclass.
        int id = item.getItemId();

        switch (id) {
            default:
                return super.onOptionsItemSelected(item);
            case 16908332:
                onBackPressed();
                return true;
        }
    }


}
