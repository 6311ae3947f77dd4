package music.f2bcutter.mp3editor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.providers.media.SampleMedia;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import music.f2bcutter.mp3editor.activity.MainActivity;

/**
 * Test support for the music player: the start's four indexed songs (two albums, two artists;
 * genres Ambient and Noise), storage granted, and the list rows a screen shows.
 */
public class Library {

    /** Makes the songs and opens the dashboard's Music screen (MainActivity, Songs tab). */
    public static Driver open() throws Exception {
        songs();
        return new Driver().start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** Makes and indexes the songs; storage is granted. */
    public static void songs() {
        SampleMedia.tone("Music/Morning Tone.mp3", 440, 8, "Morning Tone", "Sine Band", "First Album", "genre=Ambient");
        SampleMedia.tone("Music/Evening Tone.mp3", 660, 6, "Evening Tone", "Sine Band", "First Album");
        SampleMedia.tone("Music/Low Hum.mp3", 220, 10, "Low Hum", "Square Trio", "Second Album", "genre=Ambient");
        SampleMedia.tone("Music/High Beep.mp3", 880, 5, "High Beep", "Square Trio", "Second Album", "genre=Noise");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    /** The rows of MainActivity's tab (0 Songs ... 5 Folders): each row's first text. */
    public static List<String> tab(Driver driver, int index) {
        MainActivity main = (MainActivity) driver.top();
        return rows(((MainActivity.TabsPagerAdapter) main.viewPager.getAdapter()).fragments.get(index).getView());
    }

    /** The rows of the first list under view (all, in sight or scrolled away; none if the list is hidden). */
    @SuppressWarnings("unchecked")
    public static List<String> rows(View view) {
        List<String> rows = new ArrayList<>();
        RecyclerView list = list(view);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list == null || !list.isShown() ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            rows.add(firstText(row.itemView));
        }
        return rows;
    }

    private static RecyclerView list(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static String firstText(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String found = firstText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
