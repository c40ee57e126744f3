/*
 * Drives the puzzle catalog, which opens from the menu button, through a GameDriver on an 800x480
 * surface. A tile at column c of visible row r picks puzzle (topRow + r) * 6 + c. The tests check
 * that choice through the "last_sudoku" preference and check the loaded board against
 * DBUtil.readSudoku. They cover taps outside the tiles, drags, flings, clamping at both ends, and
 * the row the catalog opens on. They also check the solved mark that Catalog.mLevels keeps per
 * tile.
 */
package com.obnevo.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.obnevo.sudoku.levels.LevelProbe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The catalog. On 800x480 it is 6 tiles wide and shows 4 rows of 87 px tiles, framed
 * from (95.5, 22.5); 100 puzzles make 17 rows.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {
	/**
	 * The first tile starts 44 px inside the frame's origin. Tile (2, 1) is therefore tapped at x
	 * 139.5 + 174 + 43.5 = 357 and y 66.5 + 87 + 43.5 = 197.
	 */
	private static final float X0 = 95.5f + 44, Y0 = 22.5f + 44, TILE = 87;

	private static void tapTile(GameDriver d, int col, int row) {
		d.tap(X0 + TILE * col + TILE / 2, Y0 + TILE * row + TILE / 2);
	}

	private static int current() {
		// The value is 0 until a puzzle is picked, so 0 also means "still the first puzzle".
		return Game.Instance.getPreferences(0).getInt("last_sudoku", 0);
	}

	/** A slow drag (no fling) of dy pixels. */
	private static void drag(GameDriver d, float dy) {
		// GameDriver.touch waits 150 ms before each event, so four 1/4 steps move slowly enough
		// not to count as a fling.
		d.touch(MotionEvent.ACTION_DOWN, 400, 240);
		for (int i = 1; i <= 4; i++)
			d.touch(MotionEvent.ACTION_MOVE, 400, 240 + dy * i / 4);
		d.touch(MotionEvent.ACTION_UP, 400, 240 + dy);
		d.frame();
	}

	@Test
	public void tapOnTileLoadsThatPuzzleAndTapOutsideOrBackCloses() {
		GameDriver d = new GameDriver().open();
		d.tapButton(d.ui().btnMenu);
		assertSame(d.ui(), d.ui().mCatalog.getParent());
		// Tile (2, 1) on the unscrolled catalog is puzzle 1 * 6 + 2 = 8.
		tapTile(d, 2, 1);
		assertNull(d.ui().mCatalog.getParent());
		assertEquals(8, current());
		String puzzle = DBUtil.readSudoku(8);
		// Each cell takes two characters. When the flag character is '1' the cell starts with the
		// digit after it; otherwise it starts empty (0).
		for (int i = 0; i < 81; i++)
			assertEquals(puzzle.charAt(2 * i) == '1' ? puzzle.charAt(2 * i + 1) - '0' : 0,
					LevelProbe.number(d.level(), i % 9, i / 9));

		d.tapButton(d.ui().btnMenu);
		// x 50 lies left of the frame, which starts at 95.5, so this tap only closes the catalog.
		d.tap(50, 240);
		assertNull(d.ui().mCatalog.getParent());
		d.tapButton(d.ui().btnMenu);
		d.key(KeyEvent.KEYCODE_BACK);
		assertNull(d.ui().mCatalog.getParent());
		assertEquals(8, current());
	}

	@Test
	public void frameBorderAndEmptyTilesPickNoPuzzle() {
		GameDriver d = new GameDriver().open();
		d.tapButton(d.ui().btnMenu);
		// 20 px past the sixth column and 20 px below the fourth visible row fall on the frame's
		// border, so neither tap picks a puzzle.
		d.tap(X0 + TILE * 6 + 20, Y0 + TILE * 1.5f); // right border
		d.tap(X0 + TILE * 1.5f, Y0 + TILE * 4 + 20); // bottom border
		drag(d, -5000);
		// With the view at the end, the visible rows are 13 to 16, and tile (5, 3) would be puzzle
		// 16 * 6 + 5 = 101, past the last index, 99.
		tapTile(d, 5, 3); // beside puzzle 100, the last
		assertSame(d.ui(), d.ui().mCatalog.getParent());
		assertEquals(0, current());
	}

	@Test
	public void dragReachesEveryRowAndStopsAtTheEnds() {
		GameDriver d = new GameDriver().open();
		d.tapButton(d.ui().btnMenu);
		drag(d, -5000);
		tapTile(d, 3, 3);
		// Dragging up 5000 px stops at the end, leaving row 16 at the bottom, so tile (3, 3) is 16
		// * 6 + 3 = 99.
		assertEquals(16 * 6 + 3, current());

		d.tapButton(d.ui().btnMenu);
		drag(d, 5000);
		tapTile(d, 0, 0);
		assertEquals(0, current());
	}

	@Test
	public void catalogOpensOnTheRowOfTheCurrentPuzzle() {
		GameDriver d = new GameDriver().open();
		d.tapButton(d.ui().btnMenu);
		// A drag of five tile heights puts row 5 on top, so tile (4, 1) is puzzle 6 * 6 + 4 = 40.
		drag(d, -5 * TILE);
		tapTile(d, 4, 1);
		assertEquals(40, current());
		d.tapButton(d.ui().btnMenu);
		tapTile(d, 0, 0);
		// The catalog reopened with puzzle 40's row (row 6) on top, so tile (0, 0) is 36.
		assertEquals(36, current());

		// near the end the view stops at the last row
		d.tapButton(d.ui().btnMenu);
		drag(d, -5000);
		tapTile(d, 3, 3);
		d.tapButton(d.ui().btnMenu);
		tapTile(d, 0, 0);
		// Puzzle 99's row is 16, but the view cannot start below row 13, so the top-left tile is
		// 78.
		assertEquals(13 * 6, current());
	}

	@Test
	public void flingScrollsOnWithinBounds() {
		GameDriver d = new GameDriver().open();
		d.tapButton(d.ui().btnMenu);
		// 100 px covered in 300 ms is a flick, and the three seconds of frames let the catalog
		// coast on by whole rows.
		d.touch(MotionEvent.ACTION_DOWN, 400, 300);
		d.touch(MotionEvent.ACTION_MOVE, 400, 250);
		d.touch(MotionEvent.ACTION_UP, 400, 200);
		d.run(3);
		tapTile(d, 0, 0);
		int first = current();
		assertTrue(first > 0 && first % 6 == 0);

		d.tapButton(d.ui().btnMenu);
		// Ten fast 300 px flicks would carry the view far past the end, yet it stops at row 13 as
		// a drag does.
		for (int i = 0; i < 10; i++) {
			d.touch(MotionEvent.ACTION_DOWN, 400, 400);
			d.touch(MotionEvent.ACTION_UP, 400, 100);
		}
		d.run(3);
		tapTile(d, 0, 0);
		assertEquals(13 * 6, current());
	}

	@Test
	public void solvedPuzzleShowsOpen() {
		GameDriver d = new GameDriver().open();
		d.tapButton(d.ui().btnMenu);
		tapTile(d, 2, 1);
		// The marks are indexed [column][row] in tile coordinates, here tile (2, 1).
		assertFalse(Catalog.mLevels[2][1]);
		// Back hides the corner buttons, which would cover palette entries at the right edge
		d.key(KeyEvent.KEYCODE_BACK);
		d.run(0.6f);
		String puzzle = DBUtil.readSudoku(8);
		d.solve(puzzle);
		d.run(2.5f);
		// Solving puzzle 8 moves play on to 9 and marks only tile (2, 1); tile (3, 1), puzzle 9,
		// stays unmarked.
		assertEquals(9, current());
		assertTrue(Catalog.mLevels[2][1]);
		assertFalse(Catalog.mLevels[3][1]);
	}
}
