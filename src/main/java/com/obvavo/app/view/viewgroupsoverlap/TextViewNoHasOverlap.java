package com.obvavo.app.view.viewgroupsoverlap;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that never asks for an offscreen layer when its alpha changes.
 */
public class TextViewNoHasOverlap extends TextView {

    public TextViewNoHasOverlap(Context context) {
        super(context);
    }

    public TextViewNoHasOverlap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewNoHasOverlap(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }
}
