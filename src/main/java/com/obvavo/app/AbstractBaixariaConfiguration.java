/*
 * Lays out and configures the grid of bass buttons shown by a Baixaria. init loads the highlight
 * flag, the collision detector and the shared note-text style. reconfigurarLayout asks
 * obterLocalPosisionBotoes for every position, then either creates buttons through criarBotao and
 * the subclass hook instanciarBaixo or moves the ones already in baixos, which
 * resetarEstruturasDados sizes. reconstruirLayout chains preMontarLayout, montarLayout and
 * posMontarLayout across two completed layout passes. Buttons are numbered from 1 in row-major
 * order, the scheme that getBotaoByNumero and getIdxColuna invert, while subclasses supply note
 * labels, sound paths and the concrete button class.
 */
package com.obvavo.app;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.obvavo.app.util.Util;
import com.obvavo.free.R;

import java.util.Arrays;
import java.util.List;

public abstract class AbstractBaixariaConfiguration extends AbstractLayoutDeBotoesConfiguration {

    public Baixaria baixaria;

    public AbstractBaixariaConfiguration(Baixaria baixaria) {
        this.baixaria = baixaria;
    }

    public Drawable dNormalPress, dNormalSolto;

    protected Drawable dNormalPressHighlight;

    public AbstractBaixo[][] baixos;

    public boolean realcarBaixosEmRitmosAutomaticos;

    LayoutConfiguration.TextoExibirNotasInfo txtInfoBaixoNormal;

    @Override
    public void init() {
        super.init();
        // Loads the flag through Util.loadPrefDefaultSP, with the boolean resource as the fallback
        // value.
        realcarBaixosEmRitmosAutomaticos = Util.loadPrefDefaultSP(baixaria.getContext().getString(R.string.configuracoesPrefKeyHighLigtBaixosAutoAcompanhamento), R.bool.valorDefaultHighLigtBaixosAutoAcompanhamento, Boolean.class);
        detectorColisao = new DetectorColisaoBotoes(new InterceptadorBaixo(baixaria), false, baixaria);
        Context c = baixaria.getContext();
        // One text style object is built here and returned by getTextoExibirNotasInfo for every
        // button, pressed or not, so changing it changes every bass label at once.
        txtInfoBaixoNormal = new LayoutConfiguration.TextoExibirNotasInfo(c.getResources().getDimension(R.dimen.tam_fonte_exibir_notas_baixo), ContextCompat.getColor(baixaria.getContext(), R.color.cor_texto_exibir_notas_baixo_fill), true, getTypeFaceDefaultBotoes(), false, "A", new PointF(.91f, .89f), new PointF(.5f, .5f));
    }

    @Override
    public boolean isTop() {
        return true;
    }

    @Override
    public float getLarguraBg() {
        // The background spans the full screen width reported by Util.getTamTela.
        return Util.getTamTela().x;
    }

    @Override
    public TextoExibirNotasInfo getTextoExibirNotasInfo(Botao b, boolean tocando, boolean oitava) {
        return txtInfoBaixoNormal;
    }

    @Override
    public AbstractComponenteSonorizador getView() {
        return baixaria;
    }

    @Override
    public Botao[][] getMatrixEstrutura() {
        return baixos;
    }

    @Override
    protected void onInitDrawablesBotoes() {
        Context c = getView().getContext();
        dNormalSolto = ContextCompat.getDrawable(c, R.drawable.baixo_normal_solto_novo_tiny);
        dNormalPress = ContextCompat.getDrawable(c, R.drawable.baixo_normal_press_tiny);
        dNormalPressHighlight = ContextCompat.getDrawable(c, R.drawable.baixo_normal_press_hightlight_cinco_tiny);
    }

    @Override
    public AbstractBaixo criarBotao(int numBoto, int row, int col) {
        // Each button gets two labels, C notation first and DO notation second. instanciarBaixo
        // receives numBoto both as the number and as the index. The button is only built and sized
        // here, not stored in baixos or arrayBotoes.
        String[] nsAparecer = new String[]{getNotaAparecer(row, col, LayoutConfiguration.TipoNotacao.C), getNotaAparecer(row, col, LayoutConfiguration.TipoNotacao.DO)};
        AbstractBaixo bt = instanciarBaixo(baixaria.getContext(), baixaria, nsAparecer, numBoto, Tipo.BAIXO_NORMAL, numBoto, row, col);
        bt.setScaleType(AbstractBaixo.scaleType);
        bt.setImageDrawable(dNormalSolto);
        // Size comes from larguraBotao and alturaBotao, read at creation time and rounded to whole
        // pixels.
        bt.setLayoutParams(new RelativeLayout.LayoutParams(Math.round(larguraBotao), Math.round(alturaBotao)));
        return bt;
    }

    @Override
    public float getPosXInicial() {
        return getBotaoTopLeft().getX();
    }

    @Override
    public void reconfigurarLayout(boolean recriarBotoesSeNecessario, float posicaoXInicial, float posicaoYInicial, int numeroLinhas, int numeroColunas, AbstractLayoutDeBotoesConfiguration.ReconfigurarBotaoListener onReconfigurarBotaoListener) {
        // When recreating, the counter starts at rows*cols and is decremented before use. With 2
        // rows and 3 columns, the first cell visited, row 1 column 2, gets number 6 and row 0
        // column 0 gets 1, which gives number = row*cols + col + 1.
        int indiceBotao = -1;
        PointF[][] posicoes = obterLocalPosisionBotoes(larguraBotao, alturaBotao, distanciaHorizontal, distanciaVertical, inclinacao, getNumRows(), getNumCols(), posicaoXInicial, posicaoYInicial);
        if (recriarBotoesSeNecessario) {
            indiceBotao = getNumRows() * getNumCols();
        }
        AbstractBaixo b;
        // Both loops run from the last index down, the same order obterLocalPosisionBotoes uses.
        // Without recreation, baixos must already hold a button in every cell, since b is
        // dereferenced.
        for (int row = getNumRows() - 1; row >= 0; row--) {
            for (int col = getNumCols() - 1; col >= 0; col--) {
                if (recriarBotoesSeNecessario) {
                    indiceBotao--;
                    b = criarBotao(indiceBotao + 1, row, col);
                } else {
                    b = baixos[row][col];
                }
                b.setX(posicoes[row][col].x);
                b.setY(posicoes[row][col].y);
                // A null listener is allowed. Within this method, the listener is the only place a
                // newly created button is handed on.
                if (onReconfigurarBotaoListener != null) {
                    onReconfigurarBotaoListener.onBotaoReconfigurado(b, row, col);
                }
            }
        }
    }

    /**
     * Calcula as posições dos botões percorrendo linhas e colunas da última para a primeira.
     */
    @Override
    public PointF[][] obterLocalPosisionBotoes(float larguraBaixo, float alturaBaixo, float distanciaHorizontal, float distanciaVertical, float inclinacao, int numRows, int numCols, float posXIni, float posYIni) {
        PointF[][] posicoes = new PointF[numRows][numCols];
        int idxLm1 = numRows - 1;
        int idxColMax = numCols - 1;

        int idxLinhaInvertido = -1;
        // Cells are filled backwards because each one is derived from its neighbour at column c+1
        // and at row l+1, and those must already be set when it is computed.
        for (int l = numRows - 1; l >= 0; l--) {
            idxLinhaInvertido++;
            for (int c = numCols - 1; c >= 0; c--) {
                float posX;
                if (c == idxColMax) {
                    // The highest column index starts at posXIni and shifts by inclinacao for each
                    // step down in row index. With inclinacao 20, row numRows-1 starts at posXIni
                    // and row numRows-2 starts at posXIni+20.
                    posX = posXIni + idxLinhaInvertido * inclinacao;//inclinação representa o quanto o baixo "pula" para a primeiro coluna
                } else {
                    // Lower column indices move right. With width 50, spacing 10 and three
                    // columns, the last row gets x = 0, 60 and 120 for columns 2, 1 and 0.
                    posX = (posicoes[l][c + 1].x) + larguraBaixo + distanciaHorizontal;
                }

                float posY;
                // The last row index sits at posYIni and each lower row index adds height plus
                // vertical spacing. With posYIni 100, height 50 and spacing 5, rows 2, 1 and 0 get
                // y = 100, 155 and 210.
                if (l == idxLm1) {
                    posY = posYIni;
                } else {
                    posY = (posicoes[l + 1][c].y) + alturaBaixo + distanciaVertical;
                }
                posicoes[l][c] = new PointF(posX, posY);
            }
        }
        return posicoes;
    }

    @Override
    public void resetarEstruturasDados() {
        // Both arrays start with only null cells, so baixos has to be refilled before
        // reconfigurarLayout is called without recreation.
        baixos = new AbstractBaixo[getNumRows()][getNumCols()];
        arrayBotoes = new Botao[getNumRows() * getNumCols()];
    }

    @Override
    protected void reconstruirLayout(final Runnable onFim) {
        // Each stage waits for the layout pass started by requestLayout to finish. montarLayout
        // therefore runs on the view as measured after preMontarLayout, and onFim, which may be
        // null, runs only after the pass that follows posMontarLayout.
        preMontarLayout();
        getView().requestLayout();
        Util.chamarOnFimLayout(getView(), new Runnable() {
            @Override
            public void run() {
                montarLayout(false);
                posMontarLayout();
                getView().requestLayout();
                Util.chamarOnFimLayout(getView(), new Runnable() {
                    @Override
                    public void run() {
                        if (onFim != null) {
                            onFim.run();
                        }
                    }
                });
            }
        });
    }

    @Override
    public float getMarginLeftRightBgBordasDrawable() {
        return 0;
    }

    public abstract String getNotaAparecer(int linha, int coluna, LayoutConfiguration.TipoNotacao tipoNotacao);

    /**
     * Subclasses pick the concrete button type here; criarBotao then applies the scale type, the
     * drawable and the size to what is returned.
     */
    protected abstract AbstractBaixo instanciarBaixo(Context context, AbstractComponenteSonorizador pai, String[] notacoesNota, int numBoto, Tipo tipo, int indice, int linha, int coluna);

    @Override
    public float getVolumeGlobal() {
        // The volume lives in the activity's sound bank, so it is shared by every bass
        // configuration rather than kept per instance.
        return Util.getObvaVoActivity().soundBank.volumeGlobalBaixos;
    }

    @Override
    public void setVolumeGlobal(float volume) {
        Util.getObvaVoActivity().soundBank.volumeGlobalBaixos = volume;
    }

    @Override
    public Registro.RegiaoRegistro[] getTodasRegiaoRegistro() {
        return regioesRegistroCache;
    }

    /**
     * getTodasRegiaoRegistro returns this same array instance on every call, so a caller that
     * writes into it changes what later callers see.
     */
    Registro.RegiaoRegistro[] regioesRegistroCache = new Registro.RegiaoRegistro[]{Registro.RegiaoRegistro.BAIXOS_ACORDES, Registro.RegiaoRegistro.BAIXOS_NOTAS};

    /**
     * Retorna o botão através do número, contando a partir de 1.
     */
    @Override
    public Botao getBotaoByNumero(int numero) {
        int t = getNumCols();
        // This reverses the numbering used in reconfigurarLayout. With 3 columns, number 5 gives
        // row 4/3 = 1 and column 4%3 = 1. Numbers below 1 or above rows*cols fall outside baixos.
        int linha = (numero - 1) / t;
        int coluna = (numero - 1) % t;
        return baixos[linha][coluna];
    }

    public int getIdxColuna(Botao b) {
        // Uses the same column formula as getBotaoByNumero, applied to the button's own number.
        return (b.numero - 1) % getNumCols();
    }

    @Override
    protected List<Botao> getBotoesPiscarAnimacao() {
        //pega os primeiros 3 botões somente
        return Arrays.asList(new Botao[]{arrayBotoes[0], arrayBotoes[1], arrayBotoes[2]});
    }

    public abstract String getCaminhoSomBaixo(int idxLinha, int idxColuna);

    @Override
    public String getKeyPrefAtivo() {
        // These are fixed preference keys for the bass section. Renaming one leaves any value
        // stored under the old key unread.
        return "PREF_ATIVAR_BAIXARIA";
    }

    @Override
    public String getKeyPrefRealcarBotoesPressionados() {
        return "realcarBaixosPressionados";
    }

    @Override
    public String getKeyPrefExibirNotas() {
        return "exibirNotasBaixos";
    }

    @Override
    public String getKeyPrefExibirBaloesBotoesPressionados() {
        return "PREF_EXIBIR_BALOES_BAIXOS_PRESSIONADAS";
    }

    @Override
    public int getResBoolAtivoDefault() {
        return R.bool.baixariaAtivaValorDefault;
    }

    @Override
    public int getResBoolRealcarBotoesPressionadosDefault() {
        return R.bool.realcarBaixosPressionadosDefault;
    }

    @Override
    public int getResBoolExibirNotasDefault() {
        return R.bool.exibirNotasBaixosDefault;
    }

    @Override
    public int getResBoolExibirBaloesBotoesPressionadosDefault() {
        return R.bool.exibirBaloesBaixosPressionadosDefault;
    }

    @Override
    public float getTamDefaultBotaoRestaurarTam() {
        return 0;
    }

    @Override
    public int getResIdDrawableBgBordas() {
        return 0;
    }


    @Override
    public LayoutConfiguration.PreferenceConfigurator inicializarPreferenceConfigurator(Resources resources) {
        // Each Pref pairs a key with a default resource and a value type. The pressure slider's
        // maximum is carried separately in extra, as a resource id.
        LayoutConfiguration.PreferenceConfigurator.Pref prefPressao = new LayoutConfiguration.PreferenceConfigurator.Pref(resources.getString(R.string.configuracoesPrefKeyPressaoBaixos), R.bool.valorDefaultHabilitarPressaoBaixos, Boolean.class, 1);
        LayoutConfiguration.PreferenceConfigurator.Pref prefPressaoSeekBar = new LayoutConfiguration.PreferenceConfigurator.Pref(resources.getString(R.string.configuracoesPrefKeyPressaoBaixosSeekBar), R.integer.valorDefaultPressaoBaixosSeekBar, Integer.class, 1);
        prefPressaoSeekBar.extra = R.integer.valorMaxPressaoBaixosSeekBar;

        LayoutConfiguration.PreferenceConfigurator.Pref prefSustain = new LayoutConfiguration.PreferenceConfigurator.Pref(resources.getString(R.string.configuracoesPrefKeySustainBaixos), R.bool.valorDefaultHabilitarSustainBaixos, Boolean.class, 1);
        LayoutConfiguration.PreferenceConfigurator.Pref prefSustainSeekBar = new LayoutConfiguration.PreferenceConfigurator.Pref(resources.getString(R.string.configuracoesPrefKeySustainBaixosSeekBar), R.integer.valorDefaultSustainBaixosSeekBar, Integer.class, 1);

        // Vibration and notation are stored as strings, unlike the boolean toggles above.
        LayoutConfiguration.PreferenceConfigurator.Pref prefVibrar = new LayoutConfiguration.PreferenceConfigurator.Pref(resources.getString(R.string.configuracoesPrefKeyVibrarBaixos), R.string.valorDefaultHabilitarVibracaoBaixos, String.class, 1);

        LayoutConfiguration.PreferenceConfigurator.Pref prefNotacao = new LayoutConfiguration.PreferenceConfigurator.Pref(resources.getString(R.string.configuracoesPrefKeyNotacaoExibirNotas), R.string.valorDefaultNotacaoExibirNotas, String.class, 1);
        // The geometry prefs use literal keys, with dimension resources as defaults, and are read
        // as Float.
        LayoutConfiguration.PreferenceConfigurator.Pref prefLarguraBaixo = new LayoutConfiguration.PreferenceConfigurator.Pref("larguraBaixo", R.dimen.largura_baixo, Float.class, 2);
        LayoutConfiguration.PreferenceConfigurator.Pref prefAlturaBaixo = new LayoutConfiguration.PreferenceConfigurator.Pref("alturaBaixo", R.dimen.altura_baixo, Float.class, 2);
        LayoutConfiguration.PreferenceConfigurator.Pref prefDisHorizontal = new LayoutConfiguration.PreferenceConfigurator.Pref("disHorizontalBaixos", R.dimen.distanciaHorizontalBaixoDefault, Float.class, 2);
        LayoutConfiguration.PreferenceConfigurator.Pref prefDisVertical = new LayoutConfiguration.PreferenceConfigurator.Pref("disVerticaBaixos", R.dimen.distanciaVerticalBaixoDefault, Float.class, 2);
        LayoutConfiguration.PreferenceConfigurator.Pref prefInclinacao = new LayoutConfiguration.PreferenceConfigurator.Pref("inclinacaoBaixos", R.dimen.inclinacao_baixos, Float.class, 2);
        LayoutConfiguration.PreferenceConfigurator.Pref prefPosX = new LayoutConfiguration.PreferenceConfigurator.Pref("posXBaixaria", -1, Float.class, 2);
        LayoutConfiguration.PreferenceConfigurator.Pref prefPosY = new LayoutConfiguration.PreferenceConfigurator.Pref("posYBaixaria", -1, Float.class, 2);
        return new PreferenceConfiguratorBotoes(prefPressao, prefPressaoSeekBar, prefSustain, prefSustainSeekBar, prefVibrar, prefNotacao, prefLarguraBaixo, prefAlturaBaixo, prefDisHorizontal, prefDisVertical, prefInclinacao, prefPosX, prefPosY);
    }
}
