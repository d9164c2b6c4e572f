/*
 * Adds the instrument-specific behaviour the activity `aa` delegates to: it owns the current and
 * previous Afinacao, saves the chosen one in preferences and builds button note tables from it.
 * acordeNotasBaixos holds chord and single-note pairs for a fixed 2×6 grid, while the static
 * getNotasAfinacao and getNotasAfinacaoCromaticStyle build one grid per Afinacao row layout,
 * taking octaves from mapOitavasAfinacoes; that map must be filled by
 * inicializarMapOitavasAfinacoes before either is called. setAfinacao is the change path: it saves
 * the choice, rebuilds the bass table, relays the layouts, then re-centres the baixaria and
 * refreshes the keyboard borders. Recording writes the Afinacao into a MIDI track name, and the
 * playback hooks read it back to switch Afinacao before playing. Layout, touch and animation work
 * goes to PainelFole, TecladoDeBotoesCommons and `aa`, plus a looping hand animation for the
 * bellows tutorial tip.
 */
package com.obvavo.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PointF;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import com.obvavo.app.AbstractLayoutDeBotoesConfiguration;
import com.obvavo.app.Afinacao;
import com.obvavo.app.BaixariaConfigurationNovo;
import com.obvavo.app.Fole;
import com.obvavo.app.GerenciadorLayout;
import com.obvavo.app.PainelCentralPrincipal;
import com.obvavo.app.PainelFole;
import com.obvavo.app.TecladoConfigurationNovo;
import com.obvavo.app.TecladoDeBotoesCommons;
import com.obvavo.app.VirtualViewGroup;
import com.obvavo.app.media.midi.GravadorMidi;
import com.obvavo.app.media.midi.MIDIPlayer;
import com.obvavo.app.media.midi.MidiFile;
import com.obvavo.app.media.midi.MidiTrack;
import com.obvavo.app.media.midi.event.ChannelEvent;
import com.obvavo.app.media.midi.event.meta.TrackName;
import com.obvavo.app.teoriamusical.NotaMusical;
import com.obvavo.app.teoriamusical.NotaMusicalHolder;
import com.obvavo.app.teoriamusical.NotasMusicaisUtil;
import com.obvavo.app.util.Util;
import com.obvavo.app.util.tutorial.TutorialTip;
import com.obvavo.app.view.AbstractDialogBalaoArrow;
import com.obvavo.app.view.DialogAfinacao;
import com.obvavo.app.view.viewgroupsoverlap.ImageViewHasOverlap;
import com.obvavo.free.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ObvaVoActivityExtensionImpl extends ObvaVoActivityExtension {

    /**
     * Built in inicilizarAfinacao with the listener below; it serves the baixos adjustment panel
     * and the layout corrections run by aplicarCorrecoesAtualizarLayout.
     */
    public TecladoDeBotoesCommons tecladoDeBotoesCommons;
    /**
     * afinacao is the active value read by the note tables, the file name and the recording track
     * name; lastAfinacao starts equal to it and then holds the value setAfinacao replaced.
     */
    public Afinacao afinacao;
    public Afinacao lastAfinacao;
    /**
     * Holds afinacao while prePrimeiroSSRodo puts lastAfinacao in its place; posPrimeiroSSRodo
     * restores it, so the two calls must come in that order.
     */
    Afinacao afTrans;

    /**
     * Created only by DBAInserirPainelFole, and most methods below use it without a null check, so
     * that call must come first.
     */
    public PainelFole painelFole;

    /**
     * Stays null until onAbrirDialoBalaoPrincipal(true) builds it; tocaDialogAfinacao checks for
     * null, but the closing branch of onAbrirDialoBalaoPrincipal expects an earlier open.
     */
    public DialogAfinacao dialogAfinacao;

    /**
     * Keys have the form "afinacao_linha_coluna" and values are (oitava fechando, oitava abrindo);
     * the map stays null until inicializarMapOitavasAfinacoes runs.
     */
    public static HashMap<String, Pair<Integer, Integer>> mapOitavasAfinacoes;

    /**
     * setAfinacao stores afinacao.toString() under this key, and inicilizarAfinacao parses it back
     * with Afinacao.getByStr, falling back to the afinacaoDefault string resource.
     */
    public static final String PREF_AFINACAO_DBA = "PREF_AFINACAO_DBA";

    /**
     * Gives TecladoDeBotoesCommons the Y of divider idx: the Y of the first button in row idx,
     * plus the button width, minus 10 dp, minus half the default divider height. For example, Y
     * 200, width 120, getDp(10) returning 20 and divider height 8 give 200 + 120 − 20 − 4 = 296.
     */
    TecladoDeBotoesCommons.PosDividersListener posDividersListener = new TecladoDeBotoesCommons.PosDividersListener() {
        @Override
        public float getPosYDivider(int idx) {
            TecladoConfigurationNovo tecladoConfiguration = aa.teclado.tecladoConfiguration;
            return tecladoConfiguration.getMatrixEstrutura()[idx][0].getY() + tecladoConfiguration.getLarguraBotao(null)
                    - Util.getDp(10)
                    - tecladoDeBotoesCommons.ALTURA_DIVIDER_BG_DEFAULT / 2.0F;
        }
    };

    /**
     * Shifts the background left by the whole skybox strip and then back by a fixed dimension; a
     * strip 40 px wide with a 16 px dimension gives a margin of −24.
     */
    @Override
    public int getMarginLeftBgPCSkybox(int larguraFaixaSkybox) {
        return -larguraFaixaSkybox + aa.getResources().getDimensionPixelSize
                (R.dimen.marginLeftRightSkyboxBgPC);
    }

    @Override
    public int getMarginRightBgPCSkybox(int larguraFaixaSkybox) {
        // Uses the left value, so both sides always stay symmetric.
        return getMarginLeftBgPCSkybox(larguraFaixaSkybox);
    }

    /**
     * Runs inicilizarAfinacao right after super, so Util.configuracoesPreferences must already be
     * usable when this object is built.
     */
    public ObvaVoActivityExtensionImpl(ObvaVoActivity aa) {
        super(aa);

        inicilizarAfinacao();
    }

    /**
     * Reads the saved Afinacao first, because both TecladoDeBotoesCommons and the bass table are
     * built from it; lastAfinacao equals afinacao here, so nothing is "previous" until the first
     * setAfinacao.
     */
    public void inicilizarAfinacao() {

        afinacao = Afinacao.getByStr(Util.configuracoesPreferences.getString(PREF_AFINACAO_DBA,
                aa.getString(R.string.afinacaoDefault)));
        lastAfinacao = afinacao;

        tecladoDeBotoesCommons = new TecladoDeBotoesCommons(aa, 2, 4, null, posDividersListener);

        inicializarNotasAfinacaoBaixos(afinacao);
    }

    @Override
    public void DBAOnMontouLayoutTeclado() {
        // PC must reach its default Y before the bellows panel is repositioned, since painelFole
        // reads that Y as its new position.
        aa.PC.setY(aa.PC.calcPosYPadrao(false));

        painelFole.atualizarPosicao(aa.PC.getY(), null);
    }

    @Override
    public void DBAInserirPainelFole() {
        painelFole = new PainelFole(aa);
    }

    /**
     * Copies the children into a new list in child index order; a ViewGroup with no children gives
     * an empty list.
     */
    public static List<View> getChildren(ViewGroup vg) {
        List<View> vs = new ArrayList<>(vg.getChildCount());
        for (int i=0; i < vg.getChildCount(); i++)
            vs.add(vg.getChildAt(i));
        return vs;
    }

    @Override
    public void abrirPainelAjustesBaixos(boolean abrir, ObvaVoActivity.OnAnimacaoPainelAjustesListener onAnimacaoPainelAjustesListener) {
        tecladoDeBotoesCommons.abrirPainelAjustesBaixos(abrir, onAnimacaoPainelAjustesListener);
    }

    /**
     * Slides the bellows panel bottom from its current Y by the height of painelAjustesTeclado, up
     * when opening and down when closing. When the slide ends it calls
     * aa.onInnerFimAnimacaoAbrirPainelAjustes and then tells listenerObj, passing `abrir`. When
     * closing with checarRemoverGapAoFechar set, it first waits for the baixaria gap removal.
     */
    @Override
    public void abrirPainelAjustesTeclado(final boolean abrir, final ObvaVoActivity.OnAnimacaoPainelAjustesListener
            listenerObj, final boolean checarRemoverGapAoFechar) {

        // The baixaria is hidden or shown only while it is active, so an inactive baixaria is left
        // alone.
        if(aa.baixaria.baixariaConfiguration.ativo) {
            aa.baixaria.baixariaConfiguration.animarEsconderAparecerBaixariaTogglePainelAjustes(abrir, true);
        }

        aa.painelAjustesTeclado.getHeight();
        final float POS_Y_BOTTOM_PAINEL_FOLE = aa.actExt.painelFole.getPosYBottomPainelFole();

        // With the panel bottom at 900 and a panel 300 high, opening animates 900→600 and closing
        // animates 900→1200.
        final float valueFinal = abrir ? POS_Y_BOTTOM_PAINEL_FOLE - aa.painelAjustesTeclado.getHeight() :
                POS_Y_BOTTOM_PAINEL_FOLE + aa.painelAjustesTeclado.getHeight();

        ValueAnimator animator = ValueAnimator.ofFloat(POS_Y_BOTTOM_PAINEL_FOLE, valueFinal).setDuration(GerenciadorLayout
                .DURACAO_ANIMACAO_DEFAULT);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float valor = (Float) animation.getAnimatedValue();
                // Each frame moves painelFole to the animated value, so the panel follows the
                // animation rather than jumping to valueFinal.
                aa.actExt.painelFole.atualizarPosicao(valor, null);
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                aa.onInnerFimAnimacaoAbrirPainelAjustes(abrir, aa.painelAjustesTeclado, new
                        ObvaVoActivity.OnAnimacaoPainelAjustesListener() {
                            @Override
                            public void onTerminouAnimar(boolean abriu) {
                                Runnable r = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listenerObj != null)
                                            listenerObj.onTerminouAnimar(abrir);

                                    }
                                };

                                // r runs only after removerGapViaScale has finished with it, so
                                // listenerObj hears about the close only once the gap is gone; in
                                // every other case it is told at once.
                                if (!abrir && checarRemoverGapAoFechar) {
                                    Util.aa().baixaria.baixariaConfiguration.removerGapViaScale(r);
                                } else
                                    r.run();

                            }
                        });
            }
        });

        animator.start();

        // Starts while the ValueAnimator is still running, so the wheel and slider animation runs
        // alongside the panel slide instead of after it.
        aa.onInnerAnimarWheelESlidersAbrirPainelAjustes(abrir, null, aa
                .painelAjustesTeclado, true);
    }

    @Override
    public void instanciarPaineisCentrais() {
        // PC is given a new PainelCentralPrincipal here; later methods cast aa.PC to that type,
        // which relies on this call.
        aa.PC = new PainelCentralPrincipal(aa, null);
    }

    /**
     * Returns a new array with the same views in the same order; nothing is added for this
     * instrument.
     */
    @Override
    public View[] addViewsDoVVG(View[] viewsDoVVGRlGlobalAccordion) {
        List<View> listaViews = new ArrayList<>(Arrays.asList(viewsDoVVGRlGlobalAccordion));

        return listaViews.toArray(new View[listaViews.size()]);
    }

    /**
     * These sizes give acordeNotasBaixos 2×6 = 12 cells, which must match the twelve pairs built
     * in inicializarNotasAfinacaoBaixos; more cells would make pares.get go past the end.
     */
    public static int numRowsMax = 2;
    public static int numColsMax = 6;

    /**
     * Holds a bass button's fechando value in first and its abrindo value in second; the getters
     * only name those two slots.
     */
    public static class PairAcordeNotaHolder {
        public AcordeNotaHolder first;
        public AcordeNotaHolder second;

        public PairAcordeNotaHolder(AcordeNotaHolder first, AcordeNotaHolder second) {
            this.first = first;
            this.second = second;
        }

        public AcordeNotaHolder getNotaMusicalHolderFechando() {
            return first;
        }

        public AcordeNotaHolder getNotaMusicalHolderAbrindo() {
            return second;
        }
    }
    /**
     * The same first = fechando, second = abrindo layout, used for each cell of the grids built by
     * getNotasAfinacao.
     */
    public static class PairNotaMusicalHolder {
        public NotaMusicalHolder first;
        public NotaMusicalHolder second;

        public PairNotaMusicalHolder(NotaMusicalHolder first, NotaMusicalHolder second) {
            this.first = first;
            this.second = second;
        }

        public NotaMusicalHolder getNotaMusicalHolderFechando() {
            return first;
        }

        public NotaMusicalHolder getNotaMusicalHolderAbrindo() {
            return second;
        }
    }

    /**
     * Indexed [row][col] within numRowsMax × numColsMax; inicializarNotasAfinacaoBaixos replaces
     * the whole array, so a reference held from before setAfinacao keeps the old table.
     */
    public PairAcordeNotaHolder[][] acordeNotasBaixos;

    /**
     * Pairs a root NotaMusical with a GeneroAcorde; root is public and may be rewritten later by
     * corrigirBemol in inicializarNotasAfinacaoBaixos.
     */
    public class AcordeUtil {
        public NotaMusical root;
        public NotaMusical.GeneroAcorde genero;


        public AcordeUtil(NotaMusical root, NotaMusical.GeneroAcorde genero) {
            this.root = root;
            this.genero = genero;
        }

        /**
         * Adds "M" for MAIOR and "m" for MENOR after the root text, and nothing for any other
         * genero; a root printed as "C" with MENOR gives "Cm".
         */
        @Override
        public String toString() {
            String ret = root.toString();
            switch (genero) {
                case MAIOR:
                    ret += "M";
                    break;
                case MENOR:
                    ret += "m";
                    break;
            }

            return ret;
        }

        /**
         * Same rule with the suffixes "Major" and "minor", so a root printed as "C" with MAIOR
         * gives "CMajor".
         */
        public String ToNomeSpriteString() {
            String ret = root.toString();
            switch (genero) {
                case MAIOR:
                    ret += "Major";
                    break;
                case MENOR:
                    ret += "minor";
                    break;
            }

            return ret;
        }
    }

    /**
     * Built with exactly one of acorde or nota set, depending on the constructor used; isAcorde
     * tests only acorde, so a holder made from a nota counts as a nota.
     */
    public class AcordeNotaHolder {
        public AcordeUtil acorde;
        public NotaMusical nota;


        public AcordeNotaHolder(AcordeUtil acorde) {
            this.acorde = acorde;
        }

        public AcordeNotaHolder(NotaMusical nota) {
            this.nota = nota;
        }

        /**
         * Prefers the chord text; with a null acorde it falls back to the nota, which then must
         * not be null.
         */
        public String toNotaExibirStr() {
            if (acorde != null)
                return acorde.toString();

            return this.nota.toString();
        }

        public boolean isAcorde() {
            return this.acorde != null;
        }
        public boolean isNota() {
            return !isAcorde();
        }

        public String toDebugString() {
            return "nota: " + nota + ", acorde: " + acorde;
        }


    }

    /**
     * Replaces the whole map, so any entries added earlier are dropped. Each call below gives
     * sixteen ints as eight (fechando, abrindo) pairs in the order r0c3, r0c2, r0c1, r0c0, r1c0,
     * r1c1, r2c0, r2c1. For GCF, row 0 column 3 becomes (2, 2) and row 2 column 0 becomes (3, 3).
     * Entries of −1 are stored like any other value and copied onto notes by the grid builders.
     */
    public static void inicializarMapOitavasAfinacoes() {
        mapOitavasAfinacoes = new HashMap<>();

        inserirCompleto(Afinacao.GCF.toString(),
                2,    2,      1,    2,      1,    1,      2, 2,      2,    2,      1,    1,      3,    3,      2,    2);
        inserirCompleto(Afinacao.EAD.toString(),
                1,    2,      1,    1,      1,    1,      1, 2,      2,    2,      1,    1,      3,    2,      1,    2);

        inserirCompleto(Afinacao.FBbEb.toString(),
                2,    2,      1,    1,      1,    1,      1, 2,      2,    2,      1,    1,      3,    2,      1,    2);

        inserirCompleto(Afinacao.BbEbAb.toString(),
                2,    2,      2,    2,      1,    2,      2, 2,      2,    2,      1,    2,      3,    3,      2,    2);

        inserirCompleto(Afinacao.ADG.toString(),
                2,    2,      2,    2,      1,    1,      2, 2,      2,    2,      1,    2,      3,    3,      2,    2);

        inserirCompleto(Afinacao.AD.toString(),
                2,    2,      1,    1,      1,    1,      2, 2,      3,    2,      1,    2,      -1,    -1,      -1,    -1);

        inserirCompleto(Afinacao.DG.toString(),
                2,    2,      2,    2,      1,    2,      2, 2,      3,    3,      2,    2,      -1,    -1,      -1,    -1);

        inserirCompleto(Afinacao.GC.toString(),
                1,    2,      1,    1,      1,    1,      2, 2,      2,    2,      1,    1,      -1,    -1,      -1,    -1);

        inserirCompleto(Afinacao.CF.toString(),
                2,    2,      2,    2,      1,    1,      2, 2,      3,    3,      2,    2,      -1,    -1,      -1,    -1);

        inserirCompleto(Afinacao.BbEb.toString(),
                2,    2,      2,    2,      1,    1,      2, 2,      3,    3,      2,    2,      -1,    -1,      -1,    -1);

        inserirCompleto(Afinacao.A.toString(),
                3,    3,      3,    3,      2,    2,      2, 2,      -1,    -1,      -1,    -1,      -1,    -1,      -1,    -1);

        inserirCompleto(Afinacao.C.toString(),
                3,    3,      3,    3,      2,    2,      2, 2,      -1,    -1,      -1,    -1,      -1,    -1,      -1,    -1);

        inserirCompleto(Afinacao.D.toString(),
                3,    3,      3,    3,      2,    2,      2, 2,      -1,    -1,      -1,    -1,      -1,    -1,      -1,    -1);

        inserirCompleto(Afinacao.G.toString(),
                3,    3,      3,    3,      2,    2,      2, 2,      -1,    -1,      -1,    -1,      -1,    -1,      -1,    -1);

        inserirCompleto(Afinacao.Bb.toString(),
                3,    3,      3,    3,      2,    2,      2, 2,      -1,    -1,      -1,    -1,      -1,    -1,      -1,    -1);

        inserirCompleto(Afinacao.BC.toString(),
                2,    2,      1,    2,      1,    1,      1, 1,      1,    1,      1,    1,      -1,    -1,      -1,    -1);

        inserirCompleto(Afinacao.CCSus.toString().toString(),
                2,    2,      1,    2,      1,    1,      1, 1,      1,    1,      1,    2,      -1,    -1,      -1,    -1);

        inserirCompleto(Afinacao.CSusD.toString(),
                2,    2,      2,    2,      1,    2,      1, 1,      1,    1,      1,    2,      -1,    -1,      -1,    -1);

    }

    // cada par de argumentos eh (oitava fechando, oitava abrindo) da linha/coluna indicada
    public static void inserirCompleto(String afinacao,
                                             int r0c3, int r0c3A, int r0c2, int r0c2A, int r0c1, int r0c1A, int r0c0, int r0c0A,
                                             int r1c0, int r1c0A, int r1c1, int r1c1A, int r2c0, int r2c0A, int r2c1, int r2c1A) {

        // Row 0 is stored from column 3 down to 0, matching the argument order, while rows 1 and 2
        // go from column 0 up.
        mapOitavasAfinacoes.put(gerarKeyMapOit(afinacao, 0, 3), gerarValueMapOit(r0c3, r0c3A));
        mapOitavasAfinacoes.put(gerarKeyMapOit(afinacao, 0, 2), gerarValueMapOit(r0c2, r0c2A));
        mapOitavasAfinacoes.put(gerarKeyMapOit(afinacao, 0, 1), gerarValueMapOit(r0c1, r0c1A));
        mapOitavasAfinacoes.put(gerarKeyMapOit(afinacao, 0, 0), gerarValueMapOit(r0c0, r0c0A));

        mapOitavasAfinacoes.put(gerarKeyMapOit(afinacao, 1, 0), gerarValueMapOit(r1c0, r1c0A));
        mapOitavasAfinacoes.put(gerarKeyMapOit(afinacao, 1, 1), gerarValueMapOit(r1c1, r1c1A));

        mapOitavasAfinacoes.put(gerarKeyMapOit(afinacao, 2, 0), gerarValueMapOit(r2c0, r2c0A));
        mapOitavasAfinacoes.put(gerarKeyMapOit(afinacao, 2, 1), gerarValueMapOit(r2c1, r2c1A));
    }
    /**
     * ("GCF", 1, 0) gives "GCF_1_0"; the underscores keep the row and column apart from the
     * Afinacao text.
     */
    public static String gerarKeyMapOit(String afinacao, int linha, int coluna) {
        return afinacao + "_" + linha + "_" + coluna;
    }
    /**
     * Uses Afinacao.toString(), so a key built here matches one built from the same toString
     * value.
     */
    public static String gerarKeyMapOit(Afinacao afinacao, int linha, int coluna) {
        return gerarKeyMapOit(afinacao.toString(), linha, coluna);
    }
    /**
     * The pair order is (fechando, abrindo), and both grid builders read it that way as first and
     * second.
     */
    public static Pair<Integer, Integer> gerarValueMapOit(int oitavaFechando, int oitavaAbrindo) {
        return new Pair<>(oitavaFechando, oitavaAbrindo);
    }
    /**
     * Picks abrindo from acordeRelativaMenorPlus and fechando from acordeRootAfinacao at (offset +
     * coluna), wrapped by Util.getIdxCircular. When a column passes a list's length it instead
     * repeats the note from coluna − size in the same row, one octave higher. With a list of 4,
     * column 5 gives (5 − 1) / 4 = 1, so it reuses column 1's note with oitava + 1. Column 4 gives
     * 3 / 4 = 0, and column 0 gives −1 / 4 = 0 because Java truncates toward zero.
     */
    public static PairNotaMusicalHolder calcNotaFechandoAbrindoLinha0(int diffParaProxRelativaMenor, int
            diffParaProxAcordeRoot, List<NotaMusicalHolder> acordeRelativaMenorPlus, List<NotaMusicalHolder> acordeRootAfinacao, PairNotaMusicalHolder[][] res1,
                                                                      int linha, int coluna) {
        NotaMusicalHolder notaMenorAbrindo =  acordeRelativaMenorPlus.get(Util.getIdxCircular(diffParaProxRelativaMenor + coluna, acordeRelativaMenorPlus.size()));

        NotaMusicalHolder notaRootFechando = acordeRootAfinacao.get(Util.getIdxCircular(diffParaProxAcordeRoot + coluna, acordeRootAfinacao.size()));
        //corrigir oitavas das duas

        int oitavaAbrindo = notaMenorAbrindo.oitava;
        int oitavaFechando = notaRootFechando.oitava;

        NotaMusical notaMusicalAbrindo = notaMenorAbrindo.notaMusicalS;
        NotaMusical notaMusicalFechando = notaRootFechando.notaMusicalS;

        // A non-zero quotient means coluna − 1 ≥ size, so coluna − size is at least 1; that cell
        // is already filled because the callers fill columns left to right.
        if((coluna - 1) / acordeRelativaMenorPlus.size() != 0) {
            NotaMusicalHolder nh = res1[linha][coluna - acordeRelativaMenorPlus.size()].second;
            oitavaAbrindo = nh.oitava + 1;
            notaMusicalAbrindo = nh.notaMusicalS;
        }

        if((coluna - 1) / acordeRootAfinacao.size() != 0) {
            NotaMusicalHolder nh = res1[linha][coluna - acordeRootAfinacao.size()].first;
            oitavaFechando = nh.oitava + 1;
            notaMusicalFechando = nh.notaMusicalS;
        }

        // New holders are returned, so the callers can change their oitava without touching the
        // entries of the chord lists or earlier cells.
        notaMenorAbrindo = new NotaMusicalHolder(notaMusicalAbrindo, oitavaAbrindo);

        notaRootFechando = new NotaMusicalHolder(notaMusicalFechando, oitavaFechando);

        return new PairNotaMusicalHolder(notaRootFechando, notaMenorAbrindo);
    }
    /**
     * Builds a jagged grid of (fechando, abrindo) notes with getNumRowsTeclado rows and
     * getNumColsTeclado(row) columns. It starts from the first note of the Afinacao, a minor chord
     * list, the major chord one octave up, and fixed column-0 candidates. Each cell comes from the
     * branch for the row count, then the mapped octaves overwrite some positions, and three-row
     * club-system layouts get extra corrections. mapOitavasAfinacoes must be filled first.
     */
    public static PairNotaMusicalHolder[][] getNotasAfinacao(final Afinacao afinacao) {
        int numRowsTeclado = afinacao.getNumRowsTeclado();
        PairNotaMusicalHolder[][] res = new PairNotaMusicalHolder[numRowsTeclado][];


        NotaMusicalHolder notaBase = (NotaMusicalHolder) afinacao.convertAfinacaoToListNotasHolder().get(0);

        // For F and Bb bases, index 1 of the minor chord list is replaced by a fixed holder, so
        // getAcorde must return at least two notes.
        List<NotaMusicalHolder> acordeRelativaMenorPlus = NotasMusicaisUtil.getAcorde(NotasMusicaisUtil.getNotaHolderEscalaMaior(notaBase, 9), NotaMusical.GeneroAcorde.MENOR, NotaMusical.TipoSetima.NENHUM);
        if (notaBase.notaMusicalS.equals(NotaMusical.F)) {
            acordeRelativaMenorPlus.set(1, new NotaMusicalHolder(NotaMusical.Bb, 1));
        } else if (notaBase.notaMusicalS.equals(NotaMusical.Bb)) {
            acordeRelativaMenorPlus.set(1, new NotaMusicalHolder(NotaMusical.Eb, 2));
        }


        // Taken from the base one octave up; it is appended to acordeRelativaMenorPlus below and
        // also seeds notaAcimaDaFundamental1aLinha.
        NotaMusicalHolder notaBasePlus7 = NotasMusicaisUtil.getNotaHolderEscalaMaior(new NotaMusicalHolder(notaBase.notaMusicalS, notaBase.oitava + 1), 7);

        // Applies getNotaHolderEscalaMaior with 3 twice and respells with corrigirSus; G and D
        // bases use fixed holders instead, which also skip that respelling.
        NotaMusicalHolder det = NotasMusicaisUtil.getNotaHolderEscalaMaior(NotasMusicaisUtil.getNotaHolderEscalaMaior(notaBase, 3), 3);
        det = corrigirSus(det);
        if (notaBase.notaMusicalS.equals(NotaMusical.G))
            det = new NotaMusicalHolder(NotaMusical.Eb, 2);
        else if (notaBase.notaMusicalS.equals(NotaMusical.D))
            det = new NotaMusicalHolder(NotaMusical.Bb, 1);

        // Single-row layouts respell det as a flat, then turn Fb or Cb into E or B.
        if (numRowsTeclado == 1)
            det = corrigirBemol(det.getBemol());



        // det2 and det3 become the column-0 abrindo notes of rows 1 and 2; A and D bases use fixed
        // holders, and det3 is derived after those overrides.
        NotaMusicalHolder det2 = NotasMusicaisUtil.getNotaHolderEscalaMaior(NotasMusicaisUtil.getNotaHolderEscalaMaior(notaBase, 3), 13);
        det2 = corrigirSus(det2);
        if (notaBase.notaMusicalS.equals(NotaMusical.A))
            det2 = new NotaMusicalHolder(NotaMusical.Bb, 2);
        else if (notaBase.notaMusicalS.equals(NotaMusical.D))
            det2 = new NotaMusicalHolder(NotaMusical.Eb, 2);

        NotaMusicalHolder det3 = NotasMusicaisUtil.getNotaHolderEscalaMaior(det2, 4);

        // Column-0 fechando note of row 0; an A base uses a fixed Eb octave 2 holder instead.
        NotaMusicalHolder notaAcimaBaseSusPrimeiraLinha = NotasMusicaisUtil.getNotaHolderEscalaMaior(notaBase, 4).getSustenida();

        if (notaBase.notaMusicalS.equals(NotaMusical.A))
            notaAcimaBaseSusPrimeiraLinha = new NotaMusicalHolder(NotaMusical.Eb, 2);

        NotaMusicalHolder notaAcimaBase = notaBasePlus7;
        if (notaBase.notaMusicalS.equals(NotaMusical.C))
            notaAcimaBase = new NotaMusicalHolder(NotaMusical.Eb, 1);

        // Same note as det one octave higher; it is built before the loop changes det's octave, so
        // it keeps det's original oitava + 1.
        NotaMusicalHolder palor = new NotaMusicalHolder(det.notaMusicalS, det.oitava + 1);

        // coluna 0 de cada linha
        NotaMusicalHolder[] baixosAbrindo = new NotaMusicalHolder[]{det, det2, det3};
        // Both arrays are indexed by row, so only rows 0–2 can read them; the single-row branch
        // reads baixosAbrindo[0] only.
        NotaMusicalHolder[] baixosFechando = new NotaMusicalHolder[]{notaAcimaBaseSusPrimeiraLinha, notaAcimaBase, palor};

        // Root major chord one octave above the base; calcNotaFechandoAbrindoLinha0 draws fechando
        // notes from it.
        List<NotaMusicalHolder> acordeRootAfinacao = NotasMusicaisUtil.getAcorde(new NotaMusicalHolder(notaBase.notaMusicalS, notaBase.oitava + 1), NotaMusical.GeneroAcorde.MAIOR, NotaMusical.TipoSetima.NENHUM);

        // Appending notaBasePlus7 makes this list one longer, which moves the column where
        // calcNotaFechandoAbrindoLinha0 starts repeating notes an octave up; for two rows with an
        // A or G base it goes one octave lower.
        if (numRowsTeclado == 2) {
            if (notaBase.notaMusicalS.equals(NotaMusical.A) || notaBase.notaMusicalS.equals(NotaMusical.G)) {
                acordeRelativaMenorPlus.add(new NotaMusicalHolder(notaBasePlus7.notaMusicalS, notaBasePlus7.oitava - 1));
            } else {
                acordeRelativaMenorPlus.add(notaBasePlus7);
            }
        } else {
            acordeRelativaMenorPlus.add(notaBasePlus7);
        }

        NotaMusicalHolder notaAcimaDaFundamental1aLinha = NotasMusicaisUtil.getNotaHolderEscalaMaior(notaBasePlus7, 4);

        // Rows run top to bottom and columns left to right because cells read earlier columns of
        // their own row and the same or nearby column of the row above.
        for (int row = 0; row < numRowsTeclado; row++) {
            int numColsRowAtual = afinacao.getNumColsTeclado(row);
            res[row] = new PairNotaMusicalHolder[numColsRowAtual];

            for (int col = 0; col < numColsRowAtual; col++) {
                // A1 is the starting value; any row count other than 1, 2 or 3 keeps it and uses
                // this one holder as both notes.
                NotaMusicalHolder notaMenorAbrindo = new NotaMusicalHolder(NotaMusical.A, 1);
                NotaMusicalHolder notaRootFechando;

                if (numRowsTeclado == 1) {
                    // Single-row layouts use offsets −2 and 1; column 0 takes det for abrindo, but
                    // fechando still comes from the chord list.
                    PairNotaMusicalHolder par10 = calcNotaFechandoAbrindoLinha0(-2, 1, acordeRelativaMenorPlus, acordeRootAfinacao, res, row, col);

                    notaRootFechando = par10.first;
                    if (col == 0) {
                        notaMenorAbrindo = baixosAbrindo[0];
                    } else {
                        notaMenorAbrindo = par10.second;
                    }

                } else if (numRowsTeclado == 2 || (afinacao.isClubSystem && (numRowsTeclado == 2 || numRowsTeclado == 3))) {
                    // Every two-row layout comes here, and so does a three-row club-system one; a
                    // plain three-row layout falls through to the next branch.
                    if (col == 0) {

                        notaMenorAbrindo = baixosAbrindo[row];
                        if (row == 0) {
                            notaRootFechando = baixosFechando[row];
                        } else {
                            // Rows after the first use a flat of the base's degree-3 note for
                            // column-0 fechando; a G base uses ASus octave 2 instead.
                            notaRootFechando = NotasMusicaisUtil.getNotaHolderEscalaMaior(notaBase, 3).getBemol();

                            if(notaBase.notaMusicalS.equals(NotaMusical.G)) {
                                notaRootFechando = new NotaMusicalHolder(NotaMusical.ASus, 2);
                            }
                        }

                    } else {
                        if (row == 0) {
                            // Row 0 uses offsets 2 and 1, so the first columns start two places
                            // into the minor list and one into the root chord.
                            PairNotaMusicalHolder par9 = calcNotaFechandoAbrindoLinha0(2, 1, acordeRelativaMenorPlus, acordeRootAfinacao, res, row, col);
                            notaMenorAbrindo = par9.second;
                            notaRootFechando = par9.first;

                        } else if (col == 1 && row == 1) {
                            // These holders are notaBase and notaAcimaDaFundamental1aLinha
                            // themselves, not copies, so the octave writes further down also
                            // change notaBase for the rest of this call.
                            notaRootFechando = notaBase;
                            notaMenorAbrindo = notaAcimaDaFundamental1aLinha;

                        } else {
                            // copia a linha de cima, uma quarta acima
                            PairNotaMusicalHolder pairAnterior = res[row - 1][col];
                            // Applies getNotaHolderEscalaMaior with 4 to the same column of the
                            // row above, so that row must have at least col + 1 cells.
                            notaMenorAbrindo = NotasMusicaisUtil.getNotaHolderEscalaMaior(pairAnterior.second, 4);
                            notaRootFechando = NotasMusicaisUtil.getNotaHolderEscalaMaior(pairAnterior.first, 4);
                        }
                    }
                } else if (numRowsTeclado == 3) {
                    if (col == 0) {
                        notaMenorAbrindo = baixosAbrindo[row];
                        notaRootFechando = baixosFechando[row];

                    } else if (row == 0) {
                        // A plain three-row layout uses offsets −1 and −1 for row 0.
                        PairNotaMusicalHolder par2 = calcNotaFechandoAbrindoLinha0(-1, -1, acordeRelativaMenorPlus, acordeRootAfinacao, res, row, col);
                        notaMenorAbrindo = par2.second;
                        notaRootFechando = par2.first;

                    } else if (row == 1) {
                        if (col == 1) {
                            notaRootFechando = notaBase;
                            notaMenorAbrindo = notaAcimaDaFundamental1aLinha;
                        } else {
                            int rowAnterior = row - 1;
                            // When col passes the previous row's length, both notes stay the
                            // single A1 starting holder; col equal to that length still works
                            // because the lookup then uses col − 1.
                            if (col > res[rowAnterior].length) {
                                notaRootFechando = notaMenorAbrindo;
                            } else {
                                // Here col ≥ 2, so the ternary always picks col − 1: row 1 is
                                // shifted one column against row 0.
                                PairNotaMusicalHolder pairAnterior = res[rowAnterior][col > 1 ? col - 1 : 0];
                                notaMenorAbrindo = NotasMusicaisUtil.getNotaHolderEscalaMaior(pairAnterior.second, 4);
                                notaRootFechando = NotasMusicaisUtil.getNotaHolderEscalaMaior(pairAnterior.first, 4);
                            }
                        }

                    } else {
                        // Rows below 1 copy the same column of the row above, moved by
                        // getNotaHolderEscalaMaior with 4.
                        PairNotaMusicalHolder pairAnterior = res[row - 1][col];
                        notaMenorAbrindo = NotasMusicaisUtil.getNotaHolderEscalaMaior(pairAnterior.second, 4);
                        notaRootFechando = NotasMusicaisUtil.getNotaHolderEscalaMaior(pairAnterior.first, 4);
                    }
                } else {
                    // Both fields point to one object, so an octave set on one also shows on the
                    // other.
                    notaRootFechando = notaMenorAbrindo;
                }

                // In two-row layouts, column 4 of row 0 gets its abrindo octave raised unless the
                // base is A or G; the holder came fresh from calcNotaFechandoAbrindoLinha0, so no
                // other cell shares it.
                if (numRowsTeclado == 2 && row == 0 && col == 4 && (!notaBase.notaMusicalS.equals(NotaMusical.A) && !notaBase.notaMusicalS.equals(NotaMusical.G)))
                    notaMenorAbrindo.oitava++;

                // For a single row, column 4 takes its abrindo octave from column 3, which the
                // loop has already finished.
                if (numRowsTeclado == 1 && col == 4)
                    notaMenorAbrindo.oitava = res[row][col - 1].second.oitava;

                // && binds tighter than ||, so this covers row 0 columns 0–3 and rows 1–2 columns
                // 0–1, the eight positions inserirCompleto stores per Afinacao.
                if(row == 0 && col >= 0 && col <= 3 || (row == 1 && col >= 0 && col <= 1) || (row == 2 && col >= 0 && col <= 1)) {
                    // Drops everything from SEP_CLUB_AFINACAO onward, so a club-system variant
                    // reads the octaves of its plain Afinacao.
                    String strAfinacao = afinacao.toString().split(Afinacao.SEP_CLUB_AFINACAO)[0];
                    Pair<Integer, Integer> oitavasPar = null;

                    String key = gerarKeyMapOit(strAfinacao, row, col);

                    // sem chave exata, usa a primeira chave da mesma afinacao
                    if (mapOitavasAfinacoes.get(key) == null) {
                        // When no key starts with the Afinacao text, both octaves become −1; when
                        // several do, HashMap iteration order picks which entry is used.
                        oitavasPar = new Pair<>(-1, -1);
                        for (String keyDoMapa : mapOitavasAfinacoes.keySet()) {
                            if (keyDoMapa.startsWith(strAfinacao)) {
                                oitavasPar = mapOitavasAfinacoes.get(keyDoMapa);
                                break;
                            }
                        }

                    } else
                        oitavasPar = mapOitavasAfinacoes.get(key);

                    // Writes straight into the holders placed in this cell, which may be shared
                    // ones such as det or notaBase.
                    notaRootFechando.oitava = oitavasPar.first;
                    notaMenorAbrindo.oitava = oitavasPar.second;
                }

                res[row][col] = new PairNotaMusicalHolder(notaRootFechando, notaMenorAbrindo);
            }
        }

        //CORRECOES ABAIXO: CLUB SYSTEM SOMENTE
        if(afinacao.isClubSystem && numRowsTeclado == 3) {
            // Row 1 column 4 gets its fechando note as abrindo too, as the same object; row 1 must
            // have at least five cells.
            res[1][4] = new PairNotaMusicalHolder(res[1][4].first, res[1][4].first);

            //CORRIGIR A NOTA ABRINDO DO ULTIMO BAIXO DA PRIMEIRA FILEIRA
            NotaMusicalHolder notaFechandoCorrigida = res[0][res[0].length - 1].first;
            // The last cell of row 0 keeps its fechando note, and its abrindo becomes the base
            // note name at the octave abrindo had before.
            NotaMusicalHolder notaAbrindoCorrigida = new NotaMusicalHolder(notaBase.notaMusicalS, res[0][res[0].length - 1].second.oitava);

            res[0][res[0].length - 1] = new PairNotaMusicalHolder(notaFechandoCorrigida, notaAbrindoCorrigida);

            // These starting values are replaced on i == 0 before anything reads them.
            NotaMusicalHolder notaFechandoCorrigidaAux = res[0][0].first;
            NotaMusicalHolder notaAbrindoCorrigidaAux = res[0][0].second;

            {
                // Fixed reference at octave 1; each row-2 cell gets its note names from intervals
                // of this note.
                NotaMusicalHolder notaPolarAbrindoEOitava = new NotaMusicalHolder(notaBase.notaMusicalS, 1);

                // Each row-2 cell takes its octaves from row 1 two columns to the right, so row 1
                // must be at least two cells longer than row 2; only the names come from the cases
                // below.
                for (int i = 0; i < res[2].length; i++) {
                    PairNotaMusicalHolder parAcima = res[1][i + 2];
                    int oitavaAtualFechando = parAcima.first.oitava;
                    int oitavaAtualAbrindo = parAcima.second.oitava;

                    if(i == 0) {
                        notaFechandoCorrigidaAux = NotasMusicaisUtil.getNotaHolderEscalaMaior(notaPolarAbrindoEOitava, 7).getBemol2();
                        notaAbrindoCorrigidaAux = NotasMusicaisUtil.getNotaHolderEscalaMaior(notaPolarAbrindoEOitava, 4).getSustenida();
                    } else if(i == 1) {
                        notaFechandoCorrigidaAux = NotasMusicaisUtil.getNotaHolderEscalaMaior(notaPolarAbrindoEOitava, 4).getSustenida();
                        notaAbrindoCorrigidaAux = NotasMusicaisUtil.getNotaHolderEscalaMaior(notaPolarAbrindoEOitava, 6).getBemol2();
                    } else if(i == 2) {
                        notaFechandoCorrigidaAux = NotasMusicaisUtil.getNotaHolderEscalaMaior(notaPolarAbrindoEOitava, 3).getBemol2();
                        notaAbrindoCorrigidaAux = notaPolarAbrindoEOitava.getSustenida();
                    } else if(i == 3) {
                        notaFechandoCorrigidaAux = NotasMusicaisUtil.getNotaHolderEscalaMaior(notaPolarAbrindoEOitava, 2);
                        notaAbrindoCorrigidaAux = NotasMusicaisUtil.getNotaHolderEscalaMaior(notaPolarAbrindoEOitava, 3).getBemol2();
                    } else if(i == 4) {
                        notaFechandoCorrigidaAux = NotasMusicaisUtil.getNotaHolderEscalaMaior(notaPolarAbrindoEOitava, 4).getSustenida();
                        notaAbrindoCorrigidaAux = NotasMusicaisUtil.getNotaHolderEscalaMaior(notaPolarAbrindoEOitava, 6).getBemol2();
                    }

                    notaFechandoCorrigidaAux.oitava = oitavaAtualFechando;
                    notaAbrindoCorrigidaAux.oitava = oitavaAtualAbrindo;

                    res[2][i] = new PairNotaMusicalHolder(notaFechandoCorrigidaAux, notaAbrindoCorrigidaAux);
                }

                // Column 0 of rows 0 and 1 is replaced last, so the octaves mapped earlier for
                // those two cells are dropped; row 1's abrindo is notaBase itself.
                res[0][0] = new PairNotaMusicalHolder(NotasMusicaisUtil.getNotaHolderEscalaMaior(notaBase, 3), NotasMusicaisUtil.getNotaHolderEscalaMaior(notaBase, 5));
                res[1][0] = new PairNotaMusicalHolder(NotasMusicaisUtil.getNotaHolderEscalaMaior(notaBase, 6), notaBase);
            }

        }

        return res;
    }

    /**
     * A note with ESus's index becomes F in the same octave. A note with BSus's index, other than
     * a C, becomes C one octave up, because octave numbers go up at C; for example, BSus at octave
     * 2 becomes C at octave 3.
     */
    public static NotaMusicalHolder corrigirSus(NotaMusicalHolder notaMusical) {
        if (notaMusical.notaMusicalS.idxArrayNotasMusicais == NotaMusical.ESus.idxArrayNotasMusicais)
            notaMusical = new NotaMusicalHolder(NotaMusical.F, notaMusical.oitava);
        else if (notaMusical.notaMusicalS.idxArrayNotasMusicais == NotaMusical.BSus.idxArrayNotasMusicais && !notaMusical.notaMusicalS.equalsIgnoreIdx(NotaMusical.C))
            notaMusical = new NotaMusicalHolder(NotaMusical.C, notaMusical.oitava + 1);
        return notaMusical;
    }

    /**
     * Fb becomes E in the same octave, and Cb (when not a B) becomes B one octave down because the
     * name crosses back below C; Cb at 3 becomes B at 2.
     */
    public static NotaMusicalHolder corrigirBemol(NotaMusicalHolder notaMusical) {
        if (notaMusical.notaMusicalS.idxArrayNotasMusicais == NotaMusical.Fb.idxArrayNotasMusicais)
            notaMusical = new NotaMusicalHolder(NotaMusical.E, notaMusical.oitava);
        else if (notaMusical.notaMusicalS.idxArrayNotasMusicais == NotaMusical.Cb.idxArrayNotasMusicais && !notaMusical.notaMusicalS.equalsIgnoreIdx(NotaMusical.B))
            notaMusical = new NotaMusicalHolder(NotaMusical.B, notaMusical.oitava - 1);
        return notaMusical;
    }

    /**
     * Same respelling for a bare NotaMusical, with no octave to adjust;
     * inicializarNotasAfinacaoBaixos uses this one.
     */
    public static NotaMusical corrigirBemol(NotaMusical notaMusical) {
        if (notaMusical.idxArrayNotasMusicais == NotaMusical.Fb.idxArrayNotasMusicais)
            notaMusical = NotaMusical.E;
        else if (notaMusical.idxArrayNotasMusicais == NotaMusical.Cb.idxArrayNotasMusicais && !notaMusical.equalsIgnoreIdx(NotaMusical.B))
            notaMusical = NotaMusical.B;
        return notaMusical;
    }

    /**
     * Grid for the chromatic style: row 0 is built like the two-row case in getNotasAfinacao, and
     * each later row is the cell above raised with getSustenida. Every note is passed through
     * corrigirSus. Any row count other than 2 puts the same A1 holder in both slots.
     */
    public static PairNotaMusicalHolder[][] getNotasAfinacaoCromaticStyle(Afinacao afinacao) {
        int numRowsTeclado = afinacao.getNumRowsTeclado();
        PairNotaMusicalHolder[][] res = new PairNotaMusicalHolder[numRowsTeclado][];

        NotaMusicalHolder notaBase = (NotaMusicalHolder) afinacao.convertAfinacaoToListNotasHolder().get(0);

        List<NotaMusicalHolder> acordeRelativaMenorPlus = NotasMusicaisUtil.getAcorde(NotasMusicaisUtil.getNotaHolderEscalaMaior(notaBase, 9), NotaMusical.GeneroAcorde.MENOR, NotaMusical.TipoSetima.NENHUM);
        acordeRelativaMenorPlus.add(NotasMusicaisUtil.getNotaHolderEscalaMaior(new NotaMusicalHolder(notaBase.notaMusicalS, notaBase.oitava + 1), 7));

        // Both lists are built here without the per-base overrides getNotasAfinacao applies.
        List<NotaMusicalHolder> acordeRootAfinacao = NotasMusicaisUtil.getAcorde(new NotaMusicalHolder(notaBase.notaMusicalS, notaBase.oitava + 1), NotaMusical.GeneroAcorde.MAIOR, NotaMusical.TipoSetima.NENHUM);

        for (int row = 0; row < numRowsTeclado; row++) {
            int numColsRowAtual = afinacao.getNumColsTeclado(row);
            res[row] = new PairNotaMusicalHolder[numColsRowAtual];

            for (int col = 0; col < numColsRowAtual; col++) {
                NotaMusicalHolder notaFechando = new NotaMusicalHolder(NotaMusical.A, 1);
                NotaMusicalHolder notaAbrindo;

                if (numRowsTeclado == 2) {
                    if (row == 0) {
                        PairNotaMusicalHolder par = calcNotaFechandoAbrindoLinha0(2, 1, acordeRelativaMenorPlus, acordeRootAfinacao, res, row, col);
                        notaAbrindo = par.second;
                        notaFechando = par.first;
                    } else {
                        // meio tom acima da linha anterior
                        PairNotaMusicalHolder pairAnterior = res[row - 1][col];
                        notaAbrindo = pairAnterior.second.getSustenida();
                        notaFechando = pairAnterior.first.getSustenida();
                    }
                } else {
                    notaAbrindo = notaFechando;
                }

                NotaMusicalHolder notaFechandoCorrigida = corrigirSus(notaFechando);
                NotaMusicalHolder notaAbrindoCorrigida = corrigirSus(notaAbrindo);

                if(row == 0 && col >= 0 && col <= 3 || (row == 1 && col >= 0 && col <= 1) || (row == 2 && col >= 0 && col <= 1)) {
                    // Looks up the exact Afinacao key, with no club stripping and no fallback; a
                    // missing key makes oitavasPar null, so the map must hold all eight positions
                    // for this Afinacao.
                    Pair<Integer, Integer> oitavasPar = mapOitavasAfinacoes.get(gerarKeyMapOit(afinacao, row, col));
                    notaFechandoCorrigida.oitava = oitavasPar.first;
                    notaAbrindoCorrigida.oitava = oitavasPar.second;
                }

                // Runs after the mapped octaves, so column 4 copies column 3's final abrindo
                // octave.
                if (numRowsTeclado == 2 && row == 0 && col == 4)
                    notaAbrindoCorrigida.oitava = res[row][col - 1].second.oitava;

                res[row][col] = new PairNotaMusicalHolder(notaFechandoCorrigida, notaAbrindoCorrigida);
            }
        }

        return res;
    }

    /**
     * Each bringChildToFront moves that child to the top, so the later calls end up higher; after
     * this sequence the baixaria is topmost and painelAjustesTeclado lowest among these views.
     */
    @Override
    public void restaurarZOrder(boolean knobsNaFrenteDoTeclado) {
        VirtualViewGroup rlGlobalAccordion = aa.rlGlobalAccordion;
        rlGlobalAccordion.bringChildToFront(aa.painelAjustesTeclado);
        painelFole.bringToFront(rlGlobalAccordion);
        rlGlobalAccordion.bringChildToFront(aa.painelAjustesBaixos);
        rlGlobalAccordion.bringChildToFront(aa.PC);
        rlGlobalAccordion.bringChildToFront(aa.teclado);
        rlGlobalAccordion.bringChildToFront(aa.rlKnobVolumeTeclado);
        rlGlobalAccordion.bringChildToFront(aa.rlKnobVolumeBaixos);
        aa.PC.caixaRegistros.bringToFront(rlGlobalAccordion);
        rlGlobalAccordion.bringChildToFront(aa.baixaria);
    }

    @Override
    public View getViewReferencialRolarLayout() {
        return Util.aa().PC;
    }

    @Override
    public void setYBaixariaCompat() {
        // The Y comes from the baixaria configuration's own placement calculation; nothing in this
        // class changes it.
        aa.baixaria.setY(aa.baixaria.baixariaConfiguration.calcPosYBaixariaAplicandoAlgoritmoPosicionamento());
    }

    @Override
    public void atualizarPosFoleMoverCompat(float posY) {
        painelFole.atualizarPosicao(posY, null);
    }

    @Override
    public boolean processarToquesPainelFole(MotionEvent event) {
        // Touch handling for the bellows panel goes straight to PainelFole, and its result is
        // returned unchanged.
        return painelFole.processarToques(event);
    }

    @Override
    public View tocouEmBtnsPainelFole(MotionEvent event) {
        return painelFole.tocouEmBtnsPainelFole(event);
    }

    /**
     * Fills the 2×6 table from the first note of the Afinacao. Six levels each get a chord and a
     * single note, in fechando and abrindo versions. Fourth-apart systems and others take
     * different scale degrees, and the number of notes in the Afinacao changes levels 1 and 4.
     * Outside fourth-apart systems every root or note is respelled with corrigirBemol before it is
     * stored.
     */
    public void inicializarNotasAfinacaoBaixos(Afinacao afinacaoStr) {
        acordeNotasBaixos = new PairAcordeNotaHolder[numRowsMax][numColsMax];

        boolean isFourthApartSystem = afinacaoStr.isFourthApartSystem;
        List<NotaMusical> notasAfinacao = afinacaoStr.notasAfinacao;
        NotaMusical notaBase = notasAfinacao.get(0);

        // In a fourth-apart system the first chord is on the base; otherwise it is the flat of
        // degree 6, and level 1's abrindo reuses that note when there are two or more notes.
        NotaMusical nota0Fechando = isFourthApartSystem ? notaBase
                : NotasMusicaisUtil.getNotaEscalaMaior(notaBase, 6).getBemol();
        AcordeUtil acorde0Fechando = new AcordeUtil(nota0Fechando, NotaMusical.GeneroAcorde.MAIOR);

        NotaMusical nota0Abrindo = isFourthApartSystem ? NotasMusicaisUtil.getNotaEscalaMaior(notaBase, 5)
                : NotasMusicaisUtil.getNotaEscalaMaior(notaBase, 3).getBemol();
        AcordeUtil acorde0Abrindo = new AcordeUtil(nota0Abrindo, NotaMusical.GeneroAcorde.MAIOR);

        NotaMusical nota1Fechando = isFourthApartSystem ? NotasMusicaisUtil.getNotaEscalaMaior(notaBase, 4)
                : NotasMusicaisUtil.getNotaEscalaMaior(notaBase, 2).getBemol();
        AcordeUtil acorde1Fechando = new AcordeUtil(nota1Fechando, NotaMusical.GeneroAcorde.MAIOR);

        AcordeUtil acorde1Abrindo;
        NotaMusical nota1Abrindo;
        // With a single note, level 1's abrindo is the same AcordeUtil object as its fechando, so
        // a change to one root changes the other.
        if (notasAfinacao.size() == 1) {
            acorde1Abrindo = acorde1Fechando;
            nota1Abrindo = nota1Fechando;
        } else {
            nota1Abrindo = isFourthApartSystem ? notaBase : nota0Fechando;
            acorde1Abrindo = new AcordeUtil(nota1Abrindo, NotaMusical.GeneroAcorde.MAIOR);
        }

        // Applies getNotaEscalaMaior with 4 twice; level 5 below applies it three times.
        NotaMusical nota2Fechando = NotasMusicaisUtil.getNotaEscalaMaior(NotasMusicaisUtil.getNotaEscalaMaior(notaBase, 4), 4);
        AcordeUtil acorde2Fechando = new AcordeUtil(nota2Fechando, NotaMusical.GeneroAcorde.MAIOR);

        NotaMusical nota2Abrindo = NotasMusicaisUtil.getNotaEscalaMaior(notaBase, 4);
        AcordeUtil acorde2Abrindo = new AcordeUtil(nota2Abrindo, NotaMusical.GeneroAcorde.MAIOR);

        NotaMusical nota3Fechando = NotasMusicaisUtil.getNotaEscalaMaior(notaBase, 4);
        // Only fourth-apart systems move level 3's fechando on by getNotaEscalaMaior with 3.
        if (isFourthApartSystem) {
            nota3Fechando = NotasMusicaisUtil.getNotaEscalaMaior(nota3Fechando, 3);
        }
        AcordeUtil acorde3Fechando = new AcordeUtil(nota3Fechando, NotaMusical.GeneroAcorde.MAIOR);

        NotaMusical nota3Abrindo = isFourthApartSystem ? NotasMusicaisUtil.getNotaEscalaMaior(notaBase, 2)
                : NotasMusicaisUtil.getNotaEscalaMaior(notaBase, 7).getBemol();
        // Level 3's abrindo chord is minor only in fourth-apart systems.
        AcordeUtil acorde3Abrindo = new AcordeUtil(nota3Abrindo,
                isFourthApartSystem ? NotaMusical.GeneroAcorde.MENOR : NotaMusical.GeneroAcorde.MAIOR);

        NotaMusical nota4Fechando;
        AcordeUtil acorde4Fechando;
        NotaMusical nota4Abrindo;
        AcordeUtil acorde4Abrindo;
        // Exactly two notes use the first rule; one note or three or more notes use the other,
        // where level 4's abrindo is a minor chord on nota0Abrindo.
        if (notasAfinacao.size() == 2) {
            nota4Fechando = isFourthApartSystem ? nota2Fechando : nota1Fechando;
            acorde4Fechando = isFourthApartSystem ? acorde2Fechando
                    : new AcordeUtil(nota4Fechando, NotaMusical.GeneroAcorde.MAIOR);
            nota4Abrindo = isFourthApartSystem ? nota4Fechando
                    : NotasMusicaisUtil.getNotaEscalaMaior(notaBase, 5).getBemol();
            acorde4Abrindo = isFourthApartSystem ? acorde4Fechando
                    : new AcordeUtil(nota4Abrindo, NotaMusical.GeneroAcorde.MAIOR);
        } else {
            nota4Fechando = NotasMusicaisUtil.getNotaEscalaMaior(notaBase, 2);
            acorde4Fechando = new AcordeUtil(nota4Fechando, NotaMusical.GeneroAcorde.MAIOR);
            acorde4Abrindo = new AcordeUtil(nota0Abrindo, NotaMusical.GeneroAcorde.MENOR);
            nota4Abrindo = nota0Abrindo;
        }

        NotaMusical nota5 = NotasMusicaisUtil.getNotaEscalaMaior(NotasMusicaisUtil.getNotaEscalaMaior(NotasMusicaisUtil.getNotaEscalaMaior(notaBase,
                4), 4), 4);
        AcordeUtil acorde5 = new AcordeUtil(nota5, NotaMusical.GeneroAcorde.MAIOR);

        // Three-row club systems change only level 4's fechando, after the branch above;
        // acorde4Abrindo and nota4Abrindo keep their values.
        if (afinacaoStr.isClubSystem && afinacaoStr.getNumRowsTeclado() == 3) {
            nota4Fechando = NotasMusicaisUtil.getNotaEscalaMaior(notaBase, 3).getBemol();
            acorde4Fechando = new AcordeUtil(nota4Fechando, NotaMusical.GeneroAcorde.MAIOR);
        }

        new ArrayList<>();
        // pares (fechando, abrindo), preenchidos da ultima linha/coluna para a primeira
        List<Pair<AcordeNotaHolder, AcordeNotaHolder>> pares = new ArrayList<>();
        // Each chord level comes before its note level, giving twelve pairs from acorde0 to nota5;
        // level 5 uses the same value for fechando and abrindo.
        pares.add(new Pair<>(new AcordeNotaHolder(acorde0Fechando), new AcordeNotaHolder(acorde0Abrindo)));
        pares.add(new Pair<>(new AcordeNotaHolder(nota0Fechando), new AcordeNotaHolder(nota0Abrindo)));
        pares.add(new Pair<>(new AcordeNotaHolder(acorde1Fechando), new AcordeNotaHolder(acorde1Abrindo)));
        pares.add(new Pair<>(new AcordeNotaHolder(nota1Fechando), new AcordeNotaHolder(nota1Abrindo)));
        pares.add(new Pair<>(new AcordeNotaHolder(acorde2Fechando), new AcordeNotaHolder(acorde2Abrindo)));
        pares.add(new Pair<>(new AcordeNotaHolder(nota2Fechando), new AcordeNotaHolder(nota2Abrindo)));
        pares.add(new Pair<>(new AcordeNotaHolder(acorde3Fechando), new AcordeNotaHolder(acorde3Abrindo)));
        pares.add(new Pair<>(new AcordeNotaHolder(nota3Fechando), new AcordeNotaHolder(nota3Abrindo)));
        pares.add(new Pair<>(new AcordeNotaHolder(acorde4Fechando), new AcordeNotaHolder(acorde4Abrindo)));
        pares.add(new Pair<>(new AcordeNotaHolder(nota4Fechando), new AcordeNotaHolder(nota4Abrindo)));
        pares.add(new Pair<>(new AcordeNotaHolder(acorde5), new AcordeNotaHolder(acorde5)));
        pares.add(new Pair<>(new AcordeNotaHolder(nota5), new AcordeNotaHolder(nota5)));

        int idx = 0;
        // Filling starts at [1][5] and moves left, then up a row, so pares[0] lands in row 1
        // column 5 and pares[11] in row 0 column 0.
        for (int row = numRowsMax - 1; row >= 0; row--) {
            for (int col = numColsMax - 1; col >= 0; col--) {
                Pair<AcordeNotaHolder, AcordeNotaHolder> par = pares.get(idx);
                if (!isFourthApartSystem) {
                    if (par.first.nota != null) {
                        // Holders built from a nota rewrite nota and those built from an acorde
                        // rewrite acorde.root in place; an AcordeUtil used in more than one holder
                        // is changed everywhere.
                        par.first.nota = corrigirBemol(par.first.nota);
                    } else {
                        par.first.acorde.root = corrigirBemol(par.first.acorde.root);
                    }
                    if (par.second.nota != null) {
                        par.second.nota = corrigirBemol(par.second.nota);
                    } else {
                        par.second.acorde.root = corrigirBemol(par.second.acorde.root);
                    }
                }
                acordeNotasBaixos[row][col] = new PairAcordeNotaHolder(par.first, par.second);
                idx++;
            }
        }
    }

    @Override
    public void aplicarCorrecoesAtualizarLayout(boolean animarGaps, final Runnable onPosAplicarCorrecoes) {
        // Runs in order: the TecladoDeBotoesCommons corrections, then the bellows panel moved to
        // PC's Y, then onPosAplicarCorrecoes after that move has finished.
        tecladoDeBotoesCommons.aplicarCorrecoesAtualizarLayout(animarGaps, new Runnable() {
            @Override
            public void run() {
                Util.aa().actExt.painelFole.atualizarPosicao(Util.aa().PC.getY(), new Runnable() {
                    @Override
                    public void run() {
                        Util.dispatchRunnable(onPosAplicarCorrecoes);
                    }
                });
            }
        });
    }

    /**
     * Takes the baixaria width and the old row count before switching, so they can be compared
     * with the new layout. The new table is built before the relayout, so layouts built in
     * atualizarLayouts see the new Afinacao. onFimAnimacaoListener goes straight to
     * atualizarLayouts; copiaLinkDinamicaOnModificouLayouts runs at the end of the layout
     * callback.
     */
    public void setAfinacao(final Afinacao novaAfinacao, final Runnable copiaLinkDinamicaOnModificouLayouts, Runnable onFimAnimacaoListener){
        final BaixariaConfigurationNovo baixariaConfiguration = aa.baixaria.baixariaConfiguration;
        final float BAIXARIA_LARGURA_ANTES = baixariaConfiguration.getLarguraBg();

        final int numRowsAntes = afinacao.getNumRowsTeclado();
        final int numRowsAtual = novaAfinacao.getNumRowsTeclado();

        // afinacao goes into lastAfinacao before it is overwritten, so the previous value is not
        // lost.
        lastAfinacao = afinacao;
        afinacao = novaAfinacao;

        Util.salvarConfigPref(PREF_AFINACAO_DBA, novaAfinacao.toString());


        inicializarNotasAfinacaoBaixos(afinacao);


        //1. ATUALIZA OS LAYOUTS
        aa.gl.atualizarLayouts(true, null,  true, null, new Runnable() {
            @Override
            public void run() {

                //1.4. CORRIGINDO POSICIONAMENTOS DA BAIXARIA
                final float BAIXARIA_LARGURA_DEPOIS = baixariaConfiguration.getLarguraBg();
                // Moves X by half the width change so the centre stays put; a width going from 400
                // to 460 moves X 30 px left. The new start X is then saved.
                if(BAIXARIA_LARGURA_ANTES != BAIXARIA_LARGURA_DEPOIS) {
                    float xCorrigido = aa.baixaria.getX() - ((BAIXARIA_LARGURA_DEPOIS - BAIXARIA_LARGURA_ANTES) / 2f);
                    aa.baixaria.setX(xCorrigido);
                    ((AbstractLayoutDeBotoesConfiguration.PreferenceConfiguratorBotoes)baixariaConfiguration.preferenceConfigurator).prefPosXInicial.save(baixariaConfiguration.getPosXInicial());
                }


                //2. GERENCIA MUDANCAS NO TECLADO DO DBA
                if(numRowsAntes != numRowsAtual && (numRowsAtual == 1 || numRowsAntes == 1)) {
                    TecladoConfigurationNovo tecladoConfiguration = aa.teclado.tecladoConfiguration;

                    tecladoConfiguration.dBgBordas = ContextCompat.getDrawable(aa, tecladoConfiguration.getResIdDrawableBgBordas());


                    tecladoConfiguration.aplicarDBGBordas(true);
                    tecladoConfiguration.aplicarDBGInterno();
                    aa.teclado.modificouBoundsSombra = true;
                    aa.teclado.invalidate();

                }

                // Scrolls the keyboard to the horizontal centre of the screen after the relayout.
                aa.teclado.tecladoConfiguration.rolarTecladoPara(Util.getTamTela().x / 2.0F, false, true, true);

                Util.dispatchRunnable(copiaLinkDinamicaOnModificouLayouts);
            }
        }, onFimAnimacaoListener);
    }

    @Override
    @Deprecated
    public void onBtnExpandir() {
        Util.aa().gl.onBtnConfiguracoesGeraisClick("btn_config_pc");
    }

    @Override
    public void onAbrirDialoBalaoPrincipal(boolean abrir, boolean handlePointers) {
        // Opening always builds a new DialogAfinacao and replaces the reference; closing calls
        // exibir(false, ...) on the instance already stored.
        if (abrir)
            Util.aa().actExt.dialogAfinacao = new DialogAfinacao(aa);
        else
            Util.aa().actExt.dialogAfinacao.exibir(false, handlePointers);
    }

    @Override
    public boolean tocaDialogAfinacao(int actionIndex, MotionEvent me) {
        boolean intercepta = false;

        if (dialogAfinacao != null) {
            // Touches are intercepted only while the dialog exists and is visible, and only when
            // Util.intercepta returns something other than −1.
            if (dialogAfinacao.rlGlobalDialog.getVisibility() == View.VISIBLE) {
                intercepta = Util.intercepta(dialogAfinacao.rlGlobalDialog, actionIndex, me, true) != -1;

            }
        }

        return intercepta;
    }

    @Override
    public AbstractDialogBalaoArrow getDialogAfinacao() {
        return dialogAfinacao;
    }

    @Override
    public void dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        // Only the first ACTION_DOWN of F counts, because getRepeatCount() == 0 skips auto-repeat;
        // each press sets the opposite of foleAberto.
        if (action == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0 && keyCode == KeyEvent.KEYCODE_F) {
            painelFole.fole.alternarDirecaoFole(!painelFole.fole.foleAberto);
        }
    }

    @Override
    public void onEventSincronoFole(ChannelEvent event, int noteValue, int numero) {
        // Only numero decides the direction: 1 means abrindo, and any other value means fechando.
        boolean foleAbrindo = numero == 1;

        painelFole.fole.alternarDirecaoFole(foleAbrindo);
    }

    @Override
    public MIDIPlayer[] getAllMidiPlayers() {
        // Returns an array holding only the PC's player, so PC must be a PainelCentralPrincipal.
        return new MIDIPlayer[]{
                ((PainelCentralPrincipal) aa.PC).midiPlayer
        };
    }

    @Override
    public void onFimReproducaoMidiPlayerGravacoes() {
        Fole fole = painelFole.fole;
        // After playback the bellows go back to the released-finger direction, and only if they
        // are not in it already.
        if (fole.foleAberto != fole.getDirecaoDedoSoltoFole()) {
            fole.alternarDirecaoFole(fole.getDirecaoDedoSoltoFole());
        }
    }

    @Override
    public void adicionarHeadersConfigScreenAposGeral(ArrayList<ConfiguracoesActivityInterna.ItemHeader> items) {
        items.add(new ConfiguracoesActivityInterna.ItemHeader(
                ConfiguracoesActivityInterna.TipoHeader.ITEM_CONFIG,
                Util.safeGetStr(R.string.configuracoesHeaderTituloConfiuracoesFole),
                R.drawable.icn_menu_ritmos_tres_menor_android_tiny,
                Util.safeGetStr(R.string.configuracoesHeaderExtraValueConfiguracoesFole),
                true,
                null));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Resources res = aa.getResources();
        // The two bellows keys are checked and any other key is ignored; both read false when the
        // preference is missing.
        if(key.equals(res.getString(R.string.configuracoesPrefKeyConfigFoleInvertido))) {
            boolean foleInvertido = sharedPreferences.getBoolean(key, false);
            painelFole.fole.foleInvertido = foleInvertido;
            // The direction from getDirecaoDedoSoltoFole is applied again after the flag changes.
            painelFole.fole.alternarDirecaoFole(painelFole.fole.getDirecaoDedoSoltoFole());
        } else if(key.equals(res.getString(R.string.configuracoesPrefKeyConfigFoleAnimacao))) {
            boolean animarFole = sharedPreferences.getBoolean(key, false);
            painelFole.fole.animarFole = animarFole;
        }
    }

    public View getBtnAfinacao() {
        // Screens of 7 inches or more use the PC's btnAutobass and others use the bellows panel
        // button, the same choice getTipAfinacaoDBA makes.
        return Util.ehTela7Mais() ? aa.PC.btnAutobass : painelFole.painelFoleInfos.btnAfinacao;
    }

    /**
     * Points to the animator currently driving ivHand in the tip loop; destroyTipDirecaoFoleInner
     * uses a non-null value to tell that the loop is running.
     */
    ViewPropertyAnimatorCompat animCtrlIvHand;
    ImageViewHasOverlap ivHand;

    @Override
    public void onStop() {
        super.onStop();

        painelFole.clear();
    }

    @Override
    public void onIniciarGravacao(GravadorMidi gravadorMidi) {
        // Both tracks are replaced on every recording, and the meta track gets exactly one
        // TrackName holding the Afinacao text. That single event is what getAfinacaoMidiFile looks
        // for when reading it back.
        gravadorMidi.midiTrackFole = new MidiTrack();
        gravadorMidi.midiTrackMetaInfos = new MidiTrack();


        String trackName = Util.aa().actExt.afinacao.toString();
        TrackName te = new TrackName(10L, 0L, trackName);

        gravadorMidi.midiTrackMetaInfos.insertEvent(te);
    }

    @Override
    public void destroyTipDirecaoFoleInner() {
        // The overlay is removed even when no hand loop is running.
        painelFole.removerViewEsmaecer();
        if(animCtrlIvHand != null) {
            // The listener is cleared before cancel, so the end callback cancel triggers cannot
            // schedule the next step of the loop.
            animCtrlIvHand.setListener(null);
            animCtrlIvHand.cancel();
            animCtrlIvHand = null;
            painelFole.fole.alternarDirecaoFole(painelFole.fole.getDirecaoDedoSoltoFole());
            Util.removerViewFromParent(ivHand);
            ivHand = null;
        }
    }

    @Override
    public TutorialTip getTipDirecaoFoleDBA() {
        // The overlay is created at full alpha and then made fully transparent;
        // piscarVEsmaecerPainelFole fades it in briefly later.
        painelFole.criarViewEsmaecer(255);
        painelFole.vEsmaecer.setAlpha(0f);
        // 93 dp, doubled on screens of 7 inches or more; the tip offset below and the hand X are
        // mirror images of each other.
        int largura = Math.round(Util.getDp(93) * (Util.ehTela7Mais() ? 2.0F : 1.0F));

        TutorialTip ret = aa.gerenciadorTutorialTips.getTipInstance(painelFole.painelFoleInfos.lLcdInfos, painelFole.painelFoleInfos.bg, Arrays.asList(
                new Pair<View, View.OnTouchListener>(painelFole.vEsmaecer, new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Touching the overlay takes the tip from the map and, if it is there,
                        // marks it learned and stops the hand loop; returning false lets the touch
                        // carry on.
                        TutorialTip t = aa.gerenciadorTutorialTips.tipsInstanciadas.get("KEY_PREF_TIP_DIRECAO_FOLE_DBA");
                        if(t != null) {
                            t.removerTipAprendeu(true, true);
                            destroyTipDirecaoFoleInner();
                        }
                        return false;
                    }
                })),
                null,
                new PointF(-(Util.getTamTela().x / 4.0F) + largura, 0.0F), new PointF(),
                "KEY_PREF_TIP_DIRECAO_FOLE_DBA",
                aa.gerenciadorTutorialTips.sequenciaTipsPCInicial,
                R.string.tutorialTipDirecaoFole,
                -1,
                new TutorialTip.AligmentTip(TutorialTip.DirectionTip.TOP, TutorialTip.GraduationTip.CENTER), //para cima
                new TutorialTip.AligmentTip(TutorialTip.DirectionTip.LEFT, TutorialTip.GraduationTip.IGNORE_VIEW_FOCADA_USE_CENTER_TIP),
                new TutorialTip.AligmentTip());

        // The hand loop is set up only when a tip instance was returned; otherwise the overlay
        // just created is removed.
        if(ret != null) {

            {
                ivHand = new ImageViewHasOverlap(aa);
                int alturaHand = Math.round(Util.getDp(128) * (Util.ehTela7Mais() ? 2.0F : 1.0F));
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(largura, alturaHand);
                ivHand.setLayoutParams(layoutParams);
                ivHand.setImageResource(R.drawable.hand_tiny);

                // With a screen width of 1080 and largura 186, xHand = 270 − 186 = 84, and the tip
                // offset above is −270 + 186 = −84.
                float xHand = Util.getTamTela().x / 4.0F - largura;
                float yHand = painelFole.painelFoleInfos.bg.getY() - painelFole.painelFoleInfos.bg.getHeight() / 3.5f;
                ivHand.setX(xHand);
                ivHand.setY(yHand);

                // The pivot is the view's bottom-right corner, so the 0.8 scale shrinks the hand
                // toward that point.
                ivHand.setPivotX(largura);
                ivHand.setPivotY(alturaHand);

                Util.aa().addViewAoRootGlobal(ivHand);

                // alterna entre pressionar e soltar a mao, invertendo a direcao do fole
                final ViewPropertyAnimatorListenerAdapter onFimLoopAnim = new ViewPropertyAnimatorListenerAdapter() {
                    // Starts false and flips at the start of each step, so the first step is a
                    // press.
                    boolean direcaoIsPressionar;
                    @Override
                    public void onAnimationEnd(View view) {
                        direcaoIsPressionar = !direcaoIsPressionar;

                        // At the start of a release step the bellows return to the released
                        // direction and the overlay blinks.
                        if(!direcaoIsPressionar) {
                            painelFole.fole.alternarDirecaoFole(painelFole.fole.getDirecaoDedoSoltoFole());
                            piscarVEsmaecerPainelFole();
                        }

                        // A press scales to 0.8 with acceleration and a release scales back to 1
                        // with deceleration, each over 800 ms.
                        float d = direcaoIsPressionar ? 0.8f : 1;

                        animCtrlIvHand = ViewCompat.animate(ivHand);
                        ViewPropertyAnimatorCompat b2 = animCtrlIvHand.scaleX(d).scaleY(d).setInterpolator(direcaoIsPressionar ?
                                Util.accelerateInterpolator : Util.decelerateInterpolator).setDuration(800);

                        final ViewPropertyAnimatorListenerAdapter onFimLoopAnimFinal = this;

                        b2.setListener(new ViewPropertyAnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(View view) {
                                // When the scale ends, the bellows take the pressing or released
                                // direction for this step, and a press also blinks the overlay.
                                painelFole.fole.alternarDirecaoFole(direcaoIsPressionar ? painelFole.fole.getDirecaoDedoPressionandoFole() :
                                        painelFole.fole.getDirecaoDedoSoltoFole());

                                if (direcaoIsPressionar)
                                    piscarVEsmaecerPainelFole();

                                // An empty animation is used as a pause, 1500 ms after a press and
                                // 500 ms after a release; its end listener is this same adapter,
                                // which starts the next step.
                                final long delay = 500L * (direcaoIsPressionar ? 3 : 1);

                                animCtrlIvHand = ViewCompat.animate(ivHand);
                                animCtrlIvHand.setDuration(delay).setListener(onFimLoopAnimFinal).start();
                            }
                        }).start();
                    }
                };

                // A zero-length animation fires the loop listener almost at once, so the first
                // press begins without waiting.
                animCtrlIvHand = ViewCompat.animate(ivHand);
                animCtrlIvHand.setDuration(0).setListener(onFimLoopAnim).start();
            }

        } else {
            painelFole.removerViewEsmaecer();
        }

        return ret;
    }

    @Override
    public TutorialTip getTipAfinacaoDBA() {
        return aa.gerenciadorTutorialTips.getTipInstance(Util.ehTela7Mais() ? Util.aa().PC.btnAutobass
                : painelFole.painelFoleInfos.btnAfinacao, new PointF(), new PointF(), "KEY_PREF_TIP_AFINACAO_DBA",
                aa.gerenciadorTutorialTips.sequenciaTipsPCInicial, R.string.tutorialTipAfinacaoDBA);
    }

    @Override
    public String getTxtInicialEtArquivoDialogSalvar() {
        return super.getTxtInicialEtArquivoDialogSalvar() + "_" + afinacao.toUIString(".",
                aa.getString(R.string.txtLcdClubSystemAfinacao)).replace(NotaMusical.SEP_NOTAS_AFINACAO, "-");
    }

    /**
     * Animates the overlay background's alpha as an int from alphaIni to alphaFim; frames are
     * skipped while vEsmaecer or its background is null, and onFim runs only when one is given.
     */
    void piscarVEsmaecerPainelFoleInner(int alphaIni, int alphaFim, long duracao, final Runnable onFim) {
        ValueAnimator animator = ValueAnimator.ofInt(alphaIni, alphaFim).setDuration(duracao);
        animator.setInterpolator(Util.linearInterpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int alpha = (int) animation.getAnimatedValue();
                if(painelFole.vEsmaecer != null && painelFole.vEsmaecer.getBackground() != null)
                    painelFole.vEsmaecer.getBackground().setAlpha(alpha);
            }
        });

        if(onFim != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    onFim.run();
                }
            });
        }


        animator.start();
    }

    void piscarVEsmaecerPainelFoleMETODODRAWABLE() {
        // Fades in from 0 to 90 over 200 ms, holds 200 ms through an animator that goes from 0 to
        // 0, then fades back to 0 over 200 ms.
        piscarVEsmaecerPainelFoleInner(0, 90, 200, new Runnable() {
            @Override
            public void run() {
                ValueAnimator animator = ValueAnimator.ofInt(0, 0).setDuration(200);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        piscarVEsmaecerPainelFoleInner(90, 0, 200, null);
                    }
                });
                animator.start();
            }
        });

    }

    void piscarVEsmaecerPainelFole() {
        // Animates the view's alpha, not the drawable's: 0.18 over 200 ms, a 200 ms step that
        // changes nothing and works as a hold, then back to 0 over 200 ms.
        ViewCompat.animate(painelFole.vEsmaecer).setInterpolator(Util.linearInterpolator).alpha(0.18f).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                ViewCompat.animate(painelFole.vEsmaecer).setDuration(200).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        ViewCompat.animate(painelFole.vEsmaecer).setInterpolator(Util.linearInterpolator).alpha(0).setDuration(200).start();
                    }
                }).start();
            }
        }).start();
    }

    public String getAfinacaoMidiFile(MidiFile midiFile) {
        String ret = null;
        // Returns the name of the first track whose only event is a TrackName, or null when no
        // track matches.
        for (MidiTrack midiTrack : midiFile.getTracks()) {
            if(midiTrack.getEventCount() == 1 && midiTrack.getEvents().first() instanceof TrackName) {
                ret = ((TrackName) midiTrack.getEvents().first()).getTrackName();
                break;
            }
        }

        return ret;
    }

    @Override
    public boolean iniciarReproducaoImediatamente(MidiFile midiFile) {
        // Playback starts at once only when the recorded name equals the current Afinacao's
        // toString; a file without the name never starts at once.
        String strAfinacao = getAfinacaoMidiFile(midiFile);
        boolean ret = false;

        if(strAfinacao != null) {
            Afinacao.getByStr(strAfinacao);
            ret = strAfinacao.equals(afinacao.toString());
        }

        return ret;
    }

    @Override
    public void onEscolheuGravacaoPosAnimacao(final MidiFile midiFile, final boolean comRepeticao, boolean iniciarAgoraSemDescolharAfinacao) {
        // With that flag set nothing happens here. Otherwise the Afinacao switches first, and the
        // stopwatch and playback start only when the switch animation ends. A matching Afinacao or
        // a missing name also does nothing here.
        if(!iniciarAgoraSemDescolharAfinacao) {
            String str = getAfinacaoMidiFile(midiFile);
            if (str != null) {
                Afinacao afinacaoGravacao = Afinacao.getByStr(str);
                if (!str.equals(afinacao.toString())) {
                    setAfinacao(afinacaoGravacao, new Runnable() {
                        @Override
                        public void run() {


                        }

                    }, new Runnable() {
                        @Override
                        public void run() {
                            PainelCentralPrincipal p = (PainelCentralPrincipal) Util.aa().PC;
                            if (p.cronometro != null)
                                p.cronometro.iniciar();

                            Util.aa().gl.btnPlayClickListener.iniciarReproducaoGravacao(midiFile, comRepeticao);
                        }
                    });
                }
            }

        }
    }

    @Override
    public void onEscolheuGravacao(MidiFile midiFile, final Runnable posOnEscolheuGravacao) {
        String str = getAfinacaoMidiFile(midiFile);
        if(str != null) {
            final Afinacao afinacaoGravacao = Afinacao.getByStr(str);
            // posOnEscolheuGravacao is dispatched in every case: after the switch animation when
            // the Afinacao differs, and right away when it matches or the file has no name.
            if (!str.equals(afinacao.toString())) {
                setAfinacao(afinacaoGravacao, new Runnable() {
                    @Override
                    public void run() {


                    }

                }, new Runnable() {
                    @Override
                    public void run() {
                        Util.dispatchRunnable(posOnEscolheuGravacao);
                    }
                });
            } else
                Util.dispatchRunnable(posOnEscolheuGravacao);
        } else
            Util.dispatchRunnable(posOnEscolheuGravacao);
    }

    @Override
    public TutorialTip getTipSSAtivarBaixariaDBA() {
        return Util.aa().gerenciadorTutorialTips.getTipInstanceSS
                (R.string.tutorialTipSSAtivarBaixariaDBA, R.drawable.icn_tip_ss_ativar_baixos_dba_tiny);
    }

    @Override
    public TutorialTip getTipSSAfinacoesDBA() {
        return Util.aa().gerenciadorTutorialTips.getTipInstanceSS
                (R.string.tutorialTipSSAfinacoesDBA, R.drawable.icn_tip_ss_afinacoes_dba_tiny);
    }

    @Override
    public void prePrimeiroSSRodo() {
        // Swaps in the previous Afinacao for the first SS run; posPrimeiroSSRodo puts back the
        // saved one.
        afTrans = afinacao;
        afinacao = lastAfinacao;
    }

    @Override
    public void posPrimeiroSSRodo() {
        afinacao = afTrans;
    }

    @Override
    public boolean checkGravandoMudarAfinacao() {
        // While recording, a toast is shown and true is returned, which tells the caller to block
        // the change.
        if (((PainelCentralPrincipal) aa.PC).gravadorMidi.isEstadoGravando()) {
            Toast.makeText(Util.aa(), R.string.msgPararGravacaoMudarAfinacao, Toast.LENGTH_LONG).show();
            return true;
        }

        return false;
    }

    @Override
    public int getResDwbMarcaBtnAutobass() {
        return R.drawable.marca_afinacao_tiny;
    }

    @Override
    public int getResDwbMarcaBtnExpandir() {
        return R.drawable.marca_config_gerais_pc_tiny;
    }

    @Override
    public int getResDwbBtnExpandirConfig() {
        return R.drawable.marca_afinacao_tiny;
    }

    @Override
    public int getResStrTipBtnAutobass() {
        return R.string.tooltipBtnAfinacaoDBA;
    }

    @Override
    public float getMaximoDePixelsQueBaixariaPodeSubir() {
        // Both limits are 0, so the baixaria gets no upward allowance and no shift when PC opens.
        return 0;
    }

    @Override
    public float getDeslocamentoIdealBaixariaAbrirPC() {
        return 0;
    }

    @Deprecated
    public void restaurarConfiguracoesOriginaisBaixaria() {

    }

    @Deprecated
    public void restaurarConfiguracoesOriginaisTeclado() {

    }

    /**
     * Flipped on every call to gerarInterfaceIcone, so alternate calls hide and show the same
     * views.
     */
    boolean ocultar = false;
    /**
     * Hides or shows most of the interface and switches the keyboard to a plain full-width border
     * without screws. It saves the register box image at once and the keyboard image 600 ms later.
     * The register box is saved before it is hidden at the end, and hidden views stay INVISIBLE
     * while the delayed keyboard capture runs.
     */
    public void gerarInterfaceIcone() {
        ocultar = !ocultar;
        ObvaVoActivity aa = Util.aa();
        PainelCentralPrincipal pcp = (PainelCentralPrincipal) aa.PC;
        for (int i = 0; i < pcp.getChildCount(); i++) {
            View cav = pcp.getChildAt(i);
            // The two knob containers are skipped in this pass but hidden further down with the
            // other knobs.
            if(!(cav == pcp.cavKnobBaixos || cav == pcp.cavKnobTeclado)) {
                hideView(cav, ocultar);
            }
        }

        aa.knobVolumeTeclado.setExibindoTxtVol(!ocultar);
        aa.knobVolumeBaixos.setExibindoTxtVol(!ocultar);

        hideView(pcp.caixaRegistros.btnExpandirCaixaRegs, ocultar);
        hideView(pcp.caixaRegistros.btnExibirRegistrosOrquestrais, ocultar);

        for(View btn : aa.actExt.painelFole.painelFoleInfos.btnsPainelFoleInfos) {
            hideView(btn, ocultar);
        }

        hideView(aa.actExt.painelFole.painelFoleInfos.lLcdInfos, ocultar);

        // The border view gets full width and the drawable's height, with zero side margins.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup
                .LayoutParams.MATCH_PARENT,
                Math.round(aa.teclado.tecladoConfiguration.getAlturaBgBordasDrawable()));
        int padding = Util.getDp(50);

        padding = Util.getDp(25);
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;


        aa.teclado.tecladoConfiguration.bgBordas.setLayoutParams(layoutParams);
        aa.teclado.tecladoConfiguration.bgBordas.requestLayout();

        aa.teclado.tecladoConfiguration.bgBordas.setImageDrawable(ContextCompat.getDrawable
                (Util.appCtx(), R.drawable.bg_bordas_teclado_com_skybox_pequeno_tiny));

        aa.teclado.tecladoConfiguration.aplicarDBGInterno();

        aa.teclado.tecladoConfiguration.setDesenharParafusos(false);

        for(ImageView iv : aa.teclado.tecladoConfiguration.dividersBg) {
            hideView(iv, ocultar);
        }


        aa.PC.caixaRegistros.setDesenharMarcasRegistros(false);
        Util.saveCanvasImage("sstestes", "caixa_de_registros.png", aa.PC.caixaRegistros);



        Util.delay(600, new Runnable() {
            @Override
            public void run() {
                Util.saveCanvasImage("sstestes", "teclado.png", aa.teclado);
            }
        });

        hideView(aa.rlKnobVolumeBaixos, ocultar);
        hideView(aa.rlKnobVolumeTeclado, ocultar);


        hideView(pcp.cavKnobTeclado, ocultar);
        hideView(pcp.cavKnobBaixos, ocultar);

        hideView(aa.PC.caixaRegistros, ocultar);
    }

    /**
     * INVISIBLE keeps each view's layout space, so hiding does not move the other views; a null
     * view is ignored.
     */
    void hideView(View view, boolean ocultar) {
        if(view != null)
            view.setVisibility(ocultar ? View.INVISIBLE : View.VISIBLE);
    }

    public void abrirCentro(boolean abrir) {

    }

    @Override
    public void onFimMontouAmbosLayouts() {
    }
}
