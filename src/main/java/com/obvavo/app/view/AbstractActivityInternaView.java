/*
 * A base for in-app screens shown as an animated dialog-style panel over the main layout. The
 * constructor builds the root view, sizes it from the screen and any visible banner, and creates a
 * close button that is added after layout. It then hands everything to the layout manager through
 * exibirViewComoDialog. Cancelling routes to onFechar, and each animation end routes to
 * onFimAnimacao. forcarFechar starts a close and parks a runnable that runs once, when the hide
 * animation ends. The constructor calls the overridable criarRootView, getTamanhoEMargens and
 * criarBtnFechar, so a subclass's own fields are not yet assigned when those overrides run.
 */
package com.obvavo.app.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.obvavo.app.GerenciadorLayout;
import com.obvavo.app.util.Util;
import com.obvavo.app.view.viewgroupsoverlap.FrameLayoutHasOverlap;
import com.obvavo.free.R;

public abstract class AbstractActivityInternaView {
    public View contentView;
    public ViewGroup rootView;
    public enum TipoActivityInterna{AA_STORE, CONFIGURACOES_GERAIS, DASHBOARD}
    public TipoActivityInterna tipo;
    public Button btnFechar;
    /**
     * Set to true by onFechar once the layout manager has been asked to destroy this screen.
     */
    public boolean isFinished = false;
    /**
     * Returned when the panel is shown. forcarFechar needs it to close that same panel.
     */
    GerenciadorLayout.AnimarViewComoDialogHolder animarViewComoDialogHolder;
    /**
     * Runs once after the next hide animation and is then cleared.
     */
    public Runnable onFimAnimForcarFecharListener;


    public AbstractActivityInternaView(final Context c, TipoActivityInterna tipo) {
        this.tipo = tipo;
        int id = Util.generateViewId();
        rootView = criarRootView(c);
        rootView.setId(id);
        // A clickable root consumes touches, so taps on empty parts of the panel do not fall
        // through to the views beneath it.
        rootView.setClickable(true);
        final Pair<Point, int[]> pairTamEMargens = getTamanhoEMargens();
        Point tam = pairTamEMargens.first;
        int[] margens = pairTamEMargens.second;
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(tam.x, tam.y, Gravity.TOP);
        params.setMargins(margens[0], margens[1], margens[2], margens[3]);
        rootView.setLayoutParams(params);
        rootView.setBackgroundResource(R.drawable.bg_dialog_rounded_all_new);
        btnFechar = criarBtnFechar(c);
        // The close button is only added after the root view has been laid out
        Util.chamarOnFimLayout(rootView, new Runnable() {
            @Override
            public void run() {
                if (btnFechar != null) {
                    rootView.addView(btnFechar);
                }
            }
        });
        int paddingHorizontalDp = Util.getDp(0);
        rootView.setPadding(rootView.getPaddingLeft() + paddingHorizontalDp, rootView.getPaddingTop(), rootView.getPaddingRight() + paddingHorizontalDp, rootView.getPaddingBottom());
        // The close button goes in as the cancel control. Cancelling calls onFechar, and the end
        // of every show or hide animation calls onFimAnimacao with the direction.
        animarViewComoDialogHolder = Util.aa().gl.exibirViewComoDialog(rootView, null, btnFechar, null, true, true, true, new Util.AlertDialogAALiestenerAdapter() {
            @Override
            public void onNegativeOrCanceled() {
                onFechar();
            }

            @Override
            public void onFimAnimDialog(boolean forShow) {
                onFimAnimacao(forShow);
            }
        });
    }

    /**
     * Acts only on the hide direction. Clearing the listener after running it keeps a later hide
     * from running it again.
     */
    protected void onFimAnimacao(boolean forShow) {
        if (!forShow) {
            if (onFimAnimForcarFecharListener != null) {
                onFimAnimForcarFecharListener.run();
                onFimAnimForcarFecharListener = null;
            }
        }
    }

    protected ViewGroup criarRootView(Context c) {
        return new FrameLayoutHasOverlap(c);
    }

    /**
     * The listener is stored after the close request. onFimAnimacao picks it up when the closing
     * animation reports its end. Passing null means nothing extra runs.
     */
    public void forcarFechar(Runnable onFimAnimForcarFecharListener) {
        Util.aa().gl.fecharCancelarViewComoDialog(animarViewComoDialogHolder);
        this.onFimAnimForcarFecharListener = onFimAnimForcarFecharListener;
    }


    /**
     * The margins depend on the screen class. An exactly-7-inch screen gets 50 dp at the sides and
     * 25 dp at top and bottom, a larger one 150 dp and 100 dp, and any other 0. With the main
     * banner showing, the top margin grows to at least the banner height. The bottom margin then
     * shrinks by the banner's excess but never below 25, which is raw pixels rather than dp. For
     * example, bottom 40 px and banner 100 px give max(40 - 60, 25) = 25.
     */
    public Pair<Point, int[]> getTamanhoEMargens() {
        int marginLeft;
        int marginTop;
        int marginRight;
        int marginBottom;

        marginLeft = marginRight = Util.getDp(Util.ehTelaExatamente7() ? 50 : Util.ehTela7Mais() ? 150 : 0);
        marginTop = marginBottom = Util.getDp(Util.ehTelaExatamente7() ? 25 : Util.ehTela7Mais() ? 100 : 0);

        if (Util.aa().gerenciadorAds.isBannerTelaPrincipalAdicionadoEExibindo()) {
            int h1 = Util.aa().gerenciadorAds.lContainerBannerTelaPrincipal.getHeight();
            marginTop = Math.max(marginTop, h1);
            final int paddingSupKb = 25;
            if (h1 > marginBottom) {
                marginBottom = Math.max(marginBottom - (h1 - marginBottom), paddingSupKb);
            }
        }
        int[] margens = new int[]{marginLeft, marginTop, marginRight, marginBottom};
        Point tam = calcTamFromMargins(marginLeft, marginTop, marginRight, marginBottom);
        return new Pair<>(tam, margens);
    }


    /**
     * The size is the screen size minus the margins on each axis. A 1080x1920 screen with top 150
     * and bottom 25 gives a height of 1920 - 175 = 1745.
     */
    protected Point calcTamFromMargins(int marginLeft, int marginTop, int marginRight, int marginBottom) {
        return new Point(Util.getTamTela().x - (marginLeft + marginRight), Util.getTamTela().y - (marginTop + marginBottom));
    }

    /**
     * Builds a white X button pinned to the top-right corner, with its size taken from dimension
     * resources and a few dp of margin that depend on screen size.
     */
    protected Button criarBtnFechar(Context c) {
        Button btnFechar = new Button(c);
        FrameLayout.LayoutParams fabParams = new FrameLayout.LayoutParams(
                Math.round(c.getResources().getDimension(R.dimen.larguraBtnFecharAAStore))
                , Math.round(c.getResources().getDimension(R.dimen.alturaBtnFecharAAStore))
                , Gravity.RIGHT | Gravity.TOP);
        fabParams.rightMargin = Util.getDp(Util.ehTela7Mais() ? 2 : 3);
        fabParams.topMargin = Util.getDp(Util.ehTela7Mais() ? 1 : 0);
        btnFechar.setText("X");
        btnFechar.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
        btnFechar.setTextColor(Color.WHITE);
        btnFechar.setLayoutParams(fabParams);
        btnFechar.setTypeface(Util.getTypeFace("fonte_nova.ttf"));

        // mutate gives this button its own drawable state, so the red colour filter does not tint
        // other users of the same drawable.
        Drawable fabBtnBg = ContextCompat.getDrawable(c, R.drawable.cling_button_bg).mutate();
        fabBtnBg.setColorFilter(Color.argb(255, 231, 0, 0), PorterDuff.Mode.SRC_IN);
        btnFechar.setBackground(fabBtnBg);

        return btnFechar;
    }

    /**
     * Asks the layout manager to remove this screen, then marks it finished.
     */
    protected void onFechar() {
        Util.aa().gl.destroyActivity(this);
        isFinished = true;
    }
}
