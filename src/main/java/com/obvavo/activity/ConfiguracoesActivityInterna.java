/*
 * Builds an internal settings screen split into two panels: a left list of headers and a right
 * panel that shows a title, a divider and a settings fragment. The constructor builds the left
 * panel first, because that creates the header list and sets its width, which the right panel and
 * the divider both use. Clicking a config header swaps the right fragment and its title. Clicking
 * a link header runs its Runnable or opens a Play Store page. When the screen closes, the current
 * fragment is removed, and the sound pool's polyphony is reloaded only if the manually set value
 * differs from the one read at creation.
 */
package com.obvavo.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obvavo.activity.fragment.ConfiguracoesScreenFragment;
import com.obvavo.app.GerenciadorLayout;
import com.obvavo.app.util.AppIdentifier;
import com.obvavo.app.util.Util;
import com.obvavo.app.view.AbstractActivityInternaView;
import com.obvavo.free.R;

import java.util.ArrayList;

/**
 * Activity do tipo Activity Interna contendo as configurações gerais do app,
 * informações sobre o app e links para outros aplicativos
 */

public class ConfiguracoesActivityInterna extends AbstractActivityInternaView{
    /**
     * Created inside criarListViewHeaders, so it stays null until instanciarPainelEsqHeaders has
     * run; the constructor reads its adapter right after that call.
     */
    private ListView lvHeaders;

    /**
     * Tags passed to the fragment transactions; the right-panel tag is reused by both the initial
     * add and each later replace.
     */
    static final String TAG_FRAGMENT_ESQ_HEADERS = "TAG_FRAGMENT_ESQ_HEADERS";
    static final String TAG_FRAGMENT_DIR_DETAILS = "TAG_FRAGMENT_DIR_DETAILS";
    /**
     * Index in the header list of the header whose screen opens first; it also seeds the adapter's
     * highlighted row, so it must be final before the left panel is built.
     */
    private int IDX_FRAG_INICIAL = 0;

    /**
     * Always points at the fragment currently shown in the right panel; the constructor and
     * transicionarFragment replace it, and onFechar removes whatever it holds at close time.
     */
    private ConfiguracoesScreenFragment fragmentDirDetalhesAtual =
            new ConfiguracoesScreenFragment();

    private TextView tvTituloDetalhes;

    private ViewGroup lPainelEsq, lPainelDir;

    /**
     * Snapshot of the sound bank polyphony taken when the field initializers run, right after the
     * super constructor, so onFechar can tell whether it changed while the screen was open.
     */
    private int numPolifoniaQuandoAbriu = Util.aa().soundBank.numPolifonia;

    /**
     * quando o usuário fechar essa Activity, se esse valor for diferente do
     * valor de quando ela abriu, a polifonia do pool é atualizada
     */
    public int numPolifoniaAjustadoManualmente = numPolifoniaQuandoAbriu;

    /**
     * Order matters here: the dev index is set before the left panel is built, and both panels
     * exist before the header list and the title view are read.
     */
    public ConfiguracoesActivityInterna(Context context) {
        super(context, TipoActivityInterna.CONFIGURACOES_GERAIS);

        // Usable width is the x of the first element from getTamanhoEMargens minus rootView's
        // horizontal padding.
        int largJanelaInterior = ((Point) getTamanhoEMargens().first).x - (this.rootView.getPaddingLeft() + this.rootView.getPaddingRight());
        int paddingDefaultPaineis =  Util.getDp(8);


        // In dev builds the screen opens on the header at position 4 rather than on the first
        // header.
        if (Util.dev) IDX_FRAG_INICIAL = 4;

        // The left panel is sized and filled first, since its LayoutParams width drives the right
        // panel width and the divider position below.
        lPainelEsq = instanciarPainelEsqHeaders(largJanelaInterior, paddingDefaultPaineis);
        rootView.addView(lPainelEsq);

        // The right panel takes the remaining width; for example, 1000 px usable gives a left
        // panel of round(350) = 350 and a right panel of 650.
        int largPainelDir = largJanelaInterior -  lPainelEsq.getLayoutParams().width;
        lPainelDir = instanciarPainelDirDetalhes(paddingDefaultPaineis, largPainelDir);
        rootView.addView(lPainelDir);


        View vDivisoraEntreLayouts = new View(context);
        vDivisoraEntreLayouts.setBackground(ContextCompat.getDrawable(context, R.drawable.divider_listview_vertical));
        FrameLayout.LayoutParams lpDivisora = new FrameLayout.LayoutParams(Util.getDp(1), ViewGroup.LayoutParams.MATCH_PARENT);
        // The 1 dp vertical divider sits exactly at the left panel's edge, inset top and bottom by
        // twice the default panel padding.
        lpDivisora.leftMargin = lPainelEsq.getLayoutParams().width;
        lpDivisora.topMargin = paddingDefaultPaineis * 2;
        lpDivisora.bottomMargin = lpDivisora.topMargin ;
        rootView.addView(vDivisoraEntreLayouts, lpDivisora);


        //criar fragment inicial
        fragmentDirDetalhesAtual = getFramentByValue(((ItemHeader)lvHeaders.getAdapter().getItem(IDX_FRAG_INICIAL)).strValue);

        //setar o nome da tela na textview
        tvTituloDetalhes.setText(((ItemHeader)lvHeaders.getAdapter().getItem(IDX_FRAG_INICIAL)).strTitulo);

        // The fragment is added inside a Runnable handed to Util.chamarOnFimLayout instead of
        // directly, so the transaction targets lPainelDir's id only after the panel is in
        // rootView's hierarchy.
        Util.chamarOnFimLayout(rootView, new Runnable() {

            @Override
            public void run() {
                //transação para ir ao fragment
                FragmentTransaction t = Util.aa().getFragmentManager().beginTransaction();
                t.add(lPainelDir.getId(), fragmentDirDetalhesAtual, TAG_FRAGMENT_DIR_DETAILS);
                t.commit();
            }
        });


    }

    /**
     * Builds the right panel as a vertical LinearLayout holding the title TextView and a divider
     * under it; the fragment is later added to this panel by its generated id, so the id must be
     * set here.
     */
    private ViewGroup instanciarPainelDirDetalhes(int paddingEmVoltaPainel, int largPainelDir){
        Context context = rootView.getContext();
        LinearLayout v = new LinearLayout(context);
        v.setOrientation(LinearLayout.VERTICAL);
        v.setId(Util.generateViewId());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(largPainelDir, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT);
        // Negative left padding, -15 dp on 7-inch-plus screens and -5 dp otherwise, pulls the
        // content toward the divider.
        int paddingLeftTraindo = -Util.getDp(Util.ehTela7Mais()?15:5);
        v.setLayoutParams(lp);
        v.setPadding(paddingLeftTraindo, paddingEmVoltaPainel + Util.getDp(5), 0, paddingEmVoltaPainel);

        //instanciar a textview para o nome da tela, no painel direita (de detalhes da header)

        tvTituloDetalhes = new TextView(rootView.getContext());
        tvTituloDetalhes.setTypeface(Util.getTypeFace("fonte_nova.ttf"));
        tvTituloDetalhes.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Util.ehTela7Mais() ? 18 : 14);
        tvTituloDetalhes.setTextColor(ContextCompat.getColor(context, R.color.corCinzaTextosDialogsBalao));
        LinearLayout.LayoutParams lpTvTitulo = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Title left margin is 15+25 = 40 dp on 7-inch-plus screens and 5+10 = 15 dp otherwise;
        // the sum is in dp and is converted to pixels on the next line.
        lpTvTitulo.leftMargin = (Util.ehTela7Mais()?15:5) + (Util.ehTela7Mais()?25:10);
        lpTvTitulo.leftMargin = Util.getDp(lpTvTitulo.leftMargin);
        lpTvTitulo.topMargin =  Util.getDp(Util.ehTela7Mais()?8:4);

        v.addView(tvTituloDetalhes, lpTvTitulo);


        // Thin horizontal divider under the title, reusing the title's top margin and inset 20 dp
        // on each side.
        View vDivisorEmbaixoTv = new View(context);
        vDivisorEmbaixoTv.setBackground(ContextCompat.getDrawable(context, R.drawable.divider_listview));
        LinearLayout.LayoutParams lpDivisor = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.getDp(1));
        lpDivisor.topMargin = lpTvTitulo.topMargin;
        lpDivisor.leftMargin = Util.getDp(20);
        lpDivisor.rightMargin = lpDivisor.leftMargin;
        v.addView(vDivisorEmbaixoTv, lpDivisor);


        return v;
    }

    /**
     * Builds the left FrameLayout at 35% of the usable width and fills it with the header
     * ListView, so lvHeaders exists once this returns.
     */
    private ViewGroup instanciarPainelEsqHeaders(int largJanelaInterior, int paddingEmVoltaPainel){
        //esquerda (lista de headers)
        FrameLayout v = new FrameLayout(rootView.getContext());
        v.setId(Util.generateViewId());
        // For example, a 1000 px usable width gives Math.round(350.0f) = 350 px.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Math.round(largJanelaInterior * .35f), ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT);
        v.setLayoutParams(lp);
        v.setPadding(Util.getDp(Util.ehTela7Mais()?28:10), paddingEmVoltaPainel,  Util.getDp(Util.ehTela7Mais()?8:3) , paddingEmVoltaPainel);

        criarListViewHeaders(v);

        return v;
    }

    /**
     * Creates a new ConfiguracoesScreenFragment on each call; the screen to show travels in its
     * arguments under the key read from configuracoesHeaderExtraName.
     */
    private ConfiguracoesScreenFragment getFramentByValue(String strValueQualScreen){
        ConfiguracoesScreenFragment f = new ConfiguracoesScreenFragment();
        Bundle b = new Bundle();
        b.putString(rootView.getContext().getString(R.string.configuracoesHeaderExtraName), strValueQualScreen);
        f.setArguments(b);

        return f;
    }

    /**
     * Maps an app identifier to a link header with its title and icon; an identifier matching none
     * of the three branches yields a null title and resDwb -1, so the row shows no icon.
     */
    ItemHeader getItemHeaderApp(AppIdentifier appIdentifier, int altura) {
        int resDwb = -1;
        String strTitulo = null;

        if (appIdentifier.appIdentifier.equals(AppIdentifier.pianoAccordion.appIdentifier))
        {
            strTitulo =  safegetStr(R.string.nomeAppConfigScrenPianoAc);
            resDwb = R.drawable.icn_pianoac_configscreen;
        }
        else if (appIdentifier.appIdentifier.equals(AppIdentifier.chromaticButtonAccordion.appIdentifier))
        {
            strTitulo =  safegetStr(R.string.nomeAppConfigScrenChromaticAc);
            resDwb = R.drawable.icn_chromaticac_confiscreen;
        }
        else if (appIdentifier.appIdentifier.equals(AppIdentifier.diatonicButtonAccordion.appIdentifier))
        {
            strTitulo =  safegetStr(R.string.nomeAppConfigScrenDBA);
            resDwb = R.drawable.icn_dba_configscreen;
        }

        return new ItemHeader(TipoHeader.ITEM_LINK,  strTitulo, resDwb, appIdentifier.appIdentifier, false, altura, null);
    }

    /**
     * Builds the header list in display order: config headers, a spacer, the smaller link rows, a
     * section header, then one row per app. Because positions are list indices, any insertion here
     * shifts what IDX_FRAG_INICIAL points at.
     */
    private void criarListViewHeaders(ViewGroup flEsq){
        lvHeaders = new ListView(flEsq.getContext());
        lvHeaders.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        lvHeaders.setDivider(null);
        lvHeaders.setDividerHeight(0);

        //definir itens
        ArrayList<ItemHeader> arrItens = new ArrayList<ItemHeader>();
        // The general header is always at position 0, which is the default initial screen.
        arrItens.add(new ItemHeader(TipoHeader.ITEM_CONFIG,  safegetStr(R.string.configuracoesHeaderTituloGeral), R.drawable.icn_menu_geral_tres_menor_android_tiny, safegetStr(R.string.configuracoesHeaderExtraValueGeral), true, null));


        //getActExt
        Util.aa().actExt.adicionarHeadersConfigScreenAposGeral(arrItens);


        // Position of this header depends on how many headers actExt inserted after the general
        // one.
        arrItens.add(new ItemHeader(TipoHeader.ITEM_CONFIG,  safegetStr(R.string.configuracoesHeaderTituloAvancado), R.drawable.icn_menu_avanado_header_config_sete_tiny , safegetStr(R.string.configuracoesHeaderExtraValueAvancado), true, null));
        arrItens.add(new ItemHeader(TipoHeader.ITEM_CONFIG,  safegetStr(R.string.configuracoesHeaderTituloSobre), R.drawable.icn_menu_about_quatro_menor_android_tiny, safegetStr(R.string.configuracoesHeaderExtraValueSoble), true, null));
        // The developer header exists only when Util.dev is set.
        if (Util.dev) arrItens.add(new ItemHeader(TipoHeader.ITEM_CONFIG,  "Developer", R.drawable.marca_config_gerais_pc_tiny, safegetStr(R.string.configuracoesHeaderExtraValueDeveloper), true, null));
        ItemHeader itemHeader;


        //adicionar espaçamento maior
        itemHeader = new ItemHeader(TipoHeader.ITEM_ESPACAMENTO,  null, -1, null, false, Util.getDp(Util.ehTela7Mais()? 20: 10), null);
        // A spacer row whose height is 20 dp on 7-inch-plus screens and 10 dp otherwise; getView
        // gives it no click handling.
        arrItens.add(itemHeader);

        //adicionar headers clicáveis menores

        int altDefaultItemMenor = rootView.getResources().getDimensionPixelSize(R.dimen.alturaDefaultItemLvPainelEsqHeaderOutrosConfigScreen);

        // Link row with its own Runnable, which opens the in-app store screen instead of the Play
        // Store.
        itemHeader = new ItemHeader(TipoHeader.ITEM_LINK,  safegetStr(R.string.headerRemoverAdsProPreferenceActivity), R.drawable.icn_fechar_ads_tiny, "outros.ads", false, altDefaultItemMenor,
                new Runnable() {
                    @Override
                    public void run() {
                        Util.aa().gl.iniciarActivityInterna(TipoActivityInterna.AA_STORE, GerenciadorLayout.getBundleParamsAAStoreHelper(0, "btn_remover_ads_config_screen"));
                    }
                });

        itemHeader.marginLeftTv = Util.getDp(8);
        arrItens.add(itemHeader);

        // No Runnable here, so a click opens the Play Store using the current app's identifier
        // held in strValue.
        itemHeader = new ItemHeader(TipoHeader.ITEM_LINK,  safegetStr(R.string.headerRateAppsPreferenceActivity), R.drawable.rate_stars_new_encolhido_tres_tiny, Util.appIdAtual.appIdentifier, false, altDefaultItemMenor, null);
        itemHeader.marginLeftTv = Util.getDp(8);
        arrItens.add(itemHeader);

        // Link row whose Runnable opens the external page through an ACTION_VIEW intent.
        itemHeader = new ItemHeader(TipoHeader.ITEM_LINK,  safegetStr(R.string.headerSiganosFBPreferenceActivity), R.drawable.fb_icn, "https://page.example/app", false, altDefaultItemMenor,
                new Runnable() {
                    @Override
                    public void run() {
                        Util.aa().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://page.example/app")));
                    }
                });
        itemHeader.marginLeftTv = Util.getDp(8);
        arrItens.add(itemHeader);

        // Section title row, 60 dp on 7-inch-plus screens and 40 dp otherwise, ahead of the
        // per-app links.
        itemHeader = new ItemHeader(TipoHeader.ITEM_SECAO,  safegetStr(R.string.headerCatMaisAppsPreferenceActivity), -1, null, false, Util.getDp(Util.ehTela7Mais() ? 60 : 40), null);
        arrItens.add(itemHeader);

        // Each returned app id becomes a link row with the smaller default height; its strValue is
        // the identifier used to build store links on click.
        for (AppIdentifier appId : Util.getTodosAppIds(false, true))
            arrItens.add(getItemHeaderApp(appId, altDefaultItemMenor));

        //setar adapter
        AdapterLvHeaders adapter = new AdapterLvHeaders(flEsq.getContext(), arrItens);
        // Set before the adapter is attached so the initial screen's row is already highlighted on
        // the first draw.
        adapter.positionSelected = IDX_FRAG_INICIAL;
        lvHeaders.setAdapter(adapter);

        //setar listener para transicionar fragment direita
        lvHeaders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AdapterView<AdapterLvHeaders> adp = (AdapterView<AdapterLvHeaders>)parent;
                AdapterLvHeaders adpMeu = adp.getAdapter();
                ItemHeader it = adpMeu.getItem(position);

                // Clicking the highlighted row does nothing. Config rows swap the fragment and
                // move the highlight, link rows act without moving it, and spacer and section rows
                // are ignored.
                if (position != adpMeu.positionSelected) {
                    if (it.tipoHeader.equals(TipoHeader.ITEM_CONFIG)) {
                        //transação para ir ao fragment
                        transicionarFragment(it.strValue, it.strTitulo);

                        //updatear estado
                        adpMeu.setSelectedPosition(position);
                    }
                    else if (it.tipoHeader.equals(TipoHeader.ITEM_LINK)){
                        // A link row's own Runnable takes precedence; otherwise strValue is
                        // treated as an app identifier for both the market and web links.
                        if (it.onPostClickListener != null)
                            it.onPostClickListener.run();
                        else
                            Util.iniciarPlayStore(AppIdentifier.getLinkMarketByAppIdentifier(it.strValue), AppIdentifier.getLinkWebByAppIdentifier(it.strValue));
                    }
                }
            }
        });

        //adicionar o list view
        flEsq.addView(lvHeaders);
    }

    /**
     * Transiciona o fragment de configurações (detalhes da view clicada à direita, a partir da esquerda)
     * @param valTipoFragment valor da tela de configurações a ser exibida
     * @param strTitDetails o título a ser setado acima do fragment
     */
    public void transicionarFragment(String valTipoFragment, String strTitDetails) {
        // Stores the new fragment first so that onFechar later removes the one actually on screen.
        fragmentDirDetalhesAtual = getFramentByValue(valTipoFragment);

        //criar transação e transicionar
        FragmentManager fragmentManager = Util.aa().getFragmentManager();
        android.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // replace swaps out whatever sits in the right panel, with a fade transition, under the
        // same tag as the initial add.
        fragmentTransaction.replace(lPainelDir.getId(), fragmentDirDetalhesAtual, TAG_FRAGMENT_DIR_DETAILS);
        fragmentTransaction.commit();

        //setar o título acima do fragment de detalhes da configs screen :)
        tvTituloDetalhes.setText(strTitDetails);
    }

    /**
     * Static wrapper so string lookups can be made while building ItemHeader lists.
     */
    static String safegetStr(int idRStr){
        return Util.safeGetStr(idRStr);
    }

    /**
     * Generic builder for a FrameLayout panel with a generated id, given size, gravity and
     * padding.
     */
    protected FrameLayout criarPainel(int width, int height, int gravity, int paddingStart, int paddingTop, int paddingEnd, int paddingBottom){
        FrameLayout v = new FrameLayout(rootView.getContext());
        v.setId(Util.generateViewId());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height, gravity);
        v.setLayoutParams(lp);
        v.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);

        return v;
    }


    @Override
    protected void onFechar() {
        // After the parent's close handling, the shown fragment is removed from the fragment
        // manager. The sound pool polyphony is reloaded only when numPolifoniaAjustadoManualmente
        // differs from the value read at creation, so an unchanged setting costs nothing.
        super.onFechar();

        //remover o fragment
        Util.aa().getFragmentManager().beginTransaction().remove(fragmentDirDetalhesAtual).commit();

        //atualizar polifonia do pool se necessário
        if (this.numPolifoniaAjustadoManualmente != this.numPolifoniaQuandoAbriu)
            Util.aa().soundBank.carregadorSons.carregadorSonsPipelineThread.atualizarPolifoniaSoundPool(numPolifoniaAjustadoManualmente);

    }


    /**
     * Row kinds: config rows swap the right fragment, link rows run an action, section and spacing
     * rows only lay out the list.
     */
    public enum TipoHeader{
        ITEM_CONFIG, ITEM_SECAO, ITEM_ESPACAMENTO, ITEM_LINK
    }

    /**
     * Plain data for one list row. getView reads these fields directly, and click handling uses
     * tipoHeader, strValue and onPostClickListener.
     */
    public static class ItemHeader
    {
        TipoHeader tipoHeader;
        String strTitulo;
        int resDwb;
        String strValue;
        boolean exibirDividerBottom;
        /**
         * -1 means the inflated layout keeps its own height; any other value overrides it in
         * pixels.
         */
        int altura = -1;
        /**
         * -1 leaves the title's layout margin untouched; set after construction for the smaller
         * link rows.
         */
        int marginLeftTv = -1;
        Runnable onPostClickListener;

        public ItemHeader(TipoHeader tipoHeader, String strTitulo, int resDwb,
                          String strValue, boolean exibirDividerBottom, int altura, Runnable onPostClickListener) {
            this.tipoHeader = tipoHeader;
            this.strTitulo = strTitulo;
            this.resDwb = resDwb;
            this.strValue = strValue;
            this.exibirDividerBottom = exibirDividerBottom;
            this.altura = altura;
            this.onPostClickListener = onPostClickListener;
        }

        /**
         * Shorthand that leaves altura at -1, used for config rows that keep the layout's height.
         */
        public ItemHeader(TipoHeader tipoHeader, String strTitulo, int resDwb,
                          String strValue, boolean exibirDividerBottom, Runnable onPostClickListener) {
            this(tipoHeader, strTitulo, resDwb, strValue, exibirDividerBottom, -1, onPostClickListener);

        }
    }

    /**
     * Adapter over the fixed header list; positions double as indices into itens, and only
     * positionSelected changes after creation.
     */
    public class AdapterLvHeaders extends BaseAdapter {
        private ArrayList<ItemHeader> itens;
        private LayoutInflater mInflater;

        /**
         * Starts at the initial header's position. Only ITEM_CONFIG rows ever change it.
         */
        public int positionSelected;

        public AdapterLvHeaders(Context context, ArrayList<ItemHeader> itens) {
            this.itens = itens;
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return itens.size();
        }

        public ItemHeader getItem(int position) {
            return itens.get(position);
        }

        /**
         * Calls notifyDataSetChanged so every row redraws and the highlight background moves to
         * the new row.
         */
        public void setSelectedPosition(int ind) {
            this.positionSelected = ind;
            notifyDataSetChanged();
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new view for each call without reusing convertView, picking the layout by row
         * kind, then fills title, icon, divider, highlight, margin and height.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHeader item = itens.get(position);
            View view;
            int resLayout = R.layout.item_lv_pref_headers;


            //definir layout a ser usado baseado no tipo do header
            int _resLayout;

            // Config and link rows share the header layout; an unexpected kind falls back to that
            // same layout through the -1 check.
            switch (item.tipoHeader) {
                case ITEM_CONFIG: case ITEM_LINK:
                    _resLayout = resLayout;
                    break;

                case ITEM_SECAO:
                    _resLayout = R.layout.item_lv_pref_headers_secao;
                    break;

                case ITEM_ESPACAMENTO:
                    _resLayout = R.layout.item_lv_pref_headers_espacamento;
                    break;

                default:
                    _resLayout = -1;
            }


            //inflar view
            view = mInflater.inflate(_resLayout != -1? _resLayout: resLayout, parent, false);

            //instanciar views
            TextView tvTitulo = view.findViewById(R.id.tvTitulo);

            ImageView ivIcn = view.findViewById(R.id.ivIcn);

            if (tvTitulo != null)
                tvTitulo.setText(item.strTitulo);

            // resDwb -1 means no icon, which leaves the layout's own image.
            if (ivIcn != null && item.resDwb != -1) {
                ivIcn.setImageResource(item.resDwb);
            }


            // Rows that should not show a bottom divider have it detached from the inflated
            // layout.
            if (!item.exibirDividerBottom){
                View vDivider = view.findViewById(R.id.divider);

                if (vDivider != null)
                    Util.removerViewFromParent(vDivider);
            }


            // Spacer and section rows get no click listener set on their view.
            if (item.tipoHeader.equals(TipoHeader.ITEM_ESPACAMENTO) ||
                    item.tipoHeader.equals(TipoHeader.ITEM_SECAO))
                view.setOnClickListener(null);

            //se for um header que dá para clicar
            if (item.tipoHeader.equals(TipoHeader.ITEM_CONFIG)
            ) {
                // Only the selected config row gets the transition selector background; other
                // config rows are made transparent.
                if (position == positionSelected)
                    view.setBackgroundResource(R.drawable.list_selector_background_transition);
                else
                    view.setBackgroundColor(ContextCompat.getColor(view.getContext(), android.R.color.transparent));
            }


            // Link rows center their icon inside its bounds, and on smaller screens their title is
            // shrunk to 14 dip.
            if (item.tipoHeader.equals(TipoHeader.ITEM_LINK)){
                ivIcn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                if (!Util.ehTela7Mais())
                    tvTitulo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
            }

            // Writes into the inflated view's margin params, so this applies only to rows where
            // marginLeftTv was set.
            if (item.marginLeftTv != -1 && tvTitulo != null)
                ((ViewGroup.MarginLayoutParams)tvTitulo.getLayoutParams()).leftMargin = item.marginLeftTv;


            // A custom height overrides the layout's; for example, spacer and link rows pass their
            // pixel heights here.
            if (item.altura != -1) {
                view.getLayoutParams().height = item.altura;
            }

            return view;
        }
    }
}
