package com.obvavo.app.notificacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.obvavo.activity.AppIniciado;
import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.util.tutorial.GerenciadorTutorialTips;
import com.obvavo.app.util.tutorial.TutorialTip;
import com.obvavo.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DicasENotificacoesTest {
    static final String DICA_FOLE = GerenciadorTutorialTips.KEY_PREF_TIP_DIRECAO_FOLE_DBA;
    /** Analytics events ("name:idMsg") as the app hands them to the measurement SDK. */
    final List<String> eventos = new CopyOnWriteArrayList<>();

    @Test
    public void dicaDoFoleLembreteEAberturaPelaNotificacao() throws Exception {
        AppMeasurementSdk.getInstance(RuntimeEnvironment.getApplication()).setEventInterceptor(new AppMeasurementSdk.EventInterceptor() {
            @Override
            public void interceptEvent(String origem, String nome, Bundle params, long t) {
                eventos.add(nome + ":" + params.getInt("idMsg"));
            }
        });

        // First start: the bellows tip shows; touching the bellows marks it learned.
        ActivityController<ObvaVoActivity> c = AppIniciado.iniciar();
        ObvaVoActivity a = c.get();
        SharedPreferences sp = a.getSharedPreferences(GerenciadorTutorialTips.TUTORIAL_TIPS_PREFERENCES_NAME, Context.MODE_PRIVATE);
        AppIniciado.rodar(600);
        TutorialTip dica = a.gerenciadorTutorialTips.tipsInstanciadas.get(DICA_FOLE);
        assertNotNull(dica);
        assertTrue(dica.view.isShown());
        // On the phone size a splash tip's text lies inside the window.
        TutorialTip dicaSS = a.gerenciadorTutorialTips.getTipInstanceSS(R.string.tutorialTipSSLiberarRegistros, R.drawable.icn_tip_ss_liberar_reg_cinco_tiny);
        AppIniciado.rodar(100);
        int[] xy = new int[2];
        dicaSS.tvMsg.getLocationInWindow(xy);
        assertTrue(xy[1] + dicaSS.tvMsg.getHeight() <= a.getWindow().getDecorView().getHeight());
        // the bellows beside the bass
        float[] fole = AppIniciado.centro(a.actExt.painelFole.vEsmaecer);
        AppIniciado.tocar(a, fole[0] / 4, fole[1]);
        assertTrue(sp.getBoolean(DICA_FOLE, false));
        assertEquals(1, sp.getInt(GerenciadorTutorialTips.KEY_PREF_INDICE_TIP_SPLASHSCREEN_ATUAL, 0));

        // Leaving the app sets the reminder for 3 days later.
        c.pause().stop();
        AlarmManager am = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarme = shadowOf(am).peekNextScheduledAlarm();
        assertNotNull(alarme);
        assertEquals(SystemClock.elapsedRealtime() + TimeUnit.DAYS.toMillis(3), alarme.triggerAtTime);

        // The alarm goes off: the manifest receiver posts the notification.
        shadowOf(am).fireAlarm(alarme);
        AppIniciado.rodar(100);
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(GerenciadorNotificao.ID_NOTIFICACAO_EXTERNA_EXEC_APP_DEPOIS_TEMPO);
        assertNotNull(n);
        assertEquals(a.getString(R.string.titNotifExternaExecAppDepoisTempoInativo), shadowOf(n).getContentTitle());
        // Android 8+ shows it only if the app targets an SDK before channels or its channel exists.
        String canal = n.getChannelId();
        assertTrue(a.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.O || canal != null && nm.getNotificationChannel(canal) != null);
        esperarEvento("enviou_notf_exec_app_tempo_inatv:1");
        c.destroy();

        // Second start: starting cancels the reminder, and the learned tip does not come back.
        c = AppIniciado.iniciar();
        a = c.get();
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
        assertFalse(a.gerenciadorTutorialTips.tipsInstanciadas.containsKey(DICA_FOLE));
        assertEquals(2, sp.getInt(GerenciadorTutorialTips.KEY_PREF_INDICE_TIP_SPLASHSCREEN_ATUAL, 0));

        // Tapping the notification brings its intent to the running (singleTask) activity.
        c.newIntent(shadowOf(n.contentIntent).getSavedIntent());
        esperarEvento("abriu_notf_exec_app_tempo_inatv:1");
        // Swiping it away reaches the dismissal receiver.
        n.deleteIntent.send();
        esperarEvento("dismi_notf_exec_app_tempo_inatv:1");
    }

    /** The measurement SDK hands events over on its own thread. */
    void esperarEvento(String evento) {
        AppIniciado.rodarAte(3000, () -> eventos.contains(evento));
        assertTrue(eventos.toString(), eventos.contains(evento));
    }

}
