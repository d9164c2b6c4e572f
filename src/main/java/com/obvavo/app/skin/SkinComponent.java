/*
 * Base for skin parts, giving them a drawable loader in which the resource id -1 means no drawable
 * and returns null.
 */
package com.obvavo.app.skin;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public abstract class SkinComponent {

    public Drawable loadDrawable(Context ctx, int resDwbId) {
        return resDwbId != -1 ?
                ContextCompat.getDrawable(ctx, resDwbId)
                : null;
    }

}
