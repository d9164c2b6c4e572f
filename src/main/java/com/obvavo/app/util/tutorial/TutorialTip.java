/*
 * Shows a tutorial tip bubble with an arrow over the app's global root layout, anchored to a
 * target view. The constructor inflates the bubble, can restyle it as a splash-screen tip, adds it
 * to the root hidden, and registers two layout listeners. One, on the positioning view, recomputes
 * bubble and arrow coordinates through posicionarTip and posicionarArrow; the other, on the
 * visibility view, calls exibir whenever that view's shown state flips. Releasing a touch on an
 * interaction view calls removerTipAprendeu, which detaches every listener, fades and removes the
 * bubble and reports to the tutorial manager; exibir and removerTipAprendeu share lastExibir and
 * animCtrl.
 */
package com.obvavo.app.util.tutorial;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavo.app.AbstractComponenteSonorizador;
import com.obvavo.app.LayoutConfiguration;
import com.obvavo.app.util.Util;
import com.obvavo.app.view.TextViewWithImages;
import com.obvavo.free.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TutorialTip {
    /**
     * Views whose touch release dismisses the tip; a pair with a null listener gets the tip's own
     * dismiss listener written back into this list, so removerTipAprendeu later detaches the same
     * instance.
     */
    List<Pair<View, View.OnTouchListener>> viewsInteracao;
    /**
     * Kept as fields so removerTipAprendeu can unregister exactly the instances the constructor
     * added.
     */
    ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListenerVisibilidade;
    ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListenerPosicionamento;
    public View viewPosicionamento;
    public View viewVisibilidade;
    public int resStrMsg;
    public int resStrMsgParabens;
    public PointF offsetBalao;
    public PointF offsetArrow;
    /**
     * Ordered keys of the sequence this tip belongs to; isLastOfSequence compares keyPref's index
     * in it.
     */
    public List<String> sequenciaAQualTipPertence;

    public String keyPref;
    public int resDrawableIvExtra;
    public RelativeLayout view;
    public View arrow;
    public AligmentTip alignmentTip, alignmentArrow, alignmentIvExtra;
    Util.AnimationListenerAdapterUtil userListenerFimAnim;

    public static final int GRAVITY_ARROW_LEFT = 0,
            GRAVITY_ARROW_CENTER = 1,
            GRAVITY_ARROW_RIGHT = 2;

    public static enum DirectionTip {LEFT, TOP, RIGHT, BOTTOM}

    public static enum GraduationTip {START, CENTER, END, /*faz a direcionada ignorar a opção de viewFocada*/IGNORE_VIEW_FOCADA_USE_CENTER_TIP}

    /**
     * Where a piece sits relative to a reference: direction picks the side, graduation picks the
     * point along that side; defaults are BOTTOM and CENTER.
     */
    public static class AligmentTip {
        // define a direção de onde tem que pousar o tip com base na viewFocada
        public DirectionTip direction = DirectionTip.BOTTOM;
        public GraduationTip graduation = GraduationTip.CENTER;

        public AligmentTip(){}

        public AligmentTip(DirectionTip direction, GraduationTip graduation) {
            this.direction = direction;
            this.graduation = graduation;
        }

        @Override
        public String toString() {
            return "AligmentTip{" +
                    "direction=" + direction +
                    ", graduation=" + graduation +
                    '}';
        }
    }

    public TutorialTip(final View viewPosicionamento, final View viewVisibilidade,
                       List<Pair<View, View.OnTouchListener>> viewsInteracao, final View viewAttachment,
                       int resStrMsg, int resDrawableIvExtra, PointF offsetBalao, PointF offsetArrow, String keyPref,
                       List<String> sequenciaAQualTipPertence, AligmentTip alignmentTip, AligmentTip alignmentArrow, AligmentTip alignmentIvExtra,
                       boolean isSplashScreenTip) {
        // A message id of -1 swaps in fallback string ids for both messages; otherwise
        // resStrMsgParabens keeps the field default 0.
        if (resStrMsg == -1) {
            resStrMsg = R.string.msg_erro_salvar_gravacao;
            resStrMsgParabens = R.string.scInicialBtn;
        }
        this.viewPosicionamento = viewPosicionamento;
        this.viewVisibilidade = viewVisibilidade;
        this.viewsInteracao = viewsInteracao;
        this.resStrMsg = resStrMsg;
        this.resStrMsgParabens = resStrMsgParabens;
        this.offsetBalao = offsetBalao;
        this.offsetArrow = offsetArrow;
        this.keyPref = keyPref;
        this.sequenciaAQualTipPertence = sequenciaAQualTipPertence;
        this.resDrawableIvExtra = resDrawableIvExtra;
        this.alignmentTip = alignmentTip;
        this.alignmentArrow = alignmentArrow;
        this.alignmentIvExtra = alignmentIvExtra;
        this.isSplashScreenTip = isSplashScreenTip;

        // Inflating against rlRootGlobal with attach set to false still creates layout params,
        // which the splash branch below needs through view.getLayoutParams() before the bubble is
        // added.
        view = (RelativeLayout) LayoutInflater.from(Util.aa().getApplicationContext()).inflate(R.layout.layout_content_tutorial_tip_arrow_personalizavel_spannable, Util.aa().rlRootGlobal, false);
        arrow = view.findViewById(R.id.ivArrowTipBalao);
        tvMsg = (TextViewWithImages) view.findViewById(R.id.tvExplicacaoTipBalao);
        ivExtra = (ImageView) view.findViewById(R.id.ivExtraTipBalao);
        tvMsg.setText(resStrMsg);


        if (isSplashScreenTip) {
            // Width is 80% of screen width on 7-inch-plus screens, 90% otherwise, capped at 900dp;
            // e.g. a 1080px-wide phone gives round(972.0)=972, below 900dp at density 3 (2700px),
            // so 972.
            view.getLayoutParams().width = Math.min(Math.round(Util.getTamTela().x * (Util.ehTela7Mais() ? .8f : .9f)), Util.getDp(900));

            arrow.setVisibility(View.GONE);
            // Alpha 180 of 255 makes the splash bubble background partly transparent.
            view.getBackground().setAlpha(180);
            tvMsg.setPadding(tvMsg.getPaddingLeft(), 0, tvMsg.getPaddingRight(), 0);

            final TextView tvLabelDicas = criarTvLabelDicas(view.getContext());
            view.addView(tvLabelDicas);

            // corrige a altura do view tip depois do layout
            Util.chamarOnFimLayout(view, new Runnable() {
                @Override
                public void run() {
                    final RelativeLayout rlContentlBalaoTip = (RelativeLayout) view.findViewById(R.id.rlContentlBalaoTip);
                    tvMsg.getPaddingTop();
                    tvMsg.getPaint().getFontMetricsInt();

                    Drawable[] compoundDrawables = tvMsg.getCompoundDrawables();
                    // True when at least one of the four compound drawable slots is non-null, i.e.
                    // the message contains an image.
                    if (Collections.frequency(Arrays.asList(compoundDrawables), null) != compoundDrawables.length) {
                        // Grows the fixed height from the measured one: 6dp more on 7-inch-plus
                        // screens, 12dp on smaller ones, then asks for a new layout.
                        view.getLayoutParams().height = view.getHeight() + Util.getDp(Util.ehTela7Mais() ? 6 : 12);
                        view.requestLayout();
                        // se tiver alguma imagem faz o textview label ficar acima da imagem
                        ((RelativeLayout.LayoutParams)tvMsg.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        ((RelativeLayout.LayoutParams)tvMsg.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL, 0);
                        if (!Util.ehTela7Mais()) {
                            // em telas menores acrescenta padding inferior e altura
                            tvMsg.setPadding(tvMsg.getPaddingLeft(), tvMsg.getPaddingTop(), tvMsg.getPaddingRight(),
                                    tvMsg.getPaddingBottom() + Util.getDp(15));
                            view.getLayoutParams().height = view.getLayoutParams().height + Util.getDp(15);
                            view.requestLayout();
                        }

                        Util.chamarOnFimLayout(view, new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    }
                    else {
                        // Without images, the content block is pushed below the "tips" label
                        // instead.
                        RelativeLayout.LayoutParams lpRlContentlBalaoTip = (RelativeLayout.LayoutParams) rlContentlBalaoTip.getLayoutParams();
                        lpRlContentlBalaoTip.addRule(RelativeLayout.BELOW, tvLabelDicas.getId());
                        // A negative bottom padding with clipping disabled lets the content draw
                        // 10dp past its own bottom edge, with a 15dp margin below it.
                        rlContentlBalaoTip.setPadding(rlContentlBalaoTip.getPaddingLeft(), rlContentlBalaoTip.getPaddingTop(), rlContentlBalaoTip.getPaddingRight(), -Util.getDp(10));
                        rlContentlBalaoTip.setClipToPadding(false);
                        lpRlContentlBalaoTip.bottomMargin = Util.getDp(15);
                        rlContentlBalaoTip.requestLayout();

                    }
                }
            });



        }

        // Arrow transforms pivot on its top-left corner, so the rotation and mirroring in
        // posicionarArrow turn it around that corner.
        arrow.setPivotX(0);
        arrow.setPivotY(0);
        // -1 means no extra image; in that case ivExtra keeps its inflated state and no layout
        // rules change.
        if (resDrawableIvExtra != -1) {
            ajustarIvExtra();
        }
        // The second argument is true only for the key "KEY_PREF_TIP_FECHAR_ADS".
        Util.aa().addViewAoRootGlobal(view, keyPref != null && keyPref.equals("KEY_PREF_TIP_FECHAR_ADS"));

        onGlobalLayoutListenerVisibilidade = new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts false to match the bubble, which the constructor leaves INVISIBLE, so the
            // first layout in which the visibility view is shown triggers exibir(true).
            boolean isShownAtual = false;

            @Override
            public void onGlobalLayout() {
                boolean shown = viewVisibilidade.isShown();
                // Acts only on a change of isShown, so repeated layout passes do not restart the
                // fade animations.
                if (isShownAtual != shown) {
                    isShownAtual = shown;
                    exibir(shown, null);
                }
            }
        };

        // With no visibility view, nothing shows the tip automatically and exibir must be called
        // from outside.
        if (this.viewVisibilidade != null) {
            this.viewVisibilidade.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListenerVisibilidade);
        }

        onGlobalLayoutListenerPosicionamento = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Every global layout of the target's tree repositions the tip, following the
                // target as it moves or resizes.
                posicionarTip();
            }
        };

        if (this.viewPosicionamento != null) {
            this.viewPosicionamento.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListenerPosicionamento);
        }

        // ao soltar o toque numa view de interação, a tip é dada como aprendida
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Masking drops the pointer index bits, so a second finger lifting still matches
                // ACTION_POINTER_UP.
                int action = event.getAction() & MotionEvent.ACTION_MASK;

                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                    removerTipAprendeu(true, true);

                }
                // Returning false leaves the touch unconsumed, so the interaction view still
                // reacts normally.
                return false;
            }
        };

        if (this.viewsInteracao != null) {
            for (int i = 0; i < this.viewsInteracao.size(); i++) {
                // se o segundo parâmetro do pair for nullo, linka os listener de remoção na viewInterção
                Pair<View, View.OnTouchListener> pairViewListener = this.viewsInteracao.get(i);
                if (pairViewListener.second == null) {
                    pairViewListener = Pair.create(pairViewListener.first, onTouchListener);
                    this.viewsInteracao.set(i, pairViewListener);
                }
                // Sonorizador components take listeners through addOnTouchListener; other views
                // get setOnTouchListener, which replaces any listener they already had.
                if (pairViewListener.first instanceof AbstractComponenteSonorizador) {
                    ((AbstractComponenteSonorizador) pairViewListener.first).addOnTouchListener(pairViewListener.second);
                } else {
                    pairViewListener.first.setOnTouchListener(pairViewListener.second);
                }
            }
        }

        // Hidden until exibir runs; positioning can still happen while invisible because layout
        // continues.
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * Read by exibir, which skips the scale pop for splash tips, and set in the constructor.
     */
    boolean isSplashScreenTip = false; // define se a tip é da splashScreen
    public TextViewWithImages tvMsg;
    public ImageView ivExtra;

    /**
     * Builds the bold-italic white "tips" heading for splash tips, 16dp text on 7-inch-plus
     * screens or 15dp otherwise, with a 25dp left margin and a 20dp or 15dp top margin; its
     * generated id lets the content be placed BELOW it.
     */
    private TextView criarTvLabelDicas(Context context) {
        TextView tvLabelDicas = new TextView(context);
        tvLabelDicas.setId(Util.generateViewId());
        tvLabelDicas.setTextColor(Color.WHITE);
        tvLabelDicas.setText(R.string.tutorialTipSSLabelDicas);
        tvLabelDicas.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Util.ehTela7Mais() ? 16 : 15);
        tvLabelDicas.setTypeface(null, Typeface.BOLD_ITALIC);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = Util.getDp(25);
        lp.topMargin = Util.getDp(Util.ehTela7Mais() ? 20 : 15);
        tvLabelDicas.setLayoutParams(lp);

        return tvLabelDicas;
    }

    /**
     * addRule(verb, 0) removes a RelativeLayout rule, so this clears every side rule
     * ajustarIvExtra may set before new ones are added.
     */
    void resetRulesIvArrowETvMsg() {
        RelativeLayout.LayoutParams lpIvExtra = (RelativeLayout.LayoutParams) ivExtra.getLayoutParams();
        RelativeLayout.LayoutParams lpTvMsg = (RelativeLayout.LayoutParams) tvMsg.getLayoutParams();
        // removendo possíveis posicionamentos anteriores
        lpIvExtra.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        lpIvExtra.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        lpIvExtra.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        lpIvExtra.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        lpTvMsg.addRule(RelativeLayout.RIGHT_OF, 0);
        lpTvMsg.addRule(RelativeLayout.LEFT_OF, 0);
        lpTvMsg.addRule(RelativeLayout.ABOVE, 0);
        lpTvMsg.addRule(RelativeLayout.BELOW, 0);
    }

    /**
     * Shows the extra image on the side named by alignmentIvExtra.direction and places the message
     * on the opposite side of it; e.g. LEFT pins the image to the parent's left and puts the text
     * RIGHT_OF it.
     */
    private void ajustarIvExtra() {
        ivExtra.setVisibility(View.VISIBLE);
        ivExtra.setImageResource(resDrawableIvExtra);

        resetRulesIvArrowETvMsg();

        RelativeLayout.LayoutParams lpIvExtra = (RelativeLayout.LayoutParams) ivExtra.getLayoutParams();
        RelativeLayout.LayoutParams lpTvMsg = (RelativeLayout.LayoutParams) tvMsg.getLayoutParams();

        switch (alignmentIvExtra.direction) {
            case LEFT:
                lpIvExtra.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                lpTvMsg.addRule(RelativeLayout.RIGHT_OF, ivExtra.getId());
                break;
            case TOP:
                lpIvExtra.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                lpTvMsg.addRule(RelativeLayout.BELOW, ivExtra.getId());
                break;
            case RIGHT:
                lpIvExtra.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                lpTvMsg.addRule(RelativeLayout.LEFT_OF, ivExtra.getId());
                break;
            case BOTTOM:
                lpIvExtra.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                lpTvMsg.addRule(RelativeLayout.ABOVE, ivExtra.getId());
                break;
        }
    }

    /**
     * Needs a non-null viewPosicionamento and is called on every layout pass of that view's tree.
     */
    void posicionarTip() {
        // usando viewFocada como base, olha o posicionamento de origem dela (LEFT RIGHT TOP, BOTTOM)
        // posiciona o tip bem pertinho dela
        // sempre tenta centralizar na viewFocada, limitando o tip aos limites da tela

        int paddingTipX = view.getPaddingLeft(), widthTip = view.getLayoutParams().width, heightTip = view.getHeight(),
                widthViewPosicionamento = this.viewPosicionamento.getWidth(), heightViewPosicionamento = this.viewPosicionamento.getHeight();

        this.viewPosicionamento.getLocationOnScreen(Util.loc);

        // Centers the tip horizontally on the target, then clamps to the screen allowing half the
        // left padding to overhang; e.g. target at x=100 and 80 wide, tip 400 wide, padding 20:
        // 100+40-200=-60, clamped to -10.
        float newLeft = Util.loc[0] + widthViewPosicionamento/2f-widthTip/2f;
        newLeft = Util.clamp(newLeft, -paddingTipX / 2f, Util.getTamTela().x - widthTip + paddingTipX / 2f);
        float newTop = Util.loc[1];


        // LEFT and RIGHT replace the clamped x with one flush against the target's side and are
        // not clamped; TOP and BOTTOM keep the centered, clamped x and only change y.
        switch (alignmentTip.direction) {
            case LEFT:
                newLeft = Util.loc[0] - widthTip;
                // Only CENTER centers vertically; any other graduation keeps the tip's top level
                // with the target's top.
                if (alignmentTip.graduation.equals(GraduationTip.CENTER)) {
                    newTop = Util.loc[1]-heightTip/2f+heightViewPosicionamento/2f;
                }
                break;
            case TOP:
                newTop -= heightTip;
                break;
            case RIGHT:
                newLeft = Util.loc[0] + widthViewPosicionamento;
                if (alignmentTip.graduation.equals(GraduationTip.CENTER)) {
                    newTop = Util.loc[1]-heightTip/2f+heightViewPosicionamento/2f;
                }
                break;
            case BOTTOM:
                newTop = Util.loc[1] + heightViewPosicionamento;
                break;
        }

        if (this.viewPosicionamento instanceof AbstractComponenteSonorizador) {
            AbstractComponenteSonorizador acs = (AbstractComponenteSonorizador) this.viewPosicionamento;
            LayoutConfiguration layoutConfiguration = acs.getLayoutConfiguration();
            // Sonorizador components whose height is adjusted by an inset push the tip down by
            // that inset padding.
            newTop += layoutConfiguration.ajustandoAlturaViaInset ? layoutConfiguration.getPaddingInset() : 0;
        }

        // offsetBalao is applied after clamping, so it can move the tip past the screen limits.
        view.setX(newLeft + offsetBalao.x);
        view.setY(newTop + offsetBalao.y);

        posicionarArrow();
    }

    /**
     * Distance in dp kept between the arrow and the bubble's edge when it sits on a side.
     */
    float getPaddingGlowTip() {
        return Util.getDp(16f);
    }

    /**
     * Converts a screen y into the bubble's local y and subtracts half the arrow width, which is
     * its vertical extent once rotated 90 degrees; e.g. target at y=500, bubble at y=420, arrow 40
     * wide: 500-420-20=60.
     */
    float getPosYEdgeTopArrow(float posicionamentoViewFocada, float largArrow) {
        return posicionamentoViewFocada - view.getY() - largArrow / 2;
    }

    /**
     * Reads the bubble's current x/y, so it must run after posicionarTip has moved the bubble, as
     * it does at the end of that method.
     */
    private void posicionarArrow() {
        this.viewPosicionamento.getLocationOnScreen(Util.loc);

        int widthTip = view.getLayoutParams().width, heightTip = view.getHeight(),
                widthArrow = arrow.getLayoutParams().width, heightArrow = arrow.getLayoutParams().height;
        // Starts with the arrow centered on the target's left edge in bubble coordinates; START
        // keeps this value with y at 0.
        float newLeftArrow = Util.loc[0] - view.getX();
        newLeftArrow -= widthArrow / 2f;
        float newTopArrowTemp = 0;

        // Rotation and mirroring make the same image point the required way: -90 plus a horizontal
        // flip for RIGHT, +90 for LEFT, a vertical flip for TOP.
        if (alignmentArrow.direction.equals(DirectionTip.LEFT) || alignmentArrow.direction.equals(DirectionTip.RIGHT)) {
            // gira a arrow para apontar na horizontal
            float sinalRotacao = alignmentArrow.direction.equals(DirectionTip.RIGHT) ? -1 : 1;
            arrow.setRotation(sinalRotacao * 90);
            if (alignmentArrow.direction.equals(DirectionTip.RIGHT)) {
                arrow.setScaleX(-1);
            }
        } else if (alignmentArrow.direction.equals(DirectionTip.TOP)) {
            arrow.setScaleY(-1);
        }

        switch (alignmentArrow.graduation) {
            case START:
                break;
            case CENTER:
                // For TOP/BOTTOM, CENTER moves the arrow to the target's horizontal middle and
                // sets y 16dp inside the top or bottom edge.
                if (alignmentArrow.direction.equals(DirectionTip.TOP) || alignmentArrow.direction.equals(DirectionTip.BOTTOM)) {
                    newLeftArrow += viewPosicionamento.getWidth() / 2f;
                    newTopArrowTemp = alignmentArrow.direction.equals(DirectionTip.TOP) ? getPaddingGlowTip() : heightTip - getPaddingGlowTip();
                } else {
                    // For LEFT/RIGHT, CENTER aligns the arrow with the target's vertical middle
                    // and sets x 16dp inside the left or right edge.
                    newTopArrowTemp = getPosYEdgeTopArrow(Util.loc[1], widthArrow) + viewPosicionamento.getHeight() / 2f;
                    newLeftArrow = alignmentArrow.direction.equals(DirectionTip.LEFT) ? getPaddingGlowTip() : widthTip - getPaddingGlowTip();
                }
                break;
            case END:
                // END moves the arrow to the target's right edge and leaves y at 0.
                newLeftArrow += viewPosicionamento.getWidth();
                break;
            // Ignores the target and centers the arrow on the bubble itself, one arrow height
            // inside the top or bottom edge, or 16dp inside a side edge.
            case IGNORE_VIEW_FOCADA_USE_CENTER_TIP:
                if (alignmentArrow.direction.equals(DirectionTip.TOP) || alignmentArrow.direction.equals(DirectionTip.BOTTOM)) {
                    newLeftArrow = widthTip / 2f - widthArrow / 2;
                    newTopArrowTemp = alignmentArrow.direction.equals(DirectionTip.TOP) ? heightArrow : heightTip - heightArrow;
                } else {
                    newLeftArrow = alignmentArrow.direction.equals(DirectionTip.LEFT) ? getPaddingGlowTip() : widthTip - getPaddingGlowTip();
                    newTopArrowTemp = heightTip / 2f - widthArrow / 2;
                }
                break;
        }

        // offsetArrow.x is added only for arrows on the top or bottom edge.
        if (alignmentArrow.direction.equals(DirectionTip.TOP) || alignmentArrow.direction.equals(DirectionTip.BOTTOM)) {
            newLeftArrow += offsetArrow.x;
        }

        arrow.setX(newLeftArrow);
        arrow.setY(newTopArrowTemp);
    }

    /**
     * Last visibility requested through exibir; it starts false because the constructor hides the
     * bubble.
     */
    boolean lastExibir = false;
    ValueAnimator animCtrl;

    /**
     * Fades the bubble in over 400ms, or out over 250ms, and runs onAnimationEndListener when
     * done; a request equal to lastExibir returns at once and never runs the listener.
     */
    public void exibir(final boolean exibir, final Runnable onAnimationEndListener) {
        if (exibir == lastExibir) {
            return;
        }
        lastExibir = exibir;

        // Cancelling first keeps two animations from writing alpha and scale to the bubble at the
        // same time.
        if (animCtrl != null && animCtrl.isRunning()) {
            animCtrl.cancel();
        }
        if (exibir) {
            view.setVisibility(View.VISIBLE);
            // The text stays invisible during the bubble's pop-in and only fades in after it.
            tvMsg.setVisibility(View.INVISIBLE);
        }
        animCtrl = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(exibir ? 400 : 250);
        animCtrl.setInterpolator(new LinearInterpolator());
        final Interpolator overshootInterpolator = new OvershootInterpolator(3);
        view.setPivotX(0);
        // Scaling pivots on the bubble's left middle, so it grows outward from the left.
        view.setPivotY(view.getHeight()/2f);
        animCtrl.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float percentage = animation.getAnimatedFraction();
                view.setAlpha(exibir ? percentage : 1.0f - percentage);

                if (exibir && !isSplashScreenTip) {
                    // An overshoot tension of 3 makes the scale go past full size before settling:
                    // from 0.75 toward 1, overshooting, then to 1.
                    float perExpansao = overshootInterpolator.getInterpolation(percentage);

                    view.setScaleX(Util.lerp(.75f, 1f, perExpansao));
                    view.setScaleY(Util.lerp(.75f, 1f, perExpansao));
                }

            }
        });
        animCtrl.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (exibir) {
                    tvMsg.setVisibility(View.VISIBLE);
                    // Reassigning animCtrl means a later exibir call cancels this 200ms text fade
                    // rather than the finished bubble animation.
                    animCtrl = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(200);
                    animCtrl.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            tvMsg.setAlpha(animation.getAnimatedFraction());
                        }
                    });
                    animCtrl.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // When showing, the caller's listener runs only after the text fade
                            // finishes.
                            if (onAnimationEndListener != null) {
                                onAnimationEndListener.run();
                            }
                        }
                    });
                    animCtrl.start();
                } else {
                    if (onAnimationEndListener != null) {
                        onAnimationEndListener.run();
                    }
                }
            }
        });

        animCtrl.start();

    }

    View.OnAttachStateChangeListener onAttachStateChangeListener;

    /**
     * Can run at most once per tip without side effects being repeated, since later calls find
     * listeners already removed but still notify the manager again.
     */
    public void removerTipAprendeu(boolean marcarComoAprendida, boolean exibirProximaTip) {
        // remove o tooltip e a arrow de referencia
        if (this.viewsInteracao != null) {
            for (Pair<View, View.OnTouchListener> pairViewListener : this.viewsInteracao) {
                if (pairViewListener.first instanceof AbstractComponenteSonorizador) {
                    ((AbstractComponenteSonorizador) pairViewListener.first).removeOnTouchListener(pairViewListener.second);
                } else {
                    // Non-sonorizador views lose whatever touch listener they have, not only the
                    // one this tip set.
                    pairViewListener.first.setOnTouchListener(null);
                }
            }
        }
        // Failures while unregistering layout listeners are printed and then ignored, so removal
        // carries on.
        try {
            if (this.viewPosicionamento != null) {
                this.viewPosicionamento.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListenerPosicionamento);
            }
            if (this.viewVisibilidade != null) {
                this.viewVisibilidade.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListenerVisibilidade);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A tip that was never shown is removed now, because exibir(false) below returns early
        // when lastExibir is already false and never calls its removal callback.
        if (!lastExibir) {
            Util.removerViewFromParent(view);
        }
        exibir(false, new Runnable() {
            @Override
            public void run() {
                Util.removerViewFromParent(view);
            }
        });
        // The manager is told right away, before any fade-out ends; both flags are passed on
        // unchanged.
        Util.aa().gerenciadorTutorialTips.onTipExibida(this, marcarComoAprendida, exibirProximaTip);

    }

    @Override
    public String toString() {
        return "TutorialTip{" +
                keyPref +
                '}';
    }

    /**
     * True with no sequence or when keyPref is at the final index; e.g. ["A","B","C"] with key "C"
     * gives 2 == 2, and an empty list gives -1 == -1.
     */
    public boolean isLastOfSequence() {
        return sequenciaAQualTipPertence == null ||
                sequenciaAQualTipPertence.indexOf(keyPref) == sequenciaAQualTipPertence.size()-1;
    }

}
