// Stand-in for ExoPlayer 2.11's com.google.android.exoplayer2.PlaybackParameters: speed and
// pitch factors (skipSilence is kept but MediaPlayer cannot skip silence).
package com.google.android.exoplayer2;

public final class PlaybackParameters {
    public static final PlaybackParameters DEFAULT = new PlaybackParameters(1f, 1f, false);

    public final float speed;
    public final float pitch;
    public final boolean skipSilence;

    /**
     * Takes any speed and pitch, whereas ExoPlayer's constructor rejects values that are not above
     * zero.
     */
    public PlaybackParameters(float speed, float pitch, boolean skipSilence) {
        this.speed = speed;
        this.pitch = pitch;
        this.skipSilence = skipSilence;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PlaybackParameters)) {
            return false;
        }
        PlaybackParameters other = (PlaybackParameters) obj;
        return speed == other.speed && pitch == other.pitch && skipSilence == other.skipSilence;
    }

    @Override
    public int hashCode() {
        return (Float.floatToIntBits(speed) * 31 + Float.floatToIntBits(pitch)) * 31 + (skipSilence ? 1 : 0);
    }
}
