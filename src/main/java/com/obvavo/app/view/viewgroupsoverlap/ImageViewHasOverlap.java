/*
 * Image view whose hasOverlappingRendering answer comes from a public field the owner sets, false
 * by default. It also holds the public crop fields usarMatricCrop and matrixCrop, which this class
 * does not apply itself.
 */
package com.obvavo.app.view.viewgroupsoverlap;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewHasOverlap extends ImageView {

    public enum MatrixCrop{
        LEFT_CROP,
        TOP_CROP,
        RIGHT_CROP,
        BOTTOM_CROP
    }

    public boolean hasOverlappingRendering = false;
    public boolean usarMatricCrop=false;
    public MatrixCrop matrixCrop = MatrixCrop.RIGHT_CROP;

    public ImageViewHasOverlap(Context context) {
        super(context);

    }

    public ImageViewHasOverlap(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public ImageViewHasOverlap(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


    }



    /**
     * Returning false lets the framework apply alpha without an offscreen layer.
     */
    @Override
    public boolean hasOverlappingRendering() {
        return hasOverlappingRendering;
    }
}
