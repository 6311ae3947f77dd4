/*
 * Shows one page of a style pager: its 1-based page number, a frame image for pages 0 and 1, and a
 * highlight when this page equals the index stored under "audio_cutter_fragmen_mstudio". The
 * arguments must hold "pageNumber", and the host must be an AudioCutterStyleActivity. Tapping the
 * image stores this page as the selection and refreshes its own highlight through
 * updateForeground. When the host's styleConfig is set, the tap also refreshes the host's pager
 * adapter and moves to the stored page.
 */
package app.ui.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.viewpager.widget.PagerAdapter;

import music.f2bcutter.mp3editor.R;
import music.f2bcutter.mp3editor.activity.AudioCutterStyleActivity;

public class StyleSelectorFragment extends Fragment {

    public SharedPreferences.Editor prefEditor;
    public SharedPreferences prefs;
    public View foreground;
    public LinearLayout styleContainer;
    public ImageView styleImage;
    public AudioCutterStyleActivity activity;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_style_selector_pager, container, false);

        activity = ((AudioCutterStyleActivity) getActivity());

        TextView styleNameView = (TextView) view.findViewById(R.id.style_name);
        Bundle bundle = getArguments();
        int pageNumber = bundle.getInt("pageNumber");
        // Page 0 is shown as "1", page 1 as "2", and so on.
        styleNameView.setText(String.valueOf(pageNumber + 1));

        prefs = getActivity().getSharedPreferences("audio_cutter_fragmen_mstudio", Context.MODE_PRIVATE);

        styleImage = view.findViewById(R.id.style_image);

        styleImage.setOnClickListener(v -> {
            selectStyle();
        });


        // Pages beyond 1 keep whatever image the layout provides.
        switch (pageNumber) {
            case 0: {
                styleImage.setImageResource(R.drawable.frame2);
            }
            break;
            case 1: {
                styleImage.setImageResource(R.drawable.frame1);
            }
            break;
        }

        styleContainer = view.findViewById(R.id.currentStyle);
        foreground = view.findViewById(R.id.foreground);
        updateForeground();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void updateForeground() {
        // Defaults to 0, so the first page is highlighted when nothing has been stored yet.
        int active = prefs.getInt("audio_cutter_fragmen_mstudio", 0);

        int pageNumber = getArguments().getInt("pageNumber");

        if (pageNumber == active) {
            styleContainer.setVisibility(View.VISIBLE);
            foreground.setVisibility(View.VISIBLE);
        } else {
            styleContainer.setVisibility(View.GONE);
            foreground.setVisibility(View.GONE);
        }
    }

    public void selectStyle() {
        prefEditor = getActivity().getSharedPreferences("audio_cutter_fragmen_mstudio", Context.MODE_PRIVATE).edit();
        // apply() updates the in-memory value at once, so the updateForeground call below already
        // sees this page as active.
        prefEditor.putInt("audio_cutter_fragmen_mstudio", getArguments().getInt("pageNumber"));
        prefEditor.apply();
        updateForeground();

        // Without styleConfig only this page's highlight changes, and the pager is neither
        // refreshed nor moved.
        if (activity.styleConfig == null)return;

        PagerAdapter adapter = activity.pagerAdapter;
        synchronized (adapter) {
            adapter.notifyDataSetChanged();
        }

        // The page index is read from the activity's own preferences under the same key and
        // becomes the pager's current item.
        int currentSelectedPos = activity.preferences.getInt("audio_cutter_fragmen_mstudio", 0);
        activity.viewPager.setCurrentItem(currentSelectedPos);
    }
}
