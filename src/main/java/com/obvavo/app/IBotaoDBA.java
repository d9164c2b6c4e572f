/*
 * Gets and sets an int stream id, and returns the button's BotaoDBACommons.
 */
package com.obvavo.app;

public interface IBotaoDBA {
	public int getStreamIdModificadoPeloFole();
	public void setStreamIdModificadoPeloFole(int streamId);
	
	public BotaoDBACommons getBotaoDBACommons();
}
