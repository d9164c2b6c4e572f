/*
 * When the animation it listens to ends, it shows the given store page's three crest images and
 * fades each in from 0 to 1 over 300 ms, starting 0, 100 and 200 ms apart.
 */
package com.obvavo.activity;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.obvavo.activity.fragment.page.PageInAppDialogAAStoreInterna;
import com.obvavo.app.util.Util;

class AnimacaoBrasaoListener extends Util.AnimationListenerAdapterUtil
{
	final Object outer; final PageInAppDialogAAStoreInterna pageInicial;
	AnimacaoBrasaoListener(final Object outer, final PageInAppDialogAAStoreInterna pageInicial) { super();this.outer = outer;this.pageInicial = pageInicial; }
	@Override
	public void onAnimationEnd(final Animation animation) 
	{
		// Visibility is set first so that the fade-ins below play on views that are shown.
		pageInicial.ivBrasaoTodes.setVisibility(View.VISIBLE);
		pageInicial.ivBrasaoScand.setVisibility(View.VISIBLE);
		pageInicial.ivBrasaoGiu.setVisibility(View.VISIBLE);

		final AlphaAnimation aphBrasaoTodes = new AlphaAnimation(0f, 1f); aphBrasaoTodes.setDuration(300);
		pageInicial.ivBrasaoTodes.startAnimation(aphBrasaoTodes);

		final AlphaAnimation aphBrasaoScand = new AlphaAnimation(0f, 1f); aphBrasaoScand.setDuration(300); aphBrasaoScand.setStartOffset(100);
		pageInicial.ivBrasaoScand.startAnimation(aphBrasaoScand);

		final AlphaAnimation aphBrasaoGiu = new AlphaAnimation(0f, 1f);
		aphBrasaoGiu.setDuration(300); aphBrasaoGiu.setStartOffset(200);

		pageInicial.ivBrasaoGiu.startAnimation(aphBrasaoGiu);
	}
}
