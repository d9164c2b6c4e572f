/*
 * Adapts the shared save dialog to chord sequences given as a String. The text is written as raw
 * bytes with no file extension. The suggested file name comes from the sequence text itself,
 * shortened when it is long. Cancelling clears the app's dialogSalvarSequenciaAcordes reference.
 */
package com.obvavo.app.view;

import com.obvavo.app.util.Util;
import com.obvavo.free.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DialogSalvarSequenciaAcordes extends AbstractDialogSalvar
{
    public DialogSalvarSequenciaAcordes(Object objetoSalvar)
    {
        super(Util.aa().getResources().getString(R.string.tituloDialogSalvarSequencia),
              Util.aa().getResources().getDimensionPixelSize(R.dimen.larguraDialogPlayback),
              Util.aa().getResources().getDimensionPixelSize(R.dimen.alturaDialogSalvarGravacao),
              objetoSalvar);
    }

    @Override
    protected void escreverDisco(Object objetoSalvar, File file) throws IOException
    {
        // objetoSalvar must be a String; any other type throws ClassCastException before the file
        // is opened.
        String seqAcordes = (String) objetoSalvar;
        FileOutputStream fos = new FileOutputStream(file);
        try
        {
            // getBytes() encodes with the platform default charset.
            fos.write(seqAcordes.getBytes());
        }
        finally
        {
            // The stream is closed even when the write throws, and the IOException still reaches
            // the caller.
            fos.close();
        }
    }

    @Override
    protected String getNomePastaArquivos()
    {
        return Util.getNomePastaSequenciaAcordes();
    }

    @Override
    protected void onBtnCancelar()
    {
        super.onBtnCancelar();
        // The base cancel handling runs first, then the app-wide reference to this dialog is
        // dropped.
        Util.aa().dialogSalvarSequenciaAcordes = null;
    }

    @Override
    protected String getTxtInicialEtArquivo()
    {
        String txtInicial = objetoSalvar.toString();
        // Text of up to 20 characters is kept whole. A 25-character sequence becomes its first 19
        // characters plus "...", which is 22 characters.
        if(objetoSalvar.toString().length() > 20)
        {
            txtInicial = objetoSalvar.toString().substring(0, 19) + "...";
        }

        return txtInicial;
    }

    @Override
    protected String getExtensaoWithDot()
    {
        // Sequence files get no extension appended.
        return "";
    }

    @Override
    int getResStrMsgAvisoExtraPermitirEscreverArmazenamento()
    {
        return R.string.msgAvisoExtraPermitirEscreverArmazenamentoSalvarSequencia;
    }

    @Override
    int getResStrMsgEducativoEscreverArmazenamento()
    {
        return R.string.msgEducativaSolicitarEscreverArmazenamentoSalvarSequencia;
    }

    @Override
    int getResStrMsgFalhaAoSalvar()
    {
        return R.string.msgErroSalvarSequencia;
    }

    @Override
    int getResStrMsgItemDescartado()
    {
        return R.string.msgSequenciaDescartada;
    }

    @Override
    int getResStrMsgSalvoComSucesso()
    {
        return R.string.msgSequenciaSalvaComSucesso;
    }

    @Override
    int getResStrMsgSnackbarAcessoNegado()
    {
        return R.string.msgSnackbarAcessoNegadoSalvarSequencia;
    }

    @Override
    int getResStrMsgSnackbarAcessoNegadoActionConfiguracoesDevice()
    {
        return R.string.msgSnackbarAcessoNegadoActionConfiguracoesDevice;
    }
}
