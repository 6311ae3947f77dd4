/*
 * Stands in for Android's media scanner behind android.media.MediaScannerConnection (Robolectric's
 * own shadow only records paths and never calls back). Part of the host media stand-in: see
 * HostMedia.java for how it is installed and what it covers.
 */
package com.android.providers.media;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaScannerConnection.class)
public class MediaScannerShadow {
    private Context context;
    private MediaScannerConnectionClient client;
    private boolean connected;

    @Implementation
    protected void __constructor__(Context context, MediaScannerConnectionClient client) {
        this.context = context;
        this.client = client;
    }

    @Implementation
    protected void connect() {
        if (!connected) {
            connected = true;
            if (client != null) {
                client.onMediaScannerConnected();
            }
        }
    }

    @Implementation
    protected void disconnect() {
        connected = false;
    }

    @Implementation
    protected boolean isConnected() {
        return connected;
    }

    @Implementation
    protected void scanFile(String path, String mimeType) {
        if (!connected) {
            throw new IllegalStateException("not connected to MediaScannerService");
        }
        scan(context, path, client);
    }

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   OnScanCompletedListener callback) {
        for (String path : paths) {
            scan(context, path, callback);
        }
    }

    /** Indexes the path now; the listener hears of it on the main looper. */
    private static void scan(Context context, String path, OnScanCompletedListener listener) {
        Uri uri = HostMedia.scan(context, path);
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onScanCompleted(path, uri));
        }
    }
}
