/*
 * Draws a rotary volume knob and turns vertical drags into a progress value between 0 and 1.
 * processarToques sends touches to onActionDown, onActionMove and onPointerUp, which follow one
 * pointer and feed setProgress. setProgress stores porcentagemProgress, then either picks a sprite
 * or invalidates so superOnDraw rotates the image, notifies the KnobListener, and fades a no-sound
 * icon when the value crosses THRESHOLD_ICN_NOSOUND. onDraw wraps superOnDraw in a slide, a scale
 * and a cavity mask; animar animates them, and the mask exists only after the constructor's layout
 * runnable has run.
 */
package com.obvavo.app.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.obvavo.app.util.Util;
import com.obvavo.free.R;

import java.util.ArrayList;

public class KnobView extends ImageView {
    static String TAG = "KnobView";

    /**
     * Crossing this value in either direction inside setProgress starts the 100 ms fade between
     * the no-sound icon and the volume mark.
     */
    static final float THRESHOLD_ICN_NOSOUND = 1f / 100f; //se porcentagem de volume for menor ou igual a isso, e o valor minimo (bolinha branquinha)

    /**
     * Porcentagem do progress atual, valor de 0 a 1, sendo 0 minimo e 1 maximo
     */
    public float porcentagemProgress = 0;
    /**
     * Guarda porcentagem para onde NÃO deixa o knob manipular a esquerda
     */
    public float porcentagemTravamentoEsq = 0;
    /**
     * Guarda porcentagem para onde NÃO deixa o knob manipular a direita
     */
    public float porcentagemTravamentoDir = 1;

    private KnobListener knobListener;

    /**
     * eraserPaint and bmpXfer stay null when the oval clip is used instead, and onDraw skips the
     * mask while bmpXfer is null.
     */
    private Paint eraserPaint;
    private Bitmap bmpXfer;
    /**
     * Reused buffer for getLocationOnScreen, so each move event does not allocate an array.
     */
    private int[] loc = new int[2];
    /**
     * -1 means no pointer is tracked. onActionDown accepts a new pointer only in that state, and
     * onPointerUp puts it back.
     */
    private int pointerIdDown = -1;
    /**
     * Frames chosen by progress in sprite mode. The list must not be empty, or the sprites.get
     * call in setProgress fails.
     */
    public ArrayList<Drawable> sprites;
    public boolean ehTipoSprite = false;
    /**
     * Last touch point relative to the knob centre, with y growing upward. Only the Y value drives
     * progress.
     */
    private float mLastTouchX;
    private float mLastTouchY;
    private boolean isGirando = false;

    /**
     * onDraw clips to this oval only when the SDK is below 11.
     */
    private Path pathXferFake = new Path();

    public int tempoAnim = 400;

    /**
     * Slide offset at the hidden end of animar, set to minus a quarter of the height after layout.
     * A 200 px tall view gives -50, so the knob is drawn 50 px higher.
     */
    private int POSY_INI_ANIM;

    /**
     * posY, scale and alpha are the current slide offset, scale and darkening-tint alpha. onDraw
     * reads them and animar's animators write them.
     */
    int posY;
    float scale = 1f;
    int alpha;
    /**
     * When false, onDraw skips the slide, scale and mask. animar forces it to true while animating
     * and applies the requested value when the slide ends.
     */
    private boolean usarDesenhoManual = true;

    private int ALPHA_INI_ANIM = 130;
    private float SCALE_INI_ANIM = 1f;
    private boolean exibindoTxtVol = true;


    public KnobView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KnobView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // mutate gives these drawables their own state, so the alpha changes below do not reach
        // other users of the same resource.
        dNoSound = ContextCompat.getDrawable(context, R.drawable.icn_nosound_sem_tapa_bolinha_tiny).mutate();
        dMarcaVol = ContextCompat.getDrawable(context, R.drawable.marca_vol_knob_volume_cinco_tiny).mutate();
        pOcultaBolinhaKnobNoSound = new Paint();
        pOcultaBolinhaKnobNoSound.setStyle(Paint.Style.FILL);
        pOcultaBolinhaKnobNoSound.setColor(Color.rgb(244, 244, 244)); // igual ao fundo do knobview (bg color)

        // The icon and its cover paint both start fully transparent, so the no-sound state stays
        // hidden until inicializarProgress or a threshold crossing in setProgress.
        dNoSound.setAlpha(0);
        pOcultaBolinhaKnobNoSound.setAlpha(0);

        // Centres the bounds on the origin, so superOnDraw can translate the canvas to the wanted
        // centre point. An intrinsic width of 21 gives bounds from -10 to 11.
        int wNoSound = -(dNoSound.getIntrinsicWidth() / 2);
        int hNoSound = -(dNoSound.getIntrinsicHeight() / 2);
        dNoSound.setBounds(wNoSound, hNoSound, wNoSound + dNoSound.getIntrinsicWidth(), hNoSound + dNoSound.getIntrinsicHeight());

        int wMarcaVol = -(dMarcaVol.getIntrinsicWidth() / 2);
        int hMarcaVol = -(dMarcaVol.getIntrinsicHeight() / 2);
        dMarcaVol.setBounds(wMarcaVol, hMarcaVol, wMarcaVol + dMarcaVol.getIntrinsicWidth(), hMarcaVol + dMarcaVol.getIntrinsicHeight());

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KnobView, defStyle, 0);

        a.recycle();

        // A software layer makes the DST_OUT erase and SRC_ATOP tint in onDraw compose against
        // this view's own pixels.
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // The runnable reads getWidth and getHeight, so POSY_INI_ANIM and the mask size depend on
        // the size the view has when it runs. It also resets the animated state to its hidden end.
        Util.chamarOnFimLayout(this, new Runnable() {
            @Override
            public void run() {
                POSY_INI_ANIM = -(getHeight() / 4);
                posY = POSY_INI_ANIM;
                scale = SCALE_INI_ANIM;
                alpha = ALPHA_INI_ANIM;
                if (Build.VERSION.SDK_INT >= 11) {
                    // If building the bitmap mask throws, the oval path is built as a fallback. On
                    // API 11 and above onDraw does not clip to it, so the knob is drawn unmasked.
                    try {
                        criarMascaraCavidadePorterDuff();
                    } catch (Exception e) {
                        e.printStackTrace();
                        criarMascaraCavidadeRectClip();
                    }
                } else {
                    criarMascaraCavidadeRectClip();
                }
            }
        });
    }

    /**
     * Switches to sprite mode for good: from then on setProgress picks a frame, and superOnDraw
     * mirrors instead of rotating. The frame shown does not change until the next setProgress.
     */
    public void setSprites(ArrayList<Drawable> sprites) {
        ehTipoSprite = true;
        this.sprites = sprites;
    }

    public void setExibindoTxtVol(boolean exibindoTxtVol) {
        this.exibindoTxtVol = exibindoTxtVol;
        invalidate();
    }

    /**
     * Não vai rodar na API menor do que 11.
     */
    private void criarMascaraCavidadePorterDuff() throws Exception {
        // With DST_OUT, opaque pixels of the mask erase what is already drawn, and transparent
        // ones leave it.
        eraserPaint = new Paint();
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        eraserPaint.setAntiAlias(true);
        BitmapFactory.Options dimensions = new BitmapFactory.Options();

        dimensions.outWidth = getWidth() > 0 ? getWidth() : 1;
        dimensions.outHeight = getHeight() > 0 ? getHeight() : 1;

        // Scaled to exactly the view size with no filtering. A zero width or height makes
        // createScaledBitmap throw, which sends the caller to the oval fallback.
        bmpXfer = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bg_xfer_mode_knob_dois, dimensions),
                                            getWidth(), getHeight(), false);
    }

    /**
     * Para API menor do que 11, monta um oval em um Path que vai ser utilizado no canvas.clipPath()
     */
    private void criarMascaraCavidadeRectClip() {
        pathXferFake = new Path();
        // Insets the oval about 10.3% on each side and 7.5% at the top, and keeps the full bottom.
        // Width 136 and height 200 give left 14, right 122, top 15, bottom 200.
        float left = getWidth() * 0.10294117f;
        float right = getWidth() - getWidth() * 0.10294117f;
        float top = getHeight() * 0.075f;
        float bottom = getHeight() * 1f;
        RectF circleFake = new RectF(left, top, right, bottom);
        pathXferFake.addOval(circleFake, Path.Direction.CCW);
    }

    /**
     * Sets the value without notifying the listener, then cancels any fade that setProgress
     * started and sets the icon alpha at once. The first state therefore shows without an
     * animation.
     */
    public void inicializarProgress(float proportion) {
        setProgress(proportion, false);
        cancelAnimIcnNoSound();
        updateAlphaIcnNoSound(proportion <= THRESHOLD_ICN_NOSOUND ? 255 : 0);

    }

    /**
     * Muda o progresso do knob, de 0 a 1; valores maiores e menores que isso serão limitados a 1 ou 0.
     * Só dispara o listener de valor alterado se dispararListener for true.
     */
    public void setProgress(float femPorcentagem, boolean dispararListener) {
        femPorcentagem = Util.clamp(femPorcentagem, 0f, 1f);
        // The old value is kept so that a change and a threshold crossing can be detected after
        // the store.
        final float porPorcentagemGuardada = porcentagemProgress;
        porcentagemProgress = femPorcentagem;

        if (ehTipoSprite) {
            // Maps progress to the nearest frame. With 11 sprites, 0.37 gives round(3.7) = 4.
            int index = Math.round((sprites.size() - 1) * femPorcentagem);
            setImageDrawable(sprites.get(index));
            if (porcentagemProgress != porPorcentagemGuardada) {
                invalidate();
            }
        } else {
            // Rotation is derived from porcentagemProgress in superOnDraw, so every call redraws.
            invalidate();
        }

        // Fires even when the clamped value did not change, for example when a drag keeps pushing
        // past the limit.
        if (dispararListener && knobListener != null) {
            knobListener.onValueChanged(femPorcentagem);
        }
        if (porcentagemProgress != porPorcentagemGuardada) {
            // Only a crossing starts a fade. Going from 0.5 to 0.005 fades the icon to 255, while
            // going from 0.005 to 0.002 starts nothing.
            if (porcentagemProgress <= THRESHOLD_ICN_NOSOUND &&
                porPorcentagemGuardada > THRESHOLD_ICN_NOSOUND) {
                cancelAndStartAnimAlphaNoSoundPara(255);
            } else if (porcentagemProgress > THRESHOLD_ICN_NOSOUND &&
                       porPorcentagemGuardada <= THRESHOLD_ICN_NOSOUND) {
                cancelAndStartAnimAlphaNoSoundPara(0);
            }
        }
    }

    ValueAnimator animCtrlIcnNoSound;

    private void cancelAnimIcnNoSound() {
        // The listeners are removed before cancel, so a cancelled fade writes no further alpha
        // values over the new one.
        if (animCtrlIcnNoSound != null && animCtrlIcnNoSound.isRunning()) {
            animCtrlIcnNoSound.removeAllListeners();
            animCtrlIcnNoSound.removeAllUpdateListeners();
            animCtrlIcnNoSound.cancel();
        }
    }

    private void cancelAndStartAnimAlphaNoSoundPara(int alphaDestino) {
        cancelAnimIcnNoSound();
        // Starts from the cover paint's current alpha, so an interrupted fade continues from where
        // it stopped instead of jumping.
        animCtrlIcnNoSound = ValueAnimator.ofInt(pOcultaBolinhaKnobNoSound.getAlpha(),
                                                 alphaDestino);
        animCtrlIcnNoSound.setDuration(100);
        animCtrlIcnNoSound.setInterpolator(Util.linearInterpolator);

        animCtrlIcnNoSound.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();

                updateAlphaIcnNoSound(value);

                invalidate();
            }
        });
        animCtrlIcnNoSound.start();
    }

    /**
     * The icon and its cover share one alpha, and the volume mark gets the opposite: 255 hides the
     * mark and 0 shows it fully. The reset flag makes the next draw paint the overlay again.
     */
    private void updateAlphaIcnNoSound(int alpha) {
        dNoSound.setAlpha(alpha);
        pOcultaBolinhaKnobNoSound.setAlpha(alpha);
        jaDesenhouAlphaZero = false;
        dMarcaVol.setAlpha(255 - alpha);
    }

    /**
     * Retorna true se o evento tiver sido consumido por essa view.
     */
    public boolean processarToques(MotionEvent event) {
        // ACTION_MASK strips the pointer-index bits, so secondary-pointer actions match the
        // switch. The action index is used only for the up events.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        int pointerIndex = event.getActionIndex();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                return onActionDown(event);

            }
            case MotionEvent.ACTION_MOVE: {
                return onActionMove(event);
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL: {
                return onPointerUp(event, pointerIndex, false);
            }
        }
        // Returns false for any other action, such as hover or outside events, so the caller can
        // handle it.
        return false;
    }

    boolean onActionDown(MotionEvent event) {
        // Only one finger turns the knob at a time. Util.intercepta returns -1 when the event is
        // not taken.
        if (pointerIdDown == -1) {
            int pointerId;
            if ((pointerId = Util.intercepta(this, event, true)) != -1) {
                isGirando = true;
                pointerIdDown = pointerId;
                getLocationOnScreen(loc);
                float cx = loc[0] + getWidth() / 2f;
                float cy = loc[1] + getHeight() / 2f;
                // Stores the start point in the same centre-relative, y-up form that onActionMove
                // uses, so the first move measures from here.
                final float x = event.getX(event.findPointerIndex(pointerIdDown)) - cx;
                final float y = (cy) - event.getY(event.findPointerIndex(pointerIdDown));
                mLastTouchX = x;
                mLastTouchY = y;
                if (knobListener != null) {
                    knobListener.onStartScroll(porcentagemProgress);
                }
                return true;
            }
        }
        return false;
    }

    boolean onActionMove(MotionEvent event) {
        try {
            if (isGirando) {
                getLocationOnScreen(loc);
                float cx = loc[0] + getWidth() / 2f;
                float cy = loc[1] + getHeight() / 2f;
                final float x = event.getX(event.findPointerIndex(pointerIdDown)) - cx;
                final float y = (cy) - event.getY(event.findPointerIndex(pointerIdDown));
                // Upward motion is positive. Dividing by density times 300 means a 300 dp drag
                // covers the full range: at density 2, 150 px up adds 150 / 600 = 0.25.
                final float dy = y - mLastTouchY;
                final float fatorDelta = 300f;
                float diff = dy / (Util.density * fatorDelta);
                mLastTouchX = x;
                mLastTouchY = y;
                setProgress(Math.max(0f, Math.min(1f, porcentagemProgress + diff)), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            onPointerUp(event, -1, true);
        }
        return true;
    }

    boolean onPointerUp(MotionEvent event, int pointerIndex, boolean forcarRelease) {
        // The pointer id is compared only when the release is not forced, because forced calls
        // pass index -1.
        if (isGirando && (forcarRelease || event.getPointerId(pointerIndex) == pointerIdDown)) {
            isGirando = false;
            pointerIdDown = -1;
            invalidate();
            if (knobListener != null) {
                knobListener.onStopScroll(porcentagemProgress);
            }
            return true;
        }
        return false;
    }

    private void superOnDraw(Canvas canvas) {
        canvas.save();
        if (!ehTipoSprite) {
            // A negative angle turns counterclockwise around the centre. Progress 0.5 rotates by
            // -179.5 degrees.
            canvas.rotate(-(porcentagemProgress * 359f), getWidth() / 2f, getHeight() / 2f);
        } else {
            //menor do que a metade espelha o sprite
            if (porcentagemProgress < 0.5f) {
                // Mirrors the sprite horizontally about the centre, so one set of frames serves
                // both halves of the range.
                canvas.scale(-1, 1, 0.5f * getWidth(), 0.5f * getHeight());
            }
        }

        super.onDraw(canvas);

        // Restored before the overlays, so the icon and mark stay upright and unmirrored.
        canvas.restore();

        // Skips the overlay once a frame has been drawn at alpha 0. updateAlphaIcnNoSound clears
        // the flag on the next change.
        if (!jaDesenhouAlphaZero) {
            // Paints the background colour over a spot on the knob image while the no-sound icon
            // shows, at the icon's alpha.
            canvas.drawCircle(getWidth() * 0.35294f, getHeight() * 0.744444f, Util.getDp(5),
                              pOcultaBolinhaKnobNoSound);
            canvas.save();
            canvas.translate(getWidth() / 2f, getHeight() * 0.68f);
            dNoSound.setBounds(dNoSound.getBounds());
            dNoSound.draw(canvas);
            canvas.restore();
        }
        jaDesenhouAlphaZero = pOcultaBolinhaKnobNoSound.getAlpha() == 0;

        if (exibindoTxtVol) {
            canvas.save();
            canvas.translate(getWidth() / 2f, getHeight() * 0.66f);
            dMarcaVol.setBounds(dMarcaVol.getBounds());
            dMarcaVol.draw(canvas);
            canvas.restore();
        }
    }

    boolean jaDesenhouAlphaZero;

    Paint pOcultaBolinhaKnobNoSound;

    private Drawable dNoSound;

    private Drawable dMarcaVol;

    @Override
    protected void onDraw(Canvas canvas) {
        // A hidden view only gets the plain ImageView draw, with no mask or overlays.
        if (getVisibility() == View.INVISIBLE || getVisibility() == View.GONE) {
            super.onDraw(canvas);
        } else {
            if (!usarDesenhoManual) {
                superOnDraw(canvas);
                return;
            }
            if (Build.VERSION.SDK_INT < 11) {
                canvas.save();
                // An extra save for the clip, undone by the restore in the else branch at the end,
                // so the saves and restores stay paired on older SDKs.
                canvas.clipPath(pathXferFake);
            }

            canvas.save();

            // Pivots at the top centre, so scaling keeps the top edge in place while the knob
            // slides by posY.
            canvas.scale(scale, scale,
                         getWidth() / 2.0f,
                         0.0f);
            canvas.translate(0, posY);

            superOnDraw(canvas);

            canvas.restore();

            if (Build.VERSION.SDK_INT >= 11) {
                if (bmpXfer != null) {// a mascara pode ainda nao ter sido criada
                    // The mask first cuts the cavity out of the knob. SRC_ATOP then darkens only
                    // the pixels that remain, by the animated alpha.
                    canvas.drawBitmap(bmpXfer, 0, 0, eraserPaint);
                    canvas.drawColor(Color.argb(alpha, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
                }
            } else {
                canvas.restore();
            }
        }
    }

    public KnobListener getKnobListener() {
        return knobListener;
    }

    public void setKnobListener(KnobListener knobListener) {
        this.knobListener = knobListener;
    }

    /**
     * Empty implementations, so a listener overrides only the callbacks it needs.
     */
    public static abstract class KnobListenerAdapter implements KnobListener {
        @Override
        public void onStartScroll(float volumeValue) {
        }

        @Override
        public void onValueChanged(float volumeValue) {
        }

        @Override
        public void onStopScroll(float volumeValue) {
        }
    }

    /**
     * Start and stop get the value at touch down and release; onValueChanged fires only from
     * setProgress calls that ask for it.
     */
    public static interface KnobListener {
        public void onStartScroll(float volumeValue);

        public void onValueChanged(float volumeValue);

        public void onStopScroll(float volumeValue);
    }

    /**
     * Called when animar's slide animation ends.
     */
    public static interface AnimationManualListener {
        public void onAnimacaoManualEnd();
    }

    public void animar(final boolean fill,
                       int animDuracao,
                       final boolean usarDesenhoManual,
                       final AnimationManualListener animationManualListener) {
        // Forces the manual path during the animation, so the slide, scale and mask are visible
        // even if the caller wants them off afterwards.
        this.usarDesenhoManual = true;
        // fill slides from POSY_INI_ANIM to 0, which shows the knob; otherwise it slides back. The
        // tint below runs from ALPHA_INI_ANIM to 0 or back in the same way.
        ValueAnimator animaPosY = ValueAnimator.ofInt(fill
                                                      ? POSY_INI_ANIM
                                                      : 0,
                                                      fill
                                                      ? 0
                                                      : POSY_INI_ANIM);
        animaPosY.setDuration(animDuracao);
        animaPosY.setInterpolator(new DecelerateInterpolator());
        animaPosY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // Only this animator invalidates. Scale and alpha run for the same duration and
                // are picked up on these redraws.
                posY = (Integer) animator.getAnimatedValue();
                invalidate();
            }
        });
        animaPosY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Applies the caller's drawing mode only after the slide is over.
                KnobView.this.usarDesenhoManual = usarDesenhoManual;
                if (animationManualListener != null) {
                    animationManualListener.onAnimacaoManualEnd();
                }
            }
        });
        animaPosY.start();

        ValueAnimator animaScale = ValueAnimator.ofFloat(!fill
                                                         ? 1f
                                                         : SCALE_INI_ANIM,
                                                         !fill
                                                         ? SCALE_INI_ANIM
                                                         : 1f);
        animaScale.setDuration(animDuracao);
        animaScale.setInterpolator(new DecelerateInterpolator());
        animaScale.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                scale = (Float) animator.getAnimatedValue();
            }
        });
        animaScale.start();

        ValueAnimator animaAlpha = ValueAnimator.ofInt(!fill ? 0 : ALPHA_INI_ANIM,
                                                       !fill ? ALPHA_INI_ANIM : 0);
        animaAlpha.setDuration(animDuracao);
        animaAlpha.setInterpolator(new LinearInterpolator());
        animaAlpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                alpha = (Integer) animator.getAnimatedValue();
            }
        });
        animaAlpha.start();
        AnimatorSet animaSet = new AnimatorSet();
        animaSet.playTogether(animaPosY, animaScale, animaAlpha);
    }

    /**
     * Returns a copy of the bitmap with corners rounded by radius pixels, at the same size and in
     * ARGB_8888.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                                            bitmap.getHeight(),
                                            Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = radius;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps source pixels only where the rounded rectangle is opaque, so only the alpha
        // of the fill colour matters.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }
}
