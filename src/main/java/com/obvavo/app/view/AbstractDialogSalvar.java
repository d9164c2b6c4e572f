/*
 * Provides a save dialog with a file-name field and Save/Cancel buttons that writes objetoSalvar
 * to external storage on a background task. Save starts the write-storage permission flow. If
 * granted, onBtnOkSalvar trims the name, appends the extension if missing, and runs
 * SalvarFileDiscoTask. If denied, the path falls through to onBtnCancelar. Subclasses supply the
 * folder, extension, message strings and the actual write in escreverDisco. Both the save and
 * cancel paths request an interstitial load.
 */
package com.obvavo.app.view;

import android.Manifest;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.InputType;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.ads.GerenciadorAds;
import com.obvavo.app.util.Util;
import com.obvavo.free.R;

import java.io.File;
import java.io.IOException;

public abstract class AbstractDialogSalvar extends AbstractDialog {
    public TextView btnSalvar;
    public TextView btnCancelar;
    public EditText etNomeArquivo;
    public Object objetoSalvar;

    @Override
    protected boolean permitirTouchOutside() {
        return true;
    }

    @Override
    protected View getBtnNeutro() {
        return null;
    }

    @Override
    protected void onBtnNeutro() {

    }

    public AbstractDialogSalvar(String strTit, int largura, int altura, Object objetoSalvar) {
        super(strTit, largura, altura);

        this.objetoSalvar = objetoSalvar;

        // etNomeArquivo is assigned only in init, so this line relies on the base constructor
        // having already run init.
        etNomeArquivo.setText(getTxtInicialEtArquivo());
        etNomeArquivo.selectAll();
    }

    @Override
    protected void init(int largura, int altura) {
        super.init(largura, altura);

        Resources res = root.getResources();
        Context ctx = root.getContext();

        btnSalvar = addButton(res.getString(R.string.salvar));
        btnCancelar = addButton(res.getString(R.string.cancelar));

        etNomeArquivo = new EditText(new ContextThemeWrapper(ctx, R.style.ThemeHoloColorsCompat), null);
        etNomeArquivo.setEms(10);
        etNomeArquivo.setInputType(InputType.TYPE_CLASS_TEXT);
        etNomeArquivo.setSelectAllOnFocus(true);
        etNomeArquivo.setTextColor(ContextCompat.getColor(ctx, R.color.textosBrancosEmDialogs));

        // Aligning to both the left and right of the parent stretches the field to the full width;
        // it is also centered vertically.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);

        etNomeArquivo.setOnKeyListener(new View.OnKeyListener() {
            // On an Enter key-down, the keyboard is hidden and Save is clicked, which starts the
            // permission flow. The event is consumed; all other keys, including Enter key-up,
            // return false.
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press
                    Util.ocultarTeclado(Util.aa());
                    getBtnOk().performClick();
                    return true;
                }

                return false;
            }
        });

        root.addView(etNomeArquivo, params);

        etNomeArquivo.requestFocus();
    }

    protected abstract String getTxtInicialEtArquivo();

    @Override
    protected void onBtnOk() {
        iniciarFluxoPermissaoSalvarGravacao();
    }

    @Override
    protected View getBtnOk() {
        return btnSalvar;
    }

    @Override
    public TextView getBtnCancelar() {
        return btnCancelar;
    }

    abstract int getResStrMsgEducativoEscreverArmazenamento();

    abstract int getResStrMsgAvisoExtraPermitirEscreverArmazenamento();

    abstract int getResStrMsgSnackbarAcessoNegado();

    abstract int getResStrMsgSnackbarAcessoNegadoActionConfiguracoesDevice();

    /**
     * onLiberada continues to the save; onNegada reuses the cancel path, so a refused permission
     * shows the "discarded" toast.
     */
    void iniciarFluxoPermissaoSalvarGravacao() {
        Util.iniciarFluxoSolicitarPermissao(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                getResStrMsgEducativoEscreverArmazenamento(),
                ObvaVoActivity.TipoExibirMensagemEducativa.EXIBIR_SE_NECESSARIO,
                getResStrMsgAvisoExtraPermitirEscreverArmazenamento(),
                getResStrMsgSnackbarAcessoNegado(),
                getResStrMsgSnackbarAcessoNegadoActionConfiguracoesDevice(),
                new Util.SolicitarPermissaoListener() {
                    @Override
                    public void onLiberada() {
                        // Apenas ir pro fluxo normal
                        onBtnOkSalvar();
                    }

                    @Override
                    public void onNegada() {
                        onBtnCancelar();
                    }
                }
        );
    }

    @Override
    protected void onBtnCancelar() {
        // The toast is posted after 600 ms, which also delays it relative to the keyboard being
        // hidden just before.
        Util.ocultarTeclado(Util.aa());

        root.postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(root.getContext(), getResStrMsgItemDescartado(), Toast.LENGTH_SHORT).show();
            }
        }, 600);

        Util.aa().gerenciadorAds.carregarInterstitial(GerenciadorAds.MAP_ID_INTERSTITIAL_GRAVACAO, true);
    }

    void onBtnOkSalvar() {
        // The name is trimmed, so an empty or all-space entry ends up as just the extension.
        String nomeArquivo = etNomeArquivo.getText().toString().trim();

        salvarArquivoAsync(nomeArquivo, objetoSalvar);

        Util.ocultarTeclado(Util.aa());

        Util.aa().gerenciadorAds.carregarInterstitial(GerenciadorAds.MAP_ID_INTERSTITIAL_GRAVACAO, true);
    }

    /**
     * The extension is appended only when it is missing. With ".x", "take1" becomes "take1.x" and
     * "take1.x" stays unchanged.
     */
    void salvarArquivoAsync(String nomeArquivo, Object arquivo) {
        if (!nomeArquivo.endsWith(getExtensaoWithDot())) {
            nomeArquivo = nomeArquivo + getExtensaoWithDot();
        }

        new SalvarFileDiscoTask().execute(Pair.create(nomeArquivo, arquivo));
    }

    abstract int getResStrMsgSalvoComSucesso();

    abstract int getResStrMsgFalhaAoSalvar();

    abstract int getResStrMsgItemDescartado();

    protected abstract void escreverDisco(final Object objetoSalvar, File arquivoDestino) throws IOException;

    protected abstract String getExtensaoWithDot();

    private class SalvarFileDiscoTask extends AsyncTask<Pair<String, Object>, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Pair<String, Object>... pairNomeFile) {
            boolean sucesso = false;

            try {
                // Check to see if we have read/write access
                String state = Environment.getExternalStorageState();
                if (!Environment.MEDIA_MOUNTED.equals(state)) {
                    throw new IOException("Problema com getExternalStorageDirectory()");
                }

                final File projectDir = new File(getNomePastaArquivos());
                projectDir.mkdirs();
                String nomeArquivo = pairNomeFile[0].first;

                final File projectFile = new File(projectDir.toString() + "/" + nomeArquivo);

                escreverDisco(pairNomeFile[0].second, projectFile);

                sucesso = true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return sucesso;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            // Ler este retorno e exibir uma mensagem indicando sucesso ou não
            root.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(root.getContext(), result ?
                            getResStrMsgSalvoComSucesso() :
                            getResStrMsgFalhaAoSalvar(),
                            Toast.LENGTH_SHORT).show();
                }
            }, 600);
        }
    }

    protected abstract String getNomePastaArquivos();
}
