/*
 * Automates promotional screenshots: it inflates an overlay with a device frame, title and
 * description, captures the live app screen, shows that capture inside the frame, captures again
 * and saves a PNG. checkRequisitosIniciais checks the unlock and panel state and calls inicializar
 * once, which sets root, ivFrame, ivSS, tvTit, tvDesc, aa, tc and bc, the fields the capture, text
 * and arrangement helpers rely on. tirarScreenshotHD chains layout callbacks and delays on the UI
 * thread, saves on a worker thread and reports back through onPosSS. The other helpers arrange
 * notes, panels, the register box and button sizes between captures.
 */
package com.obvavo.app.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.percentlayout.widget.PercentRelativeLayout;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.BaixariaConfigurationNovo;
import com.obvavo.app.Botao;
import com.obvavo.app.Registro;
import com.obvavo.app.TecladoConfigurationNovo;
import com.obvavo.app.view.AbstractDialogAbrir;
import com.obvavo.app.view.RegistroView;
import com.obvavo.free.R;
import com.codemonkeylabs.fpslibrary.TinyDancer;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public abstract class AbstractPromocionalScreenshotAutomator {

    /**
     * Preference key set to true by iniciarCapturasScreenshotLocale just before the activity is
     * recreated.
     */
    public static final String KEY_ESTA_EM_SCREENSHOT = "KEY_ESTA_EM_SCREENSHOT";
    /**
     * Scale factors passed to Util.takeScreenshotViaCanvas for the first capture of the live
     * screen and for the final framed capture.
     */
    public static final float FACTOR_SCALE_IMAGE_QUALITY_SS_ACCORDION = 1f;
    public static final float FACTOR_SCALE_IMAGE_QUALITY_SS_FINAL = 1f;
    /**
     * Preference key holding the index into LOCALES_SS, written just before recreate.
     */
    public static final String KEY_IDX_LOCALE_ATUAL = "KEY_IDX_LOCALE_ATUAL";
    public static List<String> LOCALES_SS = Arrays.asList("en", "pt", "es");
    /**
     * Extra wait added by checkRequisitosIniciais on top of its own delays before starting.
     */
    public static long tp = 600;

    ObvaVoActivity aa;
    /**
     * When true, the final capture is taken from rlRootGlobal with the overlay on top of the app;
     * when false, only the overlay root is captured.
     */
    public boolean ssRootGlobal = true;
    public ViewGroup root;
    public TextView tvTit, tvDesc;
    BaixariaConfigurationNovo bc;
    TecladoConfigurationNovo tc;
    public ImageView ivFrame, ivSS;

    /**
     * root is assigned synchronously, so it is non-null as soon as this returns, while the overlay
     * is hidden and onFimInicializacao dispatched only after both layout waits finish.
     */
    public void inicializar(final Runnable onFimInicializacao) {
        root = (ViewGroup) LayoutInflater.from(Util.aa()).inflate(R.layout.layout_screenshot, Util.aa().rlRootGlobal, false);
        ivFrame = root.findViewById(R.id.deviceFrame);
        ivSS = root.findViewById(R.id.ss);
        tvTit = root.findViewById(R.id.tvTit);
        tvDesc = root.findViewById(R.id.tvDesc);
        aa = Util.aa();
        tc = aa.teclado.tecladoConfiguration;
        bc = aa.baixaria.baixariaConfiguration;

        // The ivSS margin depends on ivFrame's measured height, so the margins can only be set
        // after its first layout pass.
        Util.chamarOnFimLayout(ivFrame, new Runnable() {
            public void run() {
                //Ajustar margem bottom da ivFrame
                ajustarMarginBottomFrameSS(false);
                // The second wait lets ivSS relayout with its new bottom margin before the overlay
                // counts as ready.
                Util.chamarOnFimLayout(ivSS, new Runnable() {
                    public void run() {
                        root.setVisibility(View.INVISIBLE);
                        Util.dispatchRunnable(onFimInicializacao);
                    }
                });
            }
        });

        // ivFrame and ivSS get laid out only once root is attached here.
        Util.aa().addViewAoRootGlobal(root);
    }

    /**
     * Sets ivFrame's bottom margin to -10dp on 7-inch-plus screens, -29dp otherwise or 0 with the
     * flag, then lifts ivSS by a fraction of the frame height plus that margin. Example: a 1000px
     * phone frame with Util.getDp(29) = 58 gives ivSS round(136.494) - 58 = 78px.
     */
    void ajustarMarginBottomFrameSS(boolean ajustarCasoEspecialCelularSS0) {
        PercentRelativeLayout.LayoutParams paramsFrame = (PercentRelativeLayout.LayoutParams) ivFrame.getLayoutParams();
        int marginBottomFrame = -Util.getDp(Util.ehTela7Mais() ? 10 : 29);
        if(ajustarCasoEspecialCelularSS0) marginBottomFrame = 0;
        paramsFrame.bottomMargin = marginBottomFrame;
        ivFrame.requestLayout();

        //Ajustar margem bottom da ivSS (de acordo com margem bottom do frame!)
        PercentRelativeLayout.LayoutParams paramsSS = (PercentRelativeLayout.LayoutParams) ivSS.getLayoutParams();
        float propAltura = Util.ehTela7Mais() ? 0.0860166f : 0.136494f;
        paramsSS.bottomMargin = Math.round(ivFrame.getHeight() * propAltura);
        paramsSS.bottomMargin += paramsFrame.bottomMargin;
        ivSS.requestLayout();
    }

    /**
     * Builds <storage root>/<flavorName>/screenshotsPromocionais/<celular, tablet7 or
     * tablet10>/<language>/ with a trailing slash, so a file name can be appended directly.
     */
    public static String getDefaultPathSS() {
        String pathFolderSS = Util.getCaminhoRootStorage() + "/" + Util.appIdAtual.flavorName + "/screenshotsPromocionais/";
        String folderAndroidImagem = Util.ehTela7Mais() ? (Util.ehTelaExatamente7() ? "tablet7" : "tablet10") : "celular";
        pathFolderSS += folderAndroidImagem + "/";
        pathFolderSS += Util.getCurrentLocale().getLanguage() + "/";
        return pathFolderSS;
    }

    /**
     * Adds the frame, skips rotation and passes a listener adapter that asks for no wait; a null
     * folder still falls back to the default path.
     */
    public void tirarScreenshotHD(String pathFolderSS, String nomeImagemSS, final Runnable onPosSS) {
        tirarScreenshotHD(pathFolderSS, nomeImagemSS, true, false, new PromocionalScreenshotListenerAdapter(), onPosSS);
    }

    public void tirarScreenshotHD(String pathFolderSS, String nomeImagemSS, boolean addFrameSS, final boolean ssRootIsLayoutVertical, final PromocionalScreenshotListener onDepoisSSAcordeonListener, final Runnable onPosSS) {
        // A name without .png gets it appended ("menu" becomes "menu.png"); a null name is
        // replaced below with the current time in the pattern "yyyy-MM-dd HH-mm-ss.png".
        nomeImagemSS = nomeImagemSS == null ? null : (nomeImagemSS.endsWith(".png") ? nomeImagemSS : nomeImagemSS + ".png");
        pathFolderSS = pathFolderSS == null ? getDefaultPathSS() : pathFolderSS;
        if(nomeImagemSS == null) {
            Calendar now = Calendar.getInstance();
            nomeImagemSS = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.US).format(now.getTime()) + ".png";
        }
        final String pathFullFileSS = pathFolderSS + nomeImagemSS;

        long timeInicio = System.currentTimeMillis();
        // The first capture holds the live app screen and is final so the delayed runnable can
        // place it in ivSS.
        final Bitmap bitmap = Util.takeScreenshotViaCanvas(Util.aa().rlRootGlobal, FACTOR_SCALE_IMAGE_QUALITY_SS_ACCORDION, false);
        long timeBitmap = System.currentTimeMillis();

        //Aguardar o delay pedido pelo listener antes de montar o frame
        long defaultDelayEntreFrame = 0;
        // A null listener means no wait; otherwise its return value is passed to Util.delay,
        // giving the caller time to change the screen between the two captures.
        defaultDelayEntreFrame = onDepoisSSAcordeonListener != null ? onDepoisSSAcordeonListener.onDepoisSSAcordeon() : defaultDelayEntreFrame;
        Util.delay(defaultDelayEntreFrame, new Runnable() {
            public void run() {
                //ADICIONANDO BITMAP DA PARTE DO ACCORDION REAL ao frame do android e aguardar o layout ser reajustado para fazer uma segunda captura (frame juntando imagem de accordion)
                root.setVisibility(View.VISIBLE);
                ivSS.setImageBitmap(bitmap);
                //Background lido antes de pedir o novo layout
                root.getBackground();
                root.requestLayout();
                // The second capture waits for the relayout so ivSS is drawn with the new bitmap.
                Util.chamarOnFimLayout(root, new Runnable() {
                    public void run() {
                        Bitmap bitmapFinal = Util.takeScreenshotViaCanvas(ssRootGlobal ? Util.aa().rlRootGlobal : root, FACTOR_SCALE_IMAGE_QUALITY_SS_FINAL, false);
                        final Bitmap ssFrameFinal = ssRootIsLayoutVertical ? rotateBitmap(bitmapFinal, 90) : bitmapFinal;

                        // PNG encoding and file writing run off the UI thread; the visibility
                        // change and onPosSS are posted back because views may only be touched
                        // there.
                        new Thread(new Runnable() {
                            public void run() {
                                salvarScreenshot(ssFrameFinal, pathFullFileSS);
                                Util.aa().runOnUiThread(new Runnable() {
                                    public void run() {
                                        root.setVisibility(View.INVISIBLE);
                                        Util.dispatchRunnable(onPosSS);
                                    }
                                });
                            }
                        }).start();
                    }
                });
            }
        });
    }

    /**
     * A 90-degree rotation swaps width and height in the returned bitmap, with filtering on.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Creates the parent folders, writes a PNG (the quality value does not apply to this lossless
     * format) and closes the stream even when compress throws. Any failure is only printed, so
     * onPosSS still runs when nothing was written.
     */
    public void salvarScreenshot(Bitmap bitmap, String pathFileScreenshot) {
        long timeScreenshot = System.currentTimeMillis();
        try {
            File file = new File(pathFileScreenshot);
            file.getParentFile().mkdirs();

            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        long timePosSS = System.currentTimeMillis();
    }

    /**
     * Needs inicializar to have run, since both views come from the inflated root.
     */
    public void ajustarTextos(int idResTit, int idResDesc) {
        tvTit.setText(idResTit);
        tvDesc.setText(idResDesc);
    }

    public void iniciarCapturasScreenshotLocale(int idxLocaleInicial) {
        // commit writes synchronously, so both values are stored before recreate rebuilds the
        // activity.
        PreferenceManager.getDefaultSharedPreferences(Util.aa()).edit().putInt(KEY_IDX_LOCALE_ATUAL, idxLocaleInicial).commit();
        PreferenceManager.getDefaultSharedPreferences(Util.aa()).edit().putBoolean(KEY_ESTA_EM_SCREENSHOT, true).commit();
        Util.aa().recreate();
    }

    /**
     * Builds an adapter of six items, each with a title and duration string from resources and a
     * null third argument; root supplies the resources, so inicializar must have run.
     */
    protected ListAdapter criarFakeAdapterGravacoes() {
        ArrayList<AbstractDialogAbrir.ItemDialogAbrir> fakeGravacoes = new ArrayList<AbstractDialogAbrir.ItemDialogAbrir>();
        Resources res = root.getResources();
        fakeGravacoes.add(new AbstractDialogAbrir.ItemDialogAbrir(res.getString(R.string.ssGravacaoAntesVideoAudioFakeGrav1Tit), res.getString(R.string.ssGravacaoAntesVideoAudioFakeGrav1Dur), null));
        fakeGravacoes.add(new AbstractDialogAbrir.ItemDialogAbrir(res.getString(R.string.ssGravacaoAntesVideoAudioFakeGrav2Tit), res.getString(R.string.ssGravacaoAntesVideoAudioFakeGrav2Dur), null));
        fakeGravacoes.add(new AbstractDialogAbrir.ItemDialogAbrir(res.getString(R.string.ssGravacaoAntesVideoAudioFakeGrav3Tit), res.getString(R.string.ssGravacaoAntesVideoAudioFakeGrav3Dur), null));
        fakeGravacoes.add(new AbstractDialogAbrir.ItemDialogAbrir(res.getString(R.string.ssGravacaoAntesVideoAudioFakeGrav4Tit), res.getString(R.string.ssGravacaoAntesVideoAudioFakeGrav4Dur), null));
        fakeGravacoes.add(new AbstractDialogAbrir.ItemDialogAbrir(res.getString(R.string.ssGravacaoAntesVideoAudioFakeGrav5Tit), res.getString(R.string.ssGravacaoAntesVideoAudioFakeGrav5Dur), null));
        fakeGravacoes.add(new AbstractDialogAbrir.ItemDialogAbrir(res.getString(R.string.ssGravacaoAntesVideoAudioFakeGrav6Tit), res.getString(R.string.ssGravacaoAntesVideoAudioFakeGrav6Dur), null));
        AbstractDialogAbrir.AdapterDialogAbrir adapterFakeGravacoes = new AbstractDialogAbrir.AdapterDialogAbrir(fakeGravacoes);

        return adapterFakeGravacoes;
    }

    public void checkRequisitosIniciais(final Runnable onDeuCertoVaiIniciar, final Runnable onDeuErrado) {
        boolean deuCerto = true;
        long delay = 0;
        try {
            // If hiding the TinyDancer overlay throws, the error is printed and its 100 is not
            // added to the wait.
            TinyDancer.hide(Util.aa());
            delay += 100;
        } catch(Exception exc) {
            exc.printStackTrace();
        }

        //Verificar se temos todos inapps liberados
        if(!Util.liberouInApp("todosinapps")) {
            Toast.makeText(Util.aa(), "LIBERE TODOS OS INAPPS ANTES DE TIRAR SS", Toast.LENGTH_LONG).show();
            deuCerto = false;
        }

        //Garantir que o PC esteja aberto
        if(Util.isDualPanel() && !Util.aa().PC.isAberto) {
            Util.aa().PC.btnExpandir.performClick();
            delay += 600; //Aguardar a animação de abertura
        }

        if(deuCerto) {
            Util.delay(delay + tp, new Runnable() {
                public void run() {
                    if (root == null) {
                        // Passing this runnable as the completion callback makes it run again
                        // after initialization; root is already set by then, so the second run
                        // dispatches onDeuCertoVaiIniciar.
                        inicializar(this);
                    } else {
                        Util.dispatchRunnable(onDeuCertoVaiIniciar);
                    }
                }
            });
        } else {
            Util.dispatchRunnable(onDeuErrado);
        }
    }

    /**
     * A negative width restores the original baixaria configuration. Otherwise each size and
     * spacing is scaled by desired width over current button width: 300px over 150px buttons gives
     * factor 2, doubling distances and inclination, and onFim runs 2000 after the transition ends.
     */
    protected void ajustarTamBaixosHelper(final float largMaxCmBaixos, final Runnable onFim) {
        if(largMaxCmBaixos < 0) {
            bc.restaurarConfiguracoesOriginais(false, onFim);
            return;
        }

        BaixariaConfigurationNovo baixConfNova = aa.baixaria.baixariaConfiguration;
        float larguraDesejadaPixels = Util.getPixelsFromCm(largMaxCmBaixos);

        //(1) Pegando fatores para baixo
        float fatorTam = larguraDesejadaPixels / baixConfNova.larguraBotao;
        float distanciaVerticalPixels = baixConfNova.distanciaVertical * fatorTam;
        float distanciaHorizontalPixels = baixConfNova.distanciaHorizontal * fatorTam;
        float inclinacaoPercent = baixConfNova.inclinacao * fatorTam;

        //(2) Ajustes de X
        float startPositionXDefaultOriginal = baixConfNova.getPosXInicial();
        // The starting X is recomputed from the row and column counts for the new width and
        // spacing.
        float startPositionXDefault = baixConfNova.getPosicaoXDefault(baixConfNova.getNumRows(), baixConfNova.getNumCols(), larguraDesejadaPixels, distanciaHorizontalPixels, inclinacaoPercent);

        //(3) Ajustes de Y
        float startPositionYDefault;
        float margemInferior;
        // In accordion mode the starting Y comes from the row count, new width and vertical
        // spacing; otherwise it is PC's Y when Util.isDBA() holds and -1 if not.
        if(Util.isPianoAc()) {
            //Acordeon
            startPositionYDefault = baixConfNova.getPosicaoYDefault(baixConfNova.getNumRows(), larguraDesejadaPixels, distanciaVerticalPixels);
            if(aa.PC.isAberto) {
                margemInferior = aa.actExt.getDeslocamentoIdealBaixariaAbrirPC();
            }
            startPositionYDefault = baixConfNova.getPosicaoYDefault(baixConfNova.getNumRows(), larguraDesejadaPixels, distanciaVerticalPixels);
        } else {
            startPositionYDefault = Util.isDBA() ? Util.aa().PC.getY() : -1;
        }

        // The current Y of the scroll reference view is the starting point of the Y transition.
        float startPositionYDefaultOriginal = Util.aa().actExt.getViewReferencialRolarLayout().getY();
        boolean ajustarParams = true;
        // The target height is the same pixel value as the target width, so the buttons end up
        // square.
        baixConfNova.transicionarConfiguracoesLayout(baixConfNova.larguraBotao, larguraDesejadaPixels, baixConfNova.alturaBotao, larguraDesejadaPixels, baixConfNova.distanciaHorizontal, distanciaHorizontalPixels, baixConfNova.distanciaVertical, distanciaVerticalPixels, baixConfNova.inclinacao, inclinacaoPercent, startPositionXDefaultOriginal, startPositionXDefault, startPositionYDefaultOriginal, startPositionYDefault, ajustarParams, new Runnable() {
            public void run() {
                Util.delay(2000, onFim);
            }
        });
    }

    /**
     * After the flags change, each non-null button's drawing cache is discarded so the next draw
     * shows the new state rather than a cached image.
     */
    public void exibirNotas(boolean exibirNotasTeclado, boolean exibirNotasBaixaria) {
        tc.exibindoNotas = exibirNotasTeclado;
        tc.invalidarBotoes();
        bc.exibindoNotas = exibirNotasBaixaria;
        bc.invalidarBotoes();

        //Destroy drawing cache nos novos nas exibições
        for(Botao b : bc.arrayBotoes) {
            if (b != null) {
                b.destroyDrawingCache();
                b.invalidate();
            }
        }
        for(Botao b : tc.arrayBotoes) {
            if (b != null) {
                b.destroyDrawingCache();
                b.invalidate();
            }
        }
    }

    /**
     * Called right after the first capture; its return value is the wait before the framed
     * capture.
     */
    public interface PromocionalScreenshotListener {
        public long onDepoisSSAcordeon();
    }

    /**
     * This inner class is not static, so an automator instance is needed to create it; returning 0
     * asks for no wait.
     */
    public class PromocionalScreenshotListenerAdapter implements PromocionalScreenshotListener {
        @Override
        public long onDepoisSSAcordeon() {
            return 0;
        }
    }

    /**
     * Clicks the toggle only when the state differs, so repeated calls with the same value change
     * nothing.
     */
    public void expandirCaixaRegs(boolean expandir) {
        if(expandir != aa.PC.caixaRegistros.expandida) aa.PC.caixaRegistros.btnExpandirCaixaRegs.performClick();
    }

    /**
     * Same toggle rule for opening or closing PC.
     */
    public void abrirPC(boolean flag) {
        if(flag != aa.PC.isAberto) aa.PC.btnExpandir.performClick();
    }

    /**
     * Looks up the register by id; with trancarReg it clears the pressed state of every view in
     * the current list and presses only the target's view, then scrolls the box to that register,
     * animated or not.
     */
    public static void rolarCaixaRegsFocarRegistro(String regId, boolean trancarReg, boolean animar) {
        Registro regExemplo = Util.aa().soundBank.registros.get(regId);
        if(trancarReg) {
            final List<RegistroView> regsView = Util.aa().PC.caixaRegistros.getListaRegAtual().obterRegistrosView(true, true, true, false);
            for(RegistroView regView : regsView) {
                regView.setarEstadoPressionado(false);
            }
            RegistroView regViewExemplo = Util.aa().PC.caixaRegistros.getRegistroViewByRegistro(regExemplo);
            regViewExemplo.setarEstadoPressionado(true);
        }
        Util.aa().PC.caixaRegistros.rolarCaixaFocarReg(regExemplo, animar);
    }
}
