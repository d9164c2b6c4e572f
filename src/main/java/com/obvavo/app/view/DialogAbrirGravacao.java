/*
 * Lists recorded MIDI files, each shown with a duration, and lets the user either play one back or
 * pick a background audio file through the system picker. When a recording is tapped, the
 * listener's pre-animation callback runs first, and its result decides whether the chronometer
 * starts at once. The dialog then shrinks and fades into a new chronometer on the central panel.
 * When that animation ends, the post-animation callback runs. The repeat toggle's state is held in
 * comRepeticao and passed to each listener callback.
 */
package com.obvavo.app.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.PainelCentralPrincipal;
import com.obvavo.app.media.midi.MidiFile;
import com.obvavo.app.util.Util;
import com.obvavo.free.R;

import java.io.File;
import java.io.IOException;

public class DialogAbrirGravacao extends AbstractDialogAbrir {

    /**
     * Callbacks for the host. The boolean returned by onEscolheuGravacaoPreAnimacao decides
     * whether the chronometer starts as soon as the transition begins.
     */
    public interface DialogAbrirGravacaoListener {
        boolean onEscolheuGravacaoPreAnimacao(MidiFile mf, boolean comRepeticao);
        void onEscolheuGravacaoPosAnimacao(MidiFile mf, boolean comRepeticao);
        void onEscolheuBGMusic(File fileBgMusic, boolean comRepeticao);
        void onCancelar();

    }

    public DialogAbrirGravacaoListener dialogAbrirGravacaoListener;

    public ToggleButton tbRepeticao;
    /**
     * Mirrors the repeat toggle's checked state and starts false until the toggle changes.
     */
    public boolean comRepeticao;
    public Button btnPlayBGMusic;

    public DialogAbrirGravacao() {
        super(Util.aa().getResources().getString(R.string.tituloDialogReproducao),
                Util.aa().getResources().getDimensionPixelSize(R.dimen.larguraDialogPlayback),
                Util.aa().getResources().getDimensionPixelSize(R.dimen.alturaDialogPlayback));


    }

    @Override
    protected void init(int lagura, int altura) {
        super.init(lagura, altura);

            // The repeat toggle is placed at the right edge, directly above the file list, with
            // its text cleared so only the state-list background shows.
            tbRepeticao = new ToggleButton(root.getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Util.getDp(50),Util.getDp(50));
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            params.addRule(RelativeLayout.ABOVE, lvArquivos.getId());
            params.setMargins(0, Util.getDp(3), Util.getDp(5), Util.getDp(3));
            tbRepeticao.setBackground(ContextCompat.getDrawable(root.getContext(), R.drawable.btn_repetir_dialog_rep_statelist));
            tbRepeticao.setTextOn("");
            tbRepeticao.setTextOff("");
            tbRepeticao.setText("");
            tbRepeticao.setLayoutParams(params);

        Util.setarTip(tbRepeticao, Util.aa(), R.string.tooltipBtnRepetirGravacao);
        tbRepeticao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    comRepeticao = isChecked;
                }

        });

        root.addView(tbRepeticao);

        // The button gets a generated id so the list's layout rule below can refer to it.
        btnPlayBGMusic = new Button(new android.view.ContextThemeWrapper(root.getContext(), R.style.ShowcaseButton),null,0);
        btnPlayBGMusic.setId(Util.generateViewId());
        RelativeLayout.LayoutParams lpParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, Util.getDp(50));

        lpParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lpParams.addRule(RelativeLayout.ABOVE, R.id.dividerBottomDialog);

        btnPlayBGMusic.setText(R.string.btnAbrirArquivoDialogReproducao);
        btnPlayBGMusic.setAllCaps(true);
        btnPlayBGMusic.setLayoutParams(lpParams);

        Util.setarTip(btnPlayBGMusic, Util.aa(), R.string.tooltipBtnPlayBGMusic);
        btnPlayBGMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This flag is set before the picker opens, so the ads manager knows the next
                // return to the activity comes from inside the app.
                Util.aa().gerenciadorAds.veioDeActivityInternaApp = true;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("audio/*");
                // The chosen audio comes back through the activity's result handling under this
                // request code, not through this listener.
                Util.aa().startActivityForResult(intent, ObvaVoActivity.REQUEST_CODE_ABRIR_MUSICA_FUNDO);

                //oculta o banner da tela principal enquanto o seletor de audio esta aberto
                if(Util.aa().gerenciadorAds.isBannerTelaPrincipalAdicionadoEExibindo())
                    Util.aa().gerenciadorAds.exibirOuOcultarContainerEBannerTelaPrincipal(false, false, false, null);
            }
        });


        root.addView(btnPlayBGMusic);

        //listView fica acima do botao Play BG Music
        RelativeLayout.LayoutParams lpList = (RelativeLayout.LayoutParams) lvArquivos.getLayoutParams();
        // Without this rule the list would overlap the background-music button, which sits above
        // the bottom divider.
        lpList.addRule(RelativeLayout.ABOVE, btnPlayBGMusic.getId());


    }


    @Override
    protected void onItemClickDialog(final ItemDialogAbrir item) {
        try {
            // Parsing here can throw IOException, which ends in the toast below and leaves the
            // dialog open.
            final MidiFile midi = new MidiFile(item.file);

            if (Util.dev) {
                Util.aa().gerenciadorTiles.mfGravacaoDialogReproduzir = midi;
            }
            // With no listener, the chronometer is not started immediately.
            boolean iniciarCronometroImediatamente = dialogAbrirGravacaoListener != null ? dialogAbrirGravacaoListener.onEscolheuGravacaoPreAnimacao(midi, comRepeticao) : false;
            fecharDialogEExibirCronometro(iniciarCronometroImediatamente, new Runnable() {
                @Override
                public void run() {
                    if (dialogAbrirGravacaoListener != null)
                        dialogAbrirGravacaoListener.onEscolheuGravacaoPosAnimacao(midi, comRepeticao);
                }
            });

        }
        catch (IOException e) {
            Toast.makeText(root.getContext(), R.string.msg_erro_ao_abrir_disco, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

    }

    void fecharDialogEExibirCronometro(final boolean iniciarCronometroImediatamente, final Runnable posAnimacao) {
        final PainelCentralPrincipal PC = (PainelCentralPrincipal)ObvaVoActivity.thiz.PC;
        // Each call replaces whatever chronometer the panel held before.
        PC.cronometro = new Cronometro(PC.getContext());
        // The transition waits for the chronometer's layout so it runs against a measured view.
        Util.chamarOnFimLayout(PC.cronometro.rlGlobalCronometro, new Runnable() {
            @Override
            public void run() {
                // For example, a scaleAnim of 1 gives a 500 ms shrink, and the chronometer's show
                // animation is posted 250 ms later, halfway through.
                long durAnimacaoTransicao = Util.aa().gl.scaleAnim * 500;
                animarTransformarEmChronometro(durAnimacaoTransicao, posAnimacao);
                // The chronometer may have been cleared from the panel by the time this layout
                // callback runs, so it is checked first.
                if(iniciarCronometroImediatamente && PC.cronometro != null) {
                    PC.cronometro.iniciar();
                }
                final long durAnimacaoTransicaoInLista = durAnimacaoTransicao / 2;
                PC.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Same null check, because the chronometer can be removed during the
                        // delay.
                        if(PC.cronometro != null) {
                            PC.cronometro.animarExibirCronometro(true);
                        }

                    }
                }, durAnimacaoTransicaoInLista);
            }
        });
    }

    @Override
    protected void onBtnCancelar() {
        if (dialogAbrirGravacaoListener != null)
            dialogAbrirGravacaoListener.onCancelar();

        // Dropping the activity's reference lets a new dialog be created next time.
        Util.aa().dialogAbrirGravacao = null;

    }

    @Override
    protected ItemDialogAbrir itemFromArquivo(File file) throws IOException {
        MidiFile mf = new MidiFile(file);

        // The value passed is ticks times 1000 divided by the resolution. For example, 1920 ticks
        // at resolution 480 gives 4000.
        String segundaLinha = Cronometro.getStringHHMMSS(mf.getLengthInTicks() * 1000L / (long)mf.getResolution() , true, false);

        return new ItemDialogAbrir(file.getName(), segundaLinha, file);
    }


    @Override
    protected String getNomePastaArquivos() {
        return Util.getNomePastaGravacoes();
    }


    private void animarTransformarEmChronometro(long durAnimacaoTransicao, final Runnable posAnimacaoRoot) {

        float larBtnCronometro = Util.aa().getResources().getDimension(R.dimen.larguraCronometro);
        float altBtnCronometro = Util.aa().getResources().getDimension(R.dimen.alturaCronometro);

        // The end scale is the chronometer's size over the dialog's current size. For example, a
        // 600 px wide dialog shrinking to a 150 px chronometer ends at scaleX 0.25.
        final float scaleXFinal = larBtnCronometro / root.getWidth();
        final float scaleYIni = altBtnCronometro / root.getHeight();
        // Scaling from the top edge keeps the dialog's top fixed while it collapses.
        root.setPivotY(0);

        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f).setDuration(1 * durAnimacaoTransicao);

        anim.setInterpolator(new LinearInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float inner = animation.getAnimatedFraction();
                // Scale follows a decelerating curve, but alpha below uses the raw linear
                // fraction.
                inner = Util.decelerateInterpolatorPlus.getInterpolation(inner);
                root.setScaleX(Util.lerp(1f, scaleXFinal, inner));
                root.setScaleY(Util.lerp(1f, scaleYIni, inner));

                // Alpha drops twice as fast as time passes. It is 0.5 at fraction 0.25 and stays 0
                // from fraction 0.5 on, so the dialog is invisible for the second half.
                float aIni = Util.clamp(1f - 2 * (animation.getAnimatedFraction()), 0f, 1f);
                root.setAlpha(aIni);

                // On releases before Lollipop, the view is redrawn explicitly after each property
                // change.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    root.invalidate();
            }
        });

        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The reference is cleared only after the animation ends, then the post-animation
                // work is dispatched.
                Util.aa().dialogAbrirGravacao = null;
                Util.dispatchRunnable(posAnimacaoRoot);
            }
        });

        // The animator is handed to the layout manager together with the view being removed,
        // before it is started.
        Util.aa().gl.removerViewComoDialog(animHolder, anim);
        anim.start();

    }


    public void executarMusicaFundo(Intent nullableData) {
        nullableData.getData().getPath();

        // When no path can be resolved, the listener receives a null file.
        String absolutePathBGMusic = getFilename(nullableData);
        File fileBGMusic = null;
        if (absolutePathBGMusic != null)
            fileBGMusic = new File(absolutePathBGMusic);

        // Background music always starts the chronometer immediately and needs no post-animation
        // callback.
        fecharDialogEExibirCronometro(true, null);
        if (dialogAbrirGravacaoListener != null)
            dialogAbrirGravacaoListener.onEscolheuBGMusic(fileBGMusic, comRepeticao);


    }

    /**
     * Resolves the picked URI to a filesystem path. A file URI gives its path directly. A content
     * URI is looked up in the MediaStore DATA column. Any other scheme returns null.
     */
    public String getFilename(Intent i) {
        Uri selectedAudio = i.getData();
        Context c = root.getContext();

        String filePath = null;
        String selectedAudioScheme = selectedAudio.getScheme();
        if (selectedAudioScheme.equals("file")) {
            filePath = selectedAudio.getPath();
        } else if (selectedAudioScheme.equals("content")) {
            // Attempt to grab it from the MediaStore
            String[] proj = {MediaStore.Audio.Media.DATA};
            Cursor cursor = c.getContentResolver().query(selectedAudio, proj, null, null, null);
            // A missing or empty cursor yields null, and a non-null cursor is still closed first.
            if (cursor == null || cursor.getCount() == 0) {
                if (cursor != null)
                    cursor.close();
                return null;
            } else {
                try {
                    int index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                    // Only the first row is read; the finally block closes the cursor even if the
                    // column lookup throws.
                    cursor.moveToFirst();
                    filePath = cursor.getString(index);
                } finally {
                    cursor.close();
                }
            }
        }

        return filePath;
    }


    @Override
    protected int getResStrMsgDiretorioVazio() {
        return R.string.msg_ainda_sem_gravacoes;
    }
}
