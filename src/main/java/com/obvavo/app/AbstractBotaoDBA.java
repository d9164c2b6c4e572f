/*
 * Abstract Botao subtype that only forwards its constructor arguments to Botao.
 */
package com.obvavo.app;

import android.content.Context;

public abstract class AbstractBotaoDBA extends Botao {

    public AbstractBotaoDBA(Context context, AbstractComponenteSonorizador pai, String[] notacoesNotaExibirNotas, int numero, Tipo tipo) {
        super(context, pai, notacoesNotaExibirNotas, numero, tipo);
    }
}
