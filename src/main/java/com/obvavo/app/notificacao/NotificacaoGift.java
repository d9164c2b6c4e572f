/*
 * Notification for a gift: it reuses the internal notification with a fixed lock icon, no close
 * button and no default dialog, and swaps the body-click action for an inner runnable. When that
 * runnable runs, it inflates a gift dialog with the stored title, message and icon, attaches it to
 * the global root view, records it in the notification manager and animates it in. A tap on the
 * dialog's button, background or body animates it out, then detaches it and clears the manager's
 * reference.
 */
package com.obvavo.app.notificacao;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obvavo.app.util.Util;
import com.obvavo.free.R;

public class NotificacaoGift extends NotificacaoInterna {

    public String skuInAppGiftable;
    public String dialogTit, dialogMsg; public int resDwbDialogIcn;

    public NotificacaoGift(String tit, String msg, String dialogTit, String dialogMsg, int resDwbDialogIcn, String skuInAppGiftable) {
        super(tit, msg, ContextCompat.getDrawable(
                            Util.aa().getApplicationContext(),
                            R.drawable.icn_cadeado_ritmos_dois_tiny),
                    false, false, null, null);

        // The super call passes null for the body action, so it is set here; the inner instance
        // reads this notification's dialog fields when it runs.
        onBodyClick = new OnGiftBodyClickListener();

        this.skuInAppGiftable = skuInAppGiftable;
        this.dialogTit = dialogTit;
        this.dialogMsg = dialogMsg;
        this.resDwbDialogIcn = resDwbDialogIcn;
    }

    class OnGiftBodyClickListener implements Runnable {
        @Override
        public void run() {
            // Inflating against the global root with attachToRoot false gives the view that
            // parent's layout params without adding it, so texts and listeners are set before it
            // is shown.
            final ViewGroup dialogNotificacaoDetalhada = (ViewGroup)
                    LayoutInflater.from(
                        Util.aa().getApplicationContext())
                            .inflate(R.layout.layout_content_dialog_gift,
                                    Util.aa().rlRootGlobal,
                                    false);
            ((TextView)dialogNotificacaoDetalhada.findViewById(R.id.tit)).setText(dialogTit);
            ((TextView)dialogNotificacaoDetalhada.findViewById(R.id.msg)).setText(dialogMsg);
            ((ImageView)dialogNotificacaoDetalhada.findViewById(R.id.icn)).setImageResource(resDwbDialogIcn);
            View.OnClickListener cl = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fecharDialog(dialogNotificacaoDetalhada);
                }
            };
            dialogNotificacaoDetalhada.findViewById(R.id.btn).setOnClickListener(cl);
            dialogNotificacaoDetalhada.setOnClickListener(cl);
            dialogNotificacaoDetalhada.findViewById(R.id.body).setOnClickListener(cl);
            Util.aa().addViewAoRootGlobal(dialogNotificacaoDetalhada);
            // This reference stays on the open dialog until fecharDialog clears it after the close
            // animation ends.
            Util.aa().gerenciadorNotificacoes.dialogNotificacaoDetalhada = dialogNotificacaoDetalhada;

            GerenciadorNotificao.animarDialog(dialogNotificacaoDetalhada,
                                            true, null);
        }

        void fecharDialog(final ViewGroup dialogNotificacaoDetalhada) {
            GerenciadorNotificao.animarDialog(dialogNotificacaoDetalhada, false, new Runnable() {

                @Override
                public void run() {
                    Util.removerViewFromParent(dialogNotificacaoDetalhada);
                    Util.aa().gerenciadorNotificacoes.dialogNotificacaoDetalhada = null;
                }
            });
        }

    }

}
