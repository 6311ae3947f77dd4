/*
 * Shows the audio cutter's screen styles as two swipeable pages, each a StyleSelectorFragment told
 * its index through the "pageNumber" argument. It opens on the page index stored under
 * "audio_cutter_fragmen_mstudio" in the private preferences file of the same name, or page 0 when
 * nothing is stored.
 */
package music.f2bcutter.mp3editor.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.ui.library.StyleSelectorFragment;

import music.f2bcutter.mp3editor.R;
import music.f2bcutter.mp3editor.view.MultiViewPager;
import common.util.ImageUtils;

public class AudioCutterStyleActivity extends AppCompatActivity {
	public SharedPreferences preferences;
	public MultiViewPager viewPager;

	public Toolbar toolbar;
	public StyleSelectorFragment styleConfig;
	public FragmentStatePagerAdapter pagerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_audio_cutter_style);

		toolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);

			ImageUtils.setupToolbar(this, toolbar);

			if (getSupportActionBar() != null) {
				getSupportActionBar().setTitle(
					getResources().getString(R.string.change_cutter_screen));
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowHomeEnabled(true);
				getSupportActionBar().setDisplayShowTitleEnabled(true);
			}
		}

		preferences = getSharedPreferences("audio_cutter_fragmen_mstudio", MODE_PRIVATE);
		viewPager = (MultiViewPager) findViewById(R.id.pager);
		pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public Fragment getItem(int position) {
				// one StyleSelectorFragment per style, told its page by "pageNumber"
				StyleSelectorFragment fragment = new StyleSelectorFragment();
				Bundle args = new Bundle();
				args.putInt("pageNumber", position);
				fragment.setArguments(args);
				// styleConfig is overwritten on every getItem call, so it refers to the most
				// recently created page, not necessarily the visible one.
				styleConfig = fragment;
				return fragment;
			}

			@Override
			public int getItemPosition(Object object) {
				// always recreate pages when the data set changes
				return POSITION_NONE;
			}
		};
		viewPager.setAdapter(pagerAdapter);
		// The saved style index picks the starting page, and 0 is the default when the key is
		// absent.
		int currentaudiocuttersytle = preferences.getInt("audio_cutter_fragmen_mstudio", 0);
		viewPager.setCurrentItem(currentaudiocuttersytle);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				super.onBackPressed();
				break;

			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
