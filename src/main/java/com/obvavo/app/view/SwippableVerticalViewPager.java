package com.obvavo.app.view;

import android.content.Context;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager paged by vertical swipes: each touch is handed to ViewPager with its x and y swapped
 * (scaled to the other axis), so a swipe up moves to the next page and a swipe down to the
 * previous one. The pages are still laid out side by side; a PageTransformer makes them slide
 * vertically. With paging disabled, the pager takes no touch at all (setCurrentItem still works).
 */
public class SwippableVerticalViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public SwippableVerticalViewPager(Context context) {
        super(context);
    }

    public boolean isPagingEnabled() {
        return pagingEnabled;
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!pagingEnabled) return false;
        boolean intercepta = super.onInterceptTouchEvent(trocarXY(ev));
        // The event goes on to the children, so its own coordinates are put back.
        trocarXY(ev);
        return intercepta;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pagingEnabled) return false;
        return super.onTouchEvent(trocarXY(ev));
    }

    private MotionEvent trocarXY(MotionEvent ev) {
        float w = getWidth();
        float h = getHeight();
        if (w == 0 || h == 0) return ev;
        ev.setLocation(ev.getY() / h * w, ev.getX() / w * h);
        return ev;
    }
}
