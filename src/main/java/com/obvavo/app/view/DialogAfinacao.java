/*
 * A balloon dialog anchored to the tuning button lets the user pick a tuning from three tabs, one
 * for each keyboard row count from one to three. Each tab is a fragment holding a ListView of the
 * tunings for that row count. The active tuning is drawn bold with an arrow. The dialog opens on
 * the tab matching the current row count and, after layout, scrolls that tab's list into view. A
 * tap on a different tuning stops playback, applies the tuning, repositions the balloon and
 * redraws every tab's list. destruir removes the fragments from the activity's support fragment
 * manager before the base teardown.
 */
package com.obvavo.app.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.obvavo.app.Afinacao;
import com.obvavo.app.GerenciadorLayout;
import com.obvavo.app.PainelCentralPrincipal;
import com.obvavo.app.util.Util;
import com.obvavo.free.R;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class DialogAfinacao extends AbstractDialogBalaoArrow {

    public ViewPager vpAfinacoes;

    public DialogAfinacao(Context c) {
        super(c, Util.aa().actExt.getBtnAfinacao(), c.getString(R.string.tituloDialogPageAfinacoes), c.getString(R.string.tvBtnConcluidoDialogAutoBass));

        // The pointing arrow is kept only on screens that Util.ehTela7Mais accepts.
        if (!Util.ehTela7Mais())
            this.removerArrow();

        View content = LayoutInflater.from(c).inflate(R.layout.layout_content_dialog_afinacao, this.rlGlobalDialog, false);


        vpAfinacoes = (ViewPager) content.findViewById(R.id.vpAfinacoes);

        List<AfinacoesFragment> pages = new ArrayList<>(3);
        // Page index i holds the tunings for i + 1 rows, which is what the initial tab calculation
        // and the page titles rely on.
        for (int numLinhas = 1; numLinhas <= 3; numLinhas++) {
            AfinacoesFragment af = new AfinacoesFragment();
            af.setAfinacoes(Afinacao.getAfinacoesOrdenadasUI(numLinhas));
            pages.add(af);
        }

        AdapterViewPagerAfinacoes adapterViewPagerAfinacoes = new AdapterViewPagerAfinacoes(Util.aa().getSupportFragmentManager(), pages);
        vpAfinacoes.setAdapter(adapterViewPagerAfinacoes);
        // An offscreen limit equal to the page count keeps every page's view alive, so each page's
        // lvAfinacoes stays set for invalideLvTodosPages.
        vpAfinacoes.setOffscreenPageLimit(pages.size());

        TabPageIndicator indicator = (TabPageIndicator) content.findViewById(R.id.tpiAfinacoes);
        indicator.setViewPager(vpAfinacoes);

        setViewContent(content);


        // For example, a keyboard with 2 rows opens on tab index 1.
        int idxTabInicial = Util.aa().actExt.afinacao.getNumRowsTeclado() - 1;
        ativarTab(idxTabInicial);

        final int finalIdxTabInicial = idxTabInicial;
        // The scroll runs only after layout, when the fragment has created its list.
        Util.chamarOnFimLayout(viewContent, new Runnable() {

            @Override
            public void run() {
                AdapterViewPagerAfinacoes ada = (AdapterViewPagerAfinacoes) vpAfinacoes.getAdapter();
                ListView lvAtivo = ada.pages.get(finalIdxTabInicial).lvAfinacoes;
                animarListViewSubindo(lvAtivo);
            }


        });

    }

    void animarListViewSubindo(final ListView lv) {
        GerenciadorLayout.animarListViewRolar(lv, Util.getDp(60), 0, true);
    }

    @Override
    protected int getAlturaDefault() {
        // On smaller screens the height is 60% of the screen height. For example, a screen 1280 px
        // tall gives 768.
        return Util.ehTela7Mais() ? Util.getDp(300) : Math.round(Util.getTamTela().y * 0.6f);
    }

    void invalideLvTodosPages() {
        AdapterViewPagerAfinacoes ada = (AdapterViewPagerAfinacoes) vpAfinacoes.getAdapter();
        for (AfinacoesFragment af : ada.pages)
            af.lvAfinacoes.invalidateViews();
    }

    @Override
    public void destruir() {
        FragmentManager fragmentManager = Util.aa().getSupportFragmentManager();

        FragmentTransaction ft = fragmentManager.beginTransaction();
        AdapterViewPagerAfinacoes ada = (AdapterViewPagerAfinacoes) vpAfinacoes.getAdapter();
        // The fragments were added through the activity's fragment manager, so they are removed
        // there explicitly before the dialog goes away.
        for (AfinacoesFragment af : ada.pages) {
            ft.remove(af);
        }

        ft.commit();


        Util.aa().actExt.dialogAfinacao = null;

        super.destruir();

    }



    public void ativarTab(int idx) {
        TabPageIndicator indicator = (TabPageIndicator) viewContent.findViewById(R.id.tpiAfinacoes);
        indicator.setCurrentItem(idx);
    }
    
    public static class AfinacoesFragment extends Fragment {

        public ListView lvAfinacoes;

        public List<Afinacao> afinacoes;

        public void setAfinacoes(List<Afinacao> afinacoes) {
            this.afinacoes = afinacoes;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            lvAfinacoes = new ListView(inflater.getContext());
            RelativeLayout.LayoutParams lpLv = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lvAfinacoes.setLayoutParams(lpLv);
            AdapterListaAfinacoes adaptador = new AdapterListaAfinacoes(afinacoes);
            lvAfinacoes.setAdapter(adaptador);

            lvAfinacoes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Returns early when the activity reports that the tuning cannot be changed
                    // right now.
                    if (Util.aa().actExt.checkGravandoMudarAfinacao())
                        return;

                    Afinacao afinacao = ((AdapterListaAfinacoes) lvAfinacoes.getAdapter()).itens.get(position);
                    // Tapping the tuning that is already active does nothing.
                    if (!afinacao.equals(Util.aa().actExt.afinacao)) {

                        Util.aa().pararMidiPlayerReproducaoSeEstiver();

                        Util.aa().actExt.setAfinacao(afinacao, new Runnable() {
                            @Override
                            public void run() {
                                // The first callback repositions the balloon once the new tuning
                                // is applied; the second is empty.
                                Util.aa().actExt.dialogAfinacao.posicionarBalao();
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                            }
                        });

                        // Every tab is redrawn because the bold text and arrow depend on the
                        // active tuning, which can appear on any tab.
                        Util.aa().actExt.dialogAfinacao.invalideLvTodosPages();
                    }

                }
            });


            return lvAfinacoes;
        }
    }


    public class AdapterViewPagerAfinacoes extends FragmentPagerAdapter {
        public List<AfinacoesFragment> pages;
        String strLinhaCache;

        public AdapterViewPagerAfinacoes(FragmentManager fm, List<AfinacoesFragment> pages) {
            super(fm);
            this.pages = pages;
            strLinhaCache = rlGlobalDialog.getContext().getString(R.string.linhaTitTabDialoAfinacao);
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
            int numLinhas = position + 1;
            // For example, position 0 gives "1 " plus the label, and position 2 gives "3 " plus
            // the label plus "S".
            return numLinhas + " " + strLinhaCache + (numLinhas > 1 ? "S" : "");
        }


    }


    public static class AdapterListaAfinacoes extends BaseAdapter {
        public List<Afinacao> itens;

        public AdapterListaAfinacoes(List<Afinacao> itens) {
            this.itens = itens;
        }

        @Override
        public int getCount() {
            return itens.size();
        }

        @Override
        public Afinacao getItem(int position) {
            return itens.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The holder caches the row's child views so recycled rows skip findViewById.
            ItemDialogAfinacoesHolder holder = null;

            if (convertView == null) {//instancia inflando XML
                convertView = LayoutInflater.from(Util.aa()).inflate(R.layout.item_lv_dialog_afinacao, parent, false);
                holder = new ItemDialogAfinacoesHolder(convertView.findViewById(R.id.tvLabelRitmoNome), convertView.findViewById(R.id.ivArrowItem));
                convertView.setTag(holder);
            } else {//reutiliza view
                holder = (ItemDialogAfinacoesHolder) convertView.getTag();
            }

            //Atribui o valor aos itens
            Afinacao afinacao = itens.get(position);
            // Compared on every bind, so rows reflect the current tuning after invalidateViews.
            boolean seEhAfinacaoAtiva = afinacao.equals(Util.aa().actExt.afinacao);

            holder.tvTitulo.setText(afinacao.toUIString());
            holder.tvTitulo.setTypeface(Util.getTypeFace("fonte_nova.ttf"), seEhAfinacaoAtiva ? Typeface.BOLD : Typeface.NORMAL);
            holder.ivArrow.setVisibility(seEhAfinacaoAtiva ? View.VISIBLE : View.GONE);

            return convertView;
        }

        private class ItemDialogAfinacoesHolder {
            TextView tvTitulo;
            ImageView ivArrow;


            public ItemDialogAfinacoesHolder(TextView tvTitulo, ImageView ivArrow) {
                this.tvTitulo = tvTitulo;
                this.ivArrow = ivArrow;
            }
        }

    }

}
