package com.obvavo.app.tiles;

/**
 * Dados de uma musica do livro de musicas, sem as tracks. No JSON usa as chaves curtas id, tit,
 * comp, cat, v e vm.
 */
public class MetaInfoMusica {

    public long id;
    public String titulo;
    public String compositores;
    public CategoriaMusica categoria;
    // versao do banco de musicas do servidor em que esta musica foi criada ou atualizada
    public int versaoAtualizacaoBanco;
    public int valorMoedas;

    public MetaInfoMusica() {
    }

    public MetaInfoMusica(long id, String titulo, String compositores, CategoriaMusica categoria, int versaoAtualizacaoBanco, int valorMoedas) {
        this.id = id;
        this.titulo = titulo;
        this.compositores = compositores;
        this.categoria = categoria;
        this.versaoAtualizacaoBanco = versaoAtualizacaoBanco;
        this.valorMoedas = valorMoedas;
    }

    @Override
    public String toString() {
        return "MetaInfoMusica{" +
                "id=" + id +
                ", titulo='" + titulo + '\'' +
                ", compositores='" + compositores + '\'' +
                ", categoria=" + categoria +
                ", versaoAtualizacaoBanco=" + versaoAtualizacaoBanco +
                ", valorMoedas=" + valorMoedas +
                '}';
    }
}
