/*
 * Turns multitouch MotionEvents into presses and releases of Botao objects, keeping one slot per
 * pointer id from 0 to 9. A down event asks the IInterceptadorBotoes for the button under the
 * pointer, stores it and adds a touch through the LayoutConfiguration. Up and cancel clear the
 * slot and remove that touch, and move slides a held pointer onto another button. Buttons in
 * auto-bass mode are pressed and released through the rhythm manager instead of the layout touch
 * count. The two arrays and idPonteirosAtivos are shared by all handlers and must stay in step per
 * pointer id.
 */
package com.obvavo.app;

import android.view.MotionEvent;

import com.obvavo.app.util.Util;

import java.util.HashSet;

public class DetectorColisaoBotoes {
	
	/**
	 * Slot i holds the button currently pressed by pointer id i, or null, and its length of 10
	 * bounds the pointer ids onTouchEvent accepts.
	 */
	public Botao[] botoesMarcadosParaSoltar = new Botao[10];
	
	/**
	 * One slot per pointer id, holding the button found under that pointer before any tile mapping.
	 */
	private Botao[] botoesInterceptadosOriginais = new Botao[10];
	
	/**
	 * ids de pointers que devem continuar o tratamento de action move
	 */
	public HashSet<Integer> idPonteirosAtivos = new HashSet<Integer>();
	
	/**
	 * When true, onActionMove returns right after the first pointer that switches button, so any
	 * later active pointers wait for the next move event.
	 */
	public boolean usarArtificioOnMove;

	LayoutConfiguration lc;
	AbstractComponenteSonorizador abstractComponenteSonorizador;
	public IInterceptadorBotoes interceptadorBotoes;
	
	public DetectorColisaoBotoes(IInterceptadorBotoes interceptadorBotoes, boolean usarArtificioOnMove, AbstractComponenteSonorizador abstractComponenteSonorizador) {
		this.interceptadorBotoes = interceptadorBotoes;
		this.usarArtificioOnMove = usarArtificioOnMove;
		
		this.abstractComponenteSonorizador = abstractComponenteSonorizador;
		lc = abstractComponenteSonorizador.getLayoutConfiguration();
	}
		
	/**
	 * Only down events return true, even when no button was hit; up, cancel and move return false
	 * even after releasing or switching a button.
	 */
	public boolean onTouchEvent(MotionEvent event, boolean toquesHabilitados) {
		if(!toquesHabilitados)
			return false;
		
		int action = event.getAction();
		
		int maskedAction = action & MotionEvent.ACTION_MASK;
		
		int pointerId = event.getPointerId(event.getActionIndex());
		
		
		// Pointer ids outside 0..9 have no slot, so the event is dropped instead of indexing past
		// the arrays.
		if(pointerId < 0 || pointerId >= botoesMarcadosParaSoltar.length)
			return false;
		
		switch (maskedAction) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
		    
			Botao botaoInterceptado = interceptadorBotoes.getBotaoInterceptado(event, pointerId);
			
		    if (botaoInterceptado != null) {
		    	
		    	// The layout is told about the touch only when a button was actually hit.
		    	abstractComponenteSonorizador.getLayoutConfiguration().fireViewOnTouchEvent(event);
		    	
		    	onColidiuTecla(botaoInterceptado, pointerId, event);
			}
		    
			return true;
        case MotionEvent.ACTION_UP: 
        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_CANCEL:
        	
        	// A cancel ends the whole gesture, so every pointer holding a button is released.
        	if(maskedAction == MotionEvent.ACTION_CANCEL) {
        		// The layout is notified at most once per cancel however many pointers are
        		// released, and not at all when none held a button.
        		boolean disparouEvento = false;
        		for(int i = 0 ; i < botoesMarcadosParaSoltar.length ; i++) {
        			if(botoesMarcadosParaSoltar[i] == null)
        				continue;
        			if(!disparouEvento) {
        				abstractComponenteSonorizador.getLayoutConfiguration().fireViewOnTouchEvent(event);
        				disparouEvento = true;
        			}
        			onSoltouTecla(botoesMarcadosParaSoltar[i], i);
        		}
        		idPonteirosAtivos.clear();
        		break;
        	}
        	
        	// Only the pointer that went up is released. If it holds no button,
        	// the event is not consumed.
        	Botao botaoQueDeveSerParado = botoesMarcadosParaSoltar[pointerId];
	    	
	    	if(botaoQueDeveSerParado == null)
	    		return false;
	    	else {
	    		
	    		abstractComponenteSonorizador.getLayoutConfiguration().fireViewOnTouchEvent(event);
				
				onSoltouTecla(botaoQueDeveSerParado, pointerId);
	    	}
        			
        	break;	
        case MotionEvent.ACTION_MOVE:
        	// The result of onActionMove is ignored here, so usarArtificioOnMove only shortens the
        	// loop.
        	onActionMove(event, abstractComponenteSonorizador);
        	break;
	    default:
	    	break;
		}
		
		return false;
	}
	
	/**
	 * Registering the pointer id is what makes onActionMove track it afterwards.
	 */
	public void onColidiuTecla(Botao botaoInterceptado, int pointerID, MotionEvent event) {		

		idPonteirosAtivos.add(pointerID);
		
		executarTeclaConfigMarcado(botaoInterceptado, pointerID, event);
	}
	
	
	/**
	 * In tile mode a neighbouring button may be pressed instead, but the button really under the
	 * pointer is kept so that moving within it is not seen as a change.
	 */
	protected void executarTeclaConfigMarcado(Botao botaoInterceptado, int idPointerDown, MotionEvent event) {
		
		Botao novoBotaoInterceptado = botaoInterceptado;
		
		botoesInterceptadosOriginais[idPointerDown] = botaoInterceptado;
		
        boolean modificarQntoPonteirosPressEPressionar = true;

		if(Util.aa().gerenciadorTiles.isInTileMode()) {
			novoBotaoInterceptado = 
					Util.aa().gerenciadorTiles.tileScreenGame
					.determinarBotaoPressionadoVizinhoTile(novoBotaoInterceptado);
			
			Util.log("novoBotaoInterceptado: "+novoBotaoInterceptado + ", botaoInterceptado: "+botaoInterceptado);
		}
		
		// Auto-bass buttons are handed to the rhythm manager and add no touch to the layout.
		if(novoBotaoInterceptado.isInAutoBass()) {
		    Util.aa().gerenciadorRitmos.onPressionouBaixoSmartBass((AbstractBaixo)novoBotaoInterceptado, idPointerDown);
		    modificarQntoPonteirosPressEPressionar = false;
		}
	
	    executarTeclaConfigMarcado(novoBotaoInterceptado, idPointerDown, event, modificarQntoPonteirosPressEPressionar);

	}
	
	protected void executarTeclaConfigMarcado(Botao novoBotaoInterceptado, int idPointerDown, MotionEvent event, boolean modificarQntoPonteriosPressEPressionar) {
    	botoesMarcadosParaSoltar[idPointerDown] = novoBotaoInterceptado; 
    	
    	if(modificarQntoPonteriosPressEPressionar) {
		    
		    // Pressure is read only when the button enables it; otherwise the touch gets full
		    // strength 1f.
		    lc.adicionarToqueAoBotao(novoBotaoInterceptado, 
		    		novoBotaoInterceptado.pressaoEstaHabilitada()? Util.safeGetPressure(event, idPointerDown) : 1f,
		    				true, lc.realcarBotoesPressionados, true);
    	}
    
	}
	
	public void onSoltouTecla(Botao botaoQueDeveSerParado, int pointerID) {
		
		idPonteirosAtivos.remove(pointerID);
		
		pararTeclaConfigMarcado(botaoQueDeveSerParado, pointerID);
	}
	
	protected void pararTeclaConfigMarcado(Botao botaoQueDeveSerParado, int idPointerDown) {

        boolean modificarQntoPonteiros = true;
        // Release mirrors the press: auto-bass buttons go to the rhythm manager and skip the
        // layout touch removal.
        if(botaoQueDeveSerParado.isInAutoBass()) {
            modificarQntoPonteiros = false;
		    Util.aa().gerenciadorRitmos.onSoltouBaixoSmartBass((AbstractBaixo)botaoQueDeveSerParado, idPointerDown);
		}

		pararTeclaConfigMarcado(botaoQueDeveSerParado, idPointerDown, modificarQntoPonteiros);
		
	}
	
	protected void pararTeclaConfigMarcado(Botao novoBotaoInterceptado, int idPointerDown, boolean modificarQntoPonteriosPressESoltar) {
		
		// The touch removed is the one stored in the slot, which is the button that was actually
		// pressed after tile mapping, not necessarily the argument.
		Botao botaoSalvoAnteriormente = botoesMarcadosParaSoltar[idPointerDown];
		
		botoesMarcadosParaSoltar[idPointerDown] = null;			
		
		if(modificarQntoPonteriosPressESoltar) {
			lc.removerToqueNoBotao(botaoSalvoAnteriormente);
		}
	
	}
		
	/**
	 * Lida com eventos de mudar de tecla sem soltar o dedo
	 * 
	 * @param event
	 * @param abstractComponenteSonorizador
	 */
	public boolean onActionMove(MotionEvent event, AbstractComponenteSonorizador abstractComponenteSonorizador) {
		
		// The banner state is read once per move event, not once per pointer.
		boolean bannerTelaPrincipalAdicionadoEExibindo = Util.aa().gerenciadorAds.isBannerTelaPrincipalAdicionadoEExibindo();
		
		// A pointer stopped here stays in idPonteirosAtivos with a null slot, so later moves skip
		// it until its up event removes the id.
		for (int idPonteiro : idPonteirosAtivos) {
	        
			Botao botaoQueDeveSerParado = botoesMarcadosParaSoltar[idPonteiro];

			if(botaoQueDeveSerParado != null) {
				
				if(bannerTelaPrincipalAdicionadoEExibindo && Util.intercepta(Util.aa().gerenciadorAds.lContainerBannerTelaPrincipal, event, idPonteiro, false)) {
					
					pararTeclaConfigMarcado(botaoQueDeveSerParado, idPonteiro); //parar o botao quando o ponteiro esta sobre o banner
		            continue;
				}
				
				// Buttons that forbid sliding keep sounding until the pointer goes up.
				if(!botaoQueDeveSerParado.isPermitidoOnMoveNosBotoes)
					continue;
				
				Botao botaoInterceptado = interceptadorBotoes.getBotaoInterceptado(event, idPonteiro);
				
			    // Between buttons but still inside the component, the current button keeps
			    // sounding.
			    if (botaoInterceptado == null) { //fora de botoes: parar se saiu do componente
			    	
			    	if(!Util.intercepta(abstractComponenteSonorizador, event, idPonteiro, false)) {
			    		pararTeclaConfigMarcado(botaoQueDeveSerParado, idPonteiro);
			    	}
			    	
			    	continue;			    	
				}
			    
			    // Example: pointer 2 pressed A, which tile mode mapped to A'; moving onto B gives
			    // B != A, so A' is released and B is pressed (and may be mapped again), while
			    // further moves inside A change nothing.
			    if(botaoInterceptado != botoesInterceptadosOriginais[idPonteiro]) {
			    	
			    	pararTeclaConfigMarcado(botaoQueDeveSerParado, idPonteiro);
					executarTeclaConfigMarcado(botaoInterceptado, idPonteiro, event);			    	
			    	
			    	if(usarArtificioOnMove) {
			    		return true;
			    	}
			    	
			    }


			}

		}
		
		return false;
	}
	
	/**
	 * Removal is forced only when no MIDI player is playing.
	 */
	public void removerTodosToquesForcarSeNaoTiverMidiPlayer() {
		removerTodosToques(!Util.aa().temMidiPlayerReproduzindo());
	}
	
	/**
	 * Every slot is emptied through the owning button's layout, bypassing the auto-bass handling
	 * used by normal release.
	 */
	public void removerTodosToques(boolean forcarSeParar) {
		for(int i = 0 ; i < botoesMarcadosParaSoltar.length ; i++) {

			Botao b = botoesMarcadosParaSoltar[i];

			if(b == null)
				continue;
			
			if(forcarSeParar) {
				b.pai.getLayoutConfiguration().forcarRemoverToqueNoBotao(b);
			}else {
				b.pai.getLayoutConfiguration().removerToqueNoBotao(b);
			}
			
			botoesMarcadosParaSoltar[i] = null;
		}
		
		idPonteirosAtivos.clear();
	}
	
		
}
