/*
 * Maps a touch point to a button on a grid whose cells all share one touchable width and height,
 * returning null when the point falls outside. It subtracts the container's start Y and divides by
 * the row height to pick a row. It then maps that row through getIdxRealEstruturaInterna and
 * optionally mirrors it. Next it subtracts that row's own start X and divides by the cell width to
 * pick a column, optionally mirrored, before asking the subclass for the button.
 */
package com.obvavo.app;

import android.widget.RelativeLayout;

public abstract class AbstractInterceptadorBotoesSemOverlap extends IInterceptadorBotoes {


    public AbstractInterceptadorBotoesSemOverlap(RelativeLayout tecladoOuBaixaria) {
        super(tecladoOuBaixaria);
    }


    @Override
    protected Botao getBotaoInterceptado(float x, float y) {
        float alturaTocavel = getAlturaTocavelBotao();
        float startY = getPosYInicialContainer();

        y-=startY;
        if( y < 0 )
            return null;

        // Truncating division picks the row: with a row height of 60, an offset y of 130 gives row
        // 2.
        int idxRow = (int)(y/ alturaTocavel);
        int IdxFinalRow = getNumLinhas() - 1;

        if( idxRow < 0 || idxRow > IdxFinalRow )
            return null;


        int rowRealInterna = getIdxRealEstruturaInterna(idxRow);
        // Mirroring flips the index across the grid: with 4 rows, internal row 0 becomes 3 and row
        // 3 becomes 0.
        if( inverterIndiceLinha())
            rowRealInterna = IdxFinalRow - rowRealInterna;

        float large = getLarguraTocavelBotao();
        // Each row has its own start X and column count, so rows of different lengths or offsets
        // are handled.
        float startXLinha = getPosXInicialContainer(rowRealInterna);

        x-=startXLinha;
        if( x < 0 )
            return null;

        int idxCel = (int) (x / large);
        int idxCelFim = getNumCols(rowRealInterna) - 1;

        if( idxCel < 0 || idxCel > idxCelFim )
            return null;


        // The column is mirrored only after the bounds check, so the flipped index always stays
        // inside 0..idxCelFim.
        if( inverterIndiceColuna())
            idxCel = idxCelFim - idxCel;

        return getBotao(rowRealInterna, idxCel);
    }


    protected abstract int getNumLinhas();
    protected abstract boolean inverterIndiceLinha();
    protected abstract boolean inverterIndiceColuna();
    public abstract float getPosYInicialContainer();
    public abstract float getPosXInicialContainer(int iRowInterna);
    protected abstract int getNumCols(int iRowInterna);
    protected abstract Botao getBotao(int iRowInterna, int idxCel);




    protected int getIdxRealEstruturaInterna(int idxRow) {
        return idxRow;
    }

    protected abstract float getAlturaTocavelBotao();

    protected abstract float getLarguraTocavelBotao();


}
