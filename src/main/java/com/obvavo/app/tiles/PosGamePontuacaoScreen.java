/*
 * Results view that turns a run's statistics into stars, animated bars, a score circle and coin
 * flights. The constructor derives maxima and star thresholds from the keyboard track, builds the
 * starfield and hides the animated views. Everything else waits for the sunburst's layout pass,
 * which positions views and starts the entrance. From there, each stage is started by the previous
 * animator's end listener: starfield zoom, staggered fade-ins and draining bars, then one progress
 * stage per star that lights the star and sends its coins to the coin button, and finally the
 * level labels and the new-record ribbon. Most animators are registered in aninsCtrls so onStop
 * can cancel them, and the coin paths built after layout must exist before any star lights.
 */
package com.obvavo.app.tiles;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import com.obvavo.app.util.Util;
import com.obvavo.app.util.UtilAnimacoes;
import com.obvavo.app.view.CustomDonutProgress;
import com.obvavo.app.view.viewgroupsoverlap.ImageViewHasOverlap;
import com.obvavo.free.R;
import com.elberia.fonts.Fonts;
import com.elberia.magictextviewgm.MagicTextView;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class PosGamePontuacaoScreen extends ConstraintLayout {

    /**
     * Marker text views placed beside the three bars by debugAddMarcadorPB once layout is done.
     * They stay null until then, and setarProgress writes into them on every progress frame, so
     * progress must not be animated before initBgSumburst's layout callback runs.
     */
    TextView tvDebugPbNotasAcertadas;
    TextView tvDebugPbNoTempoCorreto;
    TextView tvDebugPbPontuacaoExtra;

    /**
     * Animators that onStop cancels. Only some remove themselves on end (entrance, score progress,
     * debug progress, star light-up). The rest stay listed until onStop, and the coin flights in
     * animarCoin are never added.
     */
    List<ValueAnimator> aninsCtrls = new ArrayList<>();
    /**
     * Multiplier on the durations and delays of the entrance, alpha fade-in, debug progress and
     * star light-up animators: 1 keeps the base timings and 0.5 would halve them. The other
     * animators use fixed durations.
     */
    float animSpeed = 1f;

    /**
     * Coin total shown by tvBtnCoins: each coin that lands adds 4, and each share tap before the
     * ribbon appears adds 113.
     */
    int numCoinDebug = 0;

    /**
     * Score thresholds for the first, second and third star, filled in by
     * determinarEstrelasModoSmart during construction. They are used both to count stars and as
     * the stage boundaries of the progress animation.
     */
    int pontosPara1aEstrela;
    int pontosPara2aEstrela;
    int pontosPara3aEstrela;
    float grausVarSumburst = 10;
    /**
     * Rotation bounds in degrees for the sunburst glow: it starts at -10, and the idle animator
     * sweeps between these two values.
     */
    final float grauIniSumburst = -10f;
    final float grauFimSumburst = 10f;
    /**
     * Star scale while hidden and the scale reached once lit. animarStarAcendendo interpolates
     * between them with an overshoot, so the star briefly grows past 1.3.
     */
    float scaleStarIni = 1.1f;
    float scaleStarFin = 1.3f;

    MusicaTiles musicaTiles;
    EstatisticasPontuacao estatisticasPontuacao;

    /**
     * When true, the first star needs five points per note in the track instead of 30% of the
     * timing maximum.
     */
    boolean modoEsperarTile;

    /**
     * Maxima derived once in the constructor from the keyboard track. numAcertosMaximo is the note
     * count, the two partial maxima come from calcularPontuacaoMaxima, and pontuacaoMaxima is
     * their sum, which maps scores onto the circle.
     */
    int numAcertosMaximo;
    int pontuacaoTempoCorretoMaxima;
    int pontuacaoExtraMaxima;
    int pontuacaoMaxima;

    /**
     * Stars earned, from 0 to 3, set once in the constructor by comparing the score against the
     * thresholds.
     */
    int quantasEstrelasGanhou;

    View vBg;
    View vSumburstGlow;
    MagicTextView tvTit;
    View btnRepetir;
    View btnCompartilhar;

    View btnCoins;
    View btnTocarOutraMusica;

    ImageViewHasOverlap starEsq;
    ImageViewHasOverlap starCentro;
    ImageViewHasOverlap starDir;

    CustomDonutProgress circPontosProgress;

    //labels do nível
    MagicTextView tvDesempenho;
    MagicTextView tvNivelLabel;
    MagicTextView tvRecordeAtualLabel;

    MagicTextView tvNivelValor;
    MagicTextView tvPontuacaoCentroLabel;
    MagicTextView tvRecordeAtualValor;

    View divNivelEsq;
    View divNivelDir;

    ProgressBar pbNotasAcertadas;
    ProgressBar pbNoTempoCorreto;
    ProgressBar pbPontuacaoExtra;

    /**
     * Five view groups faded in one after another by animarEntrada, 75 ms apart. Group 1 holds the
     * three stars and is also the group that animarPulsarExibindoTextoDesempenho moves down.
     */
    View[][] viewsAlphaAparecendo;

    /**
     * Coin views per star index: one for the left star, two for the centre and three for the
     * right. pathsCoinsStarAnim holds one flight path per coin at the same indices and is only
     * filled after layout.
     */
    View[][] coinsStar;
    Path[][] pathsCoinsStarAnim;

    /**
     * Level and record labels plus their dividers, hidden in the constructor and shown only when
     * animarLabelNivelAparecendo runs near the end of the sequence.
     */
    View[] viewsCentroNivel;

    /**
     * Computes maxima and thresholds, builds the views and starfield, and wires the buttons;
     * animation starts later from initBgSumburst.
     */
    public PosGamePontuacaoScreen(Context context, MusicaTiles musicaTiles,
                                  EstatisticasPontuacao estatisticasPontuacao, boolean modoEsperarTile) {
        super(context);

        this.musicaTiles = musicaTiles;
        this.estatisticasPontuacao = estatisticasPontuacao;
        this.modoEsperarTile = modoEsperarTile;

        // Index 0 is the maximum score for correct timing, and index 1 is the maximum extra score.
        int[] pontuacoesMax = EstatisticasPontuacao.calcularPontuacaoMaxima(musicaTiles.trackTeclado);

        // This is the divisor for the hit bars in setarProgress, where integer division by zero
        // would throw, so the track is expected to hold at least one note. The same holds for the
        // extra maximum.
        this.numAcertosMaximo = musicaTiles.trackTeclado.size();
        this.pontuacaoTempoCorretoMaxima = pontuacoesMax[0];
        this.pontuacaoExtraMaxima = pontuacoesMax[1];
        this.pontuacaoMaxima = pontuacaoTempoCorretoMaxima + pontuacaoExtraMaxima;

        Util.log("PosGamePontuacaoScreen: " + estatisticasPontuacao);
        Util.log("pontuacaoMax: " + Arrays.toString(EstatisticasPontuacao.calcularPontuacaoMaxima(musicaTiles.trackTeclado)));
        Util.log("modoEsperarTile: " + modoEsperarTile);

        // Must run before the star count below, because it assigns the three thresholds, which are
        // zero until then.
        determinarEstrelasModoSmart(musicaTiles, estatisticasPontuacao, modoEsperarTile);
        int pontuacaoObtida = estatisticasPontuacao.getPontuacaoObtida();

        // Picks the highest threshold reached: with thresholds 180, 453 and 726, a score of 500
        // gives 2 stars and a score of 100 gives 0.
        quantasEstrelasGanhou = pontuacaoObtida >= pontosPara3aEstrela ? 3 : (pontuacaoObtida >= pontosPara2aEstrela ? 2 : (pontuacaoObtida >= pontosPara1aEstrela ? 1 : 0));
        Util.log("pontuacaoObtida: " + pontuacaoObtida);
        Util.log("quantasEstrelasGanhou: " + quantasEstrelasGanhou);

        Paint pSombra = new Paint();
        pSombra.setColor(Color.WHITE);
        pSombra.setStrokeWidth(Util.getDp(3));
        pSombra.setAntiAlias(true);
        pSombra.setStyle(Paint.Style.STROKE);

        //View com imagem BG e o céu estrelado
        vBg = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                canvas.drawPoints(pointsSky, pSky);
            }
        };
        vBg.setBackgroundResource(R.drawable.bg_tela_pos_pontuacao);
        // vBg is added before the layout is inflated into this view, so every inflated child draws
        // on top of the starfield. Its onDraw reads pointsSky and pSky, which are set later in
        // this constructor but before the first draw.
        addView(vBg);

        //infla todo o resto
        LayoutInflater.from(context).inflate(R.layout.pos_game_pontuacao_constraintlayout, this, true);

        vSumburstGlow = findViewById(R.id.sumburst_brilho);
        tvTit = findViewById(R.id.tvTitPosPontuacao);
        btnRepetir = findViewById(R.id.btnRepetir);
        btnCompartilhar = findViewById(R.id.btnCompartilhar);
        btnCoins = findViewById(R.id.btnCoins);
        btnTocarOutraMusica = findViewById(R.id.btnTocarOutarMusica);

        starEsq = findViewById(R.id.starEsq);
        starCentro = findViewById(R.id.starCentro);
        starDir = findViewById(R.id.starDir);

        circPontosProgress = findViewById(R.id.circularProgressPontosPosPontuacaoDebug);
        tvDesempenho = findViewById(R.id.tvTextoDesempenhoPosPontuacao);
        tvNivelLabel = findViewById(R.id.tvLabelNivel);
        tvRecordeAtualLabel = findViewById(R.id.tvLabelRecordeAtual);
        tvNivelValor = findViewById(R.id.tvNivelValor);
        tvPontuacaoCentroLabel = findViewById(R.id.tvLabelPontuacao);
        tvRecordeAtualValor = findViewById(R.id.tvRecordeAtualValor);
        divNivelEsq = findViewById(R.id.divEsqNivel);
        divNivelDir = findViewById(R.id.divDirNivel);

        pbNotasAcertadas = findViewById(R.id.pbNotasAcertadas);
        pbNoTempoCorreto = findViewById(R.id.pbNoTempoCorreto);
        pbPontuacaoExtra = findViewById(R.id.pbPontuacaoExtra);

        // Each bar gets its own drawable from criarBgProgress, so their clip levels stay
        // independent.
        pbNotasAcertadas.setProgressDrawable(criarBgProgress());
        pbNoTempoCorreto.setProgressDrawable(criarBgProgress());
        pbPontuacaoExtra.setProgressDrawable(criarBgProgress());

        pbNotasAcertadas.setProgress(0);
        pbNoTempoCorreto.setProgress(0);
        pbPontuacaoExtra.setProgress(0);

        // Group 0 appears first: title, the two top buttons, the sunburst and the top dividers.
        this.viewsAlphaAparecendo = new View[5][];
        this.viewsAlphaAparecendo[0] = new View[]{tvTit, btnRepetir, btnCompartilhar, vSumburstGlow, findViewById(R.id.divEsq), findViewById(R.id.divDir)};

        //coins dos stars
        View coinEsqPosPontuacao = findViewById(R.id.coinEsqPosPontuacao);
        View coinCentroAPosPontuacao = findViewById(R.id.coinCentroAPosPontuacao);
        View coinCentroBPosPontuacao = findViewById(R.id.coinCentroBPosPontuacao);
        View coinDirAPosPontuacao = findViewById(R.id.coinDirAPosPontuacao);
        View coinDirBPosPontuacao = findViewById(R.id.coinDirBPosPontuacao);
        View coinDirCPosPontuacao = findViewById(R.id.coinDirCPosPontuacao);

        View[][] coinsStar = new View[3][];
        this.coinsStar = coinsStar;
        coinsStar[0] = new View[]{coinEsqPosPontuacao};
        coinsStar[1] = new View[]{coinCentroAPosPontuacao, coinCentroBPosPontuacao};
        coinsStar[2] = new View[]{coinDirAPosPontuacao, coinDirBPosPontuacao, coinDirCPosPontuacao};

        // Groups 1 to 4 follow in display order: stars, score circle, the three bars with their
        // captions, then the button for another song.
        this.viewsAlphaAparecendo[1] = new View[]{starEsq, starCentro, starDir};
        this.viewsAlphaAparecendo[2] = new View[]{circPontosProgress};
        this.viewsAlphaAparecendo[3] = new View[]{pbNotasAcertadas, pbNoTempoCorreto, pbPontuacaoExtra, findViewById(R.id.tvPbNotasAcertadas),
                findViewById(R.id.tvPbNoTempoCorreto), findViewById(R.id.tvPbPontuacaoExtra)};
        this.viewsAlphaAparecendo[4] = new View[]{btnTocarOutraMusica};

        //últimas EXIBIDAS
        this.viewsCentroNivel = new View[]{tvNivelLabel, tvNivelValor, tvPontuacaoCentroLabel, tvRecordeAtualLabel, tvRecordeAtualValor, divNivelEsq, divNivelDir};
        for (View view : viewsCentroNivel) {
            view.setVisibility(INVISIBLE);
        }

        // Starfield paint: 1dp points without antialiasing. Its alpha is driven from 0 to 255 by
        // animarEntrada.
        pSky = new Paint();
        pSky.setColor(Color.rgb(240, 240, 240));
        pSky.setStrokeWidth(Util.getDp(1));
        pSky.setAntiAlias(false);

        // 300 stars stored as interleaved x, y pairs, the layout Canvas.drawPoints expects.
        pointsSky = new float[300 * 2];

        Random random = new Random();
        int hPadPoint = Util.getDp(100);
        // Stars avoid the bottom 100dp of the screen. Random.nextInt needs a positive bound, so
        // the screen must be taller than that strip.
        int hSky = Util.getTamTela().y - hPadPoint;

        for (int i = 0; i < pointsSky.length; i += 2) {
            int x = random.nextInt(Util.getTamTela().x);
            int y = random.nextInt(hSky);
            pointsSky[i] = x;
            pointsSky[i + 1] = y;
        }

        tvBtnCoins = findViewById(R.id.tvBtnCoins);
        tvBtnCoins.setCharacterList(TickerUtils.getDefaultNumberList());
        tvBtnCoins.setAnimationInterpolator(Util.decelerateInterpolatorPlus);
        tvBtnCoins.setTypeface(Fonts.getTypeFace("fonte_nova_bold.ttf", getContext()));
        tvBtnCoins.setText("0");

        // Stars start slightly enlarged with a fully transparent drawable; initBgSumburst defers
        // the rest until layout.
        initStarts();
        initBgSumburst();

        // Replay closes this screen and shows a fresh one for the same song, using fixed
        // statistics from debugGenerateEstatisticas and the waiting-for-tile mode.
        btnRepetir.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.aa().gerenciadorTiles.removerTelaPosGamePontuacao();
                Util.aa().gerenciadorTiles.exibirTelaPosGamePontuacao(musicaTiles, debugGenerateEstatisticas(), true);
            }
        });
        btnTocarOutraMusica.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.aa().gerenciadorTiles.removerTelaPosGamePontuacao();
            }
        });
        // Until animarRibbonNewRecord replaces this listener, each tap adds 113 coins to the
        // counter.
        btnCompartilhar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                numCoinDebug += 113;
                tvBtnCoins.setText(Integer.toString(numCoinDebug));
            }
        });
    }

    TickerView tvBtnCoins;

    /**
     * Places the circle vertically halfway between the centre star's middle and the top of the
     * first bar, plus 40dp. Example: star top 200 with height 100 gives a middle of 250; bar top
     * 650 and circle height 200 give (650 - 250) / 2 - 100 = 100, so the circle top lands at 250 +
     * 100 + 40 = 390.
     */
    void updatePosCircleCenter(float posYStarCentro) {
        float xCentro = posYStarCentro + starCentro.getHeight() / 2f;
        float xLabel1 = this.pbNotasAcertadas.getY();
        float diffDoCentroAoPb = (xLabel1 - xCentro) / 2f - circPontosProgress.getHeight() / 2f;
        float yCirculo = xCentro + diffDoCentroAoPb + Util.getDp(40);

        circPontosProgress.setY(yCirculo);
    }

    private void initStarts() {
        setAlphaScaleInit(starEsq, scaleStarIni, 0);
        setAlphaScaleInit(starCentro, scaleStarIni, 0);
        setAlphaScaleInit(starDir, scaleStarIni, 0);
    }

    /**
     * Sets both scales to v and the drawable alpha to i, on a 0 to 255 scale.
     */
    private void setAlphaScaleInit(ImageViewHasOverlap view, float v, int i) {
        view.setScaleX(v);
        view.setScaleY(v);
        view.getDrawable().mutate().setAlpha(i);//MUTATE OBRIGATÓRIO pra não afetar o drawable de outras views diferentes desta, que usam a mesma origem que esta!!!
    }

    /**
     * Everything here needs measured sizes and positions, so it waits for the sunburst's layout
     * pass and then starts the entrance animation.
     */
    private void initBgSumburst() {

        Util.chamarOnFimLayout(vSumburstGlow, new Util.OnViewListener() {
            @Override
            public void onView(View view) {

                ajustarPivotsViewsAndroid44();

                // Resizes the sunburst through a ConstraintSet to this view's width plus 200dp and
                // its height plus 200dp. It then lifts the sunburst 200dp, so the extra height
                // sits above the top edge and the edges stay covered while it rotates.
                ConstraintSet set = new ConstraintSet();
                set.clone(PosGamePontuacaoScreen.this);

                int widthSumburst = PosGamePontuacaoScreen.this.getWidth() + Util.getDp(200);
                int heightSumburst = Util.getDp(200);
                set.constrainWidth(vSumburstGlow.getId(), widthSumburst);
                set.constrainHeight(vSumburstGlow.getId(), getHeight() + heightSumburst);

                set.applyTo(PosGamePontuacaoScreen.this);

                vSumburstGlow.setY(-heightSumburst);

                // Rotation pivots around the horizontal centre; the start angle equals the idle
                // animator's value at fraction 0.
                vSumburstGlow.setPivotX(widthSumburst / 2f);
                vSumburstGlow.setRotation(grauIniSumburst);

                // The circle position and the coin paths both depend on laid-out coordinates, so
                // they are computed here rather than in the constructor. pathsCoinsStarAnim must
                // exist before any star lights up.
                updatePosCircleCenter(starCentro.getY());
                inicializarPathsCoinsAnim();

                //todo DEBUG
                tvDebugPbNotasAcertadas = debugAddMarcadorPB(pbNotasAcertadas);
                tvDebugPbNoTempoCorreto = debugAddMarcadorPB(pbNoTempoCorreto);
                tvDebugPbPontuacaoExtra = debugAddMarcadorPB(pbPontuacaoExtra);

                animarEntrada();
            }
        });
    }

    /**
     * Flies one coin along its path to the coin button after a 300 ms delay. Duration scales with
     * the coin's distance from the button relative to the button-to-left-star distance: if the
     * star is 500px away and the coin is 750px away, the flight takes 1.5 s. This animator is not
     * placed in aninsCtrls.
     */
    void animarCoin(final View view, final Path path) {
        final ValueAnimator animCoin = ValueAnimator.ofFloat(0, 1f);

        PointF pStartBtn = getPCentroView(btnCoins);
        PointF pCurvaStar = getPCentroView(starEsq);
        PointF pOriCoin = getPCentroView(view);

        float distTeleportoBotoesStars = (float) Math.hypot(pStartBtn.x - pCurvaStar.x, pStartBtn.y - pCurvaStar.y);
        float distBotaoCoinDoPulo = (float) Math.hypot(pStartBtn.x - pOriCoin.x, pStartBtn.y - pOriCoin.y);
        float fatorPeso = distBotaoCoinDoPulo / distTeleportoBotoesStars;

        animCoin.setDuration((long) (fatorPeso * 1000));
        animCoin.setInterpolator(Util.linearInterpolator);
        animCoin.setStartDelay(300);

        animCoin.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            float[] point = new float[2];
            PathMeasure pathMeasure = new PathMeasure(path, false);

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animator itself is linear. Position eases in and out along the path, while
                // scale uses a separate deceleration curve.
                float fraction = animation.getAnimatedFraction();
                float t = Util.accelerateDecelerateInterpolator.getInterpolation(fraction);

                // Samples the point at the eased share of the path length and centres the view on
                // it.
                pathMeasure.getPosTan(pathMeasure.getLength() * t, point, null);
                view.setX(point[0] - view.getWidth() / 2f);
                view.setY(point[1] - view.getHeight() / 2f);

                float frac = Util.decelerateInterpolatorPlus.getInterpolation(fraction);
                float scale = Util.multiLerp(frac, 0, 1, 1.3f, 1f);

                view.setScaleX(scale);
                view.setScaleY(scale);
            }
        });
        animCoin.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Each landing adds 4 coins and detaches the coin view, so a coin can fly only
                // once per screen instance.
                numCoinDebug += 4;
                tvBtnCoins.setText(Integer.toString(numCoinDebug));
                Util.removerViewFromParent(view);
            }
        });
        animCoin.start();
    }


    //region Animações aparecendo elementos com alpha
    private void animarEntrada() {
        //invisíveis todos até pronto pra animação
        for (View[] levels : viewsAlphaAparecendo) {
            // Everything that fades in starts hidden; animAlphaEntrada makes each view visible
            // only when its own fade begins.
            for (View view : levels) {
                view.setVisibility(INVISIBLE);
            }
        }
        for (View[] coins : coinsStar) {
            for (View view : coins) {
                view.setVisibility(INVISIBLE);
            }
        }

        // First stage: over 500 ms the starfield alpha goes from 0 to 255 while vBg shrinks from
        // 2x to 1x on an accelerating curve, so the zoom moves fastest at the end.
        final ValueAnimator va = ValueAnimator.ofInt(0, 255).setDuration((int) (500 * animSpeed));
        aninsCtrls.add(va);
        va.setInterpolator(Util.linearInterpolator);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                float fracSubEntrada = Util.accelerateInterpolator.getInterpolation(fraction);
                float scaleVBg = Util.lerp(2f, 1f, fracSubEntrada);
                vBg.setScaleX(scaleVBg);
                vBg.setScaleY(scaleVBg);

                pSky.setAlpha((int) animation.getAnimatedValue());
                vBg.invalidate();
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                aninsCtrls.remove(va);

                //animar cada nível das views, escalonado
                int startDelay0 = 0;
                // Starts each group 75 ms after the previous one, with delays of 0, 75, 150, 225
                // and 300 ms for groups 0 to 4. The coins share the stars' 75 ms delay.
                for (int i = 0; i < viewsAlphaAparecendo.length; i++) {
                    View[] views = viewsAlphaAparecendo[i];
                    animAlphaEntrada(startDelay0, 500, true, null, views);
                    if (i == 1) {//aparecer coins em conjunto c/ grupo das stars
                        for (View[] coins : coinsStar) {
                            animAlphaEntrada(startDelay0, 500, true, null, coins);
                        }
                    }

                    startDelay0 += 75;
                }
                // The bars and circle start draining to zero 150 ms in. The sunburst then gets a
                // slower 1000 ms background fade, and only the end of that fade drives the next
                // stage.
                animPbReverseEntrada(150);
                //fade-in mais lento para o BG
                animAlphaEntrada(0, 1000, false, new Runnable() {
                    @Override
                    public void run() {
                        // Runs once the sunburst has faded in: the idle swing starts and the
                        // star-by-star score count begins.
                        animarIdleSumburst();

                        animarEstrelasEProgress();
                    }
                }, vSumburstGlow);
            }
        });
        va.start();
    }

    /**
     * Empties the circle from 80%, and the three bars from a half, a third and full, down to zero
     * over 600 ms, with the circle's text hidden meanwhile. At the end the text is shown but blank
     * until animarProgress writes the score.
     */
    void animPbReverseEntrada(long delayStart) {
        circPontosProgress.setShowText(false);

        final ValueAnimator animPb = ValueAnimator.ofFloat(1, 0).setDuration(600);
        aninsCtrls.add(animPb);
        animPb.setStartDelay(delayStart);
        animPb.setInterpolator(Util.decelerateInterpolatorPlus);
        animPb.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (float) animation.getAnimatedValue();
                circPontosProgress.setProgress(circPontosProgress.getMax() * val * .8f);
                pbNotasAcertadas.setProgress((int) (pbNotasAcertadas.getMax() * val / 2f));
                pbNoTempoCorreto.setProgress((int) (pbNoTempoCorreto.getMax() * val / 3f));
                pbPontuacaoExtra.setProgress((int) (pbPontuacaoExtra.getMax() * val));
            }
        });
        animPb.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                circPontosProgress.setShowText(true);
                circPontosProgress.setText("");
            }
        });
        animPb.start();
    }

    /**
     * Fills a bar for one star stage. progressObtido is computed in integer arithmetic before
     * becoming a float, so max 100 with 14 of 20 hits gives 70. Stage 1 then moves the bar from
     * 0.33 × 70 (about 23) to 0.66 × 70 (about 46) as t runs from 0 to 1. Stage -1 (star not
     * reached) and stage 3 use 1 for both start and end, so the bar sits at its full obtained
     * value.
     */
    void setarProgress(ProgressBar pb, TextView tvDebugPb, int numObtidoAtual, int numMaximo, int qualEstrela, float t) {
        float progressObtido = pb.getMax() * numObtidoAtual / numMaximo;
        float prog1 = 0;
        float prog2 = .33f;
        float prog3 = .66f;
        float prog4 = 1f;

        float proporcaoInicialPB = qualEstrela == 0 ? prog1 : (qualEstrela == 1 ? prog2 : (qualEstrela == 2 ? prog3 : prog4));
        float proporcaoFinalPB = qualEstrela == 0 ? prog2 : (qualEstrela == 1 ? prog3 : (qualEstrela == 2 ? prog4 : prog4));

        pb.setProgress(Util.lerpToInt(proporcaoInicialPB * progressObtido, proporcaoFinalPB * progressObtido, t));

        // The marker text follows the same share of the raw count, so 14 hits in stage 1 count
        // from about 5 to about 9.
        numObtidoAtual = Util.lerpToInt(proporcaoInicialPB * numObtidoAtual, proporcaoFinalPB * numObtidoAtual, t);
        tvDebugPb.setText(numObtidoAtual + "");
    }

    /**
     * Overload that sets the bar to t times max, while the marker shows t times the bar's own
     * maximum.
     */
    void setarProgress(ProgressBar pb, TextView tvDebugPb, float t, int max) {
        pb.setProgress((int) (t * max));
        tvDebugPb.setText(Integer.toString((int) (t * pb.getMax())));
    }

    /**
     * Fades views from 0 to 1 after the delay, with both duration and delay scaled by animSpeed.
     * Views turn visible only when the animator starts, so they stay hidden through the delay.
     * onFimAnim is handed to Util.dispatchRunnable when the animator ends.
     */
    void animAlphaEntrada(long delayStart, long duracao, final boolean usarSetAlpha, final Runnable onFimAnim, final View... views) {
        final ValueAnimator va = ValueAnimator.ofFloat(0, 1f).setDuration((int) (duracao * animSpeed));
        aninsCtrls.add(va);
        va.setStartDelay((int) (delayStart * animSpeed));
        va.setInterpolator(Util.linearInterpolator);
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                for (View view : views) {
                    view.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Util.dispatchRunnable(onFimAnim);
            }
        });
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();

                for (View view : views) {
                    // The sunburst, and any view when usarSetAlpha is false, fades through its
                    // background drawable's alpha instead of the view alpha, so such views need a
                    // background.
                    if (usarSetAlpha && view != vSumburstGlow) {
                        view.setAlpha(fraction);
                    } else {
                        view.getBackground().setAlpha((int) (fraction * 255));
                    }
                }
            }
        });
        va.start();
    }

    /**
     * Endless idle effect. In each 20 s pass, the glow alpha alternates between 100% and 40%
     * through eight keyframes while the rotation sweeps between the two bounds. REVERSE plays each
     * repeat backwards, and only onStop stops it.
     */
    private void animarIdleSumburst() {
        final ValueAnimator animSumburst = ValueAnimator.ofFloat(1, .4f, 1, .4f, 1, .4f, 1, .4f).setDuration(20000);
        aninsCtrls.add(animSumburst);
        animSumburst.setInterpolator(Util.linearInterpolator);
        animSumburst.setRepeatMode(ValueAnimator.REVERSE);
        animSumburst.setRepeatCount(ValueAnimator.INFINITE);
        animSumburst.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                fraction = Util.accelerateDecelerateInterpolator.getInterpolation(fraction);
                float angle = Util.lerp(grauIniSumburst, grauFimSumburst, fraction);
                vSumburstGlow.setRotation(angle);

                // The keyframe value is rounded to the 0–255 range and becomes the background
                // alpha, so 0.4 gives 102.
                float alpha = (float) animation.getAnimatedValue();
                alpha = Math.round(255 * alpha);
                vSumburstGlow.getBackground().setAlpha((int) alpha);
            }
        });
        animSumburst.start();
    }
    //endregion



    //region Regras para avaliação / cálculo da pontuação
    void determinarEstrelasModoProporcional(){
        // Alternative thresholds at a quarter, a half and three quarters of the maximum: a maximum
        // of 1000 gives 250, 500 and 750.
        int restoParaEstrelas = pontuacaoMaxima;
        pontosPara1aEstrela = restoParaEstrelas / 4;//divide por 4 as qtdes das estrelas
        pontosPara2aEstrela = pontosPara1aEstrela + pontosPara1aEstrela;
        pontosPara3aEstrela = pontosPara2aEstrela + pontosPara1aEstrela;
    }

    /**
     * Fills the three thresholds from a first-star threshold plus two equal steps towards the
     * total maximum. Example outside waiting mode: timing maximum 600 and extra 400 give a total
     * of 1000 and a first star at 180. The remaining 820 divided by 3 is 273, so the second and
     * third stars need 453 and 726; the total itself is never a threshold.
     */
    void determinarEstrelasModoSmart(MusicaTiles musicaTiles, EstatisticasPontuacao estatisticasPontuacao, boolean modoEsperarTile) {
        int[] pts = EstatisticasPontuacao.calcularPontuacaoMaxima(musicaTiles.trackTeclado);
        int pontuacaoTempoCorretoMaxima = pts[0];
        int pontuacaoExtraMaxima = pts[1];
        int pontuacaoFinalMaxima = pontuacaoTempoCorretoMaxima + pontuacaoExtraMaxima;

        Util.log("determinarEstrelas() estatisticasPontuacao: " + estatisticasPontuacao);
        Util.log("pontuacaoTempoCorretoMaxima: " + pontuacaoTempoCorretoMaxima + ", pontuacaoExtraMaxima: " + pontuacaoExtraMaxima + ", pontuacaoFinalMaxima: " + pontuacaoFinalMaxima + ", modoEsperarTile: " + modoEsperarTile + ", musicaTiles.trackTeclado.size(): " + musicaTiles.trackTeclado.size());

        // In waiting mode, 40 notes make the first star cost 200 points. If this threshold exceeds
        // the total maximum, the step below turns negative and the later thresholds fall under the
        // first.
        if (modoEsperarTile) {
            pontosPara1aEstrela = musicaTiles.trackTeclado.size() * 5;
        } else {
            pontosPara1aEstrela = (int) (pontuacaoTempoCorretoMaxima * .3f);//30% da pontuação máxima no tempo correto
        }
        Util.log("pontosPara1aEstrela: " + pontosPara1aEstrela);
        int diffEntre1aEstrelaEMax = pontuacaoFinalMaxima - pontosPara1aEstrela;
        int passoParaProximasEstrelas = diffEntre1aEstrelaEMax / 3;
        pontosPara2aEstrela = pontosPara1aEstrela + passoParaProximasEstrelas;
        pontosPara3aEstrela = pontosPara2aEstrela + passoParaProximasEstrelas;

        Util.log("diffEntre1aEstrelaEMax: " + diffEntre1aEstrelaEMax + ", passoParaProximasEstrelas: " + passoParaProximasEstrelas);
        Util.log("pontosPara1aEstrela: " + pontosPara1aEstrela + ", pontosPara2aEstrela: " + pontosPara2aEstrela + ", pontosPara3aEstrela: " + pontosPara3aEstrela);
    }
    //endregion

    //region Fluxo de apresentação das estrelas
    //anima o progresso em estágios, da estrela 1 à estrela 2 e à estrela 3
    private void animarEstrelasEProgress() {
        Util.log("numAcertosMaximo: " + numAcertosMaximo + ", numAcertosTempoCorretoGameplay: " + estatisticasPontuacao.numAcertosTempoCorretoGameplay);
        // Each stage starts only from the previous stage's callback, and only if that stage
        // reached its star, so a score below the first threshold stops the chain after stage 0.
        // The performance text, level labels and ribbon follow only after the third stage's
        // callback, which needs the first two stars.
        animarEstrelaEProgress(0, pontosPara1aEstrela, 0, new Util.OnObjectListener<Boolean>() {
            @Override
            public void onObject(Boolean animouEstrelaAoFinal) {
                Util.log("onObject() 1a estrela, animouEstrelaAoFinal: " + animouEstrelaAoFinal);
                if(animouEstrelaAoFinal)
                    animarEstrelaEProgress(pontosPara1aEstrela, pontosPara2aEstrela, 1, new Util.OnObjectListener<Boolean>() {
                        @Override
                        public void onObject(Boolean animouEstrelaAoFinal) {
                            Util.log("onObject() 2a estrela, animouEstrelaAoFinal: " + animouEstrelaAoFinal);
                            if(animouEstrelaAoFinal)
                                animarEstrelaEProgress(pontosPara2aEstrela, pontosPara3aEstrela, 2, new Util.OnObjectListener<Boolean>() {
                                    @Override
                                    public void onObject(Boolean animouEstrelaAoFinal) {
                                        Util.log("onObject() 3a estrela, animouEstrelaAoFinal: " + animouEstrelaAoFinal);
                                        if(animouEstrelaAoFinal) {
                                            Util.log("PARABÉNS PICÃO, CONSEGUIU 3 ESTRELAS");
                                        }

                                        // Waits 2.2 s after the third stage before the performance
                                        // text and level sequence start.
                                        Util.delay(2200, new Runnable() {
                                            @Override
                                            public void run() {
                                                animarPulsarExibindoTextoDesempenho();
                                            }
                                        });
                                    }
                                });
                        }
                    });
            }
        });
    }

    /**
     * Runs one stage, starting at from. Example with thresholds 60, 140 and 220 and a score of
     * 150: stage 0 animates 0 to 60 and lights the left star, and stage 1 animates 60 to 140 and
     * lights the centre star. Stage 2 animates 140 to 150 with star index -1, and its callback
     * gets false.
     */
    private void animarEstrelaEProgress(int from, int pontosProxEstrela, int qualEstrela, final Util.OnObjectListener<Boolean> onFimAnim) {//animarProgress até completar e animar estrela
        int pontuacaoObtida = estatisticasPontuacao.getPontuacaoObtida();
        Util.log("animarEstrelaEProgress() from: " + from + ", pontosProxEstrela: " + pontosProxEstrela + ", qualEstrela: " + qualEstrela + ", pontuacaoObtida: " + pontuacaoObtida);
        // Reaching a threshold lights the star. The last stage still counts up to the actual
        // score, so a score above the third threshold ends at the full score, not at the
        // threshold.
        final boolean animarEstrelaAoFinal = pontuacaoObtida >= pontosProxEstrela;
        //vai até a pontuação obtida se não atingiu a próxima estrela (ou se é a última), senão até os pontos da próxima estrela
        animarProgress(from, !animarEstrelaAoFinal || qualEstrela == 2 ? pontuacaoObtida : pontosProxEstrela, !animarEstrelaAoFinal ? -1 : qualEstrela, new Runnable() {
            @Override
            public void run() {
                if (onFimAnim != null) {
                    onFimAnim.onObject(animarEstrelaAoFinal);
                }
            }
        });
    }

    /**
     * Animates the score text from pontuacaoFrom to pontuacaoTo, and the circle between their
     * shares of pontuacaoMaxima, over 1000 ms with ease in and out. The three bars are updated by
     * setarProgress, using the star index as the stage. With a zero maximum, the float division
     * yields NaN or infinity.
     */
    private void animarProgress(final int pontuacaoFrom, final int pontuacaoTo, final int animarEstrelaAoFinal, final Runnable onFim) {
        Util.log("animarProgress() pontuacaoFrom: " + pontuacaoFrom + ", pontuacaoTo: " + pontuacaoTo + ", pontuacaoMaxima: " + pontuacaoMaxima + ", animarEstrelaAoFinal: " + animarEstrelaAoFinal);
        float progressCircleFrom = (float) pontuacaoFrom / pontuacaoMaxima;
        float progressCircleTo = (float) pontuacaoTo / pontuacaoMaxima;

        Util.log("progressCircleFrom: " + progressCircleFrom + ", progressCircleTo: " + progressCircleTo);

        final ValueAnimator va = ValueAnimator.ofInt(pontuacaoFrom, pontuacaoTo).setDuration(1000);
        aninsCtrls.add(va);
        va.setInterpolator(Util.accelerateDecelerateInterpolator);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            boolean jaExibiu3aEstrela;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = animation.getAnimatedFraction();
                int pontuacao = (int) animation.getAnimatedValue();//somente visual do circular
                float progressUIGeral = Util.lerp(progressCircleFrom, progressCircleTo, t);

                circPontosProgress.setText(Integer.toString(pontuacao));
                float progressUICircle = progressUIGeral * circPontosProgress.getMax();

                circPontosProgress.setProgress(progressUICircle);
                setarProgress(pbNotasAcertadas, tvDebugPbNotasAcertadas, estatisticasPontuacao.numNotasAcertadas, numAcertosMaximo, animarEstrelaAoFinal, t);
                setarProgress(pbNoTempoCorreto, tvDebugPbNoTempoCorreto, estatisticasPontuacao.numAcertosTempoCorretoGameplay, numAcertosMaximo, animarEstrelaAoFinal, t);
                setarProgress(pbPontuacaoExtra, tvDebugPbPontuacaoExtra, estatisticasPontuacao.pontuacaoExtraObtidaGameplay, pontuacaoExtraMaxima, animarEstrelaAoFinal, t);
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                aninsCtrls.remove(va);
                // -1 means the stage ended below the next threshold, so no star lights; 0, 1 and 2
                // select the left, centre and right star.
                if (animarEstrelaAoFinal != -1) {
                    animarStarAcendendo(animarEstrelaAoFinal == 0 ? starEsq : (animarEstrelaAoFinal == 1 ? starCentro : starDir));
                }
                Util.dispatchRunnable(onFim);
            }
        });
        va.start();
    }
    //endregion Fluxo de apresentação das estrelas

    //region DoDebug únicas
    private void debugAnimarProgress(final int qual, final boolean fazerLoopInfinitoFinal) {
        // Loop that exercises the progress visuals apart from the thresholds. Stages 0 to 2 move
        // from 0 to 0.33, 0.33 to 0.66 and 0.66 to 1; stage 3 stays at 1 and then resets the
        // stars.
        float prog1 = 0;
        float prog2 = .33f;
        float prog3 = .66f;
        float prog4 = 1f;

        float proporcaoInicialPB = qual == 0 ? prog1 : (qual == 1 ? prog2 : (qual == 2 ? prog3 : prog4));
        float proporcaoFinalPB = qual == 0 ? prog2 : (qual == 1 ? prog3 : (qual == 2 ? prog4 : prog4));

        Util.log("debugAnimarProgress() qual: " + qual + ", from: " + proporcaoInicialPB + ", to: " + proporcaoFinalPB + ", fazerLoopInfinitoFinal: " + fazerLoopInfinitoFinal);

        final ValueAnimator va = ValueAnimator.ofFloat(proporcaoInicialPB, proporcaoFinalPB).setDuration((int) (1000 * animSpeed));
        aninsCtrls.add(va);
        va.setInterpolator(Util.accelerateDecelerateInterpolator);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                float progress = (float) animation.getAnimatedValue();

                String text = Integer.toString(Math.round(estatisticasPontuacao.getPontuacaoObtida() * progress));
                circPontosProgress.setText(text);
                circPontosProgress.setProgress(circPontosProgress.getMax() * progress);
                pbNotasAcertadas.setProgress((int) (pbNotasAcertadas.getMax() * progress));
                pbNoTempoCorreto.setProgress((int) (pbNoTempoCorreto.getMax() * progress / 2f));
                pbPontuacaoExtra.setProgress((int) (pbPontuacaoExtra.getMax() * progress / 3f));
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                aninsCtrls.remove(va);

                // Stage 3 restores the star_apagada_pos_pontuacao background and hides every star
                // drawable, so the loop can light them again.
                if (qual == 3) {
                    starEsq.setBackgroundResource(R.drawable.star_apagada_pos_pontuacao);
                    starCentro.setBackgroundResource(R.drawable.star_apagada_pos_pontuacao);
                    starDir.setBackgroundResource(R.drawable.star_apagada_pos_pontuacao);

                    Util.log("qual == 3, ocultando stars");
                    setAlphaScaleInit(starEsq, scaleStarIni, 0);
                    setAlphaScaleInit(starCentro, scaleStarIni, 0);
                    setAlphaScaleInit(starDir, scaleStarIni, 0);
                } else {
                    animarStarAcendendo(qual == 0 ? starEsq : (qual == 1 ? starCentro : starDir));

                    if (qual == 2) {//última estrela, ao concluir, exibir o texto
                        Util.delay(2200, new Runnable() {
                            @Override
                            public void run() {
                                animarPulsarExibindoTextoDesempenho();
                            }
                        });
                    }
                }

                //continua a partir do próximo index
                if (fazerLoopInfinitoFinal) {
                    // With looping, the stages run 0, 1, 2, 3, 0 and so on until onStop; otherwise
                    // they stop after stage 2.
                    debugAnimarProgress(qual != 3 ? qual + 1 : 0, fazerLoopInfinitoFinal);
                } else {
                    if (qual < 2) {
                        debugAnimarProgress(qual + 1, fazerLoopInfinitoFinal);
                    }
                }
            }
        });
        va.start();
    }

    /**
     * Lights one star: its drawable alpha rises from 0 to 255 over 600 ms, while the scale goes
     * from 1.1 to 1.3 through an overshoot of tension 4. The background is cleared at the end. The
     * star's coins are then launched 170 ms apart.
     */
    void animarStarAcendendo(final ImageViewHasOverlap ivStar) {
        final ValueAnimator animDrawableParaCima = ValueAnimator.ofInt(0, 255).setDuration((int) (600 * animSpeed));
        aninsCtrls.add(animDrawableParaCima);
        animDrawableParaCima.setInterpolator(Util.linearInterpolator);
        final OvershootInterpolator interpolador = new OvershootInterpolator(4);
        animDrawableParaCima.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                int alpha = (int) animation.getAnimatedValue();
                ivStar.getDrawable().setAlpha(alpha);

                float fracScale = interpolador.getInterpolation(fraction);
                float scaleStar = Util.lerp(scaleStarIni, scaleStarFin, fracScale);
                ivStar.setScaleX(scaleStar);
                ivStar.setScaleY(scaleStar);
            }
        });
        animDrawableParaCima.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ivStar.setBackground(null);
                aninsCtrls.remove(animDrawableParaCima);
            }
        });
        animDrawableParaCima.start();

        // Matched by identity, so any view other than the left or centre star falls to index 2.
        int indiceEstrela = ivStar == starEsq ? 0 : (ivStar == starCentro ? 1 : 2);

        int startAnimCoinDelay = 0;
        for (int i = 0; i < coinsStar[indiceEstrela].length; i++) {
            final View coin = coinsStar[indiceEstrela][i];
            final Path path = pathsCoinsStarAnim[indiceEstrela][i];
            // Coins shrink to zero first, so they stay invisible through the launch delays until
            // animarCoin's updates set their scale.
            coin.setScaleX(0f);
            coin.setScaleY(0f);
            Util.delay(startAnimCoinDelay, new Runnable() {
                @Override
                public void run() {
                    animarCoin(coin, path);
                }
            });
            startAnimCoinDelay += 170;
        }

    }
    //endregion DoDebug únicas

    //cancela todas as animações em andamento
    public void onStop() {
        // If cancelling fires end listeners that start and register new animators, the next pass
        // of the loop catches them. Each pass snapshots and clears the list, so listeners that
        // call remove on aninsCtrls do not disturb the iteration. The loop ends once a pass adds
        // nothing.
        while (!aninsCtrls.isEmpty()) {
            List<ValueAnimator> copiaAnins = new ArrayList<>(aninsCtrls);
            aninsCtrls.clear();
            for (ValueAnimator vAnim : copiaAnins) {
                Util.checkCancelAnim(vAnim);
            }
        }
    }

    Paint pSky;
    float[] pointsSky;

    //<editor-fold desc="ProgressBar usando LayerDrawable">
    Drawable criarBgProgress()
    {

        // A track layer from the resource sits under a white fill with 2dp corners, wrapped in a
        // horizontal ClipDrawable anchored left. The fill is revealed from the left according to
        // its level, which the progress bar sets from its progress.
        Drawable d = ContextCompat.getDrawable(getContext(), R.drawable.bg_pb_pos_pontuacao);

        PaintDrawable bg = new PaintDrawable();//fundo do progress por dentro
        bg.getPaint().setColor(Color.WHITE);
        bg.getPaint().setStyle(Paint.Style.FILL);
        bg.setCornerRadius(Util.getDp(2));

        Drawable[] layers = new Drawable[]{d, new ClipDrawable(bg, Gravity.LEFT, ClipDrawable.HORIZONTAL)};
        LayerDrawable ld = new LayerDrawable(layers);
        int pad = Util.getDp(1);
        // Insets the fill 1dp on every side, so the track shows around it as a border.
        ld.setLayerInset(1, pad, pad, pad, pad);

        return ld;
    }

    /**
     * Only detaches this view from its parent.
     */
    public void destroy() {
        Util.removerViewFromParent(this);
    }
    //</editor-fold>

    void alinharLabelsNivelComCircle(float plusTranslateCircle) {
        // Moves every level label by one shared offset, so the left divider's vertical centre
        // meets the circle's centre, plus plusTranslateCircle. Example: circle top 400 and height
        // 200 give a centre of 500, so a 40px divider at 450 must go to 480 and all labels move by
        // 30 plus the extra.
        float xAtualLabelNivel = divNivelEsq.getY();

        float xCentroBarraPb = circPontosProgress.getY() + circPontosProgress.getHeight() / 2f;
        float queroXAqui = xCentroBarraPb - divNivelEsq.getHeight() / 2f;
        float diffO = queroXAqui - xAtualLabelNivel + plusTranslateCircle;
        for (View view : viewsCentroNivel) {
            view.setY(view.getY() + diffO);
        }
    }

    /**
     * Aligns the labels with where the circle will be once the stars have moved down by
     * translateYStar. The circle is moved there, the labels are placed 16dp above its centre, and
     * the circle is restored, so only the labels change.
     */
    void posicionarLabelsNivel(float translateYStar) {
        float back = starCentro.getY();
        updatePosCircleCenter(translateYStar + back);//posiciona o círculo onde ficará após a translação das estrelas
        alinharLabelsNivelComCircle(-Util.getDp(16));
        updatePosCircleCenter(back);//volta o círculo à posição atual
    }

    /**
     * Final sequence. It pulses the performance text, pulses the background and sunburst scale
     * from 1 to 1.1 and back to 1, and pre-positions the level labels. It then moves the star
     * group down 50dp with the circle following while the circle's progress ring fades out, and
     * fades the labels in.
     */
    void animarPulsarExibindoTextoDesempenho() {
        UtilAnimacoes.animarEfeitoPulsarOverflow(tvDesempenho, true, false);

        float pivotX = vSumburstGlow.getPivotX();
        float pivotY = vSumburstGlow.getPivotY();

        final ValueAnimator sumburst = ValueAnimator.ofFloat(1f, 1.1f, 1f).setDuration(500);
        aninsCtrls.add(sumburst);
        sumburst.setInterpolator(Util.decelerateInterpolator);
        sumburst.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = animation.getAnimatedFraction();
                float scale = (float) animation.getAnimatedValue();
                vBg.setScaleX(scale);
                vBg.setScaleY(scale);
                vSumburstGlow.setScaleX(scale);
                vSumburstGlow.setScaleY(scale);
            }
        });
        sumburst.start();

        float showYLevelChange = Util.getDp(50f);

        for (View view : viewsCentroNivel) {
        }
        posicionarLabelsNivel(showYLevelChange);

        ValueAnimator animTextNivel = ValueAnimator.ofFloat(0, showYLevelChange).setDuration(500);
        aninsCtrls.add(animTextNivel);
        animTextNivel.setInterpolator(Util.accelerateDecelerateInterpolator);
        animTextNivel.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Keeps the previous value so each frame adds only the change; since setY is absolute,
            // adding the full value each frame would compound the move.
            float vAntes = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = animation.getAnimatedFraction();
                float v = (float) animation.getAnimatedValue();
                float deltaV = v - this.vAntes;
                this.vAntes = v;
                for (View view : viewsAlphaAparecendo[1]) {
                    view.setY(view.getY() + deltaV);
                }

                // The circle is re-placed from the moved centre star, keeping its offset while the
                // stars slide.
                float xCentroStar = starCentro.getY();
                updatePosCircleCenter(xCentroStar);
                circPontosProgress.setAlphaProgressDrawable(1 - t);
            }
        });
        animTextNivel.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                // The new-record ribbon follows 1 s after the move finishes.
                Util.delay(1000, new Runnable() {
                    @Override
                    public void run() {
                        animarRibbonNewRecord();
                    }
                });
            }
        });
        animTextNivel.start();

        animarLabelNivelAparecendo();
    }

    void animarRibbonNewRecord() {

        // Centres the ribbon on the score label, then drops it 10dp; this needs the ribbon already
        // measured.
        final View ribbon = findViewById(R.id.tvRibbonNewRecord);
        //ALOCAR EM X E Y EXATOS RIBBON
        ribbon.setX(tvPontuacaoCentroLabel.getX() + tvPontuacaoCentroLabel.getWidth() / 2f - ribbon.getWidth() / 2f);
        ribbon.setY(tvPontuacaoCentroLabel.getY() + tvPontuacaoCentroLabel.getHeight() / 2f - ribbon.getHeight() / 2f);
        ribbon.setY(ribbon.getY() + Util.getDp(10));

        // Once the ribbon's scale animation finishes, the share button replays the ribbon instead
        // of adding coins.
        UtilAnimacoes.animarScaleOutIn(ribbon, 300, new Runnable() {
            @Override
            public void run() {
                btnCompartilhar.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        animarRibbonNewRecord();
                    }
                });
            }
        });
        // The circle pulses and the score label fades out over 300 ms while the ribbon appears.
        UtilAnimacoes.animarEfeitoPulsarOverflow(circPontosProgress, false, false);
        UtilAnimacoes.animarAlpha(tvPontuacaoCentroLabel, 300, 1, 0, null);
    }

    /**
     * Shows the labels and slides them 30dp back to their laid-out places. They are first pushed
     * 30dp at alpha 0, the level pair one way and the record pair the other. Per-frame deltas
     * summing to 30dp then move them back, while alpha rises on an accelerating curve and the
     * dividers grow vertically from 0.
     */
    void animarLabelNivelAparecendo() {

        for (View view : viewsCentroNivel) {
            view.setVisibility(VISIBLE);
        }

        float deslocamentoX = Util.getDp(30);
        applyAllXDeltaAlphaLabelsNivel(-deslocamentoX, 0);

        ValueAnimator animLabelNivel = ValueAnimator.ofFloat(0, 1).setDuration(500);
        aninsCtrls.add(animLabelNivel);
        animLabelNivel.setInterpolator(Util.linearInterpolator);
        animLabelNivel.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float deslAntes = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = animation.getAnimatedFraction();
                float factoredT = Util.accelerateDecelerateInterpolator.getInterpolation(t);
                // deltaFrame is the change since the last frame, because
                // applyXDeltaAlphaLabelsNivel adds to the current X.
                float deltaEaseOutBack = Util.lerp(0, deslocamentoX, factoredT);
                float deltaFrame = deltaEaseOutBack - deslAntes;
                deslAntes = deltaEaseOutBack;

                float alphaT = Util.accelerateInterpolator.getInterpolation(t);
                applyAllXDeltaAlphaLabelsNivel(deltaFrame, alphaT);

                divNivelEsq.setScaleY(factoredT);
                divNivelDir.setScaleY(factoredT);
            }
        });
        animLabelNivel.start();
    }

    /**
     * The level pair moves by -delta and the record pair by delta, so the two pairs travel
     * opposite ways; the score label only takes the alpha.
     */
    void applyAllXDeltaAlphaLabelsNivel(float delta, float alpha) {
        applyXDeltaAlphaLabelsNivel(tvNivelLabel, -delta, alpha);
        applyXDeltaAlphaLabelsNivel(tvNivelValor, -delta, alpha);
        applyXDeltaAlphaLabelsNivel(tvRecordeAtualLabel, delta, alpha);
        applyXDeltaAlphaLabelsNivel(tvRecordeAtualValor, delta, alpha);

        tvPontuacaoCentroLabel.setAlpha(alpha);
    }

    void applyXDeltaAlphaLabelsNivel(View v, float delta, float alpha) {
        v.setX(v.getX() + delta);
        v.setAlpha(alpha);
    }

    Path getPathCoin(PointF pOriEsqA) {
        Path path = new Path();
        path.moveTo(pOriEsqA.x, pOriEsqA.y);
        return path;
    }

    /**
     * Builds one quadratic path per coin, all ending 20dp right of the coin button's left edge at
     * its vertical centre. The third argument picks the bend: 0 for the left coin, 0 and 1 for the
     * centre coins, and 2, 1 and 0 for the right coins.
     */
    void inicializarPathsCoinsAnim() {
        pathsCoinsStarAnim = new Path[3][];
        PointF pCenterFuncionalBtn = getPCentroView(btnCoins);
        PointF pDestinoEfetivo = new PointF(btnCoins.getX() + Util.getDp(20), pCenterFuncionalBtn.y);

        Path pathCoinEsq = getDefaultPathAnimCoin(coinsStar[0][0], pDestinoEfetivo, 0);
        pathsCoinsStarAnim[0] = new Path[]{pathCoinEsq};

        Path pathCoinCentro0 = getDefaultPathAnimCoin(coinsStar[1][0], pDestinoEfetivo, 0);
        Path pathCoinCentro1 = getDefaultPathAnimCoin(coinsStar[1][1], pDestinoEfetivo, 1);
        pathsCoinsStarAnim[1] = new Path[]{pathCoinCentro0, pathCoinCentro1};

        Path pathCoinDir0 = getDefaultPathAnimCoin(coinsStar[2][0], pDestinoEfetivo, 2);
        Path pathCoinDir1 = getDefaultPathAnimCoin(coinsStar[2][1], pDestinoEfetivo, 1);
        Path pathCoinDir2 = getDefaultPathAnimCoin(coinsStar[2][2], pDestinoEfetivo, 0);
        pathsCoinsStarAnim[2] = new Path[]{pathCoinDir0, pathCoinDir1, pathCoinDir2};
    }

    /**
     * The control point sits 20% of the way across horizontally and halfway vertically. It then
     * shifts by -40dp on both axes for indice 0, +80dp for 1 and +40dp otherwise. Example with 1dp
     * = 1px: origin (100, 300) and target (500, 100) give (180, 200), which indice 0 moves to
     * (140, 160).
     */
    Path getDefaultPathAnimCoin(View coin, PointF pDestinoEfetivo, int indice) {
        PointF pOriBase = getPCentroView(coin);
        Path pathCoin = getPathCoin(pOriBase);

        PointF pCurva = new PointF(pOriBase.x + (pDestinoEfetivo.x - pOriBase.x) * .2f, pOriBase.y + (pDestinoEfetivo.y - pOriBase.y) / 2f);//ponto de controle da curva
        PointF offset = new PointF();
        float pad = Util.getDp(40);
        if (indice == 0) {
            offset.x = offset.y = -pad;
        } else if (indice == 1) {
            offset.x = offset.y = pad * 2;
        } else {
            offset.x = pad;
            offset.y = pad;
        }
        pCurva.offset(offset.x, offset.y);

        pathCoin.quadTo(pCurva.x, pCurva.y, pDestinoEfetivo.x, pDestinoEfetivo.y);

        return pathCoin;
    }

    /**
     * Centre in parent coordinates; getX and getY include translation, so moved views report where
     * they are drawn.
     */
    PointF getPCentroView(View v) {
        return new PointF(v.getX() + v.getWidth() / 2f, v.getY() + v.getHeight() / 2f);
    }

    //<editor-fold desc="Pivots">
    void ajustarPivotsViewsAndroid44() {
        // vBg's zooms in animarEntrada and animarPulsarExibindoTextoDesempenho scale around the
        // pivot set here, which uses its measured size.
        ajustarPivotViewCentro(vBg);
    }

    void ajustarPivotViewCentro(View v) {
        //define os pivots no centro da view
        Util.log("ajustarPivotViewCentro() v: " + Util.getResourceName(v) + ", v.getWidth(): " + v.getWidth() + ", v.getHeight(): " + v.getHeight());
        v.setPivotX(v.getWidth() / 2f);
        v.setPivotY(v.getHeight() / 2f);
    }
    //</editor-fold>

    public static EstatisticasPontuacao debugGenerateEstatisticas() {
        // Fixed statistics used by the replay button: base 1000, extra 125, 14 on-time hits and 20
        // notes hit.
        EstatisticasPontuacao est = new EstatisticasPontuacao();
        est.pontuacaoBaseObtidaGameplay = 1000;
        est.pontuacaoExtraObtidaGameplay = 125;
        est.numAcertosTempoCorretoGameplay = 14;
        est.numNotasAcertadas = 20;
        return est;
    }

    /**
     * Adds a white 18dp marker 20dp to the right of the bar, level with its top. It reads the
     * bar's laid-out position, so it only lands correctly after layout.
     */
    TextView debugAddMarcadorPB(ProgressBar pb) {
        TextView tvMarcador = new TextView(pb.getContext());
        tvMarcador.setText("0");
        tvMarcador.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        tvMarcador.setTextColor(Color.WHITE);
        tvMarcador.setX(pb.getX() + pb.getWidth() + Util.getDp(20));
        tvMarcador.setY(pb.getY());

        addView(tvMarcador);
        return tvMarcador;
    }
}
