/*
 * Resizes a grid of buttons live as a slider moves. Starting a scroll records the initial button
 * width and the ratios of spacing and inclination to that width. Each scroll change applies the
 * slider value as the new width and scales the buttons visually. Stopping commits real sizes,
 * saves preferences, removes gaps and reloads the visible buttons. The shared iniciouEscala flag
 * turns change and stop events into no-ops unless the start event began a scale.
 */
package com.obvavo.app;

import com.obvavo.app.util.Util;
import com.obvavo.app.view.SliderRangeView;

public class SlideScaleBotoesListener implements SliderRangeView.SliderRangeViewListener{	
	
	AbstractLayoutDeBotoesConfiguration bc;
	boolean iniciouEscala;
	float larguraBotaoInicial;
	float posXInicialView;
	float larguraBgInicial;
	float ratioDistHor, ratioDistVert, ratioInclinacao;
	float focusXStart, focusYStart;
	public SlideScaleBotoesListener(final AbstractLayoutDeBotoesConfiguration bc) {
		this.bc =  bc;
	}
	
	@Override
	public void onStartScroll(final SliderRangeView sliderRangeView, final float percCaretPosX) {
		if(bc.getView().isLayoutRequested()) {//Se a view ainda aguarda layout, ignorar esse evento
			iniciouEscala = false;
		} else {
			iniciarScala(percCaretPosX, null);
		}
	}

	@Override
	public void onScrollChanged(final SliderRangeView sliderRangeView, final float percCaretPosX) {
		if(iniciouEscala){
			onDuranteEscala(percCaretPosX);
		}
	}

	@Override
	public void onStopScroll(final SliderRangeView sliderRangeView, final float percCaretPosX) {
		if(iniciouEscala){
			terminarEscala(new Runnable(){ public void run() {
				//a ordem deve ser a seguinte:
				//A) salvarTodasPrefs
				//B) removerPossiveisGaps
				//C) carregarBotoesVisiveis
				bc.salvarTodasPrefs();
				bc.removerPossiveisGaps(new Runnable(){ public void run() {
					bc.carregarBotoesVisiveis(null);
				}});
			}});
		}
	}
	

	public void iniciarScala(final float percPositionScroll, final Runnable onFimIniciarScala){
		iniciouEscala = true;
		larguraBotaoInicial = bc.larguraBotao;
		// These ratios let spacing and inclination grow in proportion to button size. A zero width
		// or height here makes them non-finite.
		ratioDistHor = bc.distanciaHorizontal/bc.larguraBotao;
		ratioDistVert = bc.distanciaVertical/bc.alturaBotao;
		ratioInclinacao = bc.inclinacao/bc.larguraBotao;
		posXInicialView = bc.getPosXInicial();
		larguraBgInicial = bc.getLarguraBg();
		bc.onPreAjustarAltura(Math.round(bc.getAlturaMaxima()), Math.round(bc.getLarguraMaxima()), new Runnable(){ public void run() {
			onDuranteEscala(percPositionScroll);
			if(onFimIniciarScala != null){
				onFimIniciarScala.run();
			}
		}});

	}


	public void terminarEscala(final Runnable onFimScala){
		for (Botao[] linha :  bc.getMatrixEstrutura()) {
			for(Botao botao : linha) {
				if(botao != null) {
					// Replaces the visual scale with real layout sizes. Height takes the width
					// because width and height stay equal while scaling.
					botao.getLayoutParams().width = Math.round(bc.larguraBotao);
					botao.getLayoutParams().height = Math.round(bc.larguraBotao);
					botao.setScaleX(1);  botao.setScaleY(1);
				}
			}
		}
		corrigirPosXBaixariaDBA();
		bc.getView().requestLayout();
		// Cleared before onPosAjustarAltura, so reconfiguration callbacks that arrive later take
		// the position-correction branch instead of rescaling.
		iniciouEscala = false;
		bc.onPosAjustarAltura(-1, onFimScala);
	}

	public void onDuranteEscala(final float percPositionScroll){
		// The slider value is used directly as the new width, in the same units as larguraBotao.
		// Example: an initial width of 80 and a value of 100 give a scaleFactor of 1.25. With an
		// initial horizontal distance of 20, ratioDistHor is 0.25, so the new distance is 25.
		final float scaleFactor = percPositionScroll/larguraBotaoInicial;
		bc.ajustarPropriedade(new Runnable(){ public void run() {
			bc.larguraBotao = percPositionScroll;
			bc.alturaBotao = percPositionScroll;

			bc.distanciaHorizontal = ratioDistHor*percPositionScroll;
			bc.distanciaVertical   = ratioDistVert*percPositionScroll;
			bc.inclinacao = ratioInclinacao*percPositionScroll;
		}}, new AbstractLayoutDeBotoesConfiguration.ReconfigurarBotaoListener(){
				public void onBotaoReconfigurado(final Botao botao, final int row, final int col) {
					if(iniciouEscala){
						botao.setScaleX(scaleFactor);  botao.setScaleY(scaleFactor);
					} else {
						corrigirPosXBaixariaDBA();
					}
				}
		});

		bc.onDuranteAjustarAltura(Math.round(bc.getAlturaBg()));
	}

	private void corrigirPosXBaixariaDBA(){
		if(Util.isDBA() && bc.isTop()) {
			final float larguraBgInicialCalc = bc.getLarguraBg(bc.getNumRows(), bc.getNumCols(), larguraBotaoInicial, larguraBotaoInicial * ratioDistHor, 0);
			// Shifts the view left by half of the background's growth so it stays centred on its
			// starting position. Example: posXInicialView 100, initial width 400 and current width
			// 500 give an x of 50.
			float xParaMover = posXInicialView - (bc.getLarguraBg() - larguraBgInicialCalc)/2;
			if(xParaMover != bc.getView().getX()){
				bc.getView().setX(xParaMover);
			}
		}
	}
	
}
