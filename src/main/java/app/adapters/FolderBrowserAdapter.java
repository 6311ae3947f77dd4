/*
 * Browses a directory tree in a RecyclerView: folders (with '..' as the parent) and files, whose
 * album art comes from a parallel songs list built by loadSongs. The constructor lists the root
 * synchronously through changeDirectory. A tapped folder goes through changeDirectoryAsync and
 * FolderScanTask, which lists and resolves songs on a worker thread, then swaps files on the main
 * thread. The shared loading flag covers the whole scan, and while it is set, scans, clicks and
 * section names return early. A tapped file becomes a song 50 ms later, which is handed to
 * listener or played with the others, depending on mode.
 */
package app.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.callback.SongCallback;
import app.media.FileUtils;
import app.media.MediaStoreHelper;
import app.media.util.MediaGroup;
import app.playback.ipc.AppConfig;

import music.f2bcutter.mp3editor.R;
import music.f2bcutter.mp3editor.models.Song;
import common.util.ImageUtils;

public class FolderBrowserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements FastScrollRecyclerView.SectionedAdapter {

    /**
     * Mode 1 hands a tapped song to listener. Mode 2 plays every song whose id is not -1, starting
     * at the tapped one. Any other value makes a file tap do nothing.
     */
    public final int mode;
    /**
     * Filled by loadSongs with one entry per entry of files, in the same order, so a row position
     * indexes both lists.
     */
    public final List<Song> songs;
    public final Activity activity;
    /**
     * Indexed by role: 0 folder, 1 parent '..', 2 music file and fallback art, 3 wait icon on a
     * tapped folder while its scan runs.
     */
    public final Drawable[] icons;
    /**
     * Set before a scan starts, so a '..' tapped during the scan already resolves against the
     * folder being loaded.
     */
    public File currentDir;
    /**
     * getItemCount reads null as zero rows.
     */
    public List<File> files;
    public SongCallback listener;
    /**
     * True from FolderScanTask.onPreExecute until onPostExecute has replaced files.
     */
    public boolean loading;

    /**
     * @param activity  context
     * @param rootDir   the root directory
     * @param playMode  the songs play mode
     */
    public FolderBrowserAdapter(final Activity activity, final File rootDir, int playMode) {

        this.loading = false;
        this.activity = activity;
        this.mode = playMode;
        this.icons = new Drawable[]{ContextCompat.getDrawable(activity, R.drawable.ic_folder_open_black_24dp),
                ContextCompat.getDrawable(activity, R.drawable.ic_folder_parent_dark),
                ContextCompat.getDrawable(activity, R.drawable.ic_file_music_dark),
                ContextCompat.getDrawable(activity, R.drawable.ic_timer_wait)};
        this.songs = new ArrayList<>();
        // The first listing runs on the calling thread. If rootDir is itself named '..',
        // currentDir is still null, so nothing is listed and files stays null.
        changeDirectory(rootDir);
    }

    @Override
    public String getSectionName(int i) {
        // No label while a scan runs or the list is empty.
        if (loading || files.size() == 0) return "";
        try {
            File f = files.get(i);
            // Both branches give the first character of the name. An empty name throws inside the
            // try, and the catch returns "".
            return f.isDirectory() ? String.valueOf(f.getName().charAt(0)) :
                    Character.toString(f.getName().charAt(0));
        } catch (final Exception ignored) {
            return "";
        }
    }

    @Override
    public int getItemCount() {
        return files != null ? files.size() : 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        FolderViewHolder viewHolder = (FolderViewHolder) holder;
        File fileObj = files.get(position);
        viewHolder.titleView.setText(fileObj.getName());
        // A recycled row keeps no earlier icon when its song or art is not found.
        viewHolder.artView.setImageDrawable(icons[2]);

        // '..' gets the parent icon and any other directory the folder icon. A file keeps icons[2]
        // unless its art loads.
        if (fileObj.isDirectory()) {
            viewHolder.artView.setImageDrawable("..".equals(fileObj.getName()) ? icons[1] : icons[0]);
        } else if (songs != null && songs.size() > 0) {
            // Reads songs by the same position as files. A null Song or a bad index is caught and
            // printed, and the row keeps icons[2].
            try {
                Song song = songs.get(position);
                ImageLoader imageLoader = ImageLoader.getInstance();
                String imageUri = ImageUtils.albumArtUri(song.albumId).toString();
                // Art is cached in memory, the view is cleared before loading, and a failed load
                // shows the music icon.
                DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
                options.cacheInMemory(true);
                options.showImageOnFail(icons[2]);
                options.resetViewBeforeLoading(true);
                imageLoader.displayImage(imageUri, viewHolder.artView, options.build());
            } catch (final Exception exception) {
                exception.printStackTrace();
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        final View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_folder_list, parent, false);
        return new FolderViewHolder(v);
    }

    /**
     * Rebuilds songs with one MediaStore lookup per entry of dataset, directories included, so
     * indexes stay aligned with files. A null dataset leaves songs as it was. FolderScanTask calls
     * this on its worker thread.
     */
    public final void loadSongs(List<File> dataset) {
        if (dataset != null) {
            songs.clear();
            for (File file : dataset) {
                songs.add(MediaStoreHelper.getSongByPath(file.getAbsolutePath(), activity));
            }
        }
    }

    /**
     * @param newDirectory changes {@link #files} to the contents of this directory. Does nothing while loading
     */
    @Deprecated
    public void changeDirectory(final File newDirectory) {
        // Ignored while an async scan runs.
        if (loading) {
            return;
        }
        // '..' is not listed itself. It is replaced by the parent of currentDir and retried.
        // Example: currentDir /music/rock lists /music. No currentDir, or a missing or unreadable
        // parent, changes nothing.
        if ("..".equals(newDirectory.getName())) {
            if (currentDir != null && !loading) {
                File parentDir = currentDir.getParentFile();
                if (parentDir != null && parentDir.canRead()) {
                    changeDirectory(parentDir);
                }
            }
            return;
        }

        // currentDir, files and songs are all updated here on the calling thread.
        currentDir = newDirectory;
        files = FileUtils.listDirectory(newDirectory, true);
        loadSongs(files);
    }

    /**
     * Returns true only when a scan of folder itself was started, and the click handler then shows
     * the wait icon. For '..' the recursive call may start the parent's scan, but false is still
     * returned.
     */
    public boolean changeDirectoryAsync(final File folder) {
        if (loading) {
            return false;
        }
        if ("..".equals(folder.getName())) {
            if (currentDir != null && !loading) {
                File parentDir = currentDir.getParentFile();
                if (parentDir != null && parentDir.canRead()) {
                    changeDirectoryAsync(parentDir);
                }
            }
            return false;
        }

        // currentDir changes now, while files changes only in onPostExecute.
        currentDir = folder;
        // THREAD_POOL_EXECUTOR runs the scan in parallel instead of queuing it behind other
        // AsyncTasks on the serial executor.
        new FolderScanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentDir);
        return true;
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and bracket the worker-thread listing
     * with the loading flag.
     */
    public class FolderScanTask extends AsyncTask<File, Void, List<File>> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loading = true;
        }

        @Override
        public List<File> doInBackground(File... directory) {
            // Only the first argument is scanned. songs is replaced here, before files catches up.
            List<File> scannedFiles = FileUtils.listDirectory(directory[0], true);
            loadSongs(scannedFiles);
            return scannedFiles;
        }

        @Override
        public void onPostExecute(List<File> list) {
            super.onPostExecute(list);
            // files is swapped and the rows redrawn before loading is cleared, so clicks resume
            // only once the new rows are in place.
            files = list;
            notifyDataSetChanged();
            loading = false;
        }
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;
        public ImageView artView;

        public FolderViewHolder(final View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.folder_title);
            artView = itemView.findViewById(R.id.album_art);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
            if (loading) return;  // busy, come back later

            final File selectedFile = files.get(getAdapterPosition());

            if (selectedFile.isDirectory()) {
                // The wait icon stays on this row until onPostExecute rebinds the list.
                if (changeDirectoryAsync(selectedFile)) {
                    // Show loading state
                    artView.setImageDrawable(icons[3]);
                }
            } else if (selectedFile.isFile()) {
                // The song is resolved 50 ms later from the file tapped, whichever row holds it then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The song is looked up again by path rather than read from songs.
                        final Song selectedSong = MediaStoreHelper.getSongByPath(selectedFile.getAbsolutePath(),
                                activity);
                        if (mode == 1)
                            listener.onSongSelected(selectedSong, 0);

                        // Mode 2 plays every entry whose id is not -1. Example: id values 5, -1, 9
                        // with 9 tapped give array {5, 9} and position 1. If the tapped id is
                        // absent, position stays -1.
                        if (mode == 2) {
                            int count = 0, position = -1;
                            // The first pass sizes the array. The second pass below fills it and
                            // finds the tapped song's index.
                            for (Song song : songs)
                                if (song.id != -1) count++;

                            long array[] = new long[count];
                            // Bounded by getItemCount(), the size of files, so songs must hold at least as
                            // many entries.
                            for (int index = 0, j = -1; index < getItemCount(); index++) {
                                if (songs.get(index).id != -1) {
                                    array[++j] = songs.get(index).id;
                                    if (songs.get(index).id == selectedSong.id)
                                        position = j;
                                }
                            }
                            // Plays array starting at the tapped song's index. The other arguments
                            // are fixed.
                            AppConfig
                                    .playAll(
                                            activity,
                                            array,
                                            position,
                                            -1,
                                            MediaGroup.NA, false);
                        }
                    }
                }, 50);
            }
        }
    }
}
