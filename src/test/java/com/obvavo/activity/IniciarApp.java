package com.obvavo.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.obvavo.app.media.SoundBank;
import com.obvavo.shadows.ShadowSoundPoolCarregavel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.TreeMap;

/**
 * Starts the app from its launcher under Robolectric, runs it until the splash has closed, writes a
 * PNG of the screen and prints the samples it loaded (not run by "mvn test": no *Test name):
 *   mvn -B -o test -Dtest='IniciarApp$Sessao' -Dsurefire.failIfNoSpecifiedTests=false
 */
public class IniciarApp {

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Sessao {
        @Test
        public void iniciar() throws Exception {
            ObvaVoActivity a = AppIniciado.iniciar().get();
            AppIniciado.rodar(500);
            Map<String, Integer> sons = new TreeMap<>();
            for (Map.Entry<String, SoundBank.ValorSoundMap> e : a.soundBank.soundMap.entrySet())
                sons.put(e.getKey(), ShadowSoundPoolCarregavel.amostras.get(e.getValue().soundID).length);
            System.out.println("samples loaded (key=bytes): " + sons);
            View raiz = a.getWindow().getDecorView();
            Bitmap bmp = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
            raiz.draw(new Canvas(bmp));
            File png = new File(System.getProperty("app.png", "target/app.png")).getAbsoluteFile();
            try (FileOutputStream fos = new FileOutputStream(png)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            System.out.println("screen " + raiz.getWidth() + "x" + raiz.getHeight() + " written to " + png);
        }
    }
}
