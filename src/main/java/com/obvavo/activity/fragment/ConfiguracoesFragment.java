/*
 * Builds one settings screen from preference XML, chosen by a string passed in the fragment
 * arguments. While the fragment is resumed, it forwards every shared-preference change to
 * ConfiguracoesAcitivity. After creating its view, it hands a Runnable to Util.chamarOnFimLayout
 * that clears the backgrounds of the enclosing containers. The general section also gets UI setup
 * from the activity.
 */
package com.obvavo.activity.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.obvavo.activity.ConfiguracoesAcitivity;
import com.obvavo.app.util.Util;
import com.obvavo.free.R;

public class ConfiguracoesFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

	final static String TAG = "ConfiguracoesFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Arguments must be set and hold a string under the key named by
		// configuracoesHeaderExtraName; that value picks which of three preference XML files is
		// loaded.
		Bundle intent = this.getArguments();

		String headerExtraValue =
				intent.getString(getResources().getString(R.string.configuracoesHeaderExtraName));

		// Only the general branch calls inicializarUIPreferences, after its XML has been added. A
		// value matching none of the three branches adds no preferences.
		if(headerExtraValue.equals(getResources().getString(R.string.configuracoesHeaderExtraValueGeral))) {
			addPreferencesFromResource(R.xml.configuracoes_preferences_geral);
			ConfiguracoesAcitivity.inicializarUIPreferences(headerExtraValue, getActivity(), this);
		} else if(headerExtraValue.equals(getResources().getString(R.string.configuracoesHeaderExtraValueAutoAcompanhamento))) {
			addPreferencesFromResource(R.xml.configuracoes_preferences_auto_acompanhamentos);
		} else if(headerExtraValue.equals(getResources().getString(R.string.configuracoesHeaderExtraValueSoble))) {
			addPreferencesFromResource(R.xml.configuracoes_preferences_sobre);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		final View view = super.onCreateView(inflater, container, savedInstanceState);

		// When super returns null, no background clearing is scheduled.
		if (view != null) {
			Util.chamarOnFimLayout(view, new Runnable() {
				@Override
				public void run() {
					// Clear the backgrounds of the parent containers up to the activity content view
					ViewGroup content = (ViewGroup) getActivity().findViewById(android.R.id.content);
					ViewParent parent = view.getParent();
					ViewGroup group;
					// Clears the background of each ViewGroup ancestor, starting at the view's
					// parent. The walk stops at android.R.id.content, which keeps its background,
					// at a null parent, or at the first parent that is not a ViewGroup.
					while (parent != null && parent instanceof ViewGroup && parent != content) {
						group = (ViewGroup) parent;
						group.setBackground(null);
						parent = group.getParent();
					}
				}
			});
		}

	    return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	
		// Registered here and removed in onPause, so changes are only forwarded while the fragment
		// is resumed.
		PreferenceManager.getDefaultSharedPreferences(getActivity())
        	.registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    PreferenceManager.getDefaultSharedPreferences(getActivity())
	        .unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		
		// Each changed key goes to the activity's static handler, together with the host activity
		// and this fragment.
		ConfiguracoesAcitivity.modificouSharedPreference(sharedPreferences, key, getActivity(), this);
		
	}	


}
