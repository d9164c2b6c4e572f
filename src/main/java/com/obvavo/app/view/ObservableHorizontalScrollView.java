package com.obvavo.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import androidx.viewpager.widget.ViewPager;

/**
 * HorizontalScrollView that reports every scroll to a listener. While the user's finger is on it,
 * it holds a fake drag on {@link #viewPager}, so the listener can move the pager with
 * fakeDragBy; isRolandoHsv is true exactly while that fake drag is held.
 */
public class ObservableHorizontalScrollView extends HorizontalScrollView {

    public interface ScrollViewListener {
        void onScrollChanged(ObservableHorizontalScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    public ViewPager viewPager;
    public boolean isRolandoHsv;

    private ScrollViewListener scrollViewListener;

    public ObservableHorizontalScrollView(Context context) {
        super(context);
    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    /**
     * Seen for every touch of the carousel, also when a tab (a child) takes it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            iniciarRolagem();
        }
        boolean res = super.dispatchTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            terminarRolagem();
        }
        return res;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    /**
     * The pager refuses a fake drag while the user drags it directly; then isRolandoHsv stays
     * false and the carousel does not move the pager.
     */
    private void iniciarRolagem() {
        if (viewPager != null && !viewPager.isFakeDragging()) {
            viewPager.beginFakeDrag();
        }
        isRolandoHsv = viewPager != null && viewPager.isFakeDragging();
    }

    /**
     * Ending the fake drag lets the pager settle on the nearest page.
     */
    private void terminarRolagem() {
        if (isRolandoHsv && viewPager.isFakeDragging()) {
            viewPager.endFakeDrag();
        }
        isRolandoHsv = false;
    }
}
