package com.obnevo.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.obnevo.sudoku.levels.LevelProbe;

import java.lang.reflect.Field;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The levels of levels.txt in order, and the two dice games. */
@RunWith(RobolectricTestRunner.class)
public class DiceLevelsTest {
	/** The dice to take out of level 2, and level 3's path through every die. */
	private static final String DICE_OUT = "2,0 6,1 0,2 3,3 1,4 4,5 5,6";
	private static final String TRACK = "0,0 1,0 2,0 3,0 4,0 5,0 5,1 5,2 5,3 5,4 4,4 3,4 2,4 1,4 0,4 "
			+ "0,3 0,2 0,1 1,1 2,1 3,1 4,1 4,2 4,3 3,3 2,3 1,3 1,2 2,2 3,2";

	private static SharedPreferences prefs() {
		return Game.Instance.getPreferences(0);
	}

	private static void tapDice(GameDriver d, String cells) {
		for (String cell : cells.split(" ")) {
			String[] xy = cell.split(",");
			d.tapLevel(Integer.parseInt(xy[0]) + 0.5f, Integer.parseInt(xy[1]) + 0.5f);
		}
	}

	private static boolean visited(GameDriver d, int x, int y) {
		return LevelProbe.frame(LevelProbe.cell(d.level(), x, y)) == 1;
	}

	/** Loads a level the way the settings' solved-levels list does. */
	private static GameDriver level(int id) {
		GameDriver d = new GameDriver().open();
		prefs().edit().putInt("force_load", id).commit();
		d.controller.pause().resume();
		d.frame();
		return d;
	}

	@Test
	public void levelsFollowEachOtherAndBothDiceGamesAreWon() throws Exception {
		GameDriver d = new GameDriver().open();
		for (int i = 0; i < 101; i++)
			d.tapButton(d.ui().btnReset);
		assertEquals(0, d.ui().mField.mCurrentLevelId);
		assertFalse(ToolWait.isHidden());
		d.tap(400, 240);
		d.key(KeyEvent.KEYCODE_BACK); // the corner buttons would cover palette entries
		d.run(0.6f);
		Properties level1 = new Properties();
		DBUtil.loadProperties(level1, 14, 1);
		String puzzle = level1.getProperty("sudoku");
		d.solve(puzzle);
		d.run(2.5f);
		assertEquals(1, prefs().getInt("1,14,1", 0));
		assertEquals(1, d.ui().mField.mCurrentLevelId);
		assertTrue(ToolWait.mInstance.aMidText.mString.startsWith("Dice sudoku"));
		d.tap(400, 240);

		tapDice(d, DICE_OUT);
		assertTrue(GameDriver.played(FieldLayout.sndOuch, R.raw.ouch));
		d.run(2.5f);
		assertEquals(1, prefs().getInt("2,14,2", 0));
		assertEquals(2, d.ui().mField.mCurrentLevelId);
		assertTrue(ToolWait.mInstance.aMidText.mString.startsWith("Dice track"));
		d.tap(400, 240);

		tapDice(d, TRACK);
		assertTrue(GameDriver.played(FieldLayout.sndOuch, R.raw.ouch));
		d.run(2.5f);
		assertEquals(1, prefs().getInt("3,14,3", 0));
	}

	@Test
	public void aLevelThatFailsToLoadIsPassedOverUnmarked() throws Exception {
		Field levels = DBUtil.class.getDeclaredField("levels");
		levels.setAccessible(true);
		// the second line names a sequence that makes no level
		levels.set(null, new String[] { "1,14,1", "4,15,1", "2,14,2", "3,14,3" });
		try {
			GameDriver d = new GameDriver().open();
			prefs().edit().putInt("1,14,1", 1).commit();
			for (int i = 0; i < 101; i++)
				d.tapButton(d.ui().btnReset);
			assertEquals(2, d.ui().mField.mCurrentLevelId);
			assertFalse(prefs().contains("4,15,1"));
		} finally {
			levels.set(null, null);
		}
	}

	@Test
	public void diceSudokuNeedsEveryRowAndColumnToHoldOneToSixOnce() throws Exception {
		GameDriver d = level(2);
		// a die taken out and put back
		tapDice(d, "2,0");
		assertTrue(visited(d, 2, 0));
		tapDice(d, "2,0");
		assertFalse(visited(d, 2, 0));
		// one die out of each row, but columns 0 and 1 keep duplicates
		tapDice(d, "2,0 6,1 1,2 3,3 0,4 4,5 5,6");
		assertFalse(GameDriver.played(FieldLayout.sndOuch, R.raw.ouch));
		d.tapButton(d.ui().btnReset);
		// the right dice and one more: a row short of six
		tapDice(d, "0,0 " + DICE_OUT);
		assertFalse(GameDriver.played(FieldLayout.sndOuch, R.raw.ouch));
		tapDice(d, "0,0");
		assertTrue(GameDriver.played(FieldLayout.sndOuch, R.raw.ouch));
	}

	@Test
	public void removedDiceDrawWithDigitsOn() {
		GameDriver d = level(2);
		Settings.DRAW_NORMAL = true;
		tapDice(d, "2,0");
		d.frame();
		assertTrue(GameDriver.crops.contains("[32, 128, 32, -32]"));
	}

	@Test
	public void trackStepsOnlyToNeighboursCountingOnAndWrappingAfterTrackMax() {
		GameDriver d = level(3);
		// the first die must be a 1
		tapDice(d, "1,0");
		assertFalse(visited(d, 1, 0));
		assertTrue(d.vibrating());
		tapDice(d, "0,0 1,0");
		assertTrue(visited(d, 1, 0));
		// a 3 that is not a neighbour, and a neighbour that is not a 3
		tapDice(d, "0,1");
		tapDice(d, "1,1");
		assertFalse(visited(d, 0, 1) || visited(d, 1, 1));
		tapDice(d, "2,0 3,0 4,0");
		// after track_max (5) comes 1, not 6 or anything else
		tapDice(d, "4,1");
		assertFalse(visited(d, 4, 1));
		tapDice(d, "5,0");
		assertTrue(visited(d, 5, 0));
	}

	@Test
	public void backUndoesAStepAndResetClearsThePath() {
		GameDriver d = level(3);
		tapDice(d, "0,0 1,0 2,0");
		d.key(KeyEvent.KEYCODE_BACK);
		assertFalse(visited(d, 2, 0));
		assertTrue(visited(d, 1, 0));
		tapDice(d, "2,0");
		assertTrue(visited(d, 2, 0));
		d.key(KeyEvent.KEYCODE_BACK);
		d.key(KeyEvent.KEYCODE_BACK);
		d.key(KeyEvent.KEYCODE_BACK);
		assertFalse(visited(d, 0, 0));
		// with the path undone, any 1 may start again
		tapDice(d, "2,3");
		assertTrue(visited(d, 2, 3));
		tapDice(d, "1,3");
		d.run(0.6f);
		d.tap(10, 10); // Back hid the corner buttons: bring them back
		d.run(0.6f);
		d.tapButton(d.ui().btnReset);
		assertFalse(visited(d, 2, 3) || visited(d, 1, 3));
		tapDice(d, "0,0");
		assertTrue(visited(d, 0, 0));
	}
}
