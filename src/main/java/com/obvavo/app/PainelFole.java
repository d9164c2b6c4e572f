/*
 * Builds the bellows area from an info panel and the bellows itself, both placed in the global
 * accordion layout, plus an optional translucent overlay. atualizarPosicao stretches or shrinks
 * the info background to fill the space down to a given bottom, waits for layout when the height
 * changed, then aligns the bellows to the background and runs the caller's callback.
 * processarToques tracks which pointers went down on the info background or the bellows valleys:
 * the first such finger down switches the bellows to its pressing direction and the last one up
 * switches it back. clear resets that tracking.
 */
package com.obvavo.app;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.obvavo.app.util.Util;

public class PainelFole {

	public PainelFoleInfos painelFoleInfos;
	public Fole fole;
	/**
	 * irá conter true para os fingers que estão tocando a pasta, e false para os que não estão
	 */
	boolean arrayFingersTocando[] = new boolean[40];
	/**
	 * Count of entries set to true in arrayFingersTocando; the direction changes only when it goes
	 * from 0 to 1 or from 1 to 0.
	 */
	public int quantPonteirosPress = 0;
	public View vEsmaecer;

	/**
	 * Needs Util.aa() with its accordion layout and actExt ready; the info texts start from the
	 * bellows' current direction and the current tuning.
	 */
	public PainelFole(Context context) {
		painelFoleInfos = new PainelFoleInfos(context, Util.aa().rlGlobalAccordion);
		fole = new Fole(context, Util.aa().rlGlobalAccordion);
		
		painelFoleInfos.alterarTextoDirecaoFole(fole.foleAberto);
		
		painelFoleInfos.alterarTextoKey(Util.aa().actExt.afinacao);
	}

	public void init() {
		
	}

	/**
	 * Same sizing as atualizarPosicao's first case, but it waits through a one-shot global layout
	 * listener. It takes no callback and never shrinks the background.
	 */
	public void atualizarPosicao_OLD_ANTES_LISTENER(final float posYInicialBottomPainelFole) {
		
		float calcHeightBg = (posYInicialBottomPainelFole) - painelFoleInfos.alturaMinima - fole.alturaMinFole;
		if (calcHeightBg > 0) {
			
			// anterior height
			final int ah = painelFoleInfos.bg.getLayoutParams().height;
			
			painelFoleInfos.bg.getLayoutParams().height = Math.round(painelFoleInfos.alturaMinima + calcHeightBg) ;
			painelFoleInfos.bg.requestLayout();
			
			final long initTime = System.currentTimeMillis();
			
			painelFoleInfos.bg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
				@Override 
				public void onGlobalLayout() {
					Util.removerGlobalLayout(painelFoleInfos.bg, this);
					aplicarPosicao(posYInicialBottomPainelFole, null);
				}
			});
		}
		else {
			aplicarPosicao(posYInicialBottomPainelFole, null);
		}
	}

	public void atualizarPosicao(final float posYInicialBottomPainelFole, final Runnable runnable) {

		// Extra space beyond both minimum heights: bottom 900, info minimum 150, bellows minimum
		// 400 gives 350, so the background becomes 150 + 350 = 500.
		float calcHeightBg = (posYInicialBottomPainelFole) - painelFoleInfos.alturaMinima - fole.alturaMinFole;
		if (calcHeightBg > 0) {

			// anterior height
			final int ah = painelFoleInfos.bg.getLayoutParams().height;

			painelFoleInfos.bg.getLayoutParams().height = Math.round(painelFoleInfos.alturaMinima + calcHeightBg);
			painelFoleInfos.bg.requestLayout();

			updateAlturaViewEsmaecer(Math.round(posYInicialBottomPainelFole));
			
			final long initTime = System.currentTimeMillis();
			// aplicarPosicao reads the background's Y, so it waits for the layout pass after the
			// resize.
			Util.chamarOnFimLayout(painelFoleInfos.bg, 
					new Runnable() {
						@Override
						public void run() {
							aplicarPosicao(posYInicialBottomPainelFole, runnable);
						}
					}
			);
		}
		else if(painelFoleInfos.bg.getLayoutParams().height > painelFoleInfos.alturaMinima) {
			painelFoleInfos.bg.getLayoutParams().height = painelFoleInfos.alturaMinima;
			painelFoleInfos.bg.requestLayout();

			updateAlturaViewEsmaecer(Math.round(posYInicialBottomPainelFole));
			
			Util.chamarOnFimLayout(painelFoleInfos.bg, 
					new Runnable() {
						@Override
						public void run() {
							aplicarPosicao(posYInicialBottomPainelFole, runnable);
						}
					}
			);
			
		}
		else {
			// Height already at minimum: no layout change, so the position is applied at once.
			updateAlturaViewEsmaecer(Math.round(posYInicialBottomPainelFole));
			
			aplicarPosicao(posYInicialBottomPainelFole, runnable);
		}
	}

	public void aplicarPosicao(float posYInicialBottomPainelFole, Runnable runnable) {
		painelFoleInfos.setY(posYInicialBottomPainelFole);
		// The bellows follows the background's Y; the callback runs only after both are placed.
		fole.setY(painelFoleInfos.bg.getY());

		Util.dispatchRunnable(runnable);
	}
	
	private void updateAlturaViewEsmaecer(int h) {
		if (vEsmaecer != null) {
			vEsmaecer.getLayoutParams().height = h;
			vEsmaecer.requestLayout();
		}
	}

	public float getPosYBottomPainelFole() {
		return painelFoleInfos.bg.getY() + painelFoleInfos.bg.getHeight();
	}

	
	public boolean processarToques(MotionEvent event) {

		int actionMasked = event.getAction() & MotionEvent.ACTION_MASK;
		
		// Moves are ignored; only pointers going down or up change the bellows direction.
		if (actionMasked == MotionEvent.ACTION_MOVE) {
			return false;
		}

		int actionIndex = Util.safeGetPointerId(event);
        
		if (actionMasked == MotionEvent.ACTION_DOWN ||
			actionMasked == MotionEvent.ACTION_POINTER_DOWN) {

			if (Util.intercepta(painelFoleInfos.bg, event, true) != -1 || Util.intercepta(fole.bgVales, event, true) != -1) {
				pressionouPainelFole(actionIndex);   
			}
		}
		else if (actionMasked == MotionEvent.ACTION_UP ||
				 actionMasked == MotionEvent.ACTION_POINTER_UP || 
				 actionMasked == MotionEvent.ACTION_CANCEL) {
			
			if (actionMasked == MotionEvent.ACTION_CANCEL) {
				for (int i = 0; i < arrayFingersTocando.length; i++) {
					if (arrayFingersTocando[i]) {
						soltouFinger(i);
					}
				}
			}
			else if (arrayFingersTocando[actionIndex]) {
				soltouFinger(actionIndex);
			}
		}
		
		// Always returns false, leaving the event unconsumed for other handlers.
		return false;
	}

	void pressionouPainelFole(int actionIndex) {

		quantPonteirosPress++;
		arrayFingersTocando[actionIndex] = true;
		// Two fingers down: the first flips the direction and the second is only counted. The
		// direction flips back only when both have lifted.
		if (quantPonteirosPress == 1) {
			fole.alternarDirecaoFole(fole.getDirecaoDedoPressionandoFole());
		}
	}

	void soltouFinger(int actionIndex){
		quantPonteirosPress--;
		arrayFingersTocando[actionIndex] = false;
		if (quantPonteirosPress == 0) {
			fole.alternarDirecaoFole(fole.getDirecaoDedoSoltoFole());
		}
	}

	public void bringToFront(VirtualViewGroup parent) {
		painelFoleInfos.bringTopFront(parent);
		fole.bringToFront(parent);
		if (vEsmaecer != null) {
			// The overlay is brought forward last so it ends up above the info panel and the
			// bellows.
			parent.bringChildToFront(vEsmaecer);
		}
	}

	public void clear() {
		quantPonteirosPress = 0;
		for (int i = 0; i < arrayFingersTocando.length; i++) {
			arrayFingersTocando[i] = false;
		}
		// Resets state without a touch, sending the bellows to its released direction.
		fole.alternarDirecaoFole(fole.getDirecaoDedoSoltoFole(), false);
	}

	public View tocouEmBtnsPainelFole(MotionEvent event) {
		
		View tocado = null;
		
		BaixariaConfigurationNovo bc = Util.aa().baixaria.baixariaConfiguration;
		int interceptBaixaria = Util.intercepta(Util.aa().baixaria, event, 
				bc.paddingInteceptLeft, bc.paddingInteceptTop, bc.paddingInteceptRight, bc.paddingInteceptBottom, true);
		// A touch inside the baixaria, widened by its configured padding, never counts as a
		// bellows-panel button.
		if (interceptBaixaria == -1) {

			if (vEsmaecer != null && Util.intercepta(vEsmaecer, event, true) != -1) {
				// When present, the overlay takes the touch ahead of the buttons it covers.
				tocado = vEsmaecer;
			}
			else {
				for (View btn : painelFoleInfos.btnsPainelFoleInfos) {
					if (Util.intercepta(btn, event, true) != -1) {
						// There is no break, so when several buttons overlap the touch, the last
						// one in the list wins.
						tocado = btn;
					}
				}				
			}
		}
		return tocado;
	}

	public void criarViewEsmaecer(int opacidade) {
		int height = Math.round(getPosYBottomPainelFole());
		// Sized from the background's width and bottom edge, white with alpha opacidade (0 to
		// 255).
		vEsmaecer = Util.criarViewEsmaecer(Util.aa(), painelFoleInfos.bg.getWidth(),
				height, Color.argb(opacidade, 255, 255, 255));

		// The empty listener makes the overlay clickable so it takes clicks meant for the views
		// beneath it.
		vEsmaecer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// Insertion index is the last fold's index in rlGlobalAccordion.container minus one.
		int indice = Util.aa().rlGlobalAccordion.container.indexOfChild(fole.dobras[fole.dobras.length - 1]) - 1;
		Util.aa().rlGlobalAccordion.addView(vEsmaecer, indice);
	}

	public void removerViewEsmaecer() {
		Util.aa().rlGlobalAccordion.removeView(vEsmaecer);
		// Nulling it lets the null checks in the other methods skip the removed overlay.
		vEsmaecer = null;
	}

}
