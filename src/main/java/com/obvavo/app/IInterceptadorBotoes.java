/*
 * Finds the Botao under a touch. The final method loads the pointer's coordinates into
 * Util.eventXY, and subclasses implement the lookup by x and y. The constructor ignores its layout
 * argument.
 */
package com.obvavo.app;

import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.obvavo.app.util.Util;

public abstract class IInterceptadorBotoes {

	public IInterceptadorBotoes(RelativeLayout tecladoOuBaixaria) {		
	}
		
	/**
	 * Util.getXY must run first, because checkEventValido and the x/y values both read the
	 * Util.eventXY it fills. Returns null when the check fails, so subclasses only receive valid
	 * points.
	 */
	public final Botao getBotaoInterceptado(MotionEvent event, int pointerId) {
		Util.getXY(pointerId, event);
		
		// só intercepta se as coordenadas lidas do evento forem válidas
		if (Util.checkEventValido()) {
			return getBotaoInterceptado(Util.eventXY[0], Util.eventXY[1]);
		}
		return null;	
	}

	protected abstract Botao getBotaoInterceptado(float x, float y);
}
