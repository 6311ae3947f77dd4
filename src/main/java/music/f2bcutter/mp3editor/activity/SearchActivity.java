/*
 * Searches the device's songs by title and lists the matches. setupViews loads every song through
 * MediaStoreHelper once, attaches an empty SongAdapter2 and applies any search intent the activity
 * was started with. Queries come from the toolbar SearchView (each text change and each submit)
 * and from search intents in setupViews and onNewIntent. All of them go through filterSongs, which
 * matches titles in memory and either swaps the adapter's list or shows the no-data view. The
 * static lastQuery carries the last query into the next instance's SearchView until back is
 * pressed. Both read and write storage access are required, and denial closes the screen.
 */
package music.f2bcutter.mp3editor.activity;

import android.Manifest;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.SongAdapter2;
import app.media.MediaStoreHelper;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;

import common.util.ImageUtils;

import java.util.ArrayList;

import music.f2bcutter.mp3editor.MstudioApp;
import music.f2bcutter.mp3editor.R;
import music.f2bcutter.mp3editor.models.Song;

public class SearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener
{
    /**
     * Static, so it outlives this instance; every filterSongs call overwrites it, even with a
     * blank query, and only onBackPressed clears it.
     */
    public static String lastQuery;
    public SearchView searchView;
    public RelativeLayout songContentLayout;
    public TextView noDataView;
    public RecyclerView recyclerView;
    public SongAdapter2 adapter;
    public ArrayList<Song> songs;

    /**
     * Static entry point the permission callback uses once access is granted.
     */
    public static void startSearch(SearchActivity activity)
    {
        activity.setupViews();
    }

    /**
     * Null intents and actions other than the two search actions are ignored.
     */
    public final void handleSearchIntent(Intent intent)
    {
        if (intent != null)
        {
            String action = intent.getAction();
            if (Intent.ACTION_SEARCH.equals(action) || MediaStore.INTENT_ACTION_MEDIA_SEARCH.equals(action))
            {
                String query = intent.getStringExtra(SearchManager.QUERY);
                filterSongs(query);
            }
        }
    }

    public final void setupViews()
    {
        recyclerView = (RecyclerView) findViewById(R.id.SearchRecyclerView);
        songContentLayout = (RelativeLayout) findViewById(R.id.SongContentLayout);
        noDataView = (TextView) findViewById(R.id.NoDataTextView);

        // The full list is loaded once per setupViews call, and every later query filters this
        // in-memory copy.
        songs = MediaStoreHelper.getAllSongs(SearchActivity.this);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.list_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);
        // Orientation 1 is LinearLayoutManager.VERTICAL, and false means items are not laid out in
        // reverse.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, 1, false);
        linearLayoutManager.setOrientation(1);
        // Starts with an empty list, so nothing is shown until a query matches.
        adapter = new SongAdapter2(this, new ArrayList<>(), 0);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        // A search intent present at launch is applied only now, after songs and the adapter
        // exist.
        handleSearchIntent(getIntent());
    }

    /**
     * Needs setupViews to have run, since it reads songs and the views set there. The query is
     * trimmed and lowercased, then each non-empty title is lowercased and checked for it as a
     * substring; for example, "  Love " becomes "love" and matches "Lovely Day".
     */
    public void filterSongs(CharSequence sequence)
    {
        String content = sequence.toString().trim().toLowerCase();
        // Stores the raw query, with its spaces and case kept.
        lastQuery = sequence.toString();
        // A blank or all-space query changes nothing on screen, so the previous results stay
        // visible.
        if (!content.isEmpty())
        {
            ArrayList<Song> output = new ArrayList<>();
            for (Song song : songs)
            {
                if (!song.title.isEmpty() && song.title.toLowerCase().contains(content))
                {
                    output.add(song);
                }
            }

            if (output.size() > 0)
            {
                songContentLayout.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
                // The adapter gets this new list itself, replacing its old one.
                adapter.songs = output;
                adapter.notifyDataSetChanged();
            }
            else
            {
                // With no match only the visibility changes; the adapter keeps its previous list
                // behind the hidden layout.
                songContentLayout.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onQueryTextChange(String s)
    {
        filterSongs(s);
        return true;
    }

    @Override
    public void onBackPressed()
    {
        // Cleared so the next search screen opens with an empty, focused field instead of
        // replaying this query.
        lastQuery = null;
        getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MstudioApp.applyLanguage(this);
        setContentView(R.layout.activity_search);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null)
        {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        // check permission
        if (ImageUtils.needsRuntimePermission())
        {
            // Both permissions must be held; if either is missing, both are requested together.
            if (PermissionHelper.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE) && PermissionHelper.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                setupViews();
            }
            else
            {
                PermissionHelper.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionCallback);
            }
        }
        else
        {
            setupViews();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.activity_search, menu);
        final MenuItem myActionMenuItem = menu.findItem(R.id.search);
        searchView = (SearchView) myActionMenuItem.getActionView();
        searchView.setOnQueryTextListener(this);
        searchView.setIconified(false);
        // Calling setQuery with submit set to true passes the stored query back through this
        // activity's listener, so the earlier results reappear; this relies on songs already being
        // loaded.
        if (lastQuery != null && !lastQuery.isEmpty())
        {
            searchView.setQuery(lastQuery, true);
        }
        else
        {
            searchView.requestFocus();
        }
        return true;
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        handleSearchIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        switch (itemId)
        {
            case R.id.search:
                // Below API 21 the system search dialog is opened; on newer versions the tap is
                // consumed and nothing else happens.
                if (Build.VERSION.SDK_INT < 21)
                {
                    onSearchRequested();
                }
                return true;
            case android.R.id.home:
                // Goes through onBackPressed so lastQuery is cleared here too.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        PermissionHelper.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    public boolean onQueryTextSubmit(String query)
    {
        filterSongs(query);
        // Removes focus from the search field once results are shown.
        searchView.clearFocus();
        return true;
    }

    public final PermissionCallback permissionCallback = new PermissionCallback()
    {
        @Override
        public void onDenied()
        {
            SearchActivity.this.finish();
        }

        @Override
        public void onGranted()
        {
            // Builds the views only after access is granted, which also loads the song list.
            startSearch(SearchActivity.this);
        }
    };
}
