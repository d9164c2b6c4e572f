/*
 * Builds the main central control panel and lays out its controls once the view has been measured:
 * two settings toggle buttons, two volume-knob cavities with section labels and divider lines, the
 * register box, and optional play, record, autobass, expand and slider controls. init looks up the
 * child views and removes some controls on screens where ehTela7Mais is false. It then adds the
 * panel to the activity's accordion container and defers the rest until layout has finished. That
 * deferred step measures the register box, runs ajustarPosicoesBotoes, moves the register box into
 * the accordion container and sets up the knobs. Because the knobs and the register box are not
 * children of this panel, setY, setVisibility and bringToFront forward to them so they move, show
 * and stack with it.
 */
package com.obvavo.app;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.util.Util;
import com.obvavo.app.view.AbstractMoverLayoutView;
import com.obvavo.app.view.CaixaRegistros;
import com.obvavo.app.view.KnobView;
import com.obvavo.free.R;
import com.elberia.magictextviewgm.MagicTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Overrides the resource hooks of AbstractPainelCentral to supply the drawables, view ids and
 * sizes of the main panel, and adds the horizontal layout logic that those hooks feed.
 */
public abstract class AbstractPainelCentralPrincipal extends AbstractPainelCentral {
	public CaixaRegistros caixaRegistros;
	public Drawable dBtnPlayOff;
	public Drawable dBtnRecOn;
	public Drawable dBtnRecOff;
	public Drawable dBtnPlayOn;
	public ToggleButton btnAjustesBaixos;
	public ToggleButton btnAjustesTeclado;
	public View cavKnobBaixos;
	public View cavKnobTeclado;
	public MagicTextView tvLabelBaixos;
	public MagicTextView tvLabelTeclado;
	/**
	 * Index 0 is passed to configDividerPainel as the divider left of the label and index 1 as the
	 * one right of it; divsBai follows the same order.
	 */
	public View[] divsTec;
	public View[] divsBai;

	/**
	 * Read once in init. It is subtracted from the cavity's Y so the knob container sits that far
	 * above the top of its cavity.
	 */
	float MARGIN_TOP_KNOBCAV;
	public EsmaecableComponent esmaecableComponent;
	private Paint grayscalePaint;

	/**
	 * This 50dp width is passed to the activity extension, which turns it into the left and right
	 * background margins below.
	 */
	public int getLarguraSkybox(){
		return Util.getDp(50);
	}
	public int getLarguraVisivelSkybox(){
		return Util.aa().getResources().getDimensionPixelSize(R.dimen.marginLeftRightSkyboxBgPC);
	}

	@Override
	public int getMarginLeftBgSkybox() {
		return Util.aa().actExt.getMarginLeftBgPCSkybox(getLarguraSkybox());
	}

	@Override
	public int getMarginRightBgSkybox() {
		return Util.aa().actExt.getMarginRightBgPCSkybox(getLarguraSkybox());
	}

	@Override
	protected int getResDrawableBg() {
		return R.drawable.bg_pc_com_skybox_dois_tiny;
	}

	public AbstractPainelCentralPrincipal(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
	protected void init(Context context) {
		super.init(context);

		caixaRegistros = (CaixaRegistros) findViewById(R.id.rlGlobalCaixaRegistros);

		btnAjustesBaixos = (ToggleButton) findViewById(R.id.tbConfigBaixos);
		btnAjustesTeclado = (ToggleButton) findViewById(R.id.tbConfigTeclado);

		cavKnobBaixos = findViewById(R.id.cavidadeKnobBaixoTeste);
		cavKnobTeclado = findViewById(R.id.cavidadeKnobTecladoTeste);

		tvLabelBaixos = (MagicTextView) findViewById(R.id.tvLabelBaixosPC);
		tvLabelTeclado = (MagicTextView) findViewById(R.id.tvLabelTecladoPC);

		divsTec = new View[]{findViewById(R.id.dividerBtnsPainelAjustesTecladoPCEsq),
				findViewById(R.id.dividerBtnsPainelAjustesTecladoPCDir)};

		divsBai = new View[]{findViewById(R.id.dividerBtnsPainelAjustesBaixosPCEsq),
				findViewById(R.id.dividerBtnsPainelAjustesBaixosPCDir)};


		// Stored in pixels because the knob positioning code mixes it with View coordinates, which
		// are in pixels.
		MARGIN_TOP_KNOBCAV = getResources().getDimension(R.dimen.marginTopKnobCavidade);




		esmaecableComponent = new EsmaecableComponent(this);

		// On screens where ehTela7Mais is false, play, record and autobass are detached and their
		// fields set to null. The layout code checks btnPlay, btnAutobass, btnExpandir and
		// mtvSlider for null before using them. DBA layouts keep the slider and drop the expand
		// button; other layouts drop the slider.
		if(!Util.ehTela7Mais()){
			((ViewGroup) btnPlay.getParent()).removeView(btnPlay);
			((ViewGroup) btnRec.getParent()).removeView(btnRec);
			((ViewGroup) btnAutobass.getParent()).removeView(btnAutobass);
			btnPlay = null;
			btnRec = null;
			btnAutobass = null;

			if(Util.isDBA()){
				((ViewGroup) btnExpandir.getParent()).removeView(btnExpandir);
				btnExpandir = null;
			}else{
				((ViewGroup) mtvSlider.getParent()).removeView(mtvSlider);
				mtvSlider = null;
			}
		}

		// The panel is attached to the activity's accordion container through the static activity
		// reference, not through an inflater. The deferred step below therefore runs once it has
		// been laid out there.
		final ObvaVoActivity aa = ObvaVoActivity.thiz;
		aa.rlGlobalAccordion.addView(this);


		// Deferred because ajustarPosicoesBotoes reads getWidth(), getHeight() and child widths,
		// which are still zero before the first layout pass.
		Util.chamarOnFimLayout(this, new Runnable() {
			@Override
			public void run() {
				float larguraNova = caixaRegistros.calcLarguraCaixaRegistros(false, 4);
				ajustarPosicoesBotoes(larguraNova);
				// A view can only have one parent, so the register box is removed from this panel
				// before it is added to the accordion container. It keeps its current width and
				// height and is centred horizontally there.
				removeView(caixaRegistros);
				FrameLayout.LayoutParams lParam = new FrameLayout.LayoutParams(caixaRegistros.getLayoutParams().width,caixaRegistros.getLayoutParams().height, Gravity.CENTER_HORIZONTAL);
				caixaRegistros.setLayoutParams(lParam);
				aa.rlGlobalAccordion.addView(caixaRegistros);
				// Brought to front so the register box draws above this panel. From here on its Y
				// is driven only by updateInnerPosYCaixaRegistros.
				aa.rlGlobalAccordion.bringChildToFront(caixaRegistros);

				// Runs after the register box was brought to front, so the knob containers that
				// inicializarKnobs brings forward end up above it.
				inicializarKnobs();

				caixaRegistros.expandirCaixaRegistros(false, false, true, null);

			}
		});




		// Each click passes the opposite of the panel's current isAberto flag, so it toggles the
		// bass settings panel open or closed. The tip sequence starts only when the finished
		// animation was an opening. The keyboard button below follows the same pattern with its
		// own panel, tip sequence and a final argument of true instead of false.
		btnAjustesBaixos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final ObvaVoActivity thiz =  ObvaVoActivity.thiz;

				thiz.abrirPainelAjustes(thiz.painelAjustesBaixos, !thiz.painelAjustesBaixos.isAberto, new ObvaVoActivity.OnAnimacaoPainelAjustesListener() {

					@Override
					public void onTerminouAnimar(boolean abertura) {
						if(abertura){
							thiz.gerenciadorTutorialTips.iniciarSequenciaTips(thiz.gerenciadorTutorialTips.sequenciaTipsPainelAjustesBaixos);
						}
					}
				}, false);
			}
		});

		btnAjustesTeclado.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final ObvaVoActivity thiz =  ObvaVoActivity.thiz;

				thiz.abrirPainelAjustes(thiz.painelAjustesTeclado, !thiz.painelAjustesTeclado.isAberto, new ObvaVoActivity.OnAnimacaoPainelAjustesListener() {

					@Override
					public void onTerminouAnimar(boolean abertura) {
						if(abertura){
							thiz.gerenciadorTutorialTips.iniciarSequenciaTips(thiz.gerenciadorTutorialTips.sequenciaTipsPainelAjustesTeclado);
						}
					}
				}, true);
			}
		});

		if(btnExpandir != null){
			Util.setarTip(btnExpandir, Util.aa(), R.string.tooltipBtnExpandirPC);
		}
		Util.setarTip(btnAjustesBaixos, Util.aa(), R.string.tooltipBtnAjustesBaixos);
		Util.setarTip(btnAjustesTeclado, Util.aa(), R.string.tooltipBtnAjustesTeclado);


		grayscalePaint = new Paint();
		// An overlay filter with a partly transparent white (alpha 140 of 255), stored for drawing
		// the panel lighter.
		grayscalePaint.setColorFilter(new PorterDuffColorFilter(Color.argb(140,255,255,255), PorterDuff.Mode.OVERLAY));
	}

	/**
	 * Both knobs get the same sprite list instance. Their starting positions come from the global
	 * volumes held by the sound bank, and each listener writes to its own layout configuration
	 * under its own preference key.
	 */
	void inicializarKnobs(){
		final ObvaVoActivity thiz = ObvaVoActivity.thiz;

		thiz.rlGlobalAccordion.bringChildToFront(thiz.rlKnobVolumeBaixos);
		thiz.rlGlobalAccordion.bringChildToFront(thiz.rlKnobVolumeTeclado);

		ArrayList<Drawable> sprites = (ArrayList<Drawable>) obterSpritesKnobs(getContext());
		thiz.knobVolumeTeclado.setSprites(sprites);
		thiz.knobVolumeBaixos.setSprites(sprites);

		thiz.knobVolumeTeclado.inicializarProgress(thiz.soundBank.volumeGlobalTeclado);
		thiz.knobVolumeBaixos.inicializarProgress(thiz.soundBank.volumeGlobalBaixos);

		thiz.knobVolumeTeclado.setKnobListener(new KnobVolumeListener("volumeGlobalTeclado", Util.aa().teclado.tecladoConfiguration));
		thiz.knobVolumeBaixos.setKnobListener(new KnobVolumeListener("volumeGlobalBaixos", Util.aa().baixaria.baixariaConfiguration));
	}

	/**
	 * Shifts the register box up by 4dp only for piano or chromatic layouts on screens where
	 * ehTela7Mais is false. For example, a panel at Y 100 on a small piano layout gives 100 +
	 * getDp(-4); every other case returns the panel Y unchanged.
	 */
	public static float calcPosYCaixaRegistros(float posYPC) {
		return posYPC + ((Util.isPianoAc() || Util.isChromaticAc()) && !Util.ehTela7Mais() ? Util.getDp(-4) : 0f);
	}

	public void updateInnerPosYCaixaRegistros() {
		caixaRegistros.setY(calcPosYCaixaRegistros(getY()));
	}

	/**
	 * The register box and knob containers live in the accordion container, not in this panel, so
	 * every vertical move of the panel has to be repeated for them here.
	 */
	@Override
	public void setY(float posYTop) {
		super.setY(posYTop);
		updateInnerPosYCaixaRegistros();
		updateInnerPosYKnobs();
	}

	/**
	 * Centres each knob container horizontally over its cavity: panel X + cavity X + half the
	 * cavity width − half the container width. For example, with the panel at 0, a cavity at 200
	 * that is 60 wide and a container 80 wide, the result is 200 + 30 − 40 = 190. The keyboard
	 * knob copies the bass knob's Y, so both stay on one line.
	 */
	private void updateInnerPosYKnobs() {
		final ObvaVoActivity thiz = ObvaVoActivity.thiz;
		thiz.rlKnobVolumeBaixos.setX(getX() + cavKnobBaixos.getX() + cavKnobBaixos.getWidth() / 2f - thiz.rlKnobVolumeBaixos.getWidth() / 2f);
		thiz.rlKnobVolumeBaixos.setY(getY() + cavKnobBaixos.getY() - MARGIN_TOP_KNOBCAV);
		thiz.rlKnobVolumeTeclado.setX(getX() + cavKnobTeclado.getX() + cavKnobTeclado.getWidth() / 2f - thiz.rlKnobVolumeTeclado.getWidth() / 2f);
		thiz.rlKnobVolumeTeclado.setY(thiz.rlKnobVolumeBaixos.getY());
	}

	/**
	 * Returns 44 frames: the 22 knob frames from the highest-numbered to 1, then the same Drawable
	 * objects again from 1 up to the highest. The second half holds the same instances as the
	 * first, not new ones.
	 */
	public static List<Drawable> obterSpritesKnobs(Context context) {
		List<Drawable> sprites = new ArrayList<>();

		sprites.add(ContextCompat.getDrawable(context,R.drawable.knob_22_um));
		sprites.add(ContextCompat.getDrawable(context,R.drawable.knob_21_um));
		sprites.add(ContextCompat.getDrawable(context,R.drawable.knob_20_um));
		sprites.add(ContextCompat.getDrawable(context,R.drawable.knob_19_um));
		sprites.add(ContextCompat.getDrawable(context,R.drawable.knob_18_um));
		sprites.add(ContextCompat.getDrawable(context,R.drawable.knob_17_um));
		sprites.add(ContextCompat.getDrawable(context,R.drawable.knob_16_um));
		sprites.add(ContextCompat.getDrawable(context,R.drawable.knob_15_um));
		sprites.add(ContextCompat.getDrawable(context,R.drawable.knob_14_um));
		sprites.add(ContextCompat.getDrawable(context,R.drawable.knob_13_um));
		sprites.add(ContextCompat.getDrawable(context,R.drawable.knob_12_um));
		sprites.add(ContextCompat.getDrawable(context,R.drawable.knob_11_um));
		sprites.add(ContextCompat.getDrawable(context,R.drawable.knob_10_um));
		sprites.add(ContextCompat.getDrawable(context,R.drawable.knob_9_um));
		sprites.add(ContextCompat.getDrawable(context,R.drawable.knob_8_um));
		sprites.add(ContextCompat.getDrawable(context,R.drawable.knob_7_um));
		sprites.add(ContextCompat.getDrawable(context,R.drawable.knob_6_um));
		sprites.add(ContextCompat.getDrawable(context,R.drawable.knob_5_um));
		sprites.add(ContextCompat.getDrawable(context,R.drawable.knob_4_um));
		sprites.add(ContextCompat.getDrawable(context,R.drawable.knob_3_um));
		sprites.add(ContextCompat.getDrawable(context,R.drawable.knob_2_um));
		sprites.add(ContextCompat.getDrawable(context,R.drawable.knob_1_um));

		// the frames are followed by the same frames in reverse order
		List<Drawable> spritesReverse = new ArrayList<>();
		for(int i=sprites.size()-1;i>=0;i--){
			spritesReverse.add(sprites.get(i));
		}

		sprites.addAll(spritesReverse);


		return sprites;
	}

	/**
	 * Links a knob to a layout configuration. Values are applied live while the knob turns and
	 * saved to preferences only when scrolling stops.
	 */
	static class KnobVolumeListener extends KnobView.KnobListenerAdapter {
		String keyPref;
		LayoutConfiguration lc;

		public KnobVolumeListener(String keyPref, LayoutConfiguration lc) {
			this.keyPref = keyPref;
			this.lc = lc;
		}

		/**
		 * After the global volume changes, each button with an active stream (streamID other than
		 * -1) has its volumes recalculated from the pressure it was pressed with. Element 0 and
		 * element 1 of arrayVolumeCalc are then passed to SoundPool.setVolume as the left and
		 * right volume, so notes already sounding follow the knob.
		 */
		@Override
		public void onValueChanged(float newProgress) {
			lc.setVolumeGlobal(newProgress);

			for (Botao botao : lc.arrayBotoes) {
				if(botao != null && botao.streamID != -1 ){
					botao.calcularVolumes(botao.pressaoMomentoDown, botao.arrayVolumeCalc);
					Util.aa().soundBank.soundPool.setVolume(botao.streamID,  botao.arrayVolumeCalc[0], botao.arrayVolumeCalc[1]);
				}
			}

		}

		/**
		 * Saves the configuration's stored volume rather than the progress argument, so the saved
		 * value is the one last applied by onValueChanged.
		 */
		@Override
		public void onStopScroll(float progress) {
			Util.salvarConfigPref(keyPref, lc.getVolumeGlobal());
		}
	}


	protected int getLarguraSkyboxBg(){
		return Util.getDp(50);
	}


	/**
	 * Places the controls from left to right: the bass settings button, the bass knob cavity, the
	 * optional bass slider and the bass label. In the centre come autobass, play and record left
	 * of the register box and expand to its right. The right side mirrors this from the right edge
	 * inward. It must run after layout, since it reads getWidth() and measured widths. The
	 * drawables and listeners are built last, because they depend on the final button widths.
	 */
	public void ajustarPosicoesBotoes(float larguraCaixaRegistros){
		final Resources r = getResources();

		final float larguraBtnPainel = r.getDimension(R.dimen.larguraBtnPainelCentral);
		final float alturaBtnPainel = r.getDimension(R.dimen.alturaBtnPainelCentral);

		btnAjustesBaixos.setX(getLarguraSkyboxBg() + r.getDimension(R.dimen.marginBotoesExtremidadesPainelCentral));

		instanciarDwbBtnAjustesBaixos();




		cavKnobBaixos.setX(btnAjustesBaixos.getX() + larguraBtnPainel + r.getDimension(R.dimen.margemKnobs));
		// Small screens take 6dp off the measured cavity width. The keyboard cavity later copies
		// this width, so both knobs get the same cavity.
		cavKnobBaixos.getLayoutParams().width = cavKnobBaixos.getWidth() - Util.getDp(Util.ehTela7Mais() ? 0 : 6);


		if(mbvSlider != null){
			int larguraMBVSliderPadrao = r.getDimensionPixelOffset(R.dimen.larguraMbvSlider);
			calcularPosicaoMBVSlider(larguraMBVSliderPadrao);
		}



		// Vertical offset shared by both labels and, through configDividerPainel, by the dividers.
		// It is only non-zero for DBA layouts.
		final float altPainelLeft = Util.isDBA() ? Util.getDp(Util.ehTela7Mais() ? 12f : -1f) : 0f;

		final View mbvAlign = mbvSlider != null ? mbvSlider : cavKnobBaixos;
		final float playBtnsStartX = btnAjustesBaixos.getX();
		final float playBtnsEndX = mbvAlign.getX()+mbvAlign.getLayoutParams().width; 

		// Centres the bass label over the span from the settings button to the end of the slider,
		// or of the cavity if there is no slider. For example, a span from 20 to 220 (200 wide)
		// with an 80-wide label gives X = 20 + (200 − 80)/2 = 80.
		int larguraVisivelBtnsPlayOLD = Math.round(playBtnsEndX - playBtnsStartX);
		int larguraLabelLeftt = Util.medirLarguraTv(tvLabelBaixos);

		tvLabelBaixos.setX(playBtnsStartX + ((larguraVisivelBtnsPlayOLD - larguraLabelLeftt) / 2f));
		tvLabelBaixos.setY(altPainelLeft);




		// Left edge of the register box when it is centred. For example, a panel 1000 wide and a
		// box 400 wide give 300. The centre buttons hang off this edge.
		final float centroCaixaRegParaEsq = getWidth() / 2f - larguraCaixaRegistros / 2f;






		// Autobass is placed so its right edge touches the register box. On screens of exactly 7
		// it is narrowed to 0.95 of the button width and placed 35dp left of the box instead.
		if(btnAutobass != null){
			final float larguraBtnsCentro = larguraBtnPainel * (Util.ehTelaExatamente7() ? 0.95f : 1f);
			float autoBassNewX = centroCaixaRegParaEsq - larguraBtnsCentro;
			if(Util.ehTelaExatamente7()){
				btnAutobass.getLayoutParams().width = Math.round(larguraBtnsCentro);
				btnAutobass.requestLayout();

				autoBassNewX = centroCaixaRegParaEsq - Util.getDp(35);
			}		
			btnAutobass.setX(autoBassNewX);
		}

		if(btnPlay != null){
			if(Util.ehTelaExatamente7()){
				final int larguraBtnsCentro = Math.round(larguraBtnPainel * 0.95f);
				btnPlay.getLayoutParams().width = larguraBtnsCentro;
				btnRec.getLayoutParams().width = btnPlay.getLayoutParams().width;
				btnPlay.requestLayout();
				btnRec.requestLayout();
			}


			// Needs the autobass X set above, because play and record are centred in the gap
			// before autobass.
			calcularPosicoesBtnsPlayRec();

		}

		if(btnExpandir != null){
			btnExpandir.setX(getWidth() / 2f + larguraCaixaRegistros / 2f);	
		}



		// Right boundary of the usable area: the panel width minus the same skybox width used on
		// the left. The keyboard settings button sits one margin inside it.
		final float rightSide = getWidth() - getLarguraSkyboxBg();
		btnAjustesTeclado.setX(rightSide - larguraBtnPainel - r.getDimension(R.dimen.marginBotoesExtremidadesPainelCentral)); 

		instanciarDwbBtnAjustesTeclado();



		// The keyboard cavity copies the bass cavity width and sits one knob margin left of the
		// keyboard settings button, mirroring the bass side.
		cavKnobTeclado.getLayoutParams().width = cavKnobBaixos.getLayoutParams().width;
		cavKnobTeclado.setX(btnAjustesTeclado.getX() - cavKnobTeclado.getLayoutParams().width - r.getDimension(R.dimen.margemKnobs));


		// Called only after both cavities have their final X, since the knob containers are
		// centred on them.
		updateInnerPosYKnobs();







		// In piano layouts the linear slider's width comes from the gap between the expand
		// button's right edge and the keyboard cavity. It is scaled to 0.85 of that gap on screens
		// of exactly 7 and 0.6 on other screens where ehTela7Mais is true; smaller screens use a
		// fixed dimension.
		if(mtvSlider != null){
			if(Util.isPianoAc()){

				View toMtvConstraints = cavKnobTeclado;

				float larguraMBVSlider = Util.isPianoAc() ? (toMtvConstraints.getX() - (btnExpandir.getX() + larguraBtnPainel)) : r.getDimension(R.dimen.larguraMtvPCNovo);
				if(Util.isPianoAc()){
					larguraMBVSlider = Util.ehTela7Mais() ? (larguraMBVSlider * (Util.ehTelaExatamente7() ? 0.85f : 0.6f)) : r.getDimension(R.dimen.larguraMtvPCNovo);
				}
				ajustarSliderLinear(mtvSlider, Math.round(larguraMBVSlider));
			}else{

				// Other layouts use the circular slider. Clearing the vertical-centring rule lets
				// the top margin set in ajustarMvlSliderCircular take effect.
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mtvSlider.getLayoutParams();
				lp.addRule(RelativeLayout.CENTER_VERTICAL, 0);

				mtvSlider.setImageResource(R.drawable.bg_mbv_slider_dois_tiny);
				ajustarMvlSliderCircular(mtvSlider, r.getDimensionPixelOffset(R.dimen.larguraMSliderCircular));
			}
			// The slider ends 5dp left of the keyboard cavity, whichever slider style was chosen.
			mtvSlider.setX(cavKnobTeclado.getX()-mtvSlider.getLayoutParams().width - Util.getDp(5));


			// Deferred until the slider's new size has been laid out, so the half-way thumb
			// position is computed against the final width.
			if(Util.isPianoAc()){
				Util.chamarOnFimLayout(mtvSlider, new Runnable() {
					@Override
					public void run() {
						mtvSlider.setThumbProgressUI(0.5f);
					}
				});
			}


		}



		// Centres the keyboard label over the span from the slider, or the cavity if there is no
		// slider, to the right edge of the keyboard settings button, using the same formula as the
		// bass label.
		final View toLabel = mtvSlider != null ? mtvSlider : cavKnobTeclado;

		final float playBtnsStartX2 = toLabel.getX();

		final float marcoAposRec = btnAjustesTeclado.getX()+larguraBtnPainel;
		int larguraVisivelOLD = Math.round(marcoAposRec - playBtnsStartX2);
		int larguraLabelRight = Util.medirLarguraTv(tvLabelTeclado);
		tvLabelTeclado.setX(toLabel.getX() + ((larguraVisivelOLD - larguraLabelRight) / 2f));


		tvLabelTeclado.setY(altPainelLeft);

		if(!Util.ehTela7Mais()){
			final float larguraExtraDireito = 0f;
			tvLabelTeclado.setX(tvLabelTeclado.getX() + larguraExtraDireito);


			// On small dual-panel screens, if the expand button runs past the keyboard cavity, it
			// is narrowed to 0.8 of the button width and moved 5dp left.
			if(Util.isDualPanel() && btnExpandir.getX()+btnExpandir.getWidth() > cavKnobTeclado.getX()){

				btnExpandir.getLayoutParams().width = Math.round(larguraBtnPainel * 0.8f);
				btnExpandir.requestLayout();
				btnExpandir.setX(getWidth() / 2f + larguraCaixaRegistros / 2f - Util.getDp(5));
			}
		}

		// Each label gets a divider on each side, spanning the same range its label was centred
		// in.
		final float fimLabelBaixos = playBtnsStartX + larguraVisivelBtnsPlayOLD;
		configDividerPainel(tvLabelBaixos, divsBai[0], larguraLabelLeftt, altPainelLeft, playBtnsStartX, fimLabelBaixos, true, true);
		configDividerPainel(tvLabelBaixos, divsBai[1], larguraLabelLeftt, altPainelLeft, playBtnsStartX, fimLabelBaixos, true, false);

		final float fimLabelTeclado = playBtnsStartX2 + larguraVisivelOLD;
		configDividerPainel(tvLabelTeclado, divsTec[0], larguraLabelRight, altPainelLeft, playBtnsStartX2, fimLabelTeclado, false, true);
		configDividerPainel(tvLabelTeclado, divsTec[1], larguraLabelRight, altPainelLeft, playBtnsStartX2, fimLabelTeclado, false, false);



		int precisaReposicionarBotoesPlayRec = 0;

		// On DBA layouts where ehTela7Mais is true, play can overlap the bass slider. In that case
		// autobass, play and record shrink to 0.8 of the button width, the slider is resized to
		// end at play's X, autobass moves back to 35dp left of the register box, and play and
		// record are placed again below.
		if (Util.isDBA()) {
			if(Util.ehTela7Mais() && btnPlay.getX() < mbvSlider.getX()+mbvSlider.getLayoutParams().width){



				final int larguraBtnsCentro = Math.round(larguraBtnPainel * 0.8f);
				btnAutobass.getLayoutParams().width  = larguraBtnsCentro;
				btnPlay.getLayoutParams().width = larguraBtnsCentro;
				btnRec.getLayoutParams().width = larguraBtnsCentro;
				btnAutobass.requestLayout();
				btnPlay.requestLayout();
				btnRec.requestLayout();
				
				calcularPosicaoMBVSlider(Math.round(btnPlay.getX() - mbvSlider.getX()));
				btnAutobass.setX(centroCaixaRegParaEsq - Util.getDp(35));

				precisaReposicionarBotoesPlayRec = 1;
			}
		}


		if(precisaReposicionarBotoesPlayRec==1){
			calcularPosicoesBtnsPlayRec();
		}

		// Runs after every width change above, because the button drawables are built from the
		// layout-param sizes.
		inicializarDrawablesBtns();
		Util.aa().gl.addListenersPlayRec(btnPlay, btnRec, rdPlayRec);
	}


	/**
	 * Finds the midpoint between the end of the slider (or the cavity) and autobass, then puts
	 * play's right edge and record's left edge on that midpoint. For example, an end at 300 and
	 * autobass at 500 give a midpoint of 400; a play button 60 wide goes to 340 and record goes to
	 * 400.
	 */
	private void calcularPosicoesBtnsPlayRec(){
		final View mbvAlign = mbvSlider != null ? mbvSlider : cavKnobBaixos;
		float mbvFinalX = mbvAlign.getX()+mbvAlign.getLayoutParams().width; 
		float playRecBtnsSpinSpacing = (btnAutobass.getX() - mbvFinalX)/2f;
		float leftBlacosMiddle = playRecBtnsSpinSpacing + mbvFinalX;
		btnPlay.setX(leftBlacosMiddle - btnPlay.getLayoutParams().width);
		btnRec.setX(leftBlacosMiddle);



	}

	/**
	 * Stradella bass layouts get the circular slider; all others get the linear one. It is then
	 * placed just right of the bass cavity: 5dp away on screens where ehTela7Mais is true but not
	 * exactly 7, and 1dp away otherwise.
	 */
	private void calcularPosicaoMBVSlider(int widthDp){
		if(Util.isBaixariaStradella()){
			ajustarMvlSliderCircular(mbvSlider, widthDp);
		}else{
			ajustarSliderLinear(mbvSlider, widthDp);
		}
		mbvSlider.setX(cavKnobBaixos.getX()+cavKnobBaixos.getLayoutParams().width + Util.getDp(Util.ehTela7Mais() && !Util.ehTelaExatamente7() ? 5 : 1));
	}


	@Override
	protected int getResIdBtnAutoBass() {
		return R.id.tbAutoBass;
	}

	/**
	 * Makes the circular slider 5dp taller than the bass settings button and applies the standard
	 * top margin for the panel's buttons. The thumb is re-centred after the next layout so it uses
	 * the new size.
	 */
	private void ajustarMvlSliderCircular(final AbstractMoverLayoutView amlv, int width){
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)amlv.getLayoutParams();
		lp.height = btnAjustesBaixos.getHeight()+Util.getDp(5);
		lp.width = width;




		Resources r = amlv.getResources();
		lp.topMargin = r.getDimensionPixelSize(R.dimen.marginTopBotoesPainelCentral) - Util.getDp(0);



		amlv.requestLayout();

		Util.chamarOnFimLayout(amlv, new Runnable() {
			@Override
			public void run() {
				amlv.centralizarThumb();
			}
		});
	}
	/**
	 * The vertical padding places the slider band, alturaMoverTecViewPC tall, centred on the
	 * middle of a button. For example, with a button 60, a margin 10 and a slider 20, the top
	 * padding is 30 + 10 − 10 = 30. With a panel height of 120, the bottom padding is 120 − 50 =
	 * 70. getHeight() requires the panel to have been laid out already.
	 */
	private void ajustarSliderLinear(final AbstractMoverLayoutView slider, int larguraMBVSlider){
		Resources r = getResources();


		slider.setImageResource(R.drawable.moverview_prenine);
		float sliderHeight = r.getDimension(R.dimen.alturaMoverTecViewPC);

		float bottomSP = 0;
		float topSP = (r.getDimension(R.dimen.larguraBtnPainelCentral) / 2f) + (r.getDimension(R.dimen.marginTopBotoesPainelCentral)) - (sliderHeight / 2f);
		float firstMarginSliderY = topSP+sliderHeight;
		bottomSP = getHeight() - firstMarginSliderY;

		slider.setPadding(0, Math.round(topSP), 0, Math.round(bottomSP));

		slider.getLayoutParams().width = Math.round(larguraMBVSlider);

		slider.requestLayout();

		Util.chamarOnFimLayout(slider, new Runnable() {
			@Override
			public void run() {
				slider.centralizarThumb();
			}
		});
	}

	/**
	 * Element 0 goes where callers pass the released background and element 1 where they pass the
	 * pressed one. Play uses this left-side pair; record uses the right-side pair from
	 * getResDwbBgInfinitoDir.
	 */
	@Override
	public int[] getResDwbBgInfinitoEsq() {
		return new int[]{R.drawable.botao_branco_painelcentral_infinitoesq_solto_dois,
				R.drawable.botao_branco_painelcentral_infinitoesq_press_um};
	}

	@Override
	public int[] getResDwbBgInfinitoDir() {
		return new int[]{R.drawable.botao_branco_painelcentral_infinitodir_solto_cinco,
				R.drawable.botao_branco_painelcentral_infinitodir_press_dois};
	}


	@Override
	protected int getResIdBtnPlay() {
		return R.id.ivPlay;
	}

	/**
	 * Fills rdPlayRec with play's three looks: off, on and stop. The on look scales the mark by
	 * the default scale, uses a hotspot 0.01 lower than the off look on both axes, and shifts by
	 * 3dp. Its size comes from play's layout params, so the widths must be final first.
	 */
	@Override
	protected void gerarDrawablesBtnPlay() {
		final int[] drwPlayOnOff =  getResDwbBgInfinitoEsq();

		PointF hspotAdicional = new PointF(0.58f, 0.56f);

		rdPlayRec.dwbsPlayOff = getDwbBtn(btnPlay, drwPlayOnOff[0], drwPlayOnOff[1], getResDwbMarcaPlayOff(), hspotAdicional);

		PointF hspotAdicionalESCA = new PointF(getDefaultScaleMarcasBtns(), getDefaultScaleMarcasBtns());
		PointF hspotAdicionalDIRA = new PointF(hspotAdicional.x-0.01f, hspotAdicional.y-0.01f);

		int offsetTranslations = Util.getDp(3);

		rdPlayRec.dwbsPlayOn = Util.criarBtnSelectorDrawableUtil(btnPlay.getContext(), drwPlayOnOff[0], drwPlayOnOff[1], Util.aa().PC.getResDwbMarcaPlayOn(), 
				hspotAdicionalESCA,hspotAdicionalESCA,
				hspotAdicionalDIRA,hspotAdicionalDIRA,
				offsetTranslations, 
				btnPlay.getLayoutParams().width, btnPlay.getLayoutParams().height, true);

		rdPlayRec.dwbsStopEsq = getDwbBtn(btnPlay, drwPlayOnOff[0], drwPlayOnOff[1], getResDwbMarcaStop(), new PointF(0.58f, 0.6f));
	}

	/**
	 * Builds the same three play drawables as gerarDrawablesBtnPlay but with different hotspot
	 * pairs and no translation offset.
	 */
	protected void gerarDrawablesBtnPlayOLD() {
		final int[] drwPlayOnOff =  getResDwbBgInfinitoEsq();

		PointF hspotAdicional = new PointF(0.58f, 0.56f);

		rdPlayRec.dwbsPlayOff = getDwbBtn(btnPlay, drwPlayOnOff[0], drwPlayOnOff[1], getResDwbMarcaPlayOff(), hspotAdicional);

		PointF hspotAdicionalESC = new PointF(getDefaultScaleMarcasBtns(), getDefaultScaleMarcasBtns());
		PointF hspotAdicionalESCA = new PointF(hspotAdicionalESC.x+0.03f, hspotAdicionalESC.y+0.03f);
		PointF hspotAdicionalDIRA = new PointF(0.97f, -1.5f);
		PointF hspotAdicionalDIRB = new PointF(hspotAdicionalDIRA.x, 1.35f);

		rdPlayRec.dwbsPlayOn = Util.criarBtnSelectorDrawableUtil(btnPlay.getContext(), drwPlayOnOff[0], drwPlayOnOff[1], Util.aa().PC.getResDwbMarcaPlayOn(), 
				hspotAdicionalESCA,hspotAdicionalESCA,
				hspotAdicionalDIRA,hspotAdicionalDIRB,
				0, 
				btnPlay.getLayoutParams().width, btnPlay.getLayoutParams().height, true);

		rdPlayRec.dwbsStopEsq = getDwbBtn(btnPlay, drwPlayOnOff[0], drwPlayOnOff[1], getResDwbMarcaStop(), new PointF(0.58f, 0.6f));
	}




	@Override
	protected int getResIdBtnRec() {
		return R.id.ivRecordd;
	}

	/**
	 * Fills rdPlayRec with record's off, on and stop looks. The on look passes -1 as the first
	 * background and empty points as the first scale and hotspot, and the default scale and the
	 * off hotspot as the second.
	 */
	@Override
	public void gerarDrawablesBtnRec() {		
		final int[] drwPlayOnOff =  getResDwbBgInfinitoDir();

		PointF hspotAdicional = new PointF(0.47f, 0.57f);

		rdPlayRec.dwbsRecOff = getDwbBtn(btnRec, drwPlayOnOff[0], drwPlayOnOff[1], getResDwbMarcaRecOff(), hspotAdicional);

		PointF hspotAdicionalESC = new PointF(getDefaultScaleMarcasBtns(), getDefaultScaleMarcasBtns());

		int offsetTranslations = Util.getDp(3);

		rdPlayRec.dwbsRecOn = Util.criarBtnSelectorDrawableUtil(btnRec.getContext(), -1, drwPlayOnOff[1], getResDwbMarcaRecOn(), 
				new PointF(),hspotAdicionalESC,
				new PointF(),hspotAdicional, 
				offsetTranslations, 
				btnRec.getLayoutParams().width, btnRec.getLayoutParams().height, true);

		rdPlayRec.dwbsStopDir = getDwbBtn(btnRec, drwPlayOnOff[0],  drwPlayOnOff[1], getResDwbMarcaStop(), new PointF(0.45f, 0.57f));
	}

	/**
	 * The mark scale depends on layout and screen: DBA uses 0.7 on small screens, 0.85 on screens
	 * of exactly 7 and 0.9 on other larger screens. Other layouts use the inherited default.
	 */
	@Override
	protected void inicializarDrawablesBtnExpandir(){
		float defaultScaleMarcasBtns;
		if(Util.isDBA()){
			if(!Util.ehTela7Mais()){
				defaultScaleMarcasBtns = 0.7f;
			}else{
				defaultScaleMarcasBtns = Util.ehTelaExatamente7() ? 0.85f : 0.9f;
			}
		}else{
			defaultScaleMarcasBtns = getDefaultScaleMarcasBtns();
		}

		PointF hspotAdicionalEXP = new PointF(0.5f, 0.53f);
		PointF hspotAdicionalESCA = new PointF(defaultScaleMarcasBtns, defaultScaleMarcasBtns);

		int offsetTranslations = Util.getDp(3);
		GerenciadorLayout.DrawablesBtn a = Util.criarBtnSelectorDrawableUtil(getContext(), getResDwbBgBtnSolto(), getResDwbBgBtnPress(), getResDwbMarcaBtnExpandir(), 
				hspotAdicionalESCA,hspotAdicionalESCA,
				hspotAdicionalEXP,hspotAdicionalEXP,
				offsetTranslations, 
				btnExpandir.getLayoutParams().width, btnExpandir.getLayoutParams().height,false);

		btnExpandir.setBackground(a.dStatelist);
	}

	/**
	 * Uses the same screen-based mark scale as the DBA expand button. It differs from
	 * instanciarDwbBtnAjustesTeclado only in the mark drawable and in a horizontal hotspot of 0.5
	 * instead of 0.54.
	 */
	void instanciarDwbBtnAjustesBaixos() {
		float defaultScaleMarcasBtns;


		if(!Util.ehTela7Mais()){
			defaultScaleMarcasBtns = 0.7f;
		}else{
			defaultScaleMarcasBtns = Util.ehTelaExatamente7() ? 0.85f : 0.9f;
		}

		PointF hspotAdicionalESCA = new PointF(defaultScaleMarcasBtns, defaultScaleMarcasBtns);

		PointF hspot = new PointF(0.5f, 0.53f);

		int offsetTranslations = Util.getDp(3);
		GerenciadorLayout.DrawablesBtn a = Util.criarBtnSelectorDrawableUtil(getContext(), getResDwbBgBtnSolto(), getResDwbBgBtnPress(), R.drawable.marca_config_bai_clave_tiny,
				hspotAdicionalESCA,hspotAdicionalESCA,
				hspot,hspot,
				offsetTranslations,
				btnAjustesBaixos.getLayoutParams().width, btnAjustesBaixos.getLayoutParams().height,true);

		btnAjustesBaixos.setBackground(a.dStatelist);
	}

	void instanciarDwbBtnAjustesTeclado() {
		float defaultScaleMarcasBtns;


		if(!Util.ehTela7Mais()){
			defaultScaleMarcasBtns = 0.7f;
		}else{
			defaultScaleMarcasBtns = Util.ehTelaExatamente7() ? 0.85f : 0.9f;
		}

		PointF hspotAdicionalESCA = new PointF(defaultScaleMarcasBtns, defaultScaleMarcasBtns);

		PointF hspot = new PointF(0.54f, 0.53f);

		int offsetTranslations = Util.getDp(3);
		GerenciadorLayout.DrawablesBtn a = Util.criarBtnSelectorDrawableUtil(getContext(), getResDwbBgBtnSolto(), getResDwbBgBtnPress(), R.drawable.marca_config_tec_clave_tiny,
				hspotAdicionalESCA,hspotAdicionalESCA,
				hspot,hspot,
				offsetTranslations,
				btnAjustesTeclado.getLayoutParams().width, btnAjustesTeclado.getLayoutParams().height,true);

		btnAjustesTeclado.setBackground(a.dStatelist);
	}
	@Override
	protected int getResIdBtnExpandir() {
		return R.id.ivFecharPainelCentral;

	}
	@Override
	protected int getResDwbMarcaBtnExpandir() {		
		return Util.aa().actExt.getResDwbMarcaBtnExpandir();
	}

	// positions a divider line beside the label centered between extremeLeft and extremeDir
	void configDividerPainel(MagicTextView tv, View div, int largLabel, float marginTop, float extremeLeft,
			float extremeDir, boolean isLabelEsq, boolean isDivEsq) {
		// Works out the label's span from the centre of the range. For example, with a range of
		// 100 to 300 and a label 80 wide, the centre is 200 and the label covers 160 to 240. The
		// left divider then starts 5dp before 100 and is 160 − 2dp − 100 + 5dp wide. The right
		// divider starts at 240 + 2dp and is 300 − (240 + 2dp) + 5dp wide.
		div.setY(marginTop + Util.getDp(8));
		int espacoLabel = Util.getDp(2);
		int sobraDiv = Util.getDp(5);
		float centro = (extremeDir - extremeLeft) / 2f + extremeLeft;
		float metadeLabel = largLabel / 2f;
		float inicioLabel = centro - metadeLabel;
		float fimLabel = centro + metadeLabel;
		div.setX(isDivEsq ? extremeLeft - sobraDiv : espacoLabel + fimLabel);
		float espaco = espacoLabel;
		float largura = (isDivEsq ? inicioLabel - espaco - extremeLeft : extremeDir - (fimLabel + espaco)) + sobraDiv;
		div.getLayoutParams().width = Math.round(largura);
		// The outer divider (left of the left label, right of the right label) keeps its
		// background's natural height; the inner ones are 30dp tall. Dividers of the right-hand
		// label are mirrored with scaleX −1.
		div.getLayoutParams().height = isLabelEsq && isDivEsq || !isLabelEsq && !isDivEsq
				? div.getBackground().getIntrinsicHeight() : Util.getDp(30);
		if(!isLabelEsq){
			div.setScaleX(-1f);
		}
		div.requestLayout();
	}

	/**
	 * The register box sits in another container, so it has to be raised separately or it would
	 * end up behind this panel.
	 */
	@Override
	@Deprecated
	public void bringToFront() {
		super.bringToFront();
		caixaRegistros.bringToFront();
	}

	@Override
	protected int getAltura() {
		return Math.round(getResources().getDimension(R.dimen.alturaPainelCentral));
	}

	/**
	 * Shows or hides both knob containers and the register box together with the panel, since they
	 * are not its children.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		Util.setVisibility(Util.aa().rlKnobVolumeTeclado, visibility);
		Util.setVisibility(Util.aa().rlKnobVolumeBaixos, visibility);
		caixaRegistros.setVisibility(visibility);
	}

	/**
	 * The panel always spans its parent's full width. ajustarPosicoesBotoes builds its left and
	 * right edges from getWidth().
	 */
	@Override
	protected int getLargura() {
		return ViewGroup.LayoutParams.MATCH_PARENT;
	}

	@Override
	protected int getResDwbBgBtnPress() {
		return R.drawable.bg_btn_pc_press_tiny;
	}

	@Override
	protected int getResDwbBgBtnSolto() {
		return R.drawable.bg_btn_pc_solto_tiny;
	}

	@Override
	@Deprecated
	protected int getResIdContent() {
		return R.layout.layout_content_painel_central_principal;
	}

	@Override
	protected int getResIdMbvSlider() {
		return R.id.ivMoverBaixosView;
	}

	@Override
	protected int getResIdMtvSlider() {
		return R.id.ivRolarGlissando;
	}

	public void setGrayedOut(boolean grayedOut) {
	}

	@Override
	public String toString() {
		return "PC";
	}

}
