/*
 * Draws a horizontal size slider over a background image and turns the thumb's touch position into
 * a progress value, which is shown in centimetres inside a bubble. Four markers split the track
 * into five segments, and each segment covers its share of rangesEntreMarcos, so calcularProgress
 * maps x to progress piecewise-linearly and setProgress maps progress back to x. While the touch
 * lies inside a marker, the thumb locks there: checarTransformarThumb crossfades to the marker
 * thumb, hides the moving bubble and shows a round fixed bubble with that marker's label. Sizes
 * and marker positions are only computed in a post-layout runnable, so layout must finish and
 * rangesEntreMarcos must be set before any drag or setProgress; setStartProgress holds an initial
 * value until then. onTouchEvent drives startDrag, dragTo and stopDrag, and these notify the
 * SliderRangeViewListener.
 */
package com.obvavo.app.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.obvavo.app.util.Util;
import com.obvavo.free.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Extends ImageView so that super.onDraw paints the background image; the thumbs and bubbles are
 * drawn on top of it in onDraw.
 */
public class SliderRangeView extends ImageView
{
    static String TAG = "SliderTamView";
    /**
     * Thumb drawn while the touch is outside every marker. During the crossfade its alpha is 255 -
     * alphaTodosThubms, and its intrinsic width sets the limits for the thumb centre in
     * calcularProgress.
     */
    public Drawable thumbForaMarco;

    /**
     * Last touch x, read as the thumb centre. It is stored unclamped; drawThumb and
     * drawBalaoAndante clamp it when they draw.
     */
    private float xEventAtual;

    /**
      * indica se está arrastando o thumb ou não
     */
    public boolean isScrolling = false;

    /**
     * Id of the pointer that started the drag, or -1 when there is none; MOVE and UP handling
     * follow only this pointer.
     */
    private int pointerIdDown = -1;
    private SliderRangeViewListener listener;
    /**
     * True while the last checked touch x lies strictly inside a marker; progress then snaps to
     * that marker's cumulative value.
     */
    boolean isFixado = false;
    /**
     * Left edges of the four markers in view pixels, in ascending order. They are filled after
     * layout and are all zero before that.
     */
    private float[] posXMarcos = new float[4];
   //índice do último marco em que o thumb foi fixado
    private int idxQualMarco = -1;

    private float paddingLeftTrack, paddingRightTrack;
    /**
     * larguraMarco is the hit width of a marker and larguraDrawableMarco the width of its drawn
     * thumb; the two Escalada values are the scaled intrinsic size of thumbDentroMarco.
     */
    private float larguraMarco, larguraDrawableMarco,alturaTodosThumbEscalada,larguraTodosThumbEscalada;

    /**
     * One drawable drawn from the bottom-left at its scaled size and clipped around the current
     * marker, so only the part over that marker shows.
     */
    private Drawable thumbDentroMarco;

    /**
     * Scale that the marker thumb grows from each time the thumb enters a marker.
     */
    private float valIniScaleAnimThumb = 0.5f;

    /**
     * scale do thumb no efeito de entrar/sair do marco
     */
    private float scaleThumbDentroMarco = 0.5f;

    /**
     * variaveis relativas ao balao que se mexe junto com a bolinha
     */
    public Drawable balaoAndante;
    private float larguraBalaoAndante;
    private float alturaBalaoAndante;
    /**
     * escala de ajustar os assets literalmente à tela
     */
    public float escalaDrawablesTelaCelular;
    /**
     * what codes of the delayed hide messages, so that removeMessages can cancel a pending hide.
     */
    private int MSG_APAGAR_BALAO_ANDANTE = 99491111;
    private int MSG_APAGAR_BALAO_FIXADO = 99491112;
    private String txtBalao = "alouca";
    /**
     * -1 means no initial value; any other value is passed to setProgress once the post-layout
     * sizes exist.
     */
    private float startProgress = -1;
    /**
     * guarda o progresso resultante da posicao do thumb, inclusive se ele é trabalhado entre thumbs de range
     */
    private float posVirtualRange;
    /**
     * One label per marker, indexed by idxQualMarco; it needs an entry for every marker the thumb
     * can lock onto.
     */
    private String[] textosBaloesFixados;
    /**
     * range até a posicao aproximada[estimativa] das marcas físicas relativas ao centro dos marcos
     */
    private float[] rangesEntreMarcos;
    /**
     * é o tamanho incial do range 0, até encontrar o primeiro marco
     */
    float valorInicialPixels;
    private Paint paintBalaoFixadoFill;
    private Paint paintBalaoFixadoStroke;
    private TextPaint paintTextoBalaoAndante;
    private TextPaint paintTextoBalaoFixado;

    private TextPaint paintTextoBalaoFixadoCm;

    /**
     * largura que o stroke mais aterga o balão
     */
    private int plusLarguraBalaoFixado;
    /**
     * Resting top of the fixed bubble, set after layout; the slide animation moves 5 dp to or from
     * it.
     */
    float posYTopBalaoFixado;
    private float larguraBalaoFixado;
    float distanciaTranslate;
    /**
     * Fixed at 21 dp in init and subtracted back out of getAlturaBg() when the bubbles are placed.
     */
    public int marginBottomSlider;

    public SliderRangeView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        init();

        // Deferred until after layout because every size below depends on getWidth().
        // escalaDrawablesTelaCelular is the view width over the background's intrinsic width, so
        // dp values sized for the background stretch with it.
        Util.chamarOnFimLayout(this, new Runnable() {
            @Override
            public void run() {
                escalaDrawablesTelaCelular = (float) getWidth() / getDrawable().getIntrinsicWidth();

                paddingLeftTrack = Util.getDp(29) * escalaDrawablesTelaCelular;
                paddingRightTrack = Util.getDp(29) * escalaDrawablesTelaCelular;

                xEventAtual = getMinPosThumb();
                larguraMarco = Util.getDp(38) * escalaDrawablesTelaCelular;
                larguraDrawableMarco = Util.getDp(30) * escalaDrawablesTelaCelular;

                larguraBalaoAndante = Util.getDp(70) * escalaDrawablesTelaCelular;
                alturaBalaoAndante = Util.getDp(33) * escalaDrawablesTelaCelular;

                // Unlike the sizes above, the fixed bubble's diameter is not scaled.
                larguraBalaoFixado = Util.getDp(120);

                distanciaTranslate = Util.getDp(5);
                // Keeps the ring above the background. drawBalaoFixado adds 11 dp, the circle is
                // 120 dp tall and the ring reaches 10 dp beyond it, so the ring bottom sits at
                // posYTopBalaoFixado + 141 dp. With the 3 dp taken off below, that equals
                // getHeight() - (getAlturaBg() - marginBottomSlider) - 3 dp.
                posYTopBalaoFixado = getHeight() - (getAlturaBg() - getMarginBottomSlider()) - (larguraBalaoFixado + plusLarguraBalaoFixado + Util.getDp(11));

                posYTopBalaoFixado -= Util.getDp(3);

                // Markers sit 100 dp apart, each distance scaled with the background.
                posXMarcos[0] = Util.getDp(121) * escalaDrawablesTelaCelular;
                posXMarcos[1] = Util.getDp(221) * escalaDrawablesTelaCelular;
                posXMarcos[2] = Util.getDp(321) * escalaDrawablesTelaCelular;
                posXMarcos[3] = Util.getDp(421) * escalaDrawablesTelaCelular;

                larguraTodosThumbEscalada = thumbDentroMarco.getIntrinsicWidth() * escalaDrawablesTelaCelular;
                alturaTodosThumbEscalada = thumbDentroMarco.getIntrinsicHeight() * escalaDrawablesTelaCelular;

                // Applied only here because setProgress needs the marker positions and thumb
                // limits computed above.
                if (startProgress != -1) {
                    setProgress(startProgress, false);
                }
            }
        });
    }

    public void setStartProgress(float startProgress) {
        this.startProgress = startProgress;
    }

    private void init() {
        // mutate() gives this view its own drawable state, so the alpha and colour filters set
        // below do not reach other users of the same resources.
        thumbForaMarco = ContextCompat.getDrawable(getContext(), R.drawable.thum_slider_tam).mutate();
        balaoAndante = ContextCompat.getDrawable(getContext(), R.drawable.slider_tam_balao_indicador_dois).mutate();
        thumbDentroMarco = ContextCompat.getDrawable(getContext(), R.drawable.slidertam_todos_thumbs_marcos_quatro).mutate();

        balaoAndante.setAlpha(0);
        setImageResource(R.drawable.bg_slider_tam_oito_dez);
        // Integer math gives an alpha of 160, so the background is drawn partly transparent.
        getDrawable().setAlpha(255 * 160 / 255);

        setScaleType(ScaleType.FIT_END);

        // SRC_IN with white turns both thumbs into white shapes that keep their own alpha.
        thumbDentroMarco.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        thumbForaMarco.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        marginBottomSlider = Util.getDp(21);
        initPaintBalaoFixado();

        // Base progress that every position adds before any segment.
        valorInicialPixels = Util.getPixelsFromCm(0.7f);
    }


    public SliderRangeView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    /**
     * Must be set before any drag or setProgress, because both index into it directly.
     */
    public void setRangesEntreMarcos(float[] rangesEntreMarcos) {
        this.rangesEntreMarcos = rangesEntreMarcos;
    }


    public String[] getTextosBaloesFixados() {
        return textosBaloesFixados;
    }

    public void setTextosBaloesFixados(String[] textosBaloesFixados) {
        this.textosBaloesFixados = textosBaloesFixados;
    }

    /**
     * Takes the finger x as the thumb position, so a touch anywhere in the thumb's height band
     * makes the thumb jump there; onStartScroll is sent before isScrolling turns true.
     */
    public void startDrag(float xEvent){
        xEventAtual = xEvent;
        posVirtualRange = calcularProgress(xEvent);
        onStartScroll(posVirtualRange);
        isScrolling = true;
        invalidate();
    }

    /**
     * x is stored even when no drag is active, but progress and listeners only update during a
     * drag.
     */
    public void dragTo(float xEvent){
        xEventAtual = xEvent;
        if(isScrolling){
            posVirtualRange = calcularProgress(xEvent);
            onScrollChanged(posVirtualRange);
            invalidate();
        }
    }

    /**
     * Runs the marker check on the raw x first, then clamps x so the thumb centre stays between
     * getMinPosThumb() and getMaxPosThumb(), each plus half the thumb width, halved with integer
     * division.
     */
    private float calcularProgress(float xEvent) {

        checarTransformarThumb(xEvent);
        xEvent =  Math.max(getMinPosThumb()+thumbForaMarco.getIntrinsicWidth()/2, Math.min(getMaxPosThumb()+thumbForaMarco.getIntrinsicWidth()/2, xEvent));


        // Inside marker i, x > posXMarcos[i], so getRange returns i + 1 and the loop adds segments
        // 0 to i; the progress is the value at the end of the segment that leads into that marker.
        if (isFixado) {
            int qualRange = getRange(xEvent);
            float prog = valorInicialPixels;
            for (int i = 0; i < qualRange; i++) {
                prog+= rangesEntreMarcos[i];
            }
            return prog;

        }else {
            // Outside a marker, the segment is interpolated. With markers at 121 and 221, a width
            // of 38 and x = 190, getRange gives 1, and the segment starts at 159 and is 62 long.
            // So posvirtual = 31 / 62 = 0.5, and the result is valorInicialPixels +
            // rangesEntreMarcos[0] + 0.5 * rangesEntreMarcos[1].
            int qualRange = getRange(xEvent);
            float tamRange = getTamFisicoRange(qualRange);
            float xInicio = qualRange == 0 ? getMinPosThumb() : posXMarcos[qualRange - 1];
            // Segment 0 starts at the lowest thumb centre; every later segment starts at a
            // marker's right edge.
            float posNoRange = qualRange == 0 ? thumbForaMarco.getIntrinsicWidth() / 2 : larguraMarco;
            float posvirtual = (xEvent - (xInicio + posNoRange)) / tamRange;


            float progressoTotaUltimoRange = rangesEntreMarcos[qualRange];
            float dentroDoRange = progressoTotaUltimoRange * posvirtual;

            float soma = valorInicialPixels;

            for (int i = 0; i < qualRange; i++) {
                soma+= rangesEntreMarcos[i];
            }

            soma+=dentroDoRange;

            return soma;
        }
    }

//retorna o tamanho entre o thumb aaté o inicio do marco ou entre os marcos
    private float getTamFisicoRange(int qualRange) {
        // Pixel length of each segment: from the lowest thumb centre to the first marker, from one
        // marker's right edge to the next marker's left edge, and for segment 4 from the last
        // right edge to the highest thumb centre. At the far end of its segment, posvirtual in
        // calcularProgress reaches exactly 1.
        switch(qualRange){
            case 0:
                return posXMarcos[0] - getMinPosThumb() - thumbForaMarco.getIntrinsicWidth()/2;
            case 1:
                return posXMarcos[1] - (posXMarcos[0] + larguraMarco);
            case 2:
                return posXMarcos[2] - (posXMarcos[1] + larguraMarco);
            case 3:
                return  posXMarcos[3] - (posXMarcos[2]+larguraMarco);
        }


        return getMaxPosThumb() - (posXMarcos[3] + larguraMarco)  + thumbForaMarco.getIntrinsicWidth()/2;
    }

    private int getQuantasMarcasAtrasThumb(){
        int total = 0;
        for (int i = 0; i < 4; i++) {
            if (-1f >= posXMarcos[i] + larguraMarco) {
                total++;
            }else{
                break;
            }
        }

        return total;
    }

    /**
     * Lowest left edge of the off-marker thumb. getMaxPosThumb gives the highest, so the drawn
     * thumb stays between the two track paddings.
     */
    private float getMinPosThumb() {
        return paddingLeftTrack;
    }

    private float getMaxPosThumb() {
        return getWidth() - thumbForaMarco.getIntrinsicWidth() - paddingRightTrack;
    }

    /**
     * The enter animations run only on entering a marker or on moving straight into a different
     * one; staying in the same marker returns without animating again. Leaving runs the reverse
     * animations once, because isFixado is cleared right after.
     */
    private void checarTransformarThumb(float xEvent) {
        int oldIdxQualMarco = idxQualMarco;

        boolean ehDentroMarco;
        for (int i = 0; i < posXMarcos.length; i++) {
            ehDentroMarco = testarDentroMarco(i, xEvent);
            if (ehDentroMarco) {
                if (!isFixado || i != idxQualMarco) {
                    idxQualMarco = i;

                    isFixado = true;
                    animarThumbAndanteEMarco(true);
                    animrBalaoAndante(false, false);
                    animarBalaoFixado(true, false);
                }
                return;
            }
        }
        if (isFixado) {
            animarThumbAndanteEMarco(false);
            animrBalaoAndante(true, false);
            animarBalaoFixado(false, false);
        }
        isFixado = false;
    }

    /**
     * balaoVindo true para o efeito de quando entra no marco, false quando sai do marco
     */
    private void animarThumbAndanteEMarco(final boolean balaoVindo) {
        ArrayList<Animator> listAnims = new ArrayList<>();
        // Starts from the current alphaTodosThubms, so a reversal mid-fade continues from where
        // the fade stands instead of jumping.
        ValueAnimator animAlphaThumb = ValueAnimator.ofInt(alphaTodosThubms, balaoVindo ? 255 : 0).setDuration(200);
        animAlphaThumb.setInterpolator(new LinearInterpolator());
        animAlphaThumb.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                alphaTodosThubms = (Integer) animation.getAnimatedValue();
                thumbDentroMarco.setAlpha(alphaTodosThubms);
                // The two thumbs' alphas always add up to 255, which gives the crossfade.
                thumbForaMarco.setAlpha(255 - alphaTodosThubms);
                invalidate();
            }
        });
        listAnims.add(animAlphaThumb);

        // Only entering replays the scale; while leaving, the marker thumb fades out at its last
        // scale.
        if (balaoVindo) {
            // The overshoot makes the thumb grow past full size before it settles at 1.
            ValueAnimator animScaleThumb = ValueAnimator.ofFloat(valIniScaleAnimThumb, 1).setDuration(400);
            animScaleThumb.setInterpolator(new OvershootInterpolator(3.7f));
            animScaleThumb.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scaleThumbDentroMarco = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            listAnims.add(animScaleThumb);
        }

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(listAnims);
        animSet.start();
    }

    /**
     * balaoVindo true faz o balão aparecer; false o apaga, com delay opcional
     */
    private void animarBalaoFixado(final boolean balaoVindo, boolean comDelay) {
        // Any pending delayed hide is removed first, so a show cancels it and a new hide replaces
        // it.
        if (balaoVindo) {
            getHandler().removeMessages(MSG_APAGAR_BALAO_FIXADO);
            animarBalaoFixadoInner(balaoVindo);
        }else{
            getHandler().removeMessages(MSG_APAGAR_BALAO_FIXADO);

            if (comDelay) {
                // The what code set on this callback message lets
                // removeMessages(MSG_APAGAR_BALAO_FIXADO) cancel it during the 300 ms wait.
                Message msg = Message.obtain(getHandler(), new Runnable() {
                    @Override
                    public void run() {
                        animarBalaoFixadoInner(balaoVindo);
                    }
                });
                msg.what = MSG_APAGAR_BALAO_FIXADO;
                getHandler().sendMessageDelayed(msg, 300);
            }else{
                animarBalaoFixadoInner(balaoVindo);
            }
        }
    }

    /**
     * Current fixed-bubble animation, kept so that the next call can cancel it.
     */
    private ValueAnimator animBalaoFixado;

    /**
     * separei a animcao do delay que nada mais é que só timmer
     * @param balaoVindo
     */
    private void animarBalaoFixadoInner(final boolean balaoVindo) {
        // Entering slides the bubble down 5 dp into place while it fades in. Leaving lifts it 5 dp
        // while it fades out. The fill peaks at alpha 170, the stroke and texts at 255.
        // drawBalaoFixado stops drawing once the fill alpha reaches 0.
        // A fade-in still at its first frame reads alpha 0 too, so it is stopped before the check.
        Util.checkCancelAnim(animBalaoFixado);
        if (!balaoVindo && paintBalaoFixadoFill.getAlpha() == 0) {
            return;
        }
        ValueAnimator anim = animBalaoFixado = ValueAnimator.ofFloat(0f, 1).setDuration(133);
        final float diffTranslateBalao = Util.getDp(5);
        anim.setInterpolator(new LinearInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = animation.getAnimatedFraction();
                final float yTopInicialSubindo = balaoVindo ? (posYTopBalaoFixado - diffTranslateBalao) : posYTopBalaoFixado;
                final float yTopFinalSubindo = balaoVindo ? (posYTopBalaoFixado) : (posYTopBalaoFixado - diffTranslateBalao);
                translateYBalaoFixado = Util.lerp(yTopInicialSubindo, yTopFinalSubindo, value);

                float valForAlpha = balaoVindo ? 1 - value : value;


                // Example: entering at fraction 0.5 gives valForAlpha 0.5, so the stroke and texts
                // get round(127.5) = 128 and the fill gets 170 - 85 = 85.
                int alphaTmpDegradeStroke = Math.round(255 - (255 * valForAlpha));

                paintBalaoFixadoFill.setAlpha(Math.round(170 - (170 * valForAlpha)));
                paintBalaoFixadoStroke.setAlpha(alphaTmpDegradeStroke );
                paintTextoBalaoFixado.setAlpha(alphaTmpDegradeStroke);
                paintTextoBalaoFixadoCm.setAlpha(alphaTmpDegradeStroke);
                invalidate();
            }
        });
        anim.start();
    }

    /**
     * The bounds are strict: an x exactly on a marker's left edge counts as outside, and getRange
     * then places it at the end of the segment before that marker.
     */
    private boolean testarDentroMarco(int qualMarco, float xEvent) {
        return xEvent > posXMarcos[qualMarco] && xEvent < posXMarcos[qualMarco] + larguraMarco;
    }

    /**
     * Recomputes progress from the release position, which can itself enter or leave a marker,
     * then sends onStopScroll before clearing isScrolling and the pointer.
     */
    public void stopDrag(float xEvent){
        invalidate();
        posVirtualRange = calcularProgress(xEvent);
        onStopScroll(posVirtualRange);

        isScrolling = false;

        pointerIdDown = -1;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or hidden view does not consume touches.
        if (!isEnabled() || getVisibility() != View.VISIBLE) {
            return false;
        }

        int action = event.getAction();

        // Masking removes the pointer-index bits, so POINTER_DOWN and POINTER_UP match their
        // cases.
        switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN: {
                //apenas ache o thumb e inicie o drag
                if(!isScrolling && interceptaYThumb(event)) {
                    pointerIdDown = event.getPointerId(event.getActionIndex());
                    final float x = event.getX(event.findPointerIndex(pointerIdDown));


                    // State captured before startDrag. If the touch lands in the marker the thumb
                    // was already locked on, checarTransformarThumb does not animate again, so the
                    // fixed bubble is shown here, which also cancels its pending delayed hide.
                    final boolean aindaIndicandoAnterior = isFixado;
                    final float marcoAtual = idxQualMarco;
                    startDrag(x);

                    if (!isFixado) {
                        animrBalaoAndante(true, false);
                    }else {
                        //já tava em um marco
                        if (aindaIndicandoAnterior && marcoAtual == idxQualMarco) {
                            animarBalaoFixado(true, false);
                        }
                    }
                    return true;
                }

                return false;
            }

            case MotionEvent.ACTION_MOVE:
                if(isScrolling) {
                    // Reads the tracked pointer rather than the first one, so other fingers do not
                    // move the thumb.
                    final float x1 = event.getX(event.findPointerIndex(pointerIdDown));
                    dragTo(x1);
                    return true;
                }

                return false;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:{
                // Releases without a drag are still consumed.
                if(!isScrolling) {
                    return true;
                }

                // Only lifting the pointer that started the drag ends it; other fingers lifting
                // are ignored.
                if(event.getPointerId(event.getActionIndex()) == pointerIdDown) {
                    stopDrag(event.getX(event.findPointerIndex(pointerIdDown)));

                    // A locked thumb keeps its fixed bubble for 300 ms after release, while the
                    // moving bubble fades out at once.
                    if (isFixado) {
                        animarBalaoFixado(false, true);

                    }else{
                        animrBalaoAndante(false, false);
                    }

                }

                return true;
            }
        }

        return true;
    }

    /**
     * ache o thumb que eh o unico colunulado com os marcos
     * usado só para o ACTION_DOWN
     */
    private boolean interceptaYThumb(MotionEvent event) {
        // A band as tall as the thumb, whose bottom sits 8 dp, scaled, above the view bottom; only
        // touches inside it start a drag, at any x.
        float yThumb = getHeight() - Util.getDp(8) * escalaDrawablesTelaCelular - thumbForaMarco.getIntrinsicHeight();
        return event.getY() >= yThumb && event.getY() <= yThumb + thumbForaMarco.getIntrinsicHeight();
    }

    private void initPaintBalaoFixado() {
        // Extra radius of the outline ring beyond the filled circle.
        plusLarguraBalaoFixado = Util.getDp(10);

        paintBalaoFixadoFill = new Paint();
        paintBalaoFixadoFill.setAntiAlias(true);
        paintBalaoFixadoFill.setColor(Color.BLACK);
        paintBalaoFixadoFill.setStyle(Paint.Style.FILL);
        // Fill alpha 0 keeps the fixed bubble hidden, because drawBalaoFixado draws only while
        // this alpha is above 0; the stroke copy inherits that 0.
        paintBalaoFixadoFill.setAlpha(0);

        paintBalaoFixadoStroke = new Paint(paintBalaoFixadoFill);
        paintBalaoFixadoStroke.setColor(0xff333333);
        paintBalaoFixadoStroke.setStyle(Paint.Style.STROKE);

        paintTextoBalaoAndante = new TextPaint();
        paintTextoBalaoAndante.setAntiAlias(true);
        paintTextoBalaoAndante.setColor(Color.WHITE);
        paintTextoBalaoAndante.setTextSize(Util.getDp(Util.ehTela7Mais() ? 17 : 10));
        paintTextoBalaoAndante.setTextAlign(Paint.Align.CENTER);
        paintTextoBalaoAndante.setStyle(Paint.Style.FILL);
        paintTextoBalaoAndante.setTypeface(Util.getTypeFace("fonte_nova.ttf"));
        // Starts hidden, because drawBalaoAndante draws only while this alpha is above 0.
        paintTextoBalaoAndante.setAlpha(0);

        // The copies inherit the white colour, centre alignment and typeface. The fixed texts
        // start opaque but stay unseen until the fill alpha rises.
        paintTextoBalaoFixado = new TextPaint(paintTextoBalaoAndante);
        paintTextoBalaoFixado.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, getResources().getDisplayMetrics()));
        paintTextoBalaoFixado.setAlpha(255);

        paintTextoBalaoFixadoCm = new TextPaint(paintTextoBalaoFixado);
        paintTextoBalaoFixadoCm.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics()));
        paintTextoBalaoFixadoCm.setFakeBoldText(true);
    }

    @Override
	protected void onDraw(Canvas canvas) {
        if (getVisibility() == View.INVISIBLE || getVisibility() == View.GONE) {
            return;
        }

        super.onDraw(canvas);

        if(isInEditMode())return;

        // Drawn in this order so that the thumb lies above both bubbles.
        drawBalaoAndante(canvas);
        drawBalaoFixado(canvas);
        drawThumb(canvas);
	}

    private void drawThumb(Canvas canvas) {
        // The off-marker thumb is skipped only once the crossfade has fully reached the marker
        // thumb.
        if (alphaTodosThubms < 255) {
            canvas.save();
            float calcY = getHeight() - thumbForaMarco.getIntrinsicHeight();
            thumbForaMarco.setBounds(0, 0, thumbForaMarco.getIntrinsicWidth(), thumbForaMarco.getIntrinsicHeight());
            // The left edge is the touch x minus half the thumb width, clamped to the track
            // limits.
            canvas.translate(Math.max(getMinPosThumb(), Math.min(getMaxPosThumb(), xEventAtual - thumbForaMarco.getIntrinsicWidth()/2)), calcY);
            thumbForaMarco.draw(canvas);
            canvas.restore();
        }

        // Also drawn while fading out after the thumb leaves a marker, at idxQualMarco, which
        // still names the last marker.
        if (isFixado || alphaTodosThubms > 0) {
            canvas.save();
            float range = Util.getDp(9) * escalaDrawablesTelaCelular;
            final int idxMarco = idxQualMarco;

            float sombra = Util.getDp(9);

            // The clip box covers the marker's drawn thumb area, shifted 4 dp right and a scaled 9
            // dp up from the bottom, then widened by 9 dp on every side.
            rectClipThumbMarco.set(posXMarcos[idxMarco] + Util.getDp(4) - sombra,
                    getHeight() - range - larguraDrawableMarco - sombra,
                    posXMarcos[idxMarco] + Util.getDp(4) + larguraDrawableMarco + sombra,
                    getHeight() - range + sombra);
            canvas.clipRect(rectClipThumbMarco);
            thumbDentroMarco.setBounds(0, 0, Math.round(larguraTodosThumbEscalada), Math.round(alturaTodosThumbEscalada));
            // Scaling about the clip centre makes the entry scale grow the marker thumb in place.
            canvas.scale(scaleThumbDentroMarco, scaleThumbDentroMarco, rectClipThumbMarco.centerX(), rectClipThumbMarco.centerY());
            canvas.translate(0, getHeight()  - alturaTodosThumbEscalada);
            thumbDentroMarco.draw(canvas);
            canvas.restore();
        }
    }


    /**
     * Top offset of the fixed bubble, driven by its slide animation; it stays 0 until the first
     * animation, and the bubble is hidden until then anyway.
     */
    float translateYBalaoFixado = 0;
    private void drawBalaoFixado(Canvas canvas) {
        if (paintBalaoFixadoFill.getAlpha() > 0) {
            canvas.save();
            canvas.translate(0, translateYBalaoFixado);

            // The circle is centred horizontally over the marker and hangs 11 dp below
            // translateYBalaoFixado.
            float cX = posXMarcos[idxQualMarco] + larguraMarco / 2;
            float radius = larguraBalaoFixado / 2;

            canvas.save();
            final float translateVertical = Util.getDp(11);
            canvas.translate(cX, translateVertical);
            canvas.drawCircle(0, radius, radius, paintBalaoFixadoFill);
            canvas.drawCircle(0, radius, radius + plusLarguraBalaoFixado, paintBalaoFixadoStroke);
            canvas.restore();

            canvas.save();
            // The label wraps to the bubble's diameter, and its height is used to centre the label
            // block vertically in the circle.
            StaticLayout staticLayout = new StaticLayout(textosBaloesFixados[idxQualMarco], paintTextoBalaoFixado, (int) larguraBalaoFixado, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
            float alturaTextoFixado = staticLayout.getHeight();
            float translateY = (larguraBalaoFixado - alturaTextoFixado)/2;
            cX = posXMarcos[idxQualMarco] + (larguraMarco/2);
            canvas.translate(cX, translateY + translateVertical);
            staticLayout.draw(canvas);

            // xdpi * 0.03937008 is pixels per millimetre, since an inch is 25.4 mm, so cmReal
            // holds millimetres and /10 gives centimetres. At xdpi 400, a progress of 315 px is 20
            // mm and prints as 2.00 cm.
            float cmReal = posVirtualRange / (getResources().getDisplayMetrics().xdpi * 0.03937008f);
            String textoCm = df.format(cmReal / 10) + " cm"; //quando a dimensão for cm
            // getLineTop(lineCount) is the bottom of the last line, so the cm value's baseline
            // sits just under the label.
            float baseDaUltimaLinhaDoTextoAcima = staticLayout.getLineTop(staticLayout.getLineCount());
            canvas.drawText(textoCm, 0, baseDaUltimaLinhaDoTextoAcima, paintTextoBalaoFixadoCm);
            canvas.restore();


            canvas.restore();
        }
    }

    private void drawBalaoAndante(Canvas canvas) {

        if (paintTextoBalaoAndante.getAlpha() > 0) {
            canvas.save();

            // Centres the bubble on the touch x and keeps it inside the view width.
            float calcX = Util.clamp(Math.max(0, Math.min(getWidth() - larguraBalaoAndante, xEventAtual - larguraBalaoAndante/2)), 0, getWidth()-larguraBalaoAndante);
            // Measured from the line getAlturaBg() - marginBottomSlider above the bottom. When
            // Util.ehTela7Mais() is true, the bubble sits its own height plus 3 dp above that
            // line; otherwise it sits 3 dp below it.
            float calcY = getHeight() - (getAlturaBg() - getMarginBottomSlider()) + (Util.ehTela7Mais() ? -(alturaBalaoAndante + Util.getDp(3)) : Util.getDp(3));

            canvas.translate(calcX, calcY);
            balaoAndante.setBounds(0,0, Math.round(larguraBalaoAndante), Math.round(alturaBalaoAndante));
            balaoAndante.draw(canvas);

            float translateTextY = Util.getDp(Util.ehTela7Mais() ? 4 : 2);

            float cmReal = posVirtualRange / (getResources().getDisplayMetrics().xdpi * 0.03937008f);
            String textoCm = df.format(cmReal / 10) + " cm"; //quando a dimensão for cm
            canvas.drawText(textoCm, larguraBalaoAndante / 2, translateTextY + alturaBalaoAndante/ 2, paintTextoBalaoAndante);
            canvas.restore();
        }
    }

    public void onStartScroll(float valorRangeAtual){
        if(listener != null) {
            listener.onStartScroll(this, valorRangeAtual);
        }
    }

    public void onScrollChanged(float currentProgress){
        if(listener != null) {
            listener.onScrollChanged(this, currentProgress);
        }
    }

    /**
     * Segment index for x: the first marker whose left edge is at or to the right of x, or 4 past
     * the last marker. With markers at 121, 221, 321 and 421, x = 190 gives 1 and x = 500 gives 4.
     */
    private int getRange(float xEvent) {

        for (int i = 0; i < posXMarcos.length; i++) {
            if (xEvent <= posXMarcos[i]) {
                return i;
            }
        }
        return 4;
    }

    public void onStopScroll(float valorRangeAtual){
        if(listener != null) {
            listener.onStopScroll(this, valorRangeAtual);
        }
    }

    public void setSliderTamListener(SliderRangeViewListener listener) {
        this.listener = listener;
    }

    public SliderRangeViewListener getSliderTamListener() {
        return listener;
    }


    int alphaBalaoAndante = 0;
    /**
     * alphaBalaoAndante mirrors the moving bubble's current alpha. alphaTodosThubms holds the
     * crossfade state: 0 shows only thumbForaMarco and 255 only the marker thumb.
     */
    public int alphaTodosThubms = 0;

    private void animrBalaoAndante(final boolean balaoVindo, boolean comDelay) {

        // A show cancels any pending delayed hide, and it skips the fade when the bubble is
        // already fully opaque.
        if (balaoVindo) {
            getHandler().removeMessages(MSG_APAGAR_BALAO_ANDANTE);
            if (alphaBalaoAndante != 255) {
                innerAnimrBalao(balaoVindo);
            }
        }else{

            if (comDelay) {
                Message msg = Message.obtain(getHandler(), new Runnable() {
                    @Override
                    public void run() {
                        innerAnimrBalao(balaoVindo);
                    }
                });
                msg.what = MSG_APAGAR_BALAO_ANDANTE;
                getHandler().sendMessageDelayed(msg, 300);

            }else{
                innerAnimrBalao(balaoVindo);
            }
        }
    }

    private void innerAnimrBalao(boolean balaoVindo) {
        // Fades from the current alpha over 250 ms, so a reversal mid-fade resumes from the
        // present value.
        ValueAnimator animAlphaBalaoIn = ValueAnimator.ofInt(alphaBalaoAndante, balaoVindo ? 255 : 0).setDuration(250);
        animAlphaBalaoIn.setInterpolator(new LinearInterpolator());
        animAlphaBalaoIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        animAlphaBalaoIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                alphaBalaoAndante = (int) animation.getAnimatedValue();
                balaoAndante.setAlpha(alphaBalaoAndante);
                paintTextoBalaoAndante.setAlpha(alphaBalaoAndante);
                invalidate();
            }
        });
        animAlphaBalaoIn.start();
    }

    /**
     * Inverse of calcularProgress: running sums find the segment that holds progress, the
     * remainder becomes a fraction of that segment, and x is placed along its pixel length. With
     * valorInicialPixels 10, ranges 50 and 100, and markers at 121 and 221 of width 38, progress
     * 110 falls in segment 1 with delta 50 and fraction 0.5. That gives x = 159 + 0.5 * 62 = 190,
     * which calcularProgress maps back to 110.
     */
    public void setProgress(float progress, boolean setarAgora) {
        float xIniVirtual = 0;

        //somar os ranges físicos até encontrar o que comporta este progresso

        int qualRange = 0;
        xIniVirtual = valorInicialPixels;

        for(int i = 0; i < rangesEntreMarcos.length; i++){
            xIniVirtual += rangesEntreMarcos[i];

            if (xIniVirtual >= progress) {
                qualRange = i;
                break;
            }
        }

        // Values below valorInicialPixels give a negative fraction; the progress computed from
        // that x is then clamped to the track start.
        float delta = (progress - (xIniVirtual - rangesEntreMarcos[qualRange]));

        float fracao  = delta / rangesEntreMarcos[qualRange];

        float tamRange = getTamFisicoRange(qualRange);
        float xInicio = qualRange == 0 ? getMinPosThumb() : posXMarcos[qualRange - 1];
        float posNoRange = qualRange == 0 ? thumbForaMarco.getIntrinsicWidth() / 2 : larguraMarco;
        float xDestino = xInicio + posNoRange + (fracao * tamRange);

        xEventAtual = xDestino;
        // posVirtualRange is recomputed from the position rather than copied from progress, so the
        // shown value is the one that x maps to.
        posVirtualRange = calcularProgress(xEventAtual);
        invalidate();
    }

    /**
     * Receives the cumulative progress value when a drag starts, on each move and on release.
     */
    public interface SliderRangeViewListener {
        void onStartScroll(SliderRangeView easingScroll, float valorRangeAtual);
        void onScrollChanged(SliderRangeView easingScroll, float progressRange);
        void onStopScroll(SliderRangeView easingScroll, float valorRangeAtual);
    }

    public float getPosXThumb() {
        return xEventAtual;
    }

    public int getCentroUI() {
        // Y of the vertical middle of the background at its scaled height, counted up from the
        // view bottom.
        return Math.round(getHeight() - ((getDrawable().getIntrinsicHeight() * escalaDrawablesTelaCelular) / 2));
    }

    /**
     * Progress at the far end of the last segment: valorInicialPixels plus every segment.
     */
    public float getProgressMaximo() {
        float acc = valorInicialPixels;
        for (float r : rangesEntreMarcos) {
            acc+= r;
        }
        return acc;
    }

    //altura
    public int getAlturaBg() {
        // The background's unscaled intrinsic height plus the bottom margin, plus 20 dp when
        // Util.ehTela7Mais() is true.
        return (getDrawable().getIntrinsicHeight() + getMarginBottomSlider()) + Util.getDp(Util.ehTela7Mais() ? 20 : 0);
    }

    public int getMarginBottomSlider() {
        return marginBottomSlider;
    }


    /**
     * Reused by each drawThumb call.
     */
    private RectF rectClipThumbMarco = new RectF();
    /**
     * Two decimals with at least one integer digit, so 0.5 prints as 0.50; the decimal separator
     * follows the default locale.
     */
    DecimalFormat df = new DecimalFormat("#0.00");
}
