package com.obvavo.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obvavo.shadows.ShadowSoundPoolCarregavel;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/** Starts the launcher as Android does and runs its looper until the splash has closed. */
public class AppIniciado {

    /** Frames run only as the clock is advanced, so endless animations can't hold up the start. */
    public static ActivityController<ObvaVoActivity> iniciar() {
        ShadowSoundPoolCarregavel.limpar();
        ShadowChoreographer.setPaused(true);
        ActivityController<ObvaVoActivity> c = Robolectric.buildActivity(ObvaVoActivity.class).setup();
        for (int i = 0; i < 300 && splashAtiva(c.get()); i++) rodar(100);
        if (splashAtiva(c.get())) throw new IllegalStateException("splash did not close");
        return c;
    }

    static boolean splashAtiva(ObvaVoActivity a) {
        return a.splashScreen != null && a.splashScreen.isAtiva;
    }

    /** A finger put down and lifted at the middle of the view, as the device delivers it. */
    public static void tocar(ObvaVoActivity a, android.view.View v) {
        int[] xy = new int[2];
        v.getLocationOnScreen(xy);
        float x = xy[0] + v.getWidth() / 2f, y = xy[1] + v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        a.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        rodar(60);
        a.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 60, android.view.MotionEvent.ACTION_UP, x, y, 0));
        rodar(300);
    }

    /** Runs the main looper for ms of app time, letting the app's own threads work meanwhile. */
    public static void rodar(long ms) {
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }
}
