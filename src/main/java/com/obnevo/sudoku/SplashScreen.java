/*
 * Title-screen layer that draws a full-screen background and a flash strip, anchors its buttons
 * every step, and turns button tags into actions. The About dialog is swapped in for the four
 * buttons and swapped back out. When added, it also starts a background thread that sleeps in
 * ten-minute turns until the screen dies.
 */
package com.obnevo.sudoku;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;

import com.angle.AngleString;
import com.angle.AngleSurfaceView;

import javax.microedition.khronos.opengles.GL10;

public class SplashScreen extends ScreenObject implements IPressButton, Runnable
{
	private AngleSurfaceView mGLSurfaceView;
	private Context mContext;
	SButton btnBrowse, btnAbout, btnExit, btnSettings;
	AngleString aRankPlace;
	private int mMargin = 20;
	/**
	 * Texture region passed to G.draw; its last entry negated, 100, is used as the strip's drawn
	 * height.
	 */
	int[] bFlash = new int[]{601, 100, 1, -100};
	float flashAlpha = 0; 
	private float flashY = -100.0f;
	About mAboutDialog;
	private boolean interrupted;
	Thread mMessageThread = null;
	
	public SplashScreen(AngleSurfaceView glSurfaceView, Context context)
	{
		mGLSurfaceView = glSurfaceView;
		mContext = context;
	}

	public void hideAbout()
	{
		removeObject(mAboutDialog);
		addObject(btnBrowse);
		addObject(btnAbout);
		addObject(btnExit);
		addObject(btnSettings);
	}
	
	public void showAbout()
	{
		addObject(mAboutDialog);
		removeObject(btnBrowse);
		removeObject(btnAbout);
		removeObject(btnExit);
		removeObject(btnSettings);
	}
	
	@Override
	public void added() 
	{
		// A thread is started only if none exists or the last one has ended, so adding the screen
		// again does not stack threads.
		if (mMessageThread == null || !mMessageThread.isAlive())
		{
			mMessageThread = new Thread(this);
			mMessageThread.start();
		}
	}
	
	@Override
	public void step(float dt) 
	{
		// Once the object is marked to die, the flag ends the thread's loop after its current
		// sleep, which can take up to 600000 ms.
		if (mDie) interrupted = true;
		
		// Recomputed every step so positions follow the current screen size: settings at
		// bottom-left, exit at bottom-right, and browse and about centred horizontally at 540 and
		// 630 scaled by rScaleY.
		btnSettings.x = mMargin;
		btnSettings.y = AngleSurfaceView.roHeight - mMargin - btnSettings.getHeight();
		
		btnExit.x = AngleSurfaceView.roWidth - mMargin - btnExit.getWidth();
		btnExit.y = AngleSurfaceView.roHeight - mMargin - btnExit.getHeight();

		btnBrowse.x = AngleSurfaceView.roWidth/2 - btnBrowse.getWidth()/2.f;
		btnBrowse.y = 540*AngleSurfaceView.rScaleY;
		
		btnAbout.x = AngleSurfaceView.roWidth/2 - btnAbout.getWidth()/2.f; 
		btnAbout.y = 630*AngleSurfaceView.rScaleY;
		
		super.step(dt);
	}

	@Override
	public void draw(GL10 gl) 
	{
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		
		G.draw(gl, new int[]{0, 1024, 600, -1024}, 0.0f, 0.0f, AngleSurfaceView.roWidth, AngleSurfaceView.roHeight);
		gl.glColor4f(1.0f, 1.0f, 1.0f, flashAlpha);
		// The flash is drawn with premultiplied-alpha blending, then standard alpha blending is
		// restored before children draw.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);        
		G.draw(gl, bFlash, 0.0f, flashY, AngleSurfaceView.roWidth, -bFlash[3]);		
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		super.draw(gl);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		return super.onTouchEvent(event);
	}
	
	@Override
	public void itemPressed(int tag, SButton sender) 
	{
		switch(tag)
		{
		case 0:
			// A load is requested only while no other game action is pending, so repeated taps
			// cannot queue a second load.
			if (Game.mPuzzleUI.getAction() == PuzzleUI.GameAction.None)
			{
				Game.mPuzzleUI.showWait = true;
				Game.mPuzzleUI.setAction(PuzzleUI.GameAction.LoadLevel);
			}			
			break;
		case 1:
			Intent intent = new Intent(mContext, SettingsActivity.class);
			mContext.startActivity(intent);
			break;
		case 2:
			Game.Instance.finish();
			break;
		case 4:
			showAbout();
			break;			
		}		
	}
	
	@Override
	public void run() 
	{
		while (!interrupted)
		{		
			try
			{
				Thread.sleep(600000);
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
}
