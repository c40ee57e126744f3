// Stand-in for the com.angle engine, which can't be had: only the members this game calls.
package com.angle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** A texture from an image file. */
public class AngleBitmapTexture extends AngleTexture {
	private final String mPath;

	public AngleBitmapTexture(AngleTextureEngine engine, String path) {
		super(engine, 0);
		mPath = path;
	}

	@Override
	protected Bitmap create() {
		return BitmapFactory.decodeFile(mPath);
	}
}
