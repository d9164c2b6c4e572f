/*
 * Builds a dashboard with a left panel on the first page of a two-page ViewPager and a right panel
 * stacked over the rest of the root view. The second page is only as wide as the collapsed size,
 * so swiping to it slides the left panel mostly out, and each scroll step updates
 * larguraPainelEsqAtual. getLarguraPainelDirAtual turns that value into the right panel's width.
 * LARGURA_PAINEL_ESQ_COLLAPSED is valid only after the root view's first layout, so the right
 * panel is sized inside layout callbacks and never directly in the constructor.
 */
package com.obvavo.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obvavo.activity.fragment.PainelDirDashboard;
import com.obvavo.activity.fragment.PainelEsqDashboard;
import com.obvavo.app.util.Util;
import com.obvavo.app.view.AbstractActivityInternaView;
import com.obvavo.app.view.viewgroupsoverlap.FrameLayoutHasOverlap;
import com.obvavo.free.R;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

public class DashboardActivityInterna extends AbstractActivityInternaView {
	
	public PainelDirDashboard lPainelDir;
	private PainelEsqDashboard lPainelEsq;
	
	public float LARGURA_PAINEL_ESQ_COLLAPSED, larguraPainelEsqAtual;
	public ViewPager vpEsq;
	
	public DashboardActivityInterna(Context context) {
		super(context, TipoActivityInterna.DASHBOARD);
		// The dashboard has no close button, so the inherited one is detached and the field
		// cleared.
		Util.removerViewFromParent(btnFechar);
		btnFechar = null;
		
		// The pager is added to rootView before the right panel is inflated into it, so the right
		// panel comes later in the FrameLayout's child order.
		criarVpEsq();
		
		lPainelDir = (PainelDirDashboard)LayoutInflater.from(context).inflate(R.layout.painel_dir_dashboard_activiti_interna_framelayout, rootView, true).findViewById(R.id.painelDirDashboard);
		lPainelDir.init(DashboardActivityInterna.this);
		
		// The outer callback waits for the first layout, because vpEsq.getWidth() is zero before
		// it and the collapsed width depends on it; the inner callback waits for the layout caused
		// by fazerWrapLayout before reading the right panel's width.
		Util.chamarOnFimLayout(rootView, new Util.OnViewListener() {
			public void onView(View v) {
				computarLarguraPainelEsqCollapsed();
				
				lPainelDir.fazerWrapLayout();
				
				Util.chamarOnFimLayout(rootView, new Util.OnViewListener() {
					public void onView(View v) {
						lPainelDir.atualizarPosicoesLarguraVirtual(lPainelDir.getWidth());
						
						// On API 18 and lower the same update is repeated 300 ms later and the
						// root view is redrawn.
						if(Build.VERSION.SDK_INT <= 18)
							Util.delay(300L, new Runnable() { public void run() {
								lPainelDir.atualizarPosicoesLarguraVirtual(lPainelDir.getWidth());
								rootView.invalidate();
							}});
					}
				});
			}
		});
		
		rootView.setBackgroundResource(R.drawable.bg_dashboard_painel_dir_dois);
		rootView.setPadding(0, 0, 0, 0);
	}
	
	private ViewPager criarVpEsq() {
		vpEsq = new ViewPagerPainelEsq(rootView.getContext());
		vpEsq.setOverScrollMode(View.OVER_SCROLL_NEVER);
		
		int larguraPainelEsqReal = rootView.getContext().getResources().getDimensionPixelSize(R.dimen.larguraPainelEsqDashboard);
		int larguraPainelEsqFakeCollapsed = rootView.getContext().getResources().getDimensionPixelSize(R.dimen.larguraPainelEsqColapsed);
		// Page 0 starts fully shown, so the current left width equals the real width.
		larguraPainelEsqAtual = larguraPainelEsqReal;
		
		FrameLayout.LayoutParams layoutParamsVp = new FrameLayout.LayoutParams(larguraPainelEsqReal, FrameLayout.LayoutParams.MATCH_PARENT);
		vpEsq.setLayoutParams(layoutParamsVp);
		vpEsq.setBackgroundResource(R.drawable.bg_dashboard_painel_esq);
		rootView.addView(vpEsq);
		
		// The adapter receives both widths so page 1 can be sized as their ratio.
		vpEsq.setAdapter(new AdapterViewPagerEsq(larguraPainelEsqReal, larguraPainelEsqFakeCollapsed));
		vpEsq.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Previous scroll state; it starts at 0, the idle value, by Java default.
			int lastState;
			
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				Util.log("onPageScrolled() vpEsq.getWidth(): "+vpEsq.getWidth()+", position: "+position+", positionOffset: "+positionOffset+", positionOffsetPixels: "+positionOffsetPixels);
				Util.log("rootView.getPaddingLeft(): "+rootView.getPaddingLeft()+", lPainelEsq.getPaddingLeft(): "+lPainelEsq.getPaddingLeft()+", vpEsq.getPaddingLeft(): "+vpEsq.getPaddingLeft()+", posoff: "+(positionOffset * (vpEsq.getWidth())));
				// positionOffset runs from 0 on page 0 toward 1 on page 1, so the visible part
				// shrinks linearly: a 300 px panel at offset 0.5 with no left padding gives 150.
				larguraPainelEsqAtual = lPainelEsq.getWidth() * (1f - positionOffset) + vpEsq.getPaddingLeft();
				float largPageDir = getLarguraPainelDirAtual();
				
				Util.log("(1f - positionOffset): "+(1f - positionOffset)+", largPageDir: "+largPageDir);
				lPainelDir.atualizarPosicoesLarguraVirtual(largPageDir);
				
				
				lPainelEsq.atualizarPosicoesPainelEsq();
			}
			public void onPageSelected(int position) {
				Util.log("onPageSelected() position: "+position);
			}
			public void onPageScrollStateChanged(int state) {
				String strStateAtual = state == 0? "SCROLL_STATE_IDLE" : state == 1? "SCROLL_STATE_DRAGGING" : "SCROLL_STATE_SETTLING";
				String lastStateStr = lastState == 0? "SCROLL_STATE_IDLE" : lastState == 1? "SCROLL_STATE_DRAGGING" : "SCROLL_STATE_SETTLING";
				Util.log("onPageScrollStateChanged() state: "+state+", "+strStateAtual+", lastStateStr: "+lastStateStr);
				// Only the move from idle into dragging or settling enters this branch, so the
				// right panel is re-wrapped once per gesture and not on every state change.
				if(lastState == 0 && (state == 1 || state == 2)) {
					// Width the right panel gets when the left one is collapsed, for example 1000
					// - 80 - 30 = 890 with a 30 px glow.
					final float paddingPainelDirCollapsed = rootView.getWidth() - LARGURA_PAINEL_ESQ_COLLAPSED  - getVirtualPaddingGlowDir();
					
					lPainelDir.getX();
					
					final CommonNavigator cn  =(CommonNavigator)lPainelDir.tpiMusicas.getNavigator();
					final LinearLayout tc = cn.getTitleContainer();
					final HorizontalScrollView horizontalSV = (HorizontalScrollView)cn.findViewById(R.id.scroll_view);
					Util.log("tpiMusicas ANTES: "+lPainelDir.tpiMusicas.getScrollX()+", tpiMusicas.getX(): "+lPainelDir.tpiMusicas.getX()+", tpiMusicas.getLeft(): "+lPainelDir.tpiMusicas.getLeft());
					Util.log("tc ANTES: "+tc.getScrollX()+", tc.getX(): "+tc.getX()+", tc.getLeft(): "+tc.getLeft());
					Util.log("cn ANTES cn.getLeftPadding(): "+cn.getLeftPadding());
					Util.log("horizontalSV ANTES: "+horizontalSV.getScrollX()+", horizontalSV.getX(): "+horizontalSV.getX()+", horizontalSV.getLeft(): "+horizontalSV.getLeft());
					lPainelDir.fazerWrapLayout(paddingPainelDirCollapsed);
					// Positions are recomputed only after the wrapped panel has been laid out
					// again.
					Util.chamarOnFimLayout(lPainelDir, new Util.OnViewListener() {
						public void onView(View v) {
							lPainelDir.atualizarPosicoesLarguraVirtual(getLarguraPainelDirAtual());
							Util.log("tpiMusicas DEPOIS: "+lPainelDir.tpiMusicas.getScrollX()+", tpiMusicas.getX(): "+lPainelDir.tpiMusicas.getX()+", tpiMusicas.getLeft(): "+lPainelDir.tpiMusicas.getLeft());
							Util.log("tc DEPOIS: "+tc.getScrollX()+", tc.getX(): "+tc.getX()+", tc.getLeft(): "+tc.getLeft());
							Util.log("cn DEPOIS cn.getLeftPadding(): "+cn.getLeftPadding());
							Util.log("horizontalSV DEPOIS: "+horizontalSV.getScrollX()+", horizontalSV.getX(): "+horizontalSV.getX()+", horizontalSV.getLeft(): "+horizontalSV.getLeft());
						} });
				} else if(state == 0) {
					lPainelDir.fazerWrapLayout();
					Util.chamarOnFimLayout(lPainelDir, new Util.OnViewListener() {
						public void onView(View v) {
							lPainelDir.atualizarPosicoesLarguraVirtual(lPainelDir.getLayoutParams().width);
						} });
				}
				// Kept so the next call can tell whether a gesture started from idle.
				lastState = state;
			}
		});
		return vpEsq;
	}
	
	public class AdapterViewPagerEsq extends PagerAdapter {
		public int tamPageReal, tamPageFakeMargin;
		
		public AdapterViewPagerEsq(int tamPageReal, int tamPageFakeMargin) {
			this.tamPageReal = tamPageReal;
			this.tamPageFakeMargin = tamPageFakeMargin;
		}

		/**
		 * Page 0 holds the real panel; page 1 is the narrow margin page that provides the
		 * collapsed stop.
		 */
		@Override public int getCount() { return 2; }
		@Override public boolean isViewFromObject(View view, Object object) { return view == object; }
		
		@Override public CharSequence getPageTitle(int position) { return position == 0? "REAL" : "FAKE MARGEM"; }
		/**
		 * ViewPager takes page widths as fractions of its own width, so with 80 and 300 page 1 is
		 * 0.2667 of the pager.
		 */
		@Override public float getPageWidth(int position) { return position == 0? 1f : (float)tamPageFakeMargin/(float)tamPageReal;}
		
		@Override public Object instantiateItem(ViewGroup container, int position) {
			Util.log("instantiateItem() position: "+position+", container.getWidht(): "+container.getWidth());
			
			View viewPage;
			
			// inflate with attachToRoot true returns the container, so findViewById is needed to
			// reach the panel; this also sets lPainelEsq, which the scroll listener reads.
			if(position == 0) {
				viewPage = LayoutInflater
					.from(container.getContext())
					.inflate(R.layout.painel_esq_dashboard_activiti_interna, container, true)
					.findViewById(R.id.painelEsqDashboard);
				
				lPainelEsq = (PainelEsqDashboard)viewPage;
				lPainelEsq.init(DashboardActivityInterna.this);
			} else {
				// Page 1 is an empty red frame at the collapsed width.
				viewPage = new FrameLayoutHasOverlap(rootView.getContext());
				
				FrameLayout.LayoutParams lParamPage = new FrameLayout.LayoutParams(tamPageFakeMargin, FrameLayout.LayoutParams.MATCH_PARENT);
				viewPage.setLayoutParams(lParamPage);
				
				viewPage.setBackgroundColor(Color.RED);
				
				container.addView(viewPage);
			}
			
			return viewPage;
		}
		
		@Override public void destroyItem(ViewGroup container, int position, Object object) {
			Util.log("destroyItem() position: "+position);
			// Both page kinds are returned as the View itself, which is why isViewFromObject
			// compares by identity and this cast holds.
			container.removeView((View)object);
		}
	}

	
	/**
	 * Gives 0 when the current width equals the collapsed width and 1 when it equals the pager
	 * width: with 80, 300 and a current 190 the result is 110 / 220 = 0.5.
	 */
	public float getPorcentagemAberturaPainelEsq() {
		return (larguraPainelEsqAtual - LARGURA_PAINEL_ESQ_COLLAPSED) / (vpEsq.getWidth() - LARGURA_PAINEL_ESQ_COLLAPSED);
	}
	
	public class ViewPagerPainelEsq extends ViewPager {
		public ViewPagerPainelEsq(Context context) { super(context); }
		@Override
		public void draw(Canvas canvas) {
			Rect clipBounds = canvas.getClipBounds();
			clipBounds.right = getWidth(); // recorta na largura total da view, incluindo o padding direito
			
			canvas.save();
			canvas.clipRect(clipBounds);
			super.draw(canvas);
			canvas.restore();
		}
	}
	
	/**
	 * Fixed 15 dp space kept on the right panel's side, subtracted from its width.
	 */
	public float getVirtualPaddingGlowDir() { return Util.getDp(15); }
	public Pair<Point,int[]> getTamanhoEMargens() {
		// The horizontal margin is 50 dp when either screen check is true and 0 otherwise; the
		// vertical margin is 25 dp when the first check is true, 33 dp when only the second is,
		// and 0 otherwise.
		int margemHorizontal = Util.getDp(Util.ehTelaExatamente7() || Util.ehTela7Mais()? 50 : 00);
		int margemVertical = Util.getDp(Util.ehTelaExatamente7()? 25 : Util.ehTela7Mais()? 33 : 0);
		// The same horizontal and vertical values are repeated for both opposite sides, and the
		// array is returned with the computed size.
		int[] margens = new int[]{margemHorizontal,margemVertical,margemHorizontal,margemVertical};
		Point point = calcTamFromMargins(margens[0], margens[1], margens[2], margens[3]);
		return new Pair<>(point, margens);
	}
	
	/**
	 * Uses the same formula as computarLarguraPainelEsqCollapsed but stores nothing: with width
	 * 300, margin page 80 and no left padding it returns 220.
	 */
	public float getLarguraPainelEsqAtual() {
		// posicao 1 = pagina fake da margem collapsed
		float porcentagemCollapsed = vpEsq.getAdapter().getPageWidth(1);
		// Only the left padding is scaled by the page ratio; the margin page's width is subtracted
		// in full.
		float larguraCollapsedFinal = (vpEsq.getWidth() - ((AdapterViewPagerEsq)vpEsq.getAdapter()).tamPageFakeMargin + vpEsq.getPaddingLeft() * porcentagemCollapsed);
		Util.log("getLarguraPainelEsqAtual() porcentagemCollapsed: "+porcentagemCollapsed+", larguraCollapsedFinal: "+larguraCollapsedFinal);
		return larguraCollapsedFinal;
	}
	
	public void computarLarguraPainelEsqCollapsed() {
		float porcentagemCollapsed = vpEsq.getAdapter().getPageWidth(1);
		float larguraCollapsedFinal = (vpEsq.getWidth() - ((AdapterViewPagerEsq)vpEsq.getAdapter()).tamPageFakeMargin + vpEsq.getPaddingLeft() * porcentagemCollapsed);
		Util.log("larguraPainelEsqCollapsed() porcentagemCollapsed: "+porcentagemCollapsed+", larguraCollapsedFinal: "+larguraCollapsedFinal
				+", largura sem float: "+(vpEsq.getWidth() - ((AdapterViewPagerEsq)vpEsq.getAdapter()).tamPageFakeMargin + vpEsq.getPaddingLeft() * porcentagemCollapsed));
		// Read by getPorcentagemAberturaPainelEsq and when a drag starts, so both depend on this
		// having run after layout.
		LARGURA_PAINEL_ESQ_COLLAPSED = larguraCollapsedFinal;
	}
	
	/**
	 * The glow margin comes out of the right panel: root 1000, left 190 and glow 30 give 780.
	 */
	public float getLarguraPainelDirAtual() { return rootView.getWidth() - larguraPainelEsqAtual - getVirtualPaddingGlowDir(); }
	
	protected void onFechar() {
		Util.log("onFechar()");
		// The music pager's adapter is cleared before the base close logic runs.
		lPainelDir.vpMusicas.setAdapter(null);
		super.onFechar();
	}
}
