/*
 * Builds a floating balloon dialog with a title, content area and an arrow, adds it to the
 * activity's global root, and animates it open and closed. On large screens (Util.ehTela7Mais) it
 * fades in beside viewFocada, with the arrow on its right edge pointing at that view's vertical
 * center. On phones it slides up from below the screen. The constructor inflates and sizes the
 * dialog, then hands exibir(true, true) to Util.chamarOnFimLayout. Subclasses supply content
 * through setViewContent, and can override onFechouDeveDestruir or the title-side button.
 */
package com.obvavo.app.view;

import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import com.obvavo.app.GerenciadorLayout;
import com.obvavo.app.util.Util;
import com.obvavo.free.R;

public abstract class AbstractDialogBalaoArrow {
    String titulo;
    public View viewContent;
    public View viewFocada;
    public RelativeLayout rlConteudo, rlGlobalDialog;
    public ImageView ivArrow;
    public Button btnAoLadoTitulo;

    /**
     * Large screens use a fixed dimension resource; phones use the full screen width.
     */
    protected int getLarguraDefault() {
        return Util.ehTela7Mais() ?
                rlGlobalDialog.getResources().getDimensionPixelSize(R.dimen.larguraDefaultDialogBalaoArrow) :
                Util.getTamTela().x;
    }

    /**
     * Phones take 60% of the screen height, e.g. 1280 px gives Math.round(768.0) = 768; large
     * screens wrap the content.
     */
    protected int getAlturaDefault() {
        return Util.ehTela7Mais() ?
                ViewGroup.LayoutParams.WRAP_CONTENT :
                Math.round(Util.getTamTela().y * 0.6f);
    }

    public AbstractDialogBalaoArrow(Context ctx, View viewFocada, String titulo, String strBtnAoLadoTitulo) {
        this.viewFocada = viewFocada;
        this.titulo = titulo;

        final LayoutInflater inflater = LayoutInflater.from(ctx);
        // Passing rlRootGlobal as the parent with attachToRoot false still gives the inflated view
        // layout params, which the width and height assignments below depend on.
        rlGlobalDialog = (RelativeLayout) inflater.inflate(R.layout.dialog_balao_arrow, Util.aa().rlRootGlobal, false);
        rlConteudo = (RelativeLayout) rlGlobalDialog.findViewById(R.id.rlConteudo);
        ivArrow = (ImageView) rlGlobalDialog.findViewById(R.id.ivArrow);

        // Starting hidden matches the way each mode animates in: large screens fade in from alpha
        // 0, and phones slide up from below the screen.
        if (Util.ehTela7Mais())
            rlGlobalDialog.setAlpha(0);
        else
            rlGlobalDialog.setY(Util.getTamTela().y);

        rlGlobalDialog.getLayoutParams().width = getLarguraDefault();
        rlGlobalDialog.getLayoutParams().height = getAlturaDefault();
        rlGlobalDialog.requestLayout();

        if (titulo != null)
            ((TextView) rlGlobalDialog.findViewById(R.id.tvTitulo)).setText(titulo);
        else
            removerTitulo();

        // criarBtnAoLadoTitulo and getListenerBtnAoLadoTitulo are called from this constructor, so
        // subclass overrides run before the subclass's own fields are initialized.
        if (strBtnAoLadoTitulo != null) {
            btnAoLadoTitulo = criarBtnAoLadoTitulo(ctx, strBtnAoLadoTitulo);
            btnAoLadoTitulo.setOnClickListener(getListenerBtnAoLadoTitulo());

            rlGlobalDialog.addView(btnAoLadoTitulo);
        }

        Util.aa().addViewAoRootGlobal(rlGlobalDialog);
        Util.chamarOnFimLayout(rlGlobalDialog, new Runnable() {
            @Override
            public void run() {
                exibir(true, true);
            }
        });
    }

    /**
     * Puts the content view in place of the viewConteudoReplace placeholder at the same child
     * index. When there is a title, the content's layout params must be
     * RelativeLayout.LayoutParams so it can be anchored below the divider.
     */
    public void setViewContent(View viewContent) {
        this.viewContent = viewContent;
        View subView = rlConteudo.findViewById(R.id.viewConteudoReplace);
        int index = rlConteudo.indexOfChild(subView);

        Util.removerViewFromParent(subView);

        if (titulo != null) {
            RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) viewContent.getLayoutParams();
            rlParams.addRule(RelativeLayout.BELOW, R.id.divider);
        }
        rlConteudo.addView(viewContent, index);
    }

    private void removerTitulo() {
        Util.removerViewFromParent(rlGlobalDialog.findViewById(R.id.tvTitulo));
        Util.removerViewFromParent(rlGlobalDialog.findViewById(R.id.divider));
    }

    /**
     * The button's margin must be reduced by rlConteudo's right margin before that margin is
     * zeroed. Reversing the order would subtract 0 and leave the button offset.
     */
    void removerArrow() {
        Util.removerViewFromParent(ivArrow);

        if(btnAoLadoTitulo != null) {
            ViewGroup.MarginLayoutParams mlpBtnAoLadoTitulo = (ViewGroup.MarginLayoutParams) btnAoLadoTitulo.getLayoutParams();
            mlpBtnAoLadoTitulo.rightMargin -= ((ViewGroup.MarginLayoutParams) rlConteudo.getLayoutParams()).rightMargin;
        }

        ((ViewGroup.MarginLayoutParams) rlConteudo.getLayoutParams()).rightMargin = 0;
    }

    public void exibir(boolean abrir, boolean bloquearTouchs) {
        if (Util.ehTela7Mais())
            exibirTablet(abrir, bloquearTouchs);
        else
            exibirCelular(abrir, bloquearTouchs);
    }

    private void exibirCelular(final boolean abrir, final boolean bloquearTouchs) {
        exibirInner(abrir, bloquearTouchs);
    }

    /**
     * Before opening, the width is recomputed with getLarguraRlGlobal. The open animation is then
     * passed to Util.chamarOnFimLayout so that posicionarBalao reads sizes that include the new
     * width.
     */
    private void exibirTablet(final boolean abrir, final boolean bloquearTouchs) {
        if(bloquearTouchs)
            Util.aa().toquesPermitidos = false;

        // Ajustar a largura antes de posicionar o balão
        if(abrir) {
            rlGlobalDialog.getLayoutParams().width = getLarguraRlGlobal();
            rlGlobalDialog.requestLayout();
            Util.chamarOnFimLayout(rlGlobalDialog, new Runnable() {
                @Override
                public void run() {
                    exibirInner(abrir, bloquearTouchs);
                }
            });
        } else
            exibirInner(abrir, bloquearTouchs);
    }

    protected void posicionarBalao() {
        if(!Util.ehTela7Mais())
            return;

        // Util.loc is a shared array that obterPosicaoDesejadaArrow overwrites with the target's
        // screen location.
        Point posArrow = obterPosicaoDesejadaArrow(viewFocada, rlGlobalDialog.getWidth());

        // O X do dialog
        rlGlobalDialog.setX(posArrow.x);
        // X da seta
        ivArrow.setX(rlGlobalDialog.getWidth() - ivArrow.getWidth());

        // Y do dialog
        rlGlobalDialog.setY(calcularTopMarginDialog(viewFocada, rlGlobalDialog.getWidth(), rlGlobalDialog.getHeight()));
        // Together with the next line, this centers the arrow on the target's midpoint in dialog
        // coordinates. For example, with the target center at 500, dialog Y at 300 and an arrow 40
        // high, the arrow's Y is 500 - 300 - 20 = 180.
        float deltaYArrow = posArrow.y - (rlGlobalDialog.getHeight() / 2.0f) - rlGlobalDialog.getY();
        ivArrow.setY((rlGlobalDialog.getHeight() / 2.0f) - (ivArrow.getHeight() / 2.0f) + deltaYArrow);
    }

    protected void onPosAnimExibir(boolean abrir) {
    }

    private void exibirInner(final boolean abrir, final boolean bloquearTouchs) {
        if(bloquearTouchs)
            Util.aa().toquesPermitidos = false;

        if(abrir) {
            // Posicionar o dialog junto à view focada
            posicionarBalao();

            if (Util.ehTela7Mais()) {
                rlGlobalDialog.setAlpha(0);
            } else {
                rlGlobalDialog.setY(Util.getTamTela().y);
            }

            rlGlobalDialog.setVisibility(View.VISIBLE);
        }

        // On phones the dialog moves by its own height: up from the off-screen Y when opening, and
        // down when closing.
        ViewPropertyAnimatorCompat compat = ViewCompat.animate(rlGlobalDialog);

        if (Util.ehTela7Mais()) {
            compat.alpha(abrir ? 1.0f : 0);
        } else {
            compat.translationYBy(rlGlobalDialog.getHeight() * (abrir ? -1 : 1));
            compat.setInterpolator(Util.decelerateInterpolatorPlus);
        }

        compat.setDuration(GerenciadorLayout.DURACAO_ANIMACAO_DEFAULT)
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(View view) {
                        // Touches are restored only if this call blocked them. On close, the
                        // dialog is hidden and, by default, removed from its parent.
                        if(bloquearTouchs)
                            Util.aa().toquesPermitidos = true;

                        if(!abrir) {
                            rlGlobalDialog.setVisibility(View.GONE);
                            if(onFechouDeveDestruir())
                                destruir();
                        }
                    }
                }).start();
    }

    /**
     * When the default width would push the dialog's left edge off screen, the width shrinks by
     * that overflow. For example, with a default of 400, target x of 300 and margin 20, pos.x is
     * -120, so the width is 280 and the recomputed left edge lands at 0.
     */
    private int getLarguraRlGlobal() {
        int UM_TERCO_TELA = rlGlobalDialog.getResources().getDimensionPixelSize(R.dimen.larguraDefaultDialogBalaoArrow);

        Point pos = obterPosicaoDesejadaArrow(viewFocada, UM_TERCO_TELA);
        if(pos.x < 0)
            return UM_TERCO_TELA + pos.x; // Desconta o deslocamento em x

        return UM_TERCO_TELA;
    }

    /**
     * Returns x as the dialog's left edge, so that its right edge ends a margin's width before the
     * target's left side. y is the target's vertical center on screen.
     */
    private static Point obterPosicaoDesejadaArrow(View viewAlvo, int larguraDialog) {
        viewAlvo.getLocationOnScreen(Util.loc);

        int leftMarginDialog = Util.loc[0] - larguraDialog -
                Util.aa().getResources().getDimensionPixelSize(R.dimen.marginRightGlobalDialogAutoBass);

        // A seta aponta para o centro vertical da view
        Point posArrow = new Point(leftMarginDialog, Util.loc[1] + viewAlvo.getHeight() / 2);

        return posArrow;
    }

    public void destruir() {
        Util.removerViewFromParent(rlGlobalDialog);
    }

    public boolean onFechouDeveDestruir() {
        return true;
    }

    /**
     * The ideal top centers the dialog on the arrow's y, then is clamped into [0, screen height -
     * dialog height]. With a screen height of 1200 and a dialog height of 400, an arrow at y 100
     * gives -100, clamped to 0; an arrow at y 1100 gives 900, clamped to 800.
     */
    public static int calcularTopMarginDialog(View viewAlvo, int larguraDialog, int alturaDialog) {
        Point posArrow = obterPosicaoDesejadaArrow(viewAlvo, larguraDialog);
        int idealTopMarginDialog = posArrow.y -
                (alturaDialog / 2);

        return Math.max(0, Math.min(Util.getTamTela().y - alturaDialog, idealTopMarginDialog));
    }

    protected Button criarBtnAoLadoTitulo(Context ctx, String txt) {
        // Criar o botão em si
        Button botao = new Button(ctx);
        // Definir width e height
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                Math.round(ctx.getResources().getDimension(R.dimen.alturaBtnFecharAAStore)));
        // Right-aligned, with a right margin of the shadow padding plus 2 dp on large screens or 3
        // dp on phones, to clear the balloon's shadow.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.rightMargin = ctx.getResources().getDimensionPixelSize(R.dimen.paddingSombraBalaoRoundedAllDialogBalao) +
                Util.getDp(Util.ehTela7Mais() ? 2 : 3);
        layoutParams.topMargin = Util.getDp(Util.ehTela7Mais() ? 1 : 0);

        // Texto, tamanho e cor
        botao.setText(txt);
        botao.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        botao.setTextColor(ContextCompat.getColor(ctx, R.color.textosBrancosEmDialogs));
        // Atribuir width e height que definimos à view do botão
        botao.setLayoutParams(layoutParams);
        // Fonte
        botao.setTypeface(Util.getTypeFace("fonte_nova.ttf"));
        // Imagem de fundo
        botao.setBackground(ContextCompat.getDrawable(ctx, R.drawable.cling_button_bg));

        return botao;
    }

    /**
     * By default the title-side button forwards the click to the focused view.
     */
    public View.OnClickListener getListenerBtnAoLadoTitulo() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewFocada.performClick();
            }
        };
    }
}
