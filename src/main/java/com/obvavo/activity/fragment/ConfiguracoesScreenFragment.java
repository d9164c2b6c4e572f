/*
 * Shows one of several preference screens, chosen by a string argument, and keeps the app's live
 * keyboard and bass configuration objects in step with edits to the default SharedPreferences.
 * onCreate loads the matching XML and, for the general and developer screens, fills list summaries
 * and wires click handlers. onResume and onPause register and unregister the fragment as change
 * listener, so onSharedPreferenceChanged runs only while it is resumed. Each changed key is copied
 * into shared objects reached through Util.aa() and then forwarded to actExt. Static helpers
 * toggle GPU overdraw by writing a system property through reflection and then sending a binder
 * transaction to services from an AsyncTask.
 */
package com.obvavo.activity.fragment;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.billingclient.api.Purchase;
import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.activity.ConfiguracoesActivityInterna;
import com.obvavo.app.BaixariaConfigurationNovo;
import com.obvavo.app.Botao;
import com.obvavo.app.LayoutConfiguration;
import com.obvavo.app.PainelCentralPrincipal;
import com.obvavo.app.TecladoConfigurationNovo;
import com.obvavo.app.inappbilling.InAppManager;
import com.obvavo.app.media.SoundBank;
import com.obvavo.app.util.DevUtils;
import com.obvavo.app.util.Util;
import com.obvavo.app.view.AbstractActivityInternaView;
import com.obvavo.free.R;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.List;

/**
 * The suppression covers the platform PreferenceFragment, android.preference classes and
 * AsyncTask, all of which the platform marks deprecated.
 */
@SuppressWarnings("deprecation")
public class ConfiguracoesScreenFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Reads the header value stored in the arguments under configuracoesHeaderExtraName and
     * compares it against each header value string in turn; only the first match loads its XML. If
     * nothing matches, no preferences are added and the screen stays empty.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String valorExtraEnviado = getArguments().getString(getResources().getString(R.string.configuracoesHeaderExtraName));

        if (valorExtraEnviado.equals(getResources().getString(R.string.configuracoesHeaderExtraValueGeral))) {
            addPreferencesFromResource(R.xml.configuracoes_preferences_geral);
            // The init helpers must run after addPreferencesFromResource, because they look
            // preferences up with findPreference and would get null before the XML is loaded.
            inicializarUIListasPainelGeral(getActivity());
            inicializarBtnPrefsPainelGeral();
        } else if (valorExtraEnviado.equals(getResources().getString(R.string.configuracoesHeaderExtraValueAutoAcompanhamento))) {
            addPreferencesFromResource(R.xml.configuracoes_preferences_auto_acompanhamentos);
        } else if (valorExtraEnviado.equals(getResources().getString(R.string.configuracoesHeaderExtraValueConfiguracoesFole))) {
            addPreferencesFromResource(R.xml.configuracoes_preferences_config_fole);
        } else if (valorExtraEnviado.equals(getResources().getString(R.string.configuracoesHeaderExtraValueAvancado))) {
            addPreferencesFromResource(R.xml.configuracoes_preferences_avancado);
        } else if (valorExtraEnviado.equals(getResources().getString(R.string.configuracoesHeaderExtraValueSoble))) {
            addPreferencesFromResource(R.xml.configuracoes_preferences_sobre);
        } else if (valorExtraEnviado.equals(getResources().getString(R.string.configuracoesHeaderExtraValueDeveloper))) {
            addPreferencesFromResource(R.xml.configuracoes_preferences_developer);
            // Same ordering as the general branch: the developer XML must be loaded before its
            // language list and buttons are looked up.
            inicializarUIListasPainelDev(getActivity());
            inicializarBtnPrefsPainelDev();
        }
    }

    /**
     * Resets the tutorial-tip flags through gerenciadorTutorialTips, then confirms with a long
     * toast on the Util.aa() context.
     */
    private void restaurarPrefssExibirTipsNovamenteInner() {
        Util.aa().gerenciadorTutorialTips.
            restaurarPrefsExibirTipsNovamente();
        Toast.makeText(Util.aa(), R.string.msgOnReverTipsConfigPref, Toast.LENGTH_LONG).show();
    }

    /**
     * Wires the "review usage tips" button. When Util.isDBA() is true, the tips are reset only
     * after the internal settings activity has been closed and a 1200 ms delay has passed;
     * otherwise they are reset at once.
     */
    private void inicializarBtnPrefsPainelGeral() {
        inicializarOnBtnPreference(getString(R.string.configuracoesPrefKeyReverDicasDeUso),
            new Runnable() {
                @Override
                public void run() {

                    // In this mode touches are blocked before the activity is closed and unblocked
                    // in the delayed runnable, so no touch reaches the UI during the 1200 ms gap.
                    if(Util.isDBA()) {

                        //desabilito por um certo tempo e então habilito depois
                        Util.aa().toquesPermitidos = false;

                        //fecho a activityConfigs
                        ConfiguracoesActivityInterna activityInterna = (ConfiguracoesActivityInterna) Util.aa().gl.getActivity(AbstractActivityInternaView.TipoActivityInterna.CONFIGURACOES_GERAIS);
                        // The cast assumes the internal activity registered for
                        // CONFIGURACOES_GERAIS is a ConfiguracoesActivityInterna; clicking its
                        // close button runs its own closing logic.
                        activityInterna.btnFechar.performClick();

                        //e após um certo tempo executo o método que faz a lógica para reverter tips
                        Util.aa().rlRootGlobal.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                //após um certo tempo libero os toques
                                Util.aa().toquesPermitidos = true;

                                //executo a lógica da btnPref reverter tips
                                restaurarPrefssExibirTipsNovamenteInner();

                            }
                        }, 1200);
                    } else {

                        //executo a lógica da btnPref reverter tips
                        restaurarPrefssExibirTipsNovamenteInner();

                    }

                }
            });
    }

    /**
     * Inflates through a ContextThemeWrapper with TemaActivitiesDialog, so the preference list
     * takes that theme rather than the host activity's. The default list is then restyled when
     * present.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater inflaterModificado = LayoutInflater.from(new ContextThemeWrapper(getActivity(), R.style.TemaActivitiesDialog));
        View v = super.onCreateView(inflaterModificado, container, savedInstanceState);
        ListView lv = (ListView) v.findViewById(android.R.id.list);
        if (lv != null) {
            // The divider colour comes from the application context's resources, and its height is
            // set to 1dp in pixels through Util.getDp.
            ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(getActivity().getApplicationContext(),
                R.color.corDividerHeadoerConfigScreen));
            lv.setDivider(colorDrawable);
            lv.setDividerHeight(Util.getDp(1));
            // With SCROLLBARS_OUTSIDE_OVERLAY the scrollbar is drawn inside the right padding. The
            // 25dp right padding set below gives it room, so it does not cover the rows.
            lv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            int pedingLeft = lv.getPaddingLeft();
            int paddingTop = lv.getPaddingTop();
            int pedingRight = Util.getDp(25);
            int paddingBottom = lv.getPaddingBottom();
            // Left, top and bottom padding keep their inflated values; only the right side is
            // replaced.
            lv.setPadding(pedingLeft, paddingTop, pedingRight, paddingBottom);
        }
        return v;
    }

    //Para inicializar a UI e set.Summary para atualizar o summary.
    public void inicializarUIListasPainelGeral(Context context) {
        // The three keys must exist in the general XML, or these lookups return null.
        // setSummary(getEntry()) shows the label of the stored value rather than the raw value.
        // onSharedPreferenceChanged repeats this whenever one of these keys changes, so the
        // summary follows the selection.
        ListPreference listPreferenceVibrarTeclado = (ListPreference) findPreference(context.getResources().getString(R.string.configuracoesPrefKeyVibrarTeclas));
        ListPreference listPreferenceVibrarBaixos = (ListPreference) findPreference(context.getResources().getString(R.string.configuracoesPrefKeyVibrarBaixos));
        ListPreference listPreferenceExibirNotasNotacao = (ListPreference) findPreference(context.getResources().getString(R.string.configuracoesPrefKeyNotacaoExibirNotas));

        listPreferenceVibrarTeclado.setSummary(listPreferenceVibrarTeclado.getEntry());
        listPreferenceVibrarBaixos.setSummary(listPreferenceVibrarBaixos.getEntry());
        listPreferenceExibirNotasNotacao.setSummary(listPreferenceExibirNotasNotacao.getEntry());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps change callbacks, and their
        // findPreference calls, to the period when the fragment is resumed.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Compares the key with each resource key string in turn, and only the first match updates a
     * field. Most booleans default to false when absent; two default to resource booleans.
     * Example: picking a new keyboard vibration entry parses the stored string with
     * Botao.TipoVibracao.parse and refreshes that list's summary. Every change, matched or not, is
     * then forwarded to actExt.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String nameChanged) {

        Resources res = getActivity().getResources();

        // Both configuration objects are fetched once before the chain and reused by the branches
        // below.
        BaixariaConfigurationNovo baixariaConfiguration =
            Util.aa().baixaria.baixariaConfiguration;

        TecladoConfigurationNovo tecladoConfiguration =
            Util.aa().teclado.tecladoConfiguration;

        if (nameChanged.equals(res.getString(R.string.configuracoesPrefKeyPressaoTeclas))) {
            tecladoConfiguration.pressaoHabilitada = sharedPreferences.getBoolean(nameChanged, false);
        } else if (nameChanged.equals(res.getString(R.string.configuracoesPrefKeyPressaoBaixos))) {
            baixariaConfiguration.pressaoHabilitada = sharedPreferences.getBoolean(nameChanged, false);
        } else if (nameChanged.equals(res.getString(R.string.configuracoesPrefKeySustainTeclas))) {
            tecladoConfiguration.sustainHabilitado = sharedPreferences.getBoolean(nameChanged, false);
        } else if (nameChanged.equals(res.getString(R.string.configuracoesPrefKeySustainBaixos))) {
            baixariaConfiguration.sustainHabilitado = sharedPreferences.getBoolean(nameChanged, false);
        } else if (nameChanged.equals(res.getString(R.string.configuracoesPrefKeyVibrarTeclas))) {
            // An absent value is parsed from an empty string; what parse returns for it is decided
            // by Botao.TipoVibracao.
            tecladoConfiguration.tipoVibracao = Botao.TipoVibracao.parse(sharedPreferences.getString(nameChanged, ""), res);
            ListPreference listPreference = (ListPreference) findPreference(res.getString(R.string.configuracoesPrefKeyVibrarTeclas));
            listPreference.setSummary(listPreference.getEntry());
        } else if (nameChanged.equals(res.getString(R.string.configuracoesPrefKeyVibrarBaixos))) {
            baixariaConfiguration.tipoVibracao = Botao.TipoVibracao.parse(sharedPreferences.getString(nameChanged, ""), res);
            ListPreference listPreference = (ListPreference) findPreference(res.getString(R.string.configuracoesPrefKeyVibrarBaixos));
            listPreference.setSummary(listPreference.getEntry());
        } else if (nameChanged.equals(res.getString(R.string.configuracoesPrefKeyHighLigtBaixosAutoAcompanhamento))) {
            baixariaConfiguration.realcarBaixosEmRitmosAutomaticos = sharedPreferences.getBoolean(nameChanged,
                getResources().getBoolean(R.bool.valorDefaultHighLigtBaixosAutoAcompanhamento));
        } else if (nameChanged.equals(res.getString(R.string.configuracoesPrefKeyNotacaoExibirNotas))) {
            // One parsed notation is shared: the bass configuration is given the same value as the
            // keyboard. Both then call atualizarBotoesNotacao so button labels match the new
            // notation.
            tecladoConfiguration.tipoNotacao = LayoutConfiguration.TipoNotacao.
                parse(sharedPreferences.getString(nameChanged, ""), res);
            baixariaConfiguration.tipoNotacao = tecladoConfiguration.tipoNotacao;

            //atualiza os textos nos botoes conforme foi atualizado a notacao
            tecladoConfiguration.atualizarBotoesNotacao();
            baixariaConfiguration.atualizarBotoesNotacao();

            ListPreference listPreference = (ListPreference) findPreference(res.getString(R.string.configuracoesPrefKeyNotacaoExibirNotas));
            listPreference.setSummary(listPreference.getEntry());
        } else if (nameChanged.equals(res.getString(R.string.configuracoesPrefKeyRealcarBotoesAoReproduzirGravacao))) {
            // The value is read once into the keyboard's layout configuration and copied into the
            // bass one, so both always hold the same flag.
            Util.aa().teclado.getLayoutConfiguration().realcarBotoesPressionadosReproduzirGravacao =
                sharedPreferences.getBoolean(nameChanged, getResources().getBoolean(R.bool.valorDefaultRealcarBotoesAoReproduzirGravacao));
            Util.aa().baixaria.getLayoutConfiguration().realcarBotoesPressionadosReproduzirGravacao = Util.aa().teclado.getLayoutConfiguration().realcarBotoesPressionadosReproduzirGravacao;
        } else if (nameChanged.equals(res.getString(R.string.configuracoesPrefKeyInverterExibirNotasBaixos))) {
            Util.aa().baixaria.getLayoutConfiguration().inverterTextoExibirNotas =
                sharedPreferences.getBoolean(nameChanged, getResources().getBoolean(R.bool.valorDefaultInverterExibirNotasBaixos));
            // invalidarBotoes makes the bass buttons redraw with the inverted note text.
            Util.aa().baixaria.getLayoutConfiguration().invalidarBotoes();
        } else if (nameChanged.equals(res.getString(R.string.configuracoesPrefKeyManterPCAberto))) {
            // Util.aa().PC is cast to PainelCentralPrincipal to reach manterPCAberto.
            PainelCentralPrincipal painelCentralPrincipal = (PainelCentralPrincipal) Util.aa().PC;
            painelCentralPrincipal.manterPCAberto = sharedPreferences.getBoolean(nameChanged, false);
        } else if (nameChanged.equals(res.getString(R.string.configuracoesPrefKeyPolifoniaAutomaticaAvancado))) {

            // Automatic mode defaults to true. Example: automatic true gives
            // SoundBank.NUM_AUDIO_TRACKS_AO_MESMO_TEMPO_DEFAULT; automatic false reads the manual
            // count, or 8 if none is stored. In both cases the result is written to the settings
            // activity's numPolifoniaAjustadoManualmente.
            int numPolifonia = SoundBank.NUM_AUDIO_TRACKS_AO_MESMO_TEMPO_DEFAULT;
            boolean isAutomatico = sharedPreferences.getBoolean(nameChanged, true);

            if (!isAutomatico) {
                numPolifonia = sharedPreferences.getInt(res.getString(R.string.configuracoesPrefKeyPolifoniaAvancado), 8);
            }
            ((ConfiguracoesActivityInterna) Util.aa().gl.getActivity
                (AbstractActivityInternaView.TipoActivityInterna.CONFIGURACOES_GERAIS)).numPolifoniaAjustadoManualmente = numPolifonia;
        } else if (nameChanged.equals(res.getString(R.string.configuracoesPrefKeyPolifoniaAvancado))) {

            // A change of the manual count is written directly, without checking the automatic
            // flag.
            int numPolifonia = sharedPreferences.getInt(nameChanged, 8);

            ((ConfiguracoesActivityInterna) Util.aa().gl.getActivity
                (AbstractActivityInternaView.TipoActivityInterna.CONFIGURACOES_GERAIS)).numPolifoniaAjustadoManualmente = numPolifonia;
        }

        //delego ao componente para que qlqr logica necessaria seja feita
        Util.aa().actExt.onSharedPreferenceChanged(sharedPreferences, nameChanged);

        // Developer keys are handled only when Util.dev is true and the key begins with "dev.".
        if(Util.dev && nameChanged.startsWith("dev.")) {
            tratarDeveloperModificacao(sharedPreferences, nameChanged);
        }

    }

    /**
     * Short toast on the Util.aa() context; used by the developer branches that only report a
     * flag.
     */
    private void exibirToast(String txt) {
        Toast.makeText(Util.aa(), txt, Toast.LENGTH_SHORT).show();
    }

    /**
     * Matches the changed key against literal developer keys. Each branch reads the new value from
     * sp and applies it to shared runtime state or reports it with a toast.
     */
    void tratarDeveloperModificacao(final SharedPreferences sp, final java.lang.String nameChanged) {

        if(nameChanged.equals("dev.desenho.aplicarSkyboxRootGlobal")) {
            // True gives the window a solid red background; false sets it to null, removing the
            // window background.
            Util.aa().getWindow().setBackgroundDrawable(sp.getBoolean(nameChanged, true)?new ColorDrawable(Color.RED):null);
        } else if(nameChanged.equals("dev.outros.usarArtificioTouchOnMoveSkipFrame")) {
            // The same flag is applied to the collision detectors of both keyboard and bass, so
            // they behave the same way.
            Util.aa().teclado.getLayoutConfiguration().detectorColisao.usarArtificioOnMove = sp.getBoolean(nameChanged, false);
            Util.aa().baixaria.getLayoutConfiguration().detectorColisao.usarArtificioOnMove = sp.getBoolean(nameChanged, false);
            Toast.makeText(Util.aa(), "usarArtificioOnMove: " + (sp.getBoolean(nameChanged, false)), Toast.LENGTH_SHORT).show();
        } else if(nameChanged.equals("dev.logs.skipLogsUtilLog")) {
            DevUtils.SKIP_UTIL_LOG = sp.getBoolean(nameChanged, false);
        } else if (nameChanged.equals("dev.desenho.debugOverdrawGPU")) {
            // The overdraw setting is applied at once and then again after WRITE_SETTINGS is
            // granted, each time with the value currently stored; a denial only shows a toast.
            ativarOverdrawGpu(sp.getBoolean(nameChanged, false));

            Util.solicitarPermisao(
                Manifest.permission.WRITE_SETTINGS,
                R.string.msg_ainda_sem_gravacoes,
                ObvaVoActivity.TipoExibirMensagemEducativa.EXIBIR_SE_NECESSARIO,

                new Util.SolicitarPermissaoListener() {
                    @Override
                    public void onLiberada() {
                        ativarOverdrawGpu(sp.getBoolean(nameChanged, false));
                    }

                    @Override
                    public void onNegada() {
                        Toast.makeText(Util.aa(), "PERMISSÃO NEGADA", Toast.LENGTH_SHORT).show();
                    }
                });

        } else if (nameChanged.equals("dev.outros.ajustarUIParaIcone")) {
            Util.aa().devUtils.ajustarUIGerarIcone =
                sp.getBoolean(nameChanged, false);
        } else if (nameChanged.equals("dev.outros.linguagem")) {
            // The stored code defaults to "EN" and is lowercased before updateLocale; for example
            // "EN" becomes "en". The summary is refreshed from the list entry first.
            String linguagem = sp.getString(nameChanged, "EN");
            ListPreference listPreference = (ListPreference) findPreference("dev.outros.linguagem");
            listPreference.setSummary(listPreference.getEntry());
            Util.updateLocale(Util.aa(), linguagem.toLowerCase());
        } else if (nameChanged.equals("dev.ads.isTestAds")) {
            //vou exibir uma mensagem para indicar
            exibirToast("PreferenceManager.getDefaultSharedPreferences(Util.aa()).getBoolean(dev.ads.isTestAds, true): " +
                PreferenceManager.getDefaultSharedPreferences(Util.aa()).getBoolean("dev.ads.isTestAds", true));
        } else if (nameChanged.equals("dev.ads.usarAdUnitIdRealDialogFechar")) {
            //vou exibir uma mensagem para indicar
            exibirToast("PreferenceManager.getDefaultSharedPreferences(Util.aa()).getBoolean(dev.ads.usarAdUnitIdRealDialogFechar, false): " +
                PreferenceManager.getDefaultSharedPreferences(Util.aa()).getBoolean("dev.ads.usarAdUnitIdRealDialogFechar", false));
        } else if (nameChanged.equals("dev.internet.usarServidorHeroku") || nameChanged.equals("dev.internet.usarServidorLocal")) {
            // Either key triggers this recomputation, but only the first flag chooses the base
            // URL: when it is true the first URL is used, otherwise the second, whatever the other
            // flag holds.
            DevUtils.urlBaseServidorAtual = sp.getBoolean("dev.internet.usarServidorHeroku", false)?
                "http://backend.example" :
                "http://192.168.100.155:9000";
        }

    }

    /**
     * The key must name a preference in the loaded XML. A click hands the runnable to
     * Util.dispatchRunnable and returns true to mark the click as handled.
     */
    private void inicializarOnBtnPreference(String key, final Runnable listener) {
        final Preference preference = findPreference(key);
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference p) {
                Util.dispatchRunnable(listener);
                return true;
            }
        });
    }

    /**
     * Wires the three developer-screen buttons; all their keys must be present in the developer
     * XML.
     */
    private void inicializarBtnPrefsPainelDev() {

        inicializarOnBtnPreference("dev.pref.limparTodasPrefs", new Runnable() {
            @Override
            public void run() {
                // Clears four stores: the app's configuration preferences, the default
                // SharedPreferences, and the "apprater" and "tutorial" private files.
                Util.apagarSp(Util.configuracoesPreferences);
                Util.apagarSp(PreferenceManager.getDefaultSharedPreferences(Util.appCtx()));
                Util.apagarSp(Util.appCtx().getSharedPreferences("apprater", Context.MODE_PRIVATE));
                Util.apagarSp(Util.appCtx().getSharedPreferences("tutorial", Context.MODE_PRIVATE));
            }
        });

        inicializarOnBtnPreference("dev.inapps.consumirTodosInapps", new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Util.aa(), "Consumindo todos os InApps", Toast.LENGTH_SHORT).show();

                // The state refresh runs only inside the consumption callback, so it sees
                // purchases after consumption. The inventory is logged whether or not the refresh
                // succeeded, and a failure also shows a long toast.
                Util.aa().inAppManager.inAppPipelineThread.consumirTodosInApps(new InAppManager.ConsumirTodosInAppsListener() {
                    @Override
                    public void onInAppsConsumidos(List<Purchase> inappsConsumidos, List<String> inappsNaoConsumidos) {

                        Util.aa().inAppManager.inAppPipelineThread.atualizarSituacaoInApps(true, new InAppManager.AtualizarSituacaoListener() {
                            @Override
                            public void onSituacaoAtualizada(boolean sucesso, InAppManager.Inventory inventario) {
                                InAppManager.logInventory(inventario);
                                if (!sucesso) {
                                    Toast.makeText(Util.aa(), "Falha ao obter informações dos In Apps", Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                    }
                });
            }
        });
        inicializarOnBtnPreference("dev.outros.abrirDeveloperSettings", new Runnable() {
            @Override
            public void run() {
                Util.exibirDialogDevelopmentSettings(Util.aa());
            }
        });

    }

    /**
     * From Lollipop on, sets "debug.hwui.overdraw" to "show" or "false"; on older versions, sets
     * "debug.hwui.show_overdraw" to "true" or "false". It then pokes the "activity" service.
     * Example: ativar true on API 21 writes ("debug.hwui.overdraw", "show").
     */
    public static void ativarOverdrawGpu(boolean ativar) {

        boolean lollipopOrGreater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

        // The nested ternary reads as ativar ? (lollipopOrGreater ? "show" : "true") : "false".
        setSystemProperty(lollipopOrGreater?"debug.hwui.overdraw":"debug.hwui.show_overdraw",
            ativar?lollipopOrGreater?"show":"true":"false", "activity");
    }

    /**
     * Calls the hidden SystemProperties.set through reflection. Any exception is printed and
     * swallowed, and because the poke comes after set in the same try, a failed set also skips the
     * poke.
     */
    public static void setSystemProperty(String propertyName, String newPropValue, String serviceNameToPoke) {
        try {
            Class sysProps = Class.forName("android.os.SystemProperties");
            Method set = sysProps.getDeclaredMethod("set", String.class, String.class);
            set.invoke(null, propertyName, newPropValue);
            pokeSystemProperties(serviceNameToPoke);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts SystemPropPoker and returns at once; the binder transaction happens on the AsyncTask
     * background thread.
     */
    static void pokeSystemProperties(String serviceName) {
        new SystemPropPoker(serviceName).execute();
    }

    /**
     * Lists registered service names through the hidden ServiceManager.listServices, called
     * reflectively; failures propagate to the caller.
     */
    static String[] listServicesReflaction() throws Exception {
        Class serviceManager = Class.forName("android.os.ServiceManager");
        Method listServices = serviceManager.getDeclaredMethod("listServices");
        String[] serviceNames = (String[]) listServices.invoke(null);
        return serviceNames;
    }

    /**
     * Looks up a service binder through the hidden ServiceManager.checkService; returns whatever
     * that call yields, including null for an unknown name.
     */
    static IBinder checkServiceReflaction(String serviceName) throws Exception {
        Class serviceManager = Class.forName("android.os.ServiceManager");
        Method checkService = serviceManager.getDeclaredMethod("checkService", String.class);
        return (IBinder) checkService.invoke(null, serviceName);
    }

    /**
     * Background task that sends one empty transaction either to the named service or, when the
     * name is null, to every service that listServices returns.
     */
    static class SystemPropPoker extends AsyncTask<Void, Void, Void> {

        /**
         * Transaction code passed to binder.transact for every target service.
         */
        final int SYSPROPS_TRANSACTION = 1599295570;//0x5f535052;

        public SystemPropPoker(String nameService) {
            this.nameService = nameService;
        }

        String nameService = null;

        private void applyTransactionToService(String serviceName) throws Exception {

            // A null binder means the service was not found, and it is skipped without sending
            // anything.
            IBinder binder = checkServiceReflaction(serviceName);

            if (binder != null) {
                Parcel data = Parcel.obtain();

                try {
                    // Sends an empty parcel with no reply parcel and flags 0. Exceptions from
                    // transact are caught here so the loop in doInBackground continues; an
                    // exception from checkServiceReflaction propagates instead and ends that loop.
                    binder.transact(SYSPROPS_TRANSACTION, data, null, 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The parcel is recycled after both the success and the caught-exception paths.
                data.recycle();
            }
        }

        @Override
        protected Void doInBackground(Void... args) {
            try {

                // nameService is set by the constructor; passing null selects the all-services
                // branch.
                if (nameService != null) {
                    applyTransactionToService(nameService);

                } else {
                    String[] serviceNames = listServicesReflaction();
                    for (String serviceName : serviceNames) {
                        applyTransactionToService(serviceName);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
    /**
     * Returns the value of the system property with the specified {@code key}.
     * @param key the key to lookup.
     * @param useNativeAPI if true, reads the property through reflection on
     * android.os.SystemProperties; otherwise runs /system/bin/getprop.
     * @param crasse the parameter type of SystemProperties.get used by reflection.
     * @return the {@link String} value of the system property, or
     * "ERRO EXCEPTION" if reading it failed.
     */
    public static String getSystemProperty(String key, boolean useNativeAPI, Class crasse) {
        String value = null;

        BufferedReader reader = null;
        InputStreamReader inputStreamReader = null;
        java.lang.Process p = null;
        try {
            if(useNativeAPI) {
                value = (String) Class.forName("android.os.SystemProperties")
                    .getDeclaredMethod("get", crasse)
                    .invoke(null, key);
            } else {
                // Runs getprop and reads only the first line of its output. If the command prints
                // nothing, readLine returns null, and so does this method.
                p = Runtime.getRuntime().exec(new String[]{"/system/bin/getprop", key});
                inputStreamReader = new InputStreamReader(p.getInputStream());
                reader = new BufferedReader(inputStreamReader);
                value = reader.readLine();
            }
        } catch (Exception e) {
            e.printStackTrace();
            value = "ERRO EXCEPTION";
        } finally {
            // closeQuietly ignores nulls, so this cleanup also works when the reflection branch
            // left the reader and process null. The process's streams are closed before it is
            // destroyed.
            closeQuietly(inputStreamReader);
            closeQuietly(reader);
            if (p != null) {
                closeQuietly(p.getOutputStream());
                closeQuietly(p.getErrorStream());
                p.destroy();
            }
        }
        return value;
    }

    /**
     * Closes the argument if it is non-null and swallows any IOException, so callers in finally
     * blocks cannot be interrupted by a close failure.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }

    //Para inicializar a UI e set.Summary para atualizar o summary.
    public void inicializarUIListasPainelDev(Context context) {
        // Shows the selected language label as the summary of the developer language list.
        // onCreate calls it after the developer XML is loaded, since the lookup needs that key.
        ListPreference listPreference = (ListPreference) findPreference("dev.outros.linguagem");
        listPreference.setSummary(listPreference.getEntry());
    }

}
