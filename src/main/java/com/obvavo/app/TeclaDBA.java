/*
 * A keyboard key for a bellows instrument that holds two notes, one for the opening bellows and
 * one for the closing bellows. The constructor packs both notes, their notation strings and
 * octaves into a BotaoDBACommons. That object then serves the sound-bank key, the bellows stream
 * id and part of the press handling. The key's display type is marked when both display notes
 * match, and that type later picks drawables and sizes from the layout configuration.
 */
package com.obvavo.app;

import android.content.Context;

import com.obvavo.activity.ObvaVoActivityExtensionImpl;
import com.obvavo.app.teoriamusical.NotaMusicalHolder;
import com.obvavo.app.util.Util;

public class TeclaDBA extends AbstractBotaoDBA implements IBotaoDBA {

	public BotaoDBACommons botaoDBACommons;

	public TeclaDBA(Context ctx, AbstractComponenteSonorizador pai,
			String[] notacoesNotaExibirNotas, int numero,
			ObvaVoActivityExtensionImpl.PairNotaMusicalHolder notasExibir) {

		super(ctx, pai, notacoesNotaExibirNotas, numero, null);

		NotaMusicalHolder notaMusicalHolderFechando = notasExibir
				.getNotaMusicalHolderFechando();
		NotaMusicalHolder notaMusicalHolderAbrindo = notasExibir
				.getNotaMusicalHolderAbrindo();

		// The opening note supplies the commons' sound-bank key, while each notation string is
		// rendered once here with the notation in force at construction.
		botaoDBACommons = new BotaoDBACommons(
				TecladoConfigurationNovo
						.converterNotaHolderToSoundbankKey(notaMusicalHolderAbrindo),
				notaMusicalHolderAbrindo.notaMusicalS
						.toNotacaoString(pai.getLayoutConfiguration().tipoNotacao),
				notaMusicalHolderFechando.notaMusicalS
						.toNotacaoString(pai.getLayoutConfiguration().tipoNotacao),
				notaMusicalHolderAbrindo.notaMusicalS,
				notaMusicalHolderFechando.notaMusicalS,
				notaMusicalHolderAbrindo.oitava,
				notaMusicalHolderFechando.oitava,
				null,
				null);

		// The inherited key comes from the closing note, so this field and the commons carry
		// different keys, one per note.
		this.soundBankKey = TecladoConfigurationNovo
				.converterNotaHolderToSoundbankKey(notaMusicalHolderFechando);

		// Equal display notes give TECLADBA_MARCADA; for example, the same note in both bellows
		// directions marks the key.
		this.tipo = (botaoDBACommons.notaExibirAbrindoFole.equals(botaoDBACommons.notaExibirFechandoFole)) ? Tipo.TECLADBA_MARCADA
				: Tipo.TECLADBA_NORMAL;
	}

	@Override
	public String getSoundBankKey() {
		return botaoDBACommons.getSoundBankKey(this);
	}

	@Override
	public void setTipoResource(boolean ehPressionar, boolean ehHightLight) {
		// The cast requires the parent's configuration to be a TecladoConfigurationNovo, or a
		// ClassCastException is thrown.
		final TecladoConfigurationNovo conf = (TecladoConfigurationNovo) pai
				.getLayoutConfiguration();
		// The highlight flag matters only when pressing; released keys always get the plain white
		// or black drawable.
		if (ehPressionar) {
			if (tipo.isTeclaBranca())
				setImageDrawable((ehHightLight) ? conf.dTeclaBrancaPressHighlight
						: conf.dTeclaBrancaPress);
			else
				setImageDrawable((ehHightLight) ? conf.dTeclaPretaPressHighlight
						: conf.dTeclaPretaPress);
		} else {
			if (tipo.isTeclaBranca())
				setImageDrawable(conf.dTeclaBrancaSolta);
			else
				setImageDrawable(conf.dTeclaPretaSolta);
		}

	}

	@Override
	public float[] getPan() {
		return Util.aa().soundBank.panVolumeTeclado;
	}

	@Override
	public float getLarguraTocavel() {
		return pai.getLayoutConfiguration().getLarguraBotao(tipo);
	}

	@Override
	public float getAlturaTocavel() {
		return pai.getLayoutConfiguration().getAlturaBotao(tipo);
	}

	@Override
	float getScaleTextoExibirNotasPressionado() {
		return 0.85f;
	}

	@Override
	float getDeslocamenteTextoExibirNotasPressionado() {
		// The offset is nonzero only while tocando: 90% of the height fraction the text leaves
		// unused. For example, a height of 100 and a factor of 0.6 give 100 * 0.4 * 0.9 = 36.
		return (tocando) ? ultimoTamComputado.y *
				(1f -  pai.getLayoutConfiguration().getTextoExibirNotasInfo (this, false, false).tamanhoUtilizadoFactor.y) * 0.9f
				: 0;
	}

	@Override
	public String getNotaExibir() {
		// Rendered at each call, so the label follows the bellows and the notation of the moment.
		return (Util.aa().actExt.painelFole.fole.foleAberto ? botaoDBACommons.notaAbrindoFole : botaoDBACommons.notaFechandoFole)
				.toNotacaoString(pai.getLayoutConfiguration().tipoNotacao);
	}

	@Override
	public void pressionar(float volume, boolean porcentagem, boolean ehHightlightExterno) {
		super.pressionar (volume, porcentagem, ehHightlightExterno);
		// The base press runs first, and then the commons gets this key.
		botaoDBACommons.pressionar(this);
	}

	@Override
	public int getStreamIdModificadoPeloFole() {
		return botaoDBACommons.streamIdModificadoPeloFole;
	}

	@Override
	public void setStreamIdModificadoPeloFole(int streamIdModificadoPeloFole) {
		this.botaoDBACommons.streamIdModificadoPeloFole = streamIdModificadoPeloFole;
	}

	@Override
	public BotaoDBACommons getBotaoDBACommons() {
		return botaoDBACommons;
	}

	/**
	 * Stopping sound uses the commons' bellows stream id, while the note value uses the inherited
	 * streamID, so the two can differ.
	 */
	@Override
	public int getStreamIDPararSom() {
		return getStreamIdModificadoPeloFole();
	}

	@Override
	public int getStreamIDParaNoteValue() {
		return streamID;
	}
}
