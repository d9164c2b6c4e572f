package com.obvavo.app.tiles;

/**
 * Categoria de uma musica do livro de musicas. Age como um enum (values(), name()), mas e criada a
 * partir do id numerico ("cat") que vem do servidor e dos arquivos de musica.
 */
public class CategoriaMusica {

    // nomes na ordem dos ids, seguindo as familias de ritmos do banco de sons
    private static final String[] NOMES = {
            "XOTE",
            "VALSA",
            "VANERAO_GAUCHO",
            "GUARANIA",
            "TANGO_CHORINHO",
            "FORRO",
    };

    public final int id;
    private final String nome;

    public CategoriaMusica(int id) {
        this.id = id;
        // um id que esta versao nao conhece ainda ganha um nome a partir do proprio id
        this.nome = id >= 0 && id < NOMES.length ? NOMES[id] : "CATEGORIA_" + id;
    }

    public static CategoriaMusica[] values() {
        CategoriaMusica[] res = new CategoriaMusica[NOMES.length];
        for (int i = 0; i < NOMES.length; i++) {
            res[i] = new CategoriaMusica(i);
        }
        return res;
    }

    public String name() {
        return nome;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CategoriaMusica && ((CategoriaMusica) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return nome;
    }
}
