package com.obvavo.app.inappbilling;

import java.util.Arrays;

/**
 * Um item da loja que não é vendido sozinho (um registro ou um ritmo). Fica liberado quando é
 * fixo (vem no app), quando algum dos InApps que o contêm foi comprado, ou por um tempo depois de
 * uma liberação temporária.
 */
public class SubInApp {

    public final String subIdSku;

    /**
     * Vem instalado com o app (nos assets) e está sempre liberado.
     */
    public final boolean fixo;

    /**
     * Os InApps cuja compra libera este item.
     */
    public final InApp[] inApps;

    public final CategoriaSubInApp categoriaSubInApp;

    /**
     * Preenchido pelo InAppManager que montou o catálogo. Sem ele (ex.: preview do editor de
     * layout) apenas os fixos ficam liberados.
     */
    InAppManager inAppManager;

    public SubInApp(String subIdSku, boolean fixo, InApp[] inApps, CategoriaSubInApp categoriaSubInApp) {
        this.subIdSku = subIdSku;
        this.fixo = fixo;
        this.inApps = inApps;
        this.categoriaSubInApp = categoriaSubInApp;
    }

    public TipoLiberacao liberado() {
        if (fixo) return TipoLiberacao.LIBERADO;
        if (inAppManager == null) return TipoLiberacao.NAO_LIBERADO;
        return inAppManager.getTipoLiberacao(this);
    }

    @Override
    public String toString() {
        return "SubInApp{" + subIdSku + ", fixo=" + fixo + ", categoria=" + categoriaSubInApp
                + ", inApps=" + Arrays.toString(inApps) + "}";
    }

    public enum CategoriaSubInApp {
        REGISTROS_ACORDEON(true),
        REGISTROS_ORQUESTRAIS_TECLADO(true),
        REGISTROS_ORQUESTRAIS_BAIXOS(true),
        RITMOS(false);

        private final boolean registro;

        CategoriaSubInApp(boolean registro) {
            this.registro = registro;
        }

        public boolean isRegistro() {
            return registro;
        }

        public boolean isRitmo() {
            return !registro;
        }
    }

    public enum TipoLiberacao {
        NAO_LIBERADO,
        LIBERADO_TEMPORARIAMENTE,
        /**
         * Fixo ou comprado.
         */
        LIBERADO;

        /**
         * Pode ser usado agora, seja por compra, por ser fixo ou por liberação temporária.
         */
        public boolean apenasLiberado() {
            return this != NAO_LIBERADO;
        }
    }
}
