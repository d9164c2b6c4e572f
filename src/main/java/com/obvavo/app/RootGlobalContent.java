/*
 * A FrameLayout, inflatable from XML, whose constructor calls an empty init hook.
 */
package com.obvavo.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RootGlobalContent extends FrameLayout {

    public RootGlobalContent(Context context, AttributeSet attrsSet) {
        super(context, attrsSet);

        init();
    }

    void init()
    {
    }
}
