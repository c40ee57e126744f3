/*
 * Shows a modal dialog over the whole screen, with a title, a message and one or two buttons. It
 * draws a fading backdrop and a frame made from crop rectangles in Game.mUITexture. Call setData
 * before showing it: setData fills the texts, chooses a width and sets a y value that makes the
 * next draw centre the box vertically. Adding the dialog marks it as its parent's modal object.
 * Pressing a button removes it from m_parent and then calls the matching listener. While visible
 * it takes every touch, and dragging moves it vertically.
 */
package com.obnevo.sudoku;

import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;

import com.angle.AngleObject;
import com.angle.AngleString;
import com.angle.AngleSurfaceView;

import javax.microedition.khronos.opengles.GL10;

public class Dialog extends ScreenObject implements IPressButton { 
	static Dialog mInstance;
	DialogInterface.OnClickListener negativeListener;
	DialogInterface.OnClickListener positiveListener;
	Context mContext;
	AngleSurfaceView mGLSurfaceView;
	AngleObject m_parent;
	boolean isVisible = false;
	int percent = 50;
	/**
	 * Crop rectangles (x, y, width, height) in the UI texture, passed to G.draw for the corners,
	 * edges, fill and backdrop.
	 */
	int[] left_top_c = {866, 586, 18, -18};
	int[] right_top_c = {885, 586, 18, -18};
	int[] left_bot_c = {866, 606, 18, -18};
	int[] right_bot_c = {885, 606, 18, -18};
	int[] top_line = {883, 586, 1, -18};
	int[] bot_line = {883, 606, 1, -18};
	int[] bg_line = {864, 767, 1, -199};
	int[] left_line = {866, 586, 4, -1};
	int[] right_line = {897, 586, 6, -1};
	int[] bg = {866, 621, 5, -5};
	AngleString aTitle, aMessage;
	private SButton positiveButton, negativeButton;
	int cornerWidth = 18;
	public Dialog(AngleSurfaceView glSurfaceView, Context context, AngleObject parent) {
		mContext = context;
		mGLSurfaceView = glSurfaceView;
		m_parent = parent;
		aMessage = new AngleString(Game.mainFont, "", 0, 0, 0);
		aMessage.color(0.0f, 0.2f, 0.5f, 1.0f);
		aTitle = new AngleString(Game.mainFont, "", 0, 0, 0);
		aTitle.color(1.0f, 1.0f, 1.0f, 1.0f);
		width = AngleSurfaceView.roWidth * 0.8f;
		height = 300;
		positiveButton = new SButton(0, 0, "Да", this, true, 5, 1.0f, Game.mainFont, false);
		negativeButton = new SButton(0, 1, "Нет", this, true, 5, 1.0f, Game.mainFont, false);
		positiveButton.x = x + 30;
		positiveButton.y = y + height - 80;
		negativeButton.x = x + width - 180;
		negativeButton.y = y + height - 80;
		addObject(positiveButton);
		addObject(negativeButton);
	}
	float fadeAlpha = 0.0f;
	@Override
	public void draw(GL10 gl) {
		if(!(!isVisible || width == 0)) {
			// Centres the box horizontally, rounding by adding 0.5, e.g. roWidth 480 and width 384
			// give 240 - 192 + 0.5 = 48.5, so x is 48.
			x = (int)(AngleSurfaceView.roWidth / 2.0f - width / 2 + 0.5f);
			
			if(aMessage.mFont.mTexture.mHWTextureID < 0)
				aMessage.mFont.mTexture.linkToGL(gl);
			// Height is recomputed every frame from the current text heights, so a new message
			// resizes the box.
			height = aMessage.getHeight() + aTitle.getHeight() * 2 + 10 + positiveButton.height / 2.0f;
			// -9999 is the value setData stores; it centres the box on the next frame and then
			// clamps y to 0 or more, so later drags keep their position.
			if(y == -9999) {
				
				y = (int)(AngleSurfaceView.roHeight / 2.0f - height / 2 + 0.5f);
			y = y < 0 ? 0 : y;
			}
			// The 5x5 backdrop crop is stretched over the whole screen with linear filtering at
			// fadeAlpha. Nearest filtering is then restored so the frame pieces draw crisply.
			G.bindTexture(Game.mUITexture, gl, GL10.GL_NEAREST);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
					GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
					GL10.GL_LINEAR);
			gl.glColor4f(1.0f, 1.0f, 1.0f, fadeAlpha);
			G.draw(gl, bg, 0, 0, AngleSurfaceView.roWidth, AngleSurfaceView.roHeight);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
					GL10.GL_NEAREST);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
					GL10.GL_NEAREST);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			G.draw(gl, left_top_c, x, y, cornerWidth, cornerWidth);
			G.draw(gl, right_top_c, x + width - cornerWidth, y, cornerWidth, cornerWidth);
			G.draw(gl, left_bot_c, x, y + height - cornerWidth, cornerWidth, cornerWidth);
			G.draw(gl, right_bot_c, x + width - cornerWidth, y + height - cornerWidth, cornerWidth, cornerWidth);
			G.draw(gl, top_line, x + cornerWidth, y, width - cornerWidth * 2, cornerWidth);
			G.draw(gl, bot_line, x + cornerWidth, y + height - cornerWidth, width - cornerWidth * 2, cornerWidth);
			
			G.draw(gl, left_line, x, y + cornerWidth - 1, left_line[2], height - cornerWidth * 2 + 2);
			G.draw(gl, right_line, x + width - right_line[2], y + cornerWidth, right_line[2], height - cornerWidth * 2 + 2);
			G.draw(gl, bg_line, x + 4, y + cornerWidth, width - right_line[2] - left_line[2], height - cornerWidth * 2 + 1);
			aTitle.mPosition.mX = x + cornerWidth;
			// The title is drawn twice: first in translucent black as a shadow, then 2 px up and
			// left in white.
			aTitle.mPosition.mY = y + aTitle.getHeight() + 10;
			aTitle.color(0, 0, 0, 0.6f);
			aTitle.draw(gl);
			aTitle.mPosition.mX = aTitle.mPosition.mX - 2;
			aTitle.mPosition.mY = aTitle.mPosition.mY - 2;
			aTitle.color(1, 1, 1, 1);
			aTitle.draw(gl);
			aMessage.mPosition.mX = x + cornerWidth;
			aMessage.mPosition.mY = y + aTitle.getHeight() * 2 + aMessage.mFont.mHeight;
			aMessage.color(0.0f, 0.2f, 0.3f, 1.0f);
			aMessage.draw(gl);
			doDraw = false;
			super.draw(gl);
		}
	}
	private float mSavedPos, mSavedY;
	@Override
	public float getWidth() {
		// Reports the full screen size rather than the box size.
		return AngleSurfaceView.roWidth;
	}
	@Override
	public float getHeight() {
		return  AngleSurfaceView.roHeight;
	}
	@Override
	public void added() {
		// added and onDie set and clear the parent's modal reference, paired with isVisible.
		getParent().modal = this;
		isVisible = true;
		fadeAlpha = 0.0f;
		super.added();
	}
	@Override
	public void onDie() {
		isVisible = false;
		getParent().modal = null;
		super.onDie();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(!isVisible)
			return false;
		if(!super.onTouchEvent(event)) {
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				// On a touch the buttons don't consume, ACTION_DOWN records the finger and box
				// positions. ACTION_MOVE shifts y by the finger's travel, clamped between -height
				// and roHeight.
				mSavedY = event.getY();
				mSavedPos = y;
			}
			else if(event.getAction() == MotionEvent.ACTION_MOVE) {
				y = mSavedPos + event.getY() - mSavedY;
				y = y < -height ? -height : y;
				y = y > AngleSurfaceView.roHeight ? AngleSurfaceView.roHeight : y;
			}
		}
		
		// Returns true whenever the dialog is visible, so touches never reach anything behind it.
		return true;
	}
	public static void init(AngleSurfaceView glSurfaceView, Context context, AngleObject parent)
	{
		mInstance = new Dialog(glSurfaceView, context, parent);
	}
	public static void setPercent(int pcnt, String m) {
		if(mInstance != null)
		{
			mInstance.aMessage.set(m);
			mInstance.percent = pcnt;
			mInstance.doDraw = true;
		}
		
	}
	@Override
	public void step(float deltaTime) {
		// Raises the backdrop alpha by 0.1 per step, reaching full opacity after about ten steps.
		if(fadeAlpha < 1.0f) {
			fadeAlpha = fadeAlpha + 0.1f;
			doDraw = true;
		}
		// A null parent means setData removed the negative button, so the lone positive button is
		// centred. Otherwise the buttons sit a quarter of the width either side of centre, pulled
		// back inside the frame if they overflow.
		if(negativeButton.mParent == null) {
			positiveButton.x = x + width / 2 - positiveButton.width / 2.0f;
			positiveButton.y = y + height - 40;
		} else {
			positiveButton.x = x + width / 2 - width / 4 - positiveButton.width;
			positiveButton.y = y + height - 40;
			negativeButton.x = x + width / 2 + width / 4;
			negativeButton.y = y + height - 40;
			
			if(positiveButton.x < x) {
				positiveButton.x = x + 8;
			}
			if(negativeButton.x + negativeButton.width > x + width) {
				negativeButton.x = x + width - negativeButton.width - 4;
			}
		}
		super.step(deltaTime);
	}
	@Override
	public void itemPressed(int code, SButton sender) {
		// The dialog removes itself before the listener runs. Each listener gets a null dialog and
		// 0 or 1 as its which argument.
		m_parent.removeObject(this);
		switch(code) {
			case 0: if(positiveListener != null)
				positiveListener.onClick(null, 0);
			break;
			case 1: if(negativeListener != null)
				negativeListener.onClick(null, 1);
			break;
		}
	}
	public void setData(String aTitle, String aMessage, String positiveText, String negativeText, 
			DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener) {
		this.positiveListener = positiveListener;
		this.negativeListener = negativeListener;
		positiveButton.aText.set(positiveText);
		// A null negativeText gives a single-button dialog. Otherwise the button is re-added if an
		// earlier call removed it.
		if(negativeText != null) {
			if(negativeButton.mParent == null)
				addObject(negativeButton);
			negativeButton.aText.set(negativeText);
		} else {
			removeObject(negativeButton);
		}
		// Width defaults to 80% of the screen, or 310 on a 320-wide screen, and is capped at 500.
		// For example, roWidth 800 gives 640, which becomes 500.
		if(width == 0) {
			width = AngleSurfaceView.roWidth * 0.8f;
			if(AngleSurfaceView.roWidth == 320)
				width = 310;
		}
		if(width > 500)
			width = 500;
		y = -9999;
		// The message wraps at the box width minus four corner widths, e.g. 500 - 72 = 428.
		this.aMessage.mDisplayWidth = (int) (width - cornerWidth * 4);
		this.aMessage.set(aMessage);
		this.aTitle.set(aTitle);
	}
}
