/*
 * Listener that receives a MusicaTiles and does nothing with it.
 */
package com.obvavo.app;

import com.obvavo.app.tiles.MusicaTiles;
import com.obvavo.app.util.Util;

class PainelCentralCompactoPCCEmptyMusicaListener implements Util.OnObjectListener<MusicaTiles> {
	@Override
	public void onObject(MusicaTiles t) {
	}
}
