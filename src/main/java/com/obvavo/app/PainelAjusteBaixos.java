/*
 * Settings panel for the bass section. It adds a show-basses switch and an overlay view to the
 * inherited spacing wheels. init finds the switch and adds a white overlay that starts fully
 * transparent and hidden. inicializarValoresLayoutConfiguration then sets the switch from the
 * configuration's ativo flag and applies that state without animation. Only after that does it
 * attach the change listener, which calls ativarBaixaria with animation.
 */
package com.obvavo.app;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.obvavo.app.util.Util;
import com.obvavo.free.R;

import it.sephiroth.android.wheel.view.Wheel;

public class PainelAjusteBaixos extends AbstractPainelAjustesBaixos {

	public View viewEsmaecerPainelAjustes;
	
	@Override
	void init(Context context) {
		super.init(context);
		swExibirBaixos = (Switch) findViewById(R.id.swMostrarBaixos);

		// With padding clipping off, children such as the overlay can draw into the panel's
		// padding.
		setClipToPadding(false);

		viewEsmaecerPainelAjustes = new View(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// Negative side margins equal to the panel's padding make the overlay stretch over the
		// padding area as well as the content.
		params.leftMargin = -context.getResources().getDimensionPixelSize(R.dimen.paddingLeftPainelAjustesBaixos);
		params.rightMargin = -context.getResources().getDimensionPixelSize(R.dimen.paddingRightPainelAjustesBaixos);
		viewEsmaecerPainelAjustes.setLayoutParams(params);
		viewEsmaecerPainelAjustes.setBackgroundColor(Color.WHITE);
		viewEsmaecerPainelAjustes.setAlpha(0f);
		viewEsmaecerPainelAjustes.setVisibility(View.GONE);
		// While it is visible, the overlay is clickable and its click handler does nothing, so it
		// takes the touches and the controls beneath it get none.
		viewEsmaecerPainelAjustes.setClickable(true);
		viewEsmaecerPainelAjustes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		addView(viewEsmaecerPainelAjustes);
		// Brought to front after the overlay is added, so the show-basses row stays above the
		// overlay and can still be used.
		findViewById(R.id.rlMostrarBaixos).bringToFront();
	}
	
	public Switch swExibirBaixos;

	@Override
	public Wheel[] getAllWheels() {
		return new Wheel[] { wlDistHorizontal, wlDistVertical };
	}

	@Override
	protected String getSoundbankKeyAjustando() {
		// The sample sound played while adjusting comes from the first bass button.
		return Util.getObvaVoActivity().baixaria.baixariaConfiguration.arrayBotoes[0]
				.getSoundBankKey();
	}

	@Override
	public View getSwitchAtivar() {
		return swExibirBaixos;
	}

	@Override
	public void iniciarMoverBaixaria(MotionEvent event) {
	}

	@Override
	public void duranteMoverBaixaria(MotionEvent event) {
	}

	@Override
	public void pararMoverBaixaria(MotionEvent event) {
	}
	
	@Override
	public void inicializarValoresLayoutConfiguration() {
		super.inicializarValoresLayoutConfiguration();
		// The switch is set before its listener exists, so this setChecked does not fire
		// onCheckAtivarBaixaria. The next line applies the state directly, with no appearance
		// animation.
		swExibirBaixos.setChecked(Util.getObvaVoActivity().baixaria.getLayoutConfiguration().ativo);
		onCheckAtivarBaixaria(Util.getObvaVoActivity().baixaria.getLayoutConfiguration().ativo, false);

		swExibirBaixos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				onCheckAtivarBaixaria(isChecked, true);
			}
		});
	}
	
	/**
	 * The component's configuration must be a BaixariaConfigurationNovo for this cast to succeed.
	 */
	void onCheckAtivarBaixaria(boolean isChecked, boolean animarSurgimento) {
		((BaixariaConfigurationNovo) getComponentSonorizador()
				.getLayoutConfiguration()).ativarBaixaria(isChecked, animarSurgimento);

	}	

	public PainelAjusteBaixos(Context context, AttributeSet set) {
		super(context, set);
	}

}
