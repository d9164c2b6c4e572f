// Replacement for the unserved library io.codetail (CircularReveal), written from this project's
// callers; not the library's code.
package io.codetail.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Container for a view revealed with io.codetail.animation.ViewAnimationUtils. On the platform's
 * circular reveal (API 21+) no clipping by the parent is needed, so it is a plain FrameLayout.
 */
public class RevealFrameLayout extends FrameLayout {

    public RevealFrameLayout(Context context) {
        super(context);
    }
}
