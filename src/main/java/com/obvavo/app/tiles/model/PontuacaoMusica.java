package com.obvavo.app.tiles.model;

/**
 * Public-field holder pairing pontuacao with idMusica; it has no logic or validation.
 */
public class PontuacaoMusica {

    public long idMusica;
    public int pontuacao;
}
