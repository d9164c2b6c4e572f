/*
 * Returns the preference key strings and default boolean resource ids for highlighting pressed
 * keys, showing balloons over pressed keys and showing note names on the keyboard.
 */
package com.obvavo.app;

import com.obvavo.free.R;

@Deprecated
public class TecladoCommons {

    public String getKeyPrefRealcarBotoesPressionados() {
		return "realcarTeclasPressionadas";
	}

	public int getResBoolRealcarBotoesPressionadosDefault() {
		return R.bool.realcarTeclasPressionadasDefault;
	}

	protected String getKeyPrefExibirBaloesBotoesPressionados() {
		return "PREF_EXIBIR_BALOES_TECLAS_PRESSIONADAS";
	}

	protected int getResBoolExibirBaloesBotoesPressionadosDefault() {
		return R.bool.exibirBaloesTeclasPressionadasDefault;
	}

    protected int getResBoolExibirNotasDefault() {
        return R.bool.exibirNotasTecladoDefault;
    }

	protected String getKeyPrefExibirNotas() {
		return "exibirNotasTeclado";
	}
}
