/*
 * Shows a lock icon or a circular countdown over an image, depending on how a subscription item is
 * unlocked. A caller assigns a subscription id and a CountdownHolder. On each draw, the view looks
 * the id up in the in-app manager and shows the lock drawable, the countdown or nothing.
 * CountdownHolder keeps the countdown's text, arc angle and bounds; setCountdown refreshes them,
 * and an AtualizarBoundsListener positions them at draw time.
 */
package com.obvavo.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.obvavo.app.inappbilling.SubInApp;
import com.obvavo.app.util.Util;
import com.obvavo.free.R;

import java.util.concurrent.TimeUnit;

public class CountdownLiberarSubinappView extends ImageView
{
  public Drawable            dCadeado;

  /**
   * Keeps countdown state apart from any view, so draw can paint into whatever View it is given.
   * paintsHolders must be set before draw, which reads it for every shape.
   */
  public static class CountdownHolder
  {
    public static class PaintsHolders
    {
      Paint pCountdownArcInner, pCountdownArcOuter;
      Paint pTxtCountdown;
      int   tamArc;
      
      public PaintsHolders(Paint pCountdownArcInner, Paint pCountdownArcOuter, Paint pTxtCountdown, int tamArc)
      {
        super();
        this.pCountdownArcInner = pCountdownArcInner;
        this.pCountdownArcOuter = pCountdownArcOuter;
        this.pTxtCountdown      = pTxtCountdown;
        this.tamArc             = tamArc;
      }
    }

    
    RectF               rCountdown       = new RectF();
    int                 startAngle       = 0;
    String              txtCountdown     = "";
    public AtualizarBoundsListener atualizarBoundsListener;
PaintsHolders paintsHolders;

public CountdownHolder(AtualizarBoundsListener atualizarBoundsListener, PaintsHolders paintsHolders)
    {
      // Without a listener, the default centres a square of side tamArc in the view: a 200x100
      // view with tamArc 40 gives left 80 and top 30.
      this.atualizarBoundsListener = atualizarBoundsListener==null ? new AtualizarBoundsListener(){

        @Override
        public float[] getLeftTop(View v, CountdownHolder countdownHolder)
        {
          float left = (v.getWidth()/2f -countdownHolder.paintsHolders.tamArc/2f);
          float top = v.getHeight()/2f -countdownHolder.paintsHolders.tamArc/2f;
          return new float[]{left, top};
        }} : atualizarBoundsListener;
      if (paintsHolders!=null)
        this.paintsHolders = paintsHolders;
    }
    
    /**
     * Corresponde ao onDraw: atualiza os limites do contador e desenha cada peça do contador
     * @param canvas
     * @param v A partir da  {@link View v} é possível se obter alguns dados como, width(), height() etc.
     */
    public void draw(Canvas canvas, View v)
    {

      atualizarBoundsCountdown(v);
      
      // Desenhar elementos
      canvas.drawCircle(rCountdown.centerX(), rCountdown.centerY(), paintsHolders.tamArc / 2f, paintsHolders.pCountdownArcOuter);
      canvas.save();
      // Rotating by -90 about the centre moves angle 0 from three o'clock to twelve. The arc from
      // startAngle to 360 therefore ends at the top and shrinks as startAngle grows.
      canvas.rotate(-90, rCountdown.centerX(), rCountdown.centerY());
      canvas.drawArc(rCountdown, startAngle, 360 - startAngle, false, paintsHolders.pCountdownArcInner);
      canvas.restore();
      float xText, yText;
      xText = rCountdown.centerX();
      // Ascent is negative, so subtracting half of ascent plus descent puts the text's vertical
      // middle on the circle's centre.
      yText = rCountdown.centerY() - (paintsHolders.pTxtCountdown.descent() + paintsHolders.pTxtCountdown.ascent()) / 2;

      canvas.drawText(txtCountdown, xText, yText, paintsHolders.pTxtCountdown);
    }

    /**
     * Invoca a função {@link CountdownHolder#atualizarBoundsListener}'s  {@link AtualizarBoundsListener#getLeftTop(View, CountdownHolder) getLeftTop} para atualizar os limites do contador
     * @param v A partir da  {@link View v} é possível se obter alguns dados como, width(), height() etc.
     */
    public void atualizarBoundsCountdown(View v)
    {
      float[] leftTop = atualizarBoundsListener.getLeftTop(v, this);
      rCountdown.set(leftTop[0], leftTop[1], leftTop[0] + paintsHolders.tamArc, leftTop[1] + paintsHolders.tamArc);
    }
    
    /**
     * @return True se o conteúdo do contador foi alterado
     */
    public boolean setCountdown(long value, long maxCountdown)
    {
      String oldTxtCountdown = txtCountdown;
      int oldStartAngle = startAngle;
      
      // Determinar as informações do contador
      long tempoRestante = value;
      long tempoRestanteMin = TimeUnit.MILLISECONDS.toMinutes(tempoRestante);
      
      // Above a minute, the text is whole minutes plus one with a prime mark; otherwise it is
      // plain seconds. For example, 90000 ms gives "2'" and 30000 ms gives "30".
      txtCountdown = tempoRestanteMin != 0 ? (TimeUnit.MILLISECONDS.toMinutes(tempoRestante + TimeUnit.MINUTES.toMillis(1)) + "'") : Long.toString(TimeUnit.MILLISECONDS.toSeconds(tempoRestante));
      // The angle is the elapsed share of maxCountdown in degrees: 90000 of 180000 gives 180,
      // leaving a half-circle arc.
      startAngle = Math.round((1 - tempoRestante / (float) maxCountdown) * 360);
      
      // Lets callers redraw only when the displayed text or angle actually changed.
      return !(oldStartAngle == startAngle) || !oldTxtCountdown.equals(txtCountdown); 
    }
  }
  
  public String                  subIdSku = null;

  public CountdownHolder countdownHolder;
  
  public interface AtualizarBoundsListener
  {

      float[] getLeftTop(View v, CountdownHolder countdownHolder);
  }

  /**
   * @param subIdSku           Null para não habilitar o modo 'countdown'
   */
  public void updateSubIdSkuCountdownHolder(String subIdSku, CountdownHolder countdownHolder)
  {
    this.subIdSku = subIdSku;
    this.countdownHolder = countdownHolder;
  }

  public CountdownLiberarSubinappView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init(context);
  }

  void init(Context context)
  {
    dCadeado = ContextCompat.getDrawable(context, R.drawable.icn_cadeado_ritmos_dois_tiny);
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    // Without a subscription id, the view behaves as a plain ImageView.
    if (subIdSku == null)
    {
      super.onDraw(canvas);
      return;
    }

    // Requires subInApps to hold an entry for subIdSku, since the lookup result is dereferenced
    // directly.
    SubInApp.TipoLiberacao tipoLiberacao = Util.aa().inAppManager.subInApps.get(subIdSku).liberado();
    if (tipoLiberacao.equals(SubInApp.TipoLiberacao.NAO_LIBERADO))
    {
      setImageDrawable(dCadeado);
      super.onDraw(canvas);
    }
    else if (tipoLiberacao.equals(SubInApp.TipoLiberacao.LIBERADO_TEMPORARIAMENTE))
    {
        // For a temporary unlock, only the countdown is painted: super.onDraw is skipped, and the
        // drawable is cleared afterwards.
        if (countdownHolder!=null)
            countdownHolder.draw(canvas, this);
      setImageDrawable(null);
    }
    else
      setImageDrawable(null);

  }

  public static Pair<String, Integer> getStrAngleCountdown(long value, long valueMax)
  {
    String strCountdown;
    Integer startAngleCountdown;
    long tempoRestante = value;
    long tempoRestanteMin = TimeUnit.MILLISECONDS.toMinutes(tempoRestante);
    // Uses the same text and angle rules as setCountdown, returned as a pair without storing
    // anything. toMinutes(t) + 1 equals toMinutes(t + one minute).
    strCountdown = (tempoRestanteMin != 0 ? tempoRestanteMin + 1 + "'" : Long.toString(TimeUnit.MILLISECONDS.toSeconds(tempoRestante)));
    startAngleCountdown = Math.round((1 - tempoRestante / (float) valueMax) * 360);
    return Pair.create(strCountdown, startAngleCountdown);
  }
}
