/*
 * Touch interception for the bass grid, which takes touchable sizes and buttons from the
 * Baixaria's BaixariaConfigurationNovo and inverts both row and column indices.
 */
package com.obvavo.app;

import android.widget.RelativeLayout;

public abstract class AbstractInterceptadorBaixos extends AbstractInterceptadorBotoesSemOverlap {
	
	Baixaria baixaria;

    BaixariaConfigurationNovo bc;

	public AbstractInterceptadorBaixos(RelativeLayout vw) {
        super(vw);
		// vw has to be a Baixaria or the cast throws. bc is read only once, so a later replacement
		// of baixariaConfiguration is not seen, though bc.baixos is read on every lookup.
		this.baixaria = (Baixaria) vw;
        bc = baixaria.baixariaConfiguration;
	}

    @Override
    protected float getLarguraTocavelBotao() {
        return bc.getLarguraTocavelBotao();
    }

    @Override
    protected float getAlturaTocavelBotao() {
        return bc.getAlturaTocavelBotao();
    }

    @Override
    protected Botao getBotao(int idxLinha, int idxCol) {
        return bc.baixos[idxLinha][idxCol];
    }

    @Override
    protected boolean inverterIndiceLinha() {
        return true;
    }

    @Override
    protected boolean inverterIndiceColuna() {
        return true;
    }
}
