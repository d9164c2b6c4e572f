/*
 * A Switch that, when a release or cancel leaves the checked state as it was, sets the state from
 * where the thumb sits on the track, without notifying the checked-change listener.
 */
package com.obvavo.app.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Switch;

public class SwitchScalable extends Switch {
  /**
   * Copy of the listener given to setOnCheckedChangeListener, kept so it can be removed and put
   * back around a silent setChecked.
   */
  OnCheckedChangeListener listener;

  public SwitchScalable(Context context) {
    super(context);
  }

  public SwitchScalable(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SwitchScalable(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
    super.setOnCheckedChangeListener(listener);
    this.listener = listener;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    boolean isSuccess;

    final int action = ev.getAction() & MotionEvent.ACTION_MASK;

    if (!isEnabled()) {
      return super.onTouchEvent(ev);
    }

    switch (action) {
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        boolean prevSelected = isChecked();

        isSuccess = super.onTouchEvent(ev);

        // Se o estado nao mudou, decide pela posicao do thumb sem notificar o listener
        if (prevSelected == isChecked()){
          Drawable thumbDrawable = getThumbDrawable();
          float thumbWidth = thumbDrawable.getBounds().width();
          float thumbCenter = thumbDrawable.getBounds().centerX();
          Drawable trackDrawable = getTrackDrawable();
          float thumbPos = thumbCenter-thumbWidth/2-trackDrawable.getBounds().left;
          // Distance the thumb can travel: the track width less one thumb width.
          float trackWidth = trackDrawable.getBounds().width()-thumbWidth;
          // Fraction of the travel, 0 at the left end. Example: a track 200 wide starting at 0 and
          // a thumb 80 wide centred at 110 give 70/120 ≈ 0.58, so the switch becomes checked.
          float thumbPos100 = thumbPos/trackWidth;
          // Copied to a local first, because setOnCheckedChangeListener(null) below also sets the
          // field to null through the override.
          final OnCheckedChangeListener listener = this.listener;
          setOnCheckedChangeListener(null);
          setChecked(thumbPos100>0.5f);
          setOnCheckedChangeListener(listener);
        }
        return isSuccess;
      default:
        break;

    }

    return super.onTouchEvent(ev);
  }
}
