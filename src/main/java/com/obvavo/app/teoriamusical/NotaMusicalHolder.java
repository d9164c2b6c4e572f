/*
 * Pairs a note with an octave number and steps it one place up or down the shared list
 * NotaMusical.arrayNotasMusicais, changing the octave when the circular step crosses the list's
 * start. Stepping down then prefers a BEMOL entry from
 * NotaMusical.arrayNotasMusicaisAcidentesRepetidos that has the same list index.
 */
package com.obvavo.app.teoriamusical;

import com.obvavo.app.util.Util;

import java.util.List;

public class NotaMusicalHolder {

    public NotaMusical notaMusicalS;
    /**
     * Octave number; toString appends it after a hyphen, and each step method copies it or changes
     * it by one.
     */
    public int oitava;

    public NotaMusicalHolder(final NotaMusical notaMusicalS, int oitava) {
        this.notaMusicalS = notaMusicalS;
        this.oitava = oitava;
    }//.construtor

    @Override
    public String toString() {
        return notaMusicalS.toString() + "-" + oitava;
    }//.to String

    public NotaMusicalHolder getSustenida() {
        int count = oitava;
        // The next position is the current index plus one, reduced circularly by the list size, so
        // the last note steps to a lower index.
        int idxCircular = Util.getIdxCircular(notaMusicalS.idxArrayNotasMusicais + 1, NotaMusical.arrayNotasMusicais.size());
        // wrapping around to the start of the array means the next octave
        int oitavaC = idxCircular < notaMusicalS.idxArrayNotasMusicais ? count + 1 : count;
        return new NotaMusicalHolder(NotaMusical.arrayNotasMusicais.get(idxCircular), oitavaC);
    }//.get Sust

    public NotaMusicalHolder getBemol() {

        int count = oitava;
        final int idxCircular = Util.getIdxCircular(notaMusicalS.idxArrayNotasMusicais - 1, NotaMusical.arrayNotasMusicais.size());
        final NotaMusical anterior = NotaMusical.arrayNotasMusicais.get(idxCircular);
        // A downward step that lands on a larger index has crossed the list's start, so the octave
        // drops by one; any other step keeps it.
        int oitavaC = anterior.idxArrayNotasMusicais > notaMusicalS.idxArrayNotasMusicais ? count - 1 : count;

        // Collects every repeated-accidental entry whose index equals the previous note's index.
        List<NotaMusical> notaMusicalList = Util.findAll(NotaMusical.arrayNotasMusicaisAcidentesRepetidos, new Util.Predicado<NotaMusical>() {
            @Override
            public boolean apply(NotaMusical object) {
                return anterior.idxArrayNotasMusicais == object.idxArrayNotasMusicais;
            }
        });

        // Defaults to the plain previous note; the loop swaps in the first matching BEMOL entry,
        // if there is one, with the same adjusted octave.
        NotaMusicalHolder notaMusicalHolderResult = new NotaMusicalHolder(anterior, oitavaC);

        for (NotaMusical notaMusical : notaMusicalList) {
            if (notaMusical.acidente.equals(NotaMusical.Acidente.BEMOL)) {
                notaMusicalHolderResult = new NotaMusicalHolder(notaMusical, oitavaC);
                break;
            }
        }//.for
        return notaMusicalHolderResult;
    }

    /**
     * Takes the same steps as getBemol, so both give an equal note and octave for the same holder.
     */
    public NotaMusicalHolder getBemol2() {

        int count = oitava;
        final int idxCircular = Util.getIdxCircular(notaMusicalS.idxArrayNotasMusicais - 1, NotaMusical.arrayNotasMusicais.size());
        final NotaMusical anterior = NotaMusical.arrayNotasMusicais.get(idxCircular);
        int oitavaC = anterior.idxArrayNotasMusicais > notaMusicalS.idxArrayNotasMusicais ? count - 1 : count;

        List<NotaMusical> notaMusicalList = Util.findAll(NotaMusical.arrayNotasMusicaisAcidentesRepetidos, new Util.Predicado<NotaMusical>() {
            @Override
            public boolean apply(NotaMusical object) {
                return anterior.idxArrayNotasMusicais == object.idxArrayNotasMusicais;
            }
        });

        NotaMusicalHolder notaMusicalHolderResult = new NotaMusicalHolder(anterior, oitavaC);

        for (NotaMusical notaMusical : notaMusicalList) {
            if (notaMusical.acidente.equals(NotaMusical.Acidente.BEMOL)) {
                notaMusicalHolderResult = new NotaMusicalHolder(notaMusical, oitavaC);
                break;
            }
        }//.for
        return notaMusicalHolderResult;
    }

}//.NotaMusicalHolder
