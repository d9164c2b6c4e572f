/*
 * RelativeLayout that declares the fields of a keyboard settings panel: row-count and system
 * buttons, wheels for spacing, tecla preta size and inclination, a restore button, a show-notes
 * switch, a pan seek bar and a range slider. Only constructors are defined here, so none of these
 * fields is assigned in this class, and isAberto starts false.
 */
package com.obvavo.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;

import com.obvavo.app.view.SliderRangeView;

import it.sephiroth.android.wheel.view.Wheel;

class PainelAjusteTecladoMain extends RelativeLayout {

	public static final String TAG = "PainelAjusteTeclado";

	public ImageView btn3Fileiras, btn4Fileiras, btn5Fileiras;
	public ImageView btnSistemaC, btnSistemaB;

	public Wheel wlDistHorizontal;
	public Wheel wlDistVertical;
	public Wheel wlAlturaTeclaPreta;
	public Wheel wlLarguraTeclaPreta;
	public Wheel wlAjusteInclinacao;

	private ImageView btnRestaurarConfigs;

	private Switch swExibirNotasTeclado;

	// ------- AJUSTES SONOROS ----------
	public SeekBar sbPan;
	public SliderRangeView sliderTam;
	public boolean isAberto = false;

	public PainelAjusteTecladoMain(Context context, AttributeSet set,
			int defaultStyle) {
		super(context, set, defaultStyle);
	}

	public PainelAjusteTecladoMain(Context context) {
		super(context);
	}
}
