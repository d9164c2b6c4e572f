/*
 * Builds the right-hand dashboard panel. It holds a pager of song lists grouped by category, with
 * tabs, plus a row of four bottom toggle buttons. Each toggle owns a two-page pager and a title
 * that are created after the root view's layout callback fires. Pressing a toggle scrolls its
 * pager from the empty page 0 to the coloured page 1, closes any other open one, and fades the
 * song pager, tabs and heading out as the content slides in. When the left panel resizes,
 * atualizarPosicoesLarguraVirtual recomputes every x position against the width left over. init
 * must run before that method, and the deferred page creation must finish before buttons are
 * pressed.
 */
package com.obvavo.activity.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obvavo.activity.DashboardActivityInterna;
import com.obvavo.app.ScrollerCustomDuration;
import com.obvavo.app.tiles.CategoriaMusica;
import com.obvavo.app.tiles.MetaInfoMusica;
import com.obvavo.app.tiles.MusicaTiles;
import com.obvavo.app.util.Util;
import com.obvavo.app.view.AbstractActivityInternaView;
import com.obvavo.app.view.ColorTransitionPagerTitleViewWithBg;
import com.obvavo.app.view.SwippableVerticalViewPager;
import com.obvavo.app.view.viewgroupsoverlap.FrameLayoutHasOverlap;
import com.obvavo.free.R;
import com.elberia.magictextviewgm.MagicTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

public class PainelDirDashboard extends FrameLayoutHasOverlap {
    /**
     * Heading shown above the song pager; it fades together with vpMusicas while a content pager
     * is open.
     */
    TextView tvTit;
    View vSearch;
    View vNotification;
    /**
     * One holder per bottom button, always indexed 0..3; the index is also the idxPage used by the
     * button, its pager and the colour table in AdapterVPConteudoCentro.
     */
    PageConteudoHolder[] pagesConteudo = new PageConteudoHolder[4];
    /** Atributos do crop **/
    float tamViewPagerEsq;
    float tamEsqCollapsed;

    /**
     * Owning activity screen; it supplies the root view, the current left-panel width and the
     * right-panel width used for clipping.
     */
    public DashboardActivityInterna da;
    public MagicIndicator tpiMusicas;
    public ViewPager vpMusicas;
    View vSombraLvMusicas;
    /**
     * Set by the toggle listener: false only when one button was pressed while another was open,
     * true for a plain open or close.
     */
    boolean aplicarAlphaAtras = true;
    /**
     * A single instance shared by every buy button of every song list, so xy always holds the last
     * touch on any of them.
     */
    BtnComprarTouchListener btnComprarTouchListener = new BtnComprarTouchListener();
    private static class BtnComprarTouchListener implements OnTouchListener{
        int[] xy = new int[2];

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Records the touch in screen coordinates: the view's screen origin plus the offset
            // inside it. For example, a button at (600, 900) touched at (20, 10) gives xy = (620,
            // 910).
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                v.getLocationOnScreen(Util.loc);
                xy[0] = Util.loc[0] + (int)event.getX();
                xy[1] = Util.loc[1] + (int)event.getY();
                Util.log("onTouch() ACTION_DOWN, xy: ("+xy[0]+","+xy[1]+")");
            }
            // Returning false lets the button still receive its click; the click handler later
            // reads xy, which ACTION_DOWN has already filled for the same tap.
            return false;
        }
    };
    int idxPageConteudoAtual = -1;// QUando FOR -1, esta fechado

    /**
     * Panel sizes are read from dimension resources in pixels. The views themselves are only
     * looked up in init, after inflation.
     */
    public PainelDirDashboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        tamViewPagerEsq = context.getResources().getDimensionPixelSize(R.dimen.larguraPainelEsqDashboard);
        tamEsqCollapsed = context.getResources().getDimensionPixelSize(R.dimen.larguraPainelEsqColapsed);
    }

    /**
     * Must be called once the layout's children exist. It wires the song pager first, because the
     * content pagers created later copy vpMusicas' height and Y.
     */
    public void init(DashboardActivityInterna da){
        this.da = da;
        this.tvTit = (TextView)findViewById(R.id.tvTitDahsboardPainelDir);
        vSearch = findViewById(R.id.icnSearchDashboard);
        vNotification = findViewById(R.id.icnNotificationDashboard);
        vSombraLvMusicas = findViewById(R.id.fg_centro_painel_dir);

        inicializarVpMusicas();

        // The four pages are created in index order; the last one passes true so it gets no right
        // divider. Each index must match its slot in pagesConteudo, because listeners look the
        // holder up by that index.
        pagesConteudo[0] = instanciarPageConteudo(
                0,
                R.drawable.icn_progresso_dashboard_painel_dir_tiny,
                "Level 64",
                "Progresso",
                false,
                "Progresso",
                R.drawable.icn_minhas_musicas_dashboard_tiny);
        pagesConteudo[1] = instanciarPageConteudo(
                1,
                R.drawable.icn_moedas_dashboard_painel_dir_tiny,
                "250",
                "Moedas",
                false,
                "Moedas",
                R.drawable.icn_ajuda_dashboard_tiny);
        pagesConteudo[2] = instanciarPageConteudo(
                2,
                R.drawable.icn_desafios_dashboard_painel_dir_tiny,
                "1/60",
                "Desafios",
                false,
                "Desafios",
                R.drawable.icn_convidar_amigo_dashboard_tiny);
        pagesConteudo[3] = instanciarPageConteudo(
                3,
                R.drawable.icn_exercicios_dashboard_painel_dir_tiny,
                "",
                "Exercícios",
                true,
                "Exercícios",
                R.drawable.icn_configuracoes_dashboard_tiny);
    }

    /**
     * Creates the two-page content pager for one bottom button, places it over vpMusicas and keeps
     * the song pager's fade in step with its scroll. It reads vpMusicas' measured height and Y, so
     * it only runs from the deferred callback in instanciarPageConteudo.
     */
    private SwippableVerticalViewPager instanciarVpConteudo(final int idxPage) {
        final SwippableVerticalViewPager vp = new SwippableVerticalViewPager(getContext());
        vp.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Swiping stays disabled until the pager settles on page 1; onPageScrollStateChanged
        // enables it there.
        vp.setPagingEnabled(false);
        // Makes horizontal paging look vertical. translationX = -position*width cancels the normal
        // sideways shift, and translationY = position*height moves the page down instead. At
        // position 0.5 a page sits at x 0, half a height lower.
        ViewPager.PageTransformer pt = new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View view, float position) {
                view.setTranslationX(-position*view.getWidth());
                view.setTranslationY(position*view.getHeight());
            }
        };
        vp.setPageTransformer(true, pt);
        FrameLayout.LayoutParams pvp = new FrameLayout.LayoutParams(
                ViewPager.LayoutParams.MATCH_PARENT,
                vpMusicas.getHeight()
        );
        // The pager is matched to vpMusicas in both Y and height, so it covers the song list
        // exactly.
        vp.setY(vpMusicas.getY());// Para ficar na mesma posição que a vpMusicas
        addView(vp, pvp);
        vp.setAdapter(new AdapterVPConteudoCentro(idxPage));
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Util.log("onPageScrolled() position: "+position+", onPageScrolled: "+positionOffset+", positionOffsetPixels: "+positionOffsetPixels+", vp.getCurrentItem(): "+vp.getCurrentItem()+", vp.getVisibility(): "+Util.getVisibilityStr(vp.getVisibility()));

                float alpha;

                // While moving between page 0 and page 1, position is 0 and the offset rises from
                // 0 to 1, so alpha falls from 1 to 0 and the song list fades as the content
                // arrives. Settled on page 1, position is 1 with offset 0, which gives alpha 0.
                if(position == 0){
                  alpha = 1-positionOffset;
                }else{
                    alpha = positionOffset;
                }
                setAlphaVp(alpha);
            }

            @Override
            public void onPageSelected(int position) {
                // Read only for the log below; the branch re-reads the state.
                boolean checked = pagesConteudo[idxPage].btnBottom.bgBtn.isChecked();
                Util.log("onPageSelected()_ position: "+position+", btnsBottomPainelDir.get("+idxPage+").isChecked(): "+checked);

                // Landing on page 0 with the button still checked means the pager was swiped back.
                // The button is unchecked without firing its listener and without scrolling the
                // pager again.
                if(position == 0){

                    BtnBottomHolder btnBottom = pagesConteudo[idxPage].btnBottom;

                    if(btnBottom.bgBtn.isChecked()){
                        btnBottom.forcarSoltar(false, false);

                        vp.setPagingEnabled(false);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                String stateStr = state == ViewPager.SCROLL_STATE_IDLE ? "SCROLL_STATE_IDLE" : (
                        state == ViewPager.SCROLL_STATE_DRAGGING ? "SCROLL_STATE_DRAGGING" :
                        "SCROLL_STATE_SETTLING"
                );
                Util.log("onPageScrollStateChanged() state: "+stateStr+", vp.getCurrentItem(): "+vp.getCurrentItem()+", vp.getVisibility(): "+Util.getVisibilityStr(vp.getVisibility())+", vp.isPagingEnabled(): "+vp.isPagingEnabled());

                // Once scrolling stops: on page 0 the pager and its title are hidden, so they no
                // longer cover the song list; on page 1 paging is enabled, so the user can swipe
                // back.
                if(state == ViewPager.SCROLL_STATE_IDLE){
                    if(vp.getCurrentItem() == 0){
                        vp.setPagingEnabled(false);
                        vp.setVisibility(View.GONE);
                        pagesConteudo[idxPage].tvTitulo.setVisibility(View.GONE);
                    }else{
                        vp.setPagingEnabled(true);
                    }
                }

            }

            // The title always gets the inverse of alpha. The song pager, tabs and heading are
            // touched only by the pager of the most recently pressed button, so a pager that is
            // closing cannot bring them back.
            void setAlphaVp(float alpha) {
                PageConteudoHolder pc = pagesConteudo[idxPage];
                pc.tvTitulo.setAlpha(1-alpha);
                if(idxPage == idxPageConteudoAtual){
                    // Com mais de uma vp de conteudo visivel, esconde a vpMusicas
                    int numVisiveis = 0;
                    // Reads vp on every holder, so this assumes all four deferred pagers already
                    // exist.
                    for(PageConteudoHolder p : pagesConteudo){
                        if(p.vp.getVisibility() == View.VISIBLE){
                            numVisiveis++;
                        }
                    }
                    // Two visible content pagers means one is closing while another opens. The
                    // song views stay fully hidden instead of flashing back in between.
                    if(numVisiveis > 1){
                        alpha = 0;
                    }
                    Util.log("numVis: "+numVisiveis);


                    vpMusicas.setAlpha(alpha);
                    tpiMusicas.setAlpha(alpha);
                    tvTit.setAlpha(alpha);
                    // At alpha 0 the song views become INVISIBLE, not GONE, so they keep their
                    // layout and positions.
                    vpMusicas.setVisibility(alpha > 0 ? View.VISIBLE : View.INVISIBLE);
                    tpiMusicas.setVisibility(vpMusicas.getVisibility());
                    tvTit.setVisibility(vpMusicas.getVisibility());
                }
            }
        });
        // Installs ScrollerCustomDuration through the helper and sets its duration to 500, which
        // sets the pace of the setCurrentItem animations used to open and close the pager.
        Util.criarCustomScrollerViewPagerReflaction(vp, ScrollerCustomDuration.class).setDuration(500);
        // The pager starts hidden; it is made visible only when its bottom button is pressed.
        Util.chamarOnFimLayout(vp, new Util.OnViewListener() {
            @Override
            public void onView(View v) {
                v.setVisibility(GONE);
            }
        });
        return vp;
    }

    /**
     * The bottom button is built at once. The title and pager are created in a callback on the
     * root view, so tvTitulo and vp stay null until it runs;
     * PageConteudoHolder.atualizarPosicoesLarguraVirtual checks for that.
     */
    PageConteudoHolder instanciarPageConteudo(
            final int idxPage,
            int resDwbNameIconBtnBottom,
            String strNameIconBtnBottom,
            String strDescBtnBottom,
            boolean removerDividerBtnBottom,
            final String strTitPage,
            final int resDwbTitPage){
        final PageConteudoHolder res = new PageConteudoHolder();
        res.btnBottom = instanciarBtnBottom(
                idxPage,
                resDwbNameIconBtnBottom,
                strNameIconBtnBottom,
                strDescBtnBottom,
                removerDividerBtnBottom
        );

        Util.chamarOnFimLayout(da.rootView, new Util.OnViewListener() {
            @Override
            public void onView(View v) {
                res.tvTitulo = instanciarTvTitPage(
                        strTitPage,
                        ContextCompat.getDrawable(getContext(), resDwbTitPage)
                );
                res.vp = instanciarVpConteudo(idxPage);
            }
        });
        return res;
    }

    /**
     * Inflates the item layout without attaching it, pulls out its four children and adds them
     * straight to this panel, so all buttons share the panel's coordinate space and are positioned
     * by updateX. The inflated container itself is dropped.
     */
    BtnBottomHolder instanciarBtnBottom(
            final int idxPage,
            int resDwbIdNameIcon,
            String strNameIcon,
            String strDesc,
            boolean removerDivider){
        FrameLayout itemBtnBottom = (FrameLayout)LayoutInflater.from(getContext())
                .inflate(R.layout.item_bottom_dashboard_painel_dir_programmatically, this, false);

        MagicTextView tvNameIcon = itemBtnBottom.findViewById(R.id.btnBottomDashboardPainelDir);
        MagicTextView tvDesc = itemBtnBottom.findViewById(R.id.tvDescBottomDashboardPainelDir);
        // With removerDivider the divider is never looked up, so div stays null for this button
        // and later code checks for null.
        View div = removerDivider ? null : itemBtnBottom.findViewById(R.id.divRightBottomDashboardPainelDir);
        ToggleButton bgBtn = itemBtnBottom.findViewById(R.id.bgBottomDashboardPainelDir);

        Util.removerViewsFromParent(tvNameIcon, tvDesc, div, bgBtn);

        // The background toggle is added before the texts, so it is drawn beneath them.
        addView(bgBtn);

        tvNameIcon.setText(strNameIcon);
        tvNameIcon.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), resDwbIdNameIcon), null, null, null);
        addView(tvNameIcon);

        tvDesc.setText(strDesc);
        addView(tvDesc);

        CompoundButton.OnCheckedChangeListener onCheckedChange = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton bgBtn, boolean isChecked) {
                Util.log("onCheckedChanged(), isChecked: "+isChecked);


                // Scans every holder: the toggled button becomes btnPress if checked, otherwise
                // btnSolto; any other button still checked also becomes btnSolto. For example,
                // pressing button 2 while button 0 is open gives press = 2 and release = 0.
                BtnBottomHolder btnSolto = null;
                BtnBottomHolder btnPress = null;
                for(PageConteudoHolder p : pagesConteudo){
                    if(p.btnBottom.bgBtn == bgBtn){
                        if(isChecked){
                            btnPress = p.btnBottom;
                        }else{
                            btnSolto = p.btnBottom;
                        }
                    }else{
                        if(p.btnBottom.bgBtn.isChecked()){
                            btnSolto = p.btnBottom;
                        }
                    }
                }

                Util.log("btnSolto: "+(btnSolto != null ? btnSolto.idxPage : "null")+", btnPress: "+(btnPress != null ? btnPress.idxPage :"null"));

                if(btnSolto != null){
                    // Releasing scrolls the old pager back to page 0 with animation, and its idle
                    // callback then hides it; paging is blocked so it cannot be swiped during the
                    // close.
                    btnSolto.forcarSoltar(true, true);
                    pagesConteudo[btnSolto.idxPage].vp.setPagingEnabled(false);
                }
                if(btnPress != null) {
                    final SwippableVerticalViewPager vp = pagesConteudo[btnPress.idxPage].vp;
                    // The opening pager is raised above the others and the shadow view above it.
                    // The order of the two calls keeps the shadow on top.
                    vp.bringToFront();
                    vSombraLvMusicas.bringToFront();

                    vp.setVisibility(View.VISIBLE);
                    // Scrolls to the content page with animation, which drives the fade in
                    // onPageScrolled. Paging stays off until the scroll goes idle on page 1.
                    vp.setCurrentItem(1, true);
                    vp.setPagingEnabled(false);
                    pagesConteudo[btnPress.idxPage].tvTitulo.setVisibility(View.VISIBLE);

                    // Marks this pager as the one whose scroll controls the song views' alpha in
                    // setAlphaVp.
                    idxPageConteudoAtual = btnPress.idxPage;
                }

                aplicarAlphaAtras = btnPress == null || btnSolto == null;
            }
        };
        bgBtn.setOnCheckedChangeListener(onCheckedChange);
        if(!removerDivider){
            addView(div);
        }
        // The listener is kept in the holder so forcarSoltar can detach it and put it back.
        return new BtnBottomHolder(idxPage, tvNameIcon, tvDesc, bgBtn, div, onCheckedChange);
    }

    /**
     * Creates a page title in the panel, uppercased with Locale.US so the result does not depend
     * on the device locale. Its callbacks centre it once its width is known and then hide it until
     * the button is pressed.
     */
    MagicTextView instanciarTvTitPage(String strTit, Drawable dIcnLeft){
        final MagicTextView res = (MagicTextView)LayoutInflater.from(getContext())
                .inflate(R.layout.layout_include_tv_tit_paineldir_dashboard, this, false);
        res.setText(strTit.toUpperCase(Locale.US));
        res.setCompoundDrawablesWithIntrinsicBounds(dIcnLeft, null, null, null);

        Util.chamarOnFimLayout(res, new Util.OnViewListener() {
            @Override
            public void onView(View v) {
                atualizarPosicaoTvTit(res, getWidth());
                Util.chamarOnFimLayout(res, new Util.OnViewListener() {
                    @Override
                    public void onView(View v) {
                        res.setVisibility(GONE);
                    }
                });
            }
        });
        addView(res);
        return res;
    }

    /**
     * Centres the text and shifts it left by the left drawable's width. With a width of 800, text
     * of 200 and an icon of 40: 400 - 100 - 40 = 260. The view needs a left compound drawable,
     * because index 0 is dereferenced.
     */
    void atualizarPosicaoTvTit(TextView tvTit, float larguraVirtualPainelDir){
        float x = larguraVirtualPainelDir/2-tvTit.getWidth()/2f-tvTit.getCompoundDrawables()[0].getIntrinsicWidth();
        tvTit.setX(x);
    }

    /**
     * Re-lays out everything for a new usable width (the root width minus the left panel, see
     * calcularLarguraVirtual). It moves the panel to the left panel's edge, then places the icons,
     * heading, bottom buttons, shadow, song rows, clip, root background and open page titles.
     */
    public void atualizarPosicoesLarguraVirtual(float larguraVirtualPainelDir){
        Util.log("atualizarPosicoesLarguraVirtual(), larguraVirtualPainelDir: "+larguraVirtualPainelDir);
        setX(da.larguraPainelEsqAtual);

        // Atualiza posição dos icones de notificação e busca
        vNotification.setX(larguraVirtualPainelDir-vNotification.getWidth()-Util.getDp(10));
        // The notification icon sits 10dp from the right edge and the search icon is placed to its
        // left.
        vSearch.setX(
                vNotification.getX()
                        -vNotification.getWidth()
                        -Util.getDp(0)
        );

        atualizarPosicaoTvTit(tvTit, larguraVirtualPainelDir);

        float larguraBtn = this.pagesConteudo[0].btnBottom.largura;
        float larguraTodos = pagesConteudo.length*larguraBtn;
        // All buttons share one width and are centred as a block. With a width of 1000 and buttons
        // of 300: total 1200, start 500 - 600 = -100, giving slots at -100, 200, 500 and 800.
        float xAtual = larguraVirtualPainelDir/2 - larguraTodos/2;
        for(PageConteudoHolder p : pagesConteudo){
            p.btnBottom.updateX(xAtual);
            xAtual+=larguraBtn;
        }

        // Atualiza scale do vSombraLvMusicas
        float scaleSombra = larguraVirtualPainelDir/vSombraLvMusicas.getWidth();
        // A shadow of zero width makes the division infinite or NaN. The scale then falls back to
        // 0.
        if(Float.isInfinite(scaleSombra) || Float.isNaN(scaleSombra)){
            scaleSombra = 0;
        }
        // With pivot 0 the shadow stretches from its left edge to cover exactly the usable width.
        vSombraLvMusicas.setPivotX(0);
        Util.log("vSombraLvMusicas.getWidth(): "+vSombraLvMusicas.getWidth()+", larguraVirtualPainelDir: "+larguraVirtualPainelDir+", scaleSombra: "+scaleSombra);
        vSombraLvMusicas.setScaleX(scaleSombra);

        // Only the rows currently shown by the visible category's list view are updated; rows
        // created later are positioned in getView.
        MusicasDashboardFragment musicasDashboardFragment =
                ((AdapterViewPagerMusicas)vpMusicas.getAdapter()).pages.isEmpty() ? null :
                        ((AdapterViewPagerMusicas)vpMusicas.getAdapter()).pages.get(vpMusicas.getCurrentItem());
        Util.log("larguraVirtualPainelDir antes: "+larguraVirtualPainelDir);
        if(musicasDashboardFragment != null && musicasDashboardFragment.lvMusicas != null && musicasDashboardFragment.lvMusicas.getChildAt(0) != null){
            for(int i=0;i < musicasDashboardFragment.lvMusicas.getChildCount();i++){
                View item = musicasDashboardFragment.lvMusicas.getChildAt(i);
                // Only rows tagged with the row holder are moved; any other child is skipped.
                if(!(item.getTag() instanceof AdapterItemLvMusicasDashboard.ItemLvMusicasVHolder)){
                    continue;
                }
                AdapterItemLvMusicasDashboard.ItemLvMusicasVHolder vHolder = (AdapterItemLvMusicasDashboard.ItemLvMusicasVHolder) item.getTag();
                vHolder.atualizarPosicao(larguraVirtualPainelDir);
            }
        }

        // O clip a direita é feito no dispatchDraw
        fazerClipPaddingRight = true;
        // The flag is consumed by the next dispatchDraw, so the right-side clip applies to the
        // draw this invalidate causes.
        invalidate();

        // The root background is made to start where the left panel ends.
        da.rootView.getBackground().setBounds(Math.round(da.larguraPainelEsqAtual), 0, da.rootView.getWidth(), da.rootView.getHeight());

        for(PageConteudoHolder p : pagesConteudo){
            p.atualizarPosicoesLarguraVirtual(larguraVirtualPainelDir);
        }
    }


    public boolean fazerClipPaddingRight;
    /**
     * The clip is applied once per flag. The flag is cleared at once, so later draws are not
     * clipped until atualizarPosicoesLarguraVirtual sets it again.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Aqui eu tenho que fazer que não desenhe nada a direita
        if(fazerClipPaddingRight){
            Rect clipBounds = canvas.getClipBounds();
            // Only the right edge changes; the other bounds come from the canvas's current clip.
            clipBounds.right = Math.round(this.da.getLarguraPainelDirAtual());
            canvas.clipRect(clipBounds);
            fazerClipPaddingRight = false;
        }

        super.dispatchDraw(canvas);
    }

    /**
     * Usable width = root width minus the rounded left width; for example 1080 - round(239.6) =
     * 840.
     */
    public float calcularLarguraVirtual(){
        float larguraPainelEsqAtual = this.da.getLarguraPainelEsqAtual();
        float larguraVirtualPainelDir = (float)da.rootView.getWidth()-Math.round(larguraPainelEsqAtual);
        return larguraVirtualPainelDir;
    }

    /** Faz o wrap layout igual a largura atual do painel dir **/
    public void fazerWrapLayout(){
        fazerWrapLayout(da.getLarguraPainelDirAtual());
    }

    public void fazerWrapLayout(float largura){
        Util.log("fazerWrapLayoutPainelDir() largura: "+largura);
        // Sets the panel's own layout width and asks for a new layout; the value is rounded to
        // whole pixels.
        getLayoutParams().width = Math.round(largura);
        requestLayout();
    }

    /** Atributos das musicas **/
    void inicializarVpMusicas(){
        tpiMusicas = (MagicIndicator) findViewById(R.id.magic_indicator);
        int alturaTopDahsboardPainelDir = getContext().getResources().getDimensionPixelSize(R.dimen.alturaTopDahsboardPainelDir);
        FrameLayout.LayoutParams lp = ((FrameLayout.LayoutParams) tpiMusicas.getLayoutParams());
        // The negative offset lifts the indicator so its bottom edge sits at the bottom of the top
        // area. This needs a fixed height in the layout params.
        lp.topMargin = alturaTopDahsboardPainelDir-lp.height;
        tpiMusicas.requestLayout();
        vpMusicas = (ViewPager)findViewById(R.id.vpCategoriasMusicasDashboard);
        atualizarVpMusicas();
        // Binding happens after the adapter is set, so the tabs follow the pager's scroll and
        // selection.
        ViewPagerHelper.bind(tpiMusicas, vpMusicas);
    }

    /**
     * Rebuilds the song pager from the tile manager's song list: one fragment per category in
     * order of first appearance, each titled with its song count.
     */
    public void atualizarVpMusicas() {
        Util.log("atualizarVpMusicas() vpMusicas.getAdapter(): "+vpMusicas.getAdapter());

        // Empties the old adapter and notifies it before the new adapter replaces it, so the pager
        // drops the previous fragments.
        if(vpMusicas.getAdapter() != null){
            AdapterViewPagerMusicas a = ((AdapterViewPagerMusicas)vpMusicas.getAdapter());
            a.pages.clear();
            a.notifyDataSetChanged();
        }
        List<MusicasDashboardFragment> data = new ArrayList<>();
        // Counts songs per category id. For songs A(X), B(Y), C(X) this gives X = 2 and Y = 1.
        final HashMap<Integer, Integer> mapMetaInfoMusicas = new HashMap<>();
        // Conta as musicas de cada categoria
        for(final MetaInfoMusica m : Util.aa().gerenciadorTiles.listaLivroMusicas){
            Util.log("m: "+m);
            Integer count = mapMetaInfoMusicas.get(m.categoria.id);
            if(count == null){
                mapMetaInfoMusicas.put(m.categoria.id, 1);
            }else{
                mapMetaInfoMusicas.put(m.categoria.id, count+1);
            }
        }

        final List<String> titlesTpi = new ArrayList<>();
        for(final MetaInfoMusica m : Util.aa().gerenciadorTiles.listaLivroMusicas){
            final CategoriaMusica categoriaMusica = m.categoria;
            // Linear search for the fragment of this song's category, compared with equals; a miss
            // creates a new fragment and its tab title.
            MusicasDashboardFragment musicasCurrentCategoria = Util.find(data, new Util.Predicado<MusicasDashboardFragment>() {
                @Override
                public boolean apply(MusicasDashboardFragment objeto) {
                    return objeto.categoriaMusicas.equals(categoriaMusica);
                }
            });
            if(musicasCurrentCategoria == null){
                musicasCurrentCategoria = new MusicasDashboardFragment();
                // The empty list passed here becomes the fragment's own list, so the songs added
                // below end up in that fragment.
                musicasCurrentCategoria.setMetaInfoMusicas(new ArrayList<MetaInfoMusica>(), categoriaMusica, btnComprarTouchListener);
                data.add(musicasCurrentCategoria);
                // A title such as "(2) X" is added once per category, in the same order as data,
                // so tab index and page index stay aligned.
                titlesTpi.add("("+mapMetaInfoMusicas.get(categoriaMusica.id)+") "+categoriaMusica.toString().replace("_", " "));
            }
            musicasCurrentCategoria.listaMetaInfoMusicas.add(m);
        }

        // Uses the activity's support fragment manager; the fragments are the prebuilt instances
        // in data.
        AdapterViewPagerMusicas adapter = new AdapterViewPagerMusicas(Util.aa().getSupportFragmentManager(), data);
        vpMusicas.setAdapter(adapter);
        CommonNavigator navigator = new CommonNavigator(this.getContext()){
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        };
        // The indicator line is drawn above the titles instead of below them.
        navigator.setIndicatorOnTop(true);
        final CommonNavigatorAdapter commonNavigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titlesTpi == null ? 0 : titlesTpi.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleViewWithBg colorTransitionPagerTitleView = new ColorTransitionPagerTitleViewWithBg(context);
                Util.supremeApplyStyle(colorTransitionPagerTitleView, R.style.textoPrimaryDashboard);
                colorTransitionPagerTitleView.setBgColorSelected(Color.parseColor("#151c2c"));
                colorTransitionPagerTitleView.setBgColorDeselected(Color.WHITE);
                colorTransitionPagerTitleView.setNormalColor(Color.parseColor("#c9c9c9"));
                colorTransitionPagerTitleView.setSelectedColor(
                        ContextCompat.getColor(context, R.color.textosBrancosEmDialogs)
                );
                colorTransitionPagerTitleView.setText(titlesTpi.get(index));
                // After its first measure each tab is widened by 20dp, giving padding around the
                // text.
                Util.chamarOnFimLayout(colorTransitionPagerTitleView, new Util.OnViewListener() {
                    @Override
                    public void onView(View v) {
                        v.getLayoutParams().width = v.getWidth()+Util.getDp(20);
                        v.requestLayout();
                    }
                });

                // Tapping a tab selects the matching page, using the index shared by titlesTpi and
                // data.
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        vpMusicas.setCurrentItem(index);
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // A line indicator in the dashboard green, 4dp thick; accelerating start and
                // decelerating end give its motion between tabs.
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setColors(ContextCompat.getColor(context, R.color.verdeDashboard));
                indicator.setRoundRadius(-1);
                indicator.setAntialias(false);
                indicator.setFixedColor(true);
                indicator.setLineHeight(Util.getDp(4));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(1.6f));
                return indicator;
            }
        };

        navigator.setAdapter(commonNavigatorAdapter);

        tpiMusicas.setNavigator(navigator);
    }

    /**
     * Shows one category's songs in a list. Its fields must be set through setMetaInfoMusicas
     * before the pager creates its view.
     */
    public static class MusicasDashboardFragment extends Fragment{

        /**
         * Created in onCreateView; the panel reads its visible rows when it repositions the buy
         * buttons.
         */
        public ListView lvMusicas;
        public CategoriaMusica categoriaMusicas;
        public List<MetaInfoMusica> listaMetaInfoMusicas;
        BtnComprarTouchListener btnComprarTouchListener;

        public void setMetaInfoMusicas(List<MetaInfoMusica> listaMetaInfoMusicas, CategoriaMusica cats, BtnComprarTouchListener btnComprarTouchListener) {
            this.listaMetaInfoMusicas = listaMetaInfoMusicas;
            this.categoriaMusicas = cats;
            this.btnComprarTouchListener = btnComprarTouchListener;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The list is built in code and fills its parent; rows come from
            // AdapterItemLvMusicasDashboard.
            lvMusicas = new ListView(inflater.getContext());

            lvMusicas.setDivider(ContextCompat.getDrawable(inflater.getContext(), R.drawable.divider_lv_musicas_dashboard_painel_dir));
            lvMusicas.setDividerHeight(Util.getDp(1));
            FrameLayout.LayoutParams flLp = new FrameLayout.LayoutParams(-1, -1);
            lvMusicas.setLayoutParams(flLp);
            AdapterItemLvMusicasDashboard adapterItemLvMusicasDashboard =
                    new AdapterItemLvMusicasDashboard(listaMetaInfoMusicas, btnComprarTouchListener);
            lvMusicas.setAdapter(adapterItemLvMusicasDashboard);
            lvMusicas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    Util.log("onItemClick(), position: "+position+", listaMetaInfoMusicas.get("+position+"): "+listaMetaInfoMusicas.get(position));
                    final MetaInfoMusica metaInfoMusica = listaMetaInfoMusicas.get(position);
                    // Tapping a song first closes the dashboard screen. Only in the close callback
                    // is the song's tile data loaded, and teaching starts once it arrives.
                    Util.aa().gl.getActivity(AbstractActivityInternaView.TipoActivityInterna.DASHBOARD).forcarFechar(new Runnable() {
                        @Override
                        public void run() {
                            Util.aa().gerenciadorTiles
                                    .carregarMusicaTiles(metaInfoMusica.id, new Util.OnObjectListener<MusicaTiles>() {
                                        @Override
                                        public void onObject(MusicaTiles musicaTiles) {
                                            Util.log("musicaTiles carregada");
                                            Util.aa().gerenciadorTiles.iniciarEnsinarMusica(musicaTiles);
                                        }
                                    });
                        }
                    });
                }
            });

            return lvMusicas;
        }
    }

    /** Atributos dos conteudos **/
    class PageConteudoHolder{
        /**
         * Null until the holder's deferred creation runs; the same applies to tvTitulo.
         */
        public BtnBottomHolder btnBottom;
        public MagicTextView tvTitulo;
        public SwippableVerticalViewPager vp;

        /**
         * Only a visible pager, meaning an open page, has its title re-centred; hidden titles are
         * centred again when the panel width changes later.
         */
        public void atualizarPosicoesLarguraVirtual(float larguraVirtualPainelDir) {
            if(vp == null){
                return;
            }
            // Eh a vp aberta
            if(vp.getVisibility() == VISIBLE){
                atualizarPosicaoTvTit(tvTitulo, larguraVirtualPainelDir);
            }
        }
    }

    /**
     * Views and geometry of one bottom button. Its vertical margins are set once the views have
     * heights, and its horizontal position is set through updateX.
     */
    class BtnBottomHolder{
        int idxPage;
        MagicTextView tvNameIcon;
        MagicTextView tvDesc;
        View div;
        ToggleButton bgBtn;
        int marginLeftRightTvNome;
        // Diferença entre o inicio do inicio ddo bg e do tvNome
        public float getXIni(){
            // The left edge of the button's slot, taken from the name text's x minus a fixed 50dp
            // margin.
            return tvNameIcon.getX()-marginLeftRightTvNome;
        }
        /**
         * Fixed 150dp slot width; every button uses the same width, which the row centring relies
         * on.
         */
        public final int largura;
        CompoundButton.OnCheckedChangeListener listener;

        public BtnBottomHolder(
                int idxPage,
                final MagicTextView tvNameIcon,
                final MagicTextView tvDesc,
                final View bgBtn,
                final View div,
                CompoundButton.OnCheckedChangeListener listener){
            this.idxPage = idxPage;
            this.tvNameIcon = tvNameIcon;
            this.tvDesc = tvDesc;
            this.div = div;
            this.bgBtn = (ToggleButton) bgBtn;
            this.listener = listener;
            this.marginLeftRightTvNome = Util.getDp(50);
            this.largura = Util.getDp(150);

            Util.chamarOnFimLayout(tvNameIcon, new Util.OnViewListener() {
                @Override
                public void onView(View v) {
                    FrameLayout.LayoutParams tvNameIconLp = (FrameLayout.LayoutParams)tvNameIcon.getLayoutParams();
                    // Vertical placement inside the bottom area minus a 15dp band. With a height
                    // of 100 and dp = 1: 85 remains; name bottom = 42 - 10 + 8 = 40 for a
                    // 20px-high text, then plus 15 gives 55.
                    int alturaDestinada = getResources().getDimensionPixelOffset(R.dimen.alturaBottomDahsboardPainelDir)-Util.getDp(15);
                    int bottomTvNameIcon = alturaDestinada/2-tvNameIcon.getHeight()/2+Util.getDp(8);
                    tvNameIconLp.bottomMargin = bottomTvNameIcon;

                    tvNameIconLp.bottomMargin += Util.getDp(15);
                    tvNameIcon.requestLayout();

                    FrameLayout.LayoutParams tvDescLp = (FrameLayout.LayoutParams)tvDesc.getLayoutParams();
                    // The description's bottom margin is the name's margin minus its own height,
                    // so it sits directly under the name text.
                    tvDescLp.bottomMargin = tvNameIconLp.bottomMargin - tvDesc.getHeight()+Util.getDp(0);
                    tvDesc.requestLayout();

                    FrameLayout.LayoutParams bgBtnLp = (FrameLayout.LayoutParams)bgBtn.getLayoutParams();
                    // The background is centred vertically in the same area, above the 15dp band.
                    bgBtnLp.bottomMargin = Util.getDp(15)+Math.round((float)alturaDestinada/2-(float)bgBtn.getHeight()/2);
                    bgBtn.requestLayout();

                    if(div != null){
                        FrameLayout.LayoutParams divLp = (FrameLayout.LayoutParams)div.getLayoutParams();
                        divLp.bottomMargin = Util.getDp(20)+Util.getDp(15);
                        div.requestLayout();
                    }

                    // Until the panel calls updateX with the real start, the button is placed at
                    // slot x 0.
                    updateX(0);

                }
            });
        }

        /**
         * Unchecks without firing onCheckedChanged, which would otherwise run the press and
         * release logic again. With setarPageZero it also scrolls the pager back to page 0, and
         * the pager's idle callback then hides it.
         */
        public void forcarSoltar(boolean setarPageZero, boolean smoothScroll) {
            Util.log("forcarSoltar() setarPageZero: "+setarPageZero+", smoothScroll: "+smoothScroll+", idxPage: "+idxPage+", bgBtn.isChecked(): "+bgBtn.isChecked());
            // Desmarca sem disparar o listener
            bgBtn.setOnCheckedChangeListener(null);
            bgBtn.setChecked(false);
            bgBtn.setOnCheckedChangeListener(listener);
            if(setarPageZero){
                pagesConteudo[idxPage].vp.setCurrentItem(0, smoothScroll);
            }
        }

        /**
         * Lays the views out in a slot [xIni, xIni + largura]. The name, description and
         * background are centred and the divider sits on the right edge. With largura 300, a name
         * 120 wide and xIni 200: name x = 90 + 200 = 290.
         */
        public void updateX(float xIni) {
            float dLar = (largura-tvNameIcon.getWidth())/2f;
            tvNameIcon.setX(dLar+xIni);
            if(div != null){
                div.setX(Math.round(largura+xIni));
            }
            tvDesc.setX(largura/2f+xIni-tvDesc.getWidth()/2f);
            bgBtn.setX(xIni+(largura/2f)-bgBtn.getWidth()/2f);
        }



    }

    /** Adapter do conteudo central **/
    public  class AdapterVPConteudoCentro extends PagerAdapter {
        int idxPage;

        /**
         * Pages of one content pager; idxPage selects the background colour.
         */
        public AdapterVPConteudoCentro(int idxPage) {
            this.idxPage = idxPage;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Util.log("instantiateItem() position: "+position+", container.getWidth(): "+container.getWidth());

            View page;
            // Page 0 has no background, so while a pager rests there the song list behind it stays
            // visible.
            if(position == 0){
                Util.log("instanciando page fake");
                page = new FrameLayoutHasOverlap(getContext());
                page.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                TextView tvInfo = new TextView(getContext());
                tvInfo.setTextSize(30);
                tvInfo.setText("idxPage: "+idxPage+", position: "+position);
                tvInfo.setTextColor(Color.BLACK);
                tvInfo.setLayoutParams(new FrameLayout.LayoutParams(-2, -2, Gravity.RIGHT));
                ((ViewGroup)page).addView(tvInfo);
            }else{
                page = new FrameLayoutHasOverlap(getContext());
                page.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                // A colour picked by idxPage from a four-entry table, so only indexes 0..3 are
                // valid.
                page.setBackgroundColor(
                        new int[]{
                                Color.argb(255,255,255,0),
                                Color.argb(255,255,0,0),
                                Color.argb(255,0,255,0),
                                Color.argb(255,0,0,255),
                        }[idxPage]
                );

                TextView tvInfo = new TextView(getContext());
                tvInfo.setTextSize(30);
                tvInfo.setTextColor(Color.BLACK);
                tvInfo.setText("idxPage: "+idxPage+", position: "+position);
                tvInfo.setLayoutParams(new FrameLayout.LayoutParams(-2, -2, Gravity.RIGHT));
                ((ViewGroup)page).addView(tvInfo);
            }

            // The page view itself is the key object, which is why isViewFromObject compares by
            // identity.
            container.addView(page);

            return page;
        }



        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            Util.log("destroyItem() position: "+position);
            container.removeView((View) view);
        }

        @Override
        public int getCount() {
            // Always two pages: 0 is the closed state and 1 the open content.
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /** Adapter do viewPager de musicas **/
    public class AdapterViewPagerMusicas extends FragmentStatePagerAdapter{

        /**
         * Prebuilt fragments; getItem returns these instances rather than creating new ones.
         */
        public List<MusicasDashboardFragment> pages;

        public AdapterViewPagerMusicas(FragmentManager fm, List<MusicasDashboardFragment> pages) {
            super(fm);
            this.pages = pages;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Util.log("instantiateItem() position: "+position);
            return super.instantiateItem(container, position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The pager title is the category's toString; the tabs use their own titles from
            // titlesTpi instead.
            return pages.get(position).categoriaMusicas.toString();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            Util.log("destroyItem() position: "+position);
        }
    }

    /** Lista de musicas dentro de cada assunto **/
    public static class AdapterItemLvMusicasDashboard extends BaseAdapter{
        private List<MetaInfoMusica> itens;
        private BtnComprarTouchListener btnComprarTouchListener;
        private List<View.OnClickListener> btnComprarListeners;
        private List<View.OnClickListener> btnPreviewListeners;
        /**
         * Builds one buy listener and one preview listener per song, so getView can look them up
         * by position. The song list must keep the size it has here.
         */
        public AdapterItemLvMusicasDashboard(List<MetaInfoMusica> itens, final BtnComprarTouchListener btnComprarTouchListener) {
            this.itens = itens;
            btnComprarListeners = new ArrayList<>(itens.size());
            btnPreviewListeners = new ArrayList<>(itens.size());
            this.btnComprarTouchListener = btnComprarTouchListener;
            // Called when a download finishes; it only logs the result.
            final Util.OnObjectListener onFimDownloadListener = new Util.OnObjectListener<MusicaTiles>() {
                @Override
                public void onObject(final MusicaTiles musicaTiles) {
                    Util.log("baixou a musica, musicaTiles: "+musicaTiles);
                }
            };
            for(final MetaInfoMusica m : itens){
                btnComprarListeners.add(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Util.log("onClick() comprar item: "+m);
                        // Opens the download screen for this song and passes the screen point of
                        // the touch that caused the click.
                        Util.aa().gl.exibirTelaBaixandoMusica(m, btnComprarTouchListener.xy, onFimDownloadListener);
                    }
                });
                btnPreviewListeners.add(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Util.log("onClick() preview item: "+m);
                    }
                });
            }
        }

        @Override
        public int getCount() {
            return itens.size();
        }

        @Override
        public MetaInfoMusica getItem(int i) {
            return itens.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public void notifyDataSetInvalidated() {
            super.notifyDataSetInvalidated();
            Util.log("notifyDataSetInvalidated()");
        }

        /**
         * Uses the row holder stored in the tag: it is created on inflation, reused for recycled
         * rows, and every field is then refreshed for the current position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemLvMusicasVHolder vHolder;
            if(convertView == null){
                convertView = LayoutInflater.from(Util.aa())
                        .inflate(R.layout.item_lv_dashboard_painel_dir_framelayout, parent, false);
                vHolder = new ItemLvMusicasVHolder(
                        (TextView)convertView.findViewById(R.id.tvNomeMusica),
                        (TextView)convertView.findViewById(R.id.tvCompositoresMusica),
                        (MagicTextView) convertView.findViewById(R.id.btnComprarMusicaDashboard),
                        convertView.findViewById(R.id.btnPreview)
                );
                // Every buy button shares the touch recorder, so the click listener can read where
                // the tap happened.
                vHolder.btnComprar.setOnTouchListener(btnComprarTouchListener);
                convertView.setTag(vHolder);
            }else{
                vHolder = (ItemLvMusicasVHolder) convertView.getTag();
            }
            // Agora eu tenho que atualizar os campos do vHolder.
            MetaInfoMusica musica = itens.get(position);
            // Each text is set only when it differs from what is shown, so recycled rows already
            // showing this song are left as they are.
            if(!musica.titulo.equals(vHolder.tvNomeMusica.getText().toString())){
                vHolder.tvNomeMusica.setText(musica.titulo);
                // In dev mode the name shows the id, title, category and database version instead.
                if(Util.dev){
                    vHolder.tvNomeMusica.setText(musica.id+"_"+musica.titulo+"_"+musica.categoria.name()+"_versao: "+musica.versaoAtualizacaoBanco);
                }
            }
            if(!musica.compositores.equals(vHolder.tvCompositores.getText().toString())){
                vHolder.tvCompositores.setText(musica.compositores);
            }

            if(!Integer.toString(musica.valorMoedas).equals(vHolder.btnComprar.getText().toString())){
                vHolder.btnComprar.setText(Integer.toString(musica.valorMoedas));
            }

            // Listeners are reassigned on every bind, because a recycled row may have shown a
            // different song.
            vHolder.btnComprar.setOnClickListener(btnComprarListeners.get(position));
            vHolder.btnPreview.setOnClickListener(btnPreviewListeners.get(position));

            ((ItemLvMusicasVHolder)convertView.getTag()).atualizarPosicao(((DashboardActivityInterna)Util.aa().gl.getActivity(AbstractActivityInternaView.TipoActivityInterna.DASHBOARD)).lPainelDir.getWidth());

            // The buy button was just placed against the dashboard right panel's current width.
            return convertView;
        }

        public class ItemLvMusicasVHolder{
            TextView tvNomeMusica;
            TextView tvCompositores;
            MagicTextView  btnComprar;
            View btnPreview;

            public ItemLvMusicasVHolder(TextView tvNomeMusica, TextView tvCompositores, MagicTextView  btnComprar, View btnPreview) {
                this.tvNomeMusica = tvNomeMusica;
                this.tvCompositores = tvCompositores;
                this.btnComprar = btnComprar;
                this.btnPreview = btnPreview;
            }

            /**
             * Puts the buy button against the right edge: width minus the button's layout width,
             * 15dp and its right margin. With 800, 120, 30 (15dp at density 2) and 10, x = 640.
             * This needs a fixed layout width.
             */
            public void atualizarPosicao(float larguraPainelDir) {
                float btnComprarDalLp = Util.getDp(15);
                float x = larguraPainelDir
                        -btnComprar.getLayoutParams().width
                        -btnComprarDalLp
                        -((ViewGroup.MarginLayoutParams)btnComprar.getLayoutParams()).rightMargin;
                btnComprar.setX(x);

            }
        }
    }

}
