/*
 * Adds one overlay view from Util.criarViewEsmaecer to a ViewGroup, centred horizontally, or
 * brings an existing one to the front, and removes it again.
 */
package com.obvavo.app;

import android.view.View;
import android.view.ViewGroup;

import com.obvavo.app.util.Util;

public class EsmaecableComponent {
	public ViewGroup view;
	public View ivEsmaecer;
	
	public EsmaecableComponent(ViewGroup view) {
		this.view = view;
	}
	
	public void adicionarIvEsmaecer() {
		
		if(ivEsmaecer == null) {
			ivEsmaecer = Util.criarViewEsmaecer(view);
			
			// Centering uses the container's current width: width 400 and overlay width 100 give x
			// = 150.
			ivEsmaecer.setX(view.getWidth()/2f - ivEsmaecer.getLayoutParams().width / 2f);
			
			view.addView(ivEsmaecer);	
		}else {
			ivEsmaecer.bringToFront();
		}
	}
	
	public void removerIvEsmaecer() {
		if(ivEsmaecer != null && ivEsmaecer.getParent() != null) {
			((ViewGroup)ivEsmaecer.getParent()).removeView(ivEsmaecer);
			ivEsmaecer = null;
		}
	}
}
