package com.obvavo.app.tiles.model;

/**
 * Public-field holder for moedas, id and nome, with no validation or defaults.
 */
public class ProfilePlayer {

    public int moedas;
    public String id;
    public String nome;
}
