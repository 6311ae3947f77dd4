package music.f2bcutter.mp3editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.audio.SoundFile;

/**
 * Draws the frame gains of a SoundFile as a waveform, one column per pixel from the scroll
 * offset, with the selection highlighted and a line at the playback position. Positions are
 * pixels at the current zoom level; the owner keeps them and pushes selectionStart, selectionEnd
 * and offset before each redraw. Touches, flings and pinches go to the WaveformListener.
 */
public class AudioWaveformView extends View {

    public interface WaveformListener {
        /** A finger went down at view x. */
        void waveformTouchStart(float x);

        /** The finger moved to view x. */
        void waveformTouchMove(float x);

        /** The finger went up without a fling. */
        void waveformTouchEnd();

        /** The finger left with a fling of vx pixels per second (positive: towards the right). */
        void waveformFling(float vx);

        /** The waveform has been drawn. */
        void waveformDraw();

        /** A pinch spread the fingers apart. */
        void waveformZoomIn();

        /** A pinch brought the fingers together. */
        void waveformZoomOut();
    }

    // Pixels per frame at each zoom level, from the widest view to the closest. At level 3 one
    // pixel is one frame (about 38 pixels a second at 44.1 kHz).
    private static final double[] ZOOM_SCALES = {0.125, 0.25, 0.5, 1.0, 2.0, 4.0};
    // Frame gains count in steps of 1.5 dB; this many steps below the loudest frame draw as flat.
    private static final int GAIN_RANGE = 40;

    public boolean initialized;
    public int selectionStart;
    public int selectionEnd;
    public int offset;

    private WaveformListener listener;
    private SoundFile soundFile;
    private double[] heights;
    private int zoomLevel;
    private int playbackPos = -1;
    private float density = 1f;
    private float zoomStartSpan;

    private final Paint wavePaint = new Paint();
    private final Paint selectedWavePaint = new Paint();
    private final Paint selectedBackgroundPaint = new Paint();
    private final Paint gridPaint = new Paint();
    private final Paint playbackPaint = new Paint();

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;

    public AudioWaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
        wavePaint.setColor(0xFF9E9E9E);
        selectedWavePaint.setColor(0xFF1E88E5);
        selectedBackgroundPaint.setColor(0x331E88E5);
        gridPaint.setColor(0x33000000);
        playbackPaint.setColor(0xFFFF5722);

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                listener.waveformFling(vx);
                return true;
            }
        });
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                zoomStartSpan = Math.abs(detector.getCurrentSpanX());
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Each 40 dp of spreading (or pinching) is one zoom step.
                float span = Math.abs(detector.getCurrentSpanX());
                if (span - zoomStartSpan > 40 * density) {
                    listener.waveformZoomIn();
                    zoomStartSpan = span;
                } else if (zoomStartSpan - span > 40 * density) {
                    listener.waveformZoomOut();
                    zoomStartSpan = span;
                }
                return true;
            }
        });
    }

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    /**
     * Binds the sound and starts at one pixel a frame for 30 seconds or more (zoom level 3), a
     * step closer for shorter sounds. Selection, offset and playback are reset.
     */
    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        heights = null;
        zoomLevel = soundFile.getNumFrames() / framesPerSecond() >= 30 ? 3 : 4;
        selectionStart = 0;
        selectionEnd = 0;
        offset = 0;
        playbackPos = -1;
        initialized = true;
    }

    /**
     * Turns the frame gains into heights from 0 to 1: the loudest frame is 1, a frame GAIN_RANGE
     * steps quieter or silent is 0. The density scales the line widths.
     */
    public void recomputeHeights(float density) {
        this.density = density;
        playbackPaint.setStrokeWidth(2 * density);
        int[] gains = soundFile.getFrameGains();
        int loudest = 0;
        for (int gain : gains) {
            loudest = Math.max(loudest, gain);
        }
        heights = new double[gains.length];
        for (int i = 0; i < gains.length; i++) {
            double h = (gains[i] - (loudest - GAIN_RANGE)) / (double) GAIN_RANGE;
            heights[i] = gains[i] == 0 ? 0 : Math.max(0, Math.min(1, h));
        }
        invalidate();
    }

    /** The width of the whole sound in pixels at the current zoom level. */
    public int maxPos() {
        return (int) (soundFile.getNumFrames() * ZOOM_SCALES[zoomLevel]);
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    /** Sets the level as it is, without rescaling positions (the owner pushes them next). */
    public void setZoomLevel(int zoomLevel) {
        this.zoomLevel = zoomLevel;
        invalidate();
    }

    /** Doubles the scale, if not at the closest level; positions are rescaled, the centre kept. */
    public void zoomIn() {
        if (zoomLevel < ZOOM_SCALES.length - 1) {
            zoomTo(zoomLevel + 1);
        }
    }

    /** Halves the scale, if not at the widest level; positions are rescaled, the centre kept. */
    public void zoomOut() {
        if (zoomLevel > 0) {
            zoomTo(zoomLevel - 1);
        }
    }

    private void zoomTo(int level) {
        double factor = ZOOM_SCALES[level] / ZOOM_SCALES[zoomLevel];
        zoomLevel = level;
        selectionStart = (int) (selectionStart * factor);
        selectionEnd = (int) (selectionEnd * factor);
        if (playbackPos >= 0) {
            playbackPos = (int) (playbackPos * factor);
        }
        int halfWidth = getMeasuredWidth() / 2;
        offset = (int) ((offset + halfWidth) * factor) - halfWidth;
        if (offset > maxPos() - halfWidth) {
            offset = maxPos() - halfWidth;
        }
        if (offset < 0) {
            offset = 0;
        }
        invalidate();
    }

    public int getStart() {
        return selectionStart;
    }

    public int getEnd() {
        return selectionEnd;
    }

    public int getOffset() {
        return offset;
    }

    /** The pixel of the playback line, or -1 for none. */
    public void setPlayback(int pos) {
        playbackPos = pos;
    }

    private double framesPerSecond() {
        return (double) soundFile.getSampleRate() / soundFile.getSamplesPerFrame();
    }

    private double pixelsPerSecond() {
        return framesPerSecond() * ZOOM_SCALES[zoomLevel];
    }

    public int secondsToFrames(double seconds) {
        return (int) (seconds * framesPerSecond() + 0.5);
    }

    public int secondsToPixels(double seconds) {
        return (int) (seconds * pixelsPerSecond() + 0.5);
    }

    public double pixelsToSeconds(int pixels) {
        return pixels / pixelsPerSecond();
    }

    public int millisecsToPixels(int msecs) {
        return (int) (msecs * pixelsPerSecond() / 1000.0 + 0.5);
    }

    public int pixelsToMillisecs(int pixels) {
        return (int) (pixels * 1000.0 / pixelsPerSecond() + 0.5);
    }

    /** The height (0 to 1) at pixel pos: the loudest of the frames the pixel covers. */
    private double heightAt(int pos) {
        double scale = ZOOM_SCALES[zoomLevel];
        int first = (int) (pos / scale);
        int last = Math.min(heights.length, Math.max(first + 1, (int) ((pos + 1) / scale)));
        double h = 0;
        for (int i = first; i < last; i++) {
            h = Math.max(h, heights[i]);
        }
        return h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        scaleGestureDetector.onTouchEvent(event);
        if (scaleGestureDetector.isInProgress()) {
            return true;
        }
        // A fling ends the touch: waveformFling is called in place of waveformTouchEnd.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                listener.waveformTouchStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.waveformTouchMove(event.getX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.waveformTouchEnd();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (soundFile != null && heights != null) {
            int center = height / 2;
            int maxHalf = center - (int) (4 * density);
            int maxPos = maxPos();

            // A grid line every 1, 5, 15, 30 or 60 seconds, whichever first leaves 60 dp between.
            int[] steps = {1, 5, 15, 30, 60};
            int gridSeconds = 60;
            for (int step : steps) {
                if (step * pixelsPerSecond() >= 60 * density) {
                    gridSeconds = step;
                    break;
                }
            }

            for (int x = 0; x < width && offset + x < maxPos; x++) {
                int pos = offset + x;
                if (pos < 0) {
                    continue;
                }
                boolean selected = pos >= selectionStart && pos < selectionEnd;
                if (selected) {
                    canvas.drawLine(x, 0, x, height, selectedBackgroundPaint);
                }
                if ((int) (pixelsToSeconds(pos) / gridSeconds) != (int) (pixelsToSeconds(pos + 1) / gridSeconds)) {
                    canvas.drawLine(x, 0, x, height, gridPaint);
                }
                int half = (int) (heightAt(pos) * maxHalf);
                canvas.drawLine(x, center - half, x, center + 1 + half, selected ? selectedWavePaint : wavePaint);
                if (pos == playbackPos) {
                    canvas.drawLine(x, 0, x, height, playbackPaint);
                }
            }
        }
        if (listener != null) {
            listener.waveformDraw();
        }
    }
}
