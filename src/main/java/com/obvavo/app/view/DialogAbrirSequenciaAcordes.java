/*
 * Lists saved chord-sequence files, showing each file's chord count, and hands the chosen sequence
 * text to a listener. Each file is read whole into a string when its list item is built. That
 * string travels inside a list-item subclass, so a tap needs no further file access. Choosing an
 * item or cancelling clears the activity's reference to this dialog.
 */
package com.obvavo.app.view;

import com.obvavo.app.util.Util;
import com.obvavo.free.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class DialogAbrirSequenciaAcordes extends AbstractDialogAbrir {

    public interface DialogAbrirSequenciaAcordesListener {
        void onEscolheuSequencia(String sequencia);

        void onCancelar();
    }

    public DialogAbrirSequenciaAcordesListener dialogAbrirSequenciaAcordesListener;
    /**
     * Instance initializers run after the superclass constructor returns, so root must already
     * exist by then.
     */
    String labelChordCache = root.getContext().getString(R.string.labelChordDialogAbrirSeq);

    /**
     * A list item that carries the file's full sequence text alongside the base title, subtitle
     * and file.
     */
    protected class ItemDialogAbrirSequenciaAcordes extends ItemDialogAbrir {
        String sequencia;

        public ItemDialogAbrirSequenciaAcordes(String tit, String segundaLinha, File file, String sequencia) {
            super(tit, segundaLinha, file);
            this.sequencia = sequencia;
        }


    }

    public DialogAbrirSequenciaAcordes() {
        super(Util.aa().getResources().getString(R.string.tituloDialogAbriAutoSeq),
                Util.aa().getResources().getDimensionPixelSize(R.dimen.larguraDialogPlayback),
                Util.aa().getResources().getDimensionPixelSize(R.dimen.alturaDialogPlayback));


    }

    @Override
    protected void onItemClickDialog(final ItemDialogAbrir item) {

        if (dialogAbrirSequenciaAcordesListener != null) {
            // The cast holds because itemFromArquivo builds only this subclass.
            ItemDialogAbrirSequenciaAcordes itemTemp = (ItemDialogAbrirSequenciaAcordes) item;
            final String sequencia = itemTemp.sequencia;
            dialogAbrirSequenciaAcordesListener.onEscolheuSequencia(sequencia);
        }

        exibir(false);
        Util.aa().dialogAbrirSequenciaAcordes = null;


    }


    @Override
    protected ItemDialogAbrir itemFromArquivo(File file) throws IOException {
        FileInputStream inputStream = new FileInputStream(file);
        FileChannel mfc = inputStream.getChannel();

        // The buffer is sized to the whole file, so a single read is expected to fill it.
        ByteBuffer bb = ByteBuffer.allocate((int)mfc.size());
        mfc.read(bb);

        // Bytes are decoded with the platform default charset.
        String sequencia = new String(bb.array());
        int qtde = sequencia.split("-").length;

        inputStream.close();
        mfc.close();
        // For example, "C-G-Am" splits into 3 parts and shows as "3 " plus the label plus "s". A
        // single chord gets no "s".
        String segundaLinha = qtde + " " + labelChordCache + (qtde > 1? "s" : "");
        return new ItemDialogAbrirSequenciaAcordes(file.getName(), segundaLinha, file, sequencia);
    }


    @Override
    protected String getNomePastaArquivos() {
        return Util.getNomePastaSequenciaAcordes();
    }


    @Override
    protected void onBtnCancelar() {
        if (dialogAbrirSequenciaAcordesListener != null)
            dialogAbrirSequenciaAcordesListener.onCancelar();

        Util.aa().dialogAbrirSequenciaAcordes = null;

    }


    @Override
    protected int getResStrMsgDiretorioVazio() {
        return R.string.msgAindaSemSequencias;
    }

}
