/*
 * Base for a single bass button. Its touchable size and global volume come from the parent's
 * layout configuration and its pan from the activity's sound bank. The chord and note queries
 * answer false unless a subclass overrides them.
 */
package com.obvavo.app;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.widget.ImageView;

import com.obvavo.app.util.Util;

public abstract class AbstractBaixo extends Botao {

    /**
     * These fields are static, so one value is shared by every bass button; criarBotao applies
     * scaleType to each new button.
     */
    public static ImageView.ScaleType scaleType = ScaleType.FIT_XY;
    public static float tamFonteExibirNotas;
    public static int corTextoExibirNotasFill;
    public static int corTextoExibirNotasStroke;
    public static int paddingLargura;
    public static int paddingAltura;
    public static Typeface fonte;
    public static Paint paintFill = new Paint();
    public static Rect boundsTextoTam1 = new Rect();

    public AbstractBaixo(Context context, AbstractComponenteSonorizador pai, String[] notacoesNotaExibirNotas, int numero, Tipo tipo) {
        super(context, pai, notacoesNotaExibirNotas, numero, tipo);
    }

    @Override
    float getDeslocamenteTextoExibirNotasPressionado() {
        // The pressed note text shifts by 1 dp only while tocando is true.
        return tocando ? Util.getDp(1) : 0;
    }

    @Override
    public float getLarguraTocavel() {
        return pai.getLayoutConfiguration().getLarguraTocavelBotao();
    }

    @Override
    public float getAlturaTocavel() {
        return pai.getLayoutConfiguration().getAlturaTocavelBotao();
    }

    public boolean ehAcordeMaior() {
        return false;
    }

    public boolean ehAcordeMenor() {
        return false;
    }

    public boolean ehAcordeSetima() {
        return false;
    }

    public boolean ehNota() {
        return false;
    }

    @Override
    public float getVolumeGlobal() {
        return pai.getLayoutConfiguration().getVolumeGlobal();
    }


    @Override
    public float[] getPan() {
        return Util.getObvaVoActivity().soundBank.panVolumeBaixos;
    }

    @Override
    float getScaleTextoExibirNotasPressionado() {
        // The pressed note text is drawn at 94% of its size.
        return 0.94f;
    }

}
