/*
 * Binds the settings panel to the bass component returned by Util.aa().baixaria. It uses that
 * component's pan array and global volume from the sound bank, its layout, slider and SeekBar
 * resources, and its preference keys. Two wheels adjust the horizontal and vertical distance,
 * bounded by the default button width and height. They are refreshed once the first global layout
 * arrives after inicializarWheels. The move handlers are left to subclasses.
 */
package com.obvavo.app;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.util.Util;
import com.obvavo.free.R;

import it.sephiroth.android.wheel.view.Wheel;

public abstract class AbstractPainelAjustesBaixos extends AbstractPainelAjustes {


    public float distanciaMaximaHorizontal;
    public float distanciaMaximaVertical;
    public Wheel wlDistHorizontal, wlDistVertical;
    PointF pDown = new PointF();
    PointF ultEvent = new PointF();
    boolean isMovendo;


    public AbstractPainelAjustesBaixos(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void inicializarWheels() {
        // The cast requires the component's configuration to be a BaixariaConfigurationNovo, and
        // both preference casts likewise require an
        // AbstractLayoutDeBotoesConfiguration.PreferenceConfiguratorBotoes.
        BaixariaConfigurationNovo bConf = (BaixariaConfigurationNovo) getComponentSonorizador().getLayoutConfiguration();
        // The largest allowed distance on each axis equals the default button width or height.
        distanciaMaximaHorizontal = ((AbstractLayoutDeBotoesConfiguration.PreferenceConfiguratorBotoes) bConf.preferenceConfigurator).prefLarguraBotao.loadDefaultValue().floatValue();
        distanciaMaximaVertical = ((AbstractLayoutDeBotoesConfiguration.PreferenceConfiguratorBotoes) bConf.preferenceConfigurator).prefAlturaBotao.loadDefaultValue().floatValue();

        wlDistHorizontal = (Wheel) findViewById(R.id.wheelDistHoriz);
        wlDistVertical = (Wheel) findViewById(R.id.wheelDistVertical);
        wlDistHorizontal.setOnScrollListener(bConf.wheelListenerDistanciaHorizontal);
        wlDistVertical.setOnScrollListener(bConf.wheelListenerDistanciaVertical);

        // A one-shot listener removes itself on the first layout and only then fills the wheels,
        // so they get their ranges after measurement.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Util.removerGlobalLayout(AbstractPainelAjustesBaixos.this, this);
                atualizarWheels();
            }
        });
    }

    @Override
    protected float[] getPanVolumeSoundbank() {
        return ObvaVoActivity.thiz.soundBank.panVolumeBaixos;
    }

    @Override
    protected float getVolumeGlobal() {
        return Util.aa().soundBank.volumeGlobalBaixos;
    }

    @Override
    protected void chamarAnimarExibirNotas(boolean isChecked) {
        Util.aa().baixaria.baixariaConfiguration.animarExibirNotas(isChecked, true);
    }

    @Override
    protected void atualizarWheels() {
        // Each wheel spans 0 to its maximum, positioned at the current distance from the bass
        // configuration.
        Util.atualizarWheel( wlDistVertical, 0, distanciaMaximaVertical, ObvaVoActivity.thiz.baixaria.baixariaConfiguration.distanciaVertical);
        Util.atualizarWheel( wlDistHorizontal, 0, distanciaMaximaHorizontal, ObvaVoActivity.thiz.baixaria.baixariaConfiguration.distanciaHorizontal);
    }

    @Override
    protected float getLarguraBotao() {
        return Util.aa().baixaria.baixariaConfiguration.larguraBotao;
    }

    @Override
    public AbstractComponenteSonorizador getComponentSonorizador() {
        return Util.aa().baixaria;
    }

    public abstract void iniciarMoverBaixaria(MotionEvent event);
    public abstract void duranteMoverBaixaria(MotionEvent event);
    public abstract void pararMoverBaixaria(MotionEvent event);

    @Override
    protected int getBottomTxtBgSliderTam() {
        // Zero places the title text on the bottom edge of the slider background instead of the
        // base 3 dp above it.
        return 0;
    }

    @Override
    protected String getPrefPanDir() {
        // The base panel saves index 1 of the pan array under this key and index 0 under
        // panEsqBaixos.
        return "panDirBaixos";
    }

    @Override
    protected String getPrefPanEsq() {
        return "panEsqBaixos";
    }

    @Override
    protected int getResIdSliderTam() {
        return R.id.sliderTamBaixos;
    }

    @Override
    protected int getResStrTitRealcarBotoesPress() {
        return R.string.tvRealcarBaixosPressionadas;
    }

    @Override
    protected int getResStringTitBgSliderTam() {
        return R.string.titBgSliderTamBaixos;
    }

    @Override
    protected int getResourceIdContent() {
        return R.layout.layout_content_painel_ajustetebaixos;
    }

    @Override
    protected int getResourceIdSbPan() {
        return R.id.sbPanBaixos;
    }
}
