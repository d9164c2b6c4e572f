/*
 * Shows a panel with a horizontal wheel of chord names, attached to the global root view. After
 * its first layout the panel slides down from above. When the user stops scrolling while
 * dialogAutoBass has started an auto sequence, the selected index becomes GerenciadorRitmos'
 * current chord. Unless a countdown is running, the sequence is stopped and then resumed from the
 * new chord. A stop button hands off to dialogAutoBass. Calling animarExibirDialog with abrir
 * false slides the panel up, then removes it and clears dialogSeqRitmoAuto.
 */
package com.obvavo.app.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.OnWheelClickedListener;
import antistatic.spinnerwheel.OnWheelScrollListener;
import antistatic.spinnerwheel.WheelHorizontalView;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.GerenciadorRitmos;
import com.obvavo.app.InterpoladorDeceleratePlus;
import com.obvavo.app.util.Util;
import com.obvavo.free.R;

import java.util.ArrayList;
import java.util.List;

public class DialogSequenciaRitmoAutomatico
{
    /**
     * Chord wheel; its item indices map to GerenciadorRitmos.idxAcordeAtual.
     */
    public WheelHorizontalView wheel;
    /**
     * The container that is animated and finally removed from the global root.
     */
    public RelativeLayout rlGlobalDialog;
    public static final String TAG = "DialogSequenciaRitmoAutomatico";

    public DialogSequenciaRitmoAutomatico(Context context, ArrayList<String> listaAcordesExibir, final boolean modificarToquesPermitidosAnimarDialog)
    {
        // The global root is passed only for layout parameters and not attached at inflation;
        // addViewAoRootGlobal attaches it on the next line.
        View root = LayoutInflater.from(context).inflate(R.layout.layout_content_dialog_sequencia_ritmo_automatico, Util.aa().rlRootGlobal, false);
        Util.aa().addViewAoRootGlobal(root);
        // The lookup starts from the global root, so the panel must already be attached there and
        // its layout must contain rlGlobalDialogSeqRitmoAuto.
        rlGlobalDialog = (RelativeLayout) ObvaVoActivity.thiz.rlRootGlobal.findViewById(R.id.rlGlobalDialogSeqRitmoAuto);

        wheel = (WheelHorizontalView) rlGlobalDialog.findViewById(R.id.wsAcordes);
        wheel.addClickingListener(new OnWheelClickedListener()
        {
            @Override
            public void onItemClicked(AbstractWheel wheel, int itemIndex)
            {
            }
        });
        wheel.addChangingListener(new OnWheelChangedListener()
        {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue)
            {
            }
        });

        wheel.addScrollingListener(new OnWheelScrollListener()
        {
            @Override
            public void onScrollingStarted(AbstractWheel wheel)
            {
            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel)
            {
                GerenciadorRitmos gerenciadorRitmos = ObvaVoActivity.thiz.gerenciadorRitmos;
                if(Util.aa().dialogAutoBass != null && Util.aa().dialogAutoBass.iniciouAutoSequencia)
                {
                    // Example: with the current chord at 2 and the wheel stopping on 4 outside a
                    // countdown, the sequence stops, the index becomes 4, and
                    // executarProximoAcordeSeq(false) plays from there. During a countdown only
                    // the index changes, and stopping on the current chord does nothing.
                    int selected = wheel.getCurrentItem();
                    if(gerenciadorRitmos.idxAcordeAtual != selected)
                    {
                        if(!Util.aa().dialogAutoBass.estaEmContagemRegressiva())
                        {
                            gerenciadorRitmos.pararSequenciaAutomatica();
                        }

                        gerenciadorRitmos.idxAcordeAtual = selected;
                        if(!Util.aa().dialogAutoBass.estaEmContagemRegressiva())
                        {
                            gerenciadorRitmos.executarProximoAcordeSeq(false);
                        }
                    }
                }
            }
        });

        // The slide-in offset is the panel's height, which is zero until layout. The listener
        // removes itself so it fires once, and the animation is posted to run after this layout
        // pass.
        rlGlobalDialog.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                rlGlobalDialog.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                rlGlobalDialog.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        animarExibirDialog(true, modificarToquesPermitidosAnimarDialog);
                    }
                });
            }
        });
        // setting adapter
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(rlGlobalDialog.getContext(), listaAcordesExibir.toArray(new String[listaAcordesExibir.size()]));
        adapter.setItemResource(R.layout.wheel_text_centered_dark_back);
        adapter.setItemTextResource(R.id.text);
        wheel.setAllItemsVisible(true);
        wheel.setViewAdapter(adapter);
        wheel.setCurrentItem(0);
        // No wheel index is -1, so the first scroll end on any item counts as a change of chord.
        Util.aa().gerenciadorRitmos.idxAcordeAtual = -1;

        wheel.addChangingListener(new OnWheelChangedListener()
        {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue)
            {
            }
        });

        Button btnPararSeqAutomatica = (Button) root.findViewById(R.id.btnPararSeqAutomaticaDialogSeqAuto);
        btnPararSeqAutomatica.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The button acts only while dialogAutoBass exists and has started an auto
                // sequence.
                if(Util.aa().dialogAutoBass != null && Util.aa().dialogAutoBass.iniciouAutoSequencia)
                {
                    Util.aa().dialogAutoBass.pararSequenciaAutomaticaOuAutoBass();
                }
            }
        });
    }

    /**
     * Swaps in a new list and jumps to the first item without animation; idxAcordeAtual is left
     * unchanged.
     */
    public void atualizarWheel(String[] listaAcordes)
    {
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(rlGlobalDialog.getContext(), listaAcordes);
        adapter.setItemResource(R.layout.wheel_text_centered_dark_back);
        adapter.setItemTextResource(R.id.text);
        wheel.setAllItemsVisible(true);
        wheel.setViewAdapter(adapter);
        wheel.setCurrentItem(0, false);
    }

    public void atualizarWheel(List<String> listaAcordes)
    {
        atualizarWheel(listaAcordes.toArray(new String[listaAcordes.size()]));
    }

    public void animarExibirDialog(final boolean abrir, final boolean modificarToquesPermitidos)
    {
        // When the flag is set, touches are blocked for the 300 ms slide and allowed again in
        // onAnimationEnd.
        if(modificarToquesPermitidos)
        {
            Util.aa().toquesPermitidos = false;
        }

        // Only Y moves. With a 200 px panel, opening goes from -200 to 0 and closing from 0 to
        // -200.
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                0.0f,
                Animation.RELATIVE_TO_SELF,
                0.0f,
                Animation.ABSOLUTE,
                abrir ? -rlGlobalDialog.getHeight() : 0.0f,
                Animation.ABSOLUTE,
                abrir ? 0.0f : -rlGlobalDialog.getHeight()
        );

        anim.setDuration(300);
        anim.setInterpolator(new InterpoladorDeceleratePlus());

        if(abrir)
        {
            // The panel is made visible before the slide-in starts so the motion can be seen.
            rlGlobalDialog.setVisibility(View.VISIBLE);
        }

        anim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                if(modificarToquesPermitidos)
                {
                    Util.aa().toquesPermitidos = true;
                }

                if(!abrir)
                {
                    // Removal is posted to a later message so the view is not detached from inside
                    // its own animation callback.
                    rlGlobalDialog.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Util.aa().rlRootGlobal.removeView(rlGlobalDialog);
                            // Clears the app-wide reference once the panel is gone.
                            Util.aa().dialogSeqRitmoAuto = null;
                        }
                    });
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });

        rlGlobalDialog.startAnimation(anim);
    }
}
