/*
 * Mini player bar that mirrors and controls the playback service through the static AppConfig
 * facade. onCreateView wires the views and registers the fragment with the host BaseActivity,
 * whose listener callbacks route playback changes to refreshInfo. The play and next buttons only
 * forward to AppConfig, and tapping the bar opens NowPlayingActivity. refreshInfo reads every
 * value afresh on each call, and AppConfig.service may be null, so each remote read has a
 * fallback.
 */
package app.ui.library;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.playback.ipc.AppConfig;
import app.playback.ipc.IMusicService;
import app.editor.tasks.BaseActivity;
import app.callback.MenuListener;

import music.f2bcutter.mp3editor.R;
import music.f2bcutter.mp3editor.activity.NowPlayingActivity;
import common.util.ImageUtils;

/**
 * This is the mini player bar. It shows title, album, artwork and play state, refreshed on resume
 * and when onPlaybackChanged fires.
 */
public class PlaybackControlsFragment extends Fragment implements MenuListener {
    public ImageView albumArt;
    public TextView subtitleText;
    public ImageView nextButton;
    public ImageView playButton;
    public LinearLayout playerLayout;
    public TextView titleText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity must be a BaseActivity; registering with it is what lets
        // onPlaybackChanged reach this fragment.
        View root = inflater.inflate(R.layout.fragment_playback_controls, container, false);
        ((BaseActivity) getActivity()).registerListener(this);
        this.titleText = (TextView) root.findViewById(R.id.textNowPlayingTitle);
        this.subtitleText = (TextView) root.findViewById(R.id.SongSubTitleTextView);
        this.playButton = (ImageView) root.findViewById(R.id.playButton);
        this.nextButton = (ImageView) root.findViewById(R.id.nextButton);
        this.albumArt = (ImageView) root.findViewById(R.id.album_image);
        this.playerLayout = (LinearLayout) root.findViewById(R.id.mainplayerlayout);
        this.playerLayout.setOnClickListener(view -> {
            startActivity(new Intent(getActivity(), NowPlayingActivity.class));
        });
        this.playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // Exceptions from the service call are printed and swallowed so a tap cannot
                    // crash the bar; the icon is not changed here and follows on the next
                    // refreshInfo.
                    AppConfig.togglePlayPause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    AppConfig.nextTrack();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshInfo();
    }

    @Override
    public void onPlaybackChanged() {
        refreshInfo();
    }

    public void refreshInfo() {
        String title = AppConfig.getSongTitle();
        TextView textView = this.titleText;
        // A null title shows the placeholder text instead.
        if (title == null) {
            title = "Nothing Playing";
        }
        textView.setText(title);

        IMusicService service = AppConfig.service;
        String albumName;
        // albumName ends up as the empty string, not null, when there is no service or the remote
        // call fails; only a null returned by the service itself reaches the "Album" branch below.
        if (service != null) {
            try {
                albumName = service.getAlbumName();
            } catch (RemoteException e) {
                albumName = "";
            }
        } else {
            albumName = "";
        }
        String albumText = "";
        if (albumName == null) {
            albumText = "Album";
        } else {
            // For a non-null name the service is queried a second time; if that call fails,
            // albumText stays the empty string and the subtitle goes blank.
            IMusicService albumService = AppConfig.service;
            if (albumService != null) {
                try {
                    albumText = albumService.getAlbumName();
                } catch (RemoteException e) {}
            }
        }
        this.subtitleText.setText(albumText);

        ImageLoader imageLoader = ImageLoader.getInstance();
        IMusicService idService = AppConfig.service;
        // -1 stays when there is no service or getAlbumId throws, and it is still passed to
        // ImageUtils.albumArtUri; a failed load then shows the showImageOnFail drawable.
        long albumId = -1L;
        if (idService != null) {
            try {
                albumId = idService.getAlbumId();
            } catch (RemoteException e) {}
        }
        String artworkUri = ImageUtils.albumArtUri(albumId).toString();
        // Display options with the empty music drawable as placeholder image
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
        options.cacheInMemory(true);
        options.showImageOnFail(R.drawable.ic_empty_music2);
        // Clearing the view first keeps the previous track's artwork from showing while the new
        // image loads; the memory cache avoids reloading the same art on every refresh.
        options.resetViewBeforeLoading(true);
        imageLoader.displayImage(artworkUri, this.albumArt, options.build());
        // The button shows the action a tap would take: pause while playing, play otherwise.
        if (AppConfig.isPlaying()) {
            this.playButton.setImageResource(R.drawable.ic_pause_36dp);
        } else {
            this.playButton.setImageResource(R.drawable.ic_play_36dp);
        }
    }

    /**
     * Playlist and rename events do not affect the bar, so these callbacks do nothing.
     */
    @Override
    public void onPlaylistsChanged() {
    }

    @Override
    public void onRename() {
    }
}
