/*
 * Hosts the central panel of the main screen: it sets up the auto-bass button, works out the
 * panel's default vertical position, and owns the MIDI recorder, MIDI player, stopwatch and
 * background music player used for recording and playback. The init override picks the auto-bass
 * listener by layout mode: the auto-bass dialog on dual-panel layouts, the tuning dialog
 * otherwise. MeuMIDIPlayerListener reacts to playback events by clearing midiPlayer, stopping the
 * stopwatch and restoring the play/record buttons, so midiPlayer is non-null only while a playback
 * runs.
 */
package com.obvavo.app;

import android.content.Context;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.media.midi.GravadorMidi;
import com.obvavo.app.media.midi.MIDIPlayer;
import com.obvavo.app.media.midi.MidiFile;
import com.obvavo.app.util.Util;
import com.obvavo.app.view.AbstractActivityInternaView;
import com.obvavo.app.view.Cronometro;
import com.obvavo.app.view.DialogSalvarGravacao;
import com.obvavo.free.R;

public class PainelCentralPrincipal extends AbstractPainelCentralPrincipal {

	public GravadorMidi gravadorMidi;
	public CompoundButton.OnCheckedChangeListener abrirDialogAutoBassListener;
	public MIDIPlayer midiPlayer;
	public MeuMIDIPlayerListener midiPlayerListenerReproduzir;
	public Cronometro cronometro;
	public MediaPlayer mpBGMusic;
	public boolean manterPCAberto;
 	
	public PainelCentralPrincipal(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void init(Context context) {
		super.init(context);
		// In dual-panel mode the panel starts closed; in single-panel mode it starts open.
		isAberto = !Util.isDualPanel();
		gravadorMidi = new GravadorMidi();

		midiPlayerListenerReproduzir = new MeuMIDIPlayerListener();

		if (Util.isDualPanel()) {
			abrirDialogAutoBassListener = new AbrirDialogAutoBassListener();
		}
		else {
			abrirDialogAutoBassListener = new AbrirDialogAfinacaoListener();
		}

		// The listener is created even when the button is absent; it is only attached when
		// btnAutobass exists.
		if (btnAutobass != null) {
			btnAutobass.setOnCheckedChangeListener(abrirDialogAutoBassListener);
		}
		
		manterPCAberto = Util.loadPrefDefaultSP(getResources().getString(R.string.configuracoesPrefKeyManterPCAberto), R.bool.valorDefaultManterPCAberto, Boolean.class);
	}

	@Override
	public float calcPosYPadrao(boolean abrir) {

		ObvaVoActivity act = ObvaVoActivity.thiz;

		float posY;
			if (Util.isDualPanel()) {
				if (!abrir) {
					posY = act.baixaria.baixariaConfiguration.getPosYBottomBgBaixaria() - (getHeight() / (Util.isChromaticAc()?1f:2));
				}
				else {
					if (act.painelAjustesTeclado.isAberto) {
						posY = act.painelAjustesTeclado.getY() + act.painelAjustesTeclado.getHeight();
					}
					else {
						posY = act.baixaria.baixariaConfiguration.getPosYBottomBgBaixaria();
					}
				}
			}
			else {
				posY = act.teclado.getY() - getHeight();
			}

		return posY;
	}

	@Override
	protected void gerarDrawablesBtnAutobass() {
		int resLayouts_bg[] = getResDwbBgAutobass();

		PointF multW;
		PointF multH;
		multW = multH = new PointF(getDefaultScaleMarcasBtns(), getDefaultScaleMarcasBtns()); 
		PointF midCentralH;
		// midCentralH sets where the mark is centred on the button, shifted slightly for the DBA
		// variant.
		if (Util.isDBA()) {
			midCentralH = new PointF(0.52f, 0.55f);
		}
		else {
			midCentralH = new PointF(0.5f, 0.52f);
		}
		PointF marcaTop = midCentralH;
		rdAutobass.dwbsAutobassOff = Util.criarBtnSelectorDrawableUtil(getContext(), 
				resLayouts_bg[0], resLayouts_bg[1], 
				getResDwbMarcaAutobassOff(), 
				multW, multH, 
				midCentralH, marcaTop, 
				Util.getDp(3),
				btnAutobass.getLayoutParams().width, btnAutobass.getLayoutParams().height,
				true);

		rdAutobass.dwbsAutobassOff = getDwbBtn(btnAutobass,
				resLayouts_bg[0],resLayouts_bg[1], 
				getResDwbMarcaAutobassOff(),
				midCentralH);

		// The off and on drawables share the same two backgrounds and centre point and differ only
		// in the mark image.
		rdAutobass.dwbsAutobassOn = getDwbBtn(btnAutobass,
				resLayouts_bg[0],resLayouts_bg[1], 
				getResDwbMarcaAutobassOn(),
				midCentralH);
	}

	@Override
	protected int getResDwbMarcaAutobassOff() {
		return Util.aa().actExt.getResDwbMarcaBtnAutobass();
	}

	@Override
	protected int getResDwbMarcaAutobassOn() {
		return R.drawable.marca_autobass_on_pc_tiny;
	}

	@Override
	protected int[] getResDwbBgAutobass() {
		// Order matters: index 0 is the released background and index 1 the pressed one, as read
		// by gerarDrawablesBtnAutobass.
		return new int[] {
				getResDwbBgBtnSolto(),
				getResDwbBgBtnPress(),
		};
	}

	
	
	
	public static class AbrirDialogAutoBassListener implements CompoundButton.OnCheckedChangeListener {

		/**
		 * Passed straight to the main balloon dialog; public so callers can open the dialog
		 * without changing touch permissions.
		 */
		public boolean alterarPermissoesToques = true;

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
			// With Util.dev set, the toggle opens the dashboard internal activity instead of the
			// dialog.
			if (Util.dev) {
				Util.aa().gl.iniciarActivityInterna(AbstractActivityInternaView.TipoActivityInterna.DASHBOARD, null);
				return;
			}
			
			abrirDialog(isChecked, alterarPermissoesToques);
		}

		public void abrirDialog(boolean isChecked, boolean alterarPermissoesToques) {
			Util.aa().actExt.onAbrirDialoBalaoPrincipal(isChecked, alterarPermissoesToques);
		}
	}

	public class AbrirDialogAfinacaoListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// Checking is refused while actExt reports a recording in the way of a tuning
				// change; setChecked(false) fires this listener again with isChecked false, which
				// then reaches abrirDialog(false, true).
				if (isChecked && Util.aa().actExt.checkGravandoMudarAfinacao()) {
					buttonView.setChecked(false);
					return;
				}

				abrirDialog(isChecked, true);
		}

		public void abrirDialog(boolean isChecked, boolean alterarPermissoesToques) {
			Util.aa().actExt.onAbrirDialoBalaoPrincipal(isChecked, alterarPermissoesToques);
		}
	}

	public class MeuMIDIPlayerListener extends MIDIPlayer.MIDIPlayerListenerAdapter {

		@Override
		public void onStopMIDI(MIDIPlayer me) { 
			// Clearing the reference marks that no MIDI playback is running.
			midiPlayer = null;
			cronometro.parar();
			cronometro.animarExibirCronometro(false);
			Util.aa().actExt.onFimReproducaoMidiPlayerGravacoes();
		};

		/**
		 * Releases the background player and nulls it, so a repeated call finds null and only
		 * resets the stopwatch and the play/record buttons.
		 */
		public void onStopBGMusic() {
			if (mpBGMusic != null) {
				mpBGMusic.release();
				mpBGMusic = null;
			}
			cronometro.parar();
			cronometro.animarExibirCronometro(false);
			Util.aa().gl.btnPlayClickListener.restaurarDrawablesBtnPlaybackRecord();
		};

		@Override
		public void onRepetir(MIDIPlayer me) {
			// On each loop the stopwatch starts over from zero instead of stopping.
			cronometro.resetar();
		}; 

		@Override
		public void onFimReproducao(MIDIPlayer me) {
			midiPlayer = null;
			cronometro.parar();
			cronometro.animarExibirCronometro(false);
			Util.aa().gl.btnPlayClickListener.restaurarDrawablesBtnPlaybackRecord();
			Util.aa().actExt.onFimReproducaoMidiPlayerGravacoes();
		};

		@Override
		public boolean getRealcarNoteOn() {
			// Whether keys are highlighted as notes play back comes from the keyboard
			// configuration.
			return Util.aa().teclado.tecladoConfiguration.realcarBotoesPressionadosReproduzirGravacao;
		}
	}

	public void exibirDialogSalvarGravacao(final MidiFile gravacaoMidi) {

		// The dialog is kept on Util.aa(), replacing any earlier reference, so other code can
		// reach the open dialog.
		Util.aa().dialogSalvarGravacao = new DialogSalvarGravacao(gravacaoMidi);
		Util.aa().dialogSalvarGravacao.exibir(true);
	}
 
}
