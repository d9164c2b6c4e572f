/*
 * Draws the instrument's bellows as one background image stretched vertically plus 18 fold images
 * stacked upward from a fixed bottom edge, and tracks whether the bellows is opening or closing.
 * The shared state is distanciaAtualEntreDobras, the gap between folds. It runs from 0 (closed) to
 * alturaVale (open) and drives both the background's scaleY and each fold's Y. A direction change
 * restarts the samples of pressed buttons, refreshes button visuals and labels, and records a MIDI
 * bellows event while recording. It then moves the gap either at once or through a ValueAnimator
 * whose duration is proportional to the distance left.
 */
package com.obvavo.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvavo.app.media.SoundBank;
import com.obvavo.app.media.midi.GravadorMidi;
import com.obvavo.app.util.Util;
import com.obvavo.app.view.viewgroupsoverlap.ImageViewHasOverlap;
import com.obvavo.free.R;

public class Fole {
	/**
	 * Direction codes passed to SoundBank.convertToMidiNoteValue when a bellows event is recorded.
	 */
	public static final int NUM_FOLE_FECHANDO = 0;
	public static final int NUM_FOLE_ABRINDO = 1;

	public final int NUM_DOBRAS = 18;

	/**
	 * When true, the released-finger direction is closed instead of open.
	 */
	public boolean foleInvertido;
	public boolean foleAberto;
	public boolean animarFole;
	final float alturaDobra;
	final float alturaVale;
	final float alturaMinFole;
	final float alturaMaxFole;

	float scaleMinBgVales;

	public ImageViewHasOverlap bgVales;
	public ImageViewHasOverlap[] dobras;
	/**
	 * Current gap in pixels, kept between 0 and alturaVale. The animator or the non-animated path
	 * writes it, and setY and aplicarAlturaFole read it.
	 */
	float distanciaAtualEntreDobras;
	
	/**
	 * Duration in milliseconds of a full closed-to-open trip; shorter trips get a proportional
	 * share.
	 */
	long DURACAO_MAX_ANIM_FOLE = 2000;
	ValueAnimator animCtrllerFole = null;

	public Fole(Context c, VirtualViewGroup perspectivaViewGroup) {
		Resources res = c.getResources();
		foleInvertido = Util.loadPrefDefaultSP(res.getString(R.string.configuracoesPrefKeyConfigFoleInvertido), R.bool.valorDefaultConfigFoleInvertido, Boolean.class);
		// Starts in the released direction, so open unless the bellows is inverted.
		foleAberto = getDirecaoDedoSoltoFole();
		animarFole = Util.loadPrefDefaultSP(res.getString(R.string.configuracoesPrefKeyConfigFoleAnimacao), R.bool.valorDefaultConfigFoleAnimacao, Boolean.class);

		alturaDobra = res.getDimension(R.dimen.alturaDobraFole);
		alturaVale = res.getDimension(R.dimen.alturaValeFole);
		// Min height has folds touching (gap 0) and max has full valleys. For example, with
		// alturaDobra 10 and alturaVale 30, min is 180 and max is 720.
		alturaMinFole = calcAlturaFole(0);
		alturaMaxFole = calcAlturaFole(alturaVale);

		scaleMinBgVales = alturaMinFole / alturaMaxFole;

		// The starting gap matches foleAberto: open at alturaVale normally, closed at 0 when
		// inverted.
		distanciaAtualEntreDobras = foleInvertido ? 0 : alturaVale;
		
		bgVales = new ImageViewHasOverlap(c);
		bgVales.setTag("bg vales fole");
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				Math.round(alturaMaxFole));
		bgVales.setLayoutParams(params);
		bgVales.setScaleType(ImageView.ScaleType.FIT_XY);
		bgVales.setImageResource(R.drawable.fole_vale_dba_dez);
		perspectivaViewGroup.addView(bgVales);

		// coloca o pivot na parte de baixo da imagem de fundo, para comprimir ou esticar o fole, mantendo os pés no chão
		bgVales.setPivotY(params.height);
		// With the numbers above, a closed start gives 180 / 720 = 0.25.
		bgVales.setScaleY(calcAlturaFole(distanciaAtualEntreDobras) / alturaMaxFole);
		
		dobras = new ImageViewHasOverlap[NUM_DOBRAS];
		// The folds are added after the background so they sit above it in the view group.
		for (int i = 0; i < NUM_DOBRAS; i++) {
			dobras[i] = criarDobra(c, alturaDobra);
			perspectivaViewGroup.addView(dobras[i]);
		}
	}

	ImageViewHasOverlap criarDobra(Context context, float alturaDobra) {
		ImageViewHasOverlap dob = new ImageViewHasOverlap(context);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				Math.round(alturaDobra));
		dob.setLayoutParams(params);
		dob.setScaleType(ImageView.ScaleType.FIT_XY);
		dob.setImageResource(R.drawable.fole_dobra_dba_oito);
		
		return dob;
	}

	/**
	 * Each fold adds its own height plus one gap, for example (10 + 30) * 18 = 720.
	 */
	public float calcAlturaFole(float distanciaEntreDobras) {
		return (alturaDobra + distanciaEntreDobras) * NUM_DOBRAS;
	}

	public void setY(float posYBottom) {
		// getHeight is the unscaled layout height, and with the pivot at the bottom this Y keeps
		// the bottom edge at posYBottom whatever the scale.
		bgVales.setY(posYBottom - bgVales.getHeight());
		for (int i = 0; i < NUM_DOBRAS; i++) {
			dobras[i].setVisibility(View.VISIBLE);
			// Fold i sits i steps of (gap + fold height) above the bottom. With bottom 1000, gap
			// 30 and fold 10, fold 0 is at 990 and fold 1 at 950.
			float posY = posYBottom - alturaDobra - (i * (distanciaAtualEntreDobras + alturaDobra));
			dobras[i].setY(posY);
		}
	}

	/**
	 * Y plus unscaled height is the bottom pivot line, which scaleY does not move.
	 */
	public float getPosYBottomFole() {
		return bgVales.getY() + bgVales.getHeight();
	}

	/**
	 * For each pressed button (streamID != -1), stops the stream stored through IBotaoDBA and
	 * starts a new one, saving its ID. Volumes are recalculated into the shared arrayVolumeCalc
	 * right before both calls, and every non-null pressed button must implement IBotaoDBA or the
	 * cast throws.
	 */
	private void alternarDirecaoSamples(Botao[] botoesTestar) {
		for (Botao b : botoesTestar) {
			// botao estah pressionado?
			if (b != null && b.streamID != -1) {
				b.calcularVolumes(b.pressaoMomentoDown, b.arrayVolumeCalc);

				IBotaoDBA bba = (IBotaoDBA) b;

				Util.aa().soundBank.stopSound(
						bba.getStreamIdModificadoPeloFole(),
						b.getTipoTrack(), b.numero,
						b.arrayVolumeCalc[0], b.arrayVolumeCalc[1], b.getMilissegundosFade(), false, -1);

				b.calcularVolumes(b.pressaoMomentoDown, b.arrayVolumeCalc);

				bba.setStreamIdModificadoPeloFole(
						Util.aa().soundBank.playSound(
						b.getSoundBankKey(), b.numero, b.getTipoTrack(),
						b.arrayVolumeCalc[0], b.arrayVolumeCalc[1], b.getVelocityDown(), 1, false));
			}
		}
	}

	public void alternarDirecaoFole(boolean directionOpen) {
		// Uses the animation preference read at construction.
		alternarDirecaoFole(directionOpen, animarFole);
	}

	public void alternarDirecaoFole(final boolean directionOpen, boolean animate) {
		// Same direction returns early, so repeated calls restart no sounds, start no animations
		// and record no duplicate MIDI events.
		if (foleAberto == directionOpen) {
			return;
		}
		
		final ValueAnimator.AnimatorListener anmtLstn;

		// Set before samples are restarted and views refreshed, so those steps run with the new
		// direction.
		foleAberto = directionOpen;
		
		// encontra samples ativos e, altera volume de acordo com a nova direcao do fole
		alternarDirecaoSamples( Util.aa().teclado.getLayoutConfiguration().arrayBotoes );
		alternarDirecaoSamples( Util.aa().baixaria.getLayoutConfiguration().arrayBotoes );
		
		Util.aa().teclado.tecladoConfiguration.invalidarBotoes();
		Util.aa().baixaria.baixariaConfiguration.invalidarBotoes();
		
		Util.aa().teclado.tecladoConfiguration.updateTextoBalaoNotas();
		Util.aa().baixaria.baixariaConfiguration.updateTextoBalaoNotas();
		
		Util.aa().actExt.painelFole.painelFoleInfos.alterarTextoDirecaoFole(directionOpen);

		// se gravador de midi estah gravando, adiciona novo event de fole
		GravadorMidi gravadorMidi = ((PainelCentralPrincipal)Util.aa().PC).gravadorMidi;
		// Events are written only while recording; the last argument is true for closing.
		if (gravadorMidi.estado.equals(GravadorMidi.Estado.GRAVANDO)) {
			int foleAbrindo = getNumeroByDirecaoFole(directionOpen);
			gravadorMidi.gravarEvento(GravadorMidi.TipoTrack.FOLE, SoundBank.convertToMidiNoteValue(GravadorMidi.TipoTrack.FOLE, foleAbrindo), 0, foleAbrindo == NUM_FOLE_FECHANDO);
		}
		
		float posYFinal = directionOpen ? alturaVale : 0;

		if (animate) {
			// A running animation is cancelled, and the new one starts from the current gap, so
			// reversing midway continues from where the folds are.
			if (animCtrllerFole != null && animCtrllerFole.isStarted()) {
				animCtrllerFole.cancel();
			}
			
			long duracao;
			
			// The distance left to travel: opening from gap 12 with alturaVale 30 gives 18,
			// closing from 12 gives 12.
			float animHeight = (directionOpen ? alturaVale - distanciaAtualEntreDobras : distanciaAtualEntreDobras);
			
			// a duracao total da animacao do fole eh de default de 2 segundos... caso a distancia a ser animada seja menor que a distancia total que o fole pode percorrer,
			// deve-se calcular essa duracao relativa a distancia percorrida
			duracao = (long) ((animHeight / alturaVale) * DURACAO_MAX_ANIM_FOLE);
			
			animCtrllerFole = ValueAnimator.ofFloat(distanciaAtualEntreDobras, posYFinal).setDuration(duracao);
			animCtrllerFole.setInterpolator(new DecelerateInterpolator());

			animCtrllerFole.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				float posYFinal;

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// The shared gap is written back so a later setY or reversal starts from the
					// animated value.
					distanciaAtualEntreDobras = (Float) animation.getAnimatedValue();

					aplicarAlturaFole(distanciaAtualEntreDobras);
				}
			});

			anmtLstn = new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
				}
				
			};

			animCtrllerFole.addListener(anmtLstn);
			animCtrllerFole.start();
		} else {
			// Without animation the gap jumps straight to the target.
			distanciaAtualEntreDobras = posYFinal;
			aplicarAlturaFole(posYFinal);
		}
	}
	
	/**
	 * The parameter shadows the field; callers pass the same value.
	 */
	private void aplicarAlturaFole(float distanciaAtualEntreDobras) {
		bgVales.setScaleY(calcAlturaFole(distanciaAtualEntreDobras) / alturaMaxFole);

		for (int i = 0; i < NUM_DOBRAS; i++) {
			// Positions are measured from the current bottom edge, as in setY.
			float posY = getPosYBottomFole() - alturaDobra - (i * (distanciaAtualEntreDobras + alturaDobra));

			// Y shrinks as i grows, so once a fold's top lies more than one fold height above 0,
			// it and every higher fold are hidden and the loop stops. Visibility is compared first
			// so unchanged views are not set again.
			if (posY < -alturaDobra) {
				for (int k = i; k < NUM_DOBRAS; k++) {
					if (dobras[k].getVisibility() != View.GONE) {
						dobras[k].setVisibility(View.GONE);
					}
				}
				break;
			} else if (dobras[i].getVisibility() != View.VISIBLE) {
				dobras[i].setVisibility(View.VISIBLE);
			}

			dobras[i].setY(posY);
		}
	}

	public void bringToFront(VirtualViewGroup perspectivaViewGroup) {
		// Background first, then folds, so the folds stay drawn over the background.
		perspectivaViewGroup.bringChildToFront(bgVales);
		for (ImageViewHasOverlap dobra : dobras) {
			perspectivaViewGroup.bringChildToFront(dobra);
		}
	}

	public boolean getDirecaoDedoSoltoFole() {
		// Open unless inverted.
		return !foleInvertido;
	}

	public boolean getDirecaoDedoPressionandoFole() {
		// Always the opposite of the released direction.
		return !getDirecaoDedoSoltoFole();
	}
	
	public int getNumeroByDirecaoFole(boolean directionOpen) {
		return directionOpen ? NUM_FOLE_ABRINDO : NUM_FOLE_FECHANDO;
	}
}
