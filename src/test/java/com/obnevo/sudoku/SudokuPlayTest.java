/*
 * Plays the first puzzle through GameDriver. A tap on an empty cell opens a palette of entries 0
 * to 9, and picking one fills or clears the cell. Taps on given cells or off the board vibrate,
 * the help setting tints palette numbers, and a full board plays the win sound and loads the next
 * puzzle. winCheck writes grids straight into the level, leaving one cell to fill through the
 * palette.
 */
package com.obnevo.sudoku;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obnevo.sudoku.levels.BaseLevel;
import com.obnevo.sudoku.levels.LevelProbe;
import com.obnevo.sudoku.levels.Sprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Filling cells through the palette, and solving a puzzle. */
@RunWith(RobolectricTestRunner.class)
public class SudokuPlayTest {
	private static int firstGiven(String puzzle) {
		// A given cell's flag sits at an even index, so halving gives the cell: a '1' at index 6
		// means cell 3.
		return puzzle.indexOf('1') / 2;
	}

	@Test
	public void palettePutsAndClearsANumber() {
		GameDriver d = new GameDriver().open();
		String puzzle = DBUtil.readSudoku(0);
		int i = GameDriver.firstEmpty();
		Sprite cell = LevelProbe.cell(d.level(), i % 9, i / 9);
		// Adding 0.5 to the sprite's corner puts the tap inside the cell.
		d.tapLevel(cell.x + 0.5f, cell.y + 0.5f);
		for (int n = 0; n <= 9; n++)
			assertNotNull(LevelProbe.paletteEntry(d.level(), n));
		Sprite seven = LevelProbe.paletteEntry(d.level(), 7);
		d.tapLevel(seven.x + 0.75f, seven.y + 0.75f);
		assertNull(LevelProbe.paletteEntry(d.level(), 7));
		assertEquals(7, LevelProbe.number(d.level(), i % 9, i / 9));
		// Frame 0 shows a number and frame 1 an empty cell, as LevelProbe.set also assumes.
		assertEquals(0, LevelProbe.frame(cell));
		d.fill(i % 9, i / 9, 0);
		assertEquals(0, LevelProbe.number(d.level(), i % 9, i / 9));
		assertEquals(1, LevelProbe.frame(cell));
	}

	@Test
	public void givenCellOrMissVibratesAndTapOffPaletteClosesIt() {
		GameDriver d = new GameDriver().open();
		String puzzle = DBUtil.readSudoku(0);
		int g = firstGiven(puzzle);
		Sprite given = LevelProbe.cell(d.level(), g % 9, g / 9);
		d.tapLevel(given.x + 0.5f, given.y + 0.5f);
		// A given cell refuses the tap: it vibrates, opens no palette and keeps its digit.
		assertTrue(d.vibrating());
		assertNull(LevelProbe.paletteEntry(d.level(), 1));
		assertEquals(puzzle.charAt(2 * g + 1) - '0', LevelProbe.number(d.level(), g % 9, g / 9));
		d.run(0.5f);
		d.tapLevel(-3, 4);
		assertTrue(d.vibrating());

		int i = GameDriver.firstEmpty();
		Sprite cell = LevelProbe.cell(d.level(), i % 9, i / 9);
		d.tapLevel(cell.x + 0.5f, cell.y + 0.5f);
		assertNotNull(LevelProbe.paletteEntry(d.level(), 1));
		// With the palette open, the same off-board tap only closes it, leaving the cell empty.
		d.tapLevel(-3, 4);
		assertNull(LevelProbe.paletteEntry(d.level(), 1));
		assertEquals(0, LevelProbe.number(d.level(), i % 9, i / 9));
	}

	@Test
	public void hintTintsNumbersOfTheCellsRowAndColumn() {
		GameDriver d = new GameDriver().open();
		String puzzle = DBUtil.readSudoku(0);
		Settings.USE_HELP = true;
		int i = GameDriver.firstEmpty();
		Sprite cell = LevelProbe.cell(d.level(), i % 9, i / 9);
		// used marks the digits in the cell's row and column but not its box; empty cells set
		// used[0], which is never checked.
		boolean[] used = new boolean[10];
		for (int k = 0; k < 9; k++) {
			used[LevelProbe.number(d.level(), k, i / 9)] = true;
			used[LevelProbe.number(d.level(), i % 9, k)] = true;
		}
		d.tapLevel(cell.x + 0.5f, cell.y + 0.5f);
		for (int n = 1; n <= 9; n++)
			assertArrayEquals("number " + n, used[n] ? new float[] { 1, .6f, .6f } : new float[] { 1, 1, 1 },
					LevelProbe.color(LevelProbe.paletteEntry(d.level(), n)), 0.001f);
		assertArrayEquals(new float[] { 1, 1, 1 }, LevelProbe.color(LevelProbe.paletteEntry(d.level(), 0)), 0.001f);
	}

	@Test
	public void solvingPlaysTheWinSoundAndLoadsTheNextPuzzle() throws Exception {
		GameDriver d = new GameDriver().open();
		String puzzle = DBUtil.readSudoku(0);
		d.solve(puzzle);
		assertTrue(GameDriver.played(FieldLayout.sndOuch, R.raw.ouch));
		d.run(1.5f);
		// The win is recorded between 1.5 and 2.5 seconds after solving, when l_0 is set and
		// last_sudoku moves to 1.
		assertFalse(Game.Instance.getPreferences(0).getBoolean("l_0", false));
		d.run(1);
		assertTrue(Game.Instance.getPreferences(0).getBoolean("l_0", false));
		assertEquals(1, Game.Instance.getPreferences(0).getInt("last_sudoku", 0));
		String next = DBUtil.readSudoku(1);
		for (int i = 0; i < 81; i++)
			assertEquals(next.charAt(2 * i) == '1' ? next.charAt(2 * i + 1) - '0' : 0,
					LevelProbe.number(d.level(), i % 9, i / 9));
	}

	@Test
	public void noWinSoundWhenSoundIsOff() throws Exception {
		GameDriver d = new GameDriver().open();
		String puzzle = DBUtil.readSudoku(0);
		Settings.USE_SOUND = false;
		// Every cell gets the digit from the puzzle string, so a win is reached, yet no sound may
		// play.
		winCheck(d, (x, y) -> puzzle.charAt(2 * (y * 9 + x) + 1) - '0');
		assertFalse(GameDriver.played(FieldLayout.sndOuch, R.raw.ouch));
	}

	interface Grid {
		int at(int x, int y);
	}

	/** Puts a whole grid on the board but for one cell, then fills that one through the palette. */
	private static boolean winCheck(GameDriver d, Grid grid) throws Exception {
		BaseLevel level = d.level();
		for (int y = 0; y < 9; y++)
			for (int x = 0; x < 9; x++)
				LevelProbe.set(level, x, y, grid.at(x, y), x + y == 0 ? 0 : grid.at(x, y));
		LevelProbe.set(level, 0, 0, 0, 0);
		// Its result is dropped so that the call after the fill judges only the fill.
		GameDriver.played(FieldLayout.sndOuch, R.raw.ouch);
		d.fill(0, 0, grid.at(0, 0));
		return GameDriver.played(FieldLayout.sndOuch, R.raw.ouch);
	}

	@Test
	public void winNeedsEveryRowColumnAndBox() throws Exception {
		GameDriver d = new GameDriver().open();
		// a valid grid: rows, columns and boxes each hold 1..9
		Grid valid = (x, y) -> (3 * (y % 3) + y / 3 + x) % 9 + 1;
		// rows valid, columns not
		assertFalse(winCheck(d, (x, y) -> x + 1));
		// columns valid, rows not
		assertFalse(winCheck(d, (x, y) -> y + 1));
		// rows and columns valid, boxes not
		assertFalse(winCheck(d, (x, y) -> (x + y) % 9 + 1));
		// In valid, row y starts at 3·(y%3) + y/3 + 1, so rows 0 to 2 start at 1, 4 and 7 and the
		// top-left box holds 1 to 9; (x+y)%9+1 instead repeats 2 in that box, at (1,0) and (0,1).
		assertTrue(winCheck(d, valid));
	}
}
