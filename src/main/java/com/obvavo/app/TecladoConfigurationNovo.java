/*
 * Builds and positions the on-screen keyboard as a grid of TeclaDBA keys whose row count and
 * per-row key counts come from the current Afinacao, and manages the background, dividers and
 * saved position around that grid. resetarEstruturasDados sizes the jagged botoes grid and the
 * flat arrayBotoes list. montarLayout then calls reconfigurarLayout, which takes coordinates from
 * obterLocalPosisionBotoes, creates each key with its note pair and hands it to a listener that
 * adds it to the view and stores it in both structures. Later calls reuse the stored keys to move
 * them, and rolarTecladoPara shifts them sideways and can persist the new X.
 */
package com.obvavo.app;

import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.obvavo.activity.ObvaVoActivityExtensionImpl;
import com.obvavo.app.teoriamusical.NotaMusicalHolder;
import com.obvavo.app.util.Util;
import com.obvavo.free.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TecladoConfigurationNovo extends AbstractTecladoDeBotoesConfiguration {

    public AbstractLayoutDeBotoesConfiguration.PreferenceConfiguratorBotoes getPcp() {
        return null;
    }

    /**
     * The two row sizes are used only through medirLarguraRow to get half the width difference
     * between an 11-key row and a 10-key row, which works out to half of one key pitch: 11(w+d)-d
     * minus 10(w+d)-d is w+d, so with w=40 and d=4 the shift is 22.
     */
    public static int NUM_BOTOES_ROW_MAIOR = 11;
    public static int NUM_BOTOES_ROW_MENOR = NUM_BOTOES_ROW_MAIOR - 1;

    /**
     * Grid indexed [row][column]; row 0 is the bottom row, and each row's length is
     * afinacao.getNumColsTeclado(row), so rows may differ in length.
     */
    public TeclaDBA[][] botoes;

    public Drawable teclaBrancaSolta;
    public Drawable teclaBrancaPress;

    public Drawable teclaPretaSolta;
    public Drawable teclaPretaPress;

    public TecladoConfigurationNovo(Teclado teclado) {
        super(teclado);

        ObvaVoActivityExtensionImpl.inicializarMapOitavasAfinacoes();
    }

    @Override
    public void init() {
        // The top margin is 19dp on screens where ehTela7Mais() is true and 15dp otherwise; both
        // margins are assigned before super.init() runs.
        marginBgTop = Util.getDp(Util.ehTela7Mais() ? 19 : 15);
        marginBgBottom = Util.getDp(10);

        super.init();

        dSombraTopo = ContextCompat.getDrawable(teclado.getContext(), R.drawable.sombra_topo_teclado_tiny);
    }

    @Override
    public LayoutConfiguration.PreferenceConfigurator inicializarPreferenceConfigurator(Resources res) {
        final LayoutConfiguration.PreferenceConfigurator.Pref<Boolean> prefPressaoHabilitada = new PreferenceConfigurator.Pref<>(res.getString(R.string.configuracoesPrefKeyPressaoTeclas), R.bool.valorDefaultHabilitarPressaoTeclas, Boolean.class, 1);
        final LayoutConfiguration.PreferenceConfigurator.Pref<Integer> prefCalibracaoPressao = new PreferenceConfigurator.Pref<>(res.getString(R.string.configuracoesPrefKeyPressaoTeclasSeekBar), R.integer.valorDefaultPressaoTeclasSeekBar, Integer.class, 1);
        prefCalibracaoPressao.extra = R.integer.valorMaxPressaoTeclasSeekBar;

        final LayoutConfiguration.PreferenceConfigurator.Pref<Boolean> prefSustainHabilitado = new PreferenceConfigurator.Pref<>(res.getString(R.string.configuracoesPrefKeySustainTeclas), R.bool.valorDefaultHabilitarSustainTeclas, Boolean.class, 1);
        final LayoutConfiguration.PreferenceConfigurator.Pref<Integer> prefDuracaoSustain = new PreferenceConfigurator.Pref<>(res.getString(R.string.configuracoesPrefKeySustainTeclasSeekBar), R.integer.valorDefaultSustainTeclasSeekBar, Integer.class, 1);

        final LayoutConfiguration.PreferenceConfigurator.Pref<String> prefTipoVibracao = new PreferenceConfigurator.Pref<>(res.getString(R.string.configuracoesPrefKeyVibrarTeclas), R.string.valorDefaultHabilitarVibracaoTeclas, String.class, 1);

        final LayoutConfiguration.PreferenceConfigurator.Pref<String> prefTipoNotacao = new PreferenceConfigurator.Pref<>(res.getString(R.string.configuracoesPrefKeyNotacaoExibirNotas), R.string.valorDefaultNotacaoExibirNotas, String.class, 1);

        inclinacao = Util.configuracoesPreferences.getFloat("inclinacaoBotoneiras", res.getDimension(R.dimen.inclinacaoBotoneira));
        posicaoXInicial = Util.configuracoesPreferences.getFloat("posXInicialTecla", 0);

        final LayoutConfiguration.PreferenceConfigurator.Pref<Float> prefLarguraBotao = new PreferenceConfigurator.Pref<>("larguraTeclaBranca", R.dimen.tamanhoTeclaDBA, Float.class, 2);
        final LayoutConfiguration.PreferenceConfigurator.Pref<Float> prefAlturaBotao = new PreferenceConfigurator.Pref<>("larguraTeclaBranca", R.dimen.tamanhoTeclaDBA, Float.class, 2);

        final LayoutConfiguration.PreferenceConfigurator.Pref<Float> prefDistanciaHorizontal = new PreferenceConfigurator.Pref<>("disHorizontalBotoneiras", R.dimen.distanciaHorizontalTeclaDefault, Float.class, 2);
        final LayoutConfiguration.PreferenceConfigurator.Pref<Float> prefDistanciaVertical = new PreferenceConfigurator.Pref<>("disVerticaBotoneiras", R.dimen.distanciaVerticalTeclaDefault, Float.class, 2);
        final LayoutConfiguration.PreferenceConfigurator.Pref<Float> prefInclinacao = new PreferenceConfigurator.Pref<>("inclinacaoBotoneiras", R.dimen.inclinacaoBotoneira, Float.class, 2);

        final LayoutConfiguration.PreferenceConfigurator.Pref<Float> prefPosXInicial = new PreferenceConfigurator.Pref<>("posXInicialTecla", -1, Float.class, 2);
        final LayoutConfiguration.PreferenceConfigurator.Pref<Float> prefPosYInicial = new PreferenceConfigurator.Pref<>("posYChromatic", -1, Float.class, 2);

        return new PreferenceConfiguratorDBA(prefPressaoHabilitada, prefCalibracaoPressao, prefSustainHabilitado, prefDuracaoSustain, prefTipoVibracao, prefTipoNotacao, prefLarguraBotao, prefAlturaBotao, prefDistanciaHorizontal, prefDistanciaVertical, prefInclinacao, prefPosXInicial, prefPosYInicial);
    }

    /**
     * Filled from "posXInicialTecla" (default 0) in inicializarPreferenceConfigurator;
     * montarLayout takes its starting X from obterPosicaoXInicializacaoComCorrecoes instead.
     */
    public float posicaoXInicial;

    @Override
    public float getLarguraBg() {
        return getLarguraBgBordasDrawable();
    }

    @Override
    public void montarLayout() {
        montarLayout(true);
    }

    @Override
    protected void montarLayout(boolean callSuper) {
        // Passing false lets a caller place the keys again without running the superclass layout
        // step first.
        if (callSuper) {
            super.montarLayout();
        }

        // marginBgTop is used as the starting Y, so the grid is laid out below the top margin of
        // the background.
        reconfigurarLayout(true, obterPosicaoXInicializacaoComCorrecoes(), marginBgTop, getNumRows(), getNumCols(), new ReconfigurarBotaoListener() {
            @Override
            public void onBotaoReconfigurado(Botao b, int idxRow, int idxCol) {
                // Key numbers start at 1, so key 1 lands in arrayBotoes[0]; both arrays must
                // already be sized for the current afinacao by resetarEstruturasDados.
                teclado.addView(b);

                botoes[idxRow][idxCol] = (TeclaDBA) b;
                arrayBotoes[b.numero - 1] = b;
            }
        });
    }

    @Override
    public Botao[][] getMatrixEstrutura() {
        return botoes;
    }

    /**
     * Width of n keys plus the n-1 gaps between them: for n=3, w=40, d=4 this gives 3*44-4 = 128,
     * the same as 3*40 + 2*4.
     */
    public static float medirLarguraRow(int numBotoes, float larguraBaixo, float distanciaHorizontal) {
        return (float) numBotoes * (larguraBaixo + distanciaHorizontal) - distanciaHorizontal;
    }

    /**
     * Builds a number-as-text key from the note's index in the note array plus 12 per octave above
     * the first and one more; for index 0 in octave 4 the result is 0 + 36 + 1 = "37".
     */
    public static String converterNotaHolderToSoundbankKey(NotaMusicalHolder notaMusicalHolder) {
        // 12 semitons por oitava
        return Integer.toString(notaMusicalHolder.notaMusicalS.idxArrayNotasMusicais + ((notaMusicalHolder.oitava - 1) * 12) + 1);
    }

    /**
     * Computes the top-left corner of each key row by row, using the afinacao's column count for
     * each row; within a row keys are one pitch (width plus horizontal gap) apart, and rows are
     * stacked upward from the bottom.
     */
    @Override
    public PointF[][] obterLocalPosisionBotoes(float larguraBaixo, float alturaBaixo, float distanciaHorizontal, float distanciaVertical, float inclinacao, int numRows, int numCols,
           float xi, float yi) {
        PointF[][] mPointArray = new PointF[numRows][];

        Afinacao afinacao = Util.aa().actExt.afinacao;
        // Equals half a key pitch, (larguraBaixo + distanciaHorizontal) / 2; with width 40 and gap
        // 4 it is 22.
        float mDiferencasLarguraRows = (medirLarguraRow(NUM_BOTOES_ROW_MAIOR, larguraBaixo, distanciaHorizontal) - medirLarguraRow(NUM_BOTOES_ROW_MENOR, larguraBaixo, distanciaHorizontal)) / 2;

        for (int idxRow = 0; idxRow < numRows; idxRow++) {
            int numColsRow = afinacao.getNumColsTeclado(idxRow);
            PointF[] linhaBotao = new PointF[numColsRow];

            for (int idxCol = 0; idxCol < numColsRow; idxCol++) {
                float leftX;

                if (idxCol == 0) {
                    /**
                     * deslocamento horizontal do primeiro botao de cada row
                     */
                    if (numRows == 2 || (afinacao.isClubSystem && (numRows == 2 || numRows == 3))) {
                        if (idxRow == 0) {
                            leftX = xi;
                        } else if (idxRow == 1) {
                            leftX = xi + mDiferencasLarguraRows;
                        } else {
                            /**
                             * row >= 2
                             */
                            leftX = xi + ((larguraBaixo + distanciaHorizontal) * 3);
                        }
                    } else if (idxRow == 1) {
                        leftX = xi - mDiferencasLarguraRows;
                    } else {
                        /**
                         * row 0 e row >= 2
                         */
                        leftX = xi;
                    }
                } else {
                    // Each later key is one pitch to the right of the key before it in the same
                    // row.
                    leftX = linhaBotao[idxCol - 1].x + larguraBaixo + distanciaHorizontal;
                }

                float topY;

                if (idxRow == 0) {
                    // Row 0's top is set so its bottom edge falls at yi plus the full grid height
                    // from getAlturaStatic, placing it at the bottom of the grid.
                    topY = yi + getAlturaStatic(numRows, alturaBaixo, distanciaVertical) - alturaBaixo;
                } else {
                    // Reads the previous row's first key, so every key in a row shares that row's
                    // Y, and each row sits one key height plus the vertical gap above the row
                    // below; the previous row must have at least one key.
                    PointF pAnterior = mPointArray[idxRow - 1][0];
                    topY = pAnterior.y - alturaBaixo - distanciaVertical;
                }

                linhaBotao[idxCol] = new PointF(leftX, topY);
            }

            mPointArray[idxRow] = linhaBotao;
        }

        return mPointArray;
    }

    /**
     * Positions are computed from getNumRows(), getNumCols() and the current size, gap and tilt
     * fields; with criarBotao false no keys are created and the existing keys from
     * getMatrixEstrutura() are only moved.
     */
    @Override
    public void reconfigurarLayout(boolean criarBotao, float posicaoXInicial, float posicaoYInicial, int numRows, int numCols,
            AbstractLayoutDeBotoesConfiguration.ReconfigurarBotaoListener onReconfigurarBotaoListener) {
        PointF[][] posicoes = obterLocalPosisionBotoes(larguraBotao, alturaBotao, distanciaHorizontal, distanciaVertical,
                inclinacao, getNumRows(), getNumCols(), posicaoXInicial, posicaoYInicial);

        Afinacao afinacao = Util.aa().actExt.afinacao;
        ObvaVoActivityExtensionImpl.PairNotaMusicalHolder[][] notasHolders;

        if (!criarBotao) {
            notasHolders = null;
        } else if (afinacao.isFourthApartSystem) {
            notasHolders = ObvaVoActivityExtensionImpl.getNotasAfinacao(afinacao);
        } else {
            notasHolders = ObvaVoActivityExtensionImpl.getNotasAfinacaoCromaticStyle(afinacao);
        }

        // Numbers run row by row from 1, so rows of 11 and 10 keys get 1 to 11 and 12 to 21,
        // matching the numero-1 slot used in arrayBotoes.
        int numeroBotao = 1;

        for (int idxRow = 0; idxRow < afinacao.getNumRowsTeclado(); idxRow++) {
            for (int idxCol = 0; idxCol < posicoes[idxRow].length; idxCol++) {
                TeclaDBA tecla = (TeclaDBA) (criarBotao ? criarBotao(numeroBotao, idxRow, idxCol, notasHolders[idxRow][idxCol]) : getMatrixEstrutura()[idxRow][idxCol]);

                tecla.setX(posicoes[idxRow][idxCol].x);
                tecla.setY(posicoes[idxRow][idxCol].y);

                if (onReconfigurarBotaoListener != null) {
                    onReconfigurarBotaoListener.onBotaoReconfigurado(tecla, idxRow, idxCol);
                }

                numeroBotao++;
            }
        }
    }

    /**
     * Not used for this layout; reconfigurarLayout creates keys through the overload below that
     * also takes the note pair.
     */
    @Override
    public Botao criarBotao(int numBotao, int linha, int coluna) {
        return null;
    }

    /**
     * Creates a key with a two-slot String array, its number and note pair, stretches its image to
     * fit with FIT_XY, and sizes it to the rounded key width and height.
     */
    public Botao criarBotao(final int numero, int idxRow, int idxCol, final ObvaVoActivityExtensionImpl.PairNotaMusicalHolder notasMusicaisHolder) {
        TeclaDBA tecla = new TeclaDBA(teclado.getContext(), teclado, new String[2], numero, notasMusicaisHolder);
        tecla.setScaleType(ImageView.ScaleType.FIT_XY);
        tecla.setTipoResource(false, false);
        tecla.setLayoutParams(new RelativeLayout.LayoutParams(Math.round(getLarguraBotao(null)), Math.round(getAlturaBotao(null))));
        return tecla;
    }

    /**
     * Allocates one array per row sized from the afinacao and a flat array holding all keys; rows
     * of 11 and 10 keys give 21 flat slots. Must run for the current afinacao before montarLayout
     * creates keys.
     */
    @Override
    public void resetarEstruturasDados() {
        int numRows = Util.aa().actExt.afinacao.getNumRowsTeclado();

        int numBotoesTotal = 0;
        botoes = new TeclaDBA[numRows][];

        for (int i = 0; i < numRows; i++) {
            botoes[i] = new TeclaDBA[Util.aa().actExt.afinacao.getNumColsTeclado(i)];
            numBotoesTotal += botoes[i].length;
        }

        arrayBotoes = new TeclaDBA[numBotoesTotal];
    }

    @Override
    public void preMontarLayout() {
        super.preMontarLayout();

        // The view height is set to the rounded background height, and the keyboard is then moved
        // to its stored or default Y.
        getView().getLayoutParams().height = Math.round(getAlturaBg());

        float posicaoYInicializacaoComCorrecoes = obterPosicaoYInicializacaoComCorrecoes();
        teclado.setY(posicaoYInicializacaoComCorrecoes);
    }

    /**
     * A stored X preference wins; otherwise the grid is centred on the screen by
     * getPosicaoXDefault.
     */
    public float obterPosicaoXInicializacaoComCorrecoes() {
        AbstractLayoutDeBotoesConfiguration.PreferenceConfiguratorBotoes pc = (AbstractLayoutDeBotoesConfiguration.PreferenceConfiguratorBotoes) preferenceConfigurator;

        if(pc.prefPosXInicial.exists()) {
            return pc.prefPosXInicial.load();
        }
        else {
            return getPosicaoXDefault(getNumRows(), getNumCols(), larguraBotao, distanciaHorizontal, inclinacao);
        }
    }

    public float obterPosicaoYInicializacaoComCorrecoes() {
        AbstractLayoutDeBotoesConfiguration.PreferenceConfiguratorBotoes pc = (AbstractLayoutDeBotoesConfiguration.PreferenceConfiguratorBotoes) preferenceConfigurator;

        float posicaoYInicial;

        if(pc.prefPosYInicial.exists()) {
            posicaoYInicial = pc.prefPosYInicial.load();
        }
        else {
            posicaoYInicial = getPosicaoYDefault(getNumRows(), alturaBotao, distanciaVertical);
        }

        // Clamps the Y to between 0 and the screen height minus 10dp, so a stored value below the
        // screen is pulled back; on a 1920-pixel screen where 10dp is 10 pixels the top limit is
        // 1910.
        return Util.clamp(posicaoYInicial, 0, Util.getTamTela().y - Util.getDp(10));
    }

    @Override
    public float getPosYParaSalvarPrefs() {
        // Returns the keyboard's current Y, the same value preMontarLayout sets from
        // obterPosicaoYInicializacaoComCorrecoes.
        return teclado.getY();
    }

    @Override
    public float getPosicaoXDefault(int numRows, int numCols, float larguraBotao, float distanciaHorizontal, float inclinacao) {
        // Centres the grid: a 1000-wide grid on an 800-wide screen starts at -100. For three
        // non-club rows half a pitch is added back, so row 1, shifted left by that amount in
        // obterLocalPosisionBotoes, starts at the centred X.
        float posicao = -((getLarguraStatic(numRows, numCols, larguraBotao,
             distanciaHorizontal, inclinacao) - Util.getTamTela().x) / 2);

        if(numRows == 3 && !Util.aa().actExt.afinacao.isClubSystem) {
            posicao += (medirLarguraRow(NUM_BOTOES_ROW_MAIOR, larguraBotao, distanciaHorizontal) - medirLarguraRow(NUM_BOTOES_ROW_MENOR, larguraBotao, distanciaHorizontal)) / 2;
        }

        return posicao;
    }

    public float getPosicaoXDefault() {
       return getPosicaoXDefault(getNumRows(), getNumCols(),
            larguraBotao, distanciaHorizontal, inclinacao);
    }

    @Override
    public int getNumDividersBg() {
        // One divider between each pair of neighbouring rows, so a single row gets none.
        return getNumRows() - 1;
    }

    @Override
    protected float getPosYDivider(int idxDivider) {
        /**
         * converte o indice do divider para o indice da estrutura interna
         */
        int idxDividerInterno = ((AbstractInterceptadorBotoesSemOverlap) detectorColisao.interceptadorBotoes).getIdxRealEstruturaInterna(idxDivider);

        // The divider index is first mapped to the internal row index; the divider is then drawn
        // in the row above it, at that row's Y plus a key height minus half the divider height and
        // a tenth of a key height. With key height 100 and divider height 20 it sits at Y+80.
        return getMatrixEstrutura()[idxDividerInterno + 1][0].getY() + getAlturaBotao(null) -
                (getAlturaDividerBg(idxDividerInterno) / 2 + getAlturaBotao(null) * 0.1f);
    }

    @Override
    protected float getLarguraDividerBg(int dividerIndex) {
        // The first divider is 170dp narrower than the screen, the others 100dp narrower.
        return Util.getTamTela().x - Util.getDp(dividerIndex == 0 ? 170 : 100);
    }

    @Override
    public String getKeyPrefExibirNotas() {
        return "exibirNotasTeclado";
    }

    @Override
    public int getResBoolExibirNotasDefault() {
        return R.bool.exibirNotasTecladoDefault;
    }


    @Override
    protected List<Botao> getBotoesPiscarAnimacao() {
        // Picks three adjacent keys around the middle of row 1 in a three-row grid, otherwise of
        // row 0; an 11-key row gives indices 4, 5 and 6. The chosen row needs at least three keys
        // or the index leaves the array.
        TeclaDBA[] mBotoes = botoes[getNumRows() == 3 ? 1 : 0];
        int idxButtonSemiMiddle = mBotoes.length / 2;
        return Arrays.asList((Botao) mBotoes[idxButtonSemiMiddle - 1], (Botao) mBotoes[idxButtonSemiMiddle], (Botao) mBotoes[idxButtonSemiMiddle + 1]);
    }

    @Override
    public int getNumRows() {
       return Util.aa().actExt.afinacao.getNumRowsTeclado();
    }

    @Override
    public int getNumCols() {
        return Util.aa().actExt.afinacao.calcNumMaxColsTeclado();
    }

    @Override
    public Botao getBotaoTopRight() {
        return null;
    }

    @Override
    public Botao getBotaoTopLeft() {
        // Row 0 is the bottom row, so the last row's first key is top-left and botoes[0][0] is
        // bottom-left; the right-hand corners return null.
        return botoes[getNumRows() - 1][0];
    }

    @Override
    public Botao getBotaoBottomLeft() {
        return botoes[0][0];
    }

    @Override
    public Botao getBotaoBottomRight() {
        return null;
    }

    public int getNumLinhasBotoneiras() {
        return 0;
    }

    public float getPorcentagemRolagemByPosicaoAtual() {
        return -1;
    }

    public static void getPosicaoRolagemByPorcentagem(float porc, float larguraMin) {

    }

    @Override
    public float getTamDefaultBotaoRestaurarTam() {
        return 0;
    }

    @Override
    public void atualizarLayout(Runnable atualizarPropriedades, Runnable posAtualizarLayout) {
        super.atualizarLayout(atualizarPropriedades, posAtualizarLayout);

        // After the superclass update, the key text on the bellows info panel is refreshed for the
        // current afinacao.
        Util.aa().actExt.painelFole.painelFoleInfos.alterarTextoKey(Util.aa().actExt.afinacao);
    }

    @Override
    public void onPosRolarLayout(final float posY, final Runnable onFimGlobalLayoutListener) {
        // Requests a new layout of the info panel background and runs the callback only once that
        // layout has finished.
        Util.aa().actExt.painelFole.painelFoleInfos.bg.requestLayout();

        Util.chamarOnFimLayout(Util.aa().actExt.painelFole.painelFoleInfos.bg, new Runnable() {
            @Override
            public void run() {
                Util.dispatchRunnable(onFimGlobalLayoutListener);
            }
        });
    }

    @Override
    protected void reconstruirLayout(final Runnable onFim) {
        // The given callback runs only after the superclass rebuild finishes and the bellows panel
        // has been moved to the Y of PC.
        super.reconstruirLayout(new Runnable() {
            @Override
            public void run() {
                Util.aa().actExt.painelFole.atualizarPosicao(Util.aa().PC.getY(), new Runnable() {
                    @Override
                    public void run() {
                        Util.dispatchRunnable(onFim);
                    }
                });
            }
        });
    }

    @Override
    public float getPosXInicial() {
        // X of the bottom-left key, the value rolarTecladoPara stores as the X preference.
        return getBotaoBottomLeft().getX();
    }

    @Override
    public int getLarguraExternaFaixaSkyboxBgBordasVisivel() {
        return Util.getDp(Util.ehTela7Mais() ? 25 : 0);
    }

    @Override
    protected int getMarginLeftBgBordasSkybox() {
        // Pulls the bordered background out by the full skybox strip width and back in by the
        // visible part (25dp on large screens, 0 otherwise); a 40dp strip with 25dp visible gives
        // -15dp. The right margin uses the same value.
        return -getLarguraExternaFaixaSkyboxBgBordas() + getLarguraExternaFaixaSkyboxBgBordasVisivel();
    }

    @Override
    protected int getMarginRightBgBordasSkybox() {
        return getMarginLeftBgBordasSkybox();
    }

    @Override
    public float getLarguraBgBordasDrawable() {
        // On large screens the drawable is the screen width less 10dp on each side; otherwise it
        // runs 25dp past each edge, so an 800-wide screen at one pixel per dp gives 780 or 850.
        if (Util.ehTela7Mais()) {
            return Util.getTamTela().x - getMarginLeftRightBgInterno() * 2;
        } else {
            return Util.getTamTela().x + getMarginLeftRightBgBordasDrawable() * 2;
        }
    }

    @Override
    public float getAlturaBgBordasDrawable() {
        return getAlturaBg();
    }

    @Override
    public float getMarginLeftRightBgBordasDrawable() {
        return Util.getDp(Util.ehTela7Mais() ? 0 : 25);
    }

    @Override
    public int getMarginLeftRightBgInterno() {
        return Util.getDp(10);
    }

    @Override
    public int getPaddingLeftRightInternoBgBordas() {
        // Large padding applies only to large screens with more than one row.
        return Util.getDp(Util.ehTela7Mais() && Util.aa().actExt.afinacao.getNumRowsTeclado() != 1 ? 23 : 13);
    }

    @Override
    public int getPaddingBottomInternoBgBordas() {
        // In development mode with icon generation turned on, the small padding and the small
        // background are always used.
        if(Util.dev && Util.aa().devUtils.ajustarUIGerarIcone) {
            return Util.getDp(5);
        }

        return Util.getDp(Util.ehTela7Mais() && Util.aa().actExt.afinacao.getNumRowsTeclado() != 1 ? 10 : 5);
    }

    @Override
    public int getResIdDrawableBgBordas() {
        if(Util.dev && Util.aa().devUtils.ajustarUIGerarIcone) {
            return R.drawable.bg_bordas_teclado_com_skybox_pequeno_tiny;
        }

        return Util.ehTela7Mais() && Util.aa().actExt.afinacao.getNumRowsTeclado() != 1 ? R.drawable.bg_bordas_teclado_com_skybox_grande_tiny : R.drawable.bg_bordas_teclado_com_skybox_pequeno_tiny;
    }

    @Override
    protected void onBotaoVisivelEncontrado(Botao b, ArrayList<String> memoriaFonte) {
        ((TeclaDBA) b).botaoDBACommons.onBotaoVisivelEncontrado(b, memoriaFonte);
    }

    @Override
    public void rolarTecladoPara(float posicaoXInicial, boolean isDelta, boolean carregarBotoesVisiveis, boolean salvarPos) {
        // With isDelta the argument is the shift itself; otherwise the shift moves the leftmost
        // key's X plus half of getLargura() onto the requested position. Saving stores the
        // bottom-left key's X, which obterPosicaoXInicializacaoComCorrecoes reads on the next
        // layout.
        moverBotoesEmX(isDelta ? posicaoXInicial : posicaoXInicial - (getBotaoMaisAEsquerda().getX() + getLargura() / 2));

        if (carregarBotoesVisiveis) {
            carregarBotoesVisiveis(null);
        }

        if(salvarPos) {
            ((AbstractLayoutDeBotoesConfiguration.PreferenceConfiguratorBotoes) preferenceConfigurator).prefPosXInicial.save(getPosXInicial());
        }
    }

    public void atualizarBGTecladoBotoneiras(int idxGrade) {

    }

    @Override
    protected boolean exibirParafusoCentro() {
        // The centre screw shows only on large screens with more than one row.
        return Util.ehTela7Mais() && Util.aa().actExt.afinacao.getNumRowsTeclado() != 1;
    }

    @Override
    public Botao getBotaoMaisAEsquerda() {
        // The leftmost and rightmost keys are taken from the ends of the row with the most
        // columns.
        int idxRowComMaisCols = Util.aa().actExt.afinacao.getIdxRowComMaisCols();
        return botoes[idxRowComMaisCols][0];
    }

    @Override
    public Botao getBotaoMaisADireita() {
        int idxRowComMaisCols = Util.aa().actExt.afinacao.getIdxRowComMaisCols();
        int ultimoIndex = botoes[idxRowComMaisCols].length - 1;
        return botoes[idxRowComMaisCols][ultimoIndex];
    }


    @Override
    public int getMarginLeftRightVisivelSkyboxPainelAjustes() {
        return Util.aa().PC.getLarguraVisivelSkybox() + Util.getDp(10);
    }

    @Override
    public Botao getBotaoByNumero(int idxBotao) {
        // Key numbers are 1-based, so number 1 maps to arrayBotoes[0]; number 0 would give index
        // -1 and throw.
        return arrayBotoes[idxBotao - 1];
    }

    @Override
    public Botao[][] getBotoesRegiao(Registro.RegiaoRegistro regiao) {
        // Every region gets the whole key grid.
        return botoes;
    }

    /**
     * Passes the thirteen preferences to PreferenceConfiguratorBotoes unchanged and in the same
     * order.
     */
    static class PreferenceConfiguratorDBA extends PreferenceConfiguratorBotoes {
        public PreferenceConfiguratorDBA(Pref<Boolean>
                                             prefPressaoHabilitada, Pref<Integer> prefCalibracaoPressao, Pref<Boolean> prefSustainHabilitado, Pref<Integer> prefDuracaoSustain, Pref<String> prefTipoVibracao, Pref<String> prefTipoNotacao,    Pref<Float> prefLarguraBotao, Pref<Float> prefAlturaBotao, Pref<Float> prefDistanciaHorizontal, Pref<Float> prefDistanciaVertical, Pref<Float> prefInclinacao, Pref<Float> prefPosXInicial, Pref<Float> prefPosYInicial) {
                super(prefPressaoHabilitada, prefCalibracaoPressao, prefSustainHabilitado, prefDuracaoSustain, prefTipoVibracao, prefTipoNotacao, prefLarguraBotao, prefAlturaBotao, prefDistanciaHorizontal, prefDistanciaVertical, prefInclinacao, prefPosXInicial, prefPosYInicial);
            }
    }

}
