/*
 * Shows a bar inflated from a layout, with a message and up to two optional buttons, adds it to a
 * global root view and slides it in from below once it has been laid out. The bar leaves by
 * sliding down and detaching, either when a button is clicked or, with auto clearing on, after a
 * delay. Cancelling the timeout runnable at removal keeps the two paths from both running.
 * SnackbarManager keeps a reference to the current bar and, when asked for a new one, waits for
 * the current bar's exit before building the next.
 */
package com.obvavo.app.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.obvavo.app.util.Util;
import com.obvavo.free.R;

public class SnackbarCompat {
  /**
   * Shared by every bar for both the slide in and the slide out.
   */
  static final         Interpolator  FAST_OUT_SLOW_IN_INTERPOLATOR = new FastOutSlowInInterpolator();
  static final int ANIMATION_DURATION                      = 250;
  /**
   * Delay in ms before an auto-cleared bar starts to leave; the int overload of criar uses it.
   */
  public static final  int  LONG_DURATION_MS                       = 2750;
  private static final int  SHORT_DURATION_MS                      = 1500;
  public        ViewGroup rlRoot;
  public        TextView  tvMsg;
  public        Button    btnAction;
  public        Button    btnActionExtraEsq;
  /**
   * Runs after the bar has been detached; SnackbarManager uses it to drop its reference.
   */
  private Runnable onRemovidaListener;

  /**
   * Private, so bars are built through SnackbarManager. A null strBtn or strBtnExtraEsqOpcional
   * removes that button from the inflated layout and leaves btnAction or btnActionExtraEsq null.
   */
  private SnackbarCompat(Context ctx, String msg, String strBtn, final String strBtnExtraEsqOpcional, boolean autoLimpar, long duration, Runnable onRemovidaListener, final Runnable onClickListenerBtnNormal, final Runnable onClickListenerBtnExtraEsqOpcional) {
    this.onRemovidaListener = onRemovidaListener;
    // Inflated with the global root as parent but not attached, so its layout params fit that
    // root; addViewAoRootGlobal attaches it further down.
    rlRoot = (ViewGroup) LayoutInflater.from(ctx).inflate(R.layout.sanckbarcompat, Util.aa().rlRootGlobal, false);
    tvMsg = (TextView) rlRoot.findViewById(R.id.tvMsg);
    if(strBtn!=null){
      btnAction = confBtn(R.id.btnAction, strBtn, onClickListenerBtnNormal);;
    }else{
      Util.removerViewFromParent(rlRoot.findViewById(R.id.btnAction));
    }
    if(strBtnExtraEsqOpcional!=null){
      btnActionExtraEsq = confBtn(R.id.btnActionEsqExtra, strBtnExtraEsqOpcional, onClickListenerBtnExtraEsqOpcional);;

      // When both buttons are shown, the main one gets a 4 dp left margin and an icon drawn to its
      // left at the icon's intrinsic size.
      if(btnAction != null){
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)btnAction.getLayoutParams();
        params.leftMargin = Util.getDp(4);
        Drawable icnGratis = ContextCompat.getDrawable(Util.appCtx(), R.drawable.icn_video_reg_bloqueado_um_tiny);
        icnGratis.setBounds(0, 0, Math.round(icnGratis.getIntrinsicWidth()*1f), Math.round(icnGratis.getIntrinsicHeight()*1f));
        btnAction.setCompoundDrawables(icnGratis, null, null, null);
      }

      btnActionExtraEsq.setTextColor(Color.WHITE);
      btnActionExtraEsq.setPaintFlags(btnActionExtraEsq.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
      btnActionExtraEsq.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
    }else{
      Util.removerViewFromParent(rlRoot.findViewById(R.id.btnActionEsqExtra));
    }
    tvMsg.setText(msg);


    Util.aa().addViewAoRootGlobal(rlRoot);
    // The slide-in waits for layout because it starts at a translationY equal to the bar height,
    // which is 0 before the bar has been measured.
    Util.chamarOnFimLayout(rlRoot, new Runnable() {
      @Override
      public void run() {
        animar(true, null);
      }
    });
    // removerSnackbarTimeoutRunnable is set by a field initialiser, so it already exists when the
    // constructor body posts it.
    if(autoLimpar)rlRoot.postDelayed(removerSnackbarTimeoutRunnable, duration);
  }

  /**
   * A click dismisses the bar first and then passes the runnable to Util.dispatchRunnable, so the
   * callback runs while the exit animation is starting.
   */
  Button confBtn(int idRes, String title, final Runnable onClickListener){
    Button btn = (Button) rlRoot.findViewById(idRes);
    btn.setText(title);
    // Up to KitKat the button uses a drawable from the app; later versions take the theme's
    // selectableItemBackground.
    if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.KITKAT) {
      btn.setBackgroundResource(R.drawable.btn_dialog_aa);
    }else {
      TypedValue tv = new TypedValue();
      rlRoot.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, tv, true);
      btn.setBackgroundResource(tv.resourceId);
    }
    btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        removerSnackbarAnimando(null);
        Util.dispatchRunnable(onClickListener);
      }
    });
    return btn;
  }

  private Runnable removerSnackbarTimeoutRunnable = new Runnable() {
    @Override
    public void run() {
      removerSnackbarAnimando(null);
    }
  };

  /**
   * Cancels any pending timeout, so a click or a replacement does not trigger a second removal,
   * then slides the bar out. After the animation the bar is detached, onRemovidaListener runs, and
   * only then does fimAnim run. SnackbarManager depends on that order, so the reference it clears
   * is the old bar's and not the one fimAnim creates.
   */
  void removerSnackbarAnimando(final Runnable fimAnim){
    rlRoot.removeCallbacks(removerSnackbarTimeoutRunnable);
    animar(false, new Runnable() {
      @Override
      public void run() {
        Util.removerViewFromParent(rlRoot);
        if(onRemovidaListener != null)onRemovidaListener.run();
        if(fimAnim != null)fimAnim.run();
      }
    });
  }

  /**
   * Moves the bar along Y only. When entering, it jumps down by its own height and animates to 0;
   * when leaving, it animates from where it is to its height. onFimAnima runs when the animation
   * ends.
   */
  public void animar(final boolean entrando, final Runnable onFimAnima) {
    if (entrando) ViewCompat.setTranslationY(rlRoot, rlRoot.getHeight());
    ViewCompat.animate(rlRoot)
        .translationY(entrando ? 0 : rlRoot.getHeight())
        .setInterpolator(FAST_OUT_SLOW_IN_INTERPOLATOR)
        .setDuration(ANIMATION_DURATION)
        .setListener(new ViewPropertyAnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(View view) {
            if (onFimAnima != null) onFimAnima.run();
          }
        }).start();
  }

  /**
   * Holds the current bar, so a new request removes the current one first.
   */
  public static class SnackbarManager{
    private SnackbarCompat snackbar;

    /**
     * A value of -1 for either id means no message text or no button. The bar clears itself after
     * LONG_DURATION_MS and has no extra left button.
     */
    public void criar(int stringResId, int btnActionTextId, final Runnable onBtnClick) {
      criar((stringResId!=-1) ? Util.appCtx().getString(stringResId) : null, (btnActionTextId!=-1) ? Util.appCtx().getString(btnActionTextId) : null, null, true, SnackbarCompat.LONG_DURATION_MS, onBtnClick, null);
    }
    public void criar(final String msg, final String strBtnAction, final String strBtnActionEsqOpcional, final boolean autoLimpar, final long duration, final Runnable onClickListenerBtnNormal, final Runnable onClickListenerBtnExtraEsqOpcional){
      // While a bar is showing, the new one is built only after the old one has slid out and been
      // detached.
      if(snackbar!=null){
        snackbar.removerSnackbarAnimando(new Runnable() {
          @Override
          public void run() {
            instanciarSnackbar(msg, strBtnAction, strBtnActionEsqOpcional, autoLimpar, duration, onClickListenerBtnNormal, onClickListenerBtnExtraEsqOpcional);
          }
        });
      }else{
        instanciarSnackbar(msg, strBtnAction, strBtnActionEsqOpcional, autoLimpar, duration, onClickListenerBtnNormal, onClickListenerBtnExtraEsqOpcional);
      }
    }

    private void instanciarSnackbar(String msg, String strBtnAction, final String strBtnActionEsqOpcional, boolean autoLimpar, long duration, final Runnable onClickListenerNormal, final Runnable onClickListenerBtnExtraEsqOpcional) {
      // The removal callback clears the reference, so getSnackbar returns null once the bar has
      // left.
      this.snackbar = new SnackbarCompat(Util.appCtx(), msg, strBtnAction, strBtnActionEsqOpcional, autoLimpar, duration, new Runnable() {
        @Override
        public void run() {
          snackbar = null;
        }
      }, onClickListenerNormal, onClickListenerBtnExtraEsqOpcional);
    }
    public SnackbarCompat getSnackbar(){
      return snackbar;
    }
  }
}
