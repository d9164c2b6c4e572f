/*
 * Names kinds of keys and bass buttons and offers predicates that group them: piano keys
 * (TECLA_*), DBA keys (TECLADBA_*) and the four BAIXO_* kinds. The is* checks treat a normal DBA
 * key as white and a marked one as black, while the single-constant eh* checks match exactly one
 * value.
 */
package com.obvavo.app;

public enum Tipo {
    TECLA_BRANCA, TECLA_PRETA, BAIXO_NORMAL, BAIXO_DO, BAIXO_LAB, BAIXO_MI,
    TECLADBA_NORMAL, TECLADBA_MARCADA;

    /**
     * Accepts only the two piano constants, unlike isTecla, which also accepts the DBA ones; a
     * null argument throws NullPointerException.
     */
    public static boolean ehTecla(Tipo tipo) {
        return tipo.equals(TECLA_BRANCA) || tipo.equals(TECLA_PRETA);
    }

    public static boolean ehBaixo(Tipo tipo) {
        return tipo.equals(BAIXO_NORMAL) || tipo.equals(BAIXO_DO) || tipo.equals(BAIXO_LAB) || tipo.equals(BAIXO_MI);
    }

    public boolean isTecla() {
        return isTeclaPiano() || isTeclaDBA() || isBotoneiraChromatic();
    }

    public boolean isTeclaPiano() {
        return equals(TECLA_BRANCA) || equals(TECLA_PRETA);
    }

    public boolean isTeclaDBA() {
        return equals(TECLADBA_NORMAL) || equals(TECLADBA_MARCADA);
    }

    /**
     * Matches the same two constants as isTeclaPiano.
     */
    public boolean isBotoneiraChromatic() {
        return isTeclaPiano();
    }

    public boolean isBaixo() {
        return equals(BAIXO_NORMAL) || equals(BAIXO_DO) || equals(BAIXO_LAB) || equals(BAIXO_MI);
    }

    /**
     * True for TECLA_BRANCA and TECLADBA_NORMAL, whereas ehTeclaBranca matches TECLA_BRANCA alone.
     */
    public boolean isTeclaBranca() {
        return equals(TECLA_BRANCA) || equals(TECLADBA_NORMAL);
    }

    public boolean isTeclaPreta() {
        return equals(TECLA_PRETA) || equals(TECLADBA_MARCADA);
    }

    public boolean ehTeclaBranca() {
        return equals(TECLA_BRANCA);
    }

    public boolean ehTeclaPreta() {
        return equals(TECLA_PRETA);
    }

    public boolean ehTeclaDBANormal() {
        return equals(TECLADBA_NORMAL);
    }

    public boolean ehTeclaDBAMarcada() {
        return equals(TECLADBA_MARCADA);
    }

    public boolean ehBaixoNormal() {
        return equals(BAIXO_NORMAL);
    }
    public boolean ehBaixoDo() {
        return equals(BAIXO_DO);
    }
    public boolean ehBaixoMi() {
        return equals(BAIXO_MI);
    }
    public boolean ehBaixoLab() {
        return equals(BAIXO_LAB);
    }
    public boolean ehBaixo() {
        return ehBaixo(this);
    }


}
