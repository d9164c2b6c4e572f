/*
 * A base for dialogs that share one inflated layout: a title at the top and buttons along the
 * bottom edge. Subclasses say which views act as OK, cancel and neutral, and whether touching
 * outside dismisses the dialog. exibir shows or hides the dialog through the layout manager and
 * routes the button callbacks to the abstract onBtn methods. The constructor calls the overridable
 * init before setting the title, so an override must call super.init first for root and tvTitulo
 * to exist.
 */
package com.obvavo.app.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obvavo.app.GerenciadorLayout;
import com.obvavo.app.util.Util;
import com.obvavo.free.R;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractDialog {
    public ViewGroup root;
    public RectF pIntercept = new RectF();
    /**
     * Buttons in the order they were added. The last one is re-anchored when the next is added.
     */
    public List<View> btns = new ArrayList<>();
    public TextView tvTitulo;
    /**
     * Set on each show and passed back to removerViewComoDialog on hide. It stays null if the
     * dialog has never been shown.
     */
    GerenciadorLayout.AnimarViewComoDialogHolder animHolder;

    public AbstractDialog(String strTit, int w, int h) {
        init(w, h);
        tvTitulo.setText(strTit);
    }

    protected void init(int w, int h) {
        // Passing the parent with attachToRoot false gives the root layout params of that parent's
        // type without adding it, so the width and height edits below have params to change.
        root = (ViewGroup) LayoutInflater.from(Util.aa().getApplicationContext()).inflate(R.layout.layout_content_abstract_dialog, Util.aa().rlRootGlobal, false);
        // A MATCH_PARENT width keeps both dimensions from the layout, so h is ignored in that
        // case.
        if (w != ViewGroup.LayoutParams.MATCH_PARENT) {
            root.getLayoutParams().width = w;
            root.getLayoutParams().height = h;
        }
        tvTitulo = (TextView) root.findViewById(R.id.tvTitDialog);
    }


    /**
     * Every button spans the width and sits on the bottom edge. From the second button on, a 1 dp
     * divider is centred horizontally. The previous button is bounded left of it and the new one
     * right of it, so two buttons split the bottom into halves.
     */
    protected TextView addButton(String tit) {
        Context c = root.getContext();
        Resources res = root.getResources();
        TextView tv = new TextView(c);
        tv.setId(Util.generateViewId());

        RelativeLayout.LayoutParams rlLayoutParamsDividerBottom = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, res.getDimensionPixelSize(R.dimen.alturaBtnCancelarDialogPlayback));
        rlLayoutParamsDividerBottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // From the second button on, a vertical divider separates it from the previous one
        if (!btns.isEmpty()) {
            ImageView iv = new ImageView(c);
            iv.setId(Util.generateViewId());
            iv.setScaleType(ImageView.ScaleType.FIT_XY);

            // The divider takes the same height as the button row.
            RelativeLayout.LayoutParams rlLayoutParamsDividerVertical = new RelativeLayout.LayoutParams(Util.getDp(1), rlLayoutParamsDividerBottom.height);
            rlLayoutParamsDividerVertical.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rlLayoutParamsDividerVertical.addRule(RelativeLayout.CENTER_HORIZONTAL);
            Drawable divDr = ContextCompat.getDrawable(c, R.drawable.divider_listview_vertical);

            iv.setBackground(divDr);
            root.addView(iv, rlLayoutParamsDividerVertical);
            RelativeLayout.LayoutParams rlLayoutParamsUltimoBtn = (RelativeLayout.LayoutParams) btns.get(btns.size() - 1).getLayoutParams();
            rlLayoutParamsUltimoBtn.addRule(RelativeLayout.LEFT_OF, iv.getId());

            rlLayoutParamsDividerBottom.addRule(RelativeLayout.RIGHT_OF, iv.getId());
        }

        tv.setGravity(Gravity.CENTER);
        tv.setBackground(ContextCompat.getDrawable(c, R.drawable.list_selector_background));
        tv.setText(tit);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.textSizeTituloEBotoesDialogPlayRec));
        tv.setTextColor(ContextCompat.getColor(c, R.color.textosBrancosEmDialogsFundoEsmaecido));
        tv.setTypeface(tv.getTypeface(), Typeface.BOLD);

        tv.setLayoutParams(rlLayoutParamsDividerBottom);

        root.addView(tv);

        btns.add(tv);

        return tv;
    }

    /**
     * Counts as showing only when the root exists, is attached to a parent and is VISIBLE.
     */
    public boolean isShowing() {
        return root != null && root.getParent() != null && root.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns true only when the request would change the current state, so repeated show or hide
     * calls do nothing.
     */
    protected boolean checkPodeExibir(boolean exibir) {
        return exibir != isShowing();
    }

    public void exibir(boolean exibir) {
        if (checkPodeExibir(exibir)) {
            if (exibir) {
                animHolder = Util.aa().gl.exibirViewComoDialog(root, getBtnOk(), getBtnCancelar(), getBtnNeutro(), true, true, permitirTouchOutside(), new Util.AlertDialogAALiestenerAdapter() {

                    @Override
                    public void onPositive() {
                        AbstractDialog.this.onBtnOk();
                    }

                    @Override
                    public void onNegativeOrCanceled() {
                        AbstractDialog.this.onBtnCancelar();
                    }

                    @Override
                    public void onNeutral() {
                        AbstractDialog.this.onBtnNeutro();
                    }
                });
            } else {
                // Hides using the holder from the most recent show.
                Util.aa().gl.removerViewComoDialog(animHolder, null);
            }
        }
    }

    protected abstract View getBtnNeutro();

    protected abstract View getBtnOk();

    protected abstract void onBtnNeutro();

    protected abstract void onBtnOk();

    protected abstract void onBtnCancelar();

    protected abstract View getBtnCancelar();

    protected abstract String getNomePastaArquivos();

    /**
     * Passed to exibirViewComoDialog as the flag for dismissing on outside touches.
     */
    protected abstract boolean permitirTouchOutside();

}
