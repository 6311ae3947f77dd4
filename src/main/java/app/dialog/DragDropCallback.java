package app.dialog;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reorders a RecyclerView's rows by dragging their handle (the view with id dragHandleId inside a
 * row). Add it both as an item decoration (it draws the dragged row under the finger) and as an
 * item touch listener, and its scrollListener as a scroll listener. On release over another row,
 * moveListener hears (from, to) adapter positions; the list itself is moved by the listener.
 */
public class DragDropCallback extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    public interface OnItemMovedListener {
        void onItemMoved(int from, int to);
    }

    public int dragHandleId;
    public OnItemMovedListener moveListener;
    /** Redraws the dragged row while the list scrolls under it. */
    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (floatingRow != null) {
                recyclerView.invalidate();
            }
        }
    };

    public int fromPosition = RecyclerView.NO_POSITION;
    public Bitmap floatingRow;
    public float rowLeft;
    /** Finger y minus the row's top when the drag started. */
    public float grabOffset;
    public float fingerY;
    public final Paint paint = new Paint();

    public DragDropCallback() {
        paint.setAlpha(180);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (e.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return floatingRow != null;
        }
        View row = rv.findChildViewUnder(e.getX(), e.getY());
        if (row == null || !onHandle(row, e.getX() - row.getLeft(), e.getY() - row.getTop())) {
            return false;
        }
        fromPosition = rv.getChildAdapterPosition(row);
        if (fromPosition == RecyclerView.NO_POSITION) {
            return false;
        }
        floatingRow = Bitmap.createBitmap(Math.max(1, row.getWidth()), Math.max(1, row.getHeight()), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(floatingRow));
        rowLeft = row.getLeft();
        grabOffset = e.getY() - row.getTop();
        fingerY = e.getY();
        rv.invalidate();
        return true;
    }

    /** Whether (x, y), in the row's coordinates, falls on the row's drag handle. */
    boolean onHandle(View row, float x, float y) {
        View handle = row.findViewById(dragHandleId);
        if (handle == null || handle.getVisibility() != View.VISIBLE) {
            return false;
        }
        float left = 0;
        float top = 0;
        for (View v = handle; v != row && v != null; v = (View) v.getParent()) {
            left += v.getLeft();
            top += v.getTop();
        }
        return x >= left && x <= left + handle.getWidth() && y >= top && y <= top + handle.getHeight();
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (floatingRow == null) {
            return;
        }
        fingerY = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Near the top or bottom edge the list scrolls along.
                int edge = rv.getHeight() / 10;
                if (fingerY < edge) {
                    rv.scrollBy(0, -edge / 4);
                } else if (fingerY > rv.getHeight() - edge) {
                    rv.scrollBy(0, edge / 4);
                }
                rv.invalidate();
                break;
            case MotionEvent.ACTION_UP:
                int to = positionAt(rv, fingerY);
                int from = fromPosition;
                endDrag(rv);
                if (to != RecyclerView.NO_POSITION && to != from && moveListener != null) {
                    moveListener.onItemMoved(from, to);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag(rv);
                break;
        }
    }

    /** The row under y; above the first or below the last row shown, that row. */
    int positionAt(RecyclerView rv, float y) {
        int count = rv.getChildCount();
        if (count == 0) {
            return RecyclerView.NO_POSITION;
        }
        View row = rv.findChildViewUnder(rv.getWidth() / 2f, y);
        if (row == null) {
            View first = rv.getChildAt(0);
            row = y < first.getTop() ? first : rv.getChildAt(count - 1);
        }
        return rv.getChildAdapterPosition(row);
    }

    void endDrag(RecyclerView rv) {
        floatingRow = null;
        fromPosition = RecyclerView.NO_POSITION;
        rv.invalidate();
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (floatingRow != null) {
            c.drawBitmap(floatingRow, rowLeft, fingerY - grabOffset, paint);
        }
    }
}
