/*
 * Keeps a list of views that sit directly in a shared container but act as one group, placed as a
 * contiguous run starting at idxVVG. Add, remove and reorder calls change the list and the
 * container together. gerarViewGroupReal can move the whole run into a temporary FrameLayout at
 * idxVVG, and restaurarVirtualViewGroup puts each view back; isInRealViewGroup and lastPairVVGR
 * record which state holds.
 */
package com.obvavo.app;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obvavo.app.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VirtualViewGroup {

    public ViewGroup container;
    public int idxVVG;
    public String nome;
    public boolean isInRealViewGroup;
    /**
     * The wrapper, plus the container indexes the views had before being moved into it; null
     * whenever the views are not wrapped.
     */
    public Pair<FrameLayout, int[]> lastPairVVGR;
    /**
     * Each view's visibility from just before the last setarVisibilidade; entries stay after
     * restoring.
     */
    HashMap<View, Integer> lastVisibilityViews = new HashMap<>();
    public int visibilidade = View.VISIBLE;
    int MAX_SIZE_TAG = 30;

    public List<View> views = new ArrayList<>();

    public VirtualViewGroup(ViewGroup container, int idxVVG, String nome) {
        this.container = container;
        this.idxVVG = idxVVG;
        this.nome = nome;
    }

    public void addView(View child) {
        addView(child, -1);
    }

    public void addView(View child, int idx) {
        if (child == null) {
            Util.printStackTrace();
        }
        if (isInRealViewGroup) {
            Util.printStackTrace();
        }
        printDebugHierarchy();
        if (views.contains(child)) {
            throw new RuntimeException("View já foi adicionada a este virtual viewgruop, v: " + Util.getResourceName(child) + ", nome: " + this.nome);
        }
        // With no index given, a view joins the end of the run: the first goes to idxVVG (e.g. 3),
        // later ones right after the group's last view (4, 5, ...). An explicit idx is the
        // position to insert after, so the view lands at idx + 1.
        if (idx == -1) {
            if (views.isEmpty()) {
                idx = idxVVG - 1;////para inserir a view no index desse vvg
            } else {
                idx = container.indexOfChild(views.get(views.size() - 1));
            }
        }//// se for != -1 usa o próprio.
        views.add(child);
        // While wrapped, the view goes to the end of the wrapper and no container index applies.
        if (isInRealViewGroup) {
            lastPairVVGR.first.addView(child);
        } else {
            container.addView(child, idx + 1);
        }
        printDebugHierarchy();
    }

    public void bringChildToFront(View child) {
        if (child == null) {
            Util.printStackTrace();

        } else {
            if (isInRealViewGroup) {
                Util.printStackTrace();
            }
            printDebugHierarchy();

            // Removing and then adding without an index puts the view last in the list and right
            // after the group's other views in the container.
            removeView(child);
            addView(child);
        }
    }

    public int getChildCount() {
        return views.size();
    }

    public View getChildAt(int idx) {
        return views.get(idx);
    }

    public void removeView(View child) {
        printDebugHierarchy();
        // A view that is not in this group throws instead of being skipped.
        if (!views.remove(child)) {
            throw new RuntimeException("View " + Util.getResourceName(child) + " nao pertence a este virtual viewgroup nome: " + nome);
        }
        container.removeView(child);
        printDebugHierarchy();
    }

    public void onDestroy() {
        views.clear();
    }

    public void printDebugHierarchy() {
    }

    public void aplicarAcaoViews(IAcao acao) {
        for (View view : views) {
            // Stops at the first view whose action returns false; later views are not visited.
            if (!acao.onAcao(view)) {
                break;
            }
        }
    }

    interface IAcao {
        boolean onAcao(View v);
    }

    public void setarVisibilidade(final int visibility) {
        this.visibilidade = visibility;
        aplicarAcaoViews(new IAcao() {
            @Override
            public boolean onAcao(View view) {
                // Saves the state before overwriting it; after two calls the saved value is the
                // first one applied, so VISIBLE, then GONE, then INVISIBLE restores to GONE.
                lastVisibilityViews.put(view, view.getVisibility());
                view.setVisibility(visibility);
                return true;
            }
        });
    }

    public void restaurarVisibilidade() {
        this.visibilidade = View.VISIBLE;
        aplicarAcaoViews(new IAcao() {
            Integer l = null;

            @Override
            public boolean onAcao(View view) {
                Integer visibilidadeAnterior = lastVisibilityViews.get(view);
                // Views with no saved state, such as ones added after setarVisibilidade, keep
                // their current visibility.
                if (visibilidadeAnterior != null) {
                    view.setVisibility(visibilidadeAnterior);
                }
                return true;
            }
        });
    }

    public Pair<FrameLayout, int[]> gerarViewGroupReal() {
        // A second call while wrapped returns the same pair rather than nesting another wrapper.
        if (isInRealViewGroup) {
            return lastPairVVGR;
        }
        isInRealViewGroup = true;
        printDebugHierarchy();

        FrameLayout vgFake = new FrameLayout(this.container.getContext());
        vgFake.setOnHierarchyChangeListener(Util.aa().gl.hierarchyListener);
        vgFake.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        int u;
        // All indexes are read before any view moves, so they hold the original positions in the
        // container.
        int[] indexes = new int[views.size()];
        for (u = 0; u < views.size(); u++) {
            indexes[u] = container.indexOfChild(views.get(u));
        }
        for (u = 0; u < views.size(); u++) {
            View v = views.get(u);
            container.removeView(v);
            vgFake.addView(v);
        }
        // The wrapper takes idxVVG, the slot where the group's first view would go.
        container.addView(vgFake, idxVVG);
        printDebugHierarchy();
        lastPairVVGR = new Pair<>(vgFake, indexes);
        return lastPairVVGR;
    }

    public void restaurarVirtualViewGroup() {
        if (!isInRealViewGroup) {
            return;
        }
        isInRealViewGroup = false;
        FrameLayout vgFake = lastPairVVGR.first;
        int[] indexes = lastPairVVGR.second;
        int u, i;
        printDebugHierarchy();
        // Puts each view back at its saved index, in list order, then removes the wrapper. Views
        // added while wrapped go right after the previous view of the group.
        for (u = 0; u < views.size(); u++) {
            View v = views.get(u);
            vgFake.removeView(v);
            i = u < indexes.length ? indexes[u] : (u == 0 ? idxVVG : container.indexOfChild(views.get(u - 1)) + 1);
            container.addView(v, i);
        }
        container.removeView(vgFake);
        printDebugHierarchy();
        lastPairVVGR = null;
    }

    public void postDelayed(Runnable r, int delay) {

    }

    public void clearAnimation() {
    }

}
