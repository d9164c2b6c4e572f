/*
 * Shows two kinds of notices: in-app cards stacked in a transparent FrameLayout placed on the
 * activity's global root, and a system notification fired by an AlarmManager alarm. In-app notices
 * are persisted to the "notifs" SharedPreferences and can be replayed from there. Showing a card
 * inflates it, inserts it at index 0 of the container and animates the older cards down one slot;
 * closing animates it out, removes it and drops the container once it is empty. The activity
 * lifecycle drives the system notification: onStop arms a one-shot alarm, onStart cancels it, the
 * receiver builds the notification when it fires, and onCreate logs an app launch that came from
 * tapping it.
 */
package com.obvavo.app.notificacao;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.GerenciadorAnalytics;
import com.obvavo.app.util.Util;
import com.obvavo.free.R;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class GerenciadorNotificao {
    /**
     * Three days, 259,200,000 ms, counted from onStop until the alarm fires.
     */
    final long DELAY_NOTIFICACAO_EXTERNA_EXEC_APP_DEPOIS_TEMPO = TimeUnit.DAYS.toMillis(3);

    public ViewGroup dialogNotificacaoDetalhada;
    /**
     * Created lazily by instanciarContainer and set back to null by checkRemoverContainer when its
     * last child leaves, so null means no card is on screen. Child 0 is always the most recently
     * added card.
     */
    public FrameLayout layoutContainer;
    /**
     * Opened on the "notifs" file, which the alarm receiver also writes a Boolean flag into, so
     * not every entry in it is a String.
     */
    public SharedPreferences notificacoesPreferences;
    /**
     * Used both as the alarm PendingIntent request code and as the id passed to
     * NotificationManager.notify.
     */
    public static final int ID_NOTIFICACAO_EXTERNA_EXEC_APP_DEPOIS_TEMPO = 1;
    public static final String NOTIFICACOES_PREFERENCES = "notifs";
    public GerenciadorNotificao(Context context) {
        notificacoesPreferences = context.getSharedPreferences(NOTIFICACOES_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Each entry is parsed inside its own try, so a bad entry only prints a stack trace and the
     * loop moves on. That includes a non-String value such as the receiver's Boolean flag, where
     * the cast throws. Closable or already-read notices are not redisplayed.
     */
    public void exibirTodasAsNotificacoesNaoLidasENaoClosables() {
        Set<? extends Map.Entry<String, ?>> entrySet = notificacoesPreferences.getAll().entrySet();
        for (Map.Entry<String, ?> entry : entrySet) {
            NotificacaoInterna notificacao = null;
            try {
                notificacao = NotificacaoInterna.createFromString((String) entry.getValue());
                if (!notificacao.isClosable && !notificacao.lida) {
                    exibirNotificacao(notificacao);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public NotificacaoInterna addNotificacao(String titulo, String msg, Drawable icn, boolean isClosable, boolean exibirDialogDefaultBodyClick, Runnable onBodyClick, Runnable onCloseClick) {
        return addNotificacao(new NotificacaoInterna(
                titulo, msg, icn, isClosable, exibirDialogDefaultBodyClick, onBodyClick, onCloseClick));
    }

    /**
     * Persists the notice, then parses its serialized form again and discards the result, so a
     * string that cannot be read back is reported at once. A parse failure is only logged and the
     * notice is still returned. Nothing is displayed here.
     */
    public NotificacaoInterna addNotificacao(NotificacaoInterna notificacaoInterna) {
        notificacaoInterna.salvarPrefs();
        try {
            NotificacaoInterna.createFromString(notificacaoInterna.getStringToSave());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notificacaoInterna;
    }

    public void exibirNotificacao(String titulo, String msg, Drawable icn, boolean isClosable, boolean exibirDialogDefaultBodyClick, Runnable onBodyClick, Runnable onCloseClick) {
        exibirNotificacao(new NotificacaoInterna(titulo, msg, icn, isClosable, exibirDialogDefaultBodyClick, onBodyClick, onCloseClick));
    }

    /**
     * The card starts at 80% scale and fully transparent so the add animation can grow and fade it
     * in. Scale Y is copied from X to keep the scaling uniform.
     */
    public void exibirNotificacao(final NotificacaoInterna notificacaoInterna) {
        checkInstanciarContainer();

        final ViewGroup notificacao = inflarView(notificacaoInterna);
        notificacao.setScaleX(0.8f);
        notificacao.setScaleY(notificacao.getScaleX());
        notificacao.setAlpha(0.0f);
        Util.printIds(notificacao);
        animarAdicionarRemoverViewNotification(notificacao, true);
    }

    /**
     * Inflates against rlRootGlobal with attachToRoot false, so layout params resolve without
     * attaching the view; the add animation attaches it later. The tag set below is how
     * findViewNotificationByIdTag finds this card again when it is closed.
     */
    private <T extends ViewGroup> T inflarView(final NotificacaoInterna notificacaoInterna) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(Util.aa().getApplicationContext())
                .inflate(R.layout.layout_content_notificacao_interna, Util.aa().rlRootGlobal, false);
        //Não permitir cancelar
        if (!notificacaoInterna.isClosable) {
            view.setBackgroundResource(R.drawable.bg_notificacao_interna_non_closable_dois);
            view.removeView(view.findViewById(R.id.btnFecharNotification));
        }
        view.setTag(notificacaoInterna.id);

        ((TextView) view.findViewById(R.id.titNotification)).setText(notificacaoInterna.titulo);

        ((TextView) view.findViewById(R.id.msgNotification)).setText(notificacaoInterna.msg);


        // The close button was removed above for non-closable notices, so looking it up without
        // this check would return null.
        if (notificacaoInterna.isClosable) {
            view.findViewById(R.id.btnFecharNotification).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The caller's close callback runs before the card starts animating out.
                    if (notificacaoInterna.onCloseClick != null) notificacaoInterna.onCloseClick.run();
                    fecharNotificacao(notificacaoInterna);
                }
            });
        }

        // A body tap runs the callback, optionally shows a dialog, and then closes the card in
        // every case. The notice is marked read only from the dialog's callbacks, so without the
        // dialog it stays unread in the preferences.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notificacaoInterna.onBodyClick != null) notificacaoInterna.onBodyClick.run();
                if (notificacaoInterna.exibirDialogDefaultBodyClick) {
                    Util.exibirAlertDialog(Util.aa()
                            , notificacaoInterna.titulo
                            , notificacaoInterna.msg
                            , Util.aa().getString(android.R.string.ok)
                            , null, null, true, true
                            , new Util.AlertDialogAALiestenerAdapter() {
                        // Every dialog outcome, whether positive, neutral, negative or cancel,
                        // marks the notice read and persists that.
                        void marcarLida() {
                            notificacaoInterna.lida = true;
                            notificacaoInterna.salvarPrefs();
                        }

                        @Override
                        public void onPositive() {
                            marcarLida();
                        }

                        @Override
                        public void onNegativeOrCanceled() {
                            marcarLida();
                        }

                        @Override
                        public void onNeutral() {
                            marcarLida();
                        }

                    });
                }

                fecharNotificacao(notificacaoInterna);
            }
        });
        return (T) view;
    }

    /**
     * Only one add/remove animation runs at a time. Starting another cancels the running one, and
     * a canceled ValueAnimator still calls onAnimationEnd, so a canceled removal still detaches
     * its card.
     */
    ValueAnimator animCtrlAddNotif;

    private void animarAdicionarRemoverViewNotification(final ViewGroup viewNotification, final boolean isAdicionar) {
        if (animCtrlAddNotif != null && animCtrlAddNotif.isRunning()) {
            animCtrlAddNotif.cancel();
            animCtrlAddNotif = null;
        }
        // Adding inserts at index 0, so the new card is the top slot. Removing blocks touches
        // until onAnimationEnd turns them back on.
        if (isAdicionar) {
            checkInstanciarContainer();
            layoutContainer.addView(viewNotification, 0);
        } else {
            Util.aa().toquesPermitidos = false;
        }
        final float alphaIni = viewNotification.getAlpha();
        final float alphaFinal = isAdicionar ? 1f : 0f;
        viewNotification.setAlpha(alphaIni);

        final float scaleIni = viewNotification.getScaleX();
        final float scaleFinal = isAdicionar ? 1f : 0.8f;
        viewNotification.setScaleX(scaleIni);
        viewNotification.setScaleY(scaleIni);

        // Card height in pixels. The card at index i is placed at y = i * alturaNotif.
        final int alturaNotif = Math.round(
                layoutContainer.getResources().getDimension(R.dimen.alturaNotificacaoInterna));


        // Runs from 0 to 1 linearly. Easing is applied per property inside the update listener
        // instead: decelerate for position, overshoot for scale.
        animCtrlAddNotif = ValueAnimator.ofFloat(0f, 1f)
                .setDuration(ObvaVoActivity.DURACAO_ANIMACAO_DEFAULT * (isAdicionar ? 1 : 1));
        animCtrlAddNotif.setInterpolator(new LinearInterpolator());

        final Interpolator interpolator = new OvershootInterpolator();
        final Interpolator interpolator2 = new DecelerateInterpolator();

        // On add, the new card sits at 0, so children from 1 onward shift down. On remove, only
        // the cards below the removed one move up. For example, removing child 2 gives idxInicial
        // 3, and with h = 100 px child 3 moves from y 300 to (3 - 1) * 100 = 200, taking the freed
        // slot.
        final int idxInicial = isAdicionar ? 1 : (layoutContainer.indexOfChild(viewNotification) + 1);
        animCtrlAddNotif.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float lastValue = 0f;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = animation.getAnimatedFraction();
                if (layoutContainer.getChildCount() > 1) {
                    for (int i = idxInicial; i < layoutContainer.getChildCount(); i++) {
                        View view = layoutContainer.getChildAt(i);
                        final float yDestino = ((i + (isAdicionar ? 0 : -1)) * alturaNotif);
                        // Each frame lerps from the card's current y rather than from a fixed
                        // start, so the remaining gap shrinks progressively. At v = 1 the
                        // decelerate value is 1, so the card lands exactly on yDestino.
                        view.setY(Util.lerp(view.getY(), yDestino, Util.decelerateInterpolator.getInterpolation(v)));
                        // On add, the older cards also move toward full alpha and scale, which
                        // restores any card left half-faded by a canceled animation.
                        if (isAdicionar) {
                            view.setAlpha(Util.lerp(view.getAlpha(), alphaFinal, v));
                            view.setScaleX(Util.lerp(view.getScaleX(), scaleFinal, v));
                            view.setScaleY(view.getScaleX());
                        }

                    }
                }
                // The card's own alpha follows the raw fraction, 0 to 1 on add and 1 to 0 on
                // remove.
                viewNotification.setAlpha(isAdicionar ? v : (1f - v));

                // Because of the overshoot, the scale briefly passes its target before settling:
                // above 1 on add, below 0.8 on remove.
                viewNotification.setScaleX(Util.lerp(scaleIni, scaleFinal, Util.overshootInterpolator.getInterpolation(v)));
                viewNotification.setScaleY(viewNotification.getScaleX());

            }
        });

        animCtrlAddNotif.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only removal has work to do at the end: detach the card, drop the container if
                // it is now empty, and allow touches again. This also runs after a cancel.
                if (!isAdicionar) {
                    layoutContainer.removeView(viewNotification);
                    checkRemoverContainer();
                    Util.aa().toquesPermitidos = true;
                }
            }
        });

        animCtrlAddNotif.start();
    }

    void onDuranteAnimacaoOLD(ViewGroup viewNotification, int idxInicial, boolean isAdicionar, float alturaNotif, float scaleIni, float scaleFinal, float t) {
        if (layoutContainer.getChildCount() > 1) {
            for (int i = idxInicial; i < layoutContainer.getChildCount(); i++) {
                View view = layoutContainer.getChildAt(i);
                final float yDestino = ((i + (isAdicionar ? 0 : -1)) * alturaNotif);
                view.setY(Util.lerp(view.getY(), yDestino, Util.decelerateInterpolator.getInterpolation(t)));
            }
        }
        viewNotification.setAlpha(isAdicionar ? t : (1f - t));

        if (isAdicionar) {
            viewNotification.setScaleX(Util.lerp(scaleIni, scaleFinal, Util.overshootInterpolator.getInterpolation(t)));
            viewNotification.setScaleY(viewNotification.getScaleX());
        }
    }

    /**
     * If no card with this id is showing, nothing animates. Removal is asynchronous, so the card
     * is still a child when checkRemoverContainer runs here. The container is actually removed
     * from onAnimationEnd.
     */
    public void fecharNotificacao(NotificacaoInterna notificacaoInterna) {
        ViewGroup notificacaoASerFechada = findViewNotificationByIdTag(notificacaoInterna.id);
        if (notificacaoASerFechada != null) {
            animarAdicionarRemoverViewNotification(notificacaoASerFechada, false);
        }
        checkRemoverContainer();
    }

    /**
     * Detaches the empty container from its parent and clears the field, so the next card builds a
     * fresh container.
     */
    private void checkRemoverContainer() {
        if (layoutContainer.getChildCount() == 0) {
            ((ViewGroup) layoutContainer.getParent()).removeView(layoutContainer);
            layoutContainer = null;
        }
    }

    /**
     * Linear scan of the container's children, comparing each tag to the boxed id. Returns the
     * first match, or null when the container is absent or nothing matches.
     */
    private ViewGroup findViewNotificationByIdTag(long idNotificacao) {
        if (layoutContainer != null) {
            for (int i = 0; i < layoutContainer.getChildCount(); i++) {
                final Object tag = layoutContainer.getChildAt(i).getTag();
                if (tag != null && tag.equals(idNotificacao)) {
                    return (ViewGroup) layoutContainer.getChildAt(i);
                }
            }
        }
        return null;
    }

    private void checkInstanciarContainer() {
        if (layoutContainer == null) {
            instanciarContainer();
        }
    }

    private void instanciarContainer() {
        layoutContainer = new FrameLayout(Util.aa().getApplicationContext());
        // Width is 500 on screens where ehTela7Mais is true, and otherwise 80% of getTamTela().x;
        // either value goes through Util.getDp. For example, x = 1000 gives Math.round(800.0) =
        // 800. The container fills the height and is anchored top-right.
        int larguraContainer = Util.getDp(Util.ehTela7Mais() ? 500 : Math.round(Util.getTamTela().x * .8f));
        FrameLayout.LayoutParams layoutParamsContainerNotificacoes =
                new FrameLayout.LayoutParams(
                        larguraContainer
                        , ViewGroup.LayoutParams.MATCH_PARENT
                        , Gravity.TOP | Gravity.RIGHT);

        layoutContainer.setBackgroundColor(Color.TRANSPARENT);
        layoutContainer.setLayoutParams(layoutParamsContainerNotificacoes);
        Util.aa().addViewAoRootGlobal(layoutContainer);
        return;
    }

    /**
     * Touches stay disabled for the whole animation. Opening goes from scale 0.95 and alpha 0 to 1
     * and 1. Closing only fades alpha from 1 to 0; scale is set to 1 and never animated.
     * getAnimatedFraction always runs from 0 to 1 whatever values ofFloat got, so the direction
     * comes from the chosen start and end values. Duration is 0.75 times the default, rounded.
     */
    public static void animarDialog(final ViewGroup v, final boolean abrir, final Runnable onFimAnimacao) {
        Util.aa().toquesPermitidos = false;

        final float escalaInicialDialog = abrir ? .95f : 1;
        final float alphaInicialDialog = abrir ? 0 : 1;
        final float escalaFinalDialog = abrir ? 1 : 0.8f;
        final float alphaFinalDialog = abrir ? 1 : 0;
        v.setScaleX(escalaInicialDialog);
        v.setScaleY(escalaInicialDialog);
        v.setAlpha(alphaInicialDialog);
        final ValueAnimator animador = ValueAnimator.ofFloat(abrir ? 0f : 1f, abrir ? 1 : 0f)
                .setDuration(Math.round(ObvaVoActivity.DURACAO_ANIMACAO_DEFAULT * 0.75));
        animador.setInterpolator(new DecelerateInterpolator());

        animador.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v1 = animation.getAnimatedFraction();
                v.setAlpha(Util.lerp(alphaInicialDialog, alphaFinalDialog, v1));

                if (abrir) {
                    v.setScaleX(Util.lerp(escalaInicialDialog, escalaFinalDialog, v1));
                    v.setScaleY(v.getScaleX());
                }
            }
        });
        animador.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Util.aa().toquesPermitidos = true;
                // The end callback runs after touches are re-enabled.
                if (onFimAnimacao != null) onFimAnimacao.run();
            }
        });
        animador.start();
    }

    /**
     * Handles the launch intent, logging analytics when the app was opened from the system
     * notification.
     */
    public void onCreate() {
        processarIntentChegou(Util.aa().getIntent());
    }

    public void onStart() {
        Intent intentQueChegou = Util.aa().getIntent();

        // Builds the same broadcast PendingIntent as agendarNotificacaoExterna (same component and
        // request code), so the alarm armed on the last stop is found and cancelled while the app
        // is visible.
        cancelarAlarm(ID_NOTIFICACAO_EXTERNA_EXEC_APP_DEPOIS_TEMPO);
    }

    public void onStop() {
        // Each stop re-arms the alarm with an identical PendingIntent, which replaces any pending
        // one, so the three days always count from the latest stop.
        agendarNotificacaoExterna(ID_NOTIFICACAO_EXTERNA_EXEC_APP_DEPOIS_TEMPO, DELAY_NOTIFICACAO_EXTERNA_EXEC_APP_DEPOIS_TEMPO);
    }

    /**
     * Registra no analytics a abertura do app pela notificação externa,
     * quando a intent da atividade traz o id da notificação.
     *
     * @param novaIntent intent recebida pela atividade
     */
    public void processarIntentChegou(Intent novaIntent) {
        if (novaIntent != null) {
            int idNotificacao = novaIntent.getIntExtra(NotificacaoExternaReceiver.NOTIFICATION_ID, -1);

            Bundle args = novaIntent.getExtras();
            if (args != null) {
                // containsKey is checked because getInt would return 0 for a missing key.
                if (args.containsKey(NotificacaoExternaReceiver.NOTIFICATION_ID)) {
                    int idNotificacaoArgs = args.getInt(NotificacaoExternaReceiver.NOTIFICATION_ID);
                    GerenciadorAnalytics.logAbriuNotifExecutarAppDepoisTempoInativo(idNotificacaoArgs, Util.aa());
                }
            }
        }
    }

    /**
     * Fired by the alarm. A missing id reads as 0 and builds nothing; only id 1 builds a
     * notification and stores true under "KEY_PREF_NOTIF_1" in the "notifs" file.
     */
    public static class NotificacaoExternaReceiver extends BroadcastReceiver {
        public final static String NOTIFICATION_ID = "notificacao_externa_tempo_uso_id";

        @Override
        public void onReceive(Context context, Intent intent) {
            int idNotificacao = intent.getIntExtra(NOTIFICATION_ID, 0);
            Notification notification = null;
            switch (idNotificacao) {
                case ID_NOTIFICACAO_EXTERNA_EXEC_APP_DEPOIS_TEMPO:
                    notification = criarNotificacaoExternaExecutarAppDepoisTempoParado(context);
                    Util.salvarPref(getKeyPrefNotif(idNotificacao), true, context.getSharedPreferences(NOTIFICACOES_PREFERENCES, Context.MODE_PRIVATE));
                    break;
            }

            if (notification != null) {
                final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.notify(idNotificacao, notification);
            }
        }
    }

    /**
     * Reached through the notification's delete intent when the user swipes it away. getInt yields
     * 0 for a missing key, which matches no case.
     */
    public static class NotificacaoExternaDismissedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getExtras();
            final int idNotificacao = b.getInt(NotificacaoExternaReceiver.NOTIFICATION_ID);
            switch (idNotificacao) {
                case ID_NOTIFICACAO_EXTERNA_EXEC_APP_DEPOIS_TEMPO:
                    GerenciadorAnalytics.logDismissNotifExecutarAppDepoisTempoInativo(idNotificacao, context);
                    break;
            }
        }
    }

    /**
     * Attaches the dismiss intent and logs the "sent" analytics event as soon as the notification
     * is built, before notify is called.
     */
    private static Notification criarNotificacaoExternaExecutarAppDepoisTempoParado(Context context) {
        Notification.Builder builder = criarNotificacaoExterna(
                context
                , ID_NOTIFICACAO_EXTERNA_EXEC_APP_DEPOIS_TEMPO
                , context.getString(R.string.titNotifExternaExecAppDepoisTempoInativo)
                , context.getString(R.string.msgNotifExternaExecAppDepoisTempoInativo)
                , getNotificationIcon());

        builder.setDeleteIntent(createOnDismissedIntent(context, ID_NOTIFICACAO_EXTERNA_EXEC_APP_DEPOIS_TEMPO));
        GerenciadorAnalytics.logEnviouNotifExecutarAppDepoisTempoInativo(ID_NOTIFICACAO_EXTERNA_EXEC_APP_DEPOIS_TEMPO, context);
        return builder.build();
    }

    /**
     * From Lollipop on, uses icn_notification; on older versions, uses the launcher icon.
     */
    private static int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.icn_notification : R.drawable.ic_launcher;
    }

    private static String getKeyPrefNotif(int idNotificacao) {
        // For example, id 1 gives "KEY_PREF_NOTIF_1".
        return "KEY_PREF_NOTIF_" + idNotificacao;
    }

    /**
     * A tap opens ObvaVoActivity with the id as an extra, which processarIntentChegou later reads.
     * Request code 0 plus FLAG_UPDATE_CURRENT means repeated calls reuse one PendingIntent and
     * refresh its extras. Auto-cancel removes the notification once it is tapped, and a resDwbIcon
     * of -1 skips setting the icon.
     */
    private static Notification.Builder criarNotificacaoExterna(Context context
            , int idNotificacao, String titulo, String msg, int resDwbIcon) {

        Intent intent = new Intent(context, ObvaVoActivity.class);
        intent.putExtra(NotificacaoExternaReceiver.NOTIFICATION_ID, idNotificacao);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent, flags);

        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle(titulo);
        builder.setContentText(msg);
        if (resDwbIcon != -1) builder.setSmallIcon(resDwbIcon);
        builder.setContentIntent(pending).setAutoCancel(true);
        return builder;
    }


    /**
     * Must build a PendingIntent equal to the scheduled one (same component and request code id),
     * or cancel will not find it.
     */
    private static void cancelarAlarm(int id) {
        Intent intent = new Intent(Util.appCtx(), NotificacaoExternaReceiver.class);

        Bundle b = new Bundle();
        b.putInt(NotificacaoExternaReceiver.NOTIFICATION_ID, id);
        intent.putExtras(b);

        PendingIntent pending = PendingIntent.getBroadcast(Util.appCtx(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) Util.appCtx().getSystemService(Service.ALARM_SERVICE);

        am.cancel(pending);
    }

    public void agendarNotificacaoExterna(int id, long delay) {
        Intent intent = new Intent(Util.appCtx(), NotificacaoExternaReceiver.class);

        Bundle b = new Bundle();
        b.putInt(NotificacaoExternaReceiver.NOTIFICATION_ID, id);
        intent.putExtras(b);

        PendingIntent pending = PendingIntent.getBroadcast(Util.appCtx(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // ELAPSED_REALTIME counts from boot, so changes to the wall clock do not move the alarm.
        // It does not wake the device; a due alarm is delivered once the device is awake, and on
        // KitKat and later set() is inexact. For example, now + 259,200,000 ms fires three days
        // later.
        long instanteDisparo = SystemClock.elapsedRealtime() + delay;

        // get the AlarmManager instance
        AlarmManager am = (AlarmManager) Util.appCtx().getSystemService(Service.ALARM_SERVICE);
        am.set(AlarmManager.ELAPSED_REALTIME, instanteDisparo, pending);
    }

    /**
     * Uses the notification id as the request code, so each id gets its own delete PendingIntent
     * carrying that id as an extra.
     */
    private static PendingIntent createOnDismissedIntent(Context context, int notificationId) {
        Intent intent = new Intent(context, NotificacaoExternaDismissedReceiver.class);
        intent.putExtra(NotificacaoExternaReceiver.NOTIFICATION_ID, notificationId);
        return PendingIntent.getBroadcast(context.getApplicationContext(),
                        notificationId, intent, 0);
    }
}
