/*
 * Builds a store page for an in-app product inside the internal store screen, with the same setup,
 * mirroring and price logic as the standalone store page. Here the price update tolerates a null
 * inventory and the crest images are never hidden. A main-screen banner that is showing is hidden
 * before buying. After a successful purchase the internal store activity is found through the
 * global lookup, and the whole app UI is refreshed to reflect the new purchase state. setAtributos
 * must run before onCreateView.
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

import com.obvavo.activity.AAStoreActivityInterna;
import com.obvavo.app.inappbilling.InAppManager;
import com.obvavo.app.util.Util;
import com.obvavo.app.view.AbstractActivityInternaView;
import com.obvavo.free.R;

public class PageInAppDialogAAStoreInterna extends Fragment {
 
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
        // null and the buy listener is never attached.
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
        
        // Mirrors the page: the right-hand block moves to the first position, the description
        // switches to the left with its margin on the inner side, and the buy container aligns
        // right with its left edge on the description. addRule(verb, 0) removes a rule.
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
        
        return content;
    }
    
    /**
     * Only stores values; call it before the view is created, since onCreateView reads them once.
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
     * Needs the view created. A bought SKU disables the button; otherwise the price is shown only
     * when the inventory is non-null and has details for the SKU, and the text is left unchanged
     * if not.
     */
    public void atualizarTextoBotaoPreco(InAppManager.Inventory inventario) {
    	Util.log("atualizarTextoBotaoPreco(), sku: "+this.sku+", comprou: " + Util.aa().inAppManager.comprouInApp(sku, true, inventario));
    	if (Util.aa().inAppManager.comprouInApp(sku, true, inventario)) {
    		Util.log("mudando para acquired!");
    		btnComprar.setText(R.string.msgBtnComprouInApp);
    		btnComprar.setEnabled(false);
    	} else if (inventario != null && inventario.getSkuDetails(sku) != null) {
    		btnComprar.setText(inventario.getSkuDetails(sku).getPrice());
    		btnComprar.setEnabled(true);
    	}
    }
    
	class BtnComprarListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Hides the main-screen banner and its container before the purchase flow starts, but
			// only if it is added and showing.
			if (Util.aa().gerenciadorAds.isBannerTelaPrincipalAdicionadoEExibindo()) {
				Util.aa().gerenciadorAds.exibirOuOcultarContainerEBannerTelaPrincipal(false, false, false, null);
			}
			Util.aa().inAppManager.inAppPipelineThread.comprarInApp(sku, getActivity(), 2, new InAppManager.CompraFinalizadaListener() {
				@Override
				public void onCompraFinalizada(boolean sucesso) {
					Util.log("onCompraFinalizada() aqui no PageInAppDialogAAStoreInterna, sucesso: "+sucesso);
					if (sucesso) {
						Util.aa().inAppManager.inAppPipelineThread.atualizarSituacaoInApps(true, new InAppManager.AtualizarSituacaoListener() {
							@Override
							public void onSituacaoAtualizada(boolean sucesso, InAppManager.Inventory inventarioRecebido) {
								Util.log("onSituacaoAtualizada() page interno, sucesso: " + sucesso + ", inventory: " + inventarioRecebido);
								InAppManager.logInventory(inventarioRecebido);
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
						    		// The store activity is looked up by type and may be null; the
						    		// download still starts then, and only the expand flag and the
						    		// page refresh are skipped.
						    		AAStoreActivityInterna aaStoreActivity = (AAStoreActivityInterna) 
						    		Util.aa().gl.getActivity(AbstractActivityInternaView.TipoActivityInterna.AA_STORE);
									if (idDownload != -1) {
										Util.baixarArquivoUnico(idDownload);
										if (aaStoreActivity != null) {
											aaStoreActivity.animarExpandirCaixaRegistrosAoFechar = true;
										}
									}
									if (aaStoreActivity != null) {
										aaStoreActivity.atualizarUIPages(inventarioRecebido);
									}
									// Runs on every successful refresh, whether or not the SKU
									// mapped to a download.
									Util.aa().gl.atualizarUIRefletirSituacaoInApps(false, false, false);
								}
							}
						});
					}
				}
			});
		}
	}
}
