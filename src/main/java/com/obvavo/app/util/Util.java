package com.obvavo.app.util;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.elberia.fonts.Fonts;
import com.elberia.magictextviewgm.MagicTextView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.AbstractComponenteSonorizador;
import com.obvavo.app.GerenciadorLayout;
import com.obvavo.app.InterpoladorDeceleratePlus;
import com.obvavo.app.Registro;
import com.obvavo.app.media.codec.Decoder;
import com.obvavo.app.media.midi.MidiFile;
import com.obvavo.app.media.midi.MidiTrack;
import com.obvavo.app.media.midi.event.MidiEvent;
import com.obvavo.app.media.midi.event.meta.Tempo;
import com.obvavo.app.inappbilling.InAppManager;
import com.obvavo.app.inappbilling.util.GerenciadorDownload;
import com.obvavo.app.view.AbstractDialogBalaoArrow;
import com.obvavo.app.view.ClippableImageView;
import com.obvavo.app.view.DialogAutoBass;
import com.obvavo.free.BuildConfig;
import com.obvavo.free.R;

import it.sephiroth.android.wheel.view.Wheel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Helpers shared by the whole app: the running activity and context, screen metrics, touch hit
 * tests, preferences, the app flavour, purchases and bank downloads, dialogs and small view and
 * animation helpers.
 */
public class Util {

    private static final String TAG = "Util";

    /**
     * Folder of the app under {@link #getCaminhoRootStorage()}. Starts with its own separator.
     */
    public static final String NOME_PASTA_APLICACAO = "/dados";

    /**
     * Name of the SharedPreferences file behind {@link #configuracoesPreferences}.
     */
    public static final String NOME_CONFIGURACOES_PREFERENCES = "configuracoes";

    public static final LinearInterpolator linearInterpolator = new LinearInterpolator();
    public static final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
    public static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
    public static final AccelerateDecelerateInterpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
    public static final OvershootInterpolator overshootInterpolator = new OvershootInterpolator();
    public static final InterpoladorDeceleratePlus decelerateInterpolatorPlus = new InterpoladorDeceleratePlus();

    /**
     * Follows the build type: true only in debug builds.
     */
    public static boolean dev = BuildConfig.DEBUG;

    /**
     * Shared scratch array for getLocationOnScreen. Read it right after the call that fills it.
     */
    public static int[] loc = new int[2];

    /**
     * Filled by {@link #getXY}; {@link #checkEventValido()} tells whether the last read worked.
     */
    public static float[] eventXY = new float[2];
    private static boolean eventoValido;

    public static float density;
    public static Point tamTela;
    public static SharedPreferences configuracoesPreferences;
    public static AppIdentifier appIdAtual;

    private static Context contextoApp;

    /**
     * SKUs of every register the sound bank knows, in a fixed order. The order also gives the ids
     * of the single-file bundles read by {@link #getMapIdStrings()}.
     */
    private static final List<String> SKUS_REGISTROS = InAppManager.getSkusRegistros();

    /**
     * SKU of a register -> the part of its sound file name that follows the type folder name
     * (see Registro.gerarCaminho): "_" plus the last segment of the SKU. So "reg.tec.masterl"
     * (type MASTER) lives in ".../tecladoteclas/acordeon/master_masterl.mp3" and
     * "reg.bai.orq.flauta" in ".../baixos/orquestral/orq_flauta_bai_flauta.mp3".
     */
    public static final Map<String, String> mapSku_NomeSistemaArquivo = new LinkedHashMap<>();

    /**
     * First part of a rhythm key (before the dot) -> the group title shown for it.
     */
    public static final Map<String, String> mapCategoriaRitmoStringResource = new HashMap<>();

    static {
        for (String sku : SKUS_REGISTROS) {
            mapSku_NomeSistemaArquivo.put(sku, "_" + sku.substring(sku.lastIndexOf('.') + 1));
        }

        mapCategoriaRitmoStringResource.put("xote", "Xote");
        mapCategoriaRitmoStringResource.put("forro", "Forró");
        mapCategoriaRitmoStringResource.put("guarania", "Guarânia");
        mapCategoriaRitmoStringResource.put("tangochorinho", "Tango / Chorinho");
        mapCategoriaRitmoStringResource.put("valsa", "Valsa");
        mapCategoriaRitmoStringResource.put("vaneraogaucho", "Vanerão Gaúcho");
    }

    private static final Map<String, Typeface> typefacesAssets = new HashMap<>();
    private static long tsInicioBenchmark;
    private static final Random random = new Random();
    private static final Gson gson = new Gson();

    // region interfaces e adapters

    public interface OnViewListener {
        void onView(View v);
    }

    public interface OnObjectListener<T> {
        void onObject(T objeto);
    }

    public interface OnIterateView<T> {
        void onView(T view);
    }

    public interface Predicado<T> {
        boolean apply(T objeto);
    }

    public interface OnTipOptionalListener {
        /**
         * @return text of the tip at the time it is asked for, or null for no tip
         */
        String onTip();
    }

    public interface SolicitarPermissaoListener {
        void onLiberada();

        void onNegada();
    }

    /**
     * String resource ids {title, message} of the dialog offering to download purchased banks.
     */
    public interface GetTxtsDialogBaixarAuListener {
        int[] getStrIdsBaixarPRO();

        int[] getStrIdsBaixarAcordeon();

        int[] getStrIdsBaixarOrquestral();
    }

    public interface AlertDialogAALiestener {
        void onPositive();

        void onNegativeOrCanceled();

        void onNeutral();

        /**
         * @param exibir true at the end of the show animation, false at the end of the hide one
         */
        void onFimAnimDialog(boolean exibir);

        /**
         * Called before the show animation; it starts when the Runnable runs.
         */
        void onWaitToStart(Runnable onPodeIniciar);
    }

    /**
     * Does nothing on every event, and starts the show animation at once.
     */
    public static class AlertDialogAALiestenerAdapter implements AlertDialogAALiestener {
        @Override
        public void onPositive() {
        }

        @Override
        public void onNegativeOrCanceled() {
        }

        @Override
        public void onNeutral() {
        }

        @Override
        public void onFimAnimDialog(boolean exibir) {
        }

        @Override
        public void onWaitToStart(Runnable onPodeIniciar) {
            if (onPodeIniciar != null) onPodeIniciar.run();
        }
    }

    public static class AnimationListenerAdapterUtil implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    // endregion

    // region activity, contexto e inicializacao

    public static ObvaVoActivity aa() {
        return ObvaVoActivity.thiz;
    }

    public static ObvaVoActivity getObvaVoActivity() {
        return aa();
    }

    /**
     * The application context given to {@link #inicializar}, or, before that, the running
     * activity's.
     */
    public static Context appCtx() {
        if (contextoApp == null && aa() != null) {
            return aa().getApplicationContext();
        }
        return contextoApp;
    }

    public static void inicializar(Context ctx) {
        contextoApp = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        configuracoesPreferences = contextoApp.getSharedPreferences(NOME_CONFIGURACOES_PREFERENCES, Context.MODE_PRIVATE);
        density = contextoApp.getResources().getDisplayMetrics().density;
        tamTela = lerTamTela(contextoApp);
        appIdAtual = identificarAppId(contextoApp.getPackageName());
    }

    // endregion

    // region sabor do app

    /**
     * The flavour is the one whose application id is this package name. An unknown name is
     * none of them.
     */
    static AppIdentifier identificarAppId(String packageName) {
        for (AppIdentifier appId : new AppIdentifier[]{AppIdentifier.pianoAccordion,
                AppIdentifier.chromaticButtonAccordion, AppIdentifier.diatonicButtonAccordion}) {
            if (appId.appIdentifier.equals(packageName)) return appId;
        }
        return new AppIdentifier(packageName, packageName, "");
    }

    private static AppIdentifier getAppIdAtual() {
        if (appIdAtual == null) {
            appIdAtual = identificarAppId(appCtx().getPackageName());
        }
        return appIdAtual;
    }

    public static boolean isPianoAc() {
        return getAppIdAtual().isPianoAc(true);
    }

    public static boolean isChromaticAc() {
        return getAppIdAtual().isChromaticAc(true);
    }

    public static boolean isDBA() {
        return getAppIdAtual().isDBA(true);
    }

    /**
     * Only the chromatic layout shows the main and the compact central panels together.
     */
    public static boolean isDualPanel() {
        return isChromaticAc();
    }

    /**
     * Piano and chromatic accordions have Stradella bass; the diatonic one does not.
     */
    public static boolean isBaixariaStradella() {
        return !isDBA();
    }

    /**
     * Every flavour but the piano one has a button keyboard.
     */
    public static boolean isTecladoDeBotoes() {
        return !isPianoAc();
    }

    /**
     * @param incluirAppAtual   include this app itself
     * @param incluirInstalados include apps already installed on the device
     */
    public static List<AppIdentifier> getTodosAppIds(boolean incluirAppAtual, boolean incluirInstalados) {
        List<AppIdentifier> res = new ArrayList<>();
        PackageManager pm = appCtx().getPackageManager();
        for (AppIdentifier appId : new AppIdentifier[]{AppIdentifier.pianoAccordion,
                AppIdentifier.chromaticButtonAccordion, AppIdentifier.diatonicButtonAccordion}) {
            if (!incluirAppAtual && appId.equals(getAppIdAtual())) continue;
            if (!incluirInstalados && estaInstalado(pm, appId.appIdentifier)) continue;
            res.add(appId);
        }
        return res;
    }

    private static boolean estaInstalado(PackageManager pm, String pacote) {
        try {
            pm.getPackageInfo(pacote, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // endregion

    // region tela e medidas

    private static Point lerTamTela(Context ctx) {
        Point p = new Point();
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm != null ? wm.getDefaultDisplay() : null;
        if (display != null) {
            display.getRealSize(p);
        } else {
            p.set(ctx.getResources().getDisplayMetrics().widthPixels, ctx.getResources().getDisplayMetrics().heightPixels);
        }
        return p;
    }

    /**
     * Real size of the display in pixels, system bars included (the app runs full screen).
     */
    public static Point getTamTela() {
        if (tamTela == null) {
            tamTela = lerTamTela(appCtx());
        }
        return tamTela;
    }

    private static float getDensity() {
        if (density == 0) {
            density = appCtx().getResources().getDisplayMetrics().density;
        }
        return density;
    }

    public static int getDp(float dp) {
        return Math.round(dp * getDensity());
    }

    /**
     * Screens whose smallest width is at least 600 dp, i.e. 7-inch tablets and larger.
     */
    public static boolean ehTela7Mais() {
        return appCtx().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * 7-inch tablets only: smallest width from 600 dp up to, not including, 720 dp.
     */
    public static boolean ehTelaExatamente7() {
        int sw = appCtx().getResources().getConfiguration().smallestScreenWidthDp;
        return sw >= 600 && sw < 720;
    }

    public static float getPixelsFromCm(float cm) {
        return cm / 2.54f * appCtx().getResources().getDisplayMetrics().xdpi;
    }

    public static float pixelsToCm(float pixels) {
        return pixels / appCtx().getResources().getDisplayMetrics().xdpi * 2.54f;
    }

    /**
     * Scale factor for flattened bitmaps: 1 up to xhdpi, smaller above so the bitmap stays at
     * about xhdpi size.
     */
    public static float getSmartScaleFactor() {
        return Math.min(1f, 2f / getDensity());
    }

    /**
     * New scale of a view so that its height becomes alturaDesejada. alturaAtual is the height
     * already multiplied by scaleAtual.
     */
    public static float calcularScale(float alturaAtual, float scaleAtual, float alturaDesejada) {
        float alturaSemScale = alturaAtual / scaleAtual;
        if (alturaSemScale <= 0) return scaleAtual;
        return alturaDesejada / alturaSemScale;
    }

    // endregion

    // region matematica

    public static float lerp(float inicio, float fim, float t) {
        return inicio + (fim - inicio) * t;
    }

    public static int lerpToInt(float inicio, float fim, float t) {
        return Math.round(lerp(inicio, fim, t));
    }

    /**
     * Linear interpolation through evenly spaced key values: t = 0 gives the first, t = 1 the
     * last. For (0, 1, 1.3, 1), t = 0.5 gives 1.15.
     */
    public static float multiLerp(float t, float... valores) {
        if (valores.length == 1) return valores[0];
        int segmentos = valores.length - 1;
        float pos = clamp(t, 0, 1) * segmentos;
        int i = Math.min((int) pos, segmentos - 1);
        return lerp(valores[i], valores[i + 1], pos - i);
    }

    public static float clamp(float valor, float min, float max) {
        return Math.max(min, Math.min(max, valor));
    }

    public static int min(int a, int b, int c) {
        return Math.min(a, Math.min(b, c));
    }

    public static int compareInt(int a, int b) {
        return a < b ? -1 : (a == b ? 0 : 1);
    }

    /**
     * Wraps an index into 0..tamanho-1, negatives included: (-1, 7) gives 6, (8, 7) gives 1.
     */
    public static int getIdxCircular(int idx, int tamanho) {
        return ((idx % tamanho) + tamanho) % tamanho;
    }

    public static float randomFloat(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }

    /**
     * Picks from alternating pairs [element, weight (Number)] with chance proportional to the
     * weight. Returns null when every weight is 0.
     */
    public static Object getRandomElementWithProbability(Object[] elementosEProbabilidades) {
        double total = 0;
        for (int i = 1; i < elementosEProbabilidades.length; i += 2) {
            total += ((Number) elementosEProbabilidades[i]).doubleValue();
        }
        if (total <= 0) return null;
        double sorteio = random.nextDouble() * total;
        for (int i = 0; i + 1 < elementosEProbabilidades.length; i += 2) {
            double peso = ((Number) elementosEProbabilidades[i + 1]).doubleValue();
            if (sorteio < peso) return elementosEProbabilidades[i];
            sorteio -= peso;
        }
        return elementosEProbabilidades[elementosEProbabilidades.length - 2];
    }

    // endregion

    // region colecoes, strings, json

    @SafeVarargs
    public static <T> List<T> asListSemNull(T... itens) {
        List<T> res = new ArrayList<>();
        for (T item : itens) {
            if (item != null) res.add(item);
        }
        return res;
    }

    public static <T> T find(List<T> lista, Predicado<T> predicado) {
        for (T item : lista) {
            if (predicado.apply(item)) return item;
        }
        return null;
    }

    public static <T> List<T> findAll(Collection<T> colecao, Predicado<T> predicado) {
        List<T> res = new ArrayList<>();
        for (T item : colecao) {
            if (predicado.apply(item)) res.add(item);
        }
        return res;
    }

    public static <T extends Enum<T>> T getEnumFromString(Class<T> classe, String nome) {
        if (nome == null) return null;
        try {
            return Enum.valueOf(classe, nome.trim().toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static String listToString(List<?> lista) {
        if (lista == null) return "null";
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < lista.size(); i++) {
            if (i > 0) sb.append(", ");
            sb.append(lista.get(i));
        }
        return sb.append("]").toString();
    }

    public static String mapToString(Map<String, List<String>> mapa) {
        if (mapa == null) return "null";
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, List<String>> e : mapa.entrySet()) {
            sb.append(e.getKey()).append(": ").append(listToString(e.getValue())).append("\n");
        }
        return sb.toString();
    }

    public static String toJson(Object objeto) {
        return gson.toJson(objeto);
    }

    public static <T> T fromJson(String json, Class<T> classe) {
        return gson.fromJson(json, classe);
    }

    /**
     * Whole text of a UTF-8 file, or null when it cannot be read.
     */
    public static String readFromFile(String caminho) {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(caminho), "UTF-8"))) {
            char[] buffer = new char[4096];
            int lidos;
            while ((lidos = br.read(buffer)) != -1) sb.append(buffer, 0, lidos);
        } catch (IOException e) {
            log("readFromFile() falhou, caminho: " + caminho + ", e: " + e);
            return null;
        }
        return sb.toString();
    }

    /**
     * Id inside a single-file bundle -> SKU of the register it holds: the position of the SKU in
     * the register list, from 1.
     */
    public static HashMap<Integer, String> getMapIdStrings() {
        HashMap<Integer, String> mapa = new HashMap<>();
        for (int i = 0; i < SKUS_REGISTROS.size(); i++) {
            mapa.put(i + 1, SKUS_REGISTROS.get(i));
        }
        return mapa;
    }

    /**
     * Microseconds per quarter note of the first tempo event of the file, or the MIDI default
     * (120 bpm) when it has none.
     */
    public static int getMnpq(MidiFile midiFile) {
        for (MidiTrack track : midiFile.getTracks()) {
            for (MidiEvent evento : track.getEvents()) {
                if (evento instanceof Tempo) return ((Tempo) evento).getMpqn();
            }
        }
        return Tempo.MPQN_PADRAO;
    }

    // endregion

    // region log e debug

    public static void log(String msg) {
        if (!DevUtils.SKIP_UTIL_LOG) Log.d(TAG, String.valueOf(msg));
    }

    public static void logd(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * In dev builds a broken rule stops the app at once; in release builds it is only logged.
     */
    public static void lancarExcecao(String msg) {
        if (dev) throw new RuntimeException(msg);
        Log.e(TAG, msg, new RuntimeException(msg));
    }

    public static void printStackTrace() {
        Log.d(TAG, "stack trace", new Exception("stack trace"));
    }

    public static void iniciarBenchmark() {
        tsInicioBenchmark = System.nanoTime();
    }

    public static void finalizarBenchmark(String descricao) {
        long ms = (System.nanoTime() - tsInicioBenchmark) / 1000000L;
        log((descricao != null ? descricao : "benchmark") + ": " + ms + " ms");
    }

    public static void printPrefs(SharedPreferences sp) {
        for (Map.Entry<String, ?> e : sp.getAll().entrySet()) {
            log("pref " + e.getKey() + " = " + e.getValue());
        }
    }

    public static void printIds(ViewGroup vg) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View filho = vg.getChildAt(i);
            log("view " + getResourceName(filho) + " (" + filho.getClass().getSimpleName() + ")");
            if (filho instanceof ViewGroup) printIds((ViewGroup) filho);
        }
    }

    public static String getResourceName(View v) {
        if (v == null) return "null";
        if (v.getId() == View.NO_ID) return v.getClass().getSimpleName() + "(sem id)";
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Resources.NotFoundException e) {
            return v.getClass().getSimpleName() + "#" + Integer.toHexString(v.getId());
        }
    }

    public static String getVisibilityStr(int visibility) {
        switch (visibility) {
            case View.VISIBLE:
                return "VISIBLE";
            case View.INVISIBLE:
                return "INVISIBLE";
            case View.GONE:
                return "GONE";
            default:
                return "DESCONHECIDA(" + visibility + ")";
        }
    }

    public static String layerTypeToString(int layerType) {
        switch (layerType) {
            case View.LAYER_TYPE_NONE:
                return "LAYER_TYPE_NONE";
            case View.LAYER_TYPE_SOFTWARE:
                return "LAYER_TYPE_SOFTWARE";
            case View.LAYER_TYPE_HARDWARE:
                return "LAYER_TYPE_HARDWARE";
            default:
                return "DESCONHECIDO(" + layerType + ")";
        }
    }

    public static String dumpTouchEvent(MotionEvent event) {
        StringBuilder sb = new StringBuilder(MotionEvent.actionToString(event.getActionMasked()));
        sb.append(", actionIndex: ").append(event.getActionIndex());
        for (int i = 0; i < event.getPointerCount(); i++) {
            sb.append(", [id ").append(event.getPointerId(i))
                    .append(": ").append(event.getX(i)).append(", ").append(event.getY(i)).append("]");
        }
        return sb.toString();
    }

    // endregion

    // region preferencias

    public static void salvarConfigPref(String key, boolean valor) {
        configuracoesPreferences.edit().putBoolean(key, valor).apply();
    }

    public static void salvarConfigPref(String key, float valor) {
        configuracoesPreferences.edit().putFloat(key, valor).apply();
    }

    public static void salvarConfigPref(String key, String valor) {
        configuracoesPreferences.edit().putString(key, valor).apply();
    }

    /**
     * Stores a Boolean, Integer, Long, Float or String by its own type; anything else as its
     * JSON.
     */
    public static <T> void salvarPref(String key, T valor, SharedPreferences sp) {
        SharedPreferences.Editor ed = sp.edit();
        if (valor instanceof Boolean) ed.putBoolean(key, (Boolean) valor);
        else if (valor instanceof Integer) ed.putInt(key, (Integer) valor);
        else if (valor instanceof Long) ed.putLong(key, (Long) valor);
        else if (valor instanceof Float) ed.putFloat(key, (Float) valor);
        else if (valor instanceof String) ed.putString(key, (String) valor);
        else if (valor == null) ed.remove(key);
        else ed.putString(key, toJson(valor));
        ed.apply();
    }

    public static void deletarPref(String key, SharedPreferences sp) {
        sp.edit().remove(key).apply();
    }

    public static void apagarSp(SharedPreferences sp) {
        sp.edit().clear().apply();
    }

    /**
     * Reads a key of the default SharedPreferences (the settings screen), with the resource
     * resDefault (a bool, integer, dimen or string resource, by classe) as default.
     */
    @SuppressWarnings("unchecked")
    public static <T> T loadPrefDefaultSP(String key, int resDefault, Class<T> classe) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appCtx());
        Resources res = appCtx().getResources();
        Object valor;
        if (classe == Boolean.class) valor = sp.getBoolean(key, res.getBoolean(resDefault));
        else if (classe == Integer.class) valor = sp.getInt(key, res.getInteger(resDefault));
        else if (classe == Float.class) valor = sp.getFloat(key, res.getDimension(resDefault));
        else valor = sp.getString(key, res.getString(resDefault));
        return (T) valor;
    }

    public static String safeGetStr(int idRStr) {
        try {
            return appCtx().getString(idRStr);
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }

    // endregion

    // region toques

    /**
     * Pointer id of the pointer the event is about, or its index when the id cannot be read.
     */
    public static int safeGetPointerId(MotionEvent event) {
        int idx = event.getActionIndex();
        try {
            return event.getPointerId(idx);
        } catch (IllegalArgumentException e) {
            return idx;
        }
    }

    /**
     * Pressure of the pointer with this id, kept within 0..1; 1 when the pointer is not in the
     * event.
     */
    public static float safeGetPressure(MotionEvent event, int pointerId) {
        int idx = event.findPointerIndex(pointerId);
        if (idx < 0) return 1f;
        float p = event.getPressure(idx);
        if (Float.isNaN(p)) return 1f;
        return clamp(p, 0f, 1f);
    }

    /**
     * Reads the coordinates of the pointer at this index into {@link #eventXY}.
     */
    public static void getXY(MotionEvent event, int pointerIndex) {
        eventoValido = pointerIndex >= 0 && pointerIndex < event.getPointerCount();
        if (eventoValido) {
            eventXY[0] = event.getX(pointerIndex);
            eventXY[1] = event.getY(pointerIndex);
            eventoValido = !Float.isNaN(eventXY[0]) && !Float.isNaN(eventXY[1]);
        }
    }

    /**
     * Reads the coordinates of the pointer with this id into {@link #eventXY}.
     */
    public static void getXY(int pointerId, MotionEvent event) {
        getXY(event, event.findPointerIndex(pointerId));
    }

    /**
     * Whether the last {@link #getXY} found the pointer and read real coordinates.
     */
    public static boolean checkEventValido() {
        return eventoValido;
    }

    /**
     * Whether the pointer at pointerIndex falls inside the on-screen rectangle of the view, shrunk
     * by the four insets. With checarVisivel, a view that is not shown never hits.
     */
    private static boolean pontoDentro(View v, MotionEvent event, int pointerIndex, float insetLeft, float insetTop,
                                       float insetRight, float insetBottom, boolean checarVisivel) {
        if (v == null || pointerIndex < 0 || pointerIndex >= event.getPointerCount()) return false;
        if (checarVisivel && !v.isShown()) return false;

        // Event coordinates may be relative to a view; the raw offset brings them to the screen.
        float x = event.getX(pointerIndex) + (event.getRawX() - event.getX());
        float y = event.getY(pointerIndex) + (event.getRawY() - event.getY());

        // The shared scratch array: no allocation on this per-touch path.
        v.getLocationOnScreen(loc);
        float scaleX = v.getScaleX(), scaleY = v.getScaleY();
        for (ViewParent p = v.getParent(); p instanceof View; p = p.getParent()) {
            scaleX *= ((View) p).getScaleX();
            scaleY *= ((View) p).getScaleY();
        }

        float left = loc[0] + insetLeft * scaleX;
        float top = loc[1] + insetTop * scaleY;
        float right = loc[0] + (v.getWidth() - insetRight) * scaleX;
        float bottom = loc[1] + (v.getHeight() - insetBottom) * scaleY;

        return x >= Math.min(left, right) && x < Math.max(left, right)
                && y >= Math.min(top, bottom) && y < Math.max(top, bottom);
    }

    /**
     * @return the id of the pointer at pointerIndex when it hits the view, otherwise -1
     */
    public static int intercepta(View v, int pointerIndex, MotionEvent event, boolean checarVisivel) {
        return intercepta(v, pointerIndex, event, 0, 0, 0, 0, checarVisivel);
    }

    /**
     * @return the id of the pointer at pointerIndex when it hits the view shrunk by the insets,
     * otherwise -1
     */
    public static int intercepta(View v, int pointerIndex, MotionEvent event, float insetLeft, float insetTop,
                                 float insetRight, float insetBottom, boolean checarVisivel) {
        return pontoDentro(v, event, pointerIndex, insetLeft, insetTop, insetRight, insetBottom, checarVisivel)
                ? event.getPointerId(pointerIndex) : -1;
    }

    /**
     * Tests the pointer the event is about (its action index).
     *
     * @return its id when it hits the view, otherwise -1
     */
    public static int intercepta(View v, MotionEvent event, boolean checarVisivel) {
        return intercepta(v, event.getActionIndex(), event, 0, 0, 0, 0, checarVisivel);
    }

    /**
     * Tests the pointer the event is about (its action index) against the view shrunk by the
     * insets.
     *
     * @return its id when it hits, otherwise -1
     */
    public static int intercepta(View v, MotionEvent event, float insetLeft, float insetTop, float insetRight,
                                 float insetBottom, boolean checarVisivel) {
        return intercepta(v, event.getActionIndex(), event, insetLeft, insetTop, insetRight, insetBottom, checarVisivel);
    }

    /**
     * Whether the pointer with this id is in the event and hits the view.
     */
    public static boolean intercepta(View v, MotionEvent event, int pointerId, boolean checarVisivel) {
        return intercepta(v, event, pointerId, 0, 0, 0, 0, checarVisivel);
    }

    /**
     * Whether the pointer with this id is in the event and hits the view shrunk by the insets.
     */
    public static boolean intercepta(View v, MotionEvent event, int pointerId, float insetLeft, float insetTop,
                                     float insetRight, float insetBottom, boolean checarVisivel) {
        return pontoDentro(v, event, event.findPointerIndex(pointerId), insetLeft, insetTop, insetRight, insetBottom, checarVisivel);
    }

    /**
     * Turns motion event splitting of the group and of every group inside it on or off.
     */
    public static void setDesabilitarSplitMotionVidaLoka(ViewGroup vg, boolean splitHabilitado) {
        vg.setMotionEventSplittingEnabled(splitHabilitado);
        for (int i = 0; i < vg.getChildCount(); i++) {
            View filho = vg.getChildAt(i);
            if (filho instanceof ViewGroup) setDesabilitarSplitMotionVidaLoka((ViewGroup) filho, splitHabilitado);
        }
    }

    // endregion

    // region views e layout

    /**
     * Runs the listener once, on the first layout pass of the view that ends after this call.
     */
    public static void chamarOnFimLayout(final View v, final Runnable listener) {
        v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                removerGlobalLayout(v, this);
                if (listener != null) listener.run();
            }
        });
        v.requestLayout();
    }

    public static void chamarOnFimLayout(final View v, final OnViewListener listener) {
        chamarOnFimLayout(v, new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onView(v);
            }
        });
    }

    public static void removerGlobalLayout(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    /**
     * @return false when the view is null or has no parent group
     */
    public static boolean removerViewFromParent(View v) {
        if (v != null && v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
            return true;
        }
        return false;
    }

    public static void removerViewsFromParent(View... views) {
        for (View v : views) removerViewFromParent(v);
    }

    /**
     * Enables or disables the view and everything inside it.
     */
    public static void setEnable(View v, boolean habilitar) {
        v.setEnabled(habilitar);
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) setEnable(vg.getChildAt(i), habilitar);
        }
    }

    public static void setVisibility(View v, int visibility) {
        if (v != null && v.getVisibility() != visibility) v.setVisibility(visibility);
    }

    /**
     * Places the view at (x, y); with centralizar, its centre goes there instead of its top-left
     * corner.
     */
    public static void setPosXY(View v, float x, float y, boolean centralizar) {
        v.setX(centralizar ? x - v.getWidth() / 2f : x);
        v.setY(centralizar ? y - v.getHeight() / 2f : y);
    }

    public static void centralizarPivot(View v) {
        v.setPivotX(v.getWidth() / 2f);
        v.setPivotY(v.getHeight() / 2f);
    }

    public static boolean viewIsAnimating(View v) {
        Animation a = v.getAnimation();
        return a != null && a.hasStarted() && !a.hasEnded();
    }

    /**
     * Calls the listener for every view of that class inside the group, at any depth.
     */
    public static <T> void iterarSobreTodasViews(ViewGroup vg, Class<T> classe, OnIterateView<T> listener) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View filho = vg.getChildAt(i);
            if (classe.isInstance(filho)) listener.onView(classe.cast(filho));
            if (filho instanceof ViewGroup) iterarSobreTodasViews((ViewGroup) filho, classe, listener);
        }
    }

    /**
     * Brings the views to the front in array order, so the last ends on top. Views of the
     * accordion's virtual group are ordered inside it.
     */
    public static void ajustarZOrder(View[] views) {
        ObvaVoActivity aa = aa();
        for (View v : views) {
            if (v == null) continue;
            if (aa != null && aa.rlGlobalAccordion != null && aa.rlGlobalAccordion.views.contains(v)) {
                aa.rlGlobalAccordion.bringChildToFront(v);
            } else {
                v.bringToFront();
            }
        }
    }

    public static int generateViewId() {
        return View.generateViewId();
    }

    /**
     * Width of the text as drawn by the view, its compound paddings included.
     */
    public static int medirLarguraTv(TextView tv, String texto) {
        return (int) Math.ceil(tv.getPaint().measureText(texto == null ? "" : texto))
                + tv.getCompoundPaddingLeft() + tv.getCompoundPaddingRight();
    }

    public static int medirLarguraTv(TextView tv) {
        return medirLarguraTv(tv, tv.getText().toString());
    }

    public static Typeface getTypeFace(String nomeFonte) {
        return Fonts.getTypeFace(nomeFonte, appCtx());
    }

    public static Typeface getTypeFace(String nomeFonte, AssetManager assets) {
        String caminho = "fonts/" + nomeFonte;
        Typeface tf = typefacesAssets.get(caminho);
        if (tf == null) {
            tf = Typeface.createFromAsset(assets, caminho);
            typefacesAssets.put(caminho, tf);
        }
        return tf;
    }

    /**
     * A radial glow around the text: an outer shadow with no offset.
     */
    public static void configurarTvGlowRadialMetodo1(float raio, int cor, MagicTextView tv) {
        tv.addOuterShadow(raio, 0, 0, cor);
    }

    /**
     * Applies a style to a view already created: background, padding and alpha, and for text
     * views also the text appearance.
     */
    public static void supremeApplyStyle(View v, int resStyle) {
        Context ctx = v.getContext();
        int[] attrs = {android.R.attr.background, android.R.attr.padding, android.R.attr.paddingLeft,
                android.R.attr.paddingTop, android.R.attr.paddingRight, android.R.attr.paddingBottom,
                android.R.attr.alpha};
        Arrays.sort(attrs);
        TypedArray ta = ctx.obtainStyledAttributes(resStyle, attrs);
        try {
            int iBg = Arrays.binarySearch(attrs, android.R.attr.background);
            if (ta.hasValue(iBg)) v.setBackground(ta.getDrawable(iBg));

            int iPad = Arrays.binarySearch(attrs, android.R.attr.padding);
            int pad = ta.getDimensionPixelSize(iPad, -1);
            int l = ta.getDimensionPixelSize(Arrays.binarySearch(attrs, android.R.attr.paddingLeft), pad >= 0 ? pad : v.getPaddingLeft());
            int t = ta.getDimensionPixelSize(Arrays.binarySearch(attrs, android.R.attr.paddingTop), pad >= 0 ? pad : v.getPaddingTop());
            int r = ta.getDimensionPixelSize(Arrays.binarySearch(attrs, android.R.attr.paddingRight), pad >= 0 ? pad : v.getPaddingRight());
            int b = ta.getDimensionPixelSize(Arrays.binarySearch(attrs, android.R.attr.paddingBottom), pad >= 0 ? pad : v.getPaddingBottom());
            v.setPadding(l, t, r, b);

            int iAlpha = Arrays.binarySearch(attrs, android.R.attr.alpha);
            if (ta.hasValue(iAlpha)) v.setAlpha(ta.getFloat(iAlpha, 1f));
        } finally {
            ta.recycle();
        }
        if (v instanceof TextView) TextViewCompat.setTextAppearance((TextView) v, resStyle);
    }

    /**
     * A tip shown as a toast on long press: the text of resStrTip.
     */
    public static void setarTip(View v, final Context ctx, final int resStrTip) {
        setarTip(v, ctx, ctx.getString(resStrTip), null);
    }

    /**
     * A tip shown as a toast on long press: the text the listener gives at that moment, or tip
     * when there is no listener.
     */
    public static void setarTip(View v, final Context ctx, final String tip, final OnTipOptionalListener listener) {
        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                String texto = listener != null ? listener.onTip() : tip;
                if (texto == null) return false;
                Toast.makeText(ctx, texto, Toast.LENGTH_SHORT).show();
                return true;
            }
        });
    }

    /**
     * A white half-transparent cover the size of the view, to be added inside it.
     */
    public static View criarViewEsmaecer(ViewGroup view) {
        return criarViewEsmaecer(view.getContext(), view.getWidth(), view.getHeight(), android.graphics.Color.argb(200, 255, 255, 255));
    }

    public static View criarViewEsmaecer(Context ctx, int largura, int altura, int cor) {
        ImageView iv = new ImageView(ctx);
        iv.setBackground(new ColorDrawable(cor));
        iv.setLayoutParams(new FrameLayout.LayoutParams(largura, altura));
        return iv;
    }

    /**
     * A faded component takes no touches.
     */
    public static void aplicarEsmaecimentoView(AbstractComponenteSonorizador componente, boolean esmaecer) {
        componente.toquesHabilitados = !esmaecer;
    }

    /**
     * Button background: the background resource with the mark drawn over it. The mark keeps its
     * aspect ratio inside a box of escala (fraction of the button size) centred at centro
     * (fraction of the button size), one pair for the released and one for the pressed state.
     * A background resource of -1 draws the mark alone.
     *
     * @param deslocamentoYMarcaPress pixels the mark moves down when pressed
     * @param incluirChecked          the checked state also shows the pressed drawable
     */
    public static GerenciadorLayout.DrawablesBtn criarBtnSelectorDrawableUtil(Context ctx, int resBgSolto, int resBgPress,
                                                                              int resMarca, PointF escalaMarcaSolto, PointF escalaMarcaPress,
                                                                              PointF centroMarcaSolto, PointF centroMarcaPress,
                                                                              int deslocamentoYMarcaPress, int largura, int altura,
                                                                              boolean incluirChecked) {
        Drawable dSolto = criarDrawableComMarca(ctx, resBgSolto, resMarca, escalaMarcaSolto, centroMarcaSolto, 0, largura, altura);
        Drawable dPress = criarDrawableComMarca(ctx, resBgPress, resMarca, escalaMarcaPress, centroMarcaPress, deslocamentoYMarcaPress, largura, altura);

        StateListDrawable sl = new StateListDrawable();
        sl.addState(new int[]{android.R.attr.state_pressed}, dPress);
        if (incluirChecked) sl.addState(new int[]{android.R.attr.state_checked}, dPress);
        sl.addState(new int[]{}, dSolto);

        return new GerenciadorLayout.DrawablesBtn(dSolto, dPress, sl);
    }

    private static Drawable criarDrawableComMarca(Context ctx, int resBg, int resMarca, PointF escala, PointF centro,
                                                  int deslocamentoY, int largura, int altura) {
        Drawable bg = resBg != -1 ? ContextCompat.getDrawable(ctx, resBg) : null;
        Drawable marca = ContextCompat.getDrawable(ctx, resMarca).mutate();

        if (largura <= 0 || altura <= 0) {
            Drawable ref = bg != null ? bg : marca;
            largura = Math.max(1, ref.getIntrinsicWidth());
            altura = Math.max(1, ref.getIntrinsicHeight());
        }

        float caixaW = largura * escala.x;
        float caixaH = altura * escala.y;
        float mw = caixaW, mh = caixaH;
        int iw = marca.getIntrinsicWidth(), ih = marca.getIntrinsicHeight();
        if (iw > 0 && ih > 0) {
            float s = Math.min(caixaW / iw, caixaH / ih);
            mw = iw * s;
            mh = ih * s;
        }
        int left = Math.round(largura * centro.x - mw / 2f);
        int top = Math.round(altura * centro.y - mh / 2f) + deslocamentoY;
        int right = largura - (left + Math.round(mw));
        int bottom = altura - (top + Math.round(mh));

        LayerDrawable ld = bg != null ? new LayerDrawable(new Drawable[]{bg, marca}) : new LayerDrawable(new Drawable[]{marca});
        ld.setLayerInset(ld.getNumberOfLayers() - 1, left, top, right, bottom);
        return ld;
    }

    /**
     * Fades a balloon and its contents in (exibir) or out, then runs onFim.
     */
    public static void getValueAnimatorExibirBalao(final boolean exibir, final ViewGroup balao, final List<View> views,
                                                   boolean animar, final Runnable onFim) {
        ValueAnimator va = ValueAnimator.ofFloat(0f, 1f).setDuration(animar ? ObvaVoActivity.DURACAO_ANIMACAO_DEFAULT : 0L);
        va.setInterpolator(exibir ? decelerateInterpolator : accelerateInterpolator);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                float alpha = exibir ? f : 1f - f;
                balao.setAlpha(alpha);
                balao.setScaleY(lerp(0.8f, 1f, alpha));
                for (View v : views) v.setAlpha(alpha);
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onFim != null) onFim.run();
            }
        });
        va.start();
    }

    /**
     * Cancels the animator if it is started.
     *
     * @return whether it was cancelled
     */
    public static boolean checkCancelAnim(ValueAnimator anim) {
        if (anim != null && anim.isStarted()) {
            anim.cancel();
            return true;
        }
        return false;
    }

    public static boolean checkDialogInstanciadoEExibindo(AbstractDialogBalaoArrow dialog) {
        return dialog != null && estaExibindo(dialog.rlGlobalDialog);
    }

    public static boolean checkDialogInstanciadoEExibindo(DialogAutoBass dialog) {
        return dialog != null && estaExibindo(dialog.rlGlobalDialog);
    }

    private static boolean estaExibindo(View v) {
        return v != null && v.getParent() != null && v.getVisibility() == View.VISIBLE;
    }

    /**
     * Puts the wheel (range -1..1) where valor sits between min and max: min at -1, max at 1. The
     * wheel listeners are not told.
     */
    public static void atualizarWheel(Wheel wheel, float min, float max, float valor) {
        float t = max != min ? clamp((valor - min) / (max - min), 0f, 1f) : 0.5f;
        wheel.setValue(t * 2f - 1f, false);
    }

    public static <T extends Scroller> T criarCustomScrollerViewPagerReflaction(ViewPager vp, Class<T> classeScroller) {
        try {
            T scroller = classeScroller.getConstructor(Context.class, android.view.animation.Interpolator.class)
                    .newInstance(vp.getContext(), decelerateInterpolator);
            Field campo = ViewPager.class.getDeclaredField("mScroller");
            campo.setAccessible(true);
            campo.set(vp, scroller);
            return scroller;
        } catch (Exception e) {
            throw new RuntimeException("não foi possível trocar o scroller do ViewPager", e);
        }
    }

    // endregion

    // region bitmaps e screenshots

    public static Bitmap takeScreenshotViaCanvas(View v, float escala, boolean bitmap16Bits) {
        int w = Math.max(1, Math.round(v.getWidth() * escala));
        int h = Math.max(1, Math.round(v.getHeight() * escala));
        Bitmap bmp = Bitmap.createBitmap(w, h, bitmap16Bits ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.scale(escala, escala);
        v.draw(canvas);
        return bmp;
    }

    public static BitmapDrawable flatViewDrawToBitmapDrawable(View v, Resources res, float escala, boolean bitmap16Bits) {
        return new BitmapDrawable(res, takeScreenshotViaCanvas(v, escala, bitmap16Bits));
    }

    public static BitmapDrawable flatLayerDrawableToBitmapDrawable(Drawable d, int largura, int altura, Resources res, Bitmap.Config config) {
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, largura), Math.max(1, altura), config);
        Canvas canvas = new Canvas(bmp);
        d.setBounds(0, 0, largura, altura);
        d.draw(canvas);
        return new BitmapDrawable(res, bmp);
    }

    public static void disposeBitmaps(ImageView iv) {
        Drawable d = iv.getDrawable();
        iv.setImageDrawable(null);
        if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
            ((BitmapDrawable) d).getBitmap().recycle();
        }
    }

    /**
     * Saves a PNG of the view as getCaminhoRootStorage()/pasta/nomeArquivo.
     */
    public static void saveCanvasImage(String pasta, String nomeArquivo, View v) {
        File dir = new File(getCaminhoRootStorage(), pasta);
        dir.mkdirs();
        Bitmap bmp = takeScreenshotViaCanvas(v, 1f, false);
        try (FileOutputStream fos = new FileOutputStream(new File(dir, nomeArquivo))) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (IOException e) {
            log("saveCanvasImage() falhou: " + e);
        } finally {
            bmp.recycle();
        }
    }

    /**
     * Picture of the view in an image view of the same size and place.
     *
     * @param argb8888       full colour and alpha; otherwise 16 bits
     * @param adicionarAoTopo add it on top of the activity's root
     */
    public static ClippableImageView tirarScreenshotAcordeon(View v, boolean argb8888, boolean adicionarAoTopo) {
        Bitmap bmp = takeScreenshotViaCanvas(v, 1f, !argb8888);
        return criarIvScreenshot(bmp, v.getX(), v.getY(), v.getWidth(), v.getHeight(), adicionarAoTopo);
    }

    /**
     * Picture of the accordion (every view of the virtual group, as drawn now), put on top of the
     * activity's root so the layout under it can change unseen.
     */
    public static ClippableImageView tirarScreenshotAcordeon() {
        ObvaVoActivity aa = aa();
        int w = aa.rlRootGlobal.getWidth() > 0 ? aa.rlRootGlobal.getWidth() : getTamTela().x;
        int h = aa.rlRootGlobal.getHeight() > 0 ? aa.rlRootGlobal.getHeight() : getTamTela().y;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        List<View> views = new ArrayList<>(aa.rlGlobalAccordion.views);
        // Drawn in the order of the container, as the container itself draws them.
        Collections.sort(views, new java.util.Comparator<View>() {
            @Override
            public int compare(View a, View b) {
                return compareInt(indiceNoPai(a), indiceNoPai(b));
            }
        });
        for (View v : views) {
            if (v.getVisibility() != View.VISIBLE) continue;
            canvas.save();
            canvas.translate(v.getLeft(), v.getTop());
            canvas.concat(v.getMatrix());
            v.draw(canvas);
            canvas.restore();
        }
        return criarIvScreenshot(bmp, 0, 0, w, h, true);
    }

    private static int indiceNoPai(View v) {
        return v.getParent() instanceof ViewGroup ? ((ViewGroup) v.getParent()).indexOfChild(v) : -1;
    }

    private static ClippableImageView criarIvScreenshot(Bitmap bmp, float x, float y, int w, int h, boolean adicionarAoTopo) {
        ClippableImageView iv = new ClippableImageView(bmp, aa());
        iv.setLayoutParams(new FrameLayout.LayoutParams(Math.max(1, w), Math.max(1, h)));
        iv.setX(x);
        iv.setY(y);
        if (adicionarAoTopo) aa().addViewAoRootGlobal(iv, true);
        return iv;
    }

    /**
     * Wipes the picture away from left to right, uncovering what is under it, then removes it,
     * frees its bitmap and runs onFim.
     */
    public static void passarRodoNoScreenshot(final ClippableImageView iv, final Runnable onFim) {
        final float largura = iv.getWidth() > 0 ? iv.getWidth() : iv.getLayoutParams().width;
        ValueAnimator va = ValueAnimator.ofFloat(0f, 1f).setDuration(GerenciadorLayout.DURACAO_ANIMACAO_DEFAULT * 2);
        va.setInterpolator(accelerateDecelerateInterpolator);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                iv.setOffsetX(largura * animation.getAnimatedFraction(), largura);
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removerViewFromParent(iv);
                disposeBitmaps(iv);
                if (onFim != null) onFim.run();
            }
        });
        va.start();
    }

    // endregion

    // region threads

    /**
     * Runs the runnable if there is one.
     *
     * @return whether it ran
     */
    public static boolean dispatchRunnable(Runnable r) {
        if (r == null) return false;
        r.run();
        return true;
    }

    /**
     * Runs the runnable on the main thread after the delay.
     */
    public static void delay(long ms, Runnable r) {
        new Handler(Looper.getMainLooper()).postDelayed(r, ms);
    }

    // endregion

    // region rolar layout

    /**
     * Prepares the keyboard and then the bass for a vertical scroll of the layout; onFim runs when
     * both are ready.
     */
    public static void preRolarLayout(final float posY, final Runnable onFim) {
        final ObvaVoActivity aa = aa();
        aa.teclado.tecladoConfiguration.onPreRolarLayout(posY, new Runnable() {
            @Override
            public void run() {
                aa.baixaria.baixariaConfiguration.onPreRolarLayout(posY, onFim);
            }
        });
    }

    /**
     * Moves the layout's reference view to posY and every other component by the same amount.
     */
    public static void duranteRolarLayout(float posY) {
        ObvaVoActivity aa = aa();
        View ref = aa.actExt.getViewReferencialRolarLayout();
        float delta = posY - ref.getY();
        ref.setY(posY);
        if (aa.teclado != ref) {
            aa.teclado.tecladoConfiguration.onDuranteRolarLayout(aa.teclado.getY() + delta);
        }
        if (aa.baixaria != ref) {
            aa.baixaria.baixariaConfiguration.onDuranteRolarLayout(aa.baixaria.getY() + delta);
        }
        // The bellows rest on the open keyboard panel, or else on the central panel.
        float posYFole = aa.PC.getY();
        if (aa.painelAjustesTeclado.isAberto) {
            aa.painelAjustesTeclado.setY(aa.painelAjustesTeclado.getY() + delta);
            posYFole = aa.painelAjustesTeclado.getY();
        }
        aa.actExt.atualizarPosFoleMoverCompat(posYFole);
    }

    /**
     * Ends a vertical scroll of the layout on the keyboard and then the bass; onFim runs when both
     * are done.
     */
    public static void posRolarLayout(final float posY, final Runnable onFim) {
        final ObvaVoActivity aa = aa();
        aa.teclado.tecladoConfiguration.onPosRolarLayout(posY, new Runnable() {
            @Override
            public void run() {
                aa.baixaria.baixariaConfiguration.onPosRolarLayout(posY, onFim);
            }
        });
    }

    /**
     * Where the scroll ends: the Y of the layout's reference view.
     */
    public static float getAlturaFinalRolarLayoutTeclado() {
        return aa().actExt.getViewReferencialRolarLayout().getY();
    }

    /**
     * Scrolls the layout down by the gap left under the keyboard.
     */
    public static void animarRemoverGap(float gap, boolean animar) {
        aa().teclado.tecladoConfiguration.animarRolarLayoutVerticalmente(gap, animar, null);
    }

    // endregion

    // region tela cheia, teclado virtual, locale

    public static void setFullScreen(Activity act) {
        act.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Goes back to full screen whenever the system bars come back.
     */
    public static void configurarFullScreenListener(final Activity act) {
        act.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) setFullScreen(act);
            }
        });
    }

    /**
     * An activity shown over the main one is closing: its keyboard goes away and the main
     * activity takes touches again.
     */
    public static void finishAcitivityComponenteSobrepor(Activity act) {
        ocultarTeclado(act);
        if (aa() != null) aa().toquesPermitidos = true;
    }

    public static void ocultarTeclado(Activity act) {
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        View foco = act.getCurrentFocus() != null ? act.getCurrentFocus() : act.getWindow().getDecorView();
        if (imm != null) imm.hideSoftInputFromWindow(foco.getWindowToken(), 0);
    }

    public static Locale getCurrentLocale() {
        Configuration c = appCtx().getResources().getConfiguration();
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? c.getLocales().get(0) : c.locale;
    }

    /**
     * Switches the language of the activity and of the app to the code given ("en", "pt", ...).
     */
    @SuppressWarnings("deprecation")
    public static void updateLocale(Activity act, String codigoLinguagem) {
        Locale locale = new Locale(codigoLinguagem);
        Locale.setDefault(locale);
        for (Resources res : new Resources[]{act.getResources(), appCtx().getResources()}) {
            Configuration config = new Configuration(res.getConfiguration());
            config.setLocale(locale);
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }

    // endregion

    // region play store e configuracoes do sistema

    private static void iniciarActivityView(String url) {
        Context c = aa() != null ? aa() : appCtx();
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(c instanceof Activity)) it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(it);
    }

    /**
     * Opens the store app at linkMarket, or the browser at linkWeb when there is no store app.
     */
    public static void iniciarPlayStore(String linkMarket, String linkWeb) {
        try {
            iniciarActivityView(linkMarket);
        } catch (ActivityNotFoundException e) {
            iniciarActivityView(linkWeb);
        }
    }

    public static void iniciarPlayStoreApp(AppIdentifier appId) {
        iniciarPlayStore(appId.getLinkMarket(), appId.getLinkWeb());
    }

    /**
     * Store search for more accordion apps.
     */
    public static void iniciarPlayStoreMoreApps() {
        iniciarPlayStore("market://search?q=accordion", "http://play.google.com/store/search?q=accordion&c=apps");
    }

    public static void exibirDialogDevelopmentSettings(Context ctx) {
        try {
            ctx.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
        } catch (ActivityNotFoundException e) {
            log("exibirDialogDevelopmentSettings(): " + e);
        }
    }

    // endregion

    // region dialogs

    /**
     * Shows the dialog and sets the app font on its texts and buttons.
     */
    public static void estilizarEExibirAlertDialog(AlertDialog dialog) {
        dialog.show();
        Typeface tf = getTypeFace(GerenciadorLayout.NOME_FONTE_DEFAULT);
        int[] idsTextos = {android.R.id.message, android.R.id.button1, android.R.id.button2, android.R.id.button3};
        for (int id : idsTextos) {
            View v = dialog.findViewById(id);
            if (v instanceof TextView) ((TextView) v).setTypeface(tf);
        }
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            Button b = dialog.getButton(which);
            if (b != null) b.setTypeface(tf);
        }
    }

    /**
     * Alert dialog from string resources; -1 leaves that part out.
     */
    public static void exibirAlertDialog(ObvaVoActivity act, int resTit, int resMsg, int resBtnPositivo, int resBtnNegativo,
                                         int resBtnNeutro, boolean cancelavel, boolean cancelarAoTocarFora,
                                         AlertDialogAALiestener listener) {
        exibirAlertDialog(act, resTit != -1 ? act.getString(resTit) : null, resMsg != -1 ? act.getString(resMsg) : null,
                resBtnPositivo != -1 ? act.getString(resBtnPositivo) : null, resBtnNegativo != -1 ? act.getString(resBtnNegativo) : null,
                resBtnNeutro != -1 ? act.getString(resBtnNeutro) : null, cancelavel, cancelarAoTocarFora, listener);
    }

    /**
     * Alert dialog; a null text leaves that part out. Positive, negative and neutral buttons call
     * the matching listener method; a cancel (back or touch outside) calls onNegativeOrCanceled.
     */
    public static void exibirAlertDialog(ObvaVoActivity act, String tit, String msg, String btnPositivo, String btnNegativo,
                                         String btnNeutro, boolean cancelavel, boolean cancelarAoTocarFora,
                                         final AlertDialogAALiestener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        if (tit != null) builder.setTitle(tit);
        if (msg != null) builder.setMessage(msg);
        if (btnPositivo != null) builder.setPositiveButton(btnPositivo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) listener.onPositive();
            }
        });
        if (btnNegativo != null) builder.setNegativeButton(btnNegativo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) listener.onNegativeOrCanceled();
            }
        });
        if (btnNeutro != null) builder.setNeutralButton(btnNeutro, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) listener.onNeutral();
            }
        });
        builder.setCancelable(cancelavel);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) listener.onNegativeOrCanceled();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelavel && cancelarAoTocarFora);
        estilizarEExibirAlertDialog(dialog);
    }

    /**
     * Sound loading was found to be slow; the user is told once per run.
     */
    public static void carregamentoLentoDetectado(ObvaVoActivity aa) {
        if (aa.jaExibirDialogCarregamentoLento) return;
        aa.jaExibirDialogCarregamentoLento = true;
        Log.w(TAG, "carregamento lento de samples detectado");
        exibirAlertDialog(aa, -1, R.string.msgCarregamentoLento, android.R.string.ok, -1, -1, true, true, null);
    }

    // endregion

    // region permissoes

    /**
     * Asks for one runtime permission through the activity. Granted already (or before Android 6)
     * calls onLiberada at once; otherwise the answer of the user decides. On a refusal a snackbar
     * tells what is lost and offers the device settings; when the system will no longer ask,
     * it shows resMsgAvisoExtra instead.
     */
    public static void iniciarFluxoSolicitarPermissao(final String permissao, int resMsgEducativa,
                                                      ObvaVoActivity.TipoExibirMensagemEducativa tipoExibirMsgEducativa,
                                                      final int resMsgAvisoExtra, final int resMsgSnackbarNegado,
                                                      final int resMsgSnackbarAction, final SolicitarPermissaoListener listener) {
        final ObvaVoActivity aa = aa();
        aa.requestPermissions(ObvaVoActivity.CODIGO_SOLICITAR_PERMISSAO_WRITE_EXTERNAL_STORAGE, new String[]{permissao},
                resMsgEducativa, tipoExibirMsgEducativa, new ObvaVoActivity.PermissionListener() {
                    @Override
                    public boolean onResult(int requestCode, String[] permissions, int[] grantResults) {
                        if (todasConcedidas(grantResults)) {
                            listener.onLiberada();
                        } else {
                            listener.onNegada();
                            boolean naoPerguntaMais = !ActivityCompat.shouldShowRequestPermissionRationale(aa, permissao);
                            exibirSnackbarPermissaoNegada(aa, naoPerguntaMais ? resMsgAvisoExtra : resMsgSnackbarNegado, resMsgSnackbarAction);
                        }
                        return true;
                    }
                });
    }

    /**
     * Asks for one runtime permission through the activity and reports the answer, with no
     * snackbar on a refusal.
     */
    public static void solicitarPermisao(String permissao, int resMsgEducativa,
                                         ObvaVoActivity.TipoExibirMensagemEducativa tipoExibirMsgEducativa,
                                         final SolicitarPermissaoListener listener) {
        aa().requestPermissions(ObvaVoActivity.CODIGO_SOLICITAR_PERMISSAO_WRITE_EXTERNAL_STORAGE, new String[]{permissao},
                resMsgEducativa, tipoExibirMsgEducativa, new ObvaVoActivity.PermissionListener() {
                    @Override
                    public boolean onResult(int requestCode, String[] permissions, int[] grantResults) {
                        if (todasConcedidas(grantResults)) listener.onLiberada();
                        else listener.onNegada();
                        return true;
                    }
                });
    }

    private static boolean todasConcedidas(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) return false;
        for (int r : grantResults) {
            if (r != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    private static void exibirSnackbarPermissaoNegada(final ObvaVoActivity aa, int resMsg, int resAction) {
        Snackbar sb = Snackbar.make(aa.rlRootGlobal, resMsg, Snackbar.LENGTH_LONG);
        sb.setAction(resAction, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", aa.getPackageName(), null));
                try {
                    aa.startActivity(it);
                } catch (ActivityNotFoundException e) {
                    log("configurações do app indisponíveis: " + e);
                }
            }
        });
        sb.show();
    }

    // endregion

    // region compras e bancos de sons

    /**
     * Whether the SKU, or the bundle of every in-app, is bought, as the in-app manager last saw
     * the purchases. Never true without a purchase.
     */
    public static boolean liberouInApp(String sku) {
        ObvaVoActivity aa = aa();
        return aa != null && aa.inAppManager != null && aa.inAppManager.comprouInApp(sku, true, null);
    }

    /**
     * Like {@link #liberouInApp}, but from the purchases just read when there are some.
     */
    private static boolean comprou(String sku, InAppManager.Inventory inventory) {
        return inventory != null ? aa().inAppManager.comprouInApp(sku, true, inventory) : liberouInApp(sku);
    }

    public static String getCaminhoRootStorage() {
        File dir = appCtx().getExternalFilesDir(null);
        if (dir == null) dir = appCtx().getFilesDir();
        return dir.getAbsolutePath();
    }

    public static String getNomePastaGravacoes() {
        return getCaminhoRootStorage() + NOME_PASTA_APLICACAO + "/gravacoes";
    }

    public static String getNomePastaSequenciaAcordes() {
        return getCaminhoRootStorage() + NOME_PASTA_APLICACAO + "/sequenciasAcordes";
    }

    private static String getSkuArquivoUnico(int idArquivoUnico) {
        switch (idArquivoUnico) {
            case GerenciadorDownload.ID_ARQUIVO_UNICO_SAMPLES_ACORDEON:
                return InAppManager.SKU_TODOS_SONS_TECLADO;
            case GerenciadorDownload.ID_ARQUIVO_UNICO_SAMPLES_ORQUESTRAL:
                return InAppManager.SKU_TODOS_REGISTROS_ORQUESTRAIS;
            case GerenciadorDownload.ID_ARQUIVO_UNICO_SAMPLES_TODOS:
                return InAppManager.SKU_TODOS_INAPPS;
            default:
                throw new IllegalArgumentException("id de arquivo único inválido: " + idArquivoUnico);
        }
    }

    /**
     * Where the single-file bundle of banks (1 accordion, 2 orchestral, 3 all) is downloaded to
     * before it is split into one file per register.
     */
    public static File getDestinoArquivoUnico(int idArquivoUnico) {
        getSkuArquivoUnico(idArquivoUnico);
        return new File(getCaminhoRootStorage() + NOME_PASTA_APLICACAO + "/sys/samp/au", "au" + idArquivoUnico + ".bank");
    }

    /**
     * Downloads the single-file bundle (1 accordion, 2 orchestral, 3 all) of banks bought, from
     * the URLs the in-app manager lists for its SKU, with the download listener of its category.
     */
    public static void baixarArquivoUnico(int idArquivoUnico) {
        final ObvaVoActivity aa = aa();
        final String sku = getSkuArquivoUnico(idArquivoUnico);
        // ObvaVoActivity.DOWNLOAD_LISTENER_BAIXAR_BUNDLE_ARQUIVO_UNICO_* follow the bundle ids.
        int idCategoria = idArquivoUnico == GerenciadorDownload.ID_ARQUIVO_UNICO_SAMPLES_ACORDEON ? ObvaVoActivity.DOWNLOAD_LISTENER_BAIXAR_BUNDLE_ARQUIVO_UNICO_ACORDEON
                : idArquivoUnico == GerenciadorDownload.ID_ARQUIVO_UNICO_SAMPLES_ORQUESTRAL ? ObvaVoActivity.DOWNLOAD_LISTENER_BAIXAR_BUNDLE_ARQUIVO_UNICO_ORQUESTRAIS
                : ObvaVoActivity.DOWNLOAD_LISTENER_BAIXAR_BUNDLE_ARQUIVO_UNICO_TODOS;

        String nome = idArquivoUnico == GerenciadorDownload.ID_ARQUIVO_UNICO_SAMPLES_ACORDEON ? aa.getString(R.string.tituloInAppTodosRegistros)
                : idArquivoUnico == GerenciadorDownload.ID_ARQUIVO_UNICO_SAMPLES_ORQUESTRAL ? aa.getString(R.string.tituloInAppTodosRegistrosOrquestrais)
                : aa.getString(R.string.tituloInAppTodosRegistros) + " + " + aa.getString(R.string.tituloInAppTodosRegistrosOrquestrais);
        final String tit = nome;
        final String titNotif = aa.getString(R.string.labelBaixando) + " " + nome;

        // A copy, so the URLs taken out for the attempts leave the manager's list untouched.
        ArrayList<String> listaUrls = new ArrayList<>(aa.inAppManager.getListaUrlsBancos().getBySubIdSku(sku).urls);
        final String urlTentativa = GerenciadorDownload.getRandomAndRemoveUrlPrioridadeGDrive(listaUrls);

        aa.gerenciadorDownload.baixarArquivo(urlTentativa, listaUrls, getDestinoArquivoUnico(idArquivoUnico), tit, "", sku,
                titNotif, idCategoria, aa.instanciarGerenciadorDownloadListenerByCategoria(idCategoria),
                new GerenciadorDownload.PermissaoDownloadItemListener() {
                    @Override
                    public void onPermissaoConcedidaItemDownload(GerenciadorDownload.ItemDownload item) {
                        aa.dialogDownload.adicionarDownload(tit, titNotif, "", urlTentativa, item.idDownload);
                    }

                    @Override
                    public void onPermissaoNegadaItemDownload() {
                    }
                });
    }

    /**
     * Whether some register not free of the group (orchestral or accordion) has no bank file yet.
     */
    private static boolean faltaBancoRegistros(boolean orquestral) {
        for (Registro r : aa().soundBank.registros.values()) {
            if (r.isOrquestral == orquestral && r.subInApp != null && !r.subInApp.fixo
                    && !new File(r.gerarCaminho(false)).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Offers (exibirDialog) or starts the download of the banks bought whose files are missing:
     * the bundle of everything when "todosinapps" is bought, else the accordion and the
     * orchestral bundles. Nothing happens while a bundle is downloading.
     *
     * @param inventory the purchases just read, or null to use the ones the manager last saw
     * @param txts      dialog texts, or null for the default ones
     */
    public static void baixarAuComprados(boolean exibirDialog, InAppManager.Inventory inventory, GetTxtsDialogBaixarAuListener txts) {
        ObvaVoActivity aa = aa();
        if (aa.gerenciadorDownload.estaBaixandoBundleRegistros()) return;

        boolean faltaAcordeon = faltaBancoRegistros(false);
        boolean faltaOrquestral = faltaBancoRegistros(true);

        if (comprou(InAppManager.SKU_TODOS_INAPPS, inventory)) {
            if (faltaAcordeon || faltaOrquestral) {
                oferecerOuBaixar(exibirDialog, GerenciadorDownload.ID_ARQUIVO_UNICO_SAMPLES_TODOS,
                        txts != null ? txts.getStrIdsBaixarPRO() : new int[]{R.string.titDialogVersaoPossuiRegistrosPRO, R.string.msgDialogVersaoPossuiRegistrosPRO});
            }
            return;
        }
        if (faltaAcordeon && comprou(InAppManager.SKU_TODOS_SONS_TECLADO, inventory)) {
            oferecerOuBaixar(exibirDialog, GerenciadorDownload.ID_ARQUIVO_UNICO_SAMPLES_ACORDEON,
                    txts != null ? txts.getStrIdsBaixarAcordeon() : new int[]{R.string.titDialogVersaoPossuiRegistrosAcordeon, R.string.msgDialogVersaoPossuiRegistrosAcordeon});
        }
        if (faltaOrquestral && comprou(InAppManager.SKU_TODOS_REGISTROS_ORQUESTRAIS, inventory)) {
            oferecerOuBaixar(exibirDialog, GerenciadorDownload.ID_ARQUIVO_UNICO_SAMPLES_ORQUESTRAL,
                    txts != null ? txts.getStrIdsBaixarOrquestral() : new int[]{R.string.titDialogVersaoPossuiRegistrosOrquestrais, R.string.msgDialogVersaoPossuiRegistrosOrquestrais});
        }
    }

    private static void oferecerOuBaixar(boolean exibirDialog, final int idArquivoUnico, int[] idsTitMsg) {
        Runnable baixar = new Runnable() {
            @Override
            public void run() {
                baixarArquivoUnico(idArquivoUnico);
            }
        };
        if (exibirDialog) aa().exibirDialogAtualizarRegistros(idsTitMsg[0], idsTitMsg[1], baixar);
        else baixar.run();
    }

    /**
     * Splits every single-file bundle already downloaded into the bank files of its registers and
     * deletes it. Skipped while a bundle is still downloading, unless forcar. A bundle that fails
     * to split is deleted, so it can be downloaded again.
     */
    public static void tentarSplitTodosAu(boolean forcar) {
        if (!forcar && haDownloadBundlePendente()) return;

        for (int id : new int[]{GerenciadorDownload.ID_ARQUIVO_UNICO_SAMPLES_ACORDEON,
                GerenciadorDownload.ID_ARQUIVO_UNICO_SAMPLES_ORQUESTRAL, GerenciadorDownload.ID_ARQUIVO_UNICO_SAMPLES_TODOS}) {
            File au = getDestinoArquivoUnico(id);
            if (!au.exists()) continue;
            try {
                Decoder.splitBancos(au, null);
                log("arquivo único separado: " + au);
            } catch (Exception e) {
                Log.e(TAG, "falha ao separar o arquivo único " + au, e);
            }
            au.delete();
        }
    }

    /**
     * Whether a bundle download is running or saved to be resumed (the download manager may still
     * be writing its file).
     */
    private static boolean haDownloadBundlePendente() {
        GerenciadorDownload gd = aa().gerenciadorDownload;
        if (gd == null) return false;
        if (gd.estaBaixandoBundleRegistros()) return true;
        for (Object valor : gd.downloadsPreferences.getAll().values()) {
            if (!(valor instanceof String)) continue;
            GerenciadorDownload.ItemDownload item = fromJson((String) valor, GerenciadorDownload.ItemDownload.class);
            if (item != null && item.idSku != null && (item.idSku.equals(getSkuArquivoUnico(GerenciadorDownload.ID_ARQUIVO_UNICO_SAMPLES_ACORDEON))
                    || item.idSku.equals(getSkuArquivoUnico(GerenciadorDownload.ID_ARQUIVO_UNICO_SAMPLES_ORQUESTRAL))
                    || item.idSku.equals(getSkuArquivoUnico(GerenciadorDownload.ID_ARQUIVO_UNICO_SAMPLES_TODOS)))) {
                return true;
            }
        }
        return false;
    }

    /**
     * At start-up: a bundle whose download ended while the app was closed is split now.
     */
    public static void verificarSplitArquivoUnicoEAplicarCorrecoes() {
        tentarSplitTodosAu(false);
    }

    // endregion
}
