/*
 * Checks the note model. Equals and hashCode treat spellings of the same pitch as equal, while
 * equalsIgnoreIdx tells them apart. Other checks cover getBemol descending a half step, major
 * scales getting one letter per degree, names rendering in either notation, and a tuning yielding
 * the closing and opening notes of a row.
 */
package com.obvavo.app.teoriamusical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvavo.activity.ObvaVoActivityExtensionImpl;
import com.obvavo.activity.ObvaVoActivityExtensionImpl.PairNotaMusicalHolder;
import com.obvavo.app.Afinacao;
import com.obvavo.app.LayoutConfiguration.TipoNotacao;
import com.obvavo.app.TecladoConfigurationNovo;
import com.obvavo.app.teoriamusical.NotaMusical.Acidente;
import com.obvavo.app.teoriamusical.NotaMusical.GeneroAcorde;
import com.obvavo.app.teoriamusical.NotaMusical.NotaSimples;
import com.obvavo.app.teoriamusical.NotaMusical.TipoSetima;

import org.junit.Test;

public class NotaMusicalTest {

    @Test
    public void grafiasDoMesmoSomSaoIguaisMasEqualsIgnoreIdxSeparaAsGrafias() {
        NotaMusical db = NotaMusical.getNota(NotaSimples.D, Acidente.BEMOL);
        // Db and C# share a pitch, so equals and hashCode agree even though Db is a separate
        // spelling.
        assertTrue(NotaMusical.CSus.equals(db));
        assertEquals(NotaMusical.CSus.hashCode(), db.hashCode());
        // os bemois sao achados no array das teclas pretas com sustenido
        assertEquals(10, NotaMusical.arrayNotasMusicais.indexOf(NotaMusical.Bb));
        assertEquals(0, NotaMusical.C.idxArrayNotasMusicais);

        // B# shares C's index, yet as a spelling it is not C.
        assertEquals(NotaMusical.C.idxArrayNotasMusicais, NotaMusical.BSus.idxArrayNotasMusicais);
        assertFalse(NotaMusical.BSus.equalsIgnoreIdx(NotaMusical.C));
        assertTrue(NotaMusical.C.equalsIgnoreIdx(NotaMusical.getNota(NotaSimples.C)));
        // sem acidente e a natural
        assertTrue(NotaMusical.getNota(NotaSimples.G, null).equalsIgnoreIdx(NotaMusical.G));
    }

    @Test
    public void getBemolDaMeioTomAbaixoComGrafiaEmBemol() {
        assertTrue(NotaMusical.E.getBemol().equalsIgnoreIdx(NotaMusical.Eb));
        assertTrue(NotaMusical.F.getBemol().equalsIgnoreIdx(NotaMusical.Fb));
        assertTrue(NotaMusical.C.getBemol().equalsIgnoreIdx(NotaMusical.Cb));
        // C# descends to C, a natural, not to a flat spelling.
        assertTrue(NotaMusical.CSus.getBemol().equalsIgnoreIdx(NotaMusical.C));
        // de fora do array (grafia com bemol) tambem desce meio tom
        assertTrue(NotaMusical.Bb.getBemol().equalsIgnoreIdx(NotaMusical.A));
    }

    @Test
    public void escalasMaioresTemUmaLetraPorGrauENotacoes() {
        assertEquals("[F, G, A, Bb, C, D, E]", java.util.Arrays.toString(NotasMusicaisUtil.getEscalaMaior(NotaMusical.F)));
        // A Db start gives a scale spelled from C#, which needs E# and B# to keep one letter per
        // degree.
        assertEquals("[C#, D#, E#, F#, G#, A#, B#]", java.util.Arrays.toString(NotasMusicaisUtil.getEscalaMaior(NotaMusical.getNota(NotaSimples.D, Acidente.BEMOL))));
        // A# yields the Bb scale rather than one spelled with double sharps.
        assertEquals("[Bb, C, D, Eb, F, G, A]", java.util.Arrays.toString(NotasMusicaisUtil.getEscalaMaior(NotaMusical.ASus)));

        assertEquals("Sib", NotaMusical.Bb.toNotacaoString(TipoNotacao.DO));
        assertEquals("Fa#", NotaMusical.FSus.toNotacaoString(TipoNotacao.DO));
        assertEquals("Bb", NotaMusical.Bb.toNotacaoString(TipoNotacao.C));
        assertEquals("Cm7", new Acorde(NotaMusical.C, GeneroAcorde.MENOR, TipoSetima.SET_MENOR).toStringNotacao());
        assertEquals("Bb", new Acorde(NotaMusical.Bb, GeneroAcorde.MAIOR).toStringNotacao());
    }

    @Test
    public void afinacaoGCFDaAsNotasDaFileiraDeDo() {
        Afinacao gcf = Afinacao.getByStr("G/C/F");
        assertEquals("G/C/F", gcf.toString());
        assertTrue(Afinacao.getByStr("Bb/Eb/Ab").notasAfinacao.get(2).equalsIgnoreIdx(NotaMusical.Ab));
        // G/C/F has rows a fourth apart (G to C, C to F); C/C# is a half step apart, so it is not.
        assertTrue(gcf.isFourthApartSystem);
        assertFalse(Afinacao.getByStr("C/C#").isFourthApartSystem);

        // The octave map is filled before getNotasAfinacao builds the rows.
        ObvaVoActivityExtensionImpl.inicializarMapOitavasAfinacoes();
        PairNotaMusicalHolder[] fileiraDo = ObvaVoActivityExtensionImpl.getNotasAfinacao(gcf)[1];
        StringBuilder fechando = new StringBuilder(), abrindo = new StringBuilder();
        // Column 0 is skipped; each remaining column gives the row's closing (first) and opening
        // (second) notes.
        for (int col = 1; col < fileiraDo.length; col++) {
            fechando.append(fileiraDo[col].first.notaMusicalS).append(' ');
            abrindo.append(fileiraDo[col].second.notaMusicalS).append(' ');
        }
        // Closing repeats G C E every three buttons and opening repeats B D F A every four, so the
        // two patterns fall out of step along the row.
        assertEquals("G C E G C E G C E G ", fechando.toString());
        assertEquals("B D F A B D F A B D ", abrindo.toString());
        // G2 fechando e A2 abrindo no quarto botao
        assertEquals("20", TecladoConfigurationNovo.converterNotaHolderToSoundbankKey(fileiraDo[4].first));
        assertEquals("22", TecladoConfigurationNovo.converterNotaHolderToSoundbankKey(fileiraDo[4].second));
    }
}
