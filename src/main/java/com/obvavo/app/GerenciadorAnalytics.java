/*
 * Sends Firebase Analytics events for temporary unlocks of in-app items, download attempts and
 * results, register errors, store and settings launches, and external notifications. Each log
 * method fills a Bundle and goes through logEvent, which turns dots into underscores and drops the
 * event when no FirebaseAnalytics instance is available. Register usage time is kept per region:
 * iniciarContagemRegistroAtivo stores a start time, and logDuracaoRegistroAtivo sends the elapsed
 * seconds and zeroes it. onStart and onStop drive that pair for the three regions. Long URLs and
 * event names are cut by truncarString to fixed limits.
 */
package com.obvavo.app;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.obvavo.app.Registro.RegiaoRegistro;
import com.obvavo.app.inappbilling.SubInApp;
import com.obvavo.app.inappbilling.SubInApp.CategoriaSubInApp;
import com.obvavo.app.inappbilling.util.GerenciadorDownload;
import com.obvavo.app.util.Util;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class GerenciadorAnalytics {
	
	static final String EV_NAME_LIBERAR_SUBINAPP_TEMPORARIO = "liberar_subinapp_temporario";
	static final String EV_NAME_TENTATIVA_INICIO_DOWNLOAD_URL = "tentativa_inicio_download";
	static final String EV_NAME_TODAS_URLS_FALHARAM = "todos_urls_falharam";
	static final String EV_NAME_DOWNLOAD_TERMINADO = "download_terminado";
	static final String EV_NAME_ERRO_TROCA_REGISTRO = "erro_troca_registro";
	static final String EV_NAME_EXIBIU_VIDEO_LIBERAR_SUBINAPP_TEMP = "exibiu_video_liberar_subinapp";
	static final String EV_NAME_EXIBIU_INTERSTITIAL_LIBERAR_SUBINAPP_TEMP = "exibiu_interstitial_liberar_sub";
	static final String EV_NAME_INICIAR_AASTORE = "iniciou_aastore";
	static final String EV_NAME_INICIAR_CONFIG_ACTIVITY = "iniciou_config_activity";
	static final String EV_NAME_ENVIOU_NOTIFICACAO_EXTERNA_EXEC_APP_DEPOIS_TEMPO_INATIVO = "enviou_notf_exec_app_tempo_inatv";
	static final String EV_NAME_ABRIU_NOTIFICACAO_EXTERNA_EXEC_APP_DEPOIS_TEMPO_INATIVO = "abriu_notf_exec_app_tempo_inatv";
	static final String EV_NAME_DISMISS_NOTIFICACAO_EXTERNA_EXEC_APP_DEPOIS_TEMPO_INATIVO = "dismi_notf_exec_app_tempo_inatv";
	static final String EV_NAME_EXIBIU_BANNER_AD = "exibiu_banner_ad";
	static final String EV_NAME_RECEBEU_BANNER_AD = "recebeu_banner_ad";
	
	/**
	 * Maps each region to its register and start time in milliseconds. A region has no entry until
	 * counting starts, and after a duration is logged the entry keeps its register with timestamp
	 * 0 until it is overwritten.
	 */
	HashMap<RegiaoRegistro, Pair<Registro, Long>> timestampInicioRegistros = new HashMap<RegiaoRegistro, Pair<Registro, Long>>();
	private FirebaseAnalytics mFirebaseAnalytics;
	
	public GerenciadorAnalytics(FirebaseAnalytics firebaseAnalytics) {
		mFirebaseAnalytics = firebaseAnalytics;
	}
	
	public void logLiberarSubInAppTemporario(SubInApp subInApp, String origem) {
		Bundle params = new Bundle();

		params.putString("subidsku", subInApp.subIdSku);
		// Any register category is sent as "registro", and every other category as "ritmo".
		params.putString("categorial_global", subInApp.categoriaSubInApp.isRegistro() ? "registro" : "ritmo");
		params.putString("origem", origem);
		params.putString("categoria", getParamNameCategoriaStrSubInApp(subInApp.categoriaSubInApp));
		
		logEvent(EV_NAME_LIBERAR_SUBINAPP_TEMPORARIO, params);
	}
	
	public void logTentativaInicioDownload(String baseUrl, String subIdSku, long downloadId, int numeroTentativa) {
		Bundle params = new Bundle();

		// true keeps the URL's last 36 characters, dropping the start.
		params.putString("url", truncarParamName(baseUrl, true));
		params.putString("idsku", subIdSku);
		params.putString("dominio", getDominioUrl(baseUrl));
		params.putString("categoria", getCategoriaUrlDownload(subIdSku));
		params.putLong("id_download", downloadId);
		params.putInt("tentativa_numero", numeroTentativa);
		
		logEvent(EV_NAME_TENTATIVA_INICIO_DOWNLOAD_URL, params);
	}
	
	public void logTodasUrlsFalharam(String subIdSku) {
		Bundle params = new Bundle();

		params.putString("idsku", subIdSku);
		params.putString("categoria", getCategoriaUrlDownload(subIdSku));
		
		logEvent(EV_NAME_TODAS_URLS_FALHARAM, params);
	}
	
	public void logDownloadTerminado(String finalUrl, String subIdSku, boolean sucesso, long downloadId, int numeroTentativa) {
		Bundle params = new Bundle();

		params.putString("url", truncarParamName(finalUrl, true));
		params.putString("idsku", subIdSku);
		params.putString("dominio", getDominioUrl(finalUrl));
		params.putString("categoria", getCategoriaUrlDownload(subIdSku));
		params.putBoolean("sucesso", sucesso);
		params.putLong("id_download", downloadId);
		
		logEvent(EV_NAME_DOWNLOAD_TERMINADO, params);
	}
	
	public void logDuracaoRegistroAtivo(Registro reg, RegiaoRegistro posicao) {
		// No start recorded for this region means nothing is logged.
		Pair<Registro, Long> p = timestampInicioRegistros.get(posicao);
		
		if (p == null) {
			return;
		}
		
		long tempoEmSegundos = (System.currentTimeMillis() - p.second) + 500; //fudge a rounding error by bumping it up by half a second
		// With the half-second bump, 2,700 ms becomes 3,200 and then 3 s, while 2,400 ms becomes
		// 2,900 and then 2 s.
		tempoEmSegundos = TimeUnit.MILLISECONDS.toSeconds(tempoEmSegundos);
		
		Bundle params = new Bundle();

		params.putLong(FirebaseAnalytics.Param.VALUE, tempoEmSegundos);

		// The name is "TA_" plus the short region code, "_" and the SKU of the register passed in,
		// not the stored one. It keeps the first 32 characters.
		logEvent(truncarEventName("TA_" + getNomeRegiaoRegistro(posicao) + "_" + reg.subInApp.subIdSku, false), params);
		
		// The stored register is kept and its timestamp is zeroed.
		timestampInicioRegistros.put(posicao, new Pair<Registro, Long>(p.first, 0l));
	}
	
	public void logErroTrocaRegistro(Registro reg, RegiaoRegistro posicao) {
		Bundle params = new Bundle();

		params.putString("subIdSku", reg.subInApp.subIdSku);
		params.putString("regiaoRegistro", getNomeRegiaoRegistro(posicao));

		logEvent(EV_NAME_ERRO_TROCA_REGISTRO, params);
	}
	
	public void logExibiuVideoLiberarSubInAppTemporario() {
		Bundle params = new Bundle();

		params.putString("tipo", "video");
		logEvent(EV_NAME_EXIBIU_VIDEO_LIBERAR_SUBINAPP_TEMP, params);
	}
	
	public void logExibiuInterstitialLiberarSubInAppTemporario() {
		Bundle params = new Bundle();

		params.putString("tipo", "interstitial");
		logEvent(EV_NAME_EXIBIU_INTERSTITIAL_LIBERAR_SUBINAPP_TEMP, params);
	}
	
	public void logIniciarAAStore(String origem) {
		Bundle params = new Bundle();

		params.putString("origem", origem);
		logEvent(EV_NAME_INICIAR_AASTORE, params);
	}
	
	public void logIniciarConfigActivity(String origem) {
		Bundle params = new Bundle();

		params.putString("origem", origem);
		logEvent(EV_NAME_INICIAR_CONFIG_ACTIVITY, params);
	}
	
	public static void logEnviouNotifExecutarAppDepoisTempoInativo(int idMsgNotf, Context ctx) {
		logEventoNotificacaoExterna(EV_NAME_ENVIOU_NOTIFICACAO_EXTERNA_EXEC_APP_DEPOIS_TEMPO_INATIVO, idMsgNotf, ctx);
	}
	
	public static void logAbriuNotifExecutarAppDepoisTempoInativo(int idMsgNotf, Context ctx) {
		logEventoNotificacaoExterna(EV_NAME_ABRIU_NOTIFICACAO_EXTERNA_EXEC_APP_DEPOIS_TEMPO_INATIVO, idMsgNotf, ctx);
	}
	
	public static void logDismissNotifExecutarAppDepoisTempoInativo(int idMsgNotf, Context ctx) {
		logEventoNotificacaoExterna(EV_NAME_DISMISS_NOTIFICACAO_EXTERNA_EXEC_APP_DEPOIS_TEMPO_INATIVO, idMsgNotf, ctx);
	}
	
	// usa a instancia do FirebaseAnalytics obtida pelo contexto, e nao mFirebaseAnalytics
	public static void logEventoNotificacaoExterna(String nomeEvento, int idMsgNotf, Context ctx) {
		Bundle params = new Bundle();

		params.putInt("idMsg", idMsgNotf);
		// Being static, this runs without a GerenciadorAnalytics and fetches the instance from the
		// given Context.
		logEvent(nomeEvento, params, FirebaseAnalytics.getInstance(ctx));
	}
	
	void logEvent(String name, Bundle params) {
		logEvent(name, params, mFirebaseAnalytics);
	}
	
	static void logEvent(String name, Bundle params, FirebaseAnalytics fbAna) {
		// Replacement runs after any truncation, so length is unchanged; for example an SKU "a.b"
		// in a TA_ name becomes "a_b".
		name = name.replace('.', '_');
		// With a null instance the event is silently dropped.
		if (fbAna != null) {
			fbAna.logEvent(name, params);
		}
	}
	
	public void iniciarContagemRegistroAtivo(Registro reg, RegiaoRegistro posicao) {
		// Overwrites any earlier entry for the region, restarting its count.
		timestampInicioRegistros.put(posicao, new Pair<Registro, Long>(reg, System.currentTimeMillis()));
	}
	
	static String getParamNameCategoriaStrSubInApp(CategoriaSubInApp categoria) {
		String catName;
		
		// Any category without a case maps to an empty string.
		switch (categoria) {
		case REGISTROS_ORQUESTRAIS_TECLADO:
			catName = "registro_orquestral_teclado";
			break;
		case RITMOS:
			catName = "ritmo";
			break;
		case REGISTROS_ORQUESTRAIS_BAIXOS:
			catName = "registro_orquestral_baixos";
			break;
		case REGISTROS_ACORDEON:
			catName = "registro_acordeon";
			break;
		default:
			catName = "";
		}
		
		return catName;
	}
	
	static String getDominioUrl(String url) {
		// Any URL not recognised as Google Drive is labelled "amazon".
		return GerenciadorDownload.isGoogleDriveUrl(url) ? "google_drive" : "amazon";
	}
	
	static String getCategoriaUrlDownload(String subIdSku) {
		// An SKU found among the in-app bundle keys counts as "bundle_registros", anything else as
		// "subinapp".
		return Util.aa().inAppManager.inApps.containsKey(subIdSku) ? "bundle_registros" : "subinapp";
	}
	
	static String getNomeRegiaoRegistro(RegiaoRegistro r) {
		String nome;
		
		switch (r) {
		case TECLADO:
			nome = "t";
			break;
		case BAIXOS_NOTAS:
			nome = "bn";
			break;
		case BAIXOS_ACORDES:
			nome = "ba";
			break;
		default:
			nome = "ERRO_FALTA_CASE_PARA_REGIAO";
		}
		
		return nome;
	}
	
	/**
	 * Event names are limited to 32 characters and parameter values here to 36.
	 */
	static String truncarEventName(String eventName, boolean truncarInicio) {
		return truncarString(eventName, 32, truncarInicio);
	}
	
	static String truncarParamName(String paramName, boolean truncarInicio) {
		return truncarString(paramName, 36, truncarInicio);
	}
	
	/**
	 * Strings at or under the limit pass through. For "abcdef" with limit 4, truncarInicio true
	 * gives "cdef" and false gives "abcd".
	 */
	public static String truncarString(String nome, int numMaxChar, boolean truncarInicio) {
		if (nome.length() > numMaxChar) {
			if (truncarInicio) {
				nome = nome.substring(nome.length() - numMaxChar, nome.length());
			} else {
				nome = nome.substring(0, numMaxChar);
			}
		}
		
		return nome;
	}

	public void onStart() {
		// Works through the shared app instance, starting counts for the current register of each
		// of the three regions.
		Util.aa().gerenciadorAnalytics.iniciarContagemRegistroAtivo(Util.aa().soundBank.getRegistroAtualByRegiao(RegiaoRegistro.TECLADO), RegiaoRegistro.TECLADO);
		Util.aa().gerenciadorAnalytics.iniciarContagemRegistroAtivo(Util.aa().soundBank.getRegistroAtualByRegiao(RegiaoRegistro.BAIXOS_ACORDES), RegiaoRegistro.BAIXOS_ACORDES);
		Util.aa().gerenciadorAnalytics.iniciarContagemRegistroAtivo(Util.aa().soundBank.getRegistroAtualByRegiao(RegiaoRegistro.BAIXOS_NOTAS), RegiaoRegistro.BAIXOS_NOTAS);
	}
	
	public void onStop() {
		// Logs elapsed time for the same three regions, using whatever register is current now.
		Util.aa().gerenciadorAnalytics.logDuracaoRegistroAtivo(Util.aa().soundBank.getRegistroAtualByRegiao(RegiaoRegistro.TECLADO), RegiaoRegistro.TECLADO);
		Util.aa().gerenciadorAnalytics.logDuracaoRegistroAtivo(Util.aa().soundBank.getRegistroAtualByRegiao(RegiaoRegistro.BAIXOS_ACORDES), RegiaoRegistro.BAIXOS_ACORDES);
		Util.aa().gerenciadorAnalytics.logDuracaoRegistroAtivo(Util.aa().soundBank.getRegistroAtualByRegiao(RegiaoRegistro.BAIXOS_NOTAS), RegiaoRegistro.BAIXOS_NOTAS);
	}
	
}
