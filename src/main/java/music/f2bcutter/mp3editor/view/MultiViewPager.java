/*
 * Supplies a ViewPager subclass with the two standard constructors, one for creating it in code
 * and one for layout inflation, and adds no behaviour.
 */
package music.f2bcutter.mp3editor.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The cutter-style pager; a plain ViewPager.
 */
public class MultiViewPager extends ViewPager {

    public MultiViewPager(Context context) {
        super(context);
    }

    public MultiViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
