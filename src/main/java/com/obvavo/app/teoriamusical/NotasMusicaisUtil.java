package com.obvavo.app.teoriamusical;

import com.obvavo.app.teoriamusical.NotaMusical.Acidente;
import com.obvavo.app.teoriamusical.NotaMusical.GeneroAcorde;
import com.obvavo.app.teoriamusical.NotaMusical.NotaSimples;
import com.obvavo.app.teoriamusical.NotaMusical.TipoSetima;
import com.obvavo.app.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NotasMusicaisUtil
{

    // preenchidos em inicializarTodasAfinacoes()
    public static List<String> AFINACOES_1_ROW = new ArrayList<>();
    public static List<String> AFINACOES_2_ROW = new ArrayList<>();
    public static List<String> AFINACOES_3_ROW = new ArrayList<>();

    // intervalos em semitons entre as notas consecutivas da escala diatonica maior
    static int[] INTERVALOS_ESCALA_MAIOR = {2, 2, 1, 2, 2, 2};

    public static List<NotaSimples> arrayNotasSimplesCache = Arrays.asList(NotaSimples.values());

    /**
     * Builds the strings for 1, 2 and 3 notes per row, one per entry of
     * NotaMusical.arrayNotasMusicais and in that order. It appends to the static lists and never
     * clears them, so a second call adds every entry again.
     */
    public static void inicializarTodasAfinacoes()
    {
        List<String> afinacoes;
        StringBuilder sb = new StringBuilder();

        // calcula todas as possiveis combinacoes de 1, 2, 3 notas simultaneas
        for (int t = 1; t <= 3; ++t)
        {
            // inicializa array com afinacoes para 1, 2 e 3 notas simultaneas
            if (t == 1)
            {
                afinacoes = AFINACOES_1_ROW;
            }
            else if (t == 2)
            {
                afinacoes = AFINACOES_2_ROW;
            }
            else
            {
                afinacoes = AFINACOES_3_ROW;
            }

            List<NotaMusical> afinacao = new ArrayList<>();

            for (NotaMusical notaMusical : NotaMusical.arrayNotasMusicais)
            {
                // cria uma afinacao baseada na nota em questao
                // 1 nota = toda nota da escala
                // 2 nota = nota e intervalo de uma terca maior acima
                // 3 nota = nota e duas notas acima, cada uma possuindo intervalo de uma terca maior entre si
                afinacao.add(notaMusical);
                sb.append(notaMusical.toString());

                for (int i = 0; i < t - 1; ++i)
                {
                    // Each extra note is degree 4 (index 3) of the major scale of the last note
                    // added. With three notes, the third is built from the second, not from the
                    // first.
                    NotaMusical notaNova = getNotaEscalaMaior(afinacao.get(afinacao.size() - 1), 4);
                    afinacao.add(notaNova);
                    sb.append("/").append(notaNova.toString());
                }

                afinacoes.add(sb.toString());
                // The builder is shared by every note and every row count, so it must be emptied
                // before the next string starts.
                sb.setLength(0);
            }
        }
    }

    /**
     * Counts the notes in a tuning string by splitting on the separator. split takes a regular
     * expression, and trailing empty parts are dropped.
     */
    public static int calcNumRow(String notasSplit)
    {
        return notasSplit.split(NotaMusical.SEP_NOTAS_AFINACAO).length;
    }

    // dada uma string, retorna o objeto nota referente a ela
    public static NotaMusical getNotaByStringKey(String nota)
    {
        // Only the first character picks the natural note. An empty string throws
        // StringIndexOutOfBoundsException here.
        NotaMusical notaR = NotaMusical.getNota(Util.getEnumFromString(NotaSimples.class, nota.substring(0, 1)));

        // como uma nota nunca poderia ser 3 bemois, por exemplo, eh tratado somente o primeiro caracter
        if (nota.length() > 1)
        {
            // Any second character other than '#' is read as a flat, and characters after the
            // second are ignored.
            notaR = NotaMusical.getNota(notaR.notaSimples, nota.charAt(1) == '#' ? Acidente.SUSTENIDO : Acidente.BEMOL);
        }

        return notaR;
    }

    // retorna nota holder que esta a N semitons acima do holder atual
    public static NotaMusicalHolder getSemitonsAcima(NotaMusicalHolder nmhOriginal, final int quantoSemitonsAcima)
    {
        //procura index da nota varrendo o array
        final int idxNota = NotaMusical.arrayNotasMusicais.indexOf(nmhOriginal.notaMusicalS);

        //como o array eh circular, calcula indice novo a partir do circular da posicao atual, somando os semitons
        int idxNovo = getIdxCircular(idxNota + quantoSemitonsAcima);

        NotaMusical notaMusicalS = NotaMusical.arrayNotasMusicais.get(idxNovo);

        int oitavaNova = nmhOriginal.oitava;

        // Only one wrap is detected, so a shift is expected to stay under one full turn of the
        // array. The callers here use 3 to 11 semitones.
        int idxNotaNovaPorValorCasa = notaMusicalS.idxArrayNotasMusicais;
        int idxNotaOriginalPorValorCasa = nmhOriginal.notaMusicalS.idxArrayNotasMusicais;

        // se o valor dela for menor que o da nota anterior, significa que passou para uma nota mais aguda
        // => passou a fronteira da escala cecilia (C)
        if (idxNotaNovaPorValorCasa < idxNotaOriginalPorValorCasa)
        {
            ++oitavaNova;
        }

        return new NotaMusicalHolder(notaMusicalS, oitavaNova);
    }

    // retorna array de notas para formar um acorde baseado na nota tonica 'notaMusicalS'
    public static List<NotaMusicalHolder> getAcorde
    (
        NotaMusicalHolder notaMusicalAcordeSelecionado,
        GeneroAcorde generoAcordeSelecionado,
        TipoSetima tipoSetimaAcorde
    )
    {
        // tamanho do acorde, entre 3 e 4, sendo 4 quando tem setima
        List<NotaMusicalHolder> acorde = new ArrayList<>(3 + (tipoSetimaAcorde.equals(TipoSetima.NENHUM) ? 0 : 1));

        // coloca nota tonica no inicio do acorde, seja menor ou maior
        acorde.add(notaMusicalAcordeSelecionado);

        int idxOriginal = NotaMusical.arrayNotasMusicais.indexOf(notaMusicalAcordeSelecionado.notaMusicalS);

        // A null genre or seventh type throws NullPointerException in the switch. A genre other
        // than MAIOR or MENOR leaves only the root.
        switch (generoAcordeSelecionado)
        {
            // intervalos do acorde maior
            case MAIOR:
                // uma terca maior acima
                // uma quinta justa acima
                acorde.add(getSemitonsAcima(notaMusicalAcordeSelecionado, 4));
                acorde.add(getSemitonsAcima(notaMusicalAcordeSelecionado, 7));
                break;

            // intervalos do acorde menor
            case MENOR:
                // uma terca menor acima - a distancia da tonica ate esta nota eh de 3 semitons
                // uma quinta justa acima
                acorde.add(getSemitonsAcima(notaMusicalAcordeSelecionado, 3));
                acorde.add(getSemitonsAcima(notaMusicalAcordeSelecionado, 7));
                break;
        }

        // The notes come out as root, third, fifth, then the optional seventh. A seventh of 10 or
        // 11 semitones lands in the next octave only when the index wraps.
        switch (tipoSetimaAcorde)
        {
            // intervalos opcionais, setima menor ou maior
            case SET_MENOR:
                // setima menor acima
                acorde.add(getSemitonsAcima(notaMusicalAcordeSelecionado, 10));
                break;

            case SET_MAIOR:
                // setima maior acima
                acorde.add(getSemitonsAcima(notaMusicalAcordeSelecionado, 11));
                break;
        }

        // monta a descricao do acorde (nao utilizada)
        String descricaoAcorde = null;
        for (NotaMusicalHolder notaAcorde : acorde)
        {
            if (descricaoAcorde == null)
            {
                descricaoAcorde = notaAcorde.toString();
                continue;
            }
            descricaoAcorde = descricaoAcorde + ", " + notaAcorde.toString();
        }

        return acorde;
    }

    // eh circular, pega indice circularmente
    public static int getIdxCircular(int i)
    {
        return Util.getIdxCircular(i, NotaMusical.arrayNotasMusicais.size());
    }

    public static NotaMusical[] getEscalaMaior(NotaMusical notaRaiz)
    {
        return NotaMusical.escalasDiatonicasMaiores.get(notaRaiz);
    }

    // retorna um array de N notas comecando com a nota inicial passada por parametro e seguindo a regra da escala diatonica maior
    public static NotaMusicalHolder[] getEscalaMaiorHolder(NotaMusicalHolder nmhRaiz, int quantasNotas)
    {
        // Each degree's octave comes from the one before it. Counts above the scale length wrap
        // around the degrees and keep climbing octaves. A quantasNotas of 0 makes escalaRetorno[0]
        // throw, and a negative one throws NegativeArraySizeException.
        NotaMusical[] escala = getEscalaMaior(nmhRaiz.notaMusicalS);

        NotaMusicalHolder escalaRetorno[] = new NotaMusicalHolder[quantasNotas];

        escalaRetorno[0] = new NotaMusicalHolder(escala[0], nmhRaiz.oitava);

        for (int i = 1; i < quantasNotas; i++)
        {
            // The degree repeats every escala.length notes, so index escala.length is the root one
            // octave up.
            NotaMusical notaMusical = escala[Util.getIdxCircular(i, escala.length)];

            // parte da oitava da nota anterior (ou nota original para primeira iteracao)
            int oitavaNova = escalaRetorno[i - 1].oitava;

            // nota musical da anterior (ou nota original para primeira iteracao)
            NotaMusical notaMusicalAnterior = escalaRetorno[i - 1].notaMusicalS;

            // se a enesima nota da escala for menor que a anterior, significa que atingiu o limite das oitavas (cecilia) e pulou para uma oitava mais aguda
            if (escala[Util.getIdxCircular(i, escala.length)].idxArrayNotasMusicais < notaMusicalAnterior.idxArrayNotasMusicais)
            {
                oitavaNova++;
            }

            // com a oitava anterior calculada acima e a enesima nota da escala diatonica a partir da nota original, eh criado no array de retorno a nota daquela posicao
            escalaRetorno[i] = new NotaMusicalHolder(notaMusical, oitavaNova);
        }

        return escalaRetorno;
    }

    // gera a escala diatonica maior baseada na tonica, usando metodo baseado em regras da escala diatonica maior como intervalos
    // nao meramente circular, como getEscalaMaiorOLD()
    public static NotaMusical[] getEscalaMaiorOldGeradora(NotaMusical nota)
    {
        //array de notas musicais da escala
        NotaMusical[] escalaRetorno = new NotaMusical[INTERVALOS_ESCALA_MAIOR.length + 1];
        escalaRetorno[0] = nota;
        NotaMusical notaMusicalNova;
        Acidente acidente;

        for (int i = 0; i < INTERVALOS_ESCALA_MAIOR.length; i++)
        {
            NotaMusical notaMusicalAtual = escalaRetorno[i];

            // Each degree takes the next natural letter in NotaSimples order, then picks the
            // accidental that makes that letter sound like the target pitch. This spells the scale
            // by letter instead of by raw array position.
            int idxNotaAtual = NotasMusicaisUtil.arrayNotasSimplesCache.indexOf(notaMusicalAtual.notaSimples);
            // obtem a proxima nota simples (sem acidentes), que sera a base da nota seguinte da escala
            NotaSimples notaSimplesAtual = NotasMusicaisUtil.arrayNotasSimplesCache.get(Util.getIdxCircular(idxNotaAtual + 1, NotasMusicaisUtil.arrayNotasSimplesCache.size()));
            // nota alvo: a nota atual somada ao intervalo da escala diatonica maior
            NotaMusical notaObjetivoFinal = NotaMusical.arrayNotasMusicais.get(Util.getIdxCircular(notaMusicalAtual.idxArrayNotasMusicais + INTERVALOS_ESCALA_MAIOR[i], NotaMusical.arrayNotasMusicais.size()));
            // distancia em semitons entre a nota alvo e a nota simples calculada
            int distanciaEntreNotasWhite = (notaObjetivoFinal.idxArrayNotasMusicais - NotaMusical.getNota(notaSimplesAtual).idxArrayNotasMusicais);

            // se a nota objetivo tiver a mesma nota simples, usa o acidente conforme a distancia
            if (notaObjetivoFinal.notaSimples.equals(notaSimplesAtual))
            {
                // Same letter and zero distance keeps the target's own accidental. Otherwise the
                // sign of the distance picks sharp or flat.
                if (distanciaEntreNotasWhite == 0)
                {
                    acidente = notaObjetivoFinal.acidente;
                }
                else
                {
                    acidente = distanciaEntreNotasWhite > 0 ? Acidente.SUSTENIDO : Acidente.BEMOL;
                }
            }
            // se a distancia para a nota correta for um, ou seja, proxima simples, entao deve ser o sustenido
            else if (distanciaEntreNotasWhite == 1)
            {
                acidente = Acidente.SUSTENIDO;
            }
            // se a distancia for menos um, ou seja, nota simples anterior, deve ser o bemol
            else if (distanciaEntreNotasWhite == -1)
            {
                acidente = Acidente.BEMOL;
            }
            // distancia de mais de 1 semitom: usa a nota 2 semitons acima ou abaixo da atual, circularmente
            else
            {
                // When the distance is not ±1, a distance below -5 is taken as the target index
                // having wrapped past the end of the circular array, so the step is 2 up. Any
                // other distance steps 2 down. The letter then comes from that enharmonic note.
                int idxNovoAuxEnarm = Util.getIdxCircular(notaMusicalAtual.idxArrayNotasMusicais + (distanciaEntreNotasWhite < -5 ? 2 : -2), NotaMusical.arrayNotasMusicais.size());
                // troca referencia para o enharmonico
                notaMusicalNova = NotaMusical.arrayNotasMusicais.get(idxNovoAuxEnarm);

                notaSimplesAtual = notaMusicalNova.notaSimples;
                acidente = notaMusicalNova.acidente;
            }

            escalaRetorno[i + 1] = NotaMusical.getNota(notaSimplesAtual, acidente);
        }

        return escalaRetorno;
    }

    /**
     * Steps purely by semitones and takes whatever spelling the array holds at each index. The six
     * intervals add up to 11 and yield 7 notes.
     */
    public static NotaMusical[] getEscalaMaiorOLD(NotaMusical nota)
    {
        //array de notas musicais da escala
        NotaMusical[] escalaRetorno = new NotaMusical[INTERVALOS_ESCALA_MAIOR.length + 1];
        escalaRetorno[0] = nota;
        //comeca do indice da nota inicial
        int j = nota.idxArrayNotasMusicais;

        for (int i = 0; i < INTERVALOS_ESCALA_MAIOR.length; i++)
        {
            //j sera usado como calculadora incremental
            j = getIdxCircular(j + INTERVALOS_ESCALA_MAIOR[i]);

            //incrementa n semitons a partir da nota anterior e armazena no array de retorno
            escalaRetorno[i + 1] = NotaMusical.arrayNotasMusicais.get(j);
        }

        return escalaRetorno;
    }

    /**
     * The degree is 1-based: 1 returns the root, 4 returns index 3. Degrees past the scale length
     * wrap to the start.
     */
    public static NotaMusical getNotaEscalaMaior(NotaMusical notaRaiz, int quantosIntervalosAposNoteRaiz)
    {
        NotaMusical[] escalaMaior = getEscalaMaior(notaRaiz);
        return escalaMaior[Util.getIdxCircular(quantosIntervalosAposNoteRaiz - 1, escalaMaior.length)];
    }

    // retorna apenas uma nota holder de uma enesima possivel posicao na escala diatonica a partir da nota passada pelo nota holder inicial
    public static NotaMusicalHolder getNotaHolderEscalaMaior(NotaMusicalHolder nmhRaiz, int quantasNotas)
    {
        // quantasNotas is the 1-based degree. The whole scale is built so that the octave changes
        // along the way are counted; with 1 the result is a new holder for the root.
        NotaMusicalHolder[] nsEscala = getEscalaMaiorHolder(nmhRaiz, quantasNotas);
        return nsEscala[nsEscala.length - 1];
    }


}// NotasMusicaisUtil
