/*
 * A piano key that extends Botao. It chooses its image from the keyboard's layout configuration by
 * colour (white or black) and by state (released, pressed or highlighted). It takes its touch size
 * and inset from that configuration and its pan from the activity's sound bank. Static tables hold
 * the twelve chromatic note names in letter and solfège forms, plus the seven natural notes.
 */
package com.obvavo.app;

import android.content.Context;
import android.graphics.Canvas;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.util.Util;

public class Tecla extends Botao {
    public final String TAG;
    public static String[] TECLAS_EXIBIR_NOTAS_NOTACAO_C = new String[]{"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};
    public static String[] TECLAS_EXIBIR_NOTAS_NOTACAO_DO = new String[]{"Do", "Do#", "Re", "Re#", "Mi", "Fa", "Fa#", "Sol", "Sol#", "La", "La#", "Si"};
    public static String[] TECLAS_EXIBIR_NOTAS_NOTACAO_DO_NATURAIS = new String[]{"Do", "Re", "Mi", "Fa", "Sol", "La", "Si"};
    public int idxArrayTeclaEspecifico;

    public Tecla(Context context, AbstractComponenteSonorizador pai, String[] notacoesExibirNotas, int numero, Tipo tipo) {
        super(context, pai, notacoesExibirNotas, numero, tipo);
        TAG = getClass().getSimpleName();
    }

    public boolean ehBranca() {
        return tipo.ehTeclaBranca();
    }

    @Override
    public void setTipoResource(boolean ehPressionar, boolean ehHightLight) {
        // The cast requires the parent's layout configuration to be a TecladoConfigurationNovo. A
        // pressed key uses the highlight variant when ehHightLight is set, and a released key
        // ignores that flag.
        TecladoConfigurationNovo layoutConf = (TecladoConfigurationNovo) pai.getLayoutConfiguration();
        if (ehPressionar) {
            if (tipo.ehTeclaBranca()) {
                setImageDrawable(ehHightLight ? layoutConf.dTeclaBrancaPressHighlight : layoutConf.dTeclaBrancaPress);
            } else {
                setImageDrawable(ehHightLight ? layoutConf.dTeclaPretaPressHighlight : layoutConf.dTeclaPretaPress);
            }
        } else {
            setImageDrawable(tipo.ehTeclaBranca() ? layoutConf.dTeclaBrancaSolta : layoutConf.dTeclaPretaSolta);
        }
    }

    @Override
    float getScaleTextoExibirNotasPressionado() {
        return 0.89F;
    }

    /**
     * While the key is sounding, the note label moves 4 dp on white keys or 6 dp on black keys.
     * Otherwise the offset is 0.
     */
    @Override
    float getDeslocamenteTextoExibirNotasPressionado() {
        return tocando ? Util.getDp(ehBranca() ? 4 : 6) : 0F;
    }

    /**
     * Lets other code run Botao's onDraw directly on a given canvas.
     */
    public void superOnDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public float[] getPan() {
        return ObvaVoActivity.thiz.soundBank.panVolumeTeclado;
    }

    @Override
    public float getLarguraTocavel() {
        return pai.getLayoutConfiguration().getLarguraBotao(tipo);
    }

    @Override
    public float getAlturaTocavel() {
        return pai.getLayoutConfiguration().getAlturaBotao(tipo);
    }

    /**
     * Only white keys use the configuration's padding inset; black keys use 0.
     */
    @Override
    public float getPaddingInsetOnDraw() {
        if (ehBranca()) {
            return pai.getLayoutConfiguration().getPaddingInset();
        }
        return 0;
    }

}
