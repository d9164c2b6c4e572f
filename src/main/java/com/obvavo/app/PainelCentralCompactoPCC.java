/*
 * Compact central panel placed against the bass section. It gives the inherited central panel its
 * size, drawables, resource ids and vertical position, and adds its own AAStore and
 * general-settings buttons. init wires their clicks to gl with a source label and adds the panel
 * to the activity's global accordion. When layout ends, init builds the button drawables and the
 * play/record listeners. Each drawable comes from Util.criarBtnSelectorDrawableUtil, which takes
 * released and pressed backgrounds, a mark, points and the button's layout-param size.
 */
package com.obvavo.app;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;
import android.widget.ImageView;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.util.Util;
import com.obvavo.free.R;

public class PainelCentralCompactoPCC extends AbstractPainelCentral {

	public ImageView btnAAStore, btnConfiguracoes;

	public PainelCentralCompactoPCC(Context context) {
		super(context);
	}

	@Override
	protected void init(Context context) {
		super.init(context);
		// The panel starts open when the dual-panel layout is active.
		isAberto = Util.isDualPanel();

		btnAAStore = (ImageView) findViewById(R.id.btnAAStore);
		btnConfiguracoes = (ImageView) findViewById(R.id.btnConfiguracoesGerais);
		
		// ObvaVoActivity.thiz must already be set when init runs, because the accordion and the
		// tooltips read it directly.
		ObvaVoActivity thiz = ObvaVoActivity.thiz;

		btnAAStore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBtnAAStoreClick();
			}
		});

		btnConfiguracoes.setOnClickListener(new OnClickListener() {
			int x = 1;

			@Override
			public void onClick(View v) {
				Util.getObvaVoActivity().gl
						.onBtnConfiguracoesGeraisClick("btn_config_pcc");

			}
		});

		// The panel adds itself to the global accordion, so whoever creates it does not add it
		// anywhere.
		thiz.rlGlobalAccordion.addView(this);

		// The drawables use the buttons' layout-param sizes, so they are built, and the
		// play/record listeners attached, only after layout finishes.
		Util.chamarOnFimLayout(this, new Runnable() {

			@Override
			public void run() {
				inicializarDrawablesBtns();
				Util.getObvaVoActivity().gl.addListenersPlayRec(
						btnPlay, btnRec, rdPlayRec);
			}
		});

		Util.setarTip(btnExpandir, thiz,
				R.string.tooltipBtnExpandirPCC);
		Util.setarTip(btnAutobass, thiz,
				R.string.tooltipBtnAutoBassPC);
		Util.setarTip(btnAAStore, thiz,
				R.string.tooltipBtnAAStorePC);
		Util.setarTip(btnConfiguracoes, thiz,
				R.string.tooltipBtnConfigScreenPC);
	}

	@Override
	protected int getLargura() {
		return Math.round(getResources().getDimension(
				R.dimen.larguraPainelCentralCompacto));
	}

	@Override
	protected int getAltura() {
		return Math.round(getResources().getDimension(
				R.dimen.alturaPainelCentralCompacto));
	}

	@Override
	public float calcPosYPadrao(boolean centroIsAberto) {
		// The position is measured from the bottom of the bass background. When open, the panel
		// sits its full height above that bottom. When closed, it sits only getDiffPCCBaixaria
		// above it. For example, with a bottom of 800 and getDp(4) returning 8, the closed
		// position is 792; open with a height of 120, it is 680.
		return Util.getObvaVoActivity().baixaria.baixariaConfiguration
				.getPosYBottomBgBaixaria() - (centroIsAberto ? getHeight() : getDiffPCCBaixaria());
	}

	@Override
	protected int getResDwbBgBtnSolto() {
		return 
				Util.getObvaVoActivity().gl
				.getResDwbBgBtnSoltoPCCPainelFole();
	}

	@Override
	protected int getResDwbBgBtnPress() {
		return
				Util.getObvaVoActivity().gl
				.getResDwbBgBtnPressPCCPainelFole();
	}

	@Override
	public int[] getResDwbBgInfinitoEsq() {
		return Util.getObvaVoActivity().gl
				.getResDwbBgBtnInfEsqPCCPainelFole();
	}

	@Override
	public int[] getResDwbBgInfinitoDir() {
		return Util.getObvaVoActivity().gl
				.getResDwbBgBtnInfDirPCCPainelFole();
	}

	@Override
	protected int[] getResDwbBgAutobass() {
		return new int[] { R.drawable.bg_btn_pcc_ext_esq_solto,
				R.drawable.bg_btn_pcc_ext_esq_press };
	}

	@Override
	protected void inicializarDrawablesBtns() {
		super.inicializarDrawablesBtns();
		
		Util.getObvaVoActivity().gl.gerarDwbBtnConfigGeraisPCCPainelFole(btnConfiguracoes);

		// The released point is 1 and the pressed point is 0.95 × 1, so the button draws slightly
		// smaller while pressed. The mark point is (0.42, 0.42).
		PointF pontoNormal = new PointF(1, 1);
		PointF pontoMarca = new PointF(0.42f, 0.42f);
		GerenciadorLayout.DrawablesBtn dbAAStore = Util.criarBtnSelectorDrawableUtil(
				btnAAStore.getContext(),
				R.drawable.bg_btn_pcc_ext_dir_solto, R.drawable.bg_btn_pcc_ext_dir_press,
				R.drawable.marca_aastore_tiny, pontoNormal, new PointF(pontoNormal.x
						* 0.95f, pontoNormal.y
						* 0.95f), pontoMarca,
				pontoMarca, 0, btnAAStore.getLayoutParams().width,
				btnAAStore.getLayoutParams().height, false);
		btnAAStore.setBackground(dbAAStore.dStatelist);
	}

	@Override
	protected void inicializarDrawablesBtnExpandir() {
		PointF pontoNormal = new PointF(1, 1);
		// Same pattern as the AAStore button, except that the mark's x point is 0.5 instead of
		// 0.42.
		PointF pontoMarca = new PointF(0.5f, 0.42f);
		GerenciadorLayout.DrawablesBtn db = Util.criarBtnSelectorDrawableUtil(
				btnExpandir.getContext(), getResDwbBgBtnSolto(),
				getResDwbBgBtnPress(), getResDwbMarcaBtnExpandir(),
				pontoNormal, new PointF(pontoNormal.x
						* 0.95f, pontoNormal.y
						* 0.95f), pontoMarca,
				pontoMarca, 0, btnExpandir.getLayoutParams().width,
				btnExpandir.getLayoutParams().height, false);
		btnExpandir.setBackground(db.dStatelist);

	}

	@Override
	protected void gerarDrawablesBtnPlay() {
		Util.getObvaVoActivity().gl.gerarDwbBtnPlayPCCPainelFole(
				btnPlay, rdPlayRec);
	}

	@Override
	public void gerarDrawablesBtnRec() {
		Util.getObvaVoActivity().gl.gerarDwbBtnRecPCCPainelFole(btnRec, rdPlayRec);
	}

	@Override
	protected void gerarDrawablesBtnAutobass() {
		int[] resBg = getResDwbBgAutobass();
		PointF pontoCentro = new PointF(0.5f, 0.5f);
		PointF pontoEscalaOff = new PointF(1, 1);
		// Both autobass drawable sets reuse the backgrounds from getResDwbBgAutobass. The off set
		// uses points 1 and 0.95, centred at (0.5, 0.5). The on set is built next with larger
		// points (1.1 and 1.06) at the slightly shifted point (0.49, 0.52).
		rdAutobass.dwbsAutobassOff = Util.criarBtnSelectorDrawableUtil(
				getContext(),
				resBg[0], resBg[1],
				getResDwbMarcaAutobassOff(), pontoEscalaOff, new PointF(
						0.95f,
						0.95f),
				pontoCentro, pontoCentro, 0,
				btnAutobass.getLayoutParams().width,
				btnAutobass.getLayoutParams().height, true);

		PointF pontoCentroOn = new PointF(0.49f, 0.52f);
		rdAutobass.dwbsAutobassOn = Util.criarBtnSelectorDrawableUtil(
				getContext(),
				resBg[0], resBg[1],
				getResDwbMarcaAutobassOn(), new PointF(1.1f, 1.1f), new PointF(
						1.06f, 1.06f), pontoCentroOn,
				pontoCentroOn, 0, btnAutobass.getLayoutParams().width,
				btnAutobass.getLayoutParams().height, true);
	}

	public float getDiffPCCBaixaria() {
		// The closed panel overlaps the bass background by this fixed 4 dp, whatever the panel's
		// height.
		return Util.getDp(4);
	}
	
	public float calcPosYPadraoOLD() {
		return ObvaVoActivity.thiz.baixaria.baixariaConfiguration
				.getPosYBottomBgBaixaria() - getDiffPCCBaixaria();
	}
	
	void onBtnAAStoreClick() {
		// The label "btn_aastore_pcc" tells gl that the click came from this panel, just as
		// "btn_config_pcc" does for the settings button.
		Util.getObvaVoActivity().gl
				.onBtnAAStoreClick("btn_aastore_pcc");
	}

	@Override
	protected int getResDrawableBg() {
		return R.drawable.bg_painel_central_compacto_longo_cinco_nine;
	}

	@Override
	protected int getResDwbMarcaAutobassOff() {
		return R.drawable.marca_autobass_pcc_off_tiny;
	}

	@Override
	protected int getResDwbMarcaAutobassOn() {
		return R.drawable.marca_autobass_pcc_on_tiny;
	}

	@Override
	protected int getResDwbMarcaBtnExpandir() {
		return R.drawable.marca_expandir_centro_pcc_tiny;
	}

	@Override
	protected int getResIdBtnAutoBass() {
		return R.id.btnAutoBass;
	}

	@Override
	protected int getResIdBtnExpandir() {
		return R.id.btnExpandirPainelCentral;
	}

	@Override
	protected int getResIdBtnPlay() {
		return R.id.ivPlay;
	}

	@Override
	protected int getResIdBtnRec() {
		return R.id.ivRecordd;
	}

	@Override
	protected int getResIdContent() {
		return R.layout.layout_content_pcc;
	}

	@Override
	protected int getResIdMbvSlider() {
		return -1;
	}

	@Override
	protected int getResIdMtvSlider() {
		return R.id.mtvRolarTecladoPainelCompacto;
	}

	@Override
	public String toString() {
		return "PCC";
	}

}
