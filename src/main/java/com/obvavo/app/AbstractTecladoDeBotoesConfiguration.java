/*
 * Configures a button-style accordion keyboard on top of the base keyboard configuration. init
 * builds the note-label styles for white and black buttons, a button collision detector and a
 * scaled screw bitmap. montarLayout adds background divider ImageViews to the keyboard view, and
 * posMontarLayout and height adjustments set their Y positions. Subclasses supply the divider
 * count, width and Y position, and whether centre screws appear. reconstruirLayout rebuilds the
 * layout across two layout passes, and onDraw overlays screws while desenharParafusos is set.
 * Volume and movement restrictions are delegated to shared objects reached through Util.aa().
 */
package com.obvavo.app;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.obvavo.app.util.Util;
import com.obvavo.free.R;

public abstract class AbstractTecladoDeBotoesConfiguration extends AbstractTecladoConfiguration {
    /**
     * Divider views added as children of the keyboard; criarDividers fills it and destruirLayout
     * detaches them and leaves an empty array rather than null, so later loops see zero elements.
     */
    public ImageView[] dividersBg;
    public abstract int getNumDividersBg();

    /**
     * Single shared array returned by getTodasRegiaoRegistro, so every caller gets the same
     * instance holding only TECLADO.
     */
    Registro.RegiaoRegistro[] regioesRegistroCache = new Registro.RegiaoRegistro[]{Registro.RegiaoRegistro.TECLADO};
    /**
     * Reused by desenharParafusos to receive the background padding, avoiding an allocation on
     * each draw.
     */
    Rect rCache = new Rect();

    /**
     * Read by onDraw; change it through setDesenharParafusos so the view is invalidated and
     * redrawn.
     */
    public boolean desenharParafusos = true;
    /**
     * Side length in pixels of the square screw bitmap, from 34dp, set in init and used to mirror
     * right-hand screw positions.
     */
    int tamParafuso;
    protected Bitmap bParafuso;

    public AbstractTecladoDeBotoesConfiguration(Teclado pTeclado) {
        super(pTeclado);
    }

    @Override
    public void init() {
        super.init();

        Resources resources = teclado.getResources();

        this.txtInfoBotaoBranco = new LayoutConfiguration.TextoExibirNotasInfo(
                resources.getDimension(R.dimen.tam_fonte_exibir_notas_tecla_branca),
                ContextCompat.getColor(teclado.getContext(),R.color.cor_texto_exibir_notas_tecla_branca),
                true, getTypeFaceDefaultBotoes(), false, "A",
                new PointF(1f, 0.89f), new PointF(0.5f, 0.5f)
        );

        // Reuses tamanhoUtilizadoFactor from the white-button style, so the white style must be
        // built first and both share that sizing.
        this.txtInfoBotaoPreto = new LayoutConfiguration.TextoExibirNotasInfo(
                resources.getDimension( R.dimen.tam_fonte_exibir_notas_tecla_preta),
                ContextCompat.getColor(teclado.getContext(),R.color.cor_texto_exibir_notas_tecla_preta),
                false, getTypeFaceDefaultBotoes(), false, "A#", txtInfoBotaoBranco.tamanhoUtilizadoFactor,
                new PointF(0.5f, 0.5f)
        );

        this.detectorColisao = new DetectorColisaoBotoes(new InterceptadorTecla(teclado),
                true, teclado);


        tamParafuso = Util.getDp(34);
        // The decoded resource is scaled with filtering to a tamParafuso square; every screw drawn
        // in desenharParafusos uses this one bitmap.
        bParafuso = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(resources, R.drawable.parafuso_tiny),
                tamParafuso, tamParafuso, true
        );

    }

    @Override
    public void montarLayout() {
        super.montarLayout();
        // Runs after the base layout; each divider is centred horizontally on getLarguraBg() when
        // created.
        criarDividers(getNumDividersBg());
    }

    @Override
    public void posMontarLayout() {
        super.posMontarLayout();
        // Only Y positions are set here and on each height adjustment; X was fixed at creation.
        atualizarPosicoesDividersBg();
    }

    /**
     * Allocates a new array and adds each new divider to the keyboard view, with width and height
     * chosen per index by the subclass hooks.
     */
    public void criarDividers(int pNumDividers) {
        this.dividersBg = new ImageView[pNumDividers];

        for (int i = 0; i < dividersBg.length; i++) {
            dividersBg[i] =  criarDivider(getLarguraDividerBg(i), getAlturaDividerBg(i));
            teclado.addView(dividersBg[i]);
        }

    }

    /**
     * Default height is 24dp for every index; subclasses may override per divider.
     */
    protected float getAlturaDividerBg(int idx) {return Util.getDp(24); }

    public void atualizarPosicoesDividersBg() {
        for (int i = 0; i < this.dividersBg.length; i++) {
            dividersBg[i].setY(getPosYDivider(i));
        }
    }

    @Override
    public int getLarguraExternaFaixaSkyboxBgBordas() {
        return Util.getDp(50);
    }

    @Override
    public AbstractComponenteSonorizador getView() {
        return teclado;
    }

    @Override
    public void onDuranteAjustarAltura(int pAlturaBotaoOrPosY) {
        super.onDuranteAjustarAltura(pAlturaBotaoOrPosY);
        atualizarPosicoesDividersBg();
    }

    protected abstract boolean exibirParafusoCentro();
    protected abstract float getLarguraDividerBg(int idx);
    protected abstract float getPosYDivider(int idx);

    @Override
    public GerenciadorLayout.AbstractRestricaoMovimento[] obterTodasRestricoes() {
        return Util.aa().actExt.tecladoDeBotoesCommons.
                obterTodasRestricoes();
    }

    @Override
    public float getPosicaoYDefault(int pNumRows, float pAlturaBotao,
                                    float pDistanciaVertical) {
        return Util.aa().actExt.
                tecladoDeBotoesCommons.
                getPosicaoYDefault(pNumRows, pAlturaBotao, pDistanciaVertical);
    }

    @Override
    protected void destruirLayout(Runnable pOnFinished) {
        // Dividers are detached from their parent before the array is emptied, then the base
        // teardown runs and receives the callback.
        for (ImageView divider : dividersBg) {
            Util.removerViewFromParent(divider);
        }
        dividersBg = new ImageView[0];
        super.destruirLayout(pOnFinished);
    }

    @Override
    protected void reconstruirLayout(final Runnable pOnFinished) {
        // Two chained layout waits: the first lets preMontarLayout take effect before sizes are
        // read, the second delays the callback until the rebuilt views have been laid out.
        preMontarLayout();

        getView().requestLayout();
        Util.chamarOnFimLayout(getView(), new Runnable() {
            @Override
            public void run() {
                // The border background height is reset to the rounded drawable height before
                // dividers are recreated and positioned.
                bgBordas.getLayoutParams().height = Math.round(getAlturaBgBordasDrawable());
                bgBordas.requestLayout();

                criarDividers(getNumDividersBg());

                montarLayout(false);//nao monta o background interno e skybox, pois a base bgInterno e bgSkybox
                //continua a mesma
                posMontarLayout();

                getView().requestLayout();
                Util.chamarOnFimLayout(getView(), new Runnable() {
                    @Override
                    public void run() {
                        // The callback is optional; null is skipped.
                        if (pOnFinished != null) {
                            pOnFinished.run();
                        }
                    }
                });

            }
        });
    }

    @Override
    public float getVolumeGlobal() {
        // Stored on the app-wide sound bank, so every reader of volumeGlobalTeclado sees the same
        // value.
        return Util.aa().soundBank.volumeGlobalTeclado;
    }

    @Override
    public void setVolumeGlobal(float pVol) {
        Util.aa().soundBank.volumeGlobalTeclado = pVol;
    }

    @Override
    public Registro.RegiaoRegistro[] getTodasRegiaoRegistro() {
        return regioesRegistroCache;
    }

    @Override
    public LayoutConfiguration.TextoExibirNotasInfo getTextoExibirNotasInfo(Botao pBotao, boolean pIsPress, boolean pComNotaNaTeclaBranca) {
        // Pressed with a note on the white key gives the white style, any other press gives the
        // black style, and a released button follows its own type; for example a released black
        // button gets txtInfoBotaoPreto.
        return (pIsPress && pComNotaNaTeclaBranca) ? txtInfoBotaoBranco :
                (pIsPress ? txtInfoBotaoPreto : pBotao.tipo.isTeclaPreta() ? txtInfoBotaoPreto :
                        txtInfoBotaoBranco);
    }

    @Override
    public int getLarguraSombraInternaBg() {
        int margemLeftBgInterno = getLarguraExternaFaixaSkyboxBgBordasVisivel()
                + getPaddingLeftRightInternoBgBordas();

        int margemRightBgInterno = getLarguraExternaFaixaSkyboxBgBordasVisivel()
                + getPaddingLeftRightInternoBgBordas();

        // Screen width minus the same margin on each side; for example screen 1080 with visible
        // strip 40 and padding 20 gives 1080 - 2 * 60 = 960.
        int larguraBgInterno = Util.getTamTela().x - (margemLeftBgInterno + margemRightBgInterno);

        return larguraBgInterno;
    }

    void desenharParafusos(Canvas canvas) {
        // rCache.top is the background's top padding; every screw's Y is offset from it.
        getView().getBackground().getPadding(rCache);

        int posXTopParafusosEsq = getLarguraExternaFaixaSkyboxBgBordasVisivel()
                + getPaddingLeftRightInternoBgBordas() - Util.getDp(5);

        // Mirrors the left screw so both sit the same distance from their edges; for example
        // screen 1080, left 50 and size 90 give 940.
        int posXTopParafusosDir = Util.getTamTela().x - posXTopParafusosEsq - tamParafuso;

        int margemTopParafusos = Util.getDp(15);

        canvas.drawBitmap(bParafuso, posXTopParafusosEsq, rCache.top + margemTopParafusos, null);
        canvas.drawBitmap(bParafuso, posXTopParafusosDir, rCache.top + margemTopParafusos, null);

        float alturaBg = getAlturaBg();

        if (exibirParafusoCentro()) {
            //espacadorInternoCentro
            float espIntCentro = alturaBg / 2f;

            float dDist = Util.getDp(4f);

            //evitar que o parafuso deste espelhamento (no espaco do centro do acordeao),
            //sobreponha o parafuso da parte superior (do acordeao)
            float dDistMax = Util.getDp(120);
            // Below 120dp of half-height the screws move inward by up to 65dp more; for example
            // half-height 60dp gives (1 - 0.5) * 65 = 32.5dp, so dDist is 36.5dp, added on the
            // left and subtracted on the right.
            if (espIntCentro < dDistMax) {
                dDist += Util.clamp(1f - espIntCentro / dDistMax, 0f, 1f) * Util.getDp(65);
            }

            //topEspacadorEsq
            canvas.drawBitmap(bParafuso, posXTopParafusosEsq + dDist, rCache.top + espIntCentro, null);

            canvas.drawBitmap(bParafuso, posXTopParafusosDir - dDist, rCache.top + espIntCentro, null);
        }

        // The bottom row sits above the inner bottom padding, one screw-size up from it.
        float topParafusosEmbaixo = alturaBg - getPaddingBottomInternoBgBordas() - tamParafuso;

        // Integer halving of the bitmap width rounds down for odd widths before the subtraction.
        float posXParafusoMetade = Util.getTamTela().x / 2f - bParafuso.getWidth() / 2;

        // Bottom-row side screws sit a quarter of the screen plus 20dp from the left, mirrored on
        // the right, with one centred between them.
        int posXParafusosMeioQuadranteEsq = Util.getTamTela().x / 4 + Util.getDp(20);
        int posXParafusosMeioQuadranteDir = Util.getTamTela().x - posXParafusosMeioQuadranteEsq - tamParafuso;

        canvas.drawBitmap(bParafuso, posXParafusosMeioQuadranteEsq, rCache.top + topParafusosEmbaixo, null);

        canvas.drawBitmap(bParafuso, posXParafusoMetade, rCache.top + topParafusosEmbaixo, null);

        canvas.drawBitmap(bParafuso, posXParafusosMeioQuadranteDir, rCache.top + topParafusosEmbaixo, null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (desenharParafusos) {
            desenharParafusos(canvas);
        }
    }

    public void setDesenharParafusos(boolean pDesenharParafusos) {
        this.desenharParafusos = pDesenharParafusos;

        // Invalidates so the change appears on the next draw.
        getView().invalidate();
    }

    /**
     * Drawable resources for pressed, released and highlighted states of white and black buttons,
     * and for the inner and border backgrounds.
     */
    @Override
    protected int getResDwbTeclaBrancaPress() {return R.drawable.botoneira_branca_press_um_tiny; }

    @Override
    protected int getResDwbTeclaBrancaSolta() {return R.drawable.botoneira_branca_solto_sem_sombra_um_tiny; }

    @Override
    protected int getResDwbTeclaBrancaPressHighlight() { return R.drawable.botoneira_branca_press_highlight_tiny; }

    @Override
    protected int getResDwbTeclaPretaPress() {return R.drawable.botoneira_preta_press_dois_tiny; }

    @Override
    protected int getResDwbTeclaPretaSolta() {return R.drawable.botoneira_preta_solto_sem_sombra_um_tiny; }

    @Override
    protected int getResDwbTeclaPretaPressHighlight() { return R.drawable.botoneira_preta_press_highlight_seis_tiny; }

    @Override
    public int getResIdDrawableBgInterno() {return R.drawable.bg_interno_teclado_de_botoes_dois_tiny; }

    @Override
    public int getResIdDrawableBgBordas() {return R.drawable.bg_bordas_teclado_com_skybox_grande_tiny;}

    protected int getResIdDrawableDividerBg() {return R.drawable.divider_teclado_dba;}
    /**
     * Width and height are rounded to whole pixels and FIT_XY stretches the image to fill them; X
     * centres the divider, for example background 1000 and divider 400 give x = 300, while Y is
     * set later by atualizarPosicoesDividersBg.
     */
    protected ImageView criarDivider(float pLarguraDividerBg, float pAlturaDivider) {
        ImageView ret = new ImageView(getView().getContext());
        ret.setImageResource(getResIdDrawableDividerBg());

        ret.setScaleType(ImageView.ScaleType.FIT_XY);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                Math.round( pLarguraDividerBg), Math.round(pAlturaDivider)
        );
        float x = getLarguraBg() / 2f - pLarguraDividerBg / 2f;
        ret.setX(x);

        ret.setLayoutParams(lp);
        return ret;
    }
}
