/*
 * Supplies the keyboard-specific bindings for the settings panel that AbstractPainelAjustes
 * builds. These bindings are the sound component, the keyboard pan and volume values from the
 * sound bank, the preference keys for left and right pan, and the layout, slider and string
 * resource ids. The note-display toggle is forwarded to the keyboard configuration with animation
 * on. The three move hooks do nothing here, so a subclass overrides them only if it reacts to
 * keyboard dragging.
 */
package com.obvavo.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.obvavo.app.util.Util;
import com.obvavo.free.R;

public abstract class AbstractPainelAjustesTeclado extends AbstractPainelAjustes
{
	public AbstractPainelAjustesTeclado(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
	}

	@Override
	public AbstractComponenteSonorizador getComponentSonorizador()
	{
		return Util.aa().teclado;
	}

	/**
	 * Called when a keyboard drag starts; empty unless a subclass overrides it, like the two hooks
	 * below.
	 */
	public void iniciarMoverTeclado(MotionEvent event) {}
	
	public void duranteMoverTeclado(MotionEvent event) {}

	public void pararMoverTeclado(MotionEvent event) {}
	
	@Override protected float[] getPanVolumeSoundbank(){return Util.aa().soundBank.panVolumeTeclado;}
	@Override protected float getVolumeGlobal(){return Util.aa().soundBank.volumeGlobalTeclado;}
	@Override
	protected String getPrefPanDir() {
		return "panDirTeclado";
	}
	@Override
	protected String getPrefPanEsq() {
		return "panEsqTeclado";
	}
	@Override protected void chamarAnimarExibirNotas(boolean isChecked){Util.aa().teclado.tecladoConfiguration.animarExibirNotas(isChecked, true);}
	@Override
	protected int getResourceIdContent() {
		return R.layout.layout_content_painel_ajusteteclado;
	}
	@Override
	protected int getResourceIdSbPan() {
		return R.id.sbPanTeclado;
	}
	@Override
	protected int getResIdSliderTam() {
		return R.id.sliderTamTeclas;
	}
	@Override
	protected int getResStringTitBgSliderTam() {
		return R.string.titBgSliderTamTeclado;
	}
	@Override
	protected int getResStrTitRealcarBotoesPress() {
		return R.string.tvRealcarTeclasPressionadas;
	}
	@Override
	protected float getLarguraBotao()
	{
		return Util.aa().teclado.tecladoConfiguration.getLarguraBotao(null);
	}
}
