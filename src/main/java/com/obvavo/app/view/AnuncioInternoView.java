/*
 * Builds a clickable cross-promotion banner for one of three accordion apps, with style resources
 * picked from an AppIdentifier or a style attribute. Construction inflates a layout into this
 * view, applies the styles, and resizes the background and the icon shadow through nested
 * Util.chamarOnFimLayout callbacks. The last callback draws the whole view into a bitmap, removes
 * the children and uses the bitmap as the background, then hands onFimCriouEFlatou to
 * Util.chamarOnFimLayout. A click calls Util.iniciarPlayStoreApp with the stored appId.
 */
package com.obvavo.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvavo.app.util.AppIdentifier;
import com.obvavo.app.util.Util;
import com.obvavo.free.R;
import com.elberia.magictextviewgm.MagicTextView;

/**
 * Anuncio interno de outro app, com estilo escolhido conforme o AppIdentifier
 */
public class AnuncioInternoView extends ConstraintLayout {

    /**
     * Children from the inflated layout; tornarFlatBitmap removes them from this view.
     */
    View vBg, sombraIcn, vSS;
    ImageView ivIcn;
    MagicTextView tvTit, tvDesc;
    AppIdentifier appId;
    /**
     * Built once, in onDraw, and only before flattening.
     */
    Path pathTriangulo;

//=// INICIALIZAÇÃO

    public AnuncioInternoView(Context context, AppIdentifier appId) {
        // getStyleByAppId returns 0 for any app that is not one of the three accordions.
        this(context, null, getStyleByAppId(appId));
    }

    public AnuncioInternoView(Context context, int defaultStyle) {
        this(context, null, defaultStyle);
    }

    public AnuncioInternoView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        AppIdentifier appId = null;
        // Reverses getStyleByAppId so both constructor paths end with the same appId; any other
        // defaultStyle leaves it null.
        switch (defaultStyle) {
            case R.attr.AnuncioInternoViewStyleChromaticAcLoka:
                appId = AppIdentifier.chromaticButtonAccordion;
                break;
            case R.attr.AnuncioInternoViewStyleDBAloka:
                appId = AppIdentifier.diatonicButtonAccordion;
                break;
            case R.attr.AnuncioInternoViewStylePianoAc:
                appId = AppIdentifier.pianoAccordion;
                break;
        }
        init(null, appId);
    }

    void init(ViewGroup parent, AppIdentifier appId) {
        this.appId = appId;
        // Attaching to this view puts the layout's views directly inside the ConstraintLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.anuncio_interno_cross_promotion, this, true);
        vBg = findViewById(R.id.anuncio_interno_bg);
        vSS = findViewById(R.id.ss_anuncio_interno);
        ivIcn = findViewById(R.id.icnApp);
        tvTit = findViewById(R.id.tvNomeApp);
        tvDesc = findViewById(R.id.tvDescApp);
        sombraIcn = findViewById(R.id.sombraIcnApp);
        findViewById(R.id.sombras_laterais).setVisibility(VISIBLE);
        findViewById(R.id.badge).setVisibility(VISIBLE);
        // Picks five style resources; an appId that matches none leaves all of them 0.
        if (appId.equals(AppIdentifier.pianoAccordion)) {
            styleNomeApp = R.style.nomeAppPianoAcAnuncioInterno;
            styleDescApp = R.style.descPianoAcAnuncioInterno;
            styleSS = R.style.ssPianoAcAnuncioInterno;
            styleBg = R.style.bgPianoAcAnuncioInterno;
            styleIcn = R.style.icnPianoAcAnuncioInterno;
        } else if (appId.equals(AppIdentifier.diatonicButtonAccordion)) {
            styleNomeApp = R.style.nomeAppDBAAnuncioInterno;
            styleDescApp = R.style.descDBAAnuncioInterno;
            styleSS = R.style.ssDBAAnuncioInterno;
            styleBg = R.style.bgDBAAnuncioInterno;
            styleIcn = R.style.icnDBAAnuncioInterno;
        } else if (appId.equals(AppIdentifier.chromaticButtonAccordion)) {
            styleNomeApp = R.style.nomeAppChromaticAcAnuncioInterno;
            styleDescApp = R.style.descChromaticAcAnuncioInterno;
            styleSS = R.style.ssChromaticAcAnuncioInterno;
            styleBg = R.style.bgChromaticAcAnuncioInterno;
            styleIcn = R.style.icnChromaticAcAnuncioInterno;
        }
        // This runnable fires only at the end of the icon and shadow callback chain, so the bitmap
        // shows the finished, resized layout.
        aplicarEstiloAnuncio(new Runnable() {
            @Override public void run() {
                tornarFlatBitmap();
                invalidate();
                Util.chamarOnFimLayout(AnuncioInternoView.this, onFimCriouEFlatou);
            }
        });
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                Util.iniciarPlayStoreApp(AnuncioInternoView.this.appId);
            }
        });
    }
//=//

    static int getStyleByAppId(AppIdentifier appId) {
        if (appId.equals(AppIdentifier.pianoAccordion))
            return R.attr.AnuncioInternoViewStylePianoAc;
        else if (appId.equals(AppIdentifier.diatonicButtonAccordion))
            return R.attr.AnuncioInternoViewStyleDBAloka;
        else if (appId.equals(AppIdentifier.chromaticButtonAccordion))
            return R.attr.AnuncioInternoViewStyleChromaticAcLoka;
        else
            return 0;
    }

//=// DRAW

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Once flattened, the bitmap background drawn by super is the whole picture.
        if (wasFlatted) {
            return;
        }
        checkInicializarPathTriangulo();
    }

    void checkInicializarPathTriangulo() {
        if (pathTriangulo==null) {
            // Triangle with its apex hAlt above the bottom edge at the icon's horizontal centre
            // and its base on the bottom edge from cx - hLarg to cx + hLarg.
            float cx = ivIcn.getX()+ivIcn.getWidth()/2.0f;
            float hLarg = Util.getDp(25);
            float hAlt = Util.getDp(18);
            pathTriangulo = new Path();
            pathTriangulo.moveTo(cx, getHeight());
            pathTriangulo.rLineTo(hLarg, 0);
            pathTriangulo.rLineTo(-hLarg, -hAlt);
            pathTriangulo.rLineTo(-hLarg, hAlt);
            pathTriangulo.rLineTo(hLarg, 0);
            pathTriangulo.close();
        }
    }

//=// FLATANDO

    public boolean wasFlatted;
    public Runnable onFimCriouEFlatou;

    public void tornarFlatBitmap() {
        // Factors below 1 are raised by half, e.g. 0.5 becomes 0.75; 1 and above are used
        // unchanged.
        float sc = Util.getSmartScaleFactor();
        if (sc < 1)
            sc *= 1.5f;
        long ms = System.currentTimeMillis();
        BitmapDrawable flat = Util.flatViewDrawToBitmapDrawable(this, getResources(), sc, false);
        ms = System.currentTimeMillis()-ms;
        // Children are removed only after they have been drawn into flat; wasFlatted then makes
        // onDraw return early.
        removeAllViews();
        setBackground(flat);
        wasFlatted = true;
    }

//=// ESTILOS

    private void aplicarEstiloAnuncio(final Runnable onFimLayoutUltView) {
        Util.supremeApplyStyle(tvTit, styleNomeApp);
        // On API 19 and below, the chromatic accordion title gets 30 extra units of height once
        // its first height is known.
        if (Build.VERSION.SDK_INT<=19 && appId.isChromaticAc(false))
            Util.chamarOnFimLayout(tvTit , new Runnable() {
                @Override
                public void run() {
                    tvTit.getLayoutParams().height = tvTit.getHeight() + Util.getDp(30);
                    tvTit.requestLayout();
                }
            });
        Util.supremeApplyStyle(tvDesc, styleDescApp);
        Util.supremeApplyStyle(vSS, styleSS);
        aplicarBgResize(styleBg);
        aplicarIcnStyle(styleIcn, onFimLayoutUltView);
    }

    /**
     * Style resource ids, set in init before aplicarEstiloAnuncio reads them.
     */
    private int styleNomeApp, styleDescApp, styleSS, styleBg, styleIcn;

    private void aplicarIcnStyle(int style, final Runnable onFimLayoutUltView) {
        Util.supremeApplyStyle(ivIcn, style);
        // Runs in order: the icon is styled, then the shadow is laid out again, then the shadow is
        // set to the icon size plus 140 on each axis, and the final runnable waits for that
        // layout.
        Util.chamarOnFimLayout(ivIcn , new Runnable() {
            @Override
            public void run() {
                sombraIcn.requestLayout();
                Util.chamarOnFimLayout(sombraIcn , new Runnable() {
                    @Override
                    public void run() {
                        sombraIcn.getLayoutParams().width = ivIcn.getWidth() + Util.getDp(140);
                        sombraIcn.getLayoutParams().height = ivIcn.getHeight() + Util.getDp(140);
                        sombraIcn.requestLayout();
                        Util.chamarOnFimLayout(sombraIcn , onFimLayoutUltView);
                    }
                });
            }
        });
    }

    private void aplicarBgResize(int style) {
        Util.supremeApplyStyle(vBg, style);
        requestLayout();
        Util.chamarOnFimLayout(this , new Runnable() {
            @Override
            public void run() {
                // Background width follows the drawable's aspect ratio at this view's height: a
                // 600x200 drawable at height 150 gives width 450.
                float whRatio = (float)vBg.getBackground().getIntrinsicWidth()/
                        (float)vBg.getBackground().getIntrinsicHeight();
                float h = getHeight();
                float w = h * whRatio;
                vBg.getLayoutParams().width = Math.round(w);
                vBg.getLayoutParams().height = Math.round(h);
                vBg.requestLayout();
            }
        });
    }
}
