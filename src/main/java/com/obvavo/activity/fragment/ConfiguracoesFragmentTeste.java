/*
 * Shows one settings screen by loading one of three preference XML resources, chosen by a string
 * in the fragment arguments. While resumed, it passes each shared-preference change to
 * ConfiguracoesAcitivity. Once its view exists, it asks Util.chamarOnFimLayout to run a walk that
 * removes the backgrounds of the surrounding containers up to the activity content view.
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

public class ConfiguracoesFragmentTeste extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reads the section name from the arguments, which must be present and contain the header
		// key.
		Bundle intent = this.getArguments();

		String headerExtraValue =
				intent.getString(getResources().getString(R.string.configuracoesHeaderExtraName));

		// The general section is the only one that also gets inicializarUIPreferences, called
		// after its preferences are added. An unknown value leaves the screen without preferences.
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

		if (view != null) {
			Util.chamarOnFimLayout(view, new Runnable() {
				@Override
				public void run() {
					ViewGroup content = (ViewGroup) getActivity().findViewById(android.R.id.content);
					ViewParent parent = view.getParent();
					ViewGroup group;
					// Moves up the parent chain while parents are ViewGroups other than
					// android.R.id.content, so the content view itself keeps its background.
					while (parent != null && parent instanceof ViewGroup && parent != content) {
						group = (ViewGroup) parent;
						// A resource id of 0 removes the container's background.
						group.setBackgroundResource(0);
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
	
		// Paired with the unregister call in onPause, so the listener is only attached while the
		// fragment is resumed.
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
		
		// Delegates handling of the changed key to the activity's static method, passing the host
		// activity and this fragment.
		ConfiguracoesAcitivity.modificouSharedPreference(sharedPreferences, key, getActivity(), this);
		
	}

}
