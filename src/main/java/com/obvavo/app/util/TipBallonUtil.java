/*
 * Runs a guided tour of on-screen tips over the app's panels: each tip is a speech balloon with an
 * arrow placed next to an anchor view, plus a darkened backdrop that leaves a clear band around
 * that anchor. A small controller in the bottom-right corner shows the tip counter and holds the
 * next and exit buttons. iniciarSequenciaTips lazily builds the balloon and controller views
 * inside the activity's root layout, then exibirTip picks the anchor, texts and sizes for the
 * current position. The next-tip listener closes the balloon and reopens it for the next position,
 * or ends the tour on the last one. Touches are blocked through the shared activity flag
 * toquesPermitidos from each tip change until the new backdrop finishes fading in. A separate
 * full-screen introduction (instanciarApresentacao, then exibirApresentacao) can either start the
 * compact-panel sequence or record that it was skipped.
 */
package com.obvavo.app.util;

import static com.obvavo.app.util.Util.ehTela7Mais;
import static com.obvavo.app.util.Util.getDp;
import static com.obvavo.app.util.Util.getTamTela;
import static com.obvavo.app.util.Util.isChromaticAc;
import static com.obvavo.app.util.Util.loc;
import static com.obvavo.app.util.Util.removerGlobalLayout;
import static com.obvavo.app.util.Util.salvarConfigPref;
import static com.obvavo.app.util.Util.setDesabilitarSplitMotionVidaLoka;
import static com.obvavo.app.util.Util.setEnable;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.InterpoladorDeceleratePlus;
import com.obvavo.app.util.Util.AnimationListenerAdapterUtil;
import com.obvavo.app.view.SliderRangeView;
import com.obvavo.free.R;

public class TipBallonUtil {
	final static String TAG = "TipBallonUtil";
	
	/**
	 * These stay null until the first iniciarSequenciaTips call, and that method uses the null
	 * checks to build each view only once.
	 */
	public RelativeLayout rlGlobalBalao, rlGlobalControlador;
	public RelativeLayout rlBgFoco;
	public TextView tvTitulo, tvExplicacao, tvBtnOk;
	public RelativeLayout rlGlobalApresentacao;
	
	public ImageView ivArrow;
	
	public AnimationSet animAbrirBalaoTip, animFecharBalaoTip,
						animExibirFundoFoco, animFecharFundoFoco;
	
	/**
	 * These hold the live layout params of views already attached to the root, so writing their
	 * fields and then requesting layout moves and resizes the balloon and its arrow.
	 */
	public RelativeLayout.LayoutParams lpIvArrow;
	public FrameLayout.LayoutParams lpRlGlobalBalao;
	
	public ImageView ivProximoTip;
	public TextView tvTipAtual;
	public TextView tvSairControlador;
	/**
	 * Set when a sequence or the introduction starts, and cleared on the last tip or on exit; both
	 * click handlers ignore taps while it is false.
	 */
	public boolean exibindoTutorial; 
	
	/**
	 * Holds the position within sequenciaAtual of the tip on screen. exibirTip overwrites it
	 * before the counter or the next-tip listener reads it.
	 */
	private int tipAtual = 1;
	
	/**
	 * Compared by reference (==) against the seq arrays below, so callers must pass those exact
	 * fields and not copies.
	 */
	private int[] sequenciaAtual;
	
	/**
	 * Caches the separator string placed between the counter numbers; it is loaded on first use by
	 * getStringDeOf.
	 */
	private String strDeOf = null;
		
    //----------------------------------------------------------------------------
    // Tips: Painel Central Compacto
    final int TIP_MOVER_TECLADO = 0,
    		TIP_GRAVACAO_REP = 1,
    		TIP_AUTOBASS = 2,
    		TIP_EXPANDIR_PC = 3,
    		TIP_CONFIG_GERAIS = 4,
    		TIP_AASTORE = 5;
    /**
     * In every sequence each tip constant equals its array position (0, 1, 2, ...). exibirTip
     * relies on this, treating the value it gets both as a tip id and as a position, so any
     * reordering or insertion must keep the two equal.
     */
    public int[] seqTipsPCCompacto = { TIP_MOVER_TECLADO, TIP_GRAVACAO_REP,
    								   TIP_AUTOBASS, TIP_EXPANDIR_PC, TIP_CONFIG_GERAIS, TIP_AASTORE };
    
    
    // Tips: Painel Central
    final int TIP_CONFIG_BAIXOS = 0, TIP_CONFIG_TECLADO = 1;
    public int[] seqTipsPainelCentral = { TIP_CONFIG_BAIXOS, TIP_CONFIG_TECLADO };
    
    
    
    // Tips: Ajustes Teclado
    final int TIP_PINCH_AJUSTE_TECLAS = 0;
    public int[] seqTipsAjustesTeclado = {
    		TIP_PINCH_AJUSTE_TECLAS
    };

    
    // Tips: Ajustes Baixos
    final int TIP_PINCH_AJUSTE_BAIXOS = 0;
    public int[] seqTipsAjustesBaixos = {
    		TIP_PINCH_AJUSTE_BAIXOS
    };
    
    //----------------------------------------------------------------------------
	
	//============================================================================
	// Iniciar - Seq Tips Padrão
    public void iniciarSequenciaTips(int[] sequencia) {
    	// Stores the sequence first, because exibirTip and the click listeners read it to choose
    	// the anchor views and to detect the last tip.
    	sequenciaAtual = sequencia;
    	
    	exibindoTutorial = true;
    	
    	
    	if ( rlGlobalBalao == null ) {
    		instanciarViewBalao(ObvaVoActivity.thiz.rlRootGlobal);
    	}
    	
    	if ( rlGlobalControlador == null ) {
    		instanciarViewControlador(ObvaVoActivity.thiz.rlRootGlobal);
    	}
    	
    	
    	// Every sequence starts with 0, so this shows position 0 and sets tipAtual to 0.
    	exibirTip(sequenciaAtual[0]);
    	
    	// The controller's slide-in is relative to its own height, so the animation waits for the
    	// first layout pass to measure it. The listener removes itself so the slide runs only
    	// once.
    	rlGlobalControlador.getViewTreeObserver().addOnGlobalLayoutListener(
    		new OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					removerGlobalLayout(rlGlobalControlador, this);
						animarControlador(true, null);
				}
			}
    	);
    	
    	
    	// Locks the panel under the tour so taps cannot change it. For the compact panel, the
    	// slider is turned back on after the panel as a whole is disabled, so it still responds
    	// during the tour.
    	if ( sequenciaAtual == seqTipsPCCompacto ) {
    		setEnable(ObvaVoActivity.thiz.PCC, false);
    		setEnable(ObvaVoActivity.thiz.PCC.mtvSlider, true);
    	} else {
        	if ( sequenciaAtual == seqTipsPainelCentral  ) {
        		setEnable(ObvaVoActivity.thiz.PC, false);
        	}
    	}
    }
	
    
    
	//============================================================================
	// Instanciar View Balão Tips
	private void instanciarViewBalao(ViewGroup rlRoot) {
		// Inflated without a root; the balloon is only borrowed from this tree and moved into
		// rlRoot below.
		ViewGroup tipView = (ViewGroup) LayoutInflater.from(rlRoot.getContext()).inflate(R.layout.tip_balao, null);
		
		rlGlobalBalao = (RelativeLayout) tipView.findViewById(R.id.rlGlobalBalaoTip);
		ivArrow = (ImageView) tipView.findViewById(R.id.ivArrowTipBalao);
		tvBtnOk = (TextView) tipView.findViewById(R.id.tvBtnOk);
		
		tvTitulo = (TextView) tipView.findViewById(R.id.tvTituloTipBalao);
		tvExplicacao = (TextView) tipView.findViewById(R.id.tvExplicacaoTipBalao);
		tvTitulo.setTextColor(Color.WHITE);
		tvExplicacao.setTextColor(Color.WHITE);
		if ( tvBtnOk != null )
			tvBtnOk.setTextColor(Color.WHITE);
		
		
		// Read while the balloon is still inside its inflated parent, so these are FrameLayout
		// params. addView below keeps the same params object, and setPosBalaoEArrow later edits it
		// in place.
		lpRlGlobalBalao = (FrameLayout.LayoutParams) rlGlobalBalao.getLayoutParams();
		lpIvArrow = (RelativeLayout.LayoutParams) ivArrow.getLayoutParams();
		
		
    	setDesabilitarSplitMotionVidaLoka(rlGlobalBalao, false);
    	
    	
    	if ( tvBtnOk != null ) {
    		tvBtnOk.setOnClickListener(proximoTipClickListener);
    	}
    	
    	
		
		animAbrirBalaoTip = (AnimationSet) AnimationUtils.loadAnimation(rlGlobalBalao.getContext(), R.anim.tip_balao_in);
		animAbrirBalaoTip.setAnimationListener(new AnimationListenerAdapterUtil() {
			@Override
			public void onAnimationEnd(Animation animation) {
	    		AlphaAnimation alphaChild = new AlphaAnimation(0f, 1f);
	    		alphaChild.setDuration(200);
				
	    		for(int ii=0; ii < rlGlobalBalao.getChildCount(); ii++) {
	    			View view = rlGlobalBalao.getChildAt(ii);
	    			if ( view != ivArrow ) {
	    				view.setVisibility(View.VISIBLE);
	    				view.startAnimation(alphaChild);
	    			}
	    		}
			}
		});
		
		for(Animation anim : animAbrirBalaoTip.getAnimations()) {
			if ( anim instanceof ScaleAnimation ) {
				anim.setInterpolator(new OvershootInterpolator(3));
			}
		}
		
		// Loaded once and reused by fecharBalao, which replaces its listener on each call.
		animFecharBalaoTip = (AnimationSet) AnimationUtils.loadAnimation(rlGlobalBalao.getContext(), R.anim.tip_balao_out);

		// A view can have only one parent, so the balloon is detached from the inflated tree
		// before being added to rlRoot.
		tipView.removeView(rlGlobalBalao);
    	// Every child except the arrow starts hidden; the opening animation scales the empty
    	// balloon, and the children fade in only after it ends.
    	for(int ii=0; ii < rlGlobalBalao.getChildCount(); ii++) {
    		View view = rlGlobalBalao.getChildAt(ii);
    		if ( view != ivArrow ) {
    			view.setVisibility(View.INVISIBLE);
    		}
    	}	
		
    	// The focus backdrop is added to the root before the balloon, so the balloon draws above
    	// it.
    	rlBgFoco = new RelativeLayout(rlRoot.getContext());
    	rlBgFoco.setVisibility(View.INVISIBLE);
    	rlRoot.addView(rlBgFoco, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		
		
		rlGlobalBalao.setVisibility(View.INVISIBLE);
		rlRoot.addView(rlGlobalBalao);
	}



	/**
	 * Re-enables the panel that iniciarSequenciaTips locked, and saves a preference flag chosen by
	 * which sequence ran. A sequence that matches none of the four branches leaves all preferences
	 * untouched.
	 */
	private void finalizarSequenciaTips() {
    	if ( sequenciaAtual == seqTipsPCCompacto ) {
    		setEnable(ObvaVoActivity.thiz.PCC, true);
            salvarConfigPref("exibiuTipsPainelCentral", true);
    	} else {
        	if ( sequenciaAtual == seqTipsPainelCentral  ) {
        		setEnable(ObvaVoActivity.thiz.PC, true);
                salvarConfigPref("exibiuTipsPainelCentralCompacto", true);
        	} else{
            	if ( sequenciaAtual == seqTipsAjustesTeclado  ) {
                    salvarConfigPref("exibiuTipsAjustarTeclado", true);
            	} else {
                	if ( sequenciaAtual == seqTipsAjustesBaixos  ) {
                        salvarConfigPref("exibiuTipsAjustarBaixos", true);
                	}
            	}
        	}
    	}
	}
	
	/**
	 * Shared by the controller's next arrow and the balloon's OK text, so both advance the tour in
	 * the same way.
	 */
	private View.OnClickListener proximoTipClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if ( !exibindoTutorial )
				return;
			
			// Blocks touches during the change; exibirFundoFoco turns them back on once the next
			// tip's backdrop has faded in, and the last-tip branch turns them back on itself.
			ObvaVoActivity.thiz.toquesPermitidos = false;
			
			AnimationListenerAdapterUtil listenerFecharBalao = null;
			
			// The last position is length-1; for example, in the six-tip compact sequence a
			// tipAtual of 5 takes the else branch and ends the tour.
			if ( tipAtual != sequenciaAtual.length-1 ) {
				listenerFecharBalao = new AnimationListenerAdapterUtil() {				
					@Override
					public void onAnimationEnd(Animation animation) {
						exibirTip(tipAtual+1);
					}
				};
				
			} else {
				exibindoTutorial = false;
				
				animarControlador(false, new AnimationListenerAdapterUtil() {					
					@Override
					public void onAnimationEnd(Animation animation) {
						// Posted so the flag change and the panel re-enable run after the
						// animation callback has returned, not inside it.
						rlGlobalControlador.post(new Runnable() {		
							@Override
							public void run() {
								ObvaVoActivity.thiz.toquesPermitidos = true;
								
								finalizarSequenciaTips();
							}
						});
					}
				});
			}
			
			fecharBalao(listenerFecharBalao);
		}
	};

	
	
    //============================================================================
	// Instanciar View Controlador
    private void instanciarViewControlador(ViewGroup rlRoot) {
		// Builds the corner controller in the same way as the balloon: inflate it detached, wire
		// the buttons, then move the root view into rlRoot.
		ViewGroup tipView = (ViewGroup) LayoutInflater.from(rlRoot.getContext()).inflate(R.layout.controlar_tip_balloons, null);
		
		rlGlobalControlador = (RelativeLayout) tipView.findViewById(R.id.rlGlobalTipControlador);
		
		ivProximoTip = (ImageView) tipView.findViewById(R.id.ivTipProximo);
		tvTipAtual = (TextView) tipView.findViewById(R.id.tvTipAtual);
		tvSairControlador = (TextView) tipView.findViewById(R.id.tvBtnTipSair);
		
		
    	// Starts invisible; animarControlador(true, …) makes it visible just before sliding it in.
    	rlGlobalControlador.setVisibility(View.INVISIBLE);
	    	
    	
    	setDesabilitarSplitMotionVidaLoka(rlGlobalControlador, false);
		
    	
	   	ivProximoTip.setOnClickListener(proximoTipClickListener);
	   
	   	tvSairControlador.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Exit works only when touches are allowed. That means toquesPermitidos is already
				// true here, so this path has no need to restore it the way the last-tip branch
				// does.
				if ( !exibindoTutorial || !ObvaVoActivity.thiz.toquesPermitidos )
					return;

				exibindoTutorial = false;
				
				// The listener is empty, so closing the balloon and its backdrop runs alongside
				// the controller slide-out, and only the slide-out's end triggers
				// finalizarSequenciaTips.
				fecharBalao(new AnimationListenerAdapterUtil() {
					
					@Override
					public void onAnimationEnd(Animation animation) {
					}
				});
				
				animarControlador(false, new AnimationListenerAdapterUtil() {					
					@Override
					public void onAnimationEnd(Animation animation) {
						rlGlobalControlador.post(new Runnable() {		
							@Override
							public void run() {
								finalizarSequenciaTips();
							}
						});
					}
				});
			}
		});
		
    	
    	
    	//-------------------------------------

    	tipView.removeView(rlGlobalControlador);
		ViewGroup.LayoutParams lpNovoControlador = rlGlobalControlador.getLayoutParams();
		// Gravity.BOTTOM | Gravity.RIGHT pins the controller to the bottom-right corner while
		// keeping its inflated size.
		FrameLayout.LayoutParams lpSlot = new FrameLayout.LayoutParams(lpNovoControlador.width, lpNovoControlador.height, Gravity.BOTTOM | Gravity.RIGHT);

		// Builds new FrameLayout params from the inflated width and height, because params from
		// the inflated parent may not match rlRoot's type.
		rlRoot.addView(rlGlobalControlador, lpSlot);
	}

    
    
    
	
    
    
	//============================================================================
	// Exibir um tip
    public void exibirTip(int qualTip) {
    	// Sets the current position before anything else, so the counter and the next-tip listener
    	// see it even if the id below is unknown and the method returns early.
    	tipAtual = qualTip;
    	
    	// The counter is 1-based. For example, position 2 of the six-tip compact sequence reads
    	// "3", then the separator, then "6".
    	tvTipAtual.setText(tipAtual+1 + " " + getStringDeOf() + " " + sequenciaAtual.length); 
		
		
		// When true, setPosBalaoEArrow sizes the balloon height from the anchor's on-screen top
		// rather than from a dimension resource; this happens only on screens where ehTela7Mais is
		// false.
		boolean alturaMathAnchorBalao = !ehTela7Mais();
    
    	// Defaults: a left factor of 0.5 centres the balloon on the anchor, a top factor of 0 puts
    	// the balloon's bottom at the anchor's top, and an arrow factor of 0.5 adds half the
    	// anchor width to the arrow offset.
    	float porcEsqBalao = 0.5f,
    		  porcCimaBalao = 0f,
    		  
    		  porcArrowView = 0.5f;
    	
    	int larguraResId,
    		  alturaResId;
    	
    	int tituloResId,
    		expResId,
    		okBtnResId;
    	
    	View viewAncora;
    
    	// Chooses the axis of the backdrop gradient in exibirFundoFoco: true gives a clear
    	// vertical band at the anchor's x, false gives a clear horizontal band at its y.
    	boolean ehVertical = true;
    	
    	
    	//--------------------------------------------------------------------
    	if ( sequenciaAtual == seqTipsPCCompacto ) {
	    	
            if ( qualTip == TIP_MOVER_TECLADO ) {
	    		
	    		viewAncora = ObvaVoActivity.thiz.PCC.mtvSlider;
	    		
		    	tituloResId =  isChromaticAc() ? R.string.scMoverTecladoTituloBotoneiras : R.string.scMoverTecladoTitulo;
		    	expResId =     isChromaticAc() ? R.string.scMoverTecladoExpBotoneiras : R.string.scMoverTecladoExp;
		    	okBtnResId = R.string.scMoverTecladoBtn;
		    			   	
		    	larguraResId = R.dimen.larguraTipBalMoverTeclado;
		    	alturaResId = R.dimen.alturaTipBalMoverTeclado;
	    		
	    		porcEsqBalao = 0.5f;
	    		
	    		
	    	} else {
	    		if ( qualTip == TIP_GRAVACAO_REP ) {
		    		viewAncora = ObvaVoActivity.thiz.PCC.btnRec;
			    	
			    	tituloResId = R.string.scGravRepTitulo;
			    	expResId = R.string.scGravRepExp;
			    	okBtnResId = R.string.scGravRepBtn;
			    	
			    	larguraResId = R.dimen.larguraTipBalGravRep;
			    	alturaResId = R.dimen.alturaTipBalGravRep;
		    		
		    		porcEsqBalao = 0.65f;
		    		// A negative arrow factor moves the arrow left of the default. For an anchor
		    		// 100 px wide it adds -5 px to the arrow's left margin instead of the default
		    		// +50 px.
		    		porcArrowView = -0.05f;
	    			
	    		} else {
		    		if ( qualTip == TIP_AUTOBASS ) {
			    		viewAncora = ObvaVoActivity.thiz.PCC.btnAutobass;
				    	
				    	tituloResId = R.string.scAutoBassTitulo;
				    	expResId = R.string.scAutoBassExp;
				    	okBtnResId = R.string.scAutoBassBtn;
				    			   	
				    	
				    	larguraResId = R.dimen.larguraTipBalAutoBass;
				    	alturaResId = R.dimen.alturaTipBalAutoBass;
			    		
			    		porcEsqBalao = 0.75f;
			    		
		    		} else {
		    			if ( qualTip == TIP_EXPANDIR_PC ) {
				    		viewAncora = ObvaVoActivity.thiz.PCC.btnExpandir;
					    	
					    	tituloResId = R.string.scExpandirPCTitulo;
					    	expResId =     isChromaticAc() ? R.string.scExpandirPCExpBotoneiras : R.string.scExpandirPCExp;
					    	okBtnResId = R.string.scExpandirPCBtn;
					    			   	
					    	larguraResId = R.dimen.larguraTipBalExpandirPC;
					    	alturaResId = R.dimen.alturaTipBalExpandirPC;
				    		
				    		porcEsqBalao = 0.35f;
				    		
				    	} else {
				    		if (qualTip == TIP_CONFIG_GERAIS ) {
					    		viewAncora = ObvaVoActivity.thiz.PCC.btnConfiguracoes;
						    	
						    	tituloResId = R.string.scConfigGeraisTitulo;
						    	expResId =     isChromaticAc() ? R.string.scConfigGeraisExpBotoneiras : R.string.scConfigGeraisExp;
						    	okBtnResId = R.string.scConfigGeraisBtn;
						    			   	
						    	larguraResId = R.dimen.larguraTipBalConfigGerais;
						    	alturaResId = R.dimen.alturaTipBalConfigGerais;
					    		
					    		porcEsqBalao = 0.35f;
					    		
					    	} else {
					    		if ( qualTip == TIP_AASTORE ) {
						    		viewAncora = ObvaVoActivity.thiz.PCC.btnAAStore;
							    	
							    	tituloResId = R.string.scAAStoreTitulo;
							    	expResId = R.string.scAAStoreExp;
							    	okBtnResId = R.string.scAAStoreBtn;
							    			   	
							    	larguraResId = R.dimen.larguraTipBalAAStore;
							    	alturaResId = R.dimen.alturaTipBalAAStore;
							    	
						    		porcEsqBalao = 0.25f;
					    		} else {
					    			// An id with no matching branch shows nothing: the counter is
					    			// already updated, but the balloon stays in whatever state it
					    			// was in.
					    			return;
					    		}
				    		}
				    	}
		    		}
	    		}
		    }
	    	
    	//--------------------------------------------------------------------
    	} else {
        	if ( sequenciaAtual == seqTipsPainelCentral ) {
    	    	if ( qualTip == TIP_CONFIG_BAIXOS ) {
    	    		viewAncora = ObvaVoActivity.thiz.PC.btnAjustesBaixos;
                    
	    	    	tituloResId = R.string.scConfigBaixosTitulo;
			    	expResId = R.string.scConfigBaixosExp;
			    	okBtnResId = R.string.scConfigBaixosBtn;
			    			   	
			    	larguraResId = R.dimen.larguraTipBalConfigBaixos;
			    	alturaResId = R.dimen.alturaTipBalConfigBaixos;
		    		
		    		porcEsqBalao = 0.25f;
		    		
		    	} else {
		    		if ( qualTip == TIP_CONFIG_TECLADO ) {
		    			viewAncora = ObvaVoActivity.thiz.PC.btnAjustesTeclado;
				    	
				    	tituloResId =  isChromaticAc() ? R.string.scConfigTecTituloBotoneiras : R.string.scConfigTecTitulo;
				    	expResId =     isChromaticAc() ? R.string.scConfigTecExpBotoneiras : R.string.scConfigTecExp; 
				    	okBtnResId = R.string.scConfigTecBtn;
				    			   	
				    	larguraResId = R.dimen.larguraTipBalConfigTec;
				    	alturaResId = R.dimen.alturaTipBalConfigTec;
			    		
			    		// A factor of 0 makes the balloon's left edge start at the anchor's
			    		// horizontal centre, before the clamp to the screen width.
			    		porcEsqBalao = 0f;
			    	} else {
			    		return;
			    	}
		    	}
    	    	
	    	//--------------------------------------------------------------------
        	} else {
        		if ( sequenciaAtual == seqTipsAjustesTeclado ) {
            		if (qualTip == TIP_PINCH_AJUSTE_TECLAS) {
        	    		viewAncora = ObvaVoActivity.thiz.painelAjustesTeclado.sliderTam;
	            		
            	    	tituloResId =  isChromaticAc() ? R.string.scPinchLargTeclasTituloBotoneiras : R.string.scPinchLargTeclasTitulo; 
            	    	expResId =     isChromaticAc() ? R.string.scPinchLargTeclasExpBotoneiras : R.string.scPinchLargTeclasExp; 
			    		
			    		porcEsqBalao = 0.5f;
			    		
	        	    	okBtnResId = R.string.scPinchLargTeclasBtn;
        			   	
	        	    	larguraResId = R.dimen.larguraTipBalPinchLargTec;
	        	    	alturaResId = R.dimen.alturaTipBalPinchLargTec;
            	    } else {
            	    	return;
            	    }
            		
            		
	            } else {
	        		if ( sequenciaAtual == seqTipsAjustesBaixos ) {
	        			
	    	    	    if (qualTip == TIP_PINCH_AJUSTE_BAIXOS) {
	            	    	viewAncora = ObvaVoActivity.thiz.painelAjustesBaixos.sliderTam;
		            		
		        	    	tituloResId = R.string.scPinchTamBaixosTitulo;
		        	    	expResId = R.string.scPinchTamBaixosExp;
				    		
				    		porcEsqBalao = 0.5f;
				    		
		        	    	okBtnResId = R.string.scPinchTamBaixosBtn;
	        			   	
		        	    	larguraResId = R.dimen.larguraTipBalPinchTamBaixos;
		        	    	alturaResId = R.dimen.alturaTipBalPinchTamBaixos;
	            	    } else {
	            	    	return;
	            	    }
	    	    	    
	        		} else {
	        			return;
	        		}
	            }

        		// Ajustes: balão acima do slider, fundo de foco horizontal
        		porcCimaBalao = 0.6f;
        		// In both adjustment sequences, a top factor of 0.6 pushes the balloon down by 60%
        		// of the anchor's height, so its bottom overlaps the slider. Turning off the
        		// screen-based height forces the dimension height on every screen, and also turns
        		// on the title margin in setTextos.
        		alturaMathAnchorBalao = false;
        		ehVertical = false;
        	}
        }

    	
    	// The title margin is applied only when the height comes from a dimension resource, which
    	// is exactly when alturaMathAnchorBalao is false.
    	setTextos(tituloResId, expResId, okBtnResId, !alturaMathAnchorBalao);
    	
    	
    	setPosBalaoEArrow(viewAncora, larguraResId, alturaResId, porcEsqBalao, porcCimaBalao, porcArrowView, alturaMathAnchorBalao);
    	
    	
    	// Made visible and relaid out with the new params first; the global-layout listener below
    	// then animates the balloon at its new place and size.
    	rlGlobalBalao.setVisibility(View.VISIBLE);
    	rlGlobalBalao.requestLayout();
    	
    	
    	final View finalViewAnchor = viewAncora;
    	final boolean ehVerticalFinal = ehVertical;
    	
    	rlGlobalBalao.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				removerGlobalLayout(rlGlobalBalao, this);
				
				exibirBalaoTip(true, new AnimationListenerAdapterUtil() {
					@Override
					public void onAnimationEnd(Animation animation) {
						// The backdrop appears only after the balloon has scaled in and its
						// children have faded in, and its own end is what turns touches back on.
						exibirFundoFoco(finalViewAnchor, ehVerticalFinal);
					}
				});
			}
		});
    }
        
    
    @Deprecated
    private ImageView criarViewExtraPinchZoom(View viewAncora) {
    	ImageView novaView = new ImageView(viewAncora.getContext());
    	
    	RelativeLayout.LayoutParams lpView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	RelativeLayout.LayoutParams lpAn = (RelativeLayout.LayoutParams) viewAncora.getLayoutParams();
    	
    	lpView.leftMargin = getTamTela().x / 2 - novaView.getDrawable().getIntrinsicWidth() / 2;
    	lpView.topMargin = lpAn.topMargin;
    	lpView.height = viewAncora.getHeight();
    	
    	novaView.setLayoutParams(lpView);
    	
    	return novaView;
    }
    
    /**
     * Returns a y offset from the view's top. A SliderRangeView supplies its own centre value, and
     * any other view uses half its height.
     */
    private int getCentroYView(View viewFocada) {
    	if ( viewFocada instanceof SliderRangeView ) {
    		return ((SliderRangeView) viewFocada).getCentroUI();
    		
    	} else {
    		return viewFocada.getHeight() / 2;
    	}
    }
    
    /**
     * Paints rlBgFoco, which fills the root, with a linear gradient centred on the anchor. raio
     * (getDp(330)) is half the gradient's length.
     */
    private void exibirFundoFoco(final View viewFocada, boolean ehVertical) {
    	float raio = getDp(330);
    	
    	// loc is a shared array from Util that every getLocationOnScreen call overwrites, so its
    	// values are copied into centroX and centroY right away.
    	viewFocada.getLocationOnScreen(loc);
    	
    	int centroX = loc[0] + viewFocada.getWidth() / 2,
    		centroY = loc[1] + getCentroYView(viewFocada);
    	
    	
    	// In vertical mode both y values are 0, so the gradient varies only along x, from
    	// centroX-raio to centroX+raio. In horizontal mode both x values are 0 and it runs along y
    	// from centroY+raio to centroY-raio; the stops are symmetric, so the direction does not
    	// matter.
    	float gradX0 = ehVertical ? centroX - raio : 0,  
    		  gradX1 = ehVertical ? centroX + raio : 0,
  			  
    		  gradY0 = ehVertical ? 0 : centroY + raio,
    		  gradY1 = ehVertical ? 0 : centroY - raio;
    	
    	
    	// The stops make both ends the darkest black, fade to clear at 45%, and rise again from
    	// 55%. The clear band is therefore 0.1 × 2·raio = 0.2·raio wide, centred on the anchor,
    	// and CLAMP keeps the end colour beyond both ends.
    	LinearGradient gradientEFEITOFUNDOsobreview = new LinearGradient(gradX0, gradY0,
    						                             				 gradX1, gradY1,
    															new int[] {	0xC4000000, 0x96000000, 0x00000000, 0x00000000, 0x96000000, 0xC4000000 }, 
    															new float[] {0, .2f, .45f, .55f, .8f, 1f},
    															Shader.TileMode.CLAMP);
		ShapeDrawable shape = new ShapeDrawable(new RectShape());
		shape.getPaint().setShader(gradientEFEITOFUNDOsobreview);
		rlBgFoco.setBackgroundDrawable(shape);
		
		rlBgFoco.setVisibility(View.VISIBLE);
		AlphaAnimation anim = new AlphaAnimation(0f, 1f);
		anim.setDuration(250);
		anim.setAnimationListener(new AnimationListenerAdapterUtil() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// Last step of each tip change: from here on, taps on next or exit are accepted
				// again.
				ObvaVoActivity.thiz.toquesPermitidos = true;
			}
		});
		rlBgFoco.startAnimation(anim);
    }

    
	
    
	//============================================================================
	// Animar - Exibir Balão Tip
	private void exibirBalaoTip(boolean abrir, final AnimationListenerAdapterUtil listener) {
		// Loads a new AnimationSet on each call and gives its scale parts an overshoot
		// interpolator with tension 3, so the balloon pops slightly past full size before
		// settling.
		AnimationSet animAbrir = (AnimationSet) AnimationUtils.loadAnimation(rlGlobalBalao.getContext(), R.anim.tip_balao_in);
		for(Animation anim : animAbrir.getAnimations()) {
			if ( anim instanceof ScaleAnimation ) {
				anim.setInterpolator(new OvershootInterpolator(3));
			}
		}
		animAbrir.setAnimationListener(new AnimationListenerAdapterUtil() {
			@Override
			public void onAnimationEnd(Animation animation) {
	    		AlphaAnimation alphaChild = new AlphaAnimation(0f, 1f);
	    		alphaChild.setDuration(200);
	    		// The caller's listener hangs on the children's fade, not on the scale, so it
	    		// fires only after the text has appeared.
	    		alphaChild.setAnimationListener(listener);
				
	    		for(int ii=0; ii < rlGlobalBalao.getChildCount(); ii++) {
	    			View view = rlGlobalBalao.getChildAt(ii);
	    			if ( view != ivArrow ) {
	    				view.setVisibility(View.VISIBLE);
	    				view.startAnimation(alphaChild);
	    			}
	    		}	    		
			}
		});
		
		
		rlGlobalBalao.startAnimation(animAbrir);
	}
    
    
    
	//============================================================================
	// Animar - Controlador
	private void animarControlador(final boolean abrir, final AnimationListenerAdapterUtil listener) {
		// Y is measured in multiples of the controller's own height. Opening moves it from 1 (one
		// full height below its slot, off the bottom edge) to 0; closing runs the reverse.
		TranslateAnimation an = new TranslateAnimation( Animation.RELATIVE_TO_SELF, 0,
														Animation.RELATIVE_TO_SELF, 0,  
														
								  						Animation.RELATIVE_TO_SELF, abrir ? 1f : 0f,
								  						Animation.RELATIVE_TO_SELF, abrir ? 0f : 1f);
		an.setDuration(300);
		
		an.setInterpolator(new InterpoladorDeceleratePlus());
		
		// Must be visible before the slide-in starts, or nothing would be drawn. On closing, it is
		// hidden only after the slide ends.
		if ( abrir ) {
			rlGlobalControlador.setVisibility(View.VISIBLE);
		}
		

		an.setAnimationListener(new AnimationListenerAdapterUtil() {
			@Override
			public void onAnimationEnd(Animation animation) {
				if ( !abrir ) {
					rlGlobalControlador.setVisibility(View.INVISIBLE);
				}
				
				if ( listener != null ) {
					listener.onAnimationEnd(animation);
				}
			}
		});
		
		rlGlobalControlador.startAnimation(an);
	}
    
	
    
	//============================================================================
	// Iniciar - Apresentação
    public void instanciarApresentacao() {
    	// Builds the full-screen introduction hidden and adds it to the root; exibirApresentacao
    	// must be called afterwards to fade it in.
    	exibindoTutorial = true;
    	
    	FrameLayout rlRoot = ObvaVoActivity.thiz.rlRootGlobal;
		
		LayoutInflater inflater = LayoutInflater.from(rlRoot.getContext());
				
		rlGlobalApresentacao = (RelativeLayout) inflater.inflate(R.layout.showcase_apresentacaoapp, null);
		
		if ( isChromaticAc() ) {
			TextView tvTitulo = (TextView) rlGlobalApresentacao.findViewById(R.id.tvTitulo);
			tvTitulo.setText(R.string.scInicialTituloBotoneirasNovoUsuario);
		}
		
		rlGlobalApresentacao.setVisibility(View.INVISIBLE);
		rlGlobalApresentacao.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
			
    	setDesabilitarSplitMotionVidaLoka(rlGlobalApresentacao, false);
		
    	
    	
    	
		Button btnOk = (Button)rlGlobalApresentacao.findViewById(R.id.btnOkShowcase);
		TextView tvBtnCancelar = (TextView)rlGlobalApresentacao.findViewById(R.id.btnCancelarShowcase);
		
		// Underlines the whole cancel text by wrapping its current text in a span from 0 to its
		// length.
		SpannableString textoSublinhado = new SpannableString(tvBtnCancelar.getText());
		textoSublinhado.setSpan(new UnderlineSpan(), 0, textoSublinhado.length(), 0);
		tvBtnCancelar.setText(textoSublinhado);
		
		btnOk.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				animarRlApres(rlGlobalApresentacao, false, new AnimationListenerAdapterUtil() {
					@Override
					public void onAnimationEnd(Animation animation) {
						// The tour starts only after the fade-out has removed the introduction
						// from its parent.
						iniciarSequenciaTips(seqTipsPCCompacto); // Iniciar Tour
					}
				});  //Fade out
			}
		});
		
		tvBtnCancelar.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				animarRlApres(rlGlobalApresentacao, false, null);  //Fade out
				
				exibindoTutorial = false;
	        	
	            // Cancelling saves the same flag that finalizarSequenciaTips saves for the compact
	            // sequence, so skipping and finishing the tour are recorded the same way.
	            salvarConfigPref("exibiuTipsPainelCentral", true);
			}
		});
		
		Util.aa().addViewAoRootGlobal(rlGlobalApresentacao);
	}
    
    /**
     * Needs instanciarApresentacao to have run first, because rlGlobalApresentacao is null until
     * then.
     */
    public void exibirApresentacao() {
		rlGlobalApresentacao.setVisibility(View.VISIBLE);
		animarRlApres(rlGlobalApresentacao, true, null); //Fade in
    }
    
    private void animarRlApres(final View v, boolean exibir, final AnimationListenerAdapterUtil listener) {
		// A single alpha animation in either direction: 0 to 1 when showing, 1 to 0 when hiding,
		// over 300 ms.
		AlphaAnimation animFadeOut = new AlphaAnimation(exibir ? 0f : 1f, exibir ? 1f : 0f);
		animFadeOut.setDuration(300);
		
		if ( exibir ) {
			animFadeOut.setAnimationListener(listener);
			
		} else {
			animFadeOut.setAnimationListener(new AnimationListenerAdapterUtil() {
				@Override
				public void onAnimationEnd(final Animation animation) {
					v.post(new Runnable() {		
						@Override
						public void run() {
							// When hiding, the view is removed from its parent in a posted
							// runnable, so the removal happens after the animation callback and
							// not inside it. The caller's listener runs only after the removal.
							ViewGroup rl = (ViewGroup) v.getParent();
							rl.removeView(v);
							
							if ( listener != null ) {
								listener.onAnimationEnd(animation);
							}
						}
					});
					
				}
			});
		}
		
		v.startAnimation(animFadeOut);
    }
    
    
    
	//============================================================================
	// Fechar Balão
	private void fecharBalao(final AnimationListenerAdapterUtil listener) {
		// Replaces the listener on the shared close animation. When it ends, the balloon and its
		// non-arrow children are hidden again, restoring the state that the next opening expects.
		animFecharBalaoTip.setAnimationListener(new AnimationListenerAdapterUtil() {
			@Override
			public void onAnimationEnd(Animation animation) {
				rlGlobalBalao.setVisibility(View.INVISIBLE);
				
	    		for(int ii=0; ii < rlGlobalBalao.getChildCount(); ii++) {
	    			View view = rlGlobalBalao.getChildAt(ii);
	    			if ( view != ivArrow ) {
	    				view.setVisibility(View.INVISIBLE);
	    			}
	    		}

				if ( listener != null )
					listener.onAnimationEnd(animation);
			}
		});
		rlGlobalBalao.startAnimation(animFecharBalaoTip);
		
	
		// The backdrop fade starts at the same moment as the balloon's close and runs alongside
		// it.
		animarFecharFundo();
	}
	
	private void animarFecharFundo() {
		AlphaAnimation animFadeOut = new AlphaAnimation(1f, 0f);
		animFadeOut.setDuration(250);
		// fillAfter keeps the backdrop at alpha 0 after the fade; the next exibirFundoFoco starts
		// a new 0-to-1 animation that replaces it.
		animFadeOut.setFillAfter(true);
		
		animFadeOut.setAnimationListener(new AnimationListenerAdapterUtil() {
			@Override
			public void onAnimationEnd(Animation animation) {
				rlBgFoco.setVisibility(View.INVISIBLE);
				
				// If a View is stored as the backdrop's tag, it is removed from the backdrop as a
				// child, in a posted runnable.
				if ( rlBgFoco.getTag() != null ) {
					rlBgFoco.post(new Runnable() {			
						@Override
						public void run() {
							rlBgFoco.removeView((View) rlBgFoco.getTag());
						}
					});				
				}
			}
		});
		rlBgFoco.startAnimation(animFadeOut);
	}
    
    
    //============================================================================
	// Defini Posição Balão e Arrow
	private void setPosBalaoEArrow(View viewAnchor, int larguraResId, int alturaResId, 
								   float porcEsqBalao, float porcCimaBalao, float porcArrowView,
								   boolean alturaMathAnchorBalao) {
		// Works out the balloon's size and position from the anchor's on-screen location, then
		// hands pixel values to the overload that writes the layout params.
		viewAnchor.getLocationOnScreen(loc);
		
    	ivArrow.setVisibility(View.VISIBLE);

		// Width always comes from the dimension resource. The height depends on the screen: on
		// screens where ehTela7Mais is false and the screen-based mode is on, it is the anchor's
		// top plus getDp(15), so the balloon fills the screen down to the anchor.
		float larguraBalão = viewAnchor.getResources().getDimension(larguraResId),
			  
			  alturaBalão = ehTela7Mais()
			  				? viewAnchor.getResources().getDimension(alturaResId) 
			  				: alturaMathAnchorBalao ? loc[1] + getDp(15)
			  										: viewAnchor.getResources().getDimension(alturaResId)
			  				;

		// Clamped to [0, screen width - balloon width]. For example, with an anchor at x=400 and
		// 100 px wide, a balloon 300 px wide, a factor of 0.5 and a screen 1080 px wide: 400 - 150
		// + 50 = 300, within [0, 780]. The balloon then spans 300 to 600, centred on the anchor's
		// centre at 450.
		int	  esquerda = Math.round(Math.max(0f,
		        							Math.min(getTamTela().x - larguraBalão, 
		        									 loc[0] - larguraBalão * porcEsqBalao + viewAnchor.getWidth() / 2)));
		// Places the balloon's bottom at the anchor's top plus the factor times the anchor's
		// height. In the screen-based height mode this works out to -getDp(15), so the balloon
		// starts just above the top of the screen.
		int
		      topView = Math.round(loc[1] - alturaBalão + viewAnchor.getHeight() * porcCimaBalao);

		// The arrow's margin is relative to the balloon. For example, with an anchor at x=400,
		// esquerda=300, an arrow 40 px wide and right padding of 10: 400 - 300 - 20 - 10 = 70. The
		// default factor of 0.5 on a 100 px anchor then adds 50, giving 120.
		int larguraArrow = lpIvArrow.width,
			leftImv = loc[0] - esquerda - larguraArrow / 2 - rlGlobalBalao.getPaddingRight();
		
			  
		
		setPosBalaoEArrow(viewAnchor, esquerda, topView, Math.round(larguraBalão), 
				          Math.round(alturaBalão), Math.round(leftImv + viewAnchor.getWidth() * porcArrowView));
	}
	
	@SuppressWarnings("unused")
	private void setPosBalaoEArrowOLD(View viewAnchor, int larguraResId, int alturaResId, float porcEsqBalao, float porcCimaBalao, float porcArrowView) {
		  viewAnchor.getLocationOnScreen(loc);
			
		  float larguraBalão = rlGlobalBalao.getResources().getDimension(larguraResId),
				  
				  alturaBalão = ehTela7Mais() ? rlGlobalBalao.getResources().getDimension(alturaResId)
		 		  	                          : loc[1];
		
		  float esquerda = Math.max(0f,
	        						Math.min(getTamTela().x - larguraBalão, 
	        								 loc[0] - larguraBalão * porcEsqBalao + viewAnchor.getWidth() / 2));
			  
		  lpRlGlobalBalao.leftMargin = Math.round(esquerda);
		  lpRlGlobalBalao.topMargin = Math.round(loc[1] - alturaBalão * porcCimaBalao);
		  lpRlGlobalBalao.width = Math.round(larguraBalão);
		  lpRlGlobalBalao.height = Math.round(alturaBalão);
			  
		  int larguraArrow = lpIvArrow.width,
			  leftImv = loc[0] - lpRlGlobalBalao.leftMargin - larguraArrow / 2 - rlGlobalBalao.getPaddingRight();
			  
		  lpIvArrow.leftMargin = Math.round(leftImv + viewAnchor.getWidth() * porcArrowView);
	}

	/**
	 * Writes straight into the live params of the balloon and arrow; the change shows up only
	 * after the requestLayout that exibirTip calls right after this.
	 */
	private void setPosBalaoEArrow(View viewAnchor,
								   int leftMarginRlGlobalBalao, int topMarginRlGlobalBalao, int widthRlGlobalBalao, int heightRlGlobalBalao,
								   int leftMarginIvArrow) {
		
		lpRlGlobalBalao.leftMargin = leftMarginRlGlobalBalao;
		lpRlGlobalBalao.topMargin  = topMarginRlGlobalBalao;
		lpRlGlobalBalao.width  = widthRlGlobalBalao;
		lpRlGlobalBalao.height = heightRlGlobalBalao;
			  
		
		lpIvArrow.leftMargin = leftMarginIvArrow;
	}
	
	
	/**
	 * The title margin is set only when the flag is true; otherwise the title keeps its current
	 * margin. The OK text is optional in the layout, so it is null-checked.
	 */
	private void setTextos(int tituloResId, int expResId, int okBtnResId, boolean usarMarginTopTvTitulo) {
		if ( usarMarginTopTvTitulo ) {
			RelativeLayout.LayoutParams lpTvTitulo = (RelativeLayout.LayoutParams) tvTitulo.getLayoutParams();
			lpTvTitulo.topMargin = tvTitulo.getResources().getDimensionPixelSize(R.dimen.marginTopTituloBalaoTip);
			
			tvTitulo.requestLayout();
		}
		
    	tvTitulo.setText(tituloResId);
    	tvExplicacao.setText(expResId);
    	
    	if ( tvBtnOk != null ) {
        	tvBtnOk.setText(okBtnResId);
    	}
	}
	

	/**
	 * Reads resources through rlGlobalBalao, so it needs instanciarViewBalao to have run, which
	 * iniciarSequenciaTips ensures before the first exibirTip.
	 */
	private String getStringDeOf() {
		if ( strDeOf == null )
			strDeOf = rlGlobalBalao.getResources().getString(R.string.scControladorTipStrDeOf);
		
		return strDeOf;
	}
}
