/*
 * A preference row with minus and plus buttons that step an integer between a minimum and maximum
 * read from XML attributes. A value above the maximum stands for "infinity", which is shown as the
 * locale's infinity symbol and persisted as valorMax+1. The framework first fetches the default
 * through onGetDefaultValue, then onSetInitialValue loads or stores valor and sets valorInfinito,
 * and then onBindView finds the widgets and wires the buttons. Each button click goes through
 * alterarValorPolifonia, which persists the value and refreshes the text, so it needs
 * tvValorPolifonia to have been bound first. SavedState carries the value across recreation only
 * when the preference is not persistent.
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
import android.widget.TextView;

import com.obvavo.app.util.Util;
import com.obvavo.free.R;

import java.text.DecimalFormatSymbols;

public class PolifoniaPickerPreferenceView extends Preference
{
	public static final String TAG = "SeekBarPreferenceView";
	public Button btnMais, btnMenos;
	public TextView tvValorPolifonia;

	/**
	 * Current step value. It may hold valorMax+1 after a restore of the infinity state, because
	 * onSetInitialValue and onRestoreInstanceState do not clamp it.
	 */
	public int valor;
	int valorMin;
	int valorMax;
	int defaultValue;
	/**
	 * True whenever the chosen value lies beyond valorMax. Every path that changes valor
	 * recomputes it with the same test, valor > valorMax.
	 */
	boolean valorInfinito;

	public PolifoniaPickerPreferenceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
		setLayoutResource(R.layout.layout_item_polifonia_picker_pref_view);
	}

	private void init(Context context, AttributeSet attrs)
	{
		// The minimum is read from attribute index 1 with a default of 0, and the maximum from
		// index 0 with a default of 100. The array is recycled as soon as both are read.
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPeakerPreferenceView);
		valorMin = a.getInt(1, 0);
		valorMax = a.getInt(0, 100);
		a.recycle();
	}

	void alterarValorPolifonia(boolean somarValor, boolean savePreference)
	{
		// Stepping down from infinity lands exactly on valorMax. For example, with valorMax 100
		// the value becomes 100, and the test below then clears the flag because 100 > 100 is
		// false.
		if(valorInfinito && !somarValor)
			//volta da possivel polifonia minima para a máxima (infinito, por exemplo)
			valor = valorMax;
		else
			valor += (somarValor ? 1 : -1);  //incrementa o valor
		
		// The test runs before Util.clamp, so a step up from valorMax (100 to 101) is seen as
		// infinity even though valor is then passed through the clamp with the bounds.
		valorInfinito = valor > valorMax;

		valor = Math.round(Util.clamp(valor, valorMin, valorMax));

		if(savePreference)
			//infinito = valorMax + 1, para não colidir com os valores reais
			persistInt(valorInfinito ? valorMax+1 : valor);
		atualizarUI();
	}

	void atualizarUI(){
		tvValorPolifonia.setText(valorInfinito ? DecimalFormatSymbols.getInstance().getInfinity() : valor+"");
	}
	
	
	//==================================
	// 		Interface View
	//==================================

	@Override
	protected void onBindView(View view)
	{
		super.onBindView(view);
		
		btnMenos = (Button) view.findViewById(R.id.btnMenosPolifonia);
		btnMais = (Button) view.findViewById(R.id.btnMaisPolifonia);
		tvValorPolifonia = (TextView) view.findViewById(R.id.tvValorPolifonia);
		((TextView)view.findViewById(R.id.tvItemPolifoniaPicker)).setText(getSummary() != null ? getSummary() : "");

		atualizarUI();

		btnMais.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {alterarValorPolifonia(true, true);}});
		btnMenos.setOnClickListener(new View.OnClickListener() { public void onClick(View v){alterarValorPolifonia(false, true);}});
	}

	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue)
	{
		// When nothing is stored, -1 comes back. A stored valorMax+1 comes back as is, and the
		// test below turns it back into infinity.
		if(restore)
			valor = this.getPersistedInt(-1);
		else
			this.persistInt(valor = (Integer) defaultValue);

		valorInfinito = valor > valorMax;
	}

	@Override
	protected Object onGetDefaultValue(TypedArray arr, int index)
	{
		return defaultValue = arr.getInteger(index, 0);
	}


	//==================================
	// 		Dados salvos na view
	//==================================

	@Override
	protected Parcelable onSaveInstanceState()
	{
		final Parcelable superState = super.onSaveInstanceState();

		// A persistent preference gets its value back through onSetInitialValue, so only the
		// parent state is kept.
		if(isPersistent())
			// se persistente não é necessário salvar os dados
			return superState;

		// cria uma instância customisada
		final SavedState myState = new SavedState(superState);
		myState.value = valorInfinito ? valorMax+1 : valor;
		return myState;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state)
	{
		// Only an exact SavedState is unpacked. Anything else, including null, goes to the parent
		// unchanged.
		if(state == null || !state.getClass().equals(SavedState.class))
		{
			// Não é SavedState, então não temos opção se não repassar para
			// o pai tratar
			super.onRestoreInstanceState(state);
			return;
		}

		//Recuperar do Estado Salvo
		SavedState myState = (SavedState) state;
		super.onRestoreInstanceState(myState.getSuperState());
		valor = myState.value;
		valorInfinito = valor > valorMax;
		// A restore can arrive before onBindView has found the text view, so the UI refresh is
		// skipped until binding does it.
		if(tvValorPolifonia != null)
			atualizarUI();
	}

	// =========================================
	// 		Interface BaseSavedState
	// =========================================

	private static class SavedState extends BaseSavedState
	{
		int value;

		public SavedState(Parcelable superState)
		{
			super(superState);
		}

		public SavedState(Parcel source)
		{
			super(source);

			// Recuperar se estado do view (este deve ser o mesmo
			// ordem utilizada para gravar).
			value = source.readInt();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			super.writeToParcel(dest, flags);

			//Grava o estado do view
			dest.writeInt(value);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>()
		{
			public SavedState createFromParcel(Parcel in)
			{
				return new SavedState(in);
			}

			public SavedState[] newArray(int size)
			{
				return new SavedState[size];
			}
		};
	}
}
