package com.obvavo.app.view.viewgroupsoverlap;

import android.content.Context;
import android.widget.TextView;

/**
 * TextView that never asks for an offscreen layer when its alpha changes.
 */
public class TextViewNoHasOverlap extends TextView {

    public TextViewNoHasOverlap(Context context) {
        super(context);
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }
}
