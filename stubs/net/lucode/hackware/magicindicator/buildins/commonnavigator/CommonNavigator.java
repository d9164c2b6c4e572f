// Replacement for the unserved library net.lucode.hackware.magicindicator (MagicIndicator),
// written from this project's callers; not the library's code.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrollable row of titles, one per page, with an indicator laid over the whole row. While the
 * pager scrolls, the titles blend between selected and normal, the indicator slides between
 * titles and the row scrolls to keep the current title in the middle.
 *
 * <p>Views: a HorizontalScrollView (id "scroll_view" of the app's resources, when it has one)
 * holding the title container (getTitleContainer) and the indicator's container.
 */
public class CommonNavigator extends FrameLayout {

    private final HorizontalScrollView scrollView;
    private final FrameLayout conteudo;
    private final LinearLayout titleContainer;
    private final FrameLayout indicatorContainer;

    private CommonNavigatorAdapter adapter;
    private IPagerIndicator indicator;
    private boolean indicatorOnTop;
    private final List<RectF> posicoes = new ArrayList<RectF>();
    private int currentIndex;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    public CommonNavigator(Context context) {
        super(context);
        scrollView = new HorizontalScrollView(context);
        int idScrollView = context.getResources().getIdentifier("scroll_view", "id", context.getPackageName());
        if (idScrollView != 0) scrollView.setId(idScrollView);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setFillViewport(true);
        addView(scrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        conteudo = new FrameLayout(context);
        scrollView.addView(conteudo, new HorizontalScrollView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        indicatorContainer = new FrameLayout(context);
    }

    /**
     * Takes effect when the adapter is set.
     */
    public void setIndicatorOnTop(boolean indicatorOnTop) {
        this.indicatorOnTop = indicatorOnTop;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        // Builds the views at once from this adapter; the library's adapter can also announce data
        // set changes that rebuild the row, which this stub's adapter cannot do.
        this.adapter = adapter;
        montar();
    }

    public LinearLayout getTitleContainer() {
        return titleContainer;
    }

    public int getLeftPadding() {
        return titleContainer.getPaddingLeft();
    }

    /**
     * Builds the titles and the indicator from the adapter. With the indicator on top it is drawn
     * over the titles, otherwise under them.
     */
    private void montar() {
        conteudo.removeAllViews();
        titleContainer.removeAllViews();
        indicatorContainer.removeAllViews();
        indicator = null;
        if (adapter == null) return;

        int n = adapter.getCount();
        for (int i = 0; i < n; i++) {
            IPagerTitleView titulo = adapter.getTitleView(getContext(), i);
            if (titulo instanceof View) {
                titleContainer.addView((View) titulo, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        indicator = adapter.getIndicator(getContext());
        if (indicator instanceof View) {
            indicatorContainer.addView((View) indicator, new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        LayoutParams lpTitulos = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LayoutParams lpIndicador = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (indicatorOnTop) {
            conteudo.addView(titleContainer, lpTitulos);
            conteudo.addView(indicatorContainer, lpIndicador);
        } else {
            conteudo.addView(indicatorContainer, lpIndicador);
            conteudo.addView(titleContainer, lpTitulos);
        }
        if (currentIndex >= n) currentIndex = Math.max(0, n - 1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        posicoes.clear();
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            View v = titleContainer.getChildAt(i);
            posicoes.add(new RectF(titleContainer.getLeft() + v.getLeft(), titleContainer.getTop() + v.getTop(),
                    titleContainer.getLeft() + v.getRight(), titleContainer.getTop() + v.getBottom()));
        }
        // The library hands the indicator its own position objects, which also carry each title's
        // content bounds; this stub passes plain RectF title bounds only.
        if (indicator != null) indicator.onPositionDataProvide(posicoes);
        // Titles and indicator show the current page as soon as their bounds are known.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE && !posicoes.isEmpty()) {
            onPageSelected(currentIndex);
            onPageScrolled(currentIndex, 0f, 0);
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int n = titleContainer.getChildCount();
        if (n == 0) return;
        for (int i = 0; i < n; i++) {
            View v = titleContainer.getChildAt(i);
            if (!(v instanceof IPagerTitleView)) continue;
            IPagerTitleView t = (IPagerTitleView) v;
            // Unlike the library, onLeave and onEnter here get no flag telling whether the scroll
            // goes left to right.
            if (i == position) {
                t.onLeave(i, n, positionOffset);
            } else if (i == position + 1) {
                t.onEnter(i, n, positionOffset);
            } else {
                t.onLeave(i, n, 1f);
            }
        }
        if (indicator != null) indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);

        if (position >= 0 && position < posicoes.size() && scrollView.getWidth() > 0) {
            RectF atual = posicoes.get(position);
            RectF prox = posicoes.get(Math.min(position + 1, posicoes.size() - 1));
            float centro = atual.centerX() + (prox.centerX() - atual.centerX()) * positionOffset;
            // The library also offers an adjust mode and a settable scroll pivot; here the row
            // always jumps, without animation, to put the title in the middle.
            scrollView.scrollTo(Math.round(centro - scrollView.getWidth() / 2f), 0);
        }
    }

    public void onPageSelected(int position) {
        currentIndex = position;
        int n = titleContainer.getChildCount();
        for (int i = 0; i < n; i++) {
            View v = titleContainer.getChildAt(i);
            if (!(v instanceof IPagerTitleView)) continue;
            if (i == position) {
                ((IPagerTitleView) v).onSelected(i, n);
            } else {
                ((IPagerTitleView) v).onDeselected(i, n);
            }
        }
    }

    public void onPageScrollStateChanged(int state) {
        scrollState = state;
    }
}
