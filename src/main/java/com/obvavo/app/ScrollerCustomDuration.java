package com.obvavo.app;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller whose scrolls all last the duration set here, whatever duration the caller (a
 * ViewPager settling on a page, for example) asks for. Until setDuration is called, the asked
 * duration is used.
 */
public class ScrollerCustomDuration extends Scroller {

    private int duracao = -1;

    public ScrollerCustomDuration(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDuration(int duracao) {
        this.duracao = duracao;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, duracao >= 0 ? duracao : duration);
    }
}
