/*
 * Static helpers for OpenGL ES drawing with the OES draw_texture extension. The caller binds a
 * texture, then sets a crop rectangle in it with specTexture, then draws that crop at a screen
 * position with glDrawTexfOES. Callers pass y measured down from the top of the screen; these
 * helpers convert it to GL's bottom-up axis by subtracting from roHeight. The level overloads turn
 * level units into pixels from the level's absolute width, its unit count and the parent's scale.
 */
package com.obnevo.sudoku;

import com.angle.AngleString;
import com.angle.AngleSurfaceView;
import com.angle.AngleTexture;
import com.obnevo.sudoku.levels.BaseLevel;
import com.obnevo.sudoku.levels.Sprite;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class G {
	private static int[] mTextureIV = new int[4];
	private static int[] mLowCrop = new int[4];
	public static void bindTexture(AngleTexture texture, GL10 g, int filter) {
		if(texture == null)
			return;
		// Calls linkToGL again and again until the texture has a positive hardware id.
		while(texture.mHWTextureID <= 0)
			texture.linkToGL(g);
		g.glBindTexture(GL10.GL_TEXTURE_2D, texture.mHWTextureID);
		g.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				filter);
		g.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				filter);
	}
	public static void specTexture(int[] crop, GL10 gl, boolean force)
	{
		if(crop == null)
			return;
		// In low-res mode, or when forced, every crop value is halved with integer division, e.g.
		// {866, 586, 18, -18} becomes {433, 293, 9, -9}.
		if(!Game.lowres && !force)
			((GL11)gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, crop, 0);
		else
		{
			mLowCrop[0] = crop[0] / 2;
			mLowCrop[1] = crop[1] / 2;
			mLowCrop[2] = crop[2] / 2;
			mLowCrop[3] = crop[3] / 2;
			((GL11)gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, mLowCrop, 0);
		}
	}
	public static void specTexture(int dx, int dy, int dw, int dh, GL10 gl)
	{
		mTextureIV[0] = dx;
		mTextureIV[1] = dy;
		mTextureIV[2] = dw;
		mTextureIV[3] = dh;
		((GL11)gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, mTextureIV, 0);
	}
	/**
	 * Unlike the crop overload, this one doesn't subtract h, so y is the rectangle's bottom edge
	 * in top-down coordinates.
	 */
	public static void draw(GL10 gl, float x, float y, float w, float h)
	{
		((GL11Ext)gl).glDrawTexfOES(x, AngleSurfaceView.roHeight - y,  0, w, h);
	}
	public static void draw(GL10 gl, int[] crop, float x, float y, float w, float h)
	{
		specTexture(crop, gl, false);
		((GL11Ext)gl).glDrawTexfOES(x, AngleSurfaceView.roHeight - y - h,  0, w, h);
	}

	public static void drawString(GL10 gl, AngleString str, float x, float y)
	{
		str.mPosition.set(x, y);
		str.draw(gl);
	}
	public static void draw(GL10 gl, BaseLevel lvl, int[] crop, float dx, float dy, float dw, float dh)
	{
		
		specTexture(crop, gl, lvl.renderLow);
		// For example, AbsoluteWidth 480, w 12 and scale 1 give 40 px per unit, so dx 2 lands 80
		// px right of the level origin.
		float pixelsPerUnit = (lvl.AbsoluteWidth() / (float)(lvl.w)) * lvl.mParent.scale;
		float x = lvl.x + lvl.mParent.x + dx * pixelsPerUnit;
		float y = lvl.y + lvl.mParent.y + dy * pixelsPerUnit;
		
		float w = dw * pixelsPerUnit;
		float h = dh * pixelsPerUnit;
		// Each size is at least 1 px, so a tiny scale never yields a zero-size draw.
		if(w < 1)
			w = 1;
		if(h < 1)
			h = 1;
		
		((GL11Ext)gl).glDrawTexfOES(x, AngleSurfaceView.roHeight - y -  h,  0, w, h);
	}
	/**
	 * Ignores the parent's offset and scale, and always uses the full-resolution crop.
	 */
	public static void drawOverlay(GL10 gl, BaseLevel lvl, int[] crop, float dx, float dy, float dw, float dh)
	{
		specTexture(crop, gl, false);
		float pixelsPerUnit = (lvl.AbsoluteWidth() / (float)(lvl.w));
		float x = lvl.x + dx * pixelsPerUnit;
		float y = lvl.y + dy * pixelsPerUnit;
		
		float w = dw * pixelsPerUnit;
		float h = dh * pixelsPerUnit;
		
		((GL11Ext)gl).glDrawTexfOES(x, AngleSurfaceView.roHeight - y - h,  0, w, h);
	}
	public static void drawText(GL10 gl, Sprite spr, AngleString aString, float dx, float dy, float z, BaseLevel lvl)
	{
		float pixelsPerUnit = (lvl.AbsoluteWidth() / (float)(lvl.w)) * lvl.mParent.scale;
		aString.mPosition.mX = lvl.x + lvl.mParent.x + spr.x * pixelsPerUnit + dx * pixelsPerUnit;
		aString.mPosition.mY = lvl.y + lvl.mParent.y + spr.y * pixelsPerUnit + dy * pixelsPerUnit;
		aString.mScale = lvl.mParent.scale * z;
		aString.draw(gl);
	}
	public static void drawText(GL10 gl, Sprite spr, AngleString aString, float z, BaseLevel lvl)
	{
		float pixelsPerUnit = (lvl.AbsoluteWidth() / (float)(lvl.w)) * lvl.mParent.scale;
		// Centres the text on the scaled sprite horizontally, and vertically by subtracting half
		// the string's height.
		aString.mPosition.mX = lvl.x + lvl.mParent.x + spr.x * pixelsPerUnit + (spr.w * spr.scale * pixelsPerUnit) / 2;
		aString.mPosition.mY = lvl.y + lvl.mParent.y + spr.y * pixelsPerUnit + (spr.h * spr.scale * pixelsPerUnit) / 2 - aString.getHeight() / 2;
		aString.mScale = lvl.mParent.scale * spr.scale * z;
		aString.draw(gl);
	}
}
