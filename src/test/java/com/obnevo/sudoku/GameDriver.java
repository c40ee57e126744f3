package com.obnevo.sudoku;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListAdapter;

import com.angle.AngleSound;
import com.angle.AngleSurfaceView;
import com.obnevo.sudoku.levels.BaseLevel;
import com.obnevo.sudoku.levels.LevelProbe;
import com.obnevo.sudoku.levels.Sprite;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Runs the game as Android and a device would: Game started by Robolectric, and the GL thread's
 * part (an 800x480 surface, frames, a GL that draws nothing) done here. Touches and keys go in
 * through the activity.
 */
public class GameDriver {
	public static final int WIDTH = 800, HEIGHT = 480;
	/** The texture regions that the last frame drew. */
	public static final List<String> crops = new ArrayList<String>();

	/** The GL of a machine with no GPU: every call does nothing and returns zero. */
	public static final GL10 GL = (GL10) Proxy.newProxyInstance(GameDriver.class.getClassLoader(),
			new Class<?>[] { GL10.class, GL11.class, GL11Ext.class }, (proxy, method, args) -> {
				if (method.getName().equals("glTexParameteriv") && (int) args[1] == GL11Ext.GL_TEXTURE_CROP_RECT_OES)
					crops.add(Arrays.toString((int[]) args[2]));
				Class<?> type = method.getReturnType();
				if (type == boolean.class) return false;
				if (type == int.class) return 0;
				if (type == float.class) return 0f;
				return null;
			});

	public final ActivityController<Game> controller;
	public final Game game;

	public GameDriver() {
		Catalog.mLevels = null; // static: kept from an earlier test's game
		controller = Robolectric.buildActivity(Game.class).setup();
		game = controller.get();
		view().onSurfaceCreated(GL, null);
		view().onSurfaceChanged(GL, WIDTH, HEIGHT);
		frame();
	}

	public AngleSurfaceView view() {
		return game.mGLSurfaceView;
	}

	public PuzzleUI ui() {
		return Game.mPuzzleUI;
	}

	public BaseLevel level() {
		return ui().mField.mActualLevel;
	}

	public void frame() {
		shadowOf(Looper.getMainLooper()).idle();
		crops.clear();
		view().onDrawFrame(GL);
	}

	/** Frames 100 ms apart for the given time. */
	public void run(float seconds) {
		for (int i = 0; i < Math.round(seconds * 10); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			view().onDrawFrame(GL);
		}
	}

	/** A touch event after a human pause of 150 ms. */
	public void touch(int action, float x, float y) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		int[] at = new int[2];
		view().getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x + at[0], y + at[1], 0);
		game.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A tap at a screen point, then a frame. */
	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		frame();
	}

	/** A tap at a point of the level, in its own units. */
	public void tapLevel(float x, float y) {
		BaseLevel level = level();
		float scale = level.AbsoluteWidth() / level.w * ui().mField.scale;
		tap(ui().mField.x + level.x + x * scale, ui().mField.y + level.y + y * scale);
	}

	public void tapButton(SButton button) {
		tap(button.x + button.getWidth() / 2, button.y + button.getHeight() / 2);
	}

	/** Whether the sound was played since the last call. */
	public static boolean played(AngleSound sound, int rawId) throws Exception {
		Field pool = AngleSound.class.getDeclaredField("mPool");
		pool.setAccessible(true);
		ShadowSoundPool shadow = shadowOf((SoundPool) pool.get(sound));
		boolean played = shadow.wasResourcePlayed(rawId);
		shadow.clearPlayed();
		return played;
	}

	public boolean vibrating() {
		return shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
	}

	/** The first empty cell of puzzle 0, as y * 9 + x. */
	public static int firstEmpty() {
		String puzzle = DBUtil.readSudoku(0);
		for (int i = 0; ; i++)
			if (puzzle.charAt(2 * i) == '0')
				return i;
	}

	/** Taps a cell of the board, then the palette's entry for n. */
	public void fill(int x, int y, int n) {
		Sprite cell = LevelProbe.cell(level(), x, y);
		tapLevel(cell.x + 0.5f, cell.y + 0.5f);
		Sprite entry = LevelProbe.paletteEntry(level(), n);
		tapLevel(entry.x + entry.w / 2, entry.y + entry.h / 2);
	}

	/** Fills every empty cell of the puzzle on the board with its solution, through the palette. */
	public void solve(String puzzle) {
		for (int i = 0; i < 81; i++)
			if (puzzle.charAt(2 * i) == '0')
				fill(i % 9, i / 9, puzzle.charAt(2 * i + 1) - '0');
	}

	public void key(int code) {
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		frame();
	}

	/** Menu, as a user would open the settings: Game goes to the background. */
	public ActivityController<SettingsActivity> openSettings() {
		key(KeyEvent.KEYCODE_MENU);
		Intent intent = shadowOf(game).getNextStartedActivity();
		controller.pause().stop();
		return Robolectric.buildActivity(SettingsActivity.class, intent).setup();
	}

	/** The settings close and Game comes back. */
	public void closeSettings(ActivityController<SettingsActivity> settings) {
		settings.pause().stop().destroy();
		controller.restart().resume();
		frame();
	}

	/** Taps a preference of the settings' list. */
	public static void click(SettingsActivity settings, String key) {
		ListAdapter items = settings.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < items.getCount(); i++)
			if (items.getItem(i) == settings.findPreference(key))
				settings.getListView().performItemClick(null, i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the start prompt and runs the frames that load the first puzzle. */
	public GameDriver open() {
		tap(WIDTH / 2, HEIGHT / 2);
		frame();
		return this;
	}
}
