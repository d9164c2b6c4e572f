/*
 * Shows a full-screen download screen that opens with a circular reveal, fills a progress bar with
 * made-up progress while baixarTracksMusicaServidor runs, and closes itself once that call reports
 * back. The constructor builds the view tree and attaches it at once. exibir then runs
 * animarReveal, and only after the reveal and a following layout pass does it start the fake
 * progress and the download. Every progress animation goes through innerAnimarFakeProgressInicial,
 * which records it in lAnims so a finished download can cancel the pending steps and drive the bar
 * to full. After the reveal the wrapper rfl is removed and set to null, so later code works with
 * root alone.
 */
package com.obvavo.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.obvavo.app.tiles.MetaInfoMusica;
import com.obvavo.app.tiles.MusicaTiles;
import com.obvavo.app.util.Util;
import com.obvavo.free.R;

import io.codetail.animation.ViewAnimationUtils;
import io.codetail.widget.RevealFrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TelaBaixandoMusica {

    public ViewGroup root;
    /**
     * Wrapper that lets root be revealed in a circle; it exists only until the reveal ends and is
     * null afterwards.
     */
    public RevealFrameLayout rfl;
    /**
     * Last value given to setProgress, as a fraction of the bar from 0 to 1; chained steps start
     * from it so each continues from where the bar stands.
     */
    float progress;
    ProgressBar pb;
    MusicaTiles musicaBaixada;
    /**
     * Every animator started by innerAnimarFakeProgressInicial, kept so they can all be cancelled
     * together; entries are dropped only by the clear after a successful download.
     */
    List<ValueAnimator> lAnims = new ArrayList<>();

    public TelaBaixandoMusica() {
        rfl = new RevealFrameLayout(Util.aa());
        rfl.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        // The global root is passed only so the inflated layout gets matching layout params;
        // attachToRoot is false because the view goes into rfl instead.
        root = (ViewGroup) LayoutInflater.from(
                Util.aa()).inflate(R.layout.baixando_musica, Util.aa().rlRootGlobal, false);
        pb = (ProgressBar) root.findViewById(R.id.pbBaixando);
        pb.setProgressDrawable(ContextCompat.getDrawable(root.getContext(), R.drawable.pb_baixando_musicas));

        rfl.addView(root);
        // Attached right away so root can be measured; animarReveal reads its width and height to
        // size the circle.
        Util.aa().addViewAoRootGlobal(rfl);
    }

    public void destroy() {
        // Before the reveal ends the outer view is rfl; afterwards rfl is null and root sits
        // directly in the global root, so whichever is current is removed.
        Util.removerViewFromParent(rfl == null ? root : rfl);
    }

    /**
     * centroRevealAnim holds the reveal center as x then y in root's coordinates and needs at
     * least two entries.
     */
    public void exibir(final MetaInfoMusica metaInfoMusicaBaixar, final int[] centroRevealAnim, final Util.OnObjectListener<MusicaTiles> onFimDownloadListener) {
        Util.log("onView() root.getLayerType(): " + Util.layerTypeToString(root.getLayerType()));
        animarReveal(centroRevealAnim, new Runnable() {
            @Override
            public void run() {
                // First fake step goes from 0 to a random fraction up to 0.4; when it ends, a
                // second step goes to a random value up to 0.5 higher, e.g. 0.3 then somewhere
                // between 0.3 and 0.8, and the bar rests there until the download reports.
                innerAnimarFakeProgressInicial(0, Util.randomFloat(0, 0.4f), new Runnable() {
                    @Override
                    public void run() {
                        innerAnimarFakeProgressInicial(progress, Util.randomFloat(progress, progress + 0.5f), null);
                    }
                });
                // The download starts together with the fake progress, after the reveal; its
                // listener decides how the screen closes.
                Util.aa().gerenciadorTiles.baixarTracksMusicaServidor(
                        metaInfoMusicaBaixar,
                        new Util.OnObjectListener<MusicaTiles>() {
                            @Override
                            public void onObject(MusicaTiles musicaTiles) {
                                Util.log("onObject() musicaTiles: " + musicaTiles);
                                if (musicaTiles != null) {
                                    //// baixou a musica, antes de fechar a tela e remover a janelinha, animar o progresso até 100%
                                    for (ValueAnimator animator : lAnims) {
                                        Util.checkCancelAnim(animator);
                                    }
                                    lAnims.clear();
                                    // Runs from the current value to 1 in 1000 ms, then waits
                                    // another 1000 ms with the full bar shown before the screen is
                                    // removed.
                                    innerAnimarFakeProgressInicial(progress, 1, new Runnable() {
                                        @Override
                                        public void run() {
                                            Util.delay(1000L, new Runnable() {
                                                @Override
                                                public void run() {
                                                    //// remover essa tela e a janelinha de baixando musica
                                                    Util.aa().gl.removerTelaBaixandoMusica();
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    // A null result is treated as failure: a long toast is shown
                                    // and the screen is removed at once, without animating the
                                    // bar.
                                    Toast.makeText(Util.aa(), "DEU ERRO, musicaTiles == null", Toast.LENGTH_LONG).show();
                                    Util.aa().gl.removerTelaBaixandoMusica();
                                }

                            }
                        }
                );
            }
        });
    }

    /**
     * Grows root from a zero-radius circle at the given center to one covering all of it in 800
     * ms, then moves root out of rfl and runs onFimAnim after root's next layout.
     */
    void animarReveal(int[] centroRevealAnim, final Runnable onFimAnim) {
        // Saved so the layer type changed below can be put back when the reveal ends.
        int layerTypeRootAntes = rfl.getLayerType();
        // Below KitKat the wrapper is drawn in software for the length of the reveal and restored
        // in onAnimationEnd.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Util.log("rfl.getLayerType(): " + Util.layerTypeToString(rfl.getLayerType()) + ", layerTypeRootAntes: " + Util.layerTypeToString(layerTypeRootAntes));
            rfl.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        int centroX = centroRevealAnim[0];
        int centroY = centroRevealAnim[1];
        // Radius reaches the farthest corner: for a 1080x1920 root and center (200, 1500) it is
        // hypot(880, 1500), about 1739, so the circle covers the whole view. It uses the current
        // size, so root must already be measured; at 0x0 the radius only reaches from the center
        // to the origin.
        float raio = (float) Math.hypot(
                Math.max(centroX, root.getWidth() - centroX),
                Math.max(centroY, root.getHeight() - centroY)
        );
        Animator animator = ViewAnimationUtils.createCircularReveal(
                root,
                centroX,
                centroY,
                0,
                raio
        );
        animator.setInterpolator(Util.accelerateDecelerateInterpolator);
        animator.setDuration(800L);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    Util.log("onAnimationEnd() rfl.getLayerType(): " + Util.layerTypeToString(rfl.getLayerType()) + ", layerTypeRootAntes: " + Util.layerTypeToString(layerTypeRootAntes));
                    rfl.setLayerType(layerTypeRootAntes, null);
                }
                // With the reveal done, root is moved straight into the global root and rfl is
                // dropped; destroy relies on rfl being null from here on.
                Util.removerViewFromParent(root);
                Util.aa().addViewAoRootGlobal(root);
                Util.removerViewFromParent(rfl);//// remove, nao sera mais utilizado
                rfl = null;
                // onFimAnim is dispatched only after root has finished laying out in its new
                // parent.
                Util.chamarOnFimLayout(root, new Util.OnViewListener() {
                    @Override
                    public void onView(View v) {
                        Util.dispatchRunnable(onFimAnim);
                    }
                });

            }
        });
        animator.start();
    }

    /**
     * Same steps as exibir in another order: the download starts first and the reveal runs while
     * it is in flight, the fake progress begins only after the reveal and layout, and a successful
     * download holds the full bar 5000 ms before removing the screen.
     */
    public void exibirOLD(final MetaInfoMusica metaInfoMusicaBaixar, final int[] centroRevealAnim, final Util.OnObjectListener<MusicaTiles> onFimDownloadListener) {
        Util.log("onView() root.getLayerType(): " + Util.layerTypeToString(root.getLayerType()));
        Util.aa().gerenciadorTiles.baixarTracksMusicaServidor(
                metaInfoMusicaBaixar,
                new Util.OnObjectListener<MusicaTiles>() {
                    @Override
                    public void onObject(MusicaTiles musicaTiles) {
                        Util.log("onObject() musicaTiles: " + musicaTiles);
                        if (musicaTiles != null) {
                            //// baixou a musica, antes de fechar a tela e remover a janelinha, animar o progresso até 100%
                            for (ValueAnimator animator : lAnims) {
                                Util.checkCancelAnim(animator);
                            }
                            lAnims.clear();
                            innerAnimarFakeProgressInicial(progress, 1, new Runnable() {
                                @Override
                                public void run() {
                                    Util.delay(5000L, new Runnable() {
                                        @Override
                                        public void run() {
                                            //// remover essa tela e a janelinha de baixando musica
                                            Util.aa().gl.removerTelaBaixandoMusica();
                                        }
                                    });
                                }
                            });
                        } else {
                            Toast.makeText(Util.aa(), "DEU ERRO, musicaTiles == null", Toast.LENGTH_LONG).show();
                            Util.aa().gl.removerTelaBaixandoMusica();
                        }

                    }
                }
        );
        int layerTypeRootAntes = rfl.getLayerType();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Util.log("rfl.getLayerType(): " + Util.layerTypeToString(rfl.getLayerType()) + ", layerTypeRootAntes: " + Util.layerTypeToString(layerTypeRootAntes));
            rfl.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        int centroX = centroRevealAnim[0];
        int centroY = centroRevealAnim[1];
        float raio = (float) Math.hypot(
                Math.max(centroX, root.getWidth() - centroX),
                Math.max(centroY, root.getHeight() - centroY)
        );
        Animator animator = ViewAnimationUtils.createCircularReveal(
                root,
                centroX,
                centroY,
                0,
                raio
        );
        animator.setInterpolator(Util.accelerateDecelerateInterpolator);
        animator.setDuration(800L);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    Util.log("onAnimationEnd() rfl.getLayerType(): " + Util.layerTypeToString(rfl.getLayerType()) + ", layerTypeRootAntes: " + Util.layerTypeToString(layerTypeRootAntes));
                    rfl.setLayerType(layerTypeRootAntes, null);
                }
                Util.removerViewFromParent(root);
                Util.aa().addViewAoRootGlobal(root);
                Util.removerViewFromParent(rfl);//// remove, nao sera mais utilizado
                rfl = null;
                Util.chamarOnFimLayout(root, new Util.OnViewListener() {
                    @Override
                    public void onView(View v) {
                        new Random();
                        // Same two random steps as exibir, except the second step ends with an
                        // empty runnable.
                        innerAnimarFakeProgressInicial(0, Util.randomFloat(0, 0.4f), new Runnable() {
                            @Override
                            public void run() {
                                innerAnimarFakeProgressInicial(progress, Util.randomFloat(progress, progress + 0.5f), new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                });
                            }
                        });

                    }
                });

            }
        });
        animator.start();
    }

    /**
     * Maps the fraction to the bar's integer range by truncation: with a max of 100, 0.357 becomes
     * 35.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        pb.setProgress((int) (progress * pb.getMax()));
    }

    /**
     * Animates the bar from progressFrom to progressTo in 1000 ms and runs onFim only if the
     * animator ended without being cancelled.
     */
    void innerAnimarFakeProgressInicial(float progressFrom, float progressTo, final Runnable onFim) {
        Util.log("innerAnimarFakeProgressInicial(), progressFrom: " + progressFrom + ", progressTo: " + progressTo);
        ValueAnimator animator = ValueAnimator.ofFloat(progressFrom, progressTo).setDuration(1000L);
        // Registered before starting so a cancel from the download listener reaches it even
        // mid-run.
        lAnims.add(animator);
        animator.setInterpolator(Util.decelerateInterpolatorPlus);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Per-animator flag: Android calls onAnimationEnd after onAnimationCancel, so without
            // it a cancelled step would still run onFim.
            boolean cancelado;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelado = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Util.log("onAnimationEnd()");
                if (cancelado) {
                    return;
                }
                Util.dispatchRunnable(onFim);
            }
        });
        animator.start();
    }
}
