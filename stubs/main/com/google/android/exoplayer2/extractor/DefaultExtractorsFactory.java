// Stand-in for ExoPlayer 2.11's com.google.android.exoplayer2.extractor.DefaultExtractorsFactory:
// accepted by ExtractorMediaSource; MediaPlayer reads the container itself.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
