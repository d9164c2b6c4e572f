/*
 * Builds a fixed catalog of store products and the sound items each one unlocks, and answers
 * whether an item is unlocked. The answer comes from the purchase cache, from a given inventory,
 * or from a timed temporary release. Temporary releases live in a map mirrored to private
 * SharedPreferences as "start;duration" text, and each has a Runnable posted on the UI handler
 * that ends it when its time runs out; onStart and onStop reschedule or cancel those posts. Google
 * Play Billing requests run one at a time on a dedicated thread that blocks on CountDownLatch
 * waits for the asynchronous BillingClient callbacks, then posts results through the UI handler,
 * where skusCompradosCache is updated. Sound bank URL lists come from GeradorJSonUrlBancos and can
 * be rewritten onto a configured base URL; file sizes are probed with HTTP HEAD and memoized.
 */
package com.obvavo.app.inappbilling;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.inappbilling.SubInApp.CategoriaSubInApp;
import com.obvavo.app.inappbilling.SubInApp.TipoLiberacao;
import com.obvavo.app.inappbilling.util.GeradorJSonUrlBancos;
import com.obvavo.app.inappbilling.util.GerenciadorDownload;
import com.obvavo.app.media.codec.Decoder;
import com.obvavo.app.view.DialogAutoBass;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Catálogo da loja (InApps e SubInApps), compras pelo Google Play Billing, liberações temporárias
 * e a lista de URLs dos bancos de sons.
 * <p>
 * Todo pedido ao Billing roda em fila na {@link InAppManagerPipelineThread}; as respostas chegam
 * aos listeners na thread do handler recebido (a UI). Sem serviço de billing os listeners recebem
 * false e nada fica comprado.
 */
public class InAppManager {

    static final String TAG = "InAppManager";

    /**
     * The umbrella SKU: comprouInApp with considerarTodosInApps treats its purchase as a purchase
     * of any other SKU, and montarCatalogo lists it as the second unlocker of every SubInApp.
     */
    public static final String SKU_TODOS_INAPPS = "todosinapps";
    public static final String SKU_TODOS_SONS_TECLADO = "pacote.todossonsteclado.1";
    public static final String SKU_TODOS_REGISTROS_ORQUESTRAIS = "pacote.todosregistrosorquestrais.1";
    public static final String SKU_TODOS_ACOMPANHAMENTOS = "pacote.todosacompanhamentos.1";
    public static final String SKU_REMOVER_ADS = "outros.ads";

    static final String[] REGISTROS_ACORDEON_TECLADO = {"reg.tec.bassoon", "reg.tec.saxofone", "reg.tec.bandoneon",
            "reg.tec.accordion", "reg.tec.harmonium", "reg.tec.organ", "reg.tec.masterl", "reg.tec.masters",
            "reg.tec.musettes", "reg.tec.musettet", "reg.tec.violin", "reg.tec.oboe", "reg.tec.clarinet",
            "reg.tec.piccolo"};
    /**
     * The single bass-side register, unlocked by the same keyboard pack as the keyboard registers.
     */
    static final String[] REGISTROS_ACORDEON_BAIXOS = {"reg.bai.masterb"};
    /**
     * Bare names: montarCatalogo and getSkusRegistros prefix each one with reg.tec.orq. and again
     * with reg.bai.orq., so these 14 names give 28 SubInApps.
     */
    static final String[] NOMES_REGISTROS_ORQUESTRAIS = {"saxofone", "grandpiano", "violino", "guitarra", "bass",
            "clarinete", "electricpiano", "flauta", "lead", "pad", "trompete", "violaoaco", "violaonylon",
            "violoncelo"};
    static final String[] RITMOS = {"xote.um_baixo_terca", "xote.um_baixo_quinta", "xote.um_baixo_tercaquinta",
            "xote.um_baixo_tercasexta", "xote.dois_baixo_terca", "xote.dois_baixo_quinta",
            "xote.dois_baixo_tercaquinta", "xote.dois_baixo_tercasexta", "xote.tres_baixo_tercaquintasexta",
            "xote.tres_baixo_tercatonica", "xote.tres_baixo_tercatonicaquinta", "valsa.um_baixo_tonica",
            "valsa.um_baixo_quinta", "valsa.dois_baixo_tonica", "valsa.dois_baixo_quinta",
            "valsa.tres_baixo_tonicaquinta", "vaneraogaucho.um_baixo_terca", "vaneraogaucho.um_baixo_quinta",
            "vaneraogaucho.um_baixo_tercaquinta", "vaneraogaucho.um_baixo_tercasexta",
            "vaneraogaucho.dois_baixo_terca", "vaneraogaucho.dois_baixo_quinta",
            "vaneraogaucho.dois_baixo_tercaquinta", "vaneraogaucho.dois_baixo_tercasexta",
            "guarania.um_baixo_tercaquinta", "tangochorinho.um_baixo_tonica", "tangochorinho.um_baixo_terca",
            "tangochorinho.um_baixo_quinta", "forro.um_baixo_tonica", "forro.um_baixo_terca",
            "forro.um_baixo_quinta", "forro.dois_baixo_tonica", "forro.dois_baixo_terca",
            "forro.dois_baixo_quinta"};

    /**
     * Registros padrão de cada região e ritmos pré-instalados: vêm nos assets e não dependem de
     * compra.
     */
    static final List<String> SUBINAPPS_FIXOS = java.util.Arrays.asList("reg.tec.musettet", "reg.bai.masterb",
            "xote.um_baixo_terca", "xote.tres_baixo_tercaquintasexta", "vaneraogaucho.um_baixo_terca",
            "vaneraogaucho.dois_baixo_tercaquinta", "forro.um_baixo_tonica");

    /**
     * Both categories currently get 30 minutes (1800000 ms); getTempoDefaultLiberarSubInApp picks
     * one by isRegistro, and restoring caps stored durations at this value.
     */
    static final long TEMPO_LIBERAR_REGISTRO_MS = TimeUnit.MINUTES.toMillis(30);
    static final long TEMPO_LIBERAR_RITMO_MS = TimeUnit.MINUTES.toMillis(30);
    /**
     * Limits read by atingiuNumMaxSubInAppsLiberadosPorCategoria: keyboard and bass registers
     * share the limit of 2, and rhythms have a limit of 3.
     */
    static final int NUM_MAX_REGISTROS_LIBERADOS_TEMPORARIAMENTE = 2;
    static final int NUM_MAX_RITMOS_LIBERADOS_TEMPORARIAMENTE = 3;

    /**
     * Prefs das liberações temporárias: chave subIdSku, valor "inicio;duracao" em ms.
     */
    public static final String PREFS_SUBINAPPS_TEMPORARIOS = "subinappstemporarios";

    /**
     * Propriedade de sistema, ou chave das prefs padrão, com a URL base dos bancos de sons
     * (ex.: "http://127.0.0.1:8080"). Vazia: as URLs de {@link GeradorJSonUrlBancos}.
     */
    public static final String PROPRIEDADE_URL_BASE_BANCOS = "obvavo.urlBaseBancos";
    public static final String KEY_PREF_URL_BASE_BANCOS = "urlBaseBancos";

    /**
     * Upper bound for each aguardar wait on a BillingClient callback; a reply that takes longer
     * counts as failure. The purchase flow's own wait in comprar has no such limit.
     */
    static final long TIMEOUT_RESPOSTA_BILLING_MS = 30 * 1000L;

    /**
     * Insertion-ordered, so iterating inApps.keySet() follows the order of montarCatalogo; both
     * maps are filled in the constructor.
     */
    public final Map<String, InApp> inApps = new LinkedHashMap<>();
    public final Map<String, SubInApp> subInApps = new LinkedHashMap<>();

    /**
     * SKU de cada InApp -> comprado, segundo a última consulta ao Google Play. Todas as chaves
     * existem desde o início (false). Só é alterado na thread da UI.
     */
    public final Map<String, Boolean> skusCompradosCache = new HashMap<>();

    /**
     * subIdSku -> Runnable que encerra a sua liberação temporária. Roda sozinho ao fim do tempo
     * (enquanto entre onStart e onStop) e também pode ser chamado por quem notar que o tempo
     * acabou.
     */
    public final Map<String, Runnable> runnablesBloquearSubInAppTemporarioListener = new HashMap<>();

    /**
     * Started by the constructor and stopped by onDestroy; every billing request goes through its
     * queue.
     */
    public final InAppManagerPipelineThread inAppPipelineThread;

    /**
     * subIdSku -> {inicio, duracao} das liberações temporárias.
     */
    final Map<String, long[]> liberacoesTemporarias = new HashMap<>();

    /**
     * Memoized Content-Length per idSku, guarded by synchronizing on the map itself because
     * getTamDownloadBytes runs off the UI thread. Only sizes >= 0 are stored, so a failed probe is
     * tried again on the next call.
     */
    final Map<String, Long> tamanhosDownloadBytes = new HashMap<>();

    final Context ctx;
    final Handler handlerUI;
    final SharedPreferences prefsTemporarios;

    /**
     * Built lazily by conectar on the pipeline thread and ended there when its loop exits; it
     * stays null until the first billing task runs.
     */
    BillingClient billingClient;

    /**
     * Order matters: restaurarLiberacoesTemporarias looks each stored key up in subInApps and
     * drops unknown ones, so the catalog must exist first. It also posts delayed block Runnables
     * on handlerUI. The pipeline starts last and stays idle until a task is queued.
     */
    public InAppManager(Context ctx, Handler handlerUI) {
        this.ctx = ctx;
        this.handlerUI = handlerUI;
        prefsTemporarios = ctx.getSharedPreferences(PREFS_SUBINAPPS_TEMPORARIOS, Context.MODE_PRIVATE);

        montarCatalogo();
        restaurarLiberacoesTemporarias();

        inAppPipelineThread = new InAppManagerPipelineThread();
        inAppPipelineThread.start();
    }

    private void montarCatalogo() {
        InApp todos = adicionarInApp(SKU_TODOS_INAPPS);
        InApp teclado = adicionarInApp(SKU_TODOS_SONS_TECLADO);
        InApp orquestrais = adicionarInApp(SKU_TODOS_REGISTROS_ORQUESTRAIS);
        InApp acompanhamentos = adicionarInApp(SKU_TODOS_ACOMPANHAMENTOS);
        adicionarInApp(SKU_REMOVER_ADS);

        for (String id : REGISTROS_ACORDEON_TECLADO)
            adicionarSubInApp(id, new InApp[]{teclado, todos}, CategoriaSubInApp.REGISTROS_ACORDEON);
        for (String id : REGISTROS_ACORDEON_BAIXOS)
            adicionarSubInApp(id, new InApp[]{teclado, todos}, CategoriaSubInApp.REGISTROS_ACORDEON);
        // The same names are used twice with different prefixes and categories, so orchestral
        // registers exist separately for the keyboard and bass sides.
        for (String nome : NOMES_REGISTROS_ORQUESTRAIS)
            adicionarSubInApp("reg.tec.orq." + nome, new InApp[]{orquestrais, todos}, CategoriaSubInApp.REGISTROS_ORQUESTRAIS_TECLADO);
        for (String nome : NOMES_REGISTROS_ORQUESTRAIS)
            adicionarSubInApp("reg.bai.orq." + nome, new InApp[]{orquestrais, todos}, CategoriaSubInApp.REGISTROS_ORQUESTRAIS_BAIXOS);
        for (String id : RITMOS)
            adicionarSubInApp(id, new InApp[]{acompanhamentos, todos}, CategoriaSubInApp.RITMOS);
    }

    /**
     * SKUs de todos os registros, na ordem do catálogo.
     */
    public static List<String> getSkusRegistros() {
        // Rebuilt from the arrays instead of read from subInApps, so it works without an instance;
        // the prefixes must match the ones montarCatalogo uses.
        List<String> skus = new ArrayList<>();
        Collections.addAll(skus, REGISTROS_ACORDEON_TECLADO);
        Collections.addAll(skus, REGISTROS_ACORDEON_BAIXOS);
        for (String nome : NOMES_REGISTROS_ORQUESTRAIS) skus.add("reg.tec.orq." + nome);
        for (String nome : NOMES_REGISTROS_ORQUESTRAIS) skus.add("reg.bai.orq." + nome);
        return skus;
    }

    /**
     * Every InApp key starts as not bought. atualizarSituacaoInApps later overwrites each key, and
     * consumirTodosInApps resets only keys already present.
     */
    private InApp adicionarInApp(String sku) {
        InApp inApp = new InApp(sku);
        inApps.put(sku, inApp);
        skusCompradosCache.put(sku, false);
        return inApp;
    }

    private void adicionarSubInApp(String subIdSku, InApp[] liberadores, CategoriaSubInApp categoria) {
        // The fixed flag depends only on membership in SUBINAPPS_FIXOS; the back reference to this
        // manager is set right after construction.
        SubInApp subInApp = new SubInApp(subIdSku, SUBINAPPS_FIXOS.contains(subIdSku), liberadores, categoria);
        subInApp.inAppManager = this;
        subInApps.put(subIdSku, subInApp);
    }

    // ===============================================
    //              Situação de cada item
    // ===============================================

    /**
     * @param considerarTodosInApps a compra de "todosinapps" conta como compra de sku
     * @param inventory             se não for null, decide pelas compras dele; senão pela última
     *                              consulta ({@link #skusCompradosCache})
     */
    public boolean comprouInApp(String sku, boolean considerarTodosInApps, Inventory inventory) {
        // With an inventory, the answer comes from that query alone and the cache is ignored.
        // Boolean.TRUE.equals makes a SKU missing from the cache count as not bought.
        boolean comprou = inventory != null ? inventory.temCompra(sku) : Boolean.TRUE.equals(skusCompradosCache.get(sku));
        if (!comprou && considerarTodosInApps && !SKU_TODOS_INAPPS.equals(sku))
            comprou = comprouInApp(SKU_TODOS_INAPPS, false, inventory);
        return comprou;
    }

    /**
     * Para um SubInApp não fixo ({@link SubInApp#liberado()} já respondeu pelos fixos).
     */
    TipoLiberacao getTipoLiberacao(SubInApp subInApp) {
        for (InApp inApp : subInApp.inApps) {
            if (comprouInApp(inApp.sku, false, null)) return TipoLiberacao.LIBERADO;
        }
        return estaLiberadoTemporariamente(subInApp.subIdSku, System.currentTimeMillis())
                ? TipoLiberacao.LIBERADO_TEMPORARIAMENTE : TipoLiberacao.NAO_LIBERADO;
    }

    /**
     * Um início no futuro (relógio atrasado depois da liberação) não libera.
     */
    boolean estaLiberadoTemporariamente(String subIdSku, long agora) {
        long[] liberacao = liberacoesTemporarias.get(subIdSku);
        // The window is half-open [inicio, inicio + duracao): with inicio=1000 and
        // duracao=1800000, the item is released from 1000 up to 1800999 but not at 1801000.
        return liberacao != null && agora >= liberacao[0] && agora < liberacao[0] + liberacao[1];
    }

    // ===============================================
    //              Liberação temporária
    // ===============================================

    /**
     * {inicio, duracao} da liberação temporária de subIdSku, ou null se não houver.
     */
    public long[] getLiberacaoTemporaria(String subIdSku) {
        // Returns the array held in the map itself, so writing into it changes the live window
        // without rescheduling its block.
        return liberacoesTemporarias.get(subIdSku);
    }

    public long getTempoDefaultLiberarSubInApp(SubInApp subInApp) {
        return subInApp.categoriaSubInApp.isRegistro() ? TEMPO_LIBERAR_REGISTRO_MS : TEMPO_LIBERAR_RITMO_MS;
    }

    public int getNumMaxSubInAppsPodemSerLiberadosTemporariamente(CategoriaSubInApp categoria) {
        return categoria.isRegistro() ? NUM_MAX_REGISTROS_LIBERADOS_TEMPORARIAMENTE : NUM_MAX_RITMOS_LIBERADOS_TEMPORARIAMENTE;
    }

    /**
     * True quando já há, liberados temporariamente agora, o máximo de itens do tipo de subIdSku
     * (registros, de qualquer caixa, ou ritmos).
     */
    public boolean atingiuNumMaxSubInAppsLiberadosPorCategoria(String subIdSku) {
        // Precondition: subIdSku is a catalog id. Every map entry whose window covers now and
        // whose category falls on the same side of isRegistro is counted. Entries that expired but
        // whose block has not yet run are not counted. Example: two registers active gives 2 >= 2,
        // so true.
        CategoriaSubInApp categoria = subInApps.get(subIdSku).categoriaSubInApp;
        long agora = System.currentTimeMillis();
        int liberados = 0;
        for (String id : liberacoesTemporarias.keySet()) {
            if (subInApps.get(id).categoriaSubInApp.isRegistro() == categoria.isRegistro()
                    && estaLiberadoTemporariamente(id, agora))
                liberados++;
        }
        return liberados >= getNumMaxSubInAppsPodemSerLiberadosTemporariamente(categoria);
    }

    /**
     * Libera subIdSku de inicio até inicio + duracao e agenda o bloqueio para o fim desse tempo.
     *
     * @param salvarPref guarda a liberação nas prefs, para valer depois de reabrir o app
     */
    public void liberarSubInAppTemporariamente(final String subIdSku, long inicio, long duracao, boolean salvarPref) {
        // Unknown ids are ignored, which keeps every key of liberacoesTemporarias resolvable in
        // subInApps. The category limit is not checked here;
        // atingiuNumMaxSubInAppsLiberadosPorCategoria is a separate call.
        if (!subInApps.containsKey(subIdSku)) return;

        // Releasing an item again overwrites its window and reschedules the same Runnable.
        registrarLiberacao(subIdSku, inicio, duracao);
        // Stored as text such as "1000;1800000", the form lerLiberacao parses back; apply writes
        // asynchronously.
        if (salvarPref)
            prefsTemporarios.edit().putString(subIdSku, inicio + ";" + duracao).apply();
        postarAtualizarUISubInApp(subInApps.get(subIdSku));
    }

    /**
     * Reuses the Runnable already mapped for subIdSku so that removeCallbacks in agendarBloqueio,
     * onStop and bloquearSubInAppTemporario finds the pending post. A new Runnable on each call
     * would leave earlier posts pending.
     */
    private void registrarLiberacao(final String subIdSku, long inicio, long duracao) {
        liberacoesTemporarias.put(subIdSku, new long[]{inicio, duracao});
        Runnable bloquear = runnablesBloquearSubInAppTemporarioListener.get(subIdSku);
        if (bloquear == null) {
            bloquear = new Runnable() {
                @Override
                public void run() {
                    // Passes itself so bloquearSubInAppTemporario can cancel any other pending
                    // post of this same Runnable.
                    bloquearSubInAppTemporario(subIdSku, this);
                }
            };
            runnablesBloquearSubInAppTemporarioListener.put(subIdSku, bloquear);
        }
        agendarBloqueio(subIdSku);
    }

    /**
     * The delay is the time left in the window, clamped to 0, so a window that already ended is
     * blocked on the next handler turn. Example: inicio=1000, duracao=1800000, now=1000000 posts
     * with a delay of 801000 ms.
     */
    private void agendarBloqueio(String subIdSku) {
        Runnable bloquear = runnablesBloquearSubInAppTemporarioListener.get(subIdSku);
        long[] liberacao = liberacoesTemporarias.get(subIdSku);
        if (bloquear == null || liberacao == null) return;
        // Removing first leaves at most one pending post per item, so rescheduling never runs the
        // block twice.
        handlerUI.removeCallbacks(bloquear);
        handlerUI.postDelayed(bloquear, Math.max(0, liberacao[0] + liberacao[1] - System.currentTimeMillis()));
    }

    /**
     * Encerra a liberação temporária e atualiza a UI. O runnable fica no mapa até a UI, ao ver o
     * item bloqueado, chamá-lo de novo (e tirar o registro de uso); essa chamada só o tira do mapa.
     */
    void bloquearSubInAppTemporario(String subIdSku, Runnable runnable) {
        // Cancels pending posts first, so a manual call made before the timer fires does not run
        // the block again later.
        handlerUI.removeCallbacks(runnable);
        if (liberacoesTemporarias.remove(subIdSku) == null) {
            runnablesBloquearSubInAppTemporarioListener.remove(subIdSku);
            return;
        }
        // Deletes the persisted window so it is not restored on the next launch.
        prefsTemporarios.edit().remove(subIdSku).apply();
        postarAtualizarUISubInApp(subInApps.get(subIdSku));
    }

    /**
     * Relê as liberações guardadas. As vencidas saem das prefs; a duração não passa do padrão da
     * categoria.
     */
    private void restaurarLiberacoesTemporarias() {
        // Keys that are not in the catalog, values lerLiberacao rejects, and windows that do not
        // cover now all go into one editor and are removed with a single apply.
        long agora = System.currentTimeMillis();
        SharedPreferences.Editor removidas = prefsTemporarios.edit();
        for (Map.Entry<String, ?> entry : prefsTemporarios.getAll().entrySet()) {
            String subIdSku = entry.getKey();
            SubInApp subInApp = subInApps.get(subIdSku);
            long[] liberacao = lerLiberacao(entry.getValue());
            if (subInApp != null && liberacao != null) {
                // Caps a stored duration at the category default: a saved "1000;99999999" becomes
                // a window 1800000 ms long.
                long duracao = Math.min(liberacao[1], getTempoDefaultLiberarSubInApp(subInApp));
                // A start in the future also falls through to removal.
                if (agora >= liberacao[0] && agora < liberacao[0] + duracao) {
                    // Registers the window without rewriting the pref, so the stored text keeps
                    // its original duration; the capped one lives only in memory.
                    registrarLiberacao(subIdSku, liberacao[0], duracao);
                    continue;
                }
            }
            removidas.remove(subIdSku);
        }
        removidas.apply();
    }

    /**
     * Accepts only a String with exactly two ';'-separated parts that both parse as long. "1;2;3"
     * has three parts, and "12;" splits into one part because the trailing empty part is dropped;
     * both give null, and the caller then removes the key.
     */
    private static long[] lerLiberacao(Object valor) {
        if (!(valor instanceof String)) return null;
        String[] partes = ((String) valor).split(";");
        if (partes.length != 2) return null;
        try {
            return new long[]{Long.parseLong(partes[0]), Long.parseLong(partes[1])};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Reflete na UI a mudança de situação de um item, depois do evento atual.
     */
    private void postarAtualizarUISubInApp(final SubInApp subInApp) {
        // Reads ObvaVoActivity.thiz when the post runs, not when it is queued, and does nothing if
        // there is no activity or the target view is not built.
        handlerUI.post(new Runnable() {
            @Override
            public void run() {
                ObvaVoActivity aa = ObvaVoActivity.thiz;
                if (aa == null) return;
                // Registers refresh the register box; rhythms refresh the rhythm list only while
                // its adapter is an AdapterMeusRitmosLV.
                if (subInApp.categoriaSubInApp.isRegistro()) {
                    if (aa.PC != null && aa.PC.caixaRegistros != null)
                        aa.PC.caixaRegistros.atualizarSituacaoLiberadoEAtualizarUIUtil(true);
                } else if (aa.dialogAutoBass != null && aa.dialogAutoBass.lvMeusRitmos != null
                        && aa.dialogAutoBass.lvMeusRitmos.getExpandableListAdapter() instanceof DialogAutoBass.AdapterMeusRitmosLV) {
                    ((DialogAutoBass.AdapterMeusRitmosLV) aa.dialogAutoBass.lvMeusRitmos.getExpandableListAdapter()).notifyDataSetChanged();
                }
            }
        });
    }

    // ===============================================
    //              Ciclo de vida
    // ===============================================

    /**
     * Reagenda os bloqueios; os já vencidos rodam logo.
     */
    public void onStart() {
        // Needed because onStop cancels every pending block post; without this a window would stay
        // open past its end until something else called its Runnable. Iterates over a copy of the
        // keys.
        for (String subIdSku : new ArrayList<>(liberacoesTemporarias.keySet()))
            agendarBloqueio(subIdSku);
    }

    public void onStop() {
        // Cancels only the posts: windows and prefs stay, so time keeps counting and onStart
        // reschedules from the stored inicio.
        for (Runnable bloquear : runnablesBloquearSubInAppTemporarioListener.values())
            handlerUI.removeCallbacks(bloquear);
    }

    public void onDestroy() {
        // onStop runs first so no block post fires after destruction; the pipeline's loop then
        // ends the billing connection on its own thread.
        onStop();
        inAppPipelineThread.encerrar();
    }

    // ===============================================
    //              URLs dos bancos de sons
    // ===============================================

    /**
     * A lista de URLs de cada banco, no formato de {@link GeradorJSonUrlBancos}. Com uma URL base
     * configurada ({@link #PROPRIEDADE_URL_BASE_BANCOS} / {@link #KEY_PREF_URL_BASE_BANCOS}) cada
     * banco passa a ter só a URL de mesmo caminho nessa base.
     */
    public ListaUrlsBancos getListaUrlsBancos() {
        ListaUrlsBancos lista = GeradorJSonUrlBancos.gerarUrlsBancos();
        String urlBase = getUrlBaseBancos();
        if (urlBase != null) {
            for (UrlsBancos urlsBancos : lista.urlsBancos) {
                List<String> novasUrls = new ArrayList<>();
                for (String url : urlsBancos.urls) {
                    // Google Drive URLs are dropped rather than moved onto the base.
                    if (GerenciadorDownload.isGoogleDriveUrl(url)) continue;
                    String novaUrl = urlBase + URI.create(url).getRawPath();
                    // Mirrors with the same path collapse into one URL; a bank whose URLs are all
                    // Drive links ends up with an empty list.
                    if (!novasUrls.contains(novaUrl)) novasUrls.add(novaUrl);
                }
                urlsBancos.urls = novasUrls;
            }
        }
        return lista;
    }

    String getUrlBaseBancos() {
        // The system property wins over the pref, and an empty value at either level counts as
        // unset.
        String urlBase = System.getProperty(PROPRIEDADE_URL_BASE_BANCOS);
        if (urlBase == null || urlBase.isEmpty())
            urlBase = PreferenceManager.getDefaultSharedPreferences(ctx).getString(KEY_PREF_URL_BASE_BANCOS, null);
        if (urlBase == null || urlBase.isEmpty()) return null;
        return urlBase.endsWith("/") ? urlBase.substring(0, urlBase.length() - 1) : urlBase;
    }

    /**
     * Tamanho do arquivo de idSku pelo Content-Length das suas URLs, ou -1 se não se sabe. Na
     * thread da UI só responde o que já se sabe.
     */
    public long getTamDownloadBytes(String idSku) {
        // Checked under the lock so a UI-thread caller can see a size found earlier by a
        // background call.
        synchronized (tamanhosDownloadBytes) {
            Long tam = tamanhosDownloadBytes.get(idSku);
            if (tam != null) return tam;
        }
        // The main thread never does network I/O here; with no cached size it gets -1.
        if (Looper.myLooper() == Looper.getMainLooper()) return -1;

        long tam = -1;
        // Tries each URL in order and stops at the first that answers 2xx with a known length.
        UrlsBancos urlsBancos = getListaUrlsBancos().getBySubIdSku(idSku);
        if (urlsBancos != null) {
            for (String url : urlsBancos.urls) {
                tam = consultarTamanhoUrl(url);
                if (tam >= 0) break;
            }
        }
        // Two threads may probe the same id at once; the later put just overwrites with its own
        // value.
        synchronized (tamanhosDownloadBytes) {
            if (tam >= 0) tamanhosDownloadBytes.put(idSku, tam);
        }
        return tam;
    }

    /**
     * HEAD request with 10 s connect and read timeouts. A non-2xx status or an IOException gives
     * -1, and getContentLengthLong also returns -1 when the header is missing.
     */
    static long consultarTamanhoUrl(String url) {
        HttpURLConnection conexao = null;
        try {
            conexao = (HttpURLConnection) new URL(url).openConnection();
            conexao.setRequestMethod("HEAD");
            conexao.setConnectTimeout(10000);
            conexao.setReadTimeout(10000);
            if (conexao.getResponseCode() / 100 != 2) return -1;
            return conexao.getContentLengthLong();
        } catch (IOException e) {
            return -1;
        } finally {
            if (conexao != null) conexao.disconnect();
        }
    }

    // ===============================================
    //              Log
    // ===============================================

    public static void logInventory(Inventory inventory) {
        Log.d(TAG, "inventory: " + inventory);
    }

    // ===============================================
    //              Billing
    // ===============================================

    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            Log.d(TAG, "onPurchasesUpdated(), billingResult: " + codigo(billingResult) + ", purchases: " + purchases);
            // When comprar is waiting, the result goes to it and its latch is released; this
            // listener then does not refresh anything itself.
            CompraPendente compra = inAppPipelineThread.compraPendente;
            if (compra != null) {
                compra.billingResult = billingResult;
                compra.purchases = purchases;
                compra.latch.countDown();
            } else if (purchases != null && !purchases.isEmpty()) {
                // Compra concluída fora de um fluxo nosso (ex.: pendente que foi paga).
                inAppPipelineThread.atualizarSituacaoInApps(false, null);
            }
        }
    };

    /**
     * A null result counts as ERROR, so a callback that never set its result makes ok() false.
     */
    static int codigo(BillingResult billingResult) {
        return billingResult == null ? BillingClient.BillingResponseCode.ERROR : billingResult.getResponseCode();
    }

    static boolean ok(BillingResult billingResult) {
        return codigo(billingResult) == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Hand-off between purchasesUpdatedListener and the pipeline thread blocked in comprar. Fields
     * are written before countDown, and await lets the waiting thread see them.
     */
    static class CompraPendente {
        final CountDownLatch latch = new CountDownLatch(1);
        BillingResult billingResult;
        List<Purchase> purchases;
    }

    public interface IniciarServicoListener {
        void onIniciouServico(boolean sucesso);
    }

    public interface AtualizarSituacaoListener {
        void onSituacaoAtualizada(boolean sucesso, Inventory inventory);
    }

    public interface CompraFinalizadaListener {
        void onCompraFinalizada(boolean sucesso);
    }

    public interface ConsumirTodosInAppsListener {
        void onInAppsConsumidos(List<Purchase> inappsConsumidos, List<String> inappsNaoConsumidos);
    }

    /**
     * Executa em fila, um por vez, os pedidos ao Google Play Billing. Cada tarefa espera as
     * respostas assíncronas do BillingClient antes da próxima começar.
     */
    public class InAppManagerPipelineThread extends Thread {

        /**
         * Unbounded FIFO queue; tasks run strictly one after another on this thread.
         */
        private final LinkedBlockingQueue<Runnable> tarefas = new LinkedBlockingQueue<>();
        /**
         * Cleared by encerrar; after that, enfileirar drops new tasks and the loop stops.
         */
        private volatile boolean executando = true;
        /**
         * Set only while comprar waits and read from purchasesUpdatedListener, hence volatile.
         */
        volatile CompraPendente compraPendente;
        /**
         * Detalhes da última consulta que os buscou, para abrir uma compra sem nova consulta.
         */
        private Map<String, SkuDetails> ultimosSkuDetails = Collections.emptyMap();

        InAppManagerPipelineThread() {
            super("InAppManagerPipelineThread");
            // Daemon, so it does not keep the process alive if encerrar is never called.
            setDaemon(true);
        }

        @Override
        public void run() {
            // The loop ends when an interrupt wakes take() or when executando is false after a
            // task. Tasks still queued then never run, and their listeners are not called.
            while (executando) {
                Runnable tarefa;
                try {
                    tarefa = tarefas.take();
                } catch (InterruptedException e) {
                    break;
                }
                try {
                    tarefa.run();
                } catch (RuntimeException e) {
                    Log.e(TAG, "erro na tarefa de billing", e);
                }
            }
            // The connection is ended from this thread, after the loop.
            if (billingClient != null) billingClient.endConnection();
        }

        void encerrar() {
            // The flag is set before the interrupt so the loop stops wherever the interrupt lands.
            executando = false;
            interrupt();
        }

        void enfileirar(Runnable tarefa) {
            // After encerrar, new tasks are dropped and their listeners never called.
            if (executando) tarefas.add(tarefa);
        }

        public void iniciarServicoInBilling(final IniciarServicoListener listener) {
            enfileirar(new Runnable() {
                @Override
                public void run() {
                    final boolean sucesso = conectar();
                    postarUI(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.onIniciouServico(sucesso);
                        }
                    });
                }
            });
        }

        /**
         * Consulta as compras (e, com buscarSkuDetails, os detalhes de cada InApp) e atualiza
         * {@link #skusCompradosCache} antes de chamar o listener. Em falha o cache fica como
         * estava e o listener recebe (false, null).
         */
        public void atualizarSituacaoInApps(final boolean buscarSkuDetails, final AtualizarSituacaoListener listener) {
            enfileirar(new Runnable() {
                @Override
                public void run() {
                    // A fresh inventory for each request, so a failed query never mixes with older
                    // data.
                    final Inventory inventory = new Inventory();
                    // Short-circuit order: purchases are queried only with a connection, and SKU
                    // details only when asked for and after purchases succeed. Any false makes the
                    // whole update a failure.
                    boolean sucessoConsulta = conectar() && consultarCompras(inventory)
                            && (!buscarSkuDetails || consultarSkuDetails(new ArrayList<>(inApps.keySet()), inventory));
                    if (sucessoConsulta) {
                        // A purchase with several SKUs sits under several keys; the LinkedHashSet
                        // acknowledges it once. Each acknowledgement waits up to the timeout, and
                        // its outcome does not change sucesso.
                        for (Purchase purchase : new LinkedHashSet<>(inventory.compras.values())) reconhecerSeNecessario(purchase);
                        // Kept only after full success, so comprar can skip a details query for
                        // these SKUs.
                        if (buscarSkuDetails) ultimosSkuDetails = inventory.skuDetails;
                    }
                    final boolean sucesso = sucessoConsulta;
                    postarUI(new Runnable() {
                        @Override
                        public void run() {
                            if (sucesso) {
                                // Every catalog SKU is overwritten, so a purchase that was
                                // consumed or refunded turns back to false; SKUs outside the
                                // catalog are ignored.
                                for (String sku : inApps.keySet())
                                    skusCompradosCache.put(sku, inventory.temCompra(sku));
                            }
                            if (listener != null) listener.onSituacaoAtualizada(sucesso, sucesso ? inventory : null);
                        }
                    });
                }
            });
        }

        /**
         * Abre o fluxo de compra do Google Play para sku e espera o resultado. requestCode não é
         * usado pelo Billing atual.
         */
        public void comprarInApp(final String sku, final Activity activity, int requestCode, final CompraFinalizadaListener listener) {
            enfileirar(new Runnable() {
                @Override
                public void run() {
                    final boolean sucesso = comprar(sku, activity);
                    postarUI(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.onCompraFinalizada(sucesso);
                        }
                    });
                }
            });
        }

        /**
         * Consome todas as compras (uso de desenvolvimento), deixando os InApps compráveis de novo.
         */
        public void consumirTodosInApps(final ConsumirTodosInAppsListener listener) {
            enfileirar(new Runnable() {
                @Override
                public void run() {
                    final List<Purchase> consumidos = new ArrayList<>();
                    final List<String> naoConsumidos = new ArrayList<>();
                    Inventory inventory = new Inventory();
                    if (conectar() && consultarCompras(inventory)) {
                        // The same set dedup as in atualizarSituacaoInApps, so a purchase with
                        // several SKUs is consumed once.
                        for (Purchase purchase : new LinkedHashSet<>(inventory.compras.values())) {
                            if (consumir(purchase)) {
                                consumidos.add(purchase);
                            } else {
                                // On failure, each SKU of the purchase is reported once in
                                // naoConsumidos. If the connection or query fails, both lists
                                // reach the listener empty.
                                for (String sku : purchase.getSkus())
                                    if (!naoConsumidos.contains(sku)) naoConsumidos.add(sku);
                            }
                        }
                    }
                    postarUI(new Runnable() {
                        @Override
                        public void run() {
                            // Only consumed purchases reset the cache, and only for catalog SKUs;
                            // failed ones keep their last known state.
                            for (Purchase purchase : consumidos)
                                for (String sku : purchase.getSkus())
                                    if (skusCompradosCache.containsKey(sku)) skusCompradosCache.put(sku, false);
                            if (listener != null) listener.onInAppsConsumidos(consumidos, naoConsumidos);
                        }
                    });
                }
            });
        }

        // ---------- passos síncronos, só na pipeline ----------

        boolean conectar() {
            if (billingClient == null) {
                billingClient = BillingClient.newBuilder(ctx).setListener(purchasesUpdatedListener)
                        .enablePendingPurchases().build();
            }
            // A ready client skips the handshake, so each task can call conectar unconditionally.
            if (billingClient.isReady()) return true;

            final CountDownLatch latch = new CountDownLatch(1);
            final BillingResult[] resultado = new BillingResult[1];
            // Both setup-finished and disconnected release the latch; after a disconnect,
            // resultado[0] stays null, which codigo maps to ERROR.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    resultado[0] = billingResult;
                    latch.countDown();
                }

                @Override
                public void onBillingServiceDisconnected() {
                    latch.countDown();
                }
            });
            aguardar(latch);
            Log.d(TAG, "conectar(), resultado: " + codigo(resultado[0]));
            // A timeout also leaves resultado[0] null, so disconnect, timeout and non-OK setup all
            // return false.
            return ok(resultado[0]) && billingClient.isReady();
        }

        /**
         * Só compras no estado PURCHASED entram no inventário; pendentes não liberam nada.
         */
        boolean consultarCompras(Inventory inventory) {
            final CountDownLatch latch = new CountDownLatch(1);
            final BillingResult[] resultado = new BillingResult[1];
            final List<Purchase> compras = new ArrayList<>();
            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                    resultado[0] = billingResult;
                    if (list != null) compras.addAll(list);
                    latch.countDown();
                }
            });
            // False on timeout or a non-OK code; in that case the inventory is left untouched.
            if (!aguardar(latch) || !ok(resultado[0])) return false;
            for (Purchase purchase : compras) {
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
                // Each SKU of a purchase maps to the same Purchase object.
                for (String sku : purchase.getSkus()) inventory.compras.put(sku, purchase);
            }
            return true;
        }

        boolean consultarSkuDetails(final List<String> skus, Inventory inventory) {
            final CountDownLatch latch = new CountDownLatch(1);
            final BillingResult[] resultado = new BillingResult[1];
            final List<SkuDetails> detalhes = new ArrayList<>();
            SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus)
                    .setType(BillingClient.SkuType.INAPP).build();
            billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                    resultado[0] = billingResult;
                    if (list != null) detalhes.addAll(list);
                    latch.countDown();
                }
            });
            if (!aguardar(latch) || !ok(resultado[0])) return false;
            // Fewer details than requested are only logged: the missing SKUs have no entry, and
            // getSkuDetails returns null for them.
            if (detalhes.size() != skus.size())
                Log.d(TAG, "consultarSkuDetails(): pedidos " + skus.size() + ", recebidos " + detalhes.size());
            for (SkuDetails skuDetails : detalhes) inventory.skuDetails.put(skuDetails.getSku(), skuDetails);
            return true;
        }

        boolean comprar(String sku, final Activity activity) {
            if (!conectar()) return false;

            // Uses the details from the last full refresh when they are present; otherwise queries
            // only this SKU.
            SkuDetails skuDetails = ultimosSkuDetails.get(sku);
            if (skuDetails == null) {
                Inventory inventory = new Inventory();
                if (!consultarSkuDetails(Collections.singletonList(sku), inventory)) return false;
                skuDetails = inventory.getSkuDetails(sku);
            }
            // A SKU the store does not return ends the purchase here with false.
            if (skuDetails == null) return false;

            final BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
            final CompraPendente compra = new CompraPendente();
            // Published before the flow opens so purchasesUpdatedListener can route its result to
            // this wait.
            compraPendente = compra;
            try {
                // launchBillingFlow deve ser chamado na thread da UI.
                postarUI(new Runnable() {
                    @Override
                    public void run() {
                        BillingResult resultado = billingClient.launchBillingFlow(activity, params);
                        // A flow that fails to open brings no purchase update, so the latch is
                        // released here with the error result.
                        if (!ok(resultado)) {
                            compra.billingResult = resultado;
                            compra.latch.countDown();
                        }
                    }
                });
                try {
                    // No timeout: the pipeline runs no other task until the flow reports back or
                    // the thread is interrupted.
                    compra.latch.await();
                } catch (InterruptedException e) {
                    return false;
                }
            } finally {
                // Cleared in finally so a later update outside any flow is not handed to a wait
                // that has already finished.
                compraPendente = null;
            }

            int codigo = codigo(compra.billingResult);
            // Already owning the item counts as success, with no purchase to acknowledge.
            if (codigo == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) return true;
            if (codigo != BillingClient.BillingResponseCode.OK || compra.purchases == null) return false;

            boolean comprou = false;
            for (Purchase purchase : compra.purchases) {
                // Only a PURCHASED purchase that contains this SKU counts; a PENDING one leaves
                // comprou false.
                if (purchase.getSkus().contains(sku) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    reconhecerSeNecessario(purchase);
                    comprou = true;
                }
            }
            return comprou;
        }

        /**
         * Compras não reconhecidas em 3 dias são reembolsadas pelo Google Play.
         */
        void reconhecerSeNecessario(Purchase purchase) {
            // Already acknowledged purchases return at once. Otherwise it waits up to the timeout
            // and only logs the code, so a failed acknowledgement is tried again on the next
            // atualizarSituacaoInApps.
            if (purchase.isAcknowledged()) return;
            final CountDownLatch latch = new CountDownLatch(1);
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken()).build(), new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    Log.d(TAG, "onAcknowledgePurchaseResponse(): " + codigo(billingResult));
                    latch.countDown();
                }
            });
            aguardar(latch);
        }

        /**
         * True only when the reply arrives within the timeout and is OK.
         */
        boolean consumir(Purchase purchase) {
            final CountDownLatch latch = new CountDownLatch(1);
            final BillingResult[] resultado = new BillingResult[1];
            billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                    new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                            resultado[0] = billingResult;
                            latch.countDown();
                        }
                    });
            return aguardar(latch) && ok(resultado[0]);
        }

        /**
         * Restores the interrupt flag so the run loop's next take() throws and the loop exits.
         */
        boolean aguardar(CountDownLatch latch) {
            try {
                return latch.await(TIMEOUT_RESPOSTA_BILLING_MS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }

        /**
         * Every listener callback and every UI-side cache write goes through here, which keeps
         * skusCompradosCache on the handler's thread.
         */
        void postarUI(Runnable runnable) {
            handlerUI.post(runnable);
        }
    }

    /**
     * Resultado de uma consulta ao Google Play: compras (por SKU) e detalhes (preço etc.).
     */
    public static class Inventory {
        /**
         * A purchase with several SKUs is stored once under each SKU.
         */
        final Map<String, Purchase> compras = new HashMap<>();
        final Map<String, SkuDetails> skuDetails = new HashMap<>();

        public SkuDetails getSkuDetails(String sku) {
            return skuDetails.get(sku);
        }

        public boolean temCompra(String sku) {
            return compras.containsKey(sku);
        }

        @Override
        public String toString() {
            return "Inventory{compras=" + compras.keySet() + ", skuDetails=" + skuDetails.keySet() + "}";
        }
    }

    /**
     * Lista das URLs de onde baixar cada banco de sons; ver {@link GeradorJSonUrlBancos}.
     */
    public static class ListaUrlsBancos {
        public int versao;
        public List<UrlsBancos> urlsBancos;

        /**
         * Linear search that returns the first entry with that subIdSku; no match, or a null
         * urlsBancos list, gives null.
         */
        public UrlsBancos getBySubIdSku(String subIdSku) {
            if (urlsBancos != null) {
                for (UrlsBancos u : urlsBancos) {
                    if (u.subIdSku.equals(subIdSku)) return u;
                }
            }
            return null;
        }
    }

    public static class UrlsBancos {
        public String subIdSku;
        /**
         * Replaced wholesale by getListaUrlsBancos when a base URL is set.
         */
        public List<String> urls;

        public UrlsBancos(String subIdSku, List<String> urls) {
            this.subIdSku = subIdSku;
            this.urls = urls;
        }
    }

    /**
     * Download de um arquivo único com vários bancos: ao terminar com sucesso separa os bancos
     * nos caminhos de cada registro e apaga o arquivo único.
     */
    public static class DownloadListenerBaixarBundleArquivoUnico extends ObvaVoActivity.DownloadListenerComDialog {
        public final String caminhoArquivoUnico;

        public DownloadListenerBaixarBundleArquivoUnico(GerenciadorDownload.ItemDownload itemDownload, String caminhoArquivoUnico) {
            super(itemDownload);
            this.caminhoArquivoUnico = caminhoArquivoUnico;
        }

        @Override
        public void onDownloadTerminado(GerenciadorDownload.StatusDownload statusDownload) {
            // The superclass handles the dialog first; only a successful download starts
            // splitting.
            super.onDownloadTerminado(statusDownload);
            if (statusDownload.isSuccess()) separarBancos();
        }

        void separarBancos() {
            final File arquivoUnico = new File(caminhoArquivoUnico);
            // Splitting runs on its own thread, off the UI.
            new Thread("SepararBancosArquivoUnico") {
                @Override
                public void run() {
                    try {
                        Decoder.splitBancos(arquivoUnico, null);
                        // The bundle is deleted only after splitBancos returns without
                        // IOException; on failure it stays on disk and the UI is not refreshed.
                        arquivoUnico.delete();
                    } catch (IOException e) {
                        Log.e(TAG, "falha ao separar " + caminhoArquivoUnico, e);
                        return;
                    }
                    // The refresh runs on the activity's UI thread and is skipped when there is no
                    // activity.
                    final ObvaVoActivity aa = ObvaVoActivity.thiz;
                    if (aa == null) return;
                    aa.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            aa.gl.atualizarUIRefletirSituacaoInApps(false, true, true);
                        }
                    });
                }
            }.start();
        }
    }
}
