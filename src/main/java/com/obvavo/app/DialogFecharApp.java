/*
 * Shows the exit-confirmation dialog with an ad slot. exibir inflates the layout once, blocks
 * touches and hands the view to gl.exibirViewComoDialog, whose listener callbacks drive the rest.
 * Before the opening animation, inserirAnuncio places the loaded native ad from the ads manager's
 * map, or else an in-house ad for a weighted random app, and runs the start callback once it is
 * shown. Yes and neutral finish the activity (neutral first opens the store's more-apps page),
 * while no hides the ad and tells the ads manager the main banner is unblocked.
 */
package com.obvavo.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import com.obvavo.app.ads.AdViewWrapper;
import com.obvavo.app.ads.GerenciadorAds;
import com.obvavo.app.util.AppIdentifier;
import com.obvavo.app.util.Util;
import com.obvavo.app.view.AnuncioInternoView;
import com.obvavo.free.R;

import java.util.List;

public class DialogFecharApp {
	
	public ViewGroup root;
	
	public ViewGroup lContainerAdFechar;
		
	/**
	 * Set once the user chooses any of the three buttons and reset each time the dialog opens.
	 */
	public boolean isFinishing = false;
	
	public AppIdentifier appIdAnuncioInterno = AppIdentifier.chromaticButtonAccordion;
	
	public AnuncioInternoView anuncioInterno;
	
	public void exibir() {
		
		if(root == null) {
			root = (ViewGroup) LayoutInflater.from(Util.aa()).inflate(R.layout.dialog_ad_fechar_app, 
					Util.aa().rlRootGlobal, false);
			
			lContainerAdFechar = (ViewGroup) root.findViewById(R.id.containerAd);
		}
		
		isFinishing = false;
		
		// Touches come back in onFimAnimDialog; on closing, the in-house ad view is detached but
		// kept for reuse.
		Util.aa().toquesPermitidos = false;

		Util.aa().gl.exibirViewComoDialog(root, 
				root.findViewById(R.id.btnYes), 
				root.findViewById(R.id.btnNo), 
				root.findViewById(R.id.btnMaisApps),
				true, true, false, new Util.AlertDialogAALiestenerAdapter() {

					@Override
					public void onFimAnimDialog(boolean exibir) {
						Util.aa().toquesPermitidos = true;
						
						if(!exibir) 
							DialogFecharApp.this.checkRemoverAnuncioInterno(false);
					}

					@Override
					public void onNeutral() {
						
						mudarVisibilityAdView(View.GONE);
						
						Util.iniciarPlayStoreMoreApps();
						
						DialogFecharApp.this.isFinishing = true;
						Util.aa().finish();
					}

					@Override
					public void onPositive() {
						
						mudarVisibilityAdView(View.GONE);
						
						DialogFecharApp.this.isFinishing = true;

						Util.aa().finish();
					}

					@Override
					public void onNegativeOrCanceled() {

						mudarVisibilityAdView(View.GONE);
						
						DialogFecharApp.this.isFinishing = true;

						Util.aa().gerenciadorAds.onFechouAlgoQueBloqueiaBannerTelaPrincipal("Veio de fechou o dialog fechar app");
						
					}

					@Override
					public void onWaitToStart(Runnable onPodeIniciarAnimacaoDialog) {
						
						inserirAnuncio(onPodeIniciarAnimacaoDialog);
					}
					
				});
	}
	
	/**
	 * Chama onFimInseriuAnuncio apenas quando o anúncio está inserido, exibindo.
	 * Se não houver banner carregado, insere o anúncio interno.
	 * @param onFimInseriuAnuncio
	 */
	void inserirAnuncio(Runnable onFimInseriuAnuncio) {
		getAdFromMap();
		
		AdViewWrapper adViewDialogFechar = getAdFromMap();
		
		// A missing or unloaded banner falls back to the in-house ad, whose callback runs only
		// after it has been laid out.
		if(adViewDialogFechar == null || !adViewDialogFechar.isLoaded)  {
			addAnuncioInterno(onFimInseriuAnuncio);
						
		}else {
			
			addAdViewAoDialog(adViewDialogFechar);
			
			mudarVisibilityAdView(View.VISIBLE);
			onFimInseriuAnuncio.run();
		}
	}
	
	public void addAdViewAoDialog(AdViewWrapper adViewDialogFechar) {
		
		// Only an ad view with no parent is attached, and any in-house ad is destroyed first so
		// the container holds just the banner.
		if(root != null && adViewDialogFechar != null && adViewDialogFechar.adView.getParent() == null) {
			checkRemoverAnuncioInterno(true);
			lContainerAdFechar.addView(adViewDialogFechar.adView);
		}
	}
	
	public List<AppIdentifier> getAppsElegiveisParaAnuncioInterno() {
		return Util.getTodosAppIds(Util.dev, Util.dev);
	}
	
	public AppIdentifier sortearAnuncioInterno() {
		
		List<AppIdentifier> list = getAppsElegiveisParaAnuncioInterno();
		
		if(list.isEmpty())
			return null;
		
		// The array alternates app and weight, [app0, w0, app1, w1, ...]; for example a piano app
		// gets 0.70, a chromatic one 0.30 and any other app 0.
		Object[] appProbab = new Object[list.size() * 2];
		
		for(int i = 0 ; i < list.size() ; i++) {
			AppIdentifier appIdentifier = list.get(i);	
			
			appProbab[i * 2] = appIdentifier;
			
			double probab = 0;
			
			if(appIdentifier.isPianoAc(false)) {
				probab = 0.70;
			}else if(appIdentifier.isDBA(false)) {
				probab = 0.70;
			}else if(appIdentifier.isChromaticAc(false)) {
				probab = 0.30;
			}
			
			appProbab[i * 2 + 1] = probab;
		}
		
		return (AppIdentifier) Util.getRandomElementWithProbability(appProbab);
	}
	
	void addAnuncioInterno(Runnable onFimInseriuAnuncio) {

		// Dev builds always discard the previous in-house ad, so a new app is drawn each time.
		if(Util.dev) {
			checkRemoverAnuncioInterno(true);
		}
		
		// A kept view is reused by relayouting it and waiting for layout end; only a new view gets
		// the callback through onFimCriouEFlatou.
		if(anuncioInterno == null) {
			appIdAnuncioInterno = sortearAnuncioInterno();
			anuncioInterno = new AnuncioInternoView(Util.aa(), appIdAnuncioInterno);
			anuncioInterno.onFimCriouEFlatou = onFimInseriuAnuncio;
		}else {
			anuncioInterno.requestLayout();
			
			Util.chamarOnFimLayout(anuncioInterno, onFimInseriuAnuncio);
		}
		
		lContainerAdFechar.addView(anuncioInterno);
		
	}
	
	
	/**
	 * With forcarDestroy the reference is dropped, so the next addAnuncioInterno draws a new app
	 * and builds a new view.
	 */
	void checkRemoverAnuncioInterno(boolean forcarDestroy) {
		if(anuncioInterno != null) {
			if(anuncioInterno.getParent() != null) {
				Util.removerViewFromParent(anuncioInterno);
			}
			
			if(forcarDestroy) {
				anuncioInterno = null;
			}
		}
	}
	
	/**
	 * VISIBLE resumes the ad and fades it from 0 to 1, while any other value pauses it and fades
	 * from 1 to 0, over 700 ms scaled by gl.scaleAnim.
	 */
	void mudarVisibilityAdView(int visibility) {
		AdViewWrapper adFromMap = getAdFromMap();
		if(adFromMap == null)
			return;
		
		if(visibility == View.VISIBLE) {
			adFromMap.resume();
		}else {
			adFromMap.pause(false);
		}
		
		adFromMap.adView.setVisibility(visibility);
		
		AlphaAnimation alpha = new AlphaAnimation(visibility == View.VISIBLE ? 0.0f: 1.0f , visibility == View.VISIBLE ? 1.0f: 0.0f);
		alpha.setFillBefore(true);
		alpha.setFillEnabled(true);
		alpha.setInterpolator(Util.decelerateInterpolatorPlus);
		alpha.setDuration(Util.aa().gl.scaleAnim * 700L);
		
		adFromMap.adView.startAnimation(alpha);
	}
	

	
	private AdViewWrapper getAdFromMap() {
		return Util.aa().gerenciadorAds.mapBannersAdViews.get(GerenciadorAds.MAP_ID_NATIVE_DIALOG_FECHAR_APP);
	}

	private static final int VISIBILITY_OCULTAR_DIALOG_FECHAR = View.GONE;

	/**
	 * With considerarIsFinishing, an answered dialog counts as not visible even while it is still
	 * on screen.
	 */
	public boolean isVisivelEInstanciado(boolean considerarIsFinishing) {
		return considerarIsFinishing ? 
				root == null || root.getVisibility() != View.VISIBLE || isFinishing ? false : true 
				 : (root == null || root.getVisibility() != View.VISIBLE ?
				false			 
				:
					true);
	}

}
