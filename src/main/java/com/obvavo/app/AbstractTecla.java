/*
 * Keyboard key button that takes its global volume and pan from the sound bank's keyboard entries
 * on ObvaVoActivity.thiz.
 */
package com.obvavo.app;

import android.content.Context;

import com.obvavo.activity.ObvaVoActivity;

abstract public class AbstractTecla extends Botao
{

	public AbstractTecla(Context context, AbstractComponenteSonorizador pai, String[] valorNotaMusical, int numero, Tipo tipo) 
	{
		super(context, pai, valorNotaMusical, numero, tipo);
		
	}

	@Override
	public float getVolumeGlobal()
	{
		return ObvaVoActivity.thiz.soundBank.volumeGlobalTeclado;
	}
	
	@Override public float[] getPan()
	{
		return ObvaVoActivity.thiz.soundBank.panVolumeTeclado;
	}
}
