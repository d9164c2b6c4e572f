// Replacement for the unserved library com.viewpagerindicator (ViewPagerIndicator), written from
// this project's callers for the androidx ViewPager; not the library's code.
package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A scrollable row of tabs titled by the pager adapter's getPageTitle. Tapping a tab opens its
 * page; the tab of the current page is selected (setSelected) and scrolled into the middle.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private final LinearLayout llTabs;
    private ViewPager viewPager;
    private int selecionada = -1;

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        llTabs = new LinearLayout(context);
        llTabs.setOrientation(LinearLayout.HORIZONTAL);
        addView(llTabs, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Unlike the library, which throws IllegalStateException for a pager without an adapter and
     * returns early when given the pager it already has, this stub registers again and rebuilds
     * the tabs on every call, showing no tabs without an adapter.
     */
    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) this.viewPager.removeOnPageChangeListener(this);
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        montarTabs();
    }

    private void montarTabs() {
        llTabs.removeAllViews();
        selecionada = -1;
        PagerAdapter adapter = viewPager.getAdapter();
        int n = adapter == null ? 0 : adapter.getCount();
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < n; i++) {
            final int idx = i;
            TextView tab = new TextView(getContext());
            CharSequence titulo = adapter.getPageTitle(i);
            tab.setText(titulo != null ? titulo : "");
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, 0, pad, 0);
            tab.setFocusable(true);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(idx);
                }
            });
            llTabs.addView(tab, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (n > 0) selecionarTab(viewPager.getCurrentItem());
    }

    /**
     * Opens page idx and selects its tab.
     */
    public void setCurrentItem(int idx) {
        if (viewPager == null) return;
        viewPager.setCurrentItem(idx);
        selecionarTab(idx);
    }

    private void selecionarTab(int idx) {
        if (idx < 0 || idx >= llTabs.getChildCount()) return;
        selecionada = idx;
        for (int i = 0; i < llTabs.getChildCount(); i++) {
            llTabs.getChildAt(i).setSelected(i == idx);
        }
        final View tab = llTabs.getChildAt(idx);
        // After layout, so the tab's position is known.
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
        });
    }

    /**
     * Empty here; the library passes this and onPageScrollStateChanged on to a listener set
     * through setOnPageChangeListener, which this stub does not offer.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (position != selecionada) selecionarTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
