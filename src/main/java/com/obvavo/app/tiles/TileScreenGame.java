/*
 * Runs a falling-tiles piano game as an overlay sized to the area above the on-screen keyboard.
 * iniciar resets the object pools and statistics, starts two clocks (one for tiles not yet
 * touched, one for touched tiles) and posts a Choreographer frame callback. Each frame, doFrame
 * advances both clocks, gives tile views to tiles entering the screen, recycles tiles that have
 * passed, holds the untouched clock at the first tile past its scoring area when modoEsperarTile
 * is on, presses bass keys and moves the chord indicator. Key presses arrive through
 * onPrePressionouBotao, which scores base points, drives the bonus multiplier and starts the
 * feedback animations. The frame loop and the press handler share musica.trackTeclado, walk it in
 * start-time order and stop at the first tile off screen, so the track has to stay sorted by
 * tsInicio.
 */
package com.obvavo.app.tiles;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Choreographer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvavo.app.Botao;
import com.obvavo.app.tiles.poolgenerators.AureaPool;
import com.obvavo.app.tiles.poolgenerators.GlowTimelinePool;
import com.obvavo.app.tiles.poolgenerators.HasteViewHolderPool;
import com.obvavo.app.tiles.poolgenerators.PontuacaoSubindoPool;
import com.obvavo.app.tiles.poolgenerators.RetanguloRealcePool;
import com.obvavo.app.util.Util;
import com.obvavo.app.view.CifraTileScreenIndicatorView;
import com.obvavo.app.view.Cronometro;
import com.obvavo.app.view.viewgroupsoverlap.FrameLayoutHasOverlap;
import com.obvavo.app.view.viewgroupsoverlap.ImageViewHasOverlap;
import com.obvavo.free.R;
import com.github.jinatonic.confetti.ConfettiManager;
import com.github.jinatonic.confetti.ConfettiSource;
import com.github.jinatonic.confetti.ConfettoGenerator;
import com.github.jinatonic.confetti.Utils;
import com.github.jinatonic.confetti.confetto.BitmapConfetto;
import com.github.jinatonic.confetti.confetto.Confetto;
import com.elberia.magictextviewgm.MagicTextView;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class TileScreenGame extends FrameLayoutHasOverlap {
    /**
     * Height of a chord connector bar in dp; criarHastesHolderFromAcorde converts half of it into
     * milliseconds to lower the bars by half their thickness.
     */
    public static final int TAM_HASTE_DP = 8;
    public static final long DUCARAO_PONTUACAO_BASE = 400;
    /**
     * Flat score for hitting a tile that is held waiting on the timeline; it is added without the
     * bonus multiplier, unlike PONTUACAO_TEMPO_CORRETO.
     */
    public static final int PONTUACAO_PAUSADO_ESPERANDO_TOCAR = 5;
    /**
     * Neighbour tolerance in key numbers: with 1, a tile on key 40 accepts presses on keys 39, 40
     * and 41 in acertouRangeToqueBotao.
     */
    static final int RANGE_PRESSIONAMENTO_BOTAO = 1;
    /**
     * Scale between screen pixels and milliseconds: convertTamanhoToDuracao multiplies pixels by
     * Util.getDp(5) and convertDuracaoToTamanho divides by it, so if Util.getDp(5) is 10, then 100
     * px of screen stand for 1000 ms of music.
     */
    public static final float PROPORCAO_TEMPO_TAMANHODP = 5;
    /**
     * Each full 200 ms of holding a touched tile earns one extra point; the leftover milliseconds
     * carry over to the next flush in computarPontuacaoExtraFlush.
     */
    public static final long DURACAO_SEGURANDO_PONTUAR_EXTRA = 200;
    /**
     * Points for a press inside the base scoring area, multiplied by multiplicadorBonus, so a hit
     * at x3 gives 30.
     */
    public static final int PONTUACAO_TEMPO_CORRETO = 10;
    /**
     * Gap in ms between particle emissions; the emission rate is 1000 / 30, about 33 per second.
     */
    public static final float frequencia1AcadaMs = 30;
    /**
     * Default particle count; with a 30 ms gap the emission lasts 4 × 30 = 120 ms.
     */
    public static final float quantasParticulasAoTodo = 4;
    /**
     * Consecutive on-time hits needed to raise the multiplier by one step, up to x5.
     */
    public static final int NUM_VEZES_SUCESSIVAS_INCREMENTAR_MULT_PONTOS = 3;
    /**
     * Lifetime in ms of each explosion particle.
     */
    public static final long ttl = 350;
    /**
     * Left and right trims in dp that let the ends of a chord bar reach into the tiles it joins;
     * calcLarguraHaste uses both.
     */
    static final float MARGIN_MINI_AUREA_ESQ_TILE_APAGADA_DP = 7;
    static final float MARGIN_MINI_AUREA_DIR_TILE_APAGADA_DP = 6;
    /**
     * Non-null only while an automatic keyboard scroll is running;
     * checarRolarLayoutAutomaticamenteProximoTile returns early while it is set, so scrolls never
     * overlap.
     */
    ValueAnimator animCtrlMoverTecladoAuto;
    /**
     * Total song length in ms; it is the denominator of the progress bar and the point where a
     * stopped game reports onFinish.
     */
    long duracaoTotalMusica;
    public CifraTileScreenIndicatorView cifraTileScreenIndicatorView;
    public View btnVelocidade;
    /**
     * Four pre-rendered bonus banners indexed by multiplier minus 2 (x2 at 0 up to x5 at 3),
     * filled asynchronously once each glow text has been laid out.
     */
    public BitmapDrawable[] dMultiplicacaoBonus;
    public View vCentroMultiplicacaoBonus;
    private FrameCallbackUpdateTiles frameCallbackUpdateTiles;
    public MusicaTiles musica;
    public HasteViewHolderPool hasteViewHolderPool;
    public AureaPool aureaPool;
    public GlowTimelinePool glowTimelinePool;

    /**
     * Playback state read by the frame loop and the press handler: REPRODUZINDO moves tiles,
     * PAUSADO freezes them, PARADO lets the clock run until the song length and then ends the
     * loop.
     */
    public enum EstadoPlayback {
        REPRODUZINDO,
        PAUSADO,
        PARADO,
    }

    /**
     * Starts as PARADO, so presses made before iniciar go to the debug branch of
     * onPrePressionouBotao.
     */
    public EstadoPlayback estadoPlayback = EstadoPlayback.PARADO;
    /**
     * When true, a tile becomes pressable only after its start passes the base scoring line, and
     * the untouched clock is held at the first untouched tile that passes its scoring area until
     * it is played.
     */
    public boolean modoEsperarTile = true;
    public TileViewHolderPool tileViewHolderPool;
    public View btnPause, btnRegistros;
    public ProgressBarTile progressBarTile;
    /**
     * Chord bars keyed by the chord's original tsInicio; doFrame creates one entry when the first
     * tile of a chord enters the screen, and checkRemoverHasteAcorde shrinks or drops it as tiles
     * leave.
     */
    HashMap<Long, List<HasteViewHolder>> mapHastesAcordesAtivos = new HashMap<>();
    public RetanguloRealcePool retanguloRealcePool;
    public PontuacaoSubindoPool pontuacaoSubindoPool;
    public View vLinhaTempo;
    public View bgTvPontuacao;
    public TickerView tvPontuacaoBase;
    public MagicTextView tvMultiplicadorPontuacao;
    public TextView tvTilesFrente;
    public TextView tvTempoDoFrame;
    public TextView tvTempoOnPrePressionou;
    public TextView tvRelogioTocados, tvRelogioNaoTocados;
    public EstatisticasPontuacao estatisticasPontuacao;
    public TextView tvContadorAcertosSucessivos;
    /**
     * Multiplies every frame delta in both clocks; for example 1.5 turns a 16 ms frame into 24 ms
     * of game time.
     */
    public float fatorVelocidade = 1;
    /**
     * Consecutive on-time hits since the last multiplier step; it goes back to 0 on a miss or when
     * it reaches the threshold.
     */
    public int contadorDeMultiplicadorBonus;
    /**
     * Current score multiplier, from 1 to 5; it scales base and extra points.
     */
    public int multiplicadorBonus = 1;
    /**
     * Debug score counter that debugAlterarValoresMarcadores raises by 13 on each call.
     */
    int tvalue = 0;
    int mValue = 0;
    int idxDebugCifra = -1;
    public RelogioTilesHelper relogioTilesNaoTocados, relogioTilesTocados;
    /**
     * Active press highlight for each key, so a repeated press on the same key restarts its
     * rectangle instead of taking a second one from the pool.
     */
    HashMap<Botao, RetanguloRealceHolder> mapBotaoRetanguloRealce = new HashMap<>();
    public TileGameListener tileGameListener;

    /**
     * Game callbacks with empty defaults so subclasses override only what they need; in this class
     * only onFinish is called, once, from doFrame.
     */
    public static abstract class TileGameListener {
        public void onStart() {

        }

        public void onPause() {

        }

        public void onResume() {

        }

        public void onFinish(EstatisticasPontuacao estatisticasPontuacao) {

        }
    }

    /**
     * The constructor builds the whole UI in init and adds this view to the global root; iniciar
     * must come later to start a game.
     */
    public TileScreenGame(Context context) {
        super(context);
        init();
    }

    /**
     * Builds fresh pools and statistics for a new game and shows a score of 0; called from iniciar
     * before the frame callback is posted.
     */
    void resetar() {
        pontuacaoSubindoPool = new PontuacaoSubindoPool(1, false);
        retanguloRealcePool = new RetanguloRealcePool(1, false);
        tileViewHolderPool = new TileViewHolderPool(1, false);
        aureaPool = new AureaPool(3, false);
        glowTimelinePool = new GlowTimelinePool(1, false);
        hasteViewHolderPool = new HasteViewHolderPool(1, false);
        estatisticasPontuacao = new EstatisticasPontuacao();
        updateUIPontuacao(0);
    }

    public void destroy() {
        Util.removerViewFromParent(this);
    }

    /**
     * Builds all child views, then schedules two after-layout steps: one places the score
     * background, multiplier label and chord indicator, the other fires a one-off confetti burst
     * from the centre. cifraTileScreenIndicatorView exists only after that first step, and iniciar
     * depends on it.
     */
    void init() {
        // A clickable view with an empty listener consumes taps, so touches on the game area do
        // not reach views behind it.
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // The game area ends where the keyboard begins: its height is the keyboard's Y, rounded.
        int hTilesScreen = Math.round(Util.aa().teclado.getY());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, hTilesScreen, Gravity.TOP);
        setLayoutParams(params);
        setBackgroundResource(R.drawable.bg_tiles_screen_tres);
        // Debug text views stacked upward 20 dp apart, starting 60 dp above the bottom of the game
        // area.
        tvRelogioNaoTocados = criarDebugTvRelogio("tocados: 0:00", "nt", Util.getDp(10), hTilesScreen - Util.getDp(60));
        tvRelogioTocados = criarDebugTvRelogio("tocados: 0:00", "t",
                tvRelogioNaoTocados.getX(), tvRelogioNaoTocados.getY() + Util.getDp(20));
        tvContadorAcertosSucessivos = criarDebugTvRelogio("contadorDeMultiplicadorBonus: 0", "",
                tvRelogioNaoTocados.getX(), tvRelogioNaoTocados.getY() - Util.getDp(20)
        );
        tvTilesFrente = criarDebugTvRelogio("tilesFrente.size():  - []", "",
                tvRelogioNaoTocados.getX(), tvContadorAcertosSucessivos.getY() - Util.getDp(20));
        tvTilesFrente.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f);
        tvTempoDoFrame = criarDebugTvRelogio("tempo gasto doFrame()", "",
                tvRelogioNaoTocados.getX(), tvTilesFrente.getY() - Util.getDp(20));
        tvTempoOnPrePressionou = criarDebugTvRelogio("tempo gasto onPrePressionou()", "",
                tvRelogioNaoTocados.getX(), tvTempoDoFrame.getY() - Util.getDp(20));
        tvPontuacaoBase = criarTickerPontuacao();
        addView(tvPontuacaoBase);
        // Created at (0, 0) and repositioned in the after-layout step below, once the ticker and
        // the label have real sizes.
        tvMultiplicadorPontuacao = criarTvGlowPadrao("x2",
                0, 0,
                Color.argb(255, 255, 220, 220),
                Color.argb(255, 172, 0, 0),
                4, 20
        );
        criarViewMultiplicacaoBonus();
        // Runs after the ticker has been measured, because the background height, the vertical
        // centring and the label placement all read measured heights.
        Util.chamarOnFimLayout(tvPontuacaoBase, new Runnable() {
            @Override
            public void run() {
                bgTvPontuacao = new View(getContext());
                Util.log("onGlobal tilcker, tvPontuacaoBase.getHeight(): " + tvPontuacaoBase.getHeight());
                int thBgPontuacao = tvPontuacaoBase.getHeight() + 0;
                bgTvPontuacao.setLayoutParams(new FrameLayout.LayoutParams(Util.getDp(135), thBgPontuacao));
                bgTvPontuacao.setY(tvPontuacaoBase.getY() + (tvPontuacaoBase.getHeight() / 2f) -
                        (bgTvPontuacao.getLayoutParams().height / 2f));
                bgTvPontuacao.setBackgroundResource(R.drawable.bg_pontuacao_tilesscreen);
                addView(bgTvPontuacao);
                tvPontuacaoBase.bringToFront();
                // Right-aligns the multiplier label inside the 135 dp background with a 10 dp
                // margin; the background sits at x 0, so its width is also its right edge.
                tvMultiplicadorPontuacao.setX(bgTvPontuacao.getLayoutParams().width -
                        (tvMultiplicadorPontuacao.getWidth() + Util.getDp(10)));
                tvMultiplicadorPontuacao.setY(bgTvPontuacao.getY() +
                        (bgTvPontuacao.getLayoutParams().height / 2f) -
                        (tvMultiplicadorPontuacao.getHeight() / 2f));
                // After centring the label on the background, shifts it down by half the height
                // difference between ticker and label; a ticker of 80 px and a label of 40 px move
                // it 20 px lower.
                tvMultiplicadorPontuacao.setY(tvMultiplicadorPontuacao.getY() +
                        ((tvPontuacaoBase.getHeight() - tvMultiplicadorPontuacao.getHeight()) / 2f));
                tvMultiplicadorPontuacao.bringToFront();
                tvMultiplicadorPontuacao.setVisibility(INVISIBLE);

                // Initial chord list for the indicator; iniciar replaces it with
                // musica.trackCifras through updateListaCifras.
                List<String> lCifras = Arrays.asList("D", "C", "Gm", "F#", "A7", "Bb");
                cifraTileScreenIndicatorView = new CifraTileScreenIndicatorView(getContext(), lCifras);
                cifraTileScreenIndicatorView.setY(bgTvPontuacao.getY() +
                        (bgTvPontuacao.getLayoutParams().height / 2f) -
                        (cifraTileScreenIndicatorView.getLayoutParams().height / 2f));
                addView(cifraTileScreenIndicatorView);
            }
        });
        criarProgressBar();
        criarTvTituloMusica();
        vLinhaTempo = criarVLinhaDoTempo();
        // The button row sits 5 dp below the progress bar track.
        float posYBtns = progressBarTile.vTrack.getLayoutParams().height + Util.getDp(5);
        // One button toggles between pausar and retomar, and does nothing while the game is
        // stopped.
        btnPause = criarBtn(R.drawable.btn_pause_tiles_tiny,
                Util.getDp(12),
                posYBtns,
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Util.log("onClick() pause");
                        if (isReproduzindo()) {
                            pausar();
                        } else if (isPausado()) {
                            retomar();
                        }
                    }
                });
        btnRegistros = criarBtn(R.drawable.btn_registros_tiles_tiny,
                btnPause.getLayoutParams().width + Util.getDp(15),
                posYBtns,
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Util.log("onClick() registros");
                        Util.aa().gl.onBtnConfiguracoesGeraisClick("btn_config_pcc");
                    }
                });
        // Right-aligned button: x is screen width minus (72 + 10) dp, so its 72 dp box ends 10 dp
        // from the right edge.
        btnVelocidade = criarBtn(R.drawable.btn_velocidade_tiles_tiny,
                Util.getTamTela().x - (Util.getDp(72) + Util.getDp(10)),
                posYBtns,
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Util.log("onClick() velocidade");
                    }
                });
        // Shows 0 on the ticker before any game starts.
        updateUIPontuacao(0);
        Util.aa().addViewAoRootGlobal(this);
        // Needs the final width and height to place the burst source at the centre, hence the
        // after-layout callback.
        Util.chamarOnFimLayout(this, new Runnable() {
            @Override
            public void run() {
                List<Bitmap> allPossibleConfetti = constructBitmapsForConfetti();
                final int numConfetti = allPossibleConfetti.size();
                ConfettoGenerator confettoGenerator = new ConfettoGenerator() {
                    @Override
                    public Confetto generateConfetto(Random random) {
                        final Bitmap bitmap = allPossibleConfetti.get(random.nextInt(numConfetti));
                        return new BitmapConfetto(bitmap);
                    }
                };

                // Create a ConfettiManager! Most methods also return the ConfettiManager for fluent configuration.
                ConfettiSource source = new ConfettiSource(getWidth() / 2, getHeight() / 2);
                // Five initial particles and an emission duration of 0 give a single burst, with
                // particles living 300 ms and fading out.
                ConfettiManager manager = new ConfettiManager(getContext(), confettoGenerator, source, TileScreenGame.this);
                manager.setEmissionRate(10)
                        .setVelocityX(0, Util.getDp(150))
                        .setVelocityY(0, Util.getDp(150))
                        .enableFadeOut(new Interpolator() {
                            @Override
                            public float getInterpolation(float input) {
                                // Reversing the accelerate curve keeps particles mostly opaque at
                                // first and drops their alpha quickly near the end of their life.
                                return 1 - Util.accelerateInterpolator.getInterpolation(input);
                            }
                        })
                        .setTTL(300)
                        .setRotationalVelocity(Util.getDp(30), Util.getDp(5))
                        .setNumInitialCount(5)
                        .setEmissionDuration(0)
                        .animate();


            }
        });
    }

    /**
     * Renders the four centre banners: each glow text is added, enlarged after layout so its glow
     * fits, flattened to a bitmap once laid out again, removed, and stored at index multiplier −
     * 2. Until those callbacks have run, the matching array entries are null.
     */
    private void criarViewMultiplicacaoBonus() {
        dMultiplicacaoBonus = new BitmapDrawable[4];
        int[] arrCoresX2 = new int[]{
                Color.argb(255, 145, 248, 176),
                Color.argb(255, 32, 134, 96)
        };
        int[] arrCoresX3 = new int[]{
                Color.argb(255, 172, 237, 21),
                Color.argb(255, 87, 112, 29),
        };
        int[] arrCoresX4 = new int[]{
                Color.argb(255, 235, 237, 102),
                Color.argb(255, 138, 91, 0),
        };
        int[] arrCoresX5 = new int[]{
                Color.argb(255, 255, 153, 97),
                Color.argb(255, 182, 60, 0),
        };
        criarTvCentroGlow("x2 " + getContext().getString(R.string.nomeCentroMultiplicacaox2BonusTile), arrCoresX2[0], arrCoresX2[1], new Util.OnViewListener() {
            @Override
            public void onView(View view) {
                dMultiplicacaoBonus[0] = criarDrawableFromViewTvGlowMultiplicacaoBonus(view);
            }
        });
        criarTvCentroGlow("x3 " + getContext().getString(R.string.nomeCentroMultiplicacaox3BonusTile), arrCoresX3[0], arrCoresX3[1], new Util.OnViewListener() {
            @Override
            public void onView(View view) {
                dMultiplicacaoBonus[1] = criarDrawableFromViewTvGlowMultiplicacaoBonus(view);
            }
        });
        criarTvCentroGlow("x4 " + getContext().getString(R.string.nomeCentroMultiplicacaox4BonusTile), arrCoresX4[0], arrCoresX4[1], new Util.OnViewListener() {
            @Override
            public void onView(View view) {
                dMultiplicacaoBonus[2] = criarDrawableFromViewTvGlowMultiplicacaoBonus(view);
            }
        });
        criarTvCentroGlow("x5 " + getContext().getString(R.string.nomeCentroMultiplicacaox5BonusTile), arrCoresX5[0], arrCoresX5[1], new Util.OnViewListener() {
            @Override
            public void onView(View view) {
                dMultiplicacaoBonus[3] = criarDrawableFromViewTvGlowMultiplicacaoBonus(view);
            }
        });
        vCentroMultiplicacaoBonus = new View(getContext());
        // como a view vai ser redimensionada para o tam do drawble, essa view "caixa" deve ser generica
        vCentroMultiplicacaoBonus.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // One shared box view shows whichever banner is animating;
        // animarViewCentroMultiplicacaoBonus resizes it to the chosen drawable.
        addView(vCentroMultiplicacaoBonus);
    }

    /**
     * Draws the laid-out glow text into a bitmap drawable at scale 1 and detaches the text view,
     * so only the bitmap stays in use.
     */
    public BitmapDrawable criarDrawableFromViewTvGlowMultiplicacaoBonus(View tvGlow) {
        BitmapDrawable drawable = Util.flatViewDrawToBitmapDrawable(tvGlow, getResources(), 1f, false);
        Util.removerViewFromParent(tvGlow);
        return drawable;
    }

    /**
     * Centres the banner for multBonus (2 to 5) in the game area: it grows from 0.3 to full scale
     * while fading in over 150 ms, holds 300 ms, fades out over 400 ms and is hidden.
     * incrementarContadorMultBonus only passes 2 to 5, which keeps the multBonus − 2 index between
     * 0 and 3.
     */
    public void animarViewCentroMultiplicacaoBonus(int multBonus) {
        BitmapDrawable d = dMultiplicacaoBonus[multBonus - 2];
        Util.log("animarViewCentroMultiplicacaoBonus() multBonus: " + multBonus + ", d.getIntrinsicWidth(): " +
                d.getIntrinsicWidth() + ", d.getIntrinsicHeight(): " + d.getIntrinsicHeight());
        vCentroMultiplicacaoBonus.setVisibility(VISIBLE);
        vCentroMultiplicacaoBonus.setBackground(d);
        vCentroMultiplicacaoBonus.getLayoutParams().width = d.getIntrinsicWidth();
        vCentroMultiplicacaoBonus.getLayoutParams().height = d.getIntrinsicHeight();
        vCentroMultiplicacaoBonus.requestLayout();
        vCentroMultiplicacaoBonus.setX((getWidth() / 2f) - (d.getIntrinsicWidth() / 2f));
        vCentroMultiplicacaoBonus.setY((getHeight() / 2f) - (d.getIntrinsicHeight() / 2f));
        // The scale pivot sits 60% down the banner, so growth spreads slightly more upward than
        // downward.
        vCentroMultiplicacaoBonus.setPivotY(d.getIntrinsicHeight() * 0.6f);
        vCentroMultiplicacaoBonus.setPivotX(d.getIntrinsicWidth() / 2f);
        ValueAnimator anim = ValueAnimator.ofFloat(0.3f, 1).setDuration(150);
        anim.setInterpolator(Util.decelerateInterpolator);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                vCentroMultiplicacaoBonus.setScaleX((float) valueAnimator.getAnimatedValue());
                vCentroMultiplicacaoBonus.setScaleY((float) valueAnimator.getAnimatedValue());
                // Alpha follows the linear fraction rather than the decelerated scale, from 0 to
                // 255 across the 150 ms.
                vCentroMultiplicacaoBonus.getBackground().setAlpha(Math.round(valueAnimator.getAnimatedFraction() * 255));
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ValueAnimator anim = ValueAnimator.ofInt(255, 0).setDuration(400);
                anim.setStartDelay(300);
                anim.setInterpolator(Util.linearInterpolator);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        vCentroMultiplicacaoBonus.getBackground().setAlpha((int) valueAnimator.getAnimatedValue());
                    }
                });
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        vCentroMultiplicacaoBonus.setVisibility(INVISIBLE);
                    }
                });
                anim.start();
            }
        });
        anim.start();
    }

    /** The score ticker with outer shadows, drawn by its text paint. */
    static class TickerViewComSombra extends TickerView {
        /**
         * Shadow radius and x/y offsets are stored as float triples; the colour at the same index
         * in coresSombras belongs to each triple.
         */
        private final List<float[]> sombras = new ArrayList<>();
        private final List<Integer> coresSombras = new ArrayList<>();
        TickerViewComSombra(Context context) { super(context); }
        void addOuterShadow(float radius, int dx, int dy, int color) {
            sombras.add(new float[]{radius, dx, dy});
            coresSombras.add(color);
        }

        /**
         * With shadows, the text is drawn once per shadow, each time with that shadow set on the
         * text paint, so three entries draw the digits three times with layered glows. Without
         * shadows it is one plain draw.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            if (sombras.isEmpty()) {
                super.onDraw(canvas);
                return;
            }
            for (int i = 0; i < sombras.size(); i++) {
                float[] s = sombras.get(i);
                textPaint.setShadowLayer(s[0], s[1], s[2], coresSombras.get(i));
                super.onDraw(canvas);
            }
        }
    }

    /**
     * Score ticker 80 dp wide with right-aligned digits, so the number grows leftward. It animates
     * between digit-only characters with an overshoot and carries three outer shadows of radius
     * 16, 15 and 14.
     */
    private TickerView criarTickerPontuacao() {
        TickerViewComSombra tv = new TickerViewComSombra(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Util.getDp(80), FrameLayout.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(layoutParams);
        tv.setAnimationInterpolator(Util.overshootInterpolator);
        tv.setGravity(Gravity.END);
        tv.setTextSize(Util.getDp(32));
        tv.setTextColor(Color.argb(255, 253, 255, 119));
        tv.setCharacterList(TickerUtils.getDefaultNumberList());
        tv.setX(Util.getDp(10));
        tv.setY(Util.getDp(115));
        float radius = 16;
        for (int i = 0; i < 3; i++) {
            tv.addOuterShadow(radius, 0, 0, Color.argb(255, 138, 107, 0));
            radius -= 1;
        }
        Typeface tp = Util.getTypeFace("fonte_nova_bold.ttf");
        tv.setTypeface(tp);
        return tv;
    }

    /**
     * Decodes the particle bitmap on every call; generators pick an index at random, so adding
     * bitmaps here widens the choice.
     */
    static List<Bitmap> constructBitmapsForConfetti() {
        List<Bitmap> allPossibleConfetti = new ArrayList<>();
        allPossibleConfetti.add(BitmapFactory.decodeResource(Util.aa().getResources(),
                R.drawable.star_particle_dois_tiny));
        return allPossibleConfetti;
    }

    /**
     * Shows the current pressable tiles as note names, for example "[C,E]", or "[]" when none
     * qualify.
     */
    public void printDebugTilesFrente() {
        List<Tile> tilesFrente = getTilesFrenteElegiveisAToquePontuado(relogioTilesNaoTocados.currentTimeMs);
        StringBuilder sbFrente = new StringBuilder();
        sbFrente.append("[" + (tilesFrente.isEmpty() ? "]" : ""));
        for (int i = 0; i < tilesFrente.size(); i++) {
            sbFrente.append(tilesFrente.get(i).botao.getNotaExibir() + (i == tilesFrente.size() - 1 ? "]" : ","));
        }
        tvTilesFrente.setText("tilesFrente.size(): " + tilesFrente.size() + " - " + sbFrente.toString());
    }

    // suporta apenas IDA horizontal por enquanto
    public static void criarExplosao(float xIni, float yIni, float width, float height,
                                     int quantasParticulasAoTodo) {
        // Emits along a horizontal line through the vertical middle of the band: a band at y 100
        // with height 40 gives a line from xIni to xIni + width at y 120. It uses the class gap
        // and lifetime and the running game view as container.
        float yMeioFaixa = yIni + (height / 2);
        criarExplosao(xIni, yMeioFaixa, xIni + width, yMeioFaixa,
                quantasParticulasAoTodo, frequencia1AcadaMs, ttl,
                Util.aa().gerenciadorTiles.tileScreenGame);
    }

    /**
     * Three particle rows 20 dp apart across the tile's unlit view, with 3, 4 and 3 particles, for
     * about 10 in total.
     */
    public void criarExplosao(Tile t) {
        View viewTarget = t.getTileView().ivTileApagada;
        float xInicioBaseParticulas = viewTarget.getX();
        float yInicioBaseParticulas = viewTarget.getY();
        float widthEntreCantos = viewTarget.getWidth();
        float heightEntreCantos = viewTarget.getHeight();
        float deltaYEntreBlocos = Util.getDp(20);
        criarExplosao(xInicioBaseParticulas,
                yInicioBaseParticulas - deltaYEntreBlocos, widthEntreCantos, heightEntreCantos, 3);
        criarExplosao(xInicioBaseParticulas,
                yInicioBaseParticulas, widthEntreCantos, heightEntreCantos, 4);
        criarExplosao(xInicioBaseParticulas,
                yInicioBaseParticulas + deltaYEntreBlocos, widthEntreCantos, heightEntreCantos, 3);
    }

    /**
     * Emits from the segment (xIni, yIni)-(xFin, yFin) at 1000 / frequencia1AcadaMs particles per
     * second for quantasParticulasAoTodo × frequencia1AcadaMs ms, so the count roughly matches the
     * request: 4 particles with a 30 ms gap is 120 ms at about 33 per second. One particle is also
     * emitted at start, and speeds are 0 to 6 dp per axis.
     */
    public static void criarExplosao(float xIni, float yIni,
                                     float xFin, float yFin,
                                     final float quantasParticulasAoTodo,
                                     final float frequencia1AcadaMs,
                                     final long ttl,
                                     ViewGroup container) {
        List<Bitmap> allPossibleConfetti = constructBitmapsForConfetti();
        final int numConfetti = allPossibleConfetti.size();
        ConfettoGenerator confettoGenerator = new ConfettoGenerator() {
            @Override
            public Confetto generateConfetto(Random random) {
                final Bitmap bitmap = allPossibleConfetti.get(random.nextInt(numConfetti));
                // Each particle's final scale is a random value clamped to 0.7 to 1; MyConfeite
                // grows from 0.4 up to it.
                float rScaleMax = Util.clamp(random.nextFloat(), 0.7f, 1);
                return new MyConfeite(bitmap, rScaleMax);
            }
        };

        // Create a ConfettiManager! Most methods also return the ConfettiManager for fluent configuration.
        ConfettiSource source = new ConfettiSource(Math.round(xIni), Math.round(yIni), Math.round(xFin), Math.round(yFin));
        float velocidadeDp = Util.getDp(6);
        ConfettiManager manager = new ConfettiManager(Util.aa(), confettoGenerator, source, container);
        manager.setVelocityX(0, velocidadeDp)
                .setVelocityY(0, velocidadeDp)
                .enableFadeOut(Utils.getDefaultAlphaInterpolator())
                .setEmissionRate(1000 / frequencia1AcadaMs)
                .setTTL(ttl)
                .setEmissionDuration((long) (quantasParticulasAoTodo * frequencia1AcadaMs))
                .setRotationalVelocity(0, Util.getDp(30))
                .setNumInitialCount(1)
                .animate();
    }

    /**
     * Adds a 72 dp square button at the given position with the drawable as its background.
     */
    private View criarBtn(int idRes, float xIni, float yIni, OnClickListener onClickListener) {
        View btn = new View(getContext());
        btn.setLayoutParams(new FrameLayout.LayoutParams(Util.getDp(72), Util.getDp(72)));
        btn.setX(xIni);
        btn.setY(yIni);
        btn.setBackgroundResource(idRes);
        btn.setOnClickListener(onClickListener);
        addView(btn);
        return btn;
    }

    /**
     * Draws a 7 dp strip along the bottom of the game area.
     */
    private View criarVLinhaDoTempo() {
        View v = new View(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, Util.getDp(7), Gravity.BOTTOM);
        v.setLayoutParams(layoutParams);
        v.setBackgroundColor(Color.rgb(53, 53, 86));
        addView(v);
        return v;
    }

    private void criarTvTituloMusica() {
        TextView tv = new TextView(getContext());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
        tv.setTextColor(Color.WHITE);
        tv.setTypeface(Util.getTypeFace("fonte_nova.ttf"));
        tv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        tv.setY(Util.getDp(20));
        tv.setText("Happy Birthday");
        addView(tv);
    }

    /**
     * Full-screen-width bar 11 dp high; its track height sets where the button row goes in init.
     */
    private void criarProgressBar() {
        progressBarTile = new ProgressBarTile(this,
                Util.getTamTela().x, Util.getDp(11));
    }

    /**
     * Debug text at a fixed position. The tag chooses the prefix in
     * RelogioTilesHelper.updateTvDebug: "t" means touched, any other tag means not touched.
     */
    TextView criarDebugTvRelogio(String txt, String tag, float xIni, float y) {
        TextView tv = new TextView(getContext());
        tv.setX(xIni);
        tv.setY(y);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        tv.setText(txt);
        tv.setTag(tag);
        addView(tv);
        return tv;
    }

    /**
     * Standard glow label in bold at a given size, added to this view;
     * Util.configurarTvGlowRadialMetodo1 applies the glow colour and radius.
     */
    MagicTextView criarTvGlowPadrao(String texto, float xIni, float yIni, int corTexto, int corGlow,
                                    float rGlow, float textSizeDp) {
        MagicTextView tv = new MagicTextView(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(layoutParams);
        tv.setX(xIni);
        tv.setY(yIni);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeDp);
        Typeface tp = Util.getTypeFace("fonte_nova_bold.ttf");
        tv.setTypeface(tp);
        tv.setTextColor(corTexto);
        tv.setText(texto);
        Util.configurarTvGlowRadialMetodo1(rGlow, corGlow, tv);
        addView(tv);
        return tv;
    }

    /**
     * Builds an 80 dp bold italic hidden label with 30 stacked outer shadows in the glow colour.
     * The radii follow lerp(0, 60, 1 − curve(1 − v)) for v = 0, 1/30, … 29/30, while the radius
     * variable only counts the 30 steps in steps of 2. After the first layout the view is
     * enlarged, and after the second one the listener receives it.
     */
    MagicTextView criarTvCentroGlow(final String texto,
                                    int corTexto,
                                    final int corGlow,
                                    final Util.OnViewListener onFimCricouCorretosBounds) {
        final MagicTextView tv = new MagicTextView(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(layoutParams);
        tv.setGravity(Gravity.CENTER);
        tv.setVisibility(INVISIBLE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 80);
        Typeface tp = Util.getTypeFace("fonte_nova_bold.ttf");
        tv.setTypeface(tp, Typeface.ITALIC);
        tv.setTextColor(corTexto);
        tv.setText(texto);
        tv.usarNovoDp = true;
        float radius = 0;
        int steps = 30;
        float endRadius = 60;
        float dr = endRadius - radius;
        float deltaRadius = dr / steps;
        float animatedValue = 0;
        float deltaAnimatedValue = 1f / (float) steps;
        while (radius < endRadius) {
            float animatedFraction = 1 - Util.decelerateInterpolatorPlus.getInterpolation(1 - animatedValue);
            float animatedRadius = Util.lerp(0, 60, animatedFraction);
            Util.log("animatedFraction: " + animatedFraction + ", animatedValue: " + animatedRadius);
            tv.addOuterShadow(animatedRadius, 0, 0, corGlow);
            radius += deltaRadius;
            animatedValue += deltaAnimatedValue;
        }
        addView(tv);
        Util.chamarOnFimLayout(tv, new Runnable() {
                    @Override
                    public void run() {
                        // hack cru: folga para o glow caber na view
                        final float dwHack = 96;
                        // Adds 96 px of width and 78 px of height to the measured size; the
                        // listener runs only after the resize has been laid out, so the bitmap
                        // taken from it includes the glow margin.
                        final float dhHack = 78;
                        final float wTv = tv.getWidth() + dwHack;
                        final float hTv = tv.getHeight() + dhHack;
                        tv.getLayoutParams().width = Math.round(wTv);
                        tv.getLayoutParams().height = Math.round(hTv);
                        tv.requestLayout();
                        Util.chamarOnFimLayout(tv, onFimCricouCorretosBounds);
                    }
                }

        );

        return tv;
    }

    /**
     * Does nothing if the ticker does not exist yet, so it can be called at any point during
     * setup.
     */
    public void updateUIPontuacao(int pontuacaoObtida) {
        if (tvPontuacaoBase != null) {
            tvPontuacaoBase.setText(Integer.toString(pontuacaoObtida));
        }
    }

    /**
     * multiplicadorBonus −1 hides the label: it grows to 1.7 over 200 ms while fading, then alpha
     * is reset to 1 for the next show and the label is hidden. Any other value sets "xN", pivots
     * at the bottom centre, pops to 1.7 in 50 ms and settles back to 1 in 150 ms. Hiding an
     * already hidden label returns at once.
     */
    public void setTvMultiplicador(final int multiplicadorBonus) {
        if (multiplicadorBonus == -1 && tvMultiplicadorPontuacao.getVisibility() == INVISIBLE) {
            return;
        }
        if (tvMultiplicadorPontuacao.getVisibility() != VISIBLE) {
            tvMultiplicadorPontuacao.setVisibility(VISIBLE);
        }
        if (multiplicadorBonus != -1) {
            tvMultiplicadorPontuacao.setText("x" + multiplicadorBonus);
            tvMultiplicadorPontuacao.setPivotY(tvMultiplicadorPontuacao.getHeight());
            tvMultiplicadorPontuacao.setPivotX(tvMultiplicadorPontuacao.getWidth() / 2f);
        }

        ValueAnimator anim = ValueAnimator.ofFloat(1, 1.7f).setDuration(multiplicadorBonus != -1 ? 50 : 200);
        anim.setInterpolator(Util.linearInterpolator);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                tvMultiplicadorPontuacao.setScaleX((float) valueAnimator.getAnimatedValue());
                tvMultiplicadorPontuacao.setScaleY((float) valueAnimator.getAnimatedValue());
                if (multiplicadorBonus == -1) {
                    tvMultiplicadorPontuacao.setAlpha(1 - valueAnimator.getAnimatedFraction());
                }
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (multiplicadorBonus == -1) {
                    tvMultiplicadorPontuacao.setAlpha(1);
                    tvMultiplicadorPontuacao.setVisibility(INVISIBLE);
                } else {
                    ValueAnimator anim = ValueAnimator.ofFloat(1.7f, 1).setDuration(150);
                    anim.setInterpolator(Util.decelerateInterpolator);
                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            tvMultiplicadorPontuacao.setScaleX((float) valueAnimator.getAnimatedValue());
                            tvMultiplicadorPontuacao.setScaleY((float) valueAnimator.getAnimatedValue());
                        }
                    });
                    anim.start();
                }
            }
        });
        anim.start();
    }

    /**
     * Starts a game in a set order: store the song and its duration, rebuild pools, set
     * REPRODUZINDO, start both clocks at the same uptime, load the song's chords into the
     * indicator and post the frame callback. init's after-layout step must already have created
     * cifraTileScreenIndicatorView.
     */
    public void iniciar(MusicaTiles musica) {
        Util.log("iniciar()");
        this.musica = musica;
        this.duracaoTotalMusica = musica.getDuracaoTotal();
        resetar();
        estadoPlayback = EstadoPlayback.REPRODUZINDO;
        Choreographer c = Choreographer.getInstance();
        // Choreographer frame times divided by 1,000,000 are compared with this value, so the
        // first frame delta is the time since iniciar.
        long tsAgora = SystemClock.uptimeMillis();
        relogioTilesNaoTocados = new RelogioTilesHelper(tsAgora, tvRelogioNaoTocados);
        relogioTilesTocados = new RelogioTilesHelper(tsAgora, tvRelogioTocados);
        cifraTileScreenIndicatorView.updateListaCifras(musica.trackCifras, true);
        c.postFrameCallback(frameCallbackUpdateTiles = new FrameCallbackUpdateTiles(c));
    }

    /**
     * Turns wall-clock holding time into extra points: last flush at 1000 and now 1450 give 450
     * ms, so 2 points with 50 ms left over, and the timestamp moves to 1400 so the 50 ms count
     * next time. The points are multiplied by the bonus (2 × 3 = 6), added to statistics and to
     * the tile, and one rising label per point shows the total. It uses System.currentTimeMillis,
     * not the game clocks, so fatorVelocidade does not change the rate.
     */
    private void computarPontuacaoExtraFlush(Tile t) {
        long tsAtual = System.currentTimeMillis();
        long duracaoSegurando = tsAtual - t.tsUltimoFlushPontosExtras;
        long quantosPontosExtra = duracaoSegurando / DURACAO_SEGURANDO_PONTUAR_EXTRA;
        long restoDuracao = duracaoSegurando % DURACAO_SEGURANDO_PONTUAR_EXTRA;
        Util.log("computarPontuacaoExtraFlush() t.tsUltimoFlushPontosExtras: " + t.tsUltimoFlushPontosExtras +
                ", duracaoSegurando: " + duracaoSegurando +
                ", quantosPontosExtra: " + quantosPontosExtra +
                ", restoDuracao: " + restoDuracao +
                ", t.isTileTocado(): " + t.isTileTocado());
        // Moving the timestamp to now minus the remainder, rather than to now, keeps partial
        // intervals from being lost between frames.
        t.tsUltimoFlushPontosExtras = tsAtual - restoDuracao;
        Util.log("após atualizar o timestamp da ultima vez que fez flush nos pontos extras, t.tsUltimoFlushPontosExtras: " + t.tsUltimoFlushPontosExtras +
                ", quantosPontosExtra: " + quantosPontosExtra +
                ", restoDuracao: " + restoDuracao);

        quantosPontosExtra = quantosPontosExtra * multiplicadorBonus;
        estatisticasPontuacao.pontuacaoExtraObtidaGameplay += quantosPontosExtra;
        t.addPontuacaoExtra((int) quantosPontosExtra);
        Util.log("quantosPontosExtra: " + quantosPontosExtra);
        // Any flush over 100 points is logged and passed to Util.lancarExcecao.
        if (quantosPontosExtra > 100) {
            Util.log("PONTOS EXTRA ABSURDO: " + quantosPontosExtra);
            Util.lancarExcecao("PONTOS EXTRA ABSURDO: " + quantosPontosExtra);
        }
        for (int i = 0; i < quantosPontosExtra; i++) {
            animarPontoSubindoBasePool(t.getTileView().ivTileApagada.getX() +
                            t.getTileView().ivTileApagada.getWidth() + Util.getDp(10),
                    t.computeEGetPosYMomentoToquePontuacaoUI(),
                    "+" + quantosPontosExtra
            );
        }
    }

    public boolean isReproduzindo() {
        return estadoPlayback.equals(EstadoPlayback.REPRODUZINDO);
    }

    public boolean isPausado() {
        return estadoPlayback.equals(EstadoPlayback.PAUSADO);
    }

    public boolean isParado() {
        return estadoPlayback.equals(EstadoPlayback.PARADO);
    }

    /**
     * Uses the clock that matches the tile's touched state. A tile counts as visible once that
     * clock plus the screen height in ms reaches its start: with 10000 ms of screen, a tile
     * starting at 25000 appears at 15000. There is no upper bound, so tiles already past are also
     * reported visible; doFrame handles their removal separately. The second parameter is not
     * read.
     */
    boolean isTileDentroVisivelTileScreen(Tile t, long currentTimeMs_OLD) {
        RelogioTilesHelper r = t.isTileTocado() ? relogioTilesTocados : relogioTilesNaoTocados;
        return r.currentTimeMs + getAlturaTilesScreenMs() >= t.tsInicio;
    }

    /**
     * Screen height in ms of music, through the same pixel-to-time factor as the tiles.
     */
    public long getAlturaTilesScreenMs() {
        return convertTamanhoToDuracao(getAlturaTilesScreenPx());
    }

    /**
     * Pixels times Util.getDp(5), cut to a long; convertDuracaoToTamanho is the inverse.
     */
    public static long convertTamanhoToDuracao(float distanciaPx) {
        return (long) (distanciaPx * Util.getDp(PROPORCAO_TEMPO_TAMANHODP));
    }

    public static float convertDuracaoToTamanho(long distanciaDuracaoMs) {
        return distanciaDuracaoMs / Util.getDp(PROPORCAO_TEMPO_TAMANHODP);
    }

    public int getAlturaTilesScreenPx() {
        return getHeight();
    }

    /**
     * Touched tiles move with the touched clock, which wait mode never holds back, so they keep
     * sliding while untouched tiles wait.
     */
    RelogioTilesHelper getRelogioByTile(Tile t) {
        return t.isTileTocado() ? relogioTilesTocados : relogioTilesNaoTocados;
    }

    /**
     * Entering, the glow grows from (0.4, 0) to full size, anchored at its top, while alpha rises
     * 0→255 over 200 ms. Leaving, only alpha falls 255→0 over 100 ms, then the view goes back to
     * the pool and the holder's reference is cleared. Both fades use the accelerate curve, and a
     * holder without a glow is skipped.
     */
    public void animarVGlow(final TileViewHolder tvh, final boolean efeitoEntrando) {
        Util.log("animarVGlow() tvh.vSumburstGlow: " + tvh.vGlow);
        if (tvh.vGlow == null) {
            return;
        }
        float scaleXIni = efeitoEntrando ? 0.4f : 1;
        float scaleXFin = efeitoEntrando ? 1 : 0.4f;
        float scaleYIni = efeitoEntrando ? 0 : 1;
        float scaleYFin = efeitoEntrando ? 1 : 0;
        int alphaIni = efeitoEntrando ? 0 : 255;
        int alphaFin = efeitoEntrando ? 255 : 0;
        final View vGlow = tvh.vGlow;
        vGlow.setScaleX(scaleXIni);
        vGlow.setScaleY(scaleYIni);
        vGlow.getBackground().setAlpha(alphaIni);
        if (efeitoEntrando) {
            vGlow.setPivotY(0);
        } else {
            vGlow.setPivotY(vGlow.getLayoutParams().height);
        }
        final ValueAnimator anim = ValueAnimator.ofFloat(0, 1).setDuration(efeitoEntrando ? 200 : 100);
        anim.setInterpolator(Util.linearInterpolator);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatedFraction = (float) valueAnimator.getAnimatedValue();
                if (efeitoEntrando) {
                    float scaleX = Util.lerp(scaleXIni, scaleXFin, animatedFraction);
                    float scaleY = Util.lerp(scaleYIni, scaleYFin, animatedFraction);
                    vGlow.setScaleX(scaleX);
                    vGlow.setScaleY(scaleY);
                }
                float newAlpha = Util.lerp(alphaIni, alphaFin, Util.accelerateInterpolator.getInterpolation(animatedFraction));
                vGlow.getBackground().setAlpha(Math.round(newAlpha));
            }
        });
        if (!efeitoEntrando) {
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    glowTimelinePool.devolver(vGlow);
                    tvh.vGlow = null;
                }
            });
        }
        anim.start();
    }

    /**
     * Makes one bar between each adjacent pair of chord tiles, so n tiles give n − 1 bars and an
     * empty or single-tile chord gives none. Each bar starts at the left tile's right edge minus
     * the right trim, and its pixel width is applied as scaleX. All bars in the chord share one
     * vertical offset in ms: half the shortest duration plus half the bar height, for example 800
     * ms and a 16 px bar at 10 ms/px give 400 + 80 = 480.
     */
    List<HasteViewHolder> criarHastesHolderFromAcorde(List<Tile> tilesAcorde) {
        List<HasteViewHolder> hastesHolder = new ArrayList<>();
        int thHaste = Util.getDp(TAM_HASTE_DP);
        long minDuracao = Long.MAX_VALUE;
        for (int i = 0; i < tilesAcorde.size() - 1; i++) {
            Tile tf = tilesAcorde.get(i);
            Tile tp = tilesAcorde.get(i + 1);
            minDuracao = Math.min(Math.min(minDuracao, tf.duracao), tp.duracao);
            float wHaste = calcLarguraHaste(tf, tp);
            float xIniHaste = tf.getPosXTileView() + tf.getLaguraTileView() - Util.getDp(MARGIN_MINI_AUREA_DIR_TILE_APAGADA_DP);
            HasteViewHolder h = hasteViewHolderPool.obter(null);
            h.hasteView.setVisibility(VISIBLE);
            h.numBotaoEsq = tf.botao.numero;
            h.numBotaoDir = tp.botao.numero;
            h.hasteView.setScaleX(wHaste);
            h.hasteView.setX(xIniHaste);
            h.tileEsq = tf;
            h.tileDir = tp;
            hastesHolder.add(h);
        }
        long duracaoFiltroAcord = minDuracao / 2;
        long diffAlturaPropMenorDur = convertTamanhoToDuracao(thHaste / 2);
        long duracaoDiffPosY = duracaoFiltroAcord + diffAlturaPropMenorDur;
        for (HasteViewHolder h : hastesHolder) {
            h.duracaoDiffPosY = duracaoDiffPosY;
        }
        return hastesHolder;
    }

    /**
     * Bar width from the left tile's right edge (minus the right trim) to the right tile's left
     * edge (plus the left trim): left tile at x 100 and 60 wide, right tile at 200, trims 6 and 7
     * px gives 207 − 154 = 53.
     */
    static float calcLarguraHaste(Tile tc, Tile tp) {
        return (tp.getPosXTileView() + Util.getDp(MARGIN_MINI_AUREA_ESQ_TILE_APAGADA_DP)) -
                (tc.getPosXTileView() + tc.getLaguraTileView() - Util.getDp(MARGIN_MINI_AUREA_DIR_TILE_APAGADA_DP));
    }

    /**
     * Width measured from the bar's current x to the new right tile, used when a middle tile
     * leaves and the bar is stretched to the next tile.
     */
    static float calcLarguraHaste(HasteViewHolder hvh, Tile tf) {
        return Math.round((tf.getPosXTileView() + Util.getDp(MARGIN_MINI_AUREA_ESQ_TILE_APAGADA_DP)) - hvh.hasteView.getX());
    }

    /**
     * Scrolls the keyboard so that all pressable tiles' keys are on screen. It does nothing while
     * a scroll runs, when nothing is pressable, or when any pressable tile is waiting. A key left
     * of 0 scrolls right by that amount. Otherwise a key past the screen width scrolls left until
     * that key's right edge meets the screen edge: screen 1080 and a 100 px key at 1200 give −1200
     * + 980 = −220. The move lasts 200 ms from the keyboard's current start x.
     */
    void checarRolarLayoutAutomaticamenteProximoTile() {
        if (animCtrlMoverTecladoAuto != null) {
            return;
        }
        final List<Tile> tilesFrente = getTilesFrenteElegiveisAToquePontuado(relogioTilesNaoTocados.currentTimeMs);
        if (tilesFrente.isEmpty()) {
            return;
        }
        float minX = tilesFrente.get(0).botao.getX();
        // Width of the rightmost key; it is updated only when a new maximum x is found, so it
        // always belongs to the key whose x is in maxX.
        float largTeclaMax = tilesFrente.get(0).botao.getLayoutParams().width;
        float maxX = minX;
        for (Tile tf : tilesFrente) {
            if (tf.estadoTile.equals(Tile.ESTADO_TILE.PAUSADO_ESPERANDO_TOCAR)) {
                return;
            }
            if (tf.botao.getX() < minX) {
                minX = tf.botao.getX();
            }
            if (tf.botao.getX() > maxX) {
                maxX = tf.botao.getX();
                largTeclaMax = tf.botao.getLayoutParams().width;
            }
        }
        float deltaXRolar = -1;
        if (minX < 0) { // rolar para direita (tile vindo da esquerda)
            deltaXRolar = -minX;
        } else if (maxX > Util.getTamTela().x) {
            // rolar para esquerda
            deltaXRolar = -maxX + (Util.getTamTela().x - largTeclaMax);
        }
        Util.log("minX: " + minX + ", maxX: " + maxX + ", deltaXRolar: " + deltaXRolar + ", largTeclaMax: " + largTeclaMax);

        // −1 means neither edge was crossed, so no scroll is started.
        if (deltaXRolar == -1) {
            return;
        } else {
            float posXIni = Util.aa().teclado.tecladoConfiguration.getPosXInicial();
            float posXRolar = deltaXRolar;
            float posXFinal = posXIni + posXRolar;
            Util.log("Vai rolar teclado para posXRolar: " + posXRolar + ", posXIni: " + posXIni + ", posXFinal: " + posXFinal);
            animCtrlMoverTecladoAuto = ValueAnimator.ofFloat(posXIni, posXFinal).setDuration(200);
            animCtrlMoverTecladoAuto.setInterpolator(Util.accelerateDecelerateInterpolator);
            animCtrlMoverTecladoAuto.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float newX = (float) valueAnimator.getAnimatedValue();
                    Util.aa().teclado.tecladoConfiguration.rolarTecladoPara(newX, false, true, true);
                }
            });
            animCtrlMoverTecladoAuto.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clearing the field on end is what allows the next scroll.
                    animCtrlMoverTecladoAuto = null;
                }
            });
            animCtrlMoverTecladoAuto.start();
        }

    }

    /**
     * A pooled label rises 60 dp in 400 ms. It stays opaque for the first 40% of the time, then
     * fades on an accelerating curve over the remaining 60%: at fraction 0.7 the fade input is
     * (0.7 − 0.4) / 0.6 = 0.5. The label goes back to the pool when the animation ends.
     */
    public void animarPontoSubindoBasePool(float xIni, float yIni, String msg) {
        final MagicTextView tv = pontuacaoSubindoPool.obter(null);
        tv.setText(msg);
        float xSobe = xIni;
        float ySobe = yIni - Util.getDp(60);
        tv.setY(yIni);
        tv.setX(xSobe);
        final ValueAnimator anim = ValueAnimator.ofFloat(yIni, ySobe)
                .setDuration(400);
        anim.setInterpolator(Util.linearInterpolator);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float fractionAtual = valueAnimator.getAnimatedFraction();
                float newY = (float) valueAnimator.getAnimatedValue();
                tv.setY(newY);
                if (fractionAtual > 0.4f) {
                    float fractionConsumidaAlpha = (fractionAtual - 0.4f) / 0.6f;
                    float alphaDecay = Util.lerp(1, 0, Util.accelerateInterpolator.getInterpolation(fractionConsumidaAlpha));
                    tv.setAlpha(alphaDecay);
                }
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                pontuacaoSubindoPool.devolver(tv);
            }
        });
        anim.start();
    }

    /**
     * Attaches a pooled glow to the tile's holder with the unlit tile's width and the x the holder
     * computes. It runs the entering animation only after layout, so the new width applies before
     * the scale pivot is used.
     */
    public void adicionarGlowEAnimarLinhaTempo(final TileViewHolder tvh) {
        final View vGlow = glowTimelinePool.obter(null);
        tvh.vGlow = vGlow;
        vGlow.setVisibility(VISIBLE);
        vGlow.getLayoutParams().width = tvh.ivTileApagada.getWidth();
        vGlow.requestLayout();
        vGlow.setX(tvh.calcXVGlow());
        vGlow.getBackground().setAlpha(255);
        Util.chamarOnFimLayout(vGlow, new Runnable() {
            @Override
            public void run() {
                animarVGlow(tvh, true);
            }
        });
    }

    /**
     * Looks up the bars for the tile's chord by its tsInicio and collects those that touch the
     * tile. For a middle tile in A-B-C, A-B and B-C both match: A-B is kept and stretched to C,
     * and B-C is returned to the pool. An end tile loses its single bar, and the chord entry is
     * dropped once no bars remain. onPrePressionouBotao calls this before it rewrites tsInicio,
     * because the map key is the start the chord had when its bars were created.
     */
    private void checkRemoverHasteAcorde(Tile tf) {
        Util.log("checkRemoverHasteAcorde() mapHastesAcordesAtivos.containsKey(" + tf.tsInicio + "): " + mapHastesAcordesAtivos.containsKey(tf.tsInicio));
        Util.log("dump mapHastesAcordesAtivos.size(): " + mapHastesAcordesAtivos.size());
        for (Map.Entry<Long, List<HasteViewHolder>> e : mapHastesAcordesAtivos.entrySet()) {
            Util.log("e.getKey(): " + e.getKey() + ", e.getValue(): " + Arrays.toString(e.getValue().toArray()));
        }
        List<HasteViewHolder> hastes = mapHastesAcordesAtivos.get(tf.tsInicio);
        if (hastes != null) {
            List<HasteViewHolder> hastesInfluenciadasPeloTile = new ArrayList<>();
            for (HasteViewHolder hv : hastes) {
                if (hv.tileEsq == tf || hv.tileDir == tf) {
                    Util.log("Opa, a haste hv: " + hv + ", é influenciada pelo tf.botao.numero: " + tf.botao.numero);
                    hastesInfluenciadasPeloTile.add(hv);
                }
            }
            Util.log("Ao final hastesInfluenciadasPeloTile.size(): " + hastesInfluenciadasPeloTile.size());
            // em um cenário de 3 elementos, e queremos remover a do meio de A-B-C. A-B e B-C (B nesta 2º) deve atualizar o A-B para A-C
            if (hastesInfluenciadasPeloTile.size() > 1) {
                HasteViewHolder h1 = hastesInfluenciadasPeloTile.get(0);
                HasteViewHolder h2 = hastesInfluenciadasPeloTile.get(1);
                h1.tileDir = h2.tileDir;
                float newWHaste = calcLarguraHaste(h1, h1.tileDir);
                Util.log("novaLarguraHaste: " + newWHaste);
                h1.hasteView.setScaleX(newWHaste);
                hastesInfluenciadasPeloTile.remove(h1);
            }
            for (HasteViewHolder hvFinalRemover : hastesInfluenciadasPeloTile) {
                hasteViewHolderPool.devolver(hvFinalRemover);
            }
            hastes.removeAll(hastesInfluenciadasPeloTile);
            if (hastes.isEmpty()) {
                mapHastesAcordesAtivos.remove(tf.tsInicio);
            }
        }
    }

    /**
     * Stops the game once the keyboard track is empty; doFrame then keeps running until its clock
     * reaches the song length and reports onFinish there.
     */
    private void checkFinalizouPlayback() {
        if (!isParado() && musica.trackTeclado.isEmpty()) {
            estadoPlayback = EstadoPlayback.PARADO;
        }
    }

    /**
     * Maps a press to the key that should be treated as pressed: the key of a pressable tile that
     * matches exactly, else the last pressable tile within ±1 key, else the key itself. With
     * pressable keys 40 and 43, pressing 42 gives 43's key. When not playing, the press is
     * returned unchanged.
     */
    public Botao determinarBotaoPressionadoVizinhoTile(Botao b) {
        Util.log("determinarBotaoPressionadoVizinhoTile(), b: " + b);
        if (!isReproduzindo()) {
            return b;
        }
        for (Tile t : musica.trackTeclado) {
            boolean dentroTela = isTileDentroVisivelTileScreen(t, -1);
            if (!dentroTela) {
                break;
            }
            if (t.botao.numero == b.numero && t.isTileTocado()) {
                Util.log("--- EITA, tocou em um tile que está pontuando extra. tc.botao.numero: " + t.botao.numero + ", b.numero: " + b.numero);
                break;
            }
        }
        Botao botaoMenorDiff = null;
        List<Tile> tilesFrente = getTilesFrenteElegiveisAToquePontuado(relogioTilesNaoTocados.currentTimeMs);
        Util.log("--- tilesFrente.size(): " + tilesFrente.size() + ", tilesFrente: " + Arrays.toString(tilesFrente.toArray()));
        Botao bCorreto = null, bVizinho = null;
        for (Tile tf : tilesFrente) {
            if (tf.botao.numero == b.numero) {
                bCorreto = tf.botao;
                break;
            }
            if (acertouRangeToqueBotao(tf.botao.numero, b.numero)) {
                bVizinho = tf.botao;
            }
        }
        if (bCorreto != null) {
            botaoMenorDiff = bCorreto;
        } else if (bVizinho != null) {
            botaoMenorDiff = bVizinho;
        }
        return botaoMenorDiff != null ? botaoMenorDiff : b;

    }

    /**
     * Tiles visíveis e ainda não tocados que podem receber o próximo toque: o primeiro elegível
     * e os demais que formam acorde com ele (mesmo tsInicio).
     *
     * @param currentTimeMs
     * @return
     */
    public List<Tile> getTilesFrenteElegiveisAToquePontuado(long currentTimeMs) {
        // Walks the track in order and stops at the first tile off screen, skipping touched tiles.
        // In wait mode the first pick must already be past the base scoring line; otherwise that
        // tile is skipped. After the first pick, only tiles with the same tsInicio are added, and
        // the walk ends at the first different start. The result can be empty, and the method
        // always builds a new list.
        List<Tile> tilesFrente = new ArrayList<>();
        for (Tile t : musica.trackTeclado) {
            Util.log("t.isTileDentroVisivelTileScreen(): " + isTileDentroVisivelTileScreen(t, currentTimeMs) + ", t: " + t);
            if (isTileDentroVisivelTileScreen(t, currentTimeMs)) {
                if (t.isTileTocado()) {
                    Util.log("skippando um tile para elegivel a toque pois ele ja foi tocado, t: " + t);
                    continue;
                }
                if (tilesFrente.isEmpty()) {
                    Util.log("t.isTimeAbaixoLinhaPontuacaoBase(): " + t.isTimeAbaixoLinhaPontuacaoBase(currentTimeMs));
                    if (!t.isTimeAbaixoLinhaPontuacaoBase(currentTimeMs) && modoEsperarTile) {
                        continue;
                    }
                    Util.log("tile adicionado aos elegiveis da frente! t.botao: " + t.botao.getNotaExibir());
                    tilesFrente.add(t);
                } else {
                    if (t.tsInicio == tilesFrente.get(0).tsInicio) { // mesmo acorde
                        Util.log("tile adicionado aos elegiveis da frente (formou acorde)!");
                        tilesFrente.add(t);
                    } else {
                        Util.log("parou de buscar tile elegivel a toque pois tinha mais de um na frente " +
                                " e achou o próximo com tsInicio diferente (nao formou acorde) t: " +
                                t + ", tilesMusica.get(0).tsInicio: " + musica.trackTeclado.get(0).tsInicio);
                        break;
                    }
                }
            } else {
                Util.log("parou de buscar tiles elegiveis a toque pois encontrou um tile que estava para fora da tela, t: " + t);
                break;
            }
        }
        return tilesFrente;
    }

    /**
     * Debug path used while not playing: raises the ticker by 13 and moves the chord indicator one
     * step forward.
     */
    public void debugAlterarValoresMarcadores() {
        tvPontuacaoBase.setText(Integer.toString((tvalue += 13)));
        idxDebugCifra = cifraTileScreenIndicatorView.idxAtual + 1;
        cifraTileScreenIndicatorView.updateIdxCifra(idxDebugCifra);
    }

    /**
     * Handles a key press and always returns true. Pressing the key of a tile that is already
     * being held restarts that tile's extra-point timer. Otherwise the press is compared with the
     * pressable tiles: a match can score base points, changes the tile's state and moves it onto
     * the touched clock, and a wrong key resets the multiplier. Tiles pressed too late are removed
     * after the loop, and a hit can trigger an automatic keyboard scroll.
     */
    public boolean onPrePressionouBotao(Botao b) {
        long tsInicioFuncao = System.currentTimeMillis();
        Util.iniciarBenchmark();
        Util.log("onPrePressionouBotao() b: " + b);
        if (!isReproduzindo()) {
            debugAlterarValoresMarcadores();
            return true;
        }
        for (Tile t : musica.trackTeclado) {
            // nao toca em estado de pontuacao extra
            boolean dentroTela = isTileDentroVisivelTileScreen(t, -1);
            // The walk only covers visible tiles, stopping at the first one off screen.
            if (!dentroTela) {
                break;
            }
            // A second press on a tile still being held resets its flush time and returns early;
            // without this, the press would fall through and hit the next tile on the same key.
            if (t.botao.numero == b.numero && t.isTileTocado()) {
                t.tsUltimoFlushPontosExtras = System.currentTimeMillis();
                Util.log("EITA, tocou em um tile que está pontuando extra. Atualiza o tsUltimoPress e retorna (se nao ele iria tocar no próximo tile acima");
                animarRetanguloTile(b, true);
                tvTempoOnPrePressionou.setText("Tempo Gasto onPrePressionou(): " +
                        (System.currentTimeMillis() - tsInicioFuncao) + " ms");
                return true;
            }
        }
        List<Tile> tilesFrente = getTilesFrenteElegiveisAToquePontuado(relogioTilesNaoTocados.currentTimeMs);
        Util.log("tilesFrente.size(): " + tilesFrente.size() + ", tilesFrente: " + Arrays.toString(tilesFrente.toArray()));
        boolean acertou = false;
        List<Tile> tilesRemoverTocouAcima = new ArrayList<>();
        // Nothing is pressable, so the press is shown as an error and the method returns before
        // the playback-end check and the debug timing.
        if (tilesFrente.isEmpty()) {
            animarRetanguloTile(b, false);
            return true;
        } else {
            for (Tile tf : tilesFrente) {
                if (tf.botao.numero == b.numero) {
                    // A hit disables moving across keys for this key; soltouBotao turns it back
                    // on.
                    b.isPermitidoOnMoveNosBotoes = false;
                    // Base points need all three: not scored yet, the untouched clock inside the
                    // tile's base scoring area, and the tile still NORMAL, which excludes tiles
                    // held waiting.
                    boolean pontuouBase = !tf.isPontuouBase() &&
                            tf.isTimeNaAreaPontuacaoBase(relogioTilesNaoTocados.currentTimeMs) &&
                            tf.estadoTile.equals(Tile.ESTADO_TILE.NORMAL);
                    tf.setPontuouBase(pontuouBase);
                    tf.tsUltimoFlushPontosExtras = System.currentTimeMillis();
                    estatisticasPontuacao.numNotasAcertadas++;
                    if (pontuouBase) {
                        Util.log("OPA! Acertou dentro da área de pontuação base (ganhou o Tocou Na Hora Certa)");
                        incrementarContadorMultBonus();
                        // Counting comes first, so the hit that raises the multiplier is already
                        // paid at the new rate: the third hit in a row at x1 scores 20.
                        int pontos = PONTUACAO_TEMPO_CORRETO * multiplicadorBonus;
                        tf.pontuacaoBase = pontos;
                        estatisticasPontuacao.pontuacaoBaseObtidaGameplay += pontos;
                        estatisticasPontuacao.numAcertosTempoCorretoGameplay++;
                        updateUIPontuacao(estatisticasPontuacao.getPontuacaoObtida());
                        animarTilePontuacaoBase(tf.getTileView(), true);
                        animarAurea(tf.getTileView());
                        criarExplosao(tf);
                        float xInicioAnim = tf.getTileView().ivTileApagada.getX() +
                                tf.getTileView().ivTileApagada.getWidth() + Util.getDp(10);
                        float yInicioAnim = tf.computeEGetPosYMomentoToquePontuacaoUI();
                        animarPontoSubindoBasePool(xInicioAnim, yInicioAnim, Integer.toString(pontos));
                    } else {
                        Util.log("NÃO pontuou base, verifica se o bottom do tile está acima da linha do tempo, " +
                                "se estiver, remove tile, tf.isTimeAbaixoBottomTile(): " +
                                tf.isTimeAbaixoBottomTile(getRelogioByTile(tf).currentTimeMs));
                        // A hit outside the scoring area ends the streak, even if it is on the
                        // right key.
                        zerarContadorMultBonus();
                        // A tile whose time already passed its bottom is removed after the loop
                        // instead of moving onto the touched clock.
                        if (tf.isTimeAbaixoBottomTile(getRelogioByTile(tf).currentTimeMs)) {
                            tilesRemoverTocouAcima.add(tf);
                        }
                        // A waiting tile still gets the lit pulse and the aura, plus the flat 5
                        // points with no multiplier.
                        if(tf.estadoTile.equals(Tile.ESTADO_TILE.PAUSADO_ESPERANDO_TOCAR)){
                            animarTilePontuacaoBase(tf.getTileView(), true);
                            animarAurea(tf.getTileView());
                            estatisticasPontuacao.pontuacaoBaseObtidaGameplay += PONTUACAO_PAUSADO_ESPERANDO_TOCAR;
                            updateUIPontuacao(estatisticasPontuacao.getPontuacaoObtida());
                            float xInicioAnim = tf.getTileView().ivTileApagada.getX() +
                                    tf.getTileView().ivTileApagada.getWidth() + Util.getDp(10);
                            float yInicioAnim = tf.computeEGetPosYMomentoToquePontuacaoUI();
                            animarPontoSubindoBasePool(xInicioAnim, yInicioAnim, Integer.toString(PONTUACAO_PAUSADO_ESPERANDO_TOCAR));
                        }
                        else {
                            animarTilePontuacaoBase(tf.getTileView(), false);
                        }
                    }
                    checkRemoverHasteAcorde(tf);
                    Util.log("Tocou enquanto estava no estado " + tf.estadoTile + ", atualiza o estado do tile para: " + Tile.ESTADO_TILE.TOCADO_APOS_PAUSAR_ESPERAR);
                    // Every hit tile ends in this state, whatever it was before, and isTileTocado
                    // then reports it as touched.
                    tf.estadoTile = Tile.ESTADO_TILE.TOCADO_APOS_PAUSAR_ESPERAR;
                    // troca a referencia de tempo para que calcule a posição dele baseado no relógio dos tocados
                    long duracaoJaPagou = relogioTilesNaoTocados.currentTimeMs - tf.tsInicio;
                    // Keeps the tile's progress while moving it onto the touched clock: untouched
                    // clock 5200 and start 5000 mean 200 ms elapsed, so with the touched clock at
                    // 5600 the new start is 5400 and the tile stays where it is on screen.
                    tf.tsInicio = relogioTilesTocados.currentTimeMs - duracaoJaPagou;
                    tf.tsPontuouBase = relogioTilesTocados.currentTimeMs;
                    animarRetanguloTile(b, true);
                    acertou = true;
                    // One press matches at most one tile, even in a chord.
                    break;

                } else {
                    // In a chord, a wrong comparison stays silent if another chord tile matches
                    // this key; the outer loop reaches that tile later. If none matches, the error
                    // shows again for each chord tile compared, and each call restarts the same
                    // key's rectangle.
                    if (tilesFrente.size() > 1) {
                        // procura se outro tile do acorde corresponde a este botão antes de exibir o erro
                        boolean acertaEmOutroTileDoAcorde = false;
                        Util.log("O numero do botao é != de tf, então itera por todos os tilesFrente a procura de um outro tile que acerte este botão antes de exibir o retangulo de erro");
                        for (Tile tActual : tilesFrente) {
                            if (tActual != tf && tActual.botao.numero == b.numero) {
                                acertaEmOutroTileDoAcorde = true;
                                Util.log("Opa, tem outro tile no acorque que acerta o botão, não faz nada, deixa pro laço global processa-lo");
                                break;
                            }
                        }
                        Util.log("acertaEmOutroTileDoAcorde: " + acertaEmOutroTileDoAcorde);
                        if (!acertaEmOutroTileDoAcorde) {
                            animarRetanguloTile(b, false);
                            zerarContadorMultBonus();
                        }
                        continue;
                    }
                    // A single pressable tile on a different key is a plain miss.
                    Util.log("ERROU! tf: " + tf);
                    animarRetanguloTile(b, false);
                    zerarContadorMultBonus();
                }
            }
            // Removal is deferred until the loop ends; each removal takes the tile out of the
            // track and starts its fade-out.
            for (Tile tf : tilesRemoverTocouAcima) {
                Util.log("Tocou Tile que está acima da linha do tempo não pontuou base");
                removerTileTocouAcimaLinhaTempo(tf);
            }
        }
        checkFinalizouPlayback();
        Util.log("quilicou, checkando novos tiles da frente tilesRemoverTocouAcima.size(): " + tilesRemoverTocouAcima.size() + ", acertou: " + acertou);
        printDebugTilesFrente();
        // Scrolling is checked only after a hit, because only a hit changes which tiles are
        // pressable.
        if (acertou) {
            checarRolarLayoutAutomaticamenteProximoTile();
        }
        Util.finalizarBenchmark("benchmark onPrePressionou()");
        tvTempoOnPrePressionou.setText("Tempo Gasto onPrePressionou(): " +
                (System.currentTimeMillis() - tsInicioFuncao) + " ms");
        return true;
    }

    /**
     * animsCtrls keeps the running animators of the highlight, so a new press on the same key can
     * cancel them before restarting.
     */
    public static class RetanguloRealceHolder {
        public View ivRetangulo;
        public Drawable dAcerto, dErro;
        public List<ValueAnimator> animsCtrls;

        public RetanguloRealceHolder(View ivRetangulo, Drawable dAcerto, Drawable dErro) {
            this.ivRetangulo = ivRetangulo;
            this.animsCtrls = new ArrayList<>();
            this.dAcerto = dAcerto;
            this.dErro = dErro;
        }
    }

    /**
     * Flashes a highlight above the key, using the hit or miss drawable. A rectangle already
     * active for the key is reused after its animators are cancelled and stripped of listeners, so
     * an old end callback cannot return it to the pool while it is in use. Phase one lasts 30 ms:
     * alpha 0→100 and width 90%→100% of the key. Phase two starts 100 ms later and lasts 250 ms
     * for a hit or 150 ms for a miss: alpha falls to 0 and width to 70%. At the end the rectangle
     * goes back to the pool and leaves the map.
     */
    void animarRetanguloTile(final Botao b, final boolean acertou) {
        Util.log("animarRetanguloTile(), b: " + b + ", acertou: " + acertou);
        final RetanguloRealceHolder rrh;
        if (mapBotaoRetanguloRealce.containsKey(b)) {
            Util.log("Reusando retangulo");
            rrh = mapBotaoRetanguloRealce.get(b);
            for (ValueAnimator animCancelar : rrh.animsCtrls) {
                animCancelar.removeAllListeners();
                Util.log("cancelando animação ret, conseguiuCancelar: " + Util.checkCancelAnim(animCancelar));
            }
            rrh.animsCtrls.clear();
        } else {
            Util.log("Crirando novo retangulo");
            rrh = retanguloRealcePool.obter(null);
            rrh.ivRetangulo.setVisibility(VISIBLE);
            // A new rectangle is centred on the key, and the key width is applied as scaleX.
            rrh.ivRetangulo.setX((b.getX() + (b.getWidth() / 2f)));
            rrh.ivRetangulo.setScaleX(b.getWidth());
            mapBotaoRetanguloRealce.put(b, rrh);
        }
        final float scaleXFin = b.getWidth() * 1f;
        final float scaleXIni = b.getWidth() * 0.9f;
        rrh.ivRetangulo.setScaleX(scaleXIni);
        rrh.ivRetangulo.setBackground(acertou ? rrh.dAcerto : rrh.dErro);
        rrh.ivRetangulo.getBackground().setAlpha(255);
        Util.log("antes chamarOnFim() rrh.ivRetangulo: " + rrh.ivRetangulo.hashCode() + ", scaleXY(" + rrh.ivRetangulo.getScaleX() + "," + rrh.ivRetangulo.getScaleY() + "), alpha: " + ((BitmapDrawable) rrh.ivRetangulo.getBackground()).getPaint().getAlpha());
        final ValueAnimator animCtrl = ValueAnimator.ofFloat(0, 1).setDuration(30);
        Util.log("adicionando animacao first animCtrl.hashCode():" + animCtrl.hashCode());
        rrh.animsCtrls.add(animCtrl);
        animCtrl.setInterpolator(Util.linearInterpolator);
        animCtrl.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float animatedFraction = valueAnimator.getAnimatedFraction();
                        int newAlpha = Math.round(Util.lerp(0, 100, animatedFraction));
                        rrh.ivRetangulo.getBackground().setAlpha(newAlpha);
                        float scaleX = Util.lerp(scaleXIni, scaleXFin, animatedFraction);
                        rrh.ivRetangulo.setScaleX(scaleX);
                        Util.log("durante anim 1 crescendo rrh.ivRetangulo: " + rrh.ivRetangulo.hashCode() + ", scaleXY(" + rrh.ivRetangulo.getScaleX() + "," + rrh.ivRetangulo.getScaleY() + "), alpha: " + ((BitmapDrawable) rrh.ivRetangulo.getBackground()).getPaint().getAlpha() +
                                ", visibility: " + Util.getVisibilityStr(rrh.ivRetangulo.getVisibility()) + ", b.getX(): " + b.getX() + ", rrh.ivRetangulo.getX(): " + rrh.ivRetangulo.getX() + ", rrh.ivRetangulo.getPivotX(): " + rrh.ivRetangulo.getPivotX());
            }
        }
        );
        animCtrl.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Util.log("onAnimationEnd() first iniciando fade out  animacao, animation.hashCode() " + animation.hashCode());
                float scaleXSeg = b.getWidth() * 0.7f;
                final ValueAnimator animCtrlSeg = ValueAnimator.ofFloat(0, 1).setDuration((acertou ? 250 : 150) * 1);
                Util.log("adicionando animacao second animCtrlSeg.hashCode():" + animCtrlSeg.hashCode());
                rrh.animsCtrls.add(animCtrlSeg);
                animCtrlSeg.setStartDelay(100);
                animCtrlSeg.setInterpolator(Util.linearInterpolator);
                animCtrlSeg.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                float animatedFraction = valueAnimator.getAnimatedFraction();
                                int newAlpha = Math.round(Util.lerp(100, 0, animatedFraction));
                                rrh.ivRetangulo.getBackground().setAlpha(newAlpha);
                                float scaleX = Util.lerp(scaleXFin, scaleXSeg, Util.accelerateInterpolator.getInterpolation(animatedFraction));
                                rrh.ivRetangulo.setScaleX(scaleX);
                                Util.log("durante anim 2 diminuindo rrh.ivRetangulo: " + rrh.ivRetangulo.hashCode() +
                                        ", scaleXY(" + rrh.ivRetangulo.getScaleX() + "," + rrh.ivRetangulo.getScaleY() + "), alpha: " + ((BitmapDrawable) rrh.ivRetangulo.getBackground()).getPaint().getAlpha() +
                                        ", visibility: " + Util.getVisibilityStr(rrh.ivRetangulo.getVisibility()) + ", b.getX(): " + b.getX() + ", rrh.ivRetangulo.getX(): " + rrh.ivRetangulo.getX() + ", rrh.ivRetangulo.getPivotX(): " + rrh.ivRetangulo.getPivotX());
                            }
                        }
                );
                animCtrlSeg.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        Util.log("onAnimationEnd() second antes de chamar devolver para o retangulo, animation.hashCode(): " + animation.hashCode());
                        retanguloRealcePool.devolver(rrh);
                        mapBotaoRetanguloRealce.remove(b);
                    }
                });
                animCtrlSeg.start();

            }

        }

        );
        animCtrl.start();
    }

    /**
     * Every third on-time hit in a row raises the multiplier by one and shows the label and the
     * centre banner: hit 3 gives x2, hit 6 x3, hit 12 x5. The counter returns to 0 each time it
     * reaches 3, even at the x5 cap, where nothing else changes.
     */
    void incrementarContadorMultBonus() {
        Util.log("incrementarContadorMultBonus() antes contadorDeMultiplicadorBonus: " + contadorDeMultiplicadorBonus + ", multiplicadorBonus: " + multiplicadorBonus);
        contadorDeMultiplicadorBonus++;
        if (contadorDeMultiplicadorBonus >= NUM_VEZES_SUCESSIVAS_INCREMENTAR_MULT_PONTOS) {
            if (multiplicadorBonus + 1 <= 5) {
                multiplicadorBonus++;
                setTvMultiplicador(multiplicadorBonus);
                animarViewCentroMultiplicacaoBonus(multiplicadorBonus);
            }
            contadorDeMultiplicadorBonus = 0;
        }
        tvContadorAcertosSucessivos.setText("contadorDeMultiplicadorBonus: " + contadorDeMultiplicadorBonus);
    }

    /**
     * Pops the unlit tile, and the lit tile when pulsarGlowTileAcesa is true, from 1 to 1.2 in 50
     * ms and back in 150 ms. When true, the lit overlay also fades 255→0 over 250 ms and is
     * hidden, and the timeline glow pulses. When false, the glow runs its exit animation instead.
     * Each animator is added to the holder's aninsCtrls.
     */
    void animarTilePontuacaoBase(final TileViewHolder tvh, final boolean pulsarGlowTileAcesa) {
        Util.log("animarTilePontuacaoBase() pulsarTileAcesa: " + pulsarGlowTileAcesa + ", tvh.vSumburstGlow: " + tvh.vGlow);
        // The lit view is in the scaled list only when it is pulsing, so a plain hit leaves it
        // untouched.
        final List<ImageView> viewsEscalar = Util.asListSemNull(tvh.ivTileApagada, pulsarGlowTileAcesa ? tvh.ivTileAcesa : null);
        if (pulsarGlowTileAcesa) {
            tvh.ivTileAcesa.setVisibility(VISIBLE);
        }
        ValueAnimator anim = ValueAnimator.ofFloat(1, 1.2f).setDuration(50);
        tvh.aninsCtrls.add(anim);
        anim.setInterpolator(Util.linearInterpolator);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float scale = (float) valueAnimator.getAnimatedValue();
                for (View v : viewsEscalar) {
                    v.setScaleX(scale);
                    v.setScaleY(scale);
                }
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ValueAnimator animVolta = ValueAnimator.ofFloat(1.2f, 1).setDuration(150);
                tvh.aninsCtrls.add(animVolta);
                animVolta.setInterpolator(Util.decelerateInterpolator);
                animVolta.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float scale = (float) valueAnimator.getAnimatedValue();
                        for (View v : viewsEscalar) {
                            v.setScaleX(scale);
                            v.setScaleY(scale);
                        }
                    }
                });
                animVolta.start();
            }
        });
        anim.start();
        if (pulsarGlowTileAcesa) {
            tvh.ivTileAcesa.getDrawable().setAlpha(255);
            int alphaIniAtualTileAcesa = 255;
            Util.log("animarGlowTileAcesoAcertou() alphaIni: " + alphaIniAtualTileAcesa);
            int alphaFin = 0;
            anim = ValueAnimator.ofFloat(0, 1).setDuration(250);
            tvh.aninsCtrls.add(anim);
            anim.setInterpolator(Util.linearInterpolator);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float animatedFraction = valueAnimator.getAnimatedFraction();
                    float alphaInter = Util.linearInterpolator.getInterpolation(animatedFraction);
                    int alpha = Math.round(Util.lerp(alphaIniAtualTileAcesa, alphaFin, alphaInter));
                    tvh.ivTileAcesa.getDrawable().setAlpha(alpha);
                }
            });
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hiding the lit view at alpha 0 keeps it from being drawn at all.
                    Util.log("ocultando a tile acesa para nao gerar overdraw");
                    tvh.ivTileAcesa.setVisibility(INVISIBLE);
                }
            });
            anim.start();
            animarPulsarVGlow(tvh);
        } else {
            animarVGlow(tvh, false);
        }
    }

    /**
     * Widens the tile's glow from 1 to 1.7 in 50 ms and then narrows it to 0.8 in 150 ms, while
     * its alpha falls 255→0 over 250 ms. The fade ends after the 200 ms of scaling and returns the
     * glow to the pool. A holder without a glow is skipped.
     */
    void animarPulsarVGlow(final TileViewHolder tvh) {
        Util.log("animarPulsarVGlow() tvh.vSumburstGlow: " + tvh.vGlow);
        if (tvh.vGlow == null) {
            return;
        }
        final View vGlow = tvh.vGlow;
        ValueAnimator anim = ValueAnimator.ofFloat(1, 1.7f).setDuration(50);
        anim.setInterpolator(Util.linearInterpolator);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                vGlow.setScaleX((float) valueAnimator.getAnimatedValue());
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ValueAnimator animVolta = ValueAnimator.ofFloat(1.7f, 0.8f).setDuration(150);
                animVolta.setInterpolator(Util.decelerateInterpolator);
                animVolta.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        vGlow.setScaleX((float) valueAnimator.getAnimatedValue());
                    }
                });
                animVolta.start();
            }
        });
        anim.start();
        ValueAnimator animFade = ValueAnimator.ofInt(255, 0).setDuration(250);
        animFade.setInterpolator(Util.linearInterpolator);
        animFade.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                vGlow.getBackground().setAlpha((int) valueAnimator.getAnimatedValue());
            }
        });
        animFade.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                glowTimelinePool.devolver(vGlow);
            }
        });
        animFade.start();
    }

    /**
     * Centres a pooled aura on the unlit tile. Over 250 ms its alpha falls linearly from 220 to 0
     * and its scale grows from 0.9 to 2.6 on an accelerating curve, then it goes back to the pool.
     * The starting alpha is read from the tile's NinePatchDrawable paint.
     */
    void animarAurea(final TileViewHolder tvh) {
        final ImageViewHasOverlap ivAurea = aureaPool.obter(null);
        ivAurea.setVisibility(VISIBLE);
        float posXIniAurea = tvh.ivTileApagada.getX() + ((float) tvh.ivTileApagada.getWidth() / 2f) - ((float) ivAurea.getLayoutParams().width / 2f);
        float posYIniAurea = tvh.ivTileApagada.getY() + ((float) tvh.ivTileApagada.getHeight() / 2f) - ((float) ivAurea.getLayoutParams().height / 2f);
        ivAurea.setX(posXIniAurea);
        ivAurea.setY(posYIniAurea);
        int alphaIniAurea = ((NinePatchDrawable) tvh.ivTileApagada.getDrawable()).getPaint().getAlpha();
        Util.log("alphaIniAurea: " + alphaIniAurea);
        ivAurea.getDrawable().setAlpha(alphaIniAurea);
        ValueAnimator anim = ValueAnimator.ofFloat(0, 1).setDuration(250);
        anim.setInterpolator(Util.linearInterpolator);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatedFraction = valueAnimator.getAnimatedFraction();
                float animatedAlphaInter = Util.lerp(220, 0, Util.linearInterpolator.getInterpolation(animatedFraction));
                int alpha = Math.round(animatedAlphaInter);
                ivAurea.getDrawable().setAlpha(alpha);
                float animatedScaleInter = Util.lerp(0.9f, 2.6f, Util.accelerateInterpolator.getInterpolation(animatedFraction));
                ivAurea.setScaleX(animatedScaleInter);
                ivAurea.setScaleY(animatedScaleInter);
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Util.log("fim anim aurea, devolvendo");
                aureaPool.devolver(ivAurea);

            }
        });
        anim.start();
    }

    /**
     * A miss clears the streak. The multiplier goes back to 1, and its label is hidden, only if it
     * had been raised, so misses at x1 do not replay the hide animation.
     */
    void zerarContadorMultBonus() {
        Util.log("zerarContadorMultBonus() antes contadorDeMultiplicadorBonus: " + contadorDeMultiplicadorBonus + ", multiplicadorBonus: " + multiplicadorBonus);
        contadorDeMultiplicadorBonus = 0;
        if (multiplicadorBonus != 1) {
            multiplicadorBonus = 1;
            setTvMultiplicador(-1);
        }
        tvContadorAcertosSucessivos.setText("contadorDeMultiplicadorBonus: " + contadorDeMultiplicadorBonus);
    }

    /**
     * Removing from the track right away means the tile is no longer pressable or moved by
     * doFrame, while its view keeps fading.
     */
    void removerTileTocouAcimaLinhaTempo(Tile tile) {
        Util.log("removerTileTocouAcimaLinhaTempo() tile: " + tile);
        musica.trackTeclado.remove(tile);
        // a animação devolve a view para o pool ao terminar
        if (tile.getTileView() != null) {
            animarTileRemovendoTocouAcimaLinhaTempo(tile.getTileView());
        }
    }

    /**
     * The tile starts 22 dp larger than its size on each axis and shrinks to 0.2 while fading
     * 255→0 over 400 ms, with an aura burst. A 100 px wide tile, where 22 dp is 44 px, starts at
     * scale 1.44. The holder goes back to the pool at the end.
     */
    void animarTileRemovendoTocouAcimaLinhaTempo(final TileViewHolder tvh) {
        float wBase = tvh.ivTileApagada.getWidth();
        float hBase = tvh.ivTileApagada.getHeight();
        float scaleIniX = (Util.getDp(22) + wBase) / wBase;
        float scaleIniY = (Util.getDp(22) + hBase) / hBase;
        float scaleFinX = 0.2f;
        float scaleFinY = 0.2f;
        Util.log("animarTileRemovendo() scaleIniX: " + scaleIniX + ", scaleIniY: " + scaleIniY + ", scaleFinX: " + scaleFinX + ", scaleFinY: " + scaleFinY);
        ValueAnimator anim = ValueAnimator.ofFloat(0, 1).setDuration(400);
        tvh.aninsCtrls.add(anim);
        anim.setInterpolator(Util.linearInterpolator);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatedFraction = valueAnimator.getAnimatedFraction();
                float alphaInter = Util.decelerateInterpolator.getInterpolation(animatedFraction);
                int alpha = Math.round(Util.lerp(255, 0, alphaInter));
                tvh.ivTileApagada.getDrawable().setAlpha(alpha);
                float scaleInter = Util.accelerateInterpolator.getInterpolation(animatedFraction);
                float newScaleX = Util.lerp(scaleIniX, scaleFinX, scaleInter);
                float newScaleY = Util.lerp(scaleIniY, scaleFinY, scaleInter);
                tvh.ivTileApagada.setScaleX(newScaleX);
                tvh.ivTileApagada.setScaleY(newScaleY);
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                tileViewHolderPool.devolver(tvh);
            }
        });
        anim.start();
        animarAurea(tvh);
    }

    /**
     * Restores moving across keys after a press ends and releases a neighbour key pressed for it,
     * clearing the link so the next press starts clean.
     */
    public void soltouBotao(Botao pressionadoSoltou) {
        Util.log("soltouBotao() b: " + pressionadoSoltou);
        pressionadoSoltou.isPermitidoOnMoveNosBotoes = true;
        if (pressionadoSoltou.botaoSoltarTipoResourseOnSoltouTile != null) {
            pressionadoSoltou.botaoSoltarTipoResourseOnSoltouTile.pai.getLayoutConfiguration().removerToqueNoBotao(pressionadoSoltou.botaoSoltarTipoResourseOnSoltouTile, false);
            pressionadoSoltou.botaoSoltarTipoResourseOnSoltouTile = null;
        }
    }

    public void onPosPressionouBotao(Botao b) {

    }

    /**
     * Wall-clock time when the pause began; it is set only on the change into PAUSADO, so a second
     * pausar keeps the first time.
     */
    long tsPausou;

    public void pausar() {
        Util.log("pausar() estado anterior: " + estadoPlayback);
        if (!isPausado()) {
            tsPausou = System.currentTimeMillis();
        }
        estadoPlayback = EstadoPlayback.PAUSADO;
    }

    /**
     * Moves every tile's flush time forward by the pause length, so paused time is not paid as
     * holding: paused 3000 ms with a flush at 10000 becomes 13000. The game clocks need no change
     * here, because doFrame moved their start instead of advancing them while paused.
     */
    public void retomar() {
        Util.log("retomar() estado anterior: " + estadoPlayback);
        if (isPausado() && musica != null && musica.trackTeclado != null) {
            long duracaoPausado = System.currentTimeMillis() - tsPausou;
            for (Tile t : musica.trackTeclado) {
                t.tsUltimoFlushPontosExtras += duracaoPausado;
            }
        }
        estadoPlayback = EstadoPlayback.REPRODUZINDO;
    }

    /**
     * Ends the frame loop, returns every tile view to its pool and drops the keyboard track and
     * the callback. A new game has to go through iniciar with a song that has its own track.
     */
    public void parar() {
        estadoPlayback = EstadoPlayback.PARADO;
        frameCallbackUpdateTiles.choreographer.removeFrameCallback(frameCallbackUpdateTiles);
        for (Tile t : musica.trackTeclado) {
            if (t.getTileView() != null) {
                tileViewHolderPool.devolver(t.getTileView());
                t.setTileView(null);
            }
        }
        musica.trackTeclado = null;
        frameCallbackUpdateTiles = null;
    }

    /**
     * Presses a tile's key for a nearby press at most once per press; soltouBotao releases it
     * through the stored link.
     */
    void aplicarPressionamentoVisinho(Botao botaoPressionado, Tile tf) {
        if (botaoPressionado.botaoSoltarTipoResourseOnSoltouTile != null) {
            return;
        }
        tf.botao.pai.getLayoutConfiguration().adicionarToqueAoBotao(tf.botao, 1, true, false, false);
        botaoPressionado.botaoSoltarTipoResourseOnSoltouTile = tf.botao;
    }

    public void setTileGameListener(TileGameListener tileGameListener) {
        this.tileGameListener = tileGameListener;
    }

    /**
     * True when the pressed number is within RANGE_PRESSIONAMENTO_BOTAO of the exact one: exact 40
     * accepts 39 to 41.
     */
    static boolean acertouRangeToqueBotao(int numExato, int numBoto) {
        return numBoto >= numExato - RANGE_PRESSIONAMENTO_BOTAO && numBoto <= numExato + RANGE_PRESSIONAMENTO_BOTAO;
    }

    /**
     * Per-game frame loop. It keeps its Choreographer so parar can remove it, reuses two removal
     * lists across frames, and remembers the last chord index shown.
     */
    class FrameCallbackUpdateTiles implements Choreographer.FrameCallback {
        Choreographer choreographer;
        List<Tile> tilesParaRemover, tilesBaixosRemover;
        int idxCifraAtual = -1;

        public FrameCallbackUpdateTiles(Choreographer choreographer) {
            this.choreographer = choreographer;
            tilesParaRemover = new ArrayList<>();
            tilesBaixosRemover = new ArrayList<>();

        }

        @Override
        public void doFrame(long tempoFrame) {
            // Frame cost is measured in nanoseconds and shown in milliseconds on the debug view.
            long tsInicioFuncao = System.nanoTime();

            boolean pausado = isPausado();

            // Both clocks are updated before the pause check, so while paused each frame shifts
            // their start time instead of leaving a large gap for the first frame after resuming.
            relogioTilesNaoTocados.updateTimeFrame(tempoFrame, pausado);
            relogioTilesTocados.updateTimeFrame(tempoFrame, pausado);

            if (pausado) {
                this.choreographer.postFrameCallback(this);
                return;
            }

            // Progress is untouched clock over song length, for example 30000 / 120000 gives 0.25.
            progressBarTile.setProgress((float) relogioTilesNaoTocados.currentTimeMs / duracaoTotalMusica);

            // Once stopped, the loop keeps posting itself until the clock passes the song length.
            // Then it reports the statistics once, drops the listener so onFinish cannot fire
            // again, and does not post again, which ends the loop.
            if (isParado()) {
                if (relogioTilesNaoTocados.currentTimeMs < duracaoTotalMusica) {
                    this.choreographer.postFrameCallback(this);
                } else {
                    Util.log("ACABOU, o duracao chegou ao fim da musica");
                    if (tileGameListener != null) {
                        tileGameListener.onFinish(estatisticasPontuacao);
                    }
                    tileGameListener = null;
                }
                return;
            }
            // segura o relógio dos não tocados no primeiro tile que passou da área de pontuação base
            if (modoEsperarTile) {
                long tsPausar = -1;
                for (Tile tf : musica.trackTeclado) {
                    if (!isTileDentroVisivelTileScreen(tf, relogioTilesNaoTocados.currentTimeMs)) {
                        break;
                    }
                    if (!tf.isTileTocado()) {
                        long tsLinhaAreaToleranciaDireita = tf.tsInicio + tf.getDuracaoPontuacaoBase();
                        if (relogioTilesNaoTocados.currentTimeMs >= tsLinhaAreaToleranciaDireita) {
                            if (tf.estadoTile.equals(Tile.ESTADO_TILE.NORMAL)){
                                Util.log("Vai pausar tile t: " + tf + ", relogioTilesNaoTocados.currentTimeMs: " + relogioTilesNaoTocados.currentTimeMs);
                                tf.animarPausarEsperarLinhaTempo();
                            }
                            tf.estadoTile = Tile.ESTADO_TILE.PAUSADO_ESPERANDO_TOCAR;
                            if (tsPausar == -1) {
                                tsPausar = tsLinhaAreaToleranciaDireita;
                            }
                        }
                    }
                }
                if (tsPausar != -1) {
                    long diffArrastar = relogioTilesNaoTocados.currentTimeMs - tsPausar;
                    relogioTilesNaoTocados.currentTimeMs = tsPausar;
                    relogioTilesNaoTocados.tsInicioPlayback += diffArrastar;
                    relogioTilesNaoTocados.updateTvDebug();
                    progressBarTile.setProgress((float) relogioTilesNaoTocados.currentTimeMs / duracaoTotalMusica);
                }
            }

            // Main tile pass, each tile on its own clock. Tiles past their end go to the removal
            // list and lose their view. Visible tiles get a view if needed, plus chord bars once
            // per chord, and earn extra points while their key is held inside their area. Their
            // position is then updated, and they get a timeline glow when first reaching the line.
            // The first tile that is neither past nor visible ends the pass.
            for (Tile t : musica.trackTeclado) {
                RelogioTilesHelper rtpT = getRelogioByTile(t);
                long tsFinal = t.tsInicio + t.duracao;
                if (rtpT.currentTimeMs > tsFinal) {
                    Util.log("Tile cruzou completamente a linha do tempo, devolvendo a TileView para o pool");
                    tilesParaRemover.add(t);
                    TileViewHolder tvh = t.getTileView();
                    if (tvh != null) {
                        // Outside wait mode an untouched tile leaves silently, so its glow runs
                        // the exit fade before the holder goes back to the pool.
                        if (!modoEsperarTile && !t.isTileTocado()) {
                            animarVGlow(tvh, false);
                        }
                        tileViewHolderPool.devolver(tvh);
                        t.setTileView(null);
                    }
                } else if (isTileDentroVisivelTileScreen(t, relogioTilesNaoTocados.currentTimeMs)) {
                    if (t.getTileView() == null) {
                        Util.log("Tile entrando na TilesScreen e não possui tileView ainda, aloca");
                        // A new or reused view is reset to the tile's size, scale 1, visible and
                        // at the initial alpha, so nothing carries over from its last use.
                        t.setTileView(tileViewHolderPool.obter(null));
                        t.getTileView().atualizarTamanho(t.getLaguraTileView(), t.getAlturaTileView());
                        t.getTileView().setScaleXY(1);
                        t.getTileView().ivTileApagada.setVisibility(VISIBLE);
                        t.getTileView().ivTileApagada.getDrawable().setAlpha(TileViewHolder.ALPHA_INICIAL_TILE_APAGADA);
                        Util.log("t.tilesAcorde: " + t.tilesAcorde + ", mapHastesAcordesAtivos.containsKey(" + t.tsInicio + "): " + mapHastesAcordesAtivos.containsKey(t.tsInicio));
                        if (t.tilesAcorde != null && !mapHastesAcordesAtivos.containsKey(t.tsInicio)) {
                            List<HasteViewHolder> hastes = criarHastesHolderFromAcorde(t.tilesAcorde);
                            mapHastesAcordesAtivos.put(t.tsInicio, hastes);
                        }
                        checarRolarLayoutAutomaticamenteProximoTile();
                    }
                    // Extra points need the key down, the touched clock inside the tile's area and
                    // the tile already touched.
                    if (t.botao.tocando && t.isTimeNaAreaDoTile(getRelogioByTile(t).currentTimeMs) && t.isTileTocado()) {
                        // segurando um tile já tocado: acumula pontuação extra
                        Util.log("PONTUAÇÃO EXTRA +1 t.botao: " + t.botao.getNotaExibir());
                        computarPontuacaoExtraFlush(t);
                        updateUIPontuacao(estatisticasPontuacao.getPontuacaoObtida());
                    }
                    t.updatePosition(getRelogioByTile(t).currentTimeMs);
                    // The flag makes the timeline glow start only once per tile, judged on the
                    // untouched clock.
                    if (!t.debugJaTocouLinhaTempo && t.isTimeNaAreaDoTile(relogioTilesNaoTocados.currentTimeMs)) {
                        Util.log("Tile entrando na area de pontuação base (cruzou a linha do tempo)");
                        adicionarGlowEAnimarLinhaTempo(t.getTileView());
                        t.debugJaTocouLinhaTempo = true;
                    }
                } else {
                    break;
                }
            }
            // Tiles leaving this frame release or shorten their chord bars before bar positions
            // are recomputed.
            for (Tile tilesPraRemover : tilesParaRemover) {
                checkRemoverHasteAcorde(tilesPraRemover);
            }

            // Each bar's y is screen height minus the chord's distance ahead in pixels minus its
            // offset: height 1000, chord 2000 ms ahead and a 480 ms offset at 10 ms/px give 1000 −
            // 200 − 48 = 752. Its x follows the left tile's right edge minus one dp less than the
            // left trim.
            if (!mapHastesAcordesAtivos.isEmpty()) {
                for (Map.Entry<Long, List<HasteViewHolder>> e : mapHastesAcordesAtivos.entrySet()) {
                    for (HasteViewHolder h : e.getValue()) {
                        long distanciaBatidasImaTempoEmDuracao = e.getKey() - relogioTilesNaoTocados.currentTimeMs;
                        float drawableSlideAtrasProx = TileScreenGame.convertDuracaoToTamanho(distanciaBatidasImaTempoEmDuracao);
                        float extraParaBaixar = convertDuracaoToTamanho(h.duracaoDiffPosY);
                        float hSlidePos = getAlturaTilesScreenPx() - drawableSlideAtrasProx - extraParaBaixar;
                        h.hasteView.setY(hSlidePos);
                        float newXHaste = h.tileEsq.getPosXTileView() + h.tileEsq.getLaguraTileView() - Util.getDp(MARGIN_MINI_AUREA_ESQ_TILE_APAGADA_DP - 1);
                        h.hasteView.setX(newXHaste);
                    }
                }
            }

            // Removal waits until after the walk so the track is not changed while it is being
            // iterated.
            if (!tilesParaRemover.isEmpty()) {
                musica.trackTeclado.removeAll(tilesParaRemover);
                tilesParaRemover.clear();
            }
            // Presses bass keys whose start has been reached and schedules each release after its
            // duration. A bass entry without a key marks the end of the loop and is removed, which
            // stops the walk.
            for (Tile tb : musica.trackBaixos) {
                if (tb.botao == null) {
                    Util.log("OPA, FIM DE LOOP RITMO");
                    tilesBaixosRemover.add(tb);
                    break;
                }
                if (tb.tsInicio <= relogioTilesNaoTocados.currentTimeMs) {
                    tilesBaixosRemover.add(tb);
                    tb.botao.pai.getLayoutConfiguration().adicionarToqueAoBotao(
                            tb.botao, 1f, false, false, false);
                    final Botao b = tb.botao;
                    Util.log("tb.duracao: " + tb.duracao);
                    Util.delay(tb.duracao, new Runnable() {
                        @Override
                        public void run() {
                            Util.log("removendo botao b: " + b);
                            b.pai.getLayoutConfiguration().removerToqueNoBotao(b);
                        }
                    });
                }
            }


            if (tilesBaixosRemover != null) {
                musica.trackBaixos.removeAll(tilesBaixosRemover);
                tilesBaixosRemover.clear();
            }
            // Searches forward from the last chord index and keeps the last chord whose start has
            // been reached: starts at 0, 2000 and 4000 with the clock at 2500 give index 1. The
            // indicator is updated only when the index changes.
            int idxCifraMaisRecente = idxCifraAtual != -1 ? idxCifraAtual : 0;
            for (int i = idxCifraMaisRecente; i < musica.trackCifras.size(); i++) {
                if (musica.trackCifras.get(i).tsInicio <= relogioTilesNaoTocados.currentTimeMs) {
                    idxCifraMaisRecente = i;
                }
            }
            if (idxCifraMaisRecente != idxCifraAtual) {
                cifraTileScreenIndicatorView.updateIdxCifra(idxCifraMaisRecente);
                idxCifraAtual = idxCifraMaisRecente;
            }

            checkFinalizouPlayback();

            tvTempoDoFrame.setText("tempoGastoDoFrame: " +
                    (((System.nanoTime() - tsInicioFuncao) / 1000000f)) +
                    " ms");
            // Reposts itself, so the loop runs every frame until the stopped branch or parar ends
            // it.
            choreographer.postFrameCallback(this);
        }
    }

    /**
     * Game clock driven by frame timestamps: currentTimeMs is the game time in ms, and
     * tsInicioPlayback absorbs time that should not count, such as pauses and the hold in wait
     * mode.
     */
    public class RelogioTilesHelper {
        public long tsInicioPlayback;
        public long currentTimeMs;
        long currentTimeMsAntes;
        long lastFrameTimeMs;
        TextView tvDebug;

        /**
         * The last frame time starts at the start timestamp, so the first delta is measured from
         * iniciar.
         */
        public RelogioTilesHelper(long tsInicioPlayback, TextView tvDebug) {
            this.tsInicioPlayback = tsInicioPlayback;
            this.lastFrameTimeMs = tsInicioPlayback;
            this.tvDebug = tvDebug;
        }

        public void updateTvDebug() {
            // The tag set by criarDebugTvRelogio picks the label: "t" for the touched clock,
            // anything else for the untouched one.
            String strPrefixo = tvDebug.getTag().equals("t") ? "tocados: " : "não-tocados: ";
            tvDebug.setText(strPrefixo + Cronometro.getStringHHMMSS(currentTimeMs, true, true));
        }

        /**
         * Converts the frame time to ms, scales the gap since the last frame by fatorVelocidade
         * and truncates it: 16 ms at 0.7 gives 11. While paused the gap goes into tsInicioPlayback
         * and the game time stays; otherwise the game time advances. It never goes below 0.
         */
        public void updateTimeFrame(long nanoTimeFrame, boolean pausado) {
            long tsFrameAtualMs = nanoTimeFrame / 1000000;
            long diff = (tsFrameAtualMs - lastFrameTimeMs);
            diff *= fatorVelocidade;
            lastFrameTimeMs = tsFrameAtualMs;
            if (pausado) {
                tsInicioPlayback += diff;
            } else {
                currentTimeMs += diff;
            }
            if (currentTimeMs < 0) {
                currentTimeMs = 0;
            }
            updateTvDebug();
        }

        public void dump(boolean tilesTocados) {
            String debugLogRelogio = (tilesTocados ? "RelogioTilesTocados" : "RelogioTilesNaoTocados") +
                    ", " + toString()
                    + ",  estadoPlayback: " + estadoPlayback;
            Util.log(debugLogRelogio);
        }

        @Override
        public String toString() {
            return "RelogioTilesHelper{" +
                    "tsInicioPlayback=" + tsInicioPlayback +
                    ", currentTimeMs=" + currentTimeMs +
                    '}';
        }
    }

    /**
     * Chord bar state: the two tiles it currently joins (which checkRemoverHasteAcorde may change)
     * and the shared vertical offset in ms that doFrame converts to pixels.
     */
    public static class HasteViewHolder {
        public View hasteView;
        public Tile tileEsq, tileDir;
        public long duracaoDiffPosY;
        public int numBotaoEsq, numBotaoDir;

        public HasteViewHolder(View hasteView, int numBotaoEsq, int numBotaoDir) {
            this.hasteView = hasteView;
            this.numBotaoEsq = numBotaoEsq;
            this.numBotaoDir = numBotaoDir;
        }

        @Override
        public String toString() {
            return "HasteViewHolder{" +
                    "numBotaoEsq=" + numBotaoEsq +
                    ", numBotaoDir=" + numBotaoDir +
                    '}';
        }
    }

    /**
     * Particle whose scale grows from 0.4 to its own maximum on a decelerating curve. The scale is
     * applied about the bitmap centre at the particle's position, and the result is then moved
     * back by half the bitmap, before the library draw runs.
     */
    public static class MyConfeite extends BitmapConfetto {
        private float maxScale;
        private final float bitmapCenterX;
        private final float bitmapCenterY;

        /**
         * Centre coordinates are computed once per particle from the bitmap size, because each
         * frame uses them twice.
         */
        public MyConfeite(Bitmap bitmap, float maxScale) {
            super(bitmap);
            bitmapCenterX = bitmap.getWidth() / 2f;
            bitmapCenterY = bitmap.getHeight() / 2f;
            this.maxScale = maxScale;
            Util.log("new no meu confeite! maxScale: " + maxScale);
        }

        @Override
        protected void drawInternal(Canvas canvas, Matrix matrix, Paint paint, float x, float y, float rotation, float percentageAnimated) {
            float scale = Util.lerp(0.4f, maxScale,
                    Util.decelerateInterpolatorPlus.getInterpolation(percentageAnimated));
            matrix.postScale(scale, scale, bitmapCenterX + x, bitmapCenterY + y);
            matrix.postTranslate(-bitmapCenterX, -bitmapCenterY);
            super.drawInternal(canvas, matrix, paint, x, y, rotation, percentageAnimated);
        }
    }
}
