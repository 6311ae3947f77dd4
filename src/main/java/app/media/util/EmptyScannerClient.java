/*
 * Media scanner client whose connect and scan-complete callbacks do nothing, for callers that need
 * a client but no callback work.
 */
package app.media.util;

import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;

public final class EmptyScannerClient implements MediaScannerConnectionClient
{
    public void onMediaScannerConnected()
    {
    }

    public void onScanCompleted(String s1, Uri uri)
    {
    }
}
