/*
 * Loads sound samples into the shared SoundBank's SoundPool on a dedicated looper thread, so that
 * slow reads of sample banks stay off the caller's thread. Callers queue requests through
 * carregarSamplers, and each request runs as one message on that thread. The message filters out
 * keys already requested, decodes the bank once, and feeds the selected blocks to SoundPool. The
 * thread also unloads a region, resets the pool on polyphony changes and forwards SoundPool load
 * notifications. The key map and soundBank.soundMap are changed from work posted to that thread,
 * and the constructor blocks until the thread's Handler exists.
 */
package com.obvavo.app.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.widget.Toast;

import com.obvavo.app.Registro;
import com.obvavo.app.Registro.RegiaoRegistro;
import com.obvavo.app.media.SoundBank.ValorSoundMap;
import com.obvavo.app.media.codec.CodecUtil;
import com.obvavo.app.media.codec.Decoder;
import com.obvavo.app.util.Util;
import com.obvavo.free.R;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CarregadorSons {
    static final String		TAG				= "CarregadorSons";
    public Context			context			= null;
    public SoundBank		soundBank		= null;
    public CarregadorSonsPipelineThread carregadorSonsPipelineThread = null;

    /**
     * Posts the quit to the end of the queue, so work queued earlier still runs first, and
     * anything posted after it is discarded. The listener is cleared at once, so no further load
     * notifications are forwarded in the meantime.
     */
    public void release() {
        if (carregadorSonsPipelineThread != null) {
            carregadorSonsPipelineThread.carregadorSomPipelineListener = null;
            carregadorSonsPipelineThread.handlerFilaCarregamentos.post(new Runnable() {
                @Override
                public void run() {
                    Looper.myLooper().quit();
                }
            });
        }
    }

    /**
     * Listener para saber se carregou todas as tarefas pedidas para o {@link SoundBank#carregadorSons}.
     * Porem, saida de tarefa nestes listeners sera feita nao pela thread principal, mas sim pela threadCarregadorSonsPipeline.
     */
    public interface TarefaProcessadaListener {
        /**
         * Called on the pipeline thread once a request's blocks have been handed to
         * SoundPool.load; SoundPool reports decoding completion separately, through
         * CarregadorSomPipelineListener. When the request list is empty it is instead called at
         * once on the caller's thread.
         */
        void onTarefaProcessada();

        /**
         * Chamado quando ocorre um erro ao carregar os samples.
         */
        void onErro(Exception e);
    }

    /**
     * Listener so para saber as notificacoes do {@link SoundPool#setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener)}<br/><br/>
     */
    public interface CarregadorSomPipelineListener {
        void onSampleCarregado(int sampleId, int status);
    }

    /**
     * Thread da responsabilidade de carregar da Memoria para o SoundPool os sons
     */
    public class CarregadorSonsPipelineThread extends Thread {
        static final String TAG = "CarregadorSonsPipelineThread";

        /**
         * These what codes tag queued load messages by region, so descarregarSoundPool can drop a
         * region's pending loads with removeMessages.
         */
        public static final int MSG_WHAT_CARREGAR_TECLADO = 1;
        public static final int MSG_WHAT_CARREGAR_BAIXO_NOTAS = 2;
        public static final int MSG_WHAT_CARREGAR_BAIXO_ACORDES = 3;

        /**
         * Stays null until run() has prepared the looper; the constructor waits for
         * flagPipelineThreadPronta so that no caller posts to a null handler.
         */
        public Handler handlerFilaCarregamentos = null;

        /**
         * Um buraco de minhoca para nao se redundar o carregamento (lento) dos samplers
         */
        private HashMap<String, String> soundMapKeysSolicitados = new HashMap<>();

        /**
         * Read inside the SoundPool callback rather than captured, so setting it to null stops
         * forwarding even while the pool listener is still installed.
         */
        private CarregadorSomPipelineListener carregadorSomPipelineListener = null;
        public boolean flagPipelineThreadPronta = false;
        /**
         * Set to true when work is queued and reset by the idle handler in run() once the queue
         * drains.
         */
        public boolean carregando = false;

        /**
         * Pegar o what e se baseia pela regiao
         */
        public int getMsgWhatByRegiao(RegiaoRegistro regiao) {
            // Any region other than TECLADO or BAIXOS_NOTAS falls through to the chords code,
            // including values added to the enum later.
            if (regiao.equals(RegiaoRegistro.TECLADO))
                return MSG_WHAT_CARREGAR_TECLADO;
            else if (regiao.equals(RegiaoRegistro.BAIXOS_NOTAS))
                return MSG_WHAT_CARREGAR_BAIXO_NOTAS;
            else
                return MSG_WHAT_CARREGAR_BAIXO_ACORDES;
        }

        public boolean msgIgualRegiao(int msgWhat, RegiaoRegistro regiao) {
            // True only for the three exact pairs, for example MSG_WHAT_CARREGAR_BAIXO_NOTAS with
            // BAIXOS_NOTAS; a what code of 0 never matches.
            return  (msgWhat == MSG_WHAT_CARREGAR_TECLADO       && regiao.equals(RegiaoRegistro.TECLADO))
                    || (msgWhat == MSG_WHAT_CARREGAR_BAIXO_NOTAS    && regiao.equals(RegiaoRegistro.BAIXOS_NOTAS))
                    || (msgWhat == MSG_WHAT_CARREGAR_BAIXO_ACORDES  && regiao.equals(RegiaoRegistro.BAIXOS_ACORDES));
        }

        @Override
        public void run() {
            Looper.prepare();
            handlerFilaCarregamentos = new Handler();
            // Returning true keeps this idle handler registered, so it clears carregando every
            // time the queue empties, not just the first time.
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    carregando = false;
                    return true;
                }
            });
            flagPipelineThreadPronta = true;
            Looper.loop();
        }

        public void descarregarSoundPool(final int descarregarQuemWhat) {
            carregando = true;
            // Discards this region's load requests that have not started yet, so they cannot add
            // samples after the unload below has run.
            handlerFilaCarregamentos.removeMessages(descarregarQuemWhat);
            handlerFilaCarregamentos.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            // The keys are collected first and removed after the loop, because
                            // removing from soundMap while iterating its entry set would make the
                            // iterator fail.
                            soundBank.dumpSoundMap();
                            ArrayList<String> paraDescarregar = new ArrayList<>();
                            Set<Map.Entry<String, ValorSoundMap>> set = soundBank.soundMap.entrySet();
                            Iterator<Map.Entry<String, ValorSoundMap>> iterator = set.iterator();
                            while(iterator.hasNext()) {
                                Map.Entry<String, SoundBank.ValorSoundMap> entry = iterator.next();
                                ValorSoundMap valorSoundMap = entry.getValue();
                                if (msgIgualRegiao(descarregarQuemWhat, valorSoundMap.regiaoRegistro)) {
                                    soundBank.soundPool.unload(valorSoundMap.soundID);
                                    paraDescarregar.add(entry.getKey());
                                }
                            }
                            for (String elemento: paraDescarregar) {
                                // The key is also released from the dedupe map, so a later request
                                // for the same key loads it again instead of skipping it.
                                soundMapKeysSolicitados.remove(elemento); // buraco de minhoca
                                soundBank.soundMap.remove(elemento);
                            }
                        }
                    }
            );
        }

        /**
         * Troca a polifonia do SoundPool e recarrega todos os samples visiveis.
         * Enquanto isso sao bloqueados todos os toques do usuario e toda interface do ObvaVo.
         */
        public void atualizarPolifoniaSoundPool(int novaPolifonia) {
            // se o usuario trocou de polifonia, se sim altere, senao apenas enjoy
            if (soundBank.numPolifonia == novaPolifonia) {
                // Same polyphony: nothing is stopped, cleared or reloaded, and the UI is left
                // unlocked.
                return;
            }

            // From here until the keyboard listener fires, touches are refused and the dimming
            // overlay covers the UI; escurecerId identifies which overlay to dismiss later.
            Toast.makeText(Util.aa(), R.string.msgAtualizandoPolifonia, Toast.LENGTH_LONG).show();
            // trava para bloquear os toques durante o recarregamento
            Util.aa().toquesPermitidos = false;

            // desativa toda interface do usuario
            final long escurecerId =  Util.aa().exibirRlEscurecer(true, -1L);

            // retornando chamada para depois de recarregar
            TarefaProcessadaListener carregarTodoSoundPoolListener = new TarefaProcessadaListener() {
                @Override
                public void onTarefaProcessada() {
                    // Listener callbacks run on the pipeline thread, so touch re-enabling and
                    // overlay removal are posted to the UI through rlRootGlobal.
                    Util.aa().rlRootGlobal.post(new Runnable() {
                        @Override
                        public void run() {
                            Util.aa().toquesPermitidos = true;
                            Util.aa().exibirRlEscurecer(false, escurecerId );
                        }
                    });
                }

                @Override
                public void onErro(final Exception e) {
                    e.printStackTrace();
                    Util.aa().rlRootGlobal.post(new Runnable() {
                        @Override
                        public void run() {
                            Util.aa().toquesPermitidos = true;
                            Toast.makeText(Util.aa(), Util.aa().getString(R.string.msgErroCarregarSample) + ", message: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            Util.aa().exibirRlEscurecer(false, escurecerId );
                        }
                    });
                }
            };

            // Order matters: playback stops and touches are cleared before the pool is replaced,
            // and both maps are cleared on the pipeline thread ahead of any new load, so nothing stale is played or
            // skipped as already loaded.
            soundBank.onStop(null);
            // remove todos os toques (forcado se nao houver MidiPlayer)
            Util.aa().gl.removerTodosToquesColidersForcarSeNaoTiverMidiPlayer();

            // The new polyphony is stored before the pool is rebuilt, so the new SoundPool can be
            // created with it.
            soundBank.numPolifonia = novaPolifonia;
            soundBank.reinicializarSoundPool();

            // Drops every pending load and unload meant for the old pool before the clearing
            // runnable is queued.
            handlerFilaCarregamentos.removeCallbacksAndMessages(null);
            handlerFilaCarregamentos.post(new Runnable() {
                @Override
                public void run() {
                    soundMapKeysSolicitados.clear();
                    soundBank.soundMap.clear();
                }
            });
            // Only the keyboard load carries the listener, so the UI is unlocked when the keyboard
            // request is processed, whether or not the bass load has finished.
            Util.aa().teclado.getLayoutConfiguration().carregarBotoesVisiveis(carregarTodoSoundPoolListener);
            Util.aa().baixaria.getLayoutConfiguration().carregarBotoesVisiveis(null);
        }

        /**
         * Reinicializa o SoundPool e recarrega os samples dos botoes visiveis.
         */
        public void recarregarTodoSoundPool(TarefaProcessadaListener tarefaProcessadaListener) {
            // Unlike atualizarPolifoniaSoundPool, the maps are cleared directly on the calling
            // thread, and pending messages are removed only after that.
            soundBank.reinicializarSoundPool();
            soundMapKeysSolicitados.clear();
            soundBank.soundMap.clear();

            handlerFilaCarregamentos.removeCallbacksAndMessages(null);
            Util.aa().teclado.getLayoutConfiguration().carregarBotoesVisiveis(tarefaProcessadaListener);
            Util.aa().baixaria.getLayoutConfiguration().carregarBotoesVisiveis(null);
        }

        /**
         * Fila dos samples a serem carregados de forma assincrona
         */
        private void enfileirarCarregamento( final Registro registro,
                                             final RegiaoRegistro regiaoRegistro,
                                             final ArrayList<String> quaisBibliotecasSounds,
                                             final TarefaProcessadaListener tarefaProcessadaListener) {
            // An empty request does not touch the queue or carregando; the listener, if any, is
            // called synchronously.
            if (quaisBibliotecasSounds.isEmpty()) {
                if (tarefaProcessadaListener != null)
                    tarefaProcessadaListener.onTarefaProcessada();
                return;
            } else
                carregando = true;

            // Message.obtain with a Runnable makes the handler run it as a callback, while
            // msg.what still tags it for removal by region.
            Message msg = Message.obtain(handlerFilaCarregamentos, new Runnable() {
                @Override
                public void run() {
                    // pegar as que ainda nao foram solicitadas
                    ArrayList<String> jaSolicitados = new ArrayList<>();
                    for (String elemento : quaisBibliotecasSounds) {
                        // Each key is claimed in soundMapKeysSolicitados before loading, so a
                        // second request for the same key, even one queued while the first is in
                        // progress, is skipped. For example, asking for A and B after A was
                        // requested loads only B.
                        String conteudo = soundMapKeysSolicitados.get(elemento);
                        if (conteudo != null)
                            jaSolicitados.add(elemento);
                        else
                            soundMapKeysSolicitados.put(elemento, elemento);
                    }
                    // This removes the already requested keys from the caller's own list object,
                    // not from a copy.
                    quaisBibliotecasSounds.removeAll(jaSolicitados);

                    // On IOException the claimed keys are released so they can be requested again;
                    // other exceptions are reported without releasing them.
                    try {
                        carregarBancoWave(registro, quaisBibliotecasSounds, regiaoRegistro);
                    } catch (IOException e) {
                        // remover pedidos ja solicitados
                        for (String elemento : quaisBibliotecasSounds)
                            soundMapKeysSolicitados.remove(elemento);

                        if (tarefaProcessadaListener != null)
                            tarefaProcessadaListener.onErro(e);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (tarefaProcessadaListener != null)
                            tarefaProcessadaListener.onErro(e);
                        return;
                    }
                    if (tarefaProcessadaListener != null)
                        tarefaProcessadaListener.onTarefaProcessada();
                }
            });
            msg.what = getMsgWhatByRegiao(regiaoRegistro);
            handlerFilaCarregamentos.sendMessage(msg);
        }

        public void carregarBancoWave(Registro registro, ArrayList<String> quaissoundBankKeys, RegiaoRegistro regiaoRegistro) throws Exception{
            Decoder decoder = new Decoder();

            // With no register, nothing loads, and the caller still reports the request as
            // processed.
            if (registro == null)
                return;

            boolean ehAssets = registro.subInApp.fixo;
            String caminhoBanco = registro.gerarCaminho(ehAssets);

            // The decoded bank is cached on the register, so only the first request for a register
            // pays for lerBanco; later requests reuse its block list.
            if (registro.bancoCarregadoMemoria == null) {
                registro.bancoCarregadoMemoria = decoder.lerBanco(caminhoBanco, ehAssets);
            }

            Decoder.BancoInfo.Bloco bloco;
            String soundMapKey;
            for(Decoder.BancoInfo.Bloco blocoActual : registro.bancoCarregadoMemoria.blocos) {
                bloco 		= blocoActual;
                // Each block id is mapped to a sound-map key through CodecUtil.tabelaIds, and only
                // blocks whose key was requested are loaded.
                soundMapKey = CodecUtil.tabelaIds.get(bloco.id);

                if (quaissoundBankKeys.contains(soundMapKey)) {
                    // The bank file is opened again for each matching block and closed once that
                    // block is queued.
                    this.carregarWaveUnicoArquivo(
                            ehAssets,
                            registro.gerarCaminho(ehAssets),
                            soundMapKey,
                            bloco.posicao,
                            bloco.tamanho,
                            regiaoRegistro);
                }
            }
        }

        private void carregarWaveUnicoArquivo( boolean ehAssets,
                                               String caminhoSom,
                                               String soundMapKey,
                                               int posicao,
                                               int tamanho,
                                               RegiaoRegistro regiaoRegistro) throws Exception{
            FileInputStream fis;
            AssetFileDescriptor afdFonteSegura;
            FileDescriptor fdFonteSegura;
            long descriptorFileOffset;

            // An asset's descriptor refers to the whole APK, so its start offset must be added to
            // the block position; a plain file starts at offset 0.
            if (ehAssets) {
                afdFonteSegura = CarregadorSons.this.context.getAssets().openFd(caminhoSom);
                fdFonteSegura 	= afdFonteSegura.getFileDescriptor();
                descriptorFileOffset = afdFonteSegura.getStartOffset();
                fis = null;
            } else {
                fis = new FileInputStream(caminhoSom);
                fdFonteSegura = fis.getFD();
                descriptorFileOffset = 0;
                afdFonteSegura = null;
            }

            long tempo = System.nanoTime();
            // Loads tamanho bytes starting at descriptorFileOffset + posicao with priority 1; for
            // example, start offset 1000 and posicao 200 read from byte 1200. SoundPool.load
            // returns the sound ID before decoding completes.
            ValorSoundMap valorSoundMap = new ValorSoundMap(
                                                        soundBank.soundPool.load(
                                                                            fdFonteSegura,
                                                                            descriptorFileOffset + posicao,
                                                                            tamanho,
                                                                            1),
                                                        regiaoRegistro,
                                                        false);

            long descarregarTempoDecorrido = System.nanoTime() - tempo;
            // tempo decorrido em milissegundos
            long descarregarTempoDecorridoEmMs = (descarregarTempoDecorrido / 1000000);

            // A single slow load over four seconds triggers the slow-loading notice, posted to the
            // UI thread, unless jaExibirDialogCarregamentoLento is already set.
            if (descarregarTempoDecorridoEmMs > 4000 && !Util.aa().jaExibirDialogCarregamentoLento) {

                Util.aa().rlRootGlobal.post(new Runnable() {
                    @Override
                    public void run() {
                        Util.carregamentoLentoDetectado(Util.aa());
                    }
                });
            }

            if (fis != null)
                fis.close();
            if (afdFonteSegura != null)
                afdFonteSegura.close();

            // The entry is recorded only after the descriptors are closed; if load or close
            // throws, no entry is added for this key.
            soundBank.soundMap.put(soundMapKey, valorSoundMap);
        }

        /**
         * Posted to the pipeline thread so it runs in queue order with loads and pool resets. The
         * SoundPool listener is installed on whichever pool soundBank holds when the runnable
         * runs.
         */
        public void registrarCarregadorSomPipelineListener(final CarregadorSomPipelineListener carregadorSomPipelineListener) {
            handlerFilaCarregamentos.post(new Runnable() {
                @Override
                public void run() {
                    CarregadorSonsPipelineThread.this.carregadorSomPipelineListener = carregadorSomPipelineListener;
                    soundBank.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                        @Override
                        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                            if (CarregadorSonsPipelineThread.this.carregadorSomPipelineListener != null) {
                                CarregadorSonsPipelineThread.this.carregadorSomPipelineListener.onSampleCarregado(
                                        sampleId, status);
                            }
                        }
                    });
                }
            });
        }

        /**
         * Also queued, so loads already waiting in the queue may still report through the old
         * listener before it is removed.
         */
        public void removerCarregadorSomPipelineListener() {
            handlerFilaCarregamentos.post(new Runnable() {
                @Override
                public void run() {
                    CarregadorSonsPipelineThread.this.carregadorSomPipelineListener = null;
                    soundBank.soundPool.setOnLoadCompleteListener(null);
                }
            });
        }

        public CarregadorSonsPipelineThread() {
            super();
        }
    }

    /**
     * Enfileira no pipeline o carregamento dos samples indicados
     */
    public void carregarSamplers(ArrayList<String> soundBankKeys, Registro registro, RegiaoRegistro regiaoRegistro, TarefaProcessadaListener tarefaProcessadaListener) {
        // The request goes through soundBank.carregadorSons, not this instance, so it uses the
        // pipeline thread of the loader the SoundBank holds.
        this.soundBank.carregadorSons.carregadorSonsPipelineThread.enfileirarCarregamento(registro, regiaoRegistro, soundBankKeys, tarefaProcessadaListener);
    }

    public CarregadorSons(SoundBank caller, Context context) {
        this.soundBank		= caller;
        this.context 	= context;

        // The thread is started here and kept for the lifetime of this loader until release()
        // quits its looper.
        carregadorSonsPipelineThread = new CarregadorSonsPipelineThread();
        carregadorSonsPipelineThread.start();
        // espera o Looper da thread de carregamento ficar pronto
        while(carregadorSonsPipelineThread.flagPipelineThreadPronta == false) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
