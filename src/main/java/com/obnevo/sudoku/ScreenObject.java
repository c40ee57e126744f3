/*
 * A touch-routing base for scene objects drawn by the Angle engine, each covering the rectangle x,
 * y, width, height. On a press it hands the gesture to the topmost visible ScreenObject child
 * whose rectangle holds the point, and that child keeps receiving every later event until the
 * release clears it. Changing bounds, position or visibility sets doDraw so the next frame is
 * redrawn.
 */
package com.obnevo.sudoku;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.angle.AngleObject;

import javax.microedition.khronos.opengles.GL10;

public class ScreenObject extends AngleObject
{
	protected float width, height;
	public float x, y;
	private boolean isVisible = true;
	/**
	 * The child that captured the current gesture; null between gestures, so the next press runs
	 * hit testing again.
	 */
	ScreenObject eReceiver;
	
	@Override
	public boolean hasDraw() 
	{
		// Drawing is also requested while a child holds a gesture, even if this object has nothing
		// of its own to draw.
		return isVisible && (eReceiver != null || super.hasDraw());
	}

	@Override
	public void draw(GL10 gl) 
	{
		super.draw(gl);
	}
	
	public boolean onTouchEvent(MotionEvent event) 
	{
		if (eReceiver != null)
		{
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				boolean bReturn = eReceiver.onTouchEvent(event);
				// Cleared only after the release is forwarded, so the receiver sees the whole
				// press-to-release sequence.
				eReceiver = null;
				return bReturn;
			}
			return eReceiver.onTouchEvent(event);
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// Children are walked from last to first so that when rectangles overlap, the one
			// added last (drawn on top) gets the press.
			for (int i = mChilds.length-1; i >= 0; i--)
			{
				if (mChilds[i] instanceof ScreenObject)
				{
					ScreenObject so = (ScreenObject)mChilds[i];
					// Edges count as inside, so a press exactly on x + width still hits.
					if (so.isVisible() && event.getX() >= so.x && event.getX() <= so.x + so.getWidth() &&
						event.getY() >= so.y && event.getY() <= so.y + so.getHeight())
					{
						eReceiver = so;
						return eReceiver.onTouchEvent(event);
					}
				}
			}
		}
		return false;
	}
	
	public boolean in(float x, float y)
	{
		return x >= this.x && x <= this.x + getWidth() &&
				y >= this.y && y <= this.y + getHeight();
	}
	
	public float getWidth()
	{
		return width;
	}

	public float getHeight()
	{
		return height;
	}
	
	public void setVisible(boolean visible)
	{
		isVisible = visible;
		doDraw = true;
	}
	
	public boolean isVisible()
	{
		return isVisible;
	}
	
	public void setBounds(float x, float y, float width, float height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		doDraw = true;
	}
	
	public void setPosition(float x, float y)
	{
		this.x = x;
		this.y = y;
		doDraw = true;
	}
	
	public boolean keyPressed(KeyEvent keyEvent)
	{
		return false;
	}
}
