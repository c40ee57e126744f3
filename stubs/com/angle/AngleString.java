// Stand-in for the com.angle engine, which can't be had: only the members this game calls.
package com.angle;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * A text in a font, wrapped at mDisplayWidth (when above 0) and measured with the font. Drawing
 * binds the font and sets the colour; the glyphs themselves are the renderer's, not rebuilt.
 */
public class AngleString {
	public AngleVector mPosition = new AngleVector();
	public AngleFont mFont;
	public String mString;
	public int mDisplayWidth;
	public float mAlpha = 1;
	public float mScale = 1;
	private float mRed = 1, mGreen = 1, mBlue = 1, mOpacity = 1;

	public AngleString(AngleFont font, String string, int x, int y, int align) {
		mFont = font;
		mPosition.set(x, y);
		set(string);
	}

	public void set(String string) {
		mString = string;
	}

	public void color(float r, float g, float b, float a) {
		mRed = r;
		mGreen = g;
		mBlue = b;
		mOpacity = a;
	}

	public void setScale(float scale) {
		mScale = scale;
	}

	private float measure(String text) {
		return mFont.mPaint.measureText(text) * mScale;
	}

	private List<String> lines() {
		List<String> lines = new ArrayList<String>();
		for (String paragraph : (mString == null ? "" : mString).split("\n")) {
			String line = "";
			for (String word : paragraph.split(" ")) {
				String longer = line.isEmpty() ? word : line + " " + word;
				if (mDisplayWidth > 0 && !line.isEmpty() && measure(longer) > mDisplayWidth) {
					lines.add(line);
					line = word;
				} else
					line = longer;
			}
			lines.add(line);
		}
		return lines;
	}

	public int getWidth() {
		float width = 0;
		for (String line : lines())
			width = Math.max(width, measure(line));
		return (int) Math.ceil(width);
	}

	public int getHeight() {
		return lines().size() * getLineHeight();
	}

	public int getLineHeight() {
		return Math.round(mFont.mHeight * mScale);
	}

	public void draw(GL10 gl) {
		if (mFont.mTexture.mHWTextureID <= 0)
			mFont.mTexture.linkToGL(gl);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mFont.mTexture.mHWTextureID);
		gl.glColor4f(mRed, mGreen, mBlue, mOpacity * mAlpha);
	}
}
