/*
 * Shows a full-screen panel with the app's name and its installed version name, both centred on
 * the screen. The panel removes itself from its parent when a finger lifts. It takes every touch,
 * so nothing under it reacts while it is open.
 */
package com.obnevo.sudoku;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.MotionEvent;

import com.angle.AngleString;
import com.angle.AngleSurfaceView;

import javax.microedition.khronos.opengles.GL10;

/**
 * Full-screen panel with the game's name and version. A tap closes it and goes no further.
 */
public class About extends ScreenObject {
	int[] bg = new int[] { 600, 616, 16, -16 };
	AngleString aName;
	AngleString aVersion;

	public About(AngleSurfaceView glSurfaceView, Context context) {
		String version = "";
		try {
			// If the package lookup fails, the error is posted and the version line is drawn
			// blank.
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			DBUtil.postError(e);
		}
		aName = new AngleString(Game.mainFont, context.getString(R.string.app_name), 0, 0, 1);
		aVersion = new AngleString(Game.mainFont, version, 0, 0, 1);
		aVersion.color(0.8f, 0.8f, 0.9f, 1);
	}

	@Override
	public void added() {
		// The bounds are taken when the panel is attached, so the panel covers the surface at the
		// size it has then.
		setBounds(0, 0, AngleSurfaceView.roWidth, AngleSurfaceView.roHeight);
		super.added();
	}

	@Override
	public void draw(GL10 gl) {
		G.bindTexture(Game.mUITexture, gl, GL10.GL_LINEAR);
		gl.glColor4f(1, 1, 1, 1);
		G.draw(gl, bg, 0, 0, width, height);
		// Positions are worked out every frame from the current width and height. The name sits
		// one text height above the middle and the version one text height below it. Each is
		// centred by x = width/2 - textWidth/2, so a 200 px string on an 800 px panel starts at x
		// 300.
		aName.mPosition.set(width / 2f - aName.getWidth() / 2f, height / 2f - aName.getHeight());
		aName.draw(gl);
		aVersion.mPosition.set(width / 2f - aVersion.getWidth() / 2f, height / 2f + aVersion.getHeight());
		aVersion.draw(gl);
		super.draw(gl);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a finger lift closes the panel, and the parent check makes a late lift after
		// removal do nothing. The method returns true for every action, so touches never pass
		// through to objects behind the panel.
		if (event.getAction() == MotionEvent.ACTION_UP && getParent() != null)
			getParent().removeObject(this);
		return true;
	}
}
