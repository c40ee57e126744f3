// Stand-in for the com.angle engine, which can't be had: only the members this game calls.
package com.angle;

import android.app.Activity;
import android.view.KeyEvent;

/** An activity that shows an AngleSurfaceView and hands key events to its UI first. */
public class AngleActivity extends Activity {
	public AngleSurfaceView mGLSurfaceView;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (mGLSurfaceView != null && mGLSurfaceView.mUI != null) {
			synchronized (mGLSurfaceView.mLock) {
				if (mGLSurfaceView.mUI.dispatchKeyEvent(event))
					return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
