package com.obvavo.app;

import android.widget.RelativeLayout;

import com.obvavo.app.util.Util;

public class InterceptadorBaixo extends AbstractInterceptadorBaixos {

	public InterceptadorBaixo(RelativeLayout tecladoOuBaixaria) {
		super(tecladoOuBaixaria);
	}

	@Override
	public float getPosXInicialContainer(int idxLinha) {
		// Shifted left by half the horizontal spacing, so the first column's touch area reaches
		// halfway into the gap before it; each row counted from the last is shifted by the
		// inclination, as the buttons are laid out.
		return baixaria.getX() + bc.marginBgLeft - bc.distanciaHorizontal / 2
				+ (getNumLinhas() - 1 - idxLinha) * bc.inclinacao;
	}

	@Override
	public float getPosYInicialContainer() {
		// The same half-spacing offset is applied vertically.
		return baixaria.getY() + bc.marginBgTop - bc.distanciaVertical / 2;
	}
	
	@Override
	protected int getNumLinhas() {
		return Util.getObvaVoActivity().actExt.afinacao.getNumRowsBaixaria();
	}
	
	@Override
	protected int getNumCols(int idxLinha) {
		return Util.getObvaVoActivity().actExt.afinacao.getNumColsBaixaria();			
	}

}
