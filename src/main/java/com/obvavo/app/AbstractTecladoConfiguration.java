/*
 * Keyboard variant of the button-layout configuration. It loads the top shadow in init and the six
 * key drawables (white or black, released, pressed, pressed highlight) in onInitDrawablesBotoes,
 * using resource ids supplied by subclasses. It chooses the note-label style by key colour and
 * places the note balloon over a pressed key. The remaining overrides fix the keyboard's resource
 * defaults and preference keys, and report that this layout is not a top layout.
 */
package com.obvavo.app;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.obvavo.app.util.Util;
import com.obvavo.free.R;

public abstract class AbstractTecladoConfiguration extends AbstractTecladoConfigurationAdapter
{
	public Drawable dSombraTopo;
	public Drawable dTeclaBrancaSolta;
	public Drawable dTeclaPretaSolta;
	public Drawable dTeclaBrancaPress;
	public Drawable dTeclaPretaPress;
	public Drawable dTeclaBrancaPressHighlight;
	public Drawable dTeclaPretaPressHighlight;
	/**
	 * Note-label styles for white and black keys, selected in getTextoExibirNotasInfo.
	 */
	LayoutConfiguration.TextoExibirNotasInfo txtInfoBotaoBranco;
	LayoutConfiguration.TextoExibirNotasInfo txtInfoBotaoPreto;
	public Teclado teclado;
	
	public AbstractTecladoConfiguration(Teclado teclado) 
	{
		this.teclado = teclado;
	}
	
	@Override
	public void init()
	{
		super.init();
		Context c = teclado.getContext();
		c.getResources();
		dSombraTopo = ContextCompat.getDrawable(c, R.drawable.sombra_topo_teclado_tiny);
	}

	/**
	 * Loads through the view's context, so getView must already return the attached view when this
	 * runs.
	 */
	@Override
	protected void onInitDrawablesBotoes() 
	{
		final Context c = this.getView().getContext();
		dTeclaBrancaSolta = ContextCompat.getDrawable(c,getResDwbTeclaBrancaSolta());
		dTeclaPretaSolta = ContextCompat.getDrawable(c,getResDwbTeclaPretaSolta());
		dTeclaBrancaPress= ContextCompat.getDrawable(c,getResDwbTeclaBrancaPress());
		dTeclaPretaPress= ContextCompat.getDrawable(c,getResDwbTeclaPretaPress());
		dTeclaBrancaPressHighlight = ContextCompat.getDrawable(c,getResDwbTeclaBrancaPressHighlight());
		dTeclaPretaPressHighlight = ContextCompat.getDrawable(c,getResDwbTeclaPretaPressHighlight());
	}

	
	/**
	 * Chooses only by key colour; the press and zoom flags do not affect the result.
	 */
	@Override
	public LayoutConfiguration.TextoExibirNotasInfo getTextoExibirNotasInfo(Botao b, boolean press, boolean zoom) 
	{
		LayoutConfiguration.TextoExibirNotasInfo info;
		if (b.tipo.isTeclaBranca())
			info = txtInfoBotaoBranco;
		else
			info = txtInfoBotaoPreto;
		return info;
	}

	/**
	 * Centres the balloon horizontally over the key in parent coordinates. Example: key x 100,
	 * view x 0, key width 60, balloon width 40 gives 100 + 30 − 20 = 110. Black keys move 3dp
	 * further left. Y is the same for every key and comes from getYSemInset(false).
	 */
	@Override
	protected void posicionarBalaoExibirNotas(Botao botao,GerenciadorLayout.BalaoExibirNotasHolder balao) 
	{
		float larguraBotao = getLarguraBotao(botao.tipo);
		float x = botao.getX()+getView().getX() + larguraBotao/2 - balao.balao.getLayoutParams().width/2f;
		
		
		if (botao.tipo.ehTeclaPreta())
		x-=Util.getDp(3);
		
		float y = getYSemInset(false);
			
		balao.balao.setX(x);
		balao.balao.setY(y);
	}

	public int getLarguraSombraInternaBg() {return Math.round(getLarguraBg());}
	
	@Override
	protected int getResBoolRealcarBotoesPressionadosDefault() 
	{
		return R.bool.realcarTeclasPressionadasDefault;
	}
	
	@Override public boolean isTop() {return false;}

	@Override
	protected String getKeyPrefRealcarBotoesPressionados() 
	{
		return "realcarTeclasPressionadas";
	}

	@Override
	protected int getResBoolExibirBaloesBotoesPressionadosDefault()
	{
		return R.bool.exibirBaloesTeclasPressionadasDefault;
	}
	
	abstract protected int getResDwbTeclaPretaSolta();
	abstract protected int getResDwbTeclaBrancaSolta();
	abstract protected int getResDwbTeclaPretaPress();
	abstract protected int getResDwbTeclaBrancaPress();
	abstract protected int getResDwbTeclaPretaPressHighlight();
	abstract protected int getResDwbTeclaBrancaPressHighlight();
	
	@Override public int getResBoolExibirNotasDefault(){return R.bool.exibirNotasTecladoDefault;}
	@Override public int getResBoolAtivoDefault(){return R.bool.TecladoAtivoValorDefault;}
	@Override public String getKeyPrefExibirNotas() {return "exibirNotasTeclado";}

	@Override
	public String getKeyPrefAtivo() 
	{
		return "PREF_ATIVAR_TECLADO";
	}

	@Override
	public String getKeyPrefExibirBaloesBotoesPressionados() 
	{
		return "PREF_EXIBIR_BALOES_TECLAS_PRESSIONADAS";
	}

	public Botao getBotaoByNotaExibirDEBUG(String c) 
	{
		return null;
	}

	public void onDraw(Object canvas) {}
}
