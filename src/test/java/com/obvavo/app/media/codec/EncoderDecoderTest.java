/*
 * Writes 48 small sample files, packs them with Encoder into one bass bank and reads the bank back
 * with Decoder. It checks the header fields, then checks that each block's position and size
 * inside the bank file point at exactly the bytes of its source file.
 */
package com.obvavo.app.media.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class EncoderDecoderTest {
    @Rule public TemporaryFolder pasta = new TemporaryFolder();

    /** A bass bank written by Encoder reads back through Decoder with the same ids, offsets and bytes. */
    @Test
    public void bancoGravadoLidoDeVolta() throws Exception {
        List<File> sons = new ArrayList<>();
        for (int id = 100; id < 148; id++) {
            File f = new File(pasta.getRoot(), CodecUtil.tabelaIds.get(id) + ".ogg");
            // Sizes run from 10 to 16 bytes, so blocks differ in length. For example, id 100 gives
            // 100 % 7 = 2, a 12-byte file holding 100 to 111. The (byte) cast wraps values above
            // 127.
            byte[] b = new byte[10 + id % 7];
            for (int i = 0; i < b.length; i++) b[i] = (byte) (id + i);
            Files.write(f.toPath(), b);
            sons.add(f);
        }
        String banco = new File(pasta.getRoot(), "banco.bank").getPath();
        new Encoder(3, "baixos", TipoRegistro.REGISTRO_BAIXO, 5, sons).criarBanco(banco, null);

        Decoder.BancoInfo info = new Decoder().lerBanco(banco, false);
        assertEquals(TipoRegistro.REGISTRO_BAIXO, info.tipo);
        assertEquals(3, info.versaoDesteBanco);
        assertEquals(48, info.blocos.size());
        try (RandomAccessFile raf = new RandomAccessFile(banco, "r")) {
            for (Decoder.BancoInfo.Bloco bloco : info.blocos) {
                // The block id maps back to its source file name through the same table that was
                // used to write it.
                byte[] original = Files.readAllBytes(new File(pasta.getRoot(), CodecUtil.tabelaIds.get(bloco.id) + ".ogg").toPath());
                byte[] lido = new byte[bloco.tamanho];
                raf.seek(bloco.posicao);
                raf.readFully(lido);
                assertArrayEquals(CodecUtil.tabelaIds.get(bloco.id), original, lido);
            }
        }
    }
}
