/*
 * Manages the on-screen grid of bass buttons, which are built and held by a
 * BaixariaConfigurationNovo created through instanciarLayoutConfiguration. It lays the buttons out
 * as five rows of sixteen, where each row is pushed sideways by a fixed slant. It also offers
 * static helpers that size the bass area from screen size, resources or saved preferences. It
 * switches every button's drawable state at once. It hooks into the activity for the end of layout
 * and for its settings panel.
 */
package com.obvavo.app;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.media.SoundBank;
import com.obvavo.app.util.Util;
import com.obvavo.free.R;

import java.util.Map;

public class Baixaria extends AbstractComponenteSonorizador {
    public static final String TAG = "Baixaria";
    /**
     * Set by instanciarLayoutConfiguration, so every member that reads baixos needs that call to
     * have run first.
     */
    public BaixariaConfigurationNovo baixariaConfiguration;

    private Paint grayscalePaint;


    public Baixaria(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    private void printCodigosMidiAAEGuitarPro() {
        if (Util.isDBA()) {
            return;
        }

        AbstractBaixo[][] baixos = baixariaConfiguration.baixos;
        for (AbstractBaixo[] arrayBaixos : baixos) {
            for (AbstractBaixo baixo : arrayBaixos) {
                int codBaixoAAE = SoundBank.getCodigoMIDIByNumero(baixo.numero, false);
                for (Map.Entry<Integer, Integer> entry : ObvaVoActivity.thiz.gerenciadorRitmos.mapCodMIDIGuitarProToCodMIDIBaixos.entrySet()) {
                    int codBaixoGP = entry.getValue();
                    if (codBaixoGP == codBaixoAAE) {
                        int codGP = entry.getKey();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Applies the same pressed or released drawable to every button, row by row.
     */
    public void setEstadoDrawableTodosBaixos(boolean ehPressionar) {
        for (AbstractBaixo[] baixosArray : baixariaConfiguration.baixos) {
            for (AbstractBaixo baixo : baixosArray) {
                baixo.setTipoResource(ehPressionar, false);
            }
        }
    }

    @Deprecated
    public AbstractBaixo getBaixoByNumero(int numero) {
        // 16 baixos por linha
        int indice = numero - 1;
        // Buttons are numbered from 1, sixteen to a row; for example, numero 17 gives indice 16,
        // which is row 1, column 0.
        int indiceLinhaMatriz = indice / 16;
        int indiceColunaMatriz = indice % 16;
        return baixariaConfiguration.baixos[indiceLinhaMatriz][indiceColunaMatriz];
    }

    public static float calcPorcMaximaBaixariaStatic() {
        // Screen height times a fraction read as text from a string resource; Float.parseFloat
        // throws NumberFormatException if that text is not a number.
        return Util.tamTela.y * Float.parseFloat(Util.appCtx().getString(
                R.string.porcMaximaTelaBaixariaPodeOcupar));
    }

    public static float calcQntMaximaPixelsBaixariaBotoneiras(boolean usarPrefs) {
        // The vertical pixels left over once the keyboard's height is taken from the screen
        // height.
        float alturaTecladoBotoneiras = Teclado.calcularAlturaTecladoBotoneirasStatic(usarPrefs);
        return Util.getTamTela().y - alturaTecladoBotoneiras;
    }

    public static float calcAlturaTotalBaixariaStatic(boolean usarPrefs) {
        float alturaBaixo = 0;
        float disVerticalBaixos = 0;
        if (usarPrefs) {
            // With usarPrefs, saved values win, and the dimension resources are only the fallback
            // when no preference is stored.
            alturaBaixo = Util.configuracoesPreferences.getFloat("alturaBaixo", Util.appCtx().getResources().getDimension(R.dimen.altura_baixo));
            disVerticalBaixos = Util.configuracoesPreferences.getFloat("disVerticaBaixos", Util.appCtx().getResources().getDimension(R.dimen.distanciaVerticalBaixoDefault));
        } else {
            alturaBaixo = Util.appCtx().getResources().getDimension(R.dimen.altura_baixo);
            disVerticalBaixos = Util.appCtx().getResources().getDimension(R.dimen.distanciaVerticalBaixoDefault);
        }

        // 5 linhas de baixos
        float alturaTotalBaixaria = (alturaBaixo + disVerticalBaixos) * 5.0F - disVerticalBaixos;
        return alturaTotalBaixaria;
    }


    /**
     * Lays out five rows by sixteen columns; each row is placed from the row already placed below
     * it, so the later rows come out higher on screen.
     */
    public void reconfigurarLayoutBaixos(float posicaoXiniFrom, float posicaoYIni) {

        int inclinacaoMultiplix = 0;
        // The loops run downward because each button is placed from its neighbour at j + 1 and
        // from the button at i + 1, and both of those must already have a position.
        for (int i = 4; i >= 0; i--) {
            for (int j = 15; j >= 0; j--) {

                AbstractBaixo baixo = baixariaConfiguration.baixos[i][j];
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) baixo.getLayoutParams();
                layoutParams.width = Math.round(baixariaConfiguration.larguraBotao);
                layoutParams.height = Math.round(baixariaConfiguration.alturaBotao);
                if (j == 15) {
                    // Column 15 anchors each row, shifted by inclinacao once for every row already
                    // laid out; for example, with inclinacao 8, row 2 starts 16 px to the right.
                    baixo.setPosX(posicaoXiniFrom + (inclinacaoMultiplix * baixariaConfiguration.inclinacao), false);
                } else {
                    AbstractBaixo baixoLabel = baixariaConfiguration.baixos[i][j + 1];
                    baixo.setPosX(baixoLabel.getPosX() + baixariaConfiguration.larguraBotao + baixariaConfiguration.distanciaHorizontal, false);
                }

                if (i == 4) {
                    // Row 4 sits at posicaoYIni; each lower-index row is one button height plus
                    // the vertical gap further down.
                    baixo.setPosY(posicaoYIni, false);
                } else {
                    AbstractBaixo baixoLabel = baixariaConfiguration.baixos[i + 1][j];
                    baixo.setPosY(baixoLabel.getPosY() + baixariaConfiguration.alturaBotao + baixariaConfiguration.distanciaVertical, false);
                }
            }
            //movimentar a linha para a direita
            inclinacaoMultiplix++;
        }

        // The positions are set with false as the second argument, so a single requestLayout here
        // applies the whole pass.
        requestLayout();
    }

    @Override
    public LayoutConfiguration instanciarLayoutConfiguration() {
        // Keeps the instance in baixariaConfiguration so that getLayoutConfiguration and the grid
        // helpers use the same object.
        baixariaConfiguration = new BaixariaConfigurationNovo(this);
        return baixariaConfiguration;
    }

    @Override
    public LayoutConfiguration getLayoutConfiguration() {
        return baixariaConfiguration;
    }

    @Override
    public void chamarOnMontouLayoutActivity() {
        Util.aa().onMontouLayoutBaixos();
    }

    @Override
    public AbstractPainelAjustes getPainelAjustes() {
        return Util.aa().painelAjustesBaixos;
    }

    @Override
    public String toString() {
        return "baixaria";
    }

}
