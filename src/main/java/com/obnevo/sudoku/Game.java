package com.obnevo.sudoku;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import com.angle.AngleActivity;
import com.angle.AngleFont;
import com.angle.AngleSurfaceView;
import com.angle.AngleTexture;

/**
 * The launcher activity. It hosts the full-screen GL view whose root is the PuzzleUI, and keeps the
 * game-wide state the other classes read.
 */
public class Game extends AngleActivity {
	public static final String TAG = "Sudoku";
	public static Game Instance;
	public static PuzzleUI mPuzzleUI;
	public static Resources r;
	public static AngleFont mainFont;
	public static AngleTexture mUITexture;
	/** PuzzleUI drops queued actions until this is set. */
	public static boolean Ready;
	/** There is no ad service: the game is unpaid and shows no ad. */
	public static boolean hasKeyAd = false;
	public static boolean adOnScreen = false;
	public static int useAdNetwork = 0;
	/** Textures at half size; the engine always loads them at full size. */
	public static boolean lowres = false;
	public static boolean hasLowres;
	/** IV of DBUtil's AES cipher. */
	public static final byte[] IV = { 12, 7, 41, 3, 29, 18, 5, 60, 33, 9, 22, 47, 14, 38, 1, 26 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Instance = this;
		r = getResources();
		mGLSurfaceView = new AngleSurfaceView(this);
		mainFont = new AngleFont(mGLSurfaceView, 28, Typeface.DEFAULT_BOLD);
		mUITexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.ui);
		mPuzzleUI = new PuzzleUI(mGLSurfaceView, this);
		mGLSurfaceView.setUI(mPuzzleUI);
		setContentView(mGLSurfaceView);
		Ready = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGLSurfaceView.onResume();
		Settings.initSettingsListener(this);
		mPuzzleUI.mField.start();
		// A level picked in the settings' solved-levels list.
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		int level = prefs.getInt("force_load", 0);
		if (level != 0) {
			prefs.edit().remove("force_load").commit();
			mPuzzleUI.mField.loadLevel(mPuzzleUI.mField.getLevel(level));
		}
	}

	@Override
	protected void onPause() {
		mPuzzleUI.saveState();
		mPuzzleUI.mField.stop();
		mPuzzleUI.mField.stopMusic();
		mGLSurfaceView.onPause();
		super.onPause();
	}

	public static boolean isRu() {
		return "ru".equals(r.getConfiguration().locale.getLanguage());
	}

	public static void vibrate(int ms) {
		if (Settings.USE_VIBRO)
			((Vibrator) Instance.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(ms);
	}

	/** Stand-in for the error tracking service, which is not rebuilt: it only logs. */
	public static void sendErrorTrackEvent(String message, Throwable e) {
		Log.e(TAG, message, e);
	}

	public boolean isOnline() {
		NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
