/*
 * Queues file downloads through Android's DownloadManager after a storage-write permission flow.
 * Each download is tracked as an ItemDownload keyed by its download id and stored as JSON in a
 * private SharedPreferences file, so it can be restored later. One monitor thread polls the
 * tracked downloads every second and posts start, progress and finish callbacks through the UI
 * handler. A download that ends without success, or still has zero progress a minute after it was
 * queued, is dropped and queued again with another URL from its list, Google Drive links first,
 * until the list is empty. The itens map is shared by callers and the monitor thread and is
 * guarded by locking on the map itself. onStop halts monitoring, and onStart rebuilds the tracked
 * downloads from the preferences.
 */
package com.obvavo.app.inappbilling.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.Registro;
import com.obvavo.app.util.Util;
import com.obvavo.free.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class GerenciadorDownload {

    /**
     * Name of the private SharedPreferences file. Each entry's key is the download id as a decimal
     * string, and its value is the item's JSON.
     */
    public static final String DOWNLOADS_PREFERENCES_NAMES = "downloadsprefs";

    /**
     * Tempo em ms para dar timeout no download.
     */
    public static final int TIME_OUT_DEFAULT =  60 * 1000;


    /**
     * Tempo em ms entre as verificações de status do download feitas pela thread de monitoração.
     */
    static final long TEMPO_ENTRE_CHECK_STATUS_DOWNLOAD = 1000l;

    /**
     * ID do arquivo único de samples do acordeon.
     */
    public static final int ID_ARQUIVO_UNICO_SAMPLES_ACORDEON = 1;

    /**
     * ID do arquivo único de samples orquestrais.
     */
    public static final int ID_ARQUIVO_UNICO_SAMPLES_ORQUESTRAL = 2;


    /**
     * ID do arquivo único com todos os samples.
     */
    public static final int ID_ARQUIVO_UNICO_SAMPLES_TODOS = 3;




    /**
     * Current monitor thread, or null once its loop has ended. It is replaced under the lock on
     * this manager, in checkIniciarThreadMonitora and at the end of run.
     */
    private ThreadMonitoraDownload threadMonitoraDownload;

    private DownloadManager downloadManager;
    /**
     * Every listener callback is posted through this handler, so listeners run on the handler's
     * thread and never on the monitor thread.
     */
    private Handler handlerUIThread;

    /**
     * Acessado por várias threads, sincronizar sobre o próprio mapa.
     * <Download ID, Download Object>
     */
    public final HashMap<Long, ItemDownload> itens;

    /**
     * Holds one entry per download that has been queued and not yet finished. This lets onStart
     * find downloads that were still in progress after the process stopped.
     */
    public SharedPreferences downloadsPreferences;

    /**
     * Opens the preferences from ctx, but takes the system DownloadManager from Util.aa() rather
     * than from ctx.
     */
    public GerenciadorDownload(Context ctx, Handler handlerUIThread) {
        this.handlerUIThread = handlerUIThread;
        itens = new HashMap<>();
        downloadsPreferences = ctx.getSharedPreferences(DOWNLOADS_PREFERENCES_NAMES, Context.MODE_PRIVATE);
        downloadManager = (DownloadManager) Util.aa().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     *
     * @param tit título geral do download. Mais acima que msg.
     * @param msg mensagem geral do download. Mais abaixo que tit.
     * @param tituloNotif título para notificação de download.
     */
    public void baixarArquivo(final String urlDownload, final List<String> urls, final File arquivoDestino, final String tit,
                              final String msg, final String idSku, final String tituloNotif, final int idCategoriaDownload,
                              final GerenciadorDownloadListener listener, final PermissaoDownloadItemListener permissaoDownloadItemListener) {
        // Nothing is enqueued until the permission flow calls back. If permission is denied, no
        // DownloadManager request or ItemDownload is ever created.
        Util.log("baixarArquivo(), urlDownload: " + urlDownload + ", arquivoDestino: " + arquivoDestino + ", tituloNotif: " + tituloNotif);

        //solicitar permissao de escrever armazenamento
        Util.iniciarFluxoSolicitarPermissao( "android.permission.WRITE_EXTERNAL_STORAGE", R.string.msgEducativaSolicitarEscreverArmazenamentoBaixarRegistros, ObvaVoActivity.TipoExibirMensagemEducativa.FORCAR_EXIBIR
                , R.string.msgAvisoExtraPermitirEscreverArmazenamentoBaixarRegistros, R.string.msgSnackbarAcessoNegadoBaixarRegistros, R.string.msgSnackbarAcessoNegadoActionConfiguracoesDevice
                , new Util.SolicitarPermissaoListener() {
                    @Override
                    public void onLiberada() {
                        // Runs only after the write permission is granted. It builds the request,
                        // enqueues it, records and persists the item, and makes sure the monitor
                        // thread is running.
                        Uri uriDownloadParse = Uri.parse(urlDownload);
                        Util.log("onLiberada(), uriDownloadParse: " + uriDownloadParse);
                        DownloadManager.Request request = new DownloadManager.Request(uriDownloadParse);
                        request.setTitle(tituloNotif);
                        // The download is hidden from the system downloads list. Progress is
                        // reported only through this class's listeners.
                        request.setVisibleInDownloadsUi(false);
                        Util.log("aqui gola 1");
                        // The parent directories are created before the destination URI is set, so
                        // DownloadManager can write to arquivoDestino.
                        arquivoDestino.getParentFile().mkdirs();
                        Util.log("arquivoDestino.parent: " + arquivoDestino.getParentFile() + ", exists: " + arquivoDestino.getParentFile().exists());
                        Uri uriDestFile = Uri.fromFile(arquivoDestino);
                        Util.log("uriDestFile: " + uriDestFile);
                        request.setDestinationUri(uriDestFile);
                        Util.log("aqui gola 1.5, downloadManager: " + downloadManager + ", request: " + request);

                        //enfileira download
                        long idDownload = downloadManager.enqueue(request);

                        Util.log("aqui gola 2");

                        //cria item download
                        ItemDownload itemDownload = new ItemDownload(idDownload, System.currentTimeMillis(), idCategoriaDownload, tit, msg, urlDownload, urls, idSku, listener);

                        Util.log("aqui gola 3");

                        //salva item download
                        synchronized (itens) {
                            itens.put(idDownload, itemDownload);
                        }

                        // The item is persisted right away, so onStart can find it again if the
                        // process stops before the download finishes.
                        salvarDownloadPref(itemDownload);

                        Util.log("aqui gola 4");

                        //inicia a thread de monitoração de download se não estiver rodando
                        checkIniciarThreadMonitora();

                        Util.log("aqui gola");



                        // The new ItemDownload is passed back. The monitor's retry path uses it to
                        // learn the replacement download id.
                        if (permissaoDownloadItemListener != null) {
                            permissaoDownloadItemListener.onPermissaoConcedidaItemDownload(itemDownload);
                        }
                    }

                    @Override
                    public void onNegada() {
                        Util.log("onNegada()");
                        if (permissaoDownloadItemListener != null) {
                            permissaoDownloadItemListener.onPermissaoNegadaItemDownload();
                        }
                    }
                });
    }

    /**
     * Removes the download from DownloadManager, drops it from itens and notifies its listener
     * with CANCELADO. Any exception, for example from an id that is not tracked, is caught and
     * only printed.
     */
    public void cancelarDownload(long idDonwload) {
        try {
            downloadManager.remove(idDonwload);

            //remove da lista de objetos download, chama listener cancelado
            synchronized (itens) {
                ItemDownload itemDownload = itens.remove(idDonwload);
                dispatchOnDownloadTerminado(itemDownload.listener, StatusDownload.CANCELADO);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on this manager, like the end of ThreadMonitoraDownload.run. A finished thread
     * can then clear the field without racing against a new thread being started here.
     */
    synchronized void checkIniciarThreadMonitora() {
        if (threadMonitoraDownload == null || !threadMonitoraDownload.executando) {
            threadMonitoraDownload = new ThreadMonitoraDownload();
            // The flag is set before start(), so a second call made before run() begins sees a
            // running thread and does not start another.
            threadMonitoraDownload.executando = true;
            threadMonitoraDownload.start();
        }
    }

    /**
     * Plain substring test on the whole URL, with no parsing. A null URL throws a
     * NullPointerException.
     */
    public static boolean isGoogleDriveUrl(String urlDownload) {
        return urlDownload.contains("drive.google");
    }

    public static boolean isAmazonUrl(String urlDownload) {
        return urlDownload.contains("amazonaws");
    }

    /**
     * Sorteia uma URL do Google Drive e a remove de urls; sem URL do Google Drive, sorteia entre as demais
     * (Amazon S3 ou a URL base configurada no InAppManager). Retorna null se urls estiver vazia.
     * @param urls
     * @return
     */
    public static String getRandomAndRemoveUrlPrioridadeGDrive(List<String> urls) {
        String urlRetorno = null;

        if (!urls.isEmpty()) {
            List<String> gdriveUrls = new ArrayList<>();
            List<String> amazonUrls = new ArrayList<>();
            for (String url : urls) {
                if (isGoogleDriveUrl(url)) {
                    gdriveUrls.add(url);
                } else {
                    amazonUrls.add(url);
                }
            }

            //sorteia entre as URLs do Google Drive, senão entre as demais
            urlRetorno = getRandomAndRemoveUrl(gdriveUrls);
            if (urlRetorno == null)
                urlRetorno = getRandomAndRemoveUrl(amazonUrls);

            //remove a URL sorteada da lista original
            if (urlRetorno != null)
                urls.remove(urlRetorno);
        }


        return urlRetorno;
    }

    /**
     * Only Drive URLs are rewritten, through obterLinkDiretoGoogleDrive. Null and other URLs are
     * returned unchanged.
     */
    public static String getParseUrl(String urlInicial) {
        String urlFinal;

        if (urlInicial != null && isGoogleDriveUrl(urlInicial)) {
            urlFinal = obterLinkDiretoGoogleDrive(urlInicial);

        } else {
            urlFinal = urlInicial;
        }

        return urlFinal;
    }

    /**
     * Transforma link tipo "https://drive.google.com/file/d/ID/view?usp=sharing" em
     * link direto "https://drive.google.com/uc?export=download&id=ID"
     * @param urlGDrive
     * @return
     */
    public static String obterLinkDiretoGoogleDrive(String urlGDrive) {
        String urlLinkDireto;


        if (urlGDrive != null && isGoogleDriveUrl(urlGDrive) && urlGDrive.contains("usp=sharing")) {
            String idGoogleDrive = urlGDrive.substring(urlGDrive.indexOf("/d/") + 3, urlGDrive.lastIndexOf('/'));
            urlLinkDireto = gerarLinkDiretoGoogleDriveById(idGoogleDrive);
        } else {
            urlLinkDireto = urlGDrive;
        }


        return urlLinkDireto;
    }

    public static String gerarLinkDiretoGoogleDriveById(String idGoogleDrive) {
        return "https://drive.google.com/uc?export=download&id=" + idGoogleDrive;
    }



    /**
     * Picks a uniform random index and removes that element, so the caller's list shrinks by one.
     * An empty list returns null and is left unchanged.
     */
    public static String getRandomAndRemoveUrl(List<String> urls) {
        String urlRetorno = null;

        if (!urls.isEmpty()) {
            int idx = new Random().nextInt(urls.size());
            urlRetorno = urls.remove(idx);
        }

        return urlRetorno;
    }

    /**
     * True while any download is tracked in itens, whatever its current DownloadManager status.
     */
    public boolean estaBaixando() {
        synchronized (itens) {
            return !itens.isEmpty();
        }
    }

    /**
     * Looks up the tracked item for idSku and asks DownloadManager for its status. When no item is
     * tracked, the result is NAO_HA_DOWNLOAD, which is not pending or running.
     */
    public boolean estaBaixandoIdSku(String idSku) {
        return checarStatusDownload(idSku).isPendingOrRunning();
    }

    public boolean estaBaixandoBundleRegistros() {
        // True if any of the three bundle SKU ids has a tracked download that is pending or
        // running.
        return estaBaixandoIdSku("todosinapps") || estaBaixandoIdSku("pacote.todossonsteclado.1") || estaBaixandoIdSku("pacote.todosregistrosorquestrais.1");
    }

    public class StatusDownloadObj {
        public StatusDownload statusDownload;
        public int reason;
    }

    /**
     * The SKU is mapped to a download id through the tracked items only. A download that is not in
     * itens reports NAO_HA_DOWNLOAD.
     */
    public StatusDownload checarStatusDownload(String idSku) {
        StatusDownload statusDownload = StatusDownload.NAO_HA_DOWNLOAD;

        ItemDownload itemDownload = findItemDownloadByIdSku(idSku);
        if (itemDownload != null)
            statusDownload = checarStatusDownload(itemDownload.idDownload);

        return statusDownload;
    }

    /**
     * Maps the DownloadManager status column to StatusDownload. A null cursor or an id that
     * DownloadManager does not know yields NAO_HA_DOWNLOAD.
     */
    public StatusDownload checarStatusDownload(long idDownload) {
        StatusDownload statusDownload = StatusDownload.NAO_HA_DOWNLOAD;
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(idDownload);

        Cursor cursor = downloadManager.query(query);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                switch (status) {
                    case DownloadManager.STATUS_FAILED:
                        statusDownload = StatusDownload.TERMINOU_FALHA;
                        // The reason is stored on the TERMINOU_FALHA enum constant itself, so
                        // every holder of that constant sees the reason from the most recent
                        // failure read here.
                        statusDownload.reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                        // Only an insufficient-space failure shows a user message. The Toast is
                        // posted to the activity's UI thread because this method runs on the
                        // monitor thread.
                        if (statusDownload.reason == DownloadManager.ERROR_INSUFFICIENT_SPACE && Util.aa() != null) {
                            Util.aa().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(Util.aa(), R.string.erroEspacoInsuficienteBaixar, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        break;
                    case DownloadManager.STATUS_PAUSED:
                        // A paused download counts as RUNNING, so the monitor keeps tracking it
                        // and does not treat it as finished.
                        statusDownload = StatusDownload.RUNNING;
                        break;
                    case DownloadManager.STATUS_PENDING:
                        statusDownload = StatusDownload.PENDING;
                        break;
                    case DownloadManager.STATUS_RUNNING:
                        statusDownload = StatusDownload.RUNNING;
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        statusDownload = StatusDownload.TERMINOU_SUCESSO;
                        break;
                    default:
                        // An unrecognized status counts as a failure, which sends the item down
                        // the monitor's retry path.
                        statusDownload = StatusDownload.TERMINOU_FALHA;
                        break;
                }

            }
            cursor.close();
        }

        return statusDownload;
    }

    public float checarProgressDownload(String idSku) {
        // -1 means no download is tracked for this SKU. 0 means a download is tracked but its
        // total size is still unknown.
        float progress = -1;

        ItemDownload itemDownload = findItemDownloadByIdSku(idSku);
        if (itemDownload != null)
            progress = checarProgressDownload(itemDownload );

        return progress;
    }

    /**
     * Linear search under the itens lock that returns the first item whose idSku matches.
     */
    ItemDownload findItemDownloadByIdSku(String idSku) {
        synchronized (itens) {
            for (ItemDownload itemDownload : itens.values()) {
                if (itemDownload.idSku.equals(idSku)) {
                    return itemDownload;
                }
            }
        }

        return null;
    }

    /**
     * Returns downloaded bytes divided by total bytes. Example: 3,450,000 of 10,000,000 gives
     * 0.345. If neither DownloadManager nor inAppManager knows the total (-1), the result stays 0.
     */
    public float checarProgressDownload(ItemDownload itemDownload) {
        float progress = 0;
        long idDownload = itemDownload.idDownload;

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(idDownload);

        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            int bytesDownloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            int bytesTotal = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));


            if (bytesTotal == -1) {
                //tamanho total desconhecido pelo DownloadManager, usa o tamanho informado pelo inAppManager
                bytesTotal = (int) Util.aa().inAppManager.getTamDownloadBytes(itemDownload.idSku);
            }

            if (bytesTotal != -1) {
                progress = (float)bytesDownloaded / (float)bytesTotal;
            }
        }
        cursor.close();

        return progress;
    }

    /**
     * Posts the one-time start callback. The caller sets listener.chamouDownloadIniciado first, so
     * later polls send updates instead.
     */
    private void dispatchOnDownloadInciado(final GerenciadorDownloadListener listener) {
        if (listener != null) {
            handlerUIThread.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadInciado();
                }
            });

        }
    }

    public void dispatchOnDownloadUpdate(final GerenciadorDownloadListener listener, final float progress) {
        if (listener != null) {
            handlerUIThread.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadUpdate(progress);
                }
            });
        }
    }

    /**
     * Writes the item's JSON under its id key, replacing any earlier entry for the same id.
     */
    public void salvarDownloadPref(ItemDownload itemDownload) {
        Util.salvarPref(itemDownload.getKeyPref(), itemDownload.gerarStrPref(), downloadsPreferences);
    }

    private void dispatchOnDownloadTerminado(final GerenciadorDownloadListener listener, final StatusDownload statusDownload) {
        if (listener != null) {
            handlerUIThread.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadTerminado(statusDownload);
                }
            });
        }
    }

    /**
     * The flag only stops the loop. The thread exits after its current sleep, or after its current
     * pass over itens, without being interrupted. Preferences are left as they are, so onStart can
     * restore the downloads.
     */
    public void onStop() {
        if (threadMonitoraDownload != null) {
            threadMonitoraDownload.executando = false;

            synchronized (itens) {
                itens.clear();
            }


            //limpar itens do dialog
            Util.aa().dialogDownload.removerTodosItessDownload();
        }
    }

    /**
     * Each preference key must be a download id produced by gerarKeyPref, because it goes straight
     * into Long.parseLong.
     */
    public void onStart() {
        //restaura os downloads salvos nas prefs que ainda estão pendentes ou rodando e remove os demais das prefs

        for (String keyStr : downloadsPreferences.getAll().keySet()) {
            long idDownload = Long.parseLong(keyStr);
            StatusDownload statusDownload = checarStatusDownload(idDownload);
            if (statusDownload.isPendingOrRunning()) {
                String valueStr = downloadsPreferences.getString(keyStr, "");
                // The parsed item gets a new listener built from its category, with
                // chamouDownloadIniciado false. The monitor therefore fires onDownloadInciado
                // again for each restored download.
                ItemDownload registro = ItemDownload.parse(valueStr);
                itens.put(registro.idDownload, registro);
            } else {
                // Downloads that have finished, failed or are unknown to DownloadManager are
                // dropped from the preferences and not restored.
                String keyPref = ItemDownload.gerarKeyPref(idDownload);
                Util.deletarPref(keyPref, downloadsPreferences);
            }
        }

        // The monitor is started before the dialog rows are added, and only once for all restored
        // items.
        checkIniciarThreadMonitora();

        synchronized (itens) {
            for (ItemDownload itemDownload : itens.values()) {
                Util.aa().dialogDownload.adicionarDownload(itemDownload.tit, null, itemDownload.msg, itemDownload.urlAtual, itemDownload.idDownload);
            }
        }
    }

    private boolean downloadTimeout(ItemDownload download) {

        return false;
    }

    /**
     * Monitora os downloads em andamento, notificando os listeners e reenfileirando com a próxima URL alternativa os downloads que falharam ou deram timeout.
     */
    public class ThreadMonitoraDownload extends Thread {

        public volatile boolean executando;

        public ThreadMonitoraDownload() {
            executando = false;
        }

        @Override
        public void run() {
            executando = true;
            List<Long> idsTerminadosParaRemover = new ArrayList<>();
            List<ItemDownload> itensTimeout = new ArrayList<>();
            // Each pass runs under the itens lock. The map is read through an iterator, and
            // changes are collected in the two local lists and applied after the iteration ends.
            while (executando) {
                synchronized (itens) {
                    Iterator<Map.Entry<Long, ItemDownload>> it = itens.entrySet().iterator();

                    while (it.hasNext()) {
                        Map.Entry<Long, ItemDownload> entry = it.next();
                        long idDownload = entry.getKey();
                        ItemDownload itemDownload = entry.getValue();
                        GerenciadorDownloadListener listener = itemDownload.listener;

                        StatusDownload statusDownload = checarStatusDownload(idDownload);
                        if (statusDownload.isPendingOrRunning()) {
                            //dispatch onDownloadInciado caso seja o download iniciando, dispatch de onDownloadUpdate caso estiver baixando
                            float downloadProgress = checarProgressDownload(itemDownload);
                            // The first poll that sees a pending or running status fires the start
                            // callback only. Every later poll fires an update with the current
                            // progress.
                            if (listener.chamouDownloadIniciado) {
                                dispatchOnDownloadUpdate(listener, downloadProgress);
                            } else {
                                listener.chamouDownloadIniciado = true;
                                dispatchOnDownloadInciado(listener);
                            }

                            //TIME_OUT
                            if (downloadProgress == 0 && itemDownload.tsEnfileirado + TIME_OUT_DEFAULT - System.currentTimeMillis() < 0) {
                                itensTimeout.add(itemDownload);
                                downloadManager.remove(idDownload);

                                // A null listener means the item's listener is not told about this
                                // failed attempt. It hears only the final result after all URLs
                                // have been tried.
                                downloadTerminou(idDownload, null, statusDownload, idsTerminadosParaRemover);
                                Util.aa().gerenciadorAnalytics.logDownloadTerminado(itemDownload.urlAtual, itemDownload.idSku, false, idDownload, getTentativaNumeroFirebase(itemDownload));
                            }

                        } else {
                            //progresso completo é considerado sucesso mesmo que o status não seja de sucesso
                            if (checarProgressDownload(itemDownload) == 1) statusDownload = StatusDownload.TERMINOU_SUCESSO;

                            if (statusDownload.equals(StatusDownload.TERMINOU_SUCESSO)) {
                                downloadTerminou(idDownload, listener, statusDownload,  idsTerminadosParaRemover);
                                Util.aa().gerenciadorAnalytics.logDownloadTerminado(itemDownload.urlAtual, itemDownload.idSku, true, idDownload, getTentativaNumeroFirebase(itemDownload));
                            } else {
                                // A non-success ending is treated like a timeout: the item is
                                // queued for a retry with the next URL below.
                                itensTimeout.add(itemDownload);
                                downloadTerminou(idDownload, null, statusDownload, idsTerminadosParaRemover);
                                Util.aa().gerenciadorAnalytics.logDownloadTerminado(itemDownload.urlAtual, itemDownload.idSku, false, idDownload, getTentativaNumeroFirebase(itemDownload));
                            }

                        }

                    }

                    //remove download terminados
                    for (long idDonwload : idsTerminadosParaRemover) {
                        // Removal happens here, after the iterator has finished, so the entry set
                        // is not changed while it is being walked.
                        itens.remove(idDonwload);
                    }
                    idsTerminadosParaRemover.clear();

                    //itens timeout recebem as próximas url ou chamar dispatchOnDownloadTerminado() para indicar que todas falharam
                    for (final ItemDownload itemDownloadTimeout : itensTimeout) {
                        // Takes the next URL from the same list object the item holds. Each retry
                        // consumes one alternative, and the new item shares that list.
                        final String proxUrl = getRandomAndRemoveUrlPrioridadeGDrive(itemDownloadTimeout.urls);
                        if (proxUrl != null) {
                            Registro registro = Util.aa().soundBank.registros.get(itemDownloadTimeout.idSku);
                            // The retry writes to the registry's path for this SKU, not to the
                            // original arquivoDestino, and reuses tit as the notification title.
                            File filePrincipal = new File(registro.gerarCaminho(registro.subInApp.fixo));
                            baixarArquivo(proxUrl, itemDownloadTimeout.urls, filePrincipal, itemDownloadTimeout.tit, itemDownloadTimeout.msg, itemDownloadTimeout.idSku, itemDownloadTimeout.tit, itemDownloadTimeout.idCategoriaDownload, itemDownloadTimeout.listener, new PermissaoDownloadItemListener() {
                                @Override
                                public void onPermissaoConcedidaItemDownload(ItemDownload novoItemDownload) {
                                    int tentativaPositionFirebase = getTentativaNumeroFirebase(itemDownloadTimeout);
                                    Util.aa().gerenciadorAnalytics.logTentativaInicioDownload(proxUrl, novoItemDownload.idSku, novoItemDownload.idDownload, tentativaPositionFirebase);

                                    //atualiza o item do dialog Download com o novo download id
                                    Util.aa().dialogDownload.getItemDownloadByIdDownload(itemDownloadTimeout.idDownload).idDownload = novoItemDownload.idDownload;
                                }

                                @Override
                                public void onPermissaoNegadaItemDownload() {

                                }
                            });
                        } else {
                            // The id was already added to the removal list when the failure was
                            // detected, so null is passed here. This call only notifies the
                            // listener and deletes the preference again.
                            downloadTerminou(itemDownloadTimeout.idDownload, itemDownloadTimeout.listener, StatusDownload.TODOS_LINKS_FALHARAM, null);
                            Util.aa().gerenciadorAnalytics.logTodasUrlsFalharam(itemDownloadTimeout.idSku);
                        }
                    }
                    itensTimeout.clear();

                    // The thread ends as soon as nothing is tracked. A later baixarArquivo or
                    // onStart starts a new one through checkIniciarThreadMonitora.
                    if (itens.isEmpty()) {
                        executando = false;
                        break;
                    }


                }

                try {
                    sleep(TEMPO_ENTRE_CHECK_STATUS_DOWNLOAD);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }


            synchronized (GerenciadorDownload.this) {
                // The field is cleared only if it still points to this thread. A newer thread
                // started after executando became false is kept.
                if (threadMonitoraDownload == this)
                    threadMonitoraDownload = null;
            }
        }

        /**
         * Derives the attempt index from how many of the SKU's registered URLs are still unused.
         * Example: 4 registered URLs and 2 left in the item's list give |2 - 4| - 1 = 1.
         */
        int getTentativaNumeroFirebase(ItemDownload itemDownload) {
            List<String> listaUrlsRegistro = new ArrayList<>(Util.aa().inAppManager.getListaUrlsBancos().getBySubIdSku(itemDownload.idSku).urls);

            //número da tentativa registrado no firebase, calculado pelas urls já consumidas
            int tentativaNumeroFirebase = Math.abs(itemDownload.urls.size() - listaUrlsRegistro.size() ) - 1;
            return tentativaNumeroFirebase;
        }

        void downloadTerminou(long idDownload, GerenciadorDownloadListener listener, StatusDownload statusDownload, List<Long> idsTerminadosParaRemover) {
            // Every ending goes through here. It notifies the listener (skipped when null), marks
            // the id for removal when a list is given, and deletes the preference so onStart will
            // not restore the download.
            dispatchOnDownloadTerminado(listener, statusDownload);

            //remove nas listas itens e na fila PREFS
            if (idsTerminadosParaRemover != null)
                idsTerminadosParaRemover.add(idDownload);
            // String.valueOf produces the same key format as ItemDownload.gerarKeyPref.
            Util.deletarPref(String.valueOf(idDownload), downloadsPreferences);
            Util.printPrefs(downloadsPreferences);
        }
    }

    public interface PermissaoDownloadItemListener {
        void onPermissaoConcedidaItemDownload(ItemDownload novoItemDownload);

        void onPermissaoNegadaItemDownload();
    }

    /**
     * Status de um download. reason guarda o motivo da falha informado pelo DownloadManager.
     */
    public enum StatusDownload {
        NAO_HA_DOWNLOAD,
        PENDING, RUNNING, TERMINOU_SUCESSO, TERMINOU_FALHA, CANCELADO, TIME_OUT, TODOS_LINKS_FALHARAM;
        /**
         * Starts at -99999 and is overwritten only by checarStatusDownload when a DownloadManager
         * failure is read.
         */
        public int reason;

        StatusDownload() {
            reason = -99999;
        }

        public boolean isPendingOrRunning() {
            return equals(PENDING) || equals(RUNNING);
        }

        public boolean isSuccess() {
            return equals(TERMINOU_SUCESSO);
        }
    }

    public static abstract class GerenciadorDownloadListener {
        /**
         * Set by the monitor when onDownloadInciado is dispatched. It is not persisted, so a
         * listener recreated after a restart starts out false.
         */
        public boolean chamouDownloadIniciado;
        /**
         * Points to the item most recently built with this listener. On a retry, the ItemDownload
         * constructor moves it to the new item.
         */
        public ItemDownload itemDownload;

        public GerenciadorDownloadListener(ItemDownload itemDownload) {
            this.itemDownload = itemDownload;
        }

        /**
         * Chamado apenas uma vez quando o download é inicializado.
         *
         */
        public abstract void onDownloadInciado();

        /**
         * Chamado a cada verificação enquanto o download está em andamento.
         *
         * @param totalDownloadPercentProgressParaBaixar ex: 0.345 (34,5%)
         */
        public abstract void onDownloadUpdate(float totalDownloadPercentProgressParaBaixar);

        /**
         * Chamado ao final do download, com sucesso ou com falha.
         *
         * @param statusDownload
         */
        public abstract void onDownloadTerminado(StatusDownload statusDownload);
    }


    public static class ItemDownload {
        public long idDownload;
        public int idCategoriaDownload;
        public String tit;
        public String msg;
        public String urlAtual;
        public List<String> urls;
        public String idSku;
        public long tsEnfileirado;

        /**
         * Não é serializado; em parse() é recriado a partir de idCategoriaDownload.
         */
        public transient GerenciadorDownloadListener listener;

        /**
         * Links the listener back to this item. Because the same listener object is passed on each
         * retry, it always ends up pointing to the latest attempt.
         */
        public ItemDownload(long idDownload, long tsEnfileirado, int idCategoriaDownload, String tit, String msg, String urlAtual, List<String> urls, String idSku, GerenciadorDownloadListener listener) {
            this.idDownload = idDownload; this.idCategoriaDownload = idCategoriaDownload; this.tit = tit; this.msg = msg; this.urlAtual = urlAtual; this.urls = urls;
            this.idSku = idSku; this.listener = listener; this.tsEnfileirado = tsEnfileirado;
            if (listener != null)
                listener.itemDownload = this;
        }

        public static ItemDownload parse(String str) {
            // Fields come from the stored JSON, and the listener is then rebuilt from
            // idCategoriaDownload. A category with no listener yields null, and the next line then
            // throws.
            ItemDownload itemDownload = Util.fromJson(str, ItemDownload.class);
            itemDownload.listener = Util.aa().instanciarGerenciadorDownloadListenerByCategoria(itemDownload.idCategoriaDownload);
            itemDownload.listener.itemDownload = itemDownload;
            return itemDownload;
        }

        /**
         * The key is the decimal download id, which onStart turns back into a long with
         * Long.parseLong.
         */
        public static String gerarKeyPref(long idDownload) {
            return Long.toString(idDownload);
        }

        public String getKeyPref() {
            return gerarKeyPref(idDownload);
        }

        /**
         * Serializes this item to the JSON string that is stored in the preferences and read back
         * by parse.
         */
        public String gerarStrPref() {
            return Util.toJson(this);
        }

        @Override
        public String toString() {
            return gerarStrPref();
        }
    }
}
