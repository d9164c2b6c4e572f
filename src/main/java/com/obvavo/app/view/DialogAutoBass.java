package com.obvavo.app.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.GerenciadorLayout;
import com.obvavo.app.GerenciadorRitmos;
import com.obvavo.app.InterpoladorDeceleratePlus;
import com.obvavo.app.Ritmo;
import com.obvavo.app.SwipeVerticalDismissTouchListener;
import com.obvavo.app.inappbilling.SubInApp;
import com.obvavo.app.media.SoundBank;
import com.obvavo.app.util.Util;
import com.obvavo.app.util.tutorial.TutorialTip;
import com.obvavo.free.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the popup's views as fields filled in init. Most behaviour reads and writes shared state
 * on the activity reached through ObvaVoActivity.thiz and Util.aa(), chiefly its
 * gerenciadorRitmos, so these methods dereference that activity and its root view directly.
 */
public class DialogAutoBass{
    public static final String TAG = "DialogAutoBass";
    public RelativeLayout rlGlobalDialog;
    public RelativeLayout rlConteudo;

    public RelativeLayout rlConteudoDetalhado;
    public View tvDescricaoAutoBass;

    /**
     * Popup height taken once, in the constructor's first-layout callback, before the open
     * animation. expandirDialogTablet treats it as the collapsed size: half the difference to the
     * expanded height decides how far the popup grows up and down, and collapsing returns to it.
     * It holds 0 until that callback has run.
     */
    private int alturaDialogNaoExpandido;
    public TextView tvLabelExecutar;
    public RelativeLayout rlItemExecutarTb;
    public RelativeLayout rlPageListaRitmos;
    public RelativeLayout rlPageCriarSequencia;
    public ExpandableListView lvMeusRitmos;
    public RelativeLayout rlBtnEscolherRitmo;
    public RelativeLayout rlBtnVelocidade;

    public Switch swExecutarAutoBass;
    public SeekBar sbVelocidadeAtual;
    public TextView tvRitmoAtual;
    public TextView tvVelocidadeAtual;
    public TextView rlBtnCriarAcordes;
    public LinearLayout llAcordesAddEdicao;
    public ListView lvAcordesCriarSeq;
    public TextView btnIniciarSeqAuto;
    public ImageView ivArrow;

    private float ultPixelsBaixariaAndar;
    public TextView tvBtnMaisRitmos;

    private float posYInicialAntesAnimarBaixariaCelular;
    /**
     * Entry point for showing or hiding the popup; the screen size picks the fade-in tablet path
     * or the slide-up phone path. With alterarPermissaoToques true, the chosen path sets
     * toquesPermitidos to false at once and back to true when its animation ends, so passing false
     * leaves touch permission to the caller. Opening also shows the run-switch tutorial tip when
     * the tip manager returns one, and closes at most one adjustments panel by simulating a click
     * on its button, checking the bass panel before the keyboard panel.
     */
    public void abrirDialogAutoBass(final boolean abrir, final boolean alterarPermissaoToques) {
        if(Util.ehTela7Mais())
            abrirDialogAutoBassTablet(abrir, alterarPermissaoToques);
        else
            abrirDialogAutoBassCelular(abrir, alterarPermissaoToques);

        if(abrir) {
            TutorialTip tip = Util.aa().gerenciadorTutorialTips.getTipSwitchRunAutoBass();
            if (tip != null)
                tip.exibir(true, null);
        }

        //Fecha o painel de ajustes que estiver aberto.
        if(abrir) {
            ObvaVoActivity thiz = ObvaVoActivity.thiz;
            if (thiz.painelAjustesBaixos.isAberto)
                thiz.PC.btnAjustesBaixos.performClick();
            else
            if (thiz.painelAjustesTeclado.isAberto)
                thiz.PC.btnAjustesTeclado.performClick();
        }
    }

    /**
     * Phone path. The work runs inside Util.preRolarLayout's callback and ends with
     * Util.posRolarLayout, bracketing one 300 ms ValueAnimator that moves both the popup's y and
     * the scroll value fed to Util.duranteRolarLayout from the same fraction, so the two move in
     * step.
     */
    private void abrirDialogAutoBassCelular(final boolean abrir, final boolean alterarPermissaoToques){
        final ObvaVoActivity aa = ObvaVoActivity.thiz;
        if(alterarPermissaoToques)
            aa.toquesPermitidos = false;

        //Animar a subida do painelAutoBass e a sincronização da baixaria para acompanhá-lo
        //ou descida do painelAutoBass e a sincronização da baixaria a seu estado natural.
        Util.preRolarLayout(-1, new Runnable() {
            @Override
            public void run() {
                // Made visible before sizes are read. Closing on this path leaves the view
                // INVISIBLE rather than GONE, so it stays laid out and getHeight below still
                // returns the popup's height for the target position.
                if(abrir) {
                    rlGlobalDialog.setVisibility(View.VISIBLE);
                    //A baixaria tem de voltar ao seu posicionamento anterior quando fechar.
                    posYInicialAntesAnimarBaixariaCelular = aa.baixaria.getY();
                }

                // Opening starts with the top edge at the screen height, just out of view, and
                // ends with the bottom edge on the screen bottom; closing runs from the current y
                // back to the screen height. With a 1920 px screen and a 600 px popup, opening
                // moves y from 1920 to 1320.
                final float posYInicialDialog = abrir ? Util.getTamTela().y : rlGlobalDialog.getY();
                final float posYFinalDialog = abrir ?
                        Util.getTamTela().y - rlGlobalDialog.getHeight() : Util.getTamTela().y;

                // The baixaria's start value comes from the activity's scroll reference view
                // rather than from baixaria.getY(), so the animation carries on from wherever that
                // reference currently sits.
                final float posYInicialBaixaria = aa.actExt.getViewReferencialRolarLayout().getY();

                // On opening, the baixaria ends just above the dialog. With dialog top 1320,
                // background height 400 and a PCC offset of 20, it ends at 940. On closing it
                // returns to the y saved on opening, so a close must follow an open on the same
                // instance.
                final float posYFinalBaixaria = abrir ? posYFinalDialog - aa.baixaria.baixariaConfiguration.getAlturaBg() + (aa.PCC.getDiffPCCBaixaria()):
                        posYInicialAntesAnimarBaixariaCelular;

                // Both lerps share the fraction from getAnimatedFraction, which already passes
                // through InterpoladorDeceleratePlus, so the popup and the baixaria reach their
                // targets on the same frame.
                ValueAnimator va = ValueAnimator.ofFloat(0f, 1f).setDuration(300);
                va.setInterpolator(new InterpoladorDeceleratePlus());
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float fraction = animation.getAnimatedFraction();
                        rlGlobalDialog.setY(Util.lerp(posYInicialDialog, posYFinalDialog, fraction));
                        Util.duranteRolarLayout(Util.lerp(posYInicialBaixaria, posYFinalBaixaria, fraction));
                    }
                });
                va.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Runs when the 300 ms animation ends. The rounded final keyboard scroll
                        // height goes to Util.posRolarLayout, and restoring touches and the close
                        // or open follow-up wait for its callback.
                        Util.posRolarLayout(Math.round(Util.getAlturaFinalRolarLayoutTeclado()), new Runnable() {
                            @Override
                            public void run() {
                                if(alterarPermissaoToques)
                                    aa.toquesPermitidos = true;

                                // The destroy check is posted rather than run inline, so it
                                // happens after this callback returns. destruir is called only
                                // when the mode is DESLIGADO, so closing while autobass is still
                                // on keeps the instance and its views attached to the root. When
                                // opening, the else branch asks the baixaria configuration to
                                // reload its visible buttons instead.
                                if(!abrir) {
                                    rlGlobalDialog.setVisibility(View.INVISIBLE);
                                    rlGlobalDialog.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            //Se o autoBass estiver desligado, destruir este elemento.
                                            if (aa.gerenciadorRitmos.modo.equals(GerenciadorRitmos.Modo.DESLIGADO))
                                                destruir();
                                        }
                                    });
                                }else
                                    aa.baixaria.baixariaConfiguration.carregarBotoesVisiveis(null);
                            }
                        });
                    }
                });
                va.start();
            }
        });
    }

    /**
     * Tablet path with a 200 ms alpha fade. The width is assigned before the layout request at the
     * end of the method. The global layout listener removes itself first, so it runs once, then
     * reads the real size to place the popup and its arrow before starting the fade. Touch
     * permission comes back in the fade's end callback.
     */
    private void abrirDialogAutoBassTablet(final boolean abrir, final boolean alterarPermissaoToques){
        if(alterarPermissaoToques)
            ObvaVoActivity.thiz.toquesPermitidos = false;

        final Animation animDialog = new AlphaAnimation(abrir ? 0f : 1f, abrir ? 1f : 0f);
        animDialog.setDuration(200);

        // getLarguraRlGlobal may shrink the width so the popup does not pass the screen's left
        // edge. It is set before layout so that posDesejada and the top margin below are computed
        // for the final width.
        if(abrir)
            rlGlobalDialog.getLayoutParams().width = getLarguraRlGlobal();

        rlGlobalDialog.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Util.removerGlobalLayout(rlGlobalDialog, this);

                if(abrir) {
                    FrameLayout.LayoutParams lpGlobalDialog = (FrameLayout.LayoutParams) rlGlobalDialog.getLayoutParams();
                    RelativeLayout.LayoutParams lpArrow = (RelativeLayout.LayoutParams) ivArrow.getLayoutParams();
                    // posDesejada[0] is the left edge that puts the popup just left of the active
                    // autobass button, and posDesejada[1] is that button's vertical centre on
                    // screen.
                    int[] posDesejada = obterPosicaoDesejadaArrow(getLarguraRlGlobal());
                    lpGlobalDialog.leftMargin = posDesejada[0];
                    lpArrow.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    ivArrow.setImageResource(R.drawable.arrow_dialog_popup_right);
                    // The top margin centres the popup on the button's centre and clamps it to the
                    // screen, using the size from the layout pass that fired this listener.
                    lpGlobalDialog.topMargin = calcularTopMarginDialog(rlGlobalDialog.getWidth(), rlGlobalDialog.getHeight());

                    //Deslocamento da seta em relação ao centro do dialog.
                    int deslocamentoArrow = posDesejada[1] - rlGlobalDialog.getHeight() / 2 - lpGlobalDialog.topMargin;
                    // The arrow's own top margin turns the offset into a position inside the
                    // popup. With popup height 400, button centre 900 and a clamped top margin of
                    // 500, the offset is 900 - 200 - 500 = 200. For a 40 px arrow,
                    // lpArrow.topMargin is 200 - 20 + 200 = 380, so the arrow's centre lands at
                    // 500 + 380 + 20 = 900, level with the button.
                    lpArrow.topMargin = rlGlobalDialog.getHeight() / 2 - ivArrow.getHeight() / 2 + deslocamentoArrow;
                    rlGlobalDialog.setVisibility(View.VISIBLE);
                    rlGlobalDialog.requestLayout();
                    ivArrow.requestLayout();
                }

                animDialog.setAnimationListener(new Util.AnimationListenerAdapterUtil() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if(alterarPermissaoToques)
                            ObvaVoActivity.thiz.toquesPermitidos = true;

                        // Unlike the phone path, closing here uses GONE. The next open sets the
                        // width and waits for a fresh layout pass before placing anything, so no
                        // stale size is read.
                        if(!abrir) {
                            rlGlobalDialog.setVisibility(View.GONE);
                            rlGlobalDialog.post(new Runnable() {
                                @Override
                                public void run() {
                                    //Se o autoBass estiver desligado, destruir este elemento.
                                    if (ObvaVoActivity.thiz.gerenciadorRitmos.modo.equals(GerenciadorRitmos.Modo.DESLIGADO))
                                        destruir();
                                }
                            });
                        }
                    }
                });
                rlGlobalDialog.startAnimation(animDialog);
            }
        });
        // This request schedules the layout pass that fires the listener above, even when opening
        // or closing changes nothing else in the layout.
        rlGlobalDialog.requestLayout();
    }

    public void permitirToques(boolean permitir){
    }

    /**
     * Removes the popup's root view from the activity root and clears the activity's
     * dialogAutoBass reference. After this the instance's views are detached. Showing the popup
     * again goes through the constructor, which is where the layout is inflated.
     */
    public void destruir(){
        Util.aa().rlRootGlobal.removeView(rlGlobalDialog);
        Util.aa().dialogAutoBass = null;
    }

    /**
     * Starts from the larguraDialogAutoBass dimension and subtracts any overflow past the screen's
     * left edge. The desired left edge is the panel x plus the button x minus the width and a
     * margin, so shrinking by the overflow moves that edge to exactly 0. For example, a 500 px
     * width with a left edge of -60 becomes 440 px, whose left edge is 0.
     */
    private int getLarguraRlGlobal(){
        int largura = Math.round(rlGlobalDialog.getResources().getDimension(R.dimen.larguraDialogAutoBass));

        //Reduz a largura quando o dialog sairia pela esquerda da tela.
        int[] posDesejada = obterPosicaoDesejadaArrow(largura);
        if (posDesejada[0] < 0)
            largura += posDesejada[0];

        return largura;
    }

    /**
     * Construction order matters. init inflates the layout and binds the fields that everything
     * below uses, then the listeners are attached, and the open animation waits for the first
     * layout because both open paths need a real height. The chord chips are rebuilt from
     * gr.listaAcordes with adicionarAcordePreviewEdit, which adds views only, so the list is not
     * duplicated.
     */
    public DialogAutoBass(Context ctx){
        init(ctx);
        final GerenciadorRitmos gr = ObvaVoActivity.thiz.gerenciadorRitmos;
        sbVelocidadeAtual.setOnSeekBarChangeListener(sbVelocidadeListener);

        // Switching off stops any started sequence or pending countdown and then sets DESLIGADO;
        // switching on loads every baixaria button and sets AUTO_BASS. Either way the popup then
        // expands or collapses to match, and the autobass buttons on PC and PCC get the on or off
        // state-list drawable.
        swExecutarAutoBass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    // pararSequenciaAutomaticaOuAutoBass ends by setting the mode to AUTO_BASS, so
                    // DESLIGADO has to be set after it for the switch-off to stick.
                    pararSequenciaAutomaticaOuAutoBass();
                    gr.setModo(GerenciadorRitmos.Modo.DESLIGADO);
                } else {
                    Util.aa().baixaria.baixariaConfiguration.carregarTodosBotoes();
                    gr.setModo(GerenciadorRitmos.Modo.AUTO_BASS);
                }
                expandirDialog(isChecked);

                if (Util.aa().PC.btnAutobass != null)
                    Util.aa().PC.btnAutobass.setBackground((isChecked ? Util.aa().PC.rdAutobass.dwbsAutobassOn : Util.aa().PC.rdAutobass.dwbsAutobassOff).dStatelist);

                Util.aa().PCC.btnAutobass.setBackground((isChecked ? Util.aa().PCC.rdAutobass.dwbsAutobassOn : Util.aa().PCC.rdAutobass.dwbsAutobassOff).dStatelist);
            }
        });

        // The first laid-out height is stored as the collapsed height before the popup opens, with
        // touches blocked during that animation.
        Util.chamarOnFimLayout(rlGlobalDialog, new Runnable() {
            @Override
            public void run() {
                alturaDialogNaoExpandido = rlGlobalDialog.getHeight();
                abrirDialogAutoBass(true, true);
            }
        });

        // Slides the main content out and the rhythm list page in, both with the forward slide
        // direction.
        rlBtnEscolherRitmo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animarPagePrincipal(false, false);
                animarPage(rlPageListaRitmos, true, false);
            }
        });

        // Opens the internal store screen. The bundle comes from
        // GerenciadorLayout.getBundleParamsAAStoreHelper with these arguments passed unchanged.
        tvBtnMaisRitmos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.aa().gl.iniciarActivityInterna(AbstractActivityInternaView.TipoActivityInterna.AA_STORE,
                        GerenciadorLayout.getBundleParamsAAStoreHelper(2, "btn_obter_mais_ritmos_dautobass"));
            }
        });

        // Both back buttons reverse a page switch with the backward slide direction: the main
        // content slides back in, and the page slides out and ends GONE.
        Button btnVoltarListaRitmos = (Button) rlPageListaRitmos.findViewById(R.id.btnVoltarListaRitmos);
        btnVoltarListaRitmos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animarPagePrincipal(true, true);
                animarPage(rlPageListaRitmos, false, true);
            }
        });

        Button btnVoltarCriarSeq = (Button) rlPageCriarSequencia.findViewById(R.id.btnVoltarCriarSeq);
        btnVoltarCriarSeq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animarPagePrincipal(true, true);
                animarPage(rlPageCriarSequencia, false, true);
                // When a sequence was started while on the creation page, the main page's button
                // shows the edit label. pararSequenciaAutomaticaOuAutoBass and
                // pararSequenciaAutomaticaTudoIncluindoUI set it back to the create label.
                if (iniciouAutoSequencia)
                    rlBtnCriarAcordes.setText(R.string.btnCriarSequenciaAutomaticaEditar);
            }
        });

        // On screens that are exactly 7 inches, both back buttons get a 60 dp width and no
        // horizontal padding. The list page's button copies the values just set on the creation
        // page's button so the two match.
        if (Util.ehTelaExatamente7()) {
            btnVoltarCriarSeq.getLayoutParams().width = Util.getDp(60);
            btnVoltarCriarSeq.setPadding(0, btnVoltarCriarSeq.getPaddingTop(), 0, btnVoltarCriarSeq.getPaddingBottom());
            btnVoltarListaRitmos.getLayoutParams().width = btnVoltarCriarSeq.getLayoutParams().width;
            btnVoltarListaRitmos.setPadding(btnVoltarCriarSeq.getPaddingLeft(), btnVoltarCriarSeq.getPaddingTop(), btnVoltarCriarSeq.getPaddingRight(),
                    btnVoltarCriarSeq.getPaddingBottom());
        }

        // findViewById can return null for this id, so the click handler is attached only when the
        // inflated layout has a done button. A click simulates a click on PCC's autobass button.
        Button btnDone = (Button) rlGlobalDialog.findViewById(R.id.btnDoneAutoBass);
        if (btnDone != null) {
            btnDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ObvaVoActivity.thiz.PCC.btnAutobass.performClick();
                }
            });
        }

        // Opens the chord creation page. The tutorial tip for adding chords is requested only
        // after that page has finished its layout.
        rlBtnCriarAcordes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animarPagePrincipal(false, false);
                animarPage(rlPageCriarSequencia, true, false);
                Util.chamarOnFimLayout(rlPageCriarSequencia, new Runnable() {
                    @Override
                    public void run() {
                        TutorialTip tip = Util.aa().gerenciadorTutorialTips.getTipAdicionarAcordesListaSeqAutoBass();
                        if (tip != null) {
                            tip.exibir(true, new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }
                    }
                });

                //Evita cliques repetidos durante a animação.
                rlBtnCriarAcordes.setEnabled(false);
                // Re-enabled by a runnable posted 400 ms later, independent of when the slide
                // animations actually finish.
                rlBtnCriarAcordes.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rlBtnCriarAcordes.setEnabled(true);
                    }
                }, 400);
            }
        });

        preencherListaMeusRitmos();

        // Chips are rebuilt from the rhythm manager's current list without adding to it. At this
        // point iniciouAutoSequencia still holds its initial false, so isExecutandoAutoSeq is
        // false and every chip starts clickable.
        for (String acorde : gr.listaAcordes)
            adicionarAcordePreviewEdit(acorde);

        // Receives a tap on a chord button. The first space-separated word of the row label is the
        // root; variation M adds nothing, while m and 7 are appended. A row whose label starts
        // with A therefore gives A, Am or A7. While a sequence is started, the tap is refused with
        // a toast instead.
        OnAdicionarAcordeListener acordeListener = new OnAdicionarAcordeListener() {
            @Override
            public void onBotaoAcordeTocado(String acordeExibirTocado, String variacao) {
                if (!iniciouAutoSequencia) {
                    String[] partes = acordeExibirTocado.split(" ");
                    String acorde = !variacao.equals("M") ? partes[0] + variacao : partes[0];
                    adicionarAcordeListaSeqAuto(acorde, true);
                } else {
                    Toast.makeText(rlGlobalDialog.getContext(), R.string.msgNaoPodeEditarEquantoExecutandoAutoSeq, Toast.LENGTH_SHORT).show();
                }
            }
        };

        // One ItemAcorde per entry of R.array.acordes, all sharing the listener above. The adapter
        // binds their prebuilt click listeners to each row's three buttons.
        ArrayList<ItemAcorde> itensAcordes = new ArrayList<>();
        String[] acordes = rlGlobalDialog.getResources().getStringArray(R.array.acordes);
        for (String acorde : acordes)
            itensAcordes.add(new ItemAcorde(acorde, acordeListener));

        AdapterCriarSequenciaAcordesLV adapterAcordes = new AdapterCriarSequenciaAcordesLV(rlGlobalDialog.getContext(), itensAcordes);
        lvAcordesCriarSeq.setAdapter(adapterAcordes);

        // Start and stop share this button. iniciarSequenciaAutomatica sets iniciouAutoSequencia
        // before any countdown begins, so a press during the countdown also takes the stop branch.
        // Starting needs at least one chord; with an empty list the press only shows a toast. The
        // SmartBass tip receives iniciouAutoSequencia as it was before the stop or start.
        btnIniciarSeqAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GerenciadorRitmos grAtual = Util.aa().gerenciadorRitmos;
                TutorialTip tip = Util.aa().gerenciadorTutorialTips.getTipJaPodeSmartBass();
                if (tip != null)
                    tip.exibir(iniciouAutoSequencia, null);

                if (iniciouAutoSequencia)
                    pararSequenciaAutomaticaOuAutoBass();
                else if (!grAtual.listaAcordes.isEmpty())
                    iniciarSequenciaAutomatica();
                else
                    Toast.makeText(v.getContext(), R.string.msgAdicioneUmAcorde, Toast.LENGTH_SHORT).show();
            }
        });

        ((Button) rlGlobalDialog.findViewById(R.id.btnAbrirSeqAcordes)).setOnClickListener(new View.OnClickListener() {
            // Helper declared inside the click listener; onClick calls it only from the permission
            // flow's onLiberada callback. It replaces the activity's dialogAbrirSequenciaAcordes
            // with a new dialog whose listener loads the chosen sequence.
            public void exibirDialogAbrirSequenciaAcordes() {
                Util.aa().dialogAbrirSequenciaAcordes = new DialogAbrirSequenciaAcordes();
                Util.aa().dialogAbrirSequenciaAcordes.dialogAbrirSequenciaAcordesListener = new DialogAbrirSequenciaAcordes.DialogAbrirSequenciaAcordesListener() {
                    @Override
                    public void onEscolheuSequencia(String sequencia) {
                        // A sequence counts as playing only when the mode is AUTO_SEQUENCIA and
                        // this popup started it.
                        boolean executandoAutoSeq = gr.modo.equals(GerenciadorRitmos.Modo.AUTO_SEQUENCIA) && iniciouAutoSequencia;
                        boolean iniciarAposAbrir = PreferenceManager.getDefaultSharedPreferences(Util.appCtx())
                                .getBoolean(Util.appCtx().getString(R.string.configuracoesPrefKeyIniciarSeqAposAbrirSeqRitmoAuto),
                                        Util.appCtx().getResources().getBoolean(R.bool.valorDefaultIniciarSeqAposAbrirSeqRitmoAuto));
                        List<String> acordesSequencia = GerenciadorRitmos.formatoAcordesToLista(sequencia);

                        // Idle case: the chosen chords replace the list, with chips clickable only
                        // when the preference does not auto-start, and the preference decides
                        // whether iniciarSequenciaAutomatica runs at once. Playing or counting
                        // down: playback stops, the sequence dialog's wheel and the list take the
                        // new chords as non-clickable chips, and playback restarts right away
                        // unless a countdown is pending, in which case the countdown's end starts
                        // it with the new list.
                        if (!executandoAutoSeq && !estaEmContagemRegressiva()) {
                            adicionarAcordeListaSeqAuto(acordesSequencia, !iniciarAposAbrir);
                            if (iniciarAposAbrir)
                                iniciarSequenciaAutomatica();
                        } else {
                            gr.pararSequenciaAutomatica();
                            Util.aa().dialogSeqRitmoAuto.atualizarWheel(acordesSequencia);
                            adicionarAcordeListaSeqAuto(acordesSequencia, false);
                            if (!estaEmContagemRegressiva())
                                gr.iniciarSequenciaAutomatica();
                        }
                    }

                    @Override
                    public void onCancelar() {
                    }
                };
                Util.aa().dialogAbrirSequenciaAcordes.exibir(true);
            }

            @Override
            public void onClick(View v) {
                // Reading a saved sequence first goes through the storage permission flow with the
                // given message resources. Only onLiberada opens the chooser; a denial ends here
                // with no further action.
                Util.iniciarFluxoSolicitarPermissao("android.permission.WRITE_EXTERNAL_STORAGE",
                        R.string.msgEducativaSolicitarLerArmazenamentoReproduzirGravacao,
                        ObvaVoActivity.TipoExibirMensagemEducativa.FORCAR_EXIBIR,
                        R.string.msgAvisoExtraPermitirLerArmazenamentoSalvarGravacao,
                        R.string.msgSnackbarAcessoNegadoLerGravacoes,
                        R.string.msgSnackbarAcessoNegadoActionConfiguracoesDevice,
                        new Util.SolicitarPermissaoListener() {
                            @Override
                            public void onLiberada() {
                                exibirDialogAbrirSequenciaAcordes();
                            }

                            @Override
                            public void onNegada() {
                            }
                        });
            }
        });

        ((Button) rlGlobalDialog.findViewById(R.id.btnSalvarSeqAcordes)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // gerarFormatoSequenciaAcordes turns the current chord list into the saved format.
                // An empty result means there is nothing to save, so a long toast is shown instead
                // of the save dialog.
                String sequencia = Util.aa().gerenciadorRitmos.gerarFormatoSequenciaAcordes();
                if (sequencia.isEmpty()) {
                    Toast.makeText(Util.aa().getApplicationContext(), R.string.msgSequenciaVaziaSalvar, Toast.LENGTH_LONG).show();
                } else {
                    Util.aa().dialogSalvarSequenciaAcordes = new DialogSalvarSequenciaAcordes(sequencia);
                    Util.aa().dialogSalvarSequenciaAcordes.exibir(true);
                }
            }
        });

        ((Button) rlGlobalDialog.findViewById(R.id.btnApagarTudoSeqAcordes)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A started sequence is stopped first so nothing plays from the list being
                // cleared. Passing an empty list then clears both the chips and gr.listaAcordes
                // together.
                if (iniciouAutoSequencia)
                    pararSequenciaAutomaticaOuAutoBass();

                adicionarAcordeListaSeqAuto(new ArrayList<String>(), false);
            }
        });
    }

    /**
     * Inflates with rlRootGlobal as parent only for layout parameters (attachToRoot false) and
     * adds the view through addViewAoRootGlobal. rlGlobalDialog is then looked up by id in the
     * root rather than taken from the inflated view, and the remaining fields are found inside it.
     */
    private void init(Context ctx){
        View view = LayoutInflater.from(ctx).inflate(R.layout.layout_content_dialog_autobass_popup, Util.aa().rlRootGlobal, false);
        Util.aa().addViewAoRootGlobal(view);

        rlGlobalDialog = (RelativeLayout) ObvaVoActivity.thiz.rlRootGlobal.findViewById(R.id.rlGlobalDialogAutoBass);
        rlConteudo = (RelativeLayout)  rlGlobalDialog.findViewById(R.id.rlConteudo);
        rlConteudoDetalhado = (RelativeLayout) rlConteudo.findViewById(R.id.rlConteudoDetalhado);
        tvDescricaoAutoBass = rlConteudo.findViewById(R.id.tvLabelDescricaoDialoAutoBass);
        tvLabelExecutar = (TextView) rlGlobalDialog.findViewById(R.id.tvLabelExecutarDialogAutoBass);
        rlItemExecutarTb = (RelativeLayout) rlConteudo.findViewById(R.id.rlItemExecutarTb);
        rlPageListaRitmos = (RelativeLayout) rlConteudo.findViewById(R.id.rlGlobalListaRitmos);
        rlPageCriarSequencia = (RelativeLayout) rlConteudo.findViewById(R.id.rlGlobalListaMontarAcordes);
        lvAcordesCriarSeq = ((ListView)rlPageCriarSequencia.findViewById(R.id.lvAcordes));
        lvMeusRitmos = (ExpandableListView) rlPageListaRitmos.findViewById(R.id.lvMeusRitmos);
        rlBtnEscolherRitmo = (RelativeLayout) rlConteudoDetalhado.findViewById(R.id.rlBtnEscolherRitmoDialogAutoBass);
        rlBtnVelocidade =  (RelativeLayout) rlConteudoDetalhado.findViewById(R.id.rlBtnVelocidadeDialogAutoBass);
        swExecutarAutoBass = (Switch) rlGlobalDialog.findViewById(R.id.swExecutarAutoBass);
        sbVelocidadeAtual = (SeekBar) rlBtnVelocidade.findViewById(R.id.sbVelocidade);
        tvVelocidadeAtual = (TextView) rlBtnVelocidade.findViewById(R.id.tvItemEscolhido);
        rlBtnCriarAcordes = (TextView) rlConteudoDetalhado.findViewById(R.id.rlBtnCriarSeqAcordes);
        llAcordesAddEdicao = (LinearLayout) rlPageCriarSequencia.findViewById(R.id.llAcordesAdicionadosEdicao);
        btnIniciarSeqAuto = (TextView) rlPageCriarSequencia.findViewById(R.id.btnIniciarSequenciaAutomatica);
        ivArrow = (ImageView) rlGlobalDialog.findViewById(R.id.ivArrowDialogAutoBass);
        tvBtnMaisRitmos = (TextView) rlGlobalDialog.findViewById(R.id.tvBtnMaisRitmos);

        Util.setDesabilitarSplitMotionVidaLoka(rlGlobalDialog, false);

        // The switch is set before the constructor attaches its change listener, so this initial
        // state changes neither the mode nor the expansion.
        swExecutarAutoBass.setChecked(!ObvaVoActivity.thiz.gerenciadorRitmos.modo.equals(GerenciadorRitmos.Modo.DESLIGADO));
        // Tapping anywhere on the row forwards to the switch. performClick toggles it, which fires
        // the change listener the same way a direct tap does.
        rlItemExecutarTb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Simular click.
                swExecutarAutoBass.performClick();
            }
        });

        tvRitmoAtual = (TextView)  rlBtnEscolherRitmo.findViewById(R.id.tvItemEscolhido);
        tvRitmoAtual.setText(ObvaVoActivity.thiz.gerenciadorRitmos.ritmoAtual.resIdLabel);
        atualizarTxtVelSeek();
        GerenciadorRitmos gr = ObvaVoActivity.thiz.gerenciadorRitmos;
        // Places the thumb at PPQAtual within the same 0.3x..4x range the seek listener uses. With
        // PPQNormal 480, PPQAtual 480 and max 100, it lands at 19. The seek listener is attached
        // only after init, so this setProgress does not change PPQAtual.
        float valorMaxPPQ = gr.PPQNormal * 4.0f;
        float valorMinPPQ = gr.PPQNormal * 0.3f;
        float valorPPQPorcentagem = (gr.PPQAtual - valorMinPPQ) / (valorMaxPPQ - valorMinPPQ);
        sbVelocidadeAtual.setProgress(Math.round(valorPPQPorcentagem * sbVelocidadeAtual.getMax()));

        if(!Util.ehTela7Mais()) {
            //Fixar a largura do botão "iniciar sequência" pelo maior texto que ele exibirá.
            CharSequence textoAtual = btnIniciarSeqAuto.getText();
            btnIniciarSeqAuto.setText(ctx.getString(R.string.btnIniciarPararSeqAutomaticaIniciandoEm)+" 3...");
            // measure(0, 0) passes UNSPECIFIED for both axes, so the measured width is the natural
            // width of the longest label, the countdown text with 3. Fixing that width keeps the
            // button from resizing as the countdown, start and stop labels replace each other.
            btnIniciarSeqAuto.measure(0, 0);
            int largura = btnIniciarSeqAuto.getMeasuredWidth();
            btnIniciarSeqAuto.setText(textoAtual);
            btnIniciarSeqAuto.getLayoutParams().width = largura;
            btnIniciarSeqAuto.requestLayout();
        }
    }

    /**
     * Maps the seek bar linearly onto 0.3x to 4x of PPQNormal, truncating to int. With PPQNormal
     * 480, max 100 and progress 50, the range is 144 to 1920, and PPQAtual becomes 144 + 0.5 x
     * 1776 = 1032, shown as 2.15x. It also runs for programmatic changes, since fromUser is not
     * checked.
     */
    public SeekBar.OnSeekBarChangeListener sbVelocidadeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser) {
            GerenciadorRitmos gr = ObvaVoActivity.thiz.gerenciadorRitmos;
            float progressFloat = (float) progress / (float) seekBar.getMax();
            float valorMaxPPQ = gr.PPQNormal * 4.0f;
            float valorMinPPQ = gr.PPQNormal * 0.3f;
            float diff = valorMaxPPQ - valorMinPPQ;
            gr.PPQAtual = (int) (valorMinPPQ + (progressFloat * diff));

            // When a MIDI player exists, its processor's mPPQ gets the same value, so the change
            // reaches the player as well as the rhythm manager.
            if (gr.midiPlayer != null)
                gr.midiPlayer.midiProcessor.mPPQ = gr.PPQAtual;

            atualizarTxtVelSeek();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Colours and clickability mark whether the chips can be edited. Clickability alone does not
     * stop the swipe-to-delete touch listener, so its dismiss callback checks iniciouAutoSequencia
     * itself.
     */
    void deixarListaAcordesEditaveis(boolean editavel){
        for (int i = 0; i < llAcordesAddEdicao.getChildCount(); i++) {
            TextView text = (TextView) llAcordesAddEdicao.getChildAt(i);
            text.setTextColor(ContextCompat.getColor(text.getContext(), editavel ? R.color.textoAzulCiano : R.color.textoCinzaItemEscolhido));
            text.setClickable(editavel);
        }
    }

    /**
     * Removes the pending countdown runnable from the root view's queue and clears the field. A
     * null field is how estaEmContagemRegressiva reports that no countdown is pending, so the two
     * steps belong together.
     */
    void removerCallbackContagemRegressiva(){
        Util.aa().rlRootGlobal.removeCallbacks(runContagemReggressiva);
        runContagemReggressiva = null;
    }

    /**
     * Stops a started sequence, a pending countdown or plain autobass playback. It leaves the mode
     * at AUTO_BASS and the creation page in its editable state.
     */
    void pararSequenciaAutomaticaOuAutoBass(){
        GerenciadorRitmos gr = Util.aa().gerenciadorRitmos;

        // Both flags are read before anything changes, because removing the countdown and the
        // final reset would otherwise hide what was running. The sequence dialog is hidden only if
        // a sequence was playing in AUTO_SEQUENCIA or a countdown was pending.
        boolean ctrlIniciouAutoSequenciaAntes = iniciouAutoSequencia;
        boolean ctrlEstavaEmContagemRegressiva = estaEmContagemRegressiva();

        boolean ctrlFinalizouApenasAutoSequencia = gr.modo.equals(GerenciadorRitmos.Modo.AUTO_SEQUENCIA) && ctrlIniciouAutoSequenciaAntes;

        if(ctrlEstavaEmContagemRegressiva)
            removerCallbackContagemRegressiva();

        if(ctrlFinalizouApenasAutoSequencia || ctrlEstavaEmContagemRegressiva)
            Util.aa().dialogSeqRitmoAuto.animarExibirDialog(false, true);

        btnIniciarSeqAuto.setText(R.string.btnIniciarPararSeqAutomaticaIniciar);
        deixarListaAcordesEditaveis(true);
        rlBtnCriarAcordes.setText(R.string.btnCriarSequenciaAutomaticaCriar);

        // release receives the mode that was active before this call, so it has to run before
        // setModo switches to AUTO_BASS.
        gr.release(gr.modo, ctrlIniciouAutoSequenciaAntes);
        gr.setModo(GerenciadorRitmos.Modo.AUTO_BASS);

        iniciouAutoSequencia = false;
    }

    /**
     * Replaces the whole list. Views and gr.listaAcordes are cleared together so that chip index i
     * always matches list entry i, which the swipe-to-delete relies on.
     */
    void adicionarAcordeListaSeqAuto(List<String> acordes, boolean clickable){
        GerenciadorRitmos gr = Util.aa().gerenciadorRitmos;
        llAcordesAddEdicao.removeAllViews();
        gr.listaAcordes.clear();

        // Each chord goes through the single-chord overload, so each list entry and its chip are
        // appended together. An empty list leaves both empty.
        for(String acorde : acordes)
            adicionarAcordeListaSeqAuto(acorde, clickable);
    }

    /**
     * Appends to gr.listaAcordes first and then adds the chip, which lands at the same index as
     * the new list entry.
     */
    public void adicionarAcordeListaSeqAuto(String acorde, boolean clickable){
        Util.aa().gerenciadorRitmos.listaAcordes.add(acorde);
        adicionarAcordePreviewEdit(acorde, clickable);
    }

    /**
     * True from the moment iniciarSequenciaAutomatica posts the countdown until the countdown
     * either finishes or is removed.
     */
    public boolean estaEmContagemRegressiva(){
        return runContagemReggressiva != null;
    }

    /**
     * Unlike pararSequenciaAutomaticaOuAutoBass, this calls pararSequenciaAutomatica instead of
     * release, hides the sequence dialog unconditionally and ignores the previous mode. The chip
     * loop has the same effect as deixarListaAcordesEditaveis(true).
     */
    public void pararSequenciaAutomaticaTudoIncluindoUI(){
        if(estaEmContagemRegressiva())
            removerCallbackContagemRegressiva();

        Util.aa().gerenciadorRitmos.pararSequenciaAutomatica();
        iniciouAutoSequencia = false;
        btnIniciarSeqAuto.setText(R.string.btnIniciarPararSeqAutomaticaIniciar);
        Util.aa().gerenciadorRitmos.setModo(GerenciadorRitmos.Modo.AUTO_BASS);
        Util.aa().dialogSeqRitmoAuto.animarExibirDialog(false, true);

        //Deixar a lista de adicionar acordes editável.
        for (int i = 0; i < llAcordesAddEdicao.getChildCount(); i++) {
            TextView text = (TextView) llAcordesAddEdicao.getChildAt(i);
            text.setTextColor(ContextCompat.getColor(text.getContext(), R.color.textoAzulCiano));
            text.setClickable(true);
        }
        rlBtnCriarAcordes.setText(R.string.btnCriarSequenciaAutomaticaCriar);
    }

    /**
     * Set true when the start button is pressed, before any countdown, and set false by the stop
     * paths. Several handlers read it to refuse editing while a sequence is started.
     */
    public boolean iniciouAutoSequencia = false;

    /**
     * Callback from a chord row's buttons, carrying the row's label and one of the variations M, m
     * or 7.
     */
    private interface OnAdicionarAcordeListener{
        void onBotaoAcordeTocado(String acordeExibir, String variacao);
    }

    /**
     * Model for one chord row. The three listeners are built once here and reused whenever the
     * adapter binds the row; each reports the row's label with its variation.
     */
    private class ItemAcorde{
        View.OnClickListener clickMenorLisetner;
        View.OnClickListener clickMaiorListener;
        View.OnClickListener clickSetimaListener;

        String acordeExibir;
        OnAdicionarAcordeListener acordeListener;
        public ItemAcorde(String acordeExibirOut, OnAdicionarAcordeListener acordeListenerOut){
            acordeExibir = acordeExibirOut;
            acordeListener = acordeListenerOut;

            clickMaiorListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    acordeListener.onBotaoAcordeTocado(acordeExibir, "M");
                }
            };

            clickMenorLisetner = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    acordeListener.onBotaoAcordeTocado(acordeExibir, "m");
                }
            };

            clickSetimaListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    acordeListener.onBotaoAcordeTocado(acordeExibir, "7");
                }
            };
        }
    }

    /**
     * The chip is clickable only while no automatic sequence is running in AUTO_SEQUENCIA mode.
     */
    private TextView adicionarAcordePreviewEdit(final String acordeNovo){
        return adicionarAcordePreviewEdit(acordeNovo, !isExecutandoAutoSeq());
    }

    /**
     * Builds one chip: 22 dip bold text, cyan when clickable and grey otherwise, centred in the
     * horizontal row. A vertical-swipe dismiss on the chip deletes its chord.
     */
    private TextView adicionarAcordePreviewEdit(final String acordeNovo, boolean clickable){
        final TextView tvAcordeEdicao = new TextView(rlGlobalDialog.getContext());

        tvAcordeEdicao.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        tvAcordeEdicao.setTypeface(tvAcordeEdicao.getTypeface(), Typeface.BOLD);
        tvAcordeEdicao.setTextColor(ContextCompat.getColor(rlGlobalDialog.getContext(), clickable ? R.color.textoAzulCiano : R.color.textoCinzaItemEscolhido));
        tvAcordeEdicao.setClickable(clickable);
        // A leading space separates a chip from the one before it; a chip added to an empty row
        // gets none.
        tvAcordeEdicao.setText((llAcordesAddEdicao.getChildCount() != 0 ? " ": "")+acordeNovo);
        ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((LinearLayout.LayoutParams)lp).gravity = Gravity.CENTER;
        tvAcordeEdicao.setLayoutParams(lp);

        tvAcordeEdicao.setClickable(true);
        tvAcordeEdicao.setOnTouchListener(new SwipeVerticalDismissTouchListener(tvAcordeEdicao, null, new SwipeVerticalDismissTouchListener.OnDismissCallback() {
            @Override
            public void onDismiss(View view, Object token) {
                //Apagar da lista.
                if (!iniciouAutoSequencia) {
                    // The chip's index is read before removeView. Chips and list entries share
                    // indexes, so removing list entry idx deletes exactly this chord. A swipe
                    // while a sequence is started does nothing.
                    int idx = llAcordesAddEdicao.indexOfChild(tvAcordeEdicao);
                    GerenciadorRitmos gr = Util.aa().gerenciadorRitmos;
                    gr.listaAcordes.remove(idx);
                    llAcordesAddEdicao.removeView(tvAcordeEdicao);
                }
            }
        }, true));

        // Added last in the row, matching the list entry the caller just appended. The scroll
        // below waits for layout so the new chip's width is counted, and its cast needs
        // llAcordesAddEdicao's parent to be a HorizontalScrollView.
        llAcordesAddEdicao.addView(tvAcordeEdicao);

        //Rolar para a direita automaticamente conforme o usuário adiciona acordes.
        Util.chamarOnFimLayout(llAcordesAddEdicao, new Runnable() {
            @Override
            public void run() {
                ((HorizontalScrollView) llAcordesAddEdicao.getParent()).fullScroll(View.FOCUS_RIGHT);
            }
        });

        return tvAcordeEdicao;
    }

    /**
     * Shows PPQAtual as a multiple of PPQNormal, with at most two decimals and trailing zeros
     * dropped: 480 over 480 gives 1x, and 1032 over 480 gives 2.15x. A DecimalFormat built this
     * way uses the default locale, so the decimal separator follows it.
     */
    public void atualizarTxtVelSeek(){
        GerenciadorRitmos gr = ObvaVoActivity.thiz.gerenciadorRitmos;
        float diff =(float) gr.PPQAtual / (float)  gr.PPQNormal;
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        String str = decimalFormat.format(diff)+"x";
        tvVelocidadeAtual.setText(str);
    }

    /**
     * ListView adapter over the chord rows, using a view holder kept in each row's tag.
     */
    public class AdapterCriarSequenciaAcordesLV extends BaseAdapter {
        private ArrayList<ItemAcorde> itens;
        private LayoutInflater mInflater;

        public AdapterCriarSequenciaAcordesLV(Context context, ArrayList<ItemAcorde> itens){
            this.itens = itens;
            mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return itens.size();
        }

        @Override
        public ItemAcorde getItem(int position) {
            return itens.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ItemAcordeViewSuporte {
            TextView tvLabelBtn;
            Button btnMaior;
            Button btnMenor;
            Button btnSetima;
            public ItemAcordeViewSuporte(TextView tvLabelBtn, Button btnMaior, Button btnMenor, Button btnSetima){
                this.tvLabelBtn = tvLabelBtn;
                this.btnMaior = btnMaior;
                this.btnMenor = btnMenor;
                this.btnSetima = btnSetima;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemAcordeViewSuporte holder;
            if(convertView == null){
                // Inflating with a null parent means the row root's layout_ attributes are not
                // applied. The holder caches the label and the three variation buttons for reuse.
                convertView = mInflater.inflate(R.layout.layout_content_dialog_autobass_popup_criar_sequencia_item_listview,null);

                holder = new ItemAcordeViewSuporte(
                        (TextView) convertView.findViewById(R.id.tvLabelAcorde),
                        (Button) convertView.findViewById(R.id.btnAcordeMaior),
                        (Button) convertView.findViewById(R.id.btnAcordeMenor),
                        (Button) convertView.findViewById(R.id.btnAcordeSetima)
                );
                convertView.setTag(holder);
            }else{
                holder = (ItemAcordeViewSuporte) convertView.getTag();
            }

            ItemAcorde it = itens.get(position);
            holder.tvLabelBtn.setText( it.acordeExibir);

            // Listeners are set on every bind, because a recycled row may have shown another
            // chord.
            holder.btnMaior.setOnClickListener(it.clickMaiorListener);
            holder.btnMenor.setOnClickListener(it.clickMenorLisetner);
            holder.btnSetima.setOnClickListener(it.clickSetimaListener);
            return convertView;
        }
    }

    /**
     * Countdown after the first tick. iniciarSequenciaAutomatica shows 3, plays a tick and posts
     * this after one second. The next runs show 2 and 1, each with a tick and a new one-second
     * post. The fourth run, at count 0, sets the final text and starts playback about three
     * seconds after the press; innerIniciarSequenciaAutomatica replaces that final text with the
     * stop label in the same run.
     */
    class RunContagemReggressiva implements Runnable {
        String strIniEm;
        int count = 2;

        public RunContagemReggressiva(String strIniEm) {
            this.strIniEm = strIniEm;
        }

        @Override
        public void run() {
            btnIniciarSeqAuto.setText(strIniEm + (count) + (count == 0 ? "!" : "..."));

            count--;

            // count reaches -1 only after the text for 0 was set. The field is cleared after
            // playback starts, so estaEmContagemRegressiva is still true while
            // innerIniciarSequenciaAutomatica runs.
            if (count == -1) {
                innerIniciarSequenciaAutomatica();
                removerCallbackContagemRegressiva();
            } else {
                executarSomBaquetaContagem();
                // Reposting the same instance lets removeCallbacks in
                // removerCallbackContagemRegressiva cancel it at any step.
                Util.aa().rlRootGlobal.postDelayed(this, 1000);
            }
        }
    }

    /**
     * Plays the countdown drumstick sound through the activity's SoundPool at full volume on both
     * channels, priority 1000, no loop and normal rate.
     */
    void executarSomBaquetaContagem(){
        Util.aa().soundBank.soundPool.play(Util.aa().soundBank.soundIdDrumstrickIniciarSeqRitmoAutomaticoContagem, 1f, 1f, 1000, 0, 1f);
    }

    /**
     * Starts a sequence from the current chord list. A new DialogSequenciaRitmoAutomatico is
     * created each time and stored on the activity. iniciouAutoSequencia is set before any
     * countdown so the stop paths see the sequence as started, and the chips are locked. The
     * countdown preference decides between the three-second countdown and an immediate start.
     */
    private void iniciarSequenciaAutomatica(){
        final ObvaVoActivity aa = Util.aa();

        Resources res = rlGlobalDialog.getResources();
        boolean contagemAntes = PreferenceManager.getDefaultSharedPreferences(rlGlobalDialog.getContext()).getBoolean(res.getString(R.string.configuracoesPrefKeyContagemAntesSeqRitmoAuto), res.getBoolean(R.bool.valorDefaultContagemAntesSeqRitmoAuto));

        GerenciadorRitmos gr = aa.gerenciadorRitmos;
        aa.dialogSeqRitmoAuto = new DialogSequenciaRitmoAutomatico(rlGlobalDialog.getContext(), gr.listaAcordes, false);

        iniciouAutoSequencia = true;

        String txtInicioAutomatico = aa.getString(R.string.btnIniciarPararSeqAutomaticaIniciandoEm)+" ";
        btnIniciarSeqAuto.setText(contagemAntes ? txtInicioAutomatico+"3..." : aa.getString(R.string.btnIniciarPararSeqAutomaticaParar));
        //Deixar a lista de adicionar acordes não editável.
        deixarListaAcordesEditaveis(false);

        if (contagemAntes) {
            executarSomBaquetaContagem();
            runContagemReggressiva = new RunContagemReggressiva(txtInicioAutomatico);
            aa.rlRootGlobal.postDelayed(runContagemReggressiva, 1000);
        }else
            innerIniciarSequenciaAutomatica();
    }

    /**
     * Performs the actual start. It shows the stop label, stops the SmartBass player if it is
     * playing and clears held baixaria buttons, then asks the rhythm manager to start. The index
     * passed is idxAcordeAtual minus one, except that -1 is passed unchanged: 3 becomes 2, and -1
     * stays -1.
     */
    private void innerIniciarSequenciaAutomatica(){
        btnIniciarSeqAuto.setText(R.string.btnIniciarPararSeqAutomaticaParar);

        GerenciadorRitmos gr = Util.aa().gerenciadorRitmos;

        if(Util.aa().isMidiPlayerReproduzindo(gr.midiPlayerSmartBass))
            gr.midiPlayerSmartBass.parar();

        Util.aa().baixaria.getLayoutConfiguration().forcarRemoverTodosToquesBotoes();

        gr.iniciarSequenciaAutomatica(gr.idxAcordeAtual == -1 ? gr.idxAcordeAtual : gr.idxAcordeAtual-1, true);
    }

    /**
     * Pending countdown runnable, or null when none is pending; it is posted on the activity's
     * root view.
     */
    public RunContagemReggressiva runContagemReggressiva;

    /**
     * @return Object[]= List<String> _listDataHeader, HashMap<String, List<ItemRitmo>> _listDataChild;
     */
    public static Object[] criarItensRitmosListView(boolean somentePreInstalados){
        // Groups rhythms by getGroupCategoria in the order of listaRitmosOrdenados. A header is
        // added on a category's first appearance, and an item is marked selected when its Ritmo is
        // the same object as gr.ritmoAtual.
        List<String> _listDataHeader;
        HashMap<String, List<ItemRitmo>> _listDataChild;

        _listDataHeader = new ArrayList<>();
        _listDataChild = new HashMap<>();
        ObvaVoActivity aa = Util.aa();
        GerenciadorRitmos gr = aa.gerenciadorRitmos;

        for(SoundBank.RitmoKeyOrdemHolder ritmoKeyHolder : aa.soundBank.listaRitmosOrdenados){

            Ritmo ritmo = aa.soundBank.ritmos.get(ritmoKeyHolder.key);
            String categoria = ritmoKeyHolder.getGroupCategoria();

            List<ItemRitmo> lista = _listDataChild.get(categoria);
            if(lista == null){
                lista = new ArrayList<>();
                _listDataChild.put(categoria, lista);
                _listDataHeader.add(categoria);
            }
            lista.add(new ItemRitmo(ritmo.resIdLabel, ritmoKeyHolder.key, ritmo == gr.ritmoAtual));
        }

        //Itens liberados primeiro, depois os temporários e os bloqueados.
        if(!Util.liberouInApp("pacote.todosacompanhamentos.1")) {
            for (String key : _listDataChild.keySet()) {
                List<ItemRitmo> itensLiberados = new ArrayList<>();
                List<ItemRitmo> itensBloqueados = new ArrayList<>();

                List<ItemRitmo> listaCategoria = _listDataChild.get(key);
                for (ItemRitmo itemRitmo : listaCategoria) {
                    // The result of subInApps.get is dereferenced directly, so each rhythm key
                    // needs an entry in subInApps.
                    SubInApp.TipoLiberacao ehLiberado = Util.aa().inAppManager.subInApps.get(itemRitmo.keyRitmo).liberado();
                    boolean ctrlBloqueadoOuTemporario = ehLiberado.equals(SubInApp.TipoLiberacao.LIBERADO_TEMPORARIAMENTE) || ehLiberado.equals(SubInApp.TipoLiberacao.NAO_LIBERADO);
                    if(ctrlBloqueadoOuTemporario)
                        itensBloqueados.add(itemRitmo);
                    else
                        itensLiberados.add(itemRitmo);
                }

                listaCategoria = new ArrayList<>(itensLiberados);
                listaCategoria.addAll(itensBloqueados);
                _listDataChild.put(key, listaCategoria);
            }
        }
        return new Object[]{_listDataHeader, _listDataChild};
    }

    /**
     * Picks one of four slide resources. The forward direction uses slide_in_right to open and
     * slide_out_left to close; the backward direction uses slide_in_left and slide_out_right.
     */
    private Animation getSlideAnimationPages(boolean abrir, boolean ctrlAnimacaoDeVolta){
        if(!ctrlAnimacaoDeVolta)
            return AnimationUtils.loadAnimation(rlGlobalDialog.getContext(), abrir ? R.anim.slide_in_right : R.anim.slide_out_left);
        else
            return AnimationUtils.loadAnimation(rlGlobalDialog.getContext(), abrir ? R.anim.slide_in_left : R.anim.slide_out_right);
    }
    /**
     * Slides the main content, meaning the direct children of rlConteudo other than the two pages,
     * all sharing one Animation. Opening makes those children VISIBLE before animating. Closing
     * leaves them drawn during the slide and hides them as INVISIBLE in the end callback.
     */
    private void animarPagePrincipal(final boolean abrir, boolean ctrlAnimacaoDeVolta){
        Animation anim = getSlideAnimationPages(abrir, ctrlAnimacaoDeVolta);

        if(!abrir) {
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    for(int i = 0; i<rlConteudo.getChildCount(); i++) {
                        View child = rlConteudo.getChildAt(i);

                        //Tudo deve ficar invisível exceto as páginas.
                        if (child != rlPageCriarSequencia && child != rlPageListaRitmos) {
                            child.setVisibility(View.INVISIBLE);
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        final boolean ctrlEhTablet = Util.ehTela7Mais();

        for(int i = 0; i<rlConteudo.getChildCount(); i++){
            View child = rlConteudo.getChildAt(i);

            // On phones the description is left out of the slide, so its visibility stays as
            // expandirDialogCelular last set it.
            if(child == tvDescricaoAutoBass && !ctrlEhTablet)
                continue;

            if(child != rlPageCriarSequencia && child != rlPageListaRitmos) {

                if (abrir)
                    child.setVisibility(View.VISIBLE);

                child.startAnimation(anim);
            }
        }
    }

    /**
     * Returns the detail content when it is visible, else the rhythm list page when it is visible,
     * else the creation page without checking it.
     */
    private RelativeLayout getPageVisivel(){
        if(rlConteudoDetalhado.getVisibility() == View.VISIBLE)
            return rlConteudoDetalhado;
        else if(rlPageListaRitmos.getVisibility() == View.VISIBLE)
            return rlPageListaRitmos;
        else
            return rlPageCriarSequencia;
    }

    /**
     * Opening gives the page rlConteudo's inner height, its height minus the top and bottom
     * padding, before showing it: 600 with paddings 20 and 30 gives 550. Closing keeps the page
     * visible during the slide and sets it GONE when the animation ends.
     */
    private void animarPage(final RelativeLayout page, boolean abrir, boolean ctrlAnimacaoDeVolta){
        Animation anim = getSlideAnimationPages(abrir, ctrlAnimacaoDeVolta);

        if(abrir){
            int alturaTotal = rlConteudo.getHeight();
            int topMargemTotal = rlConteudo.getPaddingTop();
            int botMargemTotal = rlConteudo.getPaddingBottom();
            page.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lPage = (RelativeLayout.LayoutParams) page.getLayoutParams();
            lPage.height = alturaTotal - topMargemTotal - botMargemTotal;
            page.requestLayout();
        }else{
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    page.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        page.startAnimation(anim);
    }

    /**
     * The argument is true unless the purchase cache marks either key as bought. booleanValue is
     * called on both lookups, so both keys need to be present in skusCompradosCache. The adapter's
     * header list and child map are also read by the listeners below.
     */
    private void preencherListaMeusRitmos(){
        Object[] ritmos = criarItensRitmosListView(!(ObvaVoActivity.thiz.inAppManager.skusCompradosCache.get("pacote.todosacompanhamentos.1").booleanValue()
                || ObvaVoActivity.thiz.inAppManager.skusCompradosCache.get("todosinapps").booleanValue()));
        List<String> _listDataHeader = (List<String>) ritmos[0];
        HashMap<String, List<ItemRitmo>> _listDataChild = (HashMap<String, List<ItemRitmo>>) ritmos[1];

        //Setando adapters e listeners
        final AdapterMeusRitmosLV adapter = new AdapterMeusRitmosLV(rlGlobalDialog.getContext(), _listDataHeader, _listDataChild);
        lvMeusRitmos.setAdapter(adapter);

        lvMeusRitmos.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(final int groupPosition) {
                // The tip for temporarily releasing a rhythm is sought only while jaExibiuTip
                // reports it not yet shown. The search runs after layout, so the expanded group's
                // rows exist as child views.
                if(!Util.aa().gerenciadorTutorialTips.jaExibiuTip("KEY_PREF_TIP_LIBERAR_RITMO_TEMPORARIO_LVMEUSRITMOS"))
                    Util.chamarOnFimLayout(lvMeusRitmos, new Runnable() {
                        @Override
                        public void run() {
                            //Procura o primeiro item da categoria que não esteja apenas liberado.
                            String keyItemNaoLiberado = null;
                            // Finds the first item in the expanded group whose
                            // liberado().apenasLiberado() is false. Rows are then matched by the
                            // subIdSku kept in their holder, so if the target row is not among the
                            // visible children, no tip is shown.
                            for(ItemRitmo itemRitmo : adapter._listDataChild.get(adapter._listDataHeader.get(groupPosition))){
                                if(!Util.aa().inAppManager.subInApps.get(itemRitmo.keyRitmo).liberado().apenasLiberado()){
                                    keyItemNaoLiberado = itemRitmo.keyRitmo;
                                    break;
                                }
                            }

                            //Achar a view do item e exibir o Tip.
                            if(keyItemNaoLiberado != null){
                                for(int i = 0; i< lvMeusRitmos.getChildCount(); i++) {
                                    View view = lvMeusRitmos.getChildAt(i);
                                    // Group header rows carry a GroupItemRitmoViewSuporte tag, so
                                    // the instanceof test keeps only child rows.
                                    if(view.getTag() != null && view.getTag() instanceof AdapterMeusRitmosLV.ItemRitmoViewSuporte ) {
                                        String key = ((AdapterMeusRitmosLV.ItemRitmoViewSuporte) view.getTag()).subIdSku;
                                        if(key.equals(keyItemNaoLiberado)){
                                            TutorialTip tip = Util.aa().gerenciadorTutorialTips.getTipLiberarRitmoTemporarioLVMeusRitmos(view);
                                            if(tip != null)
                                                tip.exibir(true, null);
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    });
            }
        });

        // Rhythms whose liberado().apenasLiberado() is false are not switched. When the category's
        // release limit is reached, the activity shows its toasts and opens the store; otherwise
        // it offers the temporary release dialog. Returning true marks the click as handled.
        lvMeusRitmos.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id) {
                final AdapterMeusRitmosLV adapter = (AdapterMeusRitmosLV) parent.getExpandableListAdapter();
                final ItemRitmo rit = (ItemRitmo) adapter.getChild(groupPosition, childPosition);
                final Ritmo ritmo = Util.aa().soundBank.ritmos.get(rit.keyRitmo);
                if(!ritmo.subInApp.liberado().apenasLiberado()) {

                    boolean limite = Util.aa().inAppManager.atingiuNumMaxSubInAppsLiberadosPorCategoria(ritmo.subInApp.subIdSku);
                    if(limite) {
                        Util.aa().limiteSubInAppsTemporariosAtingidoExibirToastsEIniciarAAStore(ritmo.subInApp.subIdSku);
                    }else
                        Util.aa().exibirDialogLiberarSubInAppTemporariamente(ritmo.subInApp);
                }else
                    alternarRitmo(ritmo, adapter, rit, v);

                return true;
            }
        });
    }

    /**
     * Clears the selection flag on every item and sets it on rit, so rows rebound later draw the
     * right check. Visible rows have their check view hidden, then vParent's is shown; with a null
     * vParent no row is marked until rebinding. The rhythm manager and the label then take the new
     * rhythm.
     */
    public void alternarRitmo(Ritmo ritmo, AdapterMeusRitmosLV adapter, ItemRitmo rit, View vParent) {
        GerenciadorRitmos gr;

        for (List<ItemRitmo> list : adapter._listDataChild.values())
            for (ItemRitmo item : list)
                item.estaSelecionado = false;

        rit.estaSelecionado = true;
        for (int i = 0; i < lvMeusRitmos.getChildCount(); i++) {
            View child = lvMeusRitmos.getChildAt(i);
            if(child.getTag() != null) {
                if (child.getTag() instanceof AdapterMeusRitmosLV.ItemRitmoViewSuporte) {
                    AdapterMeusRitmosLV.ItemRitmoViewSuporte v = (AdapterMeusRitmosLV.ItemRitmoViewSuporte) child.getTag();
                    v.ivChecked.setVisibility(View.GONE);
                }
            }
        }

        if(vParent != null) {
            AdapterMeusRitmosLV.ItemRitmoViewSuporte v = (AdapterMeusRitmosLV.ItemRitmoViewSuporte) vParent.getTag();
            v.ivChecked.setVisibility(View.VISIBLE);
        }

        gr = Util.aa().gerenciadorRitmos;
        gr.setRitmoAtual(ritmo);

        tvRitmoAtual.setText(ritmo.resIdLabel);

        //Reinicia a sequência automática em execução com o novo ritmo.
        if (iniciouAutoSequencia) {
            // Unlike innerIniciarSequenciaAutomatica, this restart passes idxAcordeAtual as it is.
            gr.iniciarSequenciaAutomatica(gr.idxAcordeAtual, false);
        }
    }

    /**
     * Expandable adapter over the category headers and the map from header to items. Both
     * collections are public fields because the popup's listeners and getItemRitmoById read them
     * directly.
     */
    public class AdapterMeusRitmosLV extends BaseExpandableListAdapter {
        private LayoutInflater mInflater;
        public List<String> _listDataHeader;
        public HashMap<String, List<ItemRitmo>> _listDataChild;

        /**
         * Index 0 is the empty state and index 1 the expanded state. getGroupView picks one by
         * isExpanded and applies it to the indicator drawable.
         */
        private final int[] EMPTY_STATE_SET = {};
        private final int[] GROUP_EXPANDED_STATE_SET = {android.R.attr.state_expanded};
        private final int[][] GROUP_STATE_SETS = {EMPTY_STATE_SET, GROUP_EXPANDED_STATE_SET };

        public AdapterMeusRitmosLV(Context context, List<String> listDataHeader, HashMap<String, List<ItemRitmo>> listChildData) {
            this.mInflater = LayoutInflater.from(context);
            this._listDataHeader = listDataHeader;
            this._listDataChild = listChildData;
            tvItemChildCorLiberado = ContextCompat.getColor(context, R.color.textosBrancosEmDialogs);
            tvItemChildCorBloqueado = ContextCompat.getColor(context, R.color.textosDesabilitadosEmDialogs);
        }

        /**
         * Swaps both collections and notifies the list so it rebinds its rows.
         */
        public void atualizarConteudoAdapter(List<String> listDataHeader, HashMap<String, List<ItemRitmo>> listChildData){
            this._listDataHeader = listDataHeader;
            this._listDataChild = listChildData;
            notifyDataSetChanged();
        }

        @Override
        public Object getChild(int groupPosition, int childPosititon) {
            // Looks up the header at the group position, then the item in that header's list. A
            // header missing from the map would throw here.
            return _listDataChild.get(_listDataHeader.get(groupPosition)).get(childPosititon);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Label colours for released and not released rows, resolved once in the constructor.
         */
        int tvItemChildCorLiberado, tvItemChildCorBloqueado;

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ItemRitmoViewSuporte holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.layout_content_dialog_autobass_popup_meus_ritmos_item_listview, null);

                holder = new ItemRitmoViewSuporte(
                        (TextView)convertView.findViewById(R.id.tvLabelRitmoNome),
                        (ImageView) convertView.findViewById(R.id.ivArrowItemPopup),
                        ((CountdownLiberarSubinappView)convertView.findViewById(R.id.ivIcnCadeado))
                );
                convertView.setTag(holder);
            } else {
                holder = (ItemRitmoViewSuporte) convertView.getTag();
            }

            ItemRitmo it = (ItemRitmo) getChild(groupPosition, childPosition);

            holder.tvLabelBtn.setText(it.label);
            holder.ivChecked.setVisibility(it.estaSelecionado ? View.VISIBLE : View.GONE);
            // subIdSku stores the rhythm key on the holder, so other code can find a visible row
            // by key, as the tip search does.
            holder.subIdSku = it.keyRitmo;
            SubInApp.TipoLiberacao ehLiberado = Util.aa().inAppManager.subInApps.get(it.keyRitmo).liberado();

            // Full colour only when liberado().apenasLiberado() is true; otherwise the disabled
            // colour.
            holder.tvLabelBtn.setTextColor(ehLiberado.apenasLiberado() ? tvItemChildCorLiberado : tvItemChildCorBloqueado);

            // The countdown view shows for temporary and unreleased rhythms. Each ItemRitmo owns
            // its CountdownHolder, which is handed to the recycled view so it draws that item's
            // state. The holder is refreshed and the view redrawn only while the view is visible.
            boolean ctrlEstaLiberado = ehLiberado.equals(SubInApp.TipoLiberacao.LIBERADO_TEMPORARIAMENTE) || ehLiberado.equals(SubInApp.TipoLiberacao.NAO_LIBERADO);

            holder.countdownLiberarSubinappView.setVisibility(ctrlEstaLiberado ? View.VISIBLE : View.GONE);
            holder.countdownLiberarSubinappView.countdownHolder = it.countdownHolder;

            if(holder.countdownLiberarSubinappView.getVisibility() == View.VISIBLE) {
                holder.countdownLiberarSubinappView.updateSubIdSkuCountdownHolder(it.keyRitmo, holder.countdownLiberarSubinappView.countdownHolder);
                holder.countdownLiberarSubinappView.invalidate();
            }

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return _listDataChild.get(_listDataHeader.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return _listDataHeader.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return _listDataHeader.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupItemRitmoViewSuporte holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.layout_content_dialog_autobass_popup_meus_ritmos_item_group_expandable_listview, null);
                holder = new GroupItemRitmoViewSuporte(
                        (TextView)convertView.findViewById(R.id.tvLabelRitmoNome),
                        (ImageView)convertView.findViewById(R.id.ivArrowIndicator)
                );
                convertView.setTag(holder);
            } else {
                holder = (GroupItemRitmoViewSuporte) convertView.getTag();
            }

            String str = (String) getGroup(groupPosition);
            holder.tvLabelBtn.setText(str);

            ImageView ivIndicator = holder.ivIndicator;
            // A group with no children hides its indicator as INVISIBLE, so it keeps its space.
            // Otherwise the drawable gets the state set for expanded or collapsed.
            if( getChildrenCount( groupPosition ) == 0 ) {
                ivIndicator.setVisibility( View.INVISIBLE );
            } else     {
                ivIndicator.setVisibility( View.VISIBLE );

                int stateSetIndex = ( isExpanded ? 1:0);
                ivIndicator.getDrawable().setState(GROUP_STATE_SETS[stateSetIndex]);
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are positions, so they are not stable across data changes.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        private class ItemRitmoViewSuporte {
            TextView tvLabelBtn;
            ImageView ivChecked;
            CountdownLiberarSubinappView countdownLiberarSubinappView;
            public String subIdSku;
            public ItemRitmoViewSuporte(TextView tvLabelBtn, ImageView ivChecked, CountdownLiberarSubinappView countdownLiberarSubinappView){
                this.tvLabelBtn = tvLabelBtn;
                this.ivChecked = ivChecked;
                this.countdownLiberarSubinappView = countdownLiberarSubinappView;
            }
        }
        private class GroupItemRitmoViewSuporte {
            TextView tvLabelBtn;
            ImageView ivIndicator;
            public GroupItemRitmoViewSuporte(TextView tvItemChildForGroup, ImageView ivIndicator){
                this.tvLabelBtn = tvItemChildForGroup;
                this.ivIndicator = ivIndicator;
            }
        }
    }

    /**
     * Searches the adapter of the activity's current dialogAutoBass, not necessarily this
     * instance, across all categories. Returns null when no item has the key.
     */
    public ItemRitmo getItemRitmoById(String subIdSku){
        HashMap<String, List<ItemRitmo>> _listDataChild = ((AdapterMeusRitmosLV)Util.aa().dialogAutoBass.lvMeusRitmos.getExpandableListAdapter())._listDataChild;

        ItemRitmo ritmo = null;
        for (List<ItemRitmo> list : _listDataChild.values()) {
            for (ItemRitmo item : list) {
                if(item.keyRitmo.equals(subIdSku)) {
                    ritmo = item;
                    break;
                }
            }
        }

        return ritmo;
    }
    /**
     * Row model for a rhythm. It holds the label, resolved from its string resource at
     * construction, the rhythm key, a selection flag, and a countdown holder created with the
     * activity's cached paints.
     */
    public static class ItemRitmo {
        public String keyRitmo;
        public String label;
        public boolean estaSelecionado;
        public CountdownLiberarSubinappView.CountdownHolder countdownHolder;

        public ItemRitmo(int labelId, String ritmoKey, boolean estaSelecionado){
            this.label = Util.aa().getString(labelId);
            this.keyRitmo = ritmoKey;
            this.estaSelecionado = estaSelecionado;

            CountdownLiberarSubinappView.CountdownHolder.PaintsHolders paintsHolder = Util.aa().getPaintsHoldersCacheRitmos();
            countdownHolder = new CountdownLiberarSubinappView.CountdownHolder(null, paintsHolder);
        }

        @Override
        public String toString() {
            return "ItemRitmo{" +
                    "keyRitmo='" + keyRitmo + '\'' +
                    '}';
        }
    }

    private enum TipoExpancao{
        PARA_CIMA,
        PARA_BAIXO,
        IGUAL
    }

    private TipoExpancao tipoExpancao;
    /**
     * Classifies how a popup of the given height, centred on the button, would overflow. Passing
     * the screen bottom, checked first, gives PARA_CIMA; passing above the top gives PARA_BAIXO;
     * otherwise IGUAL. Button centre 1000, height 800, screen 1200: the bottom at 1400 exceeds
     * 1200, so PARA_CIMA.
     */
    private TipoExpancao calcularTipoExpancao(int alturaFutura){
        int[] posDesejada = obterPosicaoDesejadaArrow(rlGlobalDialog.getWidth());
        int bot = posDesejada[1] + (alturaFutura / 2);
        if(bot > Util.tamTela.y)
            return TipoExpancao.PARA_CIMA;

        if(posDesejada[1] - (alturaFutura/2) < 0)
            return TipoExpancao.PARA_BAIXO;

        return TipoExpancao.IGUAL;
    }

    /**
     * Builds a vertical slide plus fade. de and para are fractions of the view's own height, x
     * stays at 0, and daqui and pra are alpha values. The set is created with shareInterpolator
     * false, so the translate decelerates while the alpha keeps its own default interpolator.
     */
    private Animation getTranslateAlphaAnimation(float de, float para, float daqui, float pra, long duration) {
        TranslateAnimation translate = new TranslateAnimation(
                Animation.ABSOLUTE,
                0,
                Animation.ABSOLUTE,
                0,
                Animation.RELATIVE_TO_SELF,
                de,
                Animation.RELATIVE_TO_SELF,
                para);

        translate.setDuration(duration);
        translate.setInterpolator(new DecelerateInterpolator());

        AlphaAnimation alpha = new AlphaAnimation(daqui, pra);
        alpha.setDuration(duration);
        AnimationSet set = new AnimationSet(false);
        set.setDuration(duration);
        set.addAnimation(translate);
        set.addAnimation(alpha);

        return set;
    }

    /**
     * Phone expansion. Expanding hides the description at once, shows the detail and slides it
     * down from -40 percent of its height while fading in over 300 ms. Collapsing slides the
     * detail up 20 percent and fades it out over 200 ms, then sets it INVISIBLE and shows the
     * description. The description runs the opposite 300 ms slide and fade, and touches stay
     * blocked until the detail's animation ends.
     */
    private void expandirDialogCelular(final boolean ctrlIsExpandir) {
        ObvaVoActivity aa = ObvaVoActivity.thiz;
        aa.toquesPermitidos = false;
        if (ctrlIsExpandir) {
            tvDescricaoAutoBass.setVisibility(View.GONE);
            rlConteudoDetalhado.setVisibility(View.VISIBLE);
        }

        Animation transAnim = getTranslateAlphaAnimation(
                ctrlIsExpandir ? -0.4f : 0,
                ctrlIsExpandir ? 0 : -0.2f,
                ctrlIsExpandir ? 0 : 1,
                ctrlIsExpandir ? 1 : 0,
                ctrlIsExpandir ? 300 : 200);

        transAnim.setAnimationListener(new Util.AnimationListenerAdapterUtil(){

            @Override
            public void onAnimationEnd(Animation animation) {
                ObvaVoActivity.thiz.toquesPermitidos = true;
                if (!ctrlIsExpandir) {
                    rlConteudoDetalhado.setVisibility(View.INVISIBLE);
                    tvDescricaoAutoBass.setVisibility(View.VISIBLE);
                }
            }

        });

        rlConteudoDetalhado.startAnimation(transAnim);

        Animation transAnimTxtInfo = getTranslateAlphaAnimation(
                ctrlIsExpandir ? 0 : 0.2f,
                ctrlIsExpandir ? 0.2f : 0,
                ctrlIsExpandir ? 1 : 0,
                ctrlIsExpandir ? 0 : 1,
                300);

        tvDescricaoAutoBass.startAnimation(transAnimTxtInfo);
    }

    /**
     * Posição desejável do dialog
     * @return topMargin centralizado na seta e limitado à tela.
     */
    public static int calcularTopMarginDialog(int larguraDialog, int altura){
        int[] posDesejada = obterPosicaoDesejadaArrow(larguraDialog);

        //Centralizar e verificar a saída dos limites.
        int topDesejado = posDesejada[1] - (altura/2);

        //verificar saída do limite inferior.
        int topPossivel = Util.getTamTela().y - altura;
        // Centres on the button, then clamps to the screen with the bottom first and the top last,
        // so a popup taller than the screen gets a top of 0. Button centre 1000, height 600,
        // screen 1200: 700 is cut to 600, which then stays.
        topDesejado = Math.min(topPossivel, topDesejado);

        //verificar saída do limite superior.
        topDesejado = Math.max(0, topDesejado);

        return topDesejado;
    }

    /**
     * Dispatches by screen size, then shows or hides the SmartBass tip according to abrir.
     */
    public void expandirDialog(boolean abrir) {
        if(Util.ehTela7Mais())
            expandirDialogTablet(abrir);
        else
            expandirDialogCelular(abrir);

        TutorialTip tip = Util.aa().gerenciadorTutorialTips.getTipJaPodeSmartBass();
        if (tip != null)
            tip.exibir(abrir, null);
    }

    /**
     * Tablet expansion grows or shrinks the popup around the button. The layout params change at
     * once, and a vertical ScaleAnimation on rlConteudo bridges the old height to the new one. Its
     * pivot is chosen so the growth splits up and down as the screen edges allow. Touches stay
     * blocked until the scale ends and its follow-up fade starts when expanding, or until that
     * fade ends when collapsing.
     */
    private void expandirDialogTablet(boolean abrir) {
        ObvaVoActivity.thiz.toquesPermitidos = false;

        //O dialog cresce/encolhe deslocando o topo e aplicando um scale vertical no conteúdo.
        int metade, topAtual, resto;
        final boolean ctrlIsExpandir = abrir;

        // Expanding: the detail is made INVISIBLE so it still takes space in the measure, and the
        // description is placed below it and hidden until the scale ends.
        if (abrir) {
            rlConteudoDetalhado.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams lpConteudoDetalhado = (RelativeLayout.LayoutParams) tvDescricaoAutoBass.getLayoutParams();
            lpConteudoDetalhado.addRule(RelativeLayout.BELOW, rlConteudoDetalhado.getId());
            tvDescricaoAutoBass.setVisibility(View.INVISIBLE);

            rlGlobalDialog.measure(View.MeasureSpec.makeMeasureSpec(rlGlobalDialog.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, View.MeasureSpec.EXACTLY));

            // The measured content height serves as the expanded height; metade is half of its
            // growth over the collapsed height.
            int rlConteudoDetalhadoHeight = rlConteudo.getMeasuredHeight();

            FrameLayout.LayoutParams lpGlobalDialog = (FrameLayout.LayoutParams) rlGlobalDialog.getLayoutParams();
            RelativeLayout.LayoutParams lpArrow = (RelativeLayout.LayoutParams) ivArrow.getLayoutParams();

            // With a collapsed height of 300 and an expanded one of 500, metade is 100. The three
            // branches split the 200 px of growth into topAtual upward and resto downward, and in
            // each branch topAtual + resto equals 2 x metade.
            metade = (rlConteudoDetalhadoHeight - alturaDialogNaoExpandido) / 2;

            if(lpGlobalDialog.topMargin - metade < 0){
                //Encostou no topo: sobe apenas até 0 e o restante cresce para baixo.
                topAtual = lpGlobalDialog.topMargin;
                // Top margin 40 with metade 100: the popup rises 40 to the top and grows the
                // remaining 160 downward.
                resto = metade - topAtual + metade;
            }else
            if(lpGlobalDialog.topMargin + alturaDialogNaoExpandido + metade > Util.getTamTela().y){
                //Encostou na base: cresce para baixo apenas até o fim da tela e o restante sobe.
                resto = Util.getTamTela().y - (lpGlobalDialog.topMargin + alturaDialogNaoExpandido);
                // Top margin 850, collapsed height 300, screen 1200: only 50 fits below, so resto
                // is 50 and the popup rises 150.
                topAtual = metade - resto + metade;
            }else {
                // With room both ways, the popup grows metade in each direction.
                topAtual = metade;
                resto = topAtual;
            }

            lpGlobalDialog.topMargin -= topAtual;

            // Re-aims the arrow's centre at the button's centre, relative to the new top margin.
            lpArrow.topMargin = obterPosicaoDesejadaArrow(rlGlobalDialog.getWidth())[1] - lpGlobalDialog.topMargin - (ivArrow.getHeight()/2);

        } else {

            // Collapsing: the detail goes GONE, the description moves back below the run row, and
            // the popup height is frozen at its current value during the animation. The content's
            // vertical centring is dropped so its top margin can position it.
            rlConteudoDetalhado.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lpConteudoDetalhado = (RelativeLayout.LayoutParams) tvDescricaoAutoBass.getLayoutParams();
            lpConteudoDetalhado.addRule(RelativeLayout.BELOW, rlItemExecutarTb.getId());
            tvDescricaoAutoBass.setVisibility(View.INVISIBLE);

            FrameLayout.LayoutParams lpGlobalDialog = (FrameLayout.LayoutParams) rlGlobalDialog.getLayoutParams();
            lpGlobalDialog.height = rlGlobalDialog.getHeight();
            RelativeLayout.LayoutParams lpConteudo = (RelativeLayout.LayoutParams) rlConteudo.getLayoutParams();
            lpConteudo.addRule(RelativeLayout.CENTER_VERTICAL, 0);

            metade = (rlGlobalDialog.getHeight() - alturaDialogNaoExpandido) / 2;

            // topAtual becomes the content's offset inside the still-tall popup, so it sits where
            // the collapsed popup will end up. Pinned at the top, the offset equals the collapsed
            // popup's future top margin. Pinned at the bottom, it is that target minus the current
            // margin, so 900 - 700 gives 200. Otherwise the content shrinks about its centre with
            // offset metade.
            if(lpGlobalDialog.topMargin == 0){
                topAtual = calcularTopMarginDialog(rlGlobalDialog.getWidth(), alturaDialogNaoExpandido);
            }else
            if(lpGlobalDialog.topMargin+rlGlobalDialog.getHeight() == Util.getTamTela().y) {
                topAtual = calcularTopMarginDialog(rlGlobalDialog.getWidth(), alturaDialogNaoExpandido) - (lpGlobalDialog.topMargin);
            }else {
                topAtual = metade;
            }

            lpConteudo.topMargin = topAtual;
            resto = metade;
        }

        ivArrow.requestLayout();
        rlConteudo.requestLayout();
        rlGlobalDialog.requestLayout();

        // The scale runs from the content's current height over altura up to 1. A 300 px content
        // growing 100 up and 100 down gives altura 500 and a start factor of 0.6. The pivot,
        // topAtual over 2 x metade, fixes the line at the share of growth that goes upward: 40 of
        // 200 gives 0.2.
        int altura = ctrlIsExpandir ? (rlConteudo.getHeight() + topAtual + resto) : alturaDialogNaoExpandido;
        float pivotY = (float) topAtual / (metade * 2);

        Animation anim = new ScaleAnimation(1f, 1f, (float) rlConteudo.getHeight() / altura, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, pivotY);
        anim.setDuration(300);
        anim.setInterpolator(new InterpoladorDeceleratePlus());
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the scale, the description reappears, and the detail too when expanding;
                // both fade in over 100 ms.
                tvDescricaoAutoBass.setVisibility(View.VISIBLE);
                if (ctrlIsExpandir)
                    rlConteudoDetalhado.setVisibility(View.VISIBLE);

                AlphaAnimation animVisibility = new AlphaAnimation(0f,1f);
                animVisibility.setDuration(100);
                tvDescricaoAutoBass.startAnimation(animVisibility);
                if(ctrlIsExpandir) {
                    rlConteudoDetalhado.startAnimation(animVisibility);
                    ObvaVoActivity.thiz.toquesPermitidos = true;
                }else
                    animVisibility.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            ObvaVoActivity.thiz.toquesPermitidos = true;
                            FrameLayout.LayoutParams lpGlobalDialog = (FrameLayout.LayoutParams) rlGlobalDialog.getLayoutParams();
                            // After a collapse, the frozen height returns to WRAP_CONTENT and the
                            // top margin is recomputed for the collapsed height. The content is
                            // centred again with no offset, and the arrow is re-aimed at the
                            // button.
                            lpGlobalDialog.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            lpGlobalDialog.topMargin = calcularTopMarginDialog(rlGlobalDialog.getWidth(), alturaDialogNaoExpandido);
                            RelativeLayout.LayoutParams lpConteudo = (RelativeLayout.LayoutParams) rlConteudo.getLayoutParams();
                            lpConteudo.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                            lpConteudo.addRule(RelativeLayout.CENTER_VERTICAL);
                            lpConteudo.topMargin = 0;
                            rlConteudo.requestLayout();

                            rlGlobalDialog.requestLayout();

                            RelativeLayout.LayoutParams lpArrow = (RelativeLayout.LayoutParams) ivArrow.getLayoutParams();
                            int[] posDesejada = obterPosicaoDesejadaArrow(rlGlobalDialog.getWidth());
                            int topPos = posDesejada[1] - lpGlobalDialog.topMargin - (ivArrow.getHeight()/2);
                            lpArrow.topMargin = topPos;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });
        rlConteudo.startAnimation(anim);
    }

    /**
     * Vertical centre on screen of PC's autobass button when PC is open, else of PCC's. It writes
     * into the shared Util.loc array.
     */
    private int calcularPosicaoYArrow(){
        ToggleButton btnAutobass;
        if(ObvaVoActivity.thiz.PC.isAberto)
            btnAutobass = ObvaVoActivity.thiz.PC.btnAutobass;
        else
            btnAutobass = ObvaVoActivity.thiz.PCC.btnAutobass;

        btnAutobass.getLocationOnScreen(Util.loc);
        return Util.loc[1] + btnAutobass.getHeight() / 2;
    }

    /**
     * Returns the left edge that places a popup of the given width just left of the active panel's
     * autobass button, and that button's vertical centre on screen. getX is relative to the
     * button's parent, and the panel's x is added: panel x 1000, button x 40, width 500 and margin
     * 20 give 520. Util.loc is shared and overwritten by getLocationOnScreen, so its y is read at
     * once.
     */
    private static int[] obterPosicaoDesejadaArrow(int larguraDialog){
        ToggleButton btnTarget = ObvaVoActivity.thiz.getPainelAtivo().btnAutobass;
        btnTarget.getLocationOnScreen(Util.loc);

        int pixelsParaAfastarMarginLeftAParentbtnTarget = Math.round(Util.appCtx().getResources().getDimension(R.dimen.marginRightGlobalDialogAutoBass));

        float ctrl = btnTarget.getX() - larguraDialog - pixelsParaAfastarMarginLeftAParentbtnTarget;
        int left = Math.round(Util.aa().getPainelAtivo().getX() + ctrl);

        //O eixo y fica centralizado verticalmente no botão de ativar autobass, sem considerar os limites da tela.
        return new int[]{left,  (Util.loc[1] + (btnTarget.getHeight() / 2))};
    }

    /**
     * True only when the mode is AUTO_SEQUENCIA and this popup started the sequence.
     * adicionarAcordePreviewEdit uses it to decide whether a chip is clickable.
     */
    private boolean isExecutandoAutoSeq(){
        return Util.aa().gerenciadorRitmos.modo.equals(GerenciadorRitmos.Modo.AUTO_SEQUENCIA) && iniciouAutoSequencia;
    }
}
