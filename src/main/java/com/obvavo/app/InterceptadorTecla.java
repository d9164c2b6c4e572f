/*
 * Maps touches on the keyboard to its buttons by giving the inherited interceptor the container
 * origin, the touchable button size, the row and column counts and the button matrix. The
 * constructor casts the given layout to Teclado and its configuration to TecladoConfigurationNovo,
 * so it must receive a Teclado configured that way. Row counts come from the activity's current
 * afinacao, and column counts are asked for row by row.
 */
package com.obvavo.app;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.util.Util;

public class InterceptadorTecla extends AbstractInterceptadorBotoesSemOverlap {

	TecladoConfigurationNovo tc;
	Teclado teclado;
	
	public InterceptadorTecla(RelativeLayout tecladoOuBaixaria) {
		super(tecladoOuBaixaria);
		teclado = (Teclado) tecladoOuBaixaria;
		tc = (TecladoConfigurationNovo) teclado.getLayoutConfiguration();
	}

	@Override
	public float getPosXInicialContainer(int idxLinha) {
		// Each row starts half the horizontal spacing left of its first button, so that button's
		// touch area reaches halfway into the gap before it. The start is read from that row's own
		// first button, so rows may start at different x.
		return tc.getMatrixEstrutura()[idxLinha][0].getPosX() - tc.distanciaHorizontal / 2;
	}

	@Override
	public float getPosYInicialContainer() {
		// Util.loc is a shared array filled in place by getLocationOnScreen, so its y value is
		// read right away, before another call can overwrite it.
		tc.teclado.getLocationOnScreen(Util.loc);
		// Start y is the keyboard's on-screen top, moved up by half the vertical spacing and down
		// by the background top margin.
		return Util.loc[1] - tc.distanciaVertical / 2 + tc.marginBgTop;
	}

	public float getPosYInicialContainerOLDNOTWORK() {
		float alturaBg = tc.getAlturaBg();
		ViewGroup.MarginLayoutParams rp = (ViewGroup.MarginLayoutParams) teclado.getLayoutParams();
		return Util.getTamTela().y - (alturaBg + rp.bottomMargin) - tc.distanciaVertical / 2;
	}

	@Override
	protected float getLarguraTocavelBotao() {
		return tc.getLarguraTocavelBotao();
	}

	@Override
	protected float getAlturaTocavelBotao() {
		return tc.getAlturaTocavelBotao();
	}

	@Override
	protected int getNumLinhas() {
		return ObvaVoActivity.thiz.actExt.afinacao.getNumRowsTeclado();
	}

	@Override
	protected int getNumCols(int idxLinha) {
		return ObvaVoActivity.thiz.actExt.afinacao.getNumColsTeclado(idxLinha);
	}

	@Override
	protected Botao getBotao(int idxLinha, int idxCol) {
		return tc.getMatrixEstrutura()[idxLinha][idxCol];
	}

	@Override
	protected boolean inverterIndiceColuna() {
		return false;
	}
	
	/**
	 * The inherited lookup gets these flags: it reverses the row index and keeps the column index
	 * as it is.
	 */
	@Override
	protected boolean inverterIndiceLinha() {
		return true;
	}

}
