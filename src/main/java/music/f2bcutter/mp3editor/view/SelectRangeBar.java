/*
 * Maps long values to x positions on a track inset by one thumb radius at each end, draws that
 * track with the selected segment and two thumbs over it, and turns touches back into values. On
 * touch down the nearer thumb is recorded in pressedThumb; each move and the release convert x
 * through xToValue and pass it to the clamping setters, so the thumbs never cross and never leave
 * the absolute range. The listener is called only from moveThumb.
 */
package music.f2bcutter.mp3editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar with two thumbs that pick a range [selected min, selected max] inside
 * [absolute min, absolute max]. Values are whole numbers (Integer or Long given; Long given back,
 * so they print as whole numbers). Dragging a thumb moves it, never past the other one; the
 * listener hears the values on release, and while dragging if setNotifyWhileDragging(true).
 * Setting values from code does not call the listener.
 */
public class SelectRangeBar extends View {

    /** Hears the selected range after a drag; callers usually write the values back. */
    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarValuesChanged(SelectRangeBar bar, Number minValue, Number maxValue);
    }

    public long absoluteMin = 0;
    public long absoluteMax = 100;
    public long selectedMin = 0;
    public long selectedMax = 100;
    public boolean notifyWhileDragging;
    public OnRangeSeekBarChangeListener listener;

    /** 0 none, 1 the min thumb, 2 the max thumb. */
    public int pressedThumb;

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final float density;

    public SelectRangeBar(Context context) {
        this(context, null);
    }

    public SelectRangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Resets the selection to the whole new range, so any earlier selection is lost; the listener
     * is not called.
     */
    public void setRangeValues(Number min, Number max) {
        absoluteMin = min.longValue();
        absoluteMax = max.longValue();
        selectedMin = absoluteMin;
        selectedMax = absoluteMax;
        invalidate();
    }

    public Number getSelectedMinValue() {
        return selectedMin;
    }

    public Number getSelectedMaxValue() {
        return selectedMax;
    }

    /**
     * Clamps into [absoluteMin, selectedMax]. With range 0..100 and selectedMax 60, a value of 80
     * becomes 60 and a value of -5 becomes 0.
     */
    public void setSelectedMinValue(Number value) {
        selectedMin = Math.max(absoluteMin, Math.min(value.longValue(), selectedMax));
        invalidate();
    }

    /**
     * Clamps into [selectedMin, absoluteMax], mirroring the min setter, so the max thumb cannot
     * pass the min thumb.
     */
    public void setSelectedMaxValue(Number value) {
        selectedMax = Math.min(absoluteMax, Math.max(value.longValue(), selectedMin));
        invalidate();
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Returns 10 dp in pixels, for example 20 px at density 2. The same value also insets the
     * track at both ends.
     */
    float thumbRadius() {
        return 10 * density;
    }

    /**
     * A linear map onto [radius, width - radius]. A range with no span puts every value at the
     * left inset instead of dividing by zero. With width 220, radius 10 and range 0..100, the
     * value 50 maps to 10 + 200 * 50 / 100 = 110.
     */
    float valueToX(long value) {
        float left = thumbRadius();
        float width = getWidth() - 2 * left;
        long span = absoluteMax - absoluteMin;
        return span <= 0 ? left : left + width * (value - absoluteMin) / span;
    }

    /**
     * Inverts valueToX. x is clamped to the track, so a touch beyond either end gives absoluteMin
     * or absoluteMax. With the numbers above, x 112 gives the fraction 0.51 and the value 51.
     * Before layout, when the width is not positive, it returns absoluteMin.
     */
    long xToValue(float x) {
        float left = thumbRadius();
        float width = getWidth() - 2 * left;
        if (width <= 0) {
            return absoluteMin;
        }
        float fraction = Math.max(0f, Math.min(1f, (x - left) / width));
        return absoluteMin + Math.round(fraction * (absoluteMax - absoluteMin));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the width the parent offers and asks for three thumb radii of height, which is 60
        // px at density 2. That height is capped by the parent's limit unless the height mode is
        // UNSPECIFIED.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (3 * thumbRadius());
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The grey full track is drawn first, so the accent segment and both thumbs are painted
        // over it. The stroke width is 4 dp.
        float cy = getHeight() / 2f;
        float minX = valueToX(selectedMin);
        float maxX = valueToX(selectedMax);
        paint.setStrokeWidth(4 * density);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(thumbRadius(), cy, getWidth() - thumbRadius(), cy, paint);
        paint.setColor(Color.rgb(0xFF, 0x40, 0x81));
        canvas.drawLine(minX, cy, maxX, cy, paint);
        canvas.drawCircle(minX, cy, thumbRadius(), paint);
        canvas.drawCircle(maxX, cy, thumbRadius(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false, so it takes no part in the gesture.
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; on a tie, the one that can move towards the touch.
                float toMin = Math.abs(x - valueToX(selectedMin));
                float toMax = Math.abs(x - valueToX(selectedMax));
                // Ties happen when both thumbs sit at the same x. With both at value 50 (x 110
                // above), a touch at x 90 takes the min thumb and a touch at x 130 takes the max
                // thumb.
                if (toMin < toMax || (toMin == toMax && x < valueToX(selectedMin))) {
                    pressedThumb = 1;
                } else {
                    pressedThumb = 2;
                }
                // Keeps a scrolling parent from taking over the drag, and jumps the chosen thumb
                // to the touch point at once.
                getParent().requestDisallowInterceptTouchEvent(true);
                setPressed(true);
                moveThumb(x, notifyWhileDragging);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A move with no thumb held is ignored but still consumed.
                if (pressedThumb != 0) {
                    moveThumb(x, notifyWhileDragging);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb != 0) {
                    // The release uses the final x and always notifies, whatever
                    // notifyWhileDragging says. Clearing pressedThumb afterwards makes later stray
                    // moves do nothing.
                    moveThumb(x, true);
                    pressedThumb = 0;
                    setPressed(false);
                }
                return true;
        }
        // Any other action, such as an extra finger going down or up, is not consumed.
        return false;
    }

    /**
     * Thumb 1 moves the min and anything else moves the max. Because the setters clamp, the
     * listener may hear a value other than the one under the finger.
     */
    void moveThumb(float x, boolean notify) {
        long value = xToValue(x);
        if (pressedThumb == 1) {
            setSelectedMinValue(value);
        } else {
            setSelectedMaxValue(value);
        }
        if (notify && listener != null) {
            listener.onRangeSeekBarValuesChanged(this, selectedMin, selectedMax);
        }
    }
}
