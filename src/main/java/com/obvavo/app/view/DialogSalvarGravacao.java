/*
 * Adapts the shared save dialog to recordings. The object to save is cast to MidiFile and written
 * to the chosen file. The suggested file name ends in ".mid", and each message getter returns a
 * recording-specific string resource. Cancelling also clears the app's dialogSalvarGravacao
 * reference.
 */
package com.obvavo.app.view;

import com.obvavo.app.media.midi.MidiFile;
import com.obvavo.app.util.Util;
import com.obvavo.free.R;

import java.io.File;
import java.io.IOException;

public class DialogSalvarGravacao extends AbstractDialogSalvar
{
    public DialogSalvarGravacao(Object objetoSalvar)
    {
        super(Util.aa().getResources().getString(R.string.tituloDialogGravacao),
              Util.aa().getResources().getDimensionPixelSize(R.dimen.larguraDialogPlayback),
              Util.aa().getResources().getDimensionPixelSize(R.dimen.alturaDialogSalvarGravacao),
              objetoSalvar);
    }

    @Override
    protected void escreverDisco(Object objetoSalvar, File file) throws IOException
    {
        // objetoSalvar must be a MidiFile; any other type fails here with ClassCastException
        // before anything is written.
        MidiFile midiFile = (MidiFile) objetoSalvar;
        midiFile.writeToFile(file);
    }

    @Override
    protected String getNomePastaArquivos()
    {
        return Util.getNomePastaGravacoes();
    }

    @Override
    protected void onBtnCancelar()
    {
        super.onBtnCancelar();
        // The base cancel handling runs first, then the app-wide reference to this dialog is
        // dropped.
        Util.aa().dialogSalvarGravacao = null;
    }

    @Override
    protected String getTxtInicialEtArquivo()
    {
        // The suggested name is the activity extension's initial text plus ".mid", for example
        // "take" becomes "take.mid".
        return Util.aa().actExt.getTxtInicialEtArquivoDialogSalvar() + getExtensaoWithDot();
    }

    @Override
    protected String getExtensaoWithDot()
    {
        return ".mid";
    }

    @Override
    int getResStrMsgAvisoExtraPermitirEscreverArmazenamento()
    {
        return R.string.msgAvisoExtraPermitirEscreverArmazenamentoSalvarGravacao;
    }

    @Override
    int getResStrMsgEducativoEscreverArmazenamento()
    {
        return R.string.msgEducativaSolicitarEscreverArmazenamentoSalvarGravacao;
    }

    @Override
    int getResStrMsgFalhaAoSalvar()
    {
        return R.string.msg_erro_salvar_gravacao;
    }

    @Override
    int getResStrMsgItemDescartado()
    {
        return R.string.msg_gravacao_descartada;
    }

    @Override
    int getResStrMsgSalvoComSucesso()
    {
        return R.string.msg_gravacao_salva_com_sucesso;
    }

    @Override
    int getResStrMsgSnackbarAcessoNegado()
    {
        return R.string.msgSnackbarAcessoNegadoSalvarGravacao;
    }

    @Override
    int getResStrMsgSnackbarAcessoNegadoActionConfiguracoesDevice()
    {
        // The same resource is returned by the chord-sequence save dialog.
        return R.string.msgSnackbarAcessoNegadoActionConfiguracoesDevice;
    }
}
