/*
 * Settings panel for the keyboard, with two wheels for the horizontal and vertical spacing between
 * keys. inicializarWheels sets each wheel's range from zero up to the default button width or
 * height. It connects the wheels to the keyboard configuration's scroll listeners. It also defers
 * atualizarWheels until layout ends, so the wheels open on the configuration's current spacing
 * values.
 */
package com.obvavo.app;

import android.content.Context;
import android.util.AttributeSet;

import com.obvavo.app.util.Util;
import com.obvavo.free.R;

import it.sephiroth.android.wheel.view.Wheel;

public class PainelAjusteTeclado extends AbstractPainelAjustesTeclado {

	public Wheel wlDistHorizontal;
	public Wheel wlDistVertical;
	public float distanciaMinimaHorizontal, distanciaMaximaHorizontal,
			distanciaMinimaVertical, distanciaMaximaVertical;

	@Override
	protected String getSoundbankKeyAjustando() {
		TecladoConfigurationNovo tc = (TecladoConfigurationNovo) getLc();
		// The sample sound comes from the third button (index 2) of the last row, so that row
		// needs at least three buttons.
		return tc.botoes[tc.getNumRows()-1][2].getSoundBankKey();
	}

	@Override
	protected void inicializarWheels() {
		TecladoConfigurationNovo conf = (TecladoConfigurationNovo) getComponentSonorizador()
				.getLayoutConfiguration();
		distanciaMinimaHorizontal = 0;
		// The upper limit is the preference's default button width, not the current one. So with a
		// default width of 60, spacing can be set from 0 to 60.
		distanciaMaximaHorizontal = ((AbstractLayoutDeBotoesConfiguration.PreferenceConfiguratorBotoes) conf.preferenceConfigurator).prefLarguraBotao
				.loadDefaultValue().floatValue();
		distanciaMinimaVertical = 0;
		distanciaMaximaVertical = ((AbstractLayoutDeBotoesConfiguration.PreferenceConfiguratorBotoes) conf.preferenceConfigurator).prefAlturaBotao
				.loadDefaultValue().floatValue();

		wlDistHorizontal = (Wheel) findViewById(R.id.wheelDistHoriz);
		wlDistVertical = (Wheel) findViewById(R.id.wheelDistVertical);

		wlDistHorizontal
				.setOnScrollListener(Util.getObvaVoActivity().teclado.tecladoConfiguration.wheelListenerDistanciaHorizontal);
		wlDistVertical
				.setOnScrollListener(Util.getObvaVoActivity().teclado.tecladoConfiguration.wheelListenerDistanciaVertical);

		// Runs only after this panel's layout finishes, so the wheels are updated once they are
		// laid out.
		Util.chamarOnFimLayout(this, new Runnable() {

			@Override
			public void run() {
				atualizarWheels();
			}
		});
	}

	@Override
	protected void atualizarWheels() {

		Util.atualizarWheel(wlDistVertical, distanciaMinimaVertical,
				distanciaMaximaVertical, Util.getObvaVoActivity().teclado.tecladoConfiguration.distanciaVertical);
		Util.atualizarWheel(wlDistHorizontal, distanciaMinimaHorizontal,
				distanciaMaximaHorizontal, Util.getObvaVoActivity().teclado.tecladoConfiguration.distanciaHorizontal);
	}

	@Override
	public Wheel[] getAllWheels() {
		return new Wheel[] { wlDistVertical, wlDistHorizontal };
	}

	public PainelAjusteTeclado(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
