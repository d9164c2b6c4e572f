/*
 * A Preference that shows a SeekBar with a title, a value label and a reset button, and persists
 * its progress as an int. Attributes read in the constructor feed onBindView, which fills the
 * layout, sets max and progress, and attaches the listeners. Dragging only refreshes the label
 * until the touch ends. Then, as with a reset, the value is persisted, and atualizarUIeAtributo
 * pushes it into the keyboard or bass configuration chosen by the preference key.
 */
package com.obvavo.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obvavo.app.BaixariaConfigurationNovo;
import com.obvavo.app.TecladoConfigurationNovo;
import com.obvavo.app.util.Util;
import com.obvavo.free.R;

public class SeekBarPreferenceView extends Preference {

    public static final String TAG = "SeekBarPreferenceView";

    /**
     * defaultProgress comes from the XML default through onGetDefaultValue and is what the reset
     * button restores. maxProgress comes from the styled attributes and becomes the SeekBar
     * maximum.
     */
    public int progress = 0, defaultProgress, maxProgress;
    
    public String meuButtonText, meuTitulo, unidadeInidicador;

    public SeekBar sb;
    public Button btnResetar;
    public TextView tvTitulo, tvIndicadorValor;
    
    public SeekBarPreferenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        init(context, attrs);
        setLayoutResource(R.layout.layout_item_seekbar_pref_view);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.SeekBarPreferenceView);

        // indices dos atributos em R.styleable.SeekBarPreferenceView
        meuTitulo = ta.getString(4);
        meuButtonText = ta.getString(2);
        unidadeInidicador = ta.getString(3);
        // A missing max attribute yields 0.
        maxProgress = ta.getInt(1, 0);

        ta.recycle();
    }
    
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        
        sb = view.findViewById(R.id.sbItemSeekBarPrefView);
        btnResetar = view.findViewById(R.id.BtnResetItemSeekBarPrefView);
        tvTitulo = view.findViewById(R.id.tvItemSeekBarPrefView);
        tvIndicadorValor = view.findViewById(R.id.tvIndicadorValorItemSeekBarPrefView);
        
        
        tvTitulo.setText(meuTitulo);
        btnResetar.setText(meuButtonText);
        
        // Max and progress are reapplied from the fields on every bind, and the label and
        // configuration are refreshed from the stored value.
        sb.setMax(maxProgress); //só assim pra garantir
        sb.setProgress(progress);
        atualizarUIeAtributo(progress); //só pra garantir

        sb.setOnSeekBarChangeListener(seekBarListener);
        
        btnResetar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset restores the XML default, persists it and reapplies it to the bar, the
                // label and the configuration in one step.
                progress = defaultProgress;
                persistInt(progress);
                
                sb.setProgress(progress);
                atualizarUIeAtributo(progress);
            }
        });
    }
    
    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if(restorePersistedValue) {
            // When restoring, a value that was never persisted falls back to 90. Otherwise the XML
            // default is taken and written to storage at once, so later reads find it.
            progress = getPersistedInt(90);
        } else {
            progress = ((Integer) defaultValue).intValue();
            persistInt(progress);
        }
    }
    
    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        defaultProgress = a.getInteger(index, 0);
        return defaultProgress;
    }
    
    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // A persistent preference already keeps its value in storage, so only the parent state is
        // returned. Otherwise progress is wrapped in a SavedState.
        if (isPersistent()) {
            return superState;
        }
        
        final SavedState myState = new SavedState(superState);
        myState.value = progress;
        return myState;
    }
    
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state == null || !state.getClass().equals(SavedState.class)) { //veio nulo ou não é realmente este objeto?
            super.onRestoreInstanceState(state);
            return; //n interessa, volta abortando! 
        }

        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        sb.setProgress(myState.value);
    }
    
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Storage and configuration are touched only when the finger lifts, so a drag writes
            // once rather than on every step.
            progress = seekBar.getProgress(); //pega direto do objeto que originou o evento
            persistInt(progress); //salva o valor do progresso
            atualizarUIeAtributo(progress); //atualiza textview e calibração de alguma coisa
        }
        
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}
        
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            tvIndicadorValor.setText(progress + (unidadeInidicador == null ? "" : (" " + unidadeInidicador))); //atualiza o numero que mostra em tela
        }
    };
    
    private void atualizarUIeAtributo(int progress) {
        tvIndicadorValor.setText(progress + (unidadeInidicador == null ? "" : (" " + unidadeInidicador)));
        
        // In the layout editor only the label is updated; everything below reaches app-wide state
        // through Util.aa().
        if(tvIndicadorValor.isInEditMode())
            return;
        
        BaixariaConfigurationNovo bc = Util.aa().baixaria.baixariaConfiguration;
        TecladoConfigurationNovo tc = Util.aa().teclado.tecladoConfiguration;
        
        // The preference key picks the target. The two pressure keys store a calibration fraction,
        // and the two sustain keys store the raw progress in milissegundosSustain. Any other key
        // changes nothing here.
        if(getKey().equals(getContext().getResources().getString(R.string.configuracoesPrefKeyPressaoTeclasSeekBar))) 
            tc.calibracaoPressao = getCalibracaoByProgress(progress, sb.getMax());
        else if(getKey().equals(getContext().getResources().getString(R.string.configuracoesPrefKeyPressaoBaixosSeekBar)))
            bc.calibracaoPressao = getCalibracaoByProgress(progress, sb.getMax());
        else if(getKey().equals(getContext().getResources().getString(R.string.configuracoesPrefKeySustainTeclasSeekBar)))
            tc.milissegundosSustain = progress;
        else if(getKey().equals(getContext().getResources().getString(R.string.configuracoesPrefKeySustainBaixosSeekBar)))
            bc.milissegundosSustain = progress;
        
        // Developer-only keys set the animation scale fields directly from the raw progress.
        if(Util.dev) {
            if(getKey().equals("dev.anim.animGerais"))
                Util.aa().gl.scaleAnim = progress;
            else if(getKey().equals("dev.anim.animSplashScreen"))
                Util.aa().gl.scaleAnimSS = progress;
        }
    }
    
    @SuppressWarnings("WeakerAccess")
    public static float getCalibracaoByProgress(int progress, int max) {
        return (float)progress / max;
    }
    
    @SuppressWarnings("WeakerAccess")
    private static class SavedState extends Preference.BaseSavedState {
        int value;
        
        public SavedState(Parcelable superState) {
            super(superState);
        }


        public SavedState(Parcel source) {
            super(source);
            value = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(value);
        }
        
        /**
         * The Parcelable mechanism looks up this static CREATOR field to rebuild a SavedState from
         * a parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }
}
