package com.obvavo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.SoundPool;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obvavo.app.Fole;
import com.obvavo.app.media.SoundBank;
import com.obvavo.app.util.Util;
import com.obvavo.app.util.tutorial.GerenciadorTutorialTips;
import com.obvavo.app.view.AbstractActivityInternaView;
import com.obvavo.free.R;
import com.obvavo.shadows.ShadowSoundPoolCarregavel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ConfiguracoesTest {
    ObvaVoActivity a;

    @Test
    public void foleInvertidoEPolifoniaValemAoVivo() {
        a = AppIniciado.iniciar().get();
        Fole fole = a.actExt.painelFole.fole;
        apertarFole(fole); // the first touch there closes the bellows-direction tip
        assertFalse("pressing closes the bellows", apertarFole(fole));

        tocar(a.actExt.painelFole.painelFoleInfos.btnConfiguracoesGerais);
        ConfiguracoesActivityInterna conf = (ConfiguracoesActivityInterna) a.gl.getActivity(AbstractActivityInternaView.TipoActivityInterna.CONFIGURACOES_GERAIS);
        ListView headers = lista(conf.rootView);

        tocar(linha(headers, R.string.configuracoesHeaderTituloConfiuracoesFole));
        tocarPreferencia(R.string.configuracoesPrefKeyConfigFoleInvertido);
        assertFalse("released, the inverted bellows close at once", fole.foleAberto);

        tocar(linha(headers, R.string.headerRateAppsPreferenceActivity));
        assertEquals(Util.appIdAtual.getLinkMarket(), shadowOf(a).getNextStartedActivity().getDataString());

        tocar(linha(headers, R.string.configuracoesHeaderTituloAvancado));
        tocarPreferencia(R.string.configuracoesPrefKeyPolifoniaAutomaticaAvancado);
        tocar(linhaPreferencia(R.string.configuracoesPrefKeyPolifoniaAvancado).findViewById(R.id.btnMaisPolifonia));

        SoundPool poolAntes = a.soundBank.soundPool;
        Set<Integer> idsAntes = new HashSet<>();
        for (SoundBank.ValorSoundMap v : a.soundBank.soundMap.values()) idsAntes.add(v.soundID);
        int carregadas = ShadowSoundPoolCarregavel.carregadasOk.get();
        tocar(conf.btnFechar);
        AppIniciado.rodar(3000);

        assertEquals(9, a.soundBank.numPolifonia);
        assertNotSame(poolAntes, a.soundBank.soundPool);
        assertEquals(idsAntes.size(), a.soundBank.soundMap.size());
        assertTrue(ShadowSoundPoolCarregavel.carregadasOk.get() >= carregadas + idsAntes.size());
        for (SoundBank.ValorSoundMap v : a.soundBank.soundMap.values()) {
            assertFalse(idsAntes.contains(v.soundID));
            assertTrue(ShadowSoundPoolCarregavel.amostras.containsKey(v.soundID));
        }
        assertTrue("pressing now opens the bellows", apertarFole(fole));

        // "review tips" forgets the learned tips: the bellows-direction tip is back
        GerenciadorTutorialTips tips = a.gerenciadorTutorialTips;
        String dica = GerenciadorTutorialTips.KEY_PREF_TIP_DIRECAO_FOLE_DBA;
        assertTrue(tips.jaExibiuTip(dica) && !tips.tipsInstanciadas.containsKey(dica));
        tocar(a.actExt.painelFole.painelFoleInfos.btnConfiguracoesGerais);
        conf = (ConfiguracoesActivityInterna) a.gl.getActivity(AbstractActivityInternaView.TipoActivityInterna.CONFIGURACOES_GERAIS);
        tocar(linha(lista(conf.rootView), R.string.configuracoesHeaderTituloGeral));
        // Do Re Mi relabels the keys at once
        tocarPreferencia(R.string.configuracoesPrefKeyNotacaoExibirNotas);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        AppIniciado.rodar(300);
        assertTrue(a.teclado.tecladoConfiguration.arrayBotoes[0].getNotaExibir().matches("(Do|Re|Mi|Fa|Sol|La|Si).*"));
        tocarPreferencia(R.string.configuracoesPrefKeyReverDicasDeUso);
        AppIniciado.rodar(2000);
        assertFalse(tips.jaExibiuTip(dica));
        assertTrue(tips.tipsInstanciadas.containsKey(dica));
    }

    /** Presses the bellows, reads the direction while pressed, and releases them. */
    boolean apertarFole(Fole fole) {
        // the panel's top edge, left of its buttons
        View bg = a.actExt.painelFole.painelFoleInfos.bg;
        int[] q = new int[2];
        bg.getLocationOnScreen(q);
        AppIniciado.toque(a, MotionEvent.ACTION_DOWN, q[0] + bg.getWidth() / 4f, q[1] + 5);
        boolean aberto = fole.foleAberto;
        AppIniciado.toque(a, MotionEvent.ACTION_UP, q[0] + bg.getWidth() / 4f, q[1] + 5);
        AppIniciado.rodar(300);
        return aberto;
    }

    PreferenceFragment fragmento() {
        return (PreferenceFragment) a.getFragmentManager().findFragmentByTag(ConfiguracoesActivityInterna.TAG_FRAGMENT_DIR_DETAILS);
    }

    View linhaPreferencia(int resChave) {
        Preference p = fragmento().findPreference(a.getString(resChave));
        ListView lv = (ListView) fragmento().getView().findViewById(android.R.id.list);
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (lv.getAdapter().getItem(i) == p) {
                if (i > lv.getLastVisiblePosition()) { lv.setSelection(i); AppIniciado.rodar(300); } // scrolled to it
                return lv.getChildAt(i - lv.getFirstVisiblePosition());
            }
        throw new AssertionError(a.getString(resChave));
    }

    void tocarPreferencia(int resChave) {
        tocar(linhaPreferencia(resChave));
    }

    static ListView lista(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = lista(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }

    View linha(ListView lv, int resTitulo) {
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView tv = lv.getChildAt(i).findViewById(R.id.tvTitulo);
            if (tv != null && a.getString(resTitulo).contentEquals(tv.getText())) return lv.getChildAt(i);
        }
        throw new AssertionError(a.getString(resTitulo));
    }

    /** A finger's tap at the view's place on screen; the app then runs on for a while. */
    void tocar(View v) {
        AppIniciado.tocar(a, v);
        AppIniciado.rodar(700);
    }
}
