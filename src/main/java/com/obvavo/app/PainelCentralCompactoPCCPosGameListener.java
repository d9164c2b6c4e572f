/*
 * When given a MusicaTiles, has the activity's tiles manager show the post-game score screen for
 * it. The screen is filled with statistics from PosGamePontuacaoScreen.debugGenerateEstatisticas,
 * and the final flag is true.
 */
package com.obvavo.app;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.tiles.MusicaTiles;
import com.obvavo.app.tiles.PosGamePontuacaoScreen;
import com.obvavo.app.util.Util;

class PainelCentralCompactoPCCPosGameListener implements Util.OnObjectListener<MusicaTiles> {
	@Override
	public void onObject(MusicaTiles t) {
		ObvaVoActivity a = Util.getObvaVoActivity();
		a.gerenciadorTiles.exibirTelaPosGamePontuacao(t, PosGamePontuacaoScreen.debugGenerateEstatisticas(), true);
	}
}
