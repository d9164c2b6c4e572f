package com.obvavo.app.teoriamusical;

import com.obvavo.app.LayoutConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Uma nota (letra + acidente) e a sua altura em semitons a partir de C (idxArrayNotasMusicais,
 * 0 a 11). Notas enarmonicas (C# e Db, B# e C, Cb e B...) tem o mesmo indice: equals e hashCode
 * comparam so o indice, equalsIgnoreIdx compara a grafia (letra e acidente).
 */
public class NotaMusical {

    public enum NotaSimples {
        C("Do", 0), D("Re", 2), E("Mi", 4), F("Fa", 5), G("Sol", 7), A("La", 9), B("Si", 11);

        final String nomeDo;
        final int idxNatural;

        NotaSimples(String nomeDo, int idxNatural) {
            this.nomeDo = nomeDo;
            this.idxNatural = idxNatural;
        }
    }

    public enum Acidente {
        NENHUM(0, ""), SUSTENIDO(1, "#"), BEMOL(-1, "b");

        final int deslocamento;
        final String simbolo;

        Acidente(int deslocamento, String simbolo) {
            this.deslocamento = deslocamento;
            this.simbolo = simbolo;
        }
    }

    public enum GeneroAcorde {
        MAIOR, MENOR
    }

    public enum TipoSetima {
        NENHUM, SET_MENOR, SET_MAIOR
    }

    public static final String SEP_NOTAS_AFINACAO = "/";

    public static final NotaMusical
            C = new NotaMusical(NotaSimples.C, Acidente.NENHUM),
            D = new NotaMusical(NotaSimples.D, Acidente.NENHUM),
            E = new NotaMusical(NotaSimples.E, Acidente.NENHUM),
            F = new NotaMusical(NotaSimples.F, Acidente.NENHUM),
            G = new NotaMusical(NotaSimples.G, Acidente.NENHUM),
            A = new NotaMusical(NotaSimples.A, Acidente.NENHUM),
            B = new NotaMusical(NotaSimples.B, Acidente.NENHUM),

            CSus = new NotaMusical(NotaSimples.C, Acidente.SUSTENIDO),
            DSus = new NotaMusical(NotaSimples.D, Acidente.SUSTENIDO),
            ESus = new NotaMusical(NotaSimples.E, Acidente.SUSTENIDO),
            FSus = new NotaMusical(NotaSimples.F, Acidente.SUSTENIDO),
            GSus = new NotaMusical(NotaSimples.G, Acidente.SUSTENIDO),
            ASus = new NotaMusical(NotaSimples.A, Acidente.SUSTENIDO),
            BSus = new NotaMusical(NotaSimples.B, Acidente.SUSTENIDO),

            Cb = new NotaMusical(NotaSimples.C, Acidente.BEMOL),
            Eb = new NotaMusical(NotaSimples.E, Acidente.BEMOL),
            Fb = new NotaMusical(NotaSimples.F, Acidente.BEMOL),
            Ab = new NotaMusical(NotaSimples.A, Acidente.BEMOL),
            Bb = new NotaMusical(NotaSimples.B, Acidente.BEMOL);

    private static final NotaMusical
            Db = new NotaMusical(NotaSimples.D, Acidente.BEMOL),
            Gb = new NotaMusical(NotaSimples.G, Acidente.BEMOL);

    /**
     * Uma nota por semitom, de C (0) a B (11); as teclas pretas com sustenido.
     */
    public static final ArrayList<NotaMusical> arrayNotasMusicais = new ArrayList<>(Arrays.asList(
            C, CSus, D, DSus, E, F, FSus, G, GSus, A, ASus, B));

    /**
     * Todas as grafias, em ordem de semitom: cada indice aparece uma vez por grafia (C e B#,
     * C# e Db, E e Fb, F e E#, B e Cb...).
     */
    public static final ArrayList<NotaMusical> arrayNotasMusicaisAcidentesRepetidos = new ArrayList<>(Arrays.asList(
            BSus, C, CSus, Db, D, DSus, Eb, E, Fb, ESus, F, FSus, Gb, G, GSus, Ab, A, ASus, Bb, B, Cb));

    /**
     * Escala maior de cada semitom, com uma letra por grau. As tonalidades que pediriam dobrados
     * sustenidos (D#, G#, A#) usam a grafia com bemol (Eb, Ab, Bb).
     */
    public static final Map<NotaMusical, NotaMusical[]> escalasDiatonicasMaiores = new HashMap<>();

    // intervalos em semitons da tonica ate cada grau da escala maior
    private static final int[] SEMITONS_GRAUS_ESCALA_MAIOR = {0, 2, 4, 5, 7, 9, 11};

    static {
        for (NotaMusical tonica : new NotaMusical[]{C, CSus, D, Eb, E, F, FSus, G, Ab, A, Bb, B}) {
            NotaSimples[] letras = NotaSimples.values();
            NotaMusical[] escala = new NotaMusical[SEMITONS_GRAUS_ESCALA_MAIOR.length];
            for (int grau = 0; grau < escala.length; grau++) {
                NotaSimples letra = letras[(tonica.notaSimples.ordinal() + grau) % letras.length];
                int idxAlvo = (tonica.idxArrayNotasMusicais + SEMITONS_GRAUS_ESCALA_MAIOR[grau]) % 12;
                // diferenca entre a altura desejada e a letra natural, entre -1 e 1
                int diff = ((idxAlvo - letra.idxNatural + 18) % 12) - 6;
                escala[grau] = getNota(letra, diff > 0 ? Acidente.SUSTENIDO : (diff < 0 ? Acidente.BEMOL : Acidente.NENHUM));
            }
            escalasDiatonicasMaiores.put(tonica, escala);
        }
    }

    public final NotaSimples notaSimples;
    public final Acidente acidente;
    public final int idxArrayNotasMusicais;

    private NotaMusical(NotaSimples notaSimples, Acidente acidente) {
        this.notaSimples = notaSimples;
        this.acidente = acidente;
        this.idxArrayNotasMusicais = (notaSimples.idxNatural + acidente.deslocamento + 12) % 12;
    }

    public static NotaMusical getNota(NotaSimples notaSimples) {
        return getNota(notaSimples, Acidente.NENHUM);
    }

    /**
     * Sem acidente (null) e a nota natural.
     */
    public static NotaMusical getNota(NotaSimples notaSimples, Acidente acidente) {
        Acidente acidenteProcurado = acidente == null ? Acidente.NENHUM : acidente;
        for (NotaMusical nota : arrayNotasMusicaisAcidentesRepetidos) {
            if (nota.notaSimples == notaSimples && nota.acidente == acidenteProcurado) {
                return nota;
            }
        }
        return null;
    }

    /**
     * Meio tom abaixo, com a grafia em bemol quando houver uma (E da Eb, C da Cb, F da Fb, C# da C).
     */
    public NotaMusical getBemol() {
        int idxAnterior = (idxArrayNotasMusicais + 11) % 12;
        for (NotaMusical nota : arrayNotasMusicaisAcidentesRepetidos) {
            if (nota.idxArrayNotasMusicais == idxAnterior && nota.acidente == Acidente.BEMOL) {
                return nota;
            }
        }
        return arrayNotasMusicais.get(idxAnterior);
    }

    /**
     * Mesma grafia (letra e acidente), sem olhar a altura: C e B# sao diferentes aqui.
     */
    public boolean equalsIgnoreIdx(Object obj) {
        return obj instanceof NotaMusical
                && ((NotaMusical) obj).notaSimples == notaSimples
                && ((NotaMusical) obj).acidente == acidente;
    }

    /**
     * Mesma altura: C# e Db sao iguais.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof NotaMusical && ((NotaMusical) obj).idxArrayNotasMusicais == idxArrayNotasMusicais;
    }

    @Override
    public int hashCode() {
        return idxArrayNotasMusicais;
    }

    /**
     * Letra e acidente, ex. "G", "Bb", "C#"; e o formato das afinacoes salvas ("G/C/F").
     */
    @Override
    public String toString() {
        return notaSimples.name() + acidente.simbolo;
    }

    /**
     * Notacao C usa as letras ("Bb"), as demais Do Re Mi ("Sib").
     */
    public String toNotacaoString(LayoutConfiguration.TipoNotacao tipoNotacao) {
        return LayoutConfiguration.TipoNotacao.C.equals(tipoNotacao) ? toString() : notaSimples.nomeDo + acidente.simbolo;
    }
}
