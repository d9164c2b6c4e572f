/*
 * Lays out and animates the left dashboard panel as it moves between an open and a collapsed
 * state. init is called once with the owning activity: it looks up the menu buttons, profile
 * picture, profile text, expand button and PRO button, stacks the menu buttons vertically and sets
 * the open-state positions. atualizarPosicoesPainelEsq then recomputes every position, alpha and
 * scale from the activity's panel opening percentage, so it is meant to run whenever that
 * percentage changes. Both methods share the colors and starting coordinates captured in init, so
 * init must run first.
 */
package com.obvavo.activity.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obvavo.activity.DashboardActivityInterna;
import com.obvavo.app.util.Util;
import com.obvavo.app.view.viewgroupsoverlap.FrameLayoutHasOverlap;
import com.obvavo.free.R;
import com.elberia.magictextviewgm.MagicTextView;

import java.util.ArrayList;
import java.util.List;

public class PainelEsqDashboard extends FrameLayoutHasOverlap {

	/**
	 * Owning activity, set only in init; the expand button and atualizarPosicoesPainelEsq read its
	 * ViewPager vpEsq and panel widths through it.
	 */
	public DashboardActivityInterna da;

	View btnExpandirPEsq, vProfilePicPainelEsq;
	MagicTextView tvProfilePainelEsq, btnPROPainelEsqDashboard;
	List<TextView> btnsMenuPainelEsq;
	
	/**
	 * Base colors read from resources in init; atualizarPosicoesPainelEsq keeps their RGB and
	 * replaces only the alpha byte.
	 */
	private int tvStrokeColor; 
	private int btnPROStrokeColor;
	private int tvsColor;

	public PainelEsqDashboard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	public void init(DashboardActivityInterna dashboardActivity) {
		this.da = dashboardActivity;
		tvsColor = ContextCompat.getColor(getContext(), R.color.brancoTextosDashboard);
		tvStrokeColor = ContextCompat.getColor(getContext(), R.color.azulMarinhoStrokeTextosDashboard);
		btnPROStrokeColor = ContextCompat.getColor(getContext(), R.color.verdeBtnPRODashboard);
		btnsMenuPainelEsq = new ArrayList<>();
		// Each id must resolve to a MagicTextView, because the buttons are cast here and again in
		// atualizarPosicoesPainelEsq, which sets their strokeColor.
		btnsMenuPainelEsq.add((MagicTextView) findViewById(R.id.btnLivroMusicasPainelEsqDashboard));
		btnsMenuPainelEsq.add((MagicTextView) findViewById(R.id.btnMinhasMusicasPainelEsqDashboard));
		btnsMenuPainelEsq.add((MagicTextView) findViewById(R.id.btnAjudaPainelEsqDashboard));
		btnsMenuPainelEsq.add((MagicTextView) findViewById(R.id.btnConvidarAmigoPainelEsqDashboard));
		btnsMenuPainelEsq.add((MagicTextView) findViewById(R.id.btnConfiguracoesPainelEsqDashboard));
		btnPROPainelEsqDashboard = (MagicTextView) findViewById(R.id.btnCompraPROPainelEsqDashboard);
		// Running top margin: the first button sits 130dp from the top and each later one starts
		// where the previous one ended, so with 48px buttons the margins are 130dp, 130dp+48 and
		// 130dp+96. It adds LayoutParams.height, so the buttons need an explicit pixel height
		// there; the wrap and match constants are negative.
		int ySomarComAltura = Util.getDp(130);
		for (View vMenu : btnsMenuPainelEsq) {
			vMenu.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Util.log("onClick() v: " + Util.getResourceName(v));
				}
			});
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) vMenu.getLayoutParams();
			mlp.topMargin = ySomarComAltura;
			vMenu.requestLayout();
			ySomarComAltura += vMenu.getLayoutParams().height;
		}
		
		btnExpandirPEsq = findViewById(R.id.btnExpandirPainelEsqDashboard);
		btnExpandirPEsq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the left ViewPager between pages 0 and 1; any page other than 0 goes to
				// 0.
				da.vpEsq.setCurrentItem(da.vpEsq.getCurrentItem() == 0 ? 1 : 0);
			}
		});
		vProfilePicPainelEsq = findViewById(R.id.icnProfilePainelEsqDashboard);
		int larguraAlturaCircleViewProfileDp = getContext().getResources().getDimensionPixelSize(R.dimen.alturaTopDahsboardPainelDir) - Util.getDp(15); 
		vPpXIni = Util.getDp(24f);
		da.vpEsq.getAdapter().getPageWidth(1); 
		da.vpEsq.getPaddingLeft();
		// Vertical center shared by the profile picture and text: half the size derived from the
		// top bar height when open, 20dp lower when collapsed.
		vPpETvPpCenterYIni = larguraAlturaCircleViewProfileDp / 2f;
		vPpETvPpCenterYFin = vPpETvPpCenterYIni + Util.getDp(20f);
		vProfilePicPainelEsq.setX(vPpXIni);
		vProfilePicPainelEsq.setY(vPpETvPpCenterYIni - vProfilePicPainelEsq.getHeight() / 2f);
		vProfilePicPainelEsq.requestLayout(); //eh necessario?
		tvProfilePainelEsq = (MagicTextView) findViewById(R.id.tvProfilePainelEsqDashboard);
		tvProfilePainelEsq.requestLayout(); //eh necessario?
		Util.chamarOnFimLayout(tvProfilePainelEsq, new Util.OnViewListener() {
			@Override
			public void onView(View v) {
				// Runs from the layout callback because it needs measured widths. It centers the
				// profile text in the gap between 15dp past the picture's right edge and the
				// expand button's x, and stores that x in xIniTvPp for later updates.
				float tpRight = vProfilePicPainelEsq.getX() + vProfilePicPainelEsq.getWidth() + Util.getDp(15); 
				float difX = btnExpandirPEsq.getX() - tpRight;
				xIniTvPp = Math.round(tpRight + difX / 2f - tvProfilePainelEsq.getWidth() / 2f); 
				tvProfilePainelEsq.setX(xIniTvPp); 
				tvProfilePainelEsq.setY(vPpETvPpCenterYIni - tvProfilePainelEsq.getHeight() / 2f);
			}
		});

		btnPROPainelEsqDashboard.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.log("onClick() comprar PRO");
			}
		});
	}
	
	public void atualizarPosicoesPainelEsq() {
		float larguraPageEsq = da.vpEsq.getAdapter().getPageWidth(1); 
		float paddingLeftEsq = da.vpEsq.getPaddingLeft();
		float paddingPageEsq = larguraPageEsq * paddingLeftEsq; 
		// Menu x when fully collapsed, chosen so the center of each button's left compound
		// drawable (left padding plus half its intrinsic width) sits in the middle of the
		// collapsed strip. The first menu button must have a left drawable.
		float margemEsqBtnsMenus = da.vpEsq.getWidth() - paddingPageEsq - (da.LARGURA_PAINEL_ESQ_COLLAPSED - paddingPageEsq) / 2f - btnsMenuPainelEsq.get(0).getPaddingLeft() - btnsMenuPainelEsq.get(0).getCompoundDrawables()[0].getIntrinsicWidth() / 2f; 

		// 0 when the panel is fully open and 1 when fully closed; every interpolation below uses
		// it as the fraction.
		float porcentagemPainelEsqFechado = 1.0f - da.getPorcentagemAberturaPainelEsq(); 
		float x = Util.lerp(0, margemEsqBtnsMenus, porcentagemPainelEsqFechado);
		 
		// The byte cast keeps only the low 8 bits, and the shift moves them into the top byte, so
		// values above 127 still give the right alpha: 200 casts to -56, and -56 << 24 is
		// 0xC8000000. The masks below keep the color's RGB and swap in that alpha, since & binds
		// before |.
		int alpha = (byte) (int) Util.lerp(255, 0, porcentagemPainelEsqFechado);
		int tvsColorAlpha = alpha << 24;
		int tvsColorFullAlpha = tvsColor & 0x00ffffff | tvsColorAlpha; 
		int tvStrokeColorAlpha = alpha << 24;
		int tvStrokeColorFullAlpha = tvStrokeColor & 0x00ffffff | tvStrokeColorAlpha;
		for (TextView tv : btnsMenuPainelEsq) {
			MagicTextView mtv = (MagicTextView) tv;
			tv.setX(x);
			tv.setTextColor(tvsColorFullAlpha); 
			mtv.strokeColor = tvStrokeColorFullAlpha;
		}

		// The profile text fades along an interpolator curve instead of the plain fraction used
		// for the menu.
		int alphaPerfil = (byte) (int) Util.lerp(255, 0, Util.decelerateInterpolatorPlus.getInterpolation(porcentagemPainelEsqFechado));
		int perfilColorAlpha = alphaPerfil << 24;
		tvProfilePainelEsq.setTextColor(tvsColor & 0x00ffffff | perfilColorAlpha); 
		tvProfilePainelEsq.strokeColor = tvStrokeColor & 0x00ffffff | perfilColorAlpha;
		
		float difApart = (da.LARGURA_PAINEL_ESQ_COLLAPSED - paddingPageEsq) / 2f;
		// Center x of the profile picture when collapsed; the expand and PRO buttons are centered
		// on this same x when collapsed.
		float xFotoCollapsed = da.vpEsq.getWidth() - paddingLeftEsq - difApart + Util.getDp(3f); 
		float larguraVProfilePic = vProfilePicPainelEsq.getWidth();
		float xFotoCollapsedEsq = xFotoCollapsed - larguraVProfilePic / 2f;
		vProfilePicPainelEsq.setX(Util.lerp(vPpXIni, xFotoCollapsedEsq, porcentagemPainelEsqFechado));

		float yFoto = Util.lerp(vPpETvPpCenterYIni - vProfilePicPainelEsq.getHeight() / 2f, vPpETvPpCenterYFin - vProfilePicPainelEsq.getHeight() / 2f, porcentagemPainelEsqFechado); 
		vProfilePicPainelEsq.setY(yFoto);

		float scale;
		scale = Util.lerp(1.0f, .7f, porcentagemPainelEsqFechado);
		vProfilePicPainelEsq.setScaleX(scale);
		vProfilePicPainelEsq.setScaleY(scale);
		// Shifts the profile text by how far the panel is from its full width, keeping it at
		// xIniTvPp relative to the panel's moving edge.
		tvProfilePainelEsq.setX(da.vpEsq.getWidth() - da.larguraPainelEsqAtual + xIniTvPp);
		float yTvPPIni = vPpETvPpCenterYIni - tvProfilePainelEsq.getHeight() / 2f; 
		float yTvPPFin = vPpETvPpCenterYFin - tvProfilePainelEsq.getHeight() / 2f; 
		tvProfilePainelEsq.setY(Util.lerp(yTvPPIni, yTvPPFin, porcentagemPainelEsqFechado));
		
		// The expand button travels from flush with the right edge of the panel area to centered
		// on the collapsed picture.
		float xBtnExpandirZeroEsq = da.vpEsq.getWidth() - paddingLeftEsq - btnExpandirPEsq.getWidth();
		float xBtnExpandirZeroPicProfile = xFotoCollapsed - btnExpandirPEsq.getWidth() / 2f;
		btnExpandirPEsq.setX(Util.lerp(xBtnExpandirZeroEsq, xBtnExpandirZeroPicProfile, porcentagemPainelEsqFechado));

		int xIniBtnPRO = Util.getDp(10); 
		float alignCenterEsq = Util.getDp(10); 
		float alignCenterDir = xFotoCollapsed - btnPROPainelEsqDashboard.getWidth() / 2f;
		btnPROPainelEsqDashboard.setX(Util.lerp(xIniBtnPRO, alignCenterDir, porcentagemPainelEsqFechado));
		
		// Left padding grows until it equals half the button width minus half its left icon width,
		// which centers the icon when collapsed; the button needs a left compound drawable.
		btnPROPainelEsqDashboard.setPadding(Util.lerpToInt(alignCenterEsq, btnPROPainelEsqDashboard.getWidth() / 2f - btnPROPainelEsqDashboard.getCompoundDrawables()[0].getIntrinsicWidth() / 2f, porcentagemPainelEsqFechado), 0, 0, 0);
		btnPROPainelEsqDashboard.setTextColor(tvsColorFullAlpha);
		// Reuses the menu text alpha, so the PRO stroke fades together with the menu buttons.
		btnPROPainelEsqDashboard.strokeColor = btnPROStrokeColor & 0x00ffffff | tvsColorAlpha;
	}

	/**
	 * Starting coordinates written in init (xIniTvPp only once the layout callback has run) and
	 * read by every call to atualizarPosicoesPainelEsq.
	 */
	private float xIniTvPp, vPpXIni, vPpETvPpCenterYIni, vPpETvPpCenterYFin;
}
