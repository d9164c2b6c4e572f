/*
 * Animation listener that, once its animation ends, shows three brasao image views on the given
 * page and fades each one in from 0 to 1 over 300 ms. The starts are staggered at 0, 100 and 200
 * ms after the end callback runs. The pagesListener passed in is only stored.
 */
package com.obvavo.activity;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.obvavo.activity.fragment.page.PageInAppDialogAAStore;

class BrasaoAnimationListener implements Animation.AnimationListener {
    private final PageInAppDialogAAStore pageInicial;
    private final AnimacaoPagesListener pagesListener;

    BrasaoAnimationListener(AnimacaoPagesListener pagesListener, final PageInAppDialogAAStore pageInicial) {
        this.pagesListener = pagesListener;
        this.pageInicial = pageInicial;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The views are made visible before their fade starts, so each one appears through its own
        // animation.
        pageInicial.ivBrasaoTodes.setVisibility(View.VISIBLE);
        pageInicial.ivBrasaoScand.setVisibility(View.VISIBLE);
        pageInicial.ivBrasaoGiu.setVisibility(View.VISIBLE);

        AlphaAnimation animAlphaTodas = new AlphaAnimation(0, 1);
        animAlphaTodas.setDuration(300);
        pageInicial.ivBrasaoTodes.startAnimation(animAlphaTodas);

        AlphaAnimation animAlphaScand = new AlphaAnimation(0, 1);
        animAlphaScand.setDuration(300);
        animAlphaScand.setStartOffset(100);
        pageInicial.ivBrasaoScand.startAnimation(animAlphaScand);

        AlphaAnimation animAlphaGiu = new AlphaAnimation(0, 1);
        animAlphaGiu.setDuration(300);
        animAlphaGiu.setStartOffset(200);
        pageInicial.ivBrasaoGiu.startAnimation(animAlphaGiu);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
