/*
 * Builds and runs the horizontal box of sound-register buttons. It keeps three lists (accordion
 * keyboard, orchestral keyboard, bass) in one shared HorizontalScrollView and shows one list at a
 * time. init inflates the layout, creates a RegistroView per register taken from the sound bank,
 * and moves the expand toggle and list-switch button into the activity's global layout, where
 * setY, setVisibility and bringToFront keep them in step with the box. Expanding or compacting
 * reorders each list's children by unlock state, animates the box and button widths, and fades
 * other panel controls. A tap on an unlocked register switches the sound through trocarRegistro;
 * bass registers first ask which bass region to use. The state shared across these paths is
 * expandida, idxListaRegistrosAtual and each list's saved scroll.
 */
package com.obvavo.app.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.AbstractPainelCentralPrincipal;
import com.obvavo.app.InterpoladorDeceleratePlus;
import com.obvavo.app.LayoutConfiguration;
import com.obvavo.app.Registro;
import com.obvavo.app.Registro.RegiaoRegistro;
import com.obvavo.app.VirtualViewGroup;
import com.obvavo.app.inappbilling.SubInApp;
import com.obvavo.app.media.CarregadorSons;
import com.obvavo.app.media.SoundBank;
import com.obvavo.app.util.Util;
import com.obvavo.app.util.tutorial.GerenciadorTutorialTips;
import com.obvavo.free.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The two buttons created in init are placed in another parent, so the overrides of setY,
 * setVisibility and bringToFront forward those changes to them by hand.
 */
public class CaixaRegistros extends RelativeLayout{
	/**
	 * Positions in listaRegistros. The array built in init uses this same order, and
	 * ListaRegistro.idx stores these values.
	 */
	public static final int IDX_LISTA_ACORDEON_TECLADO 	= 0;
	public static final int IDX_LISTA_ORQ_TECLADO 			= 1;
	public static final int IDX_LISTA_ORQ_BAIXOS 			= 2;

	public FrameLayout 		flGlobalRegistros;

	/**
	 * Filled once in init and never replaced. Every other method indexes it with the IDX constants
	 * or with ListaRegistro.idx.
	 */
	public ListaRegistro[]		listaRegistros;
	/**
	 * Index of the list now on screen. Only alternarCaixaRegistrosPara changes it, after starting
	 * the switch animation.
	 */
	public int 					idxListaRegistrosAtual;

	public Paint paintTxtBaixos;

	/**
	 * Pseudo register that stands for the store entry. getRegistrosByListaIdx adds it only to the
	 * two keyboard lists, and loops in this class check isAAStore before they read a register's
	 * subInApp.
	 */
	public Registro 			registroAAStore;
	
	
	/**
	 * Current mode. expandirCaixaRegistros compares a request with it to skip no-op calls, and
	 * sets it to the target state before the animation starts.
	 */
	public boolean 	expandida;
	/**
	 * Set in init to 3dp on screens where Util.ehTela7Mais is true, otherwise to 1dp.
	 */
	float 					MARGIN_BTN_EXPANDIR_CAIXA_REG;
	
    /**
     * These drawables are loaded once in init, or in initInEditModeDebug, and kept here. Each
     * RegistroView receives this box in its constructor.
     */
    public Drawable 			dBgRegSolto;
    public Drawable 			dBgRegPress;
    
    public Drawable 			dBgRegBloquadoSolto;
    public Drawable 			dIcnAssistirVideo;
    
    public Drawable 			dTracoSoltoCinza;
    public Drawable 			dCirculoSoltoCinza;
    public Drawable 			dTracoAzul;
    public Drawable 			dCirculoAzul;
    public Drawable 			dCirculoVermelho;
    
    
    /**
     * A single scroller serves all three lists, so its scrollX belongs to whichever list is
     * visible. ListaRegistro.scroll keeps each list's own position across switches.
     */
    HorizontalScrollView 	hsvRegistros;
	public ToggleButton 			btnExpandirCaixaRegs;
	public BtnAlternarRegistros 	btnExibirRegistrosOrquestrais;
	
	/**
	 * Cached once in init. innerUpdateYCaixaRegs reads it on every setY.
	 */
	float marginTopEntreListaRegsECaixaRegsCache;
	
	/**
	 * Built lazily by getPaintsHoldersCacheRegs and then shared.
	 */
	CountdownLiberarSubinappView.CountdownHolder.PaintsHolders paintsHoldersCacheRegs;

	/** Atualiza o countdown dos registros a cada segundo enquanto algum estiver liberado temporariamente. */
	final Runnable runnableAtualizarCountdowns = new Runnable(){
		public void run() {
			// All three lists are refreshed, not only the visible one. Each refresh that finds a
			// temporary unlock reposts this runnable, so the chain stops once no list has one.
			for (ListaRegistro lRegistros : listaRegistros) lRegistros.atualizarSituacaoCaixaRegistrosLiberados();
		}};

	/**
	 * Each of the three constructors hands off to init.
	 */
	public CaixaRegistros(Context context) {
		super(context);
		init(context);
	}

	public CaixaRegistros(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context); 
	}
	
	public CaixaRegistros(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * Order matters here. Views are found and lists created first, drawables load before the lists
	 * are filled, and the buttons are moved out before layout callbacks position them. The method
	 * reads ObvaVoActivity.thiz and Util.aa().rlGlobalAccordion, so both must be available when
	 * the view is built. In the layout editor preview it only sets up paints and drawables.
	 */
	protected void init(Context context){
		if(isInEditMode()){
			initInEditModeDebug();
			return;
		}
		this.initPaintTxtBaixos();
		// With attachToRoot true, the inflated children are added directly under this layout.
		ViewGroup vRaiz = (ViewGroup)((LayoutInflater)context.getSystemService(
	      Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_content_caixa_registros, this, true);

		hsvRegistros 	= (HorizontalScrollView)findViewById(R.id.hsvRegistros);
		flGlobalRegistros 	= (FrameLayout)hsvRegistros.findViewById(R.id.flGlobalRegistros);
		btnExpandirCaixaRegs = (ToggleButton)findViewById(R.id.tbExpandirCaixaRegsNew);
		
		registroAAStore = new Registro(true, Registro.Tipo.AA_STORE, false, "", context.getString(R.string.nomeUiRegAAStore), null);

		// Each list carries the SKU checked by Util.liberouInApp. Both orchestral lists share one
		// SKU, so a single purchase affects both.
		ListaRegistro lRegistrosAcordeonTeclado = new ListaRegistro(IDX_LISTA_ACORDEON_TECLADO, (ViewGroup)hsvRegistros.findViewById(R.id.llRegistros), "pacote.todossonsteclado.1");
		ListaRegistro lRegistrosOrqTeclado 		= new ListaRegistro(IDX_LISTA_ORQ_TECLADO, (ViewGroup)hsvRegistros.findViewById(R.id.llRegistrosOrquestraisTeclado), "pacote.todosregistrosorquestrais.1");

		ListaRegistro lRegistrosOrqBaixos 		= new ListaRegistro(IDX_LISTA_ORQ_BAIXOS, (ViewGroup)hsvRegistros.findViewById(R.id.llRegistrosOrquestraisBaixaria),  "pacote.todosregistrosorquestrais.1");
		
		listaRegistros = new ListaRegistro[]{lRegistrosAcordeonTeclado, lRegistrosOrqTeclado, lRegistrosOrqBaixos};
		
		if(isInEditMode()){
			return;
		}
		
		MARGIN_BTN_EXPANDIR_CAIXA_REG = Util.getDp(Util.ehTela7Mais() ? 3 : 1);
		marginTopEntreListaRegsECaixaRegsCache = context.getResources().getDimension(R.dimen.marginTopEntreListaRegsECaixaRegs);
		
	    dBgRegSolto = ContextCompat.getDrawable(context, R.drawable.reg_ui_solto_dois);
	    dBgRegPress = ContextCompat.getDrawable(context, R.drawable.reg_ui_press_um);
	    
	    dBgRegBloquadoSolto = ContextCompat.getDrawable(context, R.drawable.reg_ui_solto_block_invertido);
	    dIcnAssistirVideo =  ContextCompat.getDrawable(context, R.drawable.icn_video_reg_bloqueado_dois_tiny);
	    
	    dTracoSoltoCinza = ContextCompat.getDrawable(context, R.drawable.reg_marca_traco_cinza);
	    dCirculoSoltoCinza = ContextCompat.getDrawable(context, R.drawable.reg_marca_circulo_cinza);
	    dTracoAzul = ContextCompat.getDrawable(context, R.drawable.reg_marca_traco_azul_dois);
	    dCirculoAzul = ContextCompat.getDrawable(context, R.drawable.reg_marca_circulo_azul);
	    dCirculoVermelho = ContextCompat.getDrawable(getContext(), R.drawable.btn_circulo_caixa_reg_lig_vermelho);
	    
	    
	    // The box starts on the accordion keyboard list. The two orchestral containers are hidden
	    // until a switch makes one visible.
	    idxListaRegistrosAtual = IDX_LISTA_ACORDEON_TECLADO;
	    
	    lRegistrosOrqTeclado.setVisibility(View.GONE);
	    lRegistrosOrqBaixos.setVisibility(View.GONE);

	    // Os botoes passam a ficar no layout global do acordeon, fora da caixa
	    removeView(btnExpandirCaixaRegs);
	    
		// The switch button takes its titles from an array resource, and a click cycles to the
		// next list through alternarCaixaRegistrosListener.
		btnExibirRegistrosOrquestrais = new BtnAlternarRegistros(context, R.array.titsBtnsAlternarCaixaRegs);
		btnExibirRegistrosOrquestrais.setOnClickListener(alternarCaixaRegistrosListener);
		Util.aa().rlGlobalAccordion.addView(btnExibirRegistrosOrquestrais);
		
		// Copies the toggle's size into FrameLayout params centred horizontally. The right margin
		// is half the switch button's width plus half the toggle's width plus 8dp. For example, a
		// 100px switch, a 40px toggle and 8dp = 16px give 50 + 20 + 16 = 86px.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(btnExpandirCaixaRegs.getLayoutParams().width, btnExpandirCaixaRegs.getLayoutParams().height, Gravity.CENTER_HORIZONTAL);
		lp.rightMargin = (btnExibirRegistrosOrquestrais.getLayoutParams().width/2) + (lp.width/2) + Util.getDp(8);
		btnExpandirCaixaRegs.setLayoutParams(lp);
		Util.aa().rlGlobalAccordion.addView(btnExpandirCaixaRegs);
		// Waits for the toggle's first layout because innerUpdateYCaixaRegs subtracts getHeight,
		// which is zero before layout.
		Util.chamarOnFimLayout(btnExpandirCaixaRegs, new Runnable(){
			public void run() {
				innerUpdateYCaixaRegs();
			}});
		
		
		// The isChecked value is ignored and the box simply flips expandida. Only when expanding
		// does it attach an end listener that starts the expand-button tip sequence.
		btnExpandirCaixaRegs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Util.AnimationListenerAdapterUtil listenerAnimacao = null;
				if(!expandida){
					listenerAnimacao = new Util.AnimationListenerAdapterUtil(){
						public void onAnimationEnd(Animation animation) {
							GerenciadorTutorialTips gerenciadorTutorialTips = Util.aa().gerenciadorTutorialTips;
							gerenciadorTutorialTips.iniciarSequenciaTips(gerenciadorTutorialTips.sequenciaTipsBtnExpandirCaixaRegs);
				}};}
				expandirCaixaRegistros(!expandida, true, false, listenerAnimacao);
			}});
		
		// Fills all three lists up front. They must exist already, and the drawables must be
		// loaded before the RegistroViews are made.
		initListaRegistrosCaixa(IDX_LISTA_ACORDEON_TECLADO, null);
		initListaRegistrosCaixa(IDX_LISTA_ORQ_TECLADO, null);
		initListaRegistrosCaixa(IDX_LISTA_ORQ_BAIXOS, null);		
		
		Util.setarTip(btnExpandirCaixaRegs, ObvaVoActivity.thiz, R.string.tooltipBtnExpandirCaixaRegs);
		Util.setarTip(btnExibirRegistrosOrquestrais, ObvaVoActivity.thiz, R.string.tooltipBtnAlternarRegsCaixa);
	}
	
	/**
	 * Only paints and drawables are prepared. listaRegistros and both buttons stay null in the
	 * preview.
	 */
	private void initInEditModeDebug(){
		this.initPaintTxtBaixos();
		Context context = getContext();
		
	    dBgRegSolto = ContextCompat.getDrawable(context, R.drawable.reg_ui_solto_dois);
	    dBgRegPress = ContextCompat.getDrawable(context, R.drawable.reg_ui_press_um);
	    dBgRegBloquadoSolto = ContextCompat.getDrawable(context, R.drawable.reg_ui_solto_block_seis);
	    
	    dTracoSoltoCinza = ContextCompat.getDrawable(context, R.drawable.reg_marca_traco_cinza);
	    dCirculoSoltoCinza = ContextCompat.getDrawable(context, R.drawable.reg_marca_circulo_cinza);
	    dTracoAzul = ContextCompat.getDrawable(context, R.drawable.reg_marca_traco_azul_dois);
	    dCirculoAzul = ContextCompat.getDrawable(context, R.drawable.reg_marca_circulo_azul);
	    dCirculoVermelho = ContextCompat.getDrawable(getContext(), R.drawable.btn_circulo_caixa_reg_lig_vermelho);
	}
	
	/**
	 * Refreshes lock state in every list and then reapplies the current mode without animation
	 * through the forced path. The width is read first, so animarLarguraCaixa can grow or shrink
	 * the compact box from its old size to the size for the new count, for example from room for 3
	 * registers to room for 4.
	 */
	public void atualizarSituacaoLiberadoEAtualizarUIUtil(boolean animar){
		for (ListaRegistro lRegistros : listaRegistros) {
			lRegistros.atualizarSituacaoCaixaRegistrosLiberados();
		}
		int larguraAtualCaixa = getWidth();
		expandirCaixaRegistros(expandida, false, true, null);
		if(animar && !expandida){
			ListaRegistro lRegistros = getListaRegAtual();
			int numBtnsEstado = lRegistros.calcularNumRegistrosEstado(false);
			int larguraFinalCaixa = Math.round(calcLarguraCaixaRegistros(false, numBtnsEstado));
			animarLarguraCaixa(larguraAtualCaixa, larguraFinalCaixa);
		}
	}

	
	/**
	 * The type tests pair with list indices because && binds tighter than ||. The bass list takes
	 * both accordion and orchestral bass registers. Iteration follows
	 * soundBank.registros.values(), and ordenar sorts by Registro's natural order.
	 */
	private List<Registro> getRegistrosByListaIdx(int idxListaRegistros, boolean incluirAAStore, boolean ordenar){
		List<Registro> regsListaRetorno = new ArrayList<Registro>();
		for (Registro reg : Util.aa().soundBank.registros.values()) {
			if(reg.isTecladoAcordeon() && idxListaRegistros == IDX_LISTA_ACORDEON_TECLADO || reg.isTecladoOrquestral() && idxListaRegistros == IDX_LISTA_ORQ_TECLADO ||
					(reg.isBaixosAcordeon() || reg.isBaixosOrquestral()) && idxListaRegistros == IDX_LISTA_ORQ_BAIXOS){
				regsListaRetorno.add(reg);
			}
		}
		// The store entry goes last and only into the keyboard lists, and only when incluirAAStore
		// is true.
		if(incluirAAStore && (idxListaRegistros == IDX_LISTA_ACORDEON_TECLADO || idxListaRegistros == IDX_LISTA_ORQ_TECLADO)) regsListaRetorno.add(registroAAStore);
		if(ordenar) Collections.sort(regsListaRetorno);
		return regsListaRetorno;
	}

	
	
	/**
	 * Clears the container and rebuilds one view per register, store included, in unsorted order.
	 * Each view starts 1px wide; aplicarValoresDimensaoCaixa later sets the real width.
	 */
	private void initListaRegistrosCaixa(int idxListaRegistros, Runnable onFimLayout){
		ListaRegistro lRegistros = listaRegistros[idxListaRegistros]; 
		lRegistros.view.removeAllViews();
		
		List<Registro> regs = getRegistrosByListaIdx(idxListaRegistros, true, false);
		final float widthReg = 1f;
		final float marginEntreRegs = getResources().getDimension(R.dimen.margemEntreRegistros);
		for (Registro reg : regs) {
			RegistroView registroView = criarRegistroView(reg, lRegistros.view, widthReg, marginEntreRegs, false);
			lRegistros.view.addView(registroView);
		}
		// Applies lock marks and countdowns right away, so newly built views never show a stale
		// state.
		lRegistros.atualizarSituacaoCaixaRegistrosLiberados();
		
		if(onFimLayout != null){
			Util.chamarOnFimLayout(lRegistros.view, onFimLayout);
		}
	}
	
	/**
	 * The buttons live in another parent, so raising only this view would leave them behind. Each
	 * one is raised after the box.
	 */
	@Deprecated @Override public void bringToFront() {
		super.bringToFront();
		btnExpandirCaixaRegs.bringToFront();
		btnExibirRegistrosOrquestrais.bringToFront();
	}
	/**
	 * Same ordering as the override: the box first, then the buttons, so the buttons end up above
	 * it in vg.
	 */
	public void bringToFront(VirtualViewGroup vg) {
		vg.bringChildToFront(this);
		vg.bringChildToFront(btnExpandirCaixaRegs);
		vg.bringChildToFront(btnExibirRegistrosOrquestrais);
	}
	/**
	 * Every vertical move of the box also repositions the two external buttons.
	 */
	@Override public void setY(float y) {
		super.setY(y);
		innerUpdateYCaixaRegs();
	}
	/**
	 * Puts each button's bottom edge 2dp below the box top plus the cached margin. For example, a
	 * box at y 500 with a 30px margin, a 60px-tall button and 2dp = 4px gives y = 500 + 30 − 60 +
	 * 4 = 474.
	 */
	void innerUpdateYCaixaRegs(){
		btnExpandirCaixaRegs.setY(getY() + marginTopEntreListaRegsECaixaRegsCache - btnExpandirCaixaRegs.getHeight() + Util.getDp(2));
		btnExibirRegistrosOrquestrais.setY(getY() + marginTopEntreListaRegsECaixaRegsCache - btnExibirRegistrosOrquestrais.getHeight() + Util.getDp(2));
	}
	
	/**
	 * Looks the register up in the sound bank map using the view's tag as the key.
	 */
	private Registro getRegByIvReg(ImageView ivReg){
		return ObvaVoActivity.thiz.soundBank.registros.get(ivReg.getTag());
	}
	
	
	private void setarEstadoBloqueado(ImageView ivReg, Registro reg, boolean isBloqueado){
		ivReg.setBackgroundResource(reg.tipo.getResId(false, isBloqueado));
	}
	
	/**
	 * A keyboard register counts as current if it is the TECLADO region's register. A bass
	 * register counts if it is current in either bass region. Bass registers are built as
	 * RegistroViewBaixos and keyboard ones as plain RegistroView.
	 */
	private RegistroView criarRegistroView(Registro reg, ViewGroup llRegistros, float widthReg, float marginEntreRegs, boolean isBloqueado){
		ObvaVoActivity thiz = ObvaVoActivity.thiz;
		final boolean regAtual;
		if(reg.ehTeclado){
			regAtual = reg == thiz.soundBank.getRegistroAtualByRegiao(RegiaoRegistro.TECLADO);
		}else{
			regAtual = reg == thiz.soundBank.getRegistroAtualByRegiao(RegiaoRegistro.BAIXOS_NOTAS) || reg == thiz.soundBank.getRegistroAtualByRegiao(RegiaoRegistro.BAIXOS_ACORDES);
		}
		final RegistroView ivReg;
		if(reg.ehTeclado){
			ivReg = new RegistroView(getContext(), reg, regAtual, isBloqueado, trocarRegistroListener, this);
		}else{
			ivReg = new RegistroViewBaixos(getContext(), reg, regAtual, isBloqueado, trocarRegistroListener, this);
		}

		if(reg.isAAStore()){
			// The store entry uses the same mark drawable whether it is up or pressed.
			ivReg.dMarcaOrqSolto = ContextCompat.getDrawable(getContext(), R.drawable.marca_reg_aastore_tiny);
			ivReg.dMarcaOrqPress = ivReg.dMarcaOrqSolto;
		}

		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(Math.round(widthReg), LinearLayout.LayoutParams.MATCH_PARENT);
		// Only a view created while the container already has children gets a left gap. At
		// creation the child count equals the number of views added before it.
		if(llRegistros.getChildCount() != 0) llp.leftMargin = Math.round(marginEntreRegs);
		ivReg.setLayoutParams(llp);
		
		// The tip text is computed each time it is shown. Keyboard registers show their name, and
		// bass registers add the regions now using them.
		Util.setarTip(ivReg, ObvaVoActivity.thiz, null, new Util.OnTipOptionalListener() {
			public String onTip() {
				if(ivReg.reg.ehTeclado){
					return ivReg.reg.nomeUI;
				}
				return getNotacaoBaixos();
			}
			
			// The cast holds because this is reached only for non-keyboard registers, and
			// criarRegistroView builds those as RegistroViewBaixos.
			String getNotacaoBaixos(){
				RegistroViewBaixos baixos = (RegistroViewBaixos)ivReg;
				int resRegiao;
				// Picks a suffix string, with -1 meaning none. A register used only for notes
				// yields its name, a space and the notes string; one used by neither region yields
				// the name alone.
				if(baixos.isUsadoNotas() && baixos.isUsadoAcordes()){
					resRegiao = R.string.tipRegBaixosRegiaoAmbos;
				}else if(baixos.isUsadoNotas()){
					resRegiao = R.string.tipRegBaixosRegiaoNotas;
				}else if(baixos.isUsadoAcordes()){
					resRegiao = R.string.tipRegBaixosRegiaoAcordes;
				}else{
					resRegiao = -1;
				}
				String notacaoRegiao = ivReg.reg.nomeUI + (resRegiao != -1 ? " " + ivReg.getResources().getString(resRegiao) : "");
				return notacaoRegiao;
			}
		});
		return ivReg;
	}
	
	
	/**
	 * Lists the panel controls hidden while the box is expanded. On screens where ehTela7Mais is
	 * true, the knobs, settings buttons, labels and dividers are left out. Labels and dividers are
	 * added only when PC.divsBai is non-null. Entries can be null, and every caller checks for
	 * that.
	 */
	View[] obterViewsOcultarAoExpandir(){
		ObvaVoActivity thiz = ObvaVoActivity.thiz;
		AbstractPainelCentralPrincipal PC = thiz.PC;
		List<View> views = new ArrayList<View>();
		views.addAll(Arrays.asList(new View[]{
			 PC.btnAutobass,
			 PC.btnExpandir,
			 PC.btnPlay,
			 PC.btnRec,
			 PC.mtvSlider,
			 PC.mbvSlider
		}));
		if(!Util.ehTela7Mais()){
			views.addAll(Arrays.asList(new View[]{
				 thiz.rlKnobVolumeBaixos,
				 thiz.rlKnobVolumeTeclado,
				 PC.cavKnobBaixos,
				 PC.cavKnobTeclado,
				 PC.btnAjustesBaixos,
				 PC.btnAjustesTeclado}));
			if(PC.divsBai != null){
				views.addAll(Arrays.asList(new View[]{
				 PC.tvLabelBaixos,
				 PC.tvLabelTeclado,
				 PC.divsBai[0],
				 PC.divsBai[1],
				 PC.divsTec[0],
				 PC.divsTec[1]}));
			}
		}
		return views.toArray(new View[views.size()]);
	}
	
	/**
	 * When the box is already in the requested state and forcarAtualizar is false, the listener is
	 * called at once with a null animation. When forced, expandida is flipped so the rest of the
	 * method runs as a transition into the same state, without animation.
	 */
	public void expandirCaixaRegistros(final boolean isExpandir, boolean animar, boolean forcarAtualizar, final Util.AnimationListenerAdapterUtil userListenerAnimacaoTerminada){
		if(this.expandida == isExpandir){
			if(!forcarAtualizar){
				if(userListenerAnimacaoTerminada != null) userListenerAnimacaoTerminada.onAnimationEnd(null);
				return;
			}
			// Forca reaplicar o estado atual sem animacao
			this.expandida = !isExpandir;
			animar = false;
		}
		// The reorder rules get the state being left, not the target. The compact-to-expand and
		// expand-to-compact branches of aplicarRegrasPreExpansao differ.
		for (ListaRegistro listaRegistro : listaRegistros) {
			listaRegistro.aplicarRegrasPreExpansao(this.expandida);
		}
		// Read before resetarScrollsListaRegistros clears the saved values, so the current list's
		// saved scroll can still be the target when collapsing. A list whose SKU is not purchased
		// always returns to 0.
		int scrollFinalLista = !Util.liberouInApp(getListaRegAtual().idSkuInApp) ? 0 : getListaRegAtual().scroll;
		
		if(!isExpandir) resetarScrollsListaRegistros();
		
		// Expanding sizes the box for the smallest of the three lists, so it keeps one width while
		// lists are switched; for example, counts 12, 9 and 7 give 7. Compacting uses only the
		// current list's count.
		int numRegistrosExibidosFinal = isExpandir ? 
				Util.min(getListaRegAcordeonTec().calcularNumRegistrosEstado(isExpandir), getListaRegOrqTec().calcularNumRegistrosEstado(isExpandir), getListaRegOrqBai().calcularNumRegistrosEstado(isExpandir)) :
				getListaRegAtual().calcularNumRegistrosEstado(isExpandir);
		
		final int larguraInicialCaixa = getWidth();
		final int larguraFinalCaixa = Math.round(calcLarguraCaixaRegistros(isExpandir, numRegistrosExibidosFinal));
		final int diffCaixa = larguraFinalCaixa - larguraInicialCaixa;
		
		// Takes the start width from the first child of the current list, so that list must have
		// at least one child.
		int larguraInicialRegistros = listaRegistros[idxListaRegistrosAtual].view.getChildAt(0).getLayoutParams().width;
		final int larguraFinalRegistros = Math.round(getResources().getDimension(isExpandir ? R.dimen.larguraRegistrosExpandidos : R.dimen.larguraRegistrosCompactos));
		final int diffRegistros = larguraFinalRegistros - larguraInicialRegistros;
		
		// Set before animating, so reentrant calls and the listeners below see the target state.
		expandida = isExpandir;
		
		final View[] viewsDesabilitar = obterViewsOcultarAoExpandir();
		// Touches stay blocked from here until onAnimationEnd. When collapsing, the hidden
		// controls are made visible at alpha start values so they can fade in.
		if(animar){
			final int scrollXFinal = scrollFinalLista;
			ObvaVoActivity.thiz.toquesPermitidos = false;
			if(!expandida){
				for (View view : viewsDesabilitar) {
					if(view != null){
						Util.setVisibility(view, View.VISIBLE);
					}
				}
			}
			
			// On smaller screens the knobs run their own 200ms animation. For that reason the
			// alpha loop below skips them.
			if(!Util.ehTela7Mais()){
				boolean exibirKnob = !expandida;
				Util.aa().knobVolumeBaixos.animar(exibirKnob, 200, !exibirKnob, null);
				Util.aa().knobVolumeTeclado.animar(exibirKnob, 200, !exibirKnob, null);
			}
			
			ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(1000);
			animator.setInterpolator(new InterpoladorDeceleratePlus());
			animator.addUpdateListener(new AnimatorUpdateListener() {
				public void onAnimationUpdate(ValueAnimator animation) {
					final float t = animation.getAnimatedFraction();
					float f = ((Float)animation.getAnimatedValue()).floatValue();
					// Linear mix of start and end widths by the animated value f. For example, a
					// box going from 300 to 900 at f 0.5 is 600 wide.
					final float larguraCaixaAtualAnim 	= larguraInicialCaixa + (diffCaixa * f);
					final float larguraRegsAtualAnim 	= larguraInicialRegistros + (diffRegistros * f);
					// Only the visible list is resized per frame; the final step sizes all three.
					// After each layout while collapsing, the scroll moves the fraction t of the
					// remaining distance. For example, scrollX 400, target 0 and t 0.25 give 300.
					aplicarValoresDimensaoCaixa(idxListaRegistrosAtual, Math.round(larguraCaixaAtualAnim), Math.round(larguraRegsAtualAnim), new Runnable(){
						public void run() {
							if(!expandida){
								int scrollXAtualAnim = Math.round(Util.lerp(hsvRegistros.getScrollX(), scrollXFinal, t));
								hsvRegistros.scrollTo(scrollXAtualAnim, 0);
							}
						}});
					// Expanding fades the other controls out with 1 − t, and collapsing fades them
					// in with t.
					for (View view : viewsDesabilitar) {
						// Os knobs tem animacao propria
						if(view == null || view == Util.aa().rlKnobVolumeTeclado || view == Util.aa().PC.cavKnobTeclado 
								|| view == Util.aa().rlKnobVolumeBaixos || view == Util.aa().PC.cavKnobBaixos){
							continue;
						}
						view.setAlpha(expandida ? 1 - t : t);
					}
				}});
			
			// Restores touches, then applies the final sizes and rules to every list before the
			// caller's listener runs.
			animator.addListener(new AnimatorListenerAdapter() {
				public void onAnimationEnd(Animator animation) {
					ObvaVoActivity.thiz.toquesPermitidos = true;
					aplicarRegrasEvaloresFimAnimExpandir(expandida, larguraFinalCaixa, larguraFinalRegistros, viewsDesabilitar, expandida ? View.GONE : View.VISIBLE);
					if(userListenerAnimacaoTerminada != null) userListenerAnimacaoTerminada.onAnimationEnd(null);
				}
			});
			animator.start();
		}else{
			aplicarRegrasEvaloresFimAnimExpandir(expandida, larguraFinalCaixa, larguraFinalRegistros, viewsDesabilitar, expandida ? View.GONE : View.VISIBLE);
			if(!expandida){
				hsvRegistros.scrollTo(0, 0);
			}
			if(userListenerAnimacaoTerminada != null) userListenerAnimacaoTerminada.onAnimationEnd(null);
		}
	}
	
	/**
	 * A variant without the forced path or pre-expansion reordering. While collapsing it scrolls
	 * from the list's full width to 0. For example, a 2000px list at fraction 0.25 scrolls to
	 * 1500.
	 */
	public void expandirCaixaRegistrosOLD_ANTES_SUBINAPSS(boolean isExpandir, boolean animar, final Util.AnimationListenerAdapterUtil userListenerAnimacaoTerminada){
		if(this.expandida == isExpandir){
			if(userListenerAnimacaoTerminada != null) userListenerAnimacaoTerminada.onAnimationEnd(null);
			return;
		}
		
		if(!isExpandir) resetarScrollsListaRegistros();
		
		int numRegistrosExibidosFinal = isExpandir ? 
				Util.min(getListaRegAcordeonTec().calcularNumRegistrosEstado(isExpandir), getListaRegOrqTec().calcularNumRegistrosEstado(isExpandir), getListaRegOrqBai().calcularNumRegistrosEstado(isExpandir)) :
				getListaRegAtual().calcularNumRegistrosEstado(isExpandir);
		
		final int larguraInicialCaixa = getWidth();
		final int larguraFinalCaixa = Math.round(calcLarguraCaixaRegistros(isExpandir, numRegistrosExibidosFinal));
		final int diffCaixa = larguraFinalCaixa - larguraInicialCaixa;
		
		final ListaRegistro lRegistrosAtual = listaRegistros[idxListaRegistrosAtual];
		int larguraInicialRegistros = lRegistrosAtual.view.getChildAt(0).getLayoutParams().width;
		final int larguraFinalRegistros = Math.round(getResources().getDimension(isExpandir ? R.dimen.larguraRegistrosExpandidos : R.dimen.larguraRegistrosCompactos));
		final int diffRegistros = larguraFinalRegistros - larguraInicialRegistros;
		
		expandida = isExpandir;
		
		final View[] viewsDesabilitar = obterViewsOcultarAoExpandir();
		if(animar){
			Util.aa().toquesPermitidos = false;
			final ObvaVoActivity thiz = ObvaVoActivity.thiz;
			if(!expandida){
				for (View view : viewsDesabilitar) {
					if(view != null){
						Util.setVisibility(view, View.VISIBLE);
					}
				}
			}
			
			if(!Util.ehTela7Mais()){
				boolean exibirKnob = !expandida;
				thiz.knobVolumeBaixos.animar(exibirKnob, 200, !exibirKnob, null);
				thiz.knobVolumeTeclado.animar(exibirKnob, 200, !exibirKnob, null);
			}
			
			ValueAnimator animatorCaixa = ValueAnimator.ofFloat(0, 1).setDuration(1000);
			animatorCaixa.setInterpolator(new InterpoladorDeceleratePlus());
			AnimatorUpdateListener listenerAtualizacao = new AnimatorUpdateListener() {
				public void onAnimationUpdate(ValueAnimator animation) {
					float f = ((Float)animation.getAnimatedValue()).floatValue();
					float larguraCaixaAtualAnim 	= larguraInicialCaixa + (diffCaixa * f);
					float larguraRegsAtualAnim 	= larguraInicialRegistros + (diffRegistros * f);
					// Resizes the box and the visible list each frame without a layout callback,
					// so the scroll below uses the container width directly.
					aplicarValoresDimensaoCaixa(idxListaRegistrosAtual, Math.round(larguraCaixaAtualAnim), Math.round(larguraRegsAtualAnim));
					
					if(!expandida){
						int scrollXAtualAnim = Math.round(lRegistrosAtual.view.getWidth()*(1f - animation.getAnimatedFraction()));
						hsvRegistros.scrollTo(scrollXAtualAnim, 0);
					}
					float t = animation.getAnimatedFraction();
					
					
					for (View view : viewsDesabilitar) {
						if(view == null || view == thiz.rlKnobVolumeTeclado || view == thiz.PC.cavKnobTeclado 
								|| view == thiz.rlKnobVolumeBaixos || view == thiz.PC.cavKnobBaixos){
							continue;
						}
						view.setAlpha(expandida ? 1 - t : t);
					}
					
				}};
				animatorCaixa.addUpdateListener(listenerAtualizacao);
			
			animatorCaixa.addListener(new AnimatorListenerAdapter() {
				public void onAnimationEnd(Animator animation) {
					ObvaVoActivity.thiz.toquesPermitidos = true;
					aplicarRegrasEvaloresFimAnimExpandir(expandida, larguraFinalCaixa, larguraFinalRegistros, viewsDesabilitar, expandida ? View.GONE : View.VISIBLE);
					if(userListenerAnimacaoTerminada != null) userListenerAnimacaoTerminada.onAnimationEnd(null);
				}
			});
			animatorCaixa.start();
		}else{
			aplicarRegrasEvaloresFimAnimExpandir(expandida, larguraFinalCaixa, larguraFinalRegistros, viewsDesabilitar, expandida ? View.GONE : View.VISIBLE);
			if(!expandida){
				hsvRegistros.scrollTo(0, 0);
			}
			if(userListenerAnimacaoTerminada != null) userListenerAnimacaoTerminada.onAnimationEnd(null);
		}
	}
	
	
	
	/**
	 * Gives every list the final widths, not only the visible one, so a later switch shows
	 * correctly sized views. Then it applies the post-expansion visibility and hides the panel
	 * controls (GONE) when expanded, or shows them otherwise.
	 */
	void aplicarRegrasEvaloresFimAnimExpandir(boolean expandida, int larguraFinalCaixa, int larguraFinalRegistros, View[] viewsDesabilitar, int visibilidadeDesabilitar){
		for (ListaRegistro listaRegistros : listaRegistros) {
			aplicarValoresDimensaoCaixa(listaRegistros.idx, larguraFinalCaixa, larguraFinalRegistros);
		}
		for (ListaRegistro lRegistros : this.listaRegistros) {
			lRegistros.aplicarRegrasPosExpansao(expandida);
		}
		ObvaVoActivity thiz = ObvaVoActivity.thiz;
		for (View view : viewsDesabilitar) {
			if(view != null){
				Util.setVisibility(view, expandida ? View.GONE : View.VISIBLE);
			}
		}
	}
	
	/**
	 * Convenience overload with no after-layout callback.
	 */
	private void aplicarValoresDimensaoCaixa(int idxListaRegistros, int larguraFinalCaixa, int larguraFinalRegs){
		aplicarValoresDimensaoCaixa(idxListaRegistros, larguraFinalCaixa, larguraFinalRegs, null);
	}
	/**
	 * Changes the layout params in place, sets every child of the chosen list to the same width,
	 * and requests layout on both this box and the container. onFimLayout runs after the box's
	 * next layout, when the new sizes are in effect.
	 */
	private void aplicarValoresDimensaoCaixa(int idxListaRegistros, int larguraFinalCaixa, int larguraFinalRegs, final Runnable onFimLayout){
		android.view.ViewGroup.LayoutParams layoutParams = getLayoutParams();
		layoutParams.width = larguraFinalCaixa;
		ListaRegistro lRegistros = listaRegistros[idxListaRegistros];
		for (int i = 0; i < lRegistros.view.getChildCount(); i++) {
			lRegistros.view.getChildAt(i).getLayoutParams().width = larguraFinalRegs;
		}
		requestLayout();
		lRegistros.view.requestLayout();
		
		if(onFimLayout != null){
			Util.chamarOnFimLayout(this, onFimLayout);
		}
	}
	
	/**
	 * Width is round(register width) × n + round(gap) × (n − 1) + round(side padding) × 2. For
	 * example, 60, 4 and 10 with n = 5 give 300 + 16 + 20 = 336; with n = 0 the result is twice
	 * the side padding minus one gap.
	 */
	public float calcLarguraCaixaRegistros(boolean expandir, int numRegistros){
		float larguraCaixaFinal = Math.round(getResources().getDimension(expandir ? R.dimen.larguraRegistrosExpandidos : R.dimen.larguraRegistrosCompactos)) * numRegistros + Math.round(getResources().getDimension(R.dimen.margemEntreRegistros)) * (numRegistros - 1) + Math.round(getResources().getDimension(R.dimen.margemLeftRightFakeNinePathCaixaRegistros)) * 2;
		if(expandir){
			float larguraMaxima; 
			ObvaVoActivity thiz = ObvaVoActivity.thiz;
			if(Util.ehTela7Mais()){
				// Limita a caixa ao espaco entre os knobs de volume
				thiz.knobVolumeBaixos.getLocationOnScreen(Util.loc);
				// Util.loc is shared and overwritten by the next call, so the bass knob's right
				// edge is taken before the keyboard knob is measured.
				float rBordaEsquerdaRegsAtual = Util.loc[0] + thiz.knobVolumeBaixos.getWidth();
				thiz.knobVolumeTeclado.getLocationOnScreen(Util.loc);
				larguraMaxima = Util.loc[0] - rBordaEsquerdaRegsAtual;
			}else{
				// On smaller screens the expanded box is capped at screen width minus 80dp.
				larguraMaxima = Util.tamTela.x - Util.getDp(80);
			}
			// Only the expanded width is clamped; compact widths come straight from the formula.
			larguraCaixaFinal = Math.min(larguraCaixaFinal, larguraMaxima);
		}
		return larguraCaixaFinal;
	}
	
	/**
	 * The buttons sit outside this view's hierarchy, so they are hidden or shown along with the
	 * box here.
	 */
	@Override public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		btnExpandirCaixaRegs.setVisibility(visibility);
		btnExibirRegistrosOrquestrais.setVisibility(visibility);
	}
	
	/**
	 * An unlocked register switches sound right away. A locked one does nothing while the register
	 * bundle downloads, shows the limit toasts and store when its category has reached the maximum
	 * of temporary unlocks, and otherwise opens the temporary-unlock dialog.
	 */
	public View.OnClickListener trocarRegistroListener = new View.OnClickListener() {
		public void onClick(final View ivRegPressionado) {
			RegistroView regViewTocado = (RegistroView)ivRegPressionado;
			if(regViewTocado.reg.subInApp.liberado().apenasLiberado()){
				alternarRegistro((RegistroView)ivRegPressionado);
			}else{
				if(Util.aa().gerenciadorDownload.estaBaixandoBundleRegistros())
					return;
				if(Util.aa().inAppManager.atingiuNumMaxSubInAppsLiberadosPorCategoria(regViewTocado.reg.subInApp.subIdSku)){
					Util.aa().limiteSubInAppsTemporariosAtingidoExibirToastsEIniciarAAStore(regViewTocado.reg.subInApp.subIdSku);
					return;
				}
				Util.aa().exibirDialogLiberarSubInAppTemporariamente(regViewTocado.reg.subInApp);
				final File ff = new File(Util.aa().soundBank.registros.get(regViewTocado.reg.subInApp.subIdSku).gerarCaminho(regViewTocado.reg.subInApp.fixo));
				ff.exists();
			}
		}
	};

	/**
	 * Passing -1 moves to the next list. After the switch, a tip sequence starts for either
	 * orchestral list, but none for the accordion list.
	 */
	View.OnClickListener alternarCaixaRegistrosListener = new View.OnClickListener(){
		public void onClick(View v) {
			alternarCaixaRegistrosPara(-1); 
			GerenciadorTutorialTips gerenciadorTutorialTips = Util.aa().gerenciadorTutorialTips;
			if(idxListaRegistrosAtual == IDX_LISTA_ORQ_TECLADO){
				gerenciadorTutorialTips.iniciarSequenciaTips(gerenciadorTutorialTips.sequenciaTipsBtnAlternarCaixaRegsTecladoOrq);
			}else if(idxListaRegistrosAtual == IDX_LISTA_ORQ_BAIXOS){
				gerenciadorTutorialTips.iniciarSequenciaTips(gerenciadorTutorialTips.sequenciaTipsBtnAlternarCaixaRegsBaixosOrq);
			}
		}};
	
	/**
	 * One register container, the SKU that decides its compact rules, and the scroll saved for it.
	 * As an inner class it shares the outer scroller and store entry.
	 */
	public class ListaRegistro{
		public int idx;
		public String idSkuInApp;
		public ViewGroup view;
		public int scroll;
		
		public ListaRegistro(int idx, ViewGroup view, String idSkuInApp){
			this.idx = idx;
			this.view = view;
			this.idSkuInApp = idSkuInApp;
		}
		public void setVisibility(int visibility){
			view.setVisibility(visibility);
		}
		
		@Override public String toString() {
			return getNameLLRegsDebug(idx);
		}
		
		/**
		 * Expanded counts every register of the list, without the store. Compact counts the store
		 * and unlocked registers in unsorted order: at most 4 with the store when the SKU is not
		 * purchased, at most 3 without it when purchased. For example, with 5 unlocked and no
		 * purchase, the loop stops at 4 before the store is reached.
		 */
		public int calcularNumRegistrosEstado(boolean expandida){
			boolean ehPnlCompActualPosLiberacaoLiberada = Util.liberouInApp(idSkuInApp);
			boolean incluiMaisRegsLiberados = !expandida && !ehPnlCompActualPosLiberacaoLiberada;
			List<Registro> registrosVisiveis = getRegistrosByListaIdx(idx, incluiMaisRegsLiberados, false);
			int qtdVisiveisComp = 0;
			if(expandida){
				return registrosVisiveis.size();
			}else{
				// Compacta: conta apenas os liberados (e a loja), com limite
				for (Registro reg : registrosVisiveis) {
					if(reg.isAAStore() || reg.subInApp.liberado().apenasLiberado()){
						qtdVisiveisComp++;
						if(ehPnlCompActualPosLiberacaoLiberada && qtdVisiveisComp == 3) break;
						else if(!ehPnlCompActualPosLiberacaoLiberada && qtdVisiveisComp == 4) break;
					}
				}
				return qtdVisiveisComp;
			}
		}
		
		/**
		 * The store entry is skipped before subInApp is read. For every register not temporarily
		 * unlocked, the countdown is hidden and any relock callback registered for its SKU is run,
		 * after which a locked one leaves use; a temporarily unlocked one shows the time left and
		 * schedules the next update.
		 */
		public void atualizarSituacaoCaixaRegistrosLiberados(){
			for (int i = 0; i < view.getChildCount(); i++) {
				RegistroView ivReg = (RegistroView)view.getChildAt(i);
				if(ivReg.reg.isAAStore()){
					continue;
				}
				final SubInApp.TipoLiberacao tipo = ivReg.reg.subInApp.liberado();
				// Anything that is not fully unlocked is drawn as locked.
				ivReg.setarEstadoBloqueado(!tipo.apenasLiberado());
				if(!tipo.equals(SubInApp.TipoLiberacao.LIBERADO_TEMPORARIAMENTE)){
					ivReg.setShowCountdown(false);
					// Runs and acts on a relock callback only when one is registered for the SKU.
					// A locked register then leaves every region that still uses it.
					Runnable runnable = Util.aa().inAppManager.runnablesBloquearSubInAppTemporarioListener.get(ivReg.reg.subInApp.subIdSku);
					if(runnable != null){
						runnable.run();
						if(!tipo.apenasLiberado()) voltarRegistroDefault(ivReg.reg);
					}
				}else{
					// The time left is liberacao[0] + liberacao[1] minus now. For example, 1000 +
					// 60000 read at 31000 leaves 30000ms, and liberacao[1] is passed along as the
					// second value.
					long[] liberacao = Util.aa().inAppManager.getLiberacaoTemporaria(ivReg.reg.subInApp.subIdSku);
					ivReg.setShowCountdown(true);
					ivReg.setCountdown(liberacao[0] + liberacao[1] - System.currentTimeMillis(), liberacao[1]);
					// Removing before posting keeps at most one pending update, however many
					// temporary unlocks a pass finds.
					removeCallbacks(runnableAtualizarCountdowns);
					postDelayed(runnableAtualizarCountdowns, 1000);
				}
			}
		}
		
		/**
		 * Leaving compact saves the scroll, sorts, hides only the store, and without a purchase
		 * moves fixed registers to the front. Leaving expanded sorts and either shows all but the
		 * store when purchased, or rebuilds the order as fixed unlocked, other unlocked, store,
		 * then locked.
		 */
		private void aplicarRegrasPreExpansao(boolean expandida){
			if(!expandida){
				salvarScrollAtual();
				atualizarOrdenacao();
				
				List<RegistroView> incVisiveisComp = new ArrayList<RegistroView>();
				for (int i = 0; i < view.getChildCount(); i++) {
					RegistroView regView = (RegistroView)view.getChildAt(i);
					regView.setVisibility(regView.reg.isAAStore() ? View.GONE : View.VISIBLE);
					if(regView.reg.subInApp != null && regView.reg.subInApp.fixo){
						incVisiveisComp.add(regView);
					}
				}
				
				// Sem a compra, os registros fixos vao para o inicio
				if(!Util.liberouInApp(idSkuInApp)){
					// Walking backwards while inserting at 0 keeps the sorted order. Fixed A, B, C
					// are inserted as C, then B, then A, ending as A, B, C at the front.
					for (int i = incVisiveisComp.size() - 1; i >= 0; i--) {
						RegistroView regView = incVisiveisComp.get(i);
						view.removeView(regView);
						view.addView(regView, 0);
					}
				}
			}else{
				atualizarOrdenacao();
				if(Util.liberouInApp(idSkuInApp)){
					for (int i = 0; i < view.getChildCount(); i++) {
						RegistroView regView = (RegistroView)view.getChildAt(i);
						regView.setVisibility(regView.reg.isAAStore() ? View.GONE : View.VISIBLE);
					}
				}else{
					// Ordem: fixos, demais liberados, loja, bloqueados
					List<RegistroView> incIvBloqueados = obterRegistrosView(false, true, false, false);
					// Locked registers, fixed or not, that end up after the store.
					List<RegistroView> incFixosBloqueados = obterRegistrosView(false, false, true, false);
					List<RegistroView> regsFixos = new ArrayList<RegistroView>();
					// Moves fixed unlocked registers out of the unlocked list so they can lead the
					// new order.
					for (RegistroView regVisivel : incIvBloqueados) {
						if(regVisivel.reg.subInApp.fixo) regsFixos.add(regVisivel);
					}
					incIvBloqueados.removeAll(regsFixos);
					
					List<RegistroView> incFixosLiberadosIvBloqueados = new ArrayList<RegistroView>();
					incFixosLiberadosIvBloqueados.addAll(regsFixos);
					incFixosLiberadosIvBloqueados.addAll(incIvBloqueados);
					
					RegistroView regView = findRegistroView(registroAAStore);
					if(regView != null){
						incFixosLiberadosIvBloqueados.add(regView);
					}
					incFixosLiberadosIvBloqueados.addAll(incFixosBloqueados);
					
					// The container is emptied and refilled in the new order, and every view is
					// forced visible, the store included.
					view.removeAllViews();
					for (RegistroView regVisivel : incFixosLiberadosIvBloqueados) {
						view.addView(regVisivel);
						regVisivel.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		
		/**
		 * Each view enters the result at most once, through the first flag that matches: fixed
		 * (any lock state), else unlocked, else locked. The store enters only through incAAStore.
		 * With all four flags true, every child is returned once in current order.
		 */
		public List<RegistroView> obterRegistrosView(final boolean incVisLibFixos, boolean incVisIvBloq, boolean incBloqFixos, boolean incAAStore){
			List<RegistroView> registrosViewFiltrados = new ArrayList<RegistroView>();
			for (int i = 0; i < view.getChildCount(); i++) {
				RegistroView regView = (RegistroView)view.getChildAt(i);
				if(regView.reg.isAAStore()){
					if(incAAStore){
						registrosViewFiltrados.add(regView);
					}
				}else{
					boolean incViewLib = regView.reg.subInApp.liberado().apenasLiberado();
					if(incVisLibFixos && regView.reg.subInApp.fixo){
						registrosViewFiltrados.add(regView);
					}else if(incVisIvBloq && incViewLib){
						registrosViewFiltrados.add(regView);
					}else if(incBloqFixos && !incViewLib){
						registrosViewFiltrados.add(regView);
					}
				}
			}
			return registrosViewFiltrados;
		}
		
		/**
		 * Collects every child, sorts it stably by Registro order, and re-adds it, which drops any
		 * earlier fixed-first arrangement.
		 */
		private void atualizarOrdenacao(){
			List<RegistroView> registrosViewFiltrados = obterRegistrosView(true, true, true, true);
			Collections.sort(registrosViewFiltrados, new Comparator<RegistroView>(){
				public int compare(RegistroView lhs, RegistroView rhs) {
					return lhs.reg.compareTo(rhs.reg);
				}
				
			});
			this.view.removeAllViews();
			for (RegistroView regView : registrosViewFiltrados) {
				this.view.addView(regView);
			}
		}
		
		/**
		 * In compact mode only unlocked views stay visible. The store keeps the visibility set
		 * before expansion, so it shows only when the list's SKU is not purchased, which matches
		 * calcularNumRegistrosEstado.
		 */
		public void aplicarRegrasPosExpansao(boolean expandida){
			if(!expandida){
				for (int i = 0; i < view.getChildCount(); i++) {
					RegistroView ivReg = (RegistroView)view.getChildAt(i);
					if(ivReg.reg.isAAStore()){
						continue;
					}
					ivReg.setVisibility(ivReg.reg.subInApp.liberado().apenasLiberado() ? View.VISIBLE : View.GONE);
				}
			}
		}

		/**
		 * Matches by reference and returns null when the register is not in this list.
		 */
		public RegistroView findRegistroView(Registro reg){
			for (int i = 0; i < view.getChildCount(); i++) {
				if(((RegistroView)view.getChildAt(i)).reg == reg){
					return ((RegistroView)view.getChildAt(i));
				}
			}
			return null;
		}
		
		/**
		 * Reads the shared scroller, so it is only meaningful while this list is the visible one.
		 */
		public void salvarScrollAtual(){
			this.scroll = hsvRegistros.getScrollX();
		}
		
	}
	
	void resetarScrollsListaRegistros(){
		getListaRegAcordeonTec().scroll = 0;
		getListaRegOrqTec().scroll = 0;
		getListaRegOrqBai().scroll = 0;  	
	}
	
	
	/**
	 * Ignored with a toast while any register download runs. A keyboard register that is already
	 * current does nothing. A bass register already used by both regions shows a toast. Otherwise
	 * any open balloon closes, the view is pressed, and the region choice decides the switch;
	 * cancelling unpresses the view only if this tap pressed it.
	 */
	void alternarRegistro(final RegistroView regViewTocado) {
		Registro registroTocado = regViewTocado.reg;
		if(Util.aa().gerenciadorDownload.estaBaixandoBundleRegistros() || 
				Util.aa().gerenciadorDownload.estaBaixandoIdSku(registroTocado.subInApp.subIdSku)){
			Toast.makeText(getContext(), R.string.tvMsgToastAguardeTerminarDownloads, Toast.LENGTH_SHORT).show();
			return;
		}
		
		final SoundBank soundBank = Util.aa().soundBank;
		if(registroTocado.ehTeclado){
			if(registroTocado == soundBank.registroAtualTeclado){
				return;
			}
			pressionarRegistroViewUI(true, regViewTocado, null);
			trocarRegistro(regViewTocado, registroTocado, RegiaoRegistro.TECLADO);
		}else{
			if(soundBank.getRegistroAtualByRegiao(RegiaoRegistro.BAIXOS_NOTAS) == registroTocado && soundBank.getRegistroAtualByRegiao(RegiaoRegistro.BAIXOS_ACORDES) == registroTocado){
				Toast.makeText(Util.aa().getApplicationContext(), R.string.msgRegBaixosJaAtribuidoTodasRegioes, Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(pairViewDialogEscolherRegiao != null){
				ocultarDialog();
			}
			final boolean isPressionadoAntes = regViewTocado.pressionado;
			if(!isPressionadoAntes){
				pressionarRegistroViewUI(true, regViewTocado, null);
			}
			
			exibirDialogEscolherRegiao(regViewTocado, new OnDialogEscolherRegiaoListener() {
				public void onCancelou() {
					if(!isPressionadoAntes){
						pressionarRegistroViewUI(false, regViewTocado, null);
					}
				}
				
				public void onRegiaoEscolhida(RegiaoRegistro rr) {
					trocarRegistro(regViewTocado, registroTocado, rr);
					regViewTocado.invalidate();
				}
			});
		}
	}
	
	/**
	 * Animates the balloon's children out, then removes the full-screen layer. The field is
	 * cleared only if it still holds this pair, so a balloon opened meanwhile is kept.
	 */
	public void ocultarDialog(){
		if(pairViewDialogEscolherRegiao != null){
			final List<View> viewsParaAnimar = new ArrayList<View>();
			for (int i = 0; i < pairViewDialogEscolherRegiao.second.getChildCount(); i++) {
				viewsParaAnimar.add(pairViewDialogEscolherRegiao.second.getChildAt(i));
			}
			final Pair<ViewGroup, ViewGroup> pairOcultar = pairViewDialogEscolherRegiao;
			Util.getValueAnimatorExibirBalao(false, pairOcultar.second, viewsParaAnimar, true, new Runnable(){
				public void run() {
					ViewGroup parentLayer = (ViewGroup)pairOcultar.first.getParent();
					if(parentLayer != null) parentLayer.removeView(pairOcultar.first);
					if(pairViewDialogEscolherRegiao == pairOcultar) pairViewDialogEscolherRegiao = null;
				}});
		}
	}
	
	/**
	 * first is the full-screen catcher layer; second is the balloon inside it.
	 */
	public Pair<ViewGroup, ViewGroup> pairViewDialogEscolherRegiao;
	
	interface OnDialogEscolherRegiaoListener{
		void onRegiaoEscolhida(RegiaoRegistro regiaoTocado);
		void onCancelou();
	}
	
	/**
	 * A region already using this register gets grey text, tinted icons and a toast on tap. mutate
	 * keeps the tint off other users of the drawable. Otherwise a tap closes the balloon and
	 * reports the region.
	 */
	void innerAjustarBtnDialogEscolherRegiao(View btnRegiao, final RegistroView regViewTocado, final RegiaoRegistro regiaoRegistro, final int resStrMsgDesativado, final OnDialogEscolherRegiaoListener listener){
		Registro regBaixosAtual = Util.aa().soundBank.getRegistroAtualByRegiao(regiaoRegistro);
		if(regViewTocado.reg == regBaixosAtual){
			// Regiao ja usa este registro: botao aparece desativado
			ViewGroup vg = (ViewGroup)btnRegiao;
			Util.iterarSobreTodasViews(vg, TextView.class, new Util.OnIterateView<TextView>(){
				public void onView(TextView view) {
					view.setTextColor(0xff9d9fa2);
				}});
			Util.iterarSobreTodasViews(vg, ImageView.class, new Util.OnIterateView<ImageView>(){
				int gray = 0xff444444;
				public void onView(ImageView view) {
					view.getDrawable().mutate().setColorFilter(gray, PorterDuff.Mode.SRC_IN);
				}});
			btnRegiao.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					Toast.makeText(Util.aa().getApplicationContext(), resStrMsgDesativado, Toast.LENGTH_SHORT).show();
				}});
		}else{
			btnRegiao.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						ocultarDialog();
						listener.onRegiaoEscolhida(regiaoRegistro);
						
				}});
		}
		
	}
	
	/**
	 * Inflates the balloon with rlRootGlobal as parent for its params but not attached. It is
	 * wrapped in a full-screen layer and stored in pairViewDialogEscolherRegiao before the buttons
	 * are wired. Placement waits until the balloon has been measured.
	 */
	public void exibirDialogEscolherRegiao(final RegistroView regViewTocado, final OnDialogEscolherRegiaoListener listener){
		final ViewGroup viewDialogEscolherRegiao = (ViewGroup)LayoutInflater.from(Util.aa()
				.getApplicationContext()).inflate(R.layout.balao_escolher_regiao_acorde, Util.aa().rlRootGlobal, false);
		final View btnRegiaoNotas = viewDialogEscolherRegiao.findViewById(R.id.rlBtnRegiaoNotas);
		final View btnRegiaoAcordes = viewDialogEscolherRegiao.findViewById(R.id.rlBtnRegiaoAcordes);
		TextView tvTitulo = ((TextView)viewDialogEscolherRegiao.findViewById(R.id.titDialogEscolherRegiaoBaixaria));
		tvTitulo.setText(String.format(Util.aa().getString(R.string.titDialogEscolherRegiaoRegBaixos), regViewTocado.reg.nomeUI));
		
		
		// Fundo de tela cheia: tocar fora do balao cancela a escolha
		final FrameLayout layout = new FrameLayout(viewDialogEscolherRegiao.getContext());
		// The layer only catches taps to cancel, so its click sound is turned off.
		layout.setSoundEffectsEnabled(false);
		layout.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	ocultarDialog();
				listener.onCancelou();
		    }});
		layout.addView(viewDialogEscolherRegiao);
		pairViewDialogEscolherRegiao = new Pair<ViewGroup, ViewGroup>(layout, viewDialogEscolherRegiao);
		
		innerAjustarBtnDialogEscolherRegiao(btnRegiaoNotas, regViewTocado, RegiaoRegistro.BAIXOS_NOTAS, R.string.msgRegistroJaAtribuidoARegiaoNotas, listener);
		innerAjustarBtnDialogEscolherRegiao(btnRegiaoAcordes, regViewTocado, RegiaoRegistro.BAIXOS_ACORDES, R.string.msgRegistroJaAtribuidoARegiaoAcordes, listener);
		
		Util.aa().addViewAoRootGlobal(layout);
		Util.chamarOnFimLayout(viewDialogEscolherRegiao, new Runnable() {
			public void run() {
				regViewTocado.getLocationOnScreen(Util.loc);
				int dpMargin = Util.getDp(20);
				// Puts the balloon to the left of the register, overlapping it by 20dp.
				float xDialog = Util.loc[0] - viewDialogEscolherRegiao.getWidth() + dpMargin;
				
				List<View> viewsExibir = new ArrayList<View>();
				for (int i = 0; i < viewDialogEscolherRegiao.getChildCount(); i++) viewsExibir.add(viewDialogEscolherRegiao.getChildAt(i));
				
				// Sem espaco a esquerda: espelha o balao para o lado direito do registro
				if(xDialog < 0){
					// Mirrors the balloon to the right side. Flipping the balloon and each child
					// with scaleX −1 leaves the children's content the right way round. For
					// example, a register at x 30 with a 200px balloon and 40px margin gives −130,
					// so x becomes 30 + register width − 40.
					xDialog = Util.loc[0] + regViewTocado.getWidth() - dpMargin;
					viewDialogEscolherRegiao.setScaleX(-1);
					for (int i = 0; i < viewDialogEscolherRegiao.getChildCount(); i++) {
						viewDialogEscolherRegiao.getChildAt(i).setScaleX(-1);
						viewsExibir.add(viewDialogEscolherRegiao.getChildAt(i));
					}
				}
				viewDialogEscolherRegiao.setX(xDialog);
				
				
				// Centres the balloon vertically on the register.
				float yDialog = Util.loc[1] + (regViewTocado.getHeight() / 2f) - viewDialogEscolherRegiao.getHeight()/2f;
				viewDialogEscolherRegiao.setY(yDialog);
				
				Util.getValueAnimatorExibirBalao(true, viewDialogEscolherRegiao, viewsExibir, true, new Runnable() {
					public void run() {
					}});
			}});
	}
	
	/**
	 * Searches the accordion, orchestral keyboard and bass lists in that order, and returns null
	 * if none holds the register.
	 */
	public RegistroView getRegistroViewByRegistro(Registro reg){
		RegistroView regView = getListaRegAcordeonTec().findRegistroView(reg);
		if(regView == null){
			regView = getListaRegOrqTec().findRegistroView(reg);
			if(regView == null){
				regView = getListaRegOrqBai().findRegistroView(reg);
			}
		}
		return regView;
	}
	
	
	/**
	 * Only pressing plays the switch sound, at 0.3 volume per channel, priority 1000, no loop and
	 * normal rate. Releasing changes the visual state alone.
	 */
	public void pressionarRegistroViewUI(boolean pressionar, RegistroView rvTocado, RegiaoRegistro regiaoRegistro){
		rvTocado.setarEstadoPressionado(pressionar);
		if(pressionar){
			SoundBank soundBank = Util.aa().soundBank;
			soundBank.soundPool.play(soundBank.soundIdTrocaReg, 0.3f, 0.3f, 1000, 0, 1f);
		}
	}
	
	/** Each region still using reg goes back to its default register, as a tap on the default would. */
	void voltarRegistroDefault(Registro reg){
		SoundBank soundBank = Util.aa().soundBank;
		// Checks every region because a bass register can be current in both bass regions at once.
		for (RegiaoRegistro rr : RegiaoRegistro.values()) {
			if(soundBank.getRegistroAtualByRegiao(rr) == reg){
				RegistroView rvDefault = getRegistroViewByRegistro(soundBank.getRegistroDefault(rr));
				pressionarRegistroViewUI(true, rvDefault, rr);
				trocarRegistro(rvDefault, rvDefault.reg, rr);
			}
		}
	}
	
	/**
	 * Clears held touches, releases the previous view, dims the screen, unloads the region's sound
	 * pool, logs, and records the new register before loading. That way carregarBotoesVisiveis
	 * loads the new register, and an error can roll back to registroAnterior.
	 */
	public void trocarRegistro(final RegistroView rvTocado, final Registro registroTocado, final RegiaoRegistro regiaoRegistroTocado){
		final ObvaVoActivity aa = Util.aa();
		final SoundBank soundBank = aa.soundBank;
		
		aa.gl.removerTodosToquesColidersForcarSeNaoTiverMidiPlayer();
		
		final LayoutConfiguration lcAfetado = (registroTocado.ehTeclado ? aa.teclado : aa.baixaria).getLayoutConfiguration();
		
		final RegistroView rvAnterior = getRegistroViewByRegistro(soundBank.getRegistroAtualByRegiao(regiaoRegistroTocado));
		final Registro registroAnterior = rvAnterior.reg;
		
		// A keyboard register is always released. A bass register is released only when the other
		// bass region is not still using it.
		if(registroAnterior.ehTeclado){
			rvAnterior.setarEstadoPressionado(false);
		}else{
			// Registro de baixos so e solto se nao estiver em uso na outra regiao
			if((regiaoRegistroTocado.equals(RegiaoRegistro.BAIXOS_NOTAS) && soundBank.getRegistroAtualByRegiao(RegiaoRegistro.BAIXOS_ACORDES) != registroAnterior) ||
					(regiaoRegistroTocado.equals(RegiaoRegistro.BAIXOS_ACORDES) && soundBank.getRegistroAtualByRegiao(RegiaoRegistro.BAIXOS_NOTAS) != registroAnterior)){
				rvAnterior.setarEstadoPressionado(false);
			}
			rvAnterior.invalidate();
		}
		
		// The returned id lets both callbacks remove exactly this dim request.
		final long escurecerId = aa.exibirRlEscurecer(true, -1L);
		
		final CarregadorSons.CarregadorSonsPipelineThread cPipelineThread = soundBank.carregadorSons.carregadorSonsPipelineThread;
		cPipelineThread.descarregarSoundPool(cPipelineThread.getMsgWhatByRegiao(regiaoRegistroTocado));

		aa.gerenciadorAnalytics.logDuracaoRegistroAtivo(registroAnterior, regiaoRegistroTocado);

		soundBank.setRegistroAtualByRegiao(registroTocado, regiaoRegistroTocado);

		// Loader callbacks go through post, so view and toast work happens on the UI thread.
		final CarregadorSons.TarefaProcessadaListener tarefaProcessadaListener = new CarregadorSons.TarefaProcessadaListener() {
			public void onTarefaProcessada() {
				post(new Runnable() {
					public void run() {
						aa.exibirRlEscurecer(false, escurecerId);
						// The loaded animation runs only when the pipeline has no further load in
						// progress.
						if(!cPipelineThread.carregando){
							((registroTocado.ehTeclado ? aa.teclado : aa.baixaria))
								.animarAposCarregarRegistro(regiaoRegistroTocado);
						}
					}});
			}
			
			// On failure the previous register is restored and reloaded. For a non-fixed register,
			// when nothing is downloading, a temporary unlock downloads that register again and
			// any other case starts the purchased-content download.
			public void onErro(final Exception e) {
				e.printStackTrace();
				post(new Runnable(){
					public void run() {
						Util.aa().gerenciadorAnalytics.logErroTrocaRegistro(rvTocado.reg, regiaoRegistroTocado);
						Toast.makeText(aa, aa.getString(R.string.msgErroCarregarSample)+", message: "+e.getMessage(), Toast.LENGTH_LONG).show();
						// Volta ao registro anterior
						aa.exibirRlEscurecer(false, escurecerId);
						// Restores both pressed states to match the register being restored.
						rvAnterior.setarEstadoPressionado(true);
						rvTocado.setarEstadoPressionado(false);
						aa.soundBank.setRegistroAtualByRegiao(registroAnterior, regiaoRegistroTocado);
						lcAfetado.carregarBotoesVisiveis(null, regiaoRegistroTocado);
						if(!registroTocado.subInApp.fixo && !Util.aa().gerenciadorDownload.estaBaixando()){
							Util.log("registroTocado.subInApp.liberado(): " + registroTocado.subInApp.liberado());
							if(registroTocado.subInApp.liberado().equals(SubInApp.TipoLiberacao.LIBERADO_TEMPORARIAMENTE)){
								Util.log("Está liberado temporariamente, então baixa o banco apenas");
								Util.aa().baixarRegistroSubInAppTemporario(registroTocado.subInApp);
							}else{
								Util.baixarAuComprados(false, null, null);
							}
						}
					}});
			}
		};
		lcAfetado.carregarBotoesVisiveis(tarefaProcessadaListener, regiaoRegistroTocado);
		Toast.makeText(aa,registroTocado.nomeUI, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Passing -1 means the next list. Choosing the current list does nothing. The animation gets
	 * the old index before idxListaRegistrosAtual changes.
	 */
	public void alternarCaixaRegistrosPara(int idxListaRegistros){
		ListaRegistro lRegistrosProximo = idxListaRegistros == -1 ? getProximaListaRegistros() : listaRegistros[idxListaRegistros];
		if(lRegistrosProximo.idx != idxListaRegistrosAtual){
			animarAlternarGrupoRegistros(idxListaRegistrosAtual, lRegistrosProximo.idx);
			idxListaRegistrosAtual = lRegistrosProximo.idx;
			btnExibirRegistrosOrquestrais.alternarEstadoBotao(idxListaRegistrosAtual);
		}
	}
	
	/**
	 * Asks Util.getIdxCircular for the index after the current one within the array length.
	 */
	ListaRegistro getProximaListaRegistros(){
		return listaRegistros[Util.getIdxCircular(idxListaRegistrosAtual + 1, listaRegistros.length)];
	}

	/**
	 * Kept so a new switch can cancel a running one. Cancelling an Android animator still calls
	 * onAnimationEnd, so the outgoing list is still hidden and reset.
	 */
	ValueAnimator animCtrlEntrandoAlternarGrupoRegs, animCtrlSaindoAlternarGrupoRegs;
	
	/**
	 * The outgoing list fades and shrinks. At 60% of its run, the incoming list starts sliding
	 * down and growing. In compact mode the box width also moves to the incoming list's compact
	 * width, while the expanded width stays as sized for all lists.
	 */
	public void animarAlternarGrupoRegistros(int idxListaRegistrosSaindo, int idxListaRegistrosEntrando){
		final ListaRegistro lRegistrosSaindo = listaRegistros[idxListaRegistrosSaindo];
		final ListaRegistro lRegistrosEntrando = listaRegistros[idxListaRegistrosEntrando];
		
		AccelerateInterpolator alphaInterp = new AccelerateInterpolator();
		
		// Saved before the switch so returning to this list in compact mode restores its position.
		lRegistrosSaindo.salvarScrollAtual();
		
		int scrollLRegistrosEntrando = hsvRegistros.getScrollX();
		// Expanded lists always start at scroll 0; compact ones restore their saved scroll.
		int incLRegistrosEntrando = expandida ? 0 : lRegistrosEntrando.scroll;
		
		
		
		if(animCtrlEntrandoAlternarGrupoRegs != null){
			animCtrlEntrandoAlternarGrupoRegs.cancel();
			animCtrlEntrandoAlternarGrupoRegs = null;
		}
		if(animCtrlSaindoAlternarGrupoRegs != null){
			animCtrlSaindoAlternarGrupoRegs.cancel();
			animCtrlSaindoAlternarGrupoRegs = null;
		}
		
		boolean isAnimarLarguraCaixa = !expandida;
		int larguraInicialCaixa = isAnimarLarguraCaixa ? getWidth() : -1;
		int larguraFinalCaixa = isAnimarLarguraCaixa ? Math.round(calcLarguraCaixaRegistros(false, lRegistrosEntrando.calcularNumRegistrosEstado(false))) : -1;
		
		// Twice the activity's default duration, used for both halves of the switch.
		final long duracao = ObvaVoActivity.DURACAO_ANIMACAO_DEFAULT * 2;
		lRegistrosEntrando.view.bringToFront();
		// The outgoing list goes from alpha 1 to 0 and from scale 1 to 0.8 on an accelerating
		// curve.
		animCtrlSaindoAlternarGrupoRegs = ValueAnimator.ofFloat(0, 1).setDuration(duracao);
		animCtrlSaindoAlternarGrupoRegs.setInterpolator(new InterpoladorDeceleratePlus());
		
		final int scrollFinal = incLRegistrosEntrando;
		animCtrlSaindoAlternarGrupoRegs.addUpdateListener(new AnimatorUpdateListener() {
			boolean jaIniciouEntrando = false;
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = animation.getAnimatedFraction();
				lRegistrosSaindo.view.setAlpha(Util.lerp(1, 0, f));
				
				float scale = Util.lerp(1, 0.8f, alphaInterp.getInterpolation(f));
				for (int i = 0; i < lRegistrosSaindo.view.getChildCount(); i++) {
					View view = lRegistrosSaindo.view.getChildAt(i);
					view.setScaleX(scale);
					view.setScaleY(scale);
				}
				
				
				// A lista que entra comeca a animar quando a que sai passa de 60%
				if(f >= 0.60f && !jaIniciouEntrando){
					// The flag makes sure the incoming animation starts once, even though many
					// frames pass the 60% mark.
					jaIniciouEntrando = true;
					lRegistrosEntrando.setVisibility(View.VISIBLE);
					// The scroll target is applied after the newly visible container has been laid
					// out, so its width is known.
					Util.chamarOnFimLayout(lRegistrosEntrando.view, new Runnable(){
						public void run() {
							hsvRegistros.scrollTo(scrollFinal, 0);
						}});
					
					
					// The incoming list starts above its place. For example, a 200px scroller with
					// 20dp = 40px starts it at y −160, and it ends at 0 while scaling from 0.9 to
					// 1.
					final float yInicialRegsEntrando = -(hsvRegistros.getHeight() - Util.getDp(20));
					
					AccelerateInterpolator interpScale = new AccelerateInterpolator();
					animCtrlEntrandoAlternarGrupoRegs = ValueAnimator.ofFloat(0, 1).setDuration(duracao);
					animCtrlEntrandoAlternarGrupoRegs.setInterpolator(new InterpoladorDeceleratePlus());
					animCtrlEntrandoAlternarGrupoRegs.addUpdateListener(new AnimatorUpdateListener() {
						public void onAnimationUpdate(ValueAnimator animation) {
							float f = animation.getAnimatedFraction();
							
							lRegistrosEntrando.view.setY(Util.lerp(yInicialRegsEntrando, 0f, f));
							
							for (int i = 0; i < lRegistrosEntrando.view.getChildCount(); i++) {
								View view = lRegistrosEntrando.view.getChildAt(i);
								float scale = Util.lerp(0.9f, 1, interpScale.getInterpolation(f));
								view.setScaleX(scale);
								view.setScaleY(scale);
							}
						}});
					
					animCtrlEntrandoAlternarGrupoRegs.addListener(new AnimatorListenerAdapter() {
						public void onAnimationEnd(Animator animation) {
						}
					});
					
					animCtrlEntrandoAlternarGrupoRegs.start();
				}
				
				// For example, a box going from 300 to 420 is 360 wide at f 0.5.
				if(isAnimarLarguraCaixa){
					float larguraCaixaAtual = Util.lerp(larguraInicialCaixa, larguraFinalCaixa, f);
					getLayoutParams().width = Math.round(larguraCaixaAtual);
					requestLayout();
				}
				
				
			}
		});
		// Hides the outgoing list and resets its alpha and scale, so it starts fresh the next time
		// it enters.
		animCtrlSaindoAlternarGrupoRegs.addListener(new AnimatorListenerAdapter(){
			public void onAnimationEnd(Animator animation) {
				lRegistrosSaindo.setVisibility(View.GONE);
				lRegistrosSaindo.view.setAlpha(1f);
				for (int i = 0; i < lRegistrosSaindo.view.getChildCount(); i++){
					View view = lRegistrosSaindo.view.getChildAt(i);
					view.setScaleX(1f);
					view.setScaleY(1f);
				}
			}});
		animCtrlSaindoAlternarGrupoRegs.start();
		
	}

	/**
	 * Fixed accessors by list constant, plus one for whichever list is visible now.
	 */
	public ListaRegistro getListaRegAcordeonTec() {
		return listaRegistros[IDX_LISTA_ACORDEON_TECLADO];
	}

	public ListaRegistro getListaRegOrqTec() {
		return listaRegistros[IDX_LISTA_ORQ_TECLADO];
	}
	public ListaRegistro getListaRegOrqBai() {
		return listaRegistros[IDX_LISTA_ORQ_BAIXOS];
	}
	
	public ListaRegistro getListaRegAtual() {
		return listaRegistros[idxListaRegistrosAtual];
	}
	
	
	


	/**
	 * Builds the 12dp, centred, bold text paint from an asset font. Both init paths call this
	 * first.
	 */
	public void initPaintTxtBaixos(){
		paintTxtBaixos = new Paint();
		paintTxtBaixos.setTextSize(Util.getDp(12));
		paintTxtBaixos.setColor(ContextCompat.getColor(getContext(), R.color.cor_texto_btn_alternar_registros));
		paintTxtBaixos.setTypeface(Util.getTypeFace("fonte_nova_bold.ttf", getContext().getAssets()));
		paintTxtBaixos.setAntiAlias(true);
		paintTxtBaixos.setStyle(Paint.Style.FILL);
		paintTxtBaixos.setTextAlign(Paint.Align.CENTER);
	}
	
	/**
	 * Blocks touches while the box's layout width moves linearly between the two values over twice
	 * the default duration.
	 */
	public void animarLarguraCaixa(final int larguraAtual, final int larguraFinal){
		Util.aa().toquesPermitidos = false;
		long duracao = 2 * ObvaVoActivity.DURACAO_ANIMACAO_DEFAULT;
		ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(duracao);
		animator.setInterpolator(new InterpoladorDeceleratePlus());
		animator.addUpdateListener(new AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = animation.getAnimatedFraction();
				float larguraCaixaAtual = Util.lerp(larguraAtual, larguraFinal, f);
				getLayoutParams().width = Math.round(larguraCaixaAtual);
				requestLayout();
			}
		});
		animator.addListener(new AnimatorListenerAdapter(){
			public void onAnimationEnd(Animator animation) {
				Util.aa().toquesPermitidos = true;
			}
		});
		animator.start();
	}
	
	

	
	/**
	 * Built once and then returned to every caller. The text slot is the width of "10" plus 6dp;
	 * for example, 14px text with 6dp = 12px gives 26.
	 */
	public CountdownLiberarSubinappView.CountdownHolder.PaintsHolders getPaintsHoldersCacheRegs(){
		if(paintsHoldersCacheRegs == null){
			int larguraPaint = Util.getDp(1);
			int larguraPaintGrosso = Util.getDp(3);
			
			Paint pDegradePrincipal = new Paint();
			pDegradePrincipal.setColor(Color.DKGRAY);
			pDegradePrincipal.setStyle(Paint.Style.STROKE);
			pDegradePrincipal.setAntiAlias(true);
			pDegradePrincipal.setStrokeWidth(larguraPaint);
			
			Paint pCircleStroke = new Paint();
			pCircleStroke.setColor(Color.LTGRAY);
			pCircleStroke.setStyle(Paint.Style.STROKE);
			pCircleStroke.setAntiAlias(true);
			pCircleStroke.setStrokeWidth(larguraPaintGrosso);
			
			
			Paint pTxt = new Paint();
			pTxt.setTextSize(Util.getDp(12));
			pTxt.setColor(Color.rgb(135, 135, 135));
			pTxt.setTypeface(Util.getTypeFace("fonte_nova_bold.ttf", Util.appCtx().getAssets()));
			pTxt.setAntiAlias(true);
			pTxt.setStyle(Paint.Style.FILL);
			pTxt.setTextAlign(Paint.Align.CENTER);
			
			Rect rTxt = new Rect();
			pTxt.getTextBounds("10", 0, 2, rTxt);
			int larguraTexto = rTxt.width() + Util.getDp(6);
			
			paintsHoldersCacheRegs = new CountdownLiberarSubinappView.CountdownHolder.PaintsHolders(pDegradePrincipal, pCircleStroke, pTxt, larguraTexto);
		}
		return paintsHoldersCacheRegs;
	}

	/**
	 * Applies only to the visible list; passing every flag as true selects each of its children.
	 */
	public void setDesenharMarcasRegistros(boolean habilitar) {
		for (RegistroView regView : listaRegistros[idxListaRegistrosAtual].obterRegistrosView(true,  true,  true, true)) {
			regView.setDesenharMarcas(habilitar);
		}
	}
	
	/**
	 * Centres the register in the scroller. For example, x 500, scroller 400 and view 60 give 500
	 * − (200 − 30) = 330; smoothScrollTo is used when animar is true.
	 */
	public void rolarCaixaFocarReg(Registro reg, boolean animar){
		RegistroView rv = getRegistroViewByRegistro(reg);
		int scrollFinal = Math.round(rv.getX()) - (hsvRegistros.getWidth()/2 - rv.getWidth()/2);
		if(animar){
			hsvRegistros.smoothScrollTo(scrollFinal, 0);
		}else{
			hsvRegistros.scrollTo(scrollFinal, 0);
		}
		
	}
	
	/**
	 * -1 maps to "proximo", matching alternarCaixaRegistrosPara's convention, and any index other
	 * than 0 or 1 maps to the bass name.
	 */
	String getNameLLRegsDebug(int idxLista){
		return idxLista == -1 ? "proximo" :  idxLista == IDX_LISTA_ACORDEON_TECLADO ? "llRegistrosAcordeonTeclado" : idxLista == IDX_LISTA_ORQ_TECLADO ? "llRegistrosOrquestraisTeclado" : "llRegistrosOrquestraisBaixos"; 
	}
}
