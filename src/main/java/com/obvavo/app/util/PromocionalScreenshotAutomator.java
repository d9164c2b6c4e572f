package com.obvavo.app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.Afinacao;
import com.obvavo.app.BaixariaConfigurationNovo;
import com.obvavo.app.Botao;
import com.obvavo.app.TeclaDBA;
import com.obvavo.app.TecladoConfigurationNovo;
import com.obvavo.app.view.DialogAfinacao;
import com.obvavo.free.R;

/**
 * Runs the promotional captures one after another. Each step changes the accordion's layout,
 * tuning and dialogs, takes its screenshot, undoes part of its changes, and only then calls its
 * callback to start the next step.
 */
public class PromocionalScreenshotAutomator extends AbstractPromocionalScreenshotAutomator {

    /**
     * Inicia a sequência de capturas de screenshots promocionais, depois de verificar os requisitos iniciais.
     */
    public void iniciarCapturasScreenshot(final Runnable onFimCaptura) {
        // The second Runnable is empty. If checkRequisitosIniciais takes that path, no capture
        // runs and onFimCaptura is never dispatched.
        checkRequisitosIniciais(new Runnable() {
            @Override
            public void run() {
                // Screenshot geral do layout (tablet e celular)
                ssGeralTabletCelular(new Runnable() {
                    @Override
                    public void run() {
                        // Screenshot da tela expandindo os registros
                        ssRegistrosExpandidos(new Runnable() {
                            @Override
                            public void run() {
                                //Screenshot da gravação e reprodução
                                ssGravacaoAntesVideoOuAudio(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Screenshot escolher afinações
                                        ssEscolherAfinacao(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Screenshot ajustes layout
                                                ssAjustesLayout(new Runnable()
                                                {@Override public void run(){ Util.dispatchRunnable(onFimCaptura);}});
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                });
            }
        }, new Runnable() {
            @Override
            public void run() { }
        });
    }


    /** 0 - Screenshot geral do layout.
     * No tablet: baixaria ativada e afinação GCF.
     * No celular: baixaria desativada, afinação GC, sem textos e com moldura própria.
     */
    public void ssGeralTabletCelular(final Runnable onFimAutomacao)
    {
        // Titles are set only on the tablet. The phone hides tvTit and tvDesc instead.
        if(Util.ehTela7Mais()) ajustarTextos(R.string.ssGeralTabCelTit, R.string.ssGeralTabCelMsg);
        // These are saved before the phone branch replaces them so the end callback can put them
        // back. They are only restored on the phone path, the only path that changes them.
        final Drawable bgRootAntes = root.getBackground();
        final Drawable bgFrameAntes = ivFrame.getDrawable();
        if(!Util.ehTela7Mais()) {
            tvTit.setVisibility(View.INVISIBLE);
            tvDesc.setVisibility(View.INVISIBLE);
            root.setBackground(null);
            ivFrame.setImageDrawable(ContextCompat.getDrawable(root.getContext(), R.drawable.frame_device_screenshots_promocionais_celular16_9_glare_portrait_ss0));
        }

        // Ativar baixaria de acordo com o tipo do dispositivo
        if(Util.ehTela7Mais() && !aa.baixaria.baixariaConfiguration.ativo)
            aa.baixaria.baixariaConfiguration.ativarBaixaria(true
                    , false);
        else if(!Util.ehTela7Mais() && aa.baixaria.baixariaConfiguration.ativo)
            aa.baixaria.baixariaConfiguration.ativarBaixaria(false
                    , false);

        // Definir fole de acordo com o tipo do dispositivo
        aa.actExt.painelFole.fole.alternarDirecaoFole(Util.ehTela7Mais(), false);

        // Rolando a caixa de registros para focar no registro do master
        rolarCaixaRegsFocarRegistro("reg.tec.masterl", true, false);

        // Restaurar configurações originais do teclado e da baixaria
        tc.restaurarConfiguracoesOriginais(false, null);
        // Both layouts go back to their originals before the tuning is set, so the first
        // screenshot starts from the default sizes and positions.
        bc.restaurarConfiguracoesOriginais(false, null);

        // Contrair a caixa de registros
        if(aa.PC.caixaRegistros.expandida)
            aa.PC.caixaRegistros.btnExpandirCaixaRegs.performClick();

        // Definir afinação de acordo com o tipo do dispositivo
        aa.actExt.setAfinacao(Util.ehTela7Mais() ? Afinacao.GCF : Afinacao.GC,
                null,
                new Runnable() {
                    @Override
                    public void run() {
                        // On the phone this one capture runs with ssRootGlobal false. It is set
                        // back to true afterwards, whatever it held before.
                        if(!Util.ehTela7Mais()) ssRootGlobal = false;
                        // Tirar o primeiro screenshot com essas configurações feitas e definidas.
                        tirarScreenshotHD(null
                                , "0 - Geral Tablet e Celular"
                                , true
                                , !Util.ehTela7Mais()
                                , null
                                , new Runnable() {
                                    @Override
                                    public void run() {
                                        // Both views are made visible on every device, including
                                        // the tablet where they were never hidden.
                                        tvTit.setVisibility(View.VISIBLE);
                                        tvDesc.setVisibility(View.VISIBLE);
                                        if(!Util.ehTela7Mais()) {
                                            root.setBackground(bgRootAntes);
                                            ivFrame.setImageDrawable(bgFrameAntes);
                                        }
                                        if(!Util.ehTela7Mais()) ssRootGlobal = true;
                                        Util.dispatchRunnable(onFimAutomacao);
                                    }
                                }
                        );
                    }
                });
    }


    /** 1 - Screenshot com registros expandidos.
     * No tablet: baixaria ativada e afinação GCF.
     * No celular: baixaria desativada e afinação GC.
     * Notas do teclado e da baixaria ocultas.
     */
    public void ssRegistrosExpandidos(final Runnable onFimAutomacao) {
        // Ativar baixaria de acordo com o tipo do dispositivo
        if(Util.ehTela7Mais() && !aa.baixaria.baixariaConfiguration.ativo)
            aa.baixaria.baixariaConfiguration.ativarBaixaria(true
                    , false);
        else if(!Util.ehTela7Mais() && aa.baixaria.baixariaConfiguration.ativo)
            aa.baixaria.baixariaConfiguration.ativarBaixaria(false
                    , false);

        // Ajustando textos
        ajustarTextos(R.string.ssRegistrosExpandidosTit, R.string.ssRegistrosExpandidosMsg);

        // Definir fole de acordo com o tipo do dispositivo
        aa.actExt.painelFole.fole.alternarDirecaoFole(Util.ehTela7Mais(), false);

        // Rolando a caixa de registros para focar no registro do master.
        rolarCaixaRegsFocarRegistro("reg.tec.masterl", true, false);

        // Everything that must follow the tuning change runs in this callback.
        aa.actExt.setAfinacao(Util.ehTela7Mais() ? Afinacao.GCF : Afinacao.GC
                , null, new Runnable() {
                    @Override
                    public void run() {
                        // Desativar notas de teclado e baixaria
                        if(aa.teclado.getLayoutConfiguration().exibindoNotas)
                            aa.teclado.getPainelAjustes().swExibirNotas.performClick();
                        // performClick toggles the switch, so it is only clicked when the current
                        // state differs from the wanted one. An unguarded click would flip notes
                        // the wrong way. Every swExibirNotas click in this class follows this
                        // rule.
                        if(aa.baixaria.getLayoutConfiguration().exibindoNotas)
                            aa.baixaria.getPainelAjustes().swExibirNotas.performClick();

                        // Expandir caixa de registros.
                        if(!aa.PC.caixaRegistros.expandida)
                            aa.PC.caixaRegistros.btnExpandirCaixaRegs.performClick();

                        // Tirar o screenshot
                        Util.delay(tp + 1000L, new Runnable() {
                            @Override
                            public void run() {
                                tirarScreenshotHD(null, "1 - Registros expandidos"
                                        , new Runnable() { @Override public void run() {
                                    // Desexpandir caixa de registros.
                                    aa.PC.caixaRegistros.btnExpandirCaixaRegs.performClick();

                                    // This click is unguarded and relies on the box having been
                                    // expanded above. It collapses the box before the next step
                                    // starts.
                                    Util.delay(tp + 1000L, new Runnable() { @Override public void run() {
                                        Util.dispatchRunnable(onFimAutomacao); }});
                                }});
                            }
                        });
                    }
                });
    }


    /** 2 - Screenshot de gravação e reprodução.
     * Sem baixaria, independente do tipo do dispositivo.
     * Afinação: AD
     * Registros: Musette
     * Notas do teclado exibidas.
     * Exibe uma lista fictícia de gravações no dialog de abrir gravação.
     */
    public void ssGravacaoAntesVideoOuAudio(final Runnable onFimAutomacao) {
        // The activity is kept in a final local variable so the nested callbacks can reach it.
        final ObvaVoActivity activity = Util.aa();

        // Ajustando textos
        ajustarTextos(R.string.ssGravacaoAntesVideoAudioTit, R.string.ssGravacaoAntesVideoAudioMsg);

        // Rolando a caixa de registros para focar no registro do musette.
        rolarCaixaRegsFocarRegistro("reg.tec.musettet", true, false);

        // Exibir notas no teclado (independente do tipo do dispositivo ser tablet ou celular)
        if(!activity.teclado.getLayoutConfiguration().exibindoNotas)
            activity.teclado.getPainelAjustes().swExibirNotas.performClick();

        // Desativar baixaria se estiver setada
        if(activity.baixaria.baixariaConfiguration.ativo)
            activity.baixaria.baixariaConfiguration.ativarBaixaria(false, false);

        // Setar afinação AD
        activity.actExt.setAfinacao(Afinacao.AD, null, new Runnable() {
            @Override
            public void run() {
                // Iniciar o play do audio
                (Util.ehTela7Mais() ? // Botão de play tablet/celular
                        activity.PC.btnPlay
                        : activity.actExt.painelFole.painelFoleInfos.btnPlay).performClick();

                // Definir a direção do fole de acordo com o tipo do dispositivo
                activity.actExt.painelFole.fole.alternarDirecaoFole(!Util.ehTela7Mais(), false);

                // Waits for the play click and the bellows change to settle before the edge views
                // are added.
                Util.delay(tp + 800L, new Runnable() { @Override public void run() {
                    // Adicionar e atualizar a view beradeira
                    activity.gl.adicionarViewBeradeira();
                    // The edge views are placed using the scale of lastPairVVGR.first.
                    activity.gl.atualizarViewsBeradeiras(activity.rlGlobalAccordion.lastPairVVGR.first
                            ,  activity.rlGlobalAccordion.lastPairVVGR.first.getScaleX()
                            , .5f, .2f);

                    // Preencher a lista do dialog de gravações com um adapter fictício
                    activity.dialogAbrirGravacao.lvArquivos.clearFocus();
                    // The recordings list shows a made-up adapter for this screenshot only.
                    activity.dialogAbrirGravacao.lvArquivos.setAdapter(criarFakeAdapterGravacoes());

                    // Delay para mandar o fake conteúdo ser exibido
                    Util.delay(600L, new Runnable() { @Override public void run() {
                        // Tirar o screenshot
                        tirarScreenshotHD(null, "2 - Gravacao e reproducao"
                                , true, false
                                // Depois do screenshot do acordeon, desfazer os ajustes
                                , new PromocionalScreenshotListener() {
                                    // The value returned here is the delay in ms that
                                    // tirarScreenshotHD waits before its next action.
                                    @Override
                                    public long onDepoisSSAcordeon() {
                                        // Remover a beradeira
                                        activity.gl.removerViewsBeradeira();

                                        // Verticalizar o fole novamente
                                        activity.actExt.painelFole.fole.alternarDirecaoFole(true, false);

                                        // Cancelar o dialog de abrir gravação.
                                        activity.dialogAbrirGravacao.btnCancelar.performClick();

                                        // Delay até a próxima ação.
                                        return tp + 800L;
                                }}
                                // Depois da captura acima feita, finalizar essa captura
                                , new Runnable() { @Override public void run() {
                                    // One more wait so the closed dialog and the vertical bellows
                                    // settle before the next step starts.
                                    Util.delay(tp + 800L, new Runnable() {
                                        @Override
                                        public void run() {
                                            Util.dispatchRunnable(onFimAutomacao); }});
                                }
                        });
                    }});
                }});
            }
        });
    }


    /** 3 - Screenshot da escolha de afinação.
     * No tablet: baixaria ativada. No celular: baixaria desativada.
     * Registros: Clarinet
     * Afinação: BbEb_club
     * Notas do teclado e da baixaria exibidas.
     * O dialog de afinações é aberto para a captura e fechado depois.
     */
    public void ssEscolherAfinacao(final Runnable onFimAutomacao) {
        final ObvaVoActivity activity = Util.aa();

        // Ajustando textos
        ajustarTextos(R.string.ssAfinacaoTit, R.string.ssAfinacaoMsg);

        // Rolando a caixa de registros para focar no registro do clarinet
        rolarCaixaRegsFocarRegistro("reg.tec.clarinet", true, false);

        // Caso o dialog instanciado de afinacao estiver visivel, fechá-lo.
        if(Util.checkDialogInstanciadoEExibindo(activity.actExt.dialogAfinacao))
                (Util.ehTela7Mais() ? activity.PC.btnAutobass : activity.actExt.painelFole.painelFoleInfos.btnAfinacao)
                .performClick();

        // Ativar notas do teclado
        if(!activity.teclado.getLayoutConfiguration().exibindoNotas)
            activity.teclado.getPainelAjustes().swExibirNotas.performClick();
        // Ativar notas da baixaria
        if(!activity.baixaria.getLayoutConfiguration().exibindoNotas)
            activity.baixaria.getPainelAjustes().swExibirNotas.performClick();

        // Ativar baixaria de acordo com o tipo do dispositivo
        if(Util.ehTela7Mais() && !activity.baixaria.baixariaConfiguration.ativo)
            activity.baixaria.baixariaConfiguration.ativarBaixaria(true
                    , false);
        else if(!Util.ehTela7Mais() && activity.baixaria.baixariaConfiguration.ativo)
            activity.baixaria.baixariaConfiguration.ativarBaixaria(false
                    , false);

        // Setar afinação BbEb_club
        activity.actExt.setAfinacao(Afinacao.BbEb_club, null, new Runnable() {
            @Override
            public void run() {

                // Ajustar os baixos para o ss da afinação
                ajustarBaixosParaSSAfinacao(new Runnable() { @Override public void run() {

                    // Abrir o dialog de afinações e definir a direção do fole
                    (Util.ehTela7Mais() ? activity.PC.btnAutobass : activity.actExt.painelFole.painelFoleInfos.btnAfinacao)
                            .performClick();
                    // Bellows direction true, the same value the other steps use to put it back.
                    activity.actExt.painelFole.fole.alternarDirecaoFole(true, false);

                    // Esconder o último botão de cada fileira do teclado
                    for(TeclaDBA[] pair : tc.botoes) pair[pair.length - 1].setVisibility(View.INVISIBLE);

                    Util.delay(tp + 800L, new Runnable() {
                        @Override
                        public void run() {
                            // Rolar a lista de afinações até a posição seguinte à afinação atual
                            ViewPager vp = activity.actExt.dialogAfinacao.vpAfinacoes;
                            // The cast requires the pager adapter to be an
                            // AdapterViewPagerAfinacoes, and pages must hold a fragment at the
                            // current item. Otherwise this throws before the screenshot is taken.
                            DialogAfinacao.AdapterViewPagerAfinacoes adapterVp = (DialogAfinacao.AdapterViewPagerAfinacoes) vp.getAdapter();
                            DialogAfinacao.AfinacoesFragment frag = adapterVp.pages.get(vp.getCurrentItem());
                            // Tunings are matched by toString(), not by identity.
                            int idx = 0;
                            for (int i = 0; i < frag.afinacoes.size(); i++)
                                if (frag.afinacoes.get(i).toString().equals(activity.actExt.afinacao.toString())) {
                                    idx = i;
                                    break;
                                }
                            // Keeps the list one row past the current tuning so the row after it
                            // shows on screen. With 5 rows and the current one at index 2 it
                            // scrolls to 3; at index 4 (last) it stays on 4. If no name matches,
                            // idx stays 0 and it scrolls to 1.
                            frag.lvAfinacoes.smoothScrollToPosition(idx + 1 < frag.lvAfinacoes.getAdapter().getCount() ? idx + 1 : idx);

                            // Rolar o teclado para centralizar horizontalmente o botão 16 na tela.
                            Botao botaoCentralizar = tc.getBotaoByNumero(16);
                            // Offset between the screen center and the center of button 16. With a
                            // 1080 px wide screen, x = 900 and width = 100, this is 540 - 950 =
                            // -410.
                            float centerX = Util.getTamTela().x / 2f - (botaoCentralizar.getX() + botaoCentralizar.getWidth() / 2f);
                            tc.rolarTecladoPara(centerX, true, false, false);

                            // Começar o screenshot após um delay necessário.
                            Util.delay(600L, new Runnable() { @Override public void run() {
                                tirarScreenshotHD(null, "3 - Escolher afinação", true, false
                                        // Depois do screenshot do acordeon, fechar o dialog de afinações.
                                        , new PromocionalScreenshotListener() {
                                    @Override
                                    public long onDepoisSSAcordeon() {
                                        // Fechar o dialog de afinações
                                        (Util.ehTela7Mais() ? activity.PC.btnAutobass : activity.actExt.painelFole.painelFoleInfos.btnAfinacao)
                                                .performClick();
                                        // Delay given for the tunings dialog to close.
                                        return tp + 500L;
                                }}
                                        // Depois da captura acima feita, finalizar essa captura
                                        , new Runnable() { @Override public void run() {
                                            // Exibir novamente o último botão de cada fileira do teclado
                                            for(TeclaDBA[] pair : tc.botoes)
                                                pair[pair.length - 1].setVisibility(View.VISIBLE);

                                    // Runs only after the last button of each keyboard row has
                                    // been made visible again.
                                    Util.dispatchRunnable(onFimAutomacao);

                                }});
                            }});
                        }
                    });

                }});
            }
        });

    } private void ajustarBaixosParaSSAfinacao(Runnable onFim) {
        // On the phone the bass layout stays as it is and onFim is dispatched right away.
        if(!Util.ehTela7Mais()) {Util.dispatchRunnable(onFim);return;}
        BaixariaConfigurationNovo blConfig = Util.aa().baixaria.baixariaConfiguration;
        // Shrinks the bass button to 90% of its width, converted through centimeters and back to
        // pixels. A 100 px button becomes about 90 px.
        float tamBotao = Util.getPixelsFromCm(Util.pixelsToCm(blConfig.larguraBotao * .9f));
        float distHor = blConfig.distanciaHorizontal * .9f;
        float posX = blConfig.getPosicaoXDefault(2, 4, tamBotao, distHor, 0);
        float posY = Util.aa().PC.getY();

        // Width and height both take tamBotao, so the bass buttons end up square with no vertical
        // gap. onFim runs when the transition ends.
        blConfig.transicionarConfiguracoesLayout(
                blConfig.larguraBotao, tamBotao
                , blConfig.alturaBotao, tamBotao
                , blConfig.distanciaHorizontal, distHor
                , blConfig.distanciaVertical,  0
                , 0, 0, blConfig.getPosXInicial(),
                posX, Util.aa().actExt.getViewReferencialRolarLayout().getY(), posY
                , false, onFim);
    }

    /** 4 - Screenshot dos ajustes de layout.
     * Registros: Accordion
     * Afinação: BC
     * Notas do teclado exibidas e da baixaria ocultas.
     * Teclado (e baixaria no tablet) redimensionados, com alguns botões do teclado pressionados.
     */
    public void ssAjustesLayout(final Runnable onFimAutomacao) {
        final ObvaVoActivity activity = Util.aa();
        final TecladoConfigurationNovo tecladoConfig = activity.teclado.tecladoConfiguration;
        final BaixariaConfigurationNovo baixariaConfig = activity.baixaria.baixariaConfiguration;

        // Ajustando textos
        ajustarTextos(R.string.ssAjustesLayoutTit, R.string.ssAjustesLayoutMsg);

        // Reduzir a fonte da descrição no celular.
        final float tamMsg = tvDesc.getTextSize();
        // On the phone the description font shrinks to 90%, for example 40 px to 36 px. tamMsg
        // holds the size from before this change so the end callback can restore it.
        if(!Util.ehTela7Mais()) {
            float frac = .9f;
            tvDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, tamMsg * frac);
        }

        // Rolando a caixa de registros para focar no registro do accordion
        rolarCaixaRegsFocarRegistro("reg.tec.accordion", true, false);

        // Definir a direção do fole.
        activity.actExt.painelFole.fole.alternarDirecaoFole(false, false);

        // Ativar notas de teclado
        if(!tecladoConfig.exibindoNotas)
            activity.teclado.getPainelAjustes().swExibirNotas.performClick();

        // Desativar notas da baixaria
        if(baixariaConfig.exibindoNotas)
            activity.baixaria.getPainelAjustes().swExibirNotas.performClick();

        // Setar afinação BC
        activity.actExt.setAfinacao(Afinacao.BC, null, new Runnable() {
            @Override
            public void run() {

                // Marcar a tip do slider de tamanho do painel como exibida e abrir o painel de ajustes do teclado.
                activity.getSharedPreferences("tutorial", Context.MODE_PRIVATE).edit().putBoolean("KEY_PREF_TIP_SLIDER_TAM_PAINEL_T", true).commit();
                // This opens the keyboard settings panel. The same click in onDepoisSSAcordeon
                // closes it again.
                activity.PC.btnAjustesTeclado.performClick();
                Util.delay(tp + 800L, new Runnable() { @Override public void run() {
                    // Esconder a baixaria para melhor visualização do menu de ajustes.
                    if(Util.ehTela7Mais())
                        baixariaConfig.animarEsconderAparecerBaixariaTogglePainelAjustes(false, false);

                    // Exibir a tip de mover a altura do painel, se estiver instanciada.
                    if(activity.gerenciadorTutorialTips.tipsInstanciadas.get("KEY_PREF_TIP_MOVER_ALTURA_PAINEL_T") != null)
                    activity.gerenciadorTutorialTips.tipsInstanciadas.get("KEY_PREF_TIP_MOVER_ALTURA_PAINEL_T").exibir(false, null);

                    // Ajustar o layout do teclado e depois o da baixaria.
                    ajustarTecladoParaSSAjustesLayout(new Runnable() { @Override public void run() {

                        // The bass layout is adjusted only after the keyboard transition has
                        // finished.
                        ajustarBaixosParaSSAjustesLayout(new Runnable() { @Override public void run() {

                            // Botões do teclado a serem exibidos como pressionados.
                            final Botao[] botoesPress = new Botao[] {
                                    tecladoConfig.getBotaoByNumero(14)
                                    , tecladoConfig.getBotaoByNumero(15)
                                    , tecladoConfig.getBotaoByNumero(16)};

                            // Adicionar toque aos botões.
                            for(Botao _but : botoesPress) {
                                // Buttons 14, 15 and 16 are shown as pressed. They are released in
                                // the end callback, after the keyboard layout has been restored.
                                tecladoConfig.adicionarToqueAoBotao(_but, 0f, false, true, false);
                            }

                            // Aguardar um pouco pros botões baixarem, e tirar o ss.
                            Util.delay(tp + 200L, new Runnable() {
                                        @Override
                                        public void run() {
                                            // Remover a flag da tip do slider de tamanho do painel e obter essa tip
                                            activity.getSharedPreferences("tutorial", Context.MODE_PRIVATE).edit().remove("KEY_PREF_TIP_SLIDER_TAM_PAINEL_T").commit();
                                            // The slider tip's flag has just been removed, so this
                                            // call runs with the flag cleared.
                                            activity.gerenciadorTutorialTips.getTipSliderTamPainelAjustesTeclado();

                                            Util.delay(tp + 600L, new Runnable() {
                                                @Override
                                                public void run() {
                                                    tirarScreenshotHD(null, "4 - Ajustes layout", true, false
                                                            // Depois do screenshot do acordeon, fechar as tips e o painel de ajustes.
                                                            , new PromocionalScreenshotListener() {
                                                        @Override
                                                        public long onDepoisSSAcordeon() {
                                                            // Destruir as tips, restaurar a baixaria no tablet e fechar o painel de ajustes
                                                            activity.gerenciadorTutorialTips.destruirTodasTips();
                                                            // Restores the tablet bass layout before the panel
                                                            // closes. It is restored again after the 200 ms
                                                            // delay below.
                                                            if(Util.ehTela7Mais()) baixariaConfig.restaurarConfiguracoesOriginais(false, null);
                                                            activity.PC.btnAjustesTeclado.performClick();
                                                            // The delay given for the tips to go away and the
                                                            // panel to close.
                                                            return tp + 500L;
                                                        }
                                                    }
                                                            // Depois da captura acima feita, finalizar essa captura
                                                            , new Runnable() { @Override public void run() {

                                                                // Restaurar a direção do fole e o layout do teclado.
                                                                activity.actExt.painelFole.fole.alternarDirecaoFole(true, false);
                                                                tecladoConfig.restaurarConfiguracoesOriginais(false, null);

                                                                // Remover o toque dos botões
                                                                for(Botao _but : botoesPress) tecladoConfig.removerToqueNoBotao(_but);

                                                                // Restaurar a fonte para tamanho original
                                                                if(!Util.ehTela7Mais()) tvDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, tamMsg);

                                                                // The end callback waits 200 ms twice, first before
                                                                // restoring the bass layout and then before the next
                                                                // step.
                                                                Util.delay(200L, new Runnable() { @Override public void run() {
                                                                    // Restaurar as configurações iniciais da baixaria
                                                                    if(Util.ehTela7Mais()) baixariaConfig.restaurarConfiguracoesOriginais(false, null);

                                                                    // Aguardar um pouco e disparar o próximo runnable de automação.
                                                                    Util.delay(200L, onFimAutomacao);
                                                                }});
                                                            }});
                                                }});
                                            }
                                    });



                        }});
                    }});
                }});
            }
        });
    }
    private void ajustarBaixosParaSSAjustesLayout(Runnable onFim) {
        BaixariaConfigurationNovo blConfig = Util.aa().baixaria.baixariaConfiguration;
        // blConfig is read before this check, but on the phone nothing is changed and onFim runs
        // at once.
        if(!Util.ehTela7Mais()) {Util.dispatchRunnable(onFim);return;}
        // The same 1.08 cm is used for both the bass button size and the horizontal spacing, with
        // posX 0.
        float distTamBotao = Util.getPixelsFromCm(1.08f);
        float distHor = distTamBotao;
        float posX = 0;
        float posY = Util.aa().PC.getY();

        blConfig.transicionarConfiguracoesLayout(
                blConfig.larguraBotao, distTamBotao
                , blConfig.alturaBotao, distTamBotao
                , blConfig.distanciaHorizontal, distHor
                , blConfig.distanciaVertical,  0
                , 0, 0, blConfig.getPosXInicial(),
                posX, Util.aa().actExt.getViewReferencialRolarLayout().getY(), posY
                , true, onFim);
    }
    private void ajustarTecladoParaSSAjustesLayout(Runnable onFim) {
        TecladoConfigurationNovo tecConfig = Util.aa().teclado.tecladoConfiguration;

        // Button size and spacing in centimeters: 2.3 on the tablet and 0.7 on the phone.
        float minDist = Util.ehTela7Mais() ? 2.3f : .7f;
        float dist = Util.getPixelsFromCm(minDist);
        float tam = dist;
        float distY = 0;
        float posX = tecConfig.getPosicaoXDefault(tecConfig.getNumRows(), tecConfig.getNumCols(), tam, 0, 0);
        // The default Y for this size, raised by the height of PC.
        float posY = tecConfig.getPosicaoYDefault(tecConfig.getNumRows(), tam, 0) - Util.aa().PC.getHeight();

        // Both spacings are 0 (distY is 0), so the keyboard buttons touch each other.
        tecConfig.transicionarConfiguracoesLayout(
                tecConfig.larguraBotao, tam
                , tecConfig.alturaBotao, tam
                , tecConfig.distanciaHorizontal, distY
                , tecConfig.distanciaVertical,    0
                , 0, 0, tecConfig.getPosXInicial(),
                posX, Util.aa().actExt.getViewReferencialRolarLayout().getY(), posY
                , false, onFim);
    }


}
