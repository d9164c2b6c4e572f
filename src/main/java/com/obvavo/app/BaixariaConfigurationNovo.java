/*
 * Configures the bass-button layout inside the Baixaria view: how large the background is, where
 * the whole view sits, and which button holds which sound. On first build, montarLayout fetches
 * the start X (a saved preference or a centred default) and runs the inherited reconfiguration,
 * and its listener fills the baixos matrix and arrayBotoes as each button is ready. Outside the
 * splash screen, reconfigurarLayout first resizes the view and then waits for the end of layout
 * before placing the buttons. Buttons keep a fixed offset inside the view, so horizontal moves and
 * the start X shift the view itself. It also animates showing and hiding, and builds the
 * sound-bank key for a note or chord.
 */
package com.obvavo.app;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.activity.ObvaVoActivityExtensionImpl;
import com.obvavo.app.teoriamusical.NotaMusical;
import com.obvavo.app.util.Util;
import com.obvavo.app.util.tutorial.TutorialTip;
import com.obvavo.free.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BaixariaConfigurationNovo extends AbstractBaixariaConfiguration {

    final static String NOTA_LA = "La";
    final static String NOTA_SI = "Si";
    final static String NOTA_DO = "Do";
    final static String NOTA_RE = "Re";
    final static String NOTA_MI = "Mi";
    final static String NOTA_FA = "Fa";
    final static String NOTA_SOL = "Sol";
    final static String SUSTENIDO_SIMBOLO = "#";
    final static String BEMOL_SIMBOLO = "b";

    public BaixariaConfigurationNovo(Baixaria baixaria) {
        super(baixaria);
    }

    @Override
    public void init() {
        super.init();
        // Left margin is wider on 7-inch-plus screens; the right margin is always 5 dp narrower
        // than the left.
        marginBgLeft = Util.getDp(Util.ehTela7Mais() ? 40 : 25);
        marginBgTop = 0;
        marginBgRight = marginBgLeft - Util.getDp(5);
        marginBgBottom = Util.getDp(26);

        paddingInteceptLeft = Util.getDp(10);
        paddingInteceptRight = paddingInteceptLeft;
        paddingInteceptBottom = Util.getDp(15);
    }


    @Override
    protected AbstractBaixo instanciarBaixo(Context context, AbstractComponenteSonorizador baixaria, String[] notacoesArray, int numBaixo,
            Tipo tipoBotao, int numLayout, int indiceBaixoLinha, int indiceBaixoColuna) {
        // Indexes the full-size sound table offset by how much smaller the current grid is, so a
        // smaller grid reads the last rows and columns; for example, two fewer columns makes
        // column 0 read table column 2.
        int diffCols = ObvaVoActivityExtensionImpl.numColsMax - getNumCols();
        int diffRows = ObvaVoActivityExtensionImpl.numRowsMax - getNumRows();
        ObvaVoActivityExtensionImpl.PairAcordeNotaHolder tuplaSons = Util.aa().actExt.acordeNotasBaixos[indiceBaixoLinha + diffRows][indiceBaixoColuna
                + diffCols];
        return new BaixoDBA(context, baixaria, notacoesArray, numBaixo, tipoBotao, tuplaSons.getNotaMusicalHolderAbrindo(),
                        tuplaSons.getNotaMusicalHolderFechando());
    }

    @Override
    public float getLarguraBg() {
        // Background width is the buttons' static width plus both side margins.
        return marginBgLeft + getLarguraStatic() + marginBgRight;
    }

    @Override
    public void preMontarLayout() {

        {
            // Sizes the view to its background before the buttons are built.
            getView().getLayoutParams().height = Math.round(getAlturaBg());

            int larguraBgBaixaria = Math.round(getLarguraBg());
            getView().getLayoutParams().width = larguraBgBaixaria;
        }
    }

    public float obterPosicaoXInicializacaoComCorrecoes() {
        AbstractLayoutDeBotoesConfiguration.PreferenceConfiguratorBotoes prefConfigurator =
                (AbstractLayoutDeBotoesConfiguration.PreferenceConfiguratorBotoes) preferenceConfigurator;
        float posicaoXDefault;
        // A saved start X always wins; otherwise the view is centred on screen.
        if (prefConfigurator.prefPosXInicial.exists()) {
            posicaoXDefault = prefConfigurator.prefPosXInicial.load().floatValue();
        } else {
            posicaoXDefault = getPosicaoXDefault(getNumRows(), getNumCols(), larguraBotao, distanciaHorizontal,
                    inclinacao);
        }
        return posicaoXDefault;
    }

    @Override
    public void montarLayout() {
        montarLayout(true);
    }

    @Override
    protected void montarLayout(boolean primeiraMontagem) {
        if (primeiraMontagem) {
            // The inherited build runs only on the first mount; later calls only reposition.
            super.montarLayout();
        }
        float posicaoXInicial = obterPosicaoXInicializacaoComCorrecoes();
        // Y starts at 0; vertical placement of the view is handled by
        // calcPosYBaixariaAplicandoAlgoritmoPosicionamento, not here.
        float posicaoYInicial = 0;
        reconfigurarLayout(true, posicaoXInicial, posicaoYInicial, getNumRows(), getNumCols(), new AbstractLayoutDeBotoesConfiguration.ReconfigurarBotaoListener() {
            @Override
            public void onBotaoReconfigurado(Botao itemReconfigurado, int indiceBaixoLinha, int indiceBaixoColuna) {
                baixaria.addView(itemReconfigurado);
                baixos[indiceBaixoLinha][indiceBaixoColuna] = (AbstractBaixo) itemReconfigurado;
                // Button numbers start at 1, so number n is stored at index n - 1.
                arrayBotoes[itemReconfigurado.numero - 1] = itemReconfigurado;
            }
        });
    }

    @Override
    public void reconfigurarLayout(final boolean primeiraConfiguracao, final float posicaoXInicial, final float posicaoYInicial, final int numLinhas,
            final int numCols, final AbstractLayoutDeBotoesConfiguration.ReconfigurarBotaoListener reconfigurarLayoutBaixoListener) {
        // During the splash screen buttons are placed right away; otherwise the view is resized
        // first and placement waits for the layout pass, so it sees the new width and height.
        if (Util.aa().isSplashScreenAtiva()) {
            reconfigurarLayoutInner(primeiraConfiguracao, posicaoXInicial, posicaoYInicial, numLinhas, numCols, reconfigurarLayoutBaixoListener);
        } else {
            getView().getLayoutParams().width = Math.round(getLarguraBg());
            getView().getLayoutParams().height = Math.round(getAlturaBg());
            getView().requestLayout();
            Util.chamarOnFimLayout(getView(), new Runnable() {
                @Override
                public void run() {
                    reconfigurarLayoutInner(primeiraConfiguracao, posicaoXInicial, posicaoYInicial, numLinhas, numCols,
                            reconfigurarLayoutBaixoListener);
                }
            });

        }

    }

    private void reconfigurarLayoutInner(final boolean primeiraConfiguracao, final float posicaoXInicial, final float posicaoYInicial,
            final int numLinhas, final int numCols, final AbstractLayoutDeBotoesConfiguration.ReconfigurarBotaoListener reconfigurarLayoutBaixoListener) {
        // The requested X moves the whole view, while the buttons are placed at marginBgLeft
        // inside it.
        getView().setX(posicaoXInicial);
        super.reconfigurarLayout(primeiraConfiguracao, marginBgLeft, posicaoYInicial, numLinhas, numCols, reconfigurarLayoutBaixoListener);
    }

    @Override
    public int getNumRows() {
        return Util.aa().actExt.afinacao.getNumRowsBaixaria();
    }

    @Override
    public int getNumCols() {
        return Util.aa().actExt.afinacao.getNumColsBaixaria();
    }

    @Override
    public Botao getBotaoTopLeft() {
        // Row numRows - 1 is the top and column numCols - 1 is the left, so row 0, column 0 is the
        // bottom-right corner.
        return baixos[getNumRows() - 1][getNumCols() - 1];
    }

    @Override
    public Botao getBotaoTopRight() {
        return baixos[getNumRows() - 1][0];
    }

    @Override
    public Botao getBotaoBottomLeft() {
        return baixos[0][getNumCols() - 1];
    }

    @Override
    public Botao getBotaoBottomRight() {
        return baixos[0][0];
    }

    @Override
    public float getPosicaoXDefault(int numLinhas, int numColunas, float larguraBotao, float distanciaHorizontal, float inclinacao) {
        int larguraBg = Math.round(getLarguraBg(numLinhas, numColunas, larguraBotao, distanciaHorizontal, inclinacao));
        // Centres the background on screen; for example, screen width 1080 and background 800 give
        // 540 - 400 = 140. larguraBg / 2 is integer division, so 801 also gives 400.
        return Util.getTamTela().x / 2.0F - larguraBg / 2;
    }

    @Override
    public Botao[][] getBotoesRegiao(Registro.RegiaoRegistro regiaoRegistroVisivel) {
        // Chord regions start at column 1 and other regions at column 0; every other column from
        // there is taken.
        int indiceOffsetCol = regiaoRegistroVisivel.equals(Registro.RegiaoRegistro.BAIXOS_ACORDES) ? 1 : 0;

        Botao[][] botoesArray;
        if (Util.aa().actExt.afinacao.getNumRowsBaixaria() == 1) {
            // One row gives two buttons; four columns give two rows of two; otherwise two rows of
            // three, which reads up to column 4 or 5.
            botoesArray = new Botao[][]{{baixos[0][indiceOffsetCol + 0], baixos[0][indiceOffsetCol + 2]}};
        } else if (Util.aa().actExt.afinacao.getNumColsBaixaria() == 4) {
            botoesArray = new Botao[2][];
            botoesArray[0] = new Botao[]{baixos[0][indiceOffsetCol + 0], baixos[0][indiceOffsetCol + 2]};
            botoesArray[1] = new Botao[]{baixos[1][indiceOffsetCol + 0], baixos[1][indiceOffsetCol + 2]};
        } else {
            botoesArray = new Botao[2][];
            botoesArray[0] =
                    new Botao[]{baixos[0][indiceOffsetCol + 0], baixos[0][indiceOffsetCol + 2],
                            baixos[0][indiceOffsetCol + 4]};
            botoesArray[1] = new Botao[]{baixos[1][indiceOffsetCol + 0], baixos[1][indiceOffsetCol + 2], baixos[1][indiceOffsetCol + 4]};
        }

        return botoesArray;
    }

    public float getPosYBottomBgBaixaria() {
        // Bottom edge of the view in parent coordinates, used to hang the notes balloon just below
        // the buttons.
        return getView().getY() + getView().getHeight();
    }

    public float calcPosYBaixariaAplicandoAlgoritmoPosicionamento() {
        float alturaStaticBaixaria = getAlturaBg();

        float porc70Bordas = Util.aa().PC.getY() - alturaStaticBaixaria;
        // When the background is taller than the space above PC, it is moved up by the excess so
        // its bottom meets PC's top; for example, height 300 and PC at 250 give -50, otherwise 0.
        boolean isMaiorQueEspacoPainelCima = alturaStaticBaixaria > Util.aa().PC.getY();

        float yBaixo = isMaiorQueEspacoPainelCima ? porc70Bordas : 0;
        return yBaixo;
    }

    public void animarEsconderAparecerBaixariaTogglePainelAjustes(final boolean esconder, boolean animado) {

        // Hiding slides from the current Y to one full height above; showing starts there and
        // slides to the computed position.
        final float env = esconder ? getView().getY() : -getAlturaBg();
        final float fim = esconder ? -getAlturaBg() : calcPosYBaixariaAplicandoAlgoritmoPosicionamento();

        if (!esconder) {
            getView().setVisibility(View.VISIBLE);
            // Set before the animation starts, so a shown baixaria enters from above rather than
            // from where it was hidden.
            getView().setY(env);
        }
        // With animado false the duration is 0, yet the listener still runs, so hiding still ends
        // with the view invisible.
        ViewCompat.animate(getView()).translationY(fim).setInterpolator(Util.decelerateInterpolator).setDuration(
                        animado ? ObvaVoActivity.DURACAO_ANIMACAO_DEFAULT : 0L)
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(View view) {
                        if (esconder) {
                            getView().setVisibility(View.INVISIBLE);
                        }
                    }
                }).start();
    }

    @Override
    protected void moverBotoesEmX(float delta) {
        // Horizontal drags move the whole view, matching how the start X is applied.
        getView().setX(getView().getX() + delta);
    }

    @Override
    public void onPreAjustarAltura(int alturaAntigaTeclado, int alturaNovaTeclado, Runnable onFimGlobalLayoutListener) {
        if (onFimGlobalLayoutListener != null) {
            onFimGlobalLayoutListener.run();
        }
    }

    @Override
    public void onDuranteAjustarAltura(int alturaDuranteAnimator) {
        // Re-evaluated on every animation step so the baixaria tracks PC while the keyboard height
        // changes.
        getView().setY(calcPosYBaixariaAplicandoAlgoritmoPosicionamento());
    }

    @Override
    public void onPosAjustarAltura(int alturaNovaTeclado, Runnable onFimGlobalLayoutListener) {
        if (onFimGlobalLayoutListener != null) {
            onFimGlobalLayoutListener.run();
        }
    }

    public void onDuranteAjustarAlturaOLDOLDOLD(int alturaBgDrawableEBorda) {
        ImageView imgViewBgBordas = bgBordas;
        getView().requestLayout();
    }

    @Override
    public float getPosXInicial() {
        // The view's X is the start position that callers read back, since the buttons do not move
        // inside it.
        return getView().getX();
    }

    // chave do som: nome da nota + "2" (nota), "3" (acorde maior) ou "4" (outros acordes)
    public static String getSoundBankKeyByAcordeHolder(ObvaVoActivityExtensionImpl.AcordeNotaHolder acordeNotaHolder) {
        // A plain note is used when present; otherwise the chord's root is used.
        NotaMusical.NotaSimples notaSimples = (acordeNotaHolder.nota != null ? acordeNotaHolder.nota : acordeNotaHolder.acorde.root).notaSimples;
        NotaMusical.Acidente acidente = (acordeNotaHolder.nota != null ? acordeNotaHolder.nota : acordeNotaHolder.acorde.root).acidente;
        String notaReferencia = "Sib";
        // Each spelling maps to one name per pitch, mostly as a flat; F sharp and G flat both give
        // Fa#, and enharmonics fold over, so C flat gives Si and E sharp gives Fa.
        switch (notaSimples) {
            case A:
                if (acidente.equals(NotaMusical.Acidente.BEMOL)) {
                    notaReferencia = "Lab";
                } else if (acidente.equals(NotaMusical.Acidente.SUSTENIDO)) {
                    notaReferencia = "Sib";
                } else {
                    notaReferencia = "La";
                }
                break;
            case B:
                if (acidente.equals(NotaMusical.Acidente.BEMOL)) {
                    notaReferencia = "Sib";
                } else if (acidente.equals(NotaMusical.Acidente.SUSTENIDO)) {
                    notaReferencia = "Do";
                } else {
                    notaReferencia = "Si";
                }
                break;
            case C:
                if (acidente.equals(NotaMusical.Acidente.BEMOL)) {
                    notaReferencia = "Si";
                } else if (acidente.equals(NotaMusical.Acidente.SUSTENIDO)) {
                    notaReferencia = "Reb";
                } else {
                    notaReferencia = "Do";
                }
                break;
            case D:
                if (acidente.equals(NotaMusical.Acidente.BEMOL)) {
                    notaReferencia = "Reb";
                } else if (acidente.equals(NotaMusical.Acidente.SUSTENIDO)) {
                    notaReferencia = "Mib";
                } else {
                    notaReferencia = "Re";
                }
                break;
            case E:
                if (acidente.equals(NotaMusical.Acidente.BEMOL)) {
                    notaReferencia = "Mib";
                } else if (acidente.equals(NotaMusical.Acidente.SUSTENIDO)) {
                    notaReferencia = "Fa";
                } else {
                    notaReferencia = "Mi";
                }
                break;
            case F:
                if (acidente.equals(NotaMusical.Acidente.BEMOL)) {
                    notaReferencia = "Mi";
                } else if (acidente.equals(NotaMusical.Acidente.SUSTENIDO)) {
                    notaReferencia = "Fa#";
                } else {
                    notaReferencia = "Fa";
                }
                break;
            case G:
                if (acidente.equals(NotaMusical.Acidente.BEMOL)) {
                    notaReferencia = "Fa#";
                } else if (acidente.equals(NotaMusical.Acidente.SUSTENIDO)) {
                    notaReferencia = "Lab";
                } else {
                    notaReferencia = "Sol";
                }
                break;
            default:
                notaReferencia = "OPA,NOT";
        }


        // For example, a D-sharp major chord gives Mib3, and a plain A note gives La2.
        notaReferencia += (acordeNotaHolder.nota != null ? "2" :
                acordeNotaHolder.acorde.genero.equals(NotaMusical.GeneroAcorde.MAIOR) ? "3" : "4");
        return notaReferencia;
    }

    @Override
    protected void onBotaoVisivelEncontrado(Botao botaoVisivel, ArrayList<String> notacoesPrioritarias) {
        ((BaixoDBA) botaoVisivel).botaoDBACommons.onBotaoVisivelEncontrado(botaoVisivel, notacoesPrioritarias);
    }

    @Override
    protected void posicionarBalaoExibirNotas(Botao botaoVisivel, GerenciadorLayout.BalaoExibirNotasHolder balaoExibirNotasHolderAlvo) {
        float larguraBotao = getLarguraBotao(botaoVisivel.tipo);
        // This reduces to larguraBotao * tamanhoUtilizadoFactor.x, the width the button's label
        // uses.
        float distanciasMargens = (larguraBotao - (larguraBotao * (1 - txtInfoBaixoNormal.tamanhoUtilizadoFactor.x)));

        // The button's X is relative to the view, so the view's X is added; half the balloon's
        // width is taken off to centre it.
        float posicaoXBalao = botaoVisivel.getX() + getView().getX() + distanciasMargens / 2 - balaoExibirNotasHolderAlvo.balao.getLayoutParams().width / 2.0F;
        float posicaoYBalao = getPosYBottomBgBaixaria();

        balaoExibirNotasHolderAlvo.balao.setX(posicaoXBalao);
        balaoExibirNotasHolderAlvo.balao.setY(posicaoYBalao);
    }

    @Override
    public int getMarginLeftRightVisivelSkyboxPainelAjustes() {
        // Borrows the keyboard's visible skybox band width plus its inner padding, so both panels
        // line up.
        return Util.aa().teclado.tecladoConfiguration.getLarguraExternaFaixaSkyboxBgBordasVisivel()
                + Util.aa().teclado.tecladoConfiguration.getPaddingLeftRightInternoBgBordas();
    }

    public void ativarBaixaria(final boolean ativar, boolean animado) {


        // The choice is saved before any animation so it persists even if the animation is
        // interrupted.
        Util.salvarConfigPref("PREF_ATIVAR_BAIXARIA", ativar);

        // Touches stay blocked until the dimming animation ends, in both directions.
        Util.aa().toquesPermitidos = false;

        ativo = ativar;

        TutorialTip tip = Util.aa().gerenciadorTutorialTips.tipsInstanciadas.get("KEY_PREF_TIP_SLIDER_TAM_PAINEL_B");
        if (tip != null) {
            tip.exibir(ativar, null);
        }


        animarEsconderAparecerBaixariaTogglePainelAjustes(!ativar, animado);
        boolean isPainelAjustesAberto = Util.aa().painelAjustesBaixos.isAberto;
        if (isPainelAjustesAberto) {
            getView().getPainelAjustes().animarSlider(ativar, animado ? ObvaVoActivity.DURACAO_ANIMACAO_DEFAULT : 0L);
        }

        final View visivelEsmaecerBg = Util.aa().painelAjustesBaixos.viewEsmaecerPainelAjustes;
        // The dimming overlay must be visible before it can fade in to 0.745 alpha on
        // deactivation.
        if (!ativar) {
            visivelEsmaecerBg.setVisibility(View.VISIBLE);
        }
        ViewCompat.animate(visivelEsmaecerBg).alpha(ativar ? 0 : 0.745f).setInterpolator(Util.linearInterpolator)
                .setDuration(animado ? ObvaVoActivity.DURACAO_ANIMACAO_DEFAULT : 0L)
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(View view) {
                        // On activation the overlay is removed with GONE, and the visible buttons
                        // are reloaded unless the splash screen is still showing.
                        if (ativar) {
                            visivelEsmaecerBg.setVisibility(View.GONE);
                            if (!Util.aa().isSplashScreenAtiva()) {
                                carregarBotoesVisiveis(null);
                            }
                        }
                        Util.aa().toquesPermitidos = true;
                    }
                }).start();
    }

    @Override
    protected List<Botao> getBotoesPiscarAnimacao() {
        // The two middle buttons of the last row blink; with 16 columns these are indices 8 and 7.
        // The row needs at least two buttons.
        AbstractBaixo[] baixosLinhaUltima = baixos[baixos.length - 1];
        Botao botao0 = baixosLinhaUltima[baixosLinhaUltima.length / 2];
        Botao botao1 = baixosLinhaUltima[baixosLinhaUltima.length / 2 - 1];
        List botoesPiscarAnimacao = Arrays.asList(botao0, botao1);
        return botoesPiscarAnimacao;
    }

    @Override
    public float getAlturaBgBordasDrawable() {
        return 0;
    }

    @Override
    public float getLarguraBgBordasDrawable() {
        return 0;
    }

    @Override
    public String getNotaAparecer(int indiceBaixoLinha, int indiceBaixoColuna, LayoutConfiguration.TipoNotacao tipoNotacao) {
        return null;
    }

    public AbstractBaixo getBaixoDo() {
        return null;
    }

    @Override
    public String getCaminhoSomBaixo(int indiceBaixoLinha, int indiceBaixoColuna) {
        return null;
    }

    @Override
    protected boolean rolarLayoutVerticalmenteAoMover() {
        return false;
    }

    @Override
    public float getPosicaoYDefault(int numLinhas, float alturaBotao, float distanciaVertical) {
        // Matches montarLayout, which always starts the buttons at Y 0 inside the view.
        return 0;
    }

    @Override
    public float getPosYParaSalvarPrefs() {
        return 0;
    }

    @Override
    public GerenciadorLayout.AbstractRestricaoMovimento[] obterTodasRestricoes() {
        return new GerenciadorLayout.AbstractRestricaoMovimento[0];
    }

    @Override
    public int getResIdDrawableBgInterno() {
        return R.drawable.bg_baixaria_dba;
    }
}
