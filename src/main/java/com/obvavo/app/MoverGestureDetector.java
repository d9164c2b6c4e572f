/*
 * Follows single-pointer drags and passes the down, move and up events to an OnMoveListener. The
 * value onDown returns decides whether the rest of the gesture is followed: moves and the up event
 * reach the listener only after onDown returned true. A second pointer cancels the gesture.
 * Between moves the last touch position is kept so that each move's offset can be stored.
 */
package com.obvavo.app;

import android.view.MotionEvent;

public class MoverGestureDetector {
	private float ultToqueX, ultToqueY;
	private float deltaX;
	private float deltaY;
	/**
	 * True only while a gesture accepted by onDown is in progress. It is cleared on up and
	 * whenever more than one pointer is seen.
	 */
	private boolean resOnDown = false;

	public interface OnMoveListener {
		public boolean onDown(MotionEvent event);

		public boolean onMove(MotionEvent event);

		public boolean onUp(MotionEvent event);
	}

	public MoverGestureDetector(OnMoveListener listener) {
		this.listener = listener;
		deltaX = 0;
		deltaY = 0;
	}

	private OnMoveListener listener;

	public boolean onTouchEvent(MotionEvent event) {

		// Só queremos trabalhar "detectar o arrastamento" com 1 ponteiro, vamos
		// ignorar caso haja mais ponteiros
		// pois fatalmente serão eventos de pinça ou 2dedos juntinhos pra zoom
		if (event.getPointerCount() > 1) {
			resOnDown = false;
			return false;
		}

		int action = event.getAction() & MotionEvent.ACTION_MASK;

		if (action == MotionEvent.ACTION_DOWN) {
			ultToqueX = event.getX();
			ultToqueY = event.getY();
			resOnDown = listener.onDown(event);
			return resOnDown;

		} else if (action == MotionEvent.ACTION_MOVE) {
			if (resOnDown) {
				// Offset from the previous event only, not from the first touch: for example, a
				// last x of 100 and a new x of 112 give deltaX = 12.
				deltaX = event.getX() - ultToqueX;
				deltaY = event.getY() - ultToqueY;

				ultToqueX = event.getX();
				ultToqueY = event.getY();

				return listener.onMove(event);
			} else
				return false;

		} else if (action == MotionEvent.ACTION_UP && resOnDown) {
			resOnDown = false;
			return listener.onUp(event);
		}
		return false;
	}
}
