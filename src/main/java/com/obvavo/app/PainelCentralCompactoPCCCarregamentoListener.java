/*
 * Handles the end of tile music loading. It logs whether loading succeeded along with the message.
 * If the dashboard activity exists and loading succeeded, it refreshes the dashboard's music
 * pager; otherwise nothing is refreshed.
 */
package com.obvavo.app;

import com.obvavo.activity.DashboardActivityInterna;
import com.obvavo.app.util.Util;
import com.obvavo.app.view.AbstractActivityInternaView;

class PainelCentralCompactoPCCCarregamentoListener implements GerenciadorTiles.CarregamentoMusicasTilesListener {

	@Override
	public void onFimCarregamento(boolean ok, String msg) {
		Util.log("onFimCarregamento() sucesso: "+ok+", msg: "+msg);
		if (Util.getObvaVoActivity().gl.getActivity(AbstractActivityInternaView.TipoActivityInterna.DASHBOARD) != null) {
			if (ok) { // Only refresh the music pager when loading succeeded.
				 
				// The cast requires that gl return a DashboardActivityInterna for the DASHBOARD
				// type.
				DashboardActivityInterna d = (DashboardActivityInterna) 
						Util.getObvaVoActivity().gl.getActivity(AbstractActivityInternaView.TipoActivityInterna.DASHBOARD); 
				d.lPainelDir.atualizarVpMusicas();
			}  
		}
	}

}
