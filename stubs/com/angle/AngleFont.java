// Stand-in for the com.angle engine, which can't be had: only the members this game calls.
package com.angle;

import android.graphics.Paint;
import android.graphics.Typeface;

/** A typeface at a size; strings are measured with it. Glyphs are not rendered to mTexture. */
public class AngleFont {
	public AngleTexture mTexture;
	/** Line height in pixels. */
	public int mHeight;
	final Paint mPaint = new Paint();

	public AngleFont(AngleSurfaceView view, float size, Typeface typeface) {
		mPaint.setTypeface(typeface);
		mPaint.setTextSize(size);
		mHeight = Math.round(size * 1.25f);
		mTexture = new AngleTexture(view.getTextureEngine(), 0);
	}
}
