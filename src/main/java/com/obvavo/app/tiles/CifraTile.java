package com.obvavo.app.tiles;

import com.obvavo.app.teoriamusical.Acorde;

/**
 * Um acorde da track de cifras: comeca em tsInicio, dura duracao ms, e o ritmo dos baixos se repete
 * numRepeticoes vezes dentro dele.
 */
public class CifraTile {

    public Acorde acorde;
    public long tsInicio;
    public long duracao;
    public int numRepeticoes;

    public CifraTile(Acorde acorde, long tsInicio, long duracao, int numRepeticoes) {
        this.acorde = acorde;
        this.tsInicio = tsInicio;
        this.duracao = duracao;
        this.numRepeticoes = numRepeticoes;
    }

    @Override
    public String toString() {
        return "CifraTile{" +
                "acorde=" + acorde +
                ", tsInicio=" + tsInicio +
                ", duracao=" + duracao +
                ", numRepeticoes=" + numRepeticoes +
                '}';
    }
}
