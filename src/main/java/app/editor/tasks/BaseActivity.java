package app.editor.tasks;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;

import app.callback.MenuListener;
import app.playback.ipc.AppConfig;
import app.playback.ipc.IMusicService;

import java.util.ArrayList;

import music.f2bcutter.mp3editor.MstudioAudioService;

/**
 * The screens' base: binds MstudioAudioService for its whole life (AppConfig.service while
 * connected) and tells the registered MenuListeners onPlaylistsChanged when playlists changed
 * and onPlaybackChanged when playback changed. A screen that is itself a MenuListener is
 * registered too.
 */
public class BaseActivity extends AppCompatActivity implements ServiceConnection {
    public final ArrayList<MenuListener> menuListeners = new ArrayList<>();

    public final BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onPlayerUpdated();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this instanceof MenuListener) {
            registerListener((MenuListener) this);
        }
        registerReceiver(playbackReceiver, new IntentFilter(MstudioAudioService.PLAYBACK_CHANGED));
        bindService(new Intent(this, MstudioAudioService.class), this, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        unbindService(this);
        unregisterReceiver(playbackReceiver);
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        AppConfig.service = (IMusicService) service;
        onPlayerUpdated();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        AppConfig.service = null;
    }

    public void registerListener(MenuListener listener) {
        if (!menuListeners.contains(listener)) {
            menuListeners.add(listener);
        }
    }

    /** Playlists changed: listeners reload them (onPlaylistsChanged). */
    public void refreshPlaylists() {
        for (MenuListener listener : new ArrayList<>(menuListeners)) {
            listener.onPlaylistsChanged();
        }
    }

    /** Playback changed (song, play state, modes): listeners refresh (onPlaybackChanged). */
    public void onPlayerUpdated() {
        for (MenuListener listener : new ArrayList<>(menuListeners)) {
            listener.onPlaybackChanged();
        }
    }

    /**
     * The music screens' start-up step. Each screen loads its own list, so it has no work of its
     * own; it stays the one start-up task the screens start.
     */
    public class ScanTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... args) {
            return null;
        }
    }
}
