/*
 * Builds the store screen: a ViewPager of in-app purchase pages kept in step with a horizontal tab
 * carousel and a circle indicator, with prices filled in once the billing inventory arrives. The
 * constructor inflates the layout, builds the pages and tabs in montarLayout, starts the billing
 * service, and after the first layout asks for fresh inventory. On success, atualizarUIPages and
 * then animarPages run. Pager scrolling moves the carousel and fades tabs and pages, while
 * carousel scrolling drags the pager through fake drags. Closing removes the page fragments and
 * refreshes the main screen.
 */
package com.obvavo.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.obvavo.activity.fragment.page.PageInAppDialogAAStoreInterna;
import com.obvavo.app.InterpoladorDeceleratePlus;
import com.obvavo.app.inappbilling.InAppManager;
import com.obvavo.app.util.Util;
import com.obvavo.app.view.AbstractActivityInternaView;
import com.obvavo.app.view.ObservableHorizontalScrollView;
import com.obvavo.free.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

/**
 * A classe AAStoreActivityInterna tem a função de gerenciar a view da Activity
 * Interna da loja.<br>
 * Entre as tarefas, a sua principal atividade é a de obter via InApp Billing
 * o inventário da lojinha e exibir as informações referente a cada InApp, dentre
 * elas descrição, preço, imagem, nome do InApp.<br><br>
 *
 *
 * Sumário de classes aninhadas:<br>
 * 1) AdapterViewPagerInApps<br>
 *
 * Override de Métodos:<br>
 * 1) void onFechar()<br>
 *
 * Métodos:<br>
 * 1) void atualizarUIPages(Inventory inventory)<br>
 */
public class AAStoreActivityInterna extends AbstractActivityInternaView {

    /* Static Fields */
    static final int IDX_PAGE_REGISTROS = 1;

    /* Nested Class */
    public class AdapterViewPagerInApps extends FragmentPagerAdapter {
        //Logging
        static final String TAG = "AdapterViewPagerInApps";

        //Public Fields
        public ArrayList<PageInAppDialogAAStoreInterna> pages;

        /**
         * Stores the caller's list reference itself, so the adapter and pagesInApps share one list
         * and one set of fragment instances.
         */
        public AdapterViewPagerInApps(FragmentManager fm, ArrayList<PageInAppDialogAAStoreInterna> pages) {
            super(fm);
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored fragment rather than a new one, so calcularAlphas can cast
            // getItem's result back and reach the live page view.
            return pages.get(position);
        }

    }

    /* Fields/Views do XML */
    public ViewPager viewPagerInApps;
    public ObservableHorizontalScrollView hsvTabCarousel;
    public LinearLayout llHsvTabCarousel;
    public ProgressBar pbCarregandoPages;

    /* Public members*/
    public ArrayList<PageInAppDialogAAStoreInterna> pagesInApps;
    /**
     * Read only in onFechar, where it is passed as the second argument to
     * atualizarUIRefletirSituacaoInApps; it is false unless assigned elsewhere.
     */
    public boolean animarExpandirCaixaRegistrosAoFechar;

    /* Private members */
    private float mAlphaMin = 0.14f;

    /* Construtor */
    public AAStoreActivityInterna(Context context) {
        // rootView comes from the superclass constructor and must exist before the store layout is
        // inflated into it.
        super(context, TipoActivityInterna.AA_STORE);

        /* Inflando o conteúdo do XML para a parte central */
        LayoutInflater.from(context).inflate(R.layout.activity_interna_aastore, rootView, true);

        //Referenciando views do layout
        viewPagerInApps = (ViewPager) rootView.findViewById(R.id.vpInAppsAAStore);
        hsvTabCarousel = (ObservableHorizontalScrollView) rootView.findViewById(R.id.hsvTabCarousel);
        llHsvTabCarousel = (LinearLayout) rootView.findViewById(R.id.llHsvTabCarousel);
        pbCarregandoPages = (ProgressBar) rootView.findViewById(R.id.pbCarregandoPageInApp);

        // Must run after the findViewById calls above, because montarLayout uses all four views.
        montarLayout();

        //Conectando com a Google Play Store
        Util.aa().inAppManager.inAppPipelineThread
                .iniciarServicoInBilling(new InAppManager.IniciarServicoListener() {
            // The start result is ignored; the price refresh is requested separately once layout
            // ends.
            @Override
            public void onIniciouServico(boolean sucesso) {
            }
        });

        //Espera fim de Layout
        Util.chamarOnFimLayout(rootView, new Runnable() {
            // Runs only after rootView has finished its layout pass, so the refresh and the entry
            // animation start on a laid-out screen.
            @Override
            public void run() {
                //Obtendo informações atualizadas dos preços
                Util.aa().inAppManager.inAppPipelineThread
                        .atualizarSituacaoInApps(true, new InAppManager.AtualizarSituacaoListener() {
                            @Override
                            public void onSituacaoAtualizada(boolean sucesso, InAppManager.Inventory inventory) {
                                InAppManager.logInventory(inventory);
                                // On failure or a null inventory only a toast is shown;
                                // animarPages is not called, so the progress bar stays and the
                                // carousel is not revealed.
                                if (!sucesso || inventory == null) {
                                    Toast.makeText(Util.aa(),
                                            R.string.toastFalhaObterInfosInappsAAStore, Toast.LENGTH_LONG).show();

                                } else {
                                    // Prices are written into the pages before animarPages reveals
                                    // them.
                                    atualizarUIPages(inventory);
                                    animarPages(true);

                                }
                            }
                        });

            }
        });
    }

    /**
     * Page order in pagesInApps must match the tab indices passed to criarTab, because
     * calcularAlphas uses one position to index both the tab row and the adapter. With isDBA there
     * are 4 pages (indices 0..3), otherwise 5 (0..4).
     */
    private void montarLayout() {
        //Criando Pages
        PageInAppDialogAAStoreInterna pageTodos = new PageInAppDialogAAStoreInterna();
        PageInAppDialogAAStoreInterna pageTodosRegistros = new PageInAppDialogAAStoreInterna();
        PageInAppDialogAAStoreInterna pageTodosRegistrosOrquestrais = new PageInAppDialogAAStoreInterna();
        // Null when isDBA; each later use of this page is behind the same isDBA check.
        PageInAppDialogAAStoreInterna pageTodosAutoAcomp =
                (Util.isDBA()) ? null :
                        new PageInAppDialogAAStoreInterna();
        PageInAppDialogAAStoreInterna pageRemoverAds = new PageInAppDialogAAStoreInterna();

        //Atribuindo Dados
        Resources resCompl = rootView.getResources();
        pageTodos.setAtributos("todosinapps", resCompl.getString(R.string.tituloDaDescricaoInAppTodosInApps),
                resCompl.getString(R.string.descInAppTodosInApps), R.drawable.icn_inapp_page_aastore_pro, false);
        pageTodosRegistros.setAtributos("pacote.todossonsteclado.1", resCompl.getString(R.string.tituloDaDescricaoInAppTodosRegistros),
                resCompl.getString(R.string.descInAppTodosRegistros), R.drawable.icn_inapp_page_aastore_registros, false);
        pageTodosRegistrosOrquestrais.setAtributos("pacote.todosregistrosorquestrais.1",
                resCompl.getString(R.string.tituloDaDescricaoInAppTodosRegistrosOrquestrais),
                resCompl.getString(R.string.descInAppTodosRegistrosOrquestrais),
                R.drawable.icn_inapp_page_aastore_registros, true);
        if (!Util.isDBA())
            pageTodosAutoAcomp.setAtributos("pacote.todosacompanhamentos.1",
                    resCompl.getString(R.string.tituloDaDescricaoInAppAutoAcomp),
                    resCompl.getString(R.string.descInAppTodosAutoAcomp),
                    Util.aa().actExt.getResDwbAAStorePageInappRitmosAuto(), false);
        pageRemoverAds.setAtributos("outros.ads", resCompl.getString(R.string.tituloDaDescricaoInAppRemverAds),
                resCompl.getString(R.string.descInAppRemverAds), R.drawable.icn_inapp_page_aastore_remover_ads, !Util.isDBA());

        //Adicionando Pages
        pagesInApps = new ArrayList<>();
        pagesInApps.add(pageTodos);
        pagesInApps.add(pageTodosRegistros);
        pagesInApps.add(pageTodosRegistrosOrquestrais);
        if (!Util.isDBA())
            pagesInApps.add(pageTodosAutoAcomp);
        pagesInApps.add(pageRemoverAds);

        //Conectando adapter com ViewPager
        AdapterViewPagerInApps adapterViewPager = new AdapterViewPagerInApps(
                Util.aa().getSupportFragmentManager(), pagesInApps);

        viewPagerInApps.setAdapter(adapterViewPager);
        // A limit equal to the page count keeps every page fragment alive, so calcularAlphas can
        // call getView() on either neighbour without it being destroyed.
        viewPagerInApps.setOffscreenPageLimit(pagesInApps.size());

        //Adicionando Tab de Carrossel
        llHsvTabCarousel.addView(criarTab(resCompl.getString(R.string.tituloInAppTodosInApps), 0));
        llHsvTabCarousel.addView(criarTab(resCompl.getString(R.string.tituloInAppTodosRegistros), IDX_PAGE_REGISTROS));
        llHsvTabCarousel.addView(criarTab(resCompl.getString(R.string.tituloInAppTodosRegistrosOrquestrais), 2));
        if (!Util.isDBA())
            llHsvTabCarousel.addView(criarTab(resCompl.getString(R.string.tituloInAppTodosAutoAcomp), 3));
        // The remove-ads tab is index 3 when the auto-accompaniment page is absent, otherwise 4.
        // This must also equal the last-index test in criarTab.
        int idxTabComAlpha = (Util.isDBA()) ? 3 : 4;
        llHsvTabCarousel.addView(criarTab(resCompl.getString(R.string.tituloInAppRemverAds), idxTabComAlpha));

        //Customizando Tabs
        Typeface tfInAppBiggerTabTitle = Util.getTypeFace("fonte_nova.ttf");
        // Each child is a RelativeLayout whose child 0 is the title TextView, the shape criarTab
        // builds. Every tab except the first starts at alpha round(0.14 × 255) = 36, and the
        // typeface set here replaces the one set in criarTab.
        for (int indiceTab = 0; indiceTab < llHsvTabCarousel.getChildCount(); indiceTab++) {
            RelativeLayout rl = (RelativeLayout) llHsvTabCarousel.getChildAt(indiceTab);

            //Customizando Texto
            TextView tvTitulo = (TextView) rl.getChildAt(0);
            tvTitulo.setTypeface(tfInAppBiggerTabTitle);

            //Primeira Tab deve estar branca ao iniciar
            if (indiceTab != 0)
                tvTitulo.setTextColor(Color.argb(Math.round(mAlphaMin * 255), 255, 255, 255));

        }

        // Gives the carousel the pager it drags while the user scrolls the tabs.
        hsvTabCarousel.viewPager = viewPagerInApps;
        hsvTabCarousel.setScrollViewListener(new ObservableHorizontalScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableHorizontalScrollView scrollView, int x, int y, int oldx, int oldy) {
                // Only carousel scrolls flagged by isRolandoHsv drive the pager, so scrollTo calls
                // made from onPageScrolled do not feed back.
                if (hsvTabCarousel.isRolandoHsv) {
                    // Maps the carousel offset to a fraction of its scrollable width, then to the
                    // same fraction of the pager's total scroll. Example: content 1500, view 600,
                    // padding 50+50 gives 1000; x = 250 gives 0.25; a pager 800 wide with 5 pages
                    // gives 0.25 × 3200 = 800, which is page 1.
                    float proporcaoPixelsRolados = (float) x / (llHsvTabCarousel.getWidth() -
                            hsvTabCarousel.getWidth() +
                            (hsvTabCarousel.getPaddingLeft() + hsvTabCarousel.getPaddingRight()));
                    int scrollDestino = Math.round(proporcaoPixelsRolados *
                            (viewPagerInApps.getWidth() * (viewPagerInApps.getAdapter().getCount() - 1)));
                    // fakeDragBy lowers scrollX by its argument, so passing scrollX − destination
                    // lands the pager on scrollDestino. From scrollX 0 to 800 this passes −800.
                    int pixelsDrag = viewPagerInApps.getScrollX() - scrollDestino;
                    viewPagerInApps.fakeDragBy(pixelsDrag);
                }
            }
        });

        //Criando ViewPager Listener
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //Set page title alpha
                if (isFinished)
                    return;
                // Alphas update for both user swipes and carousel-driven fake drags; only the
                // carousel sync below is skipped during fake drags.
                calcularAlphas(position, positionOffset);

                //Se está rolando sozinho não precisa se preocupar com o swipe do usuário afetando a tab
                if (viewPagerInApps.isFakeDragging())
                    return;

                //Scrollando o carousel conforme o pager
                int maxPixelsRolaveis = llHsvTabCarousel.getWidth() -
                        hsvTabCarousel.getWidth() +
                        (hsvTabCarousel.getPaddingLeft() + hsvTabCarousel.getPaddingRight());
                // A zero pixel offset means the pager rests on a page, so the carousel is left
                // alone. Otherwise it scrolls by the same fraction of its range: position 1,
                // offset 0.5, 5 pages and range 1000 gives 1.5 / 4 × 1000 = 375.
                if (positionOffsetPixels != 0) {
                    int pixelsParaRolar = Math.round(
                            ((position + positionOffset) / (pagesInApps.size() - 1)) * (maxPixelsRolaveis));
                    hsvTabCarousel.scrollTo(pixelsParaRolar, 0);
                }

            }

            // Stores the scroll state as an Integer tag on the pager; 288 sets it to IDLE before
            // any scroll happens.
            @Override
            public void onPageScrollStateChanged(int state) {
                //Guardando o estado de rolagem na tag do ViewPager
                viewPagerInApps.setTag(Integer.valueOf(state));
            }

            @Override
            public void onPageSelected(int position) {

            }

            // Cross-fades the tab pair and the page pair around the current offset. Tabs never
            // drop below mAlphaMin; page views can reach 0. Example at offset 0.3: left tab 0.7 →
            // 179, right tab 0.3 → 77, pages 0.7 and 0.3. On the last position there is no right
            // neighbour.
            private void calcularAlphas(int position, float positionOffset) {
                TextView tvPageEsquerda = ((TextView) ((RelativeLayout) llHsvTabCarousel.getChildAt(position)).getChildAt(0));
                TextView tvPageDireita = (position + 1 > pagesInApps.size() - 1) ? null :
                        ((TextView) ((RelativeLayout) llHsvTabCarousel.getChildAt(position + 1)).getChildAt(0));

                tvPageEsquerda.setTextColor(Color.argb(
                        Math.round(Math.max(mAlphaMin, (1f - positionOffset)) * 255), 255, 255, 255));
                if (tvPageDireita != null)
                    tvPageDireita.setTextColor(Color.argb(
                            Math.round(Math.max(mAlphaMin, positionOffset) * 255), 255, 255, 255));

                PageInAppDialogAAStoreInterna paginaEsquerda = (PageInAppDialogAAStoreInterna) ((AdapterViewPagerInApps)viewPagerInApps.getAdapter()).getItem(position);
                PageInAppDialogAAStoreInterna paginaDireita = (position + 1 > pagesInApps.size() - 1) ? null :
                (PageInAppDialogAAStoreInterna) ((AdapterViewPagerInApps)viewPagerInApps.getAdapter()).getItem(position + 1);
                paginaEsquerda.getView().setAlpha(1f - positionOffset);
                if (paginaDireita != null)
                    paginaDireita.getView().setAlpha(positionOffset);

            }
        };

        viewPagerInApps.setTag(Integer.valueOf(ViewPager.SCROLL_STATE_IDLE));

        //Vinculando PageIndicator e ViewPager
        CirclePageIndicator pageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.cpiCirculosPagens);
        // setViewPager makes the indicator the pager's listener, so the page listener is
        // registered on the indicator, which forwards the pager callbacks to it.
        pageIndicator.setViewPager(viewPagerInApps);
        pageIndicator.setOnPageChangeListener(pageChangeListener);

    }

    /**
     * idxItem is the page the tab selects on click and also drives the margin rules; it is final
     * so the click listener can capture it.
     */
    private RelativeLayout criarTab(String texto, final int idxItem) {
        RelativeLayout rlTabItem = new RelativeLayout(rootView.getContext());
        LinearLayout.LayoutParams lpRl = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Each tab gets 10 dp on both sides, plus another 10 dp on the left unless idxItem is 0
        // and on the right unless idxItem is the last tab (3 with DBA, else 4). Example: tab 1 gets
        // 20 dp on each side.
        lpRl.leftMargin = Util.getDp(10); lpRl.rightMargin = Util.getDp(10);
        if (idxItem != 0)
            lpRl.leftMargin += Util.getDp(10);
        if (idxItem != (Util.isDBA() ? 3 : 4))
            lpRl.rightMargin += Util.getDp(10);

        rlTabItem.setLayoutParams(lpRl);

        TextView tvTitulo = new TextView(rootView.getContext());
        RelativeLayout.LayoutParams lpLabel = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpLabel.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tvTitulo.setText(texto);
        tvTitulo.setTextColor(Color.WHITE);
        // 44 sp when ehTelaExatamente7, 47 when ehTela7Mais, otherwise 36; the first test wins
        // when both hold.
        tvTitulo.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                (Util.ehTelaExatamente7()) ? 44 :
                (Util.ehTela7Mais()) ? 47 : 36);
        tvTitulo.setLayoutParams(lpLabel);
        tvTitulo.setTypeface(ObvaVoActivity.thiz.fonteW8);

        rlTabItem.addView(tvTitulo);

        rlTabItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls to the page with smooth animation, which triggers onPageScrolled and so
                // the carousel sync and alpha changes.
                viewPagerInApps.setCurrentItem(idxItem, true);
            }
        });

        return rlTabItem;

    }

    /**
     * The progress bar fades from 1 to 0 over 200 ms, and fillAfter keeps it invisible until it is
     * set to GONE. At the end the carousel appears and each tab's entry starts (index + 1) × 100
     * ms later, so tab 0 at 100 ms and tab 4 at 500 ms.
     */
    private void animarPages(boolean inicio) {
        AlphaAnimation anim;
        anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(200);
        anim.setFillAfter(true);
        anim.setAnimationListener(new Util.AnimationListenerAdapterUtil() {
            @Override
            public void onAnimationEnd(Animation animation) {
                pbCarregandoPages.setVisibility(View.GONE);
                hsvTabCarousel.setVisibility(View.VISIBLE);
                for (int indiceTab = 0; indiceTab < llHsvTabCarousel.getChildCount(); indiceTab++) {
                    Animation animTab =
                            AnimationUtils.loadAnimation(llHsvTabCarousel.getContext(), R.anim.tab_aastore_entrando);
                    animTab.setInterpolator(new InterpoladorDeceleratePlus());
                    animTab.setStartOffset((indiceTab + 1) * 100);
                    View viewTabAnimar = llHsvTabCarousel.getChildAt(indiceTab);
                    viewTabAnimar.startAnimation(animTab);
                }

                //Começando a animar somente a primeira página
                final PageInAppDialogAAStoreInterna paginaAnimarInicial = pagesInApps.get(0);
                // Only the first page animates, and only when its fragment is attached, not being
                // removed and has a view. Otherwise the pager is left hidden here.
                if (paginaAnimarInicial != null && paginaAnimarInicial.isAdded() &&
                        !paginaAnimarInicial.isRemoving() && paginaAnimarInicial.getView() != null) {
                    viewPagerInApps.setVisibility(View.VISIBLE);
                    // The cast requires the tab_aastore_entrando resource to have a set as its
                    // root.
                    AnimationSet animSet = (AnimationSet)
                            AnimationUtils.loadAnimation(llHsvTabCarousel.getContext(), R.anim.tab_aastore_entrando);
                    paginaAnimarInicial.getView().startAnimation(animSet);


                }
            }
        });
        pbCarregandoPages.startAnimation(anim);

    }

    /**
     * Each page receives the same inventory and updates its own price button from it.
     */
    public void atualizarUIPages(InAppManager.Inventory inventory) {
        for (PageInAppDialogAAStoreInterna page : pagesInApps)
            page.atualizarTextoBotaoPreco(inventory);

    }

    /**
     * The page fragments were added through the activity's support fragment manager by the
     * adapter, so they are removed there in one transaction after super.onFechar().
     */
    @Override
    protected void onFechar() {
        super.onFechar();

        //Removendo as pages
        FragmentTransaction ft = Util.aa().getSupportFragmentManager().beginTransaction();
        for (PageInAppDialogAAStoreInterna page : pagesInApps)
            ft.remove(page);
        ft.commit();

        //Atualizando UI e desbloqueando botão
        Util.aa().gl.atualizarUIRefletirSituacaoInApps(true, animarExpandirCaixaRegistrosAoFechar,
                true);
        // The remove-ads button is looked up only while the main-screen banner is added and
        // showing, and is re-enabled only if found.
        if (Util.aa().gerenciadorAds.isBannerTelaPrincipalAdicionadoEExibindo()) {
            View btnRemoverAds =
                    Util.aa().gerenciadorAds.lContainerBannerTelaPrincipal
                            .findViewById(R.id.btnRemoverAdsContainerBannerTelaPrincipal);
            if (btnRemoverAds != null)
                btnRemoverAds.setEnabled(true);
        }
    }
}
