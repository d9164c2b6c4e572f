/*
 * Shows a store dialog with five in-app purchase pages in a ViewPager under a scrollable row of
 * text tabs, plus a page indicator and a close button. onCreate sizes the window, builds pages and
 * tabs in montarLayout, and starts the billing service through the shared ObvaVoActivity instance.
 * It then asks for the in-app purchase state. On success it fills in page prices with
 * atualizarUIPages and runs the entry animation in animarPages; on failure it shows a toast. The
 * tab strip and the pager drive each other: scrolling the strip by hand fake-drags the pager, and
 * pager scrolling moves the strip and cross-fades tab text and page alpha.
 */
package com.obvavo.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obvavo.activity.fragment.page.PageInAppDialogAAStore;
import com.obvavo.app.InterpoladorDeceleratePlus;
import com.obvavo.app.inappbilling.InAppManager;
import com.obvavo.app.util.Util;
import com.obvavo.app.view.ObservableHorizontalScrollView;
import com.obvavo.free.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

/**
 * Dialog que será exibido conforme as configuracoes realizadas no ObvaVoActivity
 */
public class AAStoreActivity extends FragmentActivity{

    private static final String TAG = "AAStoreActivity";

    public static ObvaVoActivity.ComponenteSobreposicao componenteSobreposicaoAoAbrir;

    /**
     * Lowest alpha for tab text that is not the current page: 0.14 × 255 = 35.7, rounded to 36.
     */
    private float mAlphaMin = .14f;

    /**
     * These indices must match the order in which montarLayout adds pages and tabs. RITMOS is 3
     * and REMOVER_ADS is 4, so REMOVER_ADS is the last tab, which criarTab depends on for its
     * right margin.
     */
    static final int IDX_PAGE_PRO = 0;
    static final int IDX_PAGE_REGISTROS = 1;
    static final int IDX_PAGE_REGISTROS_ORQUESTRAIS = 2;
    static final int IDX_PAGE_REMOVER_ADS = 4;
    static final int IDX_PAGE_RITMOS = 3;

    public RelativeLayout rlRootGlobal;

    public ViewPager viewPagerInApps;
    public ArrayList<PageInAppDialogAAStore> pagesInApps;
    public ObservableHorizontalScrollView hsvTabCarousel;
    public LinearLayout llHsvTabCarousel;

    public ProgressBar pbCarregandoPages;



    @Override
    public void finish() {
        // Every close path goes through here, including the close button and the restore branch in
        // onCreate. Since setFinishOnTouchOutside is on, a touch outside the window ends up here
        // as well.
        Util.finishAcitivityComponenteSobrepor(this);
        super.finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When recreated from saved state, finish is only requested. The rest of onCreate still
        // runs and builds the layout before the activity closes.
        if(savedInstanceState != null){
            finish();
        }
        super.onCreate(savedInstanceState);
        Util.configurarFullScreenListener(this);
        setFinishOnTouchOutside(true);
        setContentView(R.layout.activity_aastore);
        rlRootGlobal = (RelativeLayout) findViewById(R.id.rlGlobalAAStore);
        viewPagerInApps = (ViewPager) findViewById(R.id.vpInAppsAAStore);
        hsvTabCarousel = (ObservableHorizontalScrollView) findViewById(R.id.hsvTabCarousel);
        llHsvTabCarousel = (LinearLayout)findViewById(R.id.llHsvTabCarousel);
        pbCarregandoPages = (ProgressBar)findViewById(R.id.pbCarregandoPageInApp);

        Button btnFechar =(Button) findViewById(R.id.btnFecharAAStore);
        // mutate() gives this button its own drawable state, so the red SRC_IN tint does not
        // spread to other views that share the same background drawable.
        btnFechar.getBackground().mutate().setColorFilter(Color.argb(255, 231, 0, 0), PorterDuff.Mode.SRC_IN);
        btnFechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Util.setFullScreen(this);
        // Window size is set before the layout is built, so pages and tabs are measured against
        // the final dialog size.
        ajustarMargemActivity();
        montarLayout();

        // The callback ignores the result. A billing start failure is only noticed later, through
        // the situation update below.
        ObvaVoActivity.thiz.inAppManager.inAppPipelineThread.iniciarServicoInBilling(new InAppManager.IniciarServicoListener() {
            @Override
            public void onIniciouServico(boolean sucesso) {

            }
        });

        // The purchase query and the entry animation are handed to Util.chamarOnFimLayout with the
        // layout's root view, the first child of the content frame.
        Util.chamarOnFimLayout(((RelativeLayout) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0)), new Runnable() {
            @Override
            public void run() {

                Util.aa().inAppManager.inAppPipelineThread.atualizarSituacaoInApps(true, new InAppManager.AtualizarSituacaoListener() {
                    @Override
                    public void onSituacaoAtualizada(boolean sucesso, InAppManager.Inventory inventory) {
                        InAppManager.logInventory(inventory);
                        // Both a success flag and a non-null inventory are needed. Otherwise only
                        // the toast appears and animarPages never runs, so the progress bar is
                        // never hidden.
                        if(sucesso && inventory != null){
                            AAStoreActivity.this.atualizarUIPages(inventory);
                            animarPages(true);
                        }else{
                            Toast.makeText(getApplicationContext(), R.string.toastFalhaObterInfosInappsAAStore, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Fades the progress bar from 1 to 0 over 200 ms. setFillAfter keeps it transparent until it
     * is set to GONE at the end. The end callback then shows the tab strip and staggers each tab's
     * entrance by 100 ms per index: tab 0 starts at 100 ms and tab 4 at 500 ms. Finally it shows
     * the pager and animates page 0, the page shown first.
     */
    private void animarPages(boolean animarIn){
        //animar
        AlphaAnimation animAlpha = new AlphaAnimation(1, 0);
        animAlpha.setDuration(200);
        animAlpha.setFillAfter(true);
        animAlpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                pbCarregandoPages.setVisibility(View.GONE);
                hsvTabCarousel.setVisibility(View.VISIBLE);


                Animation animTab;
                for(int idxTab = 0; idxTab < llHsvTabCarousel.getChildCount(); idxTab++){
                    animTab = AnimationUtils.loadAnimation(llHsvTabCarousel.getContext(), R.anim.tab_aastore_entrando);
                    animTab.setInterpolator(new InterpoladorDeceleratePlus());
                    animTab.setStartOffset((idxTab + 1) * 100);
                    llHsvTabCarousel.getChildAt(idxTab).startAnimation(animTab);
                }
                PageInAppDialogAAStore pageInicial = pagesInApps.get(0);
                viewPagerInApps.setVisibility(View.VISIBLE);
                // The cast needs the tab_aastore_entrando resource to have a set as its root
                // element; a single animation there would throw ClassCastException.
                AnimationSet set = (AnimationSet) AnimationUtils.loadAnimation(llHsvTabCarousel.getContext(), R.anim.tab_aastore_entrando);
                pageInicial.getView().startAnimation(set);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        pbCarregandoPages.startAnimation(animAlpha);
    }

    /**
     * Each tab is a RelativeLayout whose only child, at index 0, is the title TextView;
     * montarLayout and calcularAlphas reach the text through getChildAt(0). Margins start at 10dp
     * per side, plus 10dp on the left except for the first tab and 10dp on the right except for
     * the last. So tab 0 gets 10/20, middle tabs 20/20, the last tab 20/10, and neighbouring tabs
     * are 40dp apart.
     */
    private RelativeLayout criarTab(String titulo, final int idxItem) {
        RelativeLayout rlTabAtual = new RelativeLayout(rlRootGlobal.getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.leftMargin = Util.getDp(10);
        lp.rightMargin = Util.getDp(10);

        if(idxItem != 0){
            lp.leftMargin+= Util.getDp(10);
        }
        if(idxItem != IDX_PAGE_REMOVER_ADS){
            lp.rightMargin+= Util.getDp(10);
        }
        rlTabAtual.setLayoutParams(lp);

        TextView tvTextoTab = new TextView(rlRootGlobal.getContext());
        RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        tvTextoTab.setText(titulo);
        tvTextoTab.setTextColor(Color.WHITE);
        tvTextoTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 47);
        tvTextoTab.setLayoutParams(tvParams);
        // This typeface is replaced in montarLayout by fonte_nova.ttf for every tab.
        tvTextoTab.setTypeface(ObvaVoActivity.thiz.fonteW8);
        rlTabAtual.addView(tvTextoTab);

        rlTabAtual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A smooth page change fires onPageScrolled, which moves the tab strip and updates
                // the alphas.
                viewPagerInApps.setCurrentItem(idxItem, true);
            }
        });

        return rlTabAtual;
    }

    /**
     * Copies the current window attributes so that only width and height change. Exactly 7-inch
     * screens get the screen size minus 100dp wide and 50dp tall. Larger screens lose 300dp and
     * 200dp. Anything smaller uses the full Util.tamTela size.
     */
    public void ajustarMargemActivity(){
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getWindow().getAttributes());


        if(Util.ehTela7Mais()){
            //colocando margem quando for tablet de 7 ou mais (nesse caso vale a largura do aparelho mais estreito (largura = altura))
            if(Util.ehTelaExatamente7()){
                //colocando margem quando for tablet de exatamente 7 (nesse caso vale a largura do aparelho mais estreito (largura = altura))
                params.width = Util.tamTela.x - Util.getDp(100);
                params.height = Util.tamTela.y - Util.getDp(50);
            }else{
                params.width = Util.tamTela.x - Util.getDp(300);
                params.height = Util.tamTela.y - Util.getDp(200);
            }
        }else{
            params.width = Util.tamTela.x;
            params.height = Util.tamTela.y;
        }

        getWindow().setAttributes(params);
    }

    /**
     * The order of pagesInApps defines the page positions and must follow the IDX_PAGE_* constants
     * and the tab order. calcularAlphas uses the same position to index both tabs and pages.
     */
    private void montarLayout(){
        final PageInAppDialogAAStore pageProVersao = new PageInAppDialogAAStore();
        final PageInAppDialogAAStore pageTodosRegistros = new PageInAppDialogAAStore();
        final PageInAppDialogAAStore pageTodosRegistrosOrquestrais = new PageInAppDialogAAStore();
        final PageInAppDialogAAStore pageTodosRitmos = new PageInAppDialogAAStore();
        final PageInAppDialogAAStore pageRemoverAds = new PageInAppDialogAAStore();

        Resources resources = this.getResources();


        pagesInApps = new ArrayList<PageInAppDialogAAStore>();
        pagesInApps.add(pageProVersao);
        pagesInApps.add(pageTodosRegistros);
        pagesInApps.add(pageTodosRegistrosOrquestrais);
        pagesInApps.add(pageTodosRitmos);
        pagesInApps.add(pageRemoverAds);

        AdapterViewPagerInApps adapterViewPagerInApps = new AdapterViewPagerInApps(getSupportFragmentManager(), pagesInApps);
        viewPagerInApps.setAdapter(adapterViewPagerInApps);
        // A limit of 5 is above the four neighbours any page can have, so every page fragment
        // stays alive. That keeps getView() usable for pages that are not on screen.
        viewPagerInApps.setOffscreenPageLimit(pagesInApps.size());

        //TODO! se precisar realmente pensar no alpha melhorar, nao precisa necessariamente fazer pra todas as children views
        llHsvTabCarousel.addView(criarTab(resources.getString(R.string.tituloInAppTodosInApps), IDX_PAGE_PRO));
        llHsvTabCarousel.addView(criarTab(resources.getString(R.string.tituloInAppTodosRegistros), IDX_PAGE_REGISTROS));
        llHsvTabCarousel.addView(criarTab(resources.getString(R.string.tituloInAppTodosRegistrosOrquestrais), IDX_PAGE_REGISTROS_ORQUESTRAIS));
        llHsvTabCarousel.addView(criarTab(resources.getString(R.string.tituloInAppTodosAutoAcomp), IDX_PAGE_RITMOS));
        llHsvTabCarousel.addView(criarTab(resources.getString(R.string.tituloInAppRemverAds), IDX_PAGE_REMOVER_ADS));

        Typeface typeFace = Util.getTypeFace("fonte_nova.ttf");
        //definindo a que vai dar alpha, diminuir texto, mudar fonte
        for(int idxTab = 0; idxTab < llHsvTabCarousel.getChildCount(); idxTab++){
            TextView tvTextoTab = (TextView) ((RelativeLayout) llHsvTabCarousel.getChildAt(idxTab)).getChildAt(0);
            tvTextoTab.setTypeface(typeFace);
            // The pager starts on page 0, so only the first tab starts fully opaque; the rest use
            // the mAlphaMin alpha of 36.
            if(idxTab != 0) {
                tvTextoTab.setTextColor(Color.argb(Math.round(mAlphaMin * 255), 255, 255, 255));
            }
        }


        hsvTabCarousel.viewPager = viewPagerInApps;
        hsvTabCarousel.setScrollViewListener(new ObservableHorizontalScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableHorizontalScrollView scrollView, int x, int y, int oldx, int oldy) {
                //chamado apos scroll manual do hsv; rolar o viewPager na mesma proporção
                if(hsvTabCarousel.isRolandoHsv){
                    // Maps the strip's scroll onto the pager's scroll range. With a 1500px strip,
                    // a 500px scroll view and no padding, the range is 1000, so x=250 gives 0.25.
                    // With a 400px pager and 4 page gaps (1600px), the target is 400px, which is
                    // page 1.
                    float porcentagem = (float)x / (llHsvTabCarousel.getWidth() - hsvTabCarousel.getWidth() + hsvTabCarousel.getPaddingLeft() + hsvTabCarousel.getPaddingRight());
                    int qtdPixelScroll = Math.round(porcentagem * (viewPagerInApps.getWidth() * (viewPagerInApps.getAdapter().getCount() - 1)));

                    // ViewPager.fakeDragBy subtracts its argument from the pager's scrollX, so
                    // passing the current scrollX minus the target lands the pager on the target.
                    int qtdPixelsFakeDragBy = viewPagerInApps.getScrollX() - qtdPixelScroll;
                    viewPagerInApps.fakeDragBy(qtdPixelsFakeDragBy);
                }
            }
        });

        ViewPager.OnPageChangeListener onPageChangeListenerViewPagerInApps = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Alphas are updated for every scroll, including fake drags started from the tab
                // strip.
                calcularAlphas(position, positionOffset);

                // During a fake drag the strip is the source of the motion, so scrolling it back
                // here would feed back into the strip listener above.
                if(viewPagerInApps.isFakeDragging()){
                    //nao ta arrastando com o dedo
                    return;
                }

                int dxTotal = llHsvTabCarousel.getWidth() - hsvTabCarousel.getWidth() + hsvTabCarousel.getPaddingLeft() + hsvTabCarousel.getPaddingRight();
                // The offset is 0 once a page is fully settled; the strip then keeps its last
                // position instead of being set again.
                if(positionOffsetPixels != 0){
                    // Pager progress across its 4 gaps: position 1 with offset 0.5 gives 1.5 / 4 =
                    // 0.375, which is 375px when dxTotal is 1000.
                    float porcentagem = (position+ positionOffset) / (pagesInApps.size() -1);
                    int scrollXAtual = Math.round(porcentagem * dxTotal);

                    hsvTabCarousel.scrollTo(scrollXAtual, 0);
                }
            }

            @Override
            public void onPageSelected(int position) {



            }

            /*
            0 quando a pagina esta parada
            1 quando usuario esta arrastando a pagina
            2 quando a pagina esta finalizando a animacao
             */
            @Override
            public void onPageScrollStateChanged(int state) {
                viewPagerInApps.setTag(state);
            }


            /**
             *
             * @param position - sempre começando na pagina atual; se estiver na primeira pagina o position vai ser 0, e se se estiver na segunda pagina o position
             *                 vai ser 1
             * @param positionOffset - offset de 0 até 1 do position (é a porcentagem completada da animacao em cima da pagina atual, entao
             *                       se position = 1 offset=0.25 significa que ele completou 25%)
             */
            private void calcularAlphas(int position, float positionOffset) {
                TextView tvTabAtual = (TextView) ((RelativeLayout) llHsvTabCarousel.getChildAt(position)).getChildAt(0);

                TextView tvProximoTab = null;
                // The last page has no next tab, so only the current tab fades.
                if((position + 1) <= (pagesInApps.size() -1)){
                    //nao é a ultima pagina
                    tvProximoTab = (TextView) ((RelativeLayout) llHsvTabCarousel.getChildAt(position + 1)).getChildAt(0);

                }
                // Cross-fade, with both alphas kept at or above mAlphaMin. At offset 0.25 the
                // current tab gets round(255 × 0.75) = 191 and the next gets round(255 × 0.25) =
                // 64. At 0.9 the current tab is held at 36.
                tvTabAtual.setTextColor(Color.argb(Math.round(255 * Math.max(mAlphaMin, 1 - positionOffset)), 255, 255, 255));
                if(tvProximoTab != null){
                    tvProximoTab.setTextColor(Color.argb(Math.round(255 * Math.max(mAlphaMin, positionOffset)), 255, 255, 255));
                }

                //alpha das paginas acompanha o scroll do viewPager
                ((PageInAppDialogAAStore) ((AdapterViewPagerInApps) viewPagerInApps.getAdapter()).getItem(position)).getView().setAlpha(1 - positionOffset);
                // Page alphas are not clamped, so pages fade fully to 0. getItem hands back the
                // same fragment instances held in pagesInApps, not new ones.
                PageInAppDialogAAStore pageProxima = null;
                if((position + 1) <= (pagesInApps.size() -1)){
                    pageProxima = (PageInAppDialogAAStore) ((AdapterViewPagerInApps) viewPagerInApps.getAdapter()).getItem(position + 1);
                }
                if(pageProxima != null){
                    pageProxima.getView().setAlpha(positionOffset);
                }
            }
        };
        viewPagerInApps.setTag(0);

        CirclePageIndicator cpiCirculosPagens = (CirclePageIndicator) findViewById(R.id.cpiCirculosPagens);
        cpiCirculosPagens.setViewPager(viewPagerInApps);
        // The listener is registered on the indicator, which registers itself on the pager and
        // passes page events on to it.
        cpiCirculosPagens.setOnPageChangeListener(onPageChangeListenerViewPagerInApps);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Asks each of the five pages to set its price button text from the same inventory.
     */
    public void atualizarUIPages(InAppManager.Inventory inventory) {
        for(PageInAppDialogAAStore pageIterando : pagesInApps){
            pageIterando.atualizarTextoBotaoPreco(inventory);
        }
    }


    /**
     * Serves fragments that were built beforehand from the shared list. FragmentPagerAdapter only
     * calls getItem for a position whose fragment is not already in the FragmentManager.
     */
    public class AdapterViewPagerInApps extends FragmentPagerAdapter {
        static final String TAG = "AdapterViewPagerInApps";


        public ArrayList<PageInAppDialogAAStore> pages;

        public AdapterViewPagerInApps(FragmentManager fm, ArrayList<PageInAppDialogAAStore> pages) {
            super(fm);
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }





    @Override
    protected void onResume() {
        super.onResume();
        // Full-screen mode is applied again on resume and on every gain of window focus, on top of
        // the call in onCreate.
        Util.setFullScreen(this);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus){
            // chamado toda vez que a passar por aqui (nao só a primeira vez), atribui focus windows
            Util.setFullScreen(this);
        }
    }


}
