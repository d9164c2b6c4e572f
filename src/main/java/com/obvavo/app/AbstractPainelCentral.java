/*
 * Base panel for the central control strip. The constructor inflates the subclass's content
 * layout, sizes the panel and looks up the play, record, expand, autobass and slider views by
 * subclass-provided ids. Sliders drive the keyboard through listeners whose choice depends on the
 * instrument mode. Drawables are built later by inicializarDrawablesBtns, which calls the subclass
 * generators to fill the two holder objects before assigning backgrounds. toggleAbrirCentro
 * coordinates the centre panel with the keyboard and bass settings panels, so that a settings
 * panel is dealt with before the centre opens.
 */
package com.obvavo.app;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.util.DevUtils;
import com.obvavo.app.util.Util;
import com.obvavo.app.view.AbstractMoverLayoutView;
import com.obvavo.app.view.MoverBaixosView;
import com.obvavo.app.view.MoverTecladoView;
import com.obvavo.free.R;

public abstract class AbstractPainelCentral extends RelativeLayout
{
	public ToggleButton btnAutobass;
	/**
	 * Fractional pivots (x, y) inside a button where its mark is anchored; the corner variants
	 * shift the mark slightly right or left of centre.
	 */
	public static PointF PIVOT_BTN_PC_CENTRO = new PointF(0.5f, 0.6f);
	public static PointF PIVOT_BTN_PC_INF_ESQ = new PointF(0.55f, 0.6f);
	public static PointF PIVOT_BTN_PC_INF_DIR = new PointF(0.45f, 0.6f);
	/**
	 * Drawables for each play, record and stop state; the subclass gerarDrawablesBtnPlay and
	 * gerarDrawablesBtnRec must fill these fields before dump or any setBackground reads them.
	 */
	public static class RepositorioDrawablesPlayRecHolder
	{
		public GerenciadorLayout.DrawablesBtn dwbsPlayOff;
		public GerenciadorLayout.DrawablesBtn dwbsPlayOn;
		public GerenciadorLayout.DrawablesBtn dwbsRecOff;
		public GerenciadorLayout.DrawablesBtn dwbsRecOn;
		public GerenciadorLayout.DrawablesBtn dwbsStopEsq;
		public GerenciadorLayout.DrawablesBtn dwbsStopDir;
		
		public void dump()
		{
			dwbsPlayOff.dump();
			dwbsPlayOn.dump();
			dwbsRecOff.dump();
			dwbsRecOn.dump();
			dwbsStopEsq.dump();
			dwbsStopDir.dump();
		}
	}
	public static class RepositorioDrawablesBtnAutobassHolder
	{
		public GerenciadorLayout.DrawablesBtn dwbsAutobassOff;
		public GerenciadorLayout.DrawablesBtn dwbsAutobassOn;
	}
	public ImageView btnPlay, btnRec;
	public ToggleButton btnExpandir;
	public RepositorioDrawablesPlayRecHolder rdPlayRec = new RepositorioDrawablesPlayRecHolder();
	public RepositorioDrawablesBtnAutobassHolder rdAutobass = new RepositorioDrawablesBtnAutobassHolder();
	
	public MoverTecladoView mtvSlider;
	public MoverBaixosView mbvSlider;
	/**
	 * Used when the instrument is not piano: scrolling only asks the layout configuration to
	 * reload its visible buttons, without moving the keyboard origin.
	 */
	public AbstractMoverLayoutView.AbstractMoverLayoutViewListener moverTecladoViewListenerChromaticAc = 
			new AbstractMoverLayoutView.AbstractMoverLayoutViewListener() 
			{
				@Override public void onStartScroll(Point scrolled) {}

				@Override public void onScrollChanged(Point scrolled) 
				{
					Util.aa().teclado.getLayoutConfiguration().carregarBotoesVisiveis(null);
				}

				@Override public void onStopScroll(Point scrolled) 
				{
					Util.aa().teclado.getLayoutConfiguration().carregarBotoesVisiveis(null);					
				}
			};
	public AbstractMoverLayoutView.AbstractMoverLayoutViewListener moverTecladoViewListener = new AbstractMoverLayoutView.AbstractMoverLayoutViewListener() 
	{
		// X scroll seen at the previous event; each delta is measured from it, so onStartScroll
		// must run before any change event.
		int scrollAntes;
		@Override public void onStartScroll(Point scrolled) 
		{
			scrollAntes = scrolled.x;
		}

		@Override public void onScrollChanged(Point scrolled) { rolar(scrolled.x); }

		@Override
		public void onStopScroll(Point scrolled) 
		{
			rolar(scrolled.x);
			TecladoConfigurationNovo tc = ObvaVoActivity.thiz.teclado.tecladoConfiguration;
			// Persists the final position as a scroll percentage, so a restored value still fits
			// if the keyboard width changes.
			tc.getPcp().prefPosXInicial.save(tc.getPorcentagemRolagemByPosicaoAtual());
		}

		// Turns the slider's absolute x into a step since the last event and adds it to the
		// keyboard's start x, kept between (screen width − keyboard width) and 0. Example: screen
		// 1280, keyboard 2000, start x −100, slider moves from 40 to 190: delta 150 gives 50,
		// which is held at 0 so the keyboard's left edge never leaves the screen edge.
		private float calcularNovaPosicaoTeclado(int scrolled)
		{
			int novoScroll = scrolled;
			int deslocamento = novoScroll-scrollAntes;
			scrollAntes = novoScroll;
			TecladoConfigurationNovo tc = ObvaVoActivity.thiz.teclado.tecladoConfiguration;
			return Util.clamp(tc.getPosXInicial()+deslocamento, Util.getTamTela().x-tc.getLargura(), 0);
		}
		
		// Moves the keyboard to the new start x, then reloads visible keys so keys that scrolled
		// into view get loaded.
		void rolar(int scrolled)
		{
			float novoXInicial = calcularNovaPosicaoTeclado(scrolled);
			Teclado teclado = ObvaVoActivity.thiz.teclado;
			teclado.tecladoConfiguration.rolarTecladoPara(
					novoXInicial,
					false,
					false,
					false);
			teclado.tecladoConfiguration.carregarBotoesVisiveis(null);
			TecladoConfigurationNovo.getPosicaoRolagemByPorcentagem(teclado.tecladoConfiguration.getPorcentagemRolagemByPosicaoAtual(),
					teclado.tecladoConfiguration.getLargura());
		}
	};
	public AbstractMoverLayoutView.AbstractMoverLayoutViewListener moverBaixosViewListener = new AbstractMoverLayoutView.AbstractMoverLayoutViewListener() 
	{
		@Override public void onStartScroll(Point scrolled) {}
		@Override public void onScrollChanged(Point scrolled) {}
		@Override public void onStopScroll(Point scrolled) {}
	};
	/**
	 * Open state of this panel; toggleAbrirCentro reads it on the activity's PCC instance.
	 */
	public boolean isAberto;
	
	public int getMarginLeftBgSkybox(){return 0;}
	public int getMarginRightBgSkybox(){return 0;}

	public AbstractPainelCentral(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		init(context);
	}

	public AbstractPainelCentral(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init(context);
	}

	public AbstractPainelCentral(Context context) 
	{
		super(context);
		init(context);
	}
	
	/**
	 * Runs from the superclass constructor chain, so the abstract getters it calls execute before
	 * subclass field initialisers; they must not depend on subclass instance fields. The panel
	 * uses FrameLayout params with its own width and height, centred horizontally, so it expects a
	 * FrameLayout parent. Sliders are optional and null-checked, but btnExpandir is dereferenced
	 * directly, so every content layout must contain it.
	 */
	protected void init(Context context)
	{
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup rll = (ViewGroup)inflater.inflate(getResIdContent(), this, true);
		this.setBackgroundResource(getResDrawableBg());
		FrameLayout.LayoutParams lpThis = new FrameLayout.LayoutParams(getLargura(), getAltura(), Gravity.CENTER_HORIZONTAL);
		lpThis.leftMargin= getMarginLeftBgSkybox();
		lpThis.rightMargin= getMarginRightBgSkybox();
		this.setLayoutParams(lpThis);
		btnAutobass = (ToggleButton) findViewById(getResIdBtnAutoBass());
		btnExpandir = (ToggleButton) findViewById(getResIdBtnExpandir());
		btnPlay = (ImageView) findViewById(getResIdBtnPlay());
		btnRec = (ImageView) findViewById(getResIdBtnRec());
		mtvSlider = (MoverTecladoView) findViewById(getResIdMtvSlider());
		mbvSlider = (MoverBaixosView) findViewById(getResIdMbvSlider());
		if (mtvSlider!=null)
		{
			// Piano mode slides horizontally and moves the keyboard origin; other modes allow both
			// axes and only refresh visible buttons.
			mtvSlider.setMoverTecladoViewListener(Util.isPianoAc() ? moverTecladoViewListener : moverTecladoViewListenerChromaticAc);
			mtvSlider.setTipoMovimento(Util.isPianoAc() ? AbstractMoverLayoutView.TipoMovimento.HORIZONTAL : AbstractMoverLayoutView.TipoMovimento.AMBOS);
		}
		if (mbvSlider!=null)
		{
			mbvSlider.setMoverTecladoViewListener(moverBaixosViewListener);
			// Stradella bass layout can be dragged in both axes; other bass layouts only
			// horizontally.
			mbvSlider.setTipoMovimento(Util.isBaixariaStradella() ? AbstractMoverLayoutView.TipoMovimento.AMBOS : AbstractMoverLayoutView.TipoMovimento.HORIZONTAL);
		}
		
		setSoundEffectsEnabled(false);
		btnExpandir.setOnClickListener(new OnClickListener()
		{
			@Override public void onClick(View v)
			{
				// In dev builds the compact panel's expand button issues a GET to the dev server
				// instead of expanding.
				if (Util.dev  && AbstractPainelCentral.this instanceof PainelCentralCompactoPCC)
				{
					Util.aa().gerenciadorRede.fazerGet(DevUtils.urlBaseServidorAtual+"/obtermusiquinhas", null);
				}
				else
					onBtnExpandir();
			}
		});
		Util.setarTip(btnAutobass, Util.aa(), Util.aa().actExt.getResStrTipBtnAutobass());
		Util.setarTip(btnPlay, Util.aa(), R.string.tooltipBtnPlayPC);
		Util.setarTip(btnRec, Util.aa(), R.string.tooltipBtnRecPC);
	}
	
	protected abstract int getResIdBtnAutoBass();
	protected abstract int getResIdBtnExpandir();
	protected abstract int getResIdBtnPlay();
	protected abstract int getResIdBtnRec();
	protected abstract int getResIdContent();
	protected abstract void inicializarDrawablesBtnExpandir();
	protected abstract int getAltura();
	protected abstract void gerarDrawablesBtnAutobass();
	protected abstract void gerarDrawablesBtnPlay();
	protected abstract void gerarDrawablesBtnRec();
	protected abstract int getResDrawableBg();
	protected abstract int getLargura();
	protected abstract int[] getResDwbBgAutobass();
	protected abstract int getResDwbBgBtnPress();
	protected abstract int getResDwbBgBtnSolto();
	public abstract int[] getResDwbBgInfinitoDir();
	public abstract int[] getResDwbBgInfinitoEsq();
	protected abstract int getResDwbMarcaAutobassOff();
	protected abstract int getResDwbMarcaAutobassOn();
	protected abstract int getResDwbMarcaBtnExpandir();
	public int getResDwbMarcaPlayOff(){return R.drawable.marca_play_pc_off_tiny;}
	public int getResDwbMarcaPlayOn(){return R.drawable.marca_play_pc_on_tiny;}
	public int getResDwbMarcaRecOff(){return R.drawable.marca_rec_pc_off_tiny;}
	public int getResDwbMarcaRecOn(){return R.drawable.marca_rec_pc_on_dois_tiny;}
	protected int getResDwbMarcaStop(){return R.drawable.marca_stop_pc;}
	protected abstract int getResIdMbvSlider();
	protected abstract int getResIdMtvSlider();
	public abstract float calcPosYPadrao(boolean esq);
	
	protected void onBtnExpandir()
	{
		Util.aa().actExt.onBtnExpandir();
	}
	
	/**
	 * If the centre panel is not open but a keyboard or bass settings panel is, that panel's
	 * button is unchecked and the panel is passed to abrirPainelAjustes. abrirCentro is then
	 * deferred to that animation's end listener. Otherwise abrirCentro runs at once. When both
	 * settings panels are open, the bass panel is the one handled.
	 */
	public static void toggleAbrirCentro()
	{
		final ObvaVoActivity aa = ObvaVoActivity.thiz;
		aa.getPainelAtivo();
		final boolean isAbrir = aa.PCC.isAberto;
		boolean abriuAjustes = false;
		if (!isAbrir)
			abriuAjustes = aa.painelAjustesTeclado.isAberto || aa.painelAjustesBaixos.isAberto;
		if (abriuAjustes)
		{
			ObvaVoActivity.OnAnimacaoPainelAjustesListener lis = new ObvaVoActivity.OnAnimacaoPainelAjustesListener(){

				@Override public void onTerminouAnimar(boolean abrir) {aa.abrirCentro(isAbrir);}
			};
			boolean forcou = false;
			
			boolean fecharBaixos = aa.painelAjustesBaixos.isAberto;
			(fecharBaixos ? aa.PC.btnAjustesBaixos : aa.PC.btnAjustesTeclado).setChecked(false);
			aa.abrirPainelAjustes(fecharBaixos ? aa.painelAjustesBaixos : aa.painelAjustesTeclado, forcou, lis, false);
			
		}else
			aa.abrirCentro(isAbrir);
	}

	public GerenciadorLayout.DrawablesBtn getDwbBtn(View view, int resBgSolto, int resBgPress, int resMarca, PointF pivotMarca)
	{
		return getDwbBtn(view, resBgSolto, resBgPress, resMarca, pivotMarca, getDefaultScaleMarcasBtns(), true);
	}

	/**
	 * Mark scale by screen class: below 7 inches 0.7, exactly 7 inches 0.85, larger 1.
	 */
	public float getDefaultScaleMarcasBtns(){return !Util.ehTela7Mais() ? 0.7f : Util.ehTelaExatamente7() ? 0.85f: 1f;}

	/**
	 * Builds a selector with the mark scaled uniformly and anchored at the same pivot in the
	 * released and pressed states. Its size comes from the view's current layout params, so the
	 * view must already have them.
	 */
	public GerenciadorLayout.DrawablesBtn getDwbBtn(View view, int resBgSolto, int resBgPress, int resMarca, PointF pivotMarca, float scaleMarca, boolean ehToogle)
	{
		PointF escala = new PointF(scaleMarca,scaleMarca);
		return Util.criarBtnSelectorDrawableUtil(view.getContext(), 
				resBgSolto, resBgPress, resMarca, 
				escala, escala, pivotMarca, pivotMarca, 
				Util.getDp(3),
				view.getLayoutParams().width, view.getLayoutParams().height, ehToogle);
	}
	
	
	
	/**
	 * Play and record are generated together under the btnPlay check, so a layout with btnPlay
	 * must also have btnRec. Each button starts on its "off" state list.
	 */
	protected void inicializarDrawablesBtns()
	{
		if (btnPlay!=null)
		{
			gerarDrawablesBtnPlay();
			gerarDrawablesBtnRec();
			rdPlayRec.dump();
			btnPlay.setBackground(rdPlayRec.dwbsPlayOff.dStatelist);
			btnRec.setBackground(rdPlayRec.dwbsRecOff.dStatelist);
		}
		if (btnExpandir!=null)
		{
			inicializarDrawablesBtnExpandir();
		}
		if (btnAutobass!=null)
		{
			gerarDrawablesBtnAutobass();
			btnAutobass.setBackground(rdAutobass.dwbsAutobassOff.dStatelist);
		}
	}
}
