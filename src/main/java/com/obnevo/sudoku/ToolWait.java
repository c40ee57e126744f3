/*
 * A single shared full-screen wait or message overlay. init creates the instance; show fills its
 * texts and attaches it to the parent given to init; hide detaches it. init must run before show
 * or hide. While visible it swallows touches and tells an optional listener how it closed: tag 0
 * on a touch release, or tag 1 when the auto-hide timer runs out.
 */
package com.obnevo.sudoku;

import android.content.Context;
import android.view.MotionEvent;

import com.angle.AngleObject;
import com.angle.AngleString;
import com.angle.AngleSurfaceView;

import javax.microedition.khronos.opengles.GL10;

public class ToolWait extends ScreenObject
{
	Context mContext;
	AngleSurfaceView mGLSurfaceView;
	
	AngleObject m_parent;

	private float frameTime;

	/**
	 * Texture region stretched over the whole screen as the backdrop.
	 */
	int[] bg = new int[]{32, 544, 16, -16};
	int frame = 0;
	
	AngleString aInfo;
	AngleString aMidText;
	AngleString aName;
	AngleString aHeader;
	
	IPressButton mPressListener; 
	
	static ToolWait mInstance;
	/**
	 * Seconds left before auto-hide; 0 or less means the overlay stays until hide is called.
	 */
	float doHide = 0;
	/**
	 * Seconds per animation frame: 0.05 gives 20 frames a second.
	 */
	float fps = 0.05f;
	
	public ToolWait(AngleSurfaceView glSurfaceView, Context context, AngleObject parent)
	{
		mContext = context;
		mGLSurfaceView = glSurfaceView;
		m_parent = parent;
		
		aInfo = new AngleString(Game.mainFont, "", 0,0,0);
		aInfo.color(1,1,1,1);

		aName = new AngleString(Game.mainFont, "",0,0,0);
		aName.color(0.6f, 0.6f, 0.6f, 1);

		aMidText = new AngleString(Game.mainFont, "",0,0,0);
		aMidText.color(0.8f, 0.8f, 0.9f, 1);
		
		aHeader = new AngleString(Game.mainFont, "",0,0,0);
		aHeader.color(0.9f, 0.9f, 1f, 1);
		
		setVisible(false);
	}
	
	@Override
	public boolean hasDraw() 
	{
		return isVisible();
	}
	
	@Override
	public void draw(GL10 gl) 
	{
		if (!isVisible()) return;
		
		G.bindTexture(Game.mUITexture, gl, GL10.GL_LINEAR);
		
		gl.glColor4f(1, 1, 1, 1);
		
		G.draw(gl, bg, 0, 0, AngleSurfaceView.roWidth, AngleSurfaceView.roHeight);
		
		// Texts are laid out on every draw from the current screen size, so a resize needs no
		// extra call.
		if (aInfo.mString != null && aInfo.mString.length() > 0)
		{
			aInfo.mPosition.mY = AngleSurfaceView.roHeight - aInfo.getHeight() - aInfo.getLineHeight();
			aInfo.mPosition.mX = AngleSurfaceView.roWidth - aInfo.getWidth() - 40*AngleSurfaceView.rScaleX;
			aInfo.draw(gl);
		}

		if (aName.mString != null && aName.mString.length() > 0)
		{
			aName.mPosition.mX = AngleSurfaceView.roWidth - aName.getWidth() - 10*AngleSurfaceView.rScaleX;
			aName.mPosition.mY = AngleSurfaceView.roHeight - aName.getHeight()*1.2f;
			aName.draw(gl);
		}
		
		if (aHeader != null)
		{
			aHeader.mPosition.set(AngleSurfaceView.roWidth/2f - aHeader.getWidth()/2f, aHeader.getHeight());
			aHeader.draw(gl);
		}
		
		aMidText.mPosition.mX = AngleSurfaceView.roWidth/2f - aMidText.getWidth()/2f;
		// On screens up to 800 wide, the middle text sits at a fixed height of 130 scaled; wider
		// screens centre it vertically.
		if (AngleSurfaceView.roWidth <= 800)
			aMidText.mPosition.mY = 130*AngleSurfaceView.rScaleX;
		else			
			aMidText.mPosition.mY = AngleSurfaceView.roHeight/2f - aMidText.getHeight()/2f;
		
		aMidText.draw(gl);
		
		doDraw = false;
		super.draw(gl);
	}
	
	@Override
	public void added() 
	{
		// Nothing to do when attached to a parent.
	}	

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// Touches are consumed whenever the overlay is visible. The listener fires on the first
		// release and is then cleared, so it runs at most once per show.
		boolean eat = isVisible();
		
		if (mPressListener != null && event.getAction() == MotionEvent.ACTION_UP)
		{
			mPressListener.itemPressed(0, null);
			mPressListener = null;
		}
		
		return eat;
	}
	
	public static void init(AngleSurfaceView glSurfaceView, Context context, AngleObject parent)
	{
		mInstance = new ToolWait(glSurfaceView, context, parent);
	}
	
	public static void show(String info, String header, float hide, IPressButton onClick)
	{
		try
		{
			mInstance.doHide = hide;
			// The waitings array is read as pairs: f lies in [0, length) and n = floor(f / 2), so
			// entries n*2 and n*2+1 are used. For example, length 10 and random 0.73 give f = 7.3
			// and n = 3, so entries 6 and 7.
			double f = Math.random()*Game.r.getStringArray(R.array.waitings).length;
			int n = (int)(f/2.0);
			int dw = AngleSurfaceView.roWidth;
			float scale = AngleSurfaceView.rScaleX;
			
			// roWidth is 0 before the surface is sized, so the display width is used instead, with
			// scale taken relative to 1024.
			if (dw == 0)
			{
				dw = Game.Instance.getWindowManager().getDefaultDisplay().getWidth();
				scale = dw/1024f;
			}
			// Info and name are only set on widths of 800 or more; on narrower screens they keep
			// whatever they held before.
			if (dw >= 800)
			{
				mInstance.aInfo.set(Game.r.getStringArray(R.array.waitings)[n*2]);
				mInstance.aInfo.mDisplayWidth = (int) (dw - 80*scale); 
				mInstance.aName.set(Game.r.getStringArray(R.array.waitings)[n*2+1]);
			}
			mInstance.aMidText.mDisplayWidth = (int)(dw-80*scale);
			mInstance.aMidText.set((info == null ? "" : info.trim()));
			mInstance.mPressListener = onClick;
			mInstance.aHeader.set(header != null ? header : "");
			
			mInstance.setVisible(true);
			mInstance.m_parent.addObject(mInstance);
		}
		catch (Exception e) 
		{
			// Errors are reported together with the info and header text.
			DBUtil.postError(e, info+","+header);				
		}
	}
	
	public static void show()
	{
		show(null, null, 0, null);	
	}
	
	public static void hide()
	{
		mInstance.setVisible(false);
		mInstance.m_parent.removeObject(mInstance);
	}
	
	/**
	 * Tests whether the overlay is attached to a parent, not whether it is visible.
	 */
	public static boolean isHidden()
	{
		return mInstance.getParent() == null;
	}
	
	@Override
	public void step(float dt) 
	{
		if (isVisible())
		{
			frameTime -= dt;
			if (frameTime <= 0)
			{
				// The frame counter cycles through 0 to 30, 31 frames, then wraps.
				frame++;
				if (frame == 31) frame = 0;
				frameTime = fps;
			}
			
			if (doHide > 0)
			{
				doHide -= dt;
				// The timer counts down by dt: with hide = 2.0 and dt = 0.5, the fourth step
				// reaches 0, gives the listener tag 1 and hides the overlay.
				if (doHide <= 0)
				{
					if (mPressListener != null)
					{
						mPressListener.itemPressed(1, null);
						mPressListener = null;
					}
					ToolWait.hide();
				}
			}
		}
		
		super.step(dt);
	}
}
