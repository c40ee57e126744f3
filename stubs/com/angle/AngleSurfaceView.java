// Stand-in for the com.angle engine, which can't be had: only the members this game calls.
package com.angle;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A GL view that is its own renderer: it sizes, steps and draws its UI and hands it the touches.
 * Frames, touches and keys run one at a time under mLock.
 */
public class AngleSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {
	/** Surface size in pixels, and that size against a 1024-wide reference screen. */
	public static int roWidth, roHeight;
	public static float rScaleX, rScaleY;

	final Object mLock = new Object();
	AngleUI mUI;
	private final AngleTextureEngine mTextureEngine;
	private long mLastFrame;

	public AngleSurfaceView(Context context) {
		super(context);
		mTextureEngine = new AngleTextureEngine(context);
		setRenderer(this);
	}

	public void setUI(AngleUI ui) {
		mUI = ui;
	}

	public AngleTextureEngine getTextureEngine() {
		return mTextureEngine;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		synchronized (mLock) {
			roWidth = width;
			roHeight = height;
			rScaleX = rScaleY = width / 1024f;
			gl.glViewport(0, 0, width, height);
			if (mUI != null)
				mUI.surfaceChanged();
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		synchronized (mLock) {
			long now = SystemClock.uptimeMillis();
			float seconds = mLastFrame == 0 ? 0 : (now - mLastFrame) / 1000f;
			mLastFrame = now;
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			if (mUI != null) {
				mUI.step(seconds);
				mUI.draw(gl);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		synchronized (mLock) {
			if (mUI != null)
				mUI.onTouchEvent(event);
		}
		return true;
	}
}
