/*
 * Represents an accordion tuning as an ordered list of notes plus a club-system flag, and derives
 * keyboard and bass grid sizes from them. Predefined instances are grouped by row count, and
 * getAfinacoesOrdenadasUI orders them for selection. toString builds the string key with an
 * optional ".club" suffix, getByStr builds a tuning from a string split on "." and "/", and equals
 * compares toString results.
 */
package com.obvavo.app;

import com.obvavo.app.teoriamusical.NotaMusical;
import com.obvavo.app.teoriamusical.NotaMusicalHolder;
import com.obvavo.app.teoriamusical.NotasMusicaisUtil;
import com.obvavo.app.util.Util;
import com.obvavo.free.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Afinacao {
	public static Afinacao
			GCF = new Afinacao(false, NotaMusical.G, NotaMusical.C, NotaMusical.F),
			EAD = new Afinacao(false, NotaMusical.E, NotaMusical.A, NotaMusical.D),
			FBbEb = new Afinacao(false, NotaMusical.F, NotaMusical.Bb, NotaMusical.Eb),
			BbEbAb = new Afinacao(false, NotaMusical.Bb, NotaMusical.Eb, NotaMusical.Ab),
			ADG = new Afinacao(false, NotaMusical.A, NotaMusical.D, NotaMusical.G),

	AD = new Afinacao(false, NotaMusical.A, NotaMusical.D),
			DG = new Afinacao(false, NotaMusical.D, NotaMusical.G),
			GC = new Afinacao(false, NotaMusical.G, NotaMusical.C),
			CF = new Afinacao(false, NotaMusical.C, NotaMusical.F),
			BbEb = new Afinacao(false, NotaMusical.Bb, NotaMusical.Eb),
			A = new Afinacao(false, NotaMusical.A),
			C = new Afinacao(false, NotaMusical.C),
			D = new Afinacao(false, NotaMusical.D),
			G = new Afinacao(false, NotaMusical.G),
			Bb = new Afinacao(false, NotaMusical.Bb),

	BC = new Afinacao(false, NotaMusical.B, NotaMusical.C),
			CCSus = new Afinacao(false, NotaMusical.C, NotaMusical.CSus),
			CSusD = new Afinacao(false, NotaMusical.CSus, NotaMusical.D),

	AD_club = new Afinacao(true, NotaMusical.A, NotaMusical.D),
			DG_club = new Afinacao(true, NotaMusical.D, NotaMusical.G),
			GC_club = new Afinacao(true, NotaMusical.G, NotaMusical.C),
			CF_club = new Afinacao(true, NotaMusical.C, NotaMusical.F),
			BbEb_club = new Afinacao(true, NotaMusical.Bb, NotaMusical.Eb),
			FBb_club = new Afinacao(true, NotaMusical.F, NotaMusical.Bb);

	/**
	 * Button counts per keyboard row: 10 or 11, and 5 for the third row of a club-system tuning.
	 */
	public static int NUM_BOTOES_ROW_MENOR = 10, NUM_BOTOES_ROW_MAIOR = 11, NUM_BOTOES_ROW_MENOR_CLUB_SYSTEM = 5;
	/**
	 * SEP_CLUB_AFINACAO escapes the dot because String.split takes a regex;
	 * SEP_CLUB_AFINACAO_SEM_SKIP is the literal dot used when building strings.
	 */
	public static String CLUB_VALUE = "club", SEP_CLUB_AFINACAO = "\\.", SEP_CLUB_AFINACAO_SEM_SKIP = ".",
	        SEP_NOTAS_AFINACAO = "/";
	public static Afinacao[]
            AFINACOES_1_ROW = new Afinacao[] {G, D, C, A, Bb},
			AFINACOES_2_ROW = new Afinacao[] {GC, DG, CF, AD, BbEb},
            AFINACOES_2_ROW_CROMATIC = new Afinacao[] {BC, CCSus, CSusD},
			AFINACOES_3_ROW = new Afinacao[] {GCF, ADG, FBbEb, BbEbAb, EAD},
            AFINACOES_2_ROW_CLUB = new Afinacao[] {GC_club, AD_club, FBb_club, BbEb_club, CF_club, DG_club};
	/**
	 * Arrays.asList gives a fixed-size list backed by the constructor's varargs array, so add and
	 * remove throw UnsupportedOperationException.
	 */
	public List<NotaMusical> notasAfinacao;

	public boolean isClubSystem,
	isFourthApartSystem; //<- se as notas da afinacao possuem a 4ª entre elas

	public Afinacao (boolean pIsClubSystem, NotaMusical...pNotasAfinacao) {
		this.isClubSystem = pIsClubSystem;
		this.notasAfinacao = Arrays.asList(pNotasAfinacao);

		// Needs at least one note, since checkIsFourthApartSystem reads index 0.
		isFourthApartSystem = checkIsFourthApartSystem(pNotasAfinacao);
	}

	@Override
	public String toString() {
		StringBuilder ret = new StringBuilder();
		String separador = NotaMusical.SEP_NOTAS_AFINACAO;
		for (int i = 0; i < notasAfinacao.size() ; i++) {
			// The separator goes only between notes; a club tuning then gets "." plus "club"
			// appended.
			ret.append(notasAfinacao.get(i).toString() + ((i < notasAfinacao.size() - 1) ? separador : ""));
		}
		if (isClubSystem) {
			ret.append(SEP_CLUB_AFINACAO_SEM_SKIP + CLUB_VALUE);
		}
		return ret.toString();
	}

	public String toUIString() {
        return toUIString(" - ",
                Util.aa().getString(R.string.clubSystemGaitaPontoUIString));
	}

    public String toUIString(String pSepCompl, String pClubSystemGaitaPontoString) {
        String ret = toString();
        if (isClubSystem) {
            String stringizacaoClub = pSepCompl + pClubSystemGaitaPontoString;
            // Keeps the text before the first dot and appends the given separator and label in
            // place of ".club".
            ret = ret.split(SEP_CLUB_AFINACAO)[0] + stringizacaoClub;
        }
        return ret;
    }

	public int getNumRowsTeclado() {
		// A two-note club tuning takes 3 rows; a club tuning with any other note count gives -1,
		// which also makes getNumColsTeclado return -1.
		return !isClubSystem ? notasAfinacao.size() :
				(notasAfinacao.size() == 2 ? 3 : -1); //outros casos a principio nao tem club system
	}

	@Override
	public boolean equals(Object obj) {
		// Equality is by string key; a null argument throws NullPointerException.
		return toString().equals(obj.toString());
	}

	public int getNumColsTeclado(int idxRow) {
		int numRowsAfinacao = getNumRowsTeclado();
		// One row gives 10; two rows give 11 then 10; three non-club rows give 10, 11, 10; club
		// gives 11, 10, 5.
		return !isClubSystem ? (
				numRowsAfinacao == 1 ? NUM_BOTOES_ROW_MENOR :
						(numRowsAfinacao == 2 ? (idxRow == 0 ? NUM_BOTOES_ROW_MAIOR : NUM_BOTOES_ROW_MENOR) :
								//Caso 3
								(idxRow == 1 ? NUM_BOTOES_ROW_MAIOR : NUM_BOTOES_ROW_MENOR)
						)
		) : ( //Caso especial, o club system
				numRowsAfinacao == 3 ? (idxRow == 0 ? NUM_BOTOES_ROW_MAIOR :
						(idxRow == 1 ? NUM_BOTOES_ROW_MENOR : NUM_BOTOES_ROW_MENOR_CLUB_SYSTEM)) :
						-1 //Aqui, caso seja Club-System, o numero de linhas sempre seja 2+1.
		);
	}

	public int calcNumMaxColsTeclado() { return getNumColsTeclado(getIdxRowComMaisCols()); }

	/**
	 * Keeps the first row with a strictly larger count, so ties go to the lower index; for GCF the
	 * counts 10, 11, 10 give 1, and zero rows give -1.
	 */
	public int getIdxRowComMaisCols() {
		int ret = -1, maxColsAtual = 0, numRowsAfinacao = getNumRowsTeclado();
		for (int i = 0; i < numRowsAfinacao; i++) {
			int numColsNesta = getNumColsTeclado(i);
			if (numColsNesta > maxColsAtual) {
				maxColsAtual = numColsNesta;
				ret = i;
			}
		}
		return ret;
	}

	public static boolean checkIsFourthApartSystem(NotaMusical[] pNotasAfinacao) {
		boolean ret = true;
		NotaMusicalHolder nota1 = new NotaMusicalHolder(pNotasAfinacao[0], 0);
		// A single note counts as fourth-apart; otherwise the result is false only when the second
		// note's notaMusicalS equals that of the first note's sharp.
		if (pNotasAfinacao.length > 1) {
			NotaMusicalHolder nota1S = nota1.getSustenida();
			NotaMusicalHolder nota2 = new NotaMusicalHolder(pNotasAfinacao[1], 0);
			ret = !nota1S.notaMusicalS.equals(nota2.notaMusicalS);//a segunda nota nao eh a sustenida da primeira
		}
		return ret;
	}

	public int getNumRowsBaixaria() {
		// Bass grid: 1 row for a single note, else 2; 6 columns for three notes, else 4.
		return notasAfinacao.size() == 1 ? 1 : 2;
	}

	public int getNumColsBaixaria() {
		return notasAfinacao.size() == 3 ? 6 : 4;
	}

	public static Afinacao getByStr(String pStr) {
		// For "G/C.club" the dot split gives "G/C" and "club"; any text after a dot marks club,
		// and the first part split on "/" gives G and C.
		String[] notasAfinacao, notasAfinacaoSplitado = pStr.split(SEP_CLUB_AFINACAO);
		boolean ehClubAfinacao = false;
		notasAfinacao = notasAfinacaoSplitado[0].split(SEP_NOTAS_AFINACAO);
		if (notasAfinacaoSplitado.length > 1) {
			ehClubAfinacao = true;
		}

		List<NotaMusical> listNotasA = new ArrayList<>(notasAfinacao.length);
		for (String s : notasAfinacao) {
			listNotasA.add(NotasMusicaisUtil.getNotaByStringKey(s));
		}

		return new Afinacao(ehClubAfinacao, listNotasA.toArray(new NotaMusical[listNotasA.size()]));
	}

	public List<NotaMusicalHolder> convertAfinacaoToListNotasHolder() {
		List<NotaMusicalHolder> ret = new ArrayList<>();

		for (NotaMusical nm : notasAfinacao) {
			// Each note is rebuilt from its simple note and accidental, wrapped with 0 as in
			// checkIsFourthApartSystem.
			ret.add(new NotaMusicalHolder(NotaMusical.getNota(nm.notaSimples, nm.acidente), 0));
		}

		return ret;
	}

	/**
	 * Returns a new mutable list: 1 row gives the 1-row set; 2 gives the 2-row set then chromatic;
	 * any other value interleaves three-row and club tunings, GCF, GC_club, ADG, AD_club and so
	 * on, ending with DG_club alone since the club array is one longer.
	 */
	public static List<Afinacao> getAfinacoesOrdenadasUI(int pNumRow) {
		List<Afinacao> ret;
		if (pNumRow == 1)
			ret = new ArrayList<>(Arrays.asList(Afinacao.AFINACOES_1_ROW));
		else if (pNumRow == 2) {
			ret  = new ArrayList<>(Arrays.asList(Afinacao.AFINACOES_2_ROW));
			ret.addAll(Arrays.asList(Afinacao.AFINACOES_2_ROW_CROMATIC));
		} else {
			ret  = new ArrayList<>(Afinacao.AFINACOES_3_ROW.length + Afinacao.AFINACOES_2_ROW_CLUB.length);
			int maxTam = Math.max(AFINACOES_3_ROW.length, AFINACOES_2_ROW_CLUB.length);
			for (int i = 0; i < maxTam; i++) {
				if (i < AFINACOES_3_ROW.length) {
					ret.add(AFINACOES_3_ROW[i]);
				}
				if (i < AFINACOES_2_ROW_CLUB.length) {
					ret.add(AFINACOES_2_ROW_CLUB[i]);
				}
			}
		}
		return ret;
	}
}
