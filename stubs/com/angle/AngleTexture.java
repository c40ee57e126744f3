// Stand-in for the com.angle engine, which can't be had: only the members this game calls.
package com.angle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

/** A texture from a drawable resource (0 for none); mHWTextureID stays negative until linked. */
public class AngleTexture {
	private static int sLastId;
	public int mHWTextureID = -1;
	protected final AngleTextureEngine mEngine;
	private final int mResourceId;

	public AngleTexture(AngleTextureEngine engine, int resourceId) {
		mEngine = engine;
		mResourceId = resourceId;
	}

	protected Bitmap create() {
		return mResourceId == 0 ? null : BitmapFactory.decodeResource(mEngine.mContext.getResources(), mResourceId);
	}

	/** Takes a GL name (one of its own where the GL gives none) and uploads the bitmap. */
	public void linkToGL(GL10 gl) {
		int[] ids = new int[1];
		gl.glGenTextures(1, ids, 0);
		mHWTextureID = ids[0] > 0 ? ids[0] : ++sLastId;
		Bitmap bitmap = create();
		if (bitmap != null) {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, mHWTextureID);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			bitmap.recycle();
		}
	}
}
