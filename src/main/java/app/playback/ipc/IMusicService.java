package app.playback.ipc;

import android.os.RemoteException;

/**
 * The music service's binder interface (MstudioAudioService hands it out; AppConfig.service holds
 * it while a screen is bound). Every member throws RemoteException, as AIDL interfaces do.
 */
public interface IMusicService {
    /** Replaces the queue with the songs (media-store ids) and plays the one at position. */
    void open(long[] list, int position) throws RemoteException;

    /** Replaces the queue with one audio file given by path and plays it. */
    void openFile(String path) throws RemoteException;

    /** Inserts the songs right after the current one. */
    void playNext(long[] list) throws RemoteException;

    /** Appends the songs to the end of the queue. */
    void enqueue(long[] list) throws RemoteException;

    boolean isPlaying() throws RemoteException;

    void play() throws RemoteException;

    void pause() throws RemoteException;

    void next() throws RemoteException;

    /** Goes to the previous song; unless forced, more than 3 s into a song restarts it instead. */
    void prev(boolean force) throws RemoteException;

    /** Elapsed time of the current song, in ms. */
    long position() throws RemoteException;

    /** Length of the current song, in ms. */
    long duration() throws RemoteException;

    void seek(long position) throws RemoteException;

    /** 0 off, 1 on. */
    int getShuffleMode() throws RemoteException;

    void setShuffleMode(int mode) throws RemoteException;

    /** 0 none, 1 the current song, 2 the whole queue. */
    int getRepeatMode() throws RemoteException;

    void setRepeatMode(int mode) throws RemoteException;

    /** The current song's title, or null when the queue is empty. */
    String getTitle() throws RemoteException;

    String getArtistName() throws RemoteException;

    String getAlbumName() throws RemoteException;

    long getAlbumId() throws RemoteException;
}
