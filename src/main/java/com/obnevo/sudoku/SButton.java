/*
 * Touchable sprite or text button drawn from the shared UI texture. A touch down inside makes it
 * grow toward 1.1 scale. Releasing inside calls the listener with the button id, unless the
 * previous release was under 100 ms ago, a fade or timed removal is pending, or the button is
 * detached. step drives the press scale, faded or timed removal and optional blinking, setting
 * doDraw when something changes.
 */
package com.obnevo.sudoku;

import android.view.MotionEvent;

import com.angle.AngleFont;
import com.angle.AngleString;
import com.angle.AngleSurfaceView;

import javax.microedition.khronos.opengles.GL10;

public class SButton extends ScreenObject {
	/**
	 * Rectangles in the UI texture as x, y, width and negated height; init takes absolute values
	 * for the size.
	 */
	public static int[] RESET = new int[] { 0, 128, 127, -128 };
	public static int[] EXIT = new int[] { 128, 128, 128, -128 };
	public static int[] HELP = new int[] { 256, 128, 128, -128 };
	public static int[] MENU = new int[] { 384, 128, 127, -127 };
	
	int[] pixelRect = new int[] { 1, 1, 1, -1 };
	float mBaseScale = 1;
	
	IPressButton pressListener;
	
	int id;
	int[] btn;
	float mTextScale = 1f;
	AngleString aText;
	/**
	 * Draw scale about the centre and its per-step change; added() resets them to 1 and 0.
	 */
	float scale = .8f;
	float scaleStep = .2f;
	public boolean drawLight;
	public int vAlign = 1;
	private long mPressDelay;
	float mSlowRemoveSpeed = 0;
	float mSlowRemoveTime = 0;
	
	public SButton(int[] btn, int id, String string, int vAlign, IPressButton listener) {
		super();
		this.pressListener = listener;
		this.drawLight = true;
		this.id = id;
		this.btn = btn;
		this.vAlign = vAlign;
		if(string != null) {
			aText = new AngleString(Game.mainFont, string, 0, 0, 1);
			aText.color(0, 0, 0, .80f);
			aText.setScale(.8f);
		}
		init();
	}

	public SButton(int[] btn, int id, IPressButton listener) {
		super();
		this.pressListener = listener;
		this.drawLight = true;
		this.id = id;
		this.btn = btn;
		init();
	}

	public SButton(int type, int id, String string, IPressButton listener, boolean drawLight, int inTime, float textScale, AngleFont font, boolean isUI) {
		super();
		this.pressListener = listener;
		this.drawLight = drawLight;
		this.id = id;
		this.noTextScale = isUI;
		mTextScale = textScale;
		if(string != null) {
			aText = new AngleString(font, string, 0, 0, 1);
		}
		if(inTime != 0) {
			alphaBlink = 0;
			mSlowRemoveSpeed = 1f / inTime;
		}
		init();
	}


	@Override
	public void draw(GL10 gl) {
		if(!isVisible()) {
			super.draw(gl);
			return ;
		}
		G.bindTexture(Game.mUITexture, gl, GL10.GL_LINEAR);
		float w = getWidth() * scale;
		float h = getHeight() * scale;
		// Offsets keep the scaled quad centred: width 100 at scale 1.1 gives w 110 and dx -5.
		float dx = getWidth()/2 - w/2;
		float dy = getHeight()/2 - h/2;
		gl.glColor4f(1f, 1f, 1f, alphaBlink * alphaMod);
		// A fully opaque lit button draws with ONE, ONE_MINUS_SRC_ALPHA, and the usual blend is
		// restored afterwards.
		if(drawLight & alphaBlink == 1) {
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}
		if(btn != null) G.draw(gl, btn, x + dx, y + dy, w, h);
		if(aText != null) {
			aText.mAlpha = alphaBlink * alphaMod;
			aText.mPosition.mX = x + getWidth()/2;
			// 0 puts the text at y, 1 centres it vertically, 2 puts it at y plus the height.
			switch(vAlign) {
			case 0:
				aText.mPosition.mY = y;
				break;
			case 1:
				aText.mPosition.mY = y + (getHeight()/2 - aText.getHeight()/2);
				break;
			case 2:
				aText.mPosition.mY = y + getHeight();
				break;
			}
			aText.draw(gl);
		}
		if(drawLight & alphaBlink == 1) {
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}
		doDraw = false;
		super.draw(gl);
	}

	public boolean noTextScale;
	float alphaBlink = 1;
	float alphaBlinkStep = 0.05f;
	float alphaMod = 1;
	
	@Override
	public void added() {
		scale = 1;
		scaleStep = 0;
		alphaBlink = 1;
		mSlowRemoveSpeed = 0;
		mSlowRemoveTime = 0;
		super.added();
	}

	@Override
	public float getWidth() {
		// Size scales by the base scale and the screen's x or y factor.
		return width * mBaseScale * AngleSurfaceView.rScaleX;
	}
	
	@Override
	public float getHeight() {
		return height * mBaseScale * AngleSurfaceView.rScaleY;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
			// Invisible or fully transparent buttons ignore touches.
			if(!isVisible() || alphaBlink == 0) return false;
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				if(pressListener != null && (event.getX() >= x) && (event.getX() <= x + getWidth()) && (event.getY() >= y) && (event.getY() <= y + getHeight())) {
					scaleStep = .02f;
					hookEvent = true;
					return true;
				}
				return false;
			} else if (hookEvent && event.getAction() == MotionEvent.ACTION_UP){
				scaleStep = -.02f;
				hookEvent = false;
				if(pressListener != null && in(event.getX(), event.getY())) {
					// The press time is recorded on every release inside, even when the listener
					// call is skipped.
					if(System.currentTimeMillis() - mPressDelay > 100 && mSlowRemoveSpeed == 0 && mSlowRemoveTime == 0 && getParent() != null) {
						DBUtil.mLastErrInfo = "SButton Press: " + (aText != null?aText.mString:id);
						pressListener.itemPressed(id, this);
					}
					mPressDelay = System.currentTimeMillis();
				}
				return true;
			} else if (hookEvent && event.getAction() == MotionEvent.ACTION_MOVE){
				// During a press the button grows again on re-entry and shrinks on leaving, but
				// only when no scale change is running.
				if(in(event.getX(), event.getY()) && scale <= 1f && scaleStep == 0f) {
					scaleStep = .02f;
				} else if(!in(event.getX(), event.getY()) && scale >= 1.1f && scaleStep == 0f) {
					scaleStep = -.02f;
				}
			}
			// Returning hookEvent consumes the remaining events of a press that began here.
			return hookEvent;
	}
	
	boolean hookEvent = false;
	
	@Override
	public void step(float dT) {
		if(!isVisible()) {
			super.step(dT);
			return ;
		}

		// A zero width retries sizing, since the text may have had no size yet.
		if(width == 0) init();
		if(mSlowRemoveSpeed != 0) {
			// Alpha changes by a fixed amount per step, not scaled by dT; with a negative speed
			// the button is removed at 0 or below, and with a positive speed the change stops at
			// 1.
			alphaBlink += mSlowRemoveSpeed;
			if(alphaBlink <= 0 && mSlowRemoveSpeed < 0) {
				if(getParent() != null) {
					getParent().removeObject(this);
				}
			} else if (alphaBlink >= 1 && alphaBlink > 0) mSlowRemoveSpeed = 0;
			doDraw = true;
		} else if(mSlowRemoveTime > 0) {
			// Timed removal counts down in dT units.
			mSlowRemoveTime -= dT;
			if(mSlowRemoveTime <= 0) {
				mSlowRemoveTime = 0;
				getParent().removeObject(this);
			}
		} else if(mBlinking) {
			// At 0.05 per step, a blink from 1 to 0 and back takes about 40 steps.
			alphaBlink += alphaBlinkStep;
			if(alphaBlink > 1) {
				alphaBlink = 1;
				alphaBlinkStep = -alphaBlinkStep;
			} else if(alphaBlink < 0) {
				alphaBlink = 0;
				alphaBlinkStep = -alphaBlinkStep;
			}
			doDraw = true;
		}
		
		if(scaleStep == 0) {
			super.step(dT);
			return;
		}
		// Scale is clamped to the range 1 to 1.1; a step of 0.02 takes 5 steps to cover it.
		scale += scaleStep;
		if(scale > 1.1) {
			scaleStep = 0;
			scale = 1.1f;
		}
		if(scale < 1) {
			scaleStep = 0;
			scale = 1f;
		}
		doDraw = true;
		super.step(dT);
	}
	
	
	public void init() {
		if(btn != null) {
			width = Math.abs(btn[2]);
			height = Math.abs(btn[3]);
		} else if (aText != null) {
			// With noTextScale set, this divides by rScaleX and rScaleY so that getWidth()'s and
			// getHeight()'s multiply return the raw text size.
			width = aText.getWidth() / (noTextScale ? AngleSurfaceView.rScaleX : 1);
			height = aText.getHeight() / (noTextScale ? AngleSurfaceView.rScaleY : 1);
		}
	}

	public void setText(String string) {
		if(aText != null) {
			aText.set(string);
			init();
			doDraw = true;
		}
	}

	public void remove(int inTime) {
		if(getParent() == null) return;
		// An inTime of 0 gives an infinite negative speed, so the button is removed on its next
		// visible step.
		mSlowRemoveSpeed = -(1f / inTime);
		alphaBlink = 1f;
	}
	
	public void removeAfter(float time) {
		if(getParent() == null) return;
		// Removal happens once this many dT units have passed.
		mSlowRemoveTime = time;
		alphaBlink = 1f;
	}
	
	private boolean mBlinking;
	public void setBlink(boolean blinking) {
		mBlinking = blinking;
	}
}
