/*
 * Shows the app's settings screens as a floating window sized to the screen class, and pushes
 * changed preference values into the live keyboard and bass configurations of ObvaVoActivity.thiz.
 * onCreate sizes the window and schedules a pass that shifts margins and adds a red close button.
 * It then picks which preference XML to inflate from the intent action; with no matching action,
 * the header list from onBuildHeaders is used from API 11, and a gingerbread header XML below it.
 * The static helpers take the preference component as a plain Object, so the settings fragment can
 * share them. Every close path ends in the overridden finish.
 */
package com.obvavo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.obvavo.activity.fragment.ConfiguracoesFragment;
import com.obvavo.app.BaixariaConfigurationNovo;
import com.obvavo.app.Botao;
import com.obvavo.app.LayoutConfiguration;
import com.obvavo.app.PainelCentralPrincipal;
import com.obvavo.app.TecladoConfigurationNovo;
import com.obvavo.app.util.Util;
import com.obvavo.free.R;

import java.util.HashMap;
import java.util.List;

@SuppressWarnings("deprecation")
public class ConfiguracoesAcitivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{
	public static final String TAG = "ConfiguracoesAcitivity";

	/**
	 * ACTION_PREF_SYNC is what the general-settings branch of onCreate passes to
	 * inicializarUIPreferences, where it matches that method's second test.
	 */
	final static String ACTION_PREF_NOTIFICATION = "com.obvavo.prefs.NOTIFICATION_GINGER_PREF";
	final static String ACTION_PREF_SYNC = "com.obvavo.prefs.SYNC_GINGER_PREF";

	public static ObvaVoActivity.ComponenteSobreposicao componenteSobreposicaoAoAbrir;

	/**
	 * Only width and height change. Exactly 7-inch screens lose getDp(100) in width and getDp(50)
	 * in height, larger screens lose getDp(300) and getDp(200), and smaller ones fill
	 * Util.tamTela. For example, tamTela.x = 1280 with getDp(300) = 600 gives a width of 680.
	 */
	public void ajustarMargemActivity(){
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		// Copying the current attributes first keeps every other window setting, because
		// setAttributes applies the whole object.
		layoutParams.copyFrom(getWindow().getAttributes());
		if(Util.ehTela7Mais())
		{
			if(Util.ehTelaExatamente7()){
				layoutParams.width = Util.tamTela.x - Util.getDp(100);
				layoutParams.height = Util.tamTela.y - Util.getDp(50);
			}else{
				layoutParams.width = Util.tamTela.x - Util.getDp(300);
				layoutParams.height = Util.tamTela.y - Util.getDp(200);
			}
		}else{
			layoutParams.width = Util.tamTela.x;
			layoutParams.height = Util.tamTela.y;
		}
		getWindow().setAttributes(layoutParams);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A recreated instance is asked to close. finish only schedules that, so the rest of
		// onCreate still runs.
		if(savedInstanceState != null){
			finish();
		}

		super.onCreate(savedInstanceState);

		Util.configurarFullScreenListener(this);
		// Touching outside the window calls finish, which goes through the override below.
		setFinishOnTouchOutside(true);
		getWindow().setBackgroundDrawableResource(R.drawable.bg_list_preference_dialog);
		//instanciando eventos do fullscreen
		Util.setFullScreen(this);

		// The Runnable reads the children of android.R.id.content and the list view's parent, so
		// it needs those views to exist when Util.chamarOnFimLayout runs it.
		Util.chamarOnFimLayout(getWindow().getDecorView().getRootView(), new Runnable() {
			@Override
			public void run() {
				ViewGroup root = (ViewGroup)findViewById(android.R.id.content);
				ViewGroup root1 = (ViewGroup)root.getChildAt(0);

				if(Util.ehTela7Mais()){
					ViewGroup root2 = (ViewGroup)getListView().getParent();
					if(root2.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
						ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams) root2.getLayoutParams();
						// The list's parent gains getDp(20) of right margin on screens larger than
						// 7 inches and getDp(0) on exactly 7-inch ones.
						mParams.rightMargin += Util.getDp(Util.ehTelaExatamente7() ? 0 :  20);
						root2.requestLayout();
					}
				}

				// The offset is getDp(-30) on screens larger than 7 inches, pulling the content
				// up, and getDp(30) otherwise.
				int offset = Util.getDp(!Util.ehTelaExatamente7() && Util.ehTela7Mais() ? -30 : 30);
				if(root1.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
					ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams) root1.getLayoutParams();
					if(Util.ehTela7Mais()){
						int valor = Util.ehTelaExatamente7() ? 20 : 60;
						// Negative side margins of 20 or 60 dp widen the content past its parent
						// on both sides, since the right margin copies the left.
						mParams.leftMargin = -Util.getDp(valor);
						mParams.rightMargin = mParams.leftMargin;
					}
					mParams.topMargin =  offset;
					mParams.bottomMargin = Util.getDp(30);
					root1.requestLayout();
				}

				// On screens larger than 7 inches this is |getDp(-30)| + getDp(5); on the others
				// it is getDp(30) + getDp(-30).
				getListView().setY(Math.abs(offset) + Util.getDp(!Util.ehTelaExatamente7() && Util.ehTela7Mais() ? 5 : -30));

				// The button uses FrameLayout.LayoutParams with top-right gravity, matching the
				// content root it is added to.
				root.addView(criarBtnFechar());
			}
		});

		ajustarMargemActivity();

		// Each of three resource action strings selects its own preference XML. Only the general
		// branch fills list summaries, and it uses ACTION_PREF_SYNC to pass the test in
		// inicializarUIPreferences.
		String action = getIntent().getAction();
		if( action != null && action.equals(getResources().getString(R.string.configuracoesHeaderExtraValueGeral))){
			addPreferencesFromResource(R.xml.configuracoes_preferences_geral);
			inicializarUIPreferences(ACTION_PREF_SYNC, this, this);

		}else
		if( action != null && action.equals(getResources().getString(R.string.configuracoesHeaderExtraValueAutoAcompanhamento))){
			addPreferencesFromResource(R.xml.configuracoes_preferences_auto_acompanhamentos);

		}else
		if( action != null && action.equals(getResources().getString(R.string.configuracoesHeaderExtraValueSoble))){
			addPreferencesFromResource(R.xml.configuracoes_preferences_sobre);

		}else {
			// From API 11 nothing is inflated here, and the header list comes from onBuildHeaders
			// instead.
			if (Build.VERSION.SDK_INT < 11)
			{
				addPreferencesFromResource(R.xml.configuracoes_headers_gingerbread);
				corrigirHeadersAPIAntiga(getPreferenceScreen());
			}
		}
	}
	
	/**
	 * Size comes from two dimension resources. Margins are 2 dp right and 1 dp top on
	 * 7-inch-and-larger screens, and 3 and 0 dp otherwise.
	 */
	Button criarBtnFechar(){
		Button retorno = new Button(getApplicationContext());
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				Math.round(getResources().getDimension(R.dimen.larguraBtnFecharAAStore)), 
				Math.round(getResources().getDimension(R.dimen.alturaBtnFecharAAStore)), Gravity.RIGHT | Gravity.TOP);
		lp.rightMargin = Util.getDp(Util.ehTela7Mais() ? 2 : 3);
		lp.topMargin = Util.getDp(Util.ehTela7Mais() ? 1 : 0);
		retorno.setText("X");
		retorno.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		retorno.setTextColor(Color.WHITE);
		retorno.setLayoutParams(lp);

		// mutate gives this button its own drawable state, so the red filter does not tint other
		// users of the same resource.
		Drawable d = ContextCompat.getDrawable(getApplicationContext(), R.drawable.cling_button_bg).mutate();

		// SRC_IN paints opaque red wherever the drawable has alpha, keeping its shape.
		d.setColorFilter(Color.argb(255, 231, 0, 0), PorterDuff.Mode.SRC_IN);

		retorno.setBackground(d);

		retorno.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Clicking it calls the overridden finish.
		return retorno;
	}

	@Override
	public void onBuildHeaders(List<Header> target) {
		super.onBuildHeaders(target);
		loadHeadersFromResource(R.xml.configuracoes_headers, target);
		// Both the rate-apps header and the promotion header must be in the loaded list, or the
		// lookups in corrigirHeadersAPINova return null and it throws.
		corrigirHeadersAPINova(target);
	}

	/**
	 * Walks the adapter and disables the rows of the two ad-related header ids, colouring them red
	 * or blue. Non-Header items are skipped, and so are rows not currently on screen, because
	 * getViewByPosition returns null for them.
	 */
	private void desabilitarSessionHeaders() {
		ListAdapter listAdapter = this.getListAdapter();
		if (listAdapter == null) {
			return;
		}
		
		for (int i = 0; i < listAdapter.getCount(); i++) {
			if (listAdapter.getItem(i) == null || !(listAdapter.getItem(i) instanceof Header))
				continue;
			
			Header h = (Header) listAdapter.getItem(i);
			if(h.id != R.id.prefsHeaderSemAds && h.id != R.id.prefsHeaderComAds) continue;
			
			View viewHeaderTitled = getViewByPosition(i, getListView());
			if (viewHeaderTitled == null) {
				continue;
			}
			
			viewHeaderTitled.setClickable(false);
			viewHeaderTitled.setEnabled(false);
			viewHeaderTitled.setOnClickListener(null);
			viewHeaderTitled.setBackgroundColor(h.id == R.id.prefsHeaderSemAds ? Color.RED : Color.BLUE);
		}		
	}
	
	/**
	 * Maps an adapter position to the index of the on-screen child. For example, if the first
	 * visible position is 3 and there are 5 children, positions 3 to 7 are valid, position 5
	 * returns child 2, and position 9 returns null.
	 */
	public View getViewByPosition(int pos, ListView listView) {
		final int firstListItemPosition = listView.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

		if (pos < firstListItemPosition || pos > lastListItemPosition) {
			return null;
		} else {
			final int childIndex = pos - firstListItemPosition;
			return listView.getChildAt(childIndex);
		}
	}
	
	/**
	 * This is the layout inflation hook for every view created with the activity's inflater. On
	 * screens larger than 7 inches it removes horizontal margins and all padding from the parent
	 * of each new view.
	 */
	@Override
	public View onCreateView(View parent, String name, Context context,
			AttributeSet attrs) {
		View v = super.onCreateView(parent, name, context, attrs);
		
		if(Util.ehTela7Mais() && !Util.ehTelaExatamente7() && parent != null && parent.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
			ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams) parent.getLayoutParams();
			mParams.leftMargin = 0;
			mParams.rightMargin = 0;
			parent.requestLayout();
			parent.setLayoutParams(mParams);
			parent.setPadding(0, 0, 0, 0);
		}
		return v;
	}

	
	/*Corrige os headers e listas da ActivityConfiguracoes pra versão da API menor que 11*/
	public void corrigirHeadersAPIAntiga(PreferenceScreen prefScreen){
		// Indexes the screen's top-level preferences by key, so a later duplicate key replaces an
		// earlier one. Both looked-up keys must exist, or the getIntent calls below throw.
		HashMap<String, Preference> preferenceHashMap = new HashMap<String, Preference>();
		for(int j = 0; j < prefScreen.getPreferenceCount(); j++){
			Preference p = prefScreen.getPreference(j);
			preferenceHashMap.put(p.getKey(), p);
		}
		
		Preference preferenceHeaderRateAppsPreferenceActivity = preferenceHashMap.get(getString(R.string.keyHeaderRateAppsPreferenceActivity));
		Preference preferenceHeaderPropagandaAppUmConfigAct = preferenceHashMap.get(getString(R.string.keyHeaderPropagandaAppUmConfigAct));
		ajustarHeadersGenerico(preferenceHeaderRateAppsPreferenceActivity.getIntent(), preferenceHeaderPropagandaAppUmConfigAct.getIntent(), preferenceHeaderPropagandaAppUmConfigAct, false);
	}
	
	/*Corrige os headers e listas da ActivityConfiguracoes pra versão da API maior que 11*/
	public void corrigirHeadersAPINova(List<Header> target){
		HashMap<Long, Header> headerParaRemoverAds = new HashMap<Long, Header>();
		for(Header h : target){
			// -1 is the id Header uses when none is set, so headers without an id stay out of the
			// map.
			if(h.id != -1)
				headerParaRemoverAds.put(h.id, h);
		}
		
		// The int ids are boxed to Long so that equals matches the Long map keys; an Integer key
		// would never match.
		Header headerHeaderRateAppsPreferenceActivity = headerParaRemoverAds.get(new Long(R.id.prefsHeaderRateApps));
		Header headerPropagandaAppUmConfigAct = headerParaRemoverAds.get(new Long(R.id.prefsHeaderBaixarButtonAccordion));
		ajustarHeadersGenerico(headerHeaderRateAppsPreferenceActivity.intent, headerPropagandaAppUmConfigAct.intent, headerPropagandaAppUmConfigAct, true);
	}
	
	/**
	 * The third argument is a Header when ehNovaAPI is true and a Preference otherwise, and it is
	 * cast to match. Both intents get market URIs: the first points at this app's own package, and
	 * the second at a fixed package name.
	 */
	public void ajustarHeadersGenerico(Intent intentHeaderRateAppsPreferenceActivity, Intent intentHeaderPropagandaAppUmConfigAct, Object headerPropagandaAppUmConfigAct, boolean ehNovaAPI){
		intentHeaderRateAppsPreferenceActivity.setData(Uri.parse("market://details?id=" + getPackageName()));
		intentHeaderPropagandaAppUmConfigAct.setData(Uri.parse("market://details?id=" + "com.androidbuttonaccordion.free"));
		
		if(ehNovaAPI){
			Header header = (Header)headerPropagandaAppUmConfigAct;
			// In the Header branch the title is replaced only from API 11, while the Preference
			// branch always sets it.
			if(Build.VERSION.SDK_INT >= 11){
				header.iconRes = -1;
				header.titleRes = R.string.headerBaixarButtonAccordionPreferenceActivity;
			}
		}else{
			Preference p = (Preference)headerPropagandaAppUmConfigAct;
			if(Build.VERSION.SDK_INT >= 11){
				p.setIcon(-1);
			}
			p.setTitle(R.string.headerBaixarButtonAccordionPreferenceActivity);
		}
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// This activity is passed as both the Context and the component that the helper uses to
		// look up preferences.
		modificouSharedPreference(prefs, key, this, this);
	}
	
	/**
	 * Static so that the settings fragment can share it. componenteDesteMetodo must be a
	 * PreferenceFragment from API 11 and a PreferenceActivity below; the notation branch always
	 * casts to PreferenceFragment. ObvaVoActivity.thiz and its keyboard and bass
	 * configurations must already exist.
	 */
	public static void modificouSharedPreference(SharedPreferences prefs, String key, Context context, Object componenteDesteMetodo) {
		// key is compared with key.equals, so it must be non-null. The branches are exclusive, and
		// a key that matches none changes nothing.
		Resources r = context.getResources();
		BaixariaConfigurationNovo cfgBaixos = ObvaVoActivity.thiz.baixaria.baixariaConfiguration;
		TecladoConfigurationNovo cfgTeclas = ObvaVoActivity.thiz.teclado.tecladoConfiguration;
		
		//pressao teclas
		if(key.equals(r.getString(R.string.configuracoesPrefKeyPressaoTeclas)))
		{
			// A missing value reads as false, as in every boolean branch below.
			boolean pressaoHabilitada = prefs.getBoolean(key, false);
			cfgTeclas.pressaoHabilitada = pressaoHabilitada;
		}
		
		//pressao baixaria
		else if(key.equals(r.getString(R.string.configuracoesPrefKeyPressaoBaixos)))
		{
			boolean pressaoHabilitada = prefs.getBoolean(key, false);
			cfgBaixos.pressaoHabilitada = pressaoHabilitada;
		}
		
		//sustain teclas
		else if(key.equals(r.getString(R.string.configuracoesPrefKeySustainTeclas)))
		{
			boolean sustainTeclasHabilitado = prefs.getBoolean(key, false);
			cfgTeclas.sustainHabilitado = sustainTeclasHabilitado;
		}
		
		//sustain baixaria
		else if(key.equals(r.getString(R.string.configuracoesPrefKeySustainBaixos)))
		{
			boolean sustainBaixosHabilitado = prefs.getBoolean(key, false);
			cfgBaixos.sustainHabilitado = sustainBaixosHabilitado;
		}

		//tipo vibracao teclas
		else if(key.equals(r.getString(R.string.configuracoesPrefKeyVibrarTeclas)))
		{
			String vibrarTeclasString = prefs.getString(key, "");
			cfgTeclas.tipoVibracao = Botao.TipoVibracao.parse(vibrarTeclasString, r);
			ListPreference list;
			if (Build.VERSION.SDK_INT >= 11){
				list = (ListPreference) ((PreferenceFragment)componenteDesteMetodo).findPreference(r.getString(R.string.configuracoesPrefKeyVibrarTeclas));
			}else{
				list = (ListPreference) ((PreferenceActivity)componenteDesteMetodo).findPreference(r.getString(R.string.configuracoesPrefKeyVibrarTeclas));
			}
			// getEntry gives the display label for the stored value, so the summary shows the
			// chosen option rather than its raw value.
			list.setSummary(list.getEntry());
		
		}
		
		//tipo vibracao baixaria
		else if(key.equals(r.getString(R.string.configuracoesPrefKeyVibrarBaixos)))
		{
			String vibrarBaixosString = prefs.getString(key, "");
			cfgBaixos.tipoVibracao = Botao.TipoVibracao.parse(vibrarBaixosString, r);
			ListPreference list;
			if (Build.VERSION.SDK_INT >= 11){
				list = (ListPreference) ((PreferenceFragment)componenteDesteMetodo).findPreference(r.getString(R.string.configuracoesPrefKeyVibrarBaixos));
			}else{
				list = (ListPreference) ((PreferenceActivity)componenteDesteMetodo).findPreference(r.getString(R.string.configuracoesPrefKeyVibrarBaixos));
			}
			list.setSummary(list.getEntry());
		
		}
		
		//auto acompanhamento: highlight baixaria (nada a fazer aqui)
		else if(key.equals(r.getString(R.string.configuracoesPrefKeyHighLigtBaixosAutoAcompanhamento)))
		{
		}
		
		//tipo notacao
		else if(key.equals(r.getString(R.string.configuracoesPrefKeyNotacaoExibirNotas)))
		{
			String tipoNotacaoString = prefs.getString(key, "");
			
			// Keyboard and bass share one notation setting, and both refresh their buttons after
			// it is set.
			cfgTeclas.tipoNotacao = LayoutConfiguration.TipoNotacao.parse(tipoNotacaoString, r);
			cfgBaixos.tipoNotacao = cfgTeclas.tipoNotacao;
			cfgTeclas.atualizarBotoesNotacao();  cfgBaixos.atualizarBotoesNotacao();
			
			ListPreference list = (ListPreference) ((PreferenceFragment)componenteDesteMetodo).findPreference(r.getString(R.string.configuracoesPrefKeyNotacaoExibirNotas));
			list.setSummary(list.getEntry());
		
		}
		
		//exibir dicas novamente
		else if(key.equals(r.getString(R.string.configuracoesPrefKeyReverDicasDeUso)))
		{
			// The checkbox works as a one-shot button: tips are restored, then false is written
			// back with a synchronous commit, so the stored value is off again for the next tap.
			Util.aa().gerenciadorTutorialTips.restaurarPrefsExibirTipsNovamente();
			
			prefs.edit().putBoolean(key, false).commit();
			Toast.makeText(context, R.string.msgOnReverTipsConfigPref, Toast.LENGTH_LONG).show();
		}

		else if(key.equals(r.getString(R.string.configuracoesPrefKeyManterPCAberto))){
			// The central panel from Util.aa() is cast to PainelCentralPrincipal to set its
			// keep-open flag.
			PainelCentralPrincipal pc = (PainelCentralPrincipal) Util.aa().PC;
			boolean newPCState = prefs.getBoolean(key, false);

			pc.manterPCAberto = newPCState;
		}
	
	}
	
	/*seta textos "summary" - segundas linhas de cada section. Segunda linha de cada opção de preferencia*/
	/*Não há uma interação do usuário (onregister)*/
	public static void inicializarUIPreferences(String intentQualPreferencia, Context context, Object componenteDesteMetodo){
		// Only the general-settings value or ACTION_PREF_SYNC fills the summaries; any other value
		// does nothing.
		if(intentQualPreferencia.equals(context.getResources().getString(R.string.configuracoesHeaderExtraValueGeral))
				|| intentQualPreferencia.equals(ACTION_PREF_SYNC)){
			inicializarUIListas(context, componenteDesteMetodo);
		}

	}
	
	/**
	 * A PreferenceActivity is used as it is; any other object is cast to PreferenceFragment, which
	 * throws a ClassCastException if it is neither.
	 */
	private static Preference acharPreference(Object componente, String key){
		if(componente instanceof PreferenceActivity)
			return ((PreferenceActivity)componente).findPreference(key);
		return ((PreferenceFragment)componente).findPreference(key);
	}

	/**
	 * Precondition: componenteDesteMetodo is a PreferenceFragment or a PreferenceActivity and all
	 * four keys are present in its screen, or this throws.
	 */
	public static void inicializarUIListas(Context context, Object componenteDesteMetodo){
		//vibracao teclas
		ListPreference listTeclas = (ListPreference) acharPreference(componenteDesteMetodo, context.getResources().getString(R.string.configuracoesPrefKeyVibrarTeclas));
		//vibracao baixaria
		ListPreference listBaixos = (ListPreference) acharPreference(componenteDesteMetodo, context.getResources().getString(R.string.configuracoesPrefKeyVibrarBaixos));
		//notacao
		ListPreference listNotacao = (ListPreference) acharPreference(componenteDesteMetodo, context.getResources().getString(R.string.configuracoesPrefKeyNotacaoExibirNotas));
		
		//vibracao teclas
		listTeclas.setSummary(listTeclas.getEntry());
		//vibracao baixaria
		listBaixos.setSummary(listBaixos.getEntry());
		//notacao
		listNotacao.setSummary(listNotacao.getEntry());

		//exibir dicas novamente
		CheckBoxPreference checkExibirDicasNovamente;
		// The one-shot checkbox is shown unchecked each time the screen is set up, matching the
		// false that modificouSharedPreference writes back.
		checkExibirDicasNovamente = (CheckBoxPreference) acharPreference(componenteDesteMetodo, context.getString(R.string.configuracoesPrefKeyReverDicasDeUso));
		checkExibirDicasNovamente.setChecked(false);
	}

	@Override
	protected void onResume() {
		// Fullscreen is applied again on every resume, not only in onCreate.
		super.onResume();
		//instanciando eventos do fullscreen
		Util.setFullScreen(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected boolean isValidFragment(String fragmentName) {
		// Only ConfiguracoesFragment may be loaded from a header; PreferenceActivity rejects any
		// other fragment name.
		return ConfiguracoesFragment.class.getName().equals(fragmentName);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Fullscreen is applied again whenever the window regains focus.
		super.onWindowFocusChanged(hasFocus);
		//instanciando eventos do fullscreen
		if(hasFocus)Util.setFullScreen(this);
	}

	@Override
	public void onHeaderClick(Header header, int position) {
		super.onHeaderClick(header, position);
		// super handles the click first, then the remove-ads header also closes this activity.
		if(header.id == R.id.prefsHeaderRemoverAdsPROMarketPreferenceActivity)
			onRemoverAdsPROHeaderClick();
	}
	
	void onRemoverAdsPROHeaderClick(){
		finish();
	}

	@Override
	public void finish() {
		// Runs Util.finishAcitivityComponenteSobrepor before closing on every path: the close
		// button, a touch outside, the remove-ads header and a recreated instance.
		Util.finishAcitivityComponenteSobrepor(this);
		super.finish();
	}

	@Override
	public boolean onIsMultiPane() {
		// Forces the two-pane header layout whatever the screen size.
		return true;
	}

}
