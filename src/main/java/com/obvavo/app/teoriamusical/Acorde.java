package com.obvavo.app.teoriamusical;

/**
 * Um acorde de cifra: tonica, maior ou menor, e setima opcional.
 */
public class Acorde {

    public NotaMusical notaMusical;
    public NotaMusical.GeneroAcorde generoAcorde;
    public NotaMusical.TipoSetima tipoSetima;

    public Acorde(NotaMusical notaMusical, NotaMusical.GeneroAcorde generoAcorde) {
        this(notaMusical, generoAcorde, NotaMusical.TipoSetima.NENHUM);
    }

    public Acorde(NotaMusical notaMusical, NotaMusical.GeneroAcorde generoAcorde, NotaMusical.TipoSetima tipoSetima) {
        this.notaMusical = notaMusical;
        this.generoAcorde = generoAcorde;
        this.tipoSetima = tipoSetima;
    }

    /**
     * Cifra como nas sequencias de acordes: "C", "Am", "G7", "Cm7"; setima maior como "7M".
     */
    public String toStringNotacao() {
        String ret = notaMusical.toString();
        if (generoAcorde == NotaMusical.GeneroAcorde.MENOR) {
            ret += "m";
        }
        if (tipoSetima == NotaMusical.TipoSetima.SET_MENOR) {
            ret += "7";
        } else if (tipoSetima == NotaMusical.TipoSetima.SET_MAIOR) {
            ret += "7M";
        }
        return ret;
    }
}
