// Replacement for the unserved library io.codetail (CircularReveal), written from this project's
// callers; not the library's code.
package io.codetail.animation;

import android.animation.Animator;
import android.view.View;

/**
 * Circular reveal, handed on to the platform's own (API 21+).
 */
public final class ViewAnimationUtils {

    private ViewAnimationUtils() {
    }

    public static Animator createCircularReveal(View view, int centerX, int centerY,
                                                float startRadius, float endRadius) {
        return android.view.ViewAnimationUtils.createCircularReveal(view, centerX, centerY,
                startRadius, endRadius);
    }
}
