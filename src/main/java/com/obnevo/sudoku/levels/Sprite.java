/*
 * A rectangle cut from its owner level's texture sheet, with frame animation, timed straight-line
 * moves, a tint and a clickable flag. The constructor splits the crop into rows times cols frame
 * rectangles, and draw hands the current frame's rectangle to G.draw along with the owner. step
 * advances a move first, otherwise the animation, and returns true when anything changed so the
 * owner redraws. cacheIdx is managed by BaseLevel.
 */
package com.obnevo.sudoku.levels;

import com.angle.AngleVector;
import com.obnevo.sudoku.G;
import com.obnevo.sudoku.util.ISpriteTouch;

import javax.microedition.khronos.opengles.GL10;

public class Sprite {
	public float x, y;
	public float w = 1.0f, h = 1.0f;

	public float shift_x, shift_y;
	public int id;
	BaseLevel owner;
	int cacheIdx;
	private boolean clickable = true;
	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}
	public void setBounds(float x, float y, float w, float h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}
	public Sprite clone(int _id) {
		return clone(_id, x, y);
	}
	public Sprite clone(int _id, float x, float y) {
		return clone(_id, x, y, true);
	}
	public Sprite clone(int _id, float x, float y, boolean clickable) {
		// Copies crop, sheet layout, size, tint and light mode; scale, shift, frame, animation,
		// touch listener and overlay flag start fresh.
		Sprite res = new Sprite(crop, name, rows, cols, w, h, _id, owner);
		res.setClickable(clickable);
		res.x = x; res.y = y;
		res.a = a;
		res.r = r; res.g = g; res.b = b;
		res.lightRender = lightRender;
		return res;
	}
	ISpriteTouch touchListener;
	
	public boolean onTouchEvent(int action, float x, float y, float pressure, float area, int ID) {
		// The listener also receives the ACTION_DOWN point stored by the owner.
		if (touchListener != null) return touchListener.onTouchEvent(action, x, y, owner.mClickPosition.mX, owner.mClickPosition.mY, ID, this);
		return false;
	}
	int[] crop = null;
	int[][] frame_crops;
	int cols, rows;
	int frame = 0;
	public void setFrame(int i) {
		frame = i; 
		// Setting the end frame as well leaves step with no animation to run.
		mAnimEndFrame = i;
	}
	int mAnimStartFrame;
	int mAnimEndFrame;
	float mTimeLeft;
	float mTimePerFrame;
	public void animate(int from, int to, float desyncTime) {
		mAnimStartFrame = from;
		mAnimEndFrame = to;
		// desyncTime is both the seconds per frame and the delay before the first change.
		mTimeLeft = mTimePerFrame = desyncTime;
		frame = from;
	}
	boolean lightRender = false;
	float r = 1.0f;
	float g = 1.0f;
	float b = 1.0f;
	float a = 1.0f;

	String name;

	public void setClickable(boolean c) {
		clickable = c;
	}
	public boolean isClickable() {
		return clickable;
	}
	public boolean isBuzzy() {
		return moveTo || frame != mAnimEndFrame;
	}
	public Sprite(int[] crop, String name, int rows, int cols, float w, float h, int id, BaseLevel owner) {
		this.crop = crop;
		this.name = name;
		this.rows = rows;
		this.cols = cols;
		this.id = id;
		this.owner = owner;
		this.w = w; this.h = h;
		// width is integer division and height is negative. For example crop {0,0,64,32} with 2
		// cols and 2 rows gives width 32 and height -16, so frame 0 is {0,16,32,16} and frame 2 is
		// {0,0,32,16}.
		float width = crop[2] / cols;
		float height = -crop[3] / rows;
		// one crop rectangle per animation frame, rows counted from the top of the crop
		frame_crops = new int[rows * cols][4];
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < cols; x++) {
				frame_crops[y * cols + x] = new int[] { 
						crop[0] + x * (int)width, crop[1] + crop[3] + (y + 1) * (int) height, (int)width, (int)-height };
			}
		}
	}
	public void draw(GL10 gl) {
		if (lightRender) {
			// Switches to premultiplied-style blending for this sprite, and the block below
			// restores the normal alpha blend.
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}
		gl.glColor4f(r, g, b, a);

		try {
			// An exception is printed rather than thrown, so the remaining sprites still draw.
			G.draw(gl, owner, frame_crops[frame], x + shift_x, y + shift_y, w, h);
		} catch (Exception e) {
				e.printStackTrace();
		}
		if (lightRender) {
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}
	}
	float t;
	
	AngleVector moveToPos = new AngleVector();
	AngleVector moveFromPos = new AngleVector();
	float moveTime = 0.0f;
	boolean moveTo = false;
	public float scale = 1.0f;

	public boolean step(float time) {
		if (moveTo) {
			t -= time;
			if (t <= 0) {
				x = moveToPos.mX;
				y = moveToPos.mY;
				moveTo = false;
				return true;
			}
			// Linear interpolation; for example a move from 0 to 10 over 2 s with t=1.5 left is at
			// 0 + 10 * 0.25 = 2.5.
			x = moveFromPos.mX + (moveToPos.mX - moveFromPos.mX) * (1.0f - t / moveTime);
			y = moveFromPos.mY + (moveToPos.mY - moveFromPos.mY) * (1.0f - t / moveTime);
			return true;
		}
		if (frame != mAnimEndFrame) {
			mTimeLeft -= time;
			if (mTimeLeft <= 0.0f) {
				// At most one frame per step, whatever the elapsed time. Reaching the sheet end or
				// frame 0 snaps to the end frame.
				if (mAnimStartFrame > mAnimEndFrame) frame -= 1; else frame += 1;
				mTimeLeft = mTimePerFrame;
				if (frame == rows * cols || frame == 0 || frame == mAnimEndFrame) frame = mAnimEndFrame;
				return true;
			}
		}
		return false;
	}
	public void moveTo(float x, float y, float sec) {
		moveTo = true;
		moveToPos.set(x, y);
		moveFromPos.set(this.x, this.y);
		// A time of 0 makes the next step land on the target at once.
		moveTime = sec;
		t = sec;
	}
	public void color(float r, float g, float b, float a) {
		this.r = r; this.g = g; this.b = b; this.a = a;
	}
	@Override
	public String toString() {
		return name;
	}
	public void setTouchListener(ISpriteTouch touchListener) {
		this.touchListener = touchListener;
	}

	/**
	 * Read by BaseLevel's hit tests to switch to parent-shifted, scaled coordinates.
	 */
	boolean isOverlay = false;
}
