/*
 * Builds one page of the store pager, showing an in-app product and its buy button. The creator
 * sets the product through setAtributos before the view is created, because onCreateView reads
 * those fields to fill the icon and texts and to choose the mirrored layout.
 * atualizarTextoBotaoPreco later shows the price or a bought state from an inventory. Pressing buy
 * starts a purchase; on success it reloads the inventory, starts the matching download and asks
 * the hosting AAStoreActivity to refresh its pages.
 */
package com.obvavo.activity.fragment.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obvavo.activity.AAStoreActivity;
import com.obvavo.app.inappbilling.InAppManager;
import com.obvavo.app.util.Util;
import com.obvavo.free.R;

public class PageInAppDialogAAStore extends Fragment {
 
	final static String TAG = "PageInAppDialogAAStore";
	
    public String sku;
    public String titudoDaDescricao;
    public String descricao;
    public int resIdIcon;
    public Button btnComprar;
    public TextView tvDescricao, tvTitudoDaDescricao;
    public ImageView icone, ivBrasaoScand, ivBrasaoGiu, ivBrasaoTodes;
    public boolean ehInvertido;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup content = (ViewGroup) inflater.inflate(R.layout.layout_content_act_aa_store_page_inapp, container, false);

        // When the activity is finishing, the layout is returned unbound, so the view fields stay
        // null and no buy listener is attached.
        if (getActivity().isFinishing()) {
            return content;
        }
        
        tvTitudoDaDescricao = (TextView) content.findViewById(R.id.tvTituloDaDescricao);
        tvDescricao = (TextView) content.findViewById(R.id.tvDescricao);
        btnComprar = (Button) content.findViewById(R.id.btnComprarInApp);
        icone = (ImageView) content.findViewById(R.id.ivIconeInapp);
        ivBrasaoScand = (ImageView) content.findViewById(R.id.ivBrasaoScandalli);
        ivBrasaoGiu = (ImageView) content.findViewById(R.id.ivBrasaoGiulietti);
        ivBrasaoTodes = (ImageView) content.findViewById(R.id.ivBrasaoTodeschini);
        icone.setImageResource(resIdIcon);
        tvTitudoDaDescricao.setText(titudoDaDescricao);
        tvDescricao.setText(descricao);
        btnComprar.setOnClickListener(new BtnComprarListener());
        
        // Mirrors the page. The right-hand block moves to the first position of the linear layout,
        // and the description switches to the left, keeping its margin on the inner side. The buy
        // container aligns to the parent's right edge with its left edge on the description.
        // addRule(verb, 0) removes a rule.
        if (ehInvertido) {
            LinearLayout llPagerInAppsGlobalEsqDir = (LinearLayout) content.findViewById(R.id.llPagerInAppsGlobalEsqDir);
            RelativeLayout rlBtnComprar = (RelativeLayout) content.findViewById(R.id.rlBtnComprar);

            RelativeLayout.LayoutParams 
            rlBtnComprarLP = (RelativeLayout.LayoutParams) rlBtnComprar.getLayoutParams();
            RelativeLayout.LayoutParams 
            btnComprarLP = (RelativeLayout.LayoutParams) btnComprar.getLayoutParams();
            RelativeLayout.LayoutParams 
            tvDescricaoLP = (RelativeLayout.LayoutParams) tvDescricao.getLayoutParams();

            View rlPagerInAppDir = content.findViewById(R.id.rlPagerInAppDir);
            llPagerInAppsGlobalEsqDir.removeView(rlPagerInAppDir); 
            llPagerInAppsGlobalEsqDir.addView(rlPagerInAppDir, 0);
            
            tvDescricaoLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            tvDescricaoLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            tvDescricaoLP.leftMargin = tvDescricaoLP.rightMargin;
            tvDescricaoLP.rightMargin = 0;
            
            rlBtnComprarLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            rlBtnComprarLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rlBtnComprarLP.addRule(RelativeLayout.ALIGN_RIGHT, 0);
            rlBtnComprarLP.addRule(RelativeLayout.ALIGN_LEFT, tvDescricao.getId());
            
            btnComprarLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            btnComprarLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        
        // The three crest images are shown only for the keyboard sound pack and removed from
        // layout for any other SKU. A null sku throws here, so setAtributos must run first.
        if (!sku.equals("pacote.todossonsteclado.1")) {
            ivBrasaoScand.setVisibility(View.GONE);
            ivBrasaoGiu.setVisibility(View.GONE);
            ivBrasaoTodes.setVisibility(View.GONE);
        }
        
        return content;
    }
    
    /**
     * Only stores values; call it before the view is created, since later changes don't reach
     * views already built.
     */
    public void setAtributos(String sku, String titudoDaDescricao, String descricao,
            int resIdIcon, boolean ehInvertido) {
        this.sku = sku;
        this.titudoDaDescricao = titudoDaDescricao;
        this.descricao = descricao;
        this.resIdIcon = resIdIcon;
        this.ehInvertido = ehInvertido;
    }
    
    /**
     * Needs onCreateView to have run, since it writes to btnComprar. A bought SKU disables the
     * button. Otherwise the price is shown and the button enabled only when the inventory has
     * details for the SKU; if not, the text is left unchanged.
     */
    public void atualizarTextoBotaoPreco(InAppManager.Inventory inventario) {
    	if (Util.aa().inAppManager.comprouInApp(sku, true, inventario)) {
    		btnComprar.setText(R.string.msgBtnComprouInApp);
    		btnComprar.setEnabled(false);
    	} else if (inventario.getSkuDetails(sku) != null) {
    		btnComprar.setText(inventario.getSkuDetails(sku).getPrice());
    		btnComprar.setEnabled(true);
    	}
    }
    
	class BtnComprarListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The purchase is asynchronous; on success the inventory is fetched again so the
			// bought state comes from the fresh result.
			Util.aa().inAppManager.inAppPipelineThread.comprarInApp(sku, getActivity(), 2, new InAppManager.CompraFinalizadaListener() {
				@Override
				public void onCompraFinalizada(boolean sucesso) {
					if (sucesso) {
						Util.aa().inAppManager.inAppPipelineThread.atualizarSituacaoInApps(true, new InAppManager.AtualizarSituacaoListener() {
							@Override
							public void onSituacaoAtualizada(boolean sucesso, InAppManager.Inventory inventarioRecebido) {
								if (sucesso && inventarioRecebido != null) {
									int idDownload = -1;
									if (sku.equals("pacote.todossonsteclado.1")) {
										idDownload = 1;
										Util.aa().PC.caixaRegistros.alternarCaixaRegistrosPara(0);
									} else if (sku.equals("pacote.todosregistrosorquestrais.1")) {
										idDownload = 2;
										Util.aa().PC.caixaRegistros.alternarCaixaRegistrosPara(1);
									} else if (sku.equals("todosinapps")) {
										idDownload = 3;
									}
									if (idDownload != -1) {
							    		Util.aa().expandirCaixaRegsVindoAAStore = true;
										Util.baixarArquivoUnico(idDownload);
									}
									((AAStoreActivity) getActivity()).atualizarUIPages(inventarioRecebido);
								}
							}
						});
					}
				}
			});
		}
	}
}
