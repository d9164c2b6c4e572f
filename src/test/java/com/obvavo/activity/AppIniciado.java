package com.obvavo.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.obvavo.shadows.ShadowSoundPoolCarregavel;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

/** Starts the launcher as Android does and runs its looper until the splash has closed. */
public class AppIniciado {

    /** Frames run only as the clock is advanced, so endless animations can't hold up the start. */
    public static ActivityController<ObvaVoActivity> iniciar() {
        ShadowSoundPoolCarregavel.limpar();
        ShadowChoreographer.setPaused(true);
        ActivityController<ObvaVoActivity> c = Robolectric.buildActivity(ObvaVoActivity.class).setup();
        if (!rodarAte(30000, () -> !splashAtiva(c.get()))) throw new IllegalStateException("splash did not close");
        return c;
    }

    static boolean splashAtiva(ObvaVoActivity a) {
        return a.splashScreen != null && a.splashScreen.isAtiva;
    }

    /** The middle of the view, on the screen. */
    public static float[] centro(View v) {
        int[] xy = new int[2];
        v.getLocationOnScreen(xy);
        return new float[]{xy[0] + v.getWidth() / 2f, xy[1] + v.getHeight() / 2f};
    }

    /** One finger's event at (x, y), as the device delivers it. */
    public static void toque(ObvaVoActivity a, int acao, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, acao, x, y, 0);
        a.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A finger put down and lifted at the middle of the view, as the device delivers it. */
    public static void tocar(ObvaVoActivity a, View v) {
        float[] p = centro(v);
        tocar(a, p[0], p[1]);
    }

    /** A finger put down and lifted at (x, y), as the device delivers it. */
    public static void tocar(ObvaVoActivity a, float x, float y) {
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rodar(60);
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
        rodar(300);
    }

    /** Runs the main looper for ms of app time, letting the app's own threads work meanwhile. */
    public static void rodar(long ms) {
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Runs the app 100 ms at a time until cond holds, for at most maxMs; tells whether it holds. */
    public static boolean rodarAte(long maxMs, BooleanSupplier cond) {
        for (long t = 0; t < maxMs && !cond.getAsBoolean(); t += 100) rodar(100);
        return cond.getAsBoolean();
    }

    /** Fingers on the screen by pointer id; each change goes to the activity as one multi-touch event. */
    public static class Dedos {
        final ObvaVoActivity a;
        final TreeMap<Integer, float[]> pos = new TreeMap<>();
        long inicioGesto;

        public Dedos(ObvaVoActivity a) {
            this.a = a;
        }

        /** The lowest pointer id not on the screen, the one the device gives the next finger. */
        public int livre() {
            int id = 0;
            while (pos.containsKey(id)) id++;
            return id;
        }

        public void pousar(int id, float x, float y) {
            pos.put(id, new float[]{x, y});
            enviar(pos.size() == 1 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_POINTER_DOWN, id);
        }

        public void mover(int id, float dx, float dy) {
            pos.get(id)[0] += dx;
            pos.get(id)[1] += dy;
            enviar(MotionEvent.ACTION_MOVE, id);
        }

        public void levantar(int id) {
            enviar(pos.size() == 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_POINTER_UP, id);
            pos.remove(id);
        }

        void enviar(int acao, int id) {
            int n = pos.size(), i = 0, indice = 0;
            MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
            MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
            for (Map.Entry<Integer, float[]> d : pos.entrySet()) {
                if (d.getKey() == id) indice = i;
                pp[i] = new MotionEvent.PointerProperties();
                pp[i].id = d.getKey();
                pc[i] = new MotionEvent.PointerCoords();
                pc[i].x = d.getValue()[0];
                pc[i].y = d.getValue()[1];
                pc[i].pressure = 1;
                i++;
            }
            if (acao == MotionEvent.ACTION_POINTER_DOWN || acao == MotionEvent.ACTION_POINTER_UP)
                acao |= indice << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            long t = SystemClock.uptimeMillis();
            if (acao == MotionEvent.ACTION_DOWN) inicioGesto = t;
            MotionEvent e = MotionEvent.obtain(inicioGesto, t, acao, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
            a.dispatchTouchEvent(e);
            e.recycle();
        }
    }
}
