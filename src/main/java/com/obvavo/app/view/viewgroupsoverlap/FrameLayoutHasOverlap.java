package com.obvavo.app.view.viewgroupsoverlap;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FrameLayoutHasOverlap extends FrameLayout {

    /**
     * False by default, so the framework applies alpha without an offscreen layer; set true when
     * the children overlap.
     */
    public boolean hasOverlappingRendering = false;

    public FrameLayoutHasOverlap(Context context) {
        super(context);
    }

    public FrameLayoutHasOverlap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean hasOverlappingRendering() {
        return hasOverlappingRendering;
    }
}
