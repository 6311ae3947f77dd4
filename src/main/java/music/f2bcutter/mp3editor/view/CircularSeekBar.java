/*
 * Progress and max are plain ints, and the grey track, coloured arc and round thumb are redrawn
 * from them on each onDraw. A touch point is turned into an angle around the view centre, and
 * progressAt maps that angle to a progress value. Every change goes through setProgress(int,
 * boolean), which clamps the value and notifies the listener; fromUser is true only for touches.
 * During a drag the listener hears start, then the changes, then stop.
 */
package music.f2bcutter.mp3editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar drawn as a ring: progress runs clockwise from the top, from 0 to max (100, or the
 * layout's android:max). Touching or dragging on the ring sets the progress there.
 */
public class CircularSeekBar extends View {

    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser);

        void onStopTrackingTouch(CircularSeekBar seekBar);

        void onStartTrackingTouch(CircularSeekBar seekBar);
    }

    public int max;
    public int progress;
    public boolean tracking;
    public OnCircularSeekBarChangeListener listener;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF oval = new RectF();
    public final float density;

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        // Reads android:max straight from the layout attributes. It defaults to 100 when the
        // attribute is absent or the view is built in code.
        max = attrs == null ? 100
                : attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * The current progress is not clamped to the new max here; that happens on the next
     * setProgress.
     */
    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    void setProgress(int value, boolean fromUser) {
        // Clamps the value to 0..max: with max 100, 150 becomes 100 and -5 becomes 0. The listener
        // is called even when the value did not change.
        progress = Math.max(0, Math.min(value, max));
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        this.listener = listener;
    }

    float strokeWidth() {
        return 6 * density;
    }

    float radius() {
        // Leaves two stroke widths of margin so the stroke and the thumb stay inside the view. At
        // density 2 in a 200 px view: stroke 12, radius 100 - 24 = 76, and the thumb reaches 76 +
        // 18 = 94.
        return Math.min(getWidth(), getHeight()) / 2f - 2 * strokeWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = radius();
        oval.set(cx - r, cy - r, cx + r, cy + r);
        paint.setStrokeWidth(strokeWidth());
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, r, paint);
        // The max > 0 check avoids dividing by zero. Progress 25 of 100 sweeps 90 degrees, from
        // the top round to three o'clock.
        float sweep = max > 0 ? 360f * progress / max : 0;
        paint.setColor(Color.rgb(0xFF, 0x40, 0x81));
        canvas.drawArc(oval, -90, sweep, false, paint);
        // The canvas puts 0 degrees at three o'clock with y pointing down, so subtracting 90
        // places the thumb at the end of the arc.
        double angle = Math.toRadians(sweep - 90);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx + r * (float) Math.cos(angle), cy + r * (float) Math.sin(angle),
                1.5f * strokeWidth(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the ring (give or take three stroke widths) starts tracking.
                if (Math.abs(Math.hypot(dx, dy) - radius()) > 3 * strokeWidth()) {
                    return false;
                }
                tracking = true;
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                setProgress(progressAt(dx, dy), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    setProgress(progressAt(dx, dy), true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    tracking = false;
                    if (listener != null) {
                        listener.onStopTrackingTouch(this);
                    }
                }
                return true;
        }
        return false;
    }

    /** Clockwise angle from the top, as a share of max. */
    int progressAt(float dx, float dy) {
        // The arguments are swapped and dy is negated so that 0 is at the top and the angle grows
        // clockwise. A touch right of centre (dx 10, dy 0) gives 90; left of centre gives -90,
        // which becomes 270.
        double degrees = Math.toDegrees(Math.atan2(dx, -dy));
        if (degrees < 0) {
            degrees += 360;
        }
        // With max 100, 270 degrees gives 75. A touch just left of the top (about 359.6 degrees)
        // rounds to 100, so a full turn reaches max.
        return (int) Math.round(degrees / 360 * max);
    }
}
