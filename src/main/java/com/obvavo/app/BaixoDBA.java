/*
 * Runs a bass button whose sound and label follow the state of the `foleAberto` flag. The
 * constructor puts the opening-side sound key and both labels into a `BotaoDBACommons`, and puts
 * the closing-side key into the inherited `soundBankKey`. `getSoundBankKey` and `getNotaExibir`
 * then ask that shared object, which picks a side on each call. On press, the superclass starts
 * the sound first, and then its stream ID is copied into the shared object.
 */
package com.obvavo.app;

import android.content.Context;

import com.obvavo.activity.ObvaVoActivityExtensionImpl;
import com.obvavo.app.util.Util;

public class BaixoDBA extends AbstractBaixo implements IBotaoDBA {
	public BotaoDBACommons botaoDBACommons;
	
	public BaixoDBA(
		Context context,
        AbstractComponenteSonorizador pai,
        String[] notacoesNotasExibirNotas,
        int numero,
        Tipo tipo,

                    ObvaVoActivityExtensionImpl.AcordeNotaHolder acordeNotaAbrindoFole,
                    ObvaVoActivityExtensionImpl.AcordeNotaHolder acordeNotaFechandoFole) {
		super(context, pai, notacoesNotasExibirNotas, numero, tipo);			
		
		// The single notes are passed as null and the octaves as -1, so this button is described
		// only by its two `AcordeNotaHolder` objects.
		botaoDBACommons = new BotaoDBACommons(
			BaixariaConfigurationNovo.getSoundBankKeyByAcordeHolder(acordeNotaAbrindoFole), //soundBankKeyAbrindoFole
			acordeNotaAbrindoFole.toNotaExibirStr(),
			acordeNotaFechandoFole.toNotaExibirStr(),
			null, //notaAbrindoFole
			null, //notaFechandoFole
			-1,
			-1,
			acordeNotaAbrindoFole,
			acordeNotaFechandoFole
		);		
		
		// The closing-side key goes into the inherited `soundBankKey`, which
		// `BotaoDBACommons.getSoundBankKey` returns whenever `foleAberto` is false.
		soundBankKey = BaixariaConfigurationNovo.getSoundBankKeyByAcordeHolder(acordeNotaFechandoFole);
	}
	
	@Override
	public void setTipoResource(boolean ehPressionar, boolean ehHightLight) {
		BaixariaConfigurationNovo layoutConfiguration = (BaixariaConfigurationNovo) pai.getLayoutConfiguration();
		
		setImageDrawable(
			ehPressionar ?
				(ehHightLight ? layoutConfiguration.dNormalPressHighlight : layoutConfiguration.dNormalPress)
			:
			layoutConfiguration.dNormalSolto
		);
	}
	
	@Override
	public String getSoundBankKey() {
		return botaoDBACommons.getSoundBankKey(this);
	}
	
	@Override
	public String getNotaExibir() {
		return botaoDBACommons.getNotaExibir();
	}

	@Override
	public int getStreamIdModificadoPeloFole() {
		return botaoDBACommons.streamIdModificadoPeloFole;
	}

	@Override
	public void setStreamIdModificadoPeloFole(int streamIdModificadoPeloFole) {
		botaoDBACommons.streamIdModificadoPeloFole = streamIdModificadoPeloFole;
	}
	
	@Override
	public BotaoDBACommons getBotaoDBACommons() {
		return botaoDBACommons;
	}
	
	/**
	 * Stopping uses the stream held in `botaoDBACommons`, which `setStreamIdModificadoPeloFole`
	 * can replace after the press. The note value still reports the `streamID` started by
	 * `pressionar`.
	 */
	@Override
	public int getStreamIDPararSom() {
		return getStreamIdModificadoPeloFole();
	}
	
	@Override
	public int getStreamIDParaNoteValue() {
		return streamID;
	}
	
	@Override
	public void pressionar(float pressaoSensor, boolean mixarPressaoComCalibracao,
			boolean ehHightLightExterno) {
		super.pressionar(pressaoSensor, mixarPressaoComCalibracao, ehHightLightExterno);
		
		// This must run after `super.pressionar` so that `streamID` already holds the new stream.
		// If the button was already playing, `super` returns early and this copies the current
		// `streamID` again.
		botaoDBACommons.pressionar(this);
	}
	
	@Override
	public boolean ehNota() {
		Util.lancarExcecao("FALTA IMPLEMENTAR O ehNota() para os Baixos do DBA em tiles");
		return super.ehNota();
	}
}
