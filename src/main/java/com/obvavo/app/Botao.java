/*
 * Plays a sound bank sample for as long as an `ImageView` button is held. `pressionar` works out a
 * pressure, turns it into left and right volumes, starts the sound, vibrates, shows the pressed
 * image and shows the note balloon. `soltar` undoes each of these using the same pressure and the
 * stored stream IDs. The `tocando` flag makes repeated presses or releases do nothing. `onDraw`
 * draws the note label at a position cached for the current button size.
 */
package com.obvavo.app;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Parcelable;
import android.os.Vibrator;
import android.widget.ImageView;

import com.obvavo.app.media.SoundBank;
import com.obvavo.app.media.midi.GravadorMidi;
import com.obvavo.app.util.Util;
import com.obvavo.free.R;

public abstract class Botao extends ImageView {
    public static final String TAG = "Botao";

    public static final long TEMPO_MS_VIBRAR_PULSAR = 50L;
    public static final long TEMPO_MS_VIBRAR_TODO_TEMPO = 60000L; //1 minuto
    /**
     * Counts the buttons held in continuous-vibration mode, across all buttons. `vibrar` raises it
     * and `pararVibrar` lowers it, and the vibrator is cancelled only when it falls back to 0.
     */
    public static int quantosBotoesTocando;

    private static Vibrator vibratorInstance;

    public static enum TipoVibracao {
        NAO_VIBRAR, PULSAR, TODO_TEMPO;

        public static TipoVibracao parse(String valorEntradaLista, Resources res) {
            return
                valorEntradaLista.equals(res.getString(R.string.configuracoesPrefKeyListaNaoVibrarTeclas))
                || valorEntradaLista.equals(res.getString(R.string.configuracoesPrefKeyListaNaoVibrarBaixos))
                ? NAO_VIBRAR :
                (
                    valorEntradaLista.equals(res.getString(R.string.configuracoesPrefKeyListaPulsarVibrarTeclas))
                    || valorEntradaLista.equals(res.getString(R.string.configuracoesPrefKeyListaPulsarVibrarBaixos))
                    ? PULSAR : TODO_TEMPO
                );
        }

        /**
         * `NAO_VIBRAR` maps to -1, which `vibrar` and `pararVibrar` treat as "do nothing".
         */
        public long getMsTempoVibracao() {
            return
                equals(PULSAR) ? TEMPO_MS_VIBRAR_PULSAR :
                (equals(TODO_TEMPO) ? TEMPO_MS_VIBRAR_TODO_TEMPO : -1L);
        }
    }

    public AbstractComponenteSonorizador pai;
    /**
     * -1 while the button is silent; `soltar` resets it after stopping the sound.
     */
    public int streamID = -1;

    public int quantPonteirosPress = 0, numero;
    public GravadorMidi.TipoTrack getTipoTrack() {
        return tipo.isTecla() ? GravadorMidi.TipoTrack.TECLADO : GravadorMidi.TipoTrack.BAIXOS;
    }
    public String soundBankKey;

    public String getSoundBankKey() {
        return soundBankKey;
    }

    public int getStreamIDPararSom() {
        return streamID;
    }

    /**
     * Subclasses can split the stream to stop from the stream used as the note value; by default
     * both are `streamID`.
     */
    public int getStreamIDParaNoteValue() {
        return getStreamIDPararSom();
    }

    public Tipo tipo;
    public float pressaoMomentoDown;
    public boolean tocando = false, isHighlightAgora;
    public Botao botaoSoltarTipoResourseOnSoltouTile;
    GerenciadorLayout.BalaoExibirNotasHolder bhAtual;

    public boolean isInAutoBass() {
        return false;
    }

    /**
     * Index 0 is used for C notation and index 1 for any other, so the array needs two entries
     * whenever the notation is not C.
     */
    public String getNotacaoAtual() {
        return notacoesNotaExibirNotas[
                !pai.getLayoutConfiguration().tipoNotacao.equals(LayoutConfiguration.TipoNotacao.C) ? 1 : 0
                ];
    }

    @Deprecated
    public float getVolumeGlobal() {
        return pai.getLayoutConfiguration().getVolumeGlobal();
    }

    /**
     * -1 is passed on to `stopSound` as "no fade".
     */
    public int getMilissegundosFade() {
        return pai.getLayoutConfiguration().sustainHabilitado ? pai.getLayoutConfiguration().milissegundosSustain
                :
                -1; //isto é, sem fade!
    }

    public boolean pressaoEstaHabilitada() {
        return pai.getLayoutConfiguration().pressaoHabilitada;
    }

    public long getTempoVibracao() {
        return pai.getLayoutConfiguration().tipoVibracao.getMsTempoVibracao();
    }

    public Botao(
            Context context,
            AbstractComponenteSonorizador pai,
            String[] notacoesNotaExibirNotas,
            int numero, Tipo tipo) {
        super(context);
        this.pai = pai;
        this.notacoesNotaExibirNotas = notacoesNotaExibirNotas;
        // Reads pai, so pai must be assigned first; LayoutConfiguration.atualizarBotoesNotacao
        // refreshes the label when the notation changes.
        notaExibirNotas = getNotacaoAtual();
        this.numero = numero;
        this.tipo = tipo;
        setId(hashCode());

        setPivotX(0);
        setPivotY(0);
    }

    public float getCalibracao() {
        return pai.getLayoutConfiguration().calibracaoPressao;
    }

    /**
     * With pressure disabled the result is always 1; otherwise it is sensor times calibration,
     * e.g. 0.5 × 1.4 = 0.7.
     */
    public float calcularPressaoMomentoDown(float pressaoSensor) {
        return pressaoEstaHabilitada() ? pressaoSensor * getCalibracao() : 1;
    }

    protected final int[] loc = new int[2];
    private float posX, posY;

    public boolean isPermitidoOnMoveNosBotoes = true;

    /**
     * Calibracao só faz sentido no modo pressao.
     */
    public void pressionar(float pressaoSensor, boolean mixarPressaoComCalibracao, boolean ehHightLightExterno) {
        // Guards against a second press while the sound is already playing, which would otherwise
        // start another stream and raise the vibration counter again.
        if (tocando)
            return;

        // When mixing is off, the raw sensor value is used even if pressure is disabled.
        pressaoMomentoDown = mixarPressaoComCalibracao ? calcularPressaoMomentoDown(pressaoSensor) : pressaoSensor;

        calcularVolumes(pressaoMomentoDown, arrayVolumeCalc);

        // `pressaoMomentoDown` must be set before this call because `getVelocityDown` reads it.
        streamID = Util.aa().soundBank.playSound(
                getSoundBankKey(),
                numero, getTipoTrack(), arrayVolumeCalc[0], arrayVolumeCalc[1], getVelocityDown(), 1, true
        );

        vibrar();

        isHighlightAgora = ehHightLightExterno;

        setTipoResource(true, ehHightLightExterno);

        // `tocando` is set only after the sound, vibration and image are in place; `soltar` relies
        // on it to know there is something to undo.
        tocando = true;

        pai.getLayoutConfiguration().exibirBalaoNotas(this, true);
    }

    /**
     * Maps pressure onto the 0 to 127 velocity scale, e.g. 0.5 × 127 = 63.5, which rounds to 64.
     */
    public int getVelocityDown() {
        return Math.round(pressaoMomentoDown * 127);
    }

    /**
     * Each channel is global volume × pan × pressure, clamped to [0, 1]. For example, global 0.8,
     * pan {1, 0.5} and pressure 0.5 give 0.4 and 0.2.
     */
    public void calcularVolumes(float pressaoCalibradaRes, float[] volumesCalculados) {
        volumesCalculados[0] = Util.clamp(getVolumeGlobal() * getPan()[0] * pressaoCalibradaRes, 0, 1);
        volumesCalculados[1] = Util.clamp(getVolumeGlobal() * getPan()[1] * pressaoCalibradaRes, 0, 1);
    }

    public float arrayVolumeCalc[] = new float[2];
    public void soltar() {
        if (!tocando)
            return;

        int milissegundosFade = getMilissegundosFade();

        // The volumes are recomputed from the pressure saved at press, so the release matches the
        // press unless the global volume or pan changed in between.
        calcularVolumes(pressaoMomentoDown, arrayVolumeCalc);

        // Both stream IDs are read here, before `streamID` is reset to -1 below.
        Util.aa().soundBank.stopSound(
                getStreamIDPararSom(),
                getTipoTrack(), numero,
                arrayVolumeCalc[0], arrayVolumeCalc[1], milissegundosFade, true, getStreamIDParaNoteValue()
        );

        pararVibrar();

        streamID = -1;
        setTipoResource(false, false);

        tocando = false;

        pai.getLayoutConfiguration().exibirBalaoNotas(this, false);
    }

    /**
     * The vibrator service is fetched lazily. If lookup fails it stays null and the next call
     * tries again, so callers check for null.
     */
    public static Vibrator getVibrator() {
        if (vibratorInstance == null) {
            try {
                vibratorInstance = (Vibrator) Util.aa().getSystemService(
                        Context.VIBRATOR_SERVICE
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return vibratorInstance;
    }

    public void vibrar() {
        final long tempoVibracao = getTempoVibracao();
        if (tempoVibracao == -1)
            return;

        // A pulse is a one-shot vibration and is not counted, so `pararVibrar` has nothing to undo
        // for it.
        if (tempoVibracao == TEMPO_MS_VIBRAR_PULSAR) {
            if (getVibrator() != null)
                getVibrator().vibrate(tempoVibracao);//vibra por um pulso
        } else {
            // The counter rises even when no vibrator is available, so it stays balanced with the
            // decrement in `pararVibrar`. Cancelling and restarting makes each new press restart
            // the one-minute vibration.
            quantosBotoesTocando++;
            if (getVibrator() != null) {
                getVibrator().cancel();
                getVibrator().vibrate(tempoVibracao);//vibra por 1 minuto ou até desligar
            }
        }
    }

    public void pararVibrar() {
        final long tempoVibracao = getTempoVibracao();
        if (tempoVibracao == -1)
            return;

        // Only continuous mode needs stopping; the vibration is cancelled only when the last
        // counted button is released.
        if (tempoVibracao == TEMPO_MS_VIBRAR_TODO_TEMPO) {
            quantosBotoesTocando--;
            if (quantosBotoesTocando == 0 && getVibrator() != null)
                getVibrator().cancel();
        }
    }

    public void setPosX(float x, boolean aplicarADuplicata) {
        super.setX(x);
    }

    public void setPosY(float y, boolean aplicarADuplicata) {
        super.setY(y);
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    public float getPosX() {
        return getX();
    }

    public float getPosY() {
        return getY();
    }

    public abstract float[] getPan();
    public abstract float getLarguraTocavel();
    public abstract float getAlturaTocavel();
    public abstract void setTipoResource(boolean ehPressionar, boolean ehHightLight);

    @Override
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    public String[] notacoesNotaExibirNotas;
    public String notaExibirNotas;
    public Paint paint = null;

    public void initDEBUGPAINT() {
        if (paint == null) {
            paint = new Paint();
            paint.setTextSize(20);
            paint.setColor(Color.BLUE);
        }
    }

    abstract float getDeslocamenteTextoExibirNotasPressionado();

    public float getPaddingInsetOnDraw() {
        return 0;
    }

    abstract float getScaleTextoExibirNotasPressionado();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Scaling and rotation happen around the text anchor. The rotation centre is moved up by
        // half the text height, so the 180° flip turns the label in place.
        if (pai.getLayoutConfiguration().exibindoNotas) {
            final PointF posDrawText = getPosDrawText();
            final float yTexto = posDrawText.y + (
                pai.getLayoutConfiguration().ajustandoAlturaViaInset ? getPaddingInsetOnDraw() :0
            );

            if (tocando) {
                canvas.scale(getScaleTextoExibirNotasPressionado(), getScaleTextoExibirNotasPressionado(), posDrawText.x, yTexto);
            }

            final LayoutConfiguration.TextoExibirNotasInfo textoExibirNotasInfo = pai.getLayoutConfiguration().getTextoExibirNotasInfo(this, tocando, isHighlightAgora);

            if (pai.getLayoutConfiguration().inverterTextoExibirNotas) {
                canvas.rotate(180f, posDrawText.x, yTexto - textoExibirNotasInfo.boundsText.height() / 2f);
            }

            canvas.drawText(getNotaExibir(), posDrawText.x, yTexto, textoExibirNotasInfo.paint);

            // In dev mode the current pointer count is drawn 30 dp below the label.
            if (Util.dev)
                canvas.drawText(Integer.toString(quantPonteirosPress), posDrawText.x, yTexto + Util.getDp(30), textoExibirNotasInfo.paint);
        }
    }

    PointF posDrawTextCache = new PointF(), posDrawTextComDeslCache = new PointF(), ultimoTamComputado = new PointF();
    /**
     * Returns the same `PointF` object on every call, so a caller must copy it before calling
     * again. The base position is recomputed only when the button size changes, while the pressed
     * offset is added again on every call.
     */
    public PointF getPosDrawText() {
        final LayoutConfiguration layoutConfiguration = pai.getLayoutConfiguration();

        // `PointF.equals(float, float)` compares the width and height exactly against the last
        // size computed.
        if (ultimoTamComputado.equals(layoutConfiguration.getLarguraBotao(tipo), layoutConfiguration.getAlturaBotao(tipo))) {
            posDrawTextComDeslCache.set(
                    posDrawTextCache.x,
                    posDrawTextCache.y + getDeslocamenteTextoExibirNotasPressionado()
            );
            return posDrawTextComDeslCache;
        }

        ultimoTamComputado.set(layoutConfiguration.getLarguraBotao(tipo), layoutConfiguration.getAlturaBotao(tipo));

        final LayoutConfiguration.TextoExibirNotasInfo textoExibirNotasInfo = layoutConfiguration.getTextoExibirNotasInfo(this, false, false);

        // Horizontally, the anchor is half the width scaled by the used-size factor, e.g. 120 / 2
        // × 0.9 = 54.
        float xTexto =
                (ultimoTamComputado.x / 2f)
                        * textoExibirNotasInfo.tamanhoUtilizadoFactor.x;
        // E.g. height 100, factor 0.8, pivot 0.5 and text height 20 give y = 40 + 10 = 50; the
        // pressed offset is added when returning.
        float yTexto =
                (ultimoTamComputado.y) *
                        (textoExibirNotasInfo.tamanhoUtilizadoFactor.y) *
                        textoExibirNotasInfo.pivot.y
                                + (textoExibirNotasInfo.boundsText.height() / 2.0f);

        posDrawTextCache.set(xTexto, yTexto);
        posDrawTextComDeslCache.set(xTexto, yTexto + getDeslocamenteTextoExibirNotasPressionado());

        return posDrawTextComDeslCache;
    }

    public String getNotaExibir() {
        return notaExibirNotas;
    }

    @Override
    public String toString() {
        return getNotaExibir();
    }
}
