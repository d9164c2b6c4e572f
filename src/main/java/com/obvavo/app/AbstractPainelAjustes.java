/*
 * Base settings panel for a sound component. It inflates the subclass layout and wires the
 * switches to the component's LayoutConfiguration and to saved preferences. A pan SeekBar turns
 * its progress into a two-entry volume array supplied by the subclass, and plays a looping test
 * sound while dragged. It also sets up a size slider with a background strip that is added to the
 * activity's global root and animated in and out. init runs from every constructor.
 * inicializarSliderTam must run before animarSlider or animarExibirSliderTam, since those use
 * sliderTam and bgSliderTam, and bgSliderTam only exists after the layout pass.
 */
package com.obvavo.app;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.media.SoundBank;
import com.obvavo.app.util.Util;
import com.obvavo.app.view.SliderRangeView;
import com.obvavo.free.R;

import it.sephiroth.android.wheel.view.Wheel;

public abstract class AbstractPainelAjustes extends RelativeLayout {

    public static final String TAG = "AbstractPainelAjustes";
    /**
     * The two switches for highlighting and balloons may be absent from a subclass layout and are
     * null-checked everywhere, while swExibirNotas is used without a check.
     */
    public Switch swExibirNotas, swRealcarBotoesPressionados, swExibirBaloesNotasPressionadas;
    public SliderRangeView sliderTam;
    public FrameLayout bgSliderTam;
    public ImageView btnRestaurarConfigs;
    public SeekBar sbPan;
    public boolean isAberto = false;

    public AbstractPainelAjustes(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public AbstractPainelAjustes(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AbstractPainelAjustes(Context context) {
        super(context);
        init(context);
    }

    protected abstract String getSoundbankKeyAjustando();
    protected abstract float[] getPanVolumeSoundbank();
    protected abstract int getResStringTitBgSliderTam();
    protected abstract int getResourceIdContent();
    protected abstract String getPrefPanEsq();
    protected abstract String getPrefPanDir();
    protected abstract float getVolumeGlobal();
    public abstract AbstractComponenteSonorizador getComponentSonorizador();
    protected abstract int getResourceIdSbPan();
    protected abstract void inicializarWheels();
    protected abstract void chamarAnimarExibirNotas(boolean isChecked);
    protected abstract void atualizarWheels();
    protected abstract float getLarguraBotao();
    public abstract Wheel[] getAllWheels();
    protected abstract int getResIdSliderTam();
    protected abstract int getResStrTitRealcarBotoesPress();

    /**
     * setChecked fires the listeners attached in init when the state changes, so this also saves
     * preferences and triggers the notes animation.
     */
    public void inicializarValoresLayoutConfiguration() {
        LayoutConfiguration layoutConfiguration = getComponentSonorizador().getLayoutConfiguration();
        swExibirNotas.setChecked(layoutConfiguration.exibindoNotas);
        if( swRealcarBotoesPressionados != null )
            swRealcarBotoesPressionados.setChecked(layoutConfiguration.realcarBotoesPressionados);
        if( swExibirBaloesNotasPressionadas != null ){
            swExibirBaloesNotasPressionadas.setChecked(layoutConfiguration.exibindoBalaoExibirNotas);
        }
    }

    void init(Context context) {
        // Attaching to this view lets the findViewById calls below find the inflated children.
        LayoutInflater.from(context).inflate(getResourceIdContent(), this, true);

        sbPan = (SeekBar) findViewById(getResourceIdSbPan());

        swExibirNotas = (Switch) findViewById(R.id.swExibirNotas);
        swExibirBaloesNotasPressionadas = ((Switch) findViewById(R.id.swExibirBaloesBotoesPressionados));
        swRealcarBotoesPressionados = (Switch) findViewById(R.id.swRealcarBotoesPressionados);
        btnRestaurarConfigs = (ImageView) findViewById(R.id.btnRestaurarConfiguracoes);

        // Widens the padding on both sides by the skybox width, which atualizarLarguraBg offsets
        // with equal negative margins.
        setPadding(getPaddingLeft() + getLarguraSkyboxBg(), getPaddingTop(), getPaddingRight() + getLarguraSkyboxBg(),
                getPaddingBottom());

        // Derives the starting progress from the saved pair, the inverse of onProgressChanged.
        // With max 100: index 0 at 0.6 gives round(100 - 30) = 70, and index 1 at 0.4 gives 20.
        // When both are 1 the thumb stays at 50.
        float volumeDir = getPanVolumeSoundbank()[0];
        float volume = getPanVolumeSoundbank()[1];

        int pan = sbPan.getMax()/2;

        if( volumeDir < 1 ) {
            pan = Math.round(sbPan.getMax() - (volumeDir*sbPan.getMax()/2f));
        } else if( volume < 1 ){
            pan = Math.round((volume*sbPan.getMax()/2f));
        }

        sbPan.setProgress(pan);

        // Attached after the initial setProgress, and that programmatic change has fromUser false
        // anyway, so no volumes are rewritten.
        sbPan.setOnSeekBarChangeListener( sbPanListener );

        swExibirNotas.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                chamarAnimarExibirNotas(isChecked);
                Util.salvarConfigPref(getLc().getKeyPrefExibirNotas(), isChecked);
            }
        });


        if( swRealcarBotoesPressionados != null ) {
            ((TextView) findViewById(R.id.tvRealcarBotoesPressionados)).setText(getResStrTitRealcarBotoesPress());
            swRealcarBotoesPressionados.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    getLc().setRealcarBotoesPressionados(isChecked, true);
                    Util.salvarConfigPref(getLc().getKeyPrefRealcarBotoesPressionados(), isChecked);
                }
            });

        }

        if( swExibirBaloesNotasPressionadas != null ) {
            swExibirBaloesNotasPressionadas.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    getLc().setExibindoBalaoExibirNotas(isChecked, true);
                    Util.salvarConfigPref(getLc().getKeyPrefExibirBaloesBotoesPressionados(), isChecked);
                }
            });
        }



        btnRestaurarConfigs.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The restore is skipped while the component still has a layout request pending.
                if( !getComponentSonorizador().isLayoutRequested())
                    getComponentSonorizador().getLayoutConfiguration().restaurarConfiguracoesOriginais(true, null);
            }
        });

        // os valores dos componentes tem q ser inicializados apenas depois de o layout já estar aplicado.
        Util.chamarOnFimLayout(this, new Runnable() {
            @Override
            public void run() {
                // Both calls need measured sizes, which is why they wait for the end of layout.
                inicializarWheels();
                atualizarLarguraBg();
            }
        });

        Util.setarTip(btnRestaurarConfigs, ObvaVoActivity.thiz, R.string.tooltipBtnRestaurarConfigOriginais);


    }

    /**
     * Pulls the panel outward by the skybox width and then back in by the configured visible
     * margin. For example, with a 100 px skybox and a 20 px margin, both margins become -80.
     */
    public void atualizarLarguraBg() {
        ViewGroup.MarginLayoutParams lp = ((ViewGroup.MarginLayoutParams) getLayoutParams());
        int leftRight = getComponentSonorizador().getLayoutConfiguration().getMarginLeftRightVisivelSkyboxPainelAjustes();
        lp.leftMargin = -getLarguraSkyboxBg() + leftRight;
        lp.rightMargin = lp.leftMargin; // isso faz ficar centralizado
        requestLayout();
    }


    protected int getLarguraSkyboxBg() {
        return Util.getDp(50);
    }

    /**
     * streamIdSomTeste is 0 when no test sound is playing. progressTendencioso is the snap radius
     * around the centre.
     */
    SeekBar.OnSeekBarChangeListener sbPanListener = new SeekBar.OnSeekBarChangeListener() {
        int streamIdSomTeste;
        int progressTendencioso = 10;

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

            ObvaVoActivity thiz = ObvaVoActivity.thiz;
            SoundBank.ValorSoundMap vsm = thiz.soundBank.soundMap.get(getSoundbankKeyAjustando());
            if( vsm != null ){
                calcularVolumes();
                // Loop -1 repeats the sound until stopped, and the returned stream id is kept so
                // drags can adjust its volume and release can stop it. SoundPool returns 0 when
                // playback fails, which leaves the later checks inert.
                streamIdSomTeste = thiz.soundBank.soundPool.play(vsm.soundID, volumes[0], volumes[1], 1000, -1, 1);
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if( fromUser ){

                boolean usePrioridade2 = false;

                // perto do centro, o progresso é puxado para o meio
                if( progress > seekBar.getMax()/2 - progressTendencioso && progress < seekBar.getMax()/2 + progressTendencioso){
                    progress = seekBar.getMax()/2;
                    usePrioridade2 = true;
                }

                // Each side is full up to the centre and falls off linearly beyond it. Progress 0
                // gives index 1 = 0 and index 0 = 1, and progress 100 gives the reverse. Progress
                // 70 gives index 1 = 1 and index 0 = 0.6.
                float volume = Math.min(progress/ (seekBar.getMax()/2f), 1);
                float volumeDir = Math.min((seekBar.getMax() - progress)/ (seekBar.getMax()/2f), 1);

                // Writes straight into the array the subclass returns, so the new pan takes effect
                // without any other copy being updated.
                getPanVolumeSoundbank()[0] = volumeDir;
                getPanVolumeSoundbank()[1] = volume;

                if( streamIdSomTeste != 0 ){
                    calcularVolumes();
                    Util.aa().soundBank.soundPool.setVolume(streamIdSomTeste, volumes[0], volumes[1]);
                }


                // Moves the thumb to the snapped centre. The nested onProgressChanged call has
                // fromUser false, so it does not recurse.
                if( usePrioridade2 )
                    seekBar.setProgress(progress);
            }
        }


        private float[] volumes = new float[2];
        // Scales the pan pair by the global volume and clamps it to 0..1 for SoundPool. For
        // example, 0.6 at a global volume of 0.5 gives 0.3.
        private void calcularVolumes(){
            float dir, esq;
            dir = getPanVolumeSoundbank()[0];
            esq = getPanVolumeSoundbank()[1];

            float volumeGlobal = getVolumeGlobal();
            dir = dir*volumeGlobal;
            esq = esq*volumeGlobal;

            volumes [0] = Math.max(0, Math.min(dir, 1));
            volumes [1] = Math.max(0, Math.min(esq, 1));
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if( streamIdSomTeste != 0 ){
                ObvaVoActivity.thiz.soundBank.soundPool.stop( streamIdSomTeste );
                streamIdSomTeste = 0;
            }

            Util.salvarConfigPref(getPrefPanEsq(), getPanVolumeSoundbank()[0]);
            Util.salvarConfigPref(getPrefPanDir(), getPanVolumeSoundbank()[1]);

        }
    };

    public void animarExibirSliderTam(boolean exibindo) {
        // setFillAfter keeps the final alpha, so a fade-out leaves the slider invisible instead of
        // snapping back.
        AlphaAnimation anim = new AlphaAnimation(exibindo ? 0f : 1f, exibindo ? 1f : 0f);
        anim.setDuration(ObvaVoActivity.DURACAO_ANIMACAO_DEFAULT);
        anim.setFillAfter(true);
        sliderTam.startAnimation(anim);
    }

    public void inicializarSliderTam() {
        // The slider lives in the activity's global root, not in this panel, so it is looked up
        // there.
        sliderTam = (SliderRangeView) Util.aa().rlRootGlobal.findViewById(getResIdSliderTam());
        sliderTam.setSliderTamListener(getComponentSonorizador().getLayoutConfiguration().instanciarSliderTamListener());
        sliderTam.setStartProgress(getComponentSonorizador().getLayoutConfiguration().getProgressInicialSlideRange());

        // os valores dos componentes tem q ser inicializados apenas depois de o layout já estar aplicado.
        Util.chamarOnFimLayout(this, new Runnable() {
            @Override
            public void run() {
                sliderTam.setX(getPosXDefaultSlider());
                sliderTam.setY(getPosYDefaultSlider());

                bgSliderTam = new FrameLayout(getContext());
                int altura = sliderTam.getAlturaBg();
                // The background is 40 dp wider than the slider and as tall as the slider reports.
                // It starts invisible and is made clickable so touches on it are consumed there.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(sliderTam.getWidth() + Util.getDp(40), altura, Gravity.CENTER_HORIZONTAL);
                bgSliderTam.setBackgroundResource(R.drawable.bg_dialog_rounded_emcima);
                bgSliderTam.setLayoutParams(lp);
                bgSliderTam.setVisibility(View.INVISIBLE);
                bgSliderTam.setClickable(true);
                TextView tvInfoTitle = new TextView(getContext());
                tvInfoTitle.setText(getResStringTitBgSliderTam());
                tvInfoTitle.setTextColor(Color.WHITE);
                tvInfoTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Util.ehTela7Mais() ? 13 : 11);
                tvInfoTitle.setTypeface(Util.getTypeFace("fonte_nova.ttf"));
                FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                lp2.bottomMargin = getBottomTxtBgSliderTam();
                bgSliderTam.addView(tvInfoTitle, lp2);

                Util.aa().addViewAoRootGlobal(bgSliderTam);

                // The background was just added to the same root, so the slider is raised back
                // above it.
                sliderTam.bringToFront();

            }
        });
    }

    protected int getBottomTxtBgSliderTam() {
        return Util.getDp(3);
    }

    public float getPosXDefaultSlider() {
        // Centres horizontally: a 1080 px screen with a 600 px slider gives 240.
        return (Util.tamTela.x - sliderTam.getWidth()) /2f;
    }

    public float getPosYDefaultSlider() {
        return Util.tamTela.y - sliderTam.getHeight() - sliderTam.getMarginBottomSlider();
    }

    public LayoutConfiguration getLc() {
        return getComponentSonorizador().getLayoutConfiguration();
    }

    /**
     * Opening makes both views visible and slides them up from the screen bottom. Closing fades
     * the slider and slides both down to the screen bottom. Each frame places the views by lerp of
     * the animated fraction.
     */
    public void animarSlider(final boolean abrindo, long duracao) {
        ValueAnimator anim = ValueAnimator.ofFloat(abrindo ? 0f : 1f, abrindo ? 1f : 0f).setDuration(duracao);
        anim.setInterpolator(new InterpoladorDeceleratePlus());
        if (abrindo) {
            sliderTam.setVisibility(View.VISIBLE);
            bgSliderTam.setVisibility(View.VISIBLE);
            sliderTam.setAlpha(1f);
        }
        final float posYIni = abrindo ? Util.getTamTela().y : sliderTam.getY();
        final float posYFinal = abrindo ? getPosYDefaultSlider() : Util.getTamTela().y;
        final float posYInicialBgSlider = abrindo ? Util.getTamTela().y : bgSliderTam.getY();
        int alturaTela = Util.getTamTela().y;
        // The open position puts the bottom of the background on the bottom edge of the screen.
        final float posYFinalBgSlider = abrindo ? alturaTela - bgSliderTam.getHeight() : alturaTela;
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();

                if( !abrindo ){
                    sliderTam.setAlpha(1f - fraction);
                }
                sliderTam.setY(Util.lerp(posYIni, posYFinal, fraction));
                bgSliderTam.setY(Util.lerp(posYInicialBgSlider, posYFinalBgSlider, fraction));
            }
        });

        anim.start();
    }

    public View getSwitchAtivar() {
        // The base panel offers no activation switch.
        return null;
    }
}
