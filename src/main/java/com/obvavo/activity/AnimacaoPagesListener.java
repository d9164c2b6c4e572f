package com.obvavo.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

import com.obvavo.activity.fragment.page.PageInAppDialogAAStore;
import com.obvavo.app.InterpoladorDeceleratePlus;
import com.obvavo.free.R;

/**
 * When the store's loading bar has faded out, shows the tab carousel with its tabs entering one
 * after another, then the first page; the crests of that page fade in after it
 * (BrasaoAnimationListener).
 */
class AnimacaoPagesListener implements Animation.AnimationListener {
    private final AAStoreActivity outer;

    AnimacaoPagesListener(AAStoreActivity outer) {
        this.outer = outer;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        outer.pbCarregandoPages.setVisibility(View.GONE);
        outer.hsvTabCarousel.setVisibility(View.VISIBLE);

        for (int idxTab = 0; idxTab < outer.llHsvTabCarousel.getChildCount(); idxTab++) {
            // Tab 0 starts at 100 ms, each next one 100 ms later.
            Animation animTab = AnimationUtils.loadAnimation(outer.llHsvTabCarousel.getContext(), R.anim.tab_aastore_entrando);
            animTab.setInterpolator(new InterpoladorDeceleratePlus());
            animTab.setStartOffset((idxTab + 1) * 100);
            outer.llHsvTabCarousel.getChildAt(idxTab).startAnimation(animTab);
        }

        PageInAppDialogAAStore pageInicial = outer.pagesInApps.get(0);
        outer.viewPagerInApps.setVisibility(View.VISIBLE);
        // The cast requires the anim resource root to be a set.
        AnimationSet set = (AnimationSet) AnimationUtils.loadAnimation(outer.llHsvTabCarousel.getContext(), R.anim.tab_aastore_entrando);
        set.setAnimationListener(new BrasaoAnimationListener(this, pageInicial));
        pageInicial.getView().startAnimation(set);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
