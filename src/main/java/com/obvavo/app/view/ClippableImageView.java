/*
 * An ImageView that clips its own drawing to a rectangle held in four float fields. The rectangle
 * is first set to cover the whole view, and callers can then narrow it horizontally; each change
 * triggers a redraw.
 */
package com.obvavo.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obvavo.app.util.Util;

public class ClippableImageView extends ImageView
{
	float left, top, right, bottom, offsetX,offsetY;
	
	public ClippableImageView(Context context)
	{
		super(context);
		init(null);
	}
	
	public ClippableImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(null);
	}

	public ClippableImageView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(null);

	}
	
	public ClippableImageView(Bitmap bm, Context context)
	{
		this(context);
		init(bm);
	}
	
	private void init(Bitmap bm)
	{
		if(bm!=null){
			setImageBitmap(bm);
			setBackground(null);
		}
		// The runnable sets the clip to the full view from getWidth and getHeight. Before it runs,
		// all four bounds are 0, so onDraw clips everything away.
		Util.chamarOnFimLayout(this, new Runnable() {
			@Override
			public void run() {
				left =   0;
				top =    0;
				right =  getWidth();
				bottom = getHeight();
			}
		});
	}

	@Deprecated
	public void setOffsetX(int offsetX)
	{
		this.offsetX = offsetX;
		invalidate();
	}
	
	public void setOffsetX(float left, float right)
	{
		this.left = left;
		this.right = right;
		invalidate();
	}

	@Override
	public boolean hasOverlappingRendering()
	{
		return false;
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		// Restrict drawing of this view to the current clip rectangle.
		if (!isInEditMode())
			canvas.clipRect(left,top,right,bottom);
		super.onDraw(canvas);
	}
}
