/*
 * A MagicIndicator pager title that also swaps its background when its tab is selected or
 * deselected. Each setter stores the colour and builds its ColorDrawable once, so the selection
 * callbacks only pass a cached drawable to setBackground.
 */
package com.obvavo.app.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class ColorTransitionPagerTitleViewWithBg extends ColorTransitionPagerTitleView {
    public ColorTransitionPagerTitleViewWithBg(Context context)
    {
        super(context);
    }

    /**
     * Sentinel for no background: a setter given NONE stores a null drawable, so the matching
     * callback clears the background.
     */
    public final static int NONE = -1;

    int bgColorSelected   = NONE;
    int bgColorDeselected = NONE;

    ColorDrawable dbBgColorSelected;
    ColorDrawable dbBgColorDeselected;


    public int getBgColorSelected()
    {
        return bgColorSelected;
    }

    public void setBgColorSelected(int bgColorSelected)
    {
        this.bgColorSelected = bgColorSelected;
        this.dbBgColorSelected = bgColorSelected==NONE ? null : new ColorDrawable(bgColorSelected);
    }

    public int getBgColorDeselected()
    {
        return bgColorDeselected;
    }

    public void setBgColorDeselected(int bgColorDeselected)
    {
        this.bgColorDeselected = bgColorDeselected;
        this.dbBgColorDeselected = bgColorDeselected==NONE ? null : new ColorDrawable(bgColorDeselected);
    }

    @Override
    public void onSelected(int index, int totalCount)
    {
        // The parent's colour transition runs first. Until a setter has been called, the drawable
        // is null and the background is removed here.
        super.onSelected(index, totalCount);
        setBackground(dbBgColorSelected);
    }

    @Override
    public void onDeselected(int index, int totalCount)
    {
        super.onDeselected(index, totalCount);
        setBackground(dbBgColorDeselected);
    }
}
