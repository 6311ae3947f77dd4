/*
 * Plays a queue of media-store song ids through one reused MediaPlayer. The open, openFile and
 * insert methods fill the queue, while next and prev move position through it. openCurrent turns
 * the id at position into a Song, and load prepares and starts that song synchronously. The
 * prepared flag is shared state: every player call that needs a loaded source checks it first.
 * Each state change ends in notifyChange, and ServiceBinder forwards the IMusicService calls
 * straight to these fields and methods.
 */
package music.f2bcutter.mp3editor;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import app.media.MediaStoreHelper;
import app.playback.ipc.AppConfig;
import app.playback.ipc.IMusicService;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import music.f2bcutter.mp3editor.models.Song;

/**
 * Plays a queue of media-store songs with one MediaPlayer. Screens bind it (BaseActivity) and
 * drive it through IMusicService; after every change it sends the broadcast PLAYBACK_CHANGED.
 * Started with the action ACTION_STOP (the sleep timer's alarm) it stops playback and itself.
 */
public class MstudioAudioService extends Service implements MediaPlayer.OnCompletionListener {
    public static final String ACTION_STOP = "music.f2bcutter.mp3editor.stop";
    public static final String PLAYBACK_CHANGED = "music.f2bcutter.mp3editor.playbackchanged";

    // Media-store ids; an audio file opened by path that the media store lacks is queued as -1
    public final ArrayList<Long> queue = new ArrayList<>();
    /**
     * Index into queue of the current song; -1 until a queue is first opened.
     */
    public int position = -1;
    /**
     * Starts as an empty Song so openCurrent has an id to compare before anything was loaded.
     */
    public Song song = new Song();
    public MediaPlayer player;
    /**
     * True only after prepare succeeded in load; while false, play reloads the current song
     * instead of starting the player.
     */
    public boolean prepared;
    /**
     * 0 means off; any other value makes next pick a random index.
     */
    public int shuffleMode;
    /**
     * 1 repeats the current song and 0 stops at the end of the queue; any other value goes past
     * the end, because next wraps.
     */
    public int repeatMode;
    public final Random random = new Random();
    public final ServiceBinder binder = new ServiceBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once for the service's life; load resets it before each new source.
        player = MstudioApp.createMediaPlayer(this);
        player.setOnCompletionListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            pause();
            stopSelf();
        }
        // Not sticky, so the system does not recreate the service after its process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        player.release();
        AppConfig.service = null;
        super.onDestroy();
    }

    /** A song ended: repeat one plays it again, the end of the queue stops unless repeat all. */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (repeatMode == 1) {
            player.seekTo(0);
            player.start();
        } else if (repeatMode == 0 && shuffleMode == 0 && position == queue.size() - 1) {
            notifyChange();
        } else {
            // With shuffle on, the end of the queue is never reached, because next draws another
            // index.
            next();
        }
    }

    public void open(long[] list, int start) {
        // An empty list leaves the current queue and song as they were.
        if (list.length == 0) {
            return;
        }
        queue.clear();
        for (long id : list) {
            queue.add(id);
        }
        // A negative start is clamped to the first song.
        position = Math.max(start, 0);
        openCurrent();
    }

    public void openFile(String path) {
        Song file = MediaStoreHelper.getSongByPath(path, this);
        // -1 marks a path the media store does not know; that Song then has only the path and the
        // file name as title.
        if (file.id == -1) {
            file.path = path;
            file.title = new File(path).getName();
        }
        queue.clear();
        queue.add(file.id);
        position = 0;
        // Set directly rather than through openCurrent; a later openCurrent sees the same -1 id
        // and keeps this Song instead of looking it up.
        song = file;
        load();
    }

    /** at: where the songs go in the queue; an empty queue starts playing them. */
    public void insert(long[] list, int at) {
        if (queue.isEmpty()) {
            open(list, 0);
            return;
        }
        // Each id goes to at+i so the list keeps its order, e.g. at 3 with two ids fills 3 and 4
        // and shifts the rest back.
        for (int i = 0; i < list.length; i++) {
            queue.add(at + i, list[i]);
        }
        notifyChange();
    }

    public void play() {
        // Nothing is prepared (never loaded, or the last load failed), so the current song is
        // reloaded.
        if (!prepared) {
            if (!queue.isEmpty()) {
                openCurrent();
            }
            return;
        }
        player.start();
        notifyChange();
    }

    public void pause() {
        if (prepared && player.isPlaying()) {
            player.pause();
            notifyChange();
        }
    }

    public void next() {
        if (queue.isEmpty()) {
            return;
        }
        // Draws until the pick differs from the current index; a single-song queue takes the plain
        // step, which stays at 0.
        if (shuffleMode != 0 && queue.size() > 1) {
            int pick;
            do {
                pick = random.nextInt(queue.size());
            } while (pick == position);
            position = pick;
        } else {
            // Wraps around: position 2 of 3 becomes 0.
            position = (position + 1) % queue.size();
        }
        openCurrent();
    }

    public void prev(boolean force) {
        if (queue.isEmpty()) {
            return;
        }
        // More than 3000 ms into a song, prev restarts it; force skips to the previous song.
        if (!force && prepared && player.getCurrentPosition() > 3000) {
            player.seekTo(0);
            notifyChange();
            return;
        }
        // From the first song it wraps to the last, e.g. position 0 of 4 becomes 3.
        position = position > 0 ? position - 1 : queue.size() - 1;
        openCurrent();
    }

    public void openCurrent() {
        long id = queue.get(position);
        // The media store is queried only when the id changed, so replaying the same song reuses
        // its Song.
        if (id != song.id) {
            song = MediaStoreHelper.getSongById(this, id);
        }
        load();
    }

    /**
     * Loads song into the player and starts it. Playing, the service is also started, so the music
     * goes on when the screens that bound it close; the stop action ends it.
     */
    public void load() {
        startService(new Intent(this, MstudioAudioService.class));
        // reset returns the player to idle so a new data source can be set, even mid-playback.
        player.reset();
        prepared = false;
        try {
            player.setDataSource(song.path);
            // Synchronous: the calling thread waits until the file is ready.
            player.prepare();
            prepared = true;
            player.start();
        } catch (Exception e) {
            // On failure prepared stays false and nothing plays; the broadcast below is still
            // sent.
            Log.e("MstudioAudioService", "cannot play " + song.path, e);
        }
        notifyChange();
    }

    public void notifyChange() {
        // setPackage limits delivery to receivers inside this app.
        sendBroadcast(new Intent(PLAYBACK_CHANGED).setPackage(getPackageName()));
    }

    public class ServiceBinder extends Binder implements IMusicService {
        @Override
        public void open(long[] list, int position) {
            MstudioAudioService.this.open(list, position);
        }

        @Override
        public void openFile(String path) {
            MstudioAudioService.this.openFile(path);
        }

        @Override
        public void playNext(long[] list) {
            // Goes right after the current song, so the current index does not move.
            insert(list, position + 1);
        }

        @Override
        public void enqueue(long[] list) {
            // Appended after the last song.
            insert(list, queue.size());
        }

        @Override
        public boolean isPlaying() {
            return prepared && player.isPlaying();
        }

        @Override
        public void play() {
            MstudioAudioService.this.play();
        }

        @Override
        public void pause() {
            MstudioAudioService.this.pause();
        }

        @Override
        public void next() {
            MstudioAudioService.this.next();
        }

        @Override
        public void prev(boolean force) {
            MstudioAudioService.this.prev(force);
        }

        @Override
        public long position() {
            // Milliseconds; 0 until a load has succeeded.
            return prepared ? player.getCurrentPosition() : 0;
        }

        @Override
        public long duration() {
            return prepared ? player.getDuration() : 0;
        }

        @Override
        public void seek(long to) {
            if (prepared) {
                // Narrowed to int milliseconds, the type MediaPlayer.seekTo takes.
                player.seekTo((int) to);
            }
        }

        @Override
        public int getShuffleMode() {
            return shuffleMode;
        }

        @Override
        public void setShuffleMode(int mode) {
            shuffleMode = mode;
            // Only stored and broadcast; next reads it on the next skip or completion.
            notifyChange();
        }

        @Override
        public int getRepeatMode() {
            return repeatMode;
        }

        @Override
        public void setRepeatMode(int mode) {
            repeatMode = mode;
            notifyChange();
        }

        @Override
        public String getTitle() {
            // null signals an empty queue; the getters below return the held song's fields either
            // way.
            return queue.isEmpty() ? null : song.title;
        }

        @Override
        public String getArtistName() {
            return song.artistName;
        }

        @Override
        public String getAlbumName() {
            return song.album;
        }

        @Override
        public long getAlbumId() {
            return song.albumId;
        }
    }
}
