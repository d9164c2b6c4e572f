/*
 * Covers the parent view with a dimmed layer kept in an offscreen bitmap and cuts circular
 * highlights over chosen points, each framed by a ring drawable, with a title, explanation and
 * button laid on top. Rings are plain data objects held in a list. On each draw pass the view
 * erases the last area of every ring, repaints that area with the background colour, then draws
 * the ring at its current centre, scale and alpha and stores its new area in bounds. Ring
 * animators change those fields and invalidate the stored area, which drives the next pass. The
 * view starts GONE and is faded in and out by animarExibir.
 */
package com.obvavo.app.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavo.app.util.Util;
import com.obvavo.free.R;

import java.util.ArrayList;

/**
 * Exibe uma cobertura sobre a tela e focaliza regioes dela com rings.<br>
 * Exibe tambem titulo, explicacao e botao.
 */
public class ShowCaseView extends RelativeLayout {
  static final String TAG                 = "ShowCaseView";
  /**
   * Public and non-final, so other code can read or replace them; BG_COLOR_ESCURO seeds
   * bgCorAtual.
   */
  public static int   BG_COLOR_CLARO      = 0xAA000000;
  public static int   BG_COLOR_ESCURO     = 0xCC000000;

  /**
   * Size of the ring drawable before scaling, read once in inicializar and used for the bounds of
   * every ring.
   */
  private int         intrinsicWidth;
  private int         intrinsicHeight;
  /**
   * Radius of the circle cut at each ring centre before the canvas scale is applied, read from a
   * dimension resource.
   */
  private float       showCaseRadiusBase; //Em pixels
  /**
   * Offscreen layer sized to the parent when this view is built; all dimming and rings are drawn
   * into it, and it is copied onto the view in dispatchDraw.
   */
  private Bitmap      bmpFundo;
  private int         bgCorAtual = BG_COLOR_ESCURO;
  private Paint       paintBgFundo;
  private Canvas      canvasBmpFundo;
  /**
   * CLEAR-mode paint that wipes the last area of each ring back to transparent before that area is
   * repainted.
   */
  private Paint       eraserRegionRing;
  /**
   * Paint for the centre circle; its alpha is reset from the ring's alpha every time a ring is
   * drawn.
   */
  private Paint       eraserCentroRing;
  private Drawable    ringDrawable;
  public TextView     tvTitulo;
  public TextView     tvExplicacao;
  public Button       btnOk;
  /**
   * Rings drawn on each pass, in list order; filled by addRing and animated from
   * onTouchEventAloka.
   */
  public ArrayList<Ring> rings;

  /**
   * Inflates layoutRes, whose root must be a RelativeLayout for the cast, takes its title,
   * explanation and button, and attaches this view to viewPaiAnalisada while hidden. The parent
   * must already have a non-zero width and height, because inicializar sizes the bitmap from it.
   */
  public ShowCaseView(int layoutRes, ViewGroup viewPaiAnalisada, int apenasPARADIF) {
    super(viewPaiAnalisada.getContext());

    ViewGroup root = (RelativeLayout) LayoutInflater.from(viewPaiAnalisada.getContext()).inflate(layoutRes, null);
    this.tvTitulo = (TextView) root.findViewById(R.id.tvTitulo);
    this.tvExplicacao = (TextView) root.findViewById(R.id.tvExplicacao);
    this.btnOk = (Button) root.findViewById(R.id.btnOkShowcase);
    //--> Remove as views do layout inflado para poderem ser adicionadas a esta view
    root.removeAllViews();
    // Fills the parent and is clickable, so while it is visible it takes the touches that would
    // otherwise reach the views below.
    setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    setClickable(true);
    this.inicializar(viewPaiAnalisada);

    setVisibility(GONE);

    addView(this.tvTitulo);
    addView(this.tvExplicacao);
    addView(this.btnOk);

    // Added after the parent's existing children, so the overlay is drawn above them.
    viewPaiAnalisada.addView(this);
  }

  /**
   * Builds the overlay without title, explanation or button and does not add it to any parent;
   * carregarLayout supplies those three views.
   */
  public ShowCaseView(ViewGroup viewPaiAnalisada) {
    super(viewPaiAnalisada.getContext());

    setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    setClickable(true);
    this.inicializar(viewPaiAnalisada);
    setVisibility(GONE);
  }

  /**
   * Carrega um layout externo e move para esta view o titulo, a explicacao e o botao dele
   *
   * @return ViewGroup do layout carregado (sem o titulo, a explicacao e o botao)
   */
  public ViewGroup carregarLayout(int layoutRes, Context ctx){
    // Removes every current child, including the title, explanation and button from an earlier
    // load.
    removeAllViews();
    ViewGroup root = (ViewGroup) LayoutInflater.from(ctx).inflate(layoutRes, null);
    this.tvTitulo = (TextView) root.findViewById(R.id.tvTitulo);
    this.tvExplicacao = (TextView) root.findViewById(R.id.tvExplicacao);
    this.btnOk = (Button) root.findViewById(R.id.btnOkShowcase);
    // Each view is detached from the inflated root before addView, since a view that already has a
    // parent cannot be added to another one.
    root.removeView(this.tvTitulo);
    root.removeView(this.tvExplicacao);
    root.removeView(this.btnOk);
    this.addView(this.tvTitulo);
    this.addView(this.tvExplicacao);
    this.addView(this.btnOk);
    // The returned root keeps its remaining children and has no parent, since inflate was given
    // null.
    return root;
  }

  /**
   * Draws the bitmap only when one exists, then lets RelativeLayout draw the child views over it,
   * so the text and the button stay above the dimmed layer.
   */
  @Override protected void dispatchDraw(Canvas canvas) {
    if (bmpFundo != null) {
      //1- Extrair e desenhar apenas onde as regioes sao...
      clearFundosRings();
      // Erasing and then refilling the last rectangle of each ring with the background restores
      // the dimming there, so a ring drawn at an earlier position or size does not linger.
      desenharFundosRings();
      //2- Desenhar as rings...
      desenharRings();
      //3- Desenhar o bitmapCache final sobre a view...
      canvas.drawBitmap(bmpFundo, 0, 0, null);
    }
    super.dispatchDraw(canvas);
  }

  /**
   * Clears the whole bitmap and refills it with novaCor, and updates paintBgFundo so later ring
   * repaints match. It does not invalidate, so the change shows on the next draw pass, which also
   * redraws the rings.
   */
  public void atualizarColorFundo(int novaCor) {
    bgCorAtual = novaCor;
    paintBgFundo.setColor(novaCor);
    canvasBmpFundo.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    desenharFundo();
  }

  private void desenharFundo(){
    canvasBmpFundo.drawColor(bgCorAtual);
  }

  private void desenharFundosRings() {
    for (Ring ring : rings) {
      canvasBmpFundo.drawRect(ring.bounds, paintBgFundo);
    }
  }
  /**
   * Runs before desenharFundosRings; at this point bounds still hold the areas stored by the
   * previous pass.
   */
  private void clearFundosRings() {
    for (Ring ring : rings) {
      canvasBmpFundo.drawRect(ring.bounds, eraserRegionRing);
    }
  }
  private void desenharRings() {
    for (Ring ring : rings) {
      desenharRing(ring);
    }
  }
  /**
   * Scales the canvas about the ring centre, so both the cut circle and the drawable shrink or
   * grow around that point without moving it.
   */
  private void desenharRing(Ring ring) {
    canvasBmpFundo.save();
    canvasBmpFundo.scale(ring.scale, ring.scale, ring.centerX, ring.centerY);
    // The paint alpha is the inverse of the ring alpha: ring.alpha 1 gives 0, and ring.alpha 0.1
    // gives 255 - 26 = 229.
    eraserCentroRing.setAlpha(255-Math.round(ring.alpha*255));
    canvasBmpFundo.drawCircle(ring.centerX, ring.centerY, showCaseRadiusBase, eraserCentroRing);

    // The drawable gets its unscaled box centred on the ring, because the canvas scale handles the
    // size. calcularBounds then replaces bounds with the scaled box used for clearing and
    // invalidation. Example: a 200 by 200 drawable at centre (300, 400) with scale 0.5 gives
    // bounds (250, 350, 350, 450).
    ring.bounds.set(ring.centerX-intrinsicWidth/2, ring.centerY-intrinsicHeight/2, ring.centerX+intrinsicWidth/2, ring.centerY+intrinsicHeight/2);
    ringDrawable.setBounds(ring.bounds);
    ring.calcularBounds(intrinsicWidth, intrinsicHeight);
    ringDrawable.setAlpha(Math.round(ring.alpha * 255));

    ringDrawable.draw(canvasBmpFundo);
    // Undoes the scale so the next ring starts from an unscaled canvas.
    canvasBmpFundo.restore();
  }

  /**
   * Reads the ring drawable and the radius, creates the bitmap at the parent's current size, sets
   * up the paints and fills the bitmap with bgCorAtual. Bitmap.createBitmap throws if that size is
   * zero, so the parent must already be laid out.
   */
  private void inicializar(ViewGroup viewPaiAnalisada) {
    ringDrawable = getContext().getResources().getDrawable(R.drawable.cling);
    showCaseRadiusBase = getContext().getResources().getDimension(R.dimen.showcaseRadiusBase);
    intrinsicWidth = ringDrawable.getIntrinsicWidth();
    intrinsicHeight = ringDrawable.getIntrinsicHeight();
    bmpFundo = Bitmap.createBitmap(viewPaiAnalisada.getWidth(), viewPaiAnalisada.getHeight(), Bitmap.Config.ARGB_8888);
    canvasBmpFundo = new Canvas(bmpFundo);
    eraserCentroRing = new Paint();
    eraserCentroRing.setColor(0x00FFFFFF);
    eraserCentroRing.setAlpha(0);
    eraserCentroRing.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
    paintBgFundo = new Paint();
    paintBgFundo.setColor(bgCorAtual);
    eraserRegionRing = new Paint();
    eraserRegionRing.setColor(Color.TRANSPARENT);
    eraserRegionRing.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    rings = new ArrayList<>();
    desenharFundo();
  }

  /**
   * Appends a ring whose bounds are already computed from its scale; nothing is redrawn until the
   * next draw pass.
   */
  public void addRing(int centerX, int centerY, float scale, float alpha, boolean animar) {
    Ring ring = new Ring(centerX, centerY, scale, alpha, intrinsicWidth, intrinsicHeight);
    rings.add(ring);
  }
  public void setTextos(String titulo, String explicacao, String btn){
    this.tvTitulo.setText(titulo);
    this.tvExplicacao.setText(explicacao);
    this.btnOk.setText(btn);
  }
  public void setTextos(int titulo, int explicacao, int btn){
    this.tvTitulo.setText(titulo);
    this.tvExplicacao.setText(explicacao);
    this.btnOk.setText(btn);
  }
  /**
   * Any argument may be null to leave that view as it is.
   */
  public void setPosicoes(Posicao posTitulo, Posicao posExplicacao, Posicao posBnt){
    this.ajustarPosicaoOuRule(this.tvTitulo, posTitulo);
    this.ajustarPosicaoOuRule(this.tvExplicacao, posExplicacao);
    this.ajustarPosicaoOuRule(this.btnOk, posBnt);
  }
  /**
   * An explicit point wins over layout params: when p is set, Util.setPosXY places the view and
   * params are ignored; when both are null, only the gravity changes. Gravity is applied to
   * TextView instances, which includes btnOk because Button extends TextView. A Posicao built
   * without a gravity passes 0.
   */
  private void ajustarPosicaoOuRule(View viewTargetDestino, Posicao posicao){
    if(posicao == null || viewTargetDestino==null) return;
    if(posicao.p == null){
      if(posicao.params != null) viewTargetDestino.setLayoutParams(posicao.params);
    }else{
      Util.setPosXY(viewTargetDestino, posicao.p.x, posicao.p.y, false);
    }
    if(viewTargetDestino instanceof TextView){
      ((TextView) viewTargetDestino).setGravity(posicao.gravity);
    }
  }
  /**
   * tvTitulo, tvExplicacao and btnOk are null until a layout has been loaded by the first
   * constructor or carregarLayout, so these getters need that to have happened.
   */
  public int getIdTit(){
    return tvTitulo.getId();
  }
  public int getIdExp(){
    return tvExplicacao.getId();
  }
  public int getIdBtn(){
    return btnOk.getId();
  }

  /**
   * Direction flag flipped on each press. It starts true, so the first press runs the shrinking,
   * fading branch.
   */
  boolean ir = true;
  /**
   * For every ring, each ACTION_DOWN starts a 1000 ms fade, a 200 pixel horizontal move and a
   * scale change together. With ir false a ring goes from alpha 1 to 0.1 and scale 1 to 0.2 and
   * moves left; with ir true it reverses. The move starts from the current centre, so alternating
   * presses bring a ring back once each animation has ended. Every event returns true.
   */
  public boolean onTouchEventAloka(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      ir = !ir;
      for (Ring r : rings) {
        Animator alpha = r.getAlphaAnimator(ir ? 0.1f : 1, ir ? 1 : 0.1f, 1000, this);
        Animator transX = r.getTranslationXAnimator(ir ? 200 : -200, 1000, this);
        Animator scale = r.getScaleAnimator(ir ? 0.2f : 1f, ir ? 1f : 0.2f, 1000, this);
        r.iniciarAnimators(alpha, transX, scale);
      }
    }
    return true;
  }

  /**
   * Callback for the end of animarExibir.
   */
  public static interface AnimacaoListener{
    void onAnimacaoFinalizada();
  }
  /**
   * Fades the background and the texts together.
   */
  public void animarExibir(boolean exibir, AnimacaoListener listener){
    animarExibir(exibir, true, true, listener);
  }
  /**
   * Runs a 300 ms alpha fade on the whole view when animarFundo and animarTextos are both true, or
   * only on the title, explanation and button when just animarTextos is true. When animarTextos is
   * false, no fade starts and the listener is not called.
   */
  public void animarExibir(final boolean exibir, final boolean animarFundo, final boolean animarTextos, final AnimacaoListener animacaoListener){
    AlphaAnimation anim = new AlphaAnimation(exibir ? 0: 1, exibir? 1: 0);
    anim.setDuration(300);
    anim.setAnimationListener(new Util.AnimationListenerAdapterUtil() {
      @Override
      public void onAnimationEnd(Animation animation) {
        // When showing, the listener runs as soon as the fade ends.
        if(exibir){
          if (animacaoListener != null) animacaoListener.onAnimacaoFinalizada();
        }else {
          // When hiding, the faded views are made INVISIBLE at the end, because a view Animation
          // without fill-after returns them to full opacity once it finishes. The listener is
          // posted so it runs after that change.
          if (animarFundo && animarTextos) {
            setVisibility(View.INVISIBLE);
          } else if (animarTextos) {
            tvTitulo.setVisibility(View.INVISIBLE);
            tvExplicacao.setVisibility(View.INVISIBLE);
            btnOk.setVisibility(View.INVISIBLE);
          }
          post(new Runnable() {
            @Override
            public void run() {
              //Executar apenas quando a animacao for totalmente invisivel
              if (animacaoListener != null) animacaoListener.onAnimacaoFinalizada();
            }
          });
        }
      }
    });
    if(animarFundo && animarTextos) {
      // Visibility is set before the fade, so a view that was GONE or INVISIBLE can show its
      // fade-in.
      if(exibir) setVisibility(View.VISIBLE);
      startAnimation(anim);
    }else if(animarTextos){
      if(exibir){
        tvTitulo.setVisibility(View.VISIBLE);
        tvExplicacao.setVisibility(View.VISIBLE);
        btnOk.setVisibility(View.VISIBLE);
      }
      tvTitulo.startAnimation(anim);
      tvExplicacao.startAnimation(anim);
      btnOk.startAnimation(anim);
    }
  }

  /**
   * Where to put one of the overlay's views: an absolute point, layout params or neither, plus a
   * gravity for text views. ajustarPosicaoOuRule gives p precedence.
   */
  public static class Posicao{
    public PointF p;
    public LayoutParams params;
    public int gravity;

    public Posicao() {
      this(null, null);
    }
    public Posicao(LayoutParams params) {
      this(null, params);
    }
    public Posicao(LayoutParams params, int gravity) {
      this(null, params, gravity);
    }
    public Posicao(PointF p) {
      this(p, null);
    }
    public Posicao(PointF p, LayoutParams params) {
      this(p, params, 0);
    }
    public Posicao(PointF p, LayoutParams params, int gravity) {
      this.p = p;
      this.params = params;
      this.gravity = gravity;
    }
  }

  /**
   * Plain state for one highlight: its centre, scale, alpha and the screen area it last occupied.
   * The animators write these fields and invalidate bounds, and ShowCaseView reads them on its
   * next draw pass.
   */
  public static class Ring {
    /**
     * posicao X do centro do ring
     */
    public int   centerX;
    public int   centerY;
    /**
     * Multiplies the intrinsic drawable size; 1 draws the drawable at full size.
     */
    public float scale;
    /**
     * Used as the drawable opacity and, inverted, as the alpha of the centre circle paint.
     */
    public float alpha;
    /**
     * Area de tela onde a drawable ja esta redimensionada com base na scale<br>
     * usada para as atualizacoes do invalidate()
     */
    public Rect  bounds;

    /**
     * @param centerX   posicao X do centro do ring
     * @param centerY   posicao Y do centro do ring
     * @param scale     escala da drawable
     * @param alpha     opacidade da drawable (0f-1f)
     * @param width     width da drawable
     * @param height    height da drawable
     */
    public Ring(int centerX, int centerY, float scale, float alpha, int width, int height) {
      this.centerX = centerX;
      this.centerY = centerY;
      this.scale = scale;
      this.alpha = alpha;
      bounds = new Rect();
      // Bounds are computed at once, so the first draw pass already has an area to erase.
      calcularBounds(width, height);
    }
    /**
     * Recalcula a area de tela aonde a drawable esta posicionada
     *
     * @param width   largura da drawable a ser utilizada
     * @param height  altura da drawable a ser utilizada
     */
    private void calcularBounds(int width, int height) {
      // Halving with integer division drops odd pixels: a scaled width of 101 around centre 300
      // gives left 250 and right 350.
      final int scaledWidth = Math.round(width * scale);
      final int scaledHeight = Math.round(height * scale);
      bounds.set(centerX - scaledWidth / 2, centerY - scaledHeight / 2, centerX + scaledWidth / 2, centerY + scaledHeight / 2);
    }

    // Animation 1
    public Animator getTranslationXAnimator(int toX, int duration, final View parent){
      // Ends toX pixels from wherever the centre is when the animator is created. Example: a
      // centre at 300 with toX -200 runs from 300 to 100.
      int[] fromxToX = new int[] {centerX, centerX+toX};
      ValueAnimator translateAnimator = ValueAnimator.ofInt(fromxToX).setDuration(duration);
      translateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          centerX = (int) animation.getAnimatedValue();
          // bounds still holds the area from the last draw, so the invalidated region is where the
          // ring was, which the next pass erases.
          parent.invalidate(bounds);
        }
      });
      return translateAnimator;
    }

    // Animation 2
    public Animator getAlphaAnimator(float from, float to, int duration, final View parent){
      // Writes each animated value, between from and to, into alpha.
      ValueAnimator alphaAnimator = ValueAnimator.ofFloat(from, to).setDuration(duration);
      alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          alpha = (float) animation.getAnimatedValue();
          parent.invalidate(bounds);
        }
      });
      return alphaAnimator;
    }

    // Animation 3
    public Animator getScaleAnimator(float fromScale, float toScale, int duration, final View parent){
      // Changes only scale; bounds catch up when the ring is next drawn.
      ValueAnimator scaleAnimator = ValueAnimator.ofFloat(fromScale, toScale).setDuration(duration);
      scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          scale = (float) animation.getAnimatedValue();
          parent.invalidate(bounds);
        }
      });
      return scaleAnimator;
    }

    /**
     * Starts all given animators at the same moment in a new AnimatorSet and returns without
     * waiting for them.
     */
    public void iniciarAnimators(Animator... animators){
      AnimatorSet animatorSet = new AnimatorSet();
      animatorSet.playTogether(animators);
      animatorSet.start();
    }

  }
}
