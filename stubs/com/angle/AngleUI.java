// Stand-in for the com.angle engine, which can't be had: only the members this game calls.
package com.angle;

import android.view.KeyEvent;
import android.view.MotionEvent;

/** The root of the tree that an AngleSurfaceView shows. */
public class AngleUI extends AngleObject {
	public AngleUI(AngleActivity activity) {
	}

	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		return false;
	}
}
