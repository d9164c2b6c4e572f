/*
 * A keyboard view that owns a TecladoConfigurationNovo and hands layout, drawing and button lookup
 * to it. With the four-argument constructor, layout is built in two global-layout passes. The
 * first runs preMontarLayout and places the size slider. The second runs montarLayout and notifies
 * the activity. After the children draw, a top shadow is drawn whose bounds are recomputed only
 * when flagged or while height is adjusted via an inset. Static helpers compute the height of a
 * block of button rows.
 */
package com.obvavo.app;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.util.Util;
import com.obvavo.free.R;

public class Teclado extends AbstractComponenteSonorizador {

	/**
	 * A true value makes the next dispatchDraw recompute the shadow bounds; a recompute without
	 * inset clears it.
	 */
	public boolean modificouBoundsSombra = true;
	private boolean exibirSombraTopo = true;
	public TecladoConfigurationNovo tecladoConfiguration;

	public Teclado(Context context, AttributeSet attrs) {
		// tecladoConfiguration stays null here unless instanciarLayoutConfiguration assigns it.
		super(context, attrs);
	}

	public Teclado(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super (context, attrs);
		// The configuration must exist before either listener fires, since both passes use it.
		tecladoConfiguration = new TecladoConfigurationNovo(this);
		tecladoConfiguration.init();

		getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Each listener removes itself so it runs once, and the second is
						// registered only inside the first, so montarLayout follows the layout
						// requested by preMontarLayout.
						Util.removerGlobalLayout(Teclado.this, this);
						tecladoConfiguration.preMontarLayout();

						final RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) getLayoutParams();
						final RelativeLayout.LayoutParams rlpSliderTam = (RelativeLayout.LayoutParams) ObvaVoActivity.thiz.painelAjustesTeclado.sliderTam
								.getLayoutParams();
						// The slider sits 20% of the keyboard height above the bottom; for
						// example, a height of 300 gives a margin of 60.
						rlpSliderTam.bottomMargin = Math.round(rlp.height * .20f);
						ObvaVoActivity.thiz.painelAjustesTeclado.sliderTam.requestLayout();
						Teclado.this.requestLayout();

						getViewTreeObserver().addOnGlobalLayoutListener(
								new ViewTreeObserver.OnGlobalLayoutListener() {
									@Override
									public void onGlobalLayout() {
										Util.removerGlobalLayout(Teclado.this,
												this);
										tecladoConfiguration.montarLayout();
										requestLayout();
										Util.aa().onMontouLayoutTeclado();
									}
								});
					}
				});
	}

	public void setExibirSombraTopo(boolean sombraTopo) {
		this.exibirSombraTopo = sombraTopo;
		// Showing the shadow also forces a bounds recompute, and hiding it clears the flag.
		this.modificouBoundsSombra = sombraTopo;
	}

	public void setEstadoDrawableTodasTeclas(boolean pressionado) {
		// Every button gets its pressed or released drawable, never the highlighted one.
		for (Botao botao : tecladoConfiguration.arrayBotoes)
			botao.setTipoResource (pressionado, false);
	}

	@Deprecated
	public Tecla getTeclaByNumero(int numero) {
		// The cast throws if the button with that number is not a Tecla.
		return (Tecla) tecladoConfiguration.getBotaoByNumero(numero);
	}

	public void setLarguraAlturaTeclasPretas(float porcentagemLarguraTeclaPreta,
			float porcentagemAlturaTeclaPreta) {

	}
	
	
	
	public void setLarguraAlturaTeclasPretas(
			float porcentagemLarguraTeclaPreta,
			float porcentagemAlturaTeclaPreta, boolean eventoUsuario,
			boolean popUp) {

	}

	public String toString() {
		return "teclado";
	}

	public static float calcularAlturaTecladoBotoneirasStatic(boolean verificarPrefs) {

		float largBotoneira;
		float distVerBotoneiras;
		int numLinhasBotoneiras;
		// Stored preferences override resources, and the resource values serve as defaults for
		// missing keys.
		if (verificarPrefs) {
			largBotoneira = Util.configuracoesPreferences.getFloat(
					"larguraTeclaBranca", Util.appCtx().getResources()
					.getDimension(R.dimen.tamanhoBotoneira));
			distVerBotoneiras = Util.configuracoesPreferences.getFloat(
					"disVerticaBotoneiras", Util.appCtx().getResources()
					.getDimension(R.dimen.distanciaVerticalBotoneira));
			numLinhasBotoneiras = Util.configuracoesPreferences.getInt("numLinhasBotoneirasExibidas",
					Util.appCtx().getResources().getInteger(R.integer.numDefaultLinhasBotoneiras));
		} else {
			largBotoneira = Util.appCtx().getResources().getDimension(
					R.dimen.tamanhoBotoneira);
			distVerBotoneiras = Util.appCtx().getResources().getDimension(R.dimen.distanciaVerticalBotoneira);

			numLinhasBotoneiras = Util.appCtx().getResources().getInteger(
					R.integer.numDefaultLinhasBotoneiras);
		}

		return calcUtilAlguraBotoneiras(numLinhasBotoneiras, largBotoneira,
				distVerBotoneiras);
	}

	@Override
	public void bringToFront() {
		super.bringToFront();
		tecladoConfiguration.bringToFront();
	}

	@Override
	public LayoutConfiguration instanciarLayoutConfiguration() {
		tecladoConfiguration =  new TecladoConfigurationNovo(this);
		return tecladoConfiguration;
	}

	@Override
	public void chamarOnMontouLayoutActivity() {
		Util.aa().onMontouLayoutTeclado();
	}

	@Override
	public AbstractPainelAjustes getPainelAjustes() {
		return Util.aa().painelAjustesTeclado;
	}

	@Override
	public LayoutConfiguration getLayoutConfiguration() {
		return tecladoConfiguration;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		tecladoConfiguration.onDraw(canvas);
	}

	private void drawTeclaBrancaPressHighlight(Canvas canvas, int x, int y,
			int w) {
		// The bounds are square, using w for both width and height.
		tecladoConfiguration.dTeclaBrancaPressHighlight.setBounds (x,y,x+w,y+w);
		tecladoConfiguration.dTeclaBrancaPressHighlight.draw(canvas);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		if (exibirSombraTopo) {
			// During inset adjustment the bounds are recomputed on every draw and the flag stays
			// set. Once the adjustment ends, one more recompute without the inset resets the
			// shadow's top.
			if (tecladoConfiguration.ajustandoAlturaViaInset) {
				atualizarBoundsDSombraTopo(true);
				modificouBoundsSombra = true;
			} else if (modificouBoundsSombra) {
				atualizarBoundsDSombraTopo(false); // nao quer usar o inset
				modificouBoundsSombra = false;
			}
			tecladoConfiguration.dSombraTopo.draw(canvas);
		}
	}

	void atualizarBoundsDSombraTopo(boolean usarInset) {

		// The top equals the inset padding only for the piano while not animating, with usarInset
		// true and inset adjustment active; otherwise it is 0.
		final int topSombra = ((Util.isPianoAc()) && !Util.viewIsAnimating(this)) //Cuidado ao alterar a sombra
				&& usarInset && tecladoConfiguration.ajustandoAlturaViaInset ? tecladoConfiguration
				.getPaddingInset() : 0;
		final int alturaSombraInternaBg = tecladoConfiguration.dSombraTopo
				.getIntrinsicHeight();
		final int larguraSombraBack = tecladoConfiguration
				.getLarguraSombraInternaBg();

		// This centers the shadow on the screen width; for example, a screen width of 1080 and a
		// shadow width of 800 give left = 140.
		final int left = Math.round(Util.getTamTela().x / 2f
				- larguraSombraBack / 2f);

		tecladoConfiguration.dSombraTopo.setBounds(left, topSombra, left
				+ larguraSombraBack, topSombra
				+ alturaSombraInternaBg);
	}

	public static float calcUtilAlguraBotoneiras(int numLinhasBotoneiras,
			float largBotoneira, float disVerticaBotoneiras) {
		// Each row takes size plus gap, minus the one gap after the last row; for example, 3 rows
		// of size 50 with a gap of 10 give 3 * 60 - 10 = 170.
		return numLinhasBotoneiras * (largBotoneira + disVerticaBotoneiras)
				- disVerticaBotoneiras;
	}
}
