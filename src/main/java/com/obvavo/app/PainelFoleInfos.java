/*
 * Builds the bellows info strip: a background image, a centred LCD frame showing the key and the
 * bellows direction, and its buttons. The AAStore button is always created, while the settings,
 * play/rec and tuning buttons are created only when Util.ehTela7Mais() is false. The constructor
 * adds the background and LCD to the given group, but play/rec and tuning go into
 * Util.aa().rlGlobalAccordion. Horizontal placement and button drawables are handed to
 * Util.chamarOnFimLayout on bg, because they read the LCD's final width. After that, setY places
 * everything vertically, bringTopFront restacks it, and the two alterarTexto methods update the
 * LCD text.
 */
package com.obvavo.app;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obvavo.app.util.Util;
import com.obvavo.app.view.viewgroupsoverlap.FrameLayoutHasOverlap;
import com.obvavo.app.view.viewgroupsoverlap.ImageViewHasOverlap;
import com.obvavo.free.R;
import com.elberia.fonts.Fonts;

import java.util.ArrayList;
import java.util.List;

/**
 * Painel de infos (LCD com tom e direção do fole) com os botões AAStore, configurações gerais,
 * afinação e play/rec.
 */
public class PainelFoleInfos {
    /**
     * Every created button is appended here in this order: AAStore, settings, play, rec, tuning.
     * setY gives each of them the same y, and bringTopFront raises them in this order.
     */
    public List<View> btnsPainelFoleInfos = new ArrayList<>();

    public FrameLayout lLcdInfos;
    public ToggleButton btnAfinacao;
    public Button btnAAStore;
    public ImageViewHasOverlap btnPlay, btnRec;

    public ImageViewHasOverlap bg;
    public Button btnConfiguracoesGerais; //somente em telas menores que 7"

    /**
     * Filled by the gl generator methods with the play/rec drawables, then read for the button
     * backgrounds and shared with addListenersPlayRec.
     */
    public AbstractPainelCentral.RepositorioDrawablesPlayRecHolder rdPlayRec = new AbstractPainelCentral.RepositorioDrawablesPlayRecHolder();;

    TextView tvValueKey;
    TextView tvValueBellows;

    public int alturaMinima;

    String strFechandoFole, strAbrindoFole;

    public PainelFoleInfos(Context ctx, VirtualViewGroup rl) {
        Resources r = ctx.getResources();
        // Same dimension as the bg height, but read as whole pixels.
        alturaMinima = r.getDimensionPixelSize(R.dimen.alturaMinPainelInfos);
        strFechandoFole = r.getString(R.string.txtFoleFechandoPainelFoleInfos);
        strAbrindoFole = r.getString(R.string.txtFoleAbrindoPainelFoleInfos);

        bg = new ImageViewHasOverlap(ctx);
        bg.setTag("bg painel fole infos");
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(r.getDimension(R.dimen.alturaMinPainelInfos)));
        bg.setLayoutParams(lp);
        bg.setScaleType(ImageView.ScaleType.FIT_XY);
        bg.setImageResource(R.drawable.bg_painel_fole_infos_skybox_tiny);
        rl.addView(bg);

        // Must run before ajustarPosicaoBotoes, which reads lLcdInfos' layout width to place the
        // buttons beside it.
        inicializarLCDInfos(ctx, rl);

        criarBtnAAStore(ctx);

        if (!Util.ehTela7Mais()) {
            criarConfiguracoesGerais(ctx);
            criarBtnsPlayRec(ctx);
            criarBtnAfinacao(ctx);
        }

        // Positioning is deferred through Util.chamarOnFimLayout instead of run here, and it uses
        // the LCD width computed at the end of inicializarLCDInfos.
        Util.chamarOnFimLayout(bg, new Runnable() {
            @
                    Override
            public void run() {
                ajustarPosicaoBotoes();
            }
        });
    }

    private void ajustarPosicaoBotoes() {
        /** Ajustar dinamicamente o btnAastore */
        PointF escalaPadrao = new PointF(1F, 1F);
        PointF multDw = new PointF(0.55f, Util.ehTela7Mais() ? 0.45f : 0.43F);
        // Builds a state list from the released and pressed backgrounds plus the AAStore mark. The
        // pressed state is scaled to 0.95, and multDw scales the mark inside the button's current
        // layout size.
        GerenciadorLayout.DrawablesBtn dBtnAastore = Util.criarBtnSelectorDrawableUtil(btnAAStore.getContext(), R.drawable.bg_btn_pcc_solto, R.drawable.bg_btn_pcc_press, R.drawable.marca_aastore_tiny, escalaPadrao, new PointF(escalaPadrao.x * 0.95f, escalaPadrao.y * 0.95f), multDw, multDw, 0, btnAAStore.getLayoutParams().width, btnAAStore.getLayoutParams().height, false);
        btnAAStore.setBackground(dBtnAastore.dStatelist);
        // Left edge = screen centre + half the LCD width + a gap. For example, a 1080 px screen
        // with a 600 px LCD gives 540 + 300 + gap, so the button starts just right of the LCD.
        btnAAStore.setX((Util.getTamTela().x / 2F) + ((lLcdInfos.getLayoutParams().width / 2F) + Util.getDp(Util.ehTela7Mais() ? 15 : 3)));


        /**Somente em telas menores que 7" */
        if (btnConfiguracoesGerais != null) {
            Util.aa().gl.gerarDwbBtnConfigGeraisPCCPainelFole(btnConfiguracoesGerais);
            // Right-aligns the settings button 10 dp from the screen edge.
            btnConfiguracoesGerais.setX(Util.getTamTela().x - btnConfiguracoesGerais.getLayoutParams().width - Util.getDp(10));
        }

        if (btnAfinacao != null) { //somente se != null (em telas 7"+ ele não é criado)
            Util.aa().gl.gerarDwbBtnPCCPainelFoleQuadrado(btnAfinacao, R.drawable.marca_afinacao_tiny);

            // Mirrors AAStore on the left of the LCD. The offset subtracts half the LCD width, the
            // gap and btnAAStore's layout width from the screen centre.
            btnAfinacao.setX(Util.getTamTela().x / 2F - ((lLcdInfos.getLayoutParams().width / 2F) + (btnAAStore.getLayoutParams().width) + Util.getDp(Util.ehTela7Mais() ? 15 : 3)));

        }


        // btnPlay and btnRec are created together, so this check covers both.
        if (btnPlay != null) {
            btnPlay.setX(Util.getDp(Util.ehTela7Mais() ? 10 : 10));

            Util.aa().gl.gerarDwbBtnPlayPCCPainelFole(btnPlay, rdPlayRec);
            btnPlay.setBackground(rdPlayRec.dwbsPlayOff.dStatelist);

            Util.aa().gl.gerarDwbBtnRecPCCPainelFole(btnRec, rdPlayRec);
            // Rec sits immediately right of Play, using Play's layout width.
            btnRec.setX(btnPlay.getX() + btnPlay.getLayoutParams().width);
            btnRec.setBackground(rdPlayRec.dwbsRecOff.dStatelist);

            // Called only after both drawable sets are in rdPlayRec, since the listeners share
            // that holder.
            Util.aa().gl.addListenersPlayRec(btnPlay, btnRec, rdPlayRec);
        }
    }

    private void inicializarLCDInfos(Context ctx, VirtualViewGroup rl) {
        lLcdInfos = new FrameLayoutHasOverlap(ctx);
        lLcdInfos.setBackgroundResource(R.drawable.lcd);
        // The 300 dp width is provisional; it is replaced after the texts are measured below.
        lLcdInfos.setLayoutParams(new FrameLayout.LayoutParams(Util.getDp(300), Util.getDp(48), Gravity.CENTER_HORIZONTAL));
        rl.addView(lLcdInfos);
        // The K margins frame the left column and the labels. The V values only set a bottom
        // margin, shared with the K bottom margin.
        final int mLeftLotwK = Util.getDp(Util.ehTela7Mais() ? 18 : 8);
        final int mTopLotwK = Util.getDp(Util.ehTela7Mais() ? 2 : 4);
        final int mRightLotwK = Util.getDp(10);
        final int mBottomLotwK = Util.getDp(Util.ehTela7Mais() ? .3f : 2);

        final int mLeftLotwV = 0;
        final int mTopLotwV = 0;
        final int mRightLotwV = 0;
        final int mBottomLotwV = mBottomLotwK;

        float textSize = 15;
        // Values are drawn at 1.5x (or 2x on 7"+) the 15 sp label size.
        float textScale = Util.ehTela7Mais() ? 2.0f : 1.5f;

        TextView tvLabelKey = criarTv(ctx, ctx.getString(R.string.txtLabelKeyPainelFoleInfos), Gravity.LEFT | Gravity.TOP, Gravity.LEFT | Gravity.TOP, textSize, mLeftLotwK, mTopLotwK, 0, 0);
        tvValueKey = criarTv(ctx, "Bb/Eb.GP", (Gravity.LEFT | Gravity.BOTTOM), (Gravity.LEFT | Gravity.BOTTOM), textSize * textScale, mLeftLotwK, mTopLotwV, mRightLotwV, mBottomLotwV);

        TextView tvLabelBellows = criarTv(ctx, ctx.getString(R.string.txtLabelBellowsPainelFoleInfos), Gravity.LEFT | Gravity.TOP, Gravity.LEFT | Gravity.TOP, textSize, mLeftLotwV, mTopLotwK, 0, 0);
        // The bellows value starts as the closing text until alterarTextoDirecaoFole is called.
        tvValueBellows = criarTv(ctx, strFechandoFole, (Gravity.LEFT | Gravity.BOTTOM), (Gravity.LEFT | Gravity.BOTTOM), textSize * textScale, mLeftLotwV, mTopLotwV, mRightLotwV, mBottomLotwV);

        lLcdInfos.addView(tvLabelKey);
        lLcdInfos.addView(tvValueKey);
        lLcdInfos.addView(tvLabelBellows);
        lLcdInfos.addView(tvValueBellows);

        /**Ajusta o posicionamento do label e valor do fole e a largura do LCD com base na largura dos textviews */


        final int larguraBellowsMedia01 = Util.medirLarguraTv(tvValueBellows, strFechandoFole);
        final int larguraBellowsMedia02 = Util.medirLarguraTv(tvValueBellows, strAbrindoFole);
        // The right column is sized to the widest of its label and both bellows texts, so
        // switching direction never overflows the LCD.
        final int maiorLarguraTvRight = Math.max(
                Util.medirLarguraTv(tvLabelBellows, tvLabelBellows.getText().toString()),
                Math.max(
                        larguraBellowsMedia01,
                        larguraBellowsMedia02
                )
        );
        // The key column is measured with a sample key string rather than the current placeholder.
        final int maiorLarguraTvLeft = Util.medirLarguraTv(tvValueKey, "Bb/Eb." + ctx.getString(R.string.txtLcdClubSystemAfinacao));

        // 40 dp on 7"+ screens, otherwise 8 + 7 = 15 dp.
        final int distanciaLabels = Util.getDp(Util.ehTela7Mais() ? 40 : 8 + 7);
        ((ViewGroup.MarginLayoutParams) tvLabelBellows.getLayoutParams())
                .leftMargin = mLeftLotwK + maiorLarguraTvLeft + distanciaLabels;
        ((ViewGroup.MarginLayoutParams) tvValueBellows.getLayoutParams())
                .leftMargin = mLeftLotwK + maiorLarguraTvLeft + distanciaLabels;

        // Example: margin 8 + key 120 + right column 140 + margin 10 + gap 15 = 293 px.
        lLcdInfos.getLayoutParams().width = mLeftLotwK + maiorLarguraTvLeft + maiorLarguraTvRight + mRightLotwK + distanciaLabels;
        // Layout params were changed after addView, so a new layout pass is requested.
        lLcdInfos.requestLayout();
    }

    /**
     * BTN AASTORE
     *
     * @param ctx
     */
    private void criarBtnAAStore(Context ctx) {
        // criarBtnBranco's result is cast to Button; the click only forwards a source tag to gl.
        btnAAStore = (Button) Util.aa().gl.criarBtnBranco(ctx, GerenciadorLayout.TipoEstiloBtnBranco.ESTILO_PAINEL_FOLE_INFOS_RETANGULAR, true, R.string.tooltipBtnAAStorePC, new View.OnClickListener() {
            @
                    Override
            public void onClick(View v) {
                Util.aa().gl.onBtnAAStoreClick("btn_aastore_painel_fole_infos");
            }
        });
        btnsPainelFoleInfos.add(btnAAStore);
    }

    /**
     * BTN CONFIGURAÇÕES GERAIS
     *
     * @param ctx
     */
    private void criarConfiguracoesGerais(Context ctx) {
        btnConfiguracoesGerais = (Button) Util.aa().gl.criarBtnBranco(ctx, GerenciadorLayout.TipoEstiloBtnBranco.ESTILO_PAINEL_FOLE_INFOS_RETANGULAR, true, R.string.tooltipBtnConfigScreenPC, new View.OnClickListener() {
            @
                    Override
            public void onClick(View v) {
                Util.aa().gl.onBtnConfiguracoesGeraisClick("btn_config_painel_fole_infos");
            }
        });
        btnsPainelFoleInfos.add(btnConfiguracoesGerais);
    }


    /**
     * BTN AFINAÇÃO (só é criado em telas menores que 7")
     *
     * @param ctx
     */
    private void criarBtnAfinacao(Context ctx) {
        //criação do botão
        btnAfinacao = new ToggleButton(ctx);
        // Tooltip text comes from a string resource, as for the other buttons.
        Util.setarTip(btnAfinacao, Util.aa(), R.string.tooltipBtnAfinacaoDBA);
        //layout params
        final int larguraSquare = ctx.getResources().getDimensionPixelSize(R.dimen.larguraBtnsPainelCentralCompacto);
        // The height is the compact button height plus a few dp, taller than the play/rec squares.
        final int alturaSquare = ctx.getResources().getDimensionPixelSize(R.dimen.alturaBtnsPainelCentralCompacto) + Util.getDp(Util.ehTela7Mais() ? 8 : 2);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(larguraSquare, alturaSquare);
        btnAfinacao.setLayoutParams(lp);
        // The on, off and current texts are all emptied so that only the background drawable
        // shows.
        btnAfinacao.setTextOn("");
        btnAfinacao.setTextOff("");
        btnAfinacao.setText("");
        // Casts Util.aa().PC to PainelCentralPrincipal; this throws ClassCastException if PC holds
        // another type.
        btnAfinacao.setOnCheckedChangeListener(((PainelCentralPrincipal) Util.aa().PC).abrirDialogAutoBassListener);
        Util.aa().rlGlobalAccordion.addView(btnAfinacao);

        btnsPainelFoleInfos.add(btnAfinacao);
    }

    private void criarBtnsPlayRec(Context ctx) {
        btnPlay = (ImageViewHasOverlap) criarBtnsPlayRecUtil(ctx, R.string.tooltipBtnPlayPC);
        btnRec = (ImageViewHasOverlap) criarBtnsPlayRecUtil(ctx, R.string.tooltipBtnRecPC);
    }

    /**
     * PLAY/REC
     * UTIL CRIAÇÃO
     */
    private View criarBtnsPlayRecUtil(Context ctx, int resIdTooltip) {
        ImageViewHasOverlap iV = new ImageViewHasOverlap(ctx);
        Util.setarTip(iV, Util.aa(), resIdTooltip);
        Resources r = ctx.getResources();
        final int larguraSquare = r.getDimensionPixelSize(R.dimen.larguraBtnsPainelCentralCompacto);
        final int alturaSquare = r.getDimensionPixelSize(R.dimen.alturaBtnsPainelCentralCompacto);
        iV.setLayoutParams(new FrameLayout.LayoutParams(larguraSquare, alturaSquare));
        iV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        btnsPainelFoleInfos.add(iV);
        Util.aa().rlGlobalAccordion.addView(iV);
        return iV;
    }

    /**
     * Builds an LCD-styled wrap-content TextView. gravity positions the view in the frame, and
     * gravityText aligns text inside it.
     */
    private TextView criarTv(Context ctx, String txtPlaceholder, int gravity, int gravityText, float textSize, int mLeftLotw, int mTopLotw, int mRightLotw, int mBottomLotw) {
        TextView tv = new TextView(ctx);
        tv.setText(txtPlaceholder);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        tv.setTypeface(Fonts.getTypeFace("ww_digital.ttf", ctx));
        tv.setTextColor(Color.BLACK);
        tv.setGravity(gravityText);
        // Squeezes the text horizontally to 90%.
        tv.setScaleX(0.9F);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravity);
        lp.leftMargin = mLeftLotw;
        lp.topMargin = mTopLotw;
        lp.rightMargin = mRightLotw;
        lp.bottomMargin = mBottomLotw;

        tv.setLayoutParams(lp);
        return tv;
    }

    /**
     * Background first, then the LCD, then the buttons, so the buttons end up on top.
     */
    public void bringTopFront(VirtualViewGroup rl) {
        //fundo
        rl.bringChildToFront(bg);

        //lcd infos
        rl.bringChildToFront(lLcdInfos);

        //btns
        for (View v : btnsPainelFoleInfos) {
            rl.bringChildToFront(v);
        }
    }

    /**
     * y is the bottom edge of the strip; the background's bottom is aligned to it. getHeight
     * values are 0 before the first layout.
     */
    public void setY(float y) {
        //fundo abaixo do painel fole
        bg.setY(y - bg.getHeight());

        //lcd infos
        final float marginTopLcdInfos = ((Util.ehTela7Mais() ? 0.35F : 0.30F) * lLcdInfos.getHeight());
        // Example: LCD height 48 on a smaller screen gives a margin of 14.4, so the top is y −
        // 62.4.
        lLcdInfos.setY(y - lLcdInfos.getHeight() - marginTopLcdInfos);

        //btns
        final float y2 = lLcdInfos.getY() + (lLcdInfos.getLayoutParams().height / 2F) + Util.getDp(2) - (btnAAStore.getHeight() / 2F);
        for (View v : btnsPainelFoleInfos) {
            v.setY(y2);
        }
    }

    public void alterarTextoDirecaoFole(boolean abrindo) {
        // Swaps between the two strings loaded in the constructor.
        tvValueBellows.setText(abrindo ? strAbrindoFole : strFechandoFole);
    }

    public void alterarTextoKey(Afinacao a) {
        // Formats the tuning with "." and the club-system text, the same parts used to size the
        // key column.
        String s = a.toUIString(".", tvValueKey.getContext().getString(R.string.txtLcdClubSystemAfinacao));
        tvValueKey.setText(s);
    }
}
