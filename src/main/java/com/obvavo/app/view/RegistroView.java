/*
 * An ImageView that draws one register (instrument sound) button. The button shows a pressed,
 * released or blocked background taken from the shared CaixaRegistros, and a mark drawn on top of
 * it. The mark is either a pair of orchestral drawables chosen by register type, or a stack of
 * four dashes with up to five circles, whose layout computarMarca works out in advance from the
 * type. init must run before drawing because onDraw reads reg, cr and the countdown holder it sets
 * up. onDraw can also shrink the mark to fit a countdown arc and adds a video icon while the
 * register's subscription is not simply unlocked.
 */
package com.obvavo.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.obvavo.app.GerenciadorLayout;
import com.obvavo.app.Registro;
import com.obvavo.app.Registro.Tipo;
import com.obvavo.app.inappbilling.InApp;
import com.obvavo.app.inappbilling.SubInApp;
import com.obvavo.app.util.Util;
import com.obvavo.free.R;

public class RegistroView extends ImageView
{
	public Registro reg;
	public CaixaRegistros cr;

	/** Indica se o registro esta ou nao pressionado */
	public boolean pressionado;
	public boolean ehTeclado;
	public boolean isShowCountdown = false;
	
	/** Indica se será desenhado as marcas do registro (symbolo da flauta, clarinete, etc) */
	public boolean desenharMarcas = true; 

	/** Força não mostrar o icone de visualizar o video */
	public boolean forcarNaoMostrarIcnVideo = false;
	
	public CountdownLiberarSubinappView.CountdownHolder countdownHolder;

	// informamos qual circulo tem que ser desenhado
	boolean temCirculoTop, temCirculoCentroMeio, temCirculoBottom, temCirculoCentroEsq, temCirculoCentroDir;

	public Drawable dMarcaOrqPress, dMarcaOrqSolto;
	
	public RegistroView(Context context, AttributeSet atts)
	{
		super(context, atts);
		// In the layout editor, a sample clarinet register is built so the preview has something
		// to draw.
		if(isInEditMode()){
			SubInApp subFake = new SubInApp("reg.tec.clarinet",
					true, new InApp[]{}, SubInApp.CategoriaSubInApp.REGISTROS_ACORDEON);
			init(new Registro(true, Registro.Tipo.CLARINET, false, "Clarinet", "Clarinet", subFake), false, false, null, new CaixaRegistros(getContext()));
		}
	}

	public RegistroView(Context context, Registro _reg, boolean _pressionado, boolean existeBloqueador, OnClickListener lTrocarRegistro, CaixaRegistros cr)
	{
		super(context);
		init(_reg, _pressionado, existeBloqueador, lTrocarRegistro, cr);
	}

	Drawable getDwbBgBloqueado(){
		return cr.dBgRegBloquadoSolto;
	}
	
	private void init(Registro _reg, boolean _pressionado, boolean bloqueado, OnClickListener lTrocarRegistro, CaixaRegistros cr)
	{
		reg = _reg;
		pressionado = _pressionado;
		this.cr = cr;

		// AA_STORE registers are tagged with an empty string, and every other register with its
		// subscription SKU id.
		setTag(reg.tipo.equals(Tipo.AA_STORE) ? "" : reg.subInApp.subIdSku);
		setScaleType(ScaleType.FIT_XY);
		// The blocked background takes precedence over the pressed state.
		setBackground(bloqueado ? getDwbBgBloqueado() : (_pressionado ? cr.dBgRegPress : cr.dBgRegSolto));
		
		//verifica se existe marca
		computarMarca();

		// A store register opens the internal store activity instead of using the register-change
		// listener passed in by the caller.
		if(reg.isAAStore()){
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v)
				{
					Util.aa().gl.iniciarActivityInterna(AbstractActivityInternaView.TipoActivityInterna.AA_STORE,
							GerenciadorLayout.getBundleParamsAAStoreHelper(0, "reg_aastore_pc"));
				}
			});
		}
		else {
			setOnClickListener(lTrocarRegistro);
		}

		//evitar som padroes de click, vai ser tocado o som de registro
		setSoundEffectsEnabled(false);

		CountdownLiberarSubinappView.CountdownHolder.PaintsHolders ph = cr
				.getPaintsHoldersCacheRegs();

		countdownHolder = new CountdownLiberarSubinappView.CountdownHolder(
				new CountdownLiberarSubinappView.AtualizarBoundsListener() {
					@Override
					public float[] getLeftTop(View view,
							CountdownLiberarSubinappView.CountdownHolder
									countdownHolder) {
						// Centers the countdown arc horizontally: left = width/2 - tamArc/2. Top
						// is getDp(28)/2 when released and getDp(24)/2 when pressed, so the arc
						// sits 2dp higher in the pressed state.
						return new float[]{
								RegistroView.this.getWidth() / 2f
										- countdownHolder.paintsHolders.tamArc / 2f,
								Util.getDp(28 - (pressionado ? 4 : 0)) / 2f
						};
					}
				}, ph);
	}

	//carrega as imagens da marca orquestral ou calcula os circulos da marca normal
	public void computarMarca(){

		// Orchestral registers load both the pressed and released images now, so drawing only has
		// to choose between them. Other registers precompute which circles to draw.
		if(reg.isOrquestral){
			dMarcaOrqPress = ContextCompat.getDrawable(getContext(), getResDrawableMarca(true));
			dMarcaOrqSolto = ContextCompat.getDrawable(getContext(), getResDrawableMarca(false));
		} else {
			calcularCirculosMarca(reg.tipo);
		}
	}

	//o conjunto de circulos entre os trascos 
	private void calcularCirculosMarca(Tipo tipo){
		// Each flag lists the types that use that circle. For example, MASTER gets the top,
		// bottom, left and right circles but not the middle one, CLARINET gets only the middle
		// circle, and VIOLIN gets only the left and right circles.
		temCirculoTop = tipo.equals(Tipo.MASTER) || tipo.equals(Tipo.HARMONIUM) || tipo.equals(Tipo.ORGAN)
		|| tipo.equals(Tipo.MUSETTE_SIMPLES) || tipo.equals(Tipo.OBOE) || tipo.equals(Tipo.PICCOLO) ? true : false;
		temCirculoCentroMeio = tipo.equals(Tipo.MUSETTE_DUPLO) || tipo.equals(Tipo.BANDONEON) ||
		tipo.equals(Tipo.HARMONIUM) || tipo.equals(Tipo.OBOE) || tipo.equals(Tipo.CLARINET) ? true : false;
		temCirculoBottom = tipo.equals(Tipo.MASTER) || tipo.equals(Tipo.BASSOON) || tipo.equals(Tipo.SAXOFONE) || 
		tipo.equals(Tipo.BANDONEON) || tipo.equals(Tipo.ACCORDION) || tipo.equals(Tipo.HARMONIUM) || 
		tipo.equals(Tipo.ORGAN) ? true : false;
		temCirculoCentroEsq = tipo.equals(Tipo.MASTER) || tipo.equals(Tipo.MUSETTE_DUPLO) || 
		tipo.equals(Tipo.ACCORDION) || tipo.equals(Tipo.MUSETTE_SIMPLES) || tipo.equals(Tipo.VIOLIN) ? true : false; 
		temCirculoCentroDir = tipo.equals(Tipo.MASTER) || tipo.equals(Tipo.MUSETTE_DUPLO) ||
		tipo.equals(Tipo.SAXOFONE) || tipo.equals(Tipo.ACCORDION) || tipo.equals(Tipo.MUSETTE_SIMPLES)
		|| tipo.equals(Tipo.VIOLIN) ? true : false;
	}

	// ===================================
	// 			Metodos Publicos
	// ===================================

	public boolean isEstadoPressionado() {return pressionado;}
	
	public void setarEstadoPressionado(boolean val)
	{
		pressionado = val;
		setBackground(pressionado ? cr.dBgRegPress : cr.dBgRegSolto);
	}
	
	/**
	 * Unblocking restores the background for the pressed state the view already had.
	 */
	public void setarEstadoBloqueado(boolean val)
	{
		if(val){
			setBackground(getDwbBgBloqueado());
		}else{
			setarEstadoPressionado(pressionado);
		}
	}
	
	public void setDesenharMarcas(boolean val)
	{
		desenharMarcas = val;
		invalidate();
	}

	// ===================================
	// 			Metodos Protegidos
	// ===================================

	@Override protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if(desenharMarcas){
			// While a countdown shows, everything drawn up to the matching restore is shrunk to
			// 85%, anchored at the bottom center, to leave room for the arc above.
			if (isShowCountdown) {
				canvas.save();
				canvas.scale(0.85f, 0.85f, getWidth() / 2, getHeight());
			}

			//desenha a marca no centro da imagem do registro
			if(!Util.ehTela7Mais()){
				// Screens for which ehTela7Mais is false draw the mark at 87% around the view's
				// center. When isDBA is true, the mark is also moved up 5dp.
				canvas.save();
				canvas.scale(0.87f, 0.87f, getWidth() / 2f, getHeight() / 2f);
				if(Util.isDBA()) {
					canvas.translate(0f, -Util.getDp(5));
				}
			}

			if(reg.isOrquestral){
				desenharMarcaOrquestral(canvas);
			} else{
				desenharMarcaNormal(canvas);
			}

			// The inner transform is undone before the countdown's, so the saves and restores stay
			// paired.
			if(!Util.ehTela7Mais()){
				canvas.restore();
			}

			if (isShowCountdown) {
				canvas.restore();
				// The arc is drawn after both restores, so it is not scaled.
				countdownHolder.draw(canvas, this);
			}
		}

		// The video icon is drawn outside the mark transforms and even when marks are turned off.
		if(!forcarNaoMostrarIcnVideo && reg.subInApp!= null && !reg.subInApp.liberado().apenasLiberado()) {
			desenharIcnVideo(canvas);
		}

	}

	//metodo usado para destacar a marca normal, como flauta, tuba etc.
	protected void desenharMarcaNormal(Canvas canvas)
	{
		if(reg.tipo.equals(Tipo.AA_STORE))
		{
			desenharMarcaOrquestral(canvas);
			return;
		}

		boolean pressionado = isEstadoPressionado();
		int alturaTracosSoltos = cr.dTracoSoltoCinza.getIntrinsicHeight();
		int valorPressionado = pressionado ? Util.getDp(3) : 0;

		//obtem o diametro do circulo, que e sempre uma bola
		int diametroCirculo = (pressionado ? cr.dCirculoAzul : cr.dCirculoSoltoCinza).getIntrinsicWidth();
		// This is the left edge that centers a circle horizontally, not its center.
		int centroCirculoX = (getWidth() / 2) - (diametroCirculo / 2);
		//O primeiro traco fica no topo da imagem (rect)
		int y1 = Util.getDp(pressionado ? 26 : 31) - valorPressionado;
		//CIRCULO TOP
		//circulo abaixo do primeiro traco
		if(temCirculoTop){
			desenharCirculo(canvas, y1 + alturaTracosSoltos -
					(pressionado ? Util.getDp(1) : 0),
					centroCirculoX, pressionado);
		}
		//0 traco do meio fica acumalativo ao traco do topo
		int y2 = y1 + Util.getDp(pressionado ? 12 : 13);
		//CIRCULO DO MEIO
		int yCirculoCentro = y2 + alturaTracosSoltos + (pressionado ? 0 : valorPressionado);
		if(temCirculoCentroMeio){
			//circulo centro abaixo em cima da linha central
			desenharCirculo(canvas, yCirculoCentro,
					centroCirculoX, pressionado);
		}
		//CIRCULO DA ESQUERDA/DIREITA
		//se o acima tiver tambem, diminui a distancia
		int distColunaCirculoXCentro = Util.getDp(temCirculoCentroMeio ? 12 : 8);
		if(temCirculoCentroEsq){
			desenharCirculo(canvas, yCirculoCentro,
					centroCirculoX - distColunaCirculoXCentro, pressionado);
		}
		if(temCirculoCentroDir){
			desenharCirculo(canvas, yCirculoCentro,
					centroCirculoX + distColunaCirculoXCentro, pressionado);
		}

		//o traco do meio fica abaixo do circulo do meio
		int y3 = y2 + Util.getDp(14);
		//CIRCULO BOTTOM
		if(temCirculoBottom){
			//o circulo do fundo fica acima do ultimo traco
			desenharCirculo(canvas, pressionado ? y3 + alturaTracosSoltos - Util.getDp(1) : y3 + alturaTracosSoltos + valorPressionado,
					centroCirculoX, pressionado);
		}
		//o ultimo traco fica abaixo do traco do meio
		int y4 = y3 + Util.getDp(12);

		// The dashes are drawn after the circles, so they paint over any overlap. The outer two
		// rows use the short width.
		desenharTraco(canvas, y1, true, pressionado);
		desenharTraco(canvas, y2, false, pressionado);
		desenharTraco(canvas, y3, false, pressionado);
		desenharTraco(canvas, y4, true, pressionado);
	}

	//desenha a imagem da marca centralizada horizontalmente
	protected void desenharMarcaImagem(Canvas c, Drawable dMarcaNaoPressionado, Drawable dMarcaPress, boolean pressionado)
	{
		Drawable dMarcaSelecionada = pressionado ? dMarcaPress : dMarcaNaoPressionado;
		// The pressed image starts 6dp higher (21 against 27) and is centered horizontally on the
		// view.
		int y = Util.getDp(pressionado ? 21 : 27);
		//w = largura
		int sw = (int) (dMarcaSelecionada.getIntrinsicWidth() * Math.round(Util.ehTela7Mais() ? 1f : 0.9f));
		int sh = (int) (dMarcaSelecionada.getIntrinsicHeight() * Math.round(!Util.ehTela7Mais() ? 0.9f : 1f));
		int x = getWidth()/2 - (sw / 2);
		dMarcaSelecionada.setBounds(x, y, x + sw, y + sh);
		dMarcaSelecionada.draw(c);
	}

	//desenha a marca independente dos trascos
	protected void desenharMarcaOrquestral(Canvas canvas)
	{
		desenharMarcaImagem(canvas, dMarcaOrqSolto, dMarcaOrqPress, isEstadoPressionado());
	}

	//desenha os trascos, se houver
	protected void desenharTraco(Canvas canvas, int y, boolean tracoPequeno, boolean pressionado)
	{
		Drawable dTraco = pressionado ? cr.dTracoAzul : cr.dTracoSoltoCinza;
		int x = getWidth() / 2;
		// Widths in dp: a short dash is 23 released or 21+8 pressed, and a long dash is 33
		// released or 31+8 pressed. Either way it is centered on width/2.
		int padrao = tracoPequeno ? (pressionado ? 21 : 23) : (pressionado ? 31 : 33);
		int largura = Util.getDp(padrao) + (!pressionado ? 0 : Util.getDp(8));
		int alturaTraco = dTraco.getIntrinsicHeight();
		dTraco.setBounds(x - (largura / 2), y, x + (largura / 2), y + alturaTraco);
		dTraco.draw(canvas);
	}

	protected Drawable getDCirculo(boolean pressionado){
		return pressionado ? cr.dCirculoAzul : cr.dCirculoSoltoCinza;
	}

	//desenha um circulo
	protected void desenharCirculo(Canvas canvas, int y, int x, boolean pressionado)
	{
		Drawable dCirculo = getDCirculo(pressionado);
		// Every circle is nudged 1dp down from the y it is given. x is its left edge, and its size
		// is the drawable's own size.
		y += Util.getDp(1);
		dCirculo.setBounds(x, y, x + dCirculo.getIntrinsicWidth(), y + dCirculo.getIntrinsicHeight());
		dCirculo.draw(canvas);
	}

	int getResDrawableMarca(boolean pressionado){
		int res = -1;
		// Each instrument's keyboard and bass variants share one mark. Types not listed return -1.
		switch (reg.tipo) {
			case ORQ_SAXOFONE_TEC:
			case ORQ_SAXOFONE_BAI:
				res = pressionado ? R.drawable.reg_marca_orq_saxofone_press_dez : R.drawable.reg_marca_orq_saxofone_solto_dois;
				break;
			case ORQ_GRANDPIANO_TEC:
			case ORQ_GRANDPIANO_BAI:
				res = pressionado ? R.drawable.reg_marca_orq_grandpiano_press : R.drawable.reg_marca_orq_grandpiano_solto;
				break;
			case ORQ_VIOLINO_TEC:
			case ORQ_VIOLINO_BAI:
				res = pressionado ? R.drawable.reg_marca_orq_violin_press : R.drawable.reg_marca_orq_violin_solto;
				break;
			case ORQ_GUITARRA_TEC:
			case ORQ_GUITARRA_BAI:
				res = pressionado ? R.drawable.reg_marca_orq_guitarra_press : R.drawable.reg_marca_orq_guitarra_solto;
				break;
			case ORQ_BASS_TEC:
			case ORQ_BASS_BAI:
				res = pressionado ? R.drawable.reg_marca_orq_bass_press : R.drawable.reg_marca_orq_bass_solto;
				break;
			case ORQ_CLARINETE_TEC:
			case ORQ_CLARINETE_BAI:
				res = pressionado ? R.drawable.reg_marca_orq_clarinete_press : R.drawable.reg_marca_orq_clarinete_solto;
				break;
			case ORQ_ELECTRICPIANO_TEC:
			case ORQ_ELECTRICPIANO_BAI:
				res = pressionado ? R.drawable.reg_marca_orq_electricpiano_press : R.drawable.reg_marca_orq_electricpiano_solto;
				break;
			case ORQ_FLAUTA_TEC:
			case ORQ_FLAUTA_BAI:
				res = pressionado ? R.drawable.reg_marca_orq_flauta_press : R.drawable.reg_marca_orq_flauta_solto;
				break;
			case ORQ_LEAD_TEC:
			case ORQ_LEAD_BAI:
				res = pressionado ? R.drawable.reg_marca_orq_lead_press : R.drawable.reg_marca_orq_lead_solto;
				break;
			case ORQ_PAD_TEC:
			case ORQ_PAD_BAI:
				res = pressionado ? R.drawable.reg_marca_orq_pad_press : R.drawable.reg_marca_orq_pad_solto;
				break;
			case ORQ_TROMPETE_TEC:
			case ORQ_TROMPETE_BAI:
				res = pressionado ? R.drawable.reg_marca_orq_trompete_press : R.drawable.reg_marca_orq_trompete_solto;
				break;
			case ORQ_VIOLAOACO_TEC:
			case ORQ_VIOLAOACO_BAI:
				res = pressionado ? R.drawable.reg_marca_orq_violaoaco_press : R.drawable.reg_marca_orq_violaoaco_solto;
				break;
			case ORQ_VIOLAONYLON_TEC:
			case ORQ_VIOLAONYLON_BAI:
				res = pressionado ? R.drawable.reg_marca_orq_violaonylon_press : R.drawable.reg_marca_orq_violaonylon_solto;
				break;
			case ORQ_VIOLONCELO_TEC:
			case ORQ_VIOLONCELO_BAI:
				res = pressionado ? R.drawable.reg_marca_orq_violoncelo_press : R.drawable.reg_marca_orq_violoncelo_solto;
				break;
			default:  
				res = -1; 
				break;
		} 
		return res;
	}

	@Override public String toString()
	{
		return reg.toString();
	}

	// ===============================================
	// 				Metodos para Countdown
	// ===============================================

	public void setCountdown(long leftTime, long totalTime) {
		if (isShowCountdown) {
			// The view redraws only while the countdown is shown and only when the holder reports
			// a change.
			if (countdownHolder.setCountdown(leftTime, totalTime)) {
				invalidate();
			}
		}
	}

	public void setShowCountdown(boolean val) {
		isShowCountdown = val;
		invalidate();
	}

	//icone de assistir video para liberar o registro
	private void desenharIcnVideo(Canvas canvas) {
		int y = Util.getDp(Util.ehTela7Mais() ? 8 : 10);

		Drawable dIcnVideo = cr.dIcnAssistirVideo;

		// On screens for which ehTela7Mais is false, the icon is drawn at 90% size and starts 4dp
		// left of the view's edge instead of 1dp.
		int sw = (int) (dIcnVideo.getIntrinsicWidth() * (Util.ehTela7Mais() ? 1f : 0.9f));
		int sh = (int) (dIcnVideo.getIntrinsicHeight() * (!Util.ehTela7Mais() ? 0.9f : 1f));

		int x = -Util.getDp(Util.ehTela7Mais() ? 1 : 4);

		dIcnVideo.setBounds(x, y, x + sw, y + sh);
		dIcnVideo.draw(canvas);
	}
}
