/*
 * A stopwatch panel placed on the activity's global root layout, with all timing driven by
 * messages on one Handler. The public start, stop, pause and resume calls only post messages.
 * handleMessage keeps the elapsed milliseconds, schedules a tick each second and stamps the time
 * of every message it handles; pause uses that stamp. Each tick writes the elapsed minutes and
 * seconds into the text view. Hiding ends by removing the panel and its pending messages.
 */
package com.obvavo.app.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.InterpoladorDeceleratePlus;
import com.obvavo.app.PainelCentralPrincipal;
import com.obvavo.app.util.Util;
import com.obvavo.free.R;

import java.util.Locale;

public class Cronometro {

    public RelativeLayout rlGlobalCronometro;
    public TextView       tvTempo;

    private long timestampUltimaMsg;
    public  long tempoDecorrido;

    static final int MSG_INICIAR = 1;
    static final int MSG_ATUALIZAR_CONTADOR = 2;
    static final int MSG_PARAR = 3;
    static final int MSG_PAUSAR = 4;
    static final int MSG_RETOMAR = 5;

    static final String TAG = "Cronometro";

    public Cronometro(Context c) {
        this(c, Util.aa().getResources().getDimension(R.dimen.larguraCronometro), Util.aa().getResources().getDimension(R.dimen.alturaCronometro));
    }

    public Cronometro(Context c, float largura, float altura) {

        LayoutInflater inflater = LayoutInflater.from(c);
        // Inflating against rlRootGlobal without attaching gives the view that parent's layout
        // params. The view is added afterwards, and rlGlobalCronometro is then found from the root
        // by id.
        View view = inflater.inflate(R.layout.layout_content_cronometro, ObvaVoActivity.thiz.rlRootGlobal, false);

        Util.aa().addViewAoRootGlobal(view);

        rlGlobalCronometro = (RelativeLayout) ObvaVoActivity.thiz.rlRootGlobal.findViewById(R.id.rlGlobalCronometro);
        tvTempo = (TextView) rlGlobalCronometro.findViewById(R.id.tvTempo);
        rlGlobalCronometro.getLayoutParams().width = Math.round(largura);
        rlGlobalCronometro.getLayoutParams().height = Math.round(altura);
        rlGlobalCronometro.requestLayout();
        Typeface typeface = Util.getTypeFace("digital_mono.ttf");
        tvTempo.setTypeface(typeface);

    }

    public void animarExibirCronometro(final boolean exibir) {
        Animation a;
        if (exibir) {
            rlGlobalCronometro.setVisibility(View.VISIBLE);
            a =  new AlphaAnimation(0, 1);
            a.setDuration(300);
        } else {
            // Only the hide path reaches here, so exibir is false. The panel slides up by its own
            // height from its place, and setFillAfter keeps it there.
            a =  new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, exibir ? -rlGlobalCronometro.getHeight() : 0, Animation.ABSOLUTE, exibir ? 0 : -rlGlobalCronometro.getHeight());
            a.setDuration(300);
            a.setInterpolator(new InterpoladorDeceleratePlus());
            a.setFillAfter(true);
            rlGlobalCronometro.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Dropping pending ticks stops the handler from writing into the removed
                    // panel.
                    handlerCronometro.removeCallbacksAndMessages(null);
                    ObvaVoActivity.thiz.rlRootGlobal.removeView(rlGlobalCronometro);
                    // A stopwatch put up meanwhile has taken the field and stays.
                    if(((PainelCentralPrincipal) ObvaVoActivity.thiz.PC).cronometro == Cronometro.this)
                        ((PainelCentralPrincipal) ObvaVoActivity.thiz.PC).cronometro=null;
                }
            }, a.getDuration());
        }
        rlGlobalCronometro.startAnimation(a);
    }


    public void iniciar() {
        handlerCronometro.sendMessage(handlerCronometro.obtainMessage(MSG_INICIAR));
    }

    public void parar() {
        handlerCronometro.sendMessage(handlerCronometro.obtainMessage(MSG_PARAR));
    }

    public void pausar() {
        handlerCronometro.sendMessage(handlerCronometro.obtainMessage(MSG_PAUSAR));
    }

    public void retomar() {
        handlerCronometro.sendMessage(handlerCronometro.obtainMessage(MSG_RETOMAR));
    }

    public void resetar() {
        // Both messages are queued in order, so pending ticks are removed before INICIAR sets the
        // time back to zero and schedules the first tick.
        parar();
        iniciar();
    }

    /**
     * Created with the no-argument constructor, the handler runs on the looper of the thread that
     * builds the Cronometro. Each tick message carries in obj the milliseconds it adds.
     */
    public Handler handlerCronometro = new Handler() {
        final long tempoEntreMensagens = 1000;

        @Override
        public void handleMessage(Message msg) {
            long tempoDecorridoMensagem;
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_RETOMAR:
                    // Resume waits only for the rest of the current second and adds exactly that.
                    // At 3400 ms, the tick comes after 600 ms and brings the count to 4000, back
                    // on whole seconds.
                    tempoDecorridoMensagem = tempoEntreMensagens - tempoDecorrido % tempoEntreMensagens;
                    Message msgRetomar = handlerCronometro.obtainMessage(MSG_ATUALIZAR_CONTADOR, tempoDecorridoMensagem);
                    handlerCronometro.sendMessageDelayed(msgRetomar, tempoDecorridoMensagem);
                    break;
                case MSG_INICIAR:
                    tempoDecorrido = 0;
                    atualiarUITempoDecorrido();

                    Message msgInc = handlerCronometro.obtainMessage(MSG_ATUALIZAR_CONTADOR, tempoEntreMensagens);
                    handlerCronometro.sendMessageDelayed(msgInc, tempoEntreMensagens);
                    break;
                case MSG_ATUALIZAR_CONTADOR:
                    // Adds the interval the message was scheduled with, not measured time, so each
                    // regular tick advances the count by 1000.
                    tempoDecorrido += (long) msg.obj;
                    atualiarUITempoDecorrido();

                    Message msgContador = handlerCronometro.obtainMessage(MSG_ATUALIZAR_CONTADOR, tempoEntreMensagens);
                    handlerCronometro.sendMessageDelayed(msgContador, tempoEntreMensagens);
                    break;
                case MSG_PARAR:
                    // Stop cancels pending ticks but keeps tempoDecorrido and the shown time.
                    removeMessages(MSG_ATUALIZAR_CONTADOR);

                    break;
                case MSG_PAUSAR:
                    // Time since the last handled message, normally the last tick, is the part of
                    // the second already gone. A pause 400 ms after the tick at 3000 leaves 3400.
                    tempoDecorridoMensagem = SystemClock.elapsedRealtime() - timestampUltimaMsg;
                    removeMessages(MSG_ATUALIZAR_CONTADOR);
                    tempoDecorrido += tempoDecorridoMensagem;
                    break;
            }

            timestampUltimaMsg = SystemClock.elapsedRealtime();
        }
    };

    private void atualiarUITempoDecorrido() {
        tvTempo.setText(Cronometro.getStringHHMMSS(tempoDecorrido, true, false));
    }

    public static String getStringHHMMSS(long tempoDecorridoMs, boolean umaCasaDecimalMinutos, boolean exibirMs) {
        // Minutes are not folded into hours: 3,700,000 ms is 61 minutes and 40 seconds, shown as
        // "61:40".
        long seconds = (tempoDecorridoMs / 1000);
        long minutes = seconds / 60;
        seconds = seconds % 60;
        String formatString;
        if (exibirMs)
            formatString = umaCasaDecimalMinutos ? "%01d:%02d:%02d" : "%02d:%02d:%02d";
        else
            formatString = umaCasaDecimalMinutos ? "%01d:%02d" : "%02d:%02d";
        // The milliseconds argument is always passed but is used only by the three-field formats.
        // 125340 ms gives "2:05", or "2:05:340" when exibirMs is set.
        return String.format(Locale.US, formatString, minutes, seconds, tempoDecorridoMs % 1000);
    }
}
